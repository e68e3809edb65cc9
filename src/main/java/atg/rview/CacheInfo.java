package atg.rview;

/**
 * CacheInfo reports information about the caching system and returns a
 * CacheInfoEntry for each Cache managed by the CacheManager.
 *
 * <table> <tr><th>RelationalViewCacheInformation properties</th>
 *         </tr><tr><td colspan="2">The following are information properties 
 *                      about the caching system for DAS:  <ul>
 *         <li>capacity - int: represents the maximum capacity of the caching system in bytes</li>
 *         <li>bytesUsed - int: represents current size of the cache in bytes</li>
 *         <li>accessCount - int: number of accesses to the cache since startup</li>
 *         <li>hitCount - int: number of cache hits since startup</li>
 *         <li>missCount - int: number of cache misses since startup</li>
 *         <li>cacheInvalidationCount - int: number of times a cache's entries have been invalidated since startup</li>
 *         <li>entryInvalidationCount - int: number of entries in the entire cache that have been invalidated since startup</li>
 *         <li>cacheInfoEntries - CacheInfoEntry[]: Contains information about each cache in DAS</li>
 *	      </ul></td></tr>
 *
 * <tr><th colspan="2">CacheInfoEntry properties: ordered array of CacheInfoEntry objects</th></tr>
 *	   <tr><td>name - String: the name of the cache</td></tr>
 *     <tr><td>entryCount - int: number of entries in the cache</td></tr>
 *     <tr><td>groupCount - int: number of secondary keys in the cache</td></tr>
 *     <tr><td>groupEntryCount - int: number of entries in all groups</td></tr>
 *     <tr><td>bytesUsed - int: amount of DAS cache bytes used</td></tr>
 *     <tr><td>accessCount - int: number of accesses to the cache since startup</td></tr>
 *     <tr><td>hitCount - int: number of cache hits since startup</td></tr>
 *     <tr><td>missCount - int: number of cache misses since startup</td></tr>
 *     <tr><td>cacheInvalidationCount - int: number of times a cache's entries have been invalidated since startup</td></tr>
 *     <tr><td>entryInvalidationCount - int: number of entries in the cache that have been invalidated since startup</td></tr>
 *     <tr><td>dependentTables - String[]: the tables the cache depends on</td></tr>
 *     <tr><td>keyProperties - String[]: the component properties of the cache keys</td></tr>
 *     <tr><td>keys - Object[][]: the key values for all the keys of this view type</td></tr>
 * </table>
 */

public abstract class CacheInfo {

  //-------------------------------------
  // class versions
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/CacheInfo.java#2 $$Change: 651448 $";

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * Returns the maximum capacity of the caching system in bytes.
   */

  public abstract int getCapacity();

  /**
   * Returns the current size of the cache in bytes.
   */

  public abstract int getBytesUsed();

  /**
   * Returns the number of accesses to the cache since startup, the sum
   * of the hitCount and missCount.
   */

  public abstract int getAccessCount();

  /**
   * Returns the number of cache hits since startup.
   */

  public abstract int getHitCount();

  /**
   * Returns the number of cache misses since startup.
   */

  public abstract int getMissCount();

  /**
   * Returns the number of times a cache's entries have been invalidated
   * since startup.
   */

  public abstract int getCacheInvalidationCount();

  /**
   * Returns the number of entries in the entire cache that have been
   * invalidated since startup.
   */

  public abstract int getEntryInvalidationCount();

  /**
   * Returns a CacheInfoEntry array with information 
   * about each cache in DAS
   */

  public abstract CacheInfoEntry[] getCacheInfoEntries();
}
