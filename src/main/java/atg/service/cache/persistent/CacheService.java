package atg.service.cache.persistent;

/**
 * A component that manages named persistent caches.
 */
public interface CacheService
{
  public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/persistent/CacheService.java#2 $$Change: 651448 $";

  /** The names of the caches */
  public String[] getCacheNames();

  /** The cache of the name, or null */
  public Cache getCache(String pCacheName);

  /** True if the statistics of the caches are logged */
  public boolean isLoggingStatistics();

  /** True if it is time to log the statistics again */
  public boolean shouldLogStatisicsNow();
}
