package atg.adapter.composite.query;

import atg.adapter.composite.CompositeRepository;
import atg.adapter.composite.CompositeView;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

/**
 * A query over a composite view. It is run as one query (the execution
 * query) against one underlying view (the execution view) and its results
 * are turned into composite items.
 */
public interface CompositeQuery {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/query/CompositeQuery.java#2 $$Change: 651448 $";

  /** The composite repository this query belongs to */
  public CompositeRepository getCompositeRepository();

  /** The composite view this query belongs to */
  public CompositeView getCompositeView();

  /** True if the query can never match (callers must not evaluate it) */
  public boolean isDegenerate();

  /** True if the execution view is the primary view */
  public boolean isAllItemsFromPrimaryDescriptor();

  /**
   * Sets the view the execution query runs in. Queries whose execution
   * view follows from their element (the not query) keep that one.
   */
  public default void setExecutionView(RepositoryView pExecutionView) {
  }

  public RepositoryView getExecutionView();

  public void setExecutionQuery(Query pExecutionQuery);
  public Query getExecutionQuery();

  /** Runs the query and returns composite items */
  public RepositoryItem[] evaluate(QueryOptions pQueryOptions) throws RepositoryException;

  public boolean isLoggingDebug();
  public void debug(String pMsg, int pLevel);
}
