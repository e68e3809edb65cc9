package atg.nucleus;

import atg.core.util.StringUtils;
import atg.naming.NameContextBindingEvent;
import atg.naming.NameContextBindingListener;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.servlet.sessionsaver.SavedComponent;
import atg.servlet.sessionsaver.SavedComponents;
import atg.servlet.sessionsaver.SessionSaverTools;

import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.servlet.http.HttpSession;

//------------------------------------------------------------------------------
/**
 * WindowScopeManager is a generic context that is used internally by
 * the Nucleus Name-Resolver to resolve window scope instances of a
 * component.
 *
 *
 */
public class WindowScopeManager extends GenericContext
  implements atg.servlet.sessionsaver.Saveable,
             ScopeManager
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/WindowScopeManager.java#2 $$Change: 651448 $";

  //---------------------------------------
  //member variables
  private static final String NO_WINDOW_ID = "NOWINDOWID";
  protected static final String WINDOW_MANAGER_ELEMENTS = "atg.nucleus.WindowScopeManager.elements";
  private String m_createNewContextValue = "new";
  /**
   * Shared by every manager in the JVM, so window ids are unique only within one JVM run and start
   * again at 0 after a restart.
   */
  private static Long m_windowId = new Long(0L);
  // path of the window scope storage context within the session
  private String m_storageName = "/atg/dynamo/servlet/windowscope/WindowScopeContextStorage";
  // All window state stuff
  private SessionSaverTools m_sessionSaverTools;
  private SavedComponents m_savedComponents;
  private String[] m_windowBackupPropertyList = new String[0];
  private String[] m_initialServices = new String[0];
  
  
  /**
   * This name alone holds the session's Set of saved window ids. With a window id appended, it
   * becomes that window's save key.
   */
  private static final String FAILOVER_ATTRIBUTE_PREFIX = 
      "atg.failover.window.";

  //---------------------------------------
  /**
   * Constructor
   */
  public WindowScopeManager() {
    mElements = new Hashtable(1);
    mElements.put("dummyKey","dummyValue");
  }

  /**
   * Constructs the SavedComponents from SessionSaverTools and the windowBackupPropertyList in the configuration
   */
  public void doStartService() throws ServiceException {
    super.doStartService();
    // With an empty list, nothing is computed here, and saveData computes it when first needed.
    if (getWindowBackupPropertyList() != null && getWindowBackupPropertyList().length > 0)
      setSavedComponents(getSessionSaverTools().computeSavedComponents("window", getWindowBackupPropertyList()));
  }

  //---------------------------------------
  /**
   * Returns the window id of the current request, taken from the
   * _windowid request attribute or, failing that, the _windowid parameter.
   */
  public static String getCurrentWindowId() {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();

    if (null == request) return null;

    // Try to snag the nextwindowscope window id first
    String windowId = (String)request.getAttribute("_windowid");

    if (StringUtils.isEmpty(windowId)) {
      // if the id is not generated, fall back to the request parameter
      windowId = request.getParameter("_windowid");
    }

    return windowId;
  }

  //------------------------------------------
  /**
   * Create a new url with the windowId parameter to
   * keep track of the scope this in the session.
   */
  public static String encodeURL(String pURL){
    if (pURL == null ) return null;

    String currentWindowId = getCurrentWindowId();

    if (currentWindowId == null) return pURL;

    // Don't do anything if we already have a _windowid property in the url
    if (pURL.contains("_windowid")) return pURL;

    // For example, with window id 5, "/a.jsp" becomes "/a.jsp?_windowid=5" and "/a.jsp?x=1"
    // becomes "/a.jsp?x=1&_windowid=5".
    char delim = (pURL.contains("?") ? '&' : '?');

    StringBuffer buf = new StringBuffer(pURL);
    buf.append(delim);
    buf.append("_windowid");
    buf.append('=');
    buf.append(currentWindowId);

    return buf.toString();
  }

  /**
   * Synchronously updates the windowId counter and returns the
   * generated id for the window's scope.
   *
   * @return id
   */
  public static synchronized String generateId() {
    // Returns the value before the increment, so the first call gives "0", the next "1", and so
    // on.
    Long m_windowId = WindowScopeManager.m_windowId;
    WindowScopeManager.m_windowId = new Long(WindowScopeManager.m_windowId.longValue() + 1);
    return Long.toString(m_windowId.longValue());
  }

  /**
   * Called by the NucleusNameResolver to get a NucleusNameContext
   * matching the given key in the global scope
   *
   * @param theKey
   * @return GenericContext
   */
  public synchronized GenericContext getContext(Object theKey) {
    GenericContext theContext = null;
    String boundKey = null;

    //Make sure we are not dealing with a NULL window id.
    if (StringUtils.isEmpty((String)theKey)) {
      // The key must be a String or null. Requests without a window id all share the single
      // NOWINDOWID context.
      theKey = NO_WINDOW_ID;
    }

    if (!m_createNewContextValue.equals((String)theKey)) {
      //use the window id as the key provided the key is not "_windowid=new"
      boundKey = theKey.toString();

      theContext = (GenericContext)getElement(boundKey);

      if (theContext == null) {
        theContext = createNewContextForId(boundKey);
      }
    }
    else {
      // Take the "new" key value and overwrite it with the newly
      // generated id, so later processing of the request knows
      // which window context was used.
      String newId = generateId();
      // This branch needs a current request; the id is written to both the attribute and the
      // parameter, so getCurrentWindowId and saveData both see it.
      ServletUtil.getCurrentRequest().setAttribute("_windowid", newId);
      // Also set new id in the request parameters
      ServletUtil.getCurrentRequest().setParameter("_windowid", newId);
      theContext = createNewContextForId(newId);
    }

    return theContext;
  }

    /**
     * Creates and returns a new window context for the specified id
     * @param newId Id (per window)
     * @return GenericContext associated with newId
     */
  private GenericContext createNewContextForId(String newId) {
    if (isLoggingDebug())
      logDebug(((Object) this).getClass().getName() + " Generating window scope with id " + newId + " in manager " + ((Object)this).hashCode() +"/" + "windowScopeManager");

    boolean wasNewContext = false;

    Object elem = null;
    GenericContext theContext;

    // Atomically check for the context and create it if needed
    synchronized(this) {
      // Built inside the lock even when an existing context wins the check below, in which case
      // this instance is simply dropped.
      theContext = new WindowScopeContext();

      // We need to double check that the context has not been created when we were blocked on the lock
      elem = getElements().get(newId);
      if (elem == null) {
        // Store the created context, notifying listeners
        putElement(newId, theContext);

        // Store the context directly in the element dictionary as well
        getElements().put(newId,theContext);

        wasNewContext = true;
      }
    }

    if (!wasNewContext) {
      // A caller that loses the race gets the existing context and does not start it a second
      // time.
      return (GenericContext)elem;
    }

    ServiceEvent ev = new ServiceEvent(this, theContext, getNucleus(), null);
    try {
      theContext.startService(ev);
      
      // Start initial services so that their data got restored 
      String[] services = getInitialServices();
      DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
      for (int i = 0; i < services.length; i++) {
        request.resolveName(services[i]);
      }
      
      // Now it's time to restore data of all window beans
      // we need to start all beans that need to be restored 
      // prior restoring their data and calling sessionRestored()
      HttpSession session = ServletUtil.getCurrentRequest().getSession();
      @SuppressWarnings("unchecked")
      Set<String> savedContextKeys = 
          (Set<String>) session.getAttribute(FAILOVER_ATTRIBUTE_PREFIX);
      // Data is restored only for window ids recorded by updateSavedWindowIds during an earlier
      // saveData.
      if ((savedContextKeys != null) && savedContextKeys.contains(newId)) {
        restoreDataFromSession(newId, theContext, 
            ServletUtil.getCurrentRequest(), session);
        lazySessionRestored(newId, theContext, ServletUtil.getCurrentRequest());
      }
    }
    catch(ServiceException exc){
      // A start failure is only logged; the context is still returned and stays stored.
      if(isLoggingError())
        logError("ServiceException starting window scope service" + exc);
    }
    
    return theContext;
  }

  /**
   * Removes the window scope domain with the given key index.  Called
   * by the NucleusNameResolver, typically when resolveName is trying
   * to remove a window NucleusNameContext because its no longer needed.
   *
   * @return boolean The context was removed
   */
  public boolean removeContext(Object pKey){
    // The key must be a String. The context is removed even if stopping it fails.
    GenericContext ret = (GenericContext)getElements().get(pKey);

    if (ret == null) return false;

    try {
      ret.stopService();
    }
    catch(ServiceException exc){
      if(isLoggingError())
        logError("ServiceException stopping window scope service: " + exc);
    }

    removeElement((String)pKey);
    return true;
  }
  
  /**
   * Associates the specified element with the specified name in this container.
   *
   * @param pName the component name for which the element will be associated in this
   * container.
   * @param pElement The element to insert into the container.
   */
  public void putElement(String pName, Object pElement) {
    Object val = null;

    Dictionary elements = getElements();

    synchronized (this) {
      val = elements.get(pName);
      // Notification order: pre-remove of the old value (null if none), pre-add, put, remove, then
      // add. All of it runs under the manager's lock.
      preNotifyRemovedObject( pName, val );

      preNotifyAddedObject( pName, pElement );
      val = elements.put(pName, pElement);
      notifyRemovedObject( pName, val );

      notifyAddedObject( pName, pElement );
    }
  }

  /**
   * Returns the window scope's element dictionary.
   * @return the window scope's element dictionary.
   */
  @Override
  Dictionary getElements() {
     return getElements(ServletUtil.getCurrentRequest());
  }

  /**
   * Returns the element dictionary held by the session's window scope storage.
   * @param request the current request
   * @return the element dictionary, or an empty one if no storage is found.
   */
  Dictionary getElements(DynamoHttpServletRequest request) { 
    Dictionary elements = null;
    WindowScopeContextStorage storage = null;

    if (null != request) {
      // Each session has its own storage component, so window contexts are kept per session.
      storage = (WindowScopeContextStorage)request.resolveSessionName(getStorageName());
    }

    if (storage != null) {
      elements = storage.getElements();
    }
    else {
      // With no request or no storage, a fresh empty dictionary is returned, and anything put into
      // it is not kept.
      elements = new Hashtable(1);
    }

    return elements;
  }

  //---------------------------------------
  /**
   * Removes the element corresponding to the given name from the container.
   */
  public void removeElement(String pName) {
    Object val = null;
    Dictionary elements = getElements();

    preNotifyRemovedObject( pName, elements.get(pName) );
    synchronized (this) {
      val = elements.remove(pName);
    }

    // No unbound event is sent when no value was bound under the name.
    notifyRemovedObject( pName, val );
  }

  //----------------------------------------
  // *** State helper methods
  //----------------------------------------

  /**
   * Restores the states of the backed-up components of a window
   * from the session.
   * @param currentContextKey the window id
   * @param context the window scope context
   * @param request the current request
   * @param session the session which stores the saved values
   */
  public void restoreDataFromSession(String currentContextKey, GenericContext context, DynamoHttpServletRequest request, HttpSession session)
  {
    if (getSavedComponents() == null) return;

    String saveKeyName = FAILOVER_ATTRIBUTE_PREFIX + currentContextKey;
    
    for (int i = 0; i < getSavedComponents().getSavedComponentCount(); i++) {

      SavedComponent nextSavedComponent = getSavedComponents().getSavedComponent(i);

      if (nextSavedComponent != null) {
        if (isLoggingDebug()) logDebug("Restoring component=" + nextSavedComponent.getComponentName());

       // RESOLVE: this may in some cases resolve an inner component (nested in the properties tree)
        // instead of the root component.
        String componentName = nextSavedComponent.getComponentName();
        // First look without creating. If absent, create the component so the saved values have
        // somewhere to go.
        Object component = request.resolveName(componentName, false);
        if (component == null)
          component = request.resolveName(componentName, true);

        if (isLoggingDebug()) logDebug("Restored component=" + component);

        if (component != null) {
          if (component instanceof atg.servlet.sessionsaver.Saveable) {
            ((atg.servlet.sessionsaver.Saveable)component).restoreData(request, session);
          }
          else {
            // Components that are not Saveable are loaded by SessionSaverTools under this window's
            // own key, so windows do not overwrite each other.
            getSessionSaverTools().loadSessionValue(saveKeyName, session, nextSavedComponent, component);
          }
        }
      }
    }
  }

  /**
   * Does nothing.
   */
  @Override
  public void restoreData(DynamoHttpServletRequest request,
                          HttpSession session)
  {
    // Do nothing - set up is done using restoreDataFromSession() and lazySessionRestored() methods
  }

  /**
   * Does nothing.
   */
  @Override
  public void sessionRestored() {}
  
  /**
   * Called when a window scope context is created for a window whose data
   * was saved in the session; calls sessionRestored() on each restored
   * component that implements Restoreable.
   *
   * Override this method to implement any special logic required when a session is restored.
   */
  protected void lazySessionRestored(String elementKey, GenericContext context, DynamoHttpServletRequest request) {
    String saveKeyName = FAILOVER_ATTRIBUTE_PREFIX + elementKey;

    // Runs after restoreDataFromSession, so each sessionRestored() call sees every saved component
    // already filled in.
    for (int i = 0; i < getSavedComponents().getSavedComponentCount(); i++) {
      SavedComponent nextSavedComponent = getSavedComponents().getSavedComponent(i);
      // RESOLVE: it might be possible that this component is not part of the top most component (especially for droplets).
      // We would need to get the context of the component.
      String relativeComponentName = nextSavedComponent.getComponentName();
      Object component = request.resolveName(relativeComponentName);

      if ((component != null) && (component instanceof atg.servlet.sessionsaver.Restoreable)) {
        if (isLoggingDebug()) logDebug("calling sessionRestored() on " + component);

        ((atg.servlet.sessionsaver.Restoreable)component).sessionRestored();
      }
    }
  }

  /**
   * Saves the states of the current window's backed-up components
   * into the session.
   */
  @Override
  public void saveData(DynamoHttpServletRequest request, HttpSession session) {
    if (getSavedComponents() == null) {
      // Computed lazily here when doStartService skipped it.
      setSavedComponents(getSessionSaverTools().computeSavedComponents("window", getWindowBackupPropertyList()));
    }

    if (getSavedComponents() == null) return;

    // Reads only the parameter; getContext also rewrites the parameter for "new", so the generated
    // id is found here.
    String windowId = request.getParameter("_windowid");

    if(StringUtils.isEmpty(windowId)) {
       windowId = NO_WINDOW_ID;
    }

    if (isLoggingDebug()) logDebug("Backing up window scope " + windowId);

    // Get the container holding the services for the current window
    GenericContext context = (GenericContext)getElements(request).get(windowId);

    // If context could not be found just return, there is nothing to save
    if (context == null)
      return;

    String saveKeyName = FAILOVER_ATTRIBUTE_PREFIX + windowId;
    
    for (int j = 0; j < getSavedComponents().getSavedComponentCount(); j++) {

      SavedComponent nextSavedComponent = getSavedComponents().getSavedComponent(j);

      if (nextSavedComponent != null) {
        String componentName = nextSavedComponent.getComponentName();
        // Resolve without creating; a component that was never used in this window has nothing to
        // save.
        Object component = request.resolveName(componentName, false);

        if (component != null) {
          if (isLoggingDebug()) logDebug("Window " + windowId + " -> Saving component " + nextSavedComponent.getComponentName());

          if (component instanceof atg.servlet.sessionsaver.Saveable) {
            ((atg.servlet.sessionsaver.Saveable)component).saveData(request, session);
          } else {
            getSessionSaverTools().saveSessionValue(saveKeyName, nextSavedComponent, session, component);
          }
        } else {
          if (isLoggingDebug()) logDebug("Window " + windowId + " -> Unable to find component " + nextSavedComponent.getComponentName());

        }
      }
    }

    // Recording the id lets a later createNewContextForId for the same window restore this data.
    updateSavedWindowIds(session, windowId);
  }
  
  protected synchronized void updateSavedWindowIds(HttpSession session, String windowId) {
    @SuppressWarnings("unchecked")
    Set<String> savedIds = (Set<String>) session.getAttribute(FAILOVER_ATTRIBUTE_PREFIX);
    
    if (savedIds == null) 
      savedIds = new HashSet<String>();
    
    savedIds.add(windowId);
    // The set is written back through setAttribute, not only changed in place, so the session sees
    // the update.
    session.setAttribute(FAILOVER_ATTRIBUTE_PREFIX, savedIds);
  }
  
  /**
   * Path to the window scope storage context within the session.
   * @return the name
   */
  public String getStorageName() {
    return m_storageName;
  }

  /**
   * Path to the window scope storage context within the session.
   * @param storage the WindowScopeContextStorage name
   */
  public void setStorageName(String storage) {
    m_storageName = storage;
  }

  /**
   * Returns the window id value that requests the creation of
   * a new window scope context.
   *
   * @return the key used to create a new window scope context
   */
  public String getCreateNewContextValue() {
    return m_createNewContextValue;
  }

  /**
   * Sets the window id value that requests the creation of
   * a new window scope context.
   * @param newContextValue key used to create a new window scope context
   */
  public void setCreateNewContextValue(String newContextValue){
    m_createNewContextValue = newContextValue;
  }
  
  /**
   * Returns the sessionSaverTools instance
   */
  public SessionSaverTools getSessionSaverTools() {
    return m_sessionSaverTools;
  }

  /**
   * Sets the SessionSaverTools instance
   * @param sessionSaverTools the instance used to save the session
   */
  public void setSessionSaverTools(SessionSaverTools sessionSaverTools) {
    m_sessionSaverTools = sessionSaverTools;
  }

  /**
   * Returns the SavedComponents instance
   */
  public SavedComponents getSavedComponents() {
    return m_savedComponents;
  }

  /**
   * Sets the SavedComponents instance
   * @param savedComponents the instance
   */
  public void setSavedComponents(SavedComponents savedComponents) {
    m_savedComponents = savedComponents;
  }

  /**
   * Returns the list of properties which need to be saved for failover
   */
  public String[] getWindowBackupPropertyList (){
    return m_windowBackupPropertyList;
  }

  /**
   * Sets the list of properties which need to be saved for failover
   * @param windowBackupPropertyList
   */
  public void setWindowBackupPropertyList (String[] windowBackupPropertyList){
    m_windowBackupPropertyList = windowBackupPropertyList;
  }

  public void setInitialServices(String[] initialServices) {
    m_initialServices = initialServices;
  }
  
  public String[] getInitialServices() {
    return m_initialServices;
  }
  
  /**
   * Returns the name of the scope managed by this manager.
   * @return scope name
   */
  public String getManagedScopeName() {
    // Matches getManagedScope; both report the same scope name.
    return "window";
  }

  /**
   * This class holds the window scope content
   */
  public class WindowScopeContext extends GenericContext2 {
  }

  /**
   * Returns the scope managed by this manager.
   * @return scope name
   */
  public String getManagedScope() {
    return "window";
  }
}
