package atg.repository;

import atg.core.util.ResourceUtils;
import atg.repository.query.QueryCache;
import atg.repository.query.QueryDependency;
import atg.repository.query.QueryDescriptorImpl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This abstract class provides default implementations for many of the
 * methods on RepositoryView.
 *
 */

public abstract class RepositoryViewImpl
  implements NamedQueryView {
  /**
   * Every executeQuery overload ends in executeQuery(Query, QueryOptions). That method chooses
   * between the query cache and executeUncachedQuery, then notifies listeners.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryViewImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Names of the resource bundle from which messages are gotten.
   **/
  public static final String RESOURCE_BUNDLE_NAME = "atg.repository.RepositoryResources";
  //-------------------------------------
  protected QueryCache mCache = new QueryCache(this);

  /**
   * Returns the internal cache for this querying interface.  This can be used
   * to  examine, monitor or modify the behavior of this cache.
   *
   */
  public QueryCache getCache(){
    // The size and timeout settings below are stored on this cache, not on the view.
    return mCache;
  }


  /**
   * Property: ViewName
   **/
  String mViewName;

  /**
   * Sets the name of this RepositoryView.
   **/
  public void setViewName(String pViewName) {
    mViewName = pViewName;
  }

  /**
   * Gets the name of this RepositoryView.
   **/
  public String getViewName() {
    return mViewName;
  }

  //-------------------------------------

  /**
   * Property: Repository
   **/
  Repository mRepository;

  /**
   * Sets the Repository for which this RepositoryView works.
   **/
  public void setRepository(Repository pValue) {
    mRepository = pValue;

    // A repository that is not a RepositoryImpl leaves mRepositoryImpl as it was. If it is still
    // null, isLoggingDebug reports false.
    if ( mRepository instanceof atg.repository.RepositoryImpl)
      mRepositoryImpl = (atg.repository.RepositoryImpl)mRepository;
  }

  /**
   * Gets the Repository for which this RepositoryView works.
   **/
  public Repository getRepository() {
    return mRepository;
  }

  //-------------------------------------

  /**
   * Property: ItemDescriptor
   **/
  RepositoryItemDescriptor mItemDescriptor;

  /**
   * Sets the item descriptor of this view
   **/
  public void setItemDescriptor (RepositoryItemDescriptor pValue) {
    mItemDescriptor = pValue;
  }

  /**
   * Gets the item descriptor of this view.  Some views have no such
   * notion because they do not act on a specific descriptor.
   **/
  public RepositoryItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  /**
   * Returns a boolean that indicates whether or not this RepositoryView caches
   * queries, i.e. whether the query cache size is non-zero. A query will be
   * cached if this property is true and the query options do not disable caching.
   **/
  public boolean getCacheQueries() {
    // A size of zero turns caching off for every query, whatever its options say.
    return getQueryCacheSize() != 0;
  }

  /**
   * Sets the maximum size of queries that this RepositoryView caches.
   **/
  public void setQueryCacheSize(int pQueryCacheSize) {
    getCache().setQueryCacheSize(pQueryCacheSize);
  }

  /**
   * Gets the maximum size of queries that this RepositoryView caches.
   **/
  public int getQueryCacheSize() {
    return getCache().getQueryCacheSize();
  }

  /**
   * Sets the expire timeout for queries that this view caches, in milliseconds.
   **/
  public void setQueryExpireTimeout(long pQueryExpireTimeout) {
    getCache().setQueryExpireTimeout(pQueryExpireTimeout);
  }

  /**
   * Gets the expire timeout for queries that this view caches, in milliseconds.
   **/
  public long getQueryExpireTimeout() {
    return getCache().getQueryExpireTimeout();
  }



  /**
   * Map of NamedQuery objects;  -- one per named query  with this RepositoryView
   **/
  Map mNamedQueryMap = new HashMap(3);
  /**
   * Adds a NamedQuery specifiying a name and a QueryDescriptor object
   *
   * @param pQueryName a non-null name of the query
   * @param pDescriptor a non-null QueryDescriptor object for the given name.
   *
   **/
  public synchronized void addNamedQuery( String pQueryName,
                                          QueryDescriptor pDescriptor ) {
    // Null names or descriptors are ignored rather than rejected, and an existing entry with the
    // same name is replaced.
    if ( pQueryName == null || pDescriptor == null )
     return;
    synchronized (mNamedQueryMap) {
      mNamedQueryMap.put ( pQueryName, pDescriptor );
    }
  }

  public synchronized void removeNamedQuery( String pQueryName) {
    if ( pQueryName == null)
      return;
    // Only this view's own map changes. A name still defined on the parent view's descriptor stays
    // resolvable through getQueryDescriptor.
    synchronized (mNamedQueryMap) {
      mNamedQueryMap.remove( pQueryName );
    }
  }

  /**
   * Converts the query into a RepositoryItem Array.
   *
   * @param pQuery the query object specifying which items to return
   */
  public RepositoryItem[] executeQuery (Query pQuery)
    throws RepositoryException{
      // startingIndex to 0, endingIndex to -1 and sort directives to null
    return executeQuery(pQuery, 0, -1, null);
  }

  /**
   * Executes the query and returns the items in the given list sorted
   * as specified by the sortDirectives object
   *
   * @param pSortDirectives passing null should have the same behavior as the
   * above version without a sortDirectives.
   */
  public RepositoryItem[] executeQuery (Query pQuery,
                                        SortDirectives pSortDirectives)
    throws RepositoryException {

    // startingIndex to 0 and endingIndex to -1
    return executeQuery(pQuery, 0, -1, pSortDirectives);
  }



  /**
   * Converts the query into an Collection of RepositoryItem objects in queryDescriptor order
   *
   * @param pStartingIndex the result number to start with.  Results are indexed from 0
   *
   * @return An array of repositoryItem objects which result from this query
   *
   */
  public RepositoryItem[] executeQuery (Query pQuery,
                                        int pStartingIndex)
    throws RepositoryException{

    // endingIndex to -1
    return executeQuery(pQuery, pStartingIndex, -1, null);
  }






  /**
   * Converts the query into an Collection of RepositoryItem objects in queryDescriptor order
   *
   * @param pStartingIndex the result number to start with.  Results are indexed from 0
   *
   * @return An array of repositoryItem objects which result from this query
   *
   */
  public RepositoryItem[] executeQuery (Query pQuery,
                                        int pStartingIndex,
                                        SortDirectives pSortDirectives)
    throws RepositoryException{

    return executeQuery(pQuery, pStartingIndex, -1, pSortDirectives);
  }






  /**
   * Converts the query into an Collection of RepositoryItem objects in queryDescriptor order
   *
   * @param pStartingIndex the result number to start with.  Results are indexed from 0
   * @param pEndingIndex the result number to end with.  An endingIndex of -1 means all
   *
   * @return An array of repositoryItem objects which result from this query
   *
   */
  public RepositoryItem[] executeQuery (Query pQuery,
                                        int pStartingIndex,
                                        int pEndingIndex)
    throws RepositoryException{

    // sort directives to null
    return executeQuery(pQuery, pStartingIndex, pEndingIndex, null);

  }



  /**
   * Generic query factory for this view.
   *
   * @return a query builder which will create queries suitable to be executed
   * against this view.
   *
   */
  public abstract QueryBuilder getQueryBuilder();


  /**
   *
   * Converts the query into an Collection of RepositoryItem objects sorted by sortDirectives
   *
   * @param pStartingIndex the result number to start with.  Results are indexed from 0
   * @param pEndingIndex the result number to end with.  An endingIndex of -1 means go to the end of the results
   * @param pSortDirectives passing null should have the same behavior as the
   * above version without a sortDirectives.
   *
   * @return An array of repositoryItem objects which result from this query
   *
   */
  public RepositoryItem[] executeQuery (Query pQuery,
                                        int pStartingIndex,
                                        int pEndingIndex,
                                        SortDirectives pSortDirectives)
    throws RepositoryException {
     // The overloads above all reach the QueryOptions form through this call.
     return executeQuery(pQuery,
                         new QueryOptions(pStartingIndex, pEndingIndex,
                                          pSortDirectives, null));
  }

  /**
   * Converts the query into an Collection of RepositoryItem objects sorted by sortDirectives
   *
   * @param pQueryOptions object which encapsulates the all optional query parameters to sort, restrict,
   * page through, and retrieve the results
   *
   * @return An array of repositoryItem objects which result from this query
   *
   */
  public RepositoryItem[] executeQuery (Query pQuery,
                                        QueryOptions pQueryOptions)
    throws RepositoryException {

    RepositoryItem[] results;

    // Null options fall back to the defaults 0, -1 and no directives. That call comes back here
    // with non-null options, so the recursion ends after one step.
    if (pQueryOptions == null) {
      results = executeQuery(pQuery);
    } else if (getCacheQueries() && !pQueryOptions.getDoNotCacheQuery() ) {
      // query is to be cached so let the cache object handle returning the data
      results = getCache().executeCachedQuery(pQuery, pQueryOptions);
    }
    else {
      // Reached when the cache size is zero or the options ask not to cache.
      results = executeUncachedQuery(pQuery, pQueryOptions);
    }

    // without options the delegated call has already sent the event
    if ( mQueryListeners != null && pQueryOptions != null )
      sendQueryEvent(pQuery, pQueryOptions, results);
    return results;
  }

  /**
   * Adds a new named query to this View
   *
   * @param pQueryName a String name of the query
   * @param pQuery a Query object
   *
   */
  public void createNamedQuery (String pQueryName,
                                Query pQuery) {
      // verify the query and name are not null
    if (pQueryName == null) {
      // The argument name fills the createNamedNullArgs message, so the two null cases give
      // distinct errors.
      Object[] createArgs = {"query name"};
      throw new IllegalArgumentException(fillInArgs(getResource("createNamedNullArgs"), createArgs));
    }
    if (pQuery == null) {
      Object[] createArgs = {"query"};
      throw new IllegalArgumentException(fillInArgs(getResource("createNamedNullArgs"), createArgs));
    }

    // The name is kept both as the map key and inside the descriptor, and an existing entry with
    // that name is replaced.
    QueryDescriptor queryDesc = new QueryDescriptorImpl (pQueryName, pQuery);
    addNamedQuery(pQueryName, queryDesc);
  }

  /**
   * Returns the Query object with the name passed in, or null if the Query
   * cannot be found.
   **/
  public Query getNamedQuery(String pQueryName) {
    if(pQueryName == null)
      return null;
    // The lookup falls through to the parent item descriptor's view, so named queries defined
    // there are found too.
    QueryDescriptor queryDesc = getQueryDescriptor(pQueryName);
    if(queryDesc != null)
      return queryDesc.getQuery();
    return null;
  }

  /**
   * Get the query name associated with the Query object which was passed in.
   * If the Query object was not found, null is returned.
   * Note that there may be several names associated with the same Query
   * object. In this case, the first one found is returned.
   **/
  public String getQueryName(Query pQuery) {
    if (pQuery == null)
      return null;

    // Queries are matched with equals(), not identity. When several names map to equal queries,
    // HashMap iteration order decides which name is returned.
    synchronized (mNamedQueryMap) {
      Set entries = mNamedQueryMap.entrySet();
      for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
        Map.Entry entry = (Map.Entry)iter.next();
        if (entry.getValue() == null)
          continue;
        QueryDescriptor desc = (QueryDescriptor)entry.getValue();
        if (desc.getQuery() != null &&
            desc.getQuery().equals(pQuery))
          return (String)entry.getKey();
      }
    }

    // if here then not found and if we are on an item descriptor, see if this name is implemented by the item
    //  descriptor of the parent repository view
    if (!(getItemDescriptor() instanceof RepositoryItemDescriptorContainer)) {
      return null;
    }
    // The search climbs the parent chain, because the parent view's getQueryName may in turn ask
    // its own parent.
    RepositoryItemDescriptorContainer container = (RepositoryItemDescriptorContainer)getItemDescriptor();
    RepositoryItemDescriptor parentItemDescriptor = container.getParentItemDescriptor();
    if (parentItemDescriptor == null) {
      return null;
    }
    RepositoryView parentView = parentItemDescriptor.getRepositoryView();
    if (!(parentView instanceof NamedQueryView)) {
      return null;
    }
    NamedQueryView namedParentView = (NamedQueryView)parentView;
    return namedParentView.getQueryName(pQuery);
  }


  /**
   * get the array of the names of all of the named Queries
   */
  public String[] getNamedQueryNames() {
    // Returns a new array, zero-length for an empty map. Names defined only on a parent view are
    // not included.
    synchronized (mNamedQueryMap) {
      return (String[]) mNamedQueryMap.keySet().toArray(new String[0]);
    }
  }


  /**
   * get the QueryDescriptor associated with the given query name
   */
  public QueryDescriptor getQueryDescriptor (String pQueryName) {
    if ( pQueryName == null) return null;
   QueryDescriptor ret = null;
   synchronized (mNamedQueryMap) {
     ret = (QueryDescriptor) mNamedQueryMap.get (pQueryName );
   }

   // A name defined on this view shadows the same name on the parent view.
   if (ret != null)
     return ret;


    // if here then not found and if we
    // are on an item descriptor, see if this name is implemented by the item descriptor
    //  of the parent repository view
    if (!(getItemDescriptor() instanceof RepositoryItemDescriptorContainer)) {
      return null;
    }
    RepositoryItemDescriptorContainer container = (RepositoryItemDescriptorContainer)getItemDescriptor();
    RepositoryItemDescriptor parentItemDescriptor = container.getParentItemDescriptor();
    if (parentItemDescriptor == null) {
      return null;
    }
    RepositoryView parentView = parentItemDescriptor.getRepositoryView();
    if (!(parentView instanceof NamedQueryView)) {
      return null;
    }
    NamedQueryView namedParentView = (NamedQueryView)parentView;
    return namedParentView.getQueryDescriptor(pQueryName);
  }

    /**
     * Executes a query against this repository view and returns a count of the number of
     * items that would be returned were it not for the use of paging (i.e. startingIndex and endingIndex)
     * @param pQuery the given query.
     * @return An int representing the number of items that match the given query
     */
   public abstract int executeCountQuery(Query pQuery)
      throws RepositoryException;






