/*
 * Filters three promos built relative to now (one current, one not yet started, one already ended)
 * by their start and end properties, and checks that only the current one is kept. The filter's
 * cache uses a FilterCacheAdapter. After the source list is emptied, the same key returns the very
 * same collection object, which shows the result came from the cache.
 */
package atg.service.collections.filter;

import static org.junit.Assert.*;

import atg.service.cache.Cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The date filter keeps the items whose start and end dates enclose now,
 * and a cached result is reused for the same key and day.
 */
public class StartEndDateFilterTest
{
  public static class Promo {
    Date mStart, mEnd;
    /**
     * The offsets are milliseconds from the moment of construction, negative for the past.
     */
    Promo(long pStartOffset, long pEndOffset) {
      long now = System.currentTimeMillis();
      mStart = new Date(now + pStartOffset);
      mEnd = new Date(now + pEndOffset);
    }
    public Date getStart() { return mStart; }
    public Date getEnd() { return mEnd; }
  }

  @Test
  public void keepsCurrentItemsAndCachesTheResult() throws Exception {
    StartEndDateFilter filter = new StartEndDateFilter();
    filter.setStartDatePropertyName("start");
    filter.setEndDatePropertyName("end");
    Cache cache = new Cache();
    cache.setCacheAdapter(new FilterCacheAdapter());
    filter.setCache(cache);

    // This promo started a second ago and ends in 100 seconds.
    Promo current = new Promo(-1000, 100000);
    List promos = new ArrayList(Arrays.asList(new Object[] {
      current, new Promo(50000, 100000), new Promo(-100000, -50000) }));
    Collection kept = filter.filterCollection(promos, "promos", null, true, true);
    assertEquals(Arrays.asList(new Object[] { current }), new ArrayList(kept));

    // With the source emptied, a fresh filter run could not return the current promo, so only the
    // cache can satisfy the assert.
    promos.clear();
    assertSame("the cached result is returned", kept,
               filter.filterCollection(promos, "promos", null, true, true));
  }
}
