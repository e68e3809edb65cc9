package atg.test;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;

/**
 * This class contains methods used to run SQL commands via JDBC, and functions
 * for creating and populating tables.
 **/

public class SQLUtil
{

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/test/SQLUtil.java#3 $$Change: 657677 $";

  //============================================================================
  // USER-SETTABLE PROPERTIES
  //============================================================================

  /** JDBC URL of the database. **/
  String mURL      = "";
  /**
   * server == hostname, 'localhost', etc., if needed as a separate parameter
   * for the driver
   **/
  String mServer   = "";
  /** if database selection is separate from the URL **/
  String mDatabase = "";
  /**
   * If supplied by user, connect() will check that this class can be loaded
   * with Class.forName().
   **/
  String mDriver   = null;
  String mUser     = "";
  String mPassword = "";
  public boolean mDebug = false;

  //============================================================================
  // PROPERTIES MANAGED INTERNALLY
  //============================================================================


  Connection mConnection = null;
  boolean mAutoCommit = false;
  boolean mReadOnly = false;

  /**
   * When set, closing, committing and rolling back the connection are left
   * to the transactional driver.
   **/
  boolean mUsingTransactionDriver = false;
  //============================================================================
  // CONSTRUCTORS
  //============================================================================

  public SQLUtil()
  {
  }

  public SQLUtil( String url, String server, String database, String driver,
                  String user,   String password)
  {
    mURL      = url;
    mServer   = server;
    mDatabase = database;
    mDriver   = driver;
    mUser     = user;
    mPassword = password;
  }

  //============================================================================
  // SETTER METHODS
  //============================================================================

  public SQLUtil setPassword(String pw) { mPassword = pw; return this; }
  public SQLUtil setUser(String user) { mUser = user; return this; }
  public SQLUtil setDriver(String driver) { mDriver = driver; return this; }
  public SQLUtil setDatabase(String database) { mDatabase = database; return this; }
  public SQLUtil setServer(String server) { mServer = server; return this; }
  public SQLUtil setURL(String url) { mURL = url; return this; }
  public SQLUtil setDebug(boolean what) { mDebug = what; return this; }
  public SQLUtil setUsingTransactionDriver(boolean what) { mUsingTransactionDriver = what; return this; }
  public SQLUtil setAutoCommit(boolean what) { mAutoCommit = what; return this; }
  public SQLUtil setReadOnly(boolean what) { mReadOnly = what; return this; }

  //============================================================================
  // GETTER METHODS
  //============================================================================

  public boolean getDebug() { return mDebug; }
  public boolean getUsingTransactionDriver() { return mUsingTransactionDriver; }

  /**
   * Prefers the live connection's setting; the stored flag is returned only when there is no open
   * connection or the query fails.
   */
  public boolean getAutoCommit() {
    try {
      if ((mConnection != null) && ! mConnection.isClosed())
        return mConnection.getAutoCommit();
    } catch ( SQLException eek ) { /* ignore it */ }
    return mAutoCommit;
  }

  /**
   * Same fallback rule as getAutoCommit(): the live connection wins, the stored flag is used
   * otherwise.
   */
  public boolean isReadOnly() {
    try {
      if ((mConnection != null) && ! mConnection.isClosed())
        return mConnection.isReadOnly();
    } catch ( SQLException eek ) { /* ignore it */ }
    return mReadOnly;
  }

  public Connection getConnection() { return mConnection; }


  //============================================================================
  // SIMPLE MESSAGE-REPORTING
  //============================================================================


  public void debug(String s) {
    if (getDebug()) System.out.println("[SQLUtil] " + s);
  }

  public void warn(String s) {
    System.err.println("[SQLUtil] " + s);
  }



  //============================================================================
  // CONNECTION, TRANSACTION METHODS
  //============================================================================

