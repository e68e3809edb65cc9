/*
 * Keeps named caches that share one size budget and one least-recently-used list. A Cache is made
 * per template name on first request. get moves a hit to the front of the list, and put evicts
 * from the tail until the new entry fits. Invalidation drops every entry of a cache, chosen
 * directly or by the tables its template depends on. Every public operation that touches the list
 * or the totals synchronizes on the manager, so the list, the counters and mCacheUsed change
 * together.
 */
package atg.rview;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The caches of a relational view manager, sharing one size budget. Entries are kept in one
 * least-recently-used list across all caches; when a new entry would go over the budget, the
 * least recently used entries are dropped.
 */
class CacheManager implements CacheInvalidationListener
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/CacheManager.java#2 $$Change: 651448 $";

  /**
   * Caches by template name; the linked map keeps the order of first request, which is the order
   * getCacheList and invalidateAllCaches go through them.
   */
  Map mCaches = new LinkedHashMap();
  /**
   * mCacheSize is the budget in the units calculateEntrySize returns, and mCacheUsed is the sum of
   * the sizes of the entries now in the list.
   */
  int mCacheSize;
  int mCacheUsed;
  /**
   * These counters total all caches; each Cache is also told of its own hits, misses and
   * invalidations.
   */
  int mCacheHitCount;
  int mCacheMissCount;
  int mCacheInvalidationCount;
  int mEntryInvalidationCount;

  /** sentinels of the LRU list: mHead.next is the most recently used */
  final CacheEntry mHead = new CacheEntry();
  final CacheEntry mTail = new CacheEntry();

  /**
   * The sentinels start linked to each other, so the list is empty when mTail.getPrev() is mHead,
   * which is the stop test of the eviction loop in put.
   */
  public CacheManager(int pCacheSize) {
    mCacheSize = pCacheSize;
    mHead.setNext(mTail);
    mTail.setPrev(mHead);
  }

  public int getCacheSize() { return mCacheSize; }
  /**
   * Setting a smaller size evicts nothing here; the new budget only takes effect at the next put.
   */
  public void setCacheSize(int pCacheSize) { mCacheSize = pCacheSize; }
  public int getCacheUsed() { return mCacheUsed; }
  public int getCacheHitCount() { return mCacheHitCount; }
  public int getCacheMissCount() { return mCacheMissCount; }
  public int getCacheInvalidationCount() { return mCacheInvalidationCount; }
  public int getEntryInvalidationCount() { return mEntryInvalidationCount; }

  /**
   * Templates with the same name share one cache, and the template given first for that name is
   * the one the cache keeps.
   */
  public synchronized Cache getCache(CacheTemplate pTemplate) {
    Cache c = (Cache)mCaches.get(pTemplate.getName());
    if (c == null) {
      c = new Cache(pTemplate);
      mCaches.put(pTemplate.getName(), c);
    }
    return c;
  }

  public synchronized Cache[] getCacheList() {
    return (Cache[])mCaches.values().toArray(new Cache[mCaches.size()]);
  }

  /** the cached value, null on a miss */
  public synchronized Object get(Cache pCache, CacheKey pKey) {
    CacheEntry e = pCache.get(pKey);
    // An entry marked removed counts as a miss even though the cache still returned it.
    if (e == null || e.isRemoved()) {
      mCacheMissCount++;
      pCache.incrementCacheMissCount();
      return null;
    }
    mCacheHitCount++;
    pCache.incrementCacheHitCount();
    // Relinking the hit just after mHead makes it the most recently used, so it is the last to be
    // evicted.
    e.removeLRUEntry();
    e.insertBeforeLRUEntry(mHead.getNext());
    return e.getValue();
  }

  /** caches a value, unless it alone is larger than the budget */
  public synchronized void put(Cache pCache, CacheKey pKey, Object pValue) throws SQLException {
    // Dropping the old entry first keeps mCacheUsed from counting the key twice; it is dropped
    // even when the new value then proves too large to cache.
    remove(pCache, pKey);
    int size = pCache.calculateEntrySize(pKey, pValue);
    // Example: with a budget of 100, an entry of size 120 is not cached at all.
    if (size > mCacheSize)
      return;
    // Example: with a budget of 100, 90 used and a new size of 30, tail entries are removed until
    // 70 or less is used; the loop also stops once the list is empty.
    while (mCacheUsed + size > mCacheSize && mTail.getPrev() != mHead) {
      CacheEntry old = mTail.getPrev();
      removeEntry(old);
    }
    CacheEntry e = new CacheEntry(pCache, pKey, pValue, size);
    pCache.put(e);
    e.insertBeforeLRUEntry(mHead.getNext());
    mCacheUsed += size;
    pCache.adjustCacheUsed(size);
  }

  public synchronized void remove(Cache pCache, CacheKey pKey) {
    CacheEntry e = pCache.get(pKey);
    if (e != null)
      removeEntry(e);
  }

  /**
   * Holds no lock of its own; every caller in this class is synchronized. It unlinks the entry,
   * marks it removed so a stale get misses, and subtracts its size from both totals.
   */
  void removeEntry(CacheEntry pEntry) {
    pEntry.removeLRUEntry();
    pEntry.setRemoved(true);
    pEntry.getCache().remove(pEntry.getKey());
    mCacheUsed -= pEntry.getSize();
    pEntry.getCache().adjustCacheUsed(-pEntry.getSize());
  }

  /** drops every entry of a cache */
  public synchronized void invalidate(Cache pCache) {
    // The loop goes over the array fetched before any entry is removed from the cache.
    CacheEntry[] entries = pCache.getEntries();
    for (int i = 0; i < entries.length; i++) {
      removeEntry(entries[i]);
      mEntryInvalidationCount++;
      pCache.incrementEntryInvalidationCount();
    }
    // Counted once per call, even when the cache held no entries.
    mCacheInvalidationCount++;
    pCache.incrementCacheInvalidationCount();
  }

  public synchronized void invalidateCaches(String[] pTableNames) {
    // Matching caches are gathered first and invalidated after the scan; the break adds a cache
    // once even if several of the tables match it.
    List hit = new ArrayList();
    for (Iterator it = mCaches.values().iterator(); it.hasNext(); ) {
      Cache c = (Cache)it.next();
      for (int i = 0; pTableNames != null && i < pTableNames.length; i++) {
        // dependsOn compares table names ignoring case.
        if (c.getTemplate().dependsOn(pTableNames[i])) {
          hit.add(c);
          break;
        }
      }
    }
    for (int i = 0; i < hit.size(); i++)
      invalidate((Cache)hit.get(i));
  }

  public synchronized void invalidateAllCaches() {
    Cache[] caches = getCacheList();
    for (int i = 0; i < caches.length; i++)
      invalidate(caches[i]);
  }
}
