package atg.adapter.composite.query;

import atg.adapter.composite.CompositeRepository;
import atg.adapter.composite.CompositeView;
import atg.adapter.composite.Utils;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.query.MatchIdQuery;

/** 
 * Composite Match Id Query
 */

public class CompositeMatchIdQuery extends MatchIdQuery implements CompositeQuery {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/query/CompositeMatchIdQuery.java#2 $$Change: 651448 $";

  /** Constructor **/
  
  public CompositeMatchIdQuery (CompositeQueryBuilder pBuilder, String[] pIds) {
    // The ids are passed unchanged to MatchIdQuery.
    super(pBuilder,pIds);
  }

  /** Get the composite repository (which is the builder's composite repository). */

  public CompositeRepository getCompositeRepository () { return (((CompositeQueryBuilder)getBuilder()).getCompositeRepository()); }

  /* Is this query degenerate? **/
  
  boolean mDegenerate=false;

  /**
   * Callers must check this before calling evaluate, which throws for degenerate queries.
   */
  public boolean isDegenerate() { return (mDegenerate); }

  /** 
   * Get the composite view on which this query executes
   */
  
  public CompositeView getCompositeView() { return (((CompositeQueryBuilder)getBuilder()).getCompositeView()); }

  //------------------------------------------------------------------------------------------
  // Query Execution.
  //------------------------------------------------------------------------------------------

  //-------------------------------------
  // View on which this query will be executed. 

  RepositoryView mExecutionView;

  /** Set the view on which this query will be executed. **/
  
  public void setExecutionView (RepositoryView pExecutionView) { mExecutionView=pExecutionView; }

  /** Get the view on which this query will be executed. **/

  public RepositoryView getExecutionView () {return (mExecutionView); }

  //-------------------------------------
  // Query to be executed.

  Query mExecutionQuery;

  /** Set query to be executed on execution view */

  public void setExecutionQuery (Query pExecutionQuery) {mExecutionQuery=pExecutionQuery;}

  /** Get query to be executed on execution view */

  public Query getExecutionQuery () {return (mExecutionQuery);}

  //-------------------------------------------------------------------------------
  // Is the super type for all of the items in the resultset the wrapped item
  // ie. primary item being wrapped?  Always the case for a match id query.

  public boolean isAllItemsFromPrimaryDescriptor() { return (true);}

  //-------------------------------------
  /** 
   * Execute the query.  Uses the execution query and execution view.
   * The items that are returned from the underlying repository need to be wrapped as 
   * composite items in order to be returned from this query.
   */
  
  public final RepositoryItem[] evaluate(QueryOptions pQueryOptions) throws RepositoryException{

    // The execution view and execution query must be set before evaluate runs, since both are used
    // below without null checks.
    if (isDegenerate()) throw new RepositoryException("Don't call evaluate on degenerate queries");

    // A match id query runs entirely in one view, so there is no view-spanning path here.
    if (isLoggingDebug()) debug("query : "+toString()+" does not span views",8);

    // Wrap the query options.  If item paths are specified in the query options,
    // their properties are composite properties.
    
    QueryOptions wrappedQueryOptions = Utils.getWrappedQueryOptions(pQueryOptions,
                                                                    getCompositeView(),
                                                                    getExecutionView());

    // Execute the query against the repository.

    RepositoryItem[] items = getExecutionView().executeQuery(getExecutionQuery(),wrappedQueryOptions);

    // A match id query only returns items of the primary descriptor
    // (isAllItemsFromPrimaryDescriptor is always true), so the results are wrapped directly
    // without a primary item lookup.
    RepositoryItem ret[];
    if (isLoggingDebug()) debug("all items from query: "+getExecutionQuery()+" are from the primary view.  skipping result set processing",8);

    // Create a composite item wrapper for each item in the repository resultset.
    ret  = CompositeRepository.createCompositeItems(items,
                                                    ((CompositeQueryBuilder)getBuilder()).getCompositeView().
                                                     getCompositeItemDescriptor());

    // Wrap the sort properties and apply sort to the query results.

    return (Utils.sortItems(pQueryOptions,wrappedQueryOptions,ret));
  }

  //------------------------------------------------------------------------------------------
  // Logging Debug helpers

  /** Utility method to check for debug logging on the underlying composite repository. */

  public boolean isLoggingDebug() {
    // Debug logging follows the setting of the composite repository reached through the builder.
    return (getCompositeRepository().isLoggingDebug());
  }

  /** Utility debug logging */

  public void debug(String pMsg,
                    int    pLevel) {
    getCompositeRepository().debug(pMsg,pLevel);
  }



}
