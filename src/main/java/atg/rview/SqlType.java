package atg.rview;

/**
 * Wraps one java.sql.Types code. Where a SqlType is null, values are bound without a type.
 */
class SqlType {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/SqlType.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------
  /**
   * The SQL type, one of the java.sql.Types values.
   **/
  public int getSqlType() { return mSqlType; }
  int mSqlType;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  public SqlType(int pSqlType) {
    this.mSqlType=pSqlType;
  }
}
