package atg.service.jdbc;

import atg.nucleus.DynamoEnv;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.resourcepool.ConnectionStats;
import atg.service.resourcepool.ResourceObject;
import atg.service.resourcepool.ResourcePool;
import atg.service.resourcepool.ResourcePoolException;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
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
 * This class implements javax.sql.DataSource and provides
 * pools of javax.sql.XAConnection objects.  Connections obtained
 * by calling getConnection() are pooled connections.
 * <p>This service uses a DataSource implementing the javax.sql.XADataSource
 * interface to manufacture XAConnection instances.  The DataSource is specified
 * either in configuration by setting the dataSource property, or by the
 * dataSourceJNDIName property.  To use the JNDI name property, the named object
 * must be available in the JNDI environment and implement the
 * javax.sql.XADataSource interface.
 */
public class MonitoredDataSource
  extends ResourcePool 
  implements DataSource,
	     ConnectionEventListener,
	     ConnectionStats,
             DataSourceShutdownSender
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/MonitoredDataSource.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------

  boolean mFakeXA;
  /**
   * This is created in doStartService, so it is null until the service starts.
   */
  SQLLogging mSQLLog;

  int mConnectionId = 0;
 
  int mErrorCount = 0;
  int mCommitCount = 0;
  int mRollbackCount = 0;
  int mCreateStatementCount = 0;
  int mPrepareStatementCount = 0;
  int mPrepareCallCount = 0;
  int mExecuteQueryCount = 0;
  int mExecuteUpdateCount = 0;
  int mExecuteCount = 0;
  int mGetMoreResultsCount = 0;
  int mResultSetRowCount = 0;

  /**
   * The listener list is created lazily and stays null while nobody has registered.
   */
  List mShutdownListeners;

  String mDataSourceJNDIName;
  Properties mDataSourceJNDIEnvironment; 
  
  XADataSource mDataSource;

  TransactionManager mTransactionManager;

  boolean mLogSQLInfo;
  boolean mLogSQLWarning;
  boolean mLogSQLError;
  boolean mLogSQLDebug = false;

  //-------------------------------------
  /**
   * JNDI name under which the XADataSource is looked up when no
   * DataSource has been set directly.
   * 
   * @param pDataSourceJNDIName Name of the XADataSource object that provides
   * connections to the physical data source.
   * 
   * @see #setDataSourceJNDIEnvironment
   * @see #getDataSourceJNDIEnvironment
   */
  public void setDataSourceJNDIName (String pDataSourceJNDIName)
  {
    mDataSourceJNDIName = pDataSourceJNDIName;
  }

  /**
   * @see #setDataSourceJNDIName
   */
  public String getDataSourceJNDIName ()
  {
    return mDataSourceJNDIName;
  }

  //-------------------------------------
  /**
   * Sets the environment for creating the initial JNDI context. If set to null,
   * the default configuration will be used through no-argument
   * <code>new InitialContext()</code> constructor.
   * 
   * This property makes sense only when DataSource service uses
   * JNDI to lookup the DataSource object (this is when <code>dataSourceJNDIName</code>
   * property is set).
   * 
   * @see #setDataSourceJNDIName
   * @see #getDataSourceJNDIName
   */
  public void setDataSourceJNDIEnvironment (Properties pDataSourceJNDIEnvironment)
  {
    mDataSourceJNDIEnvironment = pDataSourceJNDIEnvironment;
  }
  
  /**
   * @see #setDataSourceJNDIEnvironment
   */
  public Properties getDataSourceJNDIEnvironment ()
  {
    return mDataSourceJNDIEnvironment;
  }

  //-------------------------------------
  /**
   * This property can be used to embed in this component an existing
   * DataSource.
   * 
   * @param pXADataSource
   */
  public void setDataSource(XADataSource pXADataSource)
  {
    mDataSource = pXADataSource;
  }

  /**
   * @see #setDataSource
   */
  public XADataSource getDataSource()
  {
    // The DataSource is looked up through JNDI only if none was set directly, and the result is
    // cached only if it implements XADataSource. After a failed or mistyped lookup, every call
    // repeats the lookup and logs again.
    if ( (mDataSource == null) && 
         (getDataSourceJNDIName() != null) )
    {
      try
      {
        Properties env = getDataSourceJNDIEnvironment();
        // A null environment uses the default InitialContext configuration.
        Context ctx = 
          (env == null)
          ? new InitialContext()
          : new InitialContext(env);
        Object o = ctx.lookup(getDataSourceJNDIName());
        if (o instanceof XADataSource)
          mDataSource = (XADataSource) o;
        else
          if (isLoggingError())
          {
            String msg = ResourceConstants.JNDI_DS_LOOKUP_FAILED;
            Object [] msgArgs = {getDataSourceJNDIName()};
            msg = ResourceConstants.fillInArgs(msg,msgArgs);
            logError(msg);
          }
      }
      catch  (NamingException ne)
      {
        if (isLoggingError())
          logError(ne);
      }
    }

    return mDataSource;
  }

  //--------------------------------------
  /**
   * Set the transaction manager.
   **/
  public void setTransactionManager(TransactionManager pValue)
  { mTransactionManager = pValue; }

  /**
   * Get the transaction manager.
   **/
  public TransactionManager getTransactionManager()
  { return mTransactionManager; }
  
  //---------------------------------------------------------------------------

  /**
   * get the value of the log SQL info property.
   */
  public boolean isLoggingSQLInfo()
  { return mLogSQLInfo; }

  //---------------------------------------------------------------------------

  /**
   * set the value of the log SQL info property.
   */
  public void setLoggingSQLInfo
    (boolean pLogging)
  { mLogSQLInfo = pLogging; }

  //---------------------------------------------------------------------------

  /**
   * get the value of the log SQL warning property.
   */
  public boolean isLoggingSQLWarning()
  { return mLogSQLWarning; }

  //---------------------------------------------------------------------------

  /**
   * set the value of the log SQL warning property.
   */
  public void setLoggingSQLWarning
    (boolean pLogging)
  { mLogSQLWarning = pLogging; }

  //---------------------------------------------------------------------------

  /**
   * get the value of the log SQL error property.
   */
  public boolean isLoggingSQLError()
  { return mLogSQLError; }

  //---------------------------------------------------------------------------

  /**
   * set the value of the log SQL error property.
   */
  public void setLoggingSQLError
    (boolean pLogging)
  { mLogSQLError = pLogging; }

  //---------------------------------------------------------------------------

  /**
   * get the value of the log SQL debug property.
   */
  public boolean isLoggingSQLDebug()
  { return mLogSQLDebug; }

  //---------------------------------------------------------------------------

  /**
   * set the value of the log SQL debug property.
   */
  public void setLoggingSQLDebug
    (boolean pLogging)
  { mLogSQLDebug = pLogging; }

  //-------------------------------------
  Integer mMaxFieldSize = null;

  /**
   * Returns the max field size for the connection
   */
  public Integer getMaxFieldSize() { return mMaxFieldSize; }

  /**
   * <p>Set to null or -1 if you want connections to have no field size limit;
   * -1 is stored as null.
   * Set to an integer to override the default value of the base statement object.</p>
   *
   */
  public void setMaxFieldSize(Integer pMaxFieldSize) { 
    // -1 and null both mean no limit. Other negative values are stored as given.
    if((pMaxFieldSize != null) && (pMaxFieldSize.intValue() == -1)){
      pMaxFieldSize = null;
    }
    mMaxFieldSize = pMaxFieldSize; 
  }
  
  //-------------------------------------
  Integer mMaxRows = null;
  /**
   * Returns the max rows for the connection
   */
  public Integer getMaxRows() { return mMaxRows; }

  /**
   * <p>Set to null if you want connections to have no row limit.
   *Set to an integer if you want this connection to override the default value of the base statement object.</p>
   *
   */
  public void setMaxRows(Integer pMaxRows) { mMaxRows = pMaxRows; }
  //-------------------------------------
  /**
   * Property: queryTimeout
   */
  Integer mQueryTimeout = null;
  /**
   * These statements run on every new physical connection, in array order.
   */
  String mInitializingSQL[];

  /**
   * Returns the query time out
   */
  public Integer getQueryTimeout() { return mQueryTimeout; }

  /**
   * <p>Set to null if you want connections to have no query time out.
   * Set to an integer if you want this connection to override the default value of the base statement object.</p>
   */
  public void setQueryTimeout(Integer pQueryTimeout) { mQueryTimeout = pQueryTimeout; }

  /**
   * Sets an array of initializing SQL statements. These statements
   * will be run over each new connection before it is placed in the pool.
   */
  public void setInitializingSQL(String pInitializingSQL[]) { mInitializingSQL = pInitializingSQL; }
  
  public String [] getInitializingSQL() { return mInitializingSQL; }

  /** 
   * Configuration parameter that indicates whether to enlist the 
   * database connection with the current transaction before the connection
   * wrapper is constructed, rather than after.
   */

  boolean  mEnlistBeforeGet = false;
  /** 
   * Configuration parameter that indicates whether checkout and checkin
   * debug messages are logged together with a stack trace.
   */

  boolean mLogDebugStacktrace;

  /**
   * Configuration parameter that indicates if creation stack trace will be
   * available in admin pages, to aid query profiling and debugging.
   */
  boolean mDebugActiveQuery;
  
  public void setEnlistBeforeGet(boolean pEnlistBeforeGet) {mEnlistBeforeGet = pEnlistBeforeGet; }

  public boolean isEnlistBeforeGet() {return  mEnlistBeforeGet; }

  public void setLogDebugStacktrace(boolean pLogDebugStacktrace) {mLogDebugStacktrace = pLogDebugStacktrace; }

  public boolean isLogDebugStacktrace() {return  mLogDebugStacktrace; }

  public void setDebugActiveQuery(boolean pDebugActiveQuery) {mDebugActiveQuery = pDebugActiveQuery; }

  public boolean isDebugActiveQuery() {return  mDebugActiveQuery; }
  
  PrintWriter mLogWriter;
  
  /**
   * Sets login timeout
   */

  public void setLoginTimeout(int pLoginTimeout) { setCheckoutBlockTime(1000 * pLoginTimeout); }
  
  /**
   * The conversion back truncates, so 1500 ms reads as 1 second.
   */
  public int getLoginTimeout() { return (int)(getCheckoutBlockTime() / 1000); }
    
  //-------------------------------------
  /**
   * Sets the log writer for this DataSource 
   */
  
  public void setLogWriter (PrintWriter pLogWriter)
  {
    mLogWriter = pLogWriter;
  }
  //-------------------------------------
  /**
   * Returns the log writer 
   */
  public PrintWriter getLogWriter ()
  {
    return mLogWriter;
  }  

  private DataSourceInfoCache mDataSourceInfoCache;
  private boolean mDisableDataSourceInfo;

  public void setDataSourceInfoCache(DataSourceInfoCache pDataSourceInfoCache)
  {
    mDataSourceInfoCache = pDataSourceInfoCache;
  }

  public DataSourceInfoCache getDataSourceInfoCache()
  {
    return mDataSourceInfoCache;
  }

  /**
   * This property allows the DataSourceInfoCache to be disabled.
   */
  public void setDisableDataSourceInfo(boolean pDisableDataSourceInfo)
  {
    mDisableDataSourceInfo = pDisableDataSourceInfo;
  }

  public boolean isDisableDataSourceInfo()
  {
    return mDisableDataSourceInfo;
  }

  /**
   * Returns the datasource's connection info as provided by the
   * DataSourceInfoCache. Returns null if there is no datasource,
   * the info is disabled, or no DataSourceInfoCache can be resolved.
   */
  public synchronized String getDataSourceConnectionInfo()
  {
    // The info cache is resolved by name on first use and kept once found. The method is
    // synchronized so that this lazy resolution happens once.
    if(getDataSource()==null || isDisableDataSourceInfo())
      return null;

    if (mDataSourceInfoCache==null)
    {
      mDataSourceInfoCache = (DataSourceInfoCache)
      resolveName("/atg/dynamo/service/jdbc/DataSourceInfoCache");
    }

    if(mDataSourceInfoCache==null)
      return null;
    else
      return mDataSourceInfoCache.getDataSourceConnectionInfo(this);
  }
  
  //---------------------------------------------------------------------------
  /**
   * <code>doStartService</code> implementation.
   **/

  public void doStartService()
    throws atg.nucleus.ServiceException
  {
    // When avoiding database access, this returns before the DataSource lookup and before the pool
    // starts, so mSQLLog stays null.
    if(DynamoEnv.isAvoidingDatabaseAccess()) {
      return;
    }
    // Null means there is no dataSource and no JNDI name, or the lookup failed. Startup fails with
    // a ServiceException.
    if (getDataSource() == null) {
      String msg = ResourceConstants.JNDI_DS_LOOKUP_FAILED;
      Object [] msgArgs = {getDataSourceJNDIName()};
      msg = ResourceConstants.fillInArgs(msg,msgArgs);
      throw new atg.nucleus.ServiceException(msg);
    }

    // The FakeXA mode is decided once at start from the DataSource's type. Every later FakeXA
    // branch depends on this flag.
    mFakeXA = (getDataSource() instanceof atg.service.jdbc.FakeXADataSource);

    mSQLLog = new SQLLogging (this);

    // Start the super class.
    super.doStartService();

    // A pool left disabled by the inherited start is only logged. The service start itself does
    // not fail.
    if (isEnabled() == false) {
      if (isLoggingError())
        {
          String msg = ResourceConstants.POOL_FAILED_INITIALIZATION;
          logError(msg);
        }
    }
  }

  //-------------------------------------
  public void doStopService()
    throws ServiceException
  {
    // Shutdown listeners are notified before the pool itself is stopped.
    fireShutdownEvent();
    super.doStopService();
  }

  //---------------------------------------------------------------------------
  /**
   * Override of inherited method.
   * Calls getXAConnection() on the configured XADataSource object.
   */

  public Object createResource()
    throws ResourcePoolException
  {
    XAConnection xac = null;

    try
      {
	xac = getDataSource().getXAConnection();

	// Wrap that connection.
	PooledXAConnection pxac = new PooledXAConnection(xac);
	// Ids come from a per-data-source counter, for example "Connection-0", then "Connection-1".
	pxac.setConnectionID (generateConnectionId());
	// The initializing SQL runs before the connection joins the pool. If it fails, the catch below
	// closes the physical connection and the pool gets a ResourcePoolException.
	runInitializingSQL (pxac);
      
	// Register as a connection event listener.
	pxac.addConnectionEventListener(this);

	// Setup for statistics gathering.

        final PooledXAConnection  pconn = pxac;
        // Each connection's statistics are passed on to this data source's synchronized counters,
        // so the counts are totals across all pooled connections.
        final ConnectionStats parent = this;

	ConnectionStats stats = 
	  new ConnectionStats() {
                public void incrementErrorCount() {
                  // Any statement error marks the pooled resource invalid, so
                  // verifyResourceValidity reports false for it from then on.
                  pconn.getResourceObject().setIsValid(false);
                  parent.incrementErrorCount();
                }
                public void incrementCommitCount() { parent.incrementCommitCount(); }
                public void incrementRollbackCount() { parent.incrementRollbackCount(); }
                public void incrementCreateStatementCount() { parent.incrementCreateStatementCount(); }
                public void incrementPrepareStatementCount() { parent.incrementPrepareStatementCount(); }
                public void incrementPrepareCallCount() { parent.incrementPrepareCallCount(); }
                public void incrementExecuteQueryCount() { parent.incrementExecuteQueryCount(); }
                public void incrementExecuteUpdateCount() { parent.incrementExecuteUpdateCount(); }
                public void incrementExecuteCount() { parent.incrementExecuteCount(); }
                public void incrementGetMoreResultsCount() { parent.incrementGetMoreResultsCount(); }
                public void incrementResultSetRowCount() { parent.incrementResultSetRowCount(); }
        };
	pxac.setConnectionStats (stats);
      
	return pxac;
      }
    catch (SQLException sqle) { 
      // xac is non-null when getXAConnection succeeded but a later step failed. Closing it keeps
      // the failed creation from holding a database connection.
      if (xac != null) {
        try {
          xac.close();        
        } catch (SQLException subsqle) {
          if (isLoggingError()) {
            logError(subsqle);
          }
        }
      }
      if (isLoggingDebug())
	{
	  logDebug(sqle);
	}
      throw new ResourcePoolException(sqle.toString());
    }  
  }

  //---------------------------------------------------------------------------
  /**
   * Override of inherited method.
   * Calls close() on the underlying database connection.
   */

  public void destroyResource(Object pResource)
  {
    // A null resource is ignored. For any other resource, the references below are cleared even if
    // closing fails.
    if (pResource == null)
      return; 

    // Close the connection.
    try
      {
    	((PooledXAConnection)pResource).mXAConnection.close();
      }
    catch (SQLException sqle)
      {
	// Close failures during destroy are logged only at debug level.
	if (isLoggingDebug()) logDebug ("error destroying connection", sqle);
      }
    finally
      {
	// Clean references to prevent memory leak.
	((PooledXAConnection)pResource).mResourceObject = null;
	((PooledXAConnection)pResource).mXAConnection = null;
	((PooledXAConnection)pResource).mConnectionEventListeners = null;
      }
  }
  
  //---------------------------------------------------------------------------
  /**
   * Overridden to determine if underlying connection is in good working order.
   * Checks the state of the underlying connection to verify it is not closed.
   * A SQLException is logged as an error and the resource is reported invalid.
   */

  public boolean verifyResourceValidity(ResourceObject pRobj)
  {
    try
    {
      PooledXAConnection pxac = (PooledXAConnection)pRobj.getResource();
      Connection c = pxac.getConnection();

      // A connection is invalid if it is null, if it is closed, or if an error count has flagged
      // it.
      if((c == null) || c.isClosed() || !pRobj.getIsValid())
        return false;
    }
    catch (SQLException sqle)
    {
      if (isLoggingError())
	logError (sqle);
      return false;
    }

    return true;
  }

  //---------------------------------------------------------------------------
  /**
   * This operation is not permitted as it defeats proper descrimination of checkin.
   **/

  public ResourceObject checkOut(String pCheckOutTag)
    throws ResourcePoolException
  {
    // Checkout must go through getConnection, which uses co so that the resource object is
    // attached to its PooledXAConnection.
    String msg = ResourceConstants.USE_GETCONNECTION;
    throw new ResourcePoolException(msg);
  }

  /**
   * This operation is not permitted as it defeats proper descrimination of checkin.
   **/

  public void checkIn(ResourceObject pResource)
    throws ResourcePoolException
  {
    // Check-in must go through closing the Connection, which reaches ci by way of
    // connectionClosed.
    String msg = ResourceConstants.USE_CONNECTIONCLOSE;
    throw new ResourcePoolException(msg);
  }

  //---------------------------------------------------------------------------
  /**
   * From javax.sql.DataSource.
   * Unsupported for this implementation.
   */

  public Connection getConnection (String pUsername,String pPassword)
    throws SQLException
  { throw new UnsupportedOperationException(); }
  
  //---------------------------------------------------------------------------
  /**
   * From javax.sql.DataSource.
   * Get a connection from the DataSource's pool.

   * The relatively complex operation involved in checkin
   * is necessary to support local and global transactions with
   * connections obtained from a single pool.
   *
   * We check with the transaction manager to obtain the current transaction.
   * This may be null...meaning a local transaction.
   * We try to obtain a pool connection already associated with that transaction.
   * If none are available, we obtain an available entry from the
   * pool.
   *
   * Next, wrap a MonitoredConnection around the pool connection.
   * This allows us to observe the checkin operation.
   * We ask the PooledXAConnection for its XAResource and enlists that resource
   * with the transaction manager using the current transaction.
   */

  public Connection getConnection() 
    throws SQLException  
  { 
    boolean checkoutSuccess = false;
    ResourceObject robj = null;
    PooledXAConnection pxac = null;
    boolean fakeXAReCheckout = false;

    try { 
      // Get the current transaction.

      Transaction t = getTransactionManager().getTransaction();

      // If using FakeXA, try to locate a pooled connection
      // already associated with this transaction.

      if (mFakeXA)
        {
          // t may be null here for a local transaction. In that case, as for any transaction with
          // no associated connection, pxac stays null and a new checkout follows.
          pxac = ((FakeXADataSource)getDataSource()).getAssociatedConnection(t);
        }

      // If no connection associated with the transaction,
      // obtain one from the pool.

      if (pxac == null)
	{
          String threadName =  Thread.currentThread().getName();
	  // Check out a new resource object.

          if (isLoggingDebug()) {
            // The checkout tag names the transaction only when debug logging is on. Otherwise it
            // is just the thread name.
            robj =
              co(threadName + ((t == null) ? "local-transaction" : t.toString()));
          } else {
            robj =
              co(threadName);
          }

	  // Obtain a reference to the PooledXAConnection.

	  pxac = ((PooledXAConnection)robj.getResource());

	  // Associate this physical connection with the transaction.

	  pxac.setTransaction(t);
	} 
      else // found preexisting connection from Fake XA
        {
          // A connection found through the transaction is already checked out, so its existing
          // resource object is reused instead of calling co.
          robj = pxac.getResourceObject();
          fakeXAReCheckout = true;
        }

      // If this is a FakeXA connection, we must initialize it.

      if (mFakeXA && (t != null)) 
	{
          ((FakeXAConnection) pxac.mXAConnection).initialize
	    (this, pxac, t);
	}

      boolean resourceEnlisted = false;
      // With enlistBeforeGet, the resource is enlisted before the PooledMonitoredConnection is
      // built. Otherwise the same enlistment runs after it is built. Exactly one of the two blocks
      // runs for a given checkout.
      if (isEnlistBeforeGet() && t != null) {
        XAResource xar = pxac.getXAResource();
        boolean success = false;
        if (mFakeXA) {
          // Only the first checkout in a transaction enlists the FakeXA resource. Later checkouts
          // that share the connection just raise the count, which connectionClosed lowers again.
          if(((FakeXAResource)xar).mEnlistCount == 0) {
            success = t.enlistResource(xar);
            if (isLoggingDebug()) {
            logDebug("FakeXA ENLIST : pool slot "
              + robj.getPoolLocation() + " : connection id "
              + pxac.getConnectionID() + " : starting enlist count = "
              + ((FakeXAResource) xar).mEnlistCount
              + " : ENLIST CALLED success = " + success
              + " : transaction = " + t);
            }
          } else {
            if (isLoggingDebug()) {
            logDebug("FakeXA ENLIST : pool slot "
              + robj.getPoolLocation() + " : connection id "
              + pxac.getConnectionID() + " : starting enlist count = "
              + ((FakeXAResource) xar).mEnlistCount
              + " : ENLIST SKIPPED"
              + " : transaction = " + t);
            }
          }
          ((FakeXAResource)xar).mEnlistCount++;
        } else {
          success = t.enlistResource(xar);
        }
        // This is set even when FakeXA skipped the enlist call, so that the block after the
        // wrapper is built does not enlist a second time or raise the count again.
        resourceEnlisted = true;
      }

      // Now wrap a PooledMonitoredConnection around the
      // PooledXAConnection.  Return the former to client.

      PooledMonitoredConnection mc =
	new PooledMonitoredConnection 
	  (robj, pxac.getConnection(), mSQLLog, pxac.getConnectionStats(),
             pxac.getConnectionID(),getMaxFieldSize(), getMaxRows(), getQueryTimeout());

      pxac.setMonitoredConnection(mc);

      if (isDebugActiveQuery()) {
        mc.setCreationStackTrace(super.getCurrentStack());
      }

      // This is the default path: the enlistment happens after the wrapper exists. Without a
      // transaction, nothing is enlisted.
      if (!resourceEnlisted && t != null) {
        XAResource xar = pxac.getXAResource();
        boolean success =  false;
	if (mFakeXA) {
          if(((FakeXAResource)xar).mEnlistCount == 0) {
            success = t.enlistResource(xar);
            if (isLoggingDebug()) {
              logDebug("FakeXA ENLIST : pool slot "
                + robj.getPoolLocation() + " : connection id "
                + pxac.getConnectionID() + " : starting enlist count = "
                + ((FakeXAResource) xar).mEnlistCount
                + " : ENLIST CALLED success = " + success
                + " : transaction = " + t);
            }
          } else {
            if (isLoggingDebug()) {
              logDebug("FakeXA ENLIST : pool slot "
                + robj.getPoolLocation() + " : connection id "
                + pxac.getConnectionID() + " : starting enlist count = "
                + ((FakeXAResource) xar).mEnlistCount
                + " : ENLIST SKIPPED"
                + " : transaction = " + t);
            }
          }
          ((FakeXAResource)xar).mEnlistCount++;
        } else {
          success = t.enlistResource(xar);
        }
      }

      // This is set only after enlistment and wrapping have succeeded. An exception thrown earlier
      // leaves it false, and the finally block then releases or delists the resource.
      checkoutSuccess = true;

      if (isLoggingDebug()) {
        String tag = fakeXAReCheckout ? "FakeXA-recheckout" : "checkout";
        if (isLogDebugStacktrace()) {
          logDebug(tag + " : pool slot "
            + robj.getPoolLocation()
            + " : connection id "
            + pxac.getConnectionID()
            + " : inclusive numCheckedOutResources "
            + getNumCheckedOutResources()
            + " : transaction "
            + (pxac.getTransaction() == null ? "null" : pxac.getTransaction().toString())
            + " : thread "
            + Thread.currentThread().getName()
            + " : exception provided for stacktrace to aid in debugging",
            new ResourcePoolException());
        } else {
          logDebug(tag + " : pool slot "
            + robj.getPoolLocation()
            + " : connection id "
            + pxac.getConnectionID()
            + " : inclusive numCheckedOutResources "
            + getNumCheckedOutResources()
            + " : transaction "
            + (pxac.getTransaction() == null ? "null" : pxac.getTransaction().toString())
            + " : thread "
            + Thread.currentThread().getName()
            + ("")
            );
        }
      }
      return mc;
    }
    catch (ResourcePoolException rpe) {
      if (isLoggingDebug())
	{
	  logDebug(rpe);
          }
      throw new SQLException(rpe.toString());
    }
    catch (SystemException se) {
      if (isLoggingDebug())
	{
	  logDebug(se);
          }
      throw new SQLException(se.toString());
    }
    catch (RollbackException rbe) {
      if (isLoggingDebug())
	{
	  logDebug(rbe);
          }
      // A rollback becomes a SQLTransactionRollbackException that keeps the cause. The other
      // failures become plain SQLExceptions carrying only the message text.
      throw new SQLTransactionRollbackException(rbe);
    }
    catch (IllegalStateException ise) {
      if (isLoggingDebug())
        {
          logDebug(ise);
        }
      throw new SQLException (ise.toString());
    }
    finally {
      // This undoes a checkout that did not complete. A FakeXA re-checkout is still owned by its
      // transaction, so it is only delisted and stays checked out. Any other connection is
      // uninitialized (FakeXA only) and returned to the pool.
      if (!checkoutSuccess && (robj != null)) {
        if (pxac != null && fakeXAReCheckout) {
          try {
            boolean success = false;
            XAResource xar = pxac.getXAResource();
            Transaction t = pxac.getTransaction();
            success = t.delistResource(xar, XAResource.TMSUCCESS);
            if (isLoggingDebug()) {
              logDebug("FakeXA DELIST : pool slot "
                + pxac.getResourceObject().getPoolLocation() + " : connection id "
                + pxac.getConnectionID() + " : starting enlist count = "
                + ((FakeXAResource) xar).mEnlistCount
                + " : DELIST CALLED success = " + success
                + " : transaction = " + t);
            }
          } catch (Exception exc) {
            if (isLoggingError()) {
              logError(exc);
            }
          }
        } else {
          // The connection is taken from robj so that the check-in does not depend on how far the
          // try block got before it failed.
          pxac = ((PooledXAConnection) robj.getResource());
          if (mFakeXA) {
            ((FakeXAConnection) pxac.mXAConnection).uninitialize();
          }
          try {
            ci(robj);
          } catch (ResourcePoolException subrpe) {
            if (isLoggingError())
              logError(subrpe);
          }
        }
      }
    }
  } 

  //---------------------------------------------------------------------------
  /**
   * Closing a connection obtained from this DataSource
   * results in a call to this operation.
   * We must delist and return the underlying connection.
   * Essentially we reverse the operations performed by
   * by getConnection() above.
   */

  public void connectionClosed(ConnectionEvent pEvent)
  {
    PooledXAConnection pxac = 
      ((PooledXAConnection)pEvent.getSource());

    try {
      // Only a connection that is associated with a transaction is delisted.
      if (pxac.getTransaction() != null) {
	Transaction t = pxac.getTransaction();

	// Proceed based on whether using FakeXA or genuine XA support.
	boolean success = false;
        XAResource xar = pxac.getXAResource();
	if (mFakeXA) {
	  // FakeXA is used. Delist the physical resource from
	  // the transaction once the last enlistment is released.

          if(((FakeXAResource)xar).mEnlistCount == 1) {
	    success = t.delistResource(xar,
				       XAResource.TMSUCCESS);
            if (isLoggingDebug()) {
              logDebug("FakeXA DELIST : pool slot "
                + pxac.getResourceObject().getPoolLocation() + " : connection id "
                + pxac.getConnectionID() + " : starting enlist count = "
                + ((FakeXAResource) xar).mEnlistCount
                + " : DELIST CALLED success = " + success
                + " : transaction = " + t);
            }
          } else {
            if (isLoggingDebug()) {
              logDebug("FakeXA DELIST : pool slot "
                + pxac.getResourceObject().getPoolLocation() + " : connection id "
                + pxac.getConnectionID() + " : starting enlist count = "
                + ((FakeXAResource) xar).mEnlistCount
                + " : DELIST SKIPPED"
                + " : transaction = " + t);
            }
          }
          ((FakeXAResource)xar).mEnlistCount--;
	}
	else {
	  // Genuine XA.
	  success = t.delistResource(xar,
				     XAResource.TMSUCCESS);
	}
      }
    } catch (IllegalStateException ise) {
      // Delisting failures are only logged. The finally block still decides whether to check the
      // connection in.
      if (isLoggingError())
        logError(ise);
    } catch (Exception e) {
      if (isLoggingError()) {
        logError(e);
      }
    } finally {
      // Return this connection to the pool.
      // Skip if inside a global transaction with pooled connection being
      // used by FakeXA.
      if (pxac.getTransaction() == null || !mFakeXA) {
        try {
          ci(pxac.getResourceObject());
        } catch (ResourcePoolException rpe) {
          if (isLoggingError())
            logError(rpe);
        }
      }
    }
  }
  
  /** connectionErrorOccurred.
   *  Connection errors are not handled here.
   */
  public void connectionErrorOccurred
    (ConnectionEvent pEvent)
  { }
  
  //---------------------------------------------------------------------------
  /**
   * Adds a shutdown listener, which is notified when this service
   * is stopped.
   */
  public synchronized void
    addDataSourceShutdownListener(DataSourceShutdownListener pListener)
  {
    if(mShutdownListeners == null)
      mShutdownListeners = new LinkedList();
    // Adding a listener twice has no effect. The list is created on the first add.
    if(!mShutdownListeners.contains(pListener))
      mShutdownListeners.add(pListener);
  }

  //---------------------------------------------------------------------------

  /**
   * Removes a shutdown listener.
   */
  public synchronized void
    removeDataSourceShutdownListener(DataSourceShutdownListener pListener)
  {
    if(mShutdownListeners != null)
      mShutdownListeners.remove(pListener);
  }
  
  /** incrementErrorCount.
   **/
  public synchronized void incrementErrorCount()
  { mErrorCount++; }

  public int getErrorCount()
  { return mErrorCount; }

  /** incrementCommitCount.
   **/
  public synchronized void incrementCommitCount()
  { mCommitCount++; }

  public int getCommitCount()
  { return mCommitCount; }

  /** incrementRollbackCount.
   **/
  public synchronized void incrementRollbackCount()
  { mRollbackCount++; }

  public int getRollbackCount()
  { return mRollbackCount; }

  /** incrementCreateStatementCount.
   **/
  public synchronized void incrementCreateStatementCount()
  { mCreateStatementCount++; }

  public int getCreateStatementCount()
  { return mCreateStatementCount; }

  /** incrementPrepareStatementCount.
   **/
  public synchronized void incrementPrepareStatementCount()
  { mPrepareStatementCount++; }

  public int getPrepareStatementCount()
  { return mPrepareStatementCount; }

  /** incrementPrepareCallCount.
   **/
  public synchronized void incrementPrepareCallCount()
  { mPrepareCallCount++; }

  public int getPrepareCallCount()
  { return mPrepareCallCount; }

  /** incrementExecuteQueryCount.
   **/
  public synchronized void incrementExecuteQueryCount()
  { mExecuteQueryCount++; }

  public int getExecuteQueryCount()
  { return mExecuteQueryCount; }

  /** incrementExecuteUpdateCount.
   **/
  public synchronized void incrementExecuteUpdateCount()
  { mExecuteUpdateCount++; }

  public int getExecuteUpdateCount()
  { return mExecuteUpdateCount; }

  /** incrementExecuteCount.
   **/
  public synchronized void incrementExecuteCount()
  { mExecuteCount++; }

  public int getExecuteCount()
  { return mExecuteCount; }

  /** incrementGetMoreResultsCount.
   **/
  public synchronized void incrementGetMoreResultsCount()
  { mGetMoreResultsCount++; }

  public int getGetMoreResultsCount()
  { return mGetMoreResultsCount; }

  /** incrementResultSetRowCount.
   **/
  public synchronized void incrementResultSetRowCount()
  { mResultSetRowCount++; }

  public int getResultSetRowCount()
  { return mResultSetRowCount; }

  /**
   * This returns the data source itself when it implements the requested interface. Otherwise a
   * SQLException is thrown.
   */
  public <T> T unwrap(Class<T> pInterface) throws SQLException {
    if (isWrapperFor(pInterface)) {
      return (T) this;
    }
    throw new SQLException("No proxy or receiver found for interface: " + pInterface);
  }

  public boolean isWrapperFor(Class<?> pInterface) throws SQLException {
    return pInterface.isInstance(this);
  }

  // Implementation methods
  protected ResourceObject co(String pCheckOutTag)
    throws ResourcePoolException
  { 
    // The resource object is attached to the connection here because connectionClosed and the
    // FakeXA re-checkout path find it through pxac.getResourceObject.
    ResourceObject robj = super.checkOut(pCheckOutTag); 
    if(robj == null)
      return null;

    PooledXAConnection pxac = (PooledXAConnection)robj.getResource();
    pxac.setResourceObject(robj);
    return robj;
  }
    
  protected void ci(ResourceObject pResource)
    throws ResourcePoolException
  { 
    // A null resource is ignored.
    if (pResource == null)
      return; 

    if (isLoggingDebug()) {
      PooledXAConnection pxac = (PooledXAConnection)pResource.getResource();
      if (isLogDebugStacktrace()) {
        logDebug("checkin  : pool slot "
          + pResource.getPoolLocation()
          + " : connection id "
          + pxac.getConnectionID()
          + " : inclusive numCheckedOutResources "
          + getNumCheckedOutResources()
          + " : transaction "
          + (pxac.getTransaction() == null ? "null" : pxac.getTransaction().toString())
          + " : thread "
          + Thread.currentThread().getName()
          + " : exception provided for stacktrace to aid in debugging",
          new ResourcePoolException());
      } else {
        logDebug("checkin  : pool slot "
          + pResource.getPoolLocation()
          + " : connection id "
          + pxac.getConnectionID()
          + " : inclusive numCheckedOutResources "
          + getNumCheckedOutResources()
          + " : transaction "
          + (pxac.getTransaction() == null ? "null" : pxac.getTransaction().toString())
          + " : thread "
          + Thread.currentThread().getName()
          + ("")
         );
      }
    }

    // Flush any pending changes.
    // We are about to give this connection to another process.
    PooledXAConnection pxac = (PooledXAConnection)pResource.getResource();

    // Without a transaction, commit and reset auto-commit.
    // Failures are only logged; the connection goes back
    // into the pool anyway.

    if (pxac.getTransaction() == null) {
      // assure the connection is ready for its next unassociated transaction.
      try {
        // Without a transaction, work left uncommitted by the previous user is committed here, and
        // the connection is left with auto-commit off before it is reused.
        pxac.getConnection().commit();
      }
      catch (SQLException sqle) {
        if (isLoggingDebug())
          logDebug(sqle);
      }

      try {
        // A failure here is only logged. The connection still returns to the pool.
        pxac.getConnection().setAutoCommit(false);
      } catch (SQLException sqle) {
        if (isLoggingDebug()) {
          logDebug(sqle);
        }
      }
    }

    // FakeXA case: reset the enlist count of the current resource
    if (mFakeXA && pxac.mCurrentXAResource != null) {
      // In FakeXA mode the current XA resource is always a FakeXAResource.
      FakeXAResource fxar = (FakeXAResource) pxac.mCurrentXAResource;
      if (isLoggingDebug()) {
        logDebug("FakeXA CHECKIN : pool slot "
          + pResource.getPoolLocation() + " : connection id "
          + pxac.getConnectionID() + " : enlist count = "
          + fxar.mEnlistCount
          + " : transaction "
          + (pxac.getTransaction() == null ? "null" : pxac.getTransaction().toString())
          + " : thread "
          + Thread.currentThread().getName()
        );
      }
      // The count is reset so that the next transaction starts with no enlistments and its first
      // checkout enlists again.
      fxar.mEnlistCount = 0;
    }
    // These associations are cleared before the slot goes back to the pool. A null monitored
    // connection is what reclaimResource and the admin page read as "no outstanding wrapper".
    pxac.setCurrentXAResource(null);
    pxac.setTransaction(null);
    pxac.setMonitoredConnection(null);

    // Now actually return the resource object to the pool.

    super.checkIn(pResource); 
  }
  //---------------------------------------

  /** 
   * Generate a string id for each connection used by this datasource.
   */
  synchronized String generateConnectionId() 
    { return 
	"Connection-" + mConnectionId++; 
    }

  //---------------------------------------

  /** 
   * Run any initializing SQL for the given connection.
   */
  void runInitializingSQL (PooledXAConnection pConnection)
    throws SQLException
    {
      // A null or empty array runs nothing and creates no statement.
      if(mInitializingSQL == null || mInitializingSQL.length < 1)
        return;

      Connection c = pConnection.getConnection();
      Statement s = null;
      try {
        s = c.createStatement();
        // The statements run in array order on one Statement. The first failure stops the rest and
        // propagates, and the statement is still closed.
        for(int i = 0; i < mInitializingSQL.length; i++) {
          s.execute(mInitializingSQL[i]);
        }
      } finally {
        if(s != null)
          s.close();
      }
    }

  //---------------------------------------

  synchronized void fireShutdownEvent()
  {
    if(mShutdownListeners != null) {
      for (Iterator i = mShutdownListeners.iterator(); i.hasNext();) {
        // Each listener gets its own event instance.
        DataSourceShutdownEvent event = new DataSourceShutdownEvent(this);
        DataSourceShutdownListener listener = (DataSourceShutdownListener)i.next();
        listener.dataSourceShutdown(event);
      }
    }
  }

  // Inner class for connection logging
  public class SQLLogging implements ApplicationLogging
  {
    /**
     * SQL logging flags map to the separate loggingSQL properties, while the messages go to this
     * data source's own log.
     */
    MonitoredDataSource mLog;
    public SQLLogging(MonitoredDataSource pLog) {
      mLog = pLog;
    }

    public boolean isLoggingInfo()
    { return mLog.isLoggingSQLInfo(); }
    public void setLoggingInfo(boolean pLogging)
    { mLog.setLoggingSQLInfo(pLogging); }
    public boolean isLoggingWarning()
    { return mLog.isLoggingSQLWarning(); }
    public void setLoggingWarning(boolean pLogging)
    { mLog.setLoggingSQLWarning(pLogging); }
    public boolean isLoggingError()
    { return mLog.isLoggingSQLError(); }
    public void setLoggingError(boolean pLogging)
    { mLog.setLoggingSQLError(pLogging); }
    public boolean isLoggingDebug()
    { return mLog.isLoggingSQLDebug(); }
    public void setLoggingDebug(boolean pLogging)
    { mLog.setLoggingSQLDebug(pLogging); }
    public void logInfo(String pMessage) { mLog.logInfo(pMessage); }
    public void logInfo(Throwable pThrowable)
    { mLog.logInfo(pThrowable); }
    public void logInfo(String pMessage, Throwable pThrowable)
    { mLog.logInfo(pMessage, pThrowable); }
    public void logWarning(String pMessage)
    { mLog.logWarning(pMessage); }
    public void logWarning(Throwable pThrowable)
    { mLog.logWarning(pThrowable); }
    public void logWarning(String pMessage, Throwable pThrowable)
    { mLog.logWarning(pMessage, pThrowable); }
    public void logError(String pMessage)
    { mLog.logError(pMessage); }
    public void logError(Throwable pThrowable)
    { mLog.logError(pThrowable); }
    public void logError(String pMessage, Throwable pThrowable)
    { mLog.logError(pMessage, pThrowable); }
    public void logDebug(String pMessage)
    { mLog.logDebug(pMessage); }
    public void logDebug(Throwable pThrowable)
    { mLog.logDebug(pThrowable); }
    public void logDebug(String pMessage, Throwable pThrowable)
    { mLog.logDebug(pMessage, pThrowable); }
  } // end of class
  
  /**
   * reclaimResource
   *
   * Reclaims a resource: closes its monitored connection if there is one,
   * otherwise checks the resource back into the pool.
   *
   * @param pRobj Resource to be reclaimed
   *
   * @throws ResourcePoolException if the checkin fails
   */

  protected void reclaimResource(ResourceObject pRobj)
    throws ResourcePoolException
    {
      try {
        // The owning thread is cleared first, so the resource is no longer tied to that thread
        // while it is being closed or checked in.
        pRobj.setOwningThread(null);
        PooledXAConnection pxac = (PooledXAConnection) pRobj.getResource();
        PooledMonitoredConnection pmc = pxac.getMonitoredConnection();
        // An outstanding wrapper is closed, which goes through connectionClosed, where any
        // transaction is delisted and the connection is checked in. Without a wrapper, the
        // resource is checked in directly.
        if (pmc != null) {
          pmc.close();
        } else {
          ci(pRobj);
        }
      } catch (SQLException sqle) {
        if (isLoggingError()) {
          String msg = ResourceConstants.RECLAIM_ERROR;
          logError(msg, sqle);
        }
      }
  }

  /**
   * Emits admin information. When debugActiveQuery is set, lists each
   * checked-out connection with an active query, then adds the
   * inherited admin information.
   *
   * @param pRequest the HTTP request from the admin servlet or session
   * @param pResponse the HTTP response
   * @param pOut the HTTP output stream to be used
   * @exception ServletException if the inherited admin output fails
   * @exception IOException if writing the output fails
   */

  protected void addAdminInfo
    (HttpServletRequest pRequest,HttpServletResponse pResponse,
     ServletOutputStream pOut)
    throws ServletException,IOException
  {
    if (isDebugActiveQuery()) {
      pOut.println("<H2>Current active queries</H2>");
      synchronized (this) {
        boolean first = true;
        // The pool array is walked while holding this object's lock.
        for (int i = 0; i < mPool.length; i++) {
          if ((mPool[i] != null) && (mPool[i].getResource() != null)) {
            ResourceObject r = mPool[i];
            PooledXAConnection pxac = (PooledXAConnection) r.getResource();
            PooledMonitoredConnection pmc = pxac.getMonitoredConnection();

            if ((pmc != null) && (pmc.getActiveQuery() != null)) {
              pOut.println("<pre>");
              pOut.println("pool slot:              " + r.getPoolLocation());
              pOut.println("checkout tag:           " + r.getCheckOutTag());
              // Milliseconds since checkout are converted to whole seconds, so 12500 ms shows as
              // 12.
              pOut.println("seconds since checkout: " + ((System.currentTimeMillis() - r.getTimeCheckedOut()) / 1000));
              pOut.println("active query:           " + pmc.getActiveQuery());
              pOut.println("checkout stacktrace:");
              pOut.println(pmc.getCreationStackTrace());
              pOut.println("</pre>");
            }
          }
        }
      }
    }
    super.addAdminInfo(pRequest, pResponse, pOut);
  }

  //-------------------------------------
  // JDBC 4.1: this data source logs through its own logging, not java.util.logging

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }
}
// EOF
