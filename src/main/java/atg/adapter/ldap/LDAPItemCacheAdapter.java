package atg.adapter.ldap;

import atg.repository.UnsupportedFeatureException;
import atg.service.cache.CacheAdapter;

/**
 * A cache adapter that loads LDAP repository items into a cache, using
 * repository ids as cache keys.
 *
 */

public class LDAPItemCacheAdapter
implements CacheAdapter
{
  //-------------------------------------
  /** 
   * Class version string
   */

   public static String CLASS_VERSION =
     "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPItemCacheAdapter.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /**
   * The repository
   */
  LDAPRepository mRepository;

  //-------------------------------------
  // Properties
  //-------------------------------------

  /**
   * Gets the repository
   * @return - The repository
   */
  public LDAPRepository getRepository() {
    return mRepository;
  }

  /**
   * Sets the repository
   * @param pRepository - The repository
   */
  public void setRepository(LDAPRepository pRepository) {
    mRepository = pRepository;
  }

  //-------------------------------------
  // CacheAdapter methods
  //-------------------------------------

  /**
   * Retrieve element from the repository given pCacheKey [repositoryId]
   * @param pCacheKey - The cache key [repositoryId]
   * @return RepositoryItem
   */
  public Object getCacheElement(Object pCacheKey) throws Exception {
    // Keys must be String repository ids; any other type throws ClassCastException. Each call
    // reads the item through the repository.
    return LDAPRepository.getDirectoryItem((String)pCacheKey, getRepository());
  }

  //-------------------------------------
  /**
   * Retrieve multiple elements from the repository given an array
   * of keys [repositoryIds]. Not supported.
   * @params pCacheKeys - An array of keys containing repositoryIds
   * @return An array of RepositoryItems
   */
  public Object[] getCacheElements(Object[] pCacheKeys) throws Exception {
    // Bulk loading always throws, so callers must load keys one at a time.
    throw new UnsupportedFeatureException();
  }

  //-------------------------------------
  /**
   * Remove a cacheElement from the cache. Because the element is a
   * repositoryItem and the key is just an id, there is nothing to remove
   * @params pCacheElement - The object to be removed
   * @params pCacheKey - The key
   */
  public void removeCacheElement (Object pCacheElement, Object pCacheKey)
  {
    // The cache holds only the item under its id, so there is nothing else to release.
    return;
  }


  //-------------------------------------
  /**
   * Obtains the size in bytes of pCacheKey [repositoryId]; always 0.
   */

  public int getCacheKeySize(Object pCacheKey)
  {
    // Zero is reported for every key and element, so neither adds to the cache's size totals.
    return 0;
  }

  //-------------------------------------
  /**
   * Obtains the size of a repositoryItem; always 0.
   */
  public int getCacheElementSize(Object pCacheElement, Object pCacheKey)
  {
    return 0;
  }
}
