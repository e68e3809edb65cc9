package atg.adapter.composite.query;

import atg.adapter.composite.CompositeRepository;
import atg.adapter.composite.CompositeView;
import atg.adapter.composite.Utils;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.query.NotQuery;
import atg.repository.query.QueryImpl;

/** Negating Subquery **/

public class CompositeNotQuery 
  extends NotQuery
  implements CompositeQuery, NegateableQuery, ViewSpanQuery {
  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/query/CompositeNotQuery.java#2 $$Change: 651448 $";

  //------------------------------------------------------------------------------------------
  // Helpers
  //------------------------------------------------------------------------------------------

  /** Get the composite repository (which is the builder's composite repository). */

  public CompositeRepository getCompositeRepository () { return (((CompositeQueryBuilder)getBuilder()).getCompositeRepository()); }

  /** Get the element as a composite query, or null if it isn't one. */

  public CompositeQuery getCompositeElement () { 
    // A non-composite element gives null; the callers below then treat the query as degenerate,
    // not all from the primary descriptor, and without an execution view.
    if (! (getElement() instanceof CompositeQuery)) return (null);
    return ((CompositeQuery)getElement()); }

  //-------------------------------------
  // Are all of the result items from the primary item descriptor?

  public boolean isAllItemsFromPrimaryDescriptor() { 
    CompositeQuery compQuery = getCompositeElement();
    // The answer is delegated to the element; a non-composite element reports false.
    if (compQuery == null) return (false);
    return (compQuery.isAllItemsFromPrimaryDescriptor());
  }
  
  //-------------------------------------
  // Is the query to be executed degenerate?

  public boolean isDegenerate() { 
    CompositeQuery compQuery = getCompositeElement();
    // Without a composite element there is nothing to evaluate, so the query counts as degenerate.
    if (compQuery == null) return (true);
    else return (compQuery.isDegenerate());
  }

  //------------------------------------------------------------------------------------------
  // Query Execution.
  //------------------------------------------------------------------------------------------

  //-------------------------------------
  // View on which this query will be executed. 

  /** Get the view on which this query will be executed. **/

  public RepositoryView getExecutionView () { 
    CompositeQuery compQuery = getCompositeElement();
    // The execution view belongs to the element, while the execution query is held by this query.
    if (compQuery == null) return (null);
    return (compQuery.getExecutionView());
  }

  /**
   * Get the composite view on which this query executes
   */
  
  public CompositeView getCompositeView() { return (((CompositeQueryBuilder)getBuilder()).getCompositeView()); }

  //-------------------------------------
  // Query to be executed.

  /** Query to be executed **/
  
  Query mExecutionQuery;

  /** Set query to be executed on execution view */

  public void setExecutionQuery (Query pExecutionQuery) {mExecutionQuery=pExecutionQuery;}

  /** Get query to be executed on execution view */

  public Query getExecutionQuery () {return (mExecutionQuery);}

  //------------------------------------------------------------------------------------------
  // Negateable query interface
  //------------------------------------------------------------------------------------------

  /** Is this query negated **/

  boolean mNegated=false;

  /** Negate this query **/
  
  public void negate() { mNegated = !mNegated; }

  /** Is this query negated? **/

  public boolean isNegated() { return (mNegated); }

  //------------------------------------------------------------------------------------------
  // View spanning query interface
  //------------------------------------------------------------------------------------------
  
  //-------------------------------------
  /** Does the element span views? **/

  public boolean isSpansViews () { 
    // Only a ViewSpanQuery element can span views; any other element is evaluated in a single
    // view.
    if (! (getElement() instanceof ViewSpanQuery)) return false;
    return (((ViewSpanQuery)getElement()).isSpansViews());
  }

  //------------------------------------------------------------------------------------------
  // Constructor 
  //------------------------------------------------------------------------------------------
  
  //-------------------------------------
  // Constructor

  /** Constructor **/
  
  public CompositeNotQuery (CompositeQueryBuilder pBuilder, QueryImpl pElement) { super(pBuilder,pElement);}

  //------------------------------------------------------------------------------------------
  // Query Evaluate
  //------------------------------------------------------------------------------------------
  
  //-------------------------------------
  /** 
   * Evaluate the underlying query.  Conditions of this query will always contain only a single
   * query element.  Though this can be a complex element.  To determine the query execution
   * path of this query, one must determine whether the accumulating query
   * elements span views or operate all within 1 view.
   */
  
  public RepositoryItem[] evaluate(QueryOptions pQueryOptions) throws RepositoryException {

    // Callers must check isDegenerate first; this throws an unchecked RuntimeException, not a
    // RepositoryException.
    if (isDegenerate()) throw new RuntimeException("don't call evaluate on degenerate queries");
    
    // Queries which span views:
    // ---------------------------
    // Negate the subquery, which must be negatable, and let the
    // negated subquery evaluate itself.
    
    if (isSpansViews()) {
      
      if (isLoggingDebug()) {
        debug("not query:",8);
        debug("query : "+toString()+" spans views",8);
      }
      
      // First check to make sure that the element of this query is negateable.
      
      if (! (getElement() instanceof NegateableQuery)) throw new RepositoryException ("if a query spans views, it must be negatable");
      
      // A query that is not degenerate always has a CompositeQuery element, so this cast cannot
      // fail.
      CompositeQuery subQuery = (CompositeQuery)getElement();

      //Negate the subquery.

      if (! isNegated()) {
        // negate() toggles the element itself. If this query is already negated, the two negations
        // cancel and the element is left unchanged.
        if (isLoggingDebug()) debug("NOT query negating subquery",8);
        ((NegateableQuery)subQuery).negate();
      }
      
      // Now let the subquery evaluate on it's own.
      
      return (subQuery.evaluate(pQueryOptions));
    }
    
    // Queries which do not span views:
    // ---------------------------------
    // Execute the query on the execution view and wrap the resultset.

    else {

      if (isLoggingDebug()) {
        debug("not query:",8);
        debug("execution view: "+getExecutionView().getViewName()+" from repository "+getExecutionView().getItemDescriptor().getRepository().getRepositoryName(),8);
        debug("execution query: "+getExecutionQuery(),8);
        debug("query : "+toString()+" does not span views",8);
      }

      // Wrap the query options.  If item paths are specified in the query options,
      // their properties are composite properties.
    
      RepositoryView loneView = getExecutionView();
      // Query options are translated for the single view that is actually queried.
      QueryOptions wrappedQueryOptions = Utils.getWrappedQueryOptions(pQueryOptions,
                                                                      getCompositeView(),
                                                                      loneView);

      // Execute the query against the repository.

      RepositoryItem[] items = loneView.executeQuery(getExecutionQuery(),wrappedQueryOptions);

      // A null result from the view is logged as zero items.
      if (isLoggingDebug()) debug("number of items from query: "+(items==null ? 0 : items.length),8);

      RepositoryItem ret[] = null;

      // If all of the items are from the primary view, we can skip the
      // resultest processing step.  A primary view repository item can safely be
      // wrapped into a composite item.
      
      if (isAllItemsFromPrimaryDescriptor()) {
        // Every item already belongs to the primary descriptor, so it is wrapped directly.
        if (isLoggingDebug()) debug("all items from query: "+getExecutionQuery()+" are from the primary view.  skipping result set processing",8);

        ret  = CompositeRepository.createCompositeItems(items,
                                                        ((CompositeQueryBuilder)getBuilder()).getCompositeView().
                                                        getCompositeItemDescriptor());
      }
      // If not all of the items are from the primary view, find the primary
      // items for the resultset first.  These can be safely wrapped into composite items.
      
      else {
        // The primary items replace the raw results, so only primary items are passed on to
        // createCompositeItems.
        items = getCompositeRepository().findPrimaryItems(items, ((CompositeQueryBuilder)getBuilder()).getCompositeView().
                                                          getCompositeItemDescriptor());
        ret  = CompositeRepository.createCompositeItems(items,
                                                        ((CompositeQueryBuilder)getBuilder()).getCompositeView().
                                                        getCompositeItemDescriptor());
      }

      // Wrap the sort properties and apply sort to the query results.

      return (Utils.sortItems(pQueryOptions,wrappedQueryOptions,ret));
    }
    
  }

  //------------------------------------------------------------------------------------------
  // Logging Debug helpers
  //------------------------------------------------------------------------------------------

  /** Utility method to check for debug logging on the underlying composite repository. */

  public boolean isLoggingDebug() {
    // Logging follows the builder's composite repository, as in CompositeMatchIdQuery.
    return (((CompositeQueryBuilder)getBuilder()).getCompositeRepository().isLoggingDebug());
  }

  /** Utility debug logging */

  public void debug(String pMsg,
                    int    pLevel) {
    ((CompositeQueryBuilder)getBuilder()).getCompositeRepository().debug(pMsg, pLevel);
  }
}
