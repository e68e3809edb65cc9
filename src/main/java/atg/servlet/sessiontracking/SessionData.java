package atg.servlet.sessiontracking;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.HttpSessionRequest;
import atg.servlet.ServletUtil;
import atg.servlet.minimal.WebApplicationInterface;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;
import javax.servlet.http.HttpSessionEvent;

/**
 * Holds the data from a HttpSession and serves the behavior
 * of the features of a session; things like getAttribute,
 * setAttribute, getValueNames, putValue, getValue and other
 * things associated with a HttpSession.
 */
public class SessionData implements HttpSession, Externalizable {
  /**
   * Fixed so the writeExternal/readExternal stream format stays compatible across builds of this
   * class.
   */
  static final long serialVersionUID = 8576972957854875374L;
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionData.java#2 $$Change: 651448 $";

  static ResourceBundle sResourceBundle = null;
  final static String MY_RESOURCES = "atg.servlet.sessiontracking.SessionDataResource";
  final static String INVALID_IS_NEW = "invalidIsNew";
  final static String INVALID_GET_MAX_INACTIVE = "invalidGetMaxInactive";
  final static String INVALID_ATTRIBUTE_GET = "invalidAttributeGet";
  final static String INVALID_ATTRIBUTE_SET = "invalidAttributeSet";
  final static String INVALID_ATTRIBUTE_REMOVE = "invalidAttributeRemove";
  final static String INVALID_ATTRIBUTE_LIST = "invalidAttributeList";
  final static String UNSERIALIZABLE_ATTRIBUTE_SET = "unserializableAttributeSet";
  final static String INVALIDATE_CALLED_ON_INVALID_SESSION = "invalidateCalledOnInvalidSession";

  static boolean kDebug = false;

  /**
   * Loaded on first use with the licensed default locale. Concurrent first calls may each load the
   * bundle; the last assignment is kept.
   */
  static ResourceBundle getResourceBundle() {
    if (sResourceBundle == null)
      sResourceBundle = ResourceBundle.getBundle(MY_RESOURCES,LangLicense.getLicensedDefault());
      
    return sResourceBundle;
  }
  
  protected transient SessionDataContainer mContainer;
  transient HttpSessionContext mContext;
  String mSessionId;
  /**
   * Serializable or Externalizable values only. This is the only table written by writeExternal
   * and the only one dropped by swapOut.
   */
  Dictionary mSwappableData;
  /**
   * Values that are neither Serializable nor Externalizable. They stay in memory across swapOut
   * and are never serialized.
   */
  Dictionary mNonswappableData;
  /**
   * When true, mSwappableData has been dropped and swapIn must run before it is read.
   */
  boolean mSwapped;

  /**
   * Once false, most accessors throw IllegalStateException. getAttribute still works for immortal
   * sessions.
   */
  boolean mValid = true;

  transient SessionDataList mValidList;
  transient SessionDataList mResidentList;

  long mCreationTime;
  long mLastAccessedTime;
  boolean mCookieSupportDetermined;       // indicates whether or not we have determined if the browser supports cookies
  boolean mCookieSupported;               // indicates whether Dynamo has encoded the session-id as a Cookie
  String mLastNonCookieRequestScheme;     // indicates the scheme type of the last request that cookies weren't detected in
  boolean mNew = true;
  boolean mImmortal = false;
  int mMaxInactiveInterval;
  String mWebApplicationName;
  transient WebApplicationInterface mWebApplication;
  boolean mDistributable;
  boolean mNewSessionEventFired = false;
  
  String mTestProperty;
  
  public void setTestProperty(String pTestProperty)
  {
    mTestProperty = pTestProperty;
  }
  
  public String getTestProperty()
  {
    return mTestProperty;
  }

