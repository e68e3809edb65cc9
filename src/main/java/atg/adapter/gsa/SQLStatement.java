package atg.adapter.gsa;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A GSA SQL statement: its text, its parameters (SQLParameters, bound in order) and the JDBC
 * statement it runs as, closed with close().
 */
public class SQLStatement
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/SQLStatement.java#2 $$Change: 651448 $";

  protected List mParameters = new ArrayList();
  protected PreparedStatement mStatement;

  /** binds the parameters, from index pStart */
  protected void bind(PreparedStatement pStatement, int pStart) throws SQLException {
    for (int i = 0; i < mParameters.size(); i++) {
      Object p = mParameters.get(i);
      if (p instanceof SQLParameter)
        ((SQLParameter)p).set(pStatement, pStart + i);
      else
        new SQLParameter(p).set(pStatement, pStart + i);
    }
  }

  /** the parameters */
  public List getParameters() {
    return mParameters;
  }

  /** closes the JDBC statement */
  public void close() throws SQLException {
    if (mStatement != null) {
      PreparedStatement s = mStatement;
      mStatement = null;
      s.close();
    }
  }
}
