package atg.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A LinkedHashMap limited in size. Once the size limit has been reached,
 * the eldest (first) entry is removed when a new entry is added.
 */
public class LRUMap<K,V> extends LinkedHashMap<K,V>
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/LRUMap.java#2 $$Change: 651448 $";

  /** The default size is 100 entries. */
  private int mMaxSize = 100;

  /** Constructor. Must set the maximum size. */
  public LRUMap (int pMaxSize) {
    mMaxSize = pMaxSize;
  }
  
  /**
   * Adds to superclass behavior by testing the map size before adding (if
   * the code gets here via put(k,v) or putAll(map)) and removing the
   * first element based on the max size limit.
   */
  @Override
  protected boolean removeEldestEntry(Map.Entry<K,V> pEldest) {
    // Called by LinkedHashMap after each insert, so size() already counts the new entry: with a
    // max of 2, the third put drops the eldest. A negative max size turns eviction off. The
    // default LinkedHashMap constructor keeps insertion order, so get() does not make an entry
    // younger.
    return mMaxSize >= 0 && size() > mMaxSize;
  }

  public int getMaxSize() {
    return mMaxSize;
  }

  public float getPercentageFull() {
    return Integer.valueOf(size()).floatValue() / Integer.valueOf(getMaxSize()).floatValue();
  }
  
}
