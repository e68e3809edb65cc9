package atg.repository;

/**
 * The RepositoryView interface describes the functionality associated with
 * The atg repositories. The acceptable queries against the given view are
 * defined by the view itself.
 *
 *
 * This interface defines several types of application-level query methods.
 * These can be invoked with an intermediate QueryBuilder object, specifying
 * search conditions which should then be compiled to a Query object before
 * passing to the method.
 *
 * <p>null queries should return all items in the view. In this case, sorting
 * directives should be applied, if provided.
 *
 */
public interface RepositoryView {
/**
 * All executeQuery overloads describe one operation with defaults filled in: a missing starting
 * index means 0, a missing ending index means -1 (to the end), and missing sort directives mean
 * unsorted, as passing null does. Indexes are zero-based, and executeCountQuery ignores paging.
 */
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/RepositoryView.java#2 $$Change: 651448 $";

    /**
     * Gets the name of this RepositoryView.
     **/
  public String getViewName();


  /**
   * Gets the itemDescriptor for this view.  Many RepositoryViews are
   * associated with an itemDescriptor, but this is an optional parameter.
   * There are many types of views that deal with <b>aggregates </b> of items
   * of multiple types such that a single itemDescriptor
   * cannot be associated with the view.
   * @exception RepositoryException if any error occurs while loading the
   * item descriptor.
   **/
  public RepositoryItemDescriptor getItemDescriptor()
   throws RepositoryException;


  /**
   * Returns a QueryBuilder that can be used to build new
   * queries against this view.
   *
   * @return a QueryBuilder that can be used to build new
   * queries against this view.
   */
  public QueryBuilder getQueryBuilder();


  /**
   * Converts the query into a RepositoryItem Array.
   *
   * @param pQuery the query object specifying which items to return
   */
  public RepositoryItem[] executeQuery (Query pQuery)
    throws RepositoryException;



  /**
   * Executes the query and returns the items in the given list sorted
   * as specified by the sortDirectives object
   *
   * @param pSortDirectives passing null should have the same behavior as the
   * above version without a sortDirectives.
   */
  public RepositoryItem[] executeQuery (Query pQuery,
                                        SortDirectives pSortDirectives)
    throws RepositoryException;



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
    throws RepositoryException;






  /**
   * Converts the query into an Collection of RepositoryItem objects sorted by sortDirectives
   *
   * @param pStartingIndex the result number to start with.  Results are indexed from 0
   * @param pSortDirectives passing null should have the same behavior as the
   * version without a sortDirectives.
   *
   * @return An array of repositoryItem objects which result from this query
   *
   */
  public RepositoryItem[] executeQuery (Query pQuery,
                                        int pStartingIndex,
                                        SortDirectives pSortDirectives)
    throws RepositoryException;






  /**
     * Converts the query into an Collection of RepositoryItem objects in queryDescriptor order
     *
     * @param pStartingIndex the result number to start with.  Results are indexed from 0
   * @param pEndingIndex the result number to end with.  An endingIndex of -1 means go to the end of the results
   *
     * @return An array of repositoryItem objects which result from this query
     *
     */
  public RepositoryItem[] executeQuery (Query pQuery,
                                        int pStartingIndex,
                                        int pEndingIndex)
    throws RepositoryException;






  /**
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
    throws RepositoryException;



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
    throws RepositoryException;



   /**
     * Executes a query on this view and returns a count of the number of
     * items that would be returned were it not for the use of paging
     * (i.e. startingIndex and endingIndex)
     *
     */
  public int executeCountQuery(Query pQuery)
    throws RepositoryException;

}
