package atg.multisite;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.servlet.DynamoHttpServletRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SiteSessionManager is a GenericService that can be configured with SiteSessionStartProcessors,
 * SiteSessionEndProcessors and SiteRequestProcessors to represent the notion of the "site session".
 * An object that would like to interact with the site session by being:
 * 1. Notified when a new site session starts for the user
 * 2. Notified every request with possible capabilities of changing something about that request
 * 3. Notified when a site session ends
 *
 * ... can define a SiteSessionStartProcessor, SiteRequestProcessor, or SiteSessionEndProcessor and
 * configure this SiteSessionManager with it.
 */
public class SiteSessionManager extends GenericService {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteSessionManager.java#2 $$Change: 651448 $";
  
  // --------------------------------------
  // member variables      
  // --------------------------------------  

  /**
   * stores the map of sessions with key of site id
   */
  private Map<String, SiteSession> mSessions;
   
  /**
   * map of attributes set on this manager
   */
  private Map<String, Object> mAttributes;
  
  /**
   * stores the array of SiteSessionStartProcessors
   */  
  private SiteSessionStartProcessor[] mSiteSessionStartProcessors = new SiteSessionStartProcessor[0];
  
  /**
   * stores the array of SiteSessionEndProcessors
   */
  private SiteSessionEndProcessor[] mSiteSessionEndProcessors = new SiteSessionEndProcessor[0];  
  
  /**
   * stores the array of SiteRequestProcessors 
   */
  private SiteRequestProcessor[] mSiteRequestProcessors = new SiteRequestProcessor[0];
  
  /**
   * store the site context manager being used
   */
  private SiteContextManager mSiteContextManager;
  
  /**
   * store the site cache ID of the site snapshot being used
   */
  private String mSiteSnapshotCacheId;
  
  /**
   * store the site group cache ID of the site group snapshot being used
   */
  private String mSiteGroupSnapshotCacheId;
   
  /**
   * store the URL management cache ID of the URL management snapshot being used
   */
  private String mURLManagementSnapshotCacheId;
   
  /**
   * store the sticky site id
   */
  private String mStickySiteId;

  /**
   * store the list of all visited site Ids
   */
  private List<String> mAllVisitedSiteIds;

  
  //--------------------------------------
  // setter/getters     
  //--------------------------------------

  /**
   * set the array of SiteSessionStartProcessors
   * @beaninfo description: array of site session start processors
   */    
  public void setSiteSessionStartProcessors(SiteSessionStartProcessor[] pSiteSessionStartProcessors) {
    mSiteSessionStartProcessors = pSiteSessionStartProcessors;
  }
  
  /**
   * get the array of SiteSessionStartProcessors
   */  
  public SiteSessionStartProcessor[] getSiteSessionStartProcessors() {
    return mSiteSessionStartProcessors;
  }

  /**
   * set the array of SiteSessionEndProcessors
   * @beaninfo description: array of site session end processors
   */  
  public void setSiteSessionEndProcessors(SiteSessionEndProcessor[] pSiteSessionEndProcessors) {
    mSiteSessionEndProcessors = pSiteSessionEndProcessors;
  }
  
  /**
   * get the array of SiteSessionEndProcessors
   */  
  public SiteSessionEndProcessor[] getSiteSessionEndProcessors() {
    return mSiteSessionEndProcessors;
  }  

  /**
   * set the array of SiteRequestProcessors
   * @beaninfo description: array of site request processors
   */    
  public void setSiteRequestProcessors(SiteRequestProcessor[] pSiteRequestProcessors) {
    mSiteRequestProcessors = pSiteRequestProcessors;
  }
  
  /**
   * get the array of SiteRequestProcessors
   */  
  public SiteRequestProcessor[] getSiteRequestProcessors() {
    return mSiteRequestProcessors;
  }  

  /**
   * set the site context manager to be used
   * @beaninfo description: site context manager to be used
   */    
  public void setSiteContextManager(SiteContextManager pSiteContextManager) {
    mSiteContextManager = pSiteContextManager;
  }
  
  /**
   * get the site context manager being used
   */  
  public SiteContextManager getSiteContextManager() {
    return mSiteContextManager;
  }

  /**
   * set the site snapshot cache id
   * @beaninfo description: site snapshot cache id
   */    
  public void setSiteSnapshotCacheId(String pSiteSnapshotCacheId) {
    mSiteSnapshotCacheId = pSiteSnapshotCacheId;
  }
  
  /**
   * get the site snapshot cache id
   */  
  public String getSiteSnapshotCacheId() {
    return mSiteSnapshotCacheId;
  }

  /**
   * set the site group snapshot cache id
   * @beaninfo description: site group snapshot cache id
   */    
  public void setSiteGroupSnapshotCacheId(String pSiteGroupSnapshotCacheId) {
    mSiteGroupSnapshotCacheId = pSiteGroupSnapshotCacheId;
  }
  
