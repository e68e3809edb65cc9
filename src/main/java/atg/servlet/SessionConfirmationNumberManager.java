package atg.servlet;

import atg.naming.NameContext;
import atg.nucleus.Nucleus;
import atg.servlet.sessiontracking.SessionConfirmationNumberCache;

/**
* This class manages the session confirmation ids for the session.
*/
public class SessionConfirmationNumberManager {

  /** Project version variable */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/SessionConfirmationNumberManager.java#2 $$Change: 651448 $";

    /**
     * Nucleus path of the session confirmation number cache.
     */
  final static String SESSION_CONF_NUMBER_CACHE_PATH="atg/dynamo/servlet/sessiontracking/SessionConfirmationNumberCache";
    /**
     * Session holder name
     */
  final static String SESSION_CONF_NUMBER_HOLDER_NAME="SessionConfirmationNumberHolder";

  /**
   * References to the name context associated with this object.
   */
  NameContext mNameContext;

  /**
   * The reference to the associated Session Confirmation NumberCache
   */
  static SessionConfirmationNumberCache sSessionConfirmationNumberCache;

  /**
   * The session conf number holder most recently looked up.
   */
  SessionConfirmationNumberHolder mSessionConfirmationNumberHolder;

  /**
   * This constructor takes a NameContext which is used to find the session
   * confirmation number holder.
   */
  public SessionConfirmationNumberManager(NameContext pNameContext) {
    mNameContext = pNameContext;
  }

  /**
   * Moves the SCN from the holder to the cache
   */
  public void moveToCache(String pSessionId) {
    // Nothing is cached until the holder's number is set. A missing cache or a null session id
    // also skips caching.
    if (isSessionConfirmationNumberSet()){
      SessionConfirmationNumberCache scnc = getSessionConfirmationNumberCache();
      if (scnc != null) {
        if (pSessionId != null) {
          if (isSessionConfirmationNumberSet()) {
            scnc.addToCache(pSessionId, getSessionConfirmationNumberHolder().getSessionConfirmationNumber());
          }
        }
      }
    }
  }

  /**
   * Returns the SessionConfirmationNumberCache
   */
  protected SessionConfirmationNumberCache 
    getSessionConfirmationNumberCache() {
    // The cache is resolved under the class lock and kept for all managers. A null result is
    // retried on later calls. A global Nucleus must exist here.
    synchronized(SessionConfirmationNumberManager.class) {
      if(sSessionConfirmationNumberCache == null) {
        sSessionConfirmationNumberCache = 
          (SessionConfirmationNumberCache)
          Nucleus.getGlobalNucleus().
          resolveName(SESSION_CONF_NUMBER_CACHE_PATH);
      }
    }
    return sSessionConfirmationNumberCache;
  }

     /**
       * Returns the session confirmation number. If it has not been assigned yet, it is taken from
       * the session confirmation number cache for the given session id.
       * @param pUseRequestedSessionIdIfNeeded whether the requested session id may be used to determine the confirmation number
       * @param pSessionId the session id
       * @return returns and assigns a confirmation number for this session.
       */
  public long getSessionConfirmationNumber(boolean pUseRequestedSessionIdIfNeeded, String pSessionId) {
    SessionConfirmationNumberHolder holder = getSessionConfirmationNumberHolder();
    // Locking the holder makes the check and the assignment one step for that holder. The holder's
    // own synchronized methods take the same lock, so the nested calls do not block.
    synchronized(holder) {
      if (!isSessionConfirmationNumberSet()) {
              SessionConfirmationNumberCache scnc = getSessionConfirmationNumberCache();
              if (scnc != null) {
                holder.setSessionConfirmationNumber(scnc.getSessionConfirmationNumberForSession(pSessionId,true,pUseRequestedSessionIdIfNeeded));
              }
        // The holder is marked set even when no cache resolves. In that case it keeps its random
        // initial number from then on.
        holder.setSessionConfirmationNumberSet(true);
      }
    }
    return holder.getSessionConfirmationNumber();
  } 


    /**
     * This method will try to retrieve a SessionConfirmationNumberHolder instance from
     * the NameContext object. If it is not found, it will create one and
     * register it with the namecontext. The result is also stored in the
     * mSessionConfirmationNumberHolder instance variable.
     */
    protected synchronized SessionConfirmationNumberHolder 
        getSessionConfirmationNumberHolder() {
          // The holder is stored in the name context under a fixed name, so managers sharing one
          // context share one holder.
          SessionConfirmationNumberHolder 
            holder = 
            (SessionConfirmationNumberHolder)
            mNameContext.getElement(SESSION_CONF_NUMBER_HOLDER_NAME);
          
          if(holder == null) {
            holder = new SessionConfirmationNumberHolder();
            mNameContext.putElement(SESSION_CONF_NUMBER_HOLDER_NAME, 
                holder);
          }

          mSessionConfirmationNumberHolder= holder;
          return holder;
        }

        /**
         * This method returns the current value of 
         * the SessionConfirmationNumberSet flag. 
         */
        public boolean isSessionConfirmationNumberSet() {
          // Each call looks the holder up again, creating and registering it if it is absent.
          return getSessionConfirmationNumberHolder().isSessionConfirmationNumberSet();
        }
 
}
