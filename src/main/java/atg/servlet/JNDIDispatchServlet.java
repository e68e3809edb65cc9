package atg.servlet;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 *
 * This servlet dispatches requests to the servlet set
 * in its servlet property.
 *
 */

public class JNDIDispatchServlet extends GenericServletService {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/JNDIDispatchServlet.java#2 $$Change: 651448 $";

  //----------------------------------------
  // property: servlet
  private Servlet mServlet;
  
  /**
   * Returns the servlet to which all requests sent to this servlet will be forwarded.
   **/
  public Servlet getServlet ()
  {
    return mServlet;
  }
  
  /**
   * Set jndi servlet.
   **/
  public void setServlet (Servlet pServlet)
  {
    mServlet = pServlet;
  }


  /**
   * Constructs a JNDIDispatchServlet.
   **/
  public JNDIDispatchServlet() {
    super();
  } // JNDIDispatchServlet()


  //---------------------------------------------------------------------------
  ///  handleService - passes request to the dispatch.
  ///
  /// @param pServletRequest
  /// @param pServletResponse
  //---------------------------------------------------------------------------
  
  public void handleService (ServletRequest pServletRequest, 
                             ServletResponse pServletResponse)
    throws IOException, ServletException
  {
    // The parent's handleService runs before the request is handed to the configured servlet.
    super.handleService(pServletRequest, pServletResponse);
    // The servlet property must be set before the first request, because a null servlet makes this
    // call throw NullPointerException.
    getServlet().service(pServletRequest, pServletResponse);
  } // handleService()

}
