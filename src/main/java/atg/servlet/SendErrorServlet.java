package atg.servlet;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * This class will issue an HTTP error, by default 403 (forbidden).  
 */
public class SendErrorServlet extends DynamoServlet
{
  //-------------------------------------
  /**
   * Class version string.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/SendErrorServlet.java#2 $$Change: 651448 $";


  //-------------------------------------
  // member : ErrorCode
  int mErrorCode = 403;

  //-------------------------------------
  /**
   * Sets the error code for this servlet.
   */
  public void setErrorCode( int pErrorCode ) {
    // No range check; the value goes straight to sendError, so it should be an HTTP error status.
    // The default is 403.
    mErrorCode = pErrorCode;
  }

  //-------------------------------------
  /**
   * Get the error code.  This is the HTTP error code to issue.
   */
  public int getErrorCode() {
    // The status that service passes to sendError on every request.
    return mErrorCode;
  }
  
  //-------------------------------------
  // m e t h o d s
  //-------------------------------------

  //-------------------------------------
  /** 
   * service method
   * 
   * @param pRequest - the servlet's request
   * @param pResponse - the servlet's response
   * @exception ServletException - thrown if there is a Dynamo-related problem
   * @exception IOException thrown if there is a problem with the IO subsystem
   */
  
  @Override
  public void service(DynamoHttpServletRequest pRequest, 
                      DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    // Just issue the error in the response object.
    pResponse.sendError( mErrorCode );
  }
}