  /**
   * Using the most recently provided values for:
   * <UL>
   *   <LI><code>URL</code></LI>
   *   <LI><code>Driver</code>  (if supplied)</LI>
   *   <LI><code>User</code></LI>
   *   <LI><code>Password</code></LI>
   *   <LI><code>Database</code></LI>
   *   <LI><code>AutoCommit</code></LI>
   *   <LI><code>ReadOnly</code></LI>
   * </UL>
   * makes a connection to the database.
   **/
  public void connect() throws SQLException {
      connect( mAutoCommit, mReadOnly );
  }

  /**
   * Using the most recently provided values for
   * <UL>
   *   <LI><code>URL</code></LI>
   *   <LI><code>Driver</code> (if supplied)</LI>
   *   <LI><code>User</code></LI>
   *   <LI><code>Password</code></LI>
   *   <LI><code>Database</code></LI>
   * </UL>
   * makes a connection to the database.  The Properties object will have
   * the following <i>keys</i> set:
   * <DL>
   *   <DD><i>user</i> -- corresponds to mUser</DD>
   *   <DD><i>password</i> -- corresponds to mPassword</DD>
   *   <DD><i>server</i> -- corresponds to mServer</DD>
   *   <DD><i>database</i> -- corresponds to mDatabase</DD>
   * </DL>
   **/

  public void connect(boolean autoCommit, boolean readOnly) throws SQLException {

    // Any previous connection is closed first so it is not leaked when this field is overwritten;
    // with the transactional driver in use this does nothing.
    disconnect();

    if (mDriver != null) {
      debug("SQLUtil.connect:  attempting to load driver '" + mDriver + "'");
      try {
        Class.forName(mDriver);
      } catch ( ClassNotFoundException eek ) {
        warn("Could not load driver '" + mDriver + "'!" + eek);
        // The failure is raised to the caller without connecting, and mConnection stays as
        // disconnect() left it.
        throw new SQLException("Could not load driver '" + mDriver + "'", eek);
      }
    }

    if (getDebug()) {
      // Runs only in debug mode, and DriverManager.getDriver throws SQLException when no
      // registered driver accepts the URL, so debug mode can fail here before getConnection is
      // tried.
      Driver d = DriverManager.getDriver(mURL);
      debug("SQLUtil.connect:  attempting to connect to '" +
            mDatabase + "' at URL '" + mURL + "' on '" + mServer +
            "' as '" + mUser + "' using driver '" + d + "'");
    }

    Properties props = new Properties();
    props.put( "user", mUser );
    props.put( "password", mPassword );
    props.put( "server", mServer );
    props.put( "database", mDatabase );

    // Properties rejects null values, so user, password, server and database must all be non-null
    // before connecting; only the driver may be null, meaning no class is loaded.
    mConnection = DriverManager.getConnection( mURL, props );
    // Both flags are applied to the new connection, after it is made.
    mConnection.setAutoCommit( autoCommit );
    mConnection.setReadOnly( readOnly );

    debug ("SQLUtil.connect:  connected successfully.");
  }

  /**
   * Closes the connection, unless a transactional driver is in use.
   **/
  public void disconnect() throws SQLException {
    if (! mUsingTransactionDriver) {
      if ( mConnection != null ) {
        if (! mConnection.isClosed()) {
          debug("SQLUtil.disconnect:  closing connection");
          mConnection.close();
        }
        // The field is cleared even when the connection was already closed, so later isClosed()
        // checks see null instead.
        mConnection = null;
        System.runFinalization();
      }
    }
  }

  @Override
  protected void finalize() throws Throwable {
    if (! mUsingTransactionDriver) {
      if (getDebug()) {
        if ((mConnection != null) && ! mConnection.isClosed())
          warn( "SQLUtil.finalize:  Connection left open!" );
      }
      if ((mConnection != null) && ! mConnection.isClosed()) {
        debug("SQLUtil.finalize:  closing connection");
        printWarnings( mConnection );
        mConnection.close();
      }
    }
  }

