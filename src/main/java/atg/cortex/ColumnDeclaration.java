/*
 * Describes one table column and renders it as the column-definition text of a table declaration.
 * The constructors and the chained with* methods only record the name, JDBC type, optional size
 * and constraint flags. getDeclaration then looks the JDBC type up in a TypeInfoMap to get the
 * database's own type name, and adjusts the size, NULL and UNIQUE wording to the database product
 * name. Constraint text is appended in a fixed order: size, null, unique, not null, primary key,
 * then any extra constraints.
 */
package atg.cortex;

import atg.core.jdbc.JDBCUtils;

import java.sql.SQLException;
import java.sql.Types;

public class ColumnDeclaration {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/ColumnDeclaration.java#2 $$Change: 651448 $";
	String mName;
	int mType;

	int mSize;
	/**
	 * Set by withSize, so an explicit size of 0 still renders as "(0)", while a size that was
	 * never set renders nothing.
	 */
	boolean mSizeDeclared;

	boolean mNull;
	boolean mNotNull;
	boolean mUnique;
	boolean mPrimaryKey;
	String mAdditionalConstraints;
public ColumnDeclaration(String pName, int pType) {
	mName = pName;
	mType = pType;
}
public ColumnDeclaration(String pName, int pType, int pSize) {
	this(pName, pType);
	withSize(pSize);
}
/**
 * Returns this so calls chain, e.g. new ColumnDeclaration("id",
 * Types.VARCHAR).withSize(40).withNotNull(); the other with* methods chain the same way.
 */
public ColumnDeclaration withSize(int pSize) {
        mSizeDeclared = true;
	mSize = pSize;
	return this;
}
public ColumnDeclaration withNull() {
	mNull = true;
	return this;
}
public ColumnDeclaration withNotNull() {
	mNotNull = true;
	return this;
}
public ColumnDeclaration withUnique() {
	mUnique = true;
	return this;
}
public ColumnDeclaration withPrimaryKey() {
	mPrimaryKey = true;
	return this;
}
public ColumnDeclaration withAdditionalConstraints(String pAdditionalConstraints) {
	mAdditionalConstraints = pAdditionalConstraints;
	return this;
}
/**
 * Take TYPE_NAME "VARCHAR", a product name without db2, and ("id", Types.VARCHAR, 40) with
 * not-null and primary key: the result is "id VARCHAR(40) NOT NULL PRIMARY KEY". Adding withUnique
 * gives "id VARCHAR(40) UNIQUE NOT NULL PRIMARY KEY", but on db2 UNIQUE is dropped because the
 * column is a primary key.
 */
String getDeclaration(TypeInfoMap pTypeInfoMap) throws java.sql.SQLException {
	StringBuffer buf = new StringBuffer();
	buf.append(getName());
	buf.append(' ');
	TypeInfo ti = pTypeInfoMap.getTypeInfo(getType());
	String databaseName = pTypeInfoMap.getDatabaseProductName();
	if (ti == null) {
		// Fails when the map has no database type for the column's JDBC type, and names that type
		// through getJDBCTypeName.
		throw new SQLException("No database type corresponding to JDBC type " + getJDBCTypeName(getType()));}
	buf.append(ti.getTYPE_NAME());
        // Lower-cased once so that the substring checks below, which use lower-case literals,
        // match any capitalisation.
        databaseName = databaseName.toLowerCase();

	// Process size constraint
        if (isSizeDeclared()) {
            // The data type reported by the TypeInfo, not the column's requested type, decides
            // whether the size is skipped.
            int dataType = ti.getDATA_TYPE();
            // On Sybase no size is given for integer datatypes
            if (!(((dataType == java.sql.Types.INTEGER) ||
                  (dataType == java.sql.Types.SMALLINT) ||
                  (dataType == java.sql.Types.TINYINT)) && JDBCUtils.isSybase(databaseName))) {
  	      buf.append('(');
	      buf.append(getSize());
	      buf.append(')');
            }
        }

        //Check for database product and use the right "null" declaration
        if (databaseName.indexOf("db2") != -1) {
          if (isNull()) {
            buf.append(" with default NULL");
          }
        } else {
          if (databaseName.indexOf("informix") == -1) {
            if (isNull()) {
	      buf.append(" NULL");
            }
          }
        }
        if (isUnique()) {
          //On DB2 a primary key column gets no UNIQUE declaration.
          if (databaseName.indexOf("db2") != -1) {
            if (!isPrimaryKey()) {
	      buf.append(" UNIQUE");
            }
          } else {
            //Other DB products get UNIQUE even on a primary key column
	    buf.append(" UNIQUE");
          }
        }

	if (isNotNull()) buf.append(" NOT NULL");
	if (isPrimaryKey()) buf.append(" PRIMARY KEY");

	String c = getAdditionalConstraints();
	if (c != null) {
		buf.append(' ');
		buf.append(c);}

	return buf.toString();}
public String getName() {
	return mName;}
public int getType() {
	return mType;}
public int getSize() {
	return mSize;}
public boolean isSizeDeclared() {
	return mSizeDeclared;}
public boolean isNull() {
	return mNull;}
public boolean isNotNull() {
	return mNotNull;}
public boolean isUnique() {
	return mUnique;}
public boolean isPrimaryKey() {
	return mPrimaryKey;}
public String getAdditionalConstraints() {
	return mAdditionalConstraints;}
/**
 * Used only for error text; a type not listed here, such as Types.CLOB, gives "unknown".
 */
public static String getJDBCTypeName(int pType) {
	switch (pType) {
		case Types.BINARY: return "BINARY";
		case Types.BIT: return "BIT";
		case Types.CHAR: return "CHAR";
		case Types.DATE: return "DATE";
		case Types.DECIMAL: return "DECIMAL";
		case Types.DOUBLE: return "DOUBLE";
		case Types.FLOAT: return "FLOAT";
		case Types.INTEGER: return "INTEGER";
		case Types.LONGVARBINARY: return "LONGVARBINARY";
		case Types.LONGVARCHAR: return "LONGVARCHAR";
		case Types.NUMERIC: return "NUMERIC";
		case Types.REAL: return "REAL";
		case Types.SMALLINT: return "SMALLINT";
		case Types.TIME: return "TIME";
		case Types.TIMESTAMP: return "TIMESTAMP";
		case Types.TINYINT: return "TINYINT";
		case Types.VARBINARY: return "VARBINARY";
		case Types.VARCHAR: return "VARCHAR";
		case Types.BIGINT: return "BIGINT";
		default: return "unknown";}}}
