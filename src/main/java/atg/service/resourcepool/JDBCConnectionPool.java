package atg.service.resourcepool;

import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * ResourcePool of JDBC Connections.
 * 
 * @beaninfo description: A pool of database connections that are shared between
 * threads. 
 */
public class JDBCConnectionPool
  extends ResourcePool
  implements ConnectionStats
{
  /** @beaninfo HIDDEN: true */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/JDBCConnectionPool.java#2 $$Change: 651448 $";

  ///////////////////////////////////////////////////////////////////
  // Name of the jdbc driver (e.g. sun.jdbc.odbc.JdbcOdbcDriver )
  //
  public String         mDriver             = null;

  ///////////////////////////////////////////////////////////////////
  // Name of the full JDBC connection string (ie jdbc:odbc:oracle)
  //
  public String         mURL                = null;

  ///////////////////////////////////////////////////////////////////
  // Name of the data server
  //
  public String         mServer             = null;

  ///////////////////////////////////////////////////////////////////
  // Name of the database (e.g. dev)
  //
  public String         mDatabase           = null;

  ///////////////////////////////////////////////////////////////////
  // Username for login
  //
  public String         mUser               = null;

  ///////////////////////////////////////////////////////////////////
  // Password for login
  //
  public String         mPassword           = null;

  ///////////////////////////////////////////////////////////////////
  // Other properties (e.g. isolation level)
  //
  Properties            mAdditionalConnectionProperties;

  ///////////////////////////////////////////////////////////////////
  // Autocommit flag
  //
  boolean               mAutoCommit         = false;

  ///////////////////////////////////////////////////////////////////
  // Read only flag
  //
  boolean               mReadOnly           = false;

  ///////////////////////////////////////////////////////////////////
  // Initializing SQL
  //
  String []             mInitializingSQL    = null;
  
  ///////////////////////////////////////////////////////////////////
  // MaxFieldSize (default value of null means unset)
  //
  Integer               mMaxFieldSize       = null;
  
  ///////////////////////////////////////////////////////////////////
  // MaxRows (default value of null means unset)
  //
  Integer               mMaxRows            = null;
  
  ///////////////////////////////////////////////////////////////////
  // QueryTimeout (default value of null means unset)
  //
  Integer               mQueryTimeout       = null;

  ///////////////////////////////////////////////////////////////////
  // When true, we create monitored connections that have instances for
  // each of the JDBC interfaces that communicate to the database
  //
  boolean               mGeneratingMonitoredConnections = false;

  ///////////////////////////////////////////////////////////////////
  // When true, user and password are passed to the driver separately
  // instead of in the connection properties
  //
  boolean               mNeedsSeparateUserInfo  = false;

  ///////////////////////////////////////////////////////////////////
  // Connection ID
  //
  int                   mConnectionId = 0;

  ///////////////////////////////////////////////////////////////////
  // The URL for retrieving the ConnectionPool
  String                mPoolURL          ; // Just an arbitrary string    

  ///////////////////////////////////////////////////////////////////
  String                mPoolTransURL     ;


  /** 
   * This variable is just an array of listeners.
   **/
  Vector shutdownListeners;

  ///////////////////////////////////////////////////////////////////
  // SQL logging.  Routes SQL log messages through this pool's logging
  // methods, switched by the loggingSQL* flags.
  //
  SQLLogging            mSQLLog = null;

  ///////////////////////////////////////////////////////////////////
  /**
   * Database statistics
   **/
  int                   mErrorCount = 0;
  int                   mCommitCount = 0;
  int                   mRollbackCount = 0;
  int                   mCreateStatementCount = 0;
  int                   mPrepareStatementCount = 0;
  int                   mPrepareCallCount = 0;
  int                   mExecuteQueryCount = 0;
  int                   mExecuteUpdateCount = 0;
  int                   mExecuteCount = 0;
  int                   mGetMoreResultsCount = 0;
  int                   mResultSetRowCount = 0;

  /**
   * The SQL logging flags start false. They are separate from the pool's own logging flags and
   * reach monitored connections only through mSQLLog.
   */
  boolean               mLogSQLInfo;
  boolean               mLogSQLWarning;
  boolean               mLogSQLError;
  boolean               mLogSQLDebug;

  /** @beaninfo
   *  description: when set to true, generates informational messages
   */
  public boolean isLoggingSQLInfo() {
      return mLogSQLInfo;
  }

  public void setLoggingSQLInfo(boolean pLogging) {
      mLogSQLInfo = pLogging;
  }
  
  /** @beaninfo
   *  description: when set to true, this service will log warnings
   */
  public boolean isLoggingSQLWarning() {
      return mLogSQLWarning;
  }

  public void setLoggingSQLWarning(boolean pLogging) {
      mLogSQLWarning = pLogging;
  }
  
  /** @beaninfo
   *  description: when set to true, this service will log errors
   */
  public boolean isLoggingSQLError() {
      return mLogSQLError;
  }

  public void setLoggingSQLError(boolean pLogging) {
      mLogSQLError = pLogging;
  }
  
  /** @beaninfo
   *  description: when set to true, this service will log debug 
   *    messages
   */
  public boolean isLoggingSQLDebug() {
      return mLogSQLDebug;
  }

  public void setLoggingSQLDebug(boolean pLogging) {
      mLogSQLDebug = pLogging;
  }
  
  ////////////////////////////////////////////////////////////////////////////
  //                          SERVICE MANAGERIAL                            //
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Sets the database driver used to create connections
   * @beaninfo
   *   description: JDBC driver, for example; 
   *     com.oracle.jdbc.driver.OracleDriver
   */
  public void setDriver(String pDriver) { mDriver=pDriver; }
  /**
   * Sets the URL used to connect to the database
   * @beaninfo
   *   description: JDBC URL, for example; jdbc:oracle:thin:@db.example:1521
   */
  public void setURL(String pURL) { mURL=pURL; }

  /**
   * Sets the server used in the connection
   * @beaninfo
   *   description: Name of the server to connect to
   */
  public void setServer(String pServer) 
  { 
    // Null, empty or whitespace-only values are stored as null, so createResource leaves the
    // property out. Other values are kept untrimmed, so " dev " stays " dev ".
    if (pServer==null || pServer.trim().length()==0) 
      mServer = null;
    else 
      mServer = pServer;
  }
  /**
   * Sets the database
   * @beaninfo
   *   description: Name of the database to connect to, for example; dev2
   */
  public void setDatabase(String pDatabase) 
  { 
    if (pDatabase==null || pDatabase.trim().length()==0) 
      mDatabase = null; 
    else
      mDatabase = pDatabase;
  }
  /**
   * Sets the user name used in the connection
   * @beaninfo
   *   description: Name of the database user
   */
  public void setUser(String pUser) 
  { 
    if (pUser==null || pUser.trim().length()==0) 
      mUser = null; 
    else
      mUser = pUser;
  }
  /**
   * Sets the user password used in the connection
   * @beaninfo
   *   description: Password for the database user
   */
  public void setPassword(String pPassword) 
  { 
    if (pPassword==null || pPassword.trim().length()==0)
      mPassword = null;
    else
      mPassword = pPassword;        
  }
  
  /**
   * The reference is stored as given. Null is allowed and is replaced by an empty Properties on
   * the next get.
   */
  public void setAdditionalConnectionProperties(Properties pValue)
  {
    mAdditionalConnectionProperties = pValue;
  }
  
  public String getDriver() { return mDriver; } 
  public String getURL() { return mURL; } 
  public String getServer() { return mServer; } 
  public String getDatabase() { return mDatabase; } 
  public String getUser() { return mUser; } 
  public String getPassword() { return mPassword; } 
  /**
   * Never returns null; an empty Properties is created on the first call. Entries added to the
   * returned object apply to connections created afterwards.
   */
  public Properties getAdditionalConnectionProperties() 
  { 
      if (mAdditionalConnectionProperties == null)
      {
          mAdditionalConnectionProperties = new Properties();
      }
      return mAdditionalConnectionProperties; 
  } 

  /**
   * Returns the auto commit mode
   * @beaninfo
   *   description: An indication of whether each transaction should be
   *     committing the data to the database by default
   */
  public boolean getAutoCommit() {  return mAutoCommit; }
  public void setAutoCommit(boolean pAutoCommit) {  mAutoCommit = pAutoCommit; }

  /**
   * Returns the read-only mode
   * @beaninfo
   *   description: An indication of whether each transaction should be
   *     opened in read-only mode by default
   */
  public boolean getReadOnly() {  return mReadOnly; }
  public void setReadOnly(boolean pReadOnly) {  mReadOnly = pReadOnly; }

  /**
   * Returns the SQL statements used to initialize the connection
   * @beaninfo
   * description: An array of SQL statements that should be run each time
   *               a connection is created, for example; ['set isolation to committed read'] for an Informix database
   */
  public String [] getInitializingSQL() {  return mInitializingSQL; }
  public void setInitializingSQL(String [] pInitializingSQL) {  mInitializingSQL = pInitializingSQL; }

  /**
   * Returns the max field size for each statement
   * @beaninfo
   * description: JDBC max field size for each Statement Object
   */
  public Integer getMaxFieldSize() { return mMaxFieldSize; }
  /**
   * -1 means unset and is stored as null, the same as a null argument. No other value is
   * translated, and max rows and query timeout have no such rule.
   */
  public void setMaxFieldSize(Integer pMaxFieldSize) { 
    // translate -1 to null
    if (pMaxFieldSize != null && pMaxFieldSize.intValue() == -1)
        pMaxFieldSize = null;
    mMaxFieldSize = pMaxFieldSize;
  }

  /**
   * Returns the max rows for each statement
   * @beaninfo
   * description: JDBC max rows for each Statement Object
   */
  public Integer getMaxRows() { return mMaxRows; }
  public void setMaxRows(Integer pMaxRows) { mMaxRows = pMaxRows; }

  /**
   * Returns the query timeout for each statement
   * @beaninfo
   * description: JDBC query timeout for each Statement Object
   */
  public Integer getQueryTimeout() { return mQueryTimeout; }
  public void setQueryTimeout(Integer pQueryTimeout) { mQueryTimeout = pQueryTimeout; }

  
  public boolean isGeneratingMonitoredConnections() {
      return mGeneratingMonitoredConnections;
  }
    
  public boolean getNeedsSeparateUserInfo()
  {
      return mNeedsSeparateUserInfo;
  }

  public String getPoolURL() { return mPoolURL; }
  public String getPoolTransURL() { return mPoolTransURL; }

  public void setNeedsSeparateUserInfo(boolean pInfo)
  {
      mNeedsSeparateUserInfo = pInfo;
  }

  public void setGeneratingMonitoredConnections(boolean pGeneratingMonitoredConnections) {
      mGeneratingMonitoredConnections = pGeneratingMonitoredConnections;
  }

  /**
   * Synchronized so that concurrent creations get distinct ids. The counter starts at 0, giving
   * Connection-0, Connection-1 and so on, and wraps to negative numbers after Integer.MAX_VALUE.
   */
  synchronized String generateConnectionId() {
      return "Connection-" + (mConnectionId++);
  }
  
  ////////////////////////////////////////////////////////////////////////////
  //                          Service Functionality                         //
  ////////////////////////////////////////////////////////////////////////////
  
  @Override
  public void doStartService() throws ServiceException {     
    // The pool URLs are built from the component name. A pool named DS gets jdbc:atgpool:DS and
    // jdbc:atgtrans:DS.
    mPoolURL = "jdbc:" + "atgpool" + ":" + getName();
    mPoolTransURL = "jdbc:" + "atgtrans" + ":" + getName();
    
    // mSQLLog must exist before super.doStartService(), since createResource hands it to every
    // monitored connection it builds.
    mSQLLog = new SQLLogging(this);

    super.doStartService();

  }

  @Override
  public void doStopService() throws ServiceException{
    // Listeners are told before the superclass stops the pool. An exception from a listener skips
    // the remaining listeners and super.doStopService().
    fireShutdownEvent();
    super.doStopService();
  }

  /**
   * Add a connection pool shutdown listener to this pool.  A connection
   * pool shutdown event is sent to each connection pool shutdown listener
   * during connection pool shutdown.
   * @param newListener The listener to add.
   **/
  synchronized public void addConnectionPoolShutdownListener(ConnectionPoolShutdownListener newListener) {
    // The list is created on first use. Duplicates are allowed: a listener added twice is notified
    // twice, and each remove drops only the first copy.
    if (shutdownListeners == null) {
      shutdownListeners = new Vector();
    }
    shutdownListeners.addElement(newListener);
  }

  /**
   * Remove a connection pool shutdown listener.  
   * @param oldListener The listener to remove from the list.
   **/
  synchronized public void removeConnectionPoolShutdownListener(ConnectionPoolShutdownListener oldListener) {
    // Removing before any add, or removing an unknown listener, does nothing.
    if (shutdownListeners != null) {
      shutdownListeners.removeElement(oldListener);
    }
  }

  /**
   * Fires a connection pool shutdown event to each registered listener.
   **/
  protected void fireShutdownEvent() {
    
    if (shutdownListeners != null) {      
      // One event object is shared by all listeners, which are called in registration order.
      ConnectionPoolShutdownEvent event = new ConnectionPoolShutdownEvent(this);

      Enumeration elements = shutdownListeners.elements();

      while (elements.hasMoreElements()) {
        ConnectionPoolShutdownListener listener =
          (ConnectionPoolShutdownListener) elements.nextElement();
        listener.connectionPoolShutdown (event);
      }
    }
  }

////////////////// ResourcePool implementations ////////////////////////

  /**
   * Called by the super class of ResourcePool when it needs another instance of Resource
   * Generates a new instance of connection.
   * @throws ResourcePoolException if anything goes wrong
   **/
  @Override
  public Object createResource() throws ResourcePoolException {        
    Connection ret = null;

    try {        
      // The configured properties are cloned so that server, database, user and password go into a
      // per-call copy. Writing them into the shared object would leave them in
      // getAdditionalConnectionProperties() for every later connection. The getter never returns
      // null, so the clone always has something to copy.
      Properties props = (Properties) getAdditionalConnectionProperties().clone();

      // Only non-null values are added, because Properties is a Hashtable and rejects null values.
      // The setters turn blank strings into null, so blank settings are simply left out.
      if (mServer != null) 
        props.put("server", mServer);
      if (mDatabase != null)
        props.put("database", mDatabase);
      if (mUser != null) 
        props.put("user", mUser);
      if (mPassword != null) 
        props.put("password", mPassword);
            
      Class.forName(mDriver);
      // SQLWarning extends SQLException. A warning here means no connection was returned, so it
      // is logged and then passed to the outer handler, which turns it into ResourcePoolException.
      try {
          // In this mode only the URL, user and password reach the driver. Server, database and
          // the additional properties are not passed at all.
          if (mNeedsSeparateUserInfo)
              ret = DriverManager.getConnection(mURL,mUser,mPassword);
          else
              ret = DriverManager.getConnection(mURL, props);
      } catch(SQLWarning exc) {
          if(isLoggingWarning())
            logWarning(exc);
          throw exc;
      }
        
      // Failures setting auto-commit or read-only are swallowed, so the connection is still handed
      // out with the driver's settings. ThreadDeath is rethrown so that stopping the thread still
      // works. Read-only is set only when true; false leaves the driver default.
      try {
          ret.setAutoCommit(getAutoCommit());
          if (getReadOnly())
              ret.setReadOnly(true);
      } catch (Throwable pEx) {
          // Ignore an error doing this so that the connection can still
          // be used.
          if (pEx instanceof ThreadDeath)
              throw (ThreadDeath) pEx;
      }

      // If there is initializing SQL, run it here.
      if ((mInitializingSQL != null) && (mInitializingSQL.length > 0)) {
          // The statements run in array order on one Statement, which is closed in the finally
          // block even when one of them fails. The commit makes their effects stick when
          // auto-commit is off. On SQLException the work is rolled back, a failing rollback is
          // ignored, the error is logged, and the connection is still returned.
          try {
              Statement stmt = ret.createStatement();
              try {
                  for (int i = 0; i < mInitializingSQL.length; i++) {
                      stmt.execute(mInitializingSQL[i]);
                  }
              } finally {
                  stmt.close();
              }
              ret.commit();
          } catch (SQLException e) {
              try {
                  ret.rollback();
              } catch (SQLException e2) {}
              if (isLoggingError())
                  logError(e);
          }
      }
        
      // Wrapping happens after the initializing SQL, so that SQL is neither logged through mSQLLog
      // nor counted in the statistics. Max field size, max rows and query timeout are passed only
      // to monitored connections; plain connections get none of them.
      if (isGeneratingMonitoredConnections()) {
          ret = new MonitoredConnection(ret, mSQLLog, null,
                                        generateConnectionId(), 
                                        getMaxFieldSize(),
                                        getMaxRows(),
                                        getQueryTimeout());
          // The ResourceObject gets set on checkout.
      }
      
      return ret;
    }
    catch (ClassNotFoundException cnfe) {
      // Only the exception text is kept; the original exception is not attached as a cause.
      throw new ResourcePoolException (cnfe.toString ());
    } 
    catch (SQLException sqle) {
      throw new ResourcePoolException (sqle.toString ());
    }
  }

  /**
   * Called by the super class of ResourcePool to destroy a connection.
   **/
  @Override
  public void destroyResource(Object pResource) {
    // Null is ignored, and an already closed connection is not closed again. For a monitored
    // connection the owning thread is cleared before closing. An SQLException from isClosed or
    // close is logged, never thrown.
    if(pResource == null)
      return;

    try {
      if(!((Connection)pResource).isClosed()) {
        // Clear the owning thread of the resource object.
        if (pResource instanceof MonitoredConnection) {
          ResourceObject robj = ((MonitoredConnection) pResource).getResourceObject();
          if (robj != null) {
              robj.setOwningThread(null);
          }
        }
        ((Connection)pResource).close();
      }
    } catch(SQLException sqle) {
      if(isLoggingError())
        logError(sqle);
    }
  }

  /**
   * Checks the validity of the resource using the Resource Object
   **/
  @Override
  public boolean verifyResourceValidity(ResourceObject pResource) {
      // A connection is valid only when it exists, is open and its ResourceObject is still flagged
      // valid. The stats wrapper clears that flag on any error. An SQLException while checking
      // counts as invalid.
      try {
          Connection conn = (Connection) pResource.getResource();
          boolean rc = (conn != null)
              && !conn.isClosed()
              && (pResource.getIsValid() == true);
          return rc;
      } catch (SQLException sqle) {
          if (isLoggingError()) {
              logError(sqle);
          }
      }
      return false;
  }

  /**
   * Defines the checkout method for JDBCConnectionPool.  For monitored
   * connections this sets the resource object and attaches a statistics
   * object that reports to this pool.
   **/
  @Override
  public ResourceObject checkOut (String pCheckOutTag) 
    throws ResourcePoolException {
        
    // Each checkout points a monitored connection at the current ResourceObject, which the stats
    // wrapper and destroyResource read back later.
    ResourceObject robj = super.checkOut(pCheckOutTag);
    
    // Set the resource object reference but don't set the owning
    // thread here.
    Object resource = robj.getResource();
    if (resource instanceof MonitoredConnection) {
        ((MonitoredConnection) resource).setResourceObject(robj);
    }
    
    if (resource instanceof MonitoredConnection) {
        final MonitoredConnection mc = (MonitoredConnection)resource;
        mc.setResourceObject(robj);
        
        ConnectionStats stats = mc.getStats();
        // Stats are built once, on the first checkout of a connection, and reused on every later
        // checkout. Each call forwards to this pool's synchronized counters.
        if (stats == null) {
            final ConnectionStats parent = this;
            
            // Create a connection stats object.
            stats = new ConnectionStats () { 
                public void incrementErrorCount () {
                    // The resource object is looked up when the error happens, not captured here.
                    // The flag therefore goes to whichever ResourceObject holds the connection at
                    // that moment, and marking it invalid makes verifyResourceValidity reject the
                    // connection.
                    mc.getResourceObject().setIsValid(false);
                    parent.incrementErrorCount();
                }
                
                public void incrementCommitCount () {
                    parent.incrementCommitCount();
                }
                
                public void incrementRollbackCount () {
                    parent.incrementRollbackCount();
                }
                
                public void incrementCreateStatementCount () {
                    parent.incrementCreateStatementCount();
                }
                
                public void incrementPrepareStatementCount () {
                    parent.incrementPrepareStatementCount();
                }
                
                public void incrementPrepareCallCount () {
                    parent.incrementPrepareCallCount();
                }
                
                public void incrementExecuteQueryCount () {
                    parent.incrementExecuteQueryCount();
                }
                
                public void incrementExecuteUpdateCount () {
                    parent.incrementExecuteUpdateCount();
                }
                
                public void incrementExecuteCount () {
                    parent.incrementExecuteCount();
                }
                
                public void incrementGetMoreResultsCount () {
                    parent.incrementGetMoreResultsCount();
                }
                
                public void incrementResultSetRowCount () {
                    parent.incrementResultSetRowCount();
                }
            };
            
            mc.setStats(stats);
        }
    }
    return robj;
  }

  /**
   * Checks for any unhandled warnings and purges them before this connection
   * is checked in.  Each one is logged as debug or, failing that, as a warning.
   **/
  @Override
  public void checkIn (ResourceObject pResource)
    throws ResourcePoolException {

      // Warnings are drained before the connection goes back to the pool, so the next borrower
      // does not see them. Each warning in the chain is logged once: as debug when debug logging
      // is on, otherwise as warning text when warning logging is on. Failures reading or clearing
      // warnings are ignored so check-in always reaches super.checkIn.
      Object obj = pResource.getResource();
      if (obj instanceof Connection) {
          Connection c = (Connection)obj;
          SQLWarning w = null;
          try {
              w = c.getWarnings();
          } catch (SQLException e) {
          }
          if (w != null) {
              do {
                  if (isLoggingDebug()) { 
                      logDebug(w);
                  } else if (isLoggingWarning()) { 
                      logWarning(w.toString());
                  }
                  w = w.getNextWarning();
              } while (w != null);
              try {
                  c.clearWarnings();
              } catch (SQLException e) {
              }
          }
      }
      super.checkIn(pResource);
  }

  /* BEGIN: Statistics recording */

  public synchronized void incrementErrorCount () {
      // Increments are synchronized so concurrent connections do not lose counts. The getters read
      // without the lock and may return a slightly stale value. Counts wrap to negative after
      // Integer.MAX_VALUE.
      mErrorCount++;
  }
  public int getErrorCount () {
      return mErrorCount;
  }

  public synchronized void incrementCommitCount () {
      mCommitCount++;
  }
  public int getCommitCount () {
      return mCommitCount;
  }

  public synchronized void incrementRollbackCount () {
      mRollbackCount++;
  }
  public int getRollbackCount () {
      return mRollbackCount;
  }

  public synchronized void incrementCreateStatementCount () {
      mCreateStatementCount++;
  }
  public int getCreateStatementCount () {
      return mCreateStatementCount;
  }

  public synchronized void incrementPrepareStatementCount () {
      mPrepareStatementCount++;
  }
  public int getPrepareStatementCount () {
      return mPrepareStatementCount;
  }

  public synchronized void incrementPrepareCallCount () {
      mPrepareCallCount++;
  }
  public int getPrepareCallCount () {
      return mPrepareCallCount;
  }

  public synchronized void incrementExecuteQueryCount () {
      mExecuteQueryCount++;
  }
  public int getExecuteQueryCount () {
      return mExecuteQueryCount;
  }

  public synchronized void incrementExecuteUpdateCount () {
      mExecuteUpdateCount++;
  }
  public int getExecuteUpdateCount () {
      return mExecuteUpdateCount;
  }

  public synchronized void incrementExecuteCount () {
      mExecuteCount++;
  }
  public int getExecuteCount () {
      return mExecuteCount;
  }

  public synchronized void incrementGetMoreResultsCount () {
      mGetMoreResultsCount++;
  }
  public int getGetMoreResultsCount () {
      return mGetMoreResultsCount;
  }
  
  public synchronized void incrementResultSetRowCount () {
      mResultSetRowCount++;
  }
  public int getResultSetRowCount () {
      return mResultSetRowCount;
  }

  /* END: Statistics recording */

  
  /** 
   * Implements the logging methods for the SQL database.
   */ 
  public class SQLLogging implements ApplicationLogging {
    /**
     * The level flags here map to the pool's loggingSQL* properties, while messages go through the
     * pool's ordinary log methods. Setting a level through this object therefore changes the
     * pool's loggingSQL* property.
     */
    JDBCConnectionPool mLog;

    public SQLLogging(JDBCConnectionPool pLog) {
      mLog = pLog;
    }

    public boolean isLoggingInfo() {
        return mLog.isLoggingSQLInfo();
    }

    public void setLoggingInfo(boolean pLogging) {
        mLog.setLoggingSQLInfo(pLogging);
    }
    public boolean isLoggingWarning()  {
        return mLog.isLoggingSQLWarning();
    }

    public void setLoggingWarning(boolean pLogging) {
        mLog.setLoggingSQLWarning(pLogging);
    }
  
    public boolean isLoggingError() {
        return mLog.isLoggingSQLError();
    }

    public void setLoggingError(boolean pLogging) {
        mLog.setLoggingSQLError(pLogging);
    }
  
    public boolean isLoggingDebug() {
        return mLog.isLoggingSQLDebug();
    }

    public void setLoggingDebug(boolean pLogging) {
        mLog.setLoggingSQLDebug(pLogging);
    }
    
    public void logInfo(String pMessage)            { mLog.logInfo(pMessage); }
    public void logInfo(Throwable pThrowable)       { mLog.logInfo(pThrowable); }
    public void logInfo(String pMessage, 
                        Throwable pThrowable)       { mLog.logInfo(pMessage, pThrowable); }
    
    public void logWarning(String pMessage)         { mLog.logWarning(pMessage); }
    public void logWarning(Throwable pThrowable)    { mLog.logWarning(pThrowable); }
    public void logWarning(String pMessage, 
                           Throwable pThrowable)    { mLog.logWarning(pMessage, pThrowable); }

    public void logError(String pMessage)           { mLog.logError(pMessage); }
    public void logError(Throwable pThrowable)      { mLog.logError(pThrowable); }
    public void logError(String pMessage, 
                         Throwable pThrowable)      { mLog.logError(pMessage, pThrowable); }
    
    public void logDebug(String pMessage)           { mLog.logDebug(pMessage); }
    public void logDebug(Throwable pThrowable)      { mLog.logDebug(pThrowable); }
    public void logDebug(String pMessage, 
                         Throwable pThrowable) { mLog.logDebug(pMessage, pThrowable); }
  }
    
}
