package atg.service.bytecache;

import atg.nucleus.ServiceException;
import atg.nucleus.TimedOperationService;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.util.Hashtable;

/** The LRUByteCache is a least recently used cache implementation.
 * The cache is limited to the total cache size declared by the administrator,
 * with least recently used (LRU) entries being flushed when the cache reaches
 * its limit.
 *
 */
public class LRUByteCache
  extends TimedOperationService
  implements ByteCache, Schedulable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/bytecache/LRUByteCache.java#2 $$Change: 651448 $";

  //***************************************************************************
  // Properties
  
  //---------------------------------------------------------------------------
  /** Max number of bytes allowed to be in the cache at any time. */
  int mTotalSize = 100000;
  public void setTotalSize (int pTotalSize) {
    mTotalSize = pTotalSize;
  }
  public int getTotalSize() {
    return (mTotalSize);
  }

  //---------------------------------------------------------------------------
  /** Max number of milliseconds an entry is allowed to exist in the cache.
   * Entries are allowed to live in the cache forever & never expire if set
   * to 0.
   */
  long mExpiration = 0;
  public void setExpiration (long pExpiration) {
    mExpiration = pExpiration;
  }
  public long getExpiration() {
    return (mExpiration);
  }
  
  //---------------------------------------------------------------------------
  /** Maximum portion of the total cache size any one entry can take. */
  float mOversizeThreshold = 0.5f;
  
  //***************************************************************************
  // Member variables

  //---------------------------------------------------------------------------
  /** The amount of the cache used by object entries. */
  int mUsedSize = 0;
  public int getUsedSize () {
    return (mUsedSize);
  }

  //---------------------------------------------------------------------------
  public int getAvailableSize () {
    return (getTotalSize() - getUsedSize());
  }

  //---------------------------------------------------------------------------
  /** The # of entries in the cache. */
  public int getEntriesCount () {
    return (mTable.size());
  }

  //---------------------------------------------------------------------------
  /** Total # of cache hits. */
  int mCacheHitCount = 0;
  public int getCacheHitCount () {
    return (mCacheHitCount);
  }

  //---------------------------------------------------------------------------
  /** Total # of cache misses. */
  int mCacheMissCount = 0;
  public int getCacheMissCount () {
    // Every getEntry call counts as a handled request, so misses are all requests that did not
    // return an entry.
    return (getHandledRequestCount() - getCacheHitCount());
  }
 
  //---------------------------------------------------------------------------
  /** Ratio of # of cache hits to the total # of requests to the service*/
  public float getCacheHitRatio () {
    // This avoids 0/0 before any request. For example, 3 hits out of 4 requests gives 0.75.
    if (getHandledRequestCount() == 0) {
      return (0f);
    }
    return ((float)getCacheHitCount() / (float)getHandledRequestCount());
  }
  
  //---------------------------------------------------------------------------
  /** The # of entries in the cache that were too large to fit in the cache. */
  int mOversizeRequestCount = 0;
  public int getOversizeRequestCount () {
    return (mOversizeRequestCount);
  }

  //---------------------------------------------------------------------------
  /** All the entries. */
  protected Hashtable mTable;
  
  /** The LRUEntry ordered linked list. */
  protected LRUByteCacheEntry mLRU;
  protected LRUByteCacheEntry mMRU;
  
  //---------------------------------------------------------------------------
  /** Find the key'd entry if it's in the cache, and if it is make it the MRU.
   * @param pKey the key of the cache entry to return.
   */
  public synchronized ByteCacheEntry getEntry (String pKey) {
    long startTime = getRequestStartTime();
    try {
      LRUByteCacheEntry entry = (LRUByteCacheEntry)mTable.get(pKey);
      if (entry == null) {
        return (null);
      }

      // An expiration of 0 turns expiry off. Otherwise an entry created 5000 ms ago with an
      // expiration of 5000 has expired, because the age must be strictly smaller.
      if ((mExpiration == 0) ||
          ((System.currentTimeMillis() - entry.mCreateTime) < mExpiration)) 
      {
        // New entries go just after the MRU sentinel, so an entry already in that spot needs no
        // move.
        if (entry.mPrev != mMRU) {
          entry.insertAfter (mMRU);
        }
        // Only live hits are counted here. Every call is counted as handled in the finally block,
        // so nulls and expired entries show up as misses.
        mCacheHitCount++;
        return (entry);
      }
      
      // entry expired
      mUsedSize -= entry.getSize();
      entry.remove ();
      mTable.remove(pKey);
      
      return (null);
    }
    finally {
      notifyHandledRequest(startTime);
    }
  }

  //---------------------------------------------------------------------------
  /** Put the entry into the cache iff the cache size allows the entry to fit.
   */
  public synchronized boolean putEntry (String pKey, ByteCacheEntry pEntry) {
    // Only LRUByteCacheEntry instances can be stored. Any other ByteCacheEntry fails this cast.
    LRUByteCacheEntry entry = (LRUByteCacheEntry)pEntry;
    long size = entry.getSize();
    // With the default total of 100000 and a threshold of 0.5, any entry of 50000 bytes or more is
    // refused and counted as oversize.
    if (size >=  (mTotalSize * mOversizeThreshold)) {
      mOversizeRequestCount++;
      return (false);
    }

    // drop any entry already stored under this key, so its size is no longer counted
    LRUByteCacheEntry old = (LRUByteCacheEntry)mTable.remove (pKey);
    if (old != null) {
      mUsedSize -= old.getSize();
      old.remove();
    }

    // find space (in the cache) for the entry to be put into the cache.
    while ((size > getAvailableSize()) && (mLRU.mPrev != mMRU)) {
      LRUByteCacheEntry lru = mLRU.mPrev;
      mUsedSize -= lru.getSize();
      lru.remove();
      // drop the evicted entry's mapping, whatever its key is
      mTable.values().remove (lru);
    }
    
    // the entry will fit
    mUsedSize = (int)(mUsedSize + size);
    entry.insertAfter (mMRU);
    mTable.put (pKey, pEntry);
    return (true);
  }

  //***************************************************************************
  // Lifecycle

  //---------------------------------------------------------------------------
  /** initialize the Cache */
  void initializeCache () {
    // The table must exist before flush, because flush clears it. getEntry and putEntry need the
    // service started first.
    mTable = new Hashtable();
    flush();
  }

  //---------------------------------------------------------------------------
  /** flush the Cache */
  public synchronized void flush () {
    mTable.clear();
    mUsedSize = 0;

    // Two empty sentinels bound the list, with MRU just before LRU. Real entries sit between them,
    // most recent first, and dropping the old sentinels detaches the old chain.
    mLRU = new LRUByteCacheEntry ();
    mMRU = new LRUByteCacheEntry ();
    mMRU.insertBefore (mLRU);           
  }

  //***************************************************************************
  // Schedulable
  
  //---------------------------------------------------------------------------
  /**
   * Is called by the scheduler when the job associated with this
   * Schedulable is ready to be performed.
   * @param pScheduler
   * @param pJob
   */
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    // Each scheduled run flushes the whole cache rather than only expired entries.
    flush();
  }
  
  //***************************************************************************
  // Service

  //---------------------------------------------------------------------------
  public void doStartService() throws ServiceException {
    initializeCache();
  }
  
} // end LRUByteCache
