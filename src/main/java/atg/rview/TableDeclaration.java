/*
 * Describes a table by name and an ordered list of ColumnDeclaration objects and turns that into
 * DDL: getCreateTableStatement joins each column's declaration, rendered through a TypeInfoMap,
 * into a CREATE TABLE statement that createTable runs, dropTable issues DROP TABLE, and isCreated
 * asks the JDBC metadata whether the table exists. Columns live in a doubling array, with a name
 * map built lazily on the first lookup by name.
 */
package atg.rview;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Manages a new table declaration.
 **/
public class TableDeclaration {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/TableDeclaration.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------
  /**
   * @beaninfo preferred: true
   **/
  public String getName() { return mName; }
  String mName;

  /**
   * Number of slots of mColumns in use; slots at or beyond it are null.
   */
  int mColumnCount;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  public TableDeclaration(String pName) {
    this.mName=pName;
  }

  //-------------------------------------
  // Operations
  //-------------------------------------

  public void addColumn(ColumnDeclaration pColumn) {
    // A full array doubles: adding a fifth column copies 4 slots into a new 8-slot array and
    // stores the column at index 4.
    if (mColumnCount >= mColumns.length) {
      ColumnDeclaration newa[] = new ColumnDeclaration[mColumns.length*2];
      System.arraycopy(mColumns, 0, newa, 0, mColumns.length);
      mColumns = newa;
    }
    mColumns[mColumnCount++] = pColumn;
  }
  ColumnDeclaration mColumns[] = new ColumnDeclaration[4];


  public int getColumnCount() { return mColumnCount; }

  /**
   * Reads the array directly, so an index from getColumnCount() up to the array length returns
   * null instead of throwing.
   */
  public ColumnDeclaration getColumn(int pIndex) { return mColumns[pIndex]; }

  public ColumnDeclaration getColumn(String pColumnName) {
    synchronized (this) {
      // The map is built only once, so columns added after the first name lookup are not found by
      // name; with duplicate names the later column wins.
      if (mColumnMap==null) {
	mColumnMap = new Hashtable();
	for (int i=0; i < getColumnCount(); ++i) {
	  ColumnDeclaration cd = getColumn(i);
	  mColumnMap.put(cd.getName(), cd);
	}
      }
    }
    return (ColumnDeclaration) mColumnMap.get(pColumnName);
  }
  Dictionary mColumnMap;

  /** Attempts to create this table. */
  public void createTable(Connection pConnection, TypeInfoMap pTypeInfoMap) throws SQLException {
    String sql = getCreateTableStatement(pConnection, pTypeInfoMap);
    Statement stmt = null;
    try {
      stmt = pConnection.createStatement();
      stmt.executeUpdate(sql);
    } finally {
      if (stmt != null)
	stmt.close();
    }
  }

  /** Gets the create table statement. */
  public String getCreateTableStatement(Connection pConnection, TypeInfoMap pTypeInfoMap) throws SQLException {
    StringBuffer buf = new StringBuffer();
    buf.append("CREATE TABLE ");
    buf.append(getName());
    buf.append(" (\n");
    // Every column line but the last gets a comma, so declarations a and b give the lines "CREATE
    // TABLE T (", "  a,", "  b" and ")".
    for (int i=0, len=getColumnCount(); i < len; ++i) {
      buf.append("  ");
      buf.append(getColumn(i).getDeclaration(pTypeInfoMap));
      if (i < len-1)
	buf.append(',');
      buf.append("\n");
    }
    buf.append(')');
    return buf.toString();
  }

  /** Attempts to drop this table. */
  public void dropTable(Connection pConnection) throws SQLException {
    StringBuffer buf = new StringBuffer();
    buf.append("DROP TABLE ");
    buf.append(getName());
    Statement stmt = null;
    try {
      stmt = pConnection.createStatement();
      stmt.executeUpdate(buf.toString());
    } finally {
      if (stmt != null)
	stmt.close();
    }
  }

  /** Returns true if this table has been created. */
  public boolean isCreated(Connection pConnection) throws SQLException {
    DatabaseMetaData dmd = pConnection.getMetaData();
    ResultSet rs = null;
    try {
      // Null catalog and schema search everywhere, and the name is treated as a JDBC pattern, so
      // any matching table row makes this true.
      rs = dmd.getTables(null, null, getName(), null);
      return rs.next();
    } finally {
      if (rs != null)
	rs.close();
    }
  }

}
