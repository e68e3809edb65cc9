package atg.multisite;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.nucleus.ServiceException;
import atg.servlet.DynamoHttpServletRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.Servlet;

/** 
 * <p>
 * This class implements a SiteContextRuleFilter for URL pattern matching.
 * It provides basic URL pattern matching and matching using the SiteUrlManager service,
 * and allows both algorithms to be used simultaneously.
 * </p>
 */
public class URLPatternMatchingRuleFilter
  extends GenericService
  implements SiteContextRuleFilter {

  //-----------------------------------------------------------
  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/URLPatternMatchingRuleFilter.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------
  // class variables
  private boolean  mStaleOrderedURLs = true;
  /**
   * Set by doStartService; until it is true, setURLs leaves admin servlet registration to
   * doStartService.
   */
  private boolean mStartServiceDone = false;
  /**
   * Registration happens at most once; once this is true, registerWithAdminServlet returns
   * immediately.
   */
  private boolean mAlreadyRegisteredWithAdminServlet = false;
  
  //-----------------------------------------------------------
  // member variables
  
  private SortedSet<String> mOrderedURLs;
  /**
   * One lock guards mURLs, mOrderedURLs and the stale flag, so readers always get a map and an
   * ordered set from the same rebuild.
   */
  private ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
  private Servlet mAdminServlet;
  private Map<String, String> mURLs; // the unordered site URL - site id map
  private boolean mEnabled;
  private SiteURLManager mSiteURLManager;
  private String mContextParamEnableFlagName;
  private boolean mEnableSimpleAlgorithm;
  private boolean mEnableSiteURLManagerAlgorithm;
  
  //-----------------------------------------------------------
  // member access
  //-----------------------------------------------------------
  /**
   * Sets Map of Site URL Patterns to Site IDs
   *
   * @param pURLs map of site URL patterns to Site IDs
   */
  public void setURLs(Map<String,String> pURLs) {

    // The write lock makes the new map and the stale flag visible together to
    // getOrderedSiteURLInfo.
    mLock.writeLock().lock();
    
    try {
      mURLs = pURLs;
      
      // the configuration changed, therefore the list of URLs do need to be reordered next time
      // they are needed
      mStaleOrderedURLs = true;
    } finally {
      mLock.writeLock().unlock();
    }
    
    // Before start, the SiteURLManager property may not be set yet, so registration waits for
    // doStartService.
    if (mStartServiceDone) {
      registerWithAdminServlet();
    }
  }
  
  /**
   * Gets Map of Site URL Patterns to Site IDs
   *
   * @return map of site URL patterns to Site IDs
   */
  public Map<String, String> getURLs() {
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
  
  /**
   * This sets the SiteURLManager which is used to determine the SiteId
   * from a URL.
   */
  public void setSiteURLManager(SiteURLManager pSiteURLManager) {
      mSiteURLManager = pSiteURLManager;
  }
  
  /**
   * This returns the SiteURLManager which is used to determine the SiteID
   * from a URL.
   */
  public SiteURLManager getSiteURLManager() {
     return mSiteURLManager;
  }
  
  /**
   * Sets the name of web.xml parameter that will be used to disable the rule filter.
   * If the context parameter is set to "false" the filter is disabled. 
   * If a context parameter with the given name is not found, or its value is set to "true", or 
   * left blank the filter is enabled. 
   * 
   * @param pContextParamEnableFlagName A name of web.xml parameter
   */
  public void setContextParamEnableFlagName(String pContextParamEnableFlagName) {
    mContextParamEnableFlagName = pContextParamEnableFlagName;
  }

  /**
   * @return The name of web.xml parameter that will be used to disable the rule filter. 
   * @see #setContextParamEnableFlagName
   */
  public String getContextParamEnableFlagName() {
    return mContextParamEnableFlagName;
  }
  
  
  /**
   * This sets a flag for using the simple URL algorithm
   * @param pEnableSimpleAlgorithm flag to enable or disable the simple algorithm
   */
  public void setEnableSimpleAlgorithm(boolean pEnableSimpleAlgorithm) {
    mEnableSimpleAlgorithm = pEnableSimpleAlgorithm;
  }
  
  /**
   * This returns the flag for using the simple algorithm method.
   * @return if the simple algorithm has been enabled
   */
  public boolean isEnableSimpleAlgorithm() {
    return mEnableSimpleAlgorithm;
  }
  
  /**
   * This sets a flag for using the SiteURLManager algorithm
   * @param pEnableSiteURLManagerAlgorithm flag to enable or disable the SiteURLManager algorithm
   */
  public void setEnableSiteURLManagerAlgorithm(boolean pEnableSiteURLManagerAlgorithm) {
    mEnableSiteURLManagerAlgorithm = pEnableSiteURLManagerAlgorithm;
  }
  
    /**
     * This returns the flag for using the SiteURLManager algorithm method.
     * @return if the SiteURLManger algorithm has been enabled
     */
  public boolean isEnableSiteURLManagerAlgorithm() {
    return mEnableSiteURLManagerAlgorithm;
  }
  
  //-----------------------------------------------------------
  // methods

  @Override
  public void doStartService() throws ServiceException {
    mStartServiceDone = true;
    // The siteURLManager must be set before start, because updateOrderedURLs uses it for the
    // comparator and domain normalization.
    updateOrderedURLs();
    registerWithAdminServlet();
  }

  /**
   * This causes this URLPatternMatchingRuleFilter to be registered with the admin servlet used by the configured
   * SiteURLManager.
   */
  protected void registerWithAdminServlet() {
    
    if (mAlreadyRegisteredWithAdminServlet) {
      return;
    }
    
    // register with the SiteURLManager's admin servlet
    if (getSiteURLManager() != null) {
      if (getSiteURLManager().getAdminServlet() != null) {
      Servlet adminServletUncast = getSiteURLManager().getAdminServlet();
      // Only a SiteURLManagerAdminServlet accepts rule filters. With any other servlet the flag
      // stays false, and a later setURLs call tries again.
      if (adminServletUncast instanceof SiteURLManagerAdminServlet) {
        SiteURLManagerAdminServlet adminServlet = (SiteURLManagerAdminServlet) adminServletUncast;
        adminServlet.registerRuleFilter(this);
        mAlreadyRegisteredWithAdminServlet = true;
      }
      }
    }
  }

  /**
   * Reorders the URL based on the most specific URL pattern and most specific URL to least specific URL pattern and least specific URL
   * and normalizes the domain names of the configured URLs.
   */
  protected void updateOrderedURLs() {
    // skip unneccessary work if no-op
    if (!mStaleOrderedURLs) {
      return;
    }
    
    // The set is ordered by the SiteURLManager's comparator, from the most specific pattern to the
    // least specific. It is built before the lock is taken because it touches no shared state.
    SortedSet<String> tempSet = new TreeSet<String>(getSiteURLManager().new SiteURLComparator());
    Map tempMap = new HashMap();
    
    mLock.writeLock().lock();
    
    try {
      // If no URLs are configured, the result is an empty map and an empty set, never null.
      if (mURLs != null) {
        Set<String> urlKeys = mURLs.keySet();
            if (urlKeys != null) {
            String normalizedURL = null;
            String siteId = null;
            for (String urlKey: urlKeys) {
              siteId = mURLs.get(urlKey);
              // Keys that differ only in the case of their domain become one entry. The site id
              // kept is the last one iterated, and HashMap gives no iteration order.
              normalizedURL = getSiteURLManager().lowercaseDomainName(urlKey); 
              tempMap.put(normalizedURL, siteId);
              tempSet.add(normalizedURL);
            }
          }
        }
      
      // From here on, mURLs and getURLs hold the normalized map, not the map passed to setURLs.
      mURLs = tempMap;
      mOrderedURLs = tempSet;
      
        // Cleared only after both collections are swapped, so a rebuild that throws leaves the
        // flag set and is retried.
        mStaleOrderedURLs = false;
      
    } finally {
      mLock.writeLock().unlock();
    }
  }

  /**
   * Returns a snapshot of information about site URLs.
   */
  public SiteURLManager.OrderedSiteURLInfo getOrderedSiteURLInfo() {
    SiteURLManager.OrderedSiteURLInfo info = null;
    // Rebuilds first if setURLs replaced the map since the last rebuild.
    updateOrderedURLs();
    
    mLock.readLock().lock();
    
    try {
      // Both references are read under one read lock, so the set and the map match.
      Set<String> orderedURLs = mOrderedURLs;
      Map<String, String> urlMap = mURLs;
      info = getSiteURLManager().new OrderedSiteURLInfo(orderedURLs, urlMap);  
    } finally {
      mLock.readLock().unlock();
    }
    
    return info;
  }
  
  /**
   * Builds the full request URL (server name, non-default port and URI) and
   * resolves the site for it.
   * Returns null if it cannot resolve the site.
   */
  public String filter(DynamoHttpServletRequest pRequest,
		 			    SiteSessionManager pSiteSessionManager) {
    if (pRequest == null) {
      return null;
    }
    
    // The enabled flag is checked before the per-webapp context parameter; either one can turn the
    // filter off.
    if (!isEnabled()) {
      return null;
    }
    
    if (disabledViaWebapp(pRequest)) {
      return null;
    }
    
    String siteId = null;
    // getRequestURI has no query string, so query parameters never affect matching.
    String uri = pRequest.getRequestURI();
    StringBuffer fullURLBuff = new StringBuffer();
    String serverName = pRequest.getServerName();
    if (serverName != null) {
      fullURLBuff.append(serverName);
    }
    // A port is added only when it is not the scheme's default. For example, host "host", http,
    // port 8080 and URI "/store/cart" give "host:8080/store/cart"; on port 80 they give
    // "host/store/cart". The string never has a scheme prefix.
    String scheme = pRequest.getScheme();
    int port = pRequest.getServerPort();
    if ( (scheme.equals("http") && (port != 80))  ||
         (scheme.equals("https") && (port != 443)) 
       ) {
      fullURLBuff.append(':');
      fullURLBuff.append(pRequest.getServerPort());
    }
    fullURLBuff.append(uri);
    String fullURL = fullURLBuff.toString();

    boolean noMoreLevels = false;
    siteId = getSiteIdForURL(fullURL);
    return siteId;
  }
  
  /**
   * This method returns the site ID for a given URL based upon a set algorithms
   * @param pURL String value of URL
   * @return String value of site ID
   */
  public String getSiteIdForURL(String pURL) {
    String siteId = null;
    
    // The configured map is tried first and takes precedence. The SiteURLManager's own lookup runs
    // only when the map gives no site. An empty map skips the first step.
    if (isEnableSimpleAlgorithm() && (mURLs != null && mURLs.size() > 0) && getSiteURLManager() != null) {
      Map<String, String> urlMap = mURLs;
      siteId = getSiteURLManager().getSiteIdForURL(pURL, urlMap);
    }
    
    if (isEnableSiteURLManagerAlgorithm() && (siteId == null) && getSiteURLManager() != null) {
      siteId = getSiteURLManager().getSiteIdForURL(pURL);  
    }
    
    if(isLoggingDebug()){
      if(siteId == null){
        logDebug("No site found for URL " + pURL + " using " + getAbsoluteName());
      }
      else{
        logDebug("Found site id " + siteId + " for URL " + pURL);
      }
    }
    
    return siteId;
  }
  
  /**
   * Removes the last path level from the URI
   * @param pURI requested URI
   * @return the URI without its last level, or null if there is no level left
   */
  private String trimLevel(String pURI) {
    if (pURI == null) return null;
    
    int lastIndexOfSlash = pURI.lastIndexOf("/");
    if (lastIndexOfSlash <= 0) {
      return null;
    }
    return pURI.substring(0, lastIndexOfSlash);
  }
  
  /**
   * This allows the rule filter to be disabled by a web.xml context parameter
   * whose name is given by the contextParamEnableFlagName property.
   *
   * @param pRequest Request that is being processed
   * @return boolean if the filter is disabled
   */
  protected boolean disabledViaWebapp(DynamoHttpServletRequest pRequest) {
    // With no session or servlet context, the filter counts as enabled.
    if ((pRequest != null) && (pRequest.getSession() != null) && (pRequest.getSession().getServletContext() != null)) {
      if (StringUtils.isBlank(getContextParamEnableFlagName())) return false;
      
      String parameter = pRequest.getSession().getServletContext().getInitParameter(getContextParamEnableFlagName());
      // A blank parameter name or value leaves the filter enabled.
      if (StringUtils.isBlank(parameter)) return false;
      
      // Only the exact text "false", ignoring surrounding whitespace, disables the filter. equals
      // is case-sensitive, so "FALSE" leaves it enabled.
      return "false".equals(parameter.trim());      
    } else {
      return false; 
    }
  }
  
  /**
   * This returns the admin servlet used to configure the URLPatternMatchingRuleFilter.  It is also accessible
   * when the rule filter is disabled via a web.xml parameter.
   */
  @Override
  public synchronized Servlet getAdminServlet() {
    if (mAdminServlet == null) {
      mAdminServlet = createAdminServlet();
    }
    return mAdminServlet;
  }
  
  /**
   *  Creates a URLPatternMatchingRuleFilterAdminServlet to administer and control the service
   */
  @Override
  protected Servlet createAdminServlet() {
    Servlet adminServlet = null;
    // Built directly rather than through the enabled check, so the servlet is available even when
    // the filter is disabled.
    adminServlet = new URLPatternMatchingRuleFilterAdminServlet(this, getNucleus());
    return adminServlet;
  }

  /**
   * Extends ServiceAdminServlet and allows admin to edit URLs.
   */
  public class URLPatternMatchingRuleFilterAdminServlet
    extends ServiceAdminServlet {
      
    /** property name prefix for URLs */
    protected static final String URL_PROP_NAME = "URLs.";
    
    /**
     * Creates a URLPatternMatchingRuleFilterAdminServlet for the given service and nucleus.
     * 
     * @param pService URLPatternMatchingRuleFilter to control
     * @param pNucleus The nucleus that contains <var>pService</var>
     */
    public URLPatternMatchingRuleFilterAdminServlet(URLPatternMatchingRuleFilter pService,
                                                    Nucleus pNucleus) {
      super(pService, pNucleus);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    protected Object getDynamicPropertyValue(Object pObject,
                                             String pPropertyName,
                                             String pPropertyPrefix)
      throws PropertyNotFoundException {
      
      Object propValue = null;
      // Entries under "URLs." are URL patterns that contain dots. They are looked up as one whole
      // name, not as a dotted sub-property path.
      if (URL_PROP_NAME.equals(pPropertyPrefix)) {
        propValue = DynamicBeans.getPropertyValue(pObject, pPropertyName);
      } else {
        propValue = DynamicBeans.getSubPropertyValue(pObject, pPropertyName);
      }
      return propValue;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    protected boolean allowPropertyValueLink(boolean pAllowLinks,
                                             Object pObject,
                                             String pPropertyName,
                                             String pPropertyPrefix) {
      // URL entries are plain strings, so they are never shown as links.
      if (URL_PROP_NAME.equals(pPropertyPrefix)) {
        return false;
      }
      return pAllowLinks;
    }
  }
}
