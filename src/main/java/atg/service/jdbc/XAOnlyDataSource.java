package atg.service.jdbc;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.resourcepool.ConnectionStats;
import atg.service.resourcepool.ResourceObject;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

/**
 * DataSource that hands out only XA connections. Each one is enlisted in the caller's current
 * transaction, or runs in local mode when there is none. It also keeps datasource-wide statement
 * and transaction counters.
 */
public class XAOnlyDataSource 
  extends GenericService
  implements DataSource, ConnectionEventListener, ConnectionStats {

  //---------------------------------------------------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/XAOnlyDataSource.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /** Fake XA */

  boolean mFakeXA;

  //---------------------------------------------------------------------------
  /** SQL Logging */

  SQLLogging mSQLLog;

  //---------------------------------------------------------------------------
  /** Connection id **/

  int mConnectionId = 0;

  //---------------------------------------------------------------------------
  /** Error Count **/

  int mErrorCount = 0;

  //---------------------------------------------------------------------------
  /** Commit Count **/

  int mCommitCount = 0;

  //---------------------------------------------------------------------------
  /** Rollback Count **/

  int mRollbackCount = 0;

  //---------------------------------------------------------------------------
  /** Create Statement Count **/

  int mCreateStatementCount = 0;

  //---------------------------------------------------------------------------
  /** Prepare Statement Count **/

  int mPrepareStatementCount = 0;

  //---------------------------------------------------------------------------
  /** PrepareCall Count **/

  int mPrepareCallCount = 0;

  //---------------------------------------------------------------------------
  /** Execute Query Count **/

  int mExecuteQueryCount = 0;

  //---------------------------------------------------------------------------
  /** Execute Update Count **/

  int mExecuteUpdateCount = 0;

  //---------------------------------------------------------------------------
  /** Execute Count **/

  int mExecuteCount = 0;

  //---------------------------------------------------------------------------
  /** Get More Results Count **/

  int mGetMoreResultsCount = 0;

  //---------------------------------------------------------------------------
  /** Result Set Row Count **/

  int mResultSetRowCount = 0;


  //---------------------------------------------------------------------------
  // PROPERTY: DataSourceJNDIName
  //---------------------------------------------------------------------------

  String mDataSourceJNDIName;

  public void setDataSourceJNDIName(String pDataSourceJNDIName) {
    mDataSourceJNDIName = pDataSourceJNDIName;
  }

  public String getDataSourceJNDIName() {
    return mDataSourceJNDIName;
  }
  
  //---------------------------------------------------------------------------
  // PROPERTY: DataSourceJNDIEnvironment
  //---------------------------------------------------------------------------

  Properties mDataSourceJNDIEnvironment;

  public void setDataSourceJNDIEnvironment(Properties
					   pDataSourceJNDIEnvironment) {
    mDataSourceJNDIEnvironment = pDataSourceJNDIEnvironment;
  }


  public Properties getDataSourceJNDIEnvironment() {
    return mDataSourceJNDIEnvironment;
  }
  
  //---------------------------------------------------------------------------
  // PROPERTY: DataSource
  //---------------------------------------------------------------------------

  XADataSource mDataSource;

  public void setDataSource(XADataSource pXADataSource) {
    mDataSource = pXADataSource;
  }

  public XADataSource getDataSource() {
    // Lazy lookup. The result is cached only when the lookup yields an XADataSource. A failed
    // lookup returns null and is retried on the next call. A null environment uses the default
    // InitialContext.
    if(mDataSource == null && getDataSourceJNDIName() != null) {
      try {
	Properties env = getDataSourceJNDIEnvironment();
	Context ctx = (env == null) 
	  ? new InitialContext() : new InitialContext(env);
	Object o = ctx.lookup(getDataSourceJNDIName());
	// An object of the wrong type is logged, not cast, and the getter returns null.
	if(o instanceof XADataSource) {
	  mDataSource = (XADataSource)o;
	} else {
	  if(isLoggingError()) {
	    String msg = ResourceConstants.JNDI_DS_LOOKUP_FAILED;
	    Object[] msgArgs = new Object[]{getDataSourceJNDIName()};
	    msg = ResourceConstants.fillInArgs(msg, msgArgs);
	    logError(msg);
	  }
	}
      } catch(NamingException ne) {
	if(isLoggingError()) {
	  logError(ne);
	}
      }
    }
    return mDataSource;
  }

  //---------------------------------------------------------------------------
  // PROPERTY: TransactionManager
  //---------------------------------------------------------------------------

  TransactionManager mTransactionManager;

  public void setTransactionManager(TransactionManager pValue) {
    mTransactionManager = pValue;
  } // setTransactionManager()


  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  } // getTransactionManager()


  public boolean isLoggingSQLInfo() {
    return mLogSQLInfo;
  }

  public void setLoggingSQLInfo(boolean pLogging) {
    mLogSQLInfo = pLogging;
  }

  public boolean isLoggingSQLWarning() {
    return mLogSQLWarning;
  }

  public void setLoggingSQLWarning(boolean pLogging) {
    mLogSQLWarning = pLogging;
  }

  public boolean isLoggingSQLError() {
    return mLogSQLError;
  }

  public void setLoggingSQLError(boolean pLogging) {
    mLogSQLError = pLogging;
  }

  public boolean isLoggingSQLDebug() {
    return mLogSQLDebug;
  }

  public void setLoggingSQLDebug(boolean pLogging) {
    mLogSQLDebug = pLogging;
  }

  // separate levels of logging for SQL log messages, so that these logs
  // can be disabled/enabled discretely

  boolean mLogSQLInfo;
  boolean mLogSQLWarning;
  boolean mLogSQLError;
  boolean mLogSQLDebug;

  //----------------------------------
  // PROPERTY: MaxFieldSize
  //----------------------------------

  Integer mMaxFieldSize = null;

  /**
   * Maximum number of bytes to store any field value that is agnostic to type
   **/

  public Integer getMaxFieldSize() {
    return mMaxFieldSize;
  }

  public void setMaxFieldSize(Integer pMaxFieldSize) {
    // convenience mapping
    if(pMaxFieldSize != null && pMaxFieldSize.intValue() == -1) {
      pMaxFieldSize = null;
    }
    mMaxFieldSize = pMaxFieldSize;
  }

  //----------------------------------
  // PROPERTY: MaxRows
  //----------------------------------

  Integer mMaxRows = null;

  /**
   * Maximum number of rows to return from any query
   **/

  public Integer getMaxRows() {
    return mMaxRows;
  }
  public void setMaxRows(Integer pMaxRows) {
    mMaxRows = pMaxRows;
  }

  //----------------------------------
  // PROPERTY: QueryTimeout
  //----------------------------------

  Integer mQueryTimeout = null;

  /**
   * Maximum time to wait for a query to complete before throwing a
   * SQLException.
   **/

  public Integer getQueryTimeout() {
    return mQueryTimeout;
  }
  public void setQueryTimeout(Integer pQueryTimeout) {
    mQueryTimeout = pQueryTimeout;
  }

  //----------------------------------
  // PROPERTY: InitializingSQL
  //----------------------------------
  
  String[] mInitializingSQL;

  public void setInitializingSQL(String[] pInitializingSQL) {
    mInitializingSQL = pInitializingSQL;
  }

  /**
   * SQL statements run on each newly created connection.
   **/

  public String[] getInitializingSQL() {
    return mInitializingSQL;
  }

  /**
   * enlist before get of JDBC connection
   **/

  boolean mEnlistBeforeGet = false;

  public void setEnlistBeforeGet(boolean pEnlistBeforeGet) {
    mEnlistBeforeGet = pEnlistBeforeGet;
  }

  public boolean isEnlistBeforeGet() {
    return mEnlistBeforeGet;
  }

  /**
   * associative fake xa
   * violates spec to speed up transactions via fakexadatasource 
   **/

  boolean mAssociativeFakeXA = true;

  public void setAssociativeFakeXA(boolean pAssociativeFakeXA) {
    mAssociativeFakeXA = pAssociativeFakeXA;
  }

  public boolean isAssociativeFakeXA() {
    return mAssociativeFakeXA;
  }

  //----------------------------------
  // PROPERTY: LoginTimeout
  //----------------------------------

  /**
   * this is a no-op
   **/

  public void setLoginTimeout(int pLoginTimeout) {
    // is a no-op for now.  is a placeholder
  }

  public int getLoginTimeout() {
    // The login timeout is fixed. The setter discards its argument and this always returns -1.
    return -1;
  }


  //----------------------------------
  // PROPERTY: LogWriter
  //----------------------------------

  PrintWriter mLogWriter;

  public void setLogWriter(PrintWriter pLogWriter) {
    mLogWriter = pLogWriter;
  }
 

  public PrintWriter getLogWriter() {
    return mLogWriter;
  }
 

  //---------------------------------------------------------------------------
  /**
   * startService() of ServiceAdmin interface.
   *
   * @exception ServiceException - Thrown if the service cannot be
   *     started.
   **/

  @Override
  public void doStartService () throws ServiceException {
    // May trigger the JNDI lookup. Startup fails if neither an injected datasource nor the lookup
    // supplies an XADataSource.
    if(getDataSource() == null) {
      String msg = ResourceConstants.JNDI_DS_LOOKUP_FAILED;
      Object[] msgArgs = new Object[]{getDataSourceJNDIName()};
      msg = ResourceConstants.fillInArgs(msg, msgArgs);
      throw new ServiceException(msg);
    }

    // initialize the logging
    mFakeXA = (getDataSource() instanceof FakeXADataSource);
    mSQLLog = new SQLLogging(this);
  } 

  //---------------------------------------------------------------------------
  /**
   * Creates a new pooled XAConnection, runs the initializing SQL on it
   * and attaches connection statistics.
   *
   * @param pUsername the username to connect to the datasource with.
   * @param pPassword the password to connect to the datasource with.
   *
   * @return a pooled XAConnection which can be used in transactions.
   **/

  PooledXAConnection createResource(String pUsername, String pPassword) 
    throws SQLException {
    XAConnection xac = null;
    // A null username selects the no-argument form, and the password is then ignored.
    // getConnection() always takes this path.
    if(pUsername == null) {
      xac = getDataSource().getXAConnection();
    } else {
      xac = getDataSource().getXAConnection(pUsername, pPassword);
    }
    PooledXAConnection pxac = new PooledXAConnection(xac);
    pxac.setConnectionID(generateConnectionId());
    // The resource object wraps the pooled connection itself, so the error handler below can
    // invalidate it.
    pxac.setResourceObject(new ResourceObject().setResource(pxac));
    // INITIALIZATION SQL
    runInitializingSQL(pxac);
    pxac.addConnectionEventListener(this);
    final PooledXAConnection pconn = pxac;
    final ConnectionStats parent = this;
    
    // RECEIVE SQL EVENTS
    ConnectionStats stats = new ConnectionStats() {

      // One error on a connection marks its resource object invalid before the datasource-wide
      // total is raised. All other counters only forward to the parent.
      public void incrementErrorCount() {
	pconn.getResourceObject().setIsValid(false);
	parent.incrementErrorCount();
      }

      public void incrementCommitCount() {
	parent.incrementCommitCount();
      }
      
      public void incrementRollbackCount() {
	parent.incrementRollbackCount();
      }
      
      public void incrementCreateStatementCount() {
	parent.incrementCreateStatementCount();
      }

      public void incrementPrepareStatementCount() {
	parent.incrementPrepareStatementCount();
      }

      public void incrementPrepareCallCount() {
	parent.incrementPrepareCallCount();
      }

      public void incrementExecuteQueryCount() {
	parent.incrementExecuteQueryCount();
      }

      public void incrementExecuteUpdateCount() {
	parent.incrementExecuteUpdateCount();
      }

      public void incrementExecuteCount() {
	parent.incrementExecuteCount();
      }

      public void incrementGetMoreResultsCount() {
	parent.incrementGetMoreResultsCount();
      }

      public void incrementResultSetRowCount() {
	parent.incrementResultSetRowCount();
      }
    };
    pxac.setConnectionStats(stats);
    return pxac;
  }

  //---------------------------------------------------------
  /**
   * Retrieves a connection. A pooled XA connection is obtained, 
   * and finally a monitored connection is created based 
   * on its physical connection.
   *<p>
   * To start with, the transaction is gotten. If in associative
   * (non-spec) mode, try to get a connection already associated
   * with this transaction. If that is not successful, then create
   * a new connection.
   * Once we have a connection, do the following :
   * <ul>
   * <li>If our transaction is still null, indicate that we
   * are in local transaction mode. Only logged if debug
   * logging is enabled.
   * <li>If we are letting this connection re-associate repeatedly
   * with a global transaction, then call the FakeXAConnection 
   * class initialize method to pass along session information
   * not conveyed in the XAConnection. Warning: this is a spec
   * violation of the XA protocol!
   * <li>If there is a transaction, then we can register a 
   * synchronization with it. But only if we are not using the 
   * associative mode.
   * <li>If we are enlisting the resource before we
   * get the connection, then we can do this at this point.
   * <li>If we haven't enlisted the resource yet, and there is 
   * an active transaction, then we enlist the XAResource
   * of this connection with the transaction.
   * <li>Return the monitored connection wrapper.
   * </ul><p>
   * Debug message : "getConnection() : exception is for stacktrace only"
   * <br>
   * Debug message : "starting Connection ... in local transaction mode"
   **/
  
  public Connection getConnection()
    throws SQLException {
    return this.getConnection (null, null);
  }

  public Connection getConnection(String pUsername, String pPassword)
    throws SQLException {
    if(isLoggingDebug()) {
      logDebug("getConnection() : exception is for stacktrace only : Thread=" 
	       + Thread.currentThread().getName(), new SQLException());
    }
    boolean checkoutSuccess = false;
    PooledXAConnection pxac = null;
    boolean resourceEnlisted = false;
    boolean synchronizationRegistered = false;
    boolean associativeFakeXA = isAssociativeFakeXA();

    // Associative mode takes effect only when the underlying datasource is a FakeXADataSource.
    // With any other XADataSource the property is ignored and every call creates a new connection.
    associativeFakeXA = associativeFakeXA && mFakeXA;
       
    try {
      Transaction t = getTransactionManager().getTransaction();
      // Looks for a connection already tied to this transaction and user. When t is null or
      // nothing matches, pxac stays null and a new connection is created below. The transaction is
      // then stored on the connection so later lookups and connectionClosed can find it.
      if(associativeFakeXA) {
	pxac = ((FakeXADataSource)getDataSource()).
	  getAssociatedConnection(t, pUsername);
      }
      if(pxac == null) {
	pxac = createResource(pUsername, pPassword);
      }
      
      // must set tx into object explicitly so the datasource can
      // find the associated connection for subsequent calls

      pxac.setTransaction(t);

      if(t == null && isLoggingDebug()) {
	logDebug("starting Connection " + pxac.getConnectionID()
		 + " in local transaction mode");
      }

      if(associativeFakeXA && (t != null)) {
	((FakeXAConnection)pxac.mXAConnection).
	  initialize(null, pxac, t);
      }

      // Every checkout resets the resource's mode flag and back reference. A reused associative
      // connection then carries the settings of the latest checkout.
      if(mFakeXA) {
	FakeXAResource fxar = 
	  (FakeXAResource)pxac.getXAResource();
	fxar.mAssociativeFakeXA = associativeFakeXA;
	fxar.mPooledXAConnection = pxac;
      }

      // Associative connections get no synchronization here. For the others, the synchronization
      // is given the XAConnection. That is why the failure path below leaves the connection open
      // once this flag is true.
      if(t != null && !associativeFakeXA) {
	// register a synchronization for this connection with the transaction
	t.registerSynchronization(new XAOnlySynchronization(pxac.mXAConnection, this));
	synchronizationRegistered = true;
      }
      // Decides whether enlistment happens before the physical connection is taken from pxac.
      // Otherwise it happens at the block after the wrapper is built. resourceEnlisted makes sure
      // only one of the two blocks runs.
      if(isEnlistBeforeGet() && t != null) {
	XAResource xar = pxac.getXAResource();
	boolean success = false;
	if(associativeFakeXA) {
	  // In associative mode only the first checkout within a transaction calls enlistResource;
	  // later checkouts only raise mEnlistCount. For example, three getConnection calls in one
	  // transaction enlist once and leave the count at 3. connectionClosed mirrors this and
	  // delists only when the count is back at 1.
	  if(((FakeXAResource)xar).mEnlistCount == 0) {
	    success = t.enlistResource(xar);
	    if(isLoggingDebug()) {
	      logDebug("FakeXA ENLIST : connection id " 
		       + pxac.getConnectionID() 
		       + " : starting enlist count = "
		       + ((FakeXAResource)xar).mEnlistCount
		       + " : ENLIST CALLED success = " + success
		       + " : XAResource = " + xar);
	    }
	  } else if(isLoggingDebug()) {
	    logDebug("FakeXA ENLIST : connection id " 
		     + pxac.getConnectionID() 
		     + " : starting enlist count = "
		     + ((FakeXAResource)xar).mEnlistCount
		     + " : ENLIST SKIPPED"
		     + " : XAResource = " + xar);
	  }
	  ((FakeXAResource)xar).mEnlistCount++;
	} else {
	  success = t.enlistResource(xar);
	}
	// Marked as enlisted even when enlistResource returned false, or when the associative path
	// only bumped the count. This stops the second block from enlisting again.
	resourceEnlisted = true;
      }

      // at this point we have a pooled connection.  we will get 
      // the underlying physical connection from this pooled 
      // connection and wrap it
      XAOnlyMonitoredConnection mc =
	new XAOnlyMonitoredConnection(pxac, 
				   pxac.getConnection(), 
				   mSQLLog,
				   pxac.getConnectionStats(),
				   pxac.getConnectionID(),
				   getMaxFieldSize(),
				   getMaxRows(),
				   getQueryTimeout());
      
      if(resourceEnlisted == false && t != null) {
	XAResource xar = pxac.getXAResource();
	boolean success = false;
	if(associativeFakeXA) {
	  if(((FakeXAResource)xar).mEnlistCount == 0) {
	    success = t.enlistResource(xar);
	    if(isLoggingDebug()) {
	      logDebug("FakeXA ENLIST : connection id " 
		       + pxac.getConnectionID() 
		       + " : starting enlist count = "
		       + ((FakeXAResource)xar).mEnlistCount
		       + " : ENLIST CALLED success = " + success
		       + " : XAResource = " + xar);
	    }
	  } else if(isLoggingDebug()) {
	    logDebug("FakeXA ENLIST : connection id " 
		     + pxac.getConnectionID() 
		     + " : starting enlist count = "
		     + ((FakeXAResource)xar).mEnlistCount
		     + " : ENLIST SKIPPED"
		     + " : XAResource = " + xar);
	  }
	  ((FakeXAResource)xar).mEnlistCount++;
	} else {
	  success = t.enlistResource(xar);
	}
      }

      // Set only after every enlist and wrap step has succeeded. Any exception before this line,
      // including ones not caught here, triggers the cleanup in finally.
      checkoutSuccess = true;

      return mc;
    } catch(SystemException se) {
      if(isLoggingDebug()) {
	logDebug(se);
      }
      throw new SQLException(se.toString());
    } catch(RollbackException rbe) {
      if(isLoggingDebug()) {
	logDebug(rbe);
      }
      // A rollback is reported as its own exception type. Callers can then tell a rolled-back
      // transaction apart from other failures.
      throw new SQLTransactionRollbackException(rbe);
    } catch(IllegalStateException ise) {
      if(isLoggingDebug()) {
	logDebug(ise);
      }
      throw new SQLException(ise.toString());
    } finally {
      // Undoes a checkout that failed after a connection was obtained. A fake connection is
      // uninitialized. The physical connection is closed only if no synchronization holds it yet.
      if(checkoutSuccess == false && pxac != null) {
	if(mFakeXA) {
	  ((FakeXAConnection)pxac.mXAConnection).uninitialize();
	}
	try {
	  // close the connection if no synchronization has been registered
	  if (!synchronizationRegistered)
		  pxac.mXAConnection.close();
	} catch(SQLException sqle2) {
	  if(isLoggingError()) {
	    logError(sqle2);
	  }
	}
      }
    }
  }

  //---------------------------------------------------------
  /**
   * Implementation of javax.sql.ConnectionEventListener interface. 
   *<p>
   * The handling of a connection close event is done with the following steps :
   * <ul>
   * <li> If this is a transactional connection, delist this connection from
   * the transaction. Exceptions raised while delisting are logged.
   * <li> If this is not a transactional connection, attempt to close up the underlying
   * physical connection from which this pooled connection proxy wraps.
   * </ul>
   **/
  
  public void connectionClosed(ConnectionEvent pEvent) {
    // The only listener registration is in createResource, so every event source here is a
    // PooledXAConnection.
    PooledXAConnection pxac = (PooledXAConnection)pEvent.getSource();
    boolean success = false;
    try {
      // The transaction was stored at checkout. A transactional connection is only delisted here
      // and is not closed by this method.
      if(pxac.getTransaction() != null) {
	Transaction t = pxac.getTransaction();
	XAResource xar = pxac.getXAResource();
	// Associative handling is decided by the flag copied onto the resource at checkout, not by the
	// current isAssociativeFakeXA setting. A change to the property therefore does not affect
	// connections already handed out.
	if(mFakeXA && ((FakeXAResource)xar).mAssociativeFakeXA) {
	  // The count is read before it is decremented, so the delist happens on the close that takes
	  // it from 1 to 0. With three open checkouts that is the third close. Earlier closes only
	  // decrement.
	  if(((FakeXAResource)xar).mEnlistCount == 1) {
	    success = t.delistResource(xar, XAResource.TMSUCCESS);
	    if(isLoggingDebug()) {
	      logDebug("FakeXA DELIST : connection id " 
		       + pxac.getConnectionID() 
		       + " : starting enlist count = "
		       + ((FakeXAResource)xar).mEnlistCount
		       + " : DELIST CALLED success = " + success
		       + " : XAResource = " + xar);
	    }
	  } else if(isLoggingDebug()) {
	    logDebug("FakeXA DELIST : connection id " 
		     + pxac.getConnectionID() 
		     + " : starting enlist count = "
		     + ((FakeXAResource)xar).mEnlistCount
		     + " : DELIST SKIPPED"
		     + " : XAResource = " + xar);
	  }
	  ((FakeXAResource)xar).mEnlistCount--;
	} else {
	  success = t.delistResource(xar, XAResource.TMSUCCESS);
	}
      }
    } catch(IllegalStateException ise) {
      if(isLoggingError()) {
	logError(ise);
      }    
    } catch(Exception e) {
      if(isLoggingError()) {
	logError(e);
      }
    }  finally {
      // In local mode the physical connection is closed on every close event. Commit or rollback
      // is left to the caller.
      if(pxac.getTransaction() == null) {
	// no transaction, therefore assumed commit / rollback manually done
	try {
	  pxac.mXAConnection.close();
	} catch(SQLException sqle) {
	  if(isLoggingError()) {
	    logError(sqle);
	  }
	}
      }
    }
  }

  //---------------------------------------------------------
  /**
   * Implementation of javax.sql.ConnectionEventListener interface. 
   * The handling of a connection error event is done with the following steps :
   * <ul>
   * <li> nothing.  these errors will already have been detected via the errors logged
   * </ul>
   **/
  
  public void connectionErrorOccurred(ConnectionEvent pEvent) {

    //-------------------------------------------------------------------------
    // jdbc 3.0 interface - these are handled by clients of this
    // code

  }  

  //---------------------------------------------------------
  /**
   * Increments the error count.
   */
  public void incrementErrorCount() {
    // Connections from many threads report here, so each increment locks on this. The counters are
    // ints and wrap to negative after Integer.MAX_VALUE.
    synchronized(this) {
      mErrorCount++;
    }
  }

  public int getErrorCount() {
    return mErrorCount;
  }

  //---------------------------------------------------------
  /**
   * Increments the commit count.
   */
  public void incrementCommitCount() {
    synchronized(this) {
      mCommitCount++;
    }
  }

  public int getCommitCount() {
    return mCommitCount;
  }

  //---------------------------------------------------------
  /**
   * Increments the rollback count.
   */
  public void incrementRollbackCount() {
    synchronized(this) {
      mRollbackCount++;
    }
  }

  public int getRollbackCount() {
    return mRollbackCount;
  }

  //---------------------------------------------------------
  /**
   * Increments the create statement count.
   */
  public void incrementCreateStatementCount() {
    synchronized(this) {
      mCreateStatementCount++;
    }
  }

  public int getCreateStatementCount() {
    return mCreateStatementCount;
  }

  //---------------------------------------------------------
  /**
   * Increments the prepare statement count.
   */
  public void incrementPrepareStatementCount() {
    synchronized(this) {
      mPrepareStatementCount++;
    }
  }

  public int getPrepareStatementCount() {
    return mPrepareStatementCount;
  }

  //---------------------------------------------------------
  /**
   * Increments the prepare call count.
   */
  public void incrementPrepareCallCount() {
    synchronized(this) {
      mPrepareCallCount++;
    }
  }

  public int getPrepareCallCount() {
    return mPrepareCallCount;
  }

  //---------------------------------------------------------
  /**
   * Increments the execute query count.
   */
  public void incrementExecuteQueryCount() {
    synchronized(this) {
      mExecuteQueryCount++;
    }
  }

  public int getExecuteQueryCount() {
    return mExecuteQueryCount;
  }

  //---------------------------------------------------------
  /**
   * Increments the execute update count.
   */
  public void incrementExecuteUpdateCount() {
    synchronized(this) {
      mExecuteUpdateCount++;
    }
  }

  public int getExecuteUpdateCount() {
    return mExecuteUpdateCount;
  }

  //---------------------------------------------------------
  /**
   * Increments the execute count.
   */
  public void incrementExecuteCount() {
    synchronized(this) {
      mExecuteCount++;
    }
  }

  public int getExecuteCount() {
    return mExecuteCount;
  }

  //---------------------------------------------------------
  /**
   * Increments the get more results count.
   */
  public void incrementGetMoreResultsCount() {
    synchronized(this) {
      mGetMoreResultsCount++;
    }
  }

  public int getGetMoreResultsCount() {
    return mGetMoreResultsCount;
  }

  //---------------------------------------------------------
  /**
   * Increments the result set row count.
   */
  public void incrementResultSetRowCount() {
    synchronized(this) {
      mResultSetRowCount++;
    }
  }

  public int getResultSetRowCount() {
    return mResultSetRowCount;
  }

  //---------------------------------------------------------
  /**
   * generates an identifier for a connection 
   **/

  synchronized String 
  generateConnectionId()
  {  
    // Produces Connection-0, Connection-1 and so on. The method is synchronized so concurrent
    // creates never share a number. After Integer.MAX_VALUE the counter wraps to negative values.
    StringBuffer b = new StringBuffer();
    
    b.append("Connection");
    b.append("-");
    b.append(mConnectionId++);

    return b.toString();
  }

  //---------------------------------------------------------
  /**
   * run initializing SQL for each connection
   **/

  void 
  runInitializingSQL(PooledXAConnection pConnection)
    throws SQLException
  {
    // RUN INITIALIZING SQL ON EACH NEWLY CREATED CONNECTION
    if(mInitializingSQL != null && mInitializingSQL.length > 0) { 
      TransactionDemarcation td = new TransactionDemarcation();
      Transaction t = null;
      boolean resourceEnlisted = false;
      try {
	try {
	  td.begin(getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
	  t = getTransactionManager().getTransaction();
	  Connection c = null;
	  // Mirrors the enlist-before-get ordering used by getConnection, so initialization follows
	  // the same sequence as normal checkouts.
	  if(isEnlistBeforeGet()) {
	    t.enlistResource(pConnection.getXAResource());
	    resourceEnlisted = true;
	    c = pConnection.getConnection();
	  } else {
	    c = pConnection.getConnection();
	    t.enlistResource(pConnection.getXAResource());
	    resourceEnlisted = true;
	  }
	  Statement s = null;
	  try {
	    s = c.createStatement();
	    for(int i=0;i<mInitializingSQL.length;i++) {
	      s.execute(mInitializingSQL[i]);
	    }          
	  } finally {
	    if(s != null) {
	      s.close();
	    }
	  }
	} finally {
	  // Delists only if the enlist got that far. A failed delist is logged, not thrown, so
	  // td.end() still runs.
	  if(resourceEnlisted) {
	    try {
	      // must delist the connection from us...for repooling (especially)!
	      t.delistResource(pConnection.getXAResource(), 
			       XAResource.TMSUCCESS);
	    } catch(Exception e) {
	      // an exception at this point is only logged
	      if(isLoggingError()) {
		logError(e);
	      }
	    }
	  }
	  td.end();
	}
      } catch(SystemException se) {
	if(isLoggingError()) {
	  logError(se);
	}
      } catch(RollbackException rbe) {
	if(isLoggingError()) {
	  logError(rbe);
	}
      } catch(TransactionDemarcationException tde) {
	if(isLoggingError()) {
	  logError(tde);
	}
      }
    }
  }
  
  //---------------------------------------------------------
  //---------------------------------------------------------
  public class SQLLogging
    implements ApplicationLogging
  {
    /**
     * Messages go to the outer service's log methods, but the level checks read the separate SQL
     * flags. For example, isLoggingError here reads mLogSQLError, not the service's own error
     * flag.
     */
    XAOnlyDataSource mLog;
    
    //-------------------------------------
    public SQLLogging(XAOnlyDataSource pLog)
    { mLog = pLog; }
    
    //-------------------------------------
    public boolean isLoggingInfo()
    { return mLog.isLoggingSQLInfo(); }

    public void setLoggingInfo(boolean pLogging)
    { mLog.setLoggingSQLInfo(pLogging); }
    
    //-------------------------------------
    public boolean isLoggingWarning()
    { return mLog.isLoggingSQLWarning(); }
    
    public void setLoggingWarning(boolean pLogging)
    { mLog.setLoggingSQLWarning(pLogging); }
    
    //-------------------------------------
    public boolean isLoggingError()
    { return mLog.isLoggingSQLError(); }
    
    public void setLoggingError(boolean pLogging)
    { mLog.setLoggingSQLError(pLogging); }
    
    //-------------------------------------
    public boolean isLoggingDebug()
    { return mLog.isLoggingSQLDebug(); }
    
    public void setLoggingDebug(boolean pLogging)
    { mLog.setLoggingSQLDebug(pLogging); }
    
    //-------------------------------------
    public void logInfo(String pMessage)
    { mLog.logInfo(pMessage); }

    public void logInfo(Throwable pThrowable)
    { mLog.logInfo(pThrowable); }

    public void logInfo(String pMessage, Throwable pThrowable)
    { mLog.logInfo(pMessage, pThrowable); }
    
    //-------------------------------------
    public void logWarning(String pMessage)
    { mLog.logWarning(pMessage); }

    public void logWarning(Throwable pThrowable)
    { mLog.logWarning(pThrowable); }

    public void logWarning(String pMessage, Throwable pThrowable)
    { mLog.logWarning(pMessage, pThrowable); }
    
    //-------------------------------------
    public void logError(String pMessage)
    { mLog.logError(pMessage); }

    public void logError(Throwable pThrowable)
    { mLog.logError(pThrowable); }

    public void logError(String pMessage, Throwable pThrowable)
    { mLog.logError(pMessage, pThrowable); }
    
    //-------------------------------------
    public void logDebug(String pMessage)
    { mLog.logDebug(pMessage); }
    
    public void logDebug(Throwable pThrowable)
    { mLog.logDebug(pThrowable); }

    public void logDebug(String pMessage, Throwable pThrowable)
    { mLog.logDebug(pMessage, pThrowable); }
  }

  //----------------------------------
  // JDBC 4.0 support
  //----------------------------------

  public <T> T unwrap(Class<T> pInterface) 
    throws SQLException {
    T retValue = null;
    // Only this object itself is checked. The underlying XADataSource is never unwrapped or
    // consulted.
    if(isWrapperFor(pInterface)) {
      retValue = (T) this;
    } else {
      throw new SQLException("No proxy or receiver found for interface: " 
			     + pInterface);
    }
    return retValue;
  }

  public boolean isWrapperFor(Class<?> pInterface)
    throws SQLException {
    boolean retValue = false;
    if(pInterface.isInstance(this)) {
      retValue = true;
    }
    return retValue;
  }

  //-------------------------------------
  // JDBC 4.1: this data source logs through its own logging, not java.util.logging

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }
}
