/*
 * Wraps one physical connection, opened by FakeXADataSource with auto-commit off, together with a
 * FakeXAResource built from the data source and its commit-on-prepare setting. initialize passes
 * the pool, the pooled connection and the transaction to the resource, and uninitialize ends that
 * link. getConnection returns the physical connection until close clears it. close also tells each
 * registered connection listener that the connection closed. Statement listeners are accepted but
 * not kept.
 */
package atg.service.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

//--------------------------------------------------------------------------------
/**
 * The XAConnection of a FakeXADataSource: one physical connection (not in
 * auto-commit) and the FakeXAResource that commits or rolls it back.
 **/
class FakeXAConnection
  implements XAConnection
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/FakeXAConnection.java#2 $$Change: 651448 $";

  FakeXADataSource mDataSource;
  Connection mConnection;
  FakeXAResource mXAResource;
  /** The user the connection was opened for */
  String mUsername;
  List mListeners = new ArrayList();

  FakeXAConnection(FakeXADataSource pDataSource, Connection pConnection, String pUsername)
  {
    mDataSource = pDataSource;
    mConnection = pConnection;
    mUsername = pUsername;
    mXAResource = new FakeXAResource(pDataSource, pDataSource.isCommitOnPrepare());
  }

  //-------------------------------------
  /**
   * Associates the connection with the transaction.
   * @param pPoolDataSource the pool the connection came from, or null
   **/
  void initialize(MonitoredDataSource pPoolDataSource, PooledXAConnection pPxac,
                  Transaction pTransaction)
    throws RollbackException, SystemException
  {
    mXAResource.initialize(pPoolDataSource, pPxac, pTransaction);
  }

  /** Ends the association with the transaction */
  void uninitialize()
  {
    // uninitialize runs only while the resource holds a pooled connection, so calling this without
    // one does nothing.
    if (mXAResource.mPooledXAConnection != null)
      mXAResource.uninitialize();
  }

  //-------------------------------------
  // XAConnection
  //-------------------------------------

  public XAResource getXAResource() throws SQLException {
    return mXAResource;
  }

  public Connection getConnection() throws SQLException {
    if (mConnection == null)
      throw new SQLException("connection closed");
    return mConnection;
  }

  public void close() throws SQLException {
    Connection c = mConnection;
    // The field is cleared before the physical close, so getConnection throws from then on even if
    // c.close() fails. A second close skips the physical close but notifies the listeners again.
    mConnection = null;
    if (c != null)
      c.close();
    // The list is copied first, so a listener can remove itself during notification without
    // upsetting the loop. Each listener gets its own event naming this connection.
    Object[] listeners = mListeners.toArray();
    for (int i = 0; i < listeners.length; i++)
      ((ConnectionEventListener) listeners[i]).connectionClosed(new ConnectionEvent(this));
  }

  public void addConnectionEventListener(ConnectionEventListener pListener) {
    mListeners.add(pListener);
  }

  public void removeConnectionEventListener(ConnectionEventListener pListener) {
    mListeners.remove(pListener);
  }

  public void addStatementEventListener(StatementEventListener pListener) {}

  public void removeStatementEventListener(StatementEventListener pListener) {}
}
