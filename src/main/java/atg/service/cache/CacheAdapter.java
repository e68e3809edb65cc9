package atg.service.cache;

/**
 *
 * This interface defines an abstraction that implementers are able to provide generic accessors to template items
 * that can be backed by a cache.
 *
 **/
public interface CacheAdapter {
  /**
   * Lookups take the key object itself, so a key whose state changes after it was stored may no
   * longer match. Both size methods report bytes, and removal is addressed by region plus key.
   */
  public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/CacheAdapter.java#2 $$Change: 651448 $";

  /**
   *
   * Retrieves the cached object
   *
   * NOTE: implementations should be careful with regards to keys somehow being modified as part of
   * the lookup/store process.
   *
   */
  public Object getCacheElement(Object pElementKey)
    throws Exception;

  /**
   * Batch fetch operation: retrieves the objects for several keys at once.
   *
   * @param pElementKeyArray Key identifiers being fetched.
   * @return An object array representing the fetched objects.
   *
   * @throws Exception
   */
  public Object[] getCacheElements(Object[] pElementKeyArray)
      throws Exception;

  /**
   * @return the size of the key, in bytes
   */
  public int getCacheKeySize(Object pElementKey);

  /**
   * @return the size of the element, in bytes
   */
  public int getCacheElementSize(Object key, Object element);

  /**
   * Removes the element for the given region and key.
   * @param pRegionKey
   * @param pKey
   */
  public void removeCacheElement(Object pRegionKey, Object pKey);
}
