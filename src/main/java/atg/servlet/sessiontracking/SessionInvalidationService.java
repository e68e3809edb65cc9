package atg.servlet.sessiontracking;

import atg.nucleus.ServiceException;
import atg.service.scheduler.SchedulableService;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.servlet.SessionBindingReporter;
import atg.servlet.SessionNameContext;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

/**
 *
 *  This scheduled service checks the child sessions of all valid sessions of the
 *  session manager for timeouts. A child session has timed out when its last access
 *  time plus its maxInactiveInterval plus <code>additionalTimeoutMinutes</code> lies
 *  in the past; its session scoped components are then unbound through the
 *  session's binding reporter.
 *
 **/
public class SessionInvalidationService extends SchedulableService {
//-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionInvalidationService.java#2 $$Change: 651448 $";

//--------------------------------------------------
// Members
//--------------------------------------------------
    
    /**
     * The session manager whose sessions are checked
     **/
    private GenericSessionManager mSessionManager = null;

    /**
     * An additional amount of time (in minutes) to add to the session timeout before a session 
     * is considered for invalidation. The default is 0.
     */
    private int mAdditionalTimeoutMinutes = 0;

    /**
     * Whether the scheduled checks are performed.
     * The default is enabled = <I>true</I>.
     **/
    private boolean mEnabled = true;

//--------------------------------------------------
// Properties
//--------------------------------------------------
    
  /**
   * An additional amount of time (in minutes) to add to the session timeout before a session 
   * is considered for invalidation. The default is 0.
   */
    public void setAdditionalTimeoutMinutes(int pAdditionalTimeoutMinutes) {
        //Ensure that no negative values are allowed
        if (pAdditionalTimeoutMinutes < 0) {
            // Negative values are clamped to 0, so the check never fires before
            // maxInactiveInterval has passed.
            mAdditionalTimeoutMinutes = 0;
        } else {
            mAdditionalTimeoutMinutes = pAdditionalTimeoutMinutes;
        }
    }
    public int getAdditionalTimeoutMinutes() {
        return mAdditionalTimeoutMinutes;
    }

  /**
   * This property is a reference to the SessionManager.
   */
    public void setSessionManager(GenericSessionManager pSessionManager) {
        mSessionManager = pSessionManager;
    }
    public GenericSessionManager getSessionManager() {
        return mSessionManager;
    }

  /**
   * Whether the scheduled checks are performed.
   */
    public void setEnabled(boolean pEnabled) {
        mEnabled = pEnabled;
    }
    public boolean isEnabled() {
        return mEnabled;
    }

//--------------------------------------------------
// Service methods
//--------------------------------------------------
    /**
   * If the sessionManager property hasn't been set an exception is thrown.
   * Otherwise it calls upper class doStartService.
   **/
    public void doStartService()
      throws ServiceException
    {
        // Fails at startup because the scheduled task uses mSessionManager without a null check.
        if (mSessionManager==null) {
            throw new ServiceException
            ("No sessionManager property set on the SessionInvalidationService");
        }
        if (isLoggingInfo()) {
            logInfo("Starting session invalidation service. Checking " +
          "for invalidations every " + getSchedule());
        }
        super.doStartService();
    }

    /**
     * Called by the scheduler; checks the child sessions of every valid
     * session for timeouts.
     **/
    public void performScheduledTask(Scheduler pScheduler,
                                       ScheduledJob pJob)
    {
        // When disabled, the job stays scheduled but each run returns at once.
        if (!isEnabled()) return;

        if (isLoggingDebug()) {
            logDebug ("Manually checking for timed out sessions");
        }

        Enumeration validSessions = mSessionManager.listValidSessions();
        while (validSessions.hasMoreElements()) {
            Object sessionObject = validSessions.nextElement();
            // Elements that are not HttpSessions are skipped.
            if (!(sessionObject instanceof HttpSession))
                continue;
            checkParentSession((HttpSession)sessionObject);
        }
    }

