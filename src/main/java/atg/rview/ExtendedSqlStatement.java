package atg.rview;

/**
 * This class describes a database-independent SQL statement without 
 * concatenated conditions.
 */
class ExtendedSqlStatement {
  /**
   * The constructor stores the given arrays without copying them. The getters return those same
   * arrays, so a change made through either side is seen by the other.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/ExtendedSqlStatement.java#2 $$Change: 651448 $";

  String mSqlText; /* Extended SQL text (including placeholders for conditions) */
  String[] mPropertyNames;
  String[] mTableNames; /* Names of the tables accessed */
  ExtendedSqlParameter[] mParameters; /* Database-independent parameters */

  /**
   * Gets the SQL text associated with this extended SQL statement
   *
   * @return the SQL text
   */
  public String getSqlText() { return mSqlText; }

  /**
   * Gets the property names associated with this extended SQL statement
   *
   * @return the property names
   */
  public String[] getPropertyNames() { return mPropertyNames; }

  /**
   * Gets the table names associated with this extended SQL statement
   *
   * @return the table names
   */
  public String[] getTableNames() { return mTableNames; }

  /**
   * Gets the extended parameters associated with this extended SQL statement
   *
   * @return the parameters
   */
  public ExtendedSqlParameter[] getParameters() { return mParameters; }

  public ExtendedSqlStatement(String pSqlText, String[] pPropertyNames, String[] pTableNames, ExtendedSqlParameter[] pParameters) {
    mSqlText = pSqlText;
    mPropertyNames = pPropertyNames;
    mTableNames = pTableNames;
    mParameters = pParameters;
  }
}
