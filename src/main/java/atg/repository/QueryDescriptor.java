package atg.repository;

/**
 *
 * A programmatic query descriptor.
 *
 * This is just a wrapper for Query.
 *
 */
public interface QueryDescriptor {
  /**
   * This is the version number of this class.  Use this to confirm that this
   * is the version you think it is.
   */
  static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/QueryDescriptor.java#2 $$Change: 651448 $";

  /**
   * Get the Query to execute on the repository
   *
   * @return the underlying Query object
   */
  public Query getQuery();

  /**
   * Get the name of the query
   *
   * @return the query name
   */
  public String getQueryName();
}
