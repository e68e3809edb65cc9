package atg.service.resourcepool;

import atg.core.util.ResourceUtils;
import atg.nucleus.logging.ApplicationLogging;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;

/**
 * This class is a "wrapper" for the JDBC Connection class.  It "wraps" a
 * connection that just came out of a factory and delegates all the response to
 * the class that was wrapped.
 *
 * This is intended to be used by the ConnectionPool to wrap a connection to
 * monitor its asynchronous closure.
 *
 * See also: ResourceObject, ResourceFactory, ResourcePool, ResourcePoolService
 */
public class MonitoredConnection implements Connection
{
  // Constants
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/MonitoredConnection.java#2 $$Change: 651448 $";


  // Instance Variables
  //-------------------------------------
  // The ResourceObject that is using this connection.
  ResourceObject mRobj;

  // The connection we're wrapping and monitoring.
  Connection mWrapped;

  // Application logging.
  ApplicationLogging mLog;

  // ConnectionStats counting this connection.
  ConnectionStats mStats;

  // ID of this connection.
  String mId;

  // Max field size to set on statements.
  Integer mMaxFieldSize;
  
  // Max rows to set on statements.
  Integer mMaxRows;

  // Query timeout to set on statements.
  Integer mQueryTimeout;

  // If non-null, a stack trace describing where this connection was created.
  String mStackTrace;

  // The currently active query on this connection.
  // NOTE, that if this is non-null, then there IS a current query.
  String mActiveQuery;

  // Public Methods
  //-------------------------------------

  /**
   * Get the ResourceObject that's using this connection.
   * @return the ResourceObject that was using this connection, null if none
   */
  public ResourceObject getResourceObject ()
  {
    // A null result means this wrapper is detached, and checkConnectionIntegrity will reject most
    // calls.
    return mRobj;
  }

  /**
   * Tell this instance who its ResourceObject is.
   * @param pRobj the ResourceObject using this connection, null if none
   */
  public void setResourceObject (ResourceObject pRobj)
  {
    // Passing null here detaches the wrapper, which has the same effect on later calls as a
    // successful close().
    mRobj = pRobj;
  }

  /**
   * Get the connection this is wrapping and monitoring.
   */
  public Connection getWrapped ()
  {
    return mWrapped;
  }

  /**
   * Tell this instance what connection to wrap.
   * @param pWrapped the connection to wrap
   */
  public void setWrapped (Connection pWrapped)
  {
    // Replacing the wrapped connection does not reset mRobj, the stats or the statement limits.
    // Statement wrappers already created keep whatever they were given.
    mWrapped = pWrapped;
  }

  /**
   * Get the error Logging object.
   * @return the Application Logging object
   */
  public ApplicationLogging getLog()
  {
    return mLog;
  }
  
  /**
   * Set the logging object.
   * @param pLog the logging object
   */
  public void setLog(ApplicationLogging pLog)
  {
    mLog = pLog;
  }

  /**
   * Gets the ConnectionStats counting events for this connection.
   * @return the ConnectionStats, or null if there isn't one
   */
  public ConnectionStats getStats ()
  {
    return mStats;
  }

  /**
   * Sets the ConnectionStats counting events for this connection.  If null,
   * then no statistics will be kept.
   * @param pStats the ConnectionStats
   */
  public void setStats (ConnectionStats pStats)
  {
    // Setting this to null stops all counting, including the error counts from reportError.
    mStats = pStats;
  }

  /**
   * Fetches the ID of this connection.  This is probably what was passed to
   * the ConnectionFactory and into the ResourceObject that provided this
   * connection.
   * @return the ID of this connection
   */
  public String getId ()
  {
    return mId;
  }

  /**
   * Sets the ID of this connection.
   * @param pId the new ID
   */
  public void setId (String pId)
  {
    mId = pId;
  }

  /**
   * Gets the size to set all created Statements' MaxFieldSize property.  If
   * null, this will not be done.
   * @return the value of this connection's MaxFieldSize property (or null)
   */
  public Integer getMaxFieldSize ()
  {
    return mMaxFieldSize;
  }

