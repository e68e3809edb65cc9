package atg.rview;

/**
 * Told when data in tables changes, so that cached results read from those tables are dropped.
 */
public interface CacheInvalidationListener
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/CacheInvalidationListener.java#2 $$Change: 651448 $";

  /** the tables whose data changed */
  public void invalidateCaches(String[] pTableNames);

  /** all cached data may be stale */
  public void invalidateAllCaches();
}
