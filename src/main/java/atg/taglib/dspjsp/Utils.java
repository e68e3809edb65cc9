package atg.taglib.dspjsp;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import atg.droplet.DropletEventServlet;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.NameContextManager;
import atg.servlet.ServletUtil;

/**
 * Helpers of the DSP tags: the Dynamo request and response of a page,
 * the DropletEventServlet, scope names, other web application contexts.
 */
public class Utils
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/Utils.java#1 $$Change: 651448 $";

  static DropletEventServlet sDefaultDropletEventServlet;
  static ApplicationLogging sLogger = new ApplicationLoggingImpl("DSPTagLibrary");

  /** The Dynamo request of a page request, or null */
  public static DynamoHttpServletRequest getDynamoRequest(ServletRequest pRequest) {
    return ServletUtil.getDynamoRequest(pRequest);
  }

  /** The Dynamo response of a page request, or null */
  public static DynamoHttpServletResponse getDynamoResponse(ServletRequest pRequest,
                                                            ServletResponse pResponse) {
    return ServletUtil.getDynamoResponse(pRequest, pResponse);
  }

  /**
   * The DropletEventServlet of the request (ServletUtil's: the web
   * application's DAFDropletEventServlet, or the server's
   * DropletEventServlet), or when Nucleus has none, one of the tag
   * library's own.
   */
  public static DropletEventServlet getDropletEventServlet() {
    try {
      return ServletUtil.getDropletEventServlet();
    }
    catch (ServletException e) {
      if (getLogger().isLoggingError())
        getLogger().logError(e);
    }
    synchronized (Utils.class) {
      if (sDefaultDropletEventServlet == null)
        sDefaultDropletEventServlet = new DropletEventServlet();
      return sDefaultDropletEventServlet;
    }
  }

  /**
   * Sets up the session's name context (joining the parent web
   * application's session where there is one); returns whether the session
   * must be restored after a failover.
   */
  public static boolean checkParentSessionNameContext(HttpServletRequest pRequest,
                                                      HttpServletResponse pResponse,
                                                      ServletContext pContext)
    throws ServletException
  {
    return NameContextManager.initializeSessionNameContext(pRequest, pResponse, pContext);
  }

  /**
   * The PageContext scope of a scope name: "page", "request", "session"
   * or "application" (case ignored); null or anything else is page.
   */
  public static int getScopeFromString(String pScope) {
    if (pScope == null) return PageContext.PAGE_SCOPE;
    String s = pScope.trim().toLowerCase();
    if (s.equals("request")) return PageContext.REQUEST_SCOPE;
    if (s.equals("session")) return PageContext.SESSION_SCOPE;
    if (s.equals("application")) return PageContext.APPLICATION_SCOPE;
    return PageContext.PAGE_SCOPE;
  }

  /**
   * Puts another web application's context path in front of a path:
   * ("/other", "/a.jsp") gives "/other/a.jsp".
   */
  public static String prependOtherContext(DynamoHttpServletRequest pRequest, String pOtherContext,
                                           String pPath) {
    if (pOtherContext == null || pOtherContext.length() == 0) return pPath;
    String ctx = pOtherContext.startsWith("/") ? pOtherContext : "/" + pOtherContext;
    if (ctx.endsWith("/")) ctx = ctx.substring(0, ctx.length() - 1);
    if (pPath == null) return ctx;
    return ctx + (pPath.startsWith("/") ? pPath : "/" + pPath);
  }

  /** The log of the tag library: the Nucleus log when there is one */
  public static ApplicationLogging getLogger() {
    Nucleus n = Nucleus.getGlobalNucleus();
    return (n != null) ? n : sLogger;
  }
}
