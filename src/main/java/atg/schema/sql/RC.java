/*
 * Holds message strings read from the package resource bundle when the class initializes; a
 * missing key makes that initialization fail.
 */
package atg.schema.sql;

public class RC {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/schema/sql/RC.java#2 $$Change: 651448 $";
  public static final String ERR_COL_VARCHAR_LENGTH = Util.getStringResource("ERR_COL_VARCHAR_LENGTH");
  public static final String ERR_COL_INVALID_TYPE = Util.getStringResource("ERR_COL_INVALID_TYPE");
  public static final String ERR_NO_PK_COLS = Util.getStringResource("ERR_NO_PK_COLS");

  RC () {}
}
