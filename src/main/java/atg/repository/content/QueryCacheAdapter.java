package atg.repository.content;

import atg.service.cache.CacheAdapter;

/**
 * This class passes the query of a cache key to the view and
 * returns the result. Subclasses may override this to return
 * more specialized objects.
 *
 */
public class QueryCacheAdapter implements CacheAdapter {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/QueryCacheAdapter.java#2 $$Change: 651448 $";

  /** this is the view for which this query is being instantiated */
  ContentRepositoryView mView;

  //-------------------------------------
  /** trivial constuctor */
  public QueryCacheAdapter() {
  }
  //-------------------------------------
  public void initialize(ContentRepositoryView pView) {
    mView = pView;
  }
  //-------------------------------------
  /**
   * This method performs a query for a given view.
   */
  public Object getCacheElement(Object pKey) throws Exception {
    if (mView != null) {

      // run the key's query on the view.
      QueryCacheKey qck = (QueryCacheKey)pKey;
      // Keys must be QueryCacheKey instances, or the cast throws ClassCastException.
      Object o = mView.performQuery(qck.getQuery(), qck.getStartIndex(), qck.getEndIndex(),
                                    qck.getSortDirectives() );
      // Boolean.FALSE stands in for a null result, so readers of the cache must treat it as empty.
      if (o == null) {
        // cache a marker for an empty result
        return Boolean.FALSE;
      } else
        return o;
    } else {
      // Without initialize, no view is set and every lookup returns null.
      return null; 
    }
  }
 
  /**
   * The result has the same length and order as the keys. A null key array gives null.
   */
  public Object[] getCacheElements(Object[] pKeys) throws Exception {
    if (pKeys != null) {
      int length = pKeys.length;
      Object [] elements = new Object[length];
      for (int c = 0; c < length; c++) 
        elements[c] = getCacheElement(pKeys [c]);
      return elements;
    } else {
      return null;
    }
  }

  public int getCacheKeySize(Object key) {
    return 0;
  }
  
  public int getCacheElementSize(Object element, Object key) {
    return 0;
  }
  
  public void removeCacheElement(Object element, Object key) {
  }  
}
