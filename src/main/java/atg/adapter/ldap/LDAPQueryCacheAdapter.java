package atg.adapter.ldap;

import atg.adapter.ldap.query.LDAPSearchQuery;
import atg.repository.UnsupportedFeatureException;
import atg.service.cache.CacheAdapter;

/**
 * CacheAdapter for LDAPRepository performSearch methods.  This is
 * needed to support the cached versions of the performSearch
 * methods.
 *
 */

public class LDAPQueryCacheAdapter implements CacheAdapter
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPQueryCacheAdapter.java#2 $$Change: 651448 $";


  //--------------------------------------------------------------------------
  // Member variables.
  LDAPRepository mRepository;



  //--------------------------------------------------------------------------
  // Public methods

  /**  Get the Repository to query against */
  public LDAPRepository getRepository() { return mRepository; }
  public void setRepository (LDAPRepository pRepository) { mRepository = pRepository; }


  //-----------------------------------
  /**
   * This method is used by the caching services as a callback to handle any
   * cache misses that occured during fetching an element.
   * Performs the search described by the key.
   *
   * @param pKey the LDAPSearchQuery that caused the cache miss
   * @exception Exception if the search fails
   */
  public Object getCacheElement (Object pKey)
  throws Exception {
    // The key must be an LDAPSearchQuery. Any other key type throws ClassCastException.
    LDAPSearchQuery query = (LDAPSearchQuery)pKey;
    // setRepository must be called before the first miss, because the search runs against whatever
    // getRepository returns.
    return LDAPRepositoryView.performSearch (query, getRepository());
  }

  //-----------------------------------
  /**
   * Fetching several cache elements at once is not supported.
   * @param pKeys array of keys that caused cache misses
   * @exception Exception always an UnsupportedFeatureException
   */
  public Object[] getCacheElements(Object[] pKeys)
  throws Exception {
    // Callers must fetch misses one key at a time.
    throw new UnsupportedFeatureException();
  }


  //-----------------------------------
  /**
   * This method is used by the caching services to determine how large
   * a cache key is.
   *
   * For the LDAPQueryCacheAdapter, this always returns 0.
   *
   * @param pKey Key for which we want size
   */
  public int getCacheKeySize (Object pKey) {
    // Keys and elements both count as zero, so these entries add nothing to any size total the
    // cache keeps.
    return 0;
  }


  //-----------------------------------
  /**
   * This method is used by the caching services to determine how large
   * a cache item is being stored for the specified key.
   *
   * For the LDAPQueryCacheAdapter, this always returns 0.
   *
   * @param pKey Key for which we want size
   */
  public int getCacheElementSize (Object pElement, Object pKey) {
    return 0;
  }


  // -----------------------------------
  /**
   * Inform the cache adapter that an element representing the key
   * has been removed from the cache.
   */

  public void removeCacheElement(Object pElement, Object pKey)
  { }

}
