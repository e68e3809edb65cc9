package atg.adapter.gsa;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The stored procedure helper of Oracle, whose procedures return their rows in a ref cursor:
 * the call "{? = call proc(...)}" has the cursor as its first, OUT, parameter.
 */
public class OracleStoredProcedureHelper
  extends StoredProcedureHelper
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/OracleStoredProcedureHelper.java#2 $$Change: 651448 $";

  /** Oracle's JDBC type of a ref cursor */
  static final int ORACLE_CURSOR = -10;

  public static final StoredProcedureHelper SINGLETON = new OracleStoredProcedureHelper();

  public CallableStatement prepareCall(Connection pConnection, String pSQL) throws SQLException {
    CallableStatement cs = pConnection.prepareCall(pSQL);
    cs.registerOutParameter(1, ORACLE_CURSOR);
    return cs;
  }

  public ResultSet executeQuery(CallableStatement pStatement) throws SQLException {
    pStatement.execute();
    return (ResultSet)pStatement.getObject(1);
  }
}
