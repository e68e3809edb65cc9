/*
 * Reports CacheManager-wide statistics plus one CacheInfoEntryImpl per Cache. The list of caches
 * is captured once in the constructor, while the counters are read from the manager on each call.
 * A null manager yields zero for every counter and an empty entry array.
 */
package atg.rview;

/**
 * This file represents the implementation of the CacheInfo class.
 *
 * @see CacheInfo
 */

class CacheInfoImpl
  extends CacheInfo
{

  //-------------------------------------
  // class versions
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/CacheInfoImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member fields
  //-------------------------------------

  CacheManager mCacheManager;
  /**
   * Fixed at construction, so caches the manager adds later do not appear here.
   */
  CacheInfoEntryImpl[] mEntries;

  //-------------------------------------
  // constructors
  //-------------------------------------

  public CacheInfoImpl (CacheManager pCacheManager)
  {
    mCacheManager = pCacheManager;

    if (mCacheManager == null) {
      mEntries = new CacheInfoEntryImpl[0];
    } else {
      Cache[] caches = mCacheManager.getCacheList();
      // A null cache list is treated like an empty one, giving a zero-length array.
      int size = caches == null ? 0 : caches.length;
      mEntries = new CacheInfoEntryImpl[size];
      for (int i = 0; (caches != null) && (i < caches.length); i++) {
        mEntries[i] = new CacheInfoEntryImpl(caches[i]);
      }
    }
  }

  //-------------------------------------
  // methods
  //-------------------------------------


  //CacheInfoImpl - CacheInfo
  public int getCapacity()
  {
    return mCacheManager == null ? 0 : mCacheManager.getCacheSize();
  }

  //CacheInfoImpl - CacheInfo
  public int getBytesUsed()
  {
    return mCacheManager == null ? 0 : mCacheManager.getCacheUsed();
  }

  //CacheInfoImpl - CacheInfo
  public int getAccessCount()
  {
    // The total is the sum of separate hit and miss reads, for example 100 + 25 = 125, and is 0
    // when there is no manager.
    return getHitCount() + getMissCount();
  }

  //CacheInfoImpl - CacheInfo
  public int getHitCount()
  {
    return mCacheManager == null ? 0 : mCacheManager.getCacheHitCount();
  }

  //CacheInfoImpl - CacheInfo
  public int getMissCount()
  {
    return mCacheManager == null ? 0 : mCacheManager.getCacheMissCount();
  }

  //CacheInfoImpl - CacheInfo
  public int getCacheInvalidationCount()
  {
    return mCacheManager == null ? 0 : mCacheManager.getCacheInvalidationCount();
  }

  //CacheInfoImpl - CacheInfo
  public int getEntryInvalidationCount()
  {
    return mCacheManager == null ? 0 : mCacheManager.getEntryInvalidationCount();
  }

  //CacheInfoImpl - CacheInfo
  public CacheInfoEntry[] getCacheInfoEntries()
  {
    // The array is copied so callers can't replace the stored elements, but the entry objects
    // themselves are shared.
    CacheInfoEntry[] ret = new CacheInfoEntry[mEntries.length];
    System.arraycopy(mEntries, 0, ret, 0, mEntries.length);
    return ret;
  }
}
