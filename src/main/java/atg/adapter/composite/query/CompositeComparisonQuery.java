package atg.adapter.composite.query;

import atg.adapter.composite.CompositeRepository;
import atg.adapter.composite.CompositeView;
import atg.adapter.composite.Utils;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.query.ComparisonQuery;
import atg.repository.query.QueryExpressionImpl;

/**
 * Extension of atg.repository.query.ComparisonQuery.  Performs
 * comparisons between two values.
 * <p>
 * @see atg.repository.query.ComparisonQuery
 */
public class CompositeComparisonQuery extends ComparisonQuery implements CompositeQuery, CompositeQueryConstants {
  //-------------------------------------
  /**
   * Class version string
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/query/CompositeComparisonQuery.java#2 $$Change: 651448 $";
  //-------------------------------------
  /**
   * Lets external classes know if this query is degenerate.
   */
  boolean mDegenerate = false;

  //-----------------------------------
  /**
   * Accessor method for property degenerate
   * @return boolean
   */
  public boolean isDegenerate() {
    // Callers are expected to check this before calling evaluate, which throws on a degenerate
    // query instead of returning an empty result.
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

  //-------------------------------------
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

  //-------------------------------------
  /**
   * Returns the CompositeRepository we belong to
   * @return CompositeRepository
   */
  public CompositeRepository getCompositeRepository() {
    // The cast holds because the constructor only accepts a CompositeQueryBuilder. The repository
    // is looked up through the builder on each call and is not cached here.
    return ((CompositeQueryBuilder) getBuilder()).getCompositeRepository();
  }

  //-------------------------------------
  /**
   * Returns the CompositeView we belong to
   * @return CompositeView
   */
  public CompositeView getCompositeView() {
    return ((CompositeQueryBuilder) getBuilder()).getCompositeView();
  }

  //-------------------------------------
  //constructor method
  //-------------------------------------
  /**
   * Creates an instance of CompositeComparisonQuery.
   * @param pBuilder is the CompositeQueryBuilder that is used to construct
   * this query.
   * @param pQueryExpression1 is the first QueryExpression of the comparison.
   * @param pQueryExpression2 is the second QueryExpression of the comparison.
   * @param pComparisonRelation is the comparison relation.
   */
  public CompositeComparisonQuery(final CompositeQueryBuilder pBuilder,
                                  final QueryExpressionImpl pQueryExpression1,
                                  final QueryExpressionImpl pQueryExpression2,
                                  final int pComparisonRelation) {
    // The builder is passed up so that every helper in this class can later cast getBuilder back
    // to CompositeQueryBuilder.
    super(pBuilder, pQueryExpression1, pQueryExpression2, pComparisonRelation);
  }

  //-------------------------------------------------------------
  /**
   * Evaluates the query against the execution view and returns a
   * RepositoryItem[] that contains composite items.
   * @param pQueryOptions The options to apply to the query.
   * @see atg.repository.RepositoryView#executeQuery
   */
  public RepositoryItem[] evaluate(final QueryOptions pQueryOptions)
    throws RepositoryException {
    // Degenerate queries must be handled by the caller. This is an unchecked exception, so the
    // declared RepositoryException does not cover it.
    if (isDegenerate()) {
      throw new RuntimeException("don't call evaluate on degenerate queries");
    }
    // The execution view and execution query must already be set. With debug on, a null execution
    // view fails here before any query runs.
    if (isLoggingDebug()) {
      debug("comparison query:", 8);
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
    // The whole query runs against this one view. The results are items of that view, not
    // composite items yet.
    RepositoryItem[] items = loneView.executeQuery(getExecutionQuery(),
                                                   wrappedQueryOptions);
    // The result array may be null, so the count falls back to 0.
    if (isLoggingDebug()) {
      debug("number of items from query: " +
            ((items == null) ? 0 : items.length), 8);
    }
    boolean doProcessing = false;
    // The flag only decides whether findPrimaryItems runs. Both branches then build composite
    // items the same way.
    if (isAllItemsFromPrimaryDescriptor()) {
      if (isLoggingDebug()) {
        debug("all items from query: " + getExecutionQuery() +
              " are from the primary view.  skipping result set processing",
              8);
      }
    }
    else {
      doProcessing = true;
    }
    if (doProcessing) {
      //map the result items to their primary items first
      items = getCompositeRepository().findPrimaryItems(items,
        ((CompositeQueryBuilder) getBuilder()).getCompositeView().getCompositeItemDescriptor());
      // This must follow findPrimaryItems, so that composite items are built from primary items
      // and not from the raw items of the execution view.
      ret = CompositeRepository.createCompositeItems(items,
        ((CompositeQueryBuilder) getBuilder()).getCompositeView().getCompositeItemDescriptor());
    }
    else {
      //all items are from the primary view, so no result set processing
      ret = CompositeRepository.createCompositeItems(items,
        ((CompositeQueryBuilder) getBuilder()).getCompositeView().getCompositeItemDescriptor());
    }
    //sort on all queries
    return Utils.sortItems(pQueryOptions, wrappedQueryOptions, ret);
  }

  //----------------------------------------
  //workhorse variables
  int mEvaluateOperation = 0;
  /**
   * Must be set through setExecutionView before evaluate. It stays null until then.
   */
  RepositoryView mExecutionView;
  Query mExecutionQuery;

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

  //----------------------------------------
  /**
   * Assigns a RepositoryView from which to execute queries.
   *
   * @param pExecutionView the repository view to use for evaluation
   */
  public void setExecutionView(final RepositoryView pExecutionView) {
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
    this.mExecutionQuery = pExecutionQuery;
  }

  //----------------------------------------
  /**
   * Returns the query to be executed.
   */
  public Query getExecutionQuery() {
    return this.mExecutionQuery;
  }

  //----------------------------------------
  /**
   * Convenience method to determine is debug mode is enabled on the composite repository level.
   */
  public boolean isLoggingDebug() {
    // Both the debug flag and the debug output come from the composite repository, so one switch
    // controls logging for every composite query.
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
