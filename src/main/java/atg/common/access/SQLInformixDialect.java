package atg.common.access;

/**
 * The SQL type names of Informix.
 *
 * @version $Id: //product/DAS/Java/atg/common/access/SQLInformixDialect.java $
 */
public class SQLInformixDialect extends SQLDialect
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/common/access/SQLInformixDialect.java $";

  //-------------------------------------
  public SQLInformixDialect() {
    mDate = "DATETIME YEAR TO FRACTION";
    mReal = "SMALLFLOAT";
    mLongVarchar = "TEXT";
    mLongBinary = "BYTE";
  }
}
