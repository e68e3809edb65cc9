package atg.servlet.sessiontracking;

/**
 * This provides an interface for containers of SessionData objects, which
 * are notified about changes in the state of their sessions.
 *
 **/
public interface SessionDataContainer {
    /**
     * SessionDataService passes startService and stopService failures to its context through a
     * reportSessionDataError overload taking the session and a Throwable. Every callback here
     * names the affected session, except notifyAllSessionsUnbound, which covers them all.
     */
    public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionDataContainer.java#2 $$Change: 651448 $";

    /**
     * Notifies the container that the specified session data has been swapped
     * out.
     *
     **/
    public void notifySessionSwappedOut (SessionData pSession);

    /**
     * Notifies the container that the specified session data has been swapped
     * in.
     *
     **/
    public void notifySessionSwappedIn (SessionData pSession);

    /**
     * Notifies the container that the specified session has been
     * invalidated by the application.
     *
     **/
    public void notifySessionInvalidated (SessionData pSession);

    /**
     * Notifies the container that the specified session has been accessed.
     *
     **/
    public void notifySessionAccessed (SessionData pSession);

    /**
     * Notifies the container that all of its sessions have become
     * unbound.
     *
     **/
    public void notifyAllSessionsUnbound ();

    /**
     * Called when the session becomes bound for this SessionData object.
     *
     **/
    public void sessionBound (SessionData pSession);

    /**
     * Called when the session becomes unbound for this SessionData object.
     *
     **/
    public void sessionUnbound (SessionData pSession);

    /**
     * Returns whether or not we are using URL session tracking.
     *
     **/
    public boolean isUsingURL();

    /**
     * Reports an exception to the session manager.
     *
     **/
    public void reportSessionDataError (SessionData pSessionData, Throwable pError);
    
    /**
     * Reports an error to the session manager.
     *
     **/
    public void reportSessionDataError (SessionData pSessionData, String pMessage);
}
