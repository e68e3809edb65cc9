package atg.service.jdbc;

import atg.nucleus.GenericService;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.Transaction;

//--------------------------------------------------------------------------------
/**
 * An XADataSource over a plain JDBC driver. Its connections take part in
 * transactions through a FakeXAResource, which commits or rolls back the
 * connection itself (a simulated two-phase commit). Connections used in one
 * transaction are kept associated with it, so that later requests in the
 * same transaction get the same connection.
 **/
public class FakeXADataSource
  extends GenericService
  implements XADataSource
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/FakeXADataSource.java#2 $$Change: 651448 $";

  //-------------------------------------
  // associations, read by FakeXAResource
  //-------------------------------------

  Map mXidToPxac = Collections.synchronizedMap(new HashMap());
  Map mPxacToXid = Collections.synchronizedMap(new HashMap());
  Map mPxacToTransaction = Collections.synchronizedMap(new HashMap());
  Map mTransactionToPxac = Collections.synchronizedMap(new HashMap());

  //-------------------------------------
  // properties
  //-------------------------------------

  String mDriver;
  /** The class name of the JDBC driver */
  public void setDriver(String pDriver) { mDriver = pDriver; }
  public String getDriver() { return mDriver; }

  String mURL;
  /** The JDBC URL of the database */
  public void setURL(String pURL) { mURL = pURL; }
  public String getURL() { return mURL; }

  String mUser;
  public void setUser(String pUser) { mUser = pUser; }
  public String getUser() { return mUser; }

  String mPassword;
  public void setPassword(String pPassword) { mPassword = pPassword; }
  public String getPassword() { return mPassword; }

  boolean mCloseOrphanedConnections = true;
  /**
   * If true, connections left open at the end of a transaction are closed
   * on their user's behalf.
   **/
  public void setCloseOrphanedConnections(boolean pClose) { mCloseOrphanedConnections = pClose; }
  public boolean isCloseOrphanedConnections() { return mCloseOrphanedConnections; }

  boolean mCommitOnPrepare = true;
  /** If true, connections commit when the transaction is prepared */
  public void setCommitOnPrepare(boolean pCommitOnPrepare) { mCommitOnPrepare = pCommitOnPrepare; }
  public boolean isCommitOnPrepare() { return mCommitOnPrepare; }

  int mLoginTimeout;
  public void setLoginTimeout(int pLoginTimeout) { mLoginTimeout = pLoginTimeout; }
  public int getLoginTimeout() { return mLoginTimeout; }

  PrintWriter mLogWriter;
  public void setLogWriter(PrintWriter pLogWriter) { mLogWriter = pLogWriter; }
  public PrintWriter getLogWriter() { return mLogWriter; }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }

  //-------------------------------------
  // XADataSource
  //-------------------------------------

  public XAConnection getXAConnection() throws SQLException {
    return getXAConnection(getUser(), getPassword());
  }

  public XAConnection getXAConnection(String pUser, String pPassword)
    throws SQLException
  {
    Connection c = openConnection(pUser, pPassword);
    c.setAutoCommit(false);
    return new FakeXAConnection(this, c, pUser);
  }

  /** Opens a connection through the driver */
  Connection openConnection(String pUser, String pPassword) throws SQLException
  {
    Properties props = new Properties();
    if (pUser != null) props.put("user", pUser);
    if (pPassword != null) props.put("password", pPassword);
    if (getDriver() != null) {
      try {
        Driver d = (Driver) Class.forName(getDriver()).getDeclaredConstructor().newInstance();
        Connection c = d.connect(getURL(), props);
        if (c != null)
          return c;
      }
      catch (ClassNotFoundException exc) {
        throw new SQLException("JDBC driver " + getDriver() + " not found", exc);
      }
      catch (ReflectiveOperationException exc) {
        throw new SQLException("Cannot create JDBC driver " + getDriver(), exc);
      }
    }
    return DriverManager.getConnection(getURL(), props);
  }

  //-------------------------------------
  // associations
  //-------------------------------------

  /**
   * The connection already used in the transaction, or null.
   **/
  public PooledXAConnection getAssociatedConnection(Transaction pTransaction) {
    if (pTransaction == null)
      return null;
    Object value = mTransactionToPxac.get(pTransaction);
    if (value instanceof LinkedList)
      return (PooledXAConnection) ((LinkedList) value).getFirst();
    return (PooledXAConnection) value;
  }

  /**
   * The connection of the given user already used in the transaction, or
   * null.
   **/
  public PooledXAConnection getAssociatedConnection(Transaction pTransaction, String pUser) {
    if (pTransaction == null)
      return null;
    Object value = mTransactionToPxac.get(pTransaction);
    if (value instanceof LinkedList) {
      LinkedList list = (LinkedList) value;
      for (int i = 0; i < list.size(); i++) {
        PooledXAConnection pxac = (PooledXAConnection) list.get(i);
        if (sameUser(pxac, pUser))
          return pxac;
      }
      return null;
    }
    PooledXAConnection pxac = (PooledXAConnection) value;
    return (pxac != null && sameUser(pxac, pUser)) ? pxac : null;
  }

  boolean sameUser(PooledXAConnection pPxac, String pUser) {
    String user = ((FakeXAConnection) pPxac.mXAConnection).mUsername;
    return user == null ? pUser == null : user.equals(pUser);
  }
}
