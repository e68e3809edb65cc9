package atg.adapter.gsa;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An INSERT of a row of a table: its columns, in order, and a value for each. Extensions
 * (TableSQLInsertExtension) add columns and set their values before it runs.
 */
public class SQLInsert
  extends SQLStatement
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/SQLInsert.java#2 $$Change: 651448 $";

  Table mTable;
  List mColumns = new ArrayList();
  List mTypes = new ArrayList();

  public SQLInsert(Table pTable) {
    mTable = pTable;
  }

  public Table getTable() { return mTable; }

  /** the columns, in the order of their values */
  public List getColumns() { return mColumns; }

  /** adds a column and its value */
  public void addColumnValue(String pColumn, Object pValue) {
    addColumnValue(pColumn, pValue, java.sql.Types.VARCHAR);
  }

  /** adds a column and its value, with the SQL type for a null */
  public void addColumnValue(String pColumn, Object pValue, int pSqlType) {
    mColumns.add(pColumn);
    mTypes.add(Integer.valueOf(pSqlType));
    mParameters.add(pValue);
  }

  /** sets the value of the column at an index */
  public void setParameter(int pIndex, Object pValue) {
    mParameters.set(pIndex, pValue);
  }

  /** the value of the column at an index */
  public Object getParameter(int pIndex) {
    return mParameters.get(pIndex);
  }

  public String getSQL() {
    StringBuffer sb = new StringBuffer("INSERT INTO ").append(mTable.getName()).append(" (");
    StringBuffer marks = new StringBuffer();
    for (int i = 0; i < mColumns.size(); i++) {
      sb.append(i > 0 ? "," : "").append(mColumns.get(i));
      marks.append(i > 0 ? ",?" : "?");
    }
    return sb.append(") VALUES (").append(marks).append(')').toString();
  }

  /** runs the insert; the number of rows inserted */
  public int executeUpdate(Connection pConnection) throws SQLException {
    close();
    mStatement = pConnection.prepareStatement(getSQL());
    for (int i = 0; i < mParameters.size(); i++)
      Table.set(mStatement, i + 1, mParameters.get(i), ((Integer)mTypes.get(i)).intValue());
    try {
      return mStatement.executeUpdate();
    }
    finally {
      close();
    }
  }
}
