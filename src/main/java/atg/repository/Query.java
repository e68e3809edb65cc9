package atg.repository;

/**
 * A programmatic query.
 *
 * @beaninfo
 *   description: A repository query
 */
public interface Query extends QueryExpression {
  /**
   * This is the version number of this class.  Use this to confirm that this
   * is the version you think it is.
   */
  static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/Query.java#2 $$Change: 651448 $";

  /**
   * Returns the canonical string query operation that this object represents.
   * @returns a String representing the canonical query operation
   */
  public String getQueryOperation();

  /**
   * Returns an RQL string representing the query passed to this object.
   * @returns an RQL String representing the query passed to this Query.
   */
  public String getQueryRepresentation();
}
