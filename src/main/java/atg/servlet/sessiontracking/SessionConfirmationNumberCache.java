package atg.servlet.sessiontracking;

import atg.core.cache.LRUCache;
import atg.core.exception.ItemNotFoundException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.security.SecureRandom;
import java.util.Random;

/**
 * A very simple LRUCache for SessionConfirmationNumbers
 *
 */
public class SessionConfirmationNumberCache extends LRUCache {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionConfirmationNumberCache.java#2 $$Change: 651448 $";

  private Random mSecureRandomService;

  /**
   * Sets property SecureRandomService
   */
  public void setSecureRandomService(Random pSecureRandomService) {
    mSecureRandomService = pSecureRandomService;
  }

  /**
   * Returns property SecureRandomService
   */
  public Random getSecureRandomService() {
    return mSecureRandomService;
  }

  
  public SessionConfirmationNumberCache() {
    super(1000);
  }

  /**
   * Generates a new session confirmation number on a cache miss.
   */
  @Override
  public Object miss(Object iKey) throws ItemNotFoundException {
    // On a miss the key gets a freshly generated number instead of an error.
    long result = generateSessionConfirmationNumber();
    return new Long(result);
  }

  /**
   * Shared fallback for every instance that has no SecureRandomService configured.
   */
  static Random sRandom = new SecureRandom();

  public long generateSessionConfirmationNumber() {
    // A configured Random takes precedence. nextLong may return any long, including zero and
    // negative values.
    Random random = getSecureRandomService();
    if (random == null) random = sRandom;
    return random.nextLong();
  }

  /**
   * Lookup order is the given session id, then the id the current request asked for, then a newly
   * generated number. A null id always yields a fresh number that is never cached.
   */
  public long getSessionConfirmationNumberForSession(String pSessionId, boolean pRemoveIfFound, boolean pUseRequestedSessionIdIfNeeded) {
    if (pSessionId == null) return generateSessionConfirmationNumber();
    Long longFound = null;
    try {
      // The check, get and remove share one lock, so two callers passing pRemoveIfFound cannot
      // both take the same stored number.
      synchronized(this) {
        if (isInCache(pSessionId)) {
          longFound = (Long) get(pSessionId);
          if (longFound != null && pRemoveIfFound) {
            remove(pSessionId);
          }
        }
      }
      if (longFound == null && pUseRequestedSessionIdIfNeeded) {
        DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
        String strRequested = null;
        if (request != null) {
          strRequested = request.getRequestedSessionId();
        }
        // Skipped when equal to pSessionId, since that key was just checked.
        if (strRequested != null && !strRequested.equals(pSessionId)) {
          synchronized(this){
            if (isInCache(strRequested)) {
              longFound = (Long) get(strRequested);
              if (longFound != null && pRemoveIfFound) {
                remove(strRequested);
              }
            }
          }
        }
      }
      // A number generated here is not stored; callers that want it kept must pass it to
      // addToCache.
      if (longFound == null) {
        // we may not have found one in the cache.
        // This is done outside of the synchronized block.
        longFound = new Long(generateSessionConfirmationNumber());
      }
    }
    catch (ItemNotFoundException e) {
      // A failed lookup still yields a usable number.
      longFound = new Long(generateSessionConfirmationNumber());
    }
    return longFound.longValue();
  }

  /**
   * Use this to add a Session Confirmation number to the cache for a given session
   * @param pSessionId the sessionId to which this session confirmation number belongs
   * @param pValue the long session confirmation number
   */
  public synchronized void addToCache(String pSessionId, long pValue) {
    // Null session ids are ignored and nothing is stored.
    if (pSessionId != null) {
      addToCache(pSessionId, (Object) new Long(pValue));
    }
  }

}
