/*
 * Wraps a driver PreparedStatement, forwarding each supported JDBC call and, in most of them,
 * passing any failure to reportError, which counts and logs it before the original throwable is
 * rethrown. The execute, executeQuery and executeUpdate methods also raise counters in
 * ConnectionStats and mark the running SQL as the MonitoredConnection's active query, clearing it
 * in a finally block. executeQuery and executeUpdate further bracket the driver call with a
 * PerformanceMonitor start, then an end or a cancel. Result sets and metadata come back wrapped
 * with the same logger, stats and id. Logger, stats and connection are each optional, and the
 * connection is only tracked once its setter is called.
 */
package atg.service.resourcepool;

import atg.nucleus.logging.ApplicationLogging;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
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

//-----------------------------------------------------------------------------

/**
 *
 * This class wraps a prepared statement.
 * It provides: 1) statistics collecting, 2) logging.
**/
public class MonitoredPreparedStatement implements PreparedStatement {
    //-----------------------------------------
    // Constants:
    //-----------------------------------------
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/MonitoredPreparedStatement.java#2 $$Change: 651448 $";
    /**
     * Operation name under which both executeQuery variants report to PerformanceMonitor; each
     * passes it with the same SQL text to startOperation and then to endOperation or to
     * cancelOperation, never both.
     */
    protected static final String EXECUTE_PREPARED_QUERY=
                                               "Execute PreparedStatement Query";
    /**
     * Operation name for both executeUpdate variants, paired with the SQL text in exactly the same
     * start-then-end-or-cancel pattern as the query name above.
     */
    protected static final String EXECUTE_PREPARED_UPDATE=
                                               "Execute PreparedStatement Update";

    //-----------------------------------------
    // Members:
    //-----------------------------------------
    PreparedStatement mWrapped;
    /**
     * Logger for info, debug and error output; null switches all logging off, and every use in
     * this class checks it for null first.
     */
    ApplicationLogging mLog;
    /**
     * Counters for executions and errors; null disables statistics, and every increment is guarded
     * by a null check. The same object is handed to each MonitoredResultSet and
     * MonitoredResultSetMetaData this statement returns.
     */
    ConnectionStats mStats;
    /**
     * Label placed at the start of info and debug lines and after the thread name in error lines,
     * e.g. worker-3: pool-a: PreparedStatement.close() for a failed close.
     */
    String mId;
  /**
   * SQL text of the prepared statement, set only by the five-argument constructor; the no-argument
   * executeQuery, executeUpdate and execute hand it to PerformanceMonitor and the monitored
   * connection, and it stays null under the four-argument constructor.
   */
  String mStatement;

  /**
   * Optional connection that is told which SQL is running; when null, active-query tracking is
   * skipped, and since no constructor sets it, tracking only begins after setMonitoredConnection.
   */
  MonitoredConnection mMonitoredConnection;
    
    //-----------------------------------------
    // Constructors:
    //-----------------------------------------
 public MonitoredPreparedStatement(PreparedStatement pWrapped,
				   ApplicationLogging pLog,
				   ConnectionStats pStats,
				   String pId,String pStatement) {
   // Lets the four-argument constructor fill the shared fields first, then records the SQL text,
   // which that constructor leaves null.
   this(pWrapped, pLog, pStats, pId);
   mStatement = pStatement;
 }

    /**
    * Constructor.
    * @param pLog ApplicationLogging object for logging, or null if no logging
    * is desired.
    * @param pStats ConnectionStats to record statistics on, or null if no
    * statistics are to be collected.
    * @param pWrapped PreparedStatement to wrap
    * @param pId String to prepend to each logged method call
    */
    public MonitoredPreparedStatement(PreparedStatement pWrapped,
                                      ApplicationLogging pLog,
                                      ConnectionStats pStats,
                                      String pId) {
        super();
        // No argument is checked here; a null pWrapped only shows up later as a
        // NullPointerException inside a delegating method, where it is reported and rethrown like
        // any runtime failure.
        mWrapped=pWrapped;
        // pLog and pStats may be null; each is null-checked wherever it is used.
        mLog=pLog;
        mStats=pStats;
        mId=pId;
    }

  /**
   * Get MonitoredConnection
   * @return MonitoredConnection
   */
  public MonitoredConnection getMonitoredConnection() {
    return mMonitoredConnection;
  }
  
  /**
   * Set MonitoredConnection
   * @param pMonitoredConnection MonitoredConnection
   */
  public void setMonitoredConnection(MonitoredConnection pMonitoredConnection) {
    // Must be set before an execution for that execution's SQL to be recorded as the active query;
    // passing null switches tracking off for later calls.
    mMonitoredConnection = pMonitoredConnection;
  }
    
