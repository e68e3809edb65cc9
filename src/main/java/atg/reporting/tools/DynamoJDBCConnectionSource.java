package atg.reporting.tools;

import atg.service.resourcepool.JDBCConnectionPool;
import atg.service.resourcepool.ResourceObject;
import atg.service.resourcepool.ResourcePoolException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

//--------------------------------------------------------------------------------
/**
 * An implementation of JDBCConnectionSource that retrieves connections from a resource pool.  To use this implementation, this class should 
 * be instantiated in component records; references to this class in the configuration are then made by the reporting components that operate 
 * off of and manage configuration information for the underlying reporting schema.
 */
public class DynamoJDBCConnectionSource
implements JDBCConnectionSource
{
  //-------------------------------------
  /** Class version string          */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/reporting/tools/DynamoJDBCConnectionSource.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**  resource pool for obtaining connections          */
  protected JDBCConnectionPool mConnectionPool;

  //-------------------------------------
  /** @param pPool new connection pool  */
public void setConnectionPool( JDBCConnectionPool pPool ){ mConnectionPool = pPool; }
  /** @return connection pool  */
public JDBCConnectionPool getConnectionPool(){ return mConnectionPool; }

//-------------------------------------
  /** Keep track of where resource objects go away to */
protected Hashtable mResourceObjects = new Hashtable( 89 );

  /**
   * Retrieve a SQL connection.  The connection is retrieved via a ResourcePool.
   *
   * @return The database connection that was created.
   *
   * @exception SQLException In case the database connection could not be created for any reason.
   */
public synchronized Connection getConnection( )
throws SQLException
{
  try {
    // Every checkout uses the same fixed owner name, whichever caller asks.
    ResourceObject  resource = mConnectionPool.checkOut( "dynamo_jdbc_conn_source" );
    Connection      conn = (Connection) resource.getResource( );

    // The map is the only link from a bare Connection back to its pool wrapper. A connection that
    // is not recorded here cannot be checked in correctly later.
    mResourceObjects.put( conn, resource );

    return conn;
  }

  catch( ResourcePoolException pe ) {
    // Only the message text of the pool exception is kept; it is not attached as a cause.
    throw new SQLException( "resource pool exception - checking out connection: "+pe );
  }
}

  /**
   * Return an active connection to the pool of available connections.
   *
   * @param conn Connection The database connection that is to be returned to the pool.
   *
   * @exception SQLException in case of error returning connection to pool.
   */
public synchronized void returnConnection( Connection conn )
throws SQLException
{
  try {
    // The entry is removed before checkIn. A connection that did not come from getConnection
    // yields a null resource here. If checkIn fails, the mapping is already gone.
    ResourceObject  resource = (ResourceObject) mResourceObjects.remove( conn );

    mConnectionPool.checkIn( resource );
  }

  catch( ResourcePoolException pe ) {
    throw new SQLException( "resource pool exception - checking in connection: "+pe );
  }
}
}