  /**
   * Constructs an empty SessionData with the current time as its
   * creation and last accessed time.
   */
  public SessionData() {
    // Externalizable deserialization runs this constructor. Creation and access times become the
    // load time and the lists are new. Only the distributable flag and swappable data are read
    // back.
    mCreationTime = System.currentTimeMillis();
    mLastAccessedTime = mCreationTime;
    mValidList = new SessionDataList(this);
    mResidentList = new SessionDataList(this);
  }

  /**
   * Constructs a SessionData
   * @param pContainer the container holding the sessions
   * @param pSessionContext the context of this session
   */
  public SessionData(SessionDataContainer pContainer, HttpSessionContext pSessionContext, String pSessionId, boolean pSwapped) {
    // this() runs first so the times and lists exist before the other fields are set.
    this();
    mContainer = pContainer;
    mContext = pSessionContext;
    mSessionId = pSessionId;
    mSwapped = pSwapped;
  }

  /**
   * Constructs a SessionData
   * @param pContainer the container holding the sessions
   * @param pSessionContext the context of this session
   */
  public SessionData(WebApplicationInterface pApplication, SessionDataContainer pContainer, HttpSessionContext pSessionContext, String pSessionId, boolean pSwapped) {
    this();
    mWebApplication = pApplication;
    mContainer = pContainer;
    mContext = pSessionContext;
    mSessionId = pSessionId;
    mSwapped = pSwapped;
  }

  /**
   * Retrieves the context of this session.
   * @return the context
   */
  public HttpSessionContext getSessionContext() { return mContext; }

  /**
   * Sets the context for this session.
   * @param pContext the context
   */
  void setSessionContext(HttpSessionContext pContext) { mContext = pContext; }

  /**
   * Retrieves the container for this session data.
   * @return the container
   */
  public SessionDataContainer getSessionDataContainer() { return mContainer; }

  /**
   * Sets the Container
   * @param pContainer the container
   */
  public void setSessionDataContainer(SessionDataContainer pContainer) { mContainer = pContainer; }

  /**
   * Retrieves the internal Session identifier.
   */
  public String getId() { return mSessionId; }

  /**
   * Returns the creation time.
   * @return the time the session was created
   */
  public long getCreationTime() { return mCreationTime; }

  /**
   * Returns the last accessed time.
   * @return the last accessed time
   */
  public long getLastAccessedTime() { return mLastAccessedTime; }

  /**
   * Returns the ServletContext
   */
  public ServletContext getServletContext() {
    // Null when built with the four-argument constructor or after deserialization, because
    // mWebApplication is transient.
    if (mWebApplication != null) {
      return mWebApplication.getServletContext();
    }
    return null;
  }

  /**
   * @return true if the Container has indicated that the session cookie is being used
   */
  public boolean isUsingCookies() {
    // Like the other flag getters below, the local field is read only when the container is not a
    // SessionData. The setters always write the local field, which a delegating session then
    // ignores.
    if (!(mContainer instanceof SessionData)) {
      return (mCookieSupportDetermined && mCookieSupported);
    }
    else {
      return ((SessionData)mContext).isUsingCookies();
    }
  }

  /**
   * @return true if the Container has indicated that the URL rewriting is being used
   */
  public boolean isUsingUrlRewriting() {
    if (!(mContainer instanceof SessionData)) {
      // True while cookie support is still undetermined. For example, a container using URLs with
      // support not yet determined gives true; once cookies are known to work it gives false.
      return mContainer.isUsingURL() && (!mCookieSupportDetermined || !mCookieSupported);
    }
    else {
      return ((SessionData)mContext).isUsingUrlRewriting();
    }
  }

  /**
   * Retrieves whether the session is new or not.
   * @return true if the session is new
   */
  public boolean isNew() {
    // Validity is checked before any delegation, so an invalid session throws even when it would
    // delegate.
    if (!mValid) {
      throw new IllegalStateException(ResourceUtils.getMsgResource(INVALID_IS_NEW,MY_RESOURCES,getResourceBundle()));
    }
    if (!(mContainer instanceof SessionData)) {
      return mNew;
    }
    else {
      return ((SessionData)mContext).isNew();
    }
  }