    //-----------------------------------------
    // Utilities:
    //-----------------------------------------
    void reportError(String pMethod,Throwable pThrowable) {
        // Overload for failures where no extra argument is logged, so the message ends with the
        // method name alone.
        reportError(pMethod,pThrowable,null);
    }
    /**
     * Only records the failure; every caller rethrows the original throwable right after this
     * returns, so the caller still sees exactly what the driver threw.
     */
    void reportError(String pMethod,Throwable pThrowable,String pArg) {
        // The error count rises even when mLog is null or error logging is off.
        if (mStats!=null) mStats.incrementErrorCount();
        if (mLog!=null && mLog.isLoggingError()) {
            // If we get here, we have to write out something interesting:
            String threadName=Thread.currentThread().getName();
            // Wraps the extra argument in parentheses, e.g. method executeQuery with SQL select 1
            // gives PreparedStatement.executeQuery(select 1); with no argument nothing is
            // appended.
            if (pArg!=null) pArg="("+pArg+")";
            else pArg = "";

            // The thread name comes first, which separates lines from statements that share one
            // id, e.g. worker-3: pool-a: PreparedStatement.setInt().
            mLog.logError(threadName+": "+mId+": PreparedStatement."+pMethod+
                            pArg,
                            pThrowable);
        }
    }
    //-----------------------------------------
    // Statement Methods:
    //-----------------------------------------
    public ResultSet executeQuery(String sql) throws SQLException {
        // The flag starts true and is cleared on every path that cancels the monitor operation, so
        // the finally block ends the operation only after a non-null result set has been returned.
        boolean exceptionThrown=true;
        // Counted before anything can fail, so failed queries are included in the execute-query
        // count as well.
        if (mStats!=null) mStats.incrementExecuteQueryCount();
        try {
            // The SQL is logged at info level in quotes, e.g. pool-a:
            // PreparedStatement.executeQuery("select 1").
            if (mLog!=null && mLog.isLoggingInfo()) {
                mLog.logInfo(mId+": PreparedStatement.executeQuery(\""+
                                 sql+"\")");
            }

            // Started before the driver call so the driver's execution time falls inside the
            // monitored operation.
            PerformanceMonitor.startOperation(EXECUTE_PREPARED_QUERY, sql);

	   	   // Marks this SQL as the connection's active query for the length of the call; the
	   	   // finally block clears it again.
	   	   if(getMonitoredConnection() != null)
	   		   	getMonitoredConnection().setActiveQuery(sql);
            
            // Runs the SQL text given here on the wrapped statement, not the text it was prepared
            // with.
            ResultSet ret=mWrapped.executeQuery(sql);
            if (ret!=null) {
                // The result set shares this statement's logger, counters and id through the
                // wrapper.
                return new MonitoredResultSet(ret,mLog,mStats,mId);
            } else {
                // A null result cancels the monitor operation instead of ending it, and clearing
                // the flag keeps the finally block from also ending it.
                exceptionThrown = false; 
                try {
                	// A PerfStackMismatchException from the monitor is ignored here and in the
                	// other monitor calls, so a mismatch in the monitor does not replace the
                	// driver's result or exception.
                	PerformanceMonitor.cancelOperation(EXECUTE_PREPARED_QUERY, sql);
                }
                catch(PerfStackMismatchException pe) {
                }
                return null;
            }
        } catch (SQLException exc) {
        	// The flag is cleared and the operation cancelled before reportError runs, so the
        	// monitor is closed even if logging the error itself fails.
        	exceptionThrown = false; 
        	try {
        		PerformanceMonitor.cancelOperation(EXECUTE_PREPARED_QUERY, sql);
        	}
        	catch(PerfStackMismatchException pe) {
        	}
            // Only SQLException failures carry the SQL into the error message; runtime failures
            // and errors below are logged as executeQuery() with no SQL.
            reportError("executeQuery",exc,sql);
            // The original exception is rethrown unchanged after it has been counted and logged.
            throw exc;
        } catch (RuntimeException re) {
        	exceptionThrown = false; 
        	try {
        		PerformanceMonitor.cancelOperation(EXECUTE_PREPARED_QUERY, sql);
        	}
        	catch(PerfStackMismatchException pe) {
        	}
            reportError("executeQuery()",re);
            throw re;
        } catch (Error err) {
        	exceptionThrown = false; 
        	try {
        		PerformanceMonitor.cancelOperation(EXECUTE_PREPARED_QUERY, sql);
        	}
        	catch(PerfStackMismatchException pe) {
        	}
        	reportError("executeQuery()",err);
            throw err;
        }
        finally {
        	// Runs on every exit path, including the null-result return, and clears whatever
        	// active query is set, not only this call's SQL.
        	if(getMonitoredConnection() != null && getMonitoredConnection().getActiveQuery() != null)
        		getMonitoredConnection().setActiveQuery(null);
        	try {
        		if(exceptionThrown) {
        			// Reached with the flag still true only when a non-null result set was
        			// returned.
        			PerformanceMonitor.endOperation(EXECUTE_PREPARED_QUERY, sql);
        		}
        		
        	}
        	catch(PerfStackMismatchException ae) {
        	}
        	
        }
    }
    
