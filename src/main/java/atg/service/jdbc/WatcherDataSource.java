package atg.service.jdbc;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.resourcepool.ConnectionStats;
import atg.service.resourcepool.ResourceObject;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.Servlet;
import javax.sql.DataSource;

/**
 * This is a wrapper that wraps around a DataSource and provides
 * logging of certain methods that are called on Connections, Statements, 
 * PreparedStatements, CallableStatements, and ResultSets.  This simplifies 
 * debugging connection and SQL issues.  It is NOT recommended that this 
 * component is used in a production environment. When it is not
 * {@link #setMonitored monitored}, the connections it hands out 
 * do not provide the monitoring functionality and simply pass on calls 
 * directly to the wrapped datasource.
 */
public class WatcherDataSource
  extends GenericService
  implements DataSource, ConnectionStats
{
  /**
   * The class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/WatcherDataSource.java#2 $$Change: 651448 $";
  
  /**
   * The wrapper for ApplicationLogging that is passed to each connection that
   * is created.  This SQLLogging in turn uses the state of this WatcherDataSource
   * to determine whether or not it should actually log anything.
   */
  SQLLogging mSQLLog;
  
  /**
   * A counter for new connections, used in creating an id for each one.
   */
  int mConnectionId = 0;
  
  /**
   * The number of times a SQLException was thrown from a JDBC method
   */
  int mErrorCount = 0;
  /**
   * The number of times Connection.commit was called
   */
  int mCommitCount = 0;
  /**
   * The number of times Connection.rollback was called
   */
  int mRollbackCount = 0;
  
  /**
   * The number of times Connection.createStatement methods were called
   */
  int mCreateStatementCount = 0;
  /**
   * The number of times Connection.prepareStatement methods were called
   */
  int mPrepareStatementCount = 0;
  /**
   * The number of times Connection.prepareCall methods were called
   */
  int mPrepareCallCount = 0;
  
  /**
   * The number of times Statement.executeQuery was called
   */
  int mExecuteQueryCount = 0;
  /**
   * The number of times Statement.executeUpdate was called
   */
  int mExecuteUpdateCount = 0;
  /**
   * The number of times any form of Statement.execute was called (included
   * the stats above)
   */
  int mExecuteCount = 0;
  /**
   * The number of times Statement.getMoreResults was called
   */
  int mGetMoreResultsCount = 0;
  
  /**
   * The number of calls to ResultSet.next that returned true
   * (meaning a row was retrieved)
   */
  int mResultSetRowCount = 0;
  
  /**
   * A map of the open connections, keyed by connection id.
   */
  Map mOpenConnections = Collections.synchronizedMap(new HashMap(89));
  
  int mNumMaxOpenConnections = 0;
  
  ResourceObject mDummyResource = new ResourceObject();
  
  /**
   * An object used to synchronize on when incrementing the connectionId
   */
  Object mIDSynchronizer = new Object();

  /**
   * An object used to synchronize on when incrementing the WatcherConnection stats
   */
  Object mStatSynchronizer = new Object();

  //--------------------------------------------------
  // properties - dataSourceJNDIName, dataSourceJNDIEnvironment, dataSource
  //--------------------------------------------------

  /**
   * The JNDI logical name used in looking up
   * the wrapped DataSource
   */
  String mDataSourceJNDIName;

  /**
   * A property setter for dataSourceJNDIName.  If
   * dataSourceJNDIName has been set, then the wrapped DataSource
   * will be looked up from JNDI
   */
  public void setDataSourceJNDIName(String pDataSourceJNDIName) {
    mDataSourceJNDIName = pDataSourceJNDIName;
  }

  /**
   * A property retriever for dataSourceJNDIName.
   */
  public String getDataSourceJNDIName() {
    return mDataSourceJNDIName;
  }

  /**
   * The environment properties to use to override environment
   * properties when creating an InitialContext for the DataSource.
   */
  Properties mDataSourceJNDIEnvironment;

  /**
   * A property setter for dataSourceJNDIEnvironment.
   */
  public void setDataSourceJNDIEnvironment(Properties pDataSourceJNDIEnvironment) {
    mDataSourceJNDIEnvironment = pDataSourceJNDIEnvironment;
  }

  /**
   * A property retriever for dataSourceJNDIEnvironment.
   */
  public Properties getDataSourceJNDIEnvironment() {
    return mDataSourceJNDIEnvironment;
  }

  /**
   * This is the wrapped DataSource.
   */
  DataSource mDataSource;

  /**
   * Property setter for dataSource
   */
  public void setDataSource(DataSource pDataSource) {
    mDataSource = pDataSource;
  }

  /**
   * Property retriever for dataSource.
   * If no such property has been set, the DataSource is looked up
   * from JNDI; null is returned if that fails.
   */
  public DataSource getDataSource() {
    // The lookup only runs while no DataSource is held and a JNDI name is set, so an explicitly
    // set dataSource takes precedence. A found DataSource is cached. A failed lookup, or an object
    // that is not a DataSource, leaves the field null, returns null and is tried again on the next
    // call.
    if (mDataSource == null && getDataSourceJNDIName() != null) {
      try {
        Properties env = getDataSourceJNDIEnvironment();
        // With no environment properties, the default InitialContext environment is used.
        Context ctx = (env == null)
                      ? new InitialContext()
                      : new InitialContext(env);
        Object o = ctx.lookup(getDataSourceJNDIName());
        if (o instanceof DataSource) mDataSource = (DataSource) o;
        else if (isLoggingError()) {
          String msg = ResourceConstants.JNDI_DS_LOOKUP_FAILED;
          Object[] msgArgs = { getDataSourceJNDIName() };
          msg = ResourceConstants.fillInArgs(msg, msgArgs);
          logError(msg);
        }
      } 
      catch (NamingException ne) {
          if(isLoggingError())
            logError(ne);
      }
    }    
    return mDataSource;
  }

  // used to determine if we should do monitoring within the connections
  /**
   * A flag controlling whether or not monitoring is being done in the
   * connections.
   */
  boolean mMonitored = false;
  /**
   * Property setter for monitored.
   * true - monitoring is on
   * false - turned off and connections just passes on the request to
   * the wrapped datasource
   */
  public void setMonitored(boolean pMonitored) { mMonitored = pMonitored; }
  /**
   * Property retriever for monitored.
   */
  public boolean getMonitored() { return mMonitored; }

  //--------------------------------------------------
  // SQL Logging
  //--------------------------------------------------
  boolean mLogSQLInfo;
  boolean mLogSQLWarning;
  /**
   * Only SQL error logging is on by default. Info, warning and debug start off.
   */
  boolean mLogSQLError = true;
  boolean mLogSQLDebug;
  
  /**
   * A flag that, when true and logging debug, causes a stack trace for
   * the code that called getConnection or close to be logged.  It is wise
   * to not have this on for any extended amount of time.
   */
  boolean mLogDebugStacktrace;
  
  /**
   * A flag that will cause the Open Connections section to be drawn in the
   * WDSAdminServlet output.
   */
  boolean mShowOpenConnectionsInAdmin;

  /**
   * A property setter for logInfo property.
   * true - info messages are logged from SQLLogging
   * false - info messages are not logged
   */
  public void setLoggingSQLInfo(boolean pLogging) { mLogSQLInfo = pLogging; }
  /**
   * A property retriever for logInfo property.
   */
  public boolean isLoggingSQLInfo() { return mLogSQLInfo; }
  /**
   * A property setter for logWarning.
   * true - warning messages are logged from SQLLogging
   * false - warning messages are not logged
   */
  public void setLoggingSQLWarning(boolean pLogging) { mLogSQLWarning = pLogging; }
  /**
   * A property retriever for logWarning.
   */
  public boolean isLoggingSQLWarning() { return mLogSQLWarning; }
  /**
   * A property setter for logError property.
   * true - error messages are logged from SQLLogging
   * false - error messages are not logged
   */
  public void setLoggingSQLError(boolean pLogging) { mLogSQLError = pLogging; }
  /**
   * A property retriever for logError property.
   */
  public boolean isLoggingSQLError() { return mLogSQLError; }
  /**
   * A property setter for logDebug property.
   * true - debug messages are logged from SQLLogging
   * false - debug messages are not logged
   */
  public void setLoggingSQLDebug(boolean pLogging) {
    mLogSQLDebug = pLogging;
  }
  /**
   * A property retriever for logDebug property.
   */
  public boolean isLoggingSQLDebug() { return mLogSQLDebug; }

  /**
   * A property setter for property logDebugStacktrace.  If true, when
   * logging debug, a stack trace for the code that called getConnection
   * or close will be logged.  It is wise to not have this on for any
   * extended amount of time.
   */
  public void setLogDebugStacktrace(boolean pLogDebugStacktrace) {
    mLogDebugStacktrace = pLogDebugStacktrace;
  }
  
  /**
   * A property retriever for logDebugStacktrace property.
   */
  public boolean isLogDebugStacktrace() {
    return mLogDebugStacktrace;
  }
  
  /**
   * A property setter for property showOpenConnectionsInAdmin.  If
   * true, the WDSAdminServlet that is enabled with this component
   * will show a section for the open connections.
   */
  public void setShowOpenConnectionsInAdmin(boolean pShowOpenConnectionsInAdmin) {
    mShowOpenConnectionsInAdmin = pShowOpenConnectionsInAdmin;
  }
  
  public boolean getShowOpenConnectionsInAdmin() {
    return mShowOpenConnectionsInAdmin;
  }
  
  //--------------------------------------------------
  // DataSource methods and variables
  //
  PrintWriter mLogWriter;

  /**
   * A proxy call to the wrapped dataSource's setLoginTimeout method.
   */
  public void setLoginTimeout(int pLoginTimeout)
    throws SQLException
  { getDataSource().setLoginTimeout(pLoginTimeout); }

  /**
   * A proxy call to the wrapped dataSource's getLoginTimeout method.
   */
  public int getLoginTimeout()
    throws SQLException
  { return getDataSource().getLoginTimeout(); }

  /**
   * A proxy call to the wrapped dataSource's setLogWriter method.
   */
  public void setLogWriter(PrintWriter pLogWriter)
    throws SQLException
  { getDataSource().setLogWriter(pLogWriter); }

  /**
   * A proxy call to the wrapped dataSource's getLogWriter method.
   */
  public PrintWriter getLogWriter()
    throws SQLException
  { return getDataSource().getLogWriter(); }

  /**
   * Used to report on the number of times the getConnection() methods were called.
   */
  long mNumGetCalls;
  /**
   * Used to report on the maximum elapsed time of the wrapped getConnection() calls.
   */
  long mMaxGetTime;
  /**
   * Returns the number of times the getConnection() methods were called.
   */
  public long getNumGetCalls() { return mNumGetCalls; }
  /**
   * Returns the average amount of time to make the wrapped datasource connect calls.
   */
  public synchronized long getAverageGetTime() { return (mNumGetCalls == 0) ? 0 : (mGetDeltaTotal/mNumGetCalls); }
  /**
   * Returns the maximum amount of time taken by a wrapped datasource connect call.
   */
  public long getMaxGetTime() { return mMaxGetTime; }

  /**
   * Used to report on the number of Connections that are being closed
   */
  long mNumCloseCalls;
  /**
   * Used to report on the maximum elapsed time of the close() method.
   */
  long mMaxCloseTime;
  /**
   * The number of times the close() was called against the connections.
   */
  public long getNumCloseCalls() { return mNumCloseCalls; }
  /**
   * Returns the average amount of time to call the wrapped datasource close calls.
   */
  public synchronized long getAverageCloseTime() { return (mNumCloseCalls == 0) ? 0 : (mCloseDeltaTotal/mNumCloseCalls); }
  /**
   * Returns the maximum amount of time taken by a close() call.
   */
  public long getMaxCloseTime() { return mMaxCloseTime; }
  /**
   * Returns the average amount of time that the connections are open.
   */
  public synchronized long getAverageOpenTime() { return (mNumOpens == 0) ? 0 : (mOpenDeltaTotal/mNumOpens); }
  /**
   * Returns the max amount of time that the connections were open.
   */
  public long getMaxOpenTime() { return mMaxOpenTime; }
  
  /**
   * The maximum number of connections that were open at any given time.
   */
  int mMaxConnectionsOpen;
  /**
   * Returns the current number of connections that are open.
   */
  public int getCurrentNumConnectionsOpen() { return mOpenConnections.size(); }
  /**
   * Returns the maximum number of connections that were open at any given time.
   */
  public int getMaxConnectionsOpen() { return mMaxConnectionsOpen; }
  
  /**
   * Returns an list of all the open connections, in no particular order.
   */
  public Collection getOpenConnections() {
    // This is a live view of the synchronized map. Iterating it needs a synchronized block on
    // mOpenConnections, as Collections.synchronizedMap requires.
    return mOpenConnections.values();
  }
  
  //--------------------------------------------------
  // nucleus methods
  //--------------------------------------------------

  /**
   * start the service
   */
  public void doStartService()
    throws ServiceException
  {
    // Start fails if no DataSource was set or found. The message names the JNDI name, which may be
    // null when only dataSource was expected.
    if (getDataSource()  == null) {
      String msg = ResourceConstants.JNDI_DS_LOOKUP_FAILED;
      Object[] msgArgs = { getDataSourceJNDIName() };
      msg = ResourceConstants.fillInArgs(msg, msgArgs);
      throw new ServiceException(msg);
    }
    // Creates a SQLLogging component, used to provide logging and
    // pass it along to the connections as the log.
    mSQLLog = new SQLLogging(this);
  }

  /**
   * stop the service
   */
  public void doStopService()
    throws ServiceException
  {
  }

  /**
   * A proxy call to the wrapped dataSource's getConnection method.  This version
   * will return a WatcherConnection.
   */
  public Connection getConnection()
    throws SQLException
  {
    // The null pair routes to the wrapped no-arg getConnection.
    return getConnection(null, null);
  }

  //--------------------------------------------------

  /**
   * A proxy call to the wrapped dataSource's getConnection method.
   * This version returns a WatcherConnection that wraps the one returned from
   * the wrapped dataSource's method.
   */
  public Connection getConnection(String pUsername, String pPassword)
    throws SQLException
  {
    Connection conn = null;

    // Only the wrapped getConnection call is timed, not building the wrapper or setting isolation.
    // For example, a start of 1000 and a return at 1025 record a delta of 25 ms.
    long start = System.currentTimeMillis();
    try {
      // Both null selects the wrapped no-arg getConnection, which is what getConnection() relies
      // on. If just one of them is null, the two-argument form still gets that null.
      if ((pUsername == null) && (pPassword == null))
        conn = getDataSource().getConnection();
      else
        conn = getDataSource().getConnection(pUsername, pPassword);
    } 
    catch (SQLException e){
      // A failed call is logged and rethrown unchanged. It records no delta, uses no id and adds
      // nothing to the open map, so the get count and get times cover successful calls only.
      if(isLoggingError())
        logError("Unable to connect to data source because of SQLException: " + e.getMessage());
        
      throw e;
    }
    
    long delta = (System.currentTimeMillis() - start);
    recordGetDelta(delta);

    // Creates a WatcherConnection that gets monitored information and performs
    // the logging, if configured to do so.
    WatcherConnection wc = new WatcherConnection(getMonitored(), this, conn, mSQLLog, this, generateConnectionId());
    // Every connection receives the same ResourceObject instance.
    wc.setResourceObject(mDummyResource);
    int openConnections = 0;
    
    // Insert and size are read under the map's own lock, which is the lock
    // Collections.synchronizedMap uses for its methods. The peak therefore reflects the size right
    // after this insert, and two callers cannot both compare against a stale size.
    synchronized (mOpenConnections) {
      // Keys are the generated id strings, so one connection never replaces another.
      mOpenConnections.put(wc.getId(), wc);
      openConnections = mOpenConnections.size();
      if (openConnections > mMaxConnectionsOpen)
        mMaxConnectionsOpen = openConnections;
    }
    
    if (isLoggingDebug()) {
      logDebug(wc.getId() + " : getConnection()");
      logDebug(wc.getId() + " : sub-call time = " + delta);
      // This size is read again and may differ from the one recorded above, since other threads
      // can open or close connections in between.
      logDebug(wc.getId() + " : call inclusive open Connections = " + mOpenConnections.size());
      logDebug(wc.getId() + " : calling thread = " + Thread.currentThread().getName());
      if (isLogDebugStacktrace()) {
        // The exception only captures the caller's stack for the log. It is never thrown.
        logDebug(wc.getId() + " : stacktrace for debugging", new Exception());
      }
    }

    // apply the configured transaction isolation level, if any
    try {
    int isol = getTransactionIsolation();
    // TRANSACTION_NONE means no level is configured, and the connection keeps its default.
    // Otherwise the level is set only when it differs from the connection's current one.
    if (isol != Connection.TRANSACTION_NONE) {
      if (wc.getTransactionIsolation() != isol) {
        if (isLoggingDebug())
          logDebug(wc.getId() + " : setting TransactionIsolation=" + isol);
      
        wc.setTransactionIsolation(isol);
      } else {
        if (isLoggingDebug())
          logDebug(wc.getId() + " : TransactionIsolation is already=" + isol);
      }
    } else {
      if (isLoggingDebug())
        logDebug(wc.getId() + " : using default TransactionIsolation=" + wc.getTransactionIsolation());
    }
    } catch (SQLException e) {
      // The connection is not handed out, so it leaves the open map and the wrapped one is closed.
      mOpenConnections.remove(wc.getId());
      try {
        conn.close();
      } catch (SQLException ce) {
        if (isLoggingError())
          logError(ce);
      }
      throw e;
    }

    // finish up the proxy and set the state field
    wc.setOpenTimestamp(System.currentTimeMillis());
    return (Connection) wc;
  }

  /**
   * The transaction isolation level set on each new connection;
   * TRANSACTION_NONE leaves the connection's default in place.
   */
  int mTransactionIsolation = Connection.TRANSACTION_NONE;
  /**
   * This takes the java.sql.Connection level constants and is applied only to connections obtained
   * afterward.
   */
  public void setTransactionIsolation(int pTransactionIsolation) {
    mTransactionIsolation = pTransactionIsolation;
  }
  public int getTransactionIsolation() { return mTransactionIsolation; }

  /**
   * The number of times a SQLException was thrown from any of the
   * methods of the ConnectionStats objects
   */
  public void incrementErrorCount() {
    // All counter increments share mStatSynchronizer, so concurrent connections do not lose
    // counts.
    synchronized (mStatSynchronizer) { mErrorCount++;
    }
  }
  public int getErrorCount() { return mErrorCount; }

  /**
   * The number of times the commit method was called.
   */
  public void incrementCommitCount() {
    synchronized (mStatSynchronizer) { mCommitCount++;
    }
  }
  public int getCommitCount() { return mCommitCount; }

  /**
   * The number of times the rollback method was called.
   */
  public void incrementRollbackCount() {
    synchronized (mStatSynchronizer) { mRollbackCount++;
    }
  }
  public int getRollbackCount() { return mRollbackCount; }

  /**
   * The number of times createStatement methods were called.
   */
  public void incrementCreateStatementCount() {
    synchronized (mStatSynchronizer) { mCreateStatementCount++;
    }
  }
  public int getCreateStatementCount() { return mCreateStatementCount; }

  /**
   * The number of times PreparedStatement methods were called.
   */
  public void incrementPrepareStatementCount() {
    synchronized (mStatSynchronizer) { mPrepareStatementCount++;
    }
  }
  public int getPrepareStatementCount() { return mPrepareStatementCount; }

  /**
   * The number of times PreparedCall methods were called.
   */
  public void incrementPrepareCallCount() {
    synchronized (mStatSynchronizer) { mPrepareCallCount++;
    }
  }
  public int getPrepareCallCount() { return mPrepareCallCount; }

  /**
   * The number of times executeQuery methods were called.
   */
  public void incrementExecuteQueryCount() {
    synchronized (mStatSynchronizer) { mExecuteQueryCount++;
    }
  }
  public int getExecuteQueryCount() { return mExecuteQueryCount; }

  /**
   * The number of times executeUpdate methods were called.
   */
  public void incrementExecuteUpdateCount() {
    synchronized (mStatSynchronizer) { mExecuteUpdateCount++;
    }
  }
  public int getExecuteUpdateCount() { return mExecuteUpdateCount; }

  /**
   * The number of times execute methods were called.
   */
  public void incrementExecuteCount() {
    synchronized (mStatSynchronizer) { mExecuteCount++;
    }
  }
  public int getExecuteCount() { return mExecuteCount; }

  /**
   * The number of times getMoreResults methods were called.
   */
  public void incrementGetMoreResultsCount() {
    synchronized (mStatSynchronizer) { mGetMoreResultsCount++;
    }
  }
  public int getGetMoreResultsCount() { return mGetMoreResultsCount; }

  /**
   * The number of times rows were retrieved on a result set
   * (resultSet.next() returned true)
   */
  public void incrementResultSetRowCount() { 
    synchronized (mStatSynchronizer) { mResultSetRowCount++;
    }
  }
  public int getResultSetRowCount() { return mResultSetRowCount; }

  // Used to report average amount of time taken by the wrapped
  //   datasource's getConnection calls
  long mGetDeltaTotal = 0;
  /**
   * This shares the lock on this object with getAverageGetTime, so the total and the count are
   * read together. For deltas of 10 and 30, the total is 40, the count 2, the average 20 and the
   * max 30. Integer division truncates, so 10 and 15 average to 12.
   */
  synchronized void recordGetDelta(long pGetDelta) {
    mGetDeltaTotal += pGetDelta;
    mNumGetCalls++;
    if (pGetDelta > mMaxGetTime)
      mMaxGetTime = pGetDelta;
  }

  // used to report average amount of time taken by closing the
  //   wrapped connections
  long mCloseDeltaTotal = 0;
  /**
   * Same scheme as recordGetDelta, for the time spent in the wrapped close. It runs even when that
   * close throws.
   */
  synchronized void recordCloseDelta(long pCloseDelta) {
    mCloseDeltaTotal += pCloseDelta;
    mNumCloseCalls++;
    if (pCloseDelta > mMaxCloseTime)
      mMaxCloseTime = pCloseDelta;
  }

  // used to report average amount of time between opening a connection and 
  //   closing it
  long mNumOpens = 0;
  long mOpenDeltaTotal = 0;
  /**
   * Same scheme, for the time between the connection's open and close timestamps. For an open at
   * 1000 and a close at 4000, it adds 3000 ms.
   */
  synchronized void recordOpenDelta(long pOpenDelta) {
    mOpenDeltaTotal += pOpenDelta;
    mNumOpens++;
    if (pOpenDelta > mMaxOpenTime)
      mMaxOpenTime = pOpenDelta;
  }

  // the longest time a connection was open
  long mMaxOpenTime;

  /**
   * Builds a unique id for a new connection.
   */
  String generateConnectionId() {
    int id = 0;
    synchronized (mIDSynchronizer) {
      // Post-increment makes the first id Connection-0. Ids are unique per instance until the int
      // counter passes Integer.MAX_VALUE and wraps to negative values.
      id = mConnectionId++;
    }
    return "Connection-" + id;
  }

  //--------------------------------------------------
  // JDBC 4.0 - java.sql.Wrapper interface

  /**
   * @see java.sql.Wrapper#isWrapperFor(Class pInterface)
   */
  public boolean isWrapperFor(Class<?> pInterface) throws SQLException {
    // True for any type this object itself is an instance of. The check never asks the wrapped
    // DataSource, so it cannot be reached through unwrap.
    return pInterface.isInstance(this);
  }

  /**
   * @see java.sql.Wrapper#unwrap(Class pInterface)
   */ 
  public <T> T unwrap(Class<T> pInterface) throws SQLException  {  

    if (isWrapperFor(pInterface)) {
      // The unchecked cast holds because isWrapperFor has just checked isInstance.
      return (T) this;
    } 
    throw new SQLException("No proxy or receiver found for interface: "+pInterface);
  }

  /**
   * Protected method to remove a Connection from the open list when
   * a client has called close, and to close the wrapped connection.
   */
  void close(WatcherConnection pConnection) throws SQLException {
    // The connection leaves the open map before the wrapped close runs, so it no longer counts as
    // open even if that close throws. The finally block still records the close and open times and
    // logs, and then the exception propagates.
    synchronized(mOpenConnections) {
      mOpenConnections.remove(pConnection.getId());
    }

    long start = System.currentTimeMillis();
    try {
      // A connection with no wrapped connection skips the close but is still counted and timed.
      if (pConnection.getWrapped() != null)
        pConnection.getWrapped().close();
    } finally {
      long closeDelta = System.currentTimeMillis() - start;
      recordCloseDelta(closeDelta);
      // The open time is taken from the connection's own timestamps, not from the close timing
      // above.
      long openDelta = pConnection.getCloseTimestamp() - pConnection.getOpenTimestamp();
      recordOpenDelta(openDelta);
      if (isLoggingDebug()) {
        logDebug(pConnection.getId() + " : close()");
        logDebug(pConnection.getId() + " : sub-call time = " + closeDelta);
        // This size is taken after this connection was removed from the map.
        logDebug(pConnection.getId() + " : call inclusive open Connections = " + mOpenConnections.size());
        logDebug(pConnection.getId() + " : time Connection was open = " + openDelta);
        logDebug(pConnection.getId() + " : calling thread = " + Thread.currentThread().getName());
        if (isLogDebugStacktrace()) {
          logDebug(pConnection.getId() + " : stacktrace for debugging", new Exception());
        }
      }
    }
  }
  
  /**
   * Creates the admin servlet for this component.
   * @see WDSAdminServlet
   */
  protected Servlet createAdminServlet() {
    return new WDSAdminServlet(this, getNucleus());
  }

  //-------------------------------------
  // ApplicationLogging class
  /**
   * This class wraps the WatcherDataSource and performs the logging
   * functions of ApplicationLogging.  This allows the WatcherDataSource to have full control
   * of the logging, essentially allowing enabling and disabling of all the debug code.
   */
  public class SQLLogging implements ApplicationLogging {
    WatcherDataSource mLog;
    
    /**
     * The constructor taking the parent WatcherDataSource instance.
     */
    public SQLLogging(WatcherDataSource pLog) { mLog = pLog; }
    
    /**
     * The level flags map to this component's SQL-specific flags, not to its own logging levels.
     * Setting them here changes the WatcherDataSource's flags, which every connection shares.
     */
    public boolean isLoggingInfo() { return mLog.isLoggingSQLInfo(); }
    public void setLoggingInfo(boolean pLogging) { mLog.setLoggingSQLInfo(pLogging); }
    public boolean isLoggingWarning() { return mLog.isLoggingSQLWarning(); }
    public void setLoggingWarning(boolean pLogging) { mLog.setLoggingSQLWarning(pLogging); }
    public boolean isLoggingError() { return mLog.isLoggingSQLError(); }
    public void setLoggingError(boolean pLogging) { mLog.setLoggingSQLError(pLogging); }
    public boolean isLoggingDebug() { return mLog.isLoggingSQLDebug(); }
    public void setLoggingDebug(boolean pLogging) { mLog.setLoggingSQLDebug(pLogging); }
    
    /**
     * The output itself goes through the outer component's log methods.
     */
    public void logInfo(String pMessage) { mLog.logInfo(pMessage); }
    public void logInfo(Throwable pThrowable) { mLog.logInfo(pThrowable); }
    public void logInfo(String pMessage, Throwable pThrowable) { mLog.logInfo(pMessage, pThrowable); }
    public void logWarning(String pMessage) { mLog.logWarning(pMessage); }
    public void logWarning(Throwable pThrowable) { mLog.logWarning(pThrowable); }
    public void logWarning(String pMessage, Throwable pThrowable) { mLog.logWarning(pMessage, pThrowable); }
    public void logError(String pMessage) { mLog.logError(pMessage); }
    public void logError(Throwable pThrowable) { mLog.logError(pThrowable); }
    public void logError(String pMessage, Throwable pThrowable) { mLog.logError(pMessage, pThrowable); }
    public void logDebug(String pMessage) { mLog.logDebug(pMessage); }
    public void logDebug(Throwable pThrowable) { mLog.logDebug(pThrowable); }
    public void logDebug(String pMessage, Throwable pThrowable) { mLog.logDebug(pMessage, pThrowable); }
  }

  //-------------------------------------
  // JDBC 4.1: this data source logs through its own logging, not java.util.logging

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }
}
