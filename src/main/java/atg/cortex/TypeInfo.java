package atg.cortex;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One row of DatabaseMetaData.getTypeInfo(): a database type and the JDBC
 * type it holds.
 */
public class TypeInfo {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/TypeInfo.java#2 $$Change: 651448 $";
	String mTYPE_NAME;
	int mDATA_TYPE;
	int mPRECISION;
public TypeInfo(String pTypeName, int pDataType, int pPrecision) {
	mTYPE_NAME = pTypeName;
	mDATA_TYPE = pDataType;
	mPRECISION = pPrecision;}
/** Reads the current row of a getTypeInfo() result set */
public TypeInfo(ResultSet pResultSet) throws SQLException {
	this(pResultSet.getString("TYPE_NAME"), pResultSet.getInt("DATA_TYPE"), pResultSet.getInt("PRECISION"));}
/** The database's name of the type */
public String getTYPE_NAME() {
	return mTYPE_NAME;}
/** The java.sql.Types code of the type */
public int getDATA_TYPE() {
	return mDATA_TYPE;}
/** The maximum precision (size) of the type */
public int getPRECISION() {
	return mPRECISION;}
public String toString() {
	return mTYPE_NAME + "(" + ColumnDeclaration.getJDBCTypeName(mDATA_TYPE) + ")";}}
