package atg.service.cache.persistent;

import atg.nucleus.logging.VariableArgumentApplicationLogging;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>This is the base implementation class for a cache, and contains the functionality to
 * handle notifications of cache state changes to a {@link CacheListener}.</p>
 *
 */
public abstract class AbstractCache implements Cache {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/persistent/AbstractCache.java#2 $$Change: 651448 $";

  /* ------------------------------------- Constructors -------------------------------------------------------- */

  // Constructor
  public AbstractCache() { super(); }


  // Constructor with a CacheService as a param
  protected AbstractCache(CacheService pCacheService){
    this();
    mCacheService = pCacheService;
  }

  /* ------------------------------------- Members ------------------------------------------------------------- */

  // cache service which owns this cache
  transient private CacheService mCacheService;

  // Collection of CacheListeners
  transient private CopyOnWriteArrayList mCacheListeners = new CopyOnWriteArrayList();

  // selectable cache name for display purposes
  private String mDisplayName;

  // Whether or not to disable cache invalidation
  private boolean mDisableInvalidation;

  // Thread safe user data map to be used by listeners clients etc.
  private ConcurrentHashMap mUserData = new ConcurrentHashMap();

  /* ------------------------------------- Property Accessor methods ------------------------------------------- */

  public CacheService getCacheService() {
    return mCacheService;
  }

  public void setCacheService(CacheService pCacheService){
    mCacheService = pCacheService;
  }

  public void setDisplayName(String pDisplayName){
    mDisplayName = pDisplayName;
  }

  public String getDisplayName() {
    // Falls back to getName() while no display name is set.
    return (mDisplayName==null)?getName():mDisplayName;
  }

  public boolean isDisableInvalidation(){
    return mDisableInvalidation;
  }

  public void setDisableInvalidation(boolean pDisable){
    mDisableInvalidation = pDisable;
  }

  /**
   * Returns the live map, so entries put by one caller are visible to all.
   */
  public ConcurrentHashMap getUserData() {
    return mUserData;
  };

  /* ------------------------------------- Defined/Overridden methods -------------------------------------------- */

  /**
   * addCacheListener - registers a listener for this cache
   * @param pListener listener to register
   * @return true if the listener was added; false if the listener was already added
   */
  public boolean addCacheListener(CacheListener pListener){
    // addIfAbsent compares by equals, so registering the same listener twice keeps one entry and
    // returns false.
    return getCacheListeners().addIfAbsent(pListener);
  }

  /**
   * removeCacheListener - de-registers a listener for this cache
   * @param pListener - listener to de-register
   * @return true if the listener was removed and false if it was no longer present
   */
  public boolean removeCacheListener(CacheListener pListener){
    return getCacheListeners().remove(pListener);
  }

  /**
   * This method removes all elements from the cache using a background thread and returns
   * immediately. Unless the cache was already disabled, it is disabled while
   * {@link #removeAll()} runs in the background and re-enabled afterwards.
   */
  public void nonBlockingRemoveAll(){
    // Each call starts a new thread and returns before removal finishes; the caller has no handle
    // to wait on.
    Thread thread = new Thread(){
      @Override
      public void run(){
        // The prior state is remembered so the finally block re-enables only a cache this thread
        // disabled. A cache that was already disabled stays disabled.
        boolean isDisabled = isDisabled();
        // The cache service must implement VariableArgumentApplicationLogging. This cast runs
        // before the try, so if it fails nothing is disabled or removed.
        VariableArgumentApplicationLogging autoLogging = (VariableArgumentApplicationLogging)getCacheService();
        try {
          if (!isDisabled){
            // Under the Cache contract put throws IllegalStateException while disabled, so new
            // entries are turned away while removeAll clears the cache.
            setDisabled(true);
          }
          autoLogging.vlogDebug("starting nonBlockingRemoveAll() on cache \"{0}\"", AbstractCache.this.getName());
          removeAll();
        }catch (Exception ex){
          // Failures are only logged; the finally block still restores the enabled state.
          autoLogging.vlogWarning(ex, "nonBlockingRemoveAll() thread for cache: {0} interrupted", AbstractCache.this);
        } finally {
          if (!isDisabled){
            setDisabled(false);
          }
          autoLogging.vlogDebug("completed nonBlockingRemoveAll() on cache \"{0}\"", AbstractCache.this.getName());
        }
      }
    };

    thread.start();
  };

  /* ------------------------------------- Implemented methods -------------------------------------------------- */

  @SuppressWarnings("unchecked")
  protected void notifyElementRemoved(CacheElement pElement){
    // Iterates a snapshot of the copy-on-write list, so listeners added or removed during a
    // notification do not affect this pass. A listener that throws stops delivery to the ones
    // after it, and the exception reaches the caller. The same holds for the notify methods below.
    for (Iterator i=getCacheListeners().iterator();i.hasNext();){
      CacheListener cl = (CacheListener)i.next();
      cl.notifyElementRemoved(this, pElement);
    }
  }

  @SuppressWarnings("unchecked")
  protected void notifyElementAdded(CacheElement pElement){
    for (Iterator i=getCacheListeners().iterator();i.hasNext();){
      CacheListener cl = (CacheListener)i.next();
      cl.notifyElementAdded(this, pElement);
    }
  }

  @SuppressWarnings("unchecked")
  protected void notifyElementUpdated(CacheElement pElement){
    for (Iterator i=getCacheListeners().iterator();i.hasNext();){
      CacheListener cl = (CacheListener)i.next();
      cl.notifyElementUpdated(this, pElement);
    }
  }

  @SuppressWarnings("unchecked")
  protected void notifyElementExpired(CacheElement pElement) {
    for (Iterator i=getCacheListeners().iterator();i.hasNext();){
      CacheListener cl = (CacheListener)i.next();
      cl.notifyElementExpired(this, pElement);
    }
  }

  @SuppressWarnings("unchecked")
  protected void notifyElementEvicted(CacheElement pElement) {
    for (Iterator i=getCacheListeners().iterator();i.hasNext();){
      CacheListener cl = (CacheListener)i.next();
      cl.notifyElementEvicted(this, pElement);
    }
  }

  @SuppressWarnings("unchecked")
  protected void notifyRemoveAll(){
    for (Iterator i=getCacheListeners().iterator();i.hasNext();){
      CacheListener cl = (CacheListener)i.next();
      cl.notifyRemoveAll(this);
    }
  }

  @SuppressWarnings("unchecked")
  protected void notifyListenerDispose() {
    for (Iterator i=getCacheListeners().iterator();i.hasNext();){
      CacheListener cl = (CacheListener)i.next();
      cl.notifyListenerDispose();
    }
  }

  /**
   * This is the live list, not a copy; changing it changes who is notified.
   */
  protected CopyOnWriteArrayList<CacheListener> getCacheListeners() {
    return mCacheListeners;
  }
}
