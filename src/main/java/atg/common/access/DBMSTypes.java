package atg.common.access;

/**
 * The database products an AccessManager can work with, as
 * <code>getDBMSType()</code> gives them.
 *
 * @version $Id: //product/DAS/Java/atg/common/access/DBMSTypes.java $
 */
public interface DBMSTypes
{
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/common/access/DBMSTypes.java $";

  int kUnknownDBMS   = 0;
  int kOracleDBMS    = 1;
  int kSybaseDBMS    = 2;
  int kInformixDBMS  = 3;
  int kMSSQLDBMS     = 4;
  int kDB2DBMS       = 5;
}
