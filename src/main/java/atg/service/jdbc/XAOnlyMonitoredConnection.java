package atg.service.jdbc;

import atg.nucleus.logging.ApplicationLogging;
import atg.service.resourcepool.ConnectionStats;
import atg.service.resourcepool.MonitoredConnection;
import atg.service.resourcepool.ResourceObject;

import java.sql.Connection;
import java.sql.SQLException;

//--------------------------------------------------------------------------------
/**
 * The connection handed out by XAOnlyDataSource: a MonitoredConnection over
 * the physical connection of a PooledXAConnection. Inside a JTA transaction
 * it refuses local commit, rollback and auto-commit changes; close tells
 * the PooledXAConnection's listeners (the data source).
 **/
public class XAOnlyMonitoredConnection
  extends MonitoredConnection
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/XAOnlyMonitoredConnection.java#2 $$Change: 651448 $";

  PooledXAConnection mPooledXAConnection;

  XAOnlyMonitoredConnection(PooledXAConnection pPxac,
                            Connection pWrapped,
                            ApplicationLogging pLog,
                            ConnectionStats pStats,
                            String pId,
                            Integer pMaxFieldSize,
                            Integer pMaxRows,
                            Integer pQueryTimeout)
  {
    super(pWrapped, pLog, pStats, pId, pMaxFieldSize, pMaxRows, pQueryTimeout);
    mPooledXAConnection = pPxac;
    // marks the connection as open
    setResourceObject(new ResourceObject());
  }

  public void setAutoCommit(boolean pValue) throws SQLException {
    checkInTransaction();
    getWrapped().setAutoCommit(pValue);
  }

  public void commit() throws SQLException {
    checkInTransaction();
    getWrapped().commit();
  }

  public void rollback() throws SQLException {
    checkInTransaction();
    getWrapped().rollback();
  }

  /** Throws if the connection is closed or in a JTA transaction */
  void checkInTransaction() throws SQLException {
    checkConnectionIntegrity();
    if (mPooledXAConnection.getTransaction() != null)
      throw new SQLException(ResourceConstants.USE_JTA);
  }

  public void close() throws SQLException {
    checkConnectionIntegrity();
    PooledXAConnection pxac = mPooledXAConnection;
    setResourceObject(null);
    setWrapped(null);
    mPooledXAConnection = null;
    pxac.close();
  }
}
