package atg.nucleus;

import atg.core.util.IntHashtable;
import atg.service.scheduler.PeriodicSchedule;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * This scope manager defines a request scope.<p>
 *
 * When a request scope is saved but never claimed again (because the redirect
 * is outside of the current webapp), a scheduled job will periodically remove
 * all expired saved request scopes.
 * <dl>
 * <dt>requestScopeExpirationMilliseconds (integer)</dt>
 * <dd>defines the time, in milliseconds, a request scope will be kept around for
 * a redirect.  after this time elapses, the request scope will be deleted.
 * defaults to 300000ms</dd>
 *
 * <dt>saveRequestScopeOnRedirect (boolean)</dt>
 * <dd>defines whether or not request scopes can be saved and restored
 * across a redirect.  when false, saveRequestScope and getSavedRequestScope
 * do nothing.
 * </dd>
 * </dl><p>
 *
 * @see atg.servlet.DynamoHttpServletResponse
 *
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/RequestScopeManager.java#2 $
 */
public class RequestScopeManager extends GenericContext implements Schedulable, ScopeManager
{
    /**
   * Class version string
   */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/RequestScopeManager.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------------
  //Protected Constant Members:

  static final int DEFAULT_REQUEST_SCOPE_EXPIRATION_MILLIS = 5 * 60 * 1000;

  //-----------------------------------------------------------------------------------

  Dictionary<Object, String> mKeyToName
    = new Hashtable<Object, String>();

  /**
   * mKeyToName and mKeyToContext are keyed by the same request key and kept in step: getContext
   * and getSavedRequestScope put into both, and removeContext clears both.
   */
  Dictionary<Object, GenericContext> mKeyToContext
    = new Hashtable<Object, GenericContext>();

  // RequestScopeStore[key]
  IntHashtable mRequestScopeStore = new IntHashtable();

  /**
   * Starts at zero, so the first id handed out by generateId is 1.
   */
  AtomicInteger mIdCounter = new AtomicInteger();

  /**
   * 
   * This is the scheduling id to send to the service when it is to be scheduled
   * to be called from the scheduler.
   */
  int mLostRequestScopeTimerId = -1;
  
  /**
   * Schedules the lost request scope check when this service starts.
   */
  @Override
  public void doStartService() throws ServiceException {
    // -1 means no job is scheduled, so a second start does not add a duplicate job.
    if (getScheduler () != null
        && mLostRequestScopeTimerId == -1)
    {
      // This service is the Schedulable passed to the job, so performScheduledTask runs on each
      // tick of the schedule.
      ScheduledJob job = 
        new ScheduledJob("LostRequestScopeCheck ",
                         "Checks for request scopes that are lost",
                         getAbsoluteName(),getLostRequestScopeSchedule (),this,
                         ScheduledJob.SCHEDULER_THREAD);
      mLostRequestScopeTimerId = getScheduler ().addScheduledJob (job);
    }
  }
  
  /**
   * Removes the lost request scope check when this service stops.
   */
  @Override
  public void doStopService() throws ServiceException {
    
    if (getScheduler () != null 
        && mLostRequestScopeTimerId != -1)
    {
      // Reset to -1 so a later start schedules the check again.
      getScheduler ().removeScheduledJob (mLostRequestScopeTimerId);
      mLostRequestScopeTimerId = -1;
    }
    
  }
  
  // -------------------------------------
  /**
   * Property: scheduler
   **/

  Scheduler mScheduler = null;

  /**
   * Get the scheduler.
   * 
   * @beaninfo description: This is the scheduler to use for the lost request
   *           scope check
   */

  public Scheduler getScheduler() {
    return mScheduler;
  }

  /**
   * Set the scheduler.
   */

  public void setScheduler(Scheduler pScheduler) {
    mScheduler = pScheduler;
  }

  // -------------------------------------
  /**
   * Property: lostRequestScopeSchedule
   **/

   Schedule mLostRequestScopeSchedule;
    
  /**
   * Set the lostRequestScopeSchedule.
   */

  public void setLostRequestScopeSchedule(Schedule pLostRequestScopeSchedule) {
    mLostRequestScopeSchedule = pLostRequestScopeSchedule;
  }

  /**
   * Get the lostRequestScopeSchedule.  If none is set, a periodic schedule
   * with the request scope expiration as its period is created.
   * 
   * @beaninfo description: This is the schedule for the lost request scope
   *           check
   */

  public Schedule getLostRequestScopeSchedule() {
    // Built on first use from the expiration at that moment. With the default 300000 ms, both
    // arguments are 300000. Changing the expiration afterwards does not alter an existing
    // schedule.
    if (mLostRequestScopeSchedule == null) {
      mLostRequestScopeSchedule = 
        new PeriodicSchedule(getRequestScopeExpirationMilliseconds(),
                             getRequestScopeExpirationMilliseconds(),
                             false);
    }
    return mLostRequestScopeSchedule;
  }

