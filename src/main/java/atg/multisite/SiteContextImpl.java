package atg.multisite;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * Default SiteContext implementation.
 * Since most requests for multisite data must be qualified by the site, a
 * site context contains a site so that external requests can query the current
 * site without explicitly asking for it. 
 */
public class SiteContextImpl implements SiteContext {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteContextImpl.java#2 $$Change: 651448 $";
	
  // ------------------------------------
  /** SiteContextImpl mAttributes */ 
  private HashMap<String, Object> mAttributes;
  

  public void setSiteSession(SiteSession pSiteSession) {
    mSiteSession = pSiteSession;
  }
  
  public SiteSession getSiteSession() {
    return mSiteSession;
  }

  private SiteSession mSiteSession; 
  
  public void setSite(Site pSite) {
    mSite = pSite;
  }
  
  public Site getSite() {
    return mSite;
  }

  
  private Site mSite; 
  
  /**
   * Starts as an immutable empty list, so a context whose additional sites are never set can still
   * be pushed without failing in the membership step.
   */
  private Collection<Site> mAdditionalSites = Collections.emptyList();

  public void setAdditionalSites(Collection<Site> pAdditionalSites) {
    mAdditionalSites = pAdditionalSites;
  }
  
  public Collection<Site> getAdditionalSites() {
    return mAdditionalSites;
  }

  private SiteContextManager mSiteContextManager;
  public void setSiteContextManager(SiteContextManager pSiteContextManager) {
    mSiteContextManager = pSiteContextManager;
  }
  
  public SiteContextManager getSiteContextManager() {
    return mSiteContextManager;
  }

  
  private boolean mEmptySiteContext;
    
  /**
   * Set by the manager for the empty context. The constructor always clears it.
   */
  public void setEmptySiteContext(boolean pEmptySiteContext) {
    mEmptySiteContext = pEmptySiteContext;
  }
  
  public boolean isEmptySiteContext() {
    return mEmptySiteContext;
  }

  /**
   * @param pSiteContextManager the owning SiteContextManager
   * @param pSite the site of this context
   */
  public SiteContextImpl(SiteContextManager pSiteContextManager, Site pSite) {
    
    mSiteContextManager = pSiteContextManager;
    // Created here. setAttribute and getAttribute rely on this map being non-null.
    mAttributes = new HashMap<String, Object>();
    mSite = pSite;
    mEmptySiteContext = false;
  }
  
  /**
   * Returns the live key set of the map. Attributes added later appear in it, and removing a key
   * removes the attribute.
   */
  public Set<String> getAttributeNames() {
    if (mAttributes == null)
      return null;
    else
      return mAttributes.keySet();
  }
    
  public void setAttribute(String key, Object value) {
    mAttributes.put(key, value);
  }
    
  public Object getAttribute(String key) {
    return mAttributes.get(key);
  }
   
  
  /**
   * Two contexts are equal if both are empty, or if they have the same site id
   * and the same site session.
   */
  public boolean equals(Object pObj) {
    if (!(pObj instanceof SiteContextImpl)) {
      return false;
    } else {
      SiteContextImpl obj = (SiteContextImpl)pObj;
      // Two empty contexts are equal whatever their sessions. An empty context built by the
      // manager has no site, so it never equals one that has a site.
      if ((obj != null) && 
          obj.isEmptySiteContext() &&
          isEmptySiteContext())
        return true;
      else if (((obj == null) || (obj.getSite() == null)) ||
          (getSite() == null))
      {
        return false;
      }	else {
        // Sites match by id, so separately built Site objects for one id count as equal. Sessions
        // must be the same instance, or both null.
        if (((obj.getSite().getId().equals(getSite().getId())) &&
           (
             (obj.getSiteSession() == null) ?
               (getSiteSession() == null) :
               (obj.getSiteSession() == getSiteSession())
           )
          )
        )
        {
          return true;
        } else {
          return false;
        }
      }
    }
  }

  /**
   * Consistent with equals: empty contexts and contexts without a site share one hash, others
   * hash on the site id and the identity of the site session.
   */
  public int hashCode() {
    if (isEmptySiteContext() || (getSite() == null))
      return 0;
    return getSite().getId().hashCode() * 31 + System.identityHashCode(getSiteSession());
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // Example: a context for site "s1" with no session prints "s1, siteSession:null".
    return new String( "" 
       + ((getSite() == null) ? "(nosite)" : getSite().getId()) 
       + ", siteSession:" + getSiteSession());
  }

  
}
