package atg.service.resourcepool;

import atg.nucleus.logging.ApplicationLogging;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * This object wraps a {@link CallableStatement} object, and provides logging,
 * error-reporting, and statistics-collection functions around the "real" object.
 */
public class MonitoredCallableStatement
  implements CallableStatement {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/MonitoredCallableStatement.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Class members
  //-------------------------------------

  // Object "variables"

  /** The "wrapped" object */
  CallableStatement mWrapped;
  /** The logging object, used to output log messages */
  ApplicationLogging mLog;
  /** The {@link ConnectionStats} object for this pooled connection */
  ConnectionStats mStats;
  /** The ID string for this pooled connection */
  String mId;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  /**
   * Create a new instance of the object, given the {@link CallableStatement} object to
   * wrap, the logging object to use, the stats object to update, and a string
   * identifying this instance (for logging and debugging purposes).
   */
  public MonitoredCallableStatement(CallableStatement pWrapped, ApplicationLogging pLog, ConnectionStats pStats, String pId) {
    // Only pWrapped has to be non-null for calls to work. Every delegating method dereferences it
    // inside its try block, so a null target surfaces as a NullPointerException that is reported
    // and then rethrown. mLog and mStats are checked for null before every use, so either may be
    // left null. mId is only concatenated into messages, where null prints as "null".
    mWrapped = pWrapped;
    mLog     = pLog;
    // This stats object is handed on unchanged to every MonitoredResultSet and
    // MonitoredResultSetMetaData this statement returns. Counts from those wrappers therefore land
    // in the same ConnectionStats as the counts from this statement.
    mStats   = pStats;
    mId      = pId;
  }

  //-------------------------------------
  // Class methods
  //-------------------------------------

  /**
   * Report an error; updates the appropriate stats, and logs the error.
   */
  void reportError(String pMethod, Throwable pThrowable) {
    // A null argument means the logged message gets no parenthesized suffix, so the method label
    // is logged alone, for example "close()".
    reportError(pMethod, pThrowable, null);
  } // reportError

  /**
   * Report an error; updates the appropriate stats, and logs the error.  If
   * the "pArg" parameter is non-null, it's considered to be the (SQL) query
   * that caused the error, and is listed as a part of the log message.
   */
  void reportError(String pMethod, Throwable pThrowable, String pArg) {
    // The error count is bumped first, independently of logging. Errors are counted even when no
    // logger is set or error logging is off. A null mStats just skips counting; it never stops the
    // report.
    if (mStats != null) {
      mStats.incrementErrorCount();
    } // if
    // The message is only assembled when a logger is present and error logging is enabled. This
    // avoids the string building when nothing would be written.
    if ((mLog != null) && (mLog.isLoggingError())) {
      // The thread name leads the message, so errors from different threads using pooled
      // connections can be told apart in a shared log.
      String threadName = Thread.currentThread().getName();
      // Callers that pass the SQL text use a bare label such as "executeQuery" or "execute". The
      // parentheses added here complete the call form, so "executeQuery" with "select 1" is logged
      // as executeQuery(select 1). pArg is a local copy, so rebinding it has no effect on the
      // caller.
      if (pArg != null) {
        pArg = "(" + pArg + ")";
      } else {
        // With no argument the suffix is empty, so labels that already end in "()" are logged
        // unchanged.
        pArg = "";
      } // else
      // A worked example: thread "worker-2", id "conn-7", method "execute" and argument "delete
      // from t" produce "worker-2: conn-7: CallableStatement.execute(delete from t)". The
      // Throwable goes to logError, so the logger receives the original exception and not just its
      // message.
      mLog.logError(threadName + ": " + mId + ": CallableStatement." + pMethod + pArg, pThrowable);
    } // if
  } // reportError

  //-------------------------------------
  // CallableStatement methods
  //-------------------------------------

  /**
   * Return the wrapped {@link CallableStatement} instance.
   */
  public CallableStatement getWrapped () {
    // This returns the driver statement itself. Calls made on it bypass the logging, error
    // reporting and stats in this class. It is the only way to reach the driver object, because
    // unwrap returns this monitor.
    return (mWrapped);
  } // getWrapped

  /**
   * Set the wrapped {@link CallableStatement} instance.
   */
  public void setWrapped (CallableStatement pWrapped) {
    // This replaces the delegate. Later calls go to the new statement but keep the same log, stats
    // and id. The previous statement is not closed here; it stays open unless the caller closes
    // it.
    mWrapped = pWrapped;
  } // setWrapped

  /**
   * @see CallableStatement#getConnection()
   * @throws SQLException if the wrapped method does so
   */
  public Connection getConnection() throws SQLException
  {
    // Every delegating method below has this try/catch shape. Each catch reports the problem and
    // then rethrows the very same object, so callers see the driver's exception type, message and
    // stack trace unchanged. SQLException, RuntimeException and Error are caught separately rather
    // than as Throwable. That lets the method keep declaring only SQLException while still
    // reporting unchecked failures before they propagate.
    try {
      // The connection comes back exactly as the wrapped statement returns it. No monitoring
      // wrapper is added, so calls made through it are not logged or counted by this class.
      return mWrapped.getConnection();
    } // try
    catch (SQLException exc) {
      reportError("getConnection()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getConnection()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getConnection()", e);
      throw e;
    } // catch
  } // getConnection

  /**
   * @see CallableStatement#addBatch()
   * @throws SQLException if the wrapped method does so
   */
  public void addBatch() throws SQLException
  {
    try {
      mWrapped.addBatch();
    } // try
    catch (SQLException exc) {
      reportError("addBatch()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("addBatch()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("addBatch()", e);
      throw e;
    } // catch
  } // addBatch

  /**
   * @see CallableStatement#addBatch(String)
   * @throws SQLException if the wrapped method does so
   */
  public void addBatch(String sql) throws SQLException
  {
    try {
      // The SQL added to the batch is neither logged nor passed to reportError, so a failure shows
      // only the label. Both addBatch overloads share that label, so the log does not tell them
      // apart.
      mWrapped.addBatch(sql);
    } // try
    catch (SQLException exc) {
      reportError("addBatch()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("addBatch()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("addBatch()", e);
      throw e;
    } // catch
  } // addBatch

  /**
   * @see CallableStatement#clearBatch()
   * @throws SQLException if the wrapped method does so
   */
  public void clearBatch() throws SQLException
  {
    try {
      mWrapped.clearBatch();
    } // try
    catch (SQLException exc) {
      reportError("clearBatch()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("clearBatch()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("clearBatch()", e);
      throw e;
    } // catch
  } // clearBatch

  /**
   * @see CallableStatement#executeBatch()
   * @throws SQLException if the wrapped method does so
   */
  public int[] executeBatch() throws SQLException
  {
    try {
      // Batch execution is logged at info level before the driver runs it, but none of the
      // ConnectionStats counters is bumped here. The SQL strings added to the batch are not part
      // of this message.
      if ((mLog != null) && (mLog.isLoggingInfo())) {
        mLog.logInfo(mId + ": CallableStatement.executeBatch()");
      } // if
      // The per-statement update counts are returned exactly as the driver gives them, with no
      // logging of their values.
      return mWrapped.executeBatch();
    } // try
    catch (SQLException exc) {
      reportError("executeBatch", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("executeBatch()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("executeBatch()", e);
      throw e;
    } // catch
  } // executeBatch

  /**
   * @see CallableStatement#executeQuery(String)
   * @throws SQLException if the wrapped method does so
   */
  public ResultSet executeQuery(String sql) throws SQLException
  {
    // The counter is bumped before the try, so a query that fails is still counted as a query.
    // reportError then adds it to the error count as well, so the same failed call shows up in
    // both counters.
    if (mStats != null) {
      mStats.incrementExecuteQueryCount();
    } // if
    try {
      // This info line is written before the driver is called. The SQL text is recorded even if
      // the driver then throws or blocks. The SQL is shown in double quotes here, whereas the
      // error message built by reportError uses parentheses.
      if ((mLog != null) && (mLog.isLoggingInfo())) {
        mLog.logInfo(mId + ": CallableStatement.executeQuery(\"" + sql + "\")");
      } // if
      ResultSet ret = mWrapped.executeQuery(sql);
      // A null from the driver is passed back as null rather than wrapped, so callers can still
      // test the result for null.
      if (ret == null) {
        return (null);
      } // if
      // Wrapping extends logging and error counting to row access on the result. The wrapper
      // shares this statement's log, stats and id, so its messages carry the same connection id.
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } // try
    catch (SQLException exc) {
      // Only a SQLException carries the SQL into the error log. Runtime exceptions and errors are
      // reported under the label alone, so their log lines do not show which statement text was
      // running.
      reportError("executeQuery", exc, sql);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("executeQuery()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("executeQuery()", e);
      throw e;
    } // catch
  } // executeQuery

  /**
   * @see CallableStatement#executeUpdate(String)
   * @throws SQLException if the wrapped method does so
   */
  public int executeUpdate(String sql) throws SQLException
  {
    // As with executeQuery, the count is taken before the call, so failed updates are counted both
    // here and as errors.
    if (mStats != null) {
      mStats.incrementExecuteUpdateCount();
    } // if
    try {
      // The SQL is logged at info level before execution, in double quotes, so it is recorded even
      // when the driver then throws.
      if ((mLog != null) && (mLog.isLoggingInfo())) {
        mLog.logInfo(mId + ": CallableStatement.executeUpdate(\"" + sql + "\")");
      } // if
      return mWrapped.executeUpdate(sql);
    } // try
    catch (SQLException exc) {
      // Only SQLExceptions bring the SQL text into the error message. The other two catches report
      // the label alone.
      reportError("executeUpdate", exc, sql);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("executeUpdate()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("executeUpdate()", e);
      throw e;
    } // catch
  } // executeUpdate

  /**
   * @see CallableStatement#close()
   * @throws SQLException if the wrapped method does so
   */
  public void close() throws SQLException
  {
    try {
      // A failure to close is reported and rethrown. Nothing in this class records that the
      // statement was closed, so later calls on this wrapper still go to the wrapped statement,
      // and the driver decides how they behave.
      mWrapped.close();
    } // try
    catch (SQLException exc) {
      reportError("close()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("close()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("close()", e);
      throw e;
    } // catch
  } // close

  /**
   * @see CallableStatement#getMaxFieldSize()
   * @throws SQLException if the wrapped method does so
   */
  public int getMaxFieldSize() throws SQLException
  {
    try {
      return mWrapped.getMaxFieldSize();
    } // try
    catch (SQLException exc) {
      reportError("getMaxFieldSize()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getMaxFieldSize()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getMaxFieldSize()", e);
      throw e;
    } // catch
  } // getMaxFieldSize

  /**
   * @see CallableStatement#setMaxFieldSize(int)
   * @throws SQLException if the wrapped method does so
   */
  public void setMaxFieldSize(int max) throws SQLException
  {
    try {
      mWrapped.setMaxFieldSize(max);
    } // try
    catch (SQLException exc) {
      reportError("setMaxFieldSize()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setMaxFieldSize()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setMaxFieldSize()", e);
      throw e;
    } // catch
  } // setMaxFieldSize

  /**
   * @see CallableStatement#getMaxRows()
   * @throws SQLException if the wrapped method does so
   */
  public int getMaxRows() throws SQLException
  {
    try {
      return mWrapped.getMaxRows();
    } // try
    catch (SQLException exc) {
      reportError("getMaxRows()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getMaxRows()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getMaxRows()", e);
      throw e;
    } // catch
  } // getMaxRows

  /**
   * @see CallableStatement#setMaxRows(int)
   * @throws SQLException if the wrapped method does so
   */
  public void setMaxRows(int max) throws SQLException
  {
    try {
      // The limit is passed through unchecked. How zero or negative values are handled is left to
      // the driver, and a rejection comes back as a reported SQLException.
      mWrapped.setMaxRows(max);
    } // try
    catch (SQLException exc) {
      reportError("setMaxRows()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setMaxRows()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setMaxRows()", e);
      throw e;
    } // catch
  } // setMaxRows

  /**
   * @see CallableStatement#setEscapeProcessing(boolean)
   * @throws SQLException if the wrapped method does so
   */
  public void setEscapeProcessing(boolean enable) throws SQLException
  {
    try {
      // Escape processing is a driver setting. This wrapper does not scan or rewrite SQL text, so
      // the flag only affects the driver's behaviour.
      mWrapped.setEscapeProcessing(enable);
    } // try
    catch (SQLException exc) {
      reportError("setEscapeProcessing()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setEscapeProcessing()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setEscapeProcessing()", e);
      throw e;
    } // catch
  } // setEscapeProcessing

  /**
   * @see CallableStatement#getQueryTimeout()
   * @throws SQLException if the wrapped method does so
   */
  public int getQueryTimeout() throws SQLException
  {
    try {
      return mWrapped.getQueryTimeout();
    } // try
    catch (SQLException exc) {
      reportError("getQueryTimeout()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getQueryTimeout()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getQueryTimeout()", e);
      throw e;
    } // catch
  } // getQueryTimeout

  /**
   * @see CallableStatement#setQueryTimeout(int)
   * @throws SQLException if the wrapped method does so
   */
  public void setQueryTimeout(int seconds) throws SQLException
  {
    // The timeout in seconds is forwarded as given. This wrapper neither enforces a range nor
    // applies the timeout itself.
    try {
      mWrapped.setQueryTimeout(seconds);
    } // try
    catch (SQLException exc) {
      reportError("setQueryTimeout()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setQueryTimeout()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setQueryTimeout()", e);
      throw e;
    } // catch
  } // setQueryTimeout

  /**
   * @see CallableStatement#getFetchDirection()
   * @throws SQLException if the wrapped method does so
   */
  public int getFetchDirection() throws SQLException
  {
    try {
      return mWrapped.getFetchDirection();
    } // try
    catch (SQLException exc) {
      reportError("getFetchDirection()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getFetchDirection()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getFetchDirection()", e);
      throw e;
    } // catch
  } // getFetchDirection

  /**
   * @see CallableStatement#setFetchDirection(int)
   * @throws SQLException if the wrapped method does so
   */
  public void setFetchDirection(int direction) throws SQLException
  {
    try {
      // The direction constant is forwarded unchecked. An unsupported value fails in the driver
      // and is reported under this method's label.
      mWrapped.setFetchDirection(direction);
    } // try
    catch (SQLException exc) {
      reportError("setFetchDirection()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setFetchDirection()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setFetchDirection()", e);
      throw e;
    } // catch
  } // setFetchDirection

  /**
   * @see CallableStatement#getFetchSize()
   * @throws SQLException if the wrapped method does so
   */
  public int getFetchSize() throws SQLException
  {
    try {
      return mWrapped.getFetchSize();
    } // try
    catch (SQLException exc) {
      reportError("getFetchSize()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getFetchSize()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getFetchSize()", e);
      throw e;
    } // catch
  } // getFetchSize

  /**
   * @see CallableStatement#setFetchSize(int)
   * @throws SQLException if the wrapped method does so
   */
  public void setFetchSize(int rows) throws SQLException
  {
    try {
      // The fetch size is only a value handed to the driver. This wrapper checks no range and
      // keeps no copy, so getFetchSize always asks the driver.
      mWrapped.setFetchSize(rows);
    } // try
    catch (SQLException exc) {
      reportError("setFetchSize()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setFetchSize()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setFetchSize()", e);
      throw e;
    } // catch
  } // setFetchSize

  /**
   * @see CallableStatement#getResultSetConcurrency()
   * @throws SQLException if the wrapped method does so
   */
  public int getResultSetConcurrency() throws SQLException
  {
    try {
      return mWrapped.getResultSetConcurrency();
    } // try
    catch (SQLException exc) {
      reportError("getResultSetConcurrency()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getResultSetConcurrency()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getResultSetConcurrency()", e);
      throw e;
    } // catch
  } // getResultSetConcurrency

  /**
   * @see CallableStatement#getResultSetType()
   * @throws SQLException if the wrapped method does so
   */
  public int getResultSetType() throws SQLException
  {
    try {
      return mWrapped.getResultSetType();
    } // try
    catch (SQLException exc) {
      reportError("getResultSetType()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getResultSetType()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getResultSetType()", e);
      throw e;
    } // catch
  } // getResultSetType

  /**
   * @see CallableStatement#cancel()
   * @throws SQLException if the wrapped method does so
   */
  public void cancel() throws SQLException
  {
    try {
      // No lock is taken here. A cancel issued from another thread therefore reaches the driver
      // even while an execute method is blocked inside the wrapped statement.
      mWrapped.cancel();
    } // try
    catch (SQLException exc) {
      reportError("cancel()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("cancel()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("cancel()", e);
      throw e;
    } // catch
  } // cancel

  /**
   * @see CallableStatement#getWarnings()
   * @throws SQLException if the wrapped method does so
   */
  public SQLWarning getWarnings() throws SQLException
  {
    try {
      // The warning chain is returned as the driver gives it. Warnings are not logged and not
      // counted, even when the chain is non-null.
      return mWrapped.getWarnings();
    } // try
    catch (SQLException exc) {
      reportError("getWarnings()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getWarnings()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getWarnings()", e);
      throw e;
    } // catch
  } // getWarnings

  /**
   * @see CallableStatement#clearWarnings()
   * @throws SQLException if the wrapped method does so
   */
  public void clearWarnings() throws SQLException
  {
    try {
      // Clearing warnings is forwarded with no logging, so the log gives no trace of warnings
      // discarded here.
      mWrapped.clearWarnings();
    } // try
    catch (SQLException exc) {
      reportError("clearWarnings()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("clearWarnings()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("clearWarnings()", e);
      throw e;
    } // catch
  } // clearWarnings

  /**
   * @see CallableStatement#setCursorName(String)
   * @throws SQLException if the wrapped method does so
   */
  public void setCursorName(String name) throws SQLException
  {
    try {
      // The cursor name is passed through as given, including null. It is not logged.
      mWrapped.setCursorName(name);
    } // try
    catch (SQLException exc) {
      reportError("setCursorName()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setCursorName()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setCursorName()", e);
      throw e;
    } // catch
  } // setCursorName

  /**
   * @see CallableStatement#execute(String)
   * @throws SQLException if the wrapped method does so
   */
  public boolean execute(String sql) throws SQLException
  {
    // The counter is bumped before the try, so a failing call is counted both as an execute and as
    // an error.
    if (mStats != null) {
      mStats.incrementExecuteCount();
    } // if
    try {
      // The SQL text is logged at info level before the driver is called. It is therefore recorded
      // even when the call fails or does not return.
      if ((mLog != null) && (mLog.isLoggingInfo())) {
        mLog.logInfo(mId + ": CallableStatement.execute(\"" + sql + "\")");
      } // if
      return mWrapped.execute(sql);
    } // try
    catch (SQLException exc) {
      // The label is passed without parentheses because reportError wraps the SQL text in them.
      // The result reads as execute(<sql>) in the error log.
      reportError("execute", exc, sql);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("execute()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("execute()", e);
      throw e;
    } // catch
  } // execute

  /**
   * @see CallableStatement#getResultSet()
   * @throws SQLException if the wrapped method does so
   */
  public ResultSet getResultSet() throws SQLException
  {
    try {
      // A fresh wrapper is created on every call, so two calls return distinct MonitoredResultSet
      // objects even for the same driver result set. A null from the driver stays null.
      ResultSet ret = mWrapped.getResultSet();
      return (ret != null) ? new MonitoredResultSet(ret, mLog, mStats, mId) : (null);
    } // try
    catch (SQLException exc) {
      reportError("getResultSet()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getResultSet()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getResultSet()", e);
      throw e;
    } // catch
  } // getResultSet

  /**
   * @see CallableStatement#getMetaData()
   * @throws SQLException if the wrapped method does so
   */
  public ResultSetMetaData getMetaData() throws SQLException
  {
    try {
      ResultSetMetaData ret = mWrapped.getMetaData();
      // The metadata is wrapped with the same log, stats and id. A null from the driver is passed
      // back unwrapped.
      return (ret != null) ? new MonitoredResultSetMetaData(ret, mLog, mStats, mId) : (null);
    } // try
    catch (SQLException exc) {
      reportError("getMetaData()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getMetaData()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getMetaData()", e);
      throw e;
    } // catch
  } // getMetaData

  /**
   * @see CallableStatement#getUpdateCount()
   * @throws SQLException if the wrapped method does so
   */
  public int getUpdateCount() throws SQLException
  {
    try {
      return mWrapped.getUpdateCount();
    } // try
    catch (SQLException exc) {
      reportError("getUpdateCount()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getUpdateCount()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getUpdateCount()", e);
      throw e;
    } // catch
  } // getUpdateCount

  /**
   * @see CallableStatement#getMoreResults()
   * @throws SQLException if the wrapped method does so
   */
  public boolean getMoreResults() throws SQLException
  {
    if (mStats != null) {
      // The counter is bumped before the driver call, so an attempt that throws is counted here as
      // well as in the error count.
      mStats.incrementGetMoreResultsCount();
    } // if
    try {
      // The boolean comes straight from the driver. Any result set that follows must be fetched
      // through getResultSet so that it gets wrapped.
      return mWrapped.getMoreResults();
    } // try
    catch (SQLException exc) {
      reportError("getMoreResults()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getMoreResults()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getMoreResults()", e);
      throw e;
    } // catch
  } // getMoreResults

  /**
   * @see CallableStatement#executeQuery()
   * @throws SQLException if the wrapped method does so
   */
  public ResultSet executeQuery() throws SQLException
  {
    // The counter is bumped before the try, as in the String overload. A failing call is therefore
    // counted both as a query and as an error.
    if (mStats != null) {
      mStats.incrementExecuteQueryCount();
    } // if
    try {
      // The parameterless execute methods write no info line. The SQL was fixed when the statement
      // was prepared and this wrapper does not hold it. The debug lines from the parameter setters
      // are the only record of what was bound before the call.
      ResultSet ret = mWrapped.executeQuery();
      if (ret == null) {
        return (null);
      } // if
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } // try
    catch (SQLException exc) {
      // No SQL is passed to reportError here, so the error line names only the method. Failures in
      // the parameterless and String forms of executeQuery can be told apart because this label
      // carries "()".
      reportError("executeQuery()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("executeQuery()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("executeQuery()", e);
      throw e;
    } // catch
  } // executeQuery

  /**
   * @see CallableStatement#executeUpdate()
   * @throws SQLException if the wrapped method does so
   */
  public int executeUpdate() throws SQLException
  {
    // The update count is bumped before the try, so a failing prepared update is counted both as
    // an update and as an error.
    if (mStats != null) {
      mStats.incrementExecuteUpdateCount();
    } // if
    try {
      // The row count is returned unchanged. No info line is written, since this wrapper does not
      // hold the prepared SQL.
      return mWrapped.executeUpdate();
    } // try
    catch (SQLException exc) {
      reportError("executeUpdate()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("executeUpdate()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("executeUpdate()", e);
      throw e;
    } // catch
  } // executeUpdate

  /**
   * @see CallableStatement#setNull(int,int)
   * @throws SQLException if the wrapped method does so
   */
  public void setNull(int parameterIndex, int sqlType) throws SQLException
  {
    try {
      // The parameter setters log at debug level, below the info level used by the execute
      // methods. The guard keeps the string concatenation from running at all when debug logging
      // is off, which matters because setters run once per bound parameter.
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setNull(" + parameterIndex + "," + sqlType + ")");
      } // if
      mWrapped.setNull(parameterIndex, sqlType);
    } // try
    catch (SQLException exc) {
      reportError("setNull()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setNull()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setNull()", e);
      throw e;
    } // catch
  } // setNull

  /**
   * @see CallableStatement#setNull(int,int,String)
   * @throws SQLException if the wrapped method does so
   */
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        // typeName is appended as given. A null type name is logged as "null" and still passed to
        // the driver.
        mLog.logDebug(mId + ": CallableStatement.setNull(" + parameterIndex + "," + sqlType + "," + typeName + ")");
      } // if
      mWrapped.setNull(parameterIndex, sqlType, typeName);
    } // try
    catch (SQLException exc) {
      // Both setNull overloads report failures under the same label, "setNull()". The debug line
      // written before the call is what shows which overload and which type arguments were used.
      reportError("setNull()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setNull()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setNull()", e);
      throw e;
    } // catch
  } // setNull

  /**
   * @see CallableStatement#setArray(int,Array)
   * @throws SQLException if the wrapped method does so
   */
  public void setArray(int parameterIndex, Array x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        // The value is rendered with its toString() while the message is built. Because that
        // happens inside the try, an exception thrown during rendering is reported and rethrown as
        // a failure of this setter, and the wrapped statement is never called. The same holds for
        // every debug-logging setter that concatenates an object argument.
        mLog.logDebug(mId + ": CallableStatement.setArray(" + parameterIndex + "," + x + ")");
      } // if
      mWrapped.setArray(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setArray()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setArray()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setArray()", e);
      throw e;
    } // catch
  } // setArray

  /**
   * @see CallableStatement#setBlob(int,Blob)
   * @throws SQLException if the wrapped method does so
   */
  public void setBlob(int parameterIndex, Blob x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setBlob(" + parameterIndex + "," + x + ")");
      } // if
      mWrapped.setBlob(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setBlob()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setBlob()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setBlob()", e);
      throw e;
    } // catch
  } // setBlob

  /**
   * @see CallableStatement#setClob(int,Clob)
   * @throws SQLException if the wrapped method does so
   */
  public void setClob(int parameterIndex, Clob x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setClob(" + parameterIndex + "," + x + ")");
      } // if
      mWrapped.setClob(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setClob()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setClob()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setClob()", e);
      throw e;
    } // catch
  } // setClob

  /**
   * @see CallableStatement#setCharacterStream(int,Reader,int)
   * @throws SQLException if the wrapped method does so
   */
  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        // The message uses the Reader's string form and never reads from it. Logging therefore
        // consumes nothing from the stream before the driver gets it, and the length is logged as
        // given.
        mLog.logDebug(mId + ": CallableStatement.setCharacterStream(" + parameterIndex + "," + reader + "," + length + ")");
      } // if
      mWrapped.setCharacterStream(parameterIndex, reader, length);
    } // try
    catch (SQLException exc) {
      reportError("setCharacterStream()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setCharacterStream()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setCharacterStream()", e);
      throw e;
    } // catch
  } // setCharacterStream

  /**
   * @see CallableStatement#setBoolean(int,boolean)
   * @throws SQLException if the wrapped method does so
   */
  public void setBoolean(int parameterIndex, boolean x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setBoolean(" + parameterIndex + "," + x + ")");
      } // if
      // The primitive value is logged through string concatenation, so false is logged as "false".
      // That rendering cannot throw, unlike the object setters.
      mWrapped.setBoolean(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setBoolean()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setBoolean()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setBoolean()", e);
      throw e;
    } // catch
  } // setBoolean

  /**
   * @see CallableStatement#setByte(int,byte)
   * @throws SQLException if the wrapped method does so
   */
  public void setByte(int parameterIndex, byte x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setByte(" + parameterIndex + "," + x + ")");
      } // if
      mWrapped.setByte(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setByte()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setByte()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setByte()", e);
      throw e;
    } // catch
  } // setByte

  /**
   * @see CallableStatement#setRef(int,Ref)
   * @throws SQLException if the wrapped method does so
   */
  public void setRef(int parameterIndex, Ref x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setRef(" + parameterIndex + "," + x + ")");
      } // if
      mWrapped.setRef(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setRef()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setRef()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setRef()", e);
      throw e;
    } // catch
  } // setRef

  /**
   * @see CallableStatement#setShort(int,short)
   * @throws SQLException if the wrapped method does so
   */
  public void setShort(int parameterIndex, short x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setShort(" + parameterIndex + "," + x + ")");
      } // if
      mWrapped.setShort(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setShort()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setShort()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setShort()", e);
      throw e;
    } // catch
  } // setShort

  /**
   * @see CallableStatement#setInt(int,int)
   * @throws SQLException if the wrapped method does so
   */
  public void setInt(int parameterIndex, int x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setInt(" + parameterIndex + "," + x + ")");
      } // if
      mWrapped.setInt(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setInt()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setInt()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setInt()", e);
      throw e;
    } // catch
  } // setInt

  /**
   * @see CallableStatement#setLong(int,long)
   * @throws SQLException if the wrapped method does so
   */
  public void setLong(int parameterIndex, long x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setLong(" + parameterIndex + "," + x + ")");
      } // if
      mWrapped.setLong(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setLong()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setLong()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setLong()", e);
      throw e;
    } // catch
  } // setLong

  /**
   * @see CallableStatement#setFloat(int,float)
   * @throws SQLException if the wrapped method does so
   */
  public void setFloat(int parameterIndex, float x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setFloat(" + parameterIndex + "," + x + ")");
      } // if
      // Float and double values are logged with Java's default formatting, which may differ from
      // the text the driver sends. The log line is for diagnosis only.
      mWrapped.setFloat(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setFloat()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setFloat()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setFloat()", e);
      throw e;
    } // catch
  } // setFloat

  /**
   * @see CallableStatement#setDouble(int,double)
   * @throws SQLException if the wrapped method does so
   */
  public void setDouble(int parameterIndex, double x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setDouble(" + parameterIndex + "," + x + ")");
      } // if
      mWrapped.setDouble(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setDouble()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setDouble()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setDouble()", e);
      throw e;
    } // catch
  } // setDouble

  /**
   * @see CallableStatement#setBigDecimal(int,BigDecimal)
   * @throws SQLException if the wrapped method does so
   */
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setBigDecimal(" + parameterIndex + "," + x + ")");
      } // if
      // The BigDecimal is logged through its toString(), which can use exponent notation for some
      // scales. A null value is logged as "null" and still forwarded to the driver.
      mWrapped.setBigDecimal(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setBigDecimal()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setBigDecimal()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setBigDecimal()", e);
      throw e;
    } // catch
  } // setBigDecimal

  /**
   * @see CallableStatement#setString(int,String)
   * @throws SQLException if the wrapped method does so
   */
  public void setString(int parameterIndex, String x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        // The value is logged verbatim at debug level. A long string gives an equally long log
        // line, and whatever text is bound here appears in debug logs whenever debug logging is on
        // for this logger.
        mLog.logDebug(mId + ": CallableStatement.setString(" + parameterIndex + "," + x + ")");
      } // if
      mWrapped.setString(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setString()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setString()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setString()", e);
      throw e;
    } // catch
  } // setString

  /**
   * @see CallableStatement#setBytes(int,byte[])
   * @throws SQLException if the wrapped method does so
   */
  public void setBytes(int parameterIndex, byte[] x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        // Only the array length is logged. A 16-byte array appears as byte[16] and a null one as
        // null, so binary content is never written to the debug log however large it is.
        mLog.logDebug(mId + ": CallableStatement.setBytes(" + parameterIndex + "," + ((x == null) ? "null" : "byte[" + x.length + "]") + ")");
      } // if
      mWrapped.setBytes(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setBytes()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setBytes()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setBytes()", e);
      throw e;
    } // catch
  } // setBytes

  /**
   * @see CallableStatement#setDate(int,Date)
   * @throws SQLException if the wrapped method does so
   */
  public void setDate(int parameterIndex, Date x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setDate(" + parameterIndex + "," + x + ")");
      } // if
      mWrapped.setDate(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setDate()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setDate()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setDate()", e);
      throw e;
    } // catch
  } // setDate


  /**
   * @see CallableStatement#setDate(int,Date,Calendar)
   * @throws SQLException if the wrapped method does so
   */
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        // The Calendar is logged through its toString(), which yields a long dump of its fields. A
        // null calendar appears as "null" and is passed through unchanged.
        mLog.logDebug(mId + ": CallableStatement.setDate(" + parameterIndex + "," + x + "," + cal + ")");
      } // if
      mWrapped.setDate(parameterIndex, x, cal);
    } // try
    catch (SQLException exc) {
      reportError("setDate()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setDate()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setDate()", e);
      throw e;
    } // catch
  } // setDate

  /**
   * @see CallableStatement#setTime(int,Time)
   * @throws SQLException if the wrapped method does so
   */
  public void setTime(int parameterIndex, Time x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setTime(" + parameterIndex + "," + x + ")");
      } // if
      mWrapped.setTime(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setTime()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setTime()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setTime()", e);
      throw e;
    } // catch
  } // setTime


  /**
   * @see CallableStatement#setTime(int,Time,Calendar)
   * @throws SQLException if the wrapped method does so
   */
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setTime(" + parameterIndex + "," + x + "," + cal + ")");
      } // if
      // As with setDate, the calendar argument is logged and forwarded as given. Any time-zone
      // adjustment is done by the driver, not here.
      mWrapped.setTime(parameterIndex, x, cal);
    } // try
    catch (SQLException exc) {
      reportError("setTime()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setTime()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setTime()", e);
      throw e;
    } // catch
  } // setTime

  /**
   * @see CallableStatement#setTimestamp(int,Timestamp)
   * @throws SQLException if the wrapped method does so
   */
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setTimestamp(" + parameterIndex + "," + x + ")");
      } // if
      mWrapped.setTimestamp(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setTimestamp()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setTimestamp()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setTimestamp()", e);
      throw e;
    } // catch
  } // setTimestamp

  /**
   * @see CallableStatement#setTimestamp(int,Timestamp,Calendar)
   * @throws SQLException if the wrapped method does so
   */
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setTimestamp(" + parameterIndex + "," + x + "," + cal + ")");
      } // if
      // The timestamp and calendar are logged before the call, so the line is present even when
      // the driver rejects the value.
      mWrapped.setTimestamp(parameterIndex, x, cal);
    } // try
    catch (SQLException exc) {
      reportError("setTimestamp()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setTimestamp()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setTimestamp()", e);
      throw e;
    } // catch
  } // setTimestamp

  /**
   * @see CallableStatement#setAsciiStream(int,InputStream,int)
   * @throws SQLException if the wrapped method does so
   */
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        // As with the Reader setters, only the stream object and the declared length are logged.
        // No bytes are read from the stream for logging.
        mLog.logDebug(mId + ": CallableStatement.setAsciiStream(" + parameterIndex + "," + x + "," + length + ")");
      } // if
      mWrapped.setAsciiStream(parameterIndex, x, length);
    } // try
    catch (SQLException exc) {
      reportError("setAsciiStream()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setAsciiStream()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setAsciiStream()", e);
      throw e;
    } // catch
  } // setAsciiStream

  /**
   * @see CallableStatement#setUnicodeStream(int,InputStream,int)
   * @throws SQLException if the wrapped method does so
   * @deprecated
   */
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setUnicodeStream(" + parameterIndex + "," + x + "," + length + ")");
      } // if
      // This forwards to the driver's deprecated method with the stream and length unchanged. Only
      // the stream object and the length are logged.
      mWrapped.setUnicodeStream(parameterIndex, x, length);
    } // try
    catch (SQLException exc) {
      reportError("setUnicodeStream()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setUnicodeStream()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setUnicodeStream()", e);
      throw e;
    } // catch
  } // setUnicodeStream

  /**
   * @see CallableStatement#setBinaryStream(int,InputStream,int)
   * @throws SQLException if the wrapped method does so
   */
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setBinaryStream(" + parameterIndex + "," + x + "," + length + ")");
      } // if
      mWrapped.setBinaryStream(parameterIndex, x, length);
    } // try
    catch (SQLException exc) {
      reportError("setBinaryStream()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setBinaryStream()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setBinaryStream()", e);
      throw e;
    } // catch
  } // setBinaryStream

  /**
   * @see CallableStatement#clearParameters()
   * @throws SQLException if the wrapped method does so
   */
  public void clearParameters() throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.clearParameters()");
      } // if
      // The debug line marks the point where bound values are discarded. Setter lines logged after
      // it belong to the next execution of the statement.
      mWrapped.clearParameters();
    } // try
    catch (SQLException exc) {
      reportError("clearParameters()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("clearParameters()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("clearParameters()", e);
      throw e;
    } // catch
  } // clearParameters

  /**
   * @see CallableStatement#setObject(int,Object,int,int)
   * @throws SQLException if the wrapped method does so
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        // The class name is logged next to the value because toString() alone does not show which
        // Java type was bound. A null value is logged as null (class ?), since there is no object
        // to ask for its class. The two int arguments follow in the order they are passed to the
        // driver.
        mLog.logDebug(mId + ": CallableStatement.setObject(" + parameterIndex + "," + x + " (class " + ((x == null) ? "?" : x.getClass().getName()) + ")," + targetSqlType + "," + scale + ")");
      } // if
      mWrapped.setObject(parameterIndex, x, targetSqlType, scale);
    } // try
    catch (SQLException exc) {
      reportError("setObject()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setObject()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setObject()", e);
      throw e;
    } // catch
  } // setObject

  /**
   * @see CallableStatement#setObject(int,Object,int)
   * @throws SQLException if the wrapped method does so
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        mLog.logDebug(mId + ": CallableStatement.setObject(" + parameterIndex + "," + x + " (class " + ((x == null) ? "?" : x.getClass().getName()) + ")," + targetSqlType + ")");
      } // if
      mWrapped.setObject(parameterIndex, x, targetSqlType);
    } // try
    catch (SQLException exc) {
      reportError("setObject()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setObject()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setObject()", e);
      throw e;
    } // catch
  } // setObject

  /**
   * @see CallableStatement#setObject(int,Object)
   * @throws SQLException if the wrapped method does so
   */
  public void setObject(int parameterIndex, Object x) throws SQLException
  {
    try {
      if ((mLog != null) && (mLog.isLoggingDebug())) {
        // A worked example: binding Integer 42 at index 2 logs setObject(2,42 (class
        // java.lang.Integer)). All three setObject overloads report failures under the same label,
        // "setObject()".
        mLog.logDebug(mId + ": CallableStatement.setObject(" + parameterIndex + "," + x + " (class " + ((x == null) ? "?" : x.getClass().getName()) + "))");
      } // if
      mWrapped.setObject(parameterIndex, x);
    } // try
    catch (SQLException exc) {
      reportError("setObject()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("setObject()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("setObject()", e);
      throw e;
    } // catch
  } // setObject

  /**
   * @see CallableStatement#execute()
   * @throws SQLException if the wrapped method does so
   */
  public boolean execute() throws SQLException
  {
    if (mStats != null) {
      mStats.incrementExecuteCount();
    } // if
    try {
      // The execute counter is bumped before this call, so failures count here and in the error
      // count. No info line is written for the prepared form.
      return mWrapped.execute();
    } // try
    catch (SQLException exc) {
      reportError("execute()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("execute()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("execute()", e);
      throw e;
    } // catch
  } // execute

  /**
   * @see CallableStatement#registerOutParameter(int,int)
   * @throws SQLException if the wrapped method does so
   */
  public void registerOutParameter(int parameterIndex, int sqlType) throws java.sql.SQLException
  {
    try {
      // Unlike the input setters, registering an out parameter writes no debug line. All three
      // overloads report failures under the same label, so the log does not show which one failed.
      mWrapped.registerOutParameter(parameterIndex, sqlType);
    } // try
    catch (SQLException exc) {
      reportError("registerOutParameter()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("registerOutParameter()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("registerOutParameter()", e);
      throw e;
    } // catch
  } // registerOutParameter

  /**
   * @see CallableStatement#registerOutParameter(int,int,String)
   * @throws SQLException if the wrapped method does so
   */
  public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws java.sql.SQLException
  {
    try {
      // The type name is forwarded as given, including null. Any check on it is left to the
      // driver.
      mWrapped.registerOutParameter(parameterIndex, sqlType, typeName);
    } // try
    catch (SQLException exc) {
      reportError("registerOutParameter()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("registerOutParameter()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("registerOutParameter()", e);
      throw e;
    } // catch
  } // registerOutParameter

  /**
   * @see CallableStatement#registerOutParameter(int,int,int)
   * @throws SQLException if the wrapped method does so
   */
  public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws java.sql.SQLException
  {
    try {
      // The scale is forwarded unchecked. Its range is left to the driver.
      mWrapped.registerOutParameter(parameterIndex, sqlType, scale);
    } // try
    catch (SQLException exc) {
      reportError("registerOutParameter()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("registerOutParameter()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("registerOutParameter()", e);
      throw e;
    } // catch
  } // registerOutParameter

  /**
   * @see CallableStatement#wasNull()
   * @throws SQLException if the wrapped method does so
   */
  public boolean wasNull() throws SQLException
  {
    try {
      // wasNull reports on the last value read through a getter. The getters pass straight through
      // to the wrapped statement, so the driver's own state answers this.
      return mWrapped.wasNull();
    } // try
    catch (SQLException exc) {
      reportError("wasNull()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("wasNull()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("wasNull()", e);
      throw e;
    } // catch
  } // wasNull

  /**
   * @see CallableStatement#getArray(int)
   * @throws SQLException if the wrapped method does so
   */
  public Array getArray(int parameterIndex) throws SQLException
  {
    try {
      // Out-parameter getters return the driver's objects as they are. Neither the values read nor
      // the returned Array, Blob or Clob objects are logged or wrapped.
      return mWrapped.getArray(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getArray()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getArray()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getArray()", e);
      throw e;
    } // catch
  } // getArray

  /**
   * @see CallableStatement#getBlob(int)
   * @throws SQLException if the wrapped method does so
   */
  public Blob getBlob(int parameterIndex) throws SQLException
  {
    try {
      return mWrapped.getBlob(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getBlob()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getBlob()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getBlob()", e);
      throw e;
    } // catch
  } // getBlob

  /**
   * @see CallableStatement#getClob(int)
   * @throws SQLException if the wrapped method does so
   */
  public Clob getClob(int parameterIndex) throws SQLException
  {
    try {
      return mWrapped.getClob(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getClob()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getClob()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getClob()", e);
      throw e;
    } // catch
  } // getClob

  /**
   * @see CallableStatement#getString(int)
   * @throws SQLException if the wrapped method does so
   */
  public String getString(int parameterIndex) throws SQLException
  {
    try {
      return mWrapped.getString(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getString()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getString()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getString()", e);
      throw e;
    } // catch
  } // getString

  /**
   * @see CallableStatement#getBoolean(int)
   * @throws SQLException if the wrapped method does so
   */
  public boolean getBoolean(int parameterIndex) throws SQLException
  {
    try {
      return mWrapped.getBoolean(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getBoolean()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getBoolean()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getBoolean()", e);
      throw e;
    } // catch
  } // getBoolean

  /**
   * @see CallableStatement#getByte(int)
   * @throws SQLException if the wrapped method does so
   */
  public byte getByte(int parameterIndex) throws SQLException
  {
    try {
      return mWrapped.getByte(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getByte()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getByte()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getByte()", e);
      throw e;
    } // catch
  } // getByte

  /**
   * @see CallableStatement#getShort(int)
   * @throws SQLException if the wrapped method does so
   */
  public short getShort(int parameterIndex) throws SQLException
  {
    try {
      return mWrapped.getShort(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getShort()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getShort()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getShort()", e);
      throw e;
    } // catch
  } // getShort

  /**
   * @see CallableStatement#getInt(int)
   * @throws SQLException if the wrapped method does so
   */
  public int getInt(int parameterIndex) throws SQLException
  {
    try {
      return mWrapped.getInt(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getInt()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getInt()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getInt()", e);
      throw e;
    } // catch
  } // getInt

  /**
   * @see CallableStatement#getLong(int)
   * @throws SQLException if the wrapped method does so
   */
  public long getLong(int parameterIndex) throws SQLException
  {
    try {
      return mWrapped.getLong(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getLong()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getLong()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getLong()", e);
      throw e;
    } // catch
  } // getLong

  /**
   * @see CallableStatement#getFloat(int)
   * @throws SQLException if the wrapped method does so
   */
  public float getFloat(int parameterIndex) throws SQLException
  {
    try {
      return mWrapped.getFloat(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getFloat()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getFloat()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getFloat()", e);
      throw e;
    } // catch
  } // getFloat

  /**
   * @see CallableStatement#getDouble(int)
   * @throws SQLException if the wrapped method does so
   */
  public double getDouble(int parameterIndex) throws SQLException
  {
    try {
      return mWrapped.getDouble(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getDouble()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getDouble()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getDouble()", e);
      throw e;
    } // catch
  } // getDouble

  /**
   * @see CallableStatement#getBigDecimal(int)
   * @throws SQLException if the wrapped method does so
   */
  public BigDecimal getBigDecimal(int parameterIndex) throws SQLException
  {
    try {
      return mWrapped.getBigDecimal(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getBigDecimal()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getBigDecimal()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getBigDecimal()", e);
      throw e;
    } // catch
  } // getBigDecimal

  /**
   * @see CallableStatement#getBigDecimal(int,int)
   * @throws SQLException if the wrapped method does so
   * @deprecated
   */
  public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
  {
    try {
      // The scale argument is forwarded to the driver's own deprecated overload without any check.
      return mWrapped.getBigDecimal(parameterIndex, scale);
    } // try
    catch (SQLException exc) {
      reportError("getBigDecimal()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getBigDecimal()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getBigDecimal()", e);
      throw e;
    } // catch
  } // getBigDecimal

  /**
   * @see CallableStatement#getBytes(int)
   * @throws SQLException if the wrapped method does so
   */
  public byte[] getBytes(int parameterIndex) throws SQLException
  {
    try {
      // The array is returned as the driver gives it, and a null result stays null.
      return mWrapped.getBytes(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getBytes()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getBytes()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getBytes()", e);
      throw e;
    } // catch
  } // getBytes

  /**
   * @see CallableStatement#getDate(int)
   * @throws SQLException if the wrapped method does so
   */
  public Date getDate(int parameterIndex) throws SQLException
  {
    try {
      return mWrapped.getDate(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getDate()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getDate()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getDate()", e);
      throw e;
    } // catch
  } // getDate

  /**
   * @see CallableStatement#getDate(int,Calendar)
   * @throws SQLException if the wrapped method does so
   */
  public Date getDate(int parameterIndex, Calendar cal) throws SQLException
  {
    try {
      // The calendar is forwarded unchanged and the driver applies it. The returned Date is not
      // logged.
      return mWrapped.getDate(parameterIndex, cal);
    } // try
    catch (SQLException exc) {
      reportError("getDate()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getDate()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getDate()", e);
      throw e;
    } // catch
  } // getDate

  /**
   * @see CallableStatement#getTime(int)
   * @throws SQLException if the wrapped method does so
   */
  public Time getTime(int parameterIndex) throws SQLException
  {
    try {
      return mWrapped.getTime(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getTime()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getTime()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getTime()", e);
      throw e;
    } // catch
  } // getTime

  /**
   * @see CallableStatement#getTime(int,Calendar)
   * @throws SQLException if the wrapped method does so
   */
  public Time getTime(int parameterIndex, Calendar cal) throws SQLException
  {
    try {
      return mWrapped.getTime(parameterIndex, cal);
    } // try
    catch (SQLException exc) {
      reportError("getTime()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getTime()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getTime()", e);
      throw e;
    } // catch
  } // getTime

  /**
   * @see CallableStatement#getTimestamp(int)
   * @throws SQLException if the wrapped method does so
   */
  public Timestamp getTimestamp(int parameterIndex) throws SQLException
  {
    try {
      return mWrapped.getTimestamp(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getTimestamp()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getTimestamp()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getTimestamp()", e);
      throw e;
    } // catch
  } // getTimestamp

  /**
   * @see CallableStatement#getTimestamp(int,Calendar)
   * @throws SQLException if the wrapped method does so
   */
  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
  {
    try {
      return mWrapped.getTimestamp(parameterIndex, cal);
    } // try
    catch (SQLException exc) {
      reportError("getTimestamp()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getTimestamp()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getTimestamp()", e);
      throw e;
    } // catch
  } // getTimestamp

  /**
   * @see CallableStatement#getObject(int)
   * @throws SQLException if the wrapped method does so
   */
  public Object getObject(int parameterIndex) throws SQLException
  {
    try {
      // The value comes back as the driver's own object and is not wrapped, even when it is a
      // result set or a LOB.
      return mWrapped.getObject(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getObject()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getObject()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getObject()", e);
      throw e;
    } // catch
  } // getObject

  /**
   * @see CallableStatement#getObject(int,Map)
   * @throws SQLException if the wrapped method does so
   */
  public Object getObject(int parameterIndex, Map map) throws SQLException
  {
    try {
      // The label spells out the signature so the error log can tell this overload apart from
      // getObject(int). The raw Map is passed to the driver unchanged.
      return mWrapped.getObject(parameterIndex, map);
    } // try
    catch (SQLException exc) {
      reportError("getObject(int, Map)", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getObject(int, Map)", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getObject(int, Map)", e);
      throw e;
    } // catch
  } // getObject

  /**
   * @see CallableStatement#getRef(int)
   * @throws SQLException if the wrapped method does so
   */
  public Ref getRef(int parameterIndex) throws SQLException
  {
    try {
      return mWrapped.getRef(parameterIndex);
    } // try
    catch (SQLException exc) {
      reportError("getRef()", exc);
      throw exc;
    } // catch
    catch (RuntimeException re) {
      reportError("getRef()", re);
      throw re;
    } // catch
    catch (Error e) {
      reportError("getRef()", e);
      throw e;
    } // catch
  } // getRef

  //-------------------------------------
  // UnsupportedCallableStatement methods
  //-------------------------------------

  /**
   * @see CallableStatement#getMoreResults(int)
   * @throws SQLException as Thrown Unconditionally
   */
  public boolean getMoreResults(int current) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getGeneratedKeys()
   * @throws SQLException as Thrown Unconditionally
   */
  public ResultSet getGeneratedKeys() throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#executeUpdate(String,int)
   * @throws SQLException as Thrown Unconditionally
   */
  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#executeUpdate(String,int[])
   * @throws SQLException as Thrown Unconditionally
   */
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#executeUpdate(String,String[])
   * @throws SQLException as Thrown Unconditionally
   */
  public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#execute(String,int)
   * @throws SQLException as Thrown Unconditionally
   */
  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#execute(String,int[])
   * @throws SQLException as Thrown Unconditionally
   */
  public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#execute(String,String[])
   * @throws SQLException as Thrown Unconditionally
   */
  public boolean execute(String sql, String[] columnNames) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getResultSetHoldability()
   * @throws SQLException as Thrown Unconditionally
   */
  public int getResultSetHoldability() throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setURL(int,URL)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setURL(int parameterIndex, URL x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getParameterMetaData()
   * @throws SQLException as Thrown Unconditionally
   */
  public ParameterMetaData getParameterMetaData() throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#registerOutParameter(String,int)
   * @throws SQLException as Thrown Unconditionally
   */
  public void registerOutParameter(String parameterName, int sqlType) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#registerOutParameter(String,int,int)
   * @throws SQLException as Thrown Unconditionally
   */
  public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#registerOutParameter(String,int,String)
   * @throws SQLException as Thrown Unconditionally
   */
  public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getURL(int)
   * @throws SQLException as Thrown Unconditionally
   */
  public java.net.URL getURL(int parameterIndex) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setURL(String,URL)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setURL(String parameterName, java.net.URL val) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setNull(String,int)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setNull(String parameterName, int sqlType) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setBoolean(String,boolean)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setBoolean(String parameterName, boolean x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setByte(String,byte)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setByte(String parameterName, byte x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setShort(String,short)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setShort(String parameterName, short x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setInt(String,int)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setInt(String parameterName, int x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setLong(String,long)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setLong(String parameterName, long x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setFloat(String,float)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setFloat(String parameterName, float x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setDouble(String,double)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setDouble(String parameterName, double x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setBigDecimal(String,BigDecimal)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setBigDecimal(String parameterName, java.math.BigDecimal x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setString(String,String)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setString(String parameterName, String x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setBytes(String,byte[])
   * @throws SQLException as Thrown Unconditionally
   */
  public void setBytes(String parameterName, byte[] x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setDate(String,Date)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setDate(String parameterName, java.sql.Date x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setTime(String,Time)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setTime(String parameterName, java.sql.Time x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setTimestamp(String,Timestamp)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setAsciiStream(String,InputStream,int)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setBinaryStream(String,InputStream,int)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setObject(String,Object,int,int)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setObject(String,Object,int)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setObject(String,Object)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setObject(String parameterName, Object x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setCharacterStream(String,Reader,int)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setDate(String,Date,Calendar)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setDate(String parameterName, java.sql.Date x, java.util.Calendar cal) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setTime(String,Time,Calendar)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setTime(String parameterName, java.sql.Time x, java.util.Calendar cal) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setTimestamp(String,Timestamp,Calendar)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setTimestamp(String parameterName, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setNull(String,int,String)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getString(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public String getString(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getBoolean(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public boolean getBoolean(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getByte(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public byte getByte(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getShort(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public short getShort(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getInt(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public int getInt(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getLong(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public long getLong(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getFloat(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public float getFloat(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getDouble(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public double getDouble(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getBytes(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public byte[] getBytes(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getDate(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public java.sql.Date getDate(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getTime(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public java.sql.Time getTime(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getTimestamp(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public java.sql.Timestamp getTimestamp(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getObject(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public Object getObject(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getBigDecimal(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public java.math.BigDecimal getBigDecimal(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getObject(String,Map)
   * @throws SQLException as Thrown Unconditionally
   */
  public Object getObject(String parameterName, Map map) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getRef(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public Ref getRef(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getBlob(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public Blob getBlob(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getClob(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public Clob getClob(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getArray(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public Array getArray(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getDate(String,Calendar)
   * @throws SQLException as Thrown Unconditionally
   */
  public java.sql.Date getDate(String parameterName, java.util.Calendar cal) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getTime(String,Calendar)
   * @throws SQLException as Thrown Unconditionally
   */
  public java.sql.Time getTime(String parameterName, java.util.Calendar cal) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getTimestamp(String,Calendar)
   * @throws SQLException as Thrown Unconditionally
   */
  public java.sql.Timestamp getTimestamp(String parameterName, java.util.Calendar cal) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getURL(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public java.net.URL getURL(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getRowId(int)
   * @throws SQLException as Thrown Unconditionally
   */
  public RowId getRowId(int parameterIndex) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getRowId(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public RowId getRowId(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setRowId(String,RowId)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setRowId(String parameterName, RowId x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setNString(String,String)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setNString(String parameterName, String value) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setNCharacterStream(String,Reader,long)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setNClob(String,NClob)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setNClob(String parameterName, NClob value) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setClob(String,Reader,long)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setClob(String parameterName, Reader reader, long length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setBlob(String,InputStream,long)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setNClob(String,Reader,long)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setNClob(String parameterName, Reader reader, long length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getNClob(int)
   * @throws SQLException as Thrown Unconditionally
   */
  public NClob getNClob(int parameterIndex) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getNClob(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public NClob getNClob(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setSQLXML(String,SQLXML)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getSQLXML(int)
   * @throws SQLException as Thrown Unconditionally
   */
  public SQLXML getSQLXML(int parameterIndex) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getSQLXML(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public SQLXML getSQLXML(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getNString(int)
   * @throws SQLException as Thrown Unconditionally
   */
  public String getNString(int parameterIndex) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getNString(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public String getNString(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getNCharacterStream(int)
   * @throws SQLException as Thrown Unconditionally
   */
  public Reader getNCharacterStream(int parameterIndex) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getNCharacterStream(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public Reader getNCharacterStream(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getCharacterStream(int)
   * @throws SQLException as Thrown Unconditionally
   */
  public Reader getCharacterStream(int parameterIndex) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#getCharacterStream(String)
   * @throws SQLException as Thrown Unconditionally
   */
  public Reader getCharacterStream(String parameterName) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setBlob(String,Blob)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setBlob(String parameterName, Blob x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setClob(String,Clob)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setClob(String parameterName, Clob x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setAsciiStream(String,InputStream,long)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setBinaryStream(String,InputStream,long)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setCharacterStream(String,Reader,long)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setAsciiStream(String,InputStream)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setAsciiStream(String parameterName, InputStream x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setBinaryStream(String,InputStream)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setBinaryStream(String parameterName, InputStream x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setCharacterStream(String,Reader)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setCharacterStream(String parameterName, Reader reader) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setNCharacterStream(String,Reader)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setNCharacterStream(String parameterName, Reader value) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setClob(String,Reader)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setClob(String parameterName, Reader reader) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setBlob(String,InputStream)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setBlob(String parameterName, InputStream inputStream) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setNClob(String,Reader)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setNClob(String parameterName, Reader reader) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setRowId(int,RowId)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setRowId(int parameterIndex, RowId x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setNString(int,String)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setNString(int parameterIndex, String value) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setNCharacterStream(int,Reader,long)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setNClob(int,NClob)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setNClob(int parameterIndex, NClob value) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setClob(int,Reader,long)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setBlob(int,InputStream,long)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setNClob(int,Reader,long)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setSQLXML(int,SQLXML)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setAsciiStream(int,InputStream,long)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setBinaryStream(int,InputStream,long)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setCharacterStream(int,Reader,long)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setAsciiStream(int,InputStream)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setBinaryStream(int,InputStream)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setCharacterStream(int,Reader)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setNCharacterStream(int,Reader)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setClob(int,Reader)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setClob(int parameterIndex, Reader reader) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setBlob(int,InputStream)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setNClob(int,Reader)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setNClob(int parameterIndex, Reader reader) throws SQLException { throw Utils.featureNotSupported(); }

  //-------------------------------------
  // Wrapper / UnsupportedWrapper methods
  //-------------------------------------

  /**
   * Returns true if this implements the interface, false otherwise.
   */
  public boolean isWrapperFor (Class<?> pInterface) throws SQLException {
    // This checks only this monitor and never the wrapped statement. It answers true for
    // CallableStatement and the interfaces it extends, and false for any driver-specific interface
    // the wrapped statement might implement. A null pInterface throws NullPointerException from
    // isInstance, before any SQLException path.
    return pInterface.isInstance(this);
  } // isWrapperFor

  /**
   * Returns this if it implements the interface pInterface.
   */
  @SuppressWarnings("unchecked")
  public <T> T unwrap (Class<T> pInterface) throws SQLException {
    // Because isWrapperFor tests only this object, unwrap always returns this monitor or throws;
    // it never hands out the driver statement. Callers who need the driver object must use
    // getWrapped(), which skips all logging and stats.
    if (isWrapperFor(pInterface))
      return (T) this;
    // This exception is built here rather than through Utils and does not pass through
    // reportError. The failed unwrap is therefore neither counted in the stats nor written to the
    // error log.
    throw new SQLException("No proxy or receiver found for interface: " + pInterface);
  } // unwrap
  
  /**
   * @see CallableStatement#isClosed()
   * @throws SQLException as Thrown Unconditionally
   */
  public boolean isClosed() throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#setPoolable(boolean)
   * @throws SQLException as Thrown Unconditionally
   */
  public void setPoolable(boolean poolable) throws SQLException { throw Utils.featureNotSupported(); }

  /**
   * @see CallableStatement#isPoolable()
   * @throws SQLException as Thrown Unconditionally
   */
  public boolean isPoolable() throws SQLException { throw Utils.featureNotSupported(); }

  //-------------------------------------
  // JDBC 4.1 methods, passed to the wrapped statement

  public void closeOnCompletion() throws SQLException { mWrapped.closeOnCompletion(); }
  public boolean isCloseOnCompletion() throws SQLException { return mWrapped.isCloseOnCompletion(); }
  public <T> T getObject(int pIndex, Class<T> pType) throws SQLException { return mWrapped.getObject(pIndex, pType); }
  public <T> T getObject(String pName, Class<T> pType) throws SQLException { return mWrapped.getObject(pName, pType); }
} // MonitoredCallableStatement