  /**
   * Clear warnings and call rollback() on the current connection.
   **/
  public void reset() {
    if (! mUsingTransactionDriver) {
      try {
        if ((mConnection != null) && ! mConnection.isClosed()) {
          // Warnings are cleared before the rollback so that those printed next come from the
          // rollback alone.
          mConnection.clearWarnings();
          // Rollback is attempted only with autocommit off; JDBC does not allow rollback while
          // autocommit is on.
          if (! mConnection.getAutoCommit()) {
            try {
              mConnection.rollback();
              printWarnings( mConnection );
            } catch ( SQLException eek ) {
              warn("SQLException during reset/rollback:  " + eek );
            }
            mConnection.clearWarnings();
          }
        }
      } catch (SQLException eek) {
        warn("SQLException during reset:  " + eek);
      }
    }
  }

  /**
   * If our autocommit tag is off, then commit any SQL updates, and print any
   * warnings on the connection.
   * @throws SQLException
   */
  public void finishSQL() throws SQLException {
    if (! mUsingTransactionDriver) {
      // Requires an open connection. With autocommit on, each statement has already been
      // committed, so only warnings are reported.
      if (! mConnection.getAutoCommit()) {
        debug("About to commit SQL updates...");
        try {
          mConnection.commit();
        } catch (SQLException eek) {
          // A failed commit is rolled back before the original exception is rethrown, leaving no
          // half-open transaction.
          rollback();
          throw eek;
        }
      }
      printWarnings( mConnection );
    }
  }

  /**
   * Rolls back all operations on an uncommitted connection.
   **/
  public void rollback() {
    if (! mUsingTransactionDriver) {
      try {
        // Failures are swallowed, so callers can use this inside their own error handling without
        // masking the first exception.
        mConnection.rollback();
      } catch (SQLException ign) {
        /* ignore */
      }
    }
  }

  /**
   * Reports on any warnings.
   * @param res  a ResultSet to check for warnings.
   * @throws SQLException
   */
  public void printWarnings(ResultSet res) throws SQLException {
    SQLWarning warning = res.getWarnings();
    while (warning != null)
    {
      warn("ResultSet warning: " + warning.toString());
      warning = warning.getNextWarning();
    }
  }

  /**
   * Reports on any warnings.
   * @param stmt  a Statement to check for warnings.
   * @throws SQLException
   */
  public void printWarnings( Statement stmt ) throws SQLException {
    SQLWarning warning = stmt.getWarnings();
    while ( warning != null )
    {
      warn("Statement warning: " + warning.toString());
      warning = warning.getNextWarning();
    }
  }

  /**
   * Reports on any warnings.
   *
   * @param conn  a Connection to check for warnings.
   * @throws SQLException
   */
  public void printWarnings( Connection conn ) throws SQLException {
    SQLWarning warning = conn.getWarnings();
    while ( warning != null )
    {
      warn("Connection warning: " + warning.toString());
      warning = warning.getNextWarning();
    }
  }


  //============================================================================
  // HIGH-LEVEL SQL OPERATIONS
  //============================================================================

  /**
   * Try to drop the table named <code>tableName</code>.  If an exception
   * occurs, it is reported as debug output and a rollback is done.
   * @param tableName the table to delete
   * @return true if the table was deleted, false otherwise
   **/
  public boolean dropTable(String tableName) {
    Statement stmt = null;
    // Discards any uncommitted work on the connection before the drop.
    reset();
    try {
      stmt = mConnection.createStatement();
      debug("Attempting to drop table '" + tableName + "'...");
      stmt.executeUpdate("drop table " + tableName);
      finishSQL();
      debug("Dropped table '" + tableName + "'.");
      return true;
    } catch (SQLException eek) {
      debug("In dropTable: " + eek);
      rollback();
      // False also covers the ordinary case of a table that does not exist yet.
      return false;
    } finally {
      if (stmt != null) {
        try { stmt.close(); } catch (SQLException eek) {
          debug("Could not close Statement: " + eek );
        }
      }
    }
  }


  /**
   * Drops any existing table named <code>tableName</code>, then creates it
   * with the given column definitions.
   * @param tableName the table to create
   * @param columns the column definitions
   * @return true if the table was created
   **/

