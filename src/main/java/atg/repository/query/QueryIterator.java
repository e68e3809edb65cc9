package atg.repository.query;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
* 
* This utility class implements an Iterator interface to retrieve query results in batches
* and optimizes retrieval of query results by using batch records retrieval. The object
* is initialized with all query parameters, and it internally executes the query to 
* retrieve results. When all current results are iterated over, it executes the same query,
* but adds range condition of sort property (which is part of the iterator bootstrap) to predicate. 
* The results of the query are stored internally and returned one by one to the application on 
* every 'next' call. If an exception happens during query execution, the internal results set is
* nullified, so that underlying code does not attempt second retrieval.  
* 
* Specifics:
*
* mQueryOptions keeps track of the query options that is used internally.  The starting index is set to 0 and
* the maximum results returned is set to the size of the batch.  It also uses sort directives for the sort property
*
* mCurrentResults  - keeps track of the current set of results for this query.
* mCurrentIndex - keeps track of the current index in the current set of results we are traversing
*
*/

public class QueryIterator
  implements Iterator
{
    //---------------------------------------------------------------------------
  // Constants
  //---------------------------------------------------------------------------
	/**
	 * the version string of the class.
	 */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/QueryIterator.java#2 $$Change: 651448 $";
  
  /**
   * a default batch size.
   */
  final static int DEFAULT_BATCH_SIZE = 1000;

  /**
   * the view we are executing the query on.
   */
  RepositoryView mView;
  
  /**
   * the query we are executing.
   */
  Query mQuery;
  
  /**
   * the size of each batch of results.
   */
  int mBatchSize;
  
  /**
   * the name of the property we are sorting on.
   */
  String mSortProperty;
  
  /**
   * the current set of results.
   */
  RepositoryItem[] mCurrentResults;
  
  /**
   * the current index within mCurrentResults we are in.
   */
  int mCurrentIndex = 0;
  
  /**
   * the query options to use internally.
   */
  QueryOptions mQueryOptions;
  
  /**
   * Constructor for the query iterator.  Pass in a pQuery to execute on the pView with each batch size not
   * exceeding pBatchSize.
   * @param pView the RepositoryView on which to execute the query.
   * @param pQuery the query to execute.
   * @param pSortProperty a sort property on which to make the query
   * @param pBatchSize the size of each batched query.
   */
  public QueryIterator(RepositoryView pView, Query pQuery, 
		       String pSortProperty, int pBatchSize)
  {
    // This form leaves the uncachedItems option untouched and allows the query to be cached.
    this (pView, pQuery, pSortProperty, pBatchSize, false, false, false);
  }

  /**
	* @param pView the RepositoryView on which to execute the query.
	* @param pQuery the query to execute.
	* @param pSortProperty a sort property on which to make the query
   * @param pBatchSize the size of each batched query.
   * @param pUncachedItems If set to true, will trigger the query to add all non-cached repository items which thus will
   * be uncached via the repository ItemManager.
   * @param pDoNotCacheQuery whether the query results should not be cached.
	* 
   */
  public QueryIterator(RepositoryView pView, Query pQuery, 
		       String pSortProperty, int pBatchSize, 
		       boolean pUncachedItems, 
		       boolean pDoNotCacheQuery) {
    // This form always applies pUncachedItems to the options.
    this (pView, pQuery, pSortProperty, pBatchSize,
	  pUncachedItems, true, pDoNotCacheQuery);
  }

  /**
   * Protected constructor allows a pSetUncachedItems parameter.
   */
  protected QueryIterator(RepositoryView pView, Query pQuery, 
			  String pSortProperty, int pBatchSize, 
			  boolean pUncachedItems,
			  boolean pSetUncachedItems,
			  boolean pDoNotCacheQuery)
  {
    mView = pView;
    mQuery = pQuery;
    mSortProperty = pSortProperty;
    mBatchSize = pBatchSize;
    
    // Batching depends on the ascending sort: each later batch asks for values greater than the
    // last one seen. Items that share a batch's last sort value but were not returned in it are
    // never fetched, so the sort property needs distinct values.
    SortDirectives sd = new SortDirectives ();
    // sort ascending on the sort property
    sd.addDirective (new SortDirective (pSortProperty, SortDirective.DIR_ASCENDING));
    // The starting index stays 0 for every batch, because the range condition, not an offset,
    // moves through the results. Each query returns at most mBatchSize items.
    mQueryOptions = new QueryOptions (0, mBatchSize, sd, null);
    if (pSetUncachedItems)
      mQueryOptions.setUncachedItems (pUncachedItems);
    mQueryOptions.setDoNotCacheQuery (pDoNotCacheQuery);

    try {
      // A failed first query leaves mCurrentResults null, so hasNext is false from the start.
      mCurrentResults = mView.executeQuery(pQuery, mQueryOptions);
    } catch (RepositoryException exc) {
      exc.printStackTrace();
      mCurrentResults = null;
    }
  }


  /**
   * Tests if this iterator has more elements. If current queries results has been processed and there are more query 
   * results remaining, a new query is submitted
   *
   * @return true if this iterator has more elements.
   */
  public boolean hasNext()
  {
	// A new batch is fetched only when the current one is used up and results are not null.
	if (mCurrentResults != null && mCurrentIndex >= mCurrentResults.length) fetchNext();
	return (mCurrentResults != null && mCurrentIndex < mCurrentResults.length);
  }

  /**
   * Returns the next element in the interation.
   *
   * @return object - the next element in the iteration.
   */
  public Object next()
  {
    if (!hasNext ())
      throw new NoSuchElementException ("No more elements in query: " + mQuery);
    // Reads the current item, then advances.
    return mCurrentResults [mCurrentIndex ++];
  }

  /**
   * Not supported
   */
  public void remove() {
    throw new UnsupportedOperationException();
  }

  /**
   * fetchNext is called every time we must retrieve more values.  When we fetch the
   * next set of values we modify the query to look like this:
   * <br>(query) AND (sort_property > last_value_set)
   * <br>execute this query and replace the current results with its result
   * <br>in short when hasNext wants more values this method will be called.
   */
  void fetchNext(){
	if (mCurrentResults != null) {
      // Create new query, using the old query.
      try {
	QueryBuilder qb = mView.getQueryBuilder ();
	// comparison operator 7: greater than
	Query [] aq = { mQuery, qb.createComparisonQuery
	    (qb.createPropertyQueryExpression (mSortProperty),
	     qb.createConstantQueryExpression (getLastSortValue ()),
	     7)};
	Query toRun = qb.createAndQuery (aq);
	mCurrentResults = mView.executeQuery (toRun, mQueryOptions);
      } catch (RepositoryException exc) {
	// A failure ends iteration: with null results hasNext stays false and no further fetch is
	// tried. As in the constructor, the exception is printed.
	exc.printStackTrace();
	mCurrentResults = null;
      }
    }
    // Reset even when no fetch happens, so the index starts at the head of whatever batch is now
    // current.
    mCurrentIndex = 0;
  }

  /**
   * retrieves the sort value of the last element in mCurrentResults (list of current batch of results).
   *
   * @return Object - the sort value of the last element in the current results.
   */
  Object getLastSortValue ()
  {
    // Requires a non-empty current batch.
    RepositoryItem i = mCurrentResults [mCurrentResults.length - 1];
    return i.getPropertyValue (mSortProperty);
  }
}
