package atg.servlet;

/**
 * Maps a request path to a file path, in place of the container's
 * getRealPath (set as the request attribute
 * DynamoHttpServletRequest.PATH_TRANSLATOR).
 */
public interface PathTranslator
{
  public String getRealPath(DynamoHttpServletRequest pRequest, String pPath);
}