/**
   * This method is used to execute a query and return the items sorted
   * as specified by the query options.  This method is used by the cache when no
   * matching results are found.
   */
  public abstract RepositoryItem[] executeUncachedQuery(Query pQuery,
                 QueryOptions pQueryOptions) throws RepositoryException;

  /**
   * Executes a query with the given parameter values.  The default
   * implementation does not support parameters and always throws
   * UnsupportedFeatureException.
   */
  public RepositoryItem[] executeUncachedQuery(Query pQuery,
                 QueryOptions pQueryOptions, Object[] pParameterValues)
                                              throws RepositoryException{

    // This base version rejects every call, whatever parameter values are given.
    throw new UnsupportedFeatureException(getResource("parametersNotSupported"));
  }



  /**
   * Removes the entire contents of the query cache.
   **/
  public void invalidateQueryCache() {
    // invalidate all queries..
    getCache().invalidate();
  }

  /**
   * Scans the list of dependencies for a query and returns false if any
   * of them is not cacheable.
   */
  public boolean canCacheQuery (List pDependencies ) {

    // examine all of the dependencies to determine if any are not cacheable.

    for (int queryDependency = 0; queryDependency < pDependencies.size(); queryDependency++) {
      // pDependencies must be non-null and hold only QueryDependency objects. An empty list counts
      // as cacheable.
      QueryDependency dep = (QueryDependency)pDependencies.get(queryDependency);
      if (!dep.isCacheable()) {
        return false;
      }
    }

    return true;
  }

  /**
   * Expunge the referenced query from the result cache.
   **/
  public void removeQueryDependency(QueryDependency pList) {
    getCache().removeQueryDependency(pList);
  }

  boolean isLoggingDebug() {
    if (mRepositoryImpl != null) {
      return mRepositoryImpl.isLoggingDebug();
    }
    else
      return false;
  }

  //-------------------------------------
  // Local store of repository where we don't have to cast.
  // We usually need the implementation and we can cut
  // down on casts if we do it once.
  atg.repository.RepositoryImpl mRepositoryImpl;
  //=======================================================================
  void logDebug(String pMessage) {
    // Requires mRepositoryImpl to be set, so guard calls with isLoggingDebug, which is false when
    // it is not.
    mRepositoryImpl.logDebug(pMessage);
  }
  //=======================================================================
  String getResource (String pMessage) {
    return ResourceUtils.getMsgResource(pMessage, RESOURCE_BUNDLE_NAME, null);
  }
  //=======================================================================
  String fillInArgs(String pMessage, Object[] pArgs) {
    return MessageFormat.format(pMessage, pArgs);
  }

  /**
   * Stays null while nobody listens, so executeQuery can skip building events with a single null
   * check.
   */
  ArrayList mQueryListeners = null;


  /**
   * Uses the same lock on this view that sendQueryEvent takes to copy the list. Adding a listener
   * twice makes it notified twice.
   */
  public synchronized void addQueryListener ( QueryListener pListener ) {
    if ( mQueryListeners == null )
      mQueryListeners = new ArrayList();
    mQueryListeners.add ( pListener );
  }
  public synchronized void removeQueryListener ( QueryListener pListener ) {
    if ( mQueryListeners == null ) return;
    // Removes only the first occurrence of a listener added more than once.
    mQueryListeners.remove ( pListener );
    // The list goes back to null when emptied, which keeps the null checks meaningful.
    if (mQueryListeners.size()==0)mQueryListeners=null;
  }
  public List getQueryListeners ( ) {
    // Returns the live list, or null when there are no listeners.
    return mQueryListeners;
  }

  /**
   * createas a query event and sends it to supplied queryListeners ( if there are any )
   */
  public void sendQueryEvent( Query pQuery, QueryOptions pQueryOptions, RepositoryItem [] pResults) {
    // This unlocked check skips the lock when nobody listens. It is repeated under the lock
    // because the last listener may have been removed in between.
    if ( mQueryListeners != null) {
      ArrayList l;
      synchronized ( this ) {
       if (mQueryListeners == null) return;
        l = (ArrayList) mQueryListeners.clone(); // reduce thread contention
      }
      QueryEvent e;
      String[] resultIds = null;
      // Ids follow result order. Null results give a null id array, not an empty one.
      if (pResults != null)
      {
          resultIds = new String[pResults.length];
          for (int i=0; i<pResults.length; i++)
          {
              resultIds[i] = pResults[i].getRepositoryId();
          }
      }
      // pQueryOptions must be non-null here. Named queries are reported by name with the flag
      // true, and other queries by their representation with false.
      if (getQueryName(pQuery)!= null) {
        e = new QueryEvent ( this, this, getQueryName(pQuery),
                             pQueryOptions.getStartingIndex(),
                             pQueryOptions.getEndingIndex(),
                             resultIds, true );
      }
      else {
        e = new QueryEvent ( this, this, pQuery.getQueryRepresentation(),
                             pQueryOptions.getStartingIndex(),
                             pQueryOptions.getEndingIndex(),
                             resultIds, false );
      }

      // Listeners run on the copy outside the lock, so adding or removing listeners during
      // notification does not affect this round.
      int size = l.size();
     for (int i=0; i<size; i++) {
       QueryListener cl = (QueryListener)l.get(i);
       cl.queryExecuted ( e );
     }
    }
  }

}
