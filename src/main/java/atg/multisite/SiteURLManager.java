package atg.multisite;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.Servlet;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;

/**
 * Maps URLs to sites: each active site's production URL (and additional
 * production URLs) is a pattern "host[:port][/path]" or "/path"; a request
 * URL "host[:port]/path" belongs to the site of the most specific pattern
 * it starts with.  Also builds the base URL of a site for links.
 */
public class SiteURLManager extends GenericService implements SiteRepositoryChangedListener
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteURLManager.java#1 $$Change: 651448 $";

  //-------------------------------------
  /** A snapshot of patterns, most specific first, and their sites */
  public class OrderedSiteURLInfo {
    Set<String> mOrderedURLs;
    Map<String, String> mURLToSiteIdMap;
    public OrderedSiteURLInfo(Set<String> pOrderedURLs, Map<String, String> pURLToSiteIdMap) {
      mOrderedURLs = pOrderedURLs;
      mURLToSiteIdMap = pURLToSiteIdMap;
    }
    public Set<String> getOrderedURLs() { return mOrderedURLs; }
    public Map<String, String> getURLToSiteIdMap() { return mURLToSiteIdMap; }
  }

  /** Orders patterns most specific first: more path segments, then longer, then by text */
  public class SiteURLComparator implements Comparator<String> {
    public int compare(String a, String b) {
      int sa = segments(a), sb = segments(b);
      if (sa != sb) return sb - sa;
      if (a.length() != b.length()) return b.length() - a.length();
      return a.compareTo(b);
    }
  }

  static int segments(String pURL) {
    int n = 0;
    for (int i = 0; i < pURL.length(); i++) if (pURL.charAt(i) == '/') n++;
    return n;
  }

  //-------------------------------------
  // property: siteManager
  SiteManager mSiteManager;
  public void setSiteManager(SiteManager p) { mSiteManager = p; }
  public SiteManager getSiteManager() { return mSiteManager; }

  //-------------------------------------
  // property: defaultProtocol
  String mDefaultProtocol = "http";
  public void setDefaultProtocol(String p) { mDefaultProtocol = p; }
  public String getDefaultProtocol() { return mDefaultProtocol; }

  /** The patterns and their sites, replaced as a pair by refresh so readers need no lock */
  volatile OrderedSiteURLInfo mOrderedSiteURLInfo = new OrderedSiteURLInfo(
    new TreeSet<String>(new SiteURLComparator()), new HashMap<String, String>());
  Map<String, String> mSiteIdToProductionURL = new HashMap<String, String>();

  public void doStartService() throws ServiceException {
    refresh();
  }

  /** The SiteManager reports a change to the sites */
  public void siteRepositoryChanged() {
    refresh();
  }

  /** Reads the production URLs of the active sites again */
  public synchronized void refresh() {
    Map<String, String> map = new HashMap<String, String>();
    Map<String, String> production = new HashMap<String, String>();
    SortedSet<String> ordered = new TreeSet<String>(new SiteURLComparator());
    if (mSiteManager != null && mSiteManager.getSiteRepository() != null) {
      try {
        RepositoryItem[] sites = mSiteManager.getActiveSites();
        for (int i = 0; sites != null && i < sites.length; i++) {
          Object url = sites[i].getPropertyValue(mSiteManager.getProductionURLPropertyName());
          add(map, ordered, url, sites[i].getRepositoryId());
          if (url != null)
            production.put(sites[i].getRepositoryId(), lowercaseDomainName(stripProtocol(url.toString().trim())));
          if (mSiteManager.getAdditionalProductionURLPropertyName() != null)
            add(map, ordered,
                sites[i].getPropertyValue(mSiteManager.getAdditionalProductionURLPropertyName()),
                sites[i].getRepositoryId());
        }
      }
      catch (RepositoryException e) {
        if (isLoggingError()) logError(e);
      }
    }
    mOrderedSiteURLInfo = new OrderedSiteURLInfo(ordered, map);
    mSiteIdToProductionURL = production;
  }

  void add(Map<String, String> pMap, SortedSet<String> pOrdered, Object pURLs, String pSiteId) {
    if (pURLs == null) return;
    Collection c = (pURLs instanceof Collection) ? (Collection) pURLs :
      (pURLs instanceof Object[]) ? java.util.Arrays.asList((Object[]) pURLs) :
      java.util.Collections.singleton(pURLs);
    for (Object o : c) {
      if (o == null) continue;
      String url = lowercaseDomainName(stripProtocol(o.toString().trim()));
      if (url.length() == 0) continue;
      pMap.put(url, pSiteId);
      pOrdered.add(url);
    }
  }

  static String stripProtocol(String pURL) {
    int i = pURL.indexOf("://");
    return i < 0 ? pURL : pURL.substring(i + 3);
  }

  /** The URL with its host part in lower case: "Shop.Example.com/A" gives "shop.example.com/A" */
  public String lowercaseDomainName(String pURL) {
    if (pURL == null || pURL.startsWith("/")) return pURL;
    int slash = pURL.indexOf('/');
    return slash < 0 ? pURL.toLowerCase() : pURL.substring(0, slash).toLowerCase() + pURL.substring(slash);
  }

  /** Whether the URL ("host[:port]/path") falls under the pattern */
  static boolean matches(String pURL, String pPattern) {
    String url = pURL;
    if (pPattern.startsWith("/")) {
      int slash = url.indexOf('/');
      url = slash < 0 ? "/" : url.substring(slash);
    }
    if (!url.startsWith(pPattern)) return false;
    if (url.length() == pPattern.length() || pPattern.endsWith("/")) return true;
    char next = url.charAt(pPattern.length());
    return next == '/' || (next == ':' && pPattern.indexOf(':') < 0 && pPattern.indexOf('/') < 0);
  }

  /** The site of the URL among the patterns of the map, or null */
  public String getSiteIdForURL(String pURL, Map<String, String> pURLMap) {
    if (pURL == null || pURLMap == null) return null;
    String url = lowercaseDomainName(stripProtocol(pURL));
    SortedSet<String> ordered = new TreeSet<String>(new SiteURLComparator());
    for (String k : pURLMap.keySet()) ordered.add(lowercaseDomainName(k));
    for (String pattern : ordered)
      if (matches(url, pattern)) {
        String id = pURLMap.get(pattern);
        if (id == null)
          for (Map.Entry<String, String> e : pURLMap.entrySet())
            if (lowercaseDomainName(e.getKey()).equals(pattern)) id = e.getValue();
        return id;
      }
    return null;
  }

  /** The site of the URL among the sites' production URLs, or null */
  public String getSiteIdForURL(String pURL) {
    if (pURL == null) return null;
    OrderedSiteURLInfo info = mOrderedSiteURLInfo;
    String url = lowercaseDomainName(stripProtocol(pURL));
    for (String pattern : info.getOrderedURLs())
      if (matches(url, pattern)) return info.getURLToSiteIdMap().get(pattern);
    return null;
  }

  /** The patterns and sites in use */
  public OrderedSiteURLInfo getOrderedSiteURLInfo() {
    return mOrderedSiteURLInfo;
  }

  /** The URL of a path on a site, outside a request (see below) */
  public String getProductionSiteBaseURL(String pSiteId, String pPath, String pQueryParams,
                                         String pProtocol, boolean pInInclude) {
    return getProductionSiteBaseURL(null, pSiteId, pPath, pQueryParams, pProtocol, pInInclude);
  }

  /**
   * The URL of a path on a site: the site's production URL with the
   * protocol (the given one, else the request's, else defaultProtocol), the
   * path and the query parameters.  A path-only production URL is on the
   * request's own host.
   */
  public String getProductionSiteBaseURL(DynamoHttpServletRequest pRequest, String pSiteId,
                                         String pPath, String pQueryParams, String pProtocol,
                                         boolean pInInclude) {
    String base = mSiteIdToProductionURL.get(pSiteId);
    if (base == null || base.length() == 0) return null;
    String protocol = pProtocol != null ? pProtocol :
      (pRequest != null ? pRequest.getScheme() : mDefaultProtocol);
    StringBuilder sb = new StringBuilder();
    if (base.startsWith("/")) {
      if (pRequest != null) {
        sb.append(protocol).append("://").append(pRequest.getServerName());
        int port = pRequest.getServerPort();
        if (protocol.equalsIgnoreCase(pRequest.getScheme())
            && !(("http".equals(protocol) && port == 80) || ("https".equals(protocol) && port == 443)))
          sb.append(':').append(port);
      }
    }
    else
      sb.append(protocol).append("://");
    sb.append(base.endsWith("/") ? base.substring(0, base.length() - 1) : base);
    if (pPath != null && pPath.length() > 0)
      sb.append(pPath.startsWith("/") ? "" : "/").append(pPath);
    if (pQueryParams != null && pQueryParams.length() > 0)
      sb.append(pQueryParams.startsWith("?") ? "" : "?").append(pQueryParams);
    return sb.toString();
  }
}