  public void setNew(boolean pNew) {
    mNew = pNew;
  }

  public boolean isImmortal() {
    if (!(mContainer instanceof SessionData)) {
      return mImmortal;
    }
    else {
      return ((SessionData)mContext).isImmortal();
    }
  }

  public void setImmortal(boolean pImmortal) {
    mImmortal  = pImmortal;
  }

  public boolean isCookieSupportDetermined() {
    if (!(mContainer instanceof SessionData)) {
      return mCookieSupportDetermined;
    }
    else {
      return ((SessionData)mContext).isCookieSupportDetermined();
    }
  }

  public void setCookieSupportDetermined(boolean pCookieSupportDetermined) {
    mCookieSupportDetermined = pCookieSupportDetermined;
  }

  public boolean isCookieSupported() {
    if (!(mContainer instanceof SessionData)) {
      return mCookieSupported;
    }
    else {
      return ((SessionData)mContext).isCookieSupported();
    }
  }

  public void setCookieSupported(boolean pCookieSupported) {
    mCookieSupported = pCookieSupported;
  }

  public String getLastNonCookieRequestScheme() {
    if (!(mContainer instanceof SessionData)) {
      return mLastNonCookieRequestScheme;
    }
    else {
      return ((SessionData)mContext).getLastNonCookieRequestScheme();
    }
  }

  public void setLastNonCookieRequestScheme(String pLastNonCookieRequestScheme) {
    mLastNonCookieRequestScheme = pLastNonCookieRequestScheme;
  }

  public String getWebApplicationName() { return mWebApplicationName; }
  public void setWebApplicationName(String pWebApplicationName) { mWebApplicationName = pWebApplicationName; }

  public boolean isDistributable() { return mDistributable; }
  public void setDistributable(boolean pDistributable) { mDistributable = pDistributable; }
  
  public boolean isNewSessionEventFired() { return mNewSessionEventFired; }
  public void setNewSessionEventFired(boolean pNewSessionEventFired) { mNewSessionEventFired = pNewSessionEventFired; }

  void reportError(Throwable pThrowable) {
    mContainer.reportSessionDataError(this,pThrowable);
  }

  void reportError(String pError) {
    mContainer.reportSessionDataError(this,pError);
  }

  /**
   * Retrieve the list of valid SessionData instances
   * in the container to which this session belongs.
   * @return the valid list
   */
  public SessionDataList getValidList() { return mValidList; }

  /**
   * Retrieve the list of resident SessionData instances
   * in the container to which this session belongs.
   * @return the resident list
   */
  public SessionDataList getResidentList() { return mResidentList; }

  /**
   * This method makes sure that the session data is resident.
   */
  synchronized Dictionary getSwappableData() {
    // swapIn only clears the flag and notifies the container. If mSwappableData is still null
    // afterwards, an empty table is created, so callers never get null.
    if (mSwapped) {
      swapIn();
    }
    if(mSwappableData == null)
      mSwappableData = new Hashtable();
    return mSwappableData;
  }

  synchronized Dictionary getNonswappableData() { 
    if(mNonswappableData == null)
      mNonswappableData = new Hashtable();
    return mNonswappableData; 
  }

  /**
   * Records an access to the session.
   */
  public synchronized void accessSessionData() {
    // Only a session whose container is not a SessionData stamps the current time, notifies the
    // container and clears mNew. Otherwise it copies the container's access time, and mNew is left
    // as it was.
    if (!(mContainer instanceof SessionData)) {
      mLastAccessedTime = System.currentTimeMillis();
      mContainer.notifySessionAccessed(this);
      mNew = false;
    }
    else {
      mLastAccessedTime = ((SessionData)mContainer).getLastAccessedTime();
    }
  }

  /**
   * Retrieves whether the session is valid.
   * @return a boolean identifying the validity of the session
   */
  public boolean isValid() {
    return mValid;
  }

