package atg.multisite;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;

import java.util.Map;

/** 
 * <p>
 * Site context rule filter that maps request URIs to site IDs.
 */
public class URLSiteContextRuleFilter
  extends GenericService 
  implements SiteContextRuleFilter {

  //-----------------------------------------------------------
  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/URLSiteContextRuleFilter.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------
  // member variables

  private Map mURLs;
  private boolean mEnabled;

  //-----------------------------------------------------------
  // member access
  //-----------------------------------------------------------

  /**
   * Sets Map of URIs to Site IDs
   *
   * @param pURLs map of URIs to Site IDs
   */
  public void setURLs(Map pURLs) {
    mURLs = pURLs;
  }
  
  /**
   * Gets Map of URIs to Site IDs
   *
   * @return map of URIs to Site IDs
   */
  public Map getURLs() {
    return mURLs;
  }

  /**
   * Set to true, if you want the filter enabled, otherwise
   * set to false to disable the filter.  Typically you will want
   * the filter enabled.
   */
  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }

  /**
   * Returns true if the filter is enabled.
   *
   * @return True if the filter is enabled.
   */
  public boolean isEnabled() {
    return mEnabled;
  }

  //-----------------------------------------------------------
  // methods
  //-----------------------------------------------------------

  /**
   * Simple algorithm that checks each level of the request URL to
   * match a site based upon the specified URL pattern.
   * Returns null if it cannot resolve the site.
   */
  public String filter(DynamoHttpServletRequest pRequest,
				       SiteSessionManager pSiteSessionManager) {
    if (!isEnabled()) {
      return null;
    }
    String siteName = null;
    String uri = pRequest.getRequestURI();
    boolean noMoreLevels = false;

    // Exact-match lookup from the longest path to the shortest. For example, "/store/en/cart"
    // tries "/store/en/cart", then "/store/en", then "/store", then stops. "/" alone is never
    // looked up.
    while ((!noMoreLevels) && (siteName == null)) {
      // Keys must be paths without host or port.
      siteName = (String) mURLs.get(uri);
      if (siteName == null) {
        uri = trimLevel(uri);
        if (uri == null) {
          noMoreLevels = true;
        }
      }
    }
    return siteName;
  }
  
  /**
   * Removes the last path level from the URI, or returns null if there is no level left.
   */
  private String trimLevel(String pURI) {
    if (pURI == null) return null;
    
    // Covers both cases: no slash at all (-1) and only a leading slash (0). Either one ends the
    // walk.
    int lastIndexOfSlash = pURI.lastIndexOf("/");
    if (lastIndexOfSlash <= 0) {
      return null;
    }
    return pURI.substring(0, lastIndexOfSlash);
  }
}
