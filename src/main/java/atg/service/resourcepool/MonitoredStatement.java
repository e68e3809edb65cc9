/*
 * Decorates a JDBC Statement so that each call is forwarded to the wrapped statement while
 * failures are counted and logged and query and update executions are timed. Most methods forward
 * inside a try that catches SQLException, RuntimeException and Error, passes the failure to
 * reportError, and rethrows the same object, so callers see the driver's exception unchanged.
 * executeQuery and executeUpdate also bracket the driver call with PerformanceMonitor operations
 * and publish the SQL as the active query on the owning MonitoredConnection. That connection must
 * be set through setMonitoredConnection before either method is called. Result sets returned by
 * executeQuery and getResultSet are wrapped in MonitoredResultSet and share this statement's log,
 * stats and id.
 */
package atg.service.resourcepool;

import atg.nucleus.logging.ApplicationLogging;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Wraps a Statement, logging its calls and reporting errors and
 * performance data.
 */
public class MonitoredStatement
  implements Statement
{
  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/MonitoredStatement.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // Members
  //---------------------------------------------------------------------
  protected static final String EXECUTE_QUERY = "Execute Query";
  /**
   * Operation names for PerformanceMonitor; start, end and cancel for one execution must pass the
   * same name and SQL string, so each execute method uses a single constant throughout.
   */
  protected static final String EXECUTE_UPDATE = "Execute Update";
  
  /**
   * The driver statement every JDBC call is delegated to; it can be replaced through setWrapped
   * and is not checked for null here.
   */
  Statement mWrapped;
  /**
   * Optional logger; every use checks for null, so a null logger turns off both info tracing and
   * error logging without affecting the calls.
   */
  ApplicationLogging mLog;
  /**
   * Optional shared counters; when null, execution and error counts are skipped but the calls
   * still proceed.
   */
  ConnectionStats mStats;
  /**
   * Identifier put into every log line and passed on to wrapped result sets, so their messages can
   * be matched to this statement.
   */
  String mId;
  /**
   * Owning connection used to record the active query; the constructor leaves it null, and
   * executeQuery and executeUpdate dereference it without a check, so it must be set before they
   * run.
   */
  MonitoredConnection mMonitoredConnection;

  //---------------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------------

  public MonitoredStatement (Statement pWrapped,
                             ApplicationLogging pLog,
                             ConnectionStats pStats,
                             String pId)
  {
    mWrapped = pWrapped;
    mLog = pLog;
    mStats = pStats;
    mId = pId;
  }

  public MonitoredConnection getMonitoredConnection() {
    return mMonitoredConnection;
  }

  public void setMonitoredConnection(MonitoredConnection pMonitoredConnection) {
    mMonitoredConnection = pMonitoredConnection;
  }

  //Report an error, on this object's ConnectionStats.
  void reportError (String pMethod, Throwable pThrowable)
  {
    // Form used by calls with no SQL to show; the logged message then ends right after the method
    // name.
    reportError(pMethod, pThrowable, null);
  }

  void reportError (String pMethod, Throwable pThrowable, String pArg) 
  {
    // Counted before the logging check, so the error total is kept even when error logging is off
    // or no logger is set.
    if (mStats != null)
      mStats.incrementErrorCount();

    if (mLog != null && mLog.isLoggingError()) {
      // The thread name is included so errors raised on different threads through the same id can
      // be told apart.
      String threadName = Thread.currentThread().getName();
      // With thread "main", id "c1", pMethod "executeQuery" and pArg "select 1" the message is
      // "main: c1: Statement.executeQuery(select 1)"; with a null pArg and pMethod "close()" it is
      // "main: c1: Statement.close()".
      if (pArg != null) {
        pArg = "(" + pArg + ")";
      }
      else {
        pArg = "";
      }
      mLog.logError
        (threadName + ": " + mId + ": Statement." + pMethod + pArg,
         pThrowable);
    }
  }

  //---------------------------------------------------------------------
  // JDBC Statement API Methods
  //---------------------------------------------------------------------

  /**
   * Getter function for property Connection.
   */
  public Connection getConnection ()
    throws SQLException
  {
    try {
      // Returns whatever the wrapped statement reports, without wrapping it in a
      // MonitoredConnection.
      return mWrapped.getConnection();
    }
    catch (SQLException exc) {
      reportError("getConnection()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("getConnection()", re);
      throw re;
    }
    catch (Error e) {
      reportError("getConnection()", e);
      throw e;
    }
  }

  /**
   * Add a SQL command to the current batch of commands for the statement.
   */
  public void addBatch (String sql)
    throws SQLException
  {
    try {
      // Batch members are not counted or logged one by one; only executeBatch writes an info
      // trace.
      mWrapped.addBatch(sql);
      return;
    }
    catch (SQLException exc) {
      reportError("addBatch()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("addBatch()", re);
      throw re;
    }
    catch (Error e) {
      reportError("addBatch()", e);
      throw e;
    }
  }

  /**
   * Clear the current batch of commands.
   */
  public void clearBatch ()
    throws SQLException
  {
    try {
      mWrapped.clearBatch();
      return;
    }
    catch (SQLException exc) {
      reportError("clearBatch()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("clearBatch()", re);
      throw re;
    }
    catch (Error e) {
      reportError("clearBatch()", e);
      throw e;
    }
  }

  /**
   * Execute the batch of commands.
   */
  public int[] executeBatch()
    throws SQLException
  {
    try {
      // The trace is written before the call, so it appears even when the batch fails; no stats
      // counter or performance operation is kept for batches.
      if (mLog != null && mLog.isLoggingInfo())
        mLog.logInfo(mId + ": CallableStatement.executeBatch()");

      return mWrapped.executeBatch();
    }
    catch (SQLException exc) {
      reportError("executeBatch", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("executeBatch()", re);
      throw re;
    }
    catch (Error e) {
      reportError("executeBatch()", e);
      throw e;
    }
  }
  
  /**
   * Execute a SQL query.
   */
  public ResultSet executeQuery (String sql) throws SQLException {
    
    // Despite its name, the flag stays true only while no exception and no null result has been
    // seen; each catch and the null-result branch clear it after cancelling, so the finally block
    // ends the performance operation only for a normal, non-null return.
    boolean exceptionThrown = true;
    // Counted before the try, so a call that fails counts both as a query execution and as an
    // error.
    if (mStats != null)
      mStats.incrementExecuteQueryCount();

    try {
      if (mLog != null && mLog.isLoggingInfo())
        mLog.logInfo(mId + ": Statement.executeQuery(\""
          + sql + "\")");

      // Every exit path below either cancels or ends this operation, keeping the monitor's start
      // and finish calls paired.
      PerformanceMonitor.startOperation(EXECUTE_QUERY, sql);
  
      // The active query is recorded only when the connection holds a creation stack trace; the
      // finally block clears it under the same test, so setting and clearing stay paired.
      if (getMonitoredConnection().getCreationStackTrace() != null) {
        getMonitoredConnection().setActiveQuery(sql);
      }
      
      ResultSet ret = mWrapped.executeQuery(sql);
      // A null driver result is passed through unwrapped, and the operation is cancelled rather
      // than ended, so it is not recorded as a timed query.
      if (ret == null) {
        exceptionThrown = false;
        try {
          // Mismatch exceptions from the monitor are discarded so that its bookkeeping never
          // replaces the result or the exception the caller receives.
          PerformanceMonitor.cancelOperation(EXECUTE_QUERY, sql);
        } catch (PerfStackMismatchException e) {}
        return null;
      }

      // The wrapper shares this statement's log, stats and id, so row-level calls report into the
      // same counters.
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    }
    catch (SQLException exc) {
      // Only the SQLException path passes the SQL text to reportError; runtime failures and errors
      // log just the method name.
      exceptionThrown = false;
      try {
        PerformanceMonitor.cancelOperation(EXECUTE_QUERY, sql);
      } catch (PerfStackMismatchException e) {}      
      reportError("executeQuery", exc, sql);
      throw exc;
    }
    catch (RuntimeException re) {
      exceptionThrown = false;
      try {
        PerformanceMonitor.cancelOperation(EXECUTE_QUERY, sql);
      } catch (PerfStackMismatchException e) {}      
      reportError("executeQuery()", re);
      throw re;
    }
    catch (Error er) {
      exceptionThrown = false;
      try {
        PerformanceMonitor.cancelOperation(EXECUTE_QUERY, sql);
      } catch (PerfStackMismatchException e) {}      
      reportError("executeQuery()", er);
      throw er;
    } finally {

      // Runs on every exit, including the null-result and exception paths, so a failed query never
      // stays recorded as active.
      if (getMonitoredConnection().getCreationStackTrace() != null) {
        getMonitoredConnection().setActiveQuery(null);
      }
      
      try {
        // On a normal return the flag is still true and the operation ends; after a SQLException
        // the catch has already cleared it and cancelled, so ending is skipped and the operation
        // is not closed twice.
        if (exceptionThrown) {
          PerformanceMonitor.endOperation(EXECUTE_QUERY, sql);
        }
      } catch (PerfStackMismatchException e) {}
    } 
  }
  /**
   * Execute a SQL INSERT, UPDATE or DELETE statement.
   */
  public int executeUpdate (String sql) throws SQLException {
    
    // Same flag scheme as executeQuery; here only the three catch blocks clear it, since an int
    // result has no null case.
    boolean exceptionThrown = true;
    
    // Counted before the try, so failed updates still add to the update total as well as to the
    // error count.
    if (mStats != null)
      mStats.incrementExecuteUpdateCount();

    try {
      if (mLog != null && mLog.isLoggingInfo())
        mLog.logInfo(mId + ": Statement.executeUpdate(\""
          + sql + "\")");

      PerformanceMonitor.startOperation(EXECUTE_UPDATE, sql);
      // Set after the operation starts and cleared in the finally block under the same test.
      if (getMonitoredConnection().getCreationStackTrace() != null) {
        getMonitoredConnection().setActiveQuery(sql);
      }
      
      // The row count is returned unchanged; the finally block then ends the operation and clears
      // the active query.
      return mWrapped.executeUpdate(sql);
    }
    catch (SQLException exc) {
      exceptionThrown = false;
      try {
        PerformanceMonitor.cancelOperation(EXECUTE_UPDATE, sql);
      } catch (PerfStackMismatchException e) {} 
      // The SQL is attached to the message for SQLException only, as in executeQuery.
      reportError("executeUpdate", exc, sql);
      throw exc;
    }
    catch (RuntimeException re) {
      exceptionThrown = false;
      try {
        PerformanceMonitor.cancelOperation(EXECUTE_UPDATE, sql);
      } catch (PerfStackMismatchException e) {} 
      reportError("executeUpdate()", re);
      throw re;
    }
    catch (Error er) {
      exceptionThrown = false;
      try {
        PerformanceMonitor.cancelOperation(EXECUTE_UPDATE, sql);
      } catch (PerfStackMismatchException e) {} 
      reportError("executeUpdate()", er);
      throw er;
    } finally {
      // Cleared on every exit path, whether the update succeeded or threw.
      if (getMonitoredConnection().getCreationStackTrace() != null) {
        getMonitoredConnection().setActiveQuery(null);
      }
      
      try {
        // Reached only when no catch ran, so only successful updates are recorded as completed
        // operations.
        if (exceptionThrown) {
          PerformanceMonitor.endOperation(EXECUTE_UPDATE, sql);
        }
      } catch (PerfStackMismatchException e) {}
    } 
  }


  /**
   * Close the statement.
   */
  public void close()
    throws SQLException
  {
    try {
      // Closes the driver statement directly; this wrapper keeps no list of result sets it
      // wrapped, so it does nothing further for them.
      mWrapped.close();
      return;
    }
    catch (SQLException exc) {
      reportError("close()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("close()", re);
      throw re;
    }
    catch (Error e) {
      reportError("close()", e);
      throw e;
    }
  }
  
  /**
   * Get the maximum field size.
   */
  public int getMaxFieldSize ()
    throws SQLException
  {
    try {
      // Like the other property accessors, nothing is counted on success; only failures reach the
      // error counter and the log.
      return mWrapped.getMaxFieldSize();
    }
    catch (SQLException exc) {
      reportError("getMaxFieldSize()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("getMaxFieldSize()", re);
      throw re;
    }
    catch (Error e) {
      reportError("getMaxFieldSize()", e);
      throw e;
    }
  }

  /**
   * Sets the maximum field size.
   */
  public void setMaxFieldSize (int maxFieldSize)
    throws SQLException
  {
    try {
      // The value is passed through unchecked; any range check is left to the driver.
      mWrapped.setMaxFieldSize(maxFieldSize);
      return;
    }
    catch (SQLException exc) {
      reportError("setMaxFieldSize()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("setMaxFieldSize()", re);
      throw re;
    }
    catch (Error er) {
      reportError("setMaxFieldSize()", er);
      throw er;
    }
  }

  /**
   * Get the maximum number of rows.
   */
  public int getMaxRows ()
    throws SQLException
  {
    try {
      return mWrapped.getMaxRows();
    }
    catch (SQLException exc) {
      reportError("getMaxRows()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("getMaxRows()", re);
      throw re;
    }
    catch (Error e) {
      reportError("getMaxRows()", e);
      throw e;
    }
  }

  /**
   * Sets the maximum number of rows.
   */
  public void setMaxRows (int maxRows)
    throws SQLException
  {
    try {
      mWrapped.setMaxRows(maxRows);
      return;
    }
    catch (SQLException exc) {
      reportError("setMaxRows()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("setMaxRows()", re);
      throw re;
    }
    catch (Error e) {
      reportError("setMaxRows()", e);
      throw e;
    }
  }

  /**
   * Sets escape processing enabled or disabled.
   */
  public void setEscapeProcessing (boolean enable)
    throws SQLException
  {
    try {
      mWrapped.setEscapeProcessing(enable);
      return;
    }
    catch (SQLException exc) {
      reportError("setEscapeProcessing()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("setEscapeProcessing()", re);
      throw re;
    }
    catch (Error e) {
      reportError("setEscapeProcessing()", e);
      throw e;
    }
  }

  /**
   * Get the number of seconds the driver will wait for a <code>Statement</code>
   * object to execute.
   */
  public int getQueryTimeout()
    throws SQLException
  {
    try {
      return mWrapped.getQueryTimeout();
    }
    catch (SQLException exc) {
      reportError("getQueryTimeout()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("getQueryTimeout()", re);
      throw re;
    }
    catch (Error e) {
      reportError("getQueryTimeout()", e);
      throw e;
    }
  }

  /**
   * Sets the number of seconds the driver will wait for a Statement object to
   * execute to the given number of seconds.
   */
  public void setQueryTimeout (int seconds)
    throws SQLException
  {
    try {
      // Seconds go to the driver as given; this wrapper enforces no timeout of its own.
      mWrapped.setQueryTimeout(seconds);
      return;
    }
    catch (SQLException exc) {
      reportError("setQueryTimeout()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("setQueryTimeout()", re);
      throw re;
    }
    catch (Error e) {
      reportError("setQueryTimeout()", e);
      throw e;
    }
  }


  /**
   * Determine the current fetch direction.
   */
  public int getFetchDirection ()
    throws SQLException
  {
    try {
      return mWrapped.getFetchDirection();
    }
    catch (SQLException exc) {
      reportError("getFetchDirection()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("getFetchDirection()", re);
      throw re;
    }
    catch (Error e) {
      reportError("getFetchDirection()", e);
      throw e;
    }
  }
  
  /**
   * Set the fetch direction.
   */
  public void setFetchDirection (int direction)
    throws SQLException
  {
    try {
      mWrapped.setFetchDirection(direction);
      return;
    }
    catch (SQLException exc) {
      reportError("setFetchDirection()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("setFetchDirection()", re);
      throw re;
    }
    catch (Error e) {
      reportError("setFetchDirection()", e);
      throw e;
    }
  }
  

  /**
   * Determine the current fetch size.
   */
  public int getFetchSize ()
    throws SQLException
  {
    try {
      return mWrapped.getFetchSize();
    }
    catch (SQLException exc) {
      reportError("getFetchSize()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("getFetchSize()", re);
      throw re;
    }
    catch (Error e) {
      reportError("getFetchSize()", e);
      throw e;
    }
  }
  
  /**
   * Set the fetch size.
   */
  public void setFetchSize (int rows)
    throws SQLException
  {
    try {
      mWrapped.setFetchSize(rows);
      return;
    }
    catch (SQLException exc) {
      reportError("setFetchSize()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("setFetchSize()", re);
      throw re;
    }
    catch (Error e) {
      reportError("setFetchSize()", e);
      throw e;
    }
  }  


  /**
   * Determine the result set concurrency.
   */
  public int getResultSetConcurrency ()
    throws SQLException
  {
    try {
      return mWrapped.getResultSetConcurrency();
    }
    catch (SQLException exc) {
      reportError("getResultSetConcurrency()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("getResultSetConcurrency()", re);
      throw re;
    }
    catch (Error e) {
      reportError("getResultSetConcurrency()", e);
      throw e;
    }
  }


  /**
   * Determine the result set type.
   */
  public int getResultSetType ()
    throws SQLException
  {
    try {
      return mWrapped.getResultSetType();
    }
    catch (SQLException exc) {
      reportError("getResultSetType()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("getResultSetType()", re);
      throw re;
    }
    catch (Error e) {
      reportError("getResultSetType()", e);
      throw e;
    }
  }


  /**
   * Cancel the execution of a statement.
   */
  public void cancel ()
    throws SQLException
  {
    try {
      // Does not touch the performance operation or active query; those are settled by the finally
      // block of the execute call being cancelled.
      mWrapped.cancel();
      return;
    }
    catch (SQLException exc) {
      reportError("cancel()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("cancel()", re);
      throw re;
    }
    catch (Error e) {
      reportError("cancel()", e);
      throw e;
    }
  }
   
  /**
   * Get the first SQL warning.
   */
  public SQLWarning getWarnings ()
    throws SQLException
  {
    try {
      // Warnings are returned from the driver as they are, without logging or counting.
      return mWrapped.getWarnings();
    }
    catch (SQLException exc) {
      reportError("getWarnings()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("getWarnings()", re);
      throw re;
    }
    catch (Error e) {
      reportError("getWarnings()", e);
      throw e;
    }
  }


  /**
   * Clear all warnings.
   */
  public void clearWarnings ()
    throws SQLException
  {
    try {
      mWrapped.clearWarnings();
      return;
    }
    catch (SQLException exc) {
      reportError("clearWarnings()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("clearWarnings()", re);
      throw re;
    }
    catch (Error e) {
      reportError("clearWarnings()", e);
      throw e;
    }
  }

    
  /**
   * Set the name for the cursor.
   */
  public void setCursorName (String name)
    throws SQLException
  {
    try {
      mWrapped.setCursorName(name);
      return;
    }
    catch (SQLException exc) {
      reportError("setCursorName()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("setCursorName()", re);
      throw re;
    }
    catch (Error e) {
      reportError("setCursorName()", e);
      throw e;
    }
  }


  /**
   * Execute a SQL command.
   */
  public boolean execute (String sql)
    throws SQLException
  {
    // Counted as a generic execution; unlike executeQuery and executeUpdate, no performance
    // operation is started and no active query is recorded.
    if (mStats != null)
      mStats.incrementExecuteCount();

    try {
      if (mLog != null && mLog.isLoggingInfo())
        mLog.logInfo(mId + ": Statement.execute(\""
          + sql + "\")");
      
      // When this returns true, getResultSet should be used to fetch the result so that it comes
      // back wrapped.
      return mWrapped.execute(sql);
    }
    catch (SQLException exc) {
      reportError("execute", exc, sql);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("execute()", re);
      throw re;
    }
    catch (Error e) {
      reportError("execute()", e);
      throw e;
    }
  }



  /**
   * Get the result as a result set.
   */
  public ResultSet getResultSet ()
    throws SQLException
  {
    try {
      // Wrapped only when non-null; a null from the driver, as when the current result is an
      // update count, is passed through.
      ResultSet ret = mWrapped.getResultSet();
      return (ret == null) ? null : new MonitoredResultSet
        (ret, mLog, mStats, mId);
    }
    catch (SQLException exc) {
      reportError("getResultSet()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("getResultSet()", re);
      throw re;
    }
    catch (Error e) {
      reportError("getResultSet()", e);
      throw e;
    }
  }

  /**
   * Get the result as an update count.
   */
  public int getUpdateCount ()
    throws SQLException
  {
    try {
      return mWrapped.getUpdateCount();
    }
    catch (SQLException exc) {
      reportError("getUpdateCount()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("getUpdateCount()", re);
      throw re;
    }
    catch (Error e) {
      reportError("getUpdateCount()", e);
      throw e;
    }
  }

  /**
   * Loop through the results from an execution where there are multiple
   * results.
   */
  public boolean getMoreResults ()
    throws SQLException
  {
    // Counted before forwarding, so failed calls still add to this total.
    if (mStats != null)
      mStats.incrementGetMoreResultsCount();

    try {
      return mWrapped.getMoreResults();
    }
    catch (SQLException exc) {
      reportError("getMoreResults()", exc);
      throw exc;
    }
    catch (RuntimeException re) {
      reportError("getMoreResults()", re);
      throw re;
    }
    catch (Error e) {
      reportError("getMoreResults()", e);
      throw e;
    }
  }


  /**
   * Getter function for property Wrapped.
   */
  public Statement getWrapped ()
  {
    // Gives direct access to the driver statement; calls made on it bypass all counting and
    // logging.
    return mWrapped;
  }

  /**
   * Setter function for property Wrapped.
   */
  public void setWrapped (Statement pWrapped)
  {
    // Replacing the delegate affects every later call made through this wrapper.
    mWrapped = pWrapped;
  }


  /**
   * Throws whatever Utils.featureNotSupported returns, as do the methods below up to setPoolable;
   * none of them reaches the wrapped statement or the error counter.
   */
  public boolean getMoreResults (int current)
    throws SQLException
  {
    throw Utils.featureNotSupported();
  }

  public java.sql.ResultSet getGeneratedKeys()
    throws SQLException
  {
    throw Utils.featureNotSupported();
  }

  public int executeUpdate(String sql, int autoGeneratedKeys)
    throws SQLException
  {
    throw Utils.featureNotSupported();
  }

  public int executeUpdate(String sql, int[] columnIndexes)
    throws SQLException
  {
    throw Utils.featureNotSupported();
  }

  public int executeUpdate(String sql, String[] columnNames)
    throws SQLException
  {
    throw Utils.featureNotSupported();
  }

  public boolean execute(String sql, int autoGeneratedKeys)
    throws SQLException
  {
    throw Utils.featureNotSupported();
  }

  public boolean execute(String sql, int[] columnIndexes)
    throws SQLException
  {
    throw Utils.featureNotSupported();
  }

  public boolean execute(String sql, String[] columnNames)
    throws SQLException
  {
    throw Utils.featureNotSupported();
  }

  public int getResultSetHoldability()
    throws SQLException
  {
    throw Utils.featureNotSupported();
  }

  /**
   * Closed state cannot be queried through this wrapper; callers must track it themselves.
   */
  public boolean isClosed() 
    throws SQLException
  {
    throw Utils.featureNotSupported();  
  }
  public boolean isPoolable()
    throws SQLException
  {
    throw Utils.featureNotSupported();      
  }
  public void setPoolable(boolean poolable)
    throws SQLException
  {
    throw Utils.featureNotSupported();
  }
  
  //-----------------------------------------------------------
  // Wrapper methods
  //-----------------------------------------------------------
  
  public boolean isWrapperFor(Class<?> pInterface) throws SQLException {
    // Checks only this wrapper's own type and never asks the wrapped statement, so Statement gives
    // true but an interface implemented only by the driver statement gives false.
    return pInterface.isInstance(this);      
  }
  
  @SuppressWarnings( { "unchecked"})
  public <T> T unwrap(Class<T> pInterface) throws SQLException {
    // Therefore returns this wrapper itself, never the driver statement; getWrapped is the way to
    // reach that.
    if (isWrapperFor(pInterface)) {
      return (T) this;  
    }
    else {
      throw new SQLException("No proxy or receiver found for interface: " +pInterface);  
    }
  }
  

  //-------------------------------------
  // JDBC 4.1 methods, passed to the wrapped statement

  public void closeOnCompletion() throws SQLException { mWrapped.closeOnCompletion(); }
  /**
   * These two forward directly without the catch-and-report pattern, so their failures are neither
   * counted nor logged.
   */
  public boolean isCloseOnCompletion() throws SQLException { return mWrapped.isCloseOnCompletion(); }
}
