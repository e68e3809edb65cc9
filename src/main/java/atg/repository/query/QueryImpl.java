package atg.repository.query;

import atg.repository.Query;
import atg.repository.RepositoryItem;

import java.util.List;

abstract public class QueryImpl
  implements CacheableQuery, Query
{
	public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/QueryImpl.java#2 $$Change: 651448 $";

  /**
   * Tests one item against this query.
   */
  abstract public boolean doTest(RepositoryItem pItem);

  QueryBuilderImpl mBuilder;

  public String toString() { return getQueryRepresentation(); }

  /**
   * Return QueryBuilderImpl object that was used to create this query expression
   */
  public QueryBuilderImpl getBuilder() {
    return mBuilder;
  }

  /**
   * Adds no dependencies by default, and subclasses may override it.
   */
  public void addQueryDependencies (QueryDependency pDep, List pList){}

  /** Set if query will never be valid in a repository query */
  private boolean mNoop;

  /**
   * Returns true if the query will always fail
   */
  public boolean isNoop() {
    // Defaults to false, and only setNoop changes it.
    return mNoop;
  }
  
  /**
   * Set if the query will always fail
   */
  public void setNoop(boolean pNoop) {
    mNoop = pNoop;
  }

}
