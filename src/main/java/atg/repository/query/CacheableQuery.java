package atg.repository.query;

import java.util.List;

/**
 * An interface for Query and Query Expressions that are
 * cacheable and support the addQueryDependencies method.
 * The  QueryDependency object is used for informing the Repository
 * Query Cache which repository items and properties to watch for
 * changes in order to invalidate cached results.
 */

public interface CacheableQuery
{

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/CacheableQuery.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // interface methods

  /**
   * Update a list of QueryDependencies based on this query.
   * @param pDep a QueryDependency object, to which 
   * the addProperty method should be invoked to 
   * indicate that this query depends on the indicated property.
   * @param pList a list of QueryDependency objects. Subclasses that 
   * represent boolean operations must pass the <code>pList</code>
   * object to the addQueryDependencies method of all of their 
   * subclasses, so that those subclasses can identify properties on which the 
   * query depends.
   */

  public void addQueryDependencies(QueryDependency pDep, List pList);

}