  /**
   * get the site group snapshot cache id
   */  
  public String getSiteGroupSnapshotCacheId() {
    return mSiteGroupSnapshotCacheId;
  }  

  /**
   * set the URL Management snapshot cache id
   * @beaninfo description: URL Management snapshot cache id
   */    
  public void setURLManagementSnapshotCacheId(String pURLManagementSnapshotCacheId) {
    mURLManagementSnapshotCacheId = pURLManagementSnapshotCacheId;
  }
  
  /**
   * get the URL Management snapshot cache id
   */  
  public String getURLManagementSnapshotCacheId() {
    return mURLManagementSnapshotCacheId;
  }  

  /**
   * set the sticky site id
   * @beaninfo description: sticky site id
   */
  public void setStickySiteId(String pStickySiteId) {
    mStickySiteId = pStickySiteId;
  }

  /**
   * get the sticky site id
   */
  public String getStickySiteId() {
    return mStickySiteId;
  }

  /**
   * set the list of all visited site Ids
   */
  public void setAllVisitedSiteIds(List<String> pAllVisitedSiteIds) {
    mAllVisitedSiteIds = pAllVisitedSiteIds;
  }

  /**
   * Get all the visited site Ids
   */
  public List<String> getAllVisitedSiteIds() {
    return mAllVisitedSiteIds;
  }


  //-----------------------------------------
  // public methods
  //-----------------------------------------
  
  //---------------------------------------------------------------------------
  // method: doStartService()      
  //---------------------------------------------------------------------------  

  /**
   * When this service is started, the session and attribute maps are initialized.
   * @exception ServiceException - any service exception
   */    
  public void doStartService()
    throws ServiceException
  {
    // initialize the sessions
    mSessions = new HashMap<String, SiteSession>();
    
    // initialize the attributes
    mAttributes = new HashMap<String, Object>();
      
  }   

  //---------------------------------------------------------------------------
  // method: doStopService()      
  //---------------------------------------------------------------------------  

  /**
   * When this service is stopped, all site sessions will be ended. This will force the 
   * fire of site session end processors for any site session that may still be active.   
   */      
  public void doStopService()
    throws ServiceException
  {
    // Stopping the service fires the end processors for every session still registered, then
    // removes them.
    processSiteSessionsEnd();
  }  
  
  /**
   * This method should be invoked to notify the manager that the particular
   * site is being visited.
   * 
   * @param pSiteId - id of the site being visited
   * @param pRequest - request object used to retrieve the http session id
   * 
   * @return site context to be set in the current request
   */  
  public SiteContext handleSiteRequest(String pSiteId, DynamoHttpServletRequest pRequest) {
    // if SiteContextManager not set, return null
    if (getSiteContextManager() == null)
      return null; 
    
    // When live snapshots are enabled, the session registers with the snapshot cache on every
    // request, replacing the stored cache id each time.
    if(getSiteContextManager().isSiteSnapshotsEnabledLive()) {
      String idSiteCache = getSiteContextManager().registerSessionWithSnapshotCache();
      setSiteSnapshotCacheId(idSiteCache);
    }
    
    // get the site context for the given site id
    SiteContext siteContext = null;
    try {
      // Lookup failures are logged and lead to a null return below.
      siteContext = getSiteContextManager().getSiteContext(pSiteId);
    } catch (SiteContextException e) {
      logError(e);
    }
    
    if (siteContext == null)
      return null;
    
    // get the site session related to the site id
    boolean isSessionStart = false;
    SiteSession session = null;
    // mSessions exists only after doStartService, so the service must be started before requests
    // are handled.
    synchronized (mSessions) {
      // The lookup uses pSiteId, but the put below uses the site's own id. The two must match, or
      // every request looks like a session start.
      session = mSessions.get(pSiteId);
      if (session == null) {
        isSessionStart = true;
        session = new SiteSession(siteContext.getSite(), this);
        String httpSessionId = null;
        // getSession() creates an HTTP session when none exists, so the id is normally recorded.
        if (pRequest != null && pRequest.getSession() != null && pRequest.getSession().getId() != null) {
          httpSessionId = pRequest.getSession().getId();
          session.setHttpSessionId(httpSessionId);
        }
        mSessions.put(siteContext.getSite().getId(), session);
        // The visited list keeps each site id once, in first-visit order. contains is a linear
        // scan.
        if(mAllVisitedSiteIds==null){
          mAllVisitedSiteIds = new ArrayList<String>();
        }
        if(!mAllVisitedSiteIds.contains(pSiteId)) {
          mAllVisitedSiteIds.add(pSiteId);
        }
      }
    }
    
    // The context is bound to the session on every request, not only at session start.
    siteContext.setSiteSession(session);
    session.setLastAccessTime(System.currentTimeMillis());
    
    // now call all site request processors
    for(SiteRequestProcessor processor : mSiteRequestProcessors) {
      processor.processSiteRequest(siteContext, pRequest);  
    }
    
    // now call all site start processors if start of a site session
    if (isSessionStart) {
      // SiteSessionEventTriggerPipelineServlet reads this flag, sends the start event and resets
      // it to FALSE.
      siteContext.setAttribute("atg.multisite.FireSiteSessionStartEvent", Boolean.TRUE);

      if (isLoggingDebug()) {
        logDebug("site session start: " + session.toString() + "; sessionId: " + session.getHttpSessionId());
      }
      // Start processors run only on the first request for a site, after the request processors
      // have already seen the context.
      for(SiteSessionStartProcessor processor : mSiteSessionStartProcessors) {
        processor.processSiteSessionStart(siteContext, pRequest);  
      }
    }
    
    return siteContext;
    
  }
  
