package atg.repository.content;

import atg.beans.NotSerializable;
import atg.service.cache.Cache;

/**
 * This class represents a cache for content query results. It
 * is specialiced on a per-repository basis so that defaults and 
 * behavior can be easily overridden.
 *
 */
public class QueryCache extends Cache implements NotSerializable {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/QueryCache.java#2 $$Change: 651448 $";
  
  /** cache default size */
  public static final int MAXIMUM_CACHE_ENTRIES = 1000;

  //-------------------------------------
  /** default constructor */
  public QueryCache() {
    // The 1000-entry default is set at construction. A maximumCacheEntries value configured later
    // replaces it.
    setMaximumCacheEntries(MAXIMUM_CACHE_ENTRIES);
  }
  //-------------------------------------
  /**
   * This method installs a standard cacheAdapter for the given
   * content repository view.
   */
  public void initialize(ContentRepositoryView pView) {
    // The adapter is bound to one view, so every cache miss runs its query against that view.
    QueryCacheAdapter adapter = new QueryCacheAdapter();
    adapter.initialize(pView);
    setCacheAdapter(adapter); 
  }
}
