package atg.core.jdbc;

/**
 * Tests of database product names (as DatabaseMetaData.getDatabaseProductName
 * gives them).
 *
 * @version $Id: //product/DAS/Java/atg/core/jdbc/JDBCUtils.java $
 */
public class JDBCUtils
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/jdbc/JDBCUtils.java $";

  //-------------------------------------
  static boolean contains(String pName, String pPart) {
    return pName != null && pName.toLowerCase(java.util.Locale.ENGLISH).indexOf(pPart) != -1;
  }

  //-------------------------------------
  /** True for MySQL. */
  public static boolean isMySQL(String pDatabaseName) {
    return contains(pDatabaseName, "mysql");
  }

  //-------------------------------------
  /** True for Oracle. */
  public static boolean isOracle(String pDatabaseName) {
    return contains(pDatabaseName, "oracle");
  }

  //-------------------------------------
  /** True for Microsoft SQL Server. */
  public static boolean isMssql(String pDatabaseName) {
    return contains(pDatabaseName, "microsoft") || contains(pDatabaseName, "sql server");
  }

  //-------------------------------------
  /** True for Sybase (Adaptive Server). */
  public static boolean isSybase(String pDatabaseName) {
    return contains(pDatabaseName, "sybase") || contains(pDatabaseName, "adaptive server");
  }
}
