package atg.cortex;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Describes a table (its name and columns) and creates, drops and tests
 * for it in a database.
 */
public class TableDeclaration {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/TableDeclaration.java#2 $$Change: 651448 $";
	String mName;
	ColumnDeclaration[] mColumns;
public TableDeclaration(String pName, ColumnDeclaration[] pColumns) {
	mName = pName;
	mColumns = pColumns;}
public String getName() {
	return mName;}
public int getColumnCount() {
	return mColumns.length;}
public ColumnDeclaration getColumn(int pIndex) {
	return mColumns[pIndex];}
/** The CREATE TABLE statement, with the database's type names */
public String getCreateTableStatement(Connection pConnection, TypeInfoMap pTypeInfoMap) throws SQLException {
	StringBuffer buf = new StringBuffer("CREATE TABLE ");
	buf.append(mName).append(" (");
	for (int i = 0; i < mColumns.length; i++) {
		buf.append((i == 0) ? "\n    " : ",\n    ");
		buf.append(mColumns[i].getDeclaration(pTypeInfoMap));}
	buf.append("\n)");
	return buf.toString();}
public void createTable(Connection pConnection, TypeInfoMap pTypeInfoMap) throws SQLException {
	execute(pConnection, getCreateTableStatement(pConnection, pTypeInfoMap));}
public void dropTable(Connection pConnection) throws SQLException {
	execute(pConnection, "DROP TABLE " + mName);}
/** True if the database has a table of this name (in any letter case) */
public boolean isCreated(Connection pConnection) throws SQLException {
	DatabaseMetaData md = pConnection.getMetaData();
	ResultSet rs = md.getTables(null, null, null, new String[] { "TABLE" });
	try {
		while (rs.next())
			if (mName.equalsIgnoreCase(rs.getString("TABLE_NAME")))
				return true;}
	finally {
		rs.close();}
	return false;}
static void execute(Connection pConnection, String pSQL) throws SQLException {
	Statement s = pConnection.createStatement();
	try {
		s.executeUpdate(pSQL);}
	finally {
		s.close();}}
public String toString() {
	return "TableDeclaration(" + mName + ")";}}
