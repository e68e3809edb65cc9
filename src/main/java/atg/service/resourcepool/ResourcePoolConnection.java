package atg.service.resourcepool;

import atg.nucleus.logging.ApplicationLogging;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Pooled connection object
 *
 */
class ResourcePoolConnection 
  extends MonitoredConnection
{
  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/ResourcePoolConnection.java#2 $$Change: 651448 $";
  // -------------------------------------

  //------------------------------
  /** The <code>JDBCConnectionPool</code> from which this connection came. */
  JDBCConnectionPool mConnectionPool;
  /** The resource object from the pool that holds this object */
  ResourceObject mResource;
  //------------------------------
  /**
   * Constructor
   */
  public ResourcePoolConnection(Connection pWrapped, ApplicationLogging pLog, ConnectionStats pStats, String pId, JDBCConnectionPool pConnectionPool, ResourceObject pResource) {
    super(pWrapped, pLog, pStats, pId);
    mConnectionPool = pConnectionPool;
    mResource = pResource;
    // The same ResourceObject is kept here for checkIn and also passed to the superclass.
    setResourceObject(pResource);
  }

  /**
   * Checks the resource back into the pool instead of closing the
   * underlying connection.
   */
  @Override
  public void close() throws SQLException {
    // A null delegate means the connection was already returned. A second close is reported and
    // thrown.
    if (mWrapped == null) {
      SQLException exc = new SQLException("Connection already closed");
      reportError("close()", exc);
      throw exc;
    }

    try {
      // Returns the resource to the pool. The driver connection stays open for reuse.
      mConnectionPool.checkIn(mResource);
    } catch (ResourcePoolException exc) {
      // A failed check-in is reported but not rethrown, so close() still succeeds for the caller.
      reportError("close()", exc);
      return;
    } finally {
      // Cleared on every path, including a failed check-in, so isClosed reports true and later
      // closes throw.
      mWrapped = null;
    }
  }
  
  /**
   * The connection counts as closed once it has been returned to the pool.
   */
  @Override
  public boolean isClosed() throws SQLException {
    return mWrapped == null;
  }
}
