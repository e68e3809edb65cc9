package atg.adapter.gsa;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Adds columns to the rows a table inserts for a multi-valued property, and runs the insert.
 */
public interface TableSQLInsertExtension
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/TableSQLInsertExtension.java#2 $$Change: 651448 $";

  /** values of other rows the parameters depend on, read before the insert */
  public Map getOpposingValues(GSAPropertyDescriptor pPropertyDescriptor, Object pValue) throws SQLException;

  /** adds the extension's columns to the insert; the number added */
  public int addColumns(SQLInsert pInsert, GSAPropertyDescriptor pPropertyDescriptor);

  /** sets the extension's parameters for one value; the number set */
  public int addParameters(GSAId pItemId, GSAPropertyDescriptor pPropertyDescriptor, SQLInsert pInsert,
                           Object pValue, Map pOpposingValues) throws SQLException;

  /** runs the insert; the number of rows inserted */
  public int execute(SQLInsert pInsert, Connection pConnection) throws SQLException;
}
