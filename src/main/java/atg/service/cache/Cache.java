package atg.service.cache;

import atg.nucleus.GenericService;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

//--------------------------------------------------------------------------------
/**
 * A least-recently-used cache. get returns the cached element of a key;
 * on a miss the element is fetched from the CacheAdapter and kept. When
 * more than maximumCacheEntries elements are held, the least recently used
 * one is dropped. Elements older than maximumEntryLifetime ms are fetched
 * again.
 **/
public class Cache
  extends GenericService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/Cache.java#2 $$Change: 651448 $";

  /** A cached element and when it was fetched */
  static class Entry {
    Object mValue;
    long mTime;
    Entry(Object pValue) { mValue = pValue; mTime = System.currentTimeMillis(); }
  }

  /** key -> Entry, in access order */
  LinkedHashMap mEntries = new LinkedHashMap(16, 0.75f, true);

  int mHits;
  int mMisses;

  //-------------------------------------
  // properties
  //-------------------------------------

  CacheAdapter mCacheAdapter;
  /** Fetches the elements that are not in the cache */
  public void setCacheAdapter(CacheAdapter pCacheAdapter) { mCacheAdapter = pCacheAdapter; }
  public CacheAdapter getCacheAdapter() { return mCacheAdapter; }

  int mMaximumCacheEntries = 500;
  /** The most elements held (-1: no limit) */
  public synchronized void setMaximumCacheEntries(int pMaximumCacheEntries) {
    mMaximumCacheEntries = pMaximumCacheEntries;
    trim();
  }
  public int getMaximumCacheEntries() { return mMaximumCacheEntries; }

  long mMaximumEntryLifetime = -1;
  /** How long, in ms, an element stays valid (-1: until it is dropped) */
  public void setMaximumEntryLifetime(long pMaximumEntryLifetime) { mMaximumEntryLifetime = pMaximumEntryLifetime; }
  public long getMaximumEntryLifetime() { return mMaximumEntryLifetime; }

  /** The number of elements held */
  public synchronized int getNumCacheEntries() { return mEntries.size(); }
  public int getHits() { return mHits; }
  public int getMisses() { return mMisses; }

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * The element of the key, fetched through the cache adapter if it is not
   * cached.
   * @exception Exception what the adapter throws when it fetches
   **/
  public synchronized Object get(Object pKey) throws Exception
  {
    Entry e = (Entry) mEntries.get(pKey);
    if (e != null && (mMaximumEntryLifetime < 0 ||
                      System.currentTimeMillis() - e.mTime <= mMaximumEntryLifetime)) {
      mHits++;
      return e.mValue;
    }
    mMisses++;
    if (getCacheAdapter() == null)
      throw new IllegalStateException("Cache " + getAbsoluteName() + " has no cacheAdapter");
    Object value = getCacheAdapter().getCacheElement(pKey);
    if (value != null) {
      mEntries.put(pKey, new Entry(value));
      trim();
    }
    else
      mEntries.remove(pKey);
    return value;
  }

  /** Caches the element under the key, in place of any element it had */
  public synchronized void put(Object pKey, Object pValue) {
    mEntries.put(pKey, new Entry(pValue));
    trim();
  }

  /** Drops the element of the key */
  public synchronized void remove(Object pKey) {
    mEntries.remove(pKey);
  }

  /** Drops every element */
  public synchronized void flush() {
    mEntries.clear();
  }

  /** Drops the least recently used elements beyond the maximum */
  void trim() {
    if (mMaximumCacheEntries < 0)
      return;
    Iterator i = mEntries.entrySet().iterator();
    while (mEntries.size() > mMaximumCacheEntries && i.hasNext()) {
      i.next();
      i.remove();
    }
  }
}
