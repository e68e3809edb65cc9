package atg.service.cache.persistent;

/**
 * This interface represents the statistics of a persistent cache.
 * 
 */
public interface Statistics
{
  /** Class version string */
  public final static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/persistent/Statistics.java#2 $$Change: 651448 $";

  /**
   * Returns the total number of cache hits.
   * 
   * @return The total number of cache hits.
   */
  public abstract long getCacheHits();

  /**
   * Returns the total number of in-memory hits.
   * 
   * @return The total number of in-memory hits.
   */
  public abstract long getInMemoryHits();

  /**
   * Returns the total number of on-disk hits.
   * 
   * @return The total number of on-disk hits.
   */
  public abstract long getOnDiskHits();

  /**
   * Returns the total number of cache misses.
   * 
   * @return The total number of cache misses.
   */
  public abstract long getMisses();

  /**
   * Returns the number of items in the cache.
   * 
   * @return The number of items in the cache.
   */
  public abstract long getSize();

  /**
   * Returns the number of evictions from the cache.
   * 
   * @return The number of evictions from the cache.
   */
  public abstract long getEvictionCount();

  /**
   * Clears statistics.
   */
  public abstract void clearStatistics();

  /**
   * Returns the average time that it has taken to fetch data from the cache.
   * 
   * @return The average get time.
   */
  public abstract float getAverageGetTime();

  /**
   * If the statistics are not completely accurate, this method returns some explanation of this.
   * 
   * @return description of the possible statistics accuracy.
   */
  public abstract String getStatisticsAccuracyDescription();

}