  public boolean
  createTable( String tableName, String columns )
       throws SQLException
  {
    Statement stmt = null;
    boolean okay = false;
    reset();
    stmt = mConnection.createStatement();
    try {
      // The result of the drop is ignored because an absent table is expected; the drop commits on
      // its own via finishSQL().
      dropTable(tableName);
      debug( "create table " + tableName + " ( " + columns + " ) " );
      // Table name and column text are joined into the SQL unchanged, so columns must be a
      // complete definition list such as "NAME VARCHAR( 40 ) PRIMARY KEY, AGE INTEGER".
      stmt.executeUpdate( "create table " + tableName + " ( " + columns + " ) " );
      printWarnings( stmt );
      finishSQL();
      okay = true;
      debug("Created table '" + tableName + "'.");
    } catch (SQLException eek) {
      warn("in createTable: " + eek.toString());
      throw eek;
    } finally {
      if (! okay)
        warn("Could not create table '" + tableName + "'.");
      if ( stmt != null) {
         try { stmt.close(); } catch (SQLException eek) {
          debug("Could not close Statement: " + eek );
        }
      }
    }
    return okay;
  }







  /**
   * Attempt to execute a JDBC-format query string
   *
   * <code>sqlcmd</code>.  If the query
   * does not return a ResultSet, or if an exception occurs, null
   * is returned.  All SQLExceptions are trapped, and any exceptions
   * will cause rollback() to be called.  Any other exceptions are
   * not captured.  The Statement that was executed will be closed
   * before return only if no ResultSet is returned.  </p>
   *
   * Callers must be sure to call resultSet.close() when they
   * are done with the resulting result set.  Callers must also be sure to call
   * finishSQL().
   **/

  public ResultSet executeQuery(String sqlcmd) throws SQLException
  {
    Statement stmt = mConnection.createStatement();
    ResultSet res   = null;
    try {
      debug ("Executing SQL query:  " + sqlcmd );
      res = stmt.executeQuery(sqlcmd);
      printWarnings( stmt );
    } catch (SQLException eek) {
      // res can be non-null here only if printWarnings() failed after the query had already
      // returned.
      if ( res != null )
        try { res.close(); } catch (SQLException eek2) {
          debug("Could not close ResultSet: " + eek );
        }
      rollback();
      warn("in execute: " + eek);
      warn("Command: " + sqlcmd);
      res = null;
    } finally {
      if (res == null && stmt != null) try { stmt.close(); } catch (SQLException eek) { /* ignore */ }
    }
    return res;
  }

  /**
   * Executes a non-query statement and commits it.  Returns true on success;
   * an SQLException causes a rollback and is rethrown.
   **/
  public boolean executeUpdate(String sqlcmd) throws SQLException {

    Statement stmt = mConnection.createStatement();
    boolean okay = false;
    int rowsAffected = 0;
    try {
      debug ("Executing SQL update:  " + sqlcmd );
      rowsAffected = stmt.executeUpdate(sqlcmd);
      debug ("Affected " + rowsAffected + " rows.");
      printWarnings( stmt );
      // Each update is committed on its own when autocommit is off, so a later failure cannot undo
      // earlier rows.
      finishSQL();
      okay = true;
    } catch (SQLException eek) {
      rollback();
      warn("In executeUpdate: " + eek.toString());
      warn("Command: " + sqlcmd);
      throw eek;
    } finally {
      if (stmt != null) try { stmt.close(); } catch (SQLException eek) {
        // ignore
      }
    }
    // Always true when reached, because every failure path rethrows.
    return okay;
  }

  public boolean insertRow( String tableName, String rowMap, String rowValues )
    throws SQLException
  {
    // rowMap and rowValues carry their own parentheses: " (NAME, AGE)" and "('Ashley', 1)" give
    // "insert into t  (NAME, AGE) VALUES ('Ashley', 1)".
    String sqlcmd = "insert into " + tableName + " " + rowMap + " VALUES " + rowValues;
    debug("Inserting a row into table '" + tableName + "'.");
    return executeUpdate(sqlcmd);
  }

