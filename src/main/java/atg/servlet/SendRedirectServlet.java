package atg.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** This class performs the necessary work to do a URL redirection.<br>
 * <P>
 * This is a base class for doing base component driven Redirections to other
 * forms.  Basically, theis component issues a send redirect method in the
 * response.  How the location is specified is up to the implementations.
 * */
public class SendRedirectServlet
  extends GenericServletService
{
  //-------------------------------------
  /**
   * Class version string.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/SendRedirectServlet.java#2 $$Change: 651448 $";


  //-------------------------------------
  // P r o p e r t i e s
  //-------------------------------------


  //-------------------------------------
  // property : Location
  String mLocation;
  public void setLocation( String pLocation )
  {
    mLocation = pLocation;
  }

  public String getLocation()
  {
    return mLocation;
  }

  //-------------------------------------
  /**
   * Reimplement this method to return the location (URL) that a particular
   * implementation will redirect to.
   */
  public String getLocation( HttpServletRequest pHttpServletRequest,
			     HttpServletResponse pHttpServletResponse)
    throws IOException, ServletException
  {
    // The default ignores the request and returns the fixed location property; subclasses override
    // this to compute a location per request.
    return getLocation();
  }

  //-------------------------------------
  // m e t h o d s
  //-------------------------------------

  //-------------------------------------

  // handleService

  //-------------------------------------
  
  /**
   * Version of handleService which use HttpServletRequest and
   * HttpServletResponse.  This version sends the redirect.
   */
  
  public void handleService( HttpServletRequest pHttpServletRequest,
                             HttpServletResponse pHttpServletResponse)
    throws IOException, ServletException
  {
    String location = getLocation( pHttpServletRequest,
				   pHttpServletResponse );
    if (isLoggingDebug())
      logDebug("sendRedirect: location = " + location);
    // Must run before the response is committed; the servlet API throws IllegalStateException
    // otherwise.
    pHttpServletResponse.sendRedirect( location );
  }
  
  //-------------------------------------
  
  @Override
  public void handleService(ServletRequest pServletRequest, 
                            ServletResponse pServletResponse)
    throws java.io.IOException, ServletException
  {
    // Non-HTTP requests are ignored, and no response is written for them.
    if( pServletRequest instanceof HttpServletRequest &&
        pServletResponse instanceof HttpServletResponse )
    {
      handleService( (HttpServletRequest) pServletRequest,
                     (HttpServletResponse) pServletResponse );
    }
  }

}
