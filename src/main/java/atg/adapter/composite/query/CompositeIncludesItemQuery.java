package atg.adapter.composite.query;

import atg.adapter.composite.CompositeRepository;
import atg.adapter.composite.CompositeView;
import atg.adapter.composite.Utils;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.query.IncludesItemQuery;
import atg.repository.query.QueryExpressionImpl;
import atg.repository.query.QueryImpl;

/**
 * An extension of IncludesItemQuery.  This query checks the contents of a
 * collection and returns true only if the the value matches an item in the
 * collection.  The collection may contain simple values or RepositoryItems,
 * depending on the descriptor of the containing repository item.
 * <p>
 * @see atg.repository.query.IncludesItemQuery
 */
public class CompositeIncludesItemQuery extends IncludesItemQuery implements CompositeQuery, CompositeQueryConstants {
  //-------------------------------------
  /**
   * Class version string
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/query/CompositeIncludesItemQuery.java#2 $$Change: 651448 $";
  //-------------------------------------
  //constructor method
  //-------------------------------------
  /**
   * Creates an instance of CompositeIncludesItemQuery.
   *
   * @param pBuilder is the CompositeQueryBuilder that is used to construct
   * this query.
   * @param pItemCollection an ItemCollection that is searched for items that
   * match the filtering criteria in the query.
   * @param pQuery is a query that is applied to the CollectionProperty.
   * @see atg.repository.query.QueryExpression
   */
  public CompositeIncludesItemQuery(final CompositeQueryBuilder pBuilder,
                                    final QueryExpressionImpl pItemCollection,
                                    final QueryImpl pQuery) {
    // pQuery is a sub-query applied to the collection. The builder is passed up so the helpers
    // below can cast getBuilder back to CompositeQueryBuilder.
    super(pBuilder, pItemCollection, pQuery);
  }

  //----------------------------------------
  //workhorse variables
  //----------------------------------------
  int mEvaluateOperation = 0;

  //-------------------------------------
  /**
   * Gets the evaluateOperation property.
   */
  public int getEvaluateOperation() {
    return this.mEvaluateOperation;
  }

  //-----------------------------------
  /**
   * Sets the evaluateOperation property.
   *
   * @param pOperation the operator
   *
   * @see #getEvaluateOperation()
   */
  public void setEvaluateOperation(final int pOperation) {
    // The value is stored as given, with no range check. It defaults to 0.
    this.mEvaluateOperation = pOperation;
  }

  //-------------------------------------
  /**
   * Returns the CompositeRepository we belong to
   *
   * @return CompositeRepository
   */
  public CompositeRepository getCompositeRepository() {
    // The cast holds because the constructor only accepts a CompositeQueryBuilder. The repository
    // is fetched through the builder on each call.
    return ((CompositeQueryBuilder) getBuilder()).getCompositeRepository();
  }

  //-------------------------------------
  /**
   * Returns the CompositeView we belong to
   *
   * @return CompositeView
   */
  public CompositeView getCompositeView() {
    return ((CompositeQueryBuilder) getBuilder()).getCompositeView();
  }

  //-------------------------------------
  /**
   * Flag that determines the contents of the query result set.  A value
   * of false indicates that there are items in the result set that have attributes
   * mapped to auxiliary repositories.
   */
  boolean mAllItemsFromPrimaryDescriptor = false;

  //-----------------------------------
  /**
   * Accessor method for property allItemsFromPrimaryDescriptor
   * @return boolean
   */
  public boolean isAllItemsFromPrimaryDescriptor() {
    // When true, evaluate skips the findPrimaryItems mapping. It defaults to false, so mapping
    // happens unless a caller sets this.
    return this.mAllItemsFromPrimaryDescriptor;
  }

  //-----------------------------------
  /**
   * Accessor method for property allItemsFromPrimaryDescriptor
   * @param pAllItemsFromPrimaryRepository
   */
  public void setAllItemsFromPrimaryDescriptor(final boolean pAllItemsFromPrimaryRepository) {
    this.mAllItemsFromPrimaryDescriptor = pAllItemsFromPrimaryRepository;
  }

  //-----------------------------------
  /**
   * Accessor method for property degenerate
   * @return boolean
   */
  public boolean isDegenerate() {
    // mDegenerate has no initializer, so it starts as false. Callers should test this before
    // calling evaluate, which throws when it is true.
    return this.mDegenerate;
  }

  //-----------------------------------
  /**
   * Accessor method for property degenerate
   * @param pDegenerate
   */
  public void setDegenerate(final boolean pDegenerate) {
    this.mDegenerate = pDegenerate;
  }

  //----------------------------------------
  /**
   * Assigns a RepositoryView from which to execute queries.
   *
   * @param pExecutionView the repository view to use for evaluation
   */
  public void setExecutionView(final RepositoryView pExecutionView) {
    // Must be set before evaluate. Both the debug output and the query itself go through this
    // view.
    this.mExecutionView = pExecutionView;
  }

