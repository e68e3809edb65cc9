package atg.service.cache;

// Listener notified when a cached object is removed from the cache.


public interface CacheRemovalListener {
  public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/CacheRemovalListener.java#2 $$Change: 651448 $";

  /**
   * Arguments arrive as region, key, then the value that was removed.
   */
  public void notifyCachedObjectRemoved(Object pRegion, Object pKey, Object pValue);
}