  //-----------------------------------------------------------------------------------
  /**
    * This is the time, in milliseconds, to hold onto
    * request scopes that are saved.
    **/

  int mRequestScopeExpirationMilliseconds =  5 * 60 * 1000;

  /**
    * Set the RequestScopeExpiration.
   * @beaninfo description: this is how long request scopes live in absolute milliseconds
    **/

  public void setRequestScopeExpirationMilliseconds(int pRequestScopeExpirationMilliseconds) {
    mRequestScopeExpirationMilliseconds = pRequestScopeExpirationMilliseconds;
  }

  /**
    * Get the RequestScopeExpiration.
    **/

  public int getRequestScopeExpirationMilliseconds() {
    return mRequestScopeExpirationMilliseconds;
  }

  //-----------------------------------------------------------------------------------
  /**
   * This flag determines whether or not request scopes are saved and
   * restored across redirects.
   **/

  boolean mSaveRequestScopeOnRedirect = true;

  /**
    * Set the SaveRequestScopes.
   * @beaninfo description: this is whether or not request scopes are saved on redirects
    **/

  public void setSaveRequestScopeOnRedirect(boolean pSaveRequestScopeOnRedirect) {
    mSaveRequestScopeOnRedirect = pSaveRequestScopeOnRedirect;
  }

  /**
    * Get the SaveRequestScopes.
    **/

  public boolean getSaveRequestScopeOnRedirect() {
    return mSaveRequestScopeOnRedirect;
  }

  /**
   * Returns the number of saved request scopes that haven't expired or been
   * resolved yet
   */

  public int getNumSavedRequestScopes() {
    // Expired but unswept entries are still counted until the scheduled check removes them.
    return mRequestScopeStore.size();
  }

  //---------------------------------------------------------------------------
  // 	METHODS ScopeManager

  /**
   * Generates a new id that can be used when creating a new
   * context.  This id is not associated with any context.
   */

  public int generateId() {
    // Atomic so concurrent requests never receive the same id, until the counter wraps past
    // Integer.MAX_VALUE.
    return mIdCounter.incrementAndGet();
  }

  /**
   * Reads the most recently generated id without altering it
   */

  public int readId() {
    // Under concurrency the value may already be outdated when it is returned.
    return mIdCounter.get();
  }

  /** generate id and call getContext(someType, id) **/

  public GenericContext getContext(Object pKey) {
    return getContext(pKey, generateId());
  }

  /**
   * Return a new Context for this request.
   * The resulting context is an instance of GenericContext with an associated
   * name which is accessible via this.resolveName ("RequestScope-id")
   *
   * @param pKey the initial context key
   * @param pId The id of the context
   */

  public  GenericContext getContext(Object pKey, int pId) {
    // Find the context for the specified key, or create one
    GenericContext ret = null;
    // Make sure we don't leak mKeyToContext
    removeContext(pKey);
    // removeContext above has already stopped and unbound any earlier context for this key.
    ret = new GenericContext2();

    // For example, id 42 gives "RequestScope-42". saveRequestScope parses the id back from the
    // text after the first '-'.
    String name = "RequestScope-" + pId;
    putElement(name, ret);
    mKeyToName.put(pKey, name);
    mKeyToContext.put (pKey, ret);

    // need to start the service
    ServiceEvent ev = new ServiceEvent(this,
                                       ret,
                                       getNucleus(),
                                       null);
    // A start failure is only logged; the context stays bound and is still returned.
    try {
      ret.startService(ev);
    } catch (ServiceException exc) {
      if (isLoggingError())
        logError("ServiceException starting request scope service" + exc);
    }

    return ret;
  } //end getContext

  /**
   * This creates a RequestScopeStore object to save the context.
   * @param pKey - request
   * @param pSessionId - used for re-acquiring the request scope in the re-entrant call
   * @return a number (which is a key of where the context was stored)
   **/
  public int saveRequestScope(Object pKey, String pSessionId) {
    // -1 tells the caller that nothing was saved.
    if (!getSaveRequestScopeOnRedirect())
      return -1;

    GenericContext ctx = mKeyToContext.get (pKey);
    
    if (ctx == null)
      return -1;
    
    String name = mKeyToName.get (pKey);
    if (name == null)
      return -1;
    RequestScopeStore store = new RequestScopeStore (ctx, pSessionId);
    int id = -1;
    try {
      // "RequestScope-42" yields 42. If parsing fails, id stays -1 and the store is still put
      // under -1.
      id = Integer.parseInt (name.substring (name.indexOf ('-')+1));
    } catch (NumberFormatException exc) {
      if (isLoggingError())
        logError("internal-error - bad name in request scope context");
    }

    // Saving the same id again replaces the earlier entry and restarts its expiry clock.
    mRequestScopeStore.put(id, store);
    if (isLoggingDebug())
      logDebug("Saving request scope with id: "+ id + " for session: "+pSessionId);

    return id;
  }