    /**
     * Same bracketing as executeQuery(String), but there is no null-result case: any normal return
     * ends the operation and any thrown failure cancels it.
     */
    public int executeUpdate(String sql) throws SQLException {
        boolean exceptionThrown = true;

        // Counted before execution, so failed updates are included in the update count.
        if (mStats!=null) mStats.incrementExecuteUpdateCount();
        try {
            if (mLog!=null && mLog.isLoggingInfo()) {
                mLog.logInfo(mId+": PreparedStatement.executeUpdate(\""+
                                 sql+"\")");
            }
            PerformanceMonitor.startOperation(EXECUTE_PREPARED_UPDATE, sql);

            if(getMonitoredConnection() != null)
    		   	getMonitoredConnection().setActiveQuery(sql);
            
            // The driver's row count is returned unchanged; because the flag is still true, the
            // finally block then ends the monitor operation.
            int ret=mWrapped.executeUpdate(sql);
            return ret;
        } catch (SQLException exc) {
        	exceptionThrown = false; 
        	try {
        		PerformanceMonitor.cancelOperation(EXECUTE_PREPARED_UPDATE, sql);
            }
            catch(PerfStackMismatchException pe) {
          	}
            // As with queries, only SQLException failures put the SQL text into the error message.
            reportError("executeUpdate",exc,sql);
            throw exc;
        } catch (RuntimeException re) {
        	exceptionThrown = false; 
        	try {
        		PerformanceMonitor.cancelOperation(EXECUTE_PREPARED_UPDATE, sql);
            }
            catch(PerfStackMismatchException pe) {
          	}
            reportError("executeUpdate()",re);
            throw re;
        } catch (Error err) {
        	exceptionThrown = false; 
        	try {
        		PerformanceMonitor.cancelOperation(EXECUTE_PREPARED_UPDATE, sql);
            }
            catch(PerfStackMismatchException pe) {
          	}
            reportError("executeUpdate()",err);
            throw err;
        }
        finally {
        	// Clears the connection's active query after both successful and failed updates.
        	if(getMonitoredConnection() != null && getMonitoredConnection().getActiveQuery() != null)
        		getMonitoredConnection().setActiveQuery(null);
        	try {
        		if(exceptionThrown) {
        			PerformanceMonitor.endOperation(EXECUTE_PREPARED_UPDATE, sql);
        		}
        	}
        	catch(PerfStackMismatchException ae) {
        	}
        }
    }
    public void close() throws SQLException {
        try {
            // The check is for debug, but the line is written with logInfo, so it only appears
            // when debug logging is enabled.
            if (mLog!=null && mLog.isLoggingDebug()) {
                mLog.logInfo(mId+": PreparedStatement.close()");
            }
            // Closes only the wrapped statement; this wrapper holds no reference to result sets it
            // handed out and leaves the monitored connection as it is.
            mWrapped.close();
        } catch (SQLException exc) {
            // A failed close is counted as an error and rethrown, so callers still see it.
            reportError("close()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("close()",re);
            throw re;
        } catch (Error err) {
            reportError("close()",err);
            throw err;
        }
    }
    public int getMaxFieldSize() throws SQLException {
        try {
            // Plain pass-through with nothing logged on success; only failures are counted and
            // logged, as getMaxFieldSize().
            int ret=mWrapped.getMaxFieldSize();
            return ret;
        } catch (SQLException exc) {
            reportError("getMaxFieldSize()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("getMaxFieldSize()",re);
            throw re;
        } catch (Error err) {
            reportError("getMaxFieldSize()",err);
            throw err;
        }
    }
    public void setMaxFieldSize(int value) throws SQLException {
        try {
            // The value goes to the driver unchecked; any range checking is left to the wrapped
            // statement.
            mWrapped.setMaxFieldSize(value);
        } catch (SQLException exc) {
            reportError("setMaxFieldSize()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setMaxFieldSize()",re);
            throw re;
        } catch (Error err) {
            reportError("setMaxFieldSize()",err);
            throw err;
        }
    }
    public int getMaxRows() throws SQLException {
        try {
            // Configuration calls keep no counter of their own; they reach ConnectionStats only
            // through reportError on failure.
            int ret=mWrapped.getMaxRows();
            return ret;
        } catch (SQLException exc) {
            reportError("getMaxRows()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("getMaxRows()",re);
            throw re;
        } catch (Error err) {
            reportError("getMaxRows()",err);
            throw err;
        }
    }
    public void setMaxRows(int value) throws SQLException {
        try {
            // The limit lives only in the wrapped statement; this wrapper keeps no copy, so
            // getMaxRows always reports the driver's value.
            mWrapped.setMaxRows(value);
        } catch (SQLException exc) {
            reportError("setMaxRows()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setMaxRows()",re);
            throw re;
        } catch (Error err) {
            reportError("setMaxRows()",err);
            throw err;
        }
    }
    public void setEscapeProcessing(boolean value) throws SQLException {
        try {
            // Not remembered here either; all settings are read back from the driver, so wrapper
            // and driver cannot disagree.
            mWrapped.setEscapeProcessing(value);
        } catch (SQLException exc) {
            reportError("setEscapeProcessing()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setEscapeProcessing()",re);
            throw re;
        } catch (Error err) {
            reportError("setEscapeProcessing()",err);
            throw err;
        }
    }
    public int getQueryTimeout() throws SQLException {
        try {
            // Returned in seconds, as JDBC defines it, straight from the driver.
            int ret=mWrapped.getQueryTimeout();
            return ret;
        } catch (SQLException exc) {
            reportError("getQueryTimeout()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("getQueryTimeout()",re);
            throw re;
        } catch (Error err) {
            reportError("getQueryTimeout()",err);
            throw err;
        }
    }
    public void setQueryTimeout(int value) throws SQLException {
        try {
            // Seconds are passed through unchanged; under JDBC zero means no limit.
            mWrapped.setQueryTimeout(value);
        } catch (SQLException exc) {
            reportError("setQueryTimeout()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setQueryTimeout()",re);
            throw re;
        } catch (Error err) {
            reportError("setQueryTimeout()",err);
            throw err;
        }
    }
    public void cancel() throws SQLException {
        try {
            // Only forwards to the driver; if the driver aborts a running execution with an
            // exception, that execution's own catch and finally blocks cancel the monitor
            // operation and clear the active query.
            mWrapped.cancel();
        } catch (SQLException exc) {
            reportError("cancel()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("cancel()",re);
            throw re;
        } catch (Error err) {
            reportError("cancel()",err);
            throw err;
        }
    }
    public SQLWarning getWarnings() throws SQLException {
        try {
            // The warning chain comes back from the driver unwrapped, and null when there are no
            // warnings.
            SQLWarning ret=mWrapped.getWarnings();
            return ret;

        } catch (SQLException exc) {
            reportError("getWarnings()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("getWarnings()",re);
            throw re;
        } catch (Error err) {
            reportError("getWarnings()",err);
            throw err;
        }
    }
    public void clearWarnings() throws SQLException {
        try {
            mWrapped.clearWarnings();
        } catch (SQLException exc) {
            reportError("clearWarnings()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("clearWarnings()",re);
            throw re;
        } catch (Error err) {
            reportError("clearWarnings()",err);
            throw err;
        }
    }
    public void setCursorName(String name) throws SQLException {
        try {
            mWrapped.setCursorName(name);
        } catch (SQLException exc) {
            reportError("setCursorName()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setCursorName()",re);
            throw re;
        } catch (Error err) {
            reportError("setCursorName()",err);
            throw err;
        }
    }

    public Connection getConnection() throws SQLException {
        try {
            // Returns the driver's own Connection, not the MonitoredConnection, so statements
            // created through it bypass this wrapper's logging and statistics.
            Connection ret=mWrapped.getConnection();
            return ret;
        } catch (SQLException exc) {
            reportError("getConnection()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("getConnection()",re);
            throw re;
        } catch (Error err) {
            reportError("getConnection()",err);
            throw err;
        }
    }

    //-----------------------------------------
    // PreparedStatement Methods:
    //-----------------------------------------
    public void addBatch() throws SQLException {
        try {
            // Adds the current parameter set to the driver's batch; nothing is logged or counted
            // here.
            mWrapped.addBatch();
        } catch (SQLException exc) {
            reportError("addBatch()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("addBatch()",re);
            throw re;
        } catch (Error err) {
            reportError("addBatch()",err);
            throw err;
        }
    }
    public void addBatch(String sql) throws SQLException {
        try {
            // Failures are reported under addBatch() without the SQL text.
            mWrapped.addBatch(sql);
        } catch (SQLException exc) {
            reportError("addBatch()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("addBatch()",re);
            throw re;
        } catch (Error err) {
            reportError("addBatch()",err);
            throw err;
        }
    }
    public void clearBatch() throws SQLException {
        try {
            // Drops the driver's batch; no statistics are adjusted.
            mWrapped.clearBatch();
        } catch (SQLException exc) {
            reportError("clearBatch()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("clearBatch()",re);
            throw re;
        } catch (Error err) {
            reportError("clearBatch()",err);
            throw err;
        }
    }

    public int[] executeBatch() throws SQLException {
        try {
            // Logged at info level with the CallableStatement prefix, so a log search for
            // PreparedStatement alone misses batch runs.
            if (mLog!=null && mLog.isLoggingInfo()) {
              mLog.logInfo(mId+": CallableStatement.executeBatch()");
            }
            // Runs the batch without PerformanceMonitor, execution counters or active-query
            // tracking, and returns the driver's per-command counts unchanged.
            int []ret=mWrapped.executeBatch();
            return ret;
        } catch (SQLException exc) {
            // SQLException is reported as executeBatch without parentheses, other failures as
            // executeBatch().
            reportError("executeBatch",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("executeBatch()",re);
            throw re;
        } catch (Error err) {
            reportError("executeBatch()",err);
            throw err;
        }
    }
    public boolean execute(String sql) throws SQLException {
         // Counts as an execute rather than a query or update, and, unlike executeQuery and
         // executeUpdate, opens no PerformanceMonitor operation.
         if (mStats!=null) mStats.incrementExecuteCount();
         try {
            if (mLog!=null && mLog.isLoggingInfo()) {
                mLog.logInfo(mId+": PreparedStatement.execute(\""+
                                 sql+"\")");
            }
            // The active query is recorded as for the other executions and cleared in the finally
            // block.
            if(getMonitoredConnection() != null)
               	getMonitoredConnection().setActiveQuery(sql);
            // Under JDBC, true means the first result is a ResultSet to fetch with getResultSet,
            // false an update count or no result.
            boolean ret=mWrapped.execute(sql);
            return ret;
        } catch (SQLException exc) {
            // The SQL text is added to the error message only for SQLException.
            reportError("execute",exc,sql);
            throw exc;
        } catch (RuntimeException re) {
            reportError("execute()",re);
            throw re;
        } catch (Error err) {
            reportError("execute()",err);
            throw err;
        } finally {
        	if(getMonitoredConnection() != null && getMonitoredConnection().getActiveQuery() != null)
        		getMonitoredConnection().setActiveQuery(null);
        }
    }
    public int getResultSetConcurrency() throws SQLException {
          try {
            int ret=mWrapped.getResultSetConcurrency();
            return ret;
        } catch (SQLException exc) {
            reportError("getResultSetConcurrency()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("getResultSetConcurrency()",re);
            throw re;
        } catch (Error err) {
            reportError("getResultSetConcurrency()",err);
            throw err;
        }
    }
    public int getResultSetType() throws SQLException {
          try {
            int ret=mWrapped.getResultSetType();
            return ret;
        } catch (SQLException exc) {
            reportError("getResultSetType()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("getResultSetType()",re);
            throw re;
        } catch (Error err) {
            reportError("getResultSetType()",err);
            throw err;
        }
    }
    public ResultSet getResultSet() throws SQLException {
          try {
            // Each call wraps the driver's current result set in a new MonitoredResultSet, so two
            // calls give two distinct wrappers around one driver result set.
            ResultSet ret=mWrapped.getResultSet();
            return ((ret==null) ? null :
                    new MonitoredResultSet(ret,mLog,mStats,mId));
        } catch (SQLException exc) {
            reportError("getResultSet()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("getResultSet()",re);
            throw re;
        } catch (Error err) {
            reportError("getResultSet()",err);
            throw err;
        }
    }
    public ResultSetMetaData getMetaData() throws SQLException {
          try {
            // Metadata is wrapped with the same log, stats and id; a null from the driver, which
            // JDBC allows when the columns are not yet known, is returned as null.
            ResultSetMetaData ret=mWrapped.getMetaData();
            return ((ret==null) ? null :
                    new MonitoredResultSetMetaData(ret,mLog,mStats,mId));
        } catch (SQLException exc) {
            reportError("getMetaData()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("getMetaData()",re);
            throw re;
        } catch (Error err) {
            reportError("getMetaData()",err);
            throw err;
        }
    }

    public int getUpdateCount() throws SQLException {
          try {
            // Under JDBC this is -1 when the current result is a ResultSet or there are no more
            // results.
            int ret=mWrapped.getUpdateCount();
            return ret;
        } catch (SQLException exc) {
            reportError("getUpdateCount()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("getUpdateCount()",re);
            throw re;
        } catch (Error err) {
            reportError("getUpdateCount()",err);
            throw err;
        }
    }

    public boolean getMoreResults() throws SQLException {
         // Counted before the call, whether or not the driver succeeds.
         if (mStats!=null) mStats.incrementGetMoreResultsCount();
         try {
            // Moves the driver to its next result; a result set fetched afterwards through
            // getResultSet is wrapped afresh.
            boolean ret=mWrapped.getMoreResults();
            return ret;
        } catch (SQLException exc) {
            reportError("getMoreResults()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("getMoreResults()",re);
            throw re;
        } catch (Error err) {
            reportError("getMoreResults()",err);
            throw err;
        }
    }

    /**
     * Same monitor bracketing as executeQuery(String), but keyed by mStatement, the SQL given at
     * construction, since the driver runs its prepared text.
     */
    public ResultSet executeQuery() throws SQLException {
        boolean exceptionThrown=true;

        // Shares the execute-query counter with executeQuery(String).
        if (mStats!=null) mStats.incrementExecuteQueryCount();
        try {
            // With the four-argument constructor mStatement is null, and null is what gets passed
            // here and to setActiveQuery.
            PerformanceMonitor.startOperation(EXECUTE_PREPARED_QUERY,mStatement);
		   	   if(getMonitoredConnection() != null)
		   		   	getMonitoredConnection().setActiveQuery(mStatement);
            // Runs with the parameters bound through the setters below.
            ResultSet ret=mWrapped.executeQuery();
            if (ret!=null) {
                // Non-null results are wrapped; the finally block then ends the monitor operation.
                return new MonitoredResultSet(ret,mLog,mStats,mId);
            } else {
            	// A null result set cancels instead of ending the operation, matching the String
            	// variant.
            	exceptionThrown = false;
            	try {
            		PerformanceMonitor.cancelOperation(EXECUTE_PREPARED_QUERY,
            				mStatement);
            	} 
            	catch(PerfStackMismatchException pe) {
            	}
                return null;
            }
        } catch (SQLException exc) {
        	exceptionThrown = false;
        	try {
        		PerformanceMonitor.cancelOperation(EXECUTE_PREPARED_QUERY,
        				mStatement);
        	} 
        	catch(PerfStackMismatchException pe) {
        	}
            // Unlike executeQuery(String), no SQL text is added to the error message here, even
            // for SQLException.
            reportError("executeQuery()",exc);
            throw exc;
        } catch (RuntimeException re) {
        	exceptionThrown = false;
        	try {
        		PerformanceMonitor.cancelOperation(EXECUTE_PREPARED_QUERY,
        				mStatement);
        	} 
        	catch(PerfStackMismatchException pe) {
        	}
            reportError("executeQuery()",re);
            throw re;
        } catch (Error err) {
        	exceptionThrown = false;
        	try {
        		PerformanceMonitor.cancelOperation(EXECUTE_PREPARED_QUERY,
        				mStatement);
        	} 
        	catch(PerfStackMismatchException pe) {
        	}
            reportError("executeQuery()",err);
            throw err;
        }
        finally {
        	if(getMonitoredConnection() != null && getMonitoredConnection().getActiveQuery() != null)
        		getMonitoredConnection().setActiveQuery(null);
        	try {
        		if(exceptionThrown) {
        			// Only the non-null-result path reaches this with the flag still set.
        			PerformanceMonitor.endOperation(EXECUTE_PREPARED_QUERY,
        					mStatement);
        		}
        	}
        	catch(PerfStackMismatchException ae) {
        	}
        }
    }

    /**
     * Mirrors executeUpdate(String), with mStatement as the monitor parameter and the active
     * query.
     */
    public int executeUpdate() throws SQLException {
        boolean exceptionThrown=true;

        if (mStats!=null) mStats.incrementExecuteUpdateCount();
        try {
        	PerformanceMonitor.startOperation(EXECUTE_PREPARED_UPDATE,
        			mStatement);
		   	   if(getMonitoredConnection() != null)
		   		   	getMonitoredConnection().setActiveQuery(mStatement);
            // The driver's row count is returned as is, and the finally block ends the operation.
            int ret=mWrapped.executeUpdate();
            return ret;
        } catch (SQLException exc) {
        	exceptionThrown = false;
        	try {
        		PerformanceMonitor.cancelOperation(EXECUTE_PREPARED_UPDATE,
        				mStatement);
        	} 
        	catch(PerfStackMismatchException pe) {
        	}
            // The error message carries no SQL text; mStatement is not logged on failure.
            reportError("executeUpdate()",exc);
            throw exc;
        } catch (RuntimeException re) {
        	exceptionThrown = false;
        	try {
        		PerformanceMonitor.cancelOperation(EXECUTE_PREPARED_UPDATE,
        				mStatement);
        	} 
        	catch(PerfStackMismatchException pe) {
        	}
            reportError("executeUpdate()",re);
            throw re;
        } catch (Error err) {
        	exceptionThrown = false;
        	try {
        		PerformanceMonitor.cancelOperation(EXECUTE_PREPARED_UPDATE,
        				mStatement);
        	} 
        	catch(PerfStackMismatchException pe) {
        	}
            reportError("executeUpdate()",err);
            throw err;
        }
     	finally {
    		// Clears the active query on success and failure alike.
    		if(getMonitoredConnection() != null && getMonitoredConnection().getActiveQuery() != null)
        		getMonitoredConnection().setActiveQuery(null);
    		try {
    			if(exceptionThrown) {
        			PerformanceMonitor.endOperation(EXECUTE_PREPARED_UPDATE, 
        					mStatement);
        		}
        	}
        	catch(PerfStackMismatchException ae) {
        	}
    	}
    }
    
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        try {
            // Parameter logging is guarded by the debug check but written through logInfo, e.g.
            // setNull(3, Types.VARCHAR) logs pool-a: PreparedStatement.setNull(3,12).
            if (mLog!=null && mLog.isLoggingDebug()) {
                mLog.logInfo(mId+": PreparedStatement.setNull("+parameterIndex+
                             ","+sqlType+")");
            }
            // Indexes are 1-based as in JDBC; an out-of-range index is rejected by the driver, and
            // that failure is counted and rethrown.
            mWrapped.setNull(parameterIndex, sqlType);
        } catch (SQLException exc) {
            reportError("setNull()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setNull()",re);
            throw re;
        } catch (Error err) {
            reportError("setNull()",err);
            throw err;
        }
    }
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // This overload and several below log with the CallableStatement prefix, so a log
                // search should match both prefixes.
                mLog.logInfo(mId+": CallableStatement.setNull("+parameterIndex+
                             ","+sqlType+","+typeName+")");
            }
            // typeName is passed through to the driver for user-defined and REF parameter types.
            mWrapped.setNull(parameterIndex, sqlType, typeName);
        } catch (SQLException exc) {
            reportError("setNull()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setNull()",re);
            throw re;
        } catch (Error err) {
            reportError("setNull()",err);
            throw err;
        }
    }
    public void setArray(int parameterIndex, Array value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // The Array is logged only through its toString, whatever the driver's Array
                // implementation makes of it.
                mLog.logInfo(mId+": CallableStatement.setArray("+parameterIndex+
                             ","+value+")");
            }
            mWrapped.setArray(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setArray()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setArray()",re);
            throw re;
        } catch (Error err) {
            reportError("setArray()",err);
            throw err;
        }
    }
    public void setBlob(int parameterIndex, Blob value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // Only the Blob's toString is logged; its bytes are not read.
                mLog.logInfo(mId+": CallableStatement.setBlob("+parameterIndex+
                             ","+value+")");
            }
            mWrapped.setBlob(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setBlob()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setBlob()",re);
            throw re;
        } catch (Error err) {
            reportError("setBlob()",err);
            throw err;
        }
    }
    public void setClob(int parameterIndex, Clob value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // The Clob's contents are not read for logging, only its toString.
                mLog.logInfo(mId+": CallableStatement.setClob("+parameterIndex+
                             ","+value+")");
            }
            mWrapped.setClob(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setClob()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setClob()",re);
            throw re;
        } catch (Error err) {
            reportError("setClob()",err);
            throw err;
        }
    }
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // The Reader and length are logged, not the characters, so logging does not
                // consume the stream.
                mLog.logInfo(mId+": CallableStatement.setCharacterStream("+parameterIndex+
                             ","+reader+","+length+")");
            }
            // length is the number of characters the driver is to read from reader.
            mWrapped.setCharacterStream(parameterIndex, reader, length);
        } catch (SQLException exc) {
            reportError("setCharacterStream()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setCharacterStream()",re);
            throw re;
        } catch (Error err) {
            reportError("setCharacterStream()",err);
            throw err;
        }
    }
    public void setBoolean(int parameterIndex, boolean value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // Logs e.g. pool-a: PreparedStatement.setBoolean(1,true).
                mLog.logInfo(mId+": PreparedStatement.setBoolean("+parameterIndex+
                             ","+value+")");
            }
            mWrapped.setBoolean(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setBoolean()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setBoolean()",re);
            throw re;
        } catch (Error err) {
            reportError("setBoolean()",err);
            throw err;
        }
    }
    public void setByte(int parameterIndex, byte value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // A byte is logged as a signed decimal, so a byte holding all ones appears as -1.
                mLog.logInfo(mId+": PreparedStatement.setByte("+parameterIndex+
                             ","+value+")");
            }
            mWrapped.setByte(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setByte()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setByte()",re);
            throw re;
        } catch (Error err) {
            reportError("setByte()",err);
            throw err;
        }
    }
    public void setRef(int parameterIndex, Ref value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                mLog.logInfo(mId+": CallableStatement.setRef("+parameterIndex+
                             ","+value+")");
            }
            mWrapped.setRef(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setRef()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setRef()",re);
            throw re;
        } catch (Error err) {
            reportError("setRef()",err);
            throw err;
        }
    }
    public void setShort(int parameterIndex, short value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // The short widens to its decimal form in the log, e.g. setShort(2,7) logs pool-a:
                // PreparedStatement.setShort(2,7).
                mLog.logInfo(mId+": PreparedStatement.setShort("+parameterIndex+
                             ","+value+")");
            }
            mWrapped.setShort(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setShort()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setShort()",re);
            throw re;
        } catch (Error err) {
            reportError("setShort()",err);
            throw err;
        }
    }
    public void setInt(int parameterIndex, int value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // Logs e.g. pool-a: PreparedStatement.setInt(2,42).
                mLog.logInfo(mId+": PreparedStatement.setInt("+parameterIndex+
                             ","+value+")");
            }
            mWrapped.setInt(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setInt()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setInt()",re);
            throw re;
        } catch (Error err) {
            reportError("setInt()",err);
            throw err;
        }
    }
    public void setLong(int parameterIndex, long value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // Logs the full long, e.g. setLong(4, 9000000000L) logs pool-a:
                // PreparedStatement.setLong(4,9000000000).
                mLog.logInfo(mId+": PreparedStatement.setLong("+parameterIndex+
                             ","+value+")");
            }
            mWrapped.setLong(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setLong()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setLong()",re);
            throw re;
        } catch (Error err) {
            reportError("setLong()",err);
            throw err;
        }
    }
    public void setFloat(int parameterIndex, float value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // Uses Java's float string form, so 0.1f logs as 0.1 and very large values in
                // exponent form.
                mLog.logInfo(mId+": PreparedStatement.setFloat("+parameterIndex+
                             ","+value+")");
            }
            mWrapped.setFloat(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setFloat()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setFloat()",re);
            throw re;
        } catch (Error err) {
            reportError("setFloat()",err);
            throw err;
        }
    }
    public void setDouble(int parameterIndex, double value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                mLog.logInfo(mId+": PreparedStatement.setDouble("+parameterIndex+
                             ","+value+")");
            }
            mWrapped.setDouble(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setDouble()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setDouble()",re);
            throw re;
        } catch (Error err) {
            reportError("setDouble()",err);
            throw err;
        }
    }
    public void setBigDecimal(int parameterIndex, BigDecimal value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // BigDecimal's toString may use exponent form, e.g. new BigDecimal("1E+3") logs as
                // 1E+3; null logs as null.
                mLog.logInfo(mId+": PreparedStatement.setBigDecimal("+parameterIndex+
                             ","+value+")");
            }
            mWrapped.setBigDecimal(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setBigDecimal()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setBigDecimal()",re);
            throw re;
        } catch (Error err) {
            reportError("setBigDecimal()",err);
            throw err;
        }
    }
    public void setString(int parameterIndex, String value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // The full string value goes into the log, and a null value logs as null.
                mLog.logInfo(mId+": PreparedStatement.setString("+parameterIndex+
                             ","+value+")");
            }
            mWrapped.setString(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setString()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setString()",re);
            throw re;
        } catch (Error err) {
            reportError("setString()",err);
            throw err;
        }
    }
    public void setBytes(int parameterIndex, byte[] value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // Logs only the array length, e.g. a 16-byte array appears as byte[16] and a null
                // array as null, keeping binary data out of the log.
                mLog.logInfo(mId+": PreparedStatement.setBytes("+parameterIndex+
                             ","+(value==null?"null":"byte["+value.length+"]")+")");
            }
            mWrapped.setBytes(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setBytes()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setBytes()",re);
            throw re;
        } catch (Error err) {
            reportError("setBytes()",err);
            throw err;
        }
    }
    public void setDate(int parameterIndex, Date value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // java.sql.Date prints in yyyy-mm-dd form; a null date logs as null.
                mLog.logInfo(mId+": PreparedStatement.setDate("+parameterIndex+
                             ","+value+")");
            }
            mWrapped.setDate(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setDate()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setDate()",re);
            throw re;
        } catch (Error err) {
            reportError("setDate()",err);
            throw err;
        }
    }
    public void setDate(int parameterIndex, Date value, Calendar cal) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // The Calendar is logged through its toString; the driver uses it to build the
                // date in that calendar's time zone.
                mLog.logInfo(mId+": CallableStatement.setDate("+parameterIndex+
                             ","+value+","+cal+")");
            }
            mWrapped.setDate(parameterIndex, value, cal);
        } catch (SQLException exc) {
            reportError("setDate()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setDate()",re);
            throw re;
        } catch (Error err) {
            reportError("setDate()",err);
            throw err;
        }
    }
    public void setTime(int parameterIndex, Time value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // java.sql.Time prints in hh:mm:ss form.
                mLog.logInfo(mId+": PreparedStatement.setTime("+parameterIndex+
                             ","+value+")");
            }
            mWrapped.setTime(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setTime()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setTime()",re);
            throw re;
        } catch (Error err) {
            reportError("setTime()",err);
            throw err;
        }
    }
    public void setTime(int parameterIndex, Time value, Calendar cal) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                mLog.logInfo(mId+": CallableStatement.setTime("+parameterIndex+
                             ","+value+","+cal+")");
            }
            mWrapped.setTime(parameterIndex, value, cal);
        } catch (SQLException exc) {
            reportError("setTime()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setTime()",re);
            throw re;
        } catch (Error err) {
            reportError("setTime()",err);
            throw err;
        }
    }
    public void setTimestamp(int parameterIndex, Timestamp value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // java.sql.Timestamp prints with its fractional seconds, e.g. 2000-01-01
                // 00:00:00.0 for midnight.
                mLog.logInfo(mId+": PreparedStatement.setTimestamp("+parameterIndex+
                             ","+value+")");
            }
            mWrapped.setTimestamp(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setTimestamp()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setTimestamp()",re);
            throw re;
        } catch (Error err) {
            reportError("setTimestamp()",err);
            throw err;
        }
    }
    public void setTimestamp(int parameterIndex, Timestamp value, Calendar cal) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // As with setDate, the Calendar only tells the driver which time zone to apply.
                mLog.logInfo(mId+": CallableStatement.setTimestamp("+parameterIndex+
                             ","+value+","+cal+")");
            }
            mWrapped.setTimestamp(parameterIndex, value, cal);
        } catch (SQLException exc) {
            reportError("setTimestamp()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setTimestamp()",re);
            throw re;
        } catch (Error err) {
            reportError("setTimestamp()",err);
            throw err;
        }
    }
    public void setAsciiStream(int parameterIndex, InputStream stream, int length) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // length is in bytes; the stream is logged by reference only and is not read here.
                mLog.logInfo(mId+": PreparedStatement.setAsciiStream("+parameterIndex+
                             ","+stream+","+length+")");
            }
            mWrapped.setAsciiStream(parameterIndex, stream, length);
        } catch (SQLException exc) {
            reportError("setAsciiStream()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setAsciiStream()",re);
            throw re;
        } catch (Error err) {
            reportError("setAsciiStream()",err);
            throw err;
        }
    }
    public void setUnicodeStream(int parameterIndex, InputStream stream, int length) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // setUnicodeStream is deprecated in JDBC but is still forwarded; whether the
                // driver accepts it is up to the driver, and a refusal is counted and rethrown.
                mLog.logInfo(mId+": PreparedStatement.setUnicodeStream("+parameterIndex+
                             ","+stream+","+length+")");
            }
            mWrapped.setUnicodeStream(parameterIndex, stream, length);
        } catch (SQLException exc) {
            reportError("setUnicodeStream()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setUnicodeStream()",re);
            throw re;
        } catch (Error err) {
            reportError("setUnicodeStream()",err);
            throw err;
        }
    }
    public void setBinaryStream(int parameterIndex, InputStream stream, int length) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                mLog.logInfo(mId+": PreparedStatement.setBinaryStream("+parameterIndex+
                             ","+stream+","+length+")");
            }
            // Forwarded with an int length; the long-length and length-less overloads further down
            // are refused instead.
            mWrapped.setBinaryStream(parameterIndex, stream, length);
        } catch (SQLException exc) {
            reportError("setBinaryStream()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setBinaryStream()",re);
            throw re;
        } catch (Error err) {
            reportError("setBinaryStream()",err);
            throw err;
        }
    }
    public void clearParameters() throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                mLog.logInfo(mId+": PreparedStatement.clearParameters()");
            }
            // Clears the driver's bound values; this wrapper keeps no parameter state of its own,
            // so nothing here needs resetting.
            mWrapped.clearParameters();
        } catch (SQLException exc) {
            reportError("clearParameters()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("clearParameters()",re);
            throw re;
        } catch (Error err) {
            reportError("clearParameters()",err);
            throw err;
        }
    }
    public void setObject(int parameterIndex, Object value, int targetSqlType, int scaleOrLength) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                // Logs the value and its class name, or ? for a null value, e.g. pool-a:
                // PreparedStatement.setObject(1,5 (class java.lang.Integer),4,0).
                mLog.logInfo(mId+": PreparedStatement.setObject("+parameterIndex+
                             ","+
                             value+" (class "+(value==null?"?":value.getClass().getName())+"),"+
                             targetSqlType+","+scaleOrLength+")");
            }
            mWrapped.setObject(parameterIndex, value, targetSqlType, scaleOrLength);
        } catch (SQLException exc) {
            reportError("setObject()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setObject()",re);
            throw re;
        } catch (Error err) {
            reportError("setObject()",err);
            throw err;
        }
    }
    public void setObject(int parameterIndex, Object value, int targetSqlType) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                mLog.logInfo(mId+": PreparedStatement.setObject("+parameterIndex+
                             ","+
                             value+" (class "+(value==null?"?":value.getClass().getName())+"),"+
                             targetSqlType+")");
            }
            // targetSqlType is a java.sql.Types code that the driver converts the value to.
            mWrapped.setObject(parameterIndex, value, targetSqlType);
        } catch (SQLException exc) {
            reportError("setObject()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setObject()",re);
            throw re;
        } catch (Error err) {
            reportError("setObject()",err);
            throw err;
        }
    }
    public void setObject(int parameterIndex, Object value) throws SQLException {
        try {
            if (mLog!=null && mLog.isLoggingDebug()) {
                mLog.logInfo(mId+": PreparedStatement.setObject("+parameterIndex+
                             ","+
                             value+" (class "+(value==null?"?":value.getClass().getName())+"))");
            }
            // With no target type the driver maps the value's Java class to an SQL type itself.
            mWrapped.setObject(parameterIndex, value);
        } catch (SQLException exc) {
            reportError("setObject()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setObject()",re);
            throw re;
        } catch (Error err) {
            reportError("setObject()",err);
            throw err;
        }
    }

    public boolean execute() throws SQLException {
         // Counts as an execute and tracks mStatement as the active query; no PerformanceMonitor
         // operation is opened.
         if (mStats!=null) mStats.incrementExecuteCount();
         try {
        	 if(getMonitoredConnection() != null)
               	getMonitoredConnection().setActiveQuery(mStatement);
             boolean ret=mWrapped.execute();
             return ret;
        } catch (SQLException exc) {
            reportError("execute()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("execute()",re);
            throw re;
        } catch (Error err) {
            reportError("execute()",err);
            throw err;
        } finally {
        	// Clears the active query on every exit path.
        	if(getMonitoredConnection() != null && getMonitoredConnection().getActiveQuery() != null)
        		getMonitoredConnection().setActiveQuery(null);
        }
    }

    public int getFetchSize() throws SQLException {
         try {
            int ret=mWrapped.getFetchSize();
            return ret;
        } catch (SQLException exc) {
            reportError("getFetchSize()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("getFetchSize()",re);
            throw re;
        } catch (Error err) {
            reportError("getFetchSize()",err);
            throw err;
        }
    }

    public void setFetchSize(int rows) throws SQLException {
        try {
            // Only a hint to the driver; under JDBC zero leaves the choice to the driver.
            mWrapped.setFetchSize(rows);
        } catch (SQLException exc) {
            reportError("setFetchSize()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setFetchSize()",re);
            throw re;
        } catch (Error err) {
            reportError("setFetchSize()",err);
            throw err;
        }
    }

    public int getFetchDirection() throws SQLException {
         try {
            int ret=mWrapped.getFetchDirection();
            return ret;
        } catch (SQLException exc) {
            reportError("getFetchDirection()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("getFetchDirection()",re);
            throw re;
        } catch (Error err) {
            reportError("getFetchDirection()",err);
            throw err;
        }
    }

    public void setFetchDirection(int direction) throws SQLException {
        try {
            // direction is expected to be one of the ResultSet FETCH_ constants; any other value
            // is the driver's to reject.
            mWrapped.setFetchDirection(direction);
        } catch (SQLException exc) {
            reportError("setFetchDirection()",exc);
            throw exc;
        } catch (RuntimeException re) {
            reportError("setFetchDirection()",re);
            throw re;
        } catch (Error err) {
            reportError("setFetchDirection()",err);
            throw err;
        }
    }

    public PreparedStatement getWrapped()
    {
        // Exposes the driver statement; calls made directly on it skip this wrapper's logging,
        // statistics and monitoring.
        return mWrapped;
    }

    public void setWrapped(PreparedStatement pWrapped)
    {
        // Later calls delegate to the new statement, while mStatement, mId and the monitored
        // connection stay as they were.
        mWrapped = pWrapped;
    }

  /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public boolean getMoreResults(int current) throws SQLException {
	   // Thrown directly rather than through reportError, so refused calls here and below are
	   // neither counted as errors nor logged.
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public ResultSet getGeneratedKeys() throws SQLException {
	   // Generated keys cannot be read through this wrapper, even when the wrapped statement could
	   // supply them.
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public int executeUpdate(String sql, int autoGeneratedKeys)
	     throws SQLException
	 {
	   // The SQL-text executeUpdate overloads that take key options are all refused; only
	   // executeUpdate(String) is forwarded.
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public int executeUpdate(String sql, int[] columnIndexes)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public int executeUpdate(String sql, String[] columnNames)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public boolean execute(String sql, int autoGeneratedKeys)
	   throws SQLException
	 {
	   // Only execute(String) and execute() are forwarded; the key-option overloads of execute are
	   // refused.
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public boolean execute(String sql, int[] columnIndexes)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public boolean execute(String sql, String[] columnNames)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public int getResultSetHoldability() throws SQLException {
	   // Holdability is not forwarded, so callers cannot read it through the wrapper.
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setURL(int parameterIndex, URL x)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public ParameterMetaData getParameterMetaData() throws SQLException
	 {
	   // Parameter metadata is not available through this wrapper, unlike result-set metadata from
	   // getMetaData.
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setAsciiStream(
	                  int parameterIndex,
	                  InputStream stream)
	     throws SQLException
	 {
	   // Length-less stream setters are refused; the int-length overloads above are the ones
	   // forwarded.
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setAsciiStream(
	     int parameterIndex,
	     InputStream stream,
	     long length)
	     throws SQLException
	 {
	   // The long-length overload is refused while the int-length setAsciiStream above is
	   // forwarded, so callers pass an int length.
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setBinaryStream(
	     int parameterIndex,
	     InputStream stream)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setBinaryStream(
	     int parameterIndex,
	     InputStream stream,
	     long length)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setBlob(
	     int parameterIndex,
	     InputStream stream)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setBlob(
	     int parameterIndex,
	     InputStream stream,
	     long length)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setCharacterStream(
	     int parameterIndex,
	     Reader reader)
	     throws SQLException
	 {
	   // Character streams are only accepted through the int-length setCharacterStream above.
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setCharacterStream(
	     int parameterIndex,
	     Reader reader,
	     long length)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setClob(
	     int parameterIndex,
	     Reader reader)
	     throws SQLException
	 {
	   // Clob values go through setClob(int, Clob) above; the Reader forms are refused.
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setClob(
	     int parameterIndex,
	     Reader reader,
	     long length)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setNCharacterStream(
	         int parameterIndex,
	         Reader value)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setNCharacterStream(
	         int parameterIndex,
	         Reader value,
	         long length)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setNClob(
	         int parameterIndex,
	         NClob value)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setNClob(
	         int parameterIndex,
	         Reader reader)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setNClob(
	         int parameterIndex,
	         Reader reader,
	         long length)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setNString(int parameterIndex, String value)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setRowId(int parameterIndex, RowId value)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setSQLXML(int parameterIndex, SQLXML value)
	     throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public boolean isClosed()
	       throws SQLException
	 {
	   // Callers cannot ask the wrapper whether it is closed; close() itself is still forwarded.
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public boolean isPoolable()
	       throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Not supported; throws the exception from Utils.featureNotSupported().
	  */
	 public void setPoolable(boolean poolable)
	       throws SQLException
	 {
	   throw Utils.featureNotSupported();
	 }

	 /**
	  * Determines whether this wrapper is a wrapper for the argument interface. It does
	  * not pass this method call through to the underlying Statement, but
	  * returns the result based strictly on the argument.
	  */
	 public boolean isWrapperFor(Class<?> pInterface)
	       throws SQLException
	 {
	   // Checks only this wrapper's own type, e.g. PreparedStatement.class gives true, while an
	   // interface implemented only by the wrapped driver statement gives false.
	   return pInterface.isInstance(this);
	 }

	 /**
	  * Returns this wrapper object, if this wrapper is for
	  * the argument interface. Otherwise, it throws an SQLException.
	  */
	 public <T> T unwrap(Class<T> pInterface)
	       throws SQLException
	 {
	   // Returns this wrapper, never the driver statement; getWrapped is the way to reach that.
	   if (isWrapperFor(pInterface)) {
	     return pInterface.cast(this);
	   } else {
	     throw new SQLException("No proxy or receiver found for interface: " + pInterface);
	   }
	 }

  //-------------------------------------
  // JDBC 4.1 methods, passed to the wrapped statement

  public void closeOnCompletion() throws SQLException { mWrapped.closeOnCompletion(); }
  /**
   * These JDBC 4.1 pass-throughs skip the catch-and-report pattern, so their failures are neither
   * counted nor logged here.
   */
  public boolean isCloseOnCompletion() throws SQLException { return mWrapped.isCloseOnCompletion(); }
}