  /**
   * Invalidates the session and clears it from the given request.
   */
  public synchronized void invalidateSession (HttpSessionRequest pSessionRequest) {
    // Repeat calls do nothing, unlike invalidate(), which throws on an already invalid session.
    if (mValid) {
      // pSessionRequest must be a SessionRequestBuilderImpl, otherwise this throws
      // ClassCastException.
      SessionRequestBuilderImpl sreq = (SessionRequestBuilderImpl) pSessionRequest;
      // The container is notified while mValid is still true, so it still sees a valid session.
      mContainer.notifySessionInvalidated(this);
      mValid = false;

      // clear requests reference to the session that is being invalidated 
      sreq.setSession(null);

      if (mWebApplication != null) {
        // session destroyed
        mWebApplication.handleHttpSessionLifecycleEvent(this,(short) 1);
      } else {
        if (kDebug) {
          System.out.println("SessionData invalidated (federated version) but no WebApplicationInterface found!");
        }
      }
    }
  }

  /**
   * This will notify the session manager via the notifySessionInvalidated
   * method and then mark the session as invalid.
   */
  public synchronized void invalidate() {
    invalidate(true);
  }
  
  /**
   * This method handles Session invalidation.  pNotifyParent indicates whether invalidate should notify
   * the container of the session data being invalidated.
   */
  public synchronized void invalidate(boolean pNotifyParent) {
    // A second invalidation is an error here, not a no-op.
    if (!mValid) {
      throw new IllegalStateException(ResourceUtils.getMsgResource(INVALIDATE_CALLED_ON_INVALID_SESSION,MY_RESOURCES,getResourceBundle()));
    }
    if (pNotifyParent) {
      // As in invalidateSession, the container is told before mValid is cleared.
      mContainer.notifySessionInvalidated(this);
    }
    // Still true unless the container's notification above already invalidated this session
    // through its parent, which told the application then.
    boolean notifyApplication = mValid;
    mValid = false;

    // The current request is cleaned only when it holds this same session id. Invalidating another
    // session leaves the request's session untouched.
    DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
    HttpSession session = null;
    if (req != null) {
      session = req.getSession(false);

      // only remove from the request if it's the same session that is getting invalidated
      if (session != null && session.getId().equals(mSessionId)) {
        if ((mContainer instanceof SessionManagerService)) {
          // clear the expired session cookie so we don't get into a loop.
          DynamoHttpServletResponse res = req.getResponse();
          SessionManagerService mgr = ((SessionManagerService)mContainer);
          // All four conditions must hold. After the response is committed, headers can no longer
          // be changed, so the cookie is left as it is.
          if (mgr.isUsingCookies() &&
              mgr.getRemoveSessionCookieOnInvalidate() &&
              (res != null) &&
              !res.isCommitted()) {
            if (mgr.isLoggingDebug()) {
              mgr.logDebug("invalidating session cookie");
            }
            try {
              // Overwrites the browser's session cookie so the next request does not present the
              // dead id. Errors are ignored because the session is already marked invalid.
              mgr.sendSessionIdAsCookie("-invalid-",res);
            } catch (ServletException exc) {
              if (mgr.isLoggingDebug()) {
                mgr.logDebug("ServletException trying to expire the cookie");
              }
            } catch (IOException exc) {
              // io error. do nothing
            }
          }
        }
        // Runs even when the cookie could not be replaced.
        req.removeSessionFromRequest();
      }
    }

    if (mWebApplication != null) {
      // session destroyed
      if (notifyApplication)
        mWebApplication.handleHttpSessionLifecycleEvent(this,(short) 1);
      // Runs only when pNotifyParent is false. In that case mContainer must be a
      // ParentSessionData, or the cast below throws.
      if (!pNotifyParent) {
      ((ParentSessionData)mContainer).notifySessionInvalidated(this, pNotifyParent);

      }
    }
  }

