package atg.adapter.gsa;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An UPDATE of the rows of a table: the columns set and their values, and the columns whose
 * values select the rows.
 */
public class SQLUpdate
  extends SQLStatement
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/SQLUpdate.java#2 $$Change: 651448 $";

  Table mTable;
  List mSetColumns = new ArrayList();
  List mSetValues = new ArrayList();
  List mKeyColumns = new ArrayList();
  List mKeyValues = new ArrayList();

  public SQLUpdate(Table pTable) {
    mTable = pTable;
  }

  public Table getTable() { return mTable; }

  /** sets a column to a value */
  public void addSetColumnValue(String pColumn, Object pValue) {
    mSetColumns.add(pColumn);
    mSetValues.add(pValue);
  }

  /** selects the rows whose column has the value */
  public void addKeyColumnValue(String pColumn, Object pValue) {
    mKeyColumns.add(pColumn);
    mKeyValues.add(pValue);
  }

  public String getSQL() {
    StringBuffer sb = new StringBuffer("UPDATE ").append(mTable.getName()).append(" SET ");
    for (int i = 0; i < mSetColumns.size(); i++)
      sb.append(i > 0 ? "," : "").append(mSetColumns.get(i)).append("=?");
    for (int i = 0; i < mKeyColumns.size(); i++) {
      sb.append(i == 0 ? " WHERE " : " AND ").append(mKeyColumns.get(i));
      sb.append(mKeyValues.get(i) == null ? " IS NULL" : "=?");
    }
    return sb.toString();
  }

  /** runs the update; the number of rows updated */
  public int executeUpdate(Connection pConnection) throws SQLException {
    close();
    mStatement = pConnection.prepareStatement(getSQL());
    int p = 1;
    for (int i = 0; i < mSetValues.size(); i++)
      Table.set(mStatement, p++, mSetValues.get(i), java.sql.Types.VARCHAR);
    for (int i = 0; i < mKeyValues.size(); i++) {
      if (mKeyValues.get(i) != null)
        mStatement.setObject(p++, mKeyValues.get(i));
    }
    try {
      return mStatement.executeUpdate();
    }
    finally {
      close();
    }
  }
}
