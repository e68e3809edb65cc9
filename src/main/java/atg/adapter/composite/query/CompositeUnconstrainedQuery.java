/*
 * Runs an unconstrained query for a composite repository by executing one prepared query against a
 * single underlying view. It wraps every result as a composite item. The execution view and query
 * must be set before evaluate. Because only primary items are queried, evaluate skips the
 * primary-item translation a text search may need. It adapts the caller's options to the view,
 * runs the query, wraps the results and sorts them against the caller's options. Repository, view
 * and logging come from the builder, cast to CompositeQueryBuilder.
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
import atg.repository.query.UnconstrainedQuery;

public class CompositeUnconstrainedQuery
  extends UnconstrainedQuery
  implements CompositeQuery
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/query/CompositeUnconstrainedQuery.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  /**
   * The builder type is fixed here, which is what the later casts to CompositeQueryBuilder rely
   * on.
   */
  public CompositeUnconstrainedQuery(CompositeQueryBuilder pBuilder)
  {
    super(pBuilder);
  }

  /**
   * Returns the composite repository.
   * 
   **/
  @Override
  public CompositeRepository getCompositeRepository() {
    return ((CompositeQueryBuilder)getBuilder()).getCompositeRepository();
  }

  /**
   * Returns the composite view.
   * 
   **/
  @Override
  public CompositeView getCompositeView() {
    return ((CompositeQueryBuilder)getBuilder()).getCompositeView();
  }

  /**
   * Unconstrained queries are never degenerate.
   * 
   **/
  @Override
  public boolean isDegenerate() {
    // Fixed at false; no setter exists, so evaluate's degenerate check never throws for this
    // class.
    return false;
  }

  /**
   * The repository view to run the search against.
   * 
   **/
  RepositoryView mExecutionView;
  /**
   * Must be called before evaluate; a null view would fail at the first dereference in evaluate.
   */
  @Override
  public void setExecutionView(RepositoryView pExecutionView)
  {
    mExecutionView = pExecutionView;
  }

  @Override
  public RepositoryView getExecutionView()
  {
    return mExecutionView;
  }

  /**
   * The query to run against the underlying execution view.
   * 
   **/
  Query mExecutionQuery;
  @Override
  public void setExecutionQuery(Query pExecutionQuery)
  {
    mExecutionQuery = pExecutionQuery;
  }

  @Override
  public Query getExecutionQuery()
  {
    return mExecutionQuery;
  }

  /**
   * This is always true in an unconstrained query because
   * it only queries primary items.
   * 
   **/
  @Override
  public boolean isAllItemsFromPrimaryDescriptor()
  {
    // Fixed at true, so evaluate never calls findPrimaryItems.
    return true;
  }

  /**
   * Evaluate the unconstrained query.
   * 
   **/
  @Override
  public RepositoryItem[] evaluate(QueryOptions pQueryOptions)
    throws RepositoryException
  {
    if (isDegenerate()) {
      throw new RuntimeException("don't call evaluate on degenerate queries"); //$NON-NLS-1$
    }

    if (isLoggingDebug()) {
      debug("unconstrained query:", 8); //$NON-NLS-1$
      debug(
        "execution view: " + getExecutionView().getViewName() + //$NON-NLS-1$
          " from repository " + //$NON-NLS-1$
          getExecutionView().getItemDescriptor().getRepository().getRepositoryName(),
        8);
      debug("execution query: " + getExecutionQuery(), 8); //$NON-NLS-1$
      debug("query : " + this.toString() + " does not span views", 8); //$NON-NLS-1$ //$NON-NLS-2$
    }

    RepositoryView loneView = getExecutionView();
    QueryOptions wrappedQueryOptions = Utils.getWrappedQueryOptions(pQueryOptions, getCompositeView(), loneView);

    // The prepared query goes to the lone view as is; only the options are adapted.
    RepositoryItem [] items = loneView.executeQuery(getExecutionQuery(), wrappedQueryOptions);

    if(isLoggingDebug()) {
      debug("number of items from query: " + Integer.valueOf(items == null ? 0 :items.length).toString(), 8); //$NON-NLS-1$
    }

    if(isLoggingDebug()) {
      debug("all items from query: " + getExecutionQuery() + " are from the primary view.  skipping result set processing" , 8); //$NON-NLS-1$ //$NON-NLS-2$
    }
    // No translation step: the underlying items are wrapped with the composite item descriptor
    // directly.
    RepositoryItem [] ret = CompositeRepository.createCompositeItems(items, ((CompositeQueryBuilder)getBuilder()).getCompositeView().getCompositeItemDescriptor());

    // Sorting uses both the caller's original options and the wrapped ones.
    return Utils.sortItems(pQueryOptions, wrappedQueryOptions, ret);
  }

  /**
   * Logging follows the composite repository's debug switch.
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
