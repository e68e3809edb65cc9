package atg.common.access;

/**
 * The SQL type names of a database product, for column specifications.
 * This class holds the standard names; subclasses change those their
 * product spells otherwise.
 *
 * @version $Id: //product/DAS/Java/atg/common/access/SQLDialect.java $
 */
public class SQLDialect
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/common/access/SQLDialect.java $";

  public String mChar        = "CHAR";
  public String mInteger     = "INTEGER";
  public String mVarchar     = "VARCHAR";
  public String mDate        = "TIMESTAMP";
  public String mReal        = "REAL";
  public String mDecimal     = "DECIMAL";
  public String mLongVarchar = "LONG VARCHAR";
  public String mLongBinary  = "LONG VARBINARY";
}