  /**
   * If it has been more than 'pSessionInvalidationTime' milliseconds since this
   * session was last accessed or modified then it is a candidate for invalidation
   * @param pSessionInvalidationTime number of milliseconds since last access which
   * determines whether this session can be invalidated.
   */
  public synchronized void invalidate(long pSessionInvalidationTime) {
    // Immortal sessions never time out. For example, with 1800000 ms, a session last accessed 31
    // minutes ago is invalidated and one accessed 29 minutes ago is kept. An invalid session that
    // is old enough makes invalidate() throw.
    if (!isImmortal() &&
        (getLastAccessedTime() < (System.currentTimeMillis() - pSessionInvalidationTime))) {
      invalidate();
    }
  }

  /**
   * Determine whether an arbitrary Data object can be swapped.
   * A data object can be swapped if it implements either Serializable
   * or Externalizable (or both).
   * @param pData the data object in question
   * @return true if the data object can be swapped, false if it cannot
   */
  static boolean isSwappableData(Object pData) {
      return ((pData != null) && (pData instanceof Serializable || pData instanceof Externalizable));
  }

  /**
   * @return true if the session is swapped out
   */
  public boolean isSwapped() { return mSwapped; }

  /**
   * Drops the swappable session data and marks the session as swapped out.
   */
  public synchronized void swapOut(){
    // Does nothing on invalid or already swapped sessions. Nonswappable values stay, and no
    // valueUnbound is sent for the dropped ones.
    if (!mSwapped && mValid) {
      mSwappableData = null;
      mSwapped = true;
      mContainer.notifySessionSwappedOut(this);
    }
  }

  /**
   * Marks the session as swapped in and notifies the container.
   */
  public synchronized void swapIn(){
    // mSwappableData is not restored here; getSwappableData supplies an empty table if nothing
    // else refills it.
    if (mSwapped && mValid) {
      mSwapped = false;
      mContainer.notifySessionSwappedIn(this);
    }
  }

  /**
   * Retrieves whether a name is bound in the session.
   */
  public synchronized boolean isBound(String pName) {
    // Reading the swappable table may swap the session in.
    return (getNonswappableData().get(pName) != null || getSwappableData().get(pName) != null);
  }

  /**
   * Removes an object from the session.
   * @param pName the key to the object
   * @return the HttpSessionBindingEvent that describes the removal
   */
  public synchronized HttpSessionBindingEvent remove(String pName) {
    // setAttribute removes before storing, so a name is in at most one table. Returns null when
    // nothing was bound under pName.
    Object ret = getNonswappableData().remove(pName);
    if (ret == null) ret = getSwappableData().remove(pName);

    return notifyUnboundValue(ret, pName);
  }

  /**
   * Returns an Enumeration that indicates all the names in the session.
   * @return an Enumeration
   */
  public synchronized Enumeration getNames()
  {
    // Both key enumerations are taken now, under the lock. Later iteration runs outside it over
    // the live tables, swappable names first and then nonswappable names.
    final SessionData self = this;
    
    return new Enumeration() {
                                   
                                   Enumeration e1 = self.getSwappableData().keys();
                                   Enumeration e2 = self.getNonswappableData().keys();
                                   
                                   // An exhausted enumeration is nulled so later calls skip it.
                                   // Once both are null, nextElement throws
                                   // NoSuchElementException.
                                   Enumeration getCurrent() {
                                     if (e1 != null && e1.hasMoreElements()) {
                                       return e1;
                                     } else {
                                       e1 = null;
                                     }
                                     if (e2 != null && e2.hasMoreElements()) {
                                       return e2;
                                     } else {
                                       e2 = null;
                                     }
                                     return null;
                                   }

                                   public boolean hasMoreElements()
                                   {
                                     return (getCurrent() != null);
                                   }

                                   public Object nextElement()
                                   {
                                     Enumeration e = getCurrent();
                                     if (e == null) {
                                       throw new NoSuchElementException();
                                     }
                                     else {
                                       return e.nextElement();
                                     }
                                    }
                                 };
  }

