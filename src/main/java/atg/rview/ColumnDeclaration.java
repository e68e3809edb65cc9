package atg.rview;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Builds the DDL text for one column. Every with* method changes this object and returns it, so
 * calls can be chained. The flags are independent of each other, and each set flag adds its own
 * clause.
 */
public class ColumnDeclaration {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/ColumnDeclaration.java#2 $$Change: 651448 $";

  String mName; /* Name of column */
  int mType; /* Type of column, from java.sql.Types */
  int mSize; /* Size of column, e.g. VARCHAR(mSize) */
  /**
   * Kept apart from mSize so an explicit withSize(0) still prints "(0)". Without withSize, no size
   * clause is written at all.
   */
  boolean mSizeDeclared; /* True if size is declared */
  boolean mNull; /* True if column may be null */
  boolean mNotNull; /* True if column may not be null */
  boolean mUnique; /* True if column values must be unique */
  boolean mPrimaryKey; /* True if column is a primary key */
  String mAdditionalConstraints; /* Any other constraints to apply */

  /**
   * Create a column declaration.  The initial values are:
   *
   * size: 0
   * sizeDeclared: false
   * null: false
   * notNull: false
   * unique: false
   * primaryKey: false
   * additionalConstraints: null
   *
   * @param pName is the column name
   * @param pType is the column type
   */
  public ColumnDeclaration(String pName, int pType) {
    mName = pName;
    mType = pType;
  }

  /**
   * Create a column declaration.  The initial values are:
   *
   * sizeDeclared: true
   * null: false
   * notNull: false
   * unique: false
   * primaryKey: false
   * additionalConstraints: null
   *
   * @param pName is the column name
   * @param pType is the column type
   * @param pSize is the column size
   */
  public ColumnDeclaration(String pName, int pType, int pSize) {
    this(pName, pType);
    // Goes through withSize so that mSizeDeclared is set as well as mSize.
    withSize(pSize);
  }

  /**
   * Specify the column size.
   * Defaults to 0.
   *
   * @param pSize is the size
   * @return itself
   */
  public ColumnDeclaration withSize(int pSize) {
    mSizeDeclared = true;
    mSize = pSize;
    return this;
  }

  /**
   * Specify that the column may be null
   *
   * @return itself
   */
  public ColumnDeclaration withNull() {
    mNull = true;
    return this;
  }

  /**
   * Specify that the column may not be null
   *
   * @return itself
   */
  public ColumnDeclaration withNotNull() {
    mNotNull = true;
    return this;
  }

  /**
   * Specify that column values must be unique
   *
   * @return itself
   */
  public ColumnDeclaration withUnique() {
    mUnique = true;
    return this;
  }

  /**
   * Specify that column is a primary key
   *
   * @return itself
   */
  public ColumnDeclaration withPrimaryKey() {
    mPrimaryKey = true;
    return this;
  }

  /**
   * Specify additional constraints
   *
   * @return itself
   */
  public ColumnDeclaration withAdditionalConstraints(String pAdditionalConstraints) {
    // Passing null removes any earlier constraints. A non-null value, even an empty one, adds a
    // space followed by the text.
    mAdditionalConstraints = pAdditionalConstraints;
    return this;
  }

  /**
   * Get the declaration corresponding to the column.
   *
   * @return the declaration corresponding to the column.
   */
  String getDeclaration(TypeInfoMap pTypeInfoMap)
    throws SQLException
  {
    // Output order is fixed: name, type, optional size, NULL, NOT NULL, UNIQUE, PRIMARY KEY, then
    // additional constraints. For example, with the map giving INTEGER for Types.INTEGER, ("id",
    // Types.INTEGER).withNotNull().withPrimaryKey() yields "id INTEGER NOT NULL PRIMARY KEY".
    StringBuffer buf = new StringBuffer();
    buf.append(getName());
    buf.append(' ');
    TypeInfo ti = pTypeInfoMap.getTypeInfo(getType());
    // The column type must be present in the map. Otherwise nothing is produced and the exception
    // names the JDBC type.
    if (ti == null)
      throw new SQLException("No database type corresponding to JDBC type " +
                             getJDBCTypeName(getType()));
    // The SQL type name comes from the database's type map, not from getJDBCTypeName.
    buf.append(ti.getTYPE_NAME());
    if (isSizeDeclared()) {
      buf.append('(');
      buf.append(getSize());
      buf.append(')');
    }
    if (isNull())
      buf.append(" NULL");
    if (isNotNull())
      buf.append(" NOT NULL");
    if (isUnique())
      buf.append(" UNIQUE");
    if (isPrimaryKey())
      buf.append(" PRIMARY KEY");
    {
      String c = getAdditionalConstraints();
      if (c != null) {
        buf.append(' ');
        buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Gets the name
   *
   * @return the name
   */
  public String getName() {
    return mName;
  }

  /**
   * Gets the type
   *
   * @return the type
   */
  public int getType() {
    return mType;
  }

  /**
   * Gets the size
   *
   * @return the size
   */
  public int getSize() {
    return mSize;
  }

  /**
   * Determines whether the size was declared
   *
   * @return true if size was declared
   */
  public boolean isSizeDeclared() {
    return mSizeDeclared;
  }

  /**
   * Determines whether nulls are allowed
   *
   * @return true if nulls are allowed
   */
  public boolean isNull() {
    return mNull;
  }

  /**
   * Determines whether nulls are not allowed
   *
   * @return true if nulls are not allowed
   */
  public boolean isNotNull() {
    return mNotNull;
  }

  /**
   * Determines whether values must be unique
   *
   * @return true if values must be unique
   */
  public boolean isUnique() {
    return mUnique;
  }

  /**
   * Determines whether column is a primary key
   *
   * @return true if column is a primary key
   */
  public boolean isPrimaryKey() {
    return mPrimaryKey;
  }

  /**
   * Gets additional constraints
   *
   * @return additional constraints
   */
  public String getAdditionalConstraints() {
    return mAdditionalConstraints;
  }


  /**
   * Get the name of the JDBC type.
   *
   * @param pType is the type, from java.sql.Types.
   * @return the name of the given JDBC type
   */
  public static String getJDBCTypeName(int pType) {
    // Used only for readable messages. Any code not listed here, including valid java.sql.Types
    // values, returns "unknown".
    switch (pType) {
    case Types.BIT: return "BIT";
    case Types.TINYINT: return "TINYINT";
    case Types.SMALLINT: return "SMALLINT";
    case Types.INTEGER: return "INTEGER";
    case Types.BIGINT: return "BIGINT";
    case Types.FLOAT: return "FLOAT";
    case Types.REAL: return "REAL";
    case Types.DOUBLE: return "DOUBLE";
    case Types.NUMERIC: return "NUMERIC";
    case Types.DECIMAL: return "DECIMAL";
    case Types.CHAR: return "CHAR";
    case Types.VARCHAR: return "VARCHAR";
    case Types.LONGVARCHAR: return "LONGVARCHAR";
    case Types.DATE: return "DATE";
    case Types.TIME: return "TIME";
    case Types.TIMESTAMP: return "TIMESTAMP";
    case Types.BINARY: return "BINARY";
    case Types.VARBINARY: return "VARBINARY";
    case Types.LONGVARBINARY: return "LONGVARBINARY";
    case Types.BLOB: return "BLOB";
    case Types.CLOB: return "CLOB";
    case Types.OTHER: return "OTHER";

    default: return "unknown";
    } /* endswitch */
  }
}