  /**
   * Returns the saved context based on the id.
   * If the sessions do not match, then this returns null.
   * @param pKey - request
   * @param pId - the key in the saved container
   * @param pSessionId - the current session id
   * @returns a context associated with the request scope
   **/
  public GenericContext getSavedRequestScope(Object pKey, int pId, String pSessionId) {
    if (!getSaveRequestScopeOnRedirect())
      return null;
    // The lookup uses only the id; pKey plays no part in finding the entry.
    RequestScopeStore rs = (RequestScopeStore) mRequestScopeStore.get (pId);
    if (rs == null) {
      if (isLoggingDebug())
        logDebug("did not find request scope saved for requestid: "+pId);
      return null;
    }

    GenericContext ctx = rs.context;
    // A store saved with a null session id can be claimed from any session.
    if (rs.sessionId != null) {
      if (!rs.sessionId.equals(pSessionId)) {
        if (isLoggingDebug())
          logDebug("session id in request ("+pSessionId+") does not match session id in saved request scope ("+rs.sessionId+")");
        return null;
      }
    }

    // The entry is removed once claimed, so an id can be claimed only once.
    if (ctx != null) {
      // remove the request scope
      mRequestScopeStore.remove (pId);
    }

    // Unlike getContext, no startService happens here; the saved context is bound under its name
    // and rebound to pKey as it is.
    String name = "RequestScope-" + pId;
    // Make sure we don't leak mKeyToContext
    removeContext(pKey);
    putElement(name, ctx);
    mKeyToName.put(pKey, name);
    mKeyToContext.put (pKey, ctx);

    return ctx;
  }

  public String getManagedScopeName() {
    return "request";
  }

  /**
   * Removes saved request scopes that have expired.
   **/

  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    boolean removedAny;

    // Removing invalidates the enumeration, so restart it after each removal
    do {
      // Each pass removes at most one entry, so n expired entries take n+1 scans.
      removedAny = false;
      synchronized(mRequestScopeStore) {
        
        Enumeration e = mRequestScopeStore.keys ();
        // One timestamp per pass, so every entry in the pass is judged against the same instant.
        long now = System.currentTimeMillis();
        while (e.hasMoreElements ()) {
          Object key = e.nextElement ();
          int intKey = ((Integer)key).intValue();
          RequestScopeStore rs = (RequestScopeStore)mRequestScopeStore.get (intKey);
          
          /** 
           * could be expired, or could have been resolved by another thread **/
          
          if (rs != null) {
            // The expiration is read on every check, so changing it also affects stores already
            // saved. With a save at time t and an expiration of 300000, the entry goes at the
            // first check after t+300000.
            if (now > rs.savedTime + getRequestScopeExpirationMilliseconds ()) {
              // Only an actual removal restarts the scan; a null means the entry was already
              // claimed.
              if (mRequestScopeStore.remove(intKey) != null)
              {
                removedAny = true;
                if (isLoggingDebug()) logDebug("Removing unclaimed request scope  RequestScope-" +intKey);
                break; 
              }
            }
          }
        }
      }
    } while (removedAny);
  }

  //------------------------------------
  /**
   * Stops and removes the context associated with the given key.
   * @param pKey
   * @returns true if a context was removed, false if none was associated with that key
   **/
  public boolean removeContext(Object pKey) {
    // With no context for the key, nothing is touched and false is returned.
    GenericContext ret = mKeyToContext.get (pKey);
    
    if (ret == null) {
      return false;
    }
    // A stop failure is only logged; the bindings are still removed below.
    try {
      ret.stopService();
    } catch (ServiceException exc) {
      if (isLoggingError())
        logError("ServiceException stopping request scope service: "+exc);
    }
    
    /** Remove both name and context elements **/
    removeElement (mKeyToName.get (pKey));
    mKeyToContext.remove (pKey);
    mKeyToName.remove (pKey);

    return true;
  }

  //-----------------------------------
  /**
   * This stores information to allow request scopes to survive a redirect.
   **/
  class RequestScopeStore {
    
    /** The session id the request scope was saved for; if null, any session
        may claim it **/
    String sessionId = null;
    GenericContext context;
    long savedTime;
    
    RequestScopeStore (GenericContext pContext, String pSessionId) {
      // The expiry clock starts when saveRequestScope creates the store.
      savedTime = System.currentTimeMillis ();
      context = pContext;
      sessionId = pSessionId;
    }
  }
} //end class