  /**
   * Sets the MaxFieldSize property.  This will be used to set the MaxFieldSize
   * property of all Statements created on this connection.  If you don't want
   * to set the property, make it null.
   * @param pMaxFieldSize the new MaxFieldSize value for this connection
   */
  public void setMaxFieldSize (Integer pMaxFieldSize)
  {
    mMaxFieldSize = pMaxFieldSize;
  }

  /**
   * Gets the max rows to set all created Statements' MaxRows property.  If
   * null, this will not be done.
   * @return the value of all statements' MaxRows property (or null)
   */
  public Integer getMaxRows ()
  {
    return mMaxRows;
  }

  /**
   * Sets the MaxRows property.  This will be used to set the MaxRows property
   * of all Statements created on this connection.  If you don't want to set
   * the property, make it null.
   * @param pMaxRows the new MaxRows value for this connection
   */
  public void setMaxRows (Integer pMaxRows)
  {
    mMaxRows = pMaxRows;
  }

  /**
   * Get this connection's QueryTimeout property.
   * @return the value of this connection's QueryTimeout property (or null)
   */
  public Integer getQueryTimeout()
  {
    return mQueryTimeout;
  }

  /**
   * Set this connection's QueryTimeout property.  This will be used to set the
   * QueryTimeout property of all statements created on this connection.  If
   * you don't want to set the property, make it null.
   * @param pQueryTimeout the value to make this connection's QueryTimeout
   * property
   */
  public void setQueryTimeout(Integer pQueryTimeout)
  {
    mQueryTimeout = pQueryTimeout;
  }

  /**
   * Get a stack trace describing where this connection was created, or null
   * if it was not recorded.
   * @return the stack trace describing where this connection was created, or
   * null if it was not recorded
   */
  public String getCreationStackTrace ()
  {
    return mStackTrace;
  }

  /**
   * Set the stack trace describing where this connection was created.
   * @param pStackTrace the stack trace describing where this connection
   *        was created or null if it was not recorded
   */
  public void setCreationStackTrace (String pStackTrace)
  {
    mStackTrace = pStackTrace;
  }

  /**
   * Get the currently active query being executed on this connection (or null
   * if there is not one.
   * @return the currently active query on this connection or null if there is
   * not one.
   */
  public String getActiveQuery ()
  {
    // Nothing in this class sets or clears this value; it is only stored and returned here.
    return mActiveQuery;
  }

  /**
   * Set the currently active query being executed on this connection.  Should
   * be null if there is not an active query.
   * @param pActiveQuery the currently active query being executed on this
   * connection, or null if there isn't one
   */
  public void setActiveQuery (String pActiveQuery)
  {
    mActiveQuery = pActiveQuery;
  }

  /**
   * The constructor sets up the instance variables.
   */
  public MonitoredConnection (Connection pWrapped, ApplicationLogging pLog,
                              ConnectionStats pStats, String pId)
  {
    // This constructor leaves the statement limits null, so statements keep the driver defaults.
    // mRobj is left null too, so setResourceObject must be called before use.
    mWrapped = pWrapped;
    mLog = pLog;
    mStats = pStats;
    mId = pId;
  }

  /**
   * Use this one when wanting to set some MaxFieldSize, MaxRows, or
   * QueryTimeout values.  Passing null for any of them will leave them at
   * their "normal" default.
   */
  public MonitoredConnection (Connection pWrapped, ApplicationLogging pLog,
                              ConnectionStats pStats, String pId,
                              Integer pMaxFieldSize, Integer pMaxRows,
                              Integer pQueryTimeout)
  {
    // Any of the three limits may be null independently. Each one that is non-null is applied to
    // every statement, prepared statement and callable statement this connection creates.
    mWrapped = pWrapped;
    mLog = pLog;
    mStats = pStats;
    mId = pId;
    mMaxFieldSize = pMaxFieldSize;
    mMaxRows = pMaxRows;
    mQueryTimeout = pQueryTimeout;
  }


