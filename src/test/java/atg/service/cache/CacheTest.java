package atg.service.cache;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * F8: the cache fills through its adapter on a miss, answers later gets
 * itself, and drops the least recently used element when it is full.
 */
public class CacheTest
{
  static class SquareAdapter implements CacheAdapter {
    int mFetches;
    public Object getCacheElement(Object pKey) { mFetches++; int n = ((Integer) pKey).intValue(); return Integer.valueOf(n * n); }
    public Object[] getCacheElements(Object[] pKeys) { return null; }
    public int getCacheKeySize(Object pKey) { return 1; }
    public int getCacheElementSize(Object pKey, Object pElement) { return 1; }
    public void removeCacheElement(Object pRegionKey, Object pKey) {}
  }

  @Test
  public void cacheFillsThroughItsAdapter() throws Exception {
    Cache cache = new Cache();
    SquareAdapter adapter = new SquareAdapter();
    cache.setCacheAdapter(adapter);
    cache.setMaximumCacheEntries(2);

    assertEquals(Integer.valueOf(9), cache.get(Integer.valueOf(3)));
    assertEquals(Integer.valueOf(9), cache.get(Integer.valueOf(3)));
    assertEquals(1, adapter.mFetches);

    cache.get(Integer.valueOf(4));
    cache.get(Integer.valueOf(3));
    cache.get(Integer.valueOf(5));          // drops 4, the least recently used
    assertEquals(2, cache.getNumCacheEntries());
    cache.get(Integer.valueOf(3));
    assertEquals(3, adapter.mFetches);
    cache.get(Integer.valueOf(4));
    assertEquals(4, adapter.mFetches);

    cache.flush();
    assertEquals(0, cache.getNumCacheEntries());
  }
}
