package atg.adapter.composite.query;

import atg.adapter.composite.CompositeRepository;
import atg.adapter.composite.CompositeView;
import atg.adapter.composite.Utils;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.query.IsNullQuery;
import atg.repository.query.QueryExpressionImpl;

/**
 * An extension of IsNullQuery.  This query checks the contents of a value
 * and returns true if the value is null.
 */
public class CompositeIsNullQuery extends IsNullQuery implements CompositeQuery, CompositeQueryConstants {
  //-------------------------------------
  /**
   * Class version string
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/query/CompositeIsNullQuery.java#2 $$Change: 651448 $";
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
    // Callers should test this before evaluate, which throws on a degenerate query instead of
    // returning an empty result.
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
  //constructor method
  //-------------------------------------
  /**
   * Creates an instance of CompositeIsNullQuery
   *
   * @param pBuilder is the CompositeQueryBuilder that is used to construct
   * this query.
   * @param pProperty is the Property that is queried for null.
   * @see atg.repository.query.QueryExpression
   */
  public CompositeIsNullQuery(final CompositeQueryBuilder pBuilder,
                              final QueryExpressionImpl pProperty) {
    // The builder is passed up so the helpers in this class can cast getBuilder back to
    // CompositeQueryBuilder.
    super(pBuilder, pProperty);
  }

  //----------------------------------------------------------
  /**
  * Evaluates the query against the execution view and returns a
  * RepositoryItem[] that contains composite items.
  *
  * @param pQueryOptions The options to apply to the query.
  * @see atg.adapter.composite.CompositeRepository#findPrimaryItems
  */
  public RepositoryItem[] evaluate(final QueryOptions pQueryOptions)
   throws RepositoryException {
    // The exception is unchecked and outside the declared RepositoryException, so the caller must
    // skip degenerate queries.
    if (isDegenerate()) {
      throw new RuntimeException("don't call evaluate on degenerate queries");
    }
   // The execution view and execution query must be set by now. With debug on, a null view fails
   // here before the query runs.
   if (isLoggingDebug()) {
     debug("is null query:", 8);
     debug("execution view: " +
           getExecutionView().getViewName() + " from repository " +
           getExecutionView().getItemDescriptor().getRepository().getRepositoryName(),
           8);
     debug("execution query: " + getExecutionQuery(), 8);
     debug("query : " + toString() + " does not span views", 8);
   }
   RepositoryView loneView = getExecutionView();
   // The caller's options are wrapped for the single execution view. The original options are kept
   // for the final sort.
   QueryOptions wrappedQueryOptions = Utils.getWrappedQueryOptions(pQueryOptions,
                                                                   getCompositeView(),
                                                                   loneView);
   RepositoryItem[] ret = null;
   // The query runs against this one view, so it returns that view's items and not composite
   // items.
   RepositoryItem[] items = loneView.executeQuery(getExecutionQuery(),
                                                  wrappedQueryOptions);
   // executeQuery may return null, so the count falls back to 0.
   if (isLoggingDebug()) {
     debug("number of items from query: " +
           ((items == null) ? 0 : items.length), 8);
   }
   boolean doProcessing = false;
   // The flag only chooses whether results are mapped to primary items first. Both branches build
   // composite items the same way.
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
     // This must follow findPrimaryItems, so that composite items wrap primary items and not raw
     // execution-view items.
     ret = CompositeRepository.createCompositeItems(items,
       ((CompositeQueryBuilder) getBuilder()).getCompositeView().getCompositeItemDescriptor());
   }
   else {
     //all items are from the primary view, so no result set processing
     ret = CompositeRepository.createCompositeItems(items,
       ((CompositeQueryBuilder) getBuilder()).getCompositeView().getCompositeItemDescriptor());
   }
   // Sorting runs after the composite items are built, on either branch, and receives both the
   // caller's options and the wrapped options.
   return Utils.sortItems(pQueryOptions, wrappedQueryOptions, ret);
  }

  //----------------------------------------
  //workhorse variables
  //----------------------------------------
  int mEvaluateOperation = 0;
  /**
   * Both fields stay null until their setters are called, and evaluate needs both of them.
   */
  RepositoryView mExecutionView;
  Query mExecutionQuery;

  //----------------------------------------
  /**
   * Gets the evaluateOperation property.
   */
  public int getEvaluateOperation() {
    return this.mEvaluateOperation;
  }

  //----------------------------------------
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