  /**
   * Ends all site sessions: fires the site session end processors for
   * each of them and removes them.
   */
  public void processSiteSessionsEnd() {
    // End processors run while the lock is held and the key set is being iterated, so they must
    // not add or remove sessions.
    synchronized (mSessions) {
      Set<String> sessions = mSessions.keySet();
      Iterator<String> iSiteIds = sessions.iterator();
      // Removal is deferred to a second pass, because removing from the map during keySet
      // iteration throws ConcurrentModificationException.
      Set<String> sessionsToRemove = new HashSet<String>(sessions.size());
      while (iSiteIds.hasNext()) {
      String siteId = iSiteIds.next();
        SiteSession session = mSessions.get(siteId);
        // Keys with null values are skipped and left in the map.
        if (session != null) {
          sessionsToRemove.add(siteId);
          if (isLoggingDebug()) {
            logDebug("site session end: " + session.toString() + "; sessionId: " + session.getHttpSessionId());
          }
          for(SiteSessionEndProcessor processor : mSiteSessionEndProcessors) {
            processor.processSiteSessionEnd(session);
          }
        }
      }

      Iterator<String> iSessionsToRemove = sessionsToRemove.iterator();
      while (iSessionsToRemove.hasNext()) {
        String removeSiteId = iSessionsToRemove.next();
        mSessions.remove(removeSiteId);
      }
    }

  }
  
  /**
   * Given a site session, it will be ended and removed from the list
   * of ongoing sessions.
   * 
   * @param pSiteSession
   */
  public void endSiteSession(SiteSession pSiteSession) {
    if (pSiteSession == null || pSiteSession.getSite() == null || pSiteSession.getSite().getId() == null) {
      return;
    }
    
    synchronized (mSessions) {      
      // Only a registered session is ended, so ending the same session twice fires the end
      // processors once.
      if (mSessions.containsKey(pSiteSession.getSite().getId())) {
        
        for(SiteSessionEndProcessor processor : mSiteSessionEndProcessors) {
          processor.processSiteSessionEnd(pSiteSession);
        }
        
        // Removal follows the processors, so they still find the session in the map.
        mSessions.remove(pSiteSession.getSite().getId());      
      }
    }
  } 
    
  /**
   * Get the current active site sessions managed by this SiteSessionManager
   * 
   * @return Map of the current active site session managed by this SiteSessionManager
   */
  public Map<String, SiteSession> getSiteSessions() {
    // This is the live map, not a copy. Iterating it should hold its lock, as the methods here do.
    return mSessions;
  }
    
  /**
   * Get the site session given a site context.
   * 
   * @param pSiteContext - the site context whose site session to retrieve
   * 
   * @return the site session corresponding to the passed in site context
   */
  public SiteSession getSiteSession(SiteContext pSiteContext) {
    // The context must carry a site. Returns null when no session is registered for its id.
    return getSiteSessions().get(pSiteContext.getSite().getId());
  }  

  /**
   * Get the site session given a site context id.
   * 
   * @param pSiteContextId - id of the site context whose site session to retrieve
   * 
   * @return the site session corresponding to the passed in site context id
   */
  public SiteSession getSiteSession(String pSiteContextId) {
    return getSiteSessions().get(pSiteContextId);
  }

    
  //-----------------------------------
  // implementation of Attribute methods
  //-----------------------------------
    
  /**
   * Gets the set of attribute Names for the session.
   * @return The list of attribute names.
   */
  public Set<String> getAttributeNames() {
    if (mAttributes == null)
      return null;
    return mAttributes.keySet();
  }

  /**
   * Gets the value associated with the named attribute.
   * @param pName  the name of the attribute
   * @return The value of the attribute.
   */
  public Object getAttribute(String pName) {
    // mAttributes is created in doStartService, so this must not be called before the service has
    // started.
    return mAttributes.get(pName);
  }  

  /**
   * Sets the value for the named attribute.
   * @param pName the name of the attribute
   * @param pValue the value of the attribute
   */
  public void setAttribute(String pName, Object pValue) {
    mAttributes.put(pName, pValue);
  }  
}  // end of class
