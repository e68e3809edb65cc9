package atg.servlet;

/** 
 *
 * This is used by any code that wishes to capture the output from
 * a page.
 */
public interface ResponseOutputRedirector
{

  //-------------------------------------
  /**
   * Class version string.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/ResponseOutputRedirector.java#2 $$Change: 651448 $";

/**
 * Clear any data in the response buffer and restor the original 
 * output streams.
 */
  public void clearBufferAndRestoreOutput( DynamoHttpServletResponse pResponse );

}
