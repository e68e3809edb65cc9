package atg.service.cache.persistent;

/**
 * Told when a CacheService is initialized or disposed and when it adds or
 * removes a cache.
 */
public interface CacheServiceEventListener
{
  public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/persistent/CacheServiceEventListener.java#2 $$Change: 651448 $";

  public void notifyInitialized(CacheService pService);
  public void notifyDisposed(CacheService pService);
  public void notifyCacheAdded(CacheService pService, String pCacheName);
  public void notifyCacheRemoved(CacheService pService, String pCacheName);
}