  /**
   * Returns the number of bindings in a session.
   * @return the number of elements bound in the session
   */
  public synchronized int getBindingCount() {
    // Counting may swap the session in.
    return getSwappableBindingCount() + getNonswappableBindingCount();
  }

  /**
   * Returns the number of swappable bindings in a session.
   * @return the number of swappable elements bound in the session
   */
  public synchronized int getSwappableBindingCount() {
    return getSwappableData().size();
  }

  /**
   * Returns the number of non-swappable bindings in a session.
   * @return the number of non-swappable elements bound in the session
   */
  public synchronized int getNonswappableBindingCount() {
    return getNonswappableData().size();
  }

  /**
   * Returns the Object matching the given name.
   * @param pName the name of the object
   * @return the Object bound to the name, or null if the name does not match
   */
  public Object getAttribute(String pName) {
    // Immortal sessions can still be read after invalidation; setAttribute and removeAttribute
    // still throw.
    if (!isValid() && !isImmortal()) {
      throw new IllegalStateException(ResourceUtils.getMsgResource(INVALID_ATTRIBUTE_GET,MY_RESOURCES,getResourceBundle()));
    }
    // The nonswappable table wins, matching the order used by remove and isBound.
    Object ret = getNonswappableData().get(pName);
    if (ret == null) ret = getSwappableData().get(pName);

    return ret;
  }


  /**
   * Place an object in the session, replacing an existing object with the
   * same name.  If the object implements either Serializable or Externalizable
   * it will be placed in the swappableData Dictionary.  If the object implements
   * neither then it will be placed in the nonswappableData Dictionary.
   * If the SessionData has already been swapped out then the session
   * data will be swapped back in.
   * @param pName the name to place the object under
   * @param pValue the object to place in the session
   */
  public synchronized void setAttribute(String pName, Object pValue) {
    if (!isValid()) {
      throw new IllegalStateException(ResourceUtils.getMsgResource(INVALID_ATTRIBUTE_SET,MY_RESOURCES,getResourceBundle()));
    }
    // Checked before the null-value case, so setAttribute(null, null) throws instead of removing.
    if (pName == null)
      throw new NullPointerException();
    // If we are putting a null value this is the same as removing
    // it from the session
    if (pValue == null){
      removeAttribute(pName);
      return;
    }
    // Runs before the old value is removed, so a rejected value leaves the session unchanged.
    if (isDistributable()) {
      if (pValue instanceof Serializable) {
      } else {
        throw new IllegalStateException(ResourceUtils.getMsgResource(UNSERIALIZABLE_ATTRIBUTE_SET,MY_RESOURCES,getResourceBundle()));
      }
    }
    // Removing first keeps each name in exactly one table. For example, a Serializable value
    // replacing a nonswappable one moves to the swappable table. The old value gets valueUnbound
    // before the new one gets valueBound.
    HttpSessionBindingEvent removedEvent = remove(pName);
    // The getSwappableData call will swap-in the data if it's swapped out
    if (isSwappableData(pValue)) {
      getSwappableData().put(pName, pValue);
    }
    else {
      getNonswappableData().put(pName, pValue);
    }

    notifyBoundValue(pValue, pName);

    if (mWebApplication != null) {
      // if there wasn't a removedEvent, then it's an addition, otherwise it is
      // a replacement.
      if (removedEvent == null) {
        // Code 0 is an addition. Code 1 is a replacement, which carries removedEvent and so the
        // old value.
        HttpSessionBindingEvent ev = 
          new HttpSessionBindingEvent(this, pName, pValue);
        mWebApplication.
          handleHttpSessionAttributeEvent(ev, 
                                          (short) 0);
      } else {
        mWebApplication.
          handleHttpSessionAttributeEvent(removedEvent, 
                                          (short) 1);
      }
    }
  }

