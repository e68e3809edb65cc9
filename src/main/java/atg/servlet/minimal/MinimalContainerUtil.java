package atg.servlet.minimal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

/**
 * Helpers of the minimal container: the registry of web applications by
 * context path, request dispatchers into them, and the Dynamo request and
 * response behind a container request or response.
 */
public class MinimalContainerUtil
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/minimal/MinimalContainerUtil.java#1 $$Change: 651448 $";

  static Map<String, WebApplicationInterface> sWebApps =
    new ConcurrentHashMap<String, WebApplicationInterface>();

  /** Registers a web application under its context path */
  public static void registerWebApplication(String pContextPath, WebApplicationInterface pApp) {
    sWebApps.put(pContextPath, pApp);
  }

  /**
   * The servlet context of the registered web application whose context
   * path is the longest prefix of the URI path, or null.
   */
  public static ServletContext getContext(String pUriPath) {
    WebApplicationInterface best = null;
    int bestLen = -1;
    for (Map.Entry<String, WebApplicationInterface> e : sWebApps.entrySet()) {
      String cp = e.getKey();
      if ((pUriPath.equals(cp) || pUriPath.startsWith(cp.endsWith("/") ? cp : cp + "/") ||
           cp.length() == 0) && cp.length() > bestLen) {
        best = e.getValue();
        bestLen = cp.length();
      }
    }
    return best == null ? null : best.getServletContext();
  }

  /** A dispatcher to the path in the web application (or the one that owns the path) */
  public static RequestDispatcher createRequestDispatcher(WebApplicationInterface pApp, String pPath) {
    ServletContext ctx = (pApp != null) ? pApp.getServletContext() : getContext(pPath);
    return ctx == null ? null : ctx.getRequestDispatcher(pPath);
  }

  /** A dispatcher to the path in the request's web application */
  public static RequestDispatcher createRequestDispatcher(DynamoHttpServletRequest pRequest, String pPath) {
    WebApplicationInterface app = pRequest.getWebApplication();
    if (app != null)
      return createRequestDispatcher(app, pPath);
    return pRequest.getRequest() == null ? null : pRequest.getRequest().getRequestDispatcher(pPath);
  }

  /** The Dynamo request behind a container request, or null */
  public static DynamoHttpServletRequest getWrappedRequest(HttpServletRequest pRequest) {
    return ServletUtil.getDynamoRequest(pRequest);
  }

  /** The Dynamo response behind a container response, or null */
  public static DynamoHttpServletResponse getWrappedResponse(HttpServletResponse pResponse) {
    if (pResponse instanceof DynamoHttpServletResponse)
      return (DynamoHttpServletResponse) pResponse;
    DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
    return req == null ? null : ServletUtil.getDynamoResponse(req, pResponse);
  }
}
