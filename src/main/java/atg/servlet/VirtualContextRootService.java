package atg.servlet;

import atg.core.util.StringUtils;
import atg.multisite.Site;
import atg.multisite.SiteContextException;
import atg.multisite.SiteContextManager;
import atg.multisite.URLPatternMatchingRuleFilter;

import javax.servlet.ServletContext;

/**
 * This class is a context root swapping service that provides support
 * for objects with the virtual url deployment type.
 *
 * There are two ways the end-user can define virtual context roots -- through setting
 * the PRODUCTION URL value on a Site/Site Group or through setting an Additional
 * Production URL values on a Site/Site Group.
 *
 * In order for a real URL such as /foo/index.jsp to qualify as a URL that
 * "found" a virtual URL mapping such as /sample-website/foo/index.jsp, it has to
 * satisfy both of the following:
 *
 * 1.  The Real URL either matches or is a subpath of a Site Context Rule.
 * 2.  The Site for that Site Context Rule must have a Virtual URL property
 * that references the Real URL.
 *
 */
public class VirtualContextRootService extends ContextRootSwappingService {
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
          "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/VirtualContextRootService.java#2 $$Change: 651448 $";

  /**
   * The property that contains the context root for a live web
   * application associated with this Site/Site Group.
   **/
  private String mContextRootPropertyName = "contextRoot";

  /**
   * Setter for Context Root Property Name.
   *
   * @param pContextRootPropertyName The Context root property name.
   */
  public void setContextRootPropertyName(String pContextRootPropertyName) {
    mContextRootPropertyName = pContextRootPropertyName;
  }

  /**
   * Getter for Context Root Property Name.
   */
  public String getContextRootPropertyName() {
    return mContextRootPropertyName;
  }

  /**
   * The property that contains the base virtual production url for this Site/Site Group.
   **/
  private String mProductionURLPropertyName = "productionURL";

  /**
   * Setter for Production URL Property Name.
   */
  public void setProductionURLPropertyName(String pProductionURLPropertyName) {
    mProductionURLPropertyName = pProductionURLPropertyName;
  }

  /**
   * Getter for Production URL Property Name.
   */
  public String getProductionURLPropertyName() {
    return mProductionURLPropertyName;
  }

  /**
   * The property that contains a list of additional production urls associated with
   * this Site/Site Group. This is optional.
   **/
  private String mAdditionalProductionURLPropertyName = "additionalProductionURLs";

  /**
   * Setter for (optional) additional production URL Property Name.
   */
  public void setAdditionalProductionURLPropertyName(String pAdditionalProductionURLPropertyName) {
    mAdditionalProductionURLPropertyName = pAdditionalProductionURLPropertyName;
  }

  /**
   * Getter for (optional) additional production URL Property Name.
   */
  public String getAdditionalProductionURLPropertyName() {
    return mAdditionalProductionURLPropertyName;
  }

  /**
   * If this is false, no virtual context root mappings are reported and
   * servlet path translation is disabled.
   **/
  private boolean mEnabled = false;

  /**
   * Used to find the site id whose site rule matches a given URL.
   * This member is optional.
   **/
  private URLPatternMatchingRuleFilter mURLPatternMatchingRuleFilter;

  /**
   * A SiteContextManager which will provide the Site/Site Group object for a
   * given Site Rule in the event that only the site id from the rule is known.
   **/
  private SiteContextManager mSiteContextManager;