  public boolean deleteRow( String tableName, String expr )
    throws SQLException
  {
    // expr is the bare condition placed after WHERE, e.g. "NAME = 'Bart'".
    String sqlcmd = "DELETE FROM " + tableName + " WHERE " + expr;
    debug("Deleting rows from table '" + tableName + "'.");
    return executeUpdate(sqlcmd);
  }

  public boolean updateTable( String tableName, String expr )
    throws SQLException
  {
    // expr must start with the SET clause, e.g. "SET AGE = 6 WHERE NAME = 'Erin'".
    String sqlcmd = "UPDATE " + tableName + " " + expr;
    debug("Updating table '" + tableName + "'.");
    return executeUpdate(sqlcmd);
  }


  /** Print a table's contents **/

  public void printTable( String tableName )
       throws SQLException
  {
    Statement stmt = mConnection.createStatement();
    ResultSet res = null;
    ResultSetMetaData resmeta = null;
    int row=1;
    try {
      res  = stmt.executeQuery ( "select * from " + tableName );
      // Rows are printed only when the result set carries no warnings on arrival; either way, its
      // warnings are reported afterwards.
      if (res.getWarnings() == null) {
        System.out.println("---- TABLE '" + tableName + "'  ----------------------------");
        resmeta = res.getMetaData();
        // Row numbers shown start at 1, matching JDBC column numbering.
        for (row=1; res.next(); row++) {
          System.out.println ( "Row " + row + ":" );
          for (int n = 1; n <= resmeta.getColumnCount(); n++)
            System.out.println("   " + resmeta.getColumnName(n) + " == " + res.getObject(n));
        }
        System.out.println("---- end of table '" + tableName + "'  ----------------------------");
      }
      printWarnings( res );
    } catch (SQLException eek) {
      rollback();
      throw eek;
    } finally {
      if ( res != null ) {
        try { res.close(); } catch (SQLException eek) {
          debug("Could not close ResultSet: " + eek );
        }
      }
      if ( stmt != null ) {
        try { stmt.close(); } catch (SQLException eek) {
          debug("Could not close Statement: " + eek );
        }
      }
    }
  }



  /**
   * Verify that <code>expectedResults</code> matches the results
   * from running the query <code>query</code> on this server's
   * connection.  Returns true if the results matched, false in all
   * other cases.
   * @param     query  SQL query to execute
   * @param     expectedResults  A two-dimensional array of objects, each of which
   *             should have a meaningful toString() method.  This array should
   *             contain the test results, organized so that [0][0]
   *             is the first row, first column; [0][1] is the first row,
   *             second column, and so on.
   * @exception SQLException thrown if an error occurs
   **/