  /**
   * Checks that this connection is still attached to a ResourceObject.  If not,
   * then it throws a SQLException indicating that someone is trying to use a
   * connection after it's been closed.
   * @exception SQLException thrown when someone is trying to use a Connection
   * after it's been closed (or more exactly, after it's ResourceObject has been
   * returned to the pool)
   */
  public void checkConnectionIntegrity ()
    throws SQLException
  {
    // A null mRobj is what marks this wrapper as closed or returned to the pool. Neither
    // constructor sets it, so a new instance rejects every checked call until setResourceObject is
    // given a non-null value.
    if (mRobj == null)
    {
      String msg = ResourceUtils.getMsgResource("USING_CLOSED_CONNECTION",
                                                "atg.service.resourcepool.ResourcePoolResources",
                                                Utils.getResourceBundle (mLog));
      throw new SQLException (msg);
    }
  }

  //-------------------------------------
  // Utility methods

  /**
   * Reports an error. In addition to logging it to the mLog, if mStats
   * is non-null, then the error count on the stats will be updated.
   */
  void reportError
    (String pMethod, Throwable pThrowable)
  {
    // The error count is bumped even when mLog is null or error logging is off. So stats and logs
    // can disagree about how many errors occurred.
    if (mStats != null)
      mStats.incrementErrorCount ();
    if ((mLog != null) && mLog.isLoggingError ())
    {
      String threadName = Thread.currentThread().getName();
      // The message is prefixed with the thread and connection id. For example, thread "main", id
      // "c1" and method "commit()" give "main: c1: Connection.commit()".
      mLog.logError(threadName + ": " + mId + ": Connection." + pMethod,
                    pThrowable);
    }
  }

  /**
   * Applies the per-connection limits to a new driver statement. Each setter runs only when its
   * value is non-null, so null leaves the driver default. If a setter throws, the statement is
   * closed and the failure passed on.
   */
  void applyLimits (Statement pStatement)
    throws SQLException
  {
    try
    {
      if (mMaxFieldSize != null)
        pStatement.setMaxFieldSize (mMaxFieldSize.intValue());
      if (mMaxRows != null)
	pStatement.setMaxRows(mMaxRows.intValue());
      if (mQueryTimeout != null)
        pStatement.setQueryTimeout(mQueryTimeout.intValue());
    }
    catch (SQLException | RuntimeException setterExc)
    {
      try { pStatement.close (); } catch (SQLException closeExc) { setterExc.addSuppressed (closeExc); }
      throw setterExc;
    }
  }

  //-------------------------------------
  // These methods implement or override Connection methods and simply
  // delegate to this object's mWrapped Connection.  Most of them check whether
  // this is still valid by calling checkConnectionIntegrity.

