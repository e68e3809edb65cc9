package atg.servlet;

import atg.core.util.StringUtils;
import atg.nucleus.ServiceException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * This class is a context root swapping service that provides support
 * for stacking multiple web applications under a virtual context root.
 * The service allows for a single context root to be mapped onto one or
 * more other web application contexts.  
 * This is useful for overlaying a single web app over another to serve static
 * or dynamic files from both.
 * It even supports finding a file unique to the second web app.
 * <p>See {@link ContextRootSwappingService} for more information
 * 
 * 
 * Without stacked web apps, pServletPath would be in pServletContext.  With stacked web apps,
 * pServletPath could be found in a context of this web app instead.
 *
 */
public class WebAppLayeringService extends ContextRootSwappingService {
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
          "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/WebAppLayeringService.java#2 $$Change: 651448 $";

  /**
   * Map of context root to an ordered list of layers under that context root.
   */
  Map<String,List<String>> mContextRootToLayers = new HashMap<String,List<String>>();

  /**
   * Comma-separated list of context roots to layers. Since the component property
   * sheet doesn't have a default way to edit a Map, we have to have two representations of
   * the layers - one used externally and one for internal use.
   */
  Map<String,String> mContextRootToLayersPreFormatted = new HashMap<String,String>();

  /**
   * Get a comma separated list of layers.
   * @return The layers.
   */
  public Map<String,String> getContextRootToLayers() {
    // Returns the unparsed map; request lookups use the parsed copy built in doStartService.
    return mContextRootToLayersPreFormatted;
  }

  /**
   * Set the context root to layers.
   * @param pContextRootToLayers The layers.
   */
  public void setContextRootToLayers(Map<String,String> pContextRootToLayers) {
    // The map is used as given and parsed only at startup, so later changes have no effect on
    // lookups until formatContextRootToLayersMap runs again.
    mContextRootToLayersPreFormatted = pContextRootToLayers;
  }

  /**
   * Takes the pre-formatted layers and formats them as necessary for
   * easier processing.
   *
   * @exception ServiceException if an exception occured during the operation.
   */
  @Override
  public void doStartService() throws ServiceException {
    // Parsing once here keeps string splitting out of the per-request path.
    formatContextRootToLayersMap();
  }

  /**
   * Returns a ServletContextInfo for the specified Virtual Context Root
   * found from pSerletPath which is in the web app from pServletContext.
   *
   * @param pServletContext	The servlet context containing the servlet path.
   * @param pServletPath	The servlet path to the file plus extra path info.
   */
  public ServletContextInfo getContextRootForServletPath(ServletContext pServletContext,
                                                         String pServletPath)
      throws MalformedURLException {
    return getContextRootForServletPath(pServletContext, pServletPath, true);
  }
  
  /**
   * Returns a ServletContextInfo for the specified Virtual Context Root
   * found from pSerletPath which is in the web app from pServletContext.
   *
   * @param pServletContext	The servlet context containing the servlet path.
   * @param pServletPath	The servlet path to the file plus extra path info.
   * @param pCheckForValidPath	True if this method should return null when
   * a valid path can't be found in the other web application.  Returns
   * the default welcome file for the servlet specified by pServletContext
   * if the path passed in ends with "/".
   */
  public ServletContextInfo getContextRootForServletPath(ServletContext pServletContext,
                                                         String pServletPath, boolean pCheckForValidPath)
      throws MalformedURLException {
    if (pServletContext == null || StringUtils.isBlank(pServletPath)) {
      return null;
    }

    ServletContextInfo contextInfo = null;

    String servletPath = pServletPath;

    ServletContext localServletContext = pServletContext;

    if (localServletContext == null) {
      return null;
    }

    // Look up the layers configured for this web app's context root; without
    // any, skip the layering logic.
    List<String> otherContexts
        = mContextRootToLayers.get(localServletContext.getContextPath());
    // Keyed by the exact context path, e.g. /store; a context with no entry is served without
    // layering.
    if (otherContexts == null) {
      return null;
    }

    if (isLoggingDebug()) {
      logDebug(WebAppLayeringResources.getString("MAPPING_DEFINED") +
        localServletContext.getContextPath());
    }

    // Layers are tried in their configured order and the first one holding the resource wins, so
    // earlier layers shadow later ones.
    for (String context: otherContexts) {
      ServletContext otherContext = localServletContext.getContext(context);
      if (otherContext == null) {
        if (isLoggingError()) {
          logError(WebAppLayeringResources.getString("NO_WEB_APP_FOR_CONTEXT") + context);
        }
        // A layer whose context cannot be found is logged and skipped rather than ending the
        // search.
        continue;
      }

      // If path ends with "/" then find the welcome file to append to
      // it.
      if (servletPath.endsWith("/")) {
        // servletPath is not reset between layers. Once a welcome file is found in one layer,
        // later layers are tested for that file rather than for the directory.
        String originalServletPath = servletPath;
        // The welcome file lookup uses the local context path as root, not the layer's.
        servletPath = findWelcomeFile(otherContext, localServletContext.getContextPath(), servletPath);
        if (servletPath == null) {
          // No welcome file found, so fall back to the original path.
          servletPath = originalServletPath;
        }
      }

      // The first layer that contains the resource handles the request. Without the path
      // check, the first layer whose context is found handles it, whatever the path.
      if(servletPath != null && (!servletPath.endsWith("/") || (servletPath.endsWith("/") && !pCheckForValidPath)) && (!pCheckForValidPath || (pCheckForValidPath && resourceExists(otherContext, servletPath)))) {
        contextInfo = new ServletContextInfo();
        // Only the original context root is set; no real context root is recorded for a layer.
        contextInfo.setOriginalContextRoot(localServletContext.getContextPath());
        contextInfo.setServletContext(otherContext);
        contextInfo.setServletPath(servletPath);
        return contextInfo;
      }

    }

      // No layer holds the resource.
      return null;
  }

  /**
   * Format the context root to layers map so extra processing does not have
   * to be done on a per request basis. Assumes the layers have been injected
   * as strings.
   */
  protected void formatContextRootToLayersMap() {
    // The parsed map is rebuilt from scratch. A root whose value is null or cannot be split gets
    // no entry, and so no layering.
    mContextRootToLayers = new HashMap<String,List<String>>();
    if (mContextRootToLayersPreFormatted == null
      || mContextRootToLayersPreFormatted.keySet() == null) {
        return;
    }
    for (String contextRootKey: mContextRootToLayersPreFormatted.keySet()) {
      String layerString = mContextRootToLayersPreFormatted.get(contextRootKey);
      if (layerString == null) {
        continue;
      }
      String[] layersArray
        = StringUtils.splitStringAtCharacterWithQuoting(layerString, ',');
      if (layersArray == null) {
        continue;
      }
      List<String> layersList = new ArrayList<String>();
      for (String layer: layersArray) {
        layersList.add(layer);
      }
      mContextRootToLayers.put(contextRootKey, layersList);
    }
  }

  /**
   * Check if the context root of the servlet context has layer mappings.
   * @param pContext The servlet context.
   * @return True if there are layer mappings.
   */
  public boolean hasLayerMappings(ServletContext pContext) {
    if (mContextRootToLayers == null || mContextRootToLayers.size() == 0
      || pContext == null || pContext.getContextPath() == null) {
      return false;
    }
    // A root configured with an empty layer list still counts as mapped.
    if (mContextRootToLayers.containsKey(pContext.getContextPath())) {
      return true;
    }
    else {
      return false;
    }
  }

}
