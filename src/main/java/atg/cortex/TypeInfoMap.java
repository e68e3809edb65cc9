package atg.cortex;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The database types of a connection's database, by JDBC type: for each
 * JDBC type, the type of the same name if the database has one, else the
 * first type the driver lists for it (drivers list the closest match
 * first).
 */
public class TypeInfoMap {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/TypeInfoMap.java#2 $$Change: 651448 $";
	Map mTypes = new HashMap();
	String mDatabaseProductName;
public TypeInfoMap(Connection pConnection) throws SQLException {
	DatabaseMetaData md = pConnection.getMetaData();
	mDatabaseProductName = md.getDatabaseProductName();
	ResultSet rs = md.getTypeInfo();
	try {
		while (rs.next()) {
			TypeInfo ti = new TypeInfo(rs);
			Integer key = Integer.valueOf(ti.getDATA_TYPE());
			if (!mTypes.containsKey(key) ||
			    ti.getTYPE_NAME().equalsIgnoreCase(ColumnDeclaration.getJDBCTypeName(ti.getDATA_TYPE())))
				mTypes.put(key, ti);}}
	finally {
		rs.close();}}
/** The type info for a java.sql.Types code, or null */
public TypeInfo getTypeInfo(int pJDBCType) {
	return (TypeInfo) mTypes.get(Integer.valueOf(pJDBCType));}
public String getDatabaseProductName() {
	return mDatabaseProductName;}}
