/*
 * Runs a text search for a composite repository by handing one prepared query to a single
 * underlying repository view and wrapping what comes back as composite items. Callers must set the
 * execution view and execution query before evaluate, and should check isDegenerate first. Inside
 * evaluate, the caller's options are adapted to that view and the query is run. Unless all results
 * come from the primary descriptor, each result is mapped to its primary item. The results are
 * then wrapped and sorted against the caller's options. The repository, view and debug logging all
 * come from the builder, cast to CompositeQueryBuilder.
 */
package atg.adapter.composite.query;

import atg.adapter.composite.CompositeRepository;
import atg.adapter.composite.CompositeView;
import atg.adapter.composite.Utils;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.query.PropertyQueryExpression;
import atg.repository.query.QueryExpressionImpl;
import atg.repository.query.TextSearchQuery;

public class CompositeTextSearchQuery
  extends TextSearchQuery
  implements CompositeQuery, CompositeQueryConstants
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/query/CompositeTextSearchQuery.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  /**
   * When true, evaluate refuses to run; it starts false, so a query is runnable unless marked
   * otherwise.
   */
  boolean mDegenerate = false;

  /**
   * Is degenerate
   * 
   **/
  @Override
  public boolean isDegenerate() {
    return mDegenerate;
  }

  /**
   * Sets the degenerate
   * 
   **/
  public void setDegenerate(boolean pDegenerate) {
    mDegenerate = pDegenerate;
  }

  /**
   * Decides in evaluate whether results skip findPrimaryItems; the false default means results are
   * always translated to primary items first.
   */
  boolean mAllItemsFromPrimaryDescriptor = false;

  /**
   * True if all items returned by the execution query come from
   * the primary item descriptor.
   *
   **/
  @Override
  public boolean isAllItemsFromPrimaryDescriptor()
  {
    return mAllItemsFromPrimaryDescriptor;
  }

  public void setAllItemsFromPrimaryDescriptor(boolean pAllItemsFromPrimaryRepository)
  {
    mAllItemsFromPrimaryDescriptor = pAllItemsFromPrimaryRepository;
  }

  /**
   * Returns the composite repository.
   *
   **/
  @Override
  public CompositeRepository getCompositeRepository()
  {
    // The cast relies on the builder being the CompositeQueryBuilder given to the constructor.
    return ((CompositeQueryBuilder)getBuilder()).getCompositeRepository();
  }

  /**
   * Returns the composite view.
   *
   **/
  @Override
  public CompositeView getCompositeView()
  {
    return ((CompositeQueryBuilder)getBuilder()).getCompositeView();
  }

  public CompositeTextSearchQuery(CompositeQueryBuilder pBuilder,
                                  PropertyQueryExpression pProperty,
                                  QueryExpressionImpl pString,
                                  QueryExpressionImpl pFormat,
                                  QueryExpressionImpl pMinScore)
  {
    // All expressions go to TextSearchQuery unchanged; the execution view and query stay null
    // until their setters are called.
    super(pBuilder, pProperty, pString, pFormat, pMinScore);
  }

  /**
   * Evaluates the search query.
   *
   **/
  @Override
  public RepositoryItem[] evaluate(QueryOptions pQueryOptions)
    throws RepositoryException
  {
    // An unchecked RuntimeException is thrown, not a RepositoryException, so callers must test
    // isDegenerate themselves.
    if (isDegenerate()) {
      throw new RuntimeException("don't call evaluate on degenerate queries"); //$NON-NLS-1$
    }

    if (isLoggingDebug()) {
      debug("text search query:", 8); //$NON-NLS-1$
      debug(
        "execution view: " + getExecutionView().getViewName() + //$NON-NLS-1$
          " from repository " + //$NON-NLS-1$
          getExecutionView().getItemDescriptor().getRepository().getRepositoryName(),
        8);
      debug("execution query: " + getExecutionQuery(), 8); //$NON-NLS-1$
      debug("query : " + this.toString() + " does not span views", 8); //$NON-NLS-1$ //$NON-NLS-2$
    }

    RepositoryView loneView = getExecutionView();
    // The wrapped options are used for the underlying call, but the caller's originals are kept
    // and passed again to sortItems at the end.
    QueryOptions wrappedQueryOptions = Utils.getWrappedQueryOptions(pQueryOptions, getCompositeView(), loneView);
    RepositoryItem [] items = loneView.executeQuery(getExecutionQuery(), wrappedQueryOptions);

    if(isLoggingDebug()) {
      // A null result array is logged as zero items.
      debug("number of items from query: " + Integer.valueOf(items == null ? 0 :items.length).toString(), 8); //$NON-NLS-1$
    }

    RepositoryItem [] ret = null;

    // if all items are from primary repository no need to do a secondary translation
    if(isAllItemsFromPrimaryDescriptor()) {

      if(isLoggingDebug()) {
        debug("all items from query: " + getExecutionQuery() + " are from the primary view.  skipping result set processing" , 8); //$NON-NLS-1$ //$NON-NLS-2$
      }
      // Results already belong to the primary descriptor, so they are wrapped as composite items
      // directly.
      ret = CompositeRepository.createCompositeItems(items, ((CompositeQueryBuilder)getBuilder()).getCompositeView().getCompositeItemDescriptor());

    } else { // do the translation step on the results

      // Each result is replaced by its primary item before wrapping, so the composite items are
      // built on primary items even when the search matched another descriptor.
      items = getCompositeRepository().findPrimaryItems(items, ((CompositeQueryBuilder)getBuilder()).getCompositeView().getCompositeItemDescriptor());
      ret = CompositeRepository.createCompositeItems(items, ((CompositeQueryBuilder)getBuilder()).getCompositeView().getCompositeItemDescriptor());

    }

    // Final order is set by Utils.sortItems from both the original and the wrapped options.
    return Utils.sortItems(pQueryOptions, wrappedQueryOptions, ret);
  }

  /**
   * The evaluate operation.
   * 
   **/
  int mEvaluateOperation = 0x00000000;

  /**
   *
   * Returns the evaluate operation.
   *
   **/
  public int getEvaluateOperation()
  {
    // Only stored and returned here; evaluate never reads it.
    return mEvaluateOperation;
  }

  /**
   * Sets the evaluate operation.
   *
   **/
  public void setEvaluateOperation(int pOperation)
  {
    mEvaluateOperation = pOperation;
  }

  /**
   * The repository view to run the search against.
   *
   **/
  RepositoryView mExecutionView;
  /**
   * Must be set before evaluate, which uses this view both in its debug output and to execute the
   * query.
   */
  public void setExecutionView(RepositoryView pExecutionView)
  {
    mExecutionView = pExecutionView;
  }
  public RepositoryView getExecutionView()
  {
    return mExecutionView;
  }

  /**
   * The query to run against the underlying execution view.
   *
   **/
  Query mExecutionQuery;
  /**
   * evaluate passes this query unchanged to the execution view's executeQuery.
   */
  public void setExecutionQuery(Query pExecutionQuery)
  {
    mExecutionQuery = pExecutionQuery;
  }
  public Query getExecutionQuery()
  {
    return mExecutionQuery;
  }

  /**
   * Debug output follows the composite repository's logging switch, and messages go to its log.
   */
  @Override
  public boolean isLoggingDebug()
  {
    return ((CompositeQueryBuilder)getBuilder()).getCompositeRepository().isLoggingDebug();
  }

  @Override
  public void debug(String pMsg, int pLevel)
  {
    ((CompositeQueryBuilder)getBuilder()).getCompositeRepository().debug(pMsg, pLevel);
  }

}
