package atg.servlet;

import java.net.MalformedURLException;
import atg.servlet.ContextRootSwappingService.ServletContextInfo;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is a context root swapping interceptor that handles 
 * dispatching between stacked web applications.
 * <p>Uses {@link WebAppLayeringService} to perform the actual layer lookups.
 */
public class WebAppLayeringInterceptor extends ContextRootSwappingInterceptor {

  /**
   * Class version string.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/WebAppLayeringInterceptor.java#2 $$Change: 651448 $";

  /**
   * WebAppLayeringService used to perform context root lookup.
   */
  private WebAppLayeringService mWebAppLayeringService;

  /**
   * Setter for the WebAppLayeringService.
   */
  public void setWebAppLayeringService(
    WebAppLayeringService pWebAppLayeringService) {
    mWebAppLayeringService = pWebAppLayeringService;
  }

  /**
   * Getter for the WebAppLayeringService.
   * @return The web app layering service.
   */
  public WebAppLayeringService getWebAppLayeringService() {
    return mWebAppLayeringService;
  }

  /**
   * Returns true if the current servlet context has stacked web app layers.
   * Uses {@link WebAppLayeringInterceptor#getWebAppLayeringService()} to
   * determine the truth of the statement.
   * @param pRequest The servlet request object.
   * @param pResponse The servlet response object.
   * @param pChain The servlet filter's chain object.
   * @return True if the current servlet context has stacked web app layers.
   */
  @Override
  protected boolean shouldContinue(DynamoHttpServletRequest pRequest,
    HttpServletResponse pResponse, FilterChain pChain) {
    // Without a session, or a servlet context on it, there is nothing to look up, so the request
    // is not swapped.
    if (pRequest == null || pRequest.getSession() == null ||
      pRequest.getSession().getServletContext() == null) {
      return false;
    }
    // Layers are keyed by the context path of the session's servlet context.
    ServletContext context = pRequest.getSession().getServletContext();
    // A missing service, or a context path with no configured layers, means no layering for this
    // request.
    if (getWebAppLayeringService() != null &&
      getWebAppLayeringService().hasLayerMappings(context)) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Returns a ServletContextInfo object representing the next web app layer
   * based on the local context root.  
   * This implementation uses getWebAppLayeringService() to resolve the info.
   * @param pContext The servlet context object.
   * @param pPath The path to perform the lookup on.
   * @param pCheckPath True or false to indicate if a check for a valid path
   * should be performed. 
   * @return The servlet context info object for the next web application layer.
   */
  @Override
  protected ServletContextInfo getOtherContext(ServletContext pContext,
    String pPath, boolean pCheckPath) throws MalformedURLException {
    return getWebAppLayeringService().getContextRootForServletPath(pContext, pPath,
        pCheckPath);
  }

  /**
   * Does nothing.
   *
   * @param pRequest The servlet request object.
   * @param pResponse The servlet response object.
   * @param pChain The servlet filter's chain object.
   */
  @Override
  protected void handleCleanup(DynamoHttpServletRequest pRequest,
    HttpServletResponse pResponse, FilterChain pChain,
    ServletContext pContext) {
    // Intentionally empty; the superclass cleanup is not performed.
  }

}
