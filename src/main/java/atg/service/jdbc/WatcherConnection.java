package atg.service.jdbc;

import atg.nucleus.logging.ApplicationLogging;
import atg.service.resourcepool.ConnectionStats;
import atg.service.resourcepool.MonitoredConnection;

import java.sql.Connection;
import java.sql.SQLException;

//--------------------------------------------------------------------------------
/**
 * The connection handed out by WatcherDataSource. It records when it was
 * opened and closed, and its close is reported to the data source, which
 * closes the wrapped connection and keeps the statistics.
 **/
public class WatcherConnection
  extends MonitoredConnection
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/WatcherConnection.java#2 $$Change: 651448 $";

  boolean mMonitored;
  WatcherDataSource mDataSource;
  long mOpenTimestamp;
  long mCloseTimestamp;

  public WatcherConnection(boolean pMonitored, WatcherDataSource pDataSource,
                           Connection pWrapped, ApplicationLogging pLog,
                           ConnectionStats pStats, String pId)
  {
    super(pWrapped, pLog, pStats, pId);
    mMonitored = pMonitored;
    mDataSource = pDataSource;
  }

  /** True if calls on this connection are logged and counted */
  public boolean isMonitored() { return mMonitored; }

  public long getOpenTimestamp() { return mOpenTimestamp; }
  public void setOpenTimestamp(long pOpenTimestamp) { mOpenTimestamp = pOpenTimestamp; }

  public long getCloseTimestamp() { return mCloseTimestamp; }
  public void setCloseTimestamp(long pCloseTimestamp) { mCloseTimestamp = pCloseTimestamp; }

  public void close() throws SQLException {
    checkConnectionIntegrity();
    setCloseTimestamp(System.currentTimeMillis());
    try {
      mDataSource.close(this);
    }
    finally {
      setResourceObject(null);
    }
  }

  public String toString() {
    return getId() + " (open since " + new java.util.Date(mOpenTimestamp) + ")";
  }
}
