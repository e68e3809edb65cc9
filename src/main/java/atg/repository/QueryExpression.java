package atg.repository;

/**
 * Query extends this interface, so any Query can be used where an expression is expected. The noop
 * flag can be changed after creation through setNoop.
 */
public interface QueryExpression {
  /**
   * This is the version number of this class.  Use this to confirm that this
   * is the version you think it is.
   */
  static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/QueryExpression.java#2 $$Change: 651448 $";

  /**
   * Returns the canonical string representation of this expression
   * @returns a String representing the canonical representation of this expression
   */
  public String getQueryOperation();

  /**
   * Returns an RQL string representation of  this expression.
   * @returns an RQL String representing this expression
   */
  public String getQueryRepresentation();


  /**
   * Returns whether this expression is a no operation expression. This is the case
   * when the query expression is the result of an operand cast when the current
   * cast is not compatible with the expected cast type. For instance, if a comparison
   * query must be checking a numeric value while the specified property is a String, then
   * the comparison should always be successful. In order to implement this, the comparison
   * expression that would normally be the result of a computation results in a no operation
   * query expression.
   * @returns true if the expression is a no operation query
   * @see atg.repository.Query
   * @see atg.repository.QueryBuilder#createComparisonQuery 
   */  
  public boolean isNoop();

  /**
   * Changes the no operation expression status of this query expression.
   * @param pNoop a boolean indicating whether this expression should have
   *              the no operation expression status
   */  
  public void setNoop(boolean pNoop);
}
