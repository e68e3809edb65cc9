package atg.service.cache.persistent;

/**
 * <p>This interface defines the required methods and functionality for handling notifications
 * related to state changes in a {@link Cache}.</p>
 *
 */
public interface CacheListener {
  /**
   * In AbstractCache these callbacks run synchronously on the thread that changed the cache, in
   * registration order. A slow listener delays that caller, and a listener that throws stops
   * delivery to later listeners. CacheException is unchecked, so methods without a throws clause
   * may raise it too.
   */
  public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/persistent/CacheListener.java#2 $$Change: 651448 $";

  /**
   * Notify when an element is removed.
   *
   * @param pCache cache in which the element was removed
   * @param pElement being removed
   */
  public void notifyElementRemoved(Cache pCache, CacheElement pElement) throws CacheException;

  /**
   * Notify when an element is put into the cache.
   *
   * @param pCache cache in which the element was added
   * @param pElement was added
   * @throws CacheException
   */
  public void notifyElementAdded(Cache pCache, CacheElement pElement) throws CacheException;

  /**
   * Notifies of an updated element
   *
   * @param pCache cache in which the element was updated
   * @param pElement was updated
   * @throws CacheException
   */
  public void notifyElementUpdated(Cache pCache, CacheElement pElement) throws CacheException;

  /**
   * Notify when an element expires.
   *
   * @param pCache cache in which the element expired
   * @param pElement which expired
   */
  public void notifyElementExpired(Cache pCache, CacheElement pElement);

  /**
   * Notify when an element has been removed as part of a cache eviction policy.
   *
   * @param pCache cache from which the element was evicted
   * @param pElement was evicted
   */
  public void notifyElementEvicted(Cache pCache, CacheElement pElement);

   /**
   * Notify when all elements are removed from the cache.
   *
   * @param pCache cache in which the elements were removed
   */
  public void notifyRemoveAll(Cache pCache);

  /**
   * Notify when the listener is being disposed.
   */
  public void notifyListenerDispose();
}
