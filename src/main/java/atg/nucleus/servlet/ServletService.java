package atg.nucleus.servlet;

import atg.nucleus.TimedOperationService;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/***************************************************
 * <p>
 * A servlet base class that extends TimedOperationService. The only method
 * subclasses must implement is the service(ServletRequest, ServletResponse)
 * method.
 * 
 * 
 ***************************************************/
public abstract class ServletService extends TimedOperationService implements
    Servlet {

  // -----------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/servlet/ServletService.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constants
  //-------------------------------------
  public static final String SERVLET_INFO_KEY = "SERVLET_INFO";

  //-------------------------------------
  //
  // Member Variables
  //
  //-------------------------------------

  ServletConfig mServletConfig;
  /**
   * The constructor replaces this with "ServletService".
   */
  String mServletInfo = null;

  //-------------------------------------
  // Constructors
  //-------------------------------------
  public ServletService() {
    super();

    setServletInfo("ServletService");
  }

  //-------------------------------------
  // subclassers may only override the methods shown
  // if absolutely necessary - watch what you do here
  //------------------------------------- 

  /**
   * Sets the servletConfig property.
   */
  public void init(ServletConfig pConfig) throws ServletException {
    // Only stores the config and does no other setup. getServletConfig() returns null until this
    // runs.
    mServletConfig = pConfig;
  }

  /**
   * Returns the value of the servletConfig property
   */
  public ServletConfig getServletConfig() {
    return mServletConfig;
  }

  /**
   * Services an ServletRequest/ServletResponse pair. The contents of the
   * servlet response determine the web page returned.
   * 
   * @param pRequest
   *          The request
   * @param pResponse
   *          The response
   */
  public abstract void service(ServletRequest pRequest, ServletResponse pResponse) 
  throws ServletException, IOException;

  /**
   * <B>Description copied from the Servlet class:</b> Returns information about
   * the servlet, such as version, copyright, etc.
   * 
   * @return the string information about this servlet
   */
  public String getServletInfo() {
    // Reads setServletInfo, which defaults to "ServletService".
    return mServletInfo;
  }

  /**
   * Sets the value of what get servletInfo returns
   * 
   * @param pServletInfo
   *          the value to set
   */
  public void setServletInfo(String pServletInfo) {
    mServletInfo = pServletInfo;
  }

  /**
   * <B>Description copied from the Servlet class:</b> Called by the servlet
   * container to indicate to a servlet that the servlet is being taken out of
   * service.
   */
  public void destroy() {
  }
}