  //----------------------------------------
  /**
   * Returns the RepositoryView from which to execute queries.
   *
   */
  public RepositoryView getExecutionView() {
    return this.mExecutionView;
  }

  //----------------------------------------
  /**
   * Assigns the query to be executed.
   *
   * @param pExecutionQuery the query to execute
   */
  public void setExecutionQuery(final Query pExecutionQuery) {
    // This is the query that actually runs against the execution view. It must be set before
    // evaluate.
    this.mExecutionQuery = pExecutionQuery;
  }

  //----------------------------------------
  /**
   * Returns the query to be executed.
   */
  public Query getExecutionQuery() {
    return this.mExecutionQuery;
  }

  //-------------------------------------
  /**
   * Lets external classes know if this query is degenerate.
   */
  boolean mDegenerate;
  /**
   * Variable that tracks the execution view.
   */
  RepositoryView mExecutionView;
  /**
   * Variable that tracks the execution query.
   */
  Query mExecutionQuery;

  //-------------------------------------------------------------
  /**
   * Evaluates the query against the execution view and returns a
   * RepositoryItem[] that contains composite items.
   * @param pQueryOptions The options to apply to the query.
   * @see atg.repository.RepositoryView#executeQuery
   * @see atg.adapter.composite.CompositeRepository#findPrimaryItems
   */
  public RepositoryItem[] evaluate(final QueryOptions pQueryOptions)
    throws RepositoryException {
    // A degenerate query is rejected with an unchecked exception, outside the declared
    // RepositoryException, so callers must filter such queries out first.
    if (isDegenerate()) {
      throw new RuntimeException("don't call evaluate on degenerate queries");
    }
    // With debug on, a null execution view fails here before the query runs.
    if (isLoggingDebug()) {
      debug("includes item query:", 8);
      debug("execution view: " +
            getExecutionView().getViewName() + " from repository " +
            getExecutionView().getItemDescriptor().getRepository().getRepositoryName(),
            8);
      debug("execution query: " + getExecutionQuery(), 8);
      debug("query : " + toString() + " does not span views", 8);
    }
    RepositoryView loneView = getExecutionView();
    // The caller's options are wrapped for the single execution view. The original options are
    // kept for the final sort.
    QueryOptions wrappedQueryOptions = Utils.getWrappedQueryOptions(pQueryOptions,
                                                                    getCompositeView(),
                                                                    loneView);
    RepositoryItem[] ret = null;
    // The query runs against this one view, so it returns items of that view and not composite
    // items.
    RepositoryItem[] items = loneView.executeQuery(getExecutionQuery(),
                                                   wrappedQueryOptions);
    // executeQuery may return null, so the count falls back to 0.
    if (isLoggingDebug()) {
      debug("number of items from query: " +
            ((items == null) ? 0 : items.length), 8);
    }
    boolean doProcessing = false;
    // The flag only chooses whether results are mapped to primary items first. Composite items are
    // built the same way on either branch.
    if (isAllItemsFromPrimaryDescriptor()) {
      if (isLoggingDebug()) {
        debug("all items from query: " + getExecutionQuery() +
              " are from the primary view.  skipping result set processing",
              8);
      }
    }
    else {
      if (isLoggingDebug()) {
        debug("processing query result set", 8);
      }
      doProcessing = true;
    }
    if (doProcessing) {
      //map the result items to their primary items first
      items = getCompositeRepository().findPrimaryItems(items,
        ((CompositeQueryBuilder) getBuilder()).getCompositeView().getCompositeItemDescriptor());
      // This must follow findPrimaryItems, so that composite items wrap the primary items and not
      // the execution view's own items.
      ret = CompositeRepository.createCompositeItems(items,
        ((CompositeQueryBuilder) getBuilder()).getCompositeView().getCompositeItemDescriptor());
    }
    else {
      //all items are from the primary view, so no result set processing
      ret = CompositeRepository.createCompositeItems(items,
        ((CompositeQueryBuilder) getBuilder()).getCompositeView().getCompositeItemDescriptor());
    }
    //sort the items (both strategies reach here, so sort here)
    return Utils.sortItems(pQueryOptions, wrappedQueryOptions, ret);
  }

  //----------------------------------------
  /**
   * Convenience method to determine is debug mode is enabled on the composite repository level.
   */
  public boolean isLoggingDebug() {
    // Both the debug flag and the debug output come from the composite repository, so one switch
    // controls logging for all composite queries.
    return ((CompositeQueryBuilder) getBuilder()).getCompositeRepository().isLoggingDebug();
  }

  //----------------------------------------
  /**
   * Convenience method for logging debug.
   */
  public void debug(final String pMsg, final int pLevel) {
    ((CompositeQueryBuilder) getBuilder()).getCompositeRepository().debug(pMsg, pLevel);
  }

}
