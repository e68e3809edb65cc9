/*
 * Models one table column: its JDBC type code (VARCHAR until set), size, nullability and owning
 * table, and writes its definition into a DDL buffer. generate gets the type name from the
 * dialect, refuses a code the dialect cannot name and a VARCHAR or NVARCHAR without a positive
 * size, then appends the name, the type, a size in parentheses for sized types, and null or not
 * null.
 */
package atg.schema.sql;

import java.sql.Types;

/**
 * A column: its JDBC type (java.sql.Types), size and whether it may be
 * null.
 */
public class Column extends Element
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/schema/sql/Column.java#2 $$Change: 651448 $";

  private int mType = Types.VARCHAR;
  private int mSize;
  private boolean mAllowsNull;
  private Table mTable;

  public Column ()
  {
  }

  public Column (String pName)
  {
    super (pName);
  }

  public void setType (int pType) { mType = pType; }
  public int getType () { return mType; }

  public void setSize (int pSize) { mSize = pSize; }
  public int getSize () { return mSize; }

  public void setAllowsNull (boolean pAllowsNull) { mAllowsNull = pAllowsNull; }
  public boolean isAllowsNull () { return mAllowsNull; }

  public void setTable (Table pTable) { mTable = pTable; }
  public Table getTable () { return mTable; }

  /** Types whose declaration takes a size */
  static boolean isSized (int pType)
  {
    // Only these eight codes print a size; INTEGER with size 10 prints as plain INTEGER.
    switch (pType) {
      case Types.CHAR: case Types.VARCHAR: case Types.BINARY: case Types.VARBINARY:
      case Types.NUMERIC: case Types.DECIMAL: case Types.NCHAR: case Types.NVARCHAR:
        return true;
      default:
        return false;
    }
  }

  /**
   * Appends "name type[(size)] null|not null", with the dialect's name of
   * the type.
   */
  public void generate (Dialect pDialect, boolean pScriptForm, StringBuffer pBuffer)
    throws SchemaException
  {
    String typeName;
    try {
      typeName = pDialect.getTypeName (mType);
    }
    catch (IllegalArgumentException exc) {
      SchemaException se = Util.exception (RC.ERR_COL_INVALID_TYPE, getName (), Integer.valueOf (mType));
      se.setColumn (this);
      throw se;
    }
    // Both checks run before anything is appended, so a refused column leaves the buffer
    // unchanged.
    if ((mType == Types.VARCHAR || mType == Types.NVARCHAR) && mSize <= 0) {
      SchemaException se = Util.exception (RC.ERR_COL_VARCHAR_LENGTH, getName (), Integer.valueOf (mSize));
      se.setColumn (this);
      throw se;
    }
    pBuffer.append (getName ());
    pBuffer.append (' ');
    pBuffer.append (typeName);
    // A size of zero or less is dropped even for sized types, so CHAR with size 0 prints as CHAR.
    if (mSize > 0 && isSized (mType))
      pBuffer.append ('(').append (mSize).append (')');
    pBuffer.append (mAllowsNull ? " null" : " not null");
  }

  public String getFullyQualifiedName ()
  {
    // A column with no table gives a name starting with a dot, such as .ID.
    return ((mTable == null) ? "" : mTable.getFullyQualifiedName ()) + '.' + getName ();
  }
}