  /**
   * Retrieves an Enumeration of all the names of objects
   * bound to the session.
   * @return the Enumeration object
   */
  public Enumeration getAttributeNames() {
    if (!isValid()) {
      throw new IllegalStateException(ResourceUtils.getMsgResource(INVALID_ATTRIBUTE_LIST,MY_RESOURCES,getResourceBundle()));
    }
    return getNames();
  }

  /**
   * Removes an object in the session.  The data will be swapped back in
   * to remove the object.
   * @param pName the name key to be removed
   */
  public void removeAttribute(String pName) {
    if (!isValid()) {
      throw new IllegalStateException("Attempt to remove an attribute on an invalidated session");
    }
    // Nothing is reported when the name was not bound.
    HttpSessionBindingEvent event = remove(pName);
    if (event != null) {
      if (mWebApplication != null) {
        // attribute removed
        mWebApplication.
          handleHttpSessionAttributeEvent(event, 
                                          (short) 2);
      }
    }
  }

  /**
   * Puts a value into the session.
   *
   * @see #setAttribute
   * @param pName the key
   * @param pValue the value
   * @exception NullPointerException	if pName is null
   */
   public synchronized void putValue(String pName, Object pValue)
                                                  throws NullPointerException {
     setAttribute(pName, pValue);
   }
   
   /**
    * Returns the value stored in the session.
    *
    * @see #getAttribute
    * @param pName the key
    * @return the object bound to the key
    * @deprecated use {@link #getAttribute(String)}
    */
   public synchronized Object getValue(String pName) {
     return getAttribute(pName);
   }
   
   /**
    * Removes the value stored in the session.
    *
    * @see #removeAttribute
    * @param name the key
    * @deprecated use {@link #removeAttribute(String)}
    */
   public void removeValue(String name) {
     removeAttribute(name);
   }
   
   /**
    * Returns an array of stored values in the session.
    *
    * @see #getAttributeNames
    * @return an array of value names
    * @deprecated use {@link #getAttributeNames()}
    */
   public synchronized String[] getValueNames() throws IllegalStateException {
     if (!mValid)
       throw new IllegalStateException();
     // Sized and filled under the same lock, so the count matches the names enumerated. Keys are
     // assumed to be Strings.
     String[] names = new String[getBindingCount()];
     Enumeration e = getNames();
     for (int i = 0; i < names.length; i++)
       names[i] = (String) e.nextElement();
     return names;
   }

  public int getMaxInactiveInterval() {
    if (!mValid) {
      throw new IllegalStateException(ResourceUtils.getMsgResource(INVALID_GET_MAX_INACTIVE,MY_RESOURCES,getResourceBundle()));
    }
    return mMaxInactiveInterval;
  }

  public void setMaxInactiveInterval(int pMaxInactiveInterval) {
    mMaxInactiveInterval = pMaxInactiveInterval;
  }

  /**
   * @deprecated method is deprecated
   */
  public Enumeration listSessionValueNames() {
    return getNames();
  }

  //--------------------------------------------------------------------------
  // Implementation of Externalizable and Related Interface Methods
  //--------------------------------------------------------------------------

  /**
   * Write the data in this object to the provided stream.  This will only write
   * the swappableData data.
   * @param pOut the stream to write to
   * @exception IOException exception thrown upon IO errors
   */
  public synchronized void writeExternal(ObjectOutput pOut)
      throws IOException {
    Enumeration e;
    String key;
    Object val;

    // Every swappable value gets valueUnbound before being written, because the data leaves this
    // session. readExternal sends valueBound when reading it back.
    e = getSwappableData().keys();
    while (e.hasMoreElements()) {
      key = (String) e.nextElement();
      val = getSwappableData().get(key);
      notifyUnboundValue(val, key);
    }
    // Stream format is a Boolean, then the Dictionary; readExternal reads them in the same order.
    pOut.writeObject(Boolean.valueOf(isDistributable()));
    pOut.writeObject(getSwappableData());
  }

