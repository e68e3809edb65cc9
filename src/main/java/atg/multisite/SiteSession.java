package atg.multisite;

import java.util.HashMap;
import java.util.Set;

/**
 * A SiteSession represents the session of a user for a given site. It records the site,
 * the referring site, the start and last access times and any attributes set on it.
 */
public class SiteSession {

  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteSession.java#2 $$Change: 651448 $";

  // ---------------------------------------------------------------------------
  // member variables
  // ---------------------------------------------------------------------------
  /**
   * stores the context of the site being browsed
   */
  private Site mSite;
      
  /**
   * stores the map of variables set from the context
   */
  private HashMap<String, Object> mAttributes;

  /**
   * stores the Start Time
   */  
  private long mStartTime;

  /**
   * stores the Last Access Time
   */
  private long mLastAccessTime;
  
  /**
   * stores the referring site
   */
  private Site mReferringSite;

  /**
   * stores the site session manager
   */
  private SiteSessionManager mSiteSessionManager;

  /**
   * stores the http session id associated with this site session
   */
  private String mHttpSessionId;
  
/**
   * Getter for the Site
   */  
  public Site getSite() {
    return mSite;
  }  
  
  /**
   * Setter for the Start Time
   * @param pStartTime - start time
   */  
  public void setStartTime(long pStartTime) {
    mStartTime = pStartTime;
  }  

  /**
   * Getter for the Start Time
   * @return the retrieved Start Time
   */  
  public long getStartTime() {
    return mStartTime;
  }  
  
  /**
   * Setter for the Last Access Time
   * @param pLastAccessTime - last access time
   */  
  public void setLastAccessTime(long pLastAccessTime) {
    mLastAccessTime = pLastAccessTime;
  }  

  /**
   * Getter for the Last Access Time
   * @return the retrieved Last Access Time
   */  
  public long getLastAccessTime() {
    return mLastAccessTime;
  }    
  
  /**
   * Setter for the Referring Site
   * @param pReferringSite - referring site
   */  
  public void setReferringSite(Site pReferringSite) {
    mReferringSite = pReferringSite;
  }  

  /**
   * Getter for the Referring Site
   * @return the retrieved ReferringSite
   */  
  public Site getReferringSite() {
    return mReferringSite;
  }
  
  /**
   * Getter for the Session Manager
   * @return the retrieved Session Manager
   */  
  public SiteSessionManager getSiteSessionManager() {
    return mSiteSessionManager;
  }
  
  /**
   * Setter for the HttpSessionId
   * @param pHttpSessionId - the Http Session Id
   */  
  public void setHttpSessionId(String pHttpSessionId) {
    mHttpSessionId = pHttpSessionId;
  }  

  /**
   * Getter for the HttpSessionId
   * @return the retrieved Http Session Id
   */  
  public String getHttpSessionId() {
    return mHttpSessionId;
  }  
  
  // ---------------------------------------------------------------------------
  // constructors
  // ---------------------------------------------------------------------------  
  
  /**
   * Constructor for initializing an instance of a SiteSession object
   * @param pSite - site 
   * @param pSiteSessionManager - session manager managing this object
   */  
  public SiteSession(Site pSite, SiteSessionManager pSiteSessionManager) {
    mSite = pSite;
    mSiteSessionManager = pSiteSessionManager;
    // Milliseconds since the epoch, taken at construction. The last access time stays 0 until
    // SiteSessionManager sets it on each request.
    mStartTime = System.currentTimeMillis();
    // The map is created only here, so it is never null after construction.
    mAttributes = new HashMap<String, Object>();
  }
  
  // ---------------------------------------------------------------------------
  // public methods    
  // ---------------------------------------------------------------------------

  /**
   * Gets the set of attribute names.
   * @return The attribute names set.
   */
  public Set<String> getAttributeNames() {
    if (mAttributes == null)
      return null;
    // This is the map's live key set, not a copy, so removing a name from it removes the
    // attribute.
    return mAttributes.keySet();
  }

  /**
   * Stores an attribute value associated with a particular key.
   * @param pName  the name of the attribute
   * @param pValue  the value of the attribute
   */
  public void setAttribute(String pName, Object pValue) {
    // HashMap accepts null names and values. An existing value under the same name is replaced.
    mAttributes.put(pName, pValue);
  }
  
  /**
   * Gets the named attribute value.
   * @param pName  the attribute name
   * @return The value of the attribute.
   */
  public Object getAttribute(String pName) {
    // Returns null both for an absent name and for a name stored with a null value.
    return mAttributes.get(pName);
  }  
  
  /**
   * This should be used to explicitly end a site session
   * 
   * Ends the current SiteSession through the site session manager, which
   * fires all site session end processors and removes the session.
   */
  public void end() {
    // Without a manager this does nothing. The manager ends the session only while it is still
    // registered under its site id.
    if (getSiteSessionManager() != null) {
        getSiteSessionManager().endSiteSession(this);
    }
  }
    
  // ---------------------------------------------------------------------------
  // overridden methods 
  // ---------------------------------------------------------------------------

  /**
   * Returns a string containing information about this object
   * @return string containing information about this object
   */
  public String toString() {
    // Requires a site. A missing referring site prints as "null".
    return new String("site: " + getSite().getId() + "; referer: " + (getReferringSite() != null? getReferringSite().getId() : "null"));
  }

}
