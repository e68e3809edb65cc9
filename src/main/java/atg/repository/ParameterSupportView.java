package atg.repository;

/**
 * A view that runs queries holding parameter expressions, taking the
 * parameter values at execution time.
 */
public interface ParameterSupportView extends RepositoryView
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/ParameterSupportView.java#2 $$Change: 651448 $";

  /** runs the query with the given parameter values */
  public RepositoryItem[] executeQuery(Query pQuery, Object[] pParameterValues)
    throws RepositoryException;
}