  public Statement createStatement ()
    throws SQLException
  {
    checkConnectionIntegrity ();
    // The count is taken after the integrity check but before the driver call. Calls on a detached
    // connection are not counted, while attempts that then fail are counted both here and as
    // errors.
    if (mStats != null)
      mStats.incrementCreateStatementCount ();
    try
    {
      Statement ret = mWrapped.createStatement ();
      // The per-connection limits are applied to every new statement before it is wrapped. If
      // any setter throws, the driver statement is closed, the failure is reported under this
      // method's name and no wrapper is returned.
      applyLimits (ret);
      MonitoredStatement ms =
        new MonitoredStatement (ret, mLog, mStats, mId);
      // The back reference ties the statement wrapper to this connection. The prepareStatement
      // variants do the same.
      ms.setMonitoredConnection (this);
      return ms;
    }
    catch (SQLException exc)
    {
      reportError ("createStatement()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("createStatement()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("createStatement()", e);
      throw e;
    }
  }

  public Statement createStatement (int pResultSetType,
                                    int pResultSetConcurrency)
    throws SQLException
  {
    checkConnectionIntegrity ();
    if (mStats != null)
      mStats.incrementCreateStatementCount ();
    try
    {
      Statement ret = mWrapped.createStatement (pResultSetType,
                                                pResultSetConcurrency);
      applyLimits (ret);
      MonitoredStatement ms =
        new MonitoredStatement (ret, mLog, mStats, mId);
      ms.setMonitoredConnection (this);
      return ms;
    }
    catch (SQLException exc)
    {
      reportError ("createStatement(int, int)", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("createStatement(int, int)", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("createStatement(int, int)", e);
      throw e;
    }
  }

  public PreparedStatement prepareStatement (String pSql)
    throws SQLException
  {
    checkConnectionIntegrity ();
    if (mStats != null)
      mStats.incrementPrepareStatementCount ();
    try
    {
      // At info level the full SQL text is written to the log on every prepare call, before the
      // driver sees it. This happens even if preparation then fails.
      if ((mLog != null) && mLog.isLoggingInfo ())
      {
        mLog.logInfo (mId + ": Connection.prepareStatement(\"" + pSql +
                      "\")");
      }
      PreparedStatement ret = mWrapped.prepareStatement (pSql);
      applyLimits (ret);
      MonitoredPreparedStatement mps =
        new MonitoredPreparedStatement (ret, mLog, mStats, mId, pSql);
      mps.setMonitoredConnection (this);
      return mps;
    }
    catch (SQLException exc)
    {
      reportError ("prepareStatement()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("prepareStatement()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("prepareStatement()", e);
      throw e;
    }
  }
          
  public PreparedStatement prepareStatement (String pSql,
                                             int pResultSetType,
                                             int pResultSetConcurrency)
    throws SQLException
  {
    checkConnectionIntegrity ();
    if (mStats != null)
      mStats.incrementPrepareStatementCount ();
    try
    {
      if ((mLog != null) && mLog.isLoggingInfo ())
      {
        mLog.logInfo (mId + ": Connection.prepareStatement(\"" + pSql +
                      "\", " + pResultSetType + ", " + pResultSetConcurrency +
                      ")");
      }
      PreparedStatement ret = mWrapped.prepareStatement (pSql,
                                                         pResultSetType,
                                                         pResultSetConcurrency);
      applyLimits (ret);
      MonitoredPreparedStatement mps =
        new MonitoredPreparedStatement (ret, mLog, mStats, mId, pSql);
      mps.setMonitoredConnection (this);
      return mps;
    }
    catch (SQLException exc)
    {
      reportError ("prepareStatement(String, int, int)", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("prepareStatement(String, int, int)", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("prepareStatement(String, int, int)", e);
      throw e;
    }
  }

  public CallableStatement prepareCall (String pSql)
    throws SQLException
  {
    checkConnectionIntegrity ();
    if (mStats != null)
      mStats.incrementPrepareCallCount ();
    try
    {
      if ((mLog != null) && mLog.isLoggingInfo ())
      {
        // Only the prepare and commit/rollback/close/setCatalog paths log at info level. Plain
        // createStatement, getters and setters log only on error.
        mLog.logInfo (mId + ": Connection.prepareCall(\"" + pSql + "\")");
      }
      CallableStatement ret = mWrapped.prepareCall (pSql);
      applyLimits (ret);
      // The callable wrapper is returned without setMonitoredConnection, unlike the wrappers from
      // createStatement and prepareStatement. Its constructor gets no SQL text either.
      return new MonitoredCallableStatement (ret, mLog, mStats, mId);
    }
    catch (SQLException exc)
    {
      reportError ("prepareCall()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("prepareCall()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("prepareCall()", e);
      throw e;
    }
  }

  public CallableStatement prepareCall (String pSql,
                                        int pResultSetType,
                                        int pResultSetConcurrency)
    throws SQLException
  {
    checkConnectionIntegrity ();
    if (mStats != null)
      mStats.incrementPrepareCallCount ();
    try
    {
      if ((mLog != null) && mLog.isLoggingInfo ())
      {
        mLog.logInfo (mId + ": Connection.prepareCall(\"" + pSql +
                      "\", " + pResultSetType + ", " + pResultSetConcurrency +
                      ")");
      }
      CallableStatement ret = mWrapped.prepareCall (pSql,
                                                    pResultSetType,
                                                    pResultSetConcurrency);
      applyLimits (ret);
      return new MonitoredCallableStatement (ret, mLog, mStats, mId);
    }
    catch (SQLException exc)
    {
      reportError ("prepareCall(String, int, int)", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("prepareCall(String, int, int)", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("prepareCall(String, int, int)", e);
      throw e;
    }
  }

  public String nativeSQL (String pSql)
    throws SQLException
  {
    // nativeSQL is checked and error-reported, but it updates no statistics counter.
    checkConnectionIntegrity ();

    try
    {
      return mWrapped.nativeSQL (pSql);
    }
    catch (SQLException exc)
    {
      reportError ("nativeSQL()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("nativeSQL()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("nativeSQL()", e);
      throw e;
    }
  }

  public void setAutoCommit (boolean pAutoCommit)
    throws SQLException
  {
    checkConnectionIntegrity ();
    try
    {
      mWrapped.setAutoCommit (pAutoCommit);
    }
    catch (SQLException exc)
    {
      reportError ("setAutoCommit()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("setAutoCommit()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("setAutoCommit()", e);
      throw e;
    }
  }

  public boolean getAutoCommit ()
    throws SQLException
  {
    checkConnectionIntegrity ();
    try
    {
      return mWrapped.getAutoCommit ();
    }
    catch (SQLException exc)
    {
      reportError ("getAutoCommit()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("getAutoCommit()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("getAutoCommit()", e);
      throw e;
    }
  }

  public void commit ()
    throws SQLException
  {
    checkConnectionIntegrity ();
    // The commit is counted before it runs, so a failing commit adds to both the commit count and
    // the error count. rollback() counts the same way.
    if (mStats != null)
      mStats.incrementCommitCount ();
    try
    {
      if ((mLog != null) && mLog.isLoggingInfo ())
      {
        mLog.logInfo (mId + ": Connection.commit()");
      }
      mWrapped.commit ();
    }
    catch (SQLException exc)
    {
      reportError ("commit()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("commit()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("commit()", e);
      throw e;
    }
  }

  public void rollback ()
    throws SQLException
  {
    checkConnectionIntegrity ();
    if (mStats != null)
      mStats.incrementRollbackCount ();
    try
    {
      if ((mLog != null) && mLog.isLoggingInfo ())
      {
        mLog.logInfo (mId + ": Connection.rollback()");
      }
      mWrapped.rollback ();
    }
    catch (SQLException exc)
    {
      reportError ("rollback()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("rollback()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("rollback()", e);
      throw e;
    }
  }

  public void close ()
    throws SQLException
  {
    // Closing an already detached connection fails here with the closed-connection SQLException.
    // That exception is thrown before the try, so it is not counted in the stats or logged through
    // reportError.
    checkConnectionIntegrity ();
    try
    {
      if ((mLog != null) && mLog.isLoggingInfo ())
      {
        mLog.logInfo (mId + ": Connection.close()");
      }
      mWrapped.close ();
      // mRobj is cleared only after the wrapped close succeeds. If close throws, this wrapper
      // stays attached and still passes checkConnectionIntegrity. Once cleared, every checked
      // method, including a second close(), throws the closed-connection SQLException.
      mRobj = null;
    }
    catch (SQLException exc)
    {
      reportError ("close()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("close()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("close()", e);
      throw e;
    }
  }

  public boolean isClosed ()
    throws SQLException
  {
    try
    {
      // If there is a null here either we haven't checked in yet, or
      // we aren't connected to a resource object, either way we're
      // closed.
      if (mRobj == null)
      {
        return true;
      }

      // This is reached only while attached to a ResourceObject. The wrapped connection can still
      // report itself closed on its own, so both conditions count as closed. isClosed skips
      // checkConnectionIntegrity so that asking about a detached wrapper returns true instead of
      // throwing.
      return mWrapped.isClosed ();
    }
    catch (SQLException exc)
    {
      reportError ("isClosed()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("isClosed()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("isClosed()", e);
      throw e;
    }
  }

  public DatabaseMetaData getMetaData ()
    throws SQLException
  {
    checkConnectionIntegrity ();
    try
    {
      DatabaseMetaData ret = mWrapped.getMetaData ();
      return new MonitoredDatabaseMetaData (ret, mLog, mStats, mId);
    }
    catch (SQLException exc)
    {
      reportError ("getMetaData()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("getMetaData()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("getMetaData()", e);
      throw e;
    }
  }

  /**
   * The map is passed through untyped as given. A null or rejected map surfaces as whatever the
   * driver throws, after being reported.
   */
  public void setTypeMap (Map pTypeMap)
    throws SQLException
  {
    checkConnectionIntegrity ();
    try
    {
      mWrapped.setTypeMap (pTypeMap);
    }
    catch (SQLException exc)
    {
      reportError ("setTypeMap()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("setTypeMap()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("setTypeMap()", e);
      throw e;
    }
  }

  public Map getTypeMap ()
    throws SQLException
  {
    checkConnectionIntegrity ();
    try
    {
      return mWrapped.getTypeMap ();
    }
    catch (SQLException exc)
    {
      reportError ("getTypeMap()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("getTypeMap()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("getTypeMap()", e);
      throw e;
    }
  }

  public void setReadOnly (boolean pReadOnly)
    throws SQLException
  {
    checkConnectionIntegrity ();
    try
    {
      mWrapped.setReadOnly (pReadOnly);
    }
    catch (SQLException exc)
    {
      reportError ("setReadOnly()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("setReadOnly()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("setReadOnly()", e);
      throw e;
    }
  }

  public boolean isReadOnly ()
    throws SQLException
  {
    checkConnectionIntegrity ();
    try
    {
      return mWrapped.isReadOnly ();
    }
    catch (SQLException exc)
    {
      reportError ("isReadOnly()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("isReadOnly()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("isReadOnly()", e);
      throw e;
    }
  }

  public void setCatalog (String pCatalog)
    throws SQLException
  {
    checkConnectionIntegrity ();
    try
    {
      if ((mLog != null) && mLog.isLoggingInfo ())
      {
        mLog.logInfo (mId + ": Connection.setCatalog(\"" + pCatalog + "\")");
      }
      mWrapped.setCatalog (pCatalog);
    }
    catch (SQLException exc)
    {
      reportError ("setCatalog()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("setCatalog()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("setCatalog()", e);
      throw e;
    }
  }

  public String getCatalog ()
    throws SQLException
  {
    checkConnectionIntegrity ();
    try
    {
      return mWrapped.getCatalog ();
    }
    catch (SQLException exc)
    {
      reportError ("getCatalog()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("getCatalog()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("getCatalog()", e);
      throw e;
    }
  }

  public void setTransactionIsolation (int pTransactionIsolation)
    throws SQLException
  {
    checkConnectionIntegrity ();
    try
    {
      mWrapped.setTransactionIsolation (pTransactionIsolation);
    }
    catch (SQLException exc)
    {
      reportError ("setTransactionIsolation()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("setTransactionIsolation()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("setTransactionIsolation()", e);
      throw e;
    }
  }

  public int getTransactionIsolation ()
    throws SQLException
  {
    checkConnectionIntegrity ();
    try
    {
      return mWrapped.getTransactionIsolation ();
    }
    catch (SQLException exc)
    {
      reportError ("getTransactionIsolation()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("getTransactionIsolation()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("getTransactionIsolation()", e);
      throw e;
    }
  }

  public SQLWarning getWarnings ()
    throws SQLException
  {
    checkConnectionIntegrity ();
    try
    {
      return mWrapped.getWarnings ();
    }
    catch (SQLException exc)
    {
      reportError ("getWarnings()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("getWarnings()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("getWarnings()", e);
      throw e;
    }
  }

  public void clearWarnings ()
    throws SQLException
  {
    checkConnectionIntegrity ();
    try
    {
      mWrapped.clearWarnings ();
    }
    catch (SQLException exc)
    {
      reportError ("clearWarnings()", exc);
      throw exc;
    }
    catch (RuntimeException re)
    {
      reportError ("clearWarnings()", re);
      throw re;
    }
    catch (Error e)
    {
      reportError ("clearWarnings()", e);
      throw e;
    }
  }


  public void setHoldability(int holdability) throws SQLException {
    // Every method from here down to createStruct, except the two setClientInfo overloads, throws
    // whatever Utils.featureNotSupported supplies. These methods never consult mWrapped or check
    // integrity, so they throw even on an open, attached connection.
    throw Utils.featureNotSupported();
  }

  public int getHoldability() throws SQLException {
    throw Utils.featureNotSupported();
  }

  public Savepoint setSavepoint() throws SQLException {
    throw Utils.featureNotSupported();
  }

  public Savepoint setSavepoint(String name) throws SQLException {
    throw Utils.featureNotSupported();
  }

  public void rollback(Savepoint savepoint) throws SQLException {
    throw Utils.featureNotSupported();
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    throw Utils.featureNotSupported();
  }

  public Statement createStatement(int resultSetType,
                                   int resultSetConcurrency,
                                   int resultSetHoldability)
                            throws SQLException {
    throw Utils.featureNotSupported();
  }

  public PreparedStatement prepareStatement(String sql,
                                            int resultSetType,
                                            int resultSetConcurrency,
                                            int resultSetHoldability)
                                     throws SQLException {
    throw Utils.featureNotSupported();
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    throw Utils.featureNotSupported();
  }

  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    throw Utils.featureNotSupported();
  }

  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    throw Utils.featureNotSupported();
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    throw Utils.featureNotSupported();
  }

  public Clob createClob() throws SQLException {
    throw Utils.featureNotSupported();
  }

  public Blob createBlob() throws SQLException {
    throw Utils.featureNotSupported();
  }

  public NClob createNClob() throws SQLException {
    throw Utils.featureNotSupported();
  }

  public SQLXML createSQLXML() throws SQLException {
    throw Utils.featureNotSupported();
  }

  /**
   * isValid throws like the other unsupported methods; it never returns false. Callers that only
   * need an open check can use isClosed.
   */
  public boolean isValid(int timeout) throws SQLException {
    throw Utils.featureNotSupported();
  }

  public void setClientInfo(final String name,
                            final String value) throws SQLClientInfoException {
    // Client info is silently ignored.
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    // Client info is silently ignored.
  }

  /**
   * Reading client info throws even though setClientInfo accepts values without error. Anything
   * set is therefore never retrievable.
   */
  public String getClientInfo(String name) throws SQLException {
    throw Utils.featureNotSupported();
  }

  public Properties getClientInfo() throws SQLException {
    throw Utils.featureNotSupported();
  }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    throw Utils.featureNotSupported();
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    throw Utils.featureNotSupported();
  }

  /**
   * This checks only this wrapper's own type, never mWrapped. So it is true for Connection and
   * MonitoredConnection and false for any driver-specific interface of the wrapped connection.
   */
  public boolean isWrapperFor(Class<?> pInterface) throws SQLException {
    return pInterface.isInstance(this);
  }

  @SuppressWarnings("unchecked")
  public <T> T unwrap(Class<T> pInterface) throws SQLException {
    // unwrap can only ever return this wrapper itself. The underlying driver connection is
    // reachable only through getWrapped(), which bypasses the integrity check, the stats and the
    // logging.
    if (isWrapperFor(pInterface)) {
      return (T) this;
    }
    // This is reached for any interface this wrapper does not itself implement, even if mWrapped
    // does.
    throw new SQLException("No proxy or receiver found for interface: " + pInterface);
  }

  //-------------------------------------
  // JDBC 4.1 methods, passed to the wrapped connection

  public void setSchema(String pSchema) throws SQLException { checkConnectionIntegrity (); mWrapped.setSchema(pSchema); }
  public String getSchema() throws SQLException { return mWrapped.getSchema(); }
  public void abort(java.util.concurrent.Executor pExecutor) throws SQLException { if (mRobj == null) return; mWrapped.abort(pExecutor); }
  public void setNetworkTimeout(java.util.concurrent.Executor pExecutor, int pMillis) throws SQLException { checkConnectionIntegrity (); mWrapped.setNetworkTimeout(pExecutor, pMillis); }
  public int getNetworkTimeout() throws SQLException { return mWrapped.getNetworkTimeout(); }
}