  public boolean verifyResults( String query, Object[][] expectedResults )
       throws SQLException
  {

    Statement stmt = mConnection.createStatement();
    ResultSet res = null;
    ResultSetMetaData resmeta = null;
    int row=1;
    int col=0;
    int  errors = 0;
    boolean okay = false;

    try
    {
      res  = stmt.executeQuery ( query );
      printWarnings( stmt );
      debug("---- QUERY RESULTS -----------------------------------");
      resmeta = res.getMetaData();
      int cols = resmeta.getColumnCount();
      int expectedCols = 0;
      // The expected column count comes from the first row only; with an empty array it is 0,
      // which never equals a real query's column count, so an empty expectation always yields
      // false.
      int expectedRows = expectedResults.length;
      if (expectedRows > 0)
        expectedCols = expectedResults[0].length;

      if (expectedCols != cols) {
        errors++;
        warn("Expected number of columns: " + expectedCols);
        warn("  Actual number of columns: " + cols);
      }

      for (row=1; res.next(); row++)
      {
        printWarnings( res );
        debug("Row " + row + ":");
        // Rows beyond the expected array are printed and counted as errors but are never compared.
        if (row > expectedRows) {
          warn("Extra row (#" + row + ") in result: ");
          errors++;
          Object actual = null;
          for (col=1; col<=cols; col++) {
            actual = res.getObject(col);
            System.out.print("  '" + actual.toString() + "'");
            System.out.println("");
          }
        } else {
          for (col=1; col<=cols; col++)
          {
            try {
              if (getDebug())
                System.out.println("   " + resmeta.getColumnName(col) + " == " + res.getObject(col));
              Object actual = res.getObject( col );
              // Comparison is positional and by toString(), so the query's row and column order
              // must match the array, and an Integer 1 matches any column whose value prints as
              // "1" (a value printing as "1.00" would not). A null on either side throws
              // NullPointerException, which the outer handler reports with its row and column
              // before returning false.
              Object expected = expectedResults[ row - 1 ][ col - 1 ];
              if ( ! expected.toString().equals(actual.toString()) ) {
                errors++;
                warn("Wrong value at row " + row + ", column " + col + ": ");
                warn("  Expected '" + expected.toString() + "'");
                warn("       Got '" + actual.toString() + "'");
              }
            } catch (SQLException eek2) {
              errors++;
              warn("In verifyResults loop: " + eek2.toString());
              eek2.printStackTrace();
            }
          }
        }
      }
      // The loop leaves row one past the last row read, so five result rows end with row == 6;
      // matching counts therefore mean row == expectedRows + 1.
      if (row!=(expectedRows + 1)) {
         errors++;
         warn ("Expected number of rows: " + expectedRows );
         warn ("  Actual number of rows: " + (row-1) );
      }
      debug("---- end of query results ----------------------------");
      if (errors == 0)
        okay = true;
    } catch (Exception eek) {
      rollback();
      warn("accessing element[" + row + "][" + col + "]");
      warn("In verifyResults: " + eek.toString());
      eek.printStackTrace();
    } finally {
      if (res != null) {
        try { res.close(); } catch (SQLException eek) {
          debug("Could not close ResultSet: " + eek );
        }
      }
      if (stmt != null) {
        try { stmt.close(); } catch (SQLException eek) {
          debug("Could not close Statement: " + eek );
        }
      }
      debug("verifyResults counted " + errors + " errors and is returning " + okay );
    }
    return okay;

  }


  /**
  * Returns the name of the Java type used for the given SQL type.
  *
  * If the type is not recognized, int is returned.
  *
  * @param sqlType One of the values from java.sql.Types.
  *
  * @see java.sql.Types
  **/

  public static String
  convertType( int sqlType )
  {
    switch (sqlType) {
      case java.sql.Types.BIT: return "boolean";
      case java.sql.Types.TINYINT: return "byte";
      case java.sql.Types.SMALLINT: return "short";
      case java.sql.Types.INTEGER: return "int";
      case java.sql.Types.BIGINT: return "long";
      case java.sql.Types.REAL: return "float";
      case java.sql.Types.NUMERIC:
      // Both exact numeric types map to BigDecimal so no precision is lost.
      case java.sql.Types.DECIMAL: return "java.math.BigDecimal";

      // Types.NULL is reported as String.
      case java.sql.Types.NULL:
      case java.sql.Types.CHAR:
      case java.sql.Types.VARCHAR:
      case java.sql.Types.LONGVARCHAR: return "String";

      case java.sql.Types.BINARY:
      case java.sql.Types.VARBINARY:
      case java.sql.Types.LONGVARBINARY: return "byte[]";

      case java.sql.Types.DATE: return "java.sql.Date";
      case java.sql.Types.TIME: return "java.sql.Time";
      case java.sql.Types.TIMESTAMP: return "java.sql.Timestamp";
      // Any code not listed, such as FLOAT or DOUBLE, falls through to "int".
      default: return "int";
    }
  }








  static void
  usage() {
    System.err.println("Usage:");
    System.err.println("");
    System.err.println("java atg.test.SQLUtil  URL [ DRIVER [ DATABASE [ SERVER [ USER [ PASSWORD ]]");
    System.err.println("");
    System.err.println("Default values:");
    System.err.println("");
    System.err.println("  URL: jdbc:mysql://localhost/test");
  }

