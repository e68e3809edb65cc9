package atg.service.collections.filter;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.service.cache.Cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * The base of the collection filters. filterCollection returns the part of
 * a collection a subclass's generateFilteredCollection keeps. If a cache is
 * configured and the caller gives a key, the filtered collection is looked
 * up in and stored to the cache under the filter, the key and the
 * subclass's context key (for example, the day).
 */
public abstract class CachedCollectionFilter extends GenericService
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/collections/filter/CachedCollectionFilter.java#2 $$Change: 651448 $";

  /** The extra parameters of the current call, per thread */
  static ThreadLocal sExtraParameters = new ThreadLocal();

  //-------------------------------------
  // property: cache
  protected Cache mCache;
  /** The cache of filtered collections */
  public void setCache(Cache pCache) { mCache = pCache; }
  public Cache getCache() { return mCache; }

  //-------------------------------------
  // hooks of the subclasses
  //-------------------------------------

  /** @return false if the collection should be returned unfiltered */
  public abstract boolean shouldApplyFilter(Collection pUnfilteredCollection,
                                            String pCollectionIdentifierKey,
                                            RepositoryItem pProfile);

  /** @return what, besides the key, the filtered collection depends on */
  public abstract Object generateContextKey(Collection pUnfilteredCollection,
                                            String pCollectionIdentifierKey,
                                            RepositoryItem pProfile);

  /** @return the filtered collection */
  protected abstract Collection generateFilteredCollection(Collection pUnfilteredCollection,
                                                           String pCollectionIdentifierKey,
                                                           RepositoryItem pProfile)
    throws FilterException;

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * Filters the collection, with the extra parameters of the request
   * available through getExtraParameters while it runs.
   */
  public Collection filterCollection(Collection pUnfilteredCollection,
                                     String pCollectionIdentifierKey,
                                     RepositoryItem pProfile,
                                     boolean pConsultCache,
                                     boolean pUpdateCache,
                                     Map pExtraParameters)
    throws FilterException
  {
    Object old = sExtraParameters.get();
    sExtraParameters.set(pExtraParameters);
    try {
      return filterCollection(pUnfilteredCollection, pCollectionIdentifierKey, pProfile,
                              pConsultCache, pUpdateCache);
    }
    finally {
      sExtraParameters.set(old);
    }
  }

  /**
   * Filters the collection.
   * @param pConsultCache if true, a cached result is returned if there is one
   * @param pUpdateCache if true, the result is cached
   */
  public Collection filterCollection(Collection pUnfilteredCollection,
                                     String pCollectionIdentifierKey,
                                     RepositoryItem pProfile,
                                     boolean pConsultCache,
                                     boolean pUpdateCache)
    throws FilterException
  {
    if (pUnfilteredCollection == null ||
        !shouldApplyFilter(pUnfilteredCollection, pCollectionIdentifierKey, pProfile))
      return pUnfilteredCollection;
    if ((pConsultCache || pUpdateCache) && pCollectionIdentifierKey == null)
      throw new FilterException(pConsultCache ? FilterConstants.KEYREQUIRED_WITH_CONSULTCACHE :
                                FilterConstants.KEYREQUIRED_WITH_UPDATECACHE);
    if ((pConsultCache || pUpdateCache) && getCache() == null) {
      if (isLoggingWarning())
        logWarning(FilterConstants.CACHE_NOT_CONFIGURED);
      pConsultCache = pUpdateCache = false;
    }
    CollectionCacheKey key = null;
    if (pConsultCache || pUpdateCache)
      key = new CollectionCacheKey(this, pCollectionIdentifierKey,
                                   generateContextKey(pUnfilteredCollection,
                                                      pCollectionIdentifierKey, pProfile));
    if (pConsultCache) {
      try {
        Collection cached = (Collection) getCache().get(key);
        if (cached != null) {
          if (isLoggingDebug())
            logDebug("filterCollection: cached collection for " + key);
          return cached;
        }
      }
      catch (Exception exc) {
        throw new FilterException(exc);
      }
    }
    Collection filtered = generateFilteredCollection(pUnfilteredCollection,
                                                     pCollectionIdentifierKey, pProfile);
    if (pUpdateCache && filtered != null)
      getCache().put(key, filtered);
    return filtered;
  }

  /** The extra parameters of the current filterCollection call, or null */
  protected Map getExtraParameters() {
    return (Map) sExtraParameters.get();
  }

  /**
   * A new empty collection of the same class as the given one, or an
   * ArrayList if that class cannot be made.
   */
  protected Collection generateNewCollectionObject(Collection pCollection)
  {
    try {
      return (Collection) pCollection.getClass().getDeclaredConstructor().newInstance();
    }
    catch (Exception exc) {
      if (isLoggingDebug())
        logDebug(FilterConstants.COLLECTION_TYPE_UNDETERMINED + ": " + pCollection.getClass().getName());
      return new ArrayList();
    }
  }
}
