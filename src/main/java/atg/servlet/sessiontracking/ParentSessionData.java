package atg.servlet.sessiontracking;

import atg.core.util.EmptyEnumeration;
import atg.core.util.ResourceUtils;
import atg.servlet.sessionsaver.Restoreable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * Contains "parent" session data, which holds the child sessions
 * of the web applications keyed by web application name.
 */

public class ParentSessionData
  extends SessionData
  implements SessionDataContainer, HttpSessionContext, Restoreable
{

  //---------------------------------------
  /** serial version UID */
  private static final long serialVersionUID = 689499576369563415L;
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/ParentSessionData.java#2 $$Change: 651448 $";

  //---------------------------------------
  // static variables

  static boolean kDebug = false;

  /**
   * Hashtable of child sessions (SessionData objects) keyed by the
   * web app name. A SessionData object implements HttpSession, so
   * you can cast the values in this Hashtable to HttpSession objects.
   */
  Hashtable mChildSessions;

  /**
   * Hashtable of child sessions (SessionData objects) that are declared to
   * be distributable and are therefore kept during serialization otherwise
   * child sessions that are not declared as distributable are lost.
   */
  Hashtable mDistributableChildSessions;

  /**
   * If true, then the invalidation of a child session
   * results in the invalidation of the parent session
   */
  boolean mChildInvalidatesParent = true;

  //---------------------------------------

  /**
   * Constructs an instance with a reference to our container.
   * @deprecated
   * @param pContainer container.
   * @param pContext session context.
   * @param pSessionId session id.
   * @param pSwapped whether or not currently swapped.
   */
  public ParentSessionData (SessionDataContainer pContainer,
                            HttpSessionContext pContext,
                            String pSessionId,
                            boolean pSwapped,
                            boolean pChildInvalidatesParent)
  {
    super (pContainer, pContext, pSessionId, pSwapped);
    mChildInvalidatesParent = pChildInvalidatesParent;
  }

  //---------------------------------------
  // SessionDataContainer interface

  public void notifySessionSwappedOut (SessionData pSession)
  {
  }

  public void notifySessionSwappedIn (SessionData pSession)
  {
  }

  /**
   * Invalidates session and all its child sessions.
   */
  public synchronized void invalidate ()
  {
    // The parent is invalidated first. Each child then follows with false, so it does not report
    // back, and is unbound from this container.
    super.invalidate ();

    if (mChildSessions != null)
    {
      for (Enumeration e = mChildSessions.elements(); e.hasMoreElements(); )
      {
        SessionData sd = (SessionData)e.nextElement ();
        // Note: We do NOT tell the parent notifySessionInvalidated
        // since we are already being invalidated.
        sd.invalidate (false);
        sd.sessionUnbound (this);
      }
    }
    // Only the distributable table is cleared; mChildSessions keeps its entries.
    if (mDistributableChildSessions != null)
      mDistributableChildSessions.clear();
  }

  /**
   * Implemented to invalidate the session if the app session is
   * invalidated.
   */
  public void notifySessionInvalidated (SessionData pSession)
  {
    // Does nothing once this session is already invalid.
    if (isValid ())
    {
      notifySessionInvalidated (pSession, mChildInvalidatesParent);
    }
  }

  /**
   * Implemented to invalidate the parent if the child session is
   * invalidated.
   */
  public void notifySessionInvalidated (SessionData pSession,
                                        boolean pInvalidateContainer)
  {
    // With true, the whole parent goes down with every child, not only the reporting one.
    if (pInvalidateContainer)
    {
      invalidate ();
    }

    pSession.getId ();
    String webAppName = pSession.getWebApplicationName();
    // A child without a web app name stays in both tables.
    if (webAppName != null) {
      mChildSessions.remove (webAppName);

      if (mDistributableChildSessions != null) {
        mDistributableChildSessions.remove (webAppName);
      }
    }
  }

  //---------------------------------------
  // SessionDataContainer interface

  /**
   * Notifies our container that this parent session was accessed
   * whenever a child session is accessed.
   * @param pSession session data.
   */
  public void notifySessionAccessed (SessionData pSession)
  {
    // Reported to our container as an access of this parent, whichever child was touched.
    mContainer.notifySessionAccessed (this);
  }

  /**
   * Method used to indicate that all sessionUnbound events will be
   * called.  The app container can suppress session unbinding calls
   * to the listeners until this call is received.  Note that the
   * client of the session data container must remember to call
   * invalidate only AFTER this call is made.
   */
  public void notifyAllSessionsUnbound ()
  {
  }


  /**
   * Shouldn't get called.
   */
  public void sessionBound (SessionData pSession)
  {
  }

  /**
   * Shouldn't get called.
   */
  public void sessionUnbound (SessionData pSession)
  {
  }

  //---------------------------------------
  // SessionDataContainer interface

  /**
   * Returns true if we're the URL session case.
   */
  public boolean isUsingURL ()
  {
    return mContainer.isUsingURL ();
  }

  /**
   * Calls the container's reportSessionDataError().
   * @param pSessionData session data.
   * @param pThrowable throwable
   */
  public void reportSessionDataError (SessionData pSessionData,
                                      Throwable pThrowable)
  {
    mContainer.reportSessionDataError (pSessionData, pThrowable);
  }

  /**
   * Calls the container's reportSessionDataError().
   * @param pSessionData session data.
   * @param message error message to be reported.
   */
  public void reportSessionDataError (SessionData pSessionData,
                                      String message)
  {
    mContainer.reportSessionDataError (pSessionData, message);
  }

  //---------------------------------------
  // internal methods for managing the child priv sessions

  public SessionData getChildSession (String pWebApplicationName)
  {
    return mChildSessions == null
      ? null : (SessionData)mChildSessions.get (pWebApplicationName);
  }

  /**
   * Registers the child under the name, replacing any earlier child for it. The child is pointed
   * at this parent as its container and context, and the name is stored on it.
   */
  public void setChildSession (String pWebApplicationName,
                               SessionData pSession)
  {
    if (kDebug)
    {
      System.out.println ("setting child session for web application, " + pWebApplicationName
                         + ". Child session: " + pSession);
      Enumeration e = pSession.getAttributeNames();
      while (e.hasMoreElements()) {
        String key = (String)e.nextElement();
        Object value = pSession.getAttribute(key);
        System.out.println("session attr key: " + key + "; value: " + value);
      }
    }
    // Created for the first child. The second check inside the lock keeps two threads from each
    // installing a table.
    if (mChildSessions == null)
    {
      synchronized (this)
      {
        if (mChildSessions == null) // Check again after synchronizing
	  mChildSessions = new Hashtable ();
      }
    }

    pSession.setSessionDataContainer (this);
    pSession.setSessionContext (this);

    pSession.setWebApplicationName(pWebApplicationName);

    mChildSessions.put (pWebApplicationName, pSession);

    // A child counts as distributable only if it says so when registered. Other children exist
    // only in mChildSessions.
    if (pSession.isDistributable()) {
      if (kDebug)
        System.out.println("child session, " + pSession + ", is distributable!");

      if (mDistributableChildSessions == null) {
        synchronized (this) {
	  if (mDistributableChildSessions == null) // Check again after synchronizing
  	      mDistributableChildSessions = new Hashtable();
        }
      }

      mDistributableChildSessions.put (pWebApplicationName, pSession);
    }
    else {
      if (kDebug)
        System.out.println("child session, " + pSession + ", is NOT distributable!");
    }
  }

  public Hashtable getChildSessions() {
    return mChildSessions;
  }

  public Hashtable getDistributableChildSessions() {
    return mDistributableChildSessions;
  }

  /**
   * Sets the given child sessions on this ParentSessionData, making sure
   * the child sessions point to this parent. This method will set the
   * session id of all the child sessions to the id of this ParentSessionData
   */
  public void setDistributableChildSessions(Hashtable pChildSessions) {
    if (kDebug)
      System.out.println("ParentSessionData.setDistributableChildSessions called:" + pChildSessions);

    // A null table leaves the current children untouched. Otherwise both tables are reset and
    // rebuilt from the given one.
    if (pChildSessions != null) {
      // ensure these are null to clear if called for deserialized objects
      mChildSessions = null;
      mDistributableChildSessions = null;

      for (Enumeration e = pChildSessions.keys(); e.hasMoreElements(); ) {
        String webAppName = (String)e.nextElement();
        SessionData sessionData = (SessionData)pChildSessions.get(webAppName);
        // Each child takes this parent's session ID before registration, overwriting its own.
        sessionData.mSessionId = this.mSessionId;
        setChildSession (webAppName, sessionData);
      }
    }
  }

  /**
   * Return the session for the given web application.
   * @param webAppName web application name
   * @return the child session, or null if there is none.
   * @deprecated
   */
  public HttpSession getSession(String webAppName) {
    return this.getChildSession (webAppName);
  }

  /**
   * Return an enumeration of Strings representing the ID's of the
   * session's being managed by this application.
   *
   * @return enumeration of web application names.
   * @deprecated
   */
  public Enumeration getIds() {
    return mChildSessions == null ? EmptyEnumeration.getOneof() : mChildSessions.keys();
  }

  /**
   * The ParentSessionData.getMaxInactiveInterval implementation returns the
   * max inactive interval set on the global SessionManager object.
   *
   * @return int
   * @see #setMaxInactiveInterval
   */
  public int getMaxInactiveInterval()
  {
    // the session must still be valid
    if (! mValid) {
      // Valid sessions only; an invalid one throws IllegalStateException.
      throw new IllegalStateException (ResourceUtils.getMsgResource("invalidGetMaxInactive",
        "atg.servlet.sessiontracking.SessionDataResource",getResourceBundle()));
    }

    // Expects the container to be a SessionManager and returns its global value, not a per-session
    // one.
    return (((SessionManager)mContainer).getGlobalMaxInactiveIntervalSeconds());
  }

  /**
   * Adds to pList every child idle for at least its max inactive interval before pTime, and
   * returns how many were added. E.g. pTime 100000 and 60 s gives a cutoff of 40000; a child last
   * accessed at 40000 or earlier is added.
   */
  int evaluateInvalidChildSessions(long pTime, ArrayList pList)
  {
    int numAdded = 0;

    if (mChildSessions == null) {
      if (kDebug)
        System.out.println("ParentSessionData.evaluateInvalidChildSessions: no child sessions present");
      return numAdded;
    }

    // Locks the child table itself, not this object.
    synchronized (mChildSessions)
    {
      for (Enumeration e = mChildSessions.elements(); e.hasMoreElements();)
      {
        SessionData sd = (SessionData)e.nextElement();
        // get max inactive interval in seconds
        int maxSecondsInactive = sd.getMaxInactiveInterval();
        // A zero or negative interval means the child never expires here.
        if (maxSecondsInactive <= 0)
          continue;
        long invalidTime = pTime - (maxSecondsInactive * 1000);
        if (sd != null && sd.getLastAccessedTime() <= invalidTime)
        {
          pList.add(sd);
          numAdded++;
          if (kDebug) {
            System.out.println("ParentSessionData.evaluateInvalidChildSessions: invalid child for web app, " +
                               sd.getWebApplicationName());
          }
        }
      }
    }

    if (kDebug) {
      System.out.println("ParentSessionData.evaluateInvalidChildSessions: total invalid child sessions " +
                         "for this parent = " + numAdded);
    }

    return numAdded;
  }

  //---------------------------------------
  // Restoreable interface

  /**
   * Called after the session has been restored.
   * We iterate over the distributable child sessions and call their
   * notifyActivationListeners.
   */
  public void sessionRestored() {
    if (kDebug) {
      System.out.println("ParentSessionData.sessionRestored() called.");
    }

    // We have to explicitly tell child sessions that they
    // have been activated.
    Hashtable sessions = getDistributableChildSessions();
    // Only distributable children are notified. Others are not held in that table, so they get no
    // activation call.
    if (null == sessions) {
      if (kDebug) {
        System.out.println("ParentSessionData.sessionRestored(): no child sessions to notify");
      }
      return;
    }

    for (Enumeration e = sessions.elements(); e.hasMoreElements(); ) {
      SessionData session = (SessionData)e.nextElement();
      if (kDebug) {
        System.out.println("ParentSessionData.sessionRestored(): notifying child session, " + session);
      }
      session.notifyActivationListeners();
    }
  }

}
