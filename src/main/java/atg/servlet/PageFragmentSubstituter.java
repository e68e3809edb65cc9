package atg.servlet;

/**
 * Chooses the page that is actually served in place of a requested page
 * (for example a variant of it).
 */
public interface PageFragmentSubstituter
{
  /**
   * Returns the path of the page to serve for pPath (pContextRoot, when
   * given, is the context root of another web application).
   */
  public String performPageSubstitution(DynamoHttpServletRequest pRequest, String pPath,
                                        String pContextRoot)
    throws javax.servlet.ServletException;
}
