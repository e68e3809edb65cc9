package atg.repository;

/**
 * A QueryBuilder that can build parameter expressions: placeholders
 * whose values are given when the query is executed.
 */
public interface ParameterSupportQueryBuilder extends QueryBuilder
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/ParameterSupportQueryBuilder.java#2 $$Change: 651448 $";

  /** Creates a parameter expression; each one takes the next parameter value. */
  public QueryExpression createParameterQueryExpression()
    throws RepositoryException;
}
