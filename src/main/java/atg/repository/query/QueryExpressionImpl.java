package atg.repository.query;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.List;

abstract public class QueryExpressionImpl
  implements QueryExpression, CacheableQuery
{
	public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/QueryExpressionImpl.java#2 $$Change: 651448 $";

  /**
   * Evaluates this expression against one item.
   */
  abstract Object getValue(RepositoryItem pItem);
  QueryBuilderImpl mBuilder;

  public String toString() { return getQueryRepresentation(); }

  /** Return QueryBuilderImpl object that was used to create this query expression */
  public QueryBuilderImpl getBuilder() { return mBuilder; }

  boolean mDerived;

  /**
   * Adds no dependencies by default, and subclasses may override it to record what they depend on.
   */
  public void addQueryDependencies (QueryDependency pDep, List pList){}

  public boolean isDerived() {
    return mDerived;
  }

  public abstract QueryExpression rebuild(QueryBuilder pBuilder)
      throws RepositoryException;

  /** Set if query expression will never be valid in a repository query */
  private boolean mNoop;

  /**
   * Returns true if the query expression will always fail
   */
  public boolean isNoop() {
    // Defaults to false, and only setNoop changes it.
    return mNoop;
  }
  
  /**
   * Set if the query expression will always fail
   */
  public void setNoop(boolean pNoop) {
    mNoop = pNoop;
  }
}