  /**
   * Read the data in this object from the provided stream.  This will only read
   * the swappableData data.
   * @param pIn the stream to read from
   * @exception IOException exception thrown upon IO errors
   */
  public synchronized void readExternal(ObjectInput pIn)
      throws IOException, ClassNotFoundException {
    String key;
    Object val;
    Enumeration e;
    Boolean distributable;

    distributable = (Boolean)pIn.readObject();
    // A null flag leaves mDistributable at its default of false.
    if (distributable != null) {
      setDistributable(distributable.booleanValue());
    }
    // A null table stays null until getSwappableData replaces it with an empty one.
    mSwappableData = (Dictionary) pIn.readObject();
    if (mSwappableData != null) {
      e = mSwappableData.keys();
      while (e.hasMoreElements()) {
        key = (String) e.nextElement();
        val = mSwappableData.get(key);
        notifyBoundValue(val, key);
      }
    }
  }

  public void sessionBound(HttpSessionContext pContext) {
    mContext = pContext;
  }

  public void sessionUnbound(HttpSessionContext pContext) {
    // Notify unbind listeners of the resident swappable data and of
    // all nonswappable data
    if (!mSwapped) {
      // Swapped-out data is skipped rather than swapped back in just to be notified.
      Enumeration e = getSwappableData().keys();
      while (e.hasMoreElements()) {
        String key = (String) e.nextElement();
        Object val = getSwappableData().get(key);
        notifyUnboundValue(val, key);
      }
    }
    Enumeration e = getNonswappableData().keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      Object val = getNonswappableData().get(key);
      notifyUnboundValue(val, key);
    }
  }

  /**
   * Bind events carry no value; only HttpSessionBindingListener values are notified.
   */
  protected void notifyBoundValue(Object pValue, String pName) {
    if (pValue instanceof HttpSessionBindingListener) {
      HttpSessionBindingEvent ev =
        new HttpSessionBindingEvent(this, pName);
      ((HttpSessionBindingListener) pValue).valueBound(ev);
    }
  }

  /**
   * Returns an event even for values that are not listeners, so callers can tell a removal
   * happened. A null result means nothing was removed.
   */
  protected HttpSessionBindingEvent notifyUnboundValue(Object pValue, String pName) {
    // if either of these are null, then no event is triggered
    if (pValue != null && pName != null) {
      HttpSessionBindingEvent ev =
        new HttpSessionBindingEvent(this, pName, pValue);

      if (pValue instanceof HttpSessionBindingListener) {
        ((HttpSessionBindingListener) pValue).valueUnbound(ev);
      }
      return ev;
    } else {
      return null;
    }
  }
  
  /**
   * This is a hook for a child container to inform us that it has finished restoring our
   * attributes on the HttpSession.  We need to package up a HttpSessionEvent and send it to
   * all HttpSessionActivationListener attributes that we may have.
   */
  public void notifyActivationListeners() {
    if (kDebug) {
      System.out.println("SessionData.sessionRestored(): child session restoring HttpSession attrs.");
    }
    HttpSessionEvent event = null;
    // Throws IllegalStateException on an invalid session.
    Enumeration attributeNames = getAttributeNames();
    while (attributeNames.hasMoreElements()) {
      String name = (String)attributeNames.nextElement();
      Object value = getAttribute(name);
      if (value instanceof HttpSessionActivationListener) {
        if (kDebug) {
          System.out.println(" +++ attribute, " + name + ", implements HttpSessionActivationListener: "+value.getClass().getName());
        }
        // One event is created lazily and shared by all listeners; none is built when no attribute
        // is a listener.
        if (event == null) {
          event = new HttpSessionEvent(this);
        }
        ((HttpSessionActivationListener)value).sessionDidActivate(event);
      }
    }
  }

  public String toString() {
    return "Session [" + getId() + "]";
  }

}
