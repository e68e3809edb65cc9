package atg.adapter.composite.query;

import atg.adapter.composite.CompositeRepository;
import atg.adapter.composite.CompositeView;
import atg.adapter.composite.Utils;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.query.IncludesAnyQuery;
import atg.repository.query.QueryExpressionImpl;

/**
 * An extension of IncludesAnyQuery.  This query checks the contents of two collections and
 * returns true only if the the second collection contains at least one of the items in
 * the first collection as its value. The collections may contain simple values
 * or RepositoryItems, depending on the descriptor of the containing repository
 * item.
 * <p>
 * @see atg.repository.query.IncludesAnyQuery
 */
public class CompositeIncludesAnyQuery extends IncludesAnyQuery implements CompositeQuery, CompositeQueryConstants {
  //-------------------------------------
  /**
   * Class version string
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/query/CompositeIncludesAnyQuery.java#2 $$Change: 651448 $";
  //-------------------------------------
  //constructor method
  //-------------------------------------
  /**
   * Creates an instance of CompositeIncludesAnyQuery.
   *
   * @param pBuilder is the CompositeQueryBuilder that is used to construct
   * this query.
   * @param pCollection1 is the first ItemCollection in the query.
   * @param pCollection2 is the second ItemCollection in the query.
   * @see atg.repository.query.QueryExpression
   */
  public CompositeIncludesAnyQuery(final CompositeQueryBuilder pBuilder,
                                   final QueryExpressionImpl pCollection1,
                                   final QueryExpressionImpl pCollection2) {
    // The builder is passed up so that the helpers below can cast getBuilder back to
    // CompositeQueryBuilder.
    super(pBuilder, pCollection1, pCollection2);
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
    // The cast holds because the constructor only accepts a CompositeQueryBuilder. Nothing is
    // cached, so each call goes through the builder.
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
    // mDegenerate has no initializer, so it starts as false. A new query is therefore evaluable
    // until a caller marks it degenerate.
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
    // Must be set before evaluate. The view is used both for debug output and for running the
    // query.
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
    // Callers must check isDegenerate first. This unchecked exception is not part of the declared
    // RepositoryException.
    if (isDegenerate()) {
      throw new RuntimeException("don't call evaluate on degenerate queries");
    }
    // With debug on, a null execution view fails here with a NullPointerException before the query
    // runs.
    if (isLoggingDebug()) {
      debug("includes any query:", 8);
      debug("execution view: " +
            getExecutionView().getViewName() + " from repository " +
            getExecutionView().getItemDescriptor().getRepository().getRepositoryName(),
            8);
      debug("execution query: " + getExecutionQuery(), 8);
      debug("query : " + toString() + " does not span views", 8);
    }
    RepositoryView loneView = getExecutionView();
    // The caller's options are wrapped for the single execution view. The unwrapped options are
    // still needed by sortItems at the end.
    QueryOptions wrappedQueryOptions = Utils.getWrappedQueryOptions(pQueryOptions,
                                                                    getCompositeView(),
                                                                    loneView);
    RepositoryItem[] ret = null;
    // The query runs against this one view only, and it returns items of that view rather than
    // composite items.
    RepositoryItem[] items = loneView.executeQuery(getExecutionQuery(),
                                                   wrappedQueryOptions);
    // executeQuery may return null, so the count falls back to 0.
    if (isLoggingDebug()) {
      debug("number of items from query: " +
            ((items == null) ? 0 : items.length), 8);
    }
    boolean doProcessing = false;
    // The flag only chooses whether result items are first mapped to primary items. Both branches
    // build composite items the same way.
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
      // the raw items of the execution view.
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