  /**
   * Setter for enabled value.
   */
  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }

  /**
   * Getter for enabled value.
   */
  public boolean isEnabled() {
    return mEnabled;
  }

  /**
   * Setter for the URLPatternMatchingRuleFilter.
   */
  public void setURLPatternMatchingRuleFilter(URLPatternMatchingRuleFilter pURLPatternMatchingRuleFilter) {
    this.mURLPatternMatchingRuleFilter = pURLPatternMatchingRuleFilter;
  }

  /**
   * Getter for URLPatternMatchingRuleFilter.
   */
  public URLPatternMatchingRuleFilter getURLPatternMatchingRuleFilter() {
    return mURLPatternMatchingRuleFilter;
  }

  /**
   * Setter for the siteContextManager.
   */
  public void setSiteContextManager(SiteContextManager pSiteContextManager) {
    mSiteContextManager = pSiteContextManager;
  }

  /**
   * Getter for the siteContextManager.
   */
  public SiteContextManager getSiteContextManager() {
    return mSiteContextManager;
  }

  /**
   * Method that returns true if the current site has a virtual context root mapping configured.
   */
  public boolean hasVirtualContextRootMappings() {
    return hasVirtualContextRootMappings(null);
  }

  /**
   * Only returns true if a Site can be found (the current site when pURL is null,
   * otherwise via the URL pattern matcher) and that Site has its context root
   * property set.
   *
   * @param pURL The url to find the associated site virtual context root mapping.
   */
  public boolean hasVirtualContextRootMappings(String pURL) {
    boolean hasMappings = false;

    // A disabled service reports no mappings, whatever the Site configuration.
    if(!isEnabled()) {
      return false;
    }

    Site currentSite = null;
    if(pURL == null) {
      // With no URL, the Site comes from the current site context instead of from the URL pattern
      // rules.
      currentSite = SiteContextManager.getCurrentSite();
    }
    else {
      currentSite = getSiteForVCRURL(pURL);
    }
    // hasMappings is still false here, so the result depends only on a Site being found and having
    // its context root property set. Production URL values are not consulted here.
    if(!hasMappings && currentSite != null && currentSite.getPropertyValue(getContextRootPropertyName()) != null) {
      hasMappings = true;
    }

    return hasMappings;
  }

  /**
   * Method that returns a servlet context and the modified servlet path based upon a
   * Virtual URL found in a given servlet.
   *
   * @param pServletContext The servlet context containing the servlet path.
   * @param pServletPath The servlet path containing the Virtual URL.
   */
  public ServletContextInfo getContextRootForVirtualContextRoot(ServletContext pServletContext, String pServletPath) {
    return getContextRootForVirtualContextRoot(pServletContext, pServletPath, true);
  }

  /**
   * Returns a ServletContextInfo for the specified Virtual Context Root
   * found from pSerletPath which is in the web app from pServletContext.
   *
   * @param pServletContext The servlet context containing the servlet path.
   * @param pServletPath The servlet path to the file plus extra path info.
   * @param pCheckForValidPath	True if this method should return null when
   * a valid path can't be found in the other web application.  Returns
   * the default welcome file for the servlet specified by pServletContext
   * if the path passed in ends with "/".
   *
   */
  public ServletContextInfo getContextRootForVirtualContextRoot(ServletContext pServletContext, String pServletPath, boolean pCheckForValidPath) {
    String virtualContextRoot = null;
    if(pServletPath == null || !isEnabled()) {
      return null;
    }

    String servletPath = pServletPath;

    // If the pServletPath contains a virtual context root, get the longest possible
    // virtual context root.
    // NOTE:  virtualContextRoot will be null if one can't be found.
    if (virtualContextRoot == null) {
      // Look for the longest prefix of the path that equals a production URL of its Site.
      virtualContextRoot = findContextRootFromServletPath(servletPath);
      if (virtualContextRoot == null) {
        // Check to see if a virtual context root exists under the web app's real
        // context root.
        if (pServletContext != null && !StringUtils.isBlank(pServletContext.getContextPath())) {
          // Retry with the web app's own context path in front, e.g. /store + /sample/foo.jsp
          // gives /store/sample/foo.jsp. The prefixed path is kept, so the servlet path is cut
          // from it below.
          servletPath = pServletContext.getContextPath() + servletPath;
          virtualContextRoot = findContextRootFromServletPath(servletPath);
        }
        // If still null, then a virtual context root was not found.
        if (virtualContextRoot == null) {
          if (isLoggingDebug()) {
            logDebug("No valid virtual context root found in servlet path: " + servletPath);
          }
          return null;
        }
      }
    }

    // Get the real context root associated with the virtual context root.
    String realContextRoot = getRealContextRoot(virtualContextRoot);

    // If realContextRoot is null no valid context root was found.
    if (realContextRoot == null) {
      if (isLoggingDebug()) {
        logDebug("No real context root found for virtual context root: " + virtualContextRoot);
      }
      return null;
    }

    // Now get the servlet path using the virtual context root found.
    int contextRootIndex = servletPath.indexOf(virtualContextRoot);
    if(contextRootIndex == -1) {
      return null;
    }
    int servletPathIndex = contextRootIndex + virtualContextRoot.length();
    // Example: /sample-website/foo/index.jsp with virtual root /sample-website leaves
    // /foo/index.jsp. A path equal to the root leaves "", which triggers the welcome file lookup.
    servletPath = servletPath.substring(servletPathIndex);

    ServletContext otherContext = null;

    ServletContextInfo values = null;
    // Without a servlet context there is no target to check, so the info carries only the two
    // roots and the path. There is no welcome file lookup and no existence check, and
    // pCheckForValidPath has no effect.
    if (pServletContext == null) {
      values = new ServletContextInfo();
      values.setOriginalContextRoot(virtualContextRoot);
      values.setRealContextRoot(realContextRoot);
      values.setServletPath(servletPath);
    } else {
      // Get the servlet context that is suppose to handle this
      // context root.
      otherContext = pServletContext.getContext(realContextRoot);

      // If we couldn't find other context, or the path doesn't match, then
      // this servlet doesn't exists and we should return null.
      if ((otherContext == null) || (!realContextRoot
              .equals(otherContext.getContextPath()))) {
        // ServletContext.getContext resolves a URI path and can hand back a context other than the
        // one asked for, so anything but an exact context path match is rejected.
        if (isLoggingDebug()) {
          logDebug("Real context root: " + realContextRoot + " for virtual"
                  + " context root: " + virtualContextRoot + " does not exist.");
        }
        return null;
      }

      // If path is empty or ends with "/" then find the welcome file to append to
      // it.
      if (servletPath.equals("") || servletPath.endsWith("/")) {
        String originalServletPath = servletPath;
        // Welcome files are searched under the virtual root, not the real one.
        servletPath = findWelcomeFile(otherContext, virtualContextRoot, servletPath);
        if (servletPath == null) {
          if (isLoggingDebug()) {
            logDebug("No valid welcome file found under real context root: " +
                    realContextRoot + " for virtual context root: " +
                    virtualContextRoot);
          }

          // No welcome file found, so fall back to the original path.
          servletPath = originalServletPath;
        }
      }

      // A path ending in "/" is only accepted when no valid path check is
      // requested; otherwise the resource must exist in the other context.
      if(servletPath != null && (!servletPath.endsWith("/") || (servletPath.endsWith("/") && !pCheckForValidPath)) &&
              (!pCheckForValidPath || (pCheckForValidPath && resourceExists(otherContext, servletPath)))) {
        // Reached only when the path passes the check above. With pCheckForValidPath true, that
        // means it does not end in "/" and resourceExists finds it in the other context;
        // otherwise values stays null.
        values = new ServletContextInfo();
        values.setOriginalContextRoot(virtualContextRoot);
        values.setRealContextRoot(realContextRoot);
        values.setServletContext(otherContext);
        values.setServletPath(servletPath);
      }
    }

    // Null when the other context rejected the path.
    return values;
  }

  /**
   * Returns a full servlet path for the specified Virtual Context Root
   * found from pSerletPath.
   *
   * @param pServletPath The servlet path to the file plus extra path info.
   */
  public String getRealServletPath(String pServletPath) {
    if (pServletPath == null) {
      return null;
    }

    // Passing no servlet context skips the existence check, so the mapping is applied even if the
    // file is absent from the real web app. Example: /sample-website/foo/index.jsp with real root
    // /store gives /store/foo/index.jsp.
    ServletContextInfo info = getContextRootForVirtualContextRoot(null,
            pServletPath);

    // A path with no virtual mapping comes back unchanged, not null.
    if (info == null) {
      return pServletPath;
    }

    String contextRoot = info.getRealContextRoot();
    String servletPath = info.getServletPath();

    // Concatenate context root and servlet path to create full
    // request URL.
    String realServletPath = null;
    if (contextRoot != null) {
      realServletPath = contextRoot;
      if (servletPath != null) {
        realServletPath += servletPath;
      }
    }

    return realServletPath;
  }

  /**
   * @param pServletPath The servlet path to the file plus extra path info.
   * @return the longest matching context root found in the servlet path specified by pServletPath
   */
  public String findContextRootFromServletPath(String pServletPath) {
    // First get the Site object associated with the pServletPath (if one exists).
    if (!hasVirtualContextRootMappings(pServletPath)) {
      // The Site matched for the full path must have a context root set, or no level of the path
      // is tried.
      return null;
    }

    // Check pServletPath to see if a context root exists.
    String realContextRoot = getRealContextRoot(pServletPath);
    if (realContextRoot != null) {
      return pServletPath;
    }

    // This means pServletPath doesn't consist of a context root, trim
    // the last level from the servlet path and figure out if there is
    // a matching context root.  Keep trimming until you find a match.
    String trimmedPath = null;
    if (realContextRoot == null) {
      trimmedPath = trimLevel(pServletPath);
      if (trimmedPath == null) {
        // A single-level path such as /foo that is not itself a production URL has no shorter
        // candidate.
        return null; // only 1 level context path
      } else {
        // Trim the last level from the path and continue on.
        boolean noMoreLevels = false;
        while (!noMoreLevels && realContextRoot == null) {
          // Look up the real context root for the current level until
          // either one is found or no levels remain.
          realContextRoot = getRealContextRoot(trimmedPath);
          if (realContextRoot == null) {
            trimmedPath = trimLevel(trimmedPath);
            if (trimmedPath == null) {
              // If trimmedPath returns null, then we have reached the end
              // so set noMoreLevels to true.
              noMoreLevels = true;
            }
          }
        }
      }
    }
    // This is the longest prefix that resolved to a real context root, or null once levels ran
    // out. Example: for /sample-website/foo/index.jsp with production URL /sample-website, the
    // loop tests /sample-website/foo, then /sample-website, which is returned.
    return trimmedPath;
  }

  /**
   * Returns the real context root value (if possible) for the given virtual context root.
   *
   * @param pVirtualContextRoot A virtual context root.
   */
  public String getRealContextRoot(String pVirtualContextRoot) {
    String realContextRoot = null;
    // Try to figure out the real context root based on the Site object associated
    // to the virtual context root we are looking at.
    Site currentSite = getSiteForVCRURL(pVirtualContextRoot);

    // A Site without the context root property yields null even when a URL matches.
    if(currentSite != null && currentSite.getPropertyValue(getContextRootPropertyName()) != null) {
      // First check the Production URL value to see if we are looking at a match.
      if(currentSite.getPropertyValue(getProductionURLPropertyName()) != null) {
        String prodURL = (String)currentSite.getPropertyValue(getProductionURLPropertyName());
        // Plain string equality: /sample-website/ does not match a production URL of
        // /sample-website.
        if(pVirtualContextRoot != null && pVirtualContextRoot.equals(prodURL)) {
          realContextRoot = (String)currentSite.getPropertyValue(getContextRootPropertyName());
        }
      }

      // Now check the additional production urls
      if(realContextRoot == null && currentSite.getPropertyValue(getAdditionalProductionURLPropertyName()) != null) {
        Object additionalURLsObj = currentSite.getPropertyValue(getAdditionalProductionURLPropertyName());
        if(additionalURLsObj instanceof String[]) {
          String[] additionalURLs = (String[])additionalURLsObj;
          boolean foundIt = false;
          for(int i=0; i<additionalURLs.length && !foundIt; i++) {
            if(pVirtualContextRoot.equals(additionalURLs[i])) {
              realContextRoot = (String)currentSite.getPropertyValue(getContextRootPropertyName());
              foundIt = true;
            }
          }
        }
      }

    }
    return realContextRoot;
  }

  /**
   * pURI in this class is expected to be of the form /X[/Y...]
   * If pURI contains a query string, the part before "?" is returned.
   * Otherwise the last path element is removed, for example, given an input
   * of /X/Y/Z, the result will be /X/Y.  An input of /X results in null.
   *
   * @param  pURI	 A URI of form /X[/Y...] from which the last path element will be removed.
   * @return null if given a value that doesn't lend itself easily to splitting into constituent paths
   */
  protected String trimLevel(String pURI) {
    if(pURI == null) {
      return null;
    }
    String uri = null;
    // The query string is dropped without removing a level, so /a/b?x=1 gives /a/b and the next
    // call gives /a.
    if(pURI.indexOf("?") >= 0) {
      uri = pURI.substring(0, pURI.indexOf("?"));
      return uri;
    }
    int lastIndexOfSlash = pURI.lastIndexOf("/");
    // No slash, or only the leading one: /X and X both give null, which ends the trimming in
    // findContextRootFromServletPath.
    if(lastIndexOfSlash <= 0) {
      return null;
    }
    uri = pURI.substring(0, lastIndexOfSlash);
    return uri;
  }

  /**
   * Used to retrieve the Site object associated with a given Virtual URL String.
   *
   * @param pURL A String representation of a virtual context root.
   */
  protected Site getSiteForVCRURL(String pURL) {
    Site oSite = null;

    // Determine the Site object associated with the given URL (if one exists).
    if(getURLPatternMatchingRuleFilter() != null) {
      String siteId = getURLPatternMatchingRuleFilter().getSiteIdForURL(pURL);
      if(siteId != null && getSiteContextManager() != null) {
        try {
          oSite = getSiteContextManager().getSite(siteId);
        } catch(SiteContextException e) {
          logError(e);
        }
      }
    }
    return oSite;
  }

  /**
   * Creates a modified URL from pRealURL, replacing the context root
   * from that used by the real web application to that used by pOriginalURL.
   * If no real context root can be found for pOriginalURL's virtual context
   * root, null is returned instead.
   *
   * @param pOriginalURL	The servlet path to reuse as the replacement for
   * the context root in pRealURL.
   * @param pRealURL	The URL to create a virtual URL from.
   *
   * @returns a URL in which pRealURL's context root has been replaced with
   * the context root from pOriginalURL.
   */
  public String transformRealURLToVirtualURL(String pOriginalURL, String pRealURL) {
    // When disabled, the real URL passes through unchanged, whereas missing arguments or an
    // unmapped original URL give null.
    if(!isEnabled()) {
      return pRealURL;
    }

    if (pOriginalURL == null || pRealURL == null) {
      return null;
    }

    // Find the context root for pOriginalURL
    String virtualContextRoot = findContextRootFromServletPath(pOriginalURL);
    String realContextRoot = getRealContextRoot(virtualContextRoot);

    if(realContextRoot == null) {
      return null;
    }

    // Strip off pRealURL's context root
    String servletPath = pRealURL;
    // Only a leading real root is stripped; otherwise the whole real URL is appended. Example:
    // original /sample-website/foo/a.jsp, real root /store and real URL /store/bar/b.jsp give
    // /sample-website/bar/b.jsp.
    if(pRealURL.indexOf(realContextRoot) == 0) {
      servletPath = pRealURL.substring(realContextRoot.length());
    }

    String transformed = virtualContextRoot + servletPath;

    return transformed;
  }
}
