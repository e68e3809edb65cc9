package atg.rview;

/**
 * CacheInfoEntry reports information about a single Cache and is
 * returned by CacheInfo for each encompassed Cache.
 *
 */

public abstract class CacheInfoEntry {

  //-------------------------------------
  // class versions
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/CacheInfoEntry.java#2 $$Change: 651448 $";

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * Returns the name of this Cache.
   */

  public abstract String getName();

  /**
   * Returns the count of entries in this Cache.
   */

  public abstract int getEntryCount();

  /**
   * Returns the number of secondary keys in this Cache
   */

  public abstract int getGroupCount();

  /**
   * Returns the sum of the number of entries of each group in this Cache.
   */

  public abstract int getGroupEntryCount();

  /**
   * Returns the bytesUsed reported by the relational view classe
   */

  public abstract int getBytesUsed();

  /**
   * Returns the number of accesses to the cache since startup, the sum
   * of the hitCount and missCount.
   */

  public abstract int getAccessCount();

  /**
   * Returns the number of cache hits since startup 
   */

  public abstract int getHitCount();

  /**
   * Returns the number of cache misses since startup 
   */

  public abstract int getMissCount();

  /**
   * Returns the number of times this cache's entries have been invalidated
   * since startup.
   */

  public abstract int getCacheInvalidationCount();

  /**
   * Returns the sum of the number of entries in this cache
   * that have been invalidated since startup.
   */

  public abstract int getEntryInvalidationCount();

  /**
   * Returns the array of the table names that this cache
   * is dependent on.
   */

  public abstract String[] getDependentTables();

  /**
   * Returns the properties that make up the key for each entry.
   */

  public abstract String[] getKeyProperties();

  /**
   * Returns the key values of all the entries in this cache.
   */

  public abstract Object[][] getKeys();
}
