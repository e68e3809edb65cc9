package atg.schema.sql;

import java.sql.JDBCType;
import java.util.HashMap;
import java.util.Map;

/**
 * The way one database writes DDL: its name and the type name it uses
 * for each JDBC type. A dialect is made from a map (for example the
 * properties of a file) with the key "name" and, for each type to name
 * differently from its JDBC name, a key such as "varcharTypeName" (the
 * JDBC type name in lower case followed by "TypeName"). Dialects are kept
 * in a registry by name.
 */
public class Dialect
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/schema/sql/Dialect.java#2 $$Change: 651448 $";

  static Map sDialects = new HashMap ();

  private String mName;
  private Map mProperties;

  public Dialect (String pName, Map pProperties)
  {
    mName = pName;
    mProperties = (pProperties == null) ? new HashMap () : pProperties;
  }

  /** Makes a dialect from a map holding "name" and "...TypeName" keys */
  public static Dialect createDialect (Map pProperties)
  {
    Object name = pProperties.get ("name");
    if (name == null)
      throw new IllegalArgumentException ("A dialect needs a name");
    return new Dialect (name.toString (), pProperties);
  }

  /** Registers a dialect under its name */
  public static synchronized void putDialect (Dialect pDialect)
  {
    sDialects.put (pDialect.getName (), pDialect);
  }

  /** The registered dialect of the given name, or null */
  public static synchronized Dialect getDialect (String pName)
  {
    return (Dialect) sDialects.get (pName);
  }

  public String getName ()
  {
    return mName;
  }

  /**
   * The type name of a JDBC type in this dialect.
   * @exception IllegalArgumentException if the code is not a JDBC type
   */
  public String getTypeName (int pJDBCType)
  {
    String jdbcName = JDBCType.valueOf (pJDBCType).getName ();
    Object name = mProperties.get (jdbcName.toLowerCase () + "TypeName");
    return (name == null) ? jdbcName : name.toString ();
  }
}