    /**
     * Looks up the child sessions of the given session and checks each of
     * them for a timeout.
     * @param pSession - HttpSession whose child sessions are checked
     **/
    private void checkParentSession(HttpSession pSession) {

        if (pSession.getId() == null) {
            // no id, nothing to check
            return;
        }

        String id = pSession.getId().toString();

        if (isLoggingDebug()) {
            logDebug("+Checking parent session: "+ id);
        }

        // Child sessions are found by looking up the parent's id in the session manager. Only a
        // SessionNameContext carries them.
        Object childContext = mSessionManager.getElement(id);

        if (!(childContext instanceof SessionNameContext))
            return;

        List childSessions = ((SessionNameContext) childContext).
                                    mChildSessions;

        if (childSessions == null)
            return;

        // Work on a copy so the child list may change while checking.

        List childSessionSnapshot = new ArrayList();

        // The copy is taken under the list's lock, so the checks, which may unbind components, run
        // without holding it. If the copy fails, this run checks whatever was copied and later
        // runs cover the rest.
        synchronized (childSessions) {        
            try {
                childSessionSnapshot.addAll(childSessions);
            }
            catch (ConcurrentModificationException exc)
            {}
        }
            
        try {
            Iterator iter = childSessionSnapshot.iterator();
            while (iter.hasNext()) {
                try {
                    // An already invalidated child throws IllegalStateException, which skips only
                    // that child.
                    checkChildSession((HttpSession)iter.next());
                }
                catch (IllegalStateException exc){}
            }
        }
        catch (ConcurrentModificationException exc) 
        {}
    }

    /**
     * Checks whether the passed in session has timed out (has passed the adjusted lastAccessTime). 
     * If so, its session scoped components are unbound. When a session is checked for a timeout,
     * the time of the most recent access is retrieved. To this time, the maximum idle time for the
     * session (as determined by maxInactiveInterval) is added, plus the additionalTimeoutMinutes to 
     * create the time a session will have timed out. If the current system time is more recent, 
     * then the session has timed out.<p>
     * 
     * @param pSession - HttpSession to use for checking.
     * @throws IllegalStateException thrown when an attempt is made to access an already invalidated session.
     **/
    private void checkChildSession (HttpSession pSession)
        throws IllegalStateException {
        
        if (isLoggingDebug()) {
            logDebug("++Checking child session: "+
                     pSession.getId().toString() +
                     " last accessed on "+
                     new Date(pSession.getLastAccessedTime()));
        }

        // First, we'll just extract the bits of the maxInactiveInterval we're going to need.
        long maxInactiveSeconds = pSession.getMaxInactiveInterval();

        // A negative interval means the session never times out
        if (maxInactiveSeconds < 0) {
            logDebug("Session maxInactiveInterval is negative, meaning" +
                        " it should never expire. Skipping for invalidation");
            return;
        }

        long additionalTimeoutSeconds = mAdditionalTimeoutMinutes * 60;

        // Convert the timeout to milliseconds.
        long sessionTimeoutMilliseconds =
                    (maxInactiveSeconds + additionalTimeoutSeconds) * 1000;

        // So the timeout time is the last accessed time plus the timeout interval plus any
        // additional timeout if present.
        long lastAccessed = pSession.getLastAccessedTime();
        // Example: maxInactiveInterval 1800 s plus 5 additional minutes gives (1800 + 300) * 1000
        // = 2,100,000 ms after the last access.
        long totalTimeout = lastAccessed + sessionTimeoutMilliseconds;

        // The comparison is strict, so a session exactly at its deadline is left for a later run.
        if (totalTimeout < System.currentTimeMillis()) {
            // The session has timed out
            if (isLoggingDebug()) {
                logDebug("+++Session: " + pSession.getId().toString() +
                         " has timed out. Cleaning up session scoped "
                         + "components");
            }

            // Unbind the session scoped components through the session's reporter
            SessionBindingReporter reporter = (SessionBindingReporter)
                                        pSession.getAttribute("atg.session.reporter"); 
            // Only the session scoped components are unbound, through an event with a null value.
            // The child session itself is not invalidated here.
            if (reporter != null)
                reporter.valueUnbound(new HttpSessionBindingEvent(pSession, null));
        }
    }
}
