package atg.repository.dp;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;

/**
 * A QueryBuilder that can rebuild a query whose derived properties have
 * been translated into queries on their underlying properties.
 */
public interface DerivedPropertyQueryBuilder extends QueryBuilder
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/DerivedPropertyQueryBuilder.java#2 $$Change: 651448 $";

  /**
   * Produces a new Query, an optimized version of the supplied one
   * suitable for the underlying repository.
   */
  public Query rebuild(Query pQuery, TranslationContext pContext)
    throws RepositoryException;
}
