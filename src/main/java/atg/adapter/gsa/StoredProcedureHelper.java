package atg.adapter.gsa;

import atg.repository.RepositoryException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs the stored procedures of direct SQL queries: "{call proc(?,...)}" returning a result set.
 * Databases whose procedures return their rows differently have their own helper.
 */
public class StoredProcedureHelper
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/StoredProcedureHelper.java#2 $$Change: 651448 $";

  /** the helper of the databases whose procedures return result sets directly */
  public static final StoredProcedureHelper SINGLETON = new StoredProcedureHelper();

  protected StoredProcedureHelper() {
  }

  /** prepares the helper for use */
  public void initialize() throws RepositoryException {
  }

  /** the statement calling the procedure */
  public CallableStatement prepareCall(Connection pConnection, String pSQL) throws SQLException {
    return pConnection.prepareCall(pSQL);
  }

  /** runs the call and returns its rows */
  public ResultSet executeQuery(CallableStatement pStatement) throws SQLException {
    return pStatement.executeQuery();
  }
}