  /**
   * Self-test -- creates, fills, checks and then drops a table on the
   * current connection.
   **/

  public boolean
  selftest() {
    String tableName = "selftest";
    boolean okay=false;
    Object[][] exp =
    {
      {"Ashley",   new Integer(1)},
      {"Bart",     new Integer(2)},
      {"Courtney", new Integer(3)},
      {"Dylan",    new Integer(4)},
      {"Erin",     new Integer(5)}
    };

    try
    {
      // If creation returns false nothing is inserted and okay stays false; the finally block
      // still drops the table.
      if (createTable(tableName, "NAME VARCHAR PRIMARY KEY, AGE INTEGER"))
      {
        insertRow(tableName, " (NAME, AGE)", "('Ashley',   1)");
        insertRow(tableName, " (NAME, AGE)", "('Bart',     2)");
        insertRow(tableName, " (NAME, AGE)", "('Courtney', 3)");
        insertRow(tableName, " (NAME, AGE)", "('Dylan',    4)");
        insertRow(tableName, " (NAME, AGE)", "('Erin',     5)");

        // The expected values are Integers, compared with the AGE column only through their
        // printed form.
        okay=verifyResults ("select name, age from " + tableName, exp );
      }
    }
    catch (SQLException sqe)
    {
      debug ("\nSQLException thrown during test.");
    }
    finally
    {
      // The table is dropped whether the test passed, failed or threw, so a rerun starts clean.
      dropTable( tableName );

      if (okay)
        debug ("\nPassed self-test using driver " + mDriver + " on URL " + mURL);
      else
        debug ("\nFAILED self-test using driver " + mDriver + " on URL " + mURL);

    }

    return okay;
  }



  public static void
  main( String[] argv )
    throws SQLException
  {
    SQLUtil st = new SQLUtil();
    String tableName = "test2col";

    // More than four arguments prints usage and exits with status 0.
    if (argv.length > 4)
    {
      usage();
      System.exit(0);
    }

    // Arguments are read by position as argv[0] URL, argv[1] user, argv[2] password, argv[3]
    // driver; each one absent falls back to its default.
    if (argv.length > 3)
        st.setDriver( argv[3] );
    else
        st.setDriver( "com.mysql.jdbc.Driver" );

    if (argv.length > 2)
        st.setPassword( argv[2] );
    else
        st.setPassword( "admin" );

    if (argv.length > 1)
        st.setUser( argv[1] );
    else
        st.setUser( "admin" );

    if (argv.length > 0)
        st.setURL( argv[0] );
    else
        st.setURL( "jdbc:mysql://localhost/test" );

      // Debug is on for the self-test so its pass or fail message is printed, and off for the
      // second table, whose contents printTable() prints regardless.
      st.setDebug(true);

      st.connect();

      st.selftest();


        st.setDebug(false);
        try
        {
          // Unlike the self-test table, this NAME column is given an explicit length.
          if (st.createTable( tableName, "NAME VARCHAR( 40 ) PRIMARY KEY, AGE INTEGER"))
          {
            st.insertRow(tableName, " (NAME, AGE)", "('Ashley', 1)");
            st.insertRow(tableName, " (NAME, AGE)", "('Bart', 2)");
            st.insertRow(tableName, " (NAME, AGE)", "('Courtney', 3)");
            st.insertRow(tableName, " (NAME, AGE)", "('Dylan', 4)");
            st.insertRow(tableName, " (NAME, AGE)", "('Erin', 5)");

            st.printTable( tableName );

            st.dropTable( tableName );
          }
        }
        catch (SQLException eek)
        {
          System.err.println( eek.toString() );
        }
        finally
        {
          // The connection is closed even when the demo throws; errors from the close itself are
          // dropped.
          try { st.disconnect(); } catch (SQLException eek2) {}
        }

  }

}
