package atg.rview;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
* A SQL statement that can be directly executed
 * using the environment-specific SQL notation, as well as parameterized
 * using any number of <code>ParameterSource</code> objects.
 **/
class SqlStatement implements ParameterSource {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/SqlStatement.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  //---------------------------------------
  /**
   * The SQL statement.
   **/
  public String getSQL() {
    // The text is cached as a string until the next append; a statement with no text yields "".
    if (mSQL==null) mSQL = (mBuf==null) ? "" : mBuf.toString();
    return mSQL;
  }
  public void appendSQL(String pSQL) {
    // A statement built from a string keeps it in mSQL until the first append copies it into the
    // buffer. For example, "SELECT a" plus " FROM t" gives "SELECT a FROM t".
    if (mBuf==null) mBuf = (mSQL==null) ? new StringBuffer() : new StringBuffer(mSQL);
    mBuf.append(pSQL);
    // Drops the cached string so that getSQL rebuilds it from the buffer.
    mSQL = null;
  }
  StringBuffer mBuf = null;
  String mSQL = null;

  //---------------------------------------
  /**
   * The parameter sources for this statement.
   **/
  public ParameterSources getParameterSources() { return mParameterSources; }
  void setParameters(ParameterSources pParameterSources) { mParameterSources=pParameterSources; }
  ParameterSources mParameterSources = new ParameterSources();

  //-------------------------------------
  // Constructors
  //-------------------------------------

  public SqlStatement() {}

  public SqlStatement(String pSQL) {
    this.mSQL=pSQL;
  }

  //-------------------------------------
  // Operations
  //-------------------------------------

  //---------------------------------------
  // Parameter source methods
  public void addParameterSource(ParameterSource pParameter) {
    getParameterSources().addSource(pParameter);
  }

  /**
   * The values are taken from pSource at this moment, and the resulting fixed values are added
   * rather than pParameter itself.
   */
  public void addParameterSource(ParameterSource pParameter, Object pSource) throws SQLException {
    SqlTypedValue[] vals=pParameter.getPreparedStatementParameters(pSource);
    for (int i=0; i < vals.length; ++i) addParameterSource(vals[i]);
  }

  public void appendSqlStatement(SqlStatement pStatement) {
    appendSQL(pStatement.getSQL());
    ParameterSources sources=pStatement.getParameterSources();
    // Sources are appended in order after this statement's own, matching the order of the appended
    // placeholders.
    for (int i=0; i < sources.getSourceCount(); ++i) {
      addParameterSource(sources.getSource(i));
    }
  }

  /**
   * The copy has its own SQL text and its own source list, but it refers to the same source
   * objects.
   */
  public SqlStatement copyStatement() {
    SqlStatement ret = new SqlStatement();
    ret.appendSqlStatement(this);
    return ret;
  }

  //---------------------------------------
  /**
   * Create a prepared statement from this SqlStatement.
   **/
  public PreparedStatement getPreparedStatement(Connection pConnection, boolean useCallableStatement) throws SQLException {
    // CallableStatement extends PreparedStatement, so either kind can be returned here.
    if(useCallableStatement) {
      return getCallableStatement(pConnection);
    }
    else {
      return pConnection.prepareStatement(getSQL());
    }
  }

  public CallableStatement getCallableStatement (Connection pConnection)throws SQLException {
    return pConnection.prepareCall(getSQL());
  }

  /**
   * Set the parameters in the supplied prepared statement from the supplied
   * source object.
   **/
  public void setPreparedStatementParameters(PreparedStatement pStatement, Object pSource) throws SQLException {
    // JDBC parameter indexes start at 1.
    setPreparedStatementParameters(pStatement, 1, pSource);
  }

  public int setPreparedStatementParameters(PreparedStatement pStatement, int pIndex, Object pSource) throws SQLException {
    return getParameterSources().setPreparedStatementParameters(pStatement, pIndex, pSource);
  }

  /**
   * Get the typed parameters from this statement, as supplied by its
   * parameter sources.
   **/
  public SqlTypedValue[] getPreparedStatementParameters(Object pSource) throws SQLException {
    return getParameterSources().getPreparedStatementParameters(pSource);
  }
}
