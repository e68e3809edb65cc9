package atg.service.resourcepool;

import atg.core.net.URLUtils;
import atg.core.util.StringUtils;
import atg.nucleus.Configuration;
import atg.nucleus.GenericService;
import atg.transaction.Synchronization;
import atg.transaction.Transaction;
import atg.transaction.TransactionResource;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.transaction.RollbackException;

/**
 * Nucleus service that is also a java.sql.Driver. URLs starting with jdbc:atgpool: get a separate
 * pooled connection on each call. URLs starting with jdbc:atgtrans: get one shared connection per
 * transaction, which is committed or rolled back with that transaction.
 */
public class ConnectionPoolRegistry
    extends GenericService
    implements Driver
{
  //-------------------------------------
  // Constants
  //-------------------------------------
  /** Class Version String **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/ConnectionPoolRegistry.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member Variables
  //-------------------------------------

  static final String URL_POOL_PREFIX = "jdbc:atgpool:";
  /**
   * A URL is the prefix followed by a component name passed to resolveName, e.g.
   * "jdbc:atgpool:Foo" looks up "Foo".
   */
  static final String URL_TRANS_PREFIX = "jdbc:atgtrans:";

  /**
   * Pool name to pool. Only successful lookups are stored, so a name that fails to resolve is
   * looked up again on every call.
   */
  Dictionary mConnectionPools = new Hashtable ();
  /**
   * Transaction to the one connection handed out for it. The entry is removed after the
   * transaction completes.
   */
  Dictionary mConnections = new Hashtable ();

  //-------------------------------------
  // Public Methods
  //-------------------------------------
  @Override
  public void doStartService ()
  {
    // The Connection Pool Registry is itself a JDBC driver.
    // It gets registered with the DriverManager on service start.
    try {
      // Once registered, DriverManager offers every URL to this driver. A registration failure is
      // only logged, and the service still starts.
      DriverManager.registerDriver (this);
    }
    catch (SQLException exc) {
      if (isLoggingError()) {
        logError("SQLException trying to register the atgpool driver: " + exc);
      }
    }
  }

  /**
   * Returns null for any other prefix or an unresolvable name. Both connect and acceptsURL rely on
   * that null.
   */
  JDBCConnectionPool getConnectionPool (String pURL)
  {
    String name;
    if (pURL.startsWith (URL_POOL_PREFIX))
      name = pURL.substring (URL_POOL_PREFIX.length ());
    else if (pURL.startsWith (URL_TRANS_PREFIX))
      name = pURL.substring (URL_TRANS_PREFIX.length ());
    else
      return null;

    if (name == null)
      return null;

    // First look in our cache
    JDBCConnectionPool pool =
      (JDBCConnectionPool)mConnectionPools.get (name);
    if (pool != null)
      return pool;

    // We didn't find it in our cache, so try to resolve it
    pool =  (JDBCConnectionPool)resolveName (name);

    if (isLoggingDebug())
      logDebug ("Looking up ConnectionPool named: " + name + ", found: " +
                pool);

    if (pool == null)
      return null;

    // We found the connection, so let's make the rest of this
    // process a bit faster by caching it for the next time
    mConnectionPools.put (name, pool);

    return pool;
  }


  //-------------------------------------
  // java.sql.Driver methods
  //-------------------------------------

  public Connection connect(String pURL, Properties pInfo)
      throws SQLException
  {
    if (pURL.startsWith (URL_POOL_PREFIX)) {
      return connectToPool (pURL, pInfo);
    }
    else if (pURL.startsWith (URL_TRANS_PREFIX)) {
      return connectToTrans (pURL, pInfo);
    }
    // Returning null for URLs this driver does not own lets DriverManager try the other registered
    // drivers.
    return null;
  }


  /**
   * Checks out a new resource on every call, tagged with the current thread's name. Returns null
   * if the pool yields none.
   */
  Connection connectToPool (String pURL, Properties pInfo)
      throws SQLException
  {
    JDBCConnectionPool pool = getConnectionPool (pURL);
    if (pool == null)
      return null;

    try {
      // Try to find a name for this thread
      String tag = Thread.currentThread().getName();
      ResourceObject resource = pool.checkOut (tag);

      if (resource == null)
        return null;

      // Get a java.sql.Connection
      Connection conn = (Connection)resource.getResource();

      // Wrap it in a RPConnection
      return new ResourcePoolConnection (conn, null, null, Thread.currentThread().getName(), pool, resource);
    }
    catch (ResourcePoolException exc) {
      // Rethrow this as an SQLException
      throw new SQLException ("Unable to check out connection from connection pool: " +
                              exc);
    }
  }


  /**
   * Repeated calls within one transaction return the same connection. If the thread has no
   * transaction, a new one is created and joined, so the connection is always tied to one.
   */
  Connection connectToTrans (String pURL, Properties pInfo)
      throws SQLException
  {
    JDBCConnectionPool pool = getConnectionPool (pURL);
    if (pool == null)
      return null;

    // See if we're already in a transaction.  If we're not, start one up.
    Transaction trans = Transaction.current();

    if (trans == null) {
      // We need to create one
      trans = new Transaction();
      trans.join();
    }

    // See if we already have a connection for this transaction
    Connection ret = (Connection)mConnections.get (trans);

    // First use in this transaction. A transaction resource commits or rolls back this connection,
    // and a synchronization later unmaps it and returns it to the pool.
    if (ret == null) {
      // Get a new connection
      try {
        String tag = Thread.currentThread().getName();
        final
        ResourceObject resource = pool.checkOut (tag);
        if (resource == null)
          return null;
        // Final copies so the anonymous classes below can capture them.
        final
        JDBCConnectionPool finalConnectionPool = pool;
        // Get a java.sql.Connection
        ret = (Connection)resource.getResource();
        final
        Connection finalConnection = ret;
        // Mapped before registering, so any later call in this transaction reuses this connection.
        mConnections.put (trans, ret);
        TransactionResource tresource = new TransactionResource() {
              public int prepare() {
                return 1;
              }
              public void commit()
                throws RollbackException
              {
                // A failed commit surfaces as a RollbackException carrying only the SQLException's
                // text.
                handleResourceCommit (finalConnection);
              }
              public void abort ()
              {
                handleResourceAbort (finalConnection);
              }
            };
        final
        Transaction finalTransaction = trans;
        Synchronization tsync = new Synchronization() {
              public void beforeCompletion() 
              {
                // no-op
              }
              // pCommitted is ignored because cleanup is the same after commit and after rollback.
              public void afterCompletion(boolean pCommitted)
              {
                handleSynchronizationAfterCompletion(finalTransaction,
                                                     finalConnection,
                                                     finalConnectionPool,
                                                     resource);
              }
            };

        trans.registerResource (tresource);
        trans.registerSynchronization (tsync);
      }
      catch (ResourcePoolException exc) {
        // Rethrow this as an SQLException
        throw new SQLException ("Unable to check out connection from connection pool: " +
                                exc);
      }
    }

    return ret;
  }


  public boolean acceptsURL(String pURL)
      throws SQLException
  {
    // Resolving here can fill the cache. A known prefix with an unknown pool name is rejected.
    return (getConnectionPool (pURL) != null);
  }


  public DriverPropertyInfo[] getPropertyInfo(String pURL, Properties pInfo)
  {
    return new DriverPropertyInfo[0];
  }


  public int getMajorVersion ()
  {
    return 1;
  }


  public int getMinorVersion ()
  {
    return 0;
  }


  public boolean jdbcCompliant ()
  {
    return false;
  }


  public void handleResourceCommit (Connection pConnection)
      throws RollbackException
  {
    try {
      pConnection.commit ();
    }
    catch (SQLException exc) {
      throw new RollbackException (exc.toString());
    }
  }

  public void handleResourceAbort (Connection pConnection)
  {
    try {
      pConnection.rollback ();
    }
    catch (SQLException exc) {
      // We can't prevent the abort, so we just ignore it
    }
  }

  public void handleSynchronizationAfterCompletion (Transaction pTransaction,
                                                    Connection pConnection,
                                                    JDBCConnectionPool pConnectionPool,
                                                    ResourceObject pResource)
  {
    try {
      // The entry is removed before check-in, so a failing checkIn still leaves the transaction
      // unmapped.
      mConnections.remove (pTransaction);
      pConnectionPool.checkIn (pResource);
    }
    catch (ResourcePoolException exc) {
      // Again, this is a problem, but we can't do much about it
    }
  }


  /**
   * A utility method to get a String array containing all of
   * the table names accessible with this JDBC connection.
   **/
  public String[] getTableNames (String pConnectionURL)
  {
    Connection conn = null;
    ResultSet rs = null;
    try {
      // Opens its own connection through DriverManager, and the finally clause always closes it.
      conn = DriverManager.getConnection(pConnectionURL);
      DatabaseMetaData dmd = conn.getMetaData ();
      Vector v = new Vector ();
      // All-null arguments apply no catalog, schema, name or type filter.
      rs = dmd.getTables (null, null, null, null);
      while (rs.next()) {
        // The third element of a table metadata record is the table name
        v.addElement (rs.getString (3));
      }
      String[] result = new String[v.size()];
      v.copyInto (result);
      return result;
    }
    catch (SQLException exc) {
      if (isLoggingError()) {
        logError("Can't get tableNames for URL: " + pConnectionURL + 
                   " :" + exc);
      }
      // On error returns an empty array. getColumnNames returns null instead.
      return new String[0];
    }
    finally {
      try {
        if (rs != null)
          rs.close();
      } catch (SQLException exc) {}
      try {
        if (conn != null)
          conn.close();
      } catch (SQLException exc) {}
    }
  }

  /**
   * A utility method to get a String array containing all of the column
   * names for the table name passed in accessible with this JDBC connection.
   **/
  public String[] getColumnNames (String pConnectionURL, String pTableName)
  {
    Connection conn = null;
    ResultSet rs = null;

    // Indicates whether we need to set the autocommit state back to
    // how it was before getting here.
    boolean autoCommitSwitched = false;
    try {
      conn = DriverManager.getConnection (pConnectionURL);
      DatabaseMetaData dmd = conn.getMetaData ();
      Vector v = new Vector ();
      // Oracle table names are all upper-case, so if we're looking at an
      // oracle database, we need to smash the case.  (But only for oracle.)
      String database = dmd.getDatabaseProductName ();
      // Product matching below is a case-insensitive substring test.
      database = database.toLowerCase();
      String useTableName;
      if (database.indexOf ("oracle") != -1)
        useTableName = StringUtils.toUpperCase (pTableName);
      else
        useTableName = pTableName;

      // For Sybase, if auto commit is off we turn it on temporarily for
      // the metadata query; the finally clause turns it back off.
      if (database.indexOf ("sybase") != -1) {
        try {
          // Only a connection with auto commit off is switched. The flag is set first, so the
          // finally clause restores the mode even if a later call throws.
          if (!conn.getAutoCommit ()) {
            autoCommitSwitched = true;
            // Discards pending work so the implied commit of the switch commits nothing.
            conn.rollback ();
            // We must turn auto commit on to execute metadata calls!
            conn.setAutoCommit (true);
            // Calling setAutoCommit (true) also does an implied commit,
            // so we explicitly follow it with a rollback.
            conn.rollback ();
          }
        }
        catch (SQLException exc) {
          // If autoCommitSwitched is true, the finally
          // clause will properly reset this state below.
        }
      }
      // The table name is a JDBC pattern, so '_' and '%' act as wildcards. Any catalog or schema
      // matches.
      rs = dmd.getColumns (null, null, useTableName, null);
      while (rs.next()) {
        // The fourth element of a column metadata record is the column name
        v.addElement (rs.getString(4));
      }
      String[] result = new String[v.size()];
      v.copyInto (result);
      return result;
    }
    catch (SQLException exc) {
      if (isLoggingError()) {
        logError("Can't get tableNames for URL: " + pConnectionURL + 
                   " :" + exc);
      }
      // Callers must handle null here.
      return null;
    }
    finally {
      try {
        // Turns auto commit back off before the connection is closed.
        if (autoCommitSwitched)
          conn.setAutoCommit (false);
      } catch (SQLException exc) {}
      try {
        if (rs != null)
          rs.close();
      } catch (SQLException exc) {}
      try {
        if (conn != null)
          conn.close();
      } catch (SQLException exc) {}
    }
  }


  /**
   * A utility method to get a String array containing all of
   * the connection pool names configured underneath me in
   * the component hierarchy.
   **/
  public String[] getConnectionPoolNames ()
  {
    // Configurations of the directory that holds this component, i.e. its siblings. Names appear
    // in dictionary enumeration order.
    Dictionary configs = getNucleus().getConfigurations(URLUtils.URIDirectory(getAbsoluteName()));
    Vector v = new Vector ();

    // Loop over all my sibling services looking for JDBCConnectionPools
    Enumeration e = configs.keys();
    while (e.hasMoreElements()) {
      String name = (String)e.nextElement();
      Configuration config = (Configuration)configs.get (name);

      // Configurations with no service class are skipped, as are those whose class is not a
      // JDBCConnectionPool or subtype.
      if (   (config.getServiceClass() != null)
          && (JDBCConnectionPool.class.
              isAssignableFrom (config.getServiceClass())))
        v.addElement (name);
    }
    String[] contents = new String[v.size()];
    v.copyInto (contents);
    return contents;
  }

  //-------------------------------------
  // JDBC 4.1: this driver logs through its own logging, not java.util.logging

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }
} // end of ConnectionPoolRegistry class
