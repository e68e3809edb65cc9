package atg.nucleus.servlet;

import atg.core.exception.BadValueException;
import atg.nucleus.Nucleus;
import atg.servlet.NameContextManager;
import atg.servlet.ServletUtil;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*****************************************************************
 * 
 * This is a basic extension of the HttpServlet which forwards all service requests
 * to a Nucleus component which is assumed to be a servlet. The following
 * init parameters can be set: debugMode: set to true to enable output of debug
 * logging; proxyServletPath: the Nucleus path of the component (servlet) to
 * forward requests to.
 * 
 * 
 *****************************************************************/

public class NucleusProxyServlet extends HttpServlet {

  // =======================================
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/servlet/NucleusProxyServlet.java#2 $$Change: 651448 $";

  // -----------------------------------

  Nucleus mNucleus;
  Servlet mProxyServlet;
  /**
   * Used unless the proxyServletPath init parameter overrides it. A null path makes init fail.
   */
  String mProxyServletPath = "/atg/dynamo/servlet/pipeline/DynamoHandler";

  ServletContext mServletContext;

  /**
   * Init properties can call this before mNucleus is set. In that case resolution waits for
   * initServlet. A value that is not a Servlet leaves the previous proxy in place.
   */
  public void setProxyServletPath(String pPath) {
    mProxyServletPath = pPath;

    if (mNucleus != null) {
      Object o = mNucleus.resolveName(getProxyServletPath());

      if (o instanceof Servlet) {
        mProxyServlet = (Servlet) o;
      }
    }
  }

  public String getProxyServletPath() {
    return mProxyServletPath;
  }

  boolean mDebugMode = false;

  public void setDebugMode(boolean pDebugMode) {
    mDebugMode = pDebugMode;
  }

  public boolean getDebugMode() {
    return mDebugMode;
  }

  /**
   * <B>Description copied from the Servlet class:</B>
   * <P>
   * Initializes the servlet.
   * <P>
   * This sets the servlet's properties from its initialization parameters and
   * looks up the proxied servlet.
   */
  public void init(ServletConfig pConfig) throws ServletException {

    // Must run first so that getServletContext() works in the steps below.
    super.init(pConfig);

    if (Nucleus.getLicenseFailureException() != null) {
      throw new ServletException(Nucleus.getLicenseFailureException()
          .getMessage());
    }

    try {
      ServletUtil.setInitProperties(this, pConfig, null);
    }
    catch (BadValueException e) {
      getServletContext().log("NucleusProxyServlet: " + e);
      throw new ServletException("NucleusProxyServlet: can't set init properties");
    }

    if (getProxyServletPath() == null) {
      throw new ServletException("NucleusProxyServlet not configured with servletPath property");
    }

    // Passes false so that a missing Nucleus or component does not fail startup. The lookup is
    // retried strictly on the first request.
    initServlet(false);
    mServletContext = pConfig.getServletContext();
  }

  /**
   * The Nucleus comes from the servlet context attribute "atg.nucleus" if set, else from the
   * global one. With pError true, any failure to end up with a Servlet throws ServletException.
   */
  void initServlet(boolean pError) throws ServletException {
    mNucleus = (Nucleus) getServletContext().getAttribute("atg.nucleus");

    if (mNucleus == null)
      mNucleus = Nucleus.getGlobalNucleus();

    if (pError && mNucleus == null)
      throw new ServletException("Can't find nucleus in attribute atg.nucleus.  " + "The NucleusServlet is not configured properly");

    if (mNucleus != null) {
      Object o = mNucleus.resolveName(getProxyServletPath());

      if (o instanceof Servlet) {
        mProxyServlet = (Servlet) o;
      }
      else if (pError) {
        if (o == null) {
          throw new ServletException("Can't find component: "
              + getProxyServletPath());
        }
        else {
          throw new ServletException("Nucleus component: "
              + getProxyServletPath() + " does not implement the "
              + "Servlet interface");
        }
      }
    }
  }

  /**
   * <P>
   * This method is just a call through to mProxyServlet.service(pRequest, pResponse)
   * (after making sure that mProxyServlet is not null)...
   */
  public void service(HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException, IOException {

    try {
      if (mDebugMode) {
        getServletContext().log("proxy service.  serverName="
            + pRequest.getServerName() + " serverPort="
            + pRequest.getServerPort() + " requestURI="
            + pRequest.getRequestURI() + " contextPath="
            + pRequest.getContextPath() + " servletPath="
            + pRequest.getServletPath() + " pathInfo="
            + pRequest.getPathInfo() + " queryString="
            + pRequest.getQueryString());
      }

      // Set on every request before forwarding, so the target can reach this web application's
      // context.
      pRequest.setAttribute("HOST_SERVLET_CONTEXT_ATTR", mServletContext);

      if (!(pRequest instanceof HttpServletRequest)) {
        pResponse.getOutputStream().println("<html><body>request and response are not http...</body></html>");
      }
      else {
        // The first request after a lenient init retries the lookup and throws if it still fails.
        if (mProxyServlet == null) {
          initServlet(true);
        }

        // Initialize the NameContext associated with the HttpSession.
        NameContextManager.initializeSessionNameContext(pRequest, pResponse, getServletContext());

        mProxyServlet.service(pRequest, pResponse);
      }
    } catch (RuntimeException ex) {
      if (mDebugMode) {
        getServletContext().log("RuntimeException caught by proxy servlet: " + ex);
        ex.printStackTrace();
      }

      // Rethrown unchanged. Debug mode only adds logging.
      throw ex;
    }
  }

} // end of class
