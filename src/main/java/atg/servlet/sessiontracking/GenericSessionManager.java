package atg.servlet.sessiontracking;

import atg.core.util.EmptyEnumeration;
import atg.core.util.ResourceUtils;
import atg.nucleus.GenericContext;
import atg.nucleus.ScopeManager;
import atg.nucleus.ServiceException;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.HttpSessionRequest;
import atg.servlet.NameContextManager;
import atg.servlet.ServletUtil;
import atg.servlet.SessionRestoredMarker;
import atg.servlet.sessionsaver.Restoreable;
import atg.servlet.sessionsaver.Saveable;
import atg.servlet.sessionsaver.SavedComponent;
import atg.servlet.sessionsaver.SavedComponents;
import atg.servlet.sessionsaver.SessionSaverTools;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.http.HttpSession;

/**
 * The base class for the Web Server specific HttpSession 
 * managers servlets.
 */
public class GenericSessionManager
  extends GenericContext
  implements  DynamoSessionManager, ScopeManager
{

  // --------- Class Version -------------------------------------

  /** Class version string **/
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/GenericSessionManager.java#2 $$Change: 651448 $";

  static final String MY_RESOURCES
    = "atg.servlet.sessiontracking.SessionManagerServiceResource";

  static final String NO_LICENSE_KEY
    = "NO_LICENSE";

  static final String SESSION_LIMIT_REACHED
    = "SESSION_LIMIT_REACHED";

  static final String SESSION_LIMIT_REACHED_HTML
    = "SESSION_LIMIT_REACHED_HTML";

  static final String FAILOVER_ATTRIBUTE_PREFIX = "atg.failover.";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /** Property indicating the components to save on backup.  
   *  This is an object of class SavedComponents. */
  SavedComponents mSavedComponents = null;
  /**
   * Created lazily by getSessions(). While it is null, getSession, removeSession and
   * getSessionCount return without creating it.
   */
  Map mSessions = null; // if null, then no sessions are present

  static ResourceBundle sResourceBundle = null;

  //-------------------------------------
  /** Set the <code>SessionSaverTools</code> component,
   *  which is used to manage the saving and restoring of session scoped
   *  components.  */
  public void setSessionSaverTools(SessionSaverTools pSessionSaverTools)
  {
    mSessionSaverTools = pSessionSaverTools;
  }

  /** return the <code>SessionSaverTools</code> component
   *  which is used to manage the saving and restoring of session scoped
   *  components **/
  public SessionSaverTools getSessionSaverTools()
  {
    return mSessionSaverTools;
  }

  SessionSaverTools mSessionSaverTools;

  //-------------------------------------
  /** Set the list of properties to save on backup */
  public void setSessionBackupPropertyList(String[] pSessionBackupPropertyList)
  {
    mSessionBackupPropertyList = pSessionBackupPropertyList;
  }

  /** Return the list of properties to save on backup */
  public String[] getSessionBackupPropertyList()
  {
    return mSessionBackupPropertyList;
  }

  String[] mSessionBackupPropertyList;

  //-------------------------------------
  // Property indicating if we save backups of sessions
  /** Set the property indicating if we backup sessions */
  public void setBackingUpSessions(boolean pBackingUpSessions)
  {
    mBackingUpSessions = pBackingUpSessions;
  }

  /** Return the property indicating if we backup sessions */
  public boolean isBackingUpSessions()
  {
    return mBackingUpSessions;
  }

  /**
   * Off by default. saveSessionData and doStartService compute the saved component list only when
   * this is true.
   */
  boolean mBackingUpSessions = false;

  //-------------------------------------
  // Property indicating if we should write cookies whenever a session is created
  /** Set the property indicating if we should write cookies whenever a session
   *  is created */
  public void setUseSessionTrackingCookie(boolean pUseSessionTrackingCookie)
  {
    mUseSessionTrackingCookie = pUseSessionTrackingCookie;
  }

  /** return the property indicating if we should write cookies whenever a session
   *  is created */
  public boolean isUseSessionTrackingCookie()
  {
    return mUseSessionTrackingCookie;
  }

  boolean mUseSessionTrackingCookie = false;

  //-------------------------------------
  // Property indicating if only 1 session ID should be used per user.
  boolean mSingleSessionIdPerUser;

  public void setSingleSessionIdPerUser(boolean pSingleSessionIdPerUser) {
    mSingleSessionIdPerUser = pSingleSessionIdPerUser;
  }

  public boolean getSingleSessionIdPerUser() {
    return mSingleSessionIdPerUser;
  }

  //-------------------------------------
  public void setAttributeSerializationBug(boolean pAttributeSerializationBug)
  {
    mAttributeSerializationBug = pAttributeSerializationBug;
  }

  public boolean getAttributeSerializationBug()
  {
    return mAttributeSerializationBug;
  }
  boolean mAttributeSerializationBug = false;


  //-------------------------------------
  // Property indicating how often, in milliseconds, the parent web app
  // should be pinged.
  private long mPingParentWebAppMillis = 3000;

  public void setPingParentWebAppMillis(long pPingParentWebAppMillis) {
    mPingParentWebAppMillis = pPingParentWebAppMillis;
  }

  public long getPingParentWebAppMillis() {
    return mPingParentWebAppMillis;
  }

  //-------------------------------------
  // Stores a list of checks for licenses.
  public void setLicenseChecklist (String[] checklist)
  {
    mLicenseChecklist = checklist;
  }

  String[] mLicenseChecklist;

  public String[] getLicenseChecklist ()
  {
    return mLicenseChecklist;
  }

  //-------------------------------------
  private int mMaxSessionLimit = -1;
  /**
   * Can only lower the limit, and -1 means unlimited. A current -1 is replaced by any value, but a
   * -1 argument never replaces a set limit. E.g. 500 then 300 gives 300; 200 then 400 stays 200.
   */
  public final void lowerMaxSessionCount(int maxSessionCount)
  {
    if (mMaxSessionLimit == -1 || maxSessionCount != -1 && maxSessionCount < mMaxSessionLimit )
      mMaxSessionLimit = maxSessionCount;
  }

  int mMaxSessionCount = -1;

  public void setMaxSessionCount (int maxSessionCount)
  { mMaxSessionCount = maxSessionCount; 
  }

  /**
   * Once a limit is set through lowerMaxSessionCount, the smaller of the limit and the configured
   * count applies. E.g. count 100 with limit 500 returns 100. If both are -1, there is no limit.
   */
  public int getMaxSessionCount ()
  { 
    if (mMaxSessionLimit == -1)
      return mMaxSessionCount; 
    if (mMaxSessionCount != -1 && mMaxSessionCount < mMaxSessionLimit)
      return mMaxSessionCount; 
    return mMaxSessionLimit; 
  }

  public int getSessionCount() {
    return mSessions == null ? 0 : mSessions.size();
  }


  //-------------------------------------
  // Custom Error URL when we get a session limit reached
  String  mErrorURL;

  public String getErrorURL ()
  { return mErrorURL; }

  public void setErrorURL (String errurl)
  { mErrorURL = errurl; }

  //-------------------------------------
  // MIME types which do not require sessions
  String[] mNoSessionMimeTypes;

  public void setNoSessionMimeTypes (String[] nosessionmimetypes)
  { mNoSessionMimeTypes = nosessionmimetypes; }

  public String[] getNoSessionMimeTypes ()
  { return mNoSessionMimeTypes; }



  //-------------------------------------
  // admin servlet
  protected Servlet createAdminServlet()
  {
    SessionViewerAdminServlet serv = new SessionViewerAdminServlet(this, getNucleus());
    serv.setSessionManager(this);
    return serv;
  }
  
  //-------------------------------------
  public Enumeration listValidSessions()
  {
    // Calling getSessions() creates the map, so this never returns null. The cast holds because
    // getSessions only ever creates a Hashtable.
    return (getSessions () == null) ? EmptyEnumeration.getOneof() : ((Hashtable)getSessions ()).elements();
  }

  //-------------------------------------
  Map getSessions ()
  { 
    // Synchronized so that two concurrent first calls cannot each install a map and lose entries
    // put into the other.
    synchronized (this)
    {
      if (mSessions == null)
        mSessions = new Hashtable ();
    }
    return mSessions;
  }

  //-------------------------------------
  public void setNameContextManagerDebug (boolean pNameContextManagerDebug)
  {
    NameContextManager.mDebug = pNameContextManagerDebug;
  }

  public boolean isNameContextManagerDebug ()
  {
    return NameContextManager.mDebug;
  }

  //-------------------------------------
  /**
   * Return false if the request's mime type is listed in the exclude list
   */
  public boolean needsSession (DynamoHttpServletRequest pRequest)
  {
    // Without an exclusion list, a request or a MIME type, a session is always needed. Matching is
    // exact and case-sensitive.
    if (mNoSessionMimeTypes != null && pRequest != null)
    {
      String mimeType = pRequest.getMimeType();
      if (mimeType != null)
      {
        for (int i = 0; i < mNoSessionMimeTypes.length; i++)
        {
          if (mimeType.equals (mNoSessionMimeTypes[i]))
            return false;
        }
      }
    }
    return true;
  }

  //-------------------------------------
  public HttpSession getSession (String pName)
  {
    // Checked before getSessions() so a lookup never creates the map. Stored values that are not
    // HttpSession yield null.
    if (mSessions == null)
      return null;
    Object o = getSessions ().get (pName);
    if (o instanceof HttpSession)
      return (HttpSession)o;
    return null;
  }

  //-------------------------------------
  public void putSession (String pName, Object pSession)
  {
    // For an excluded MIME type the call is silently ignored and nothing is stored.
    if (!needsSession (ServletUtil.getCurrentRequest ()))
      return;
    synchronized (this)
    {
      if (mSessions != null)
      {
        // Removing first means that replacing an existing name is not counted as a new session and
        // never hits the limit. The check runs only once the map exists, so the very first session
        // is always accepted.
        Object old = mSessions.remove (pName);
        if (old == null)
        { int maxSessions = getMaxSessionCount ();
          // E.g. with a maximum of 100 and 100 stored, a new name throws and nothing is stored; -1
          // disables the check.
          if (maxSessions != -1 && mSessions.size () >= maxSessions)
          { ResourceBundle bundle = getResourceBundle ();
            String msg  = ResourceUtils.getMsgResource (SESSION_LIMIT_REACHED, MY_RESOURCES, bundle);
            // Read directly from the bundle, so a missing key makes ResourceBundle.getString throw
            // MissingResourceException.
            String html = bundle.getString    (SESSION_LIMIT_REACHED_HTML);
            String url  = getErrorURL ();
            throw new SessionLimitReachedRuntimeException (msg, html, url);
          }
        }
      }
      getSessions ().put (pName, pSession);
    }
  }

  //-------------------------------------
  public void removeSession (String pId)
  {
    // A null ID, or no map yet, means there is nothing to remove, and the map is not created.
    if (mSessions == null || pId == null)
      return;
    getSessions ().remove (pId);
  }

  ///////////////////////////////////
  //  Handling of saved attributes with pluggable resolution
  ///////////////////////////////////

  /** Resolves components during session saving and restoring.
   *
   *  Subclasses can write their own SavedComponentResolvers
   *  to allow for pluggable scoping of attributes
   **/
  public interface SavedComponentResolver {
    /**
     *  Resolve a component when saving or restoring, for a particular scope.
     *  If pCreate is true, the component is created if it doesn't exist yet.
     **/
    public Object resolveComponent(DynamoHttpServletRequest pRequest,
                                   String pComponentName,
                                   boolean pCreate);

    /** Get the SavedAttributePrefix used for composing attribute names on the
     *  session and resolving them on retrieval **/
    public String getSavedAttributePrefix();
  }

  /** This implementation of SavedComponentResolver is
   *  used by default by Sessionmanager for resolving sevlet bean
   *  components during session saving and restoring.
   **/
  public class DefaultSavedComponentResolver implements SavedComponentResolver {

    public String getSavedAttributePrefix() {
      return FAILOVER_ATTRIBUTE_PREFIX;
    }

    public Object resolveComponent(DynamoHttpServletRequest pRequest,
                                   String pComponentName,
                                   boolean pCreate)
    {
      return pRequest.resolveName(pComponentName, pCreate);
    }
  }


  ///////////////////////////////////
  //  Session Saving and Restoring
  ///////////////////////////////////

  //-------------------------------------
  /**
   * <p> Saves the session attributes of the saved components.  If sessions
   * are backed up and the list of saved components is not computed yet, it
   * is computed first.
   *
   * Each saved component is resolved with the given resolver.  If the
   * component implements Saveable, the request and session are passed to
   * its saveData method, which gives the component control over saving.
   * Otherwise its values are saved to the session by the SessionSaverTools.
   * </p>
   *
   * @param pRequest   the request object
   * @param pSession   the session to save
   * @param pSavedComponentResolver the resolver for the saved components
   **/
  protected void saveSessionData(DynamoHttpServletRequest pRequest,
                   HttpSession pSession, SavedComponentResolver pSavedComponentResolver)
  {
    if (isBackingUpSessions())
    { 
      // Computed lazily here as well as at startup. Once computed, the list is reused even if
      // backing up is later turned off.
      if (mSavedComponents == null)
      {
        // If we don't have a list yet, get it from the config properties
        mSavedComponents = mSessionSaverTools.computeSavedComponents(mSessionBackupPropertyList);
      }

    }

    // The list is computed before this check, so a call with a null request can still trigger the
    // computation.
    if (pRequest == null) return;
    if (mSavedComponents == null) return;

    for(int i = 0; i < mSavedComponents.getSavedComponentCount(); i++)
    {
      SavedComponent savedComponent = mSavedComponents.getSavedComponent(i);
      if (savedComponent == null)
        continue;

      // pCreate is false, so saving never creates a component; components that do not resolve are
      // skipped.
      Object resolvedComponent = pSavedComponentResolver.resolveComponent(pRequest,
                                                              savedComponent.getComponentName(),
                                                              false);

      if (resolvedComponent != null)
      {

        // debugging messages
        if (isLoggingDebug())
          logDebug("Saving component " + savedComponent.getComponentName());


        // App has provided control with interface
        if (resolvedComponent instanceof Saveable)
        {
          // A Saveable component decides itself what to write to the session; SessionSaverTools is
          // not used for it.
          Saveable serv = (Saveable)resolvedComponent;
          serv.saveData(pRequest,pSession);
        }

        // The standard way; call set/load methods for list of attributes
        else
        {
          mSessionSaverTools.saveSessionValue(pSavedComponentResolver.getSavedAttributePrefix(),
                                      savedComponent,
                                      pSession,
                                      resolvedComponent);

        }
      }
    }
  }

  /** Call saveSessionData for this request, with the DefaultSavedComponentResolver **/
  public void saveSessionData(DynamoHttpServletRequest pRequest)
  {
    saveSessionData(pRequest, pRequest.getSession(), new DefaultSavedComponentResolver());
  }

  /**
   * Keyed by parent session ID. An entry stays until clearSessionRestoredMarker is called with
   * that ID.
   */
  private Map mSessionRestoredMarkers = new Hashtable();

  /** Get the session restored marker for the given session ID (the parent
   * session ID, not web app session ID). Doing this ensures that an object is
   * created for this session ID and stored in mSessionRestoredMarkers if it
   * doesn't exist yet. Returns null if the given ID is null.*/
  public synchronized SessionRestoredMarker getSessionRestoredMarker(String pParentId) {
    if (null == pParentId) {
      return null;
    }

    SessionRestoredMarker srm =
      (SessionRestoredMarker)mSessionRestoredMarkers.get(pParentId);

    // The method is synchronized, so concurrent callers with the same ID get the same marker
    // object.
    if (null == srm) {
      srm = new SessionRestoredMarker(pParentId);
      mSessionRestoredMarkers.put(pParentId, srm);
    }

    return srm;
  }

  /** Remove the session restored marker object for the given ID.*/
  public synchronized void clearSessionRestoredMarker(String pId) {
    if (null == pId) {
      return;
    }

    mSessionRestoredMarkers.remove(pId);
  }

  //-------------------------------------
  /** Use SavedComponentResolver to resolve components for saving and loading sessions */
  protected void restoreSessionData(DynamoHttpServletRequest pRequest,
                   HttpSession pSession, SavedComponentResolver pSavedComponentResolver)
  {
    if (isLoggingDebug())
      logDebug("Stack trace for debugging restoreSessionData() follows...", new Throwable());

    // Restoring never computes the list. Without a prior doStartService or save that computed it,
    // nothing is restored.
    if (mSavedComponents == null) return;

    ArrayList listComponents = new ArrayList(mSavedComponents.getSavedComponentCount());

    for(int i = 0; i < mSavedComponents.getSavedComponentCount(); i++)  {
     SavedComponent c = mSavedComponents.getSavedComponent(i);
     if (c == null) {
        continue;
     }

     if (isLoggingDebug()) 
       logDebug("Restoring component=" + c.getComponentName());
     
     // pCreate is true, so a missing component is created before the saved values are loaded into
     // it.
     Object component = pSavedComponentResolver.resolveComponent(pRequest,
                                                              c.getComponentName(),
                                                              true);
     if (isLoggingDebug()) {
       logDebug("Restored component=" + component);
     }

     if (component == null) {
       continue;
     }

     // Collected so that restore notifications go out only after every component has been loaded.
     listComponents.add (component);
           

      // App has provided control with interface
      if (component instanceof Saveable)
      {
        Saveable serv = (Saveable)component;
        serv.restoreData(pRequest, pSession);
      } 

      // The standard way: call set/load methods for list of attributes
      else
      {
       mSessionSaverTools.loadSessionValue(pSavedComponentResolver.getSavedAttributePrefix(),
                                    pSession,
                                    c,
                                    component);
      }
    }
    
    // Notify any components of the session restoration
    for (Iterator items = listComponents.iterator (); items.hasNext (); )
    {
      Object component = items.next ();
      // By this point every listed component has been loaded, so a Restoreable can rely on the
      // others being populated.
      if ((null != component) && (component instanceof Restoreable))
      {
        if (isLoggingDebug())
          logDebug("calling sessionRestored() on " + component);
          ((Restoreable)component).sessionRestored();
      }
    } 

    HttpSessionRequest sessionRequest = pRequest.getSessionRequest();

    // Only when the requested session ID was invalid is the old ID exposed to the page as the
    // sessionRestored parameter.
    if (sessionRequest.isRequestedSessionIdInvalid())
    {
      String requestedSessionId = pRequest.getRequestedSessionId(); 
      if (isLoggingDebug())
        logDebug("setting parameter sessionRestored to " + requestedSessionId);
      pRequest.setParameter("sessionRestored", requestedSessionId);
    }
  }

  //-------------------------------------
  /** Call restoreSessionData for this request, with the DefaultSavedComponentResolver **/
  public void restoreSessionData(DynamoHttpServletRequest pRequest)
  {
    restoreSessionData(pRequest, pRequest.getSession(), new DefaultSavedComponentResolver());
  }

  //-------------------------------------
  /**  Start this service */
  public void doStartService() throws ServiceException
  {
    // Computed at startup only when backing up; otherwise saveSessionData computes it on first
    // use.
    if (isBackingUpSessions())
    { 
        // Compute the list of saved components from the config properties
        mSavedComponents = mSessionSaverTools.computeSavedComponents(mSessionBackupPropertyList);
    }
  }

  //-------------------------------------
  static ResourceBundle getResourceBundle ()
  {
    // Loaded once with the licensed default locale, then shared by all instances.
    if (sResourceBundle == null)
      sResourceBundle = ResourceBundle.getBundle (MY_RESOURCES, LangLicense.getLicensedDefault ());
    return sResourceBundle;
  }

  //-------------------------------------
  // ScopeManager implementation
  
  public String getManagedScopeName ()
  {
    // Name of the scope this manager is responsible for.
    return "session";
  }
  
}
