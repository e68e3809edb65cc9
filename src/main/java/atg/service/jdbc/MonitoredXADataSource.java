/*
 * Hands out pooled XA connections from an underlying XADataSource that is either injected or
 * looked up lazily through JNDI, and service start fails when neither yields one. Within a
 * transaction getXAConnection reuses the connection the FakeXADataSource already links to it, else
 * creates a new pooled connection, then enlists it through its FakeXAConnection; a failure undoes
 * that work. Closing a connection outside a transaction closes the physical XAConnection at once,
 * while connections in a transaction stay open for completion handling.
 */
package atg.service.jdbc;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.resourcepool.ResourceObject;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.SQLTransactionRollbackException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 *
 * An XADataSource class with JNDI name and connection caching capability.
 *
 *
 */

public class MonitoredXADataSource
  extends GenericService
  implements XADataSource, ConnectionEventListener
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/MonitoredXADataSource.java#2 $$Change: 651448 $";

  /**
   * Counter behind generated ids; read and incremented only in the synchronized
   * generateConnectionId.
   */
  int mConnectionId = 0;
  String mDataSourceJNDIName;
  Properties mDataSourceJNDIEnvironment;
  XADataSource mDataSource;
  TransactionManager mTransactionManager;
  PrintWriter mLogWriter;

  public MonitoredXADataSource()
  {
  }

  public void setDataSourceJNDIName (String pDataSourceJNDIName)
  {
    mDataSourceJNDIName = pDataSourceJNDIName;
  }

  public String getDataSourceJNDIName()
  {
    return (mDataSourceJNDIName);
  }

  public void setDataSourceJNDIEnvironment (Properties pDataSourceJNDIEnvironment)
  {
    mDataSourceJNDIEnvironment = pDataSourceJNDIEnvironment;
  }

  public Properties getDataSourceJNDIEnvironment()
  {
    return (mDataSourceJNDIEnvironment);
  }

  public void setDataSource(XADataSource pXADataSource)
  {
    mDataSource = pXADataSource;
  }

  public XADataSource getDataSource()
  {
    // The lookup runs only when nothing was injected and a JNDI name is set; a success is cached,
    // while a failure logs and returns null so the next call tries again.
    if ( (mDataSource == null) && (getDataSourceJNDIName() != null) )
    {
      try
      {
        Properties env = getDataSourceJNDIEnvironment();
        Context ctx = env == null ? new InitialContext() : new InitialContext (env);
        Object o = ctx.lookup (getDataSourceJNDIName());

        // An object of the wrong type is logged and not kept.
        if (o instanceof XADataSource)
        {
          mDataSource = (XADataSource)o;
        }
        else if (isLoggingError())
        {
          String msg = ResourceConstants.JNDI_DS_LOOKUP_FAILED;
          Object msgArgs[] = { getDataSourceJNDIName() };
          msg = ResourceConstants.fillInArgs (msg, msgArgs);
          logError (msg);
        }

      }
      catch (NamingException ne)
      {
        if (isLoggingError()) logError (ne);
      }
    }
    return (mDataSource);
  }

  public void setTransactionManager(TransactionManager pValue)
  {
    mTransactionManager = pValue;
  }

  public TransactionManager getTransactionManager()
  {
    return (mTransactionManager);
  }

  public void setLoginTimeout(int pLoginTimeout)
  {
    // nop.  We do not support this.
  }

  public int getLoginTimeout()
  {
    // -1 is returned whatever was passed to setLoginTimeout.
    return (-1);
  }

  public void setLogWriter(PrintWriter pLogWriter)
  {
    mLogWriter = pLogWriter;
  }

  public PrintWriter getLogWriter()
  {
    return (mLogWriter);
  }

  public void doStartService()
    throws ServiceException
  {
    // Forces the lookup at start so a missing data source fails the service instead of a later
    // getXAConnection.
    if (getDataSource() == null)
    {
      String msg = ResourceConstants.JNDI_DS_LOOKUP_FAILED;
      Object msgArgs[] = { getDataSourceJNDIName() };
      msg = ResourceConstants.fillInArgs (msg, msgArgs);
      throw new ServiceException (msg);
    }
  }

  PooledXAConnection
    createResource (String pUsername, String pPassword)
      throws SQLException
  {
    XAConnection xac = null;

    // With no username the default-credential overload is used and pPassword is ignored.
    if (pUsername == null)
      xac = getDataSource().getXAConnection();
    else
      xac = getDataSource().getXAConnection (pUsername, pPassword);

    PooledXAConnection pxac = new PooledXAConnection (xac);
    pxac.setConnectionID (generateConnectionId());
    // The resource object wraps the pooled connection and its pool location shows in
    // FakeXAResource debug logs; registering as listener routes close events to connectionClosed.
    pxac.setResourceObject (new ResourceObject().setResource (pxac));
    pxac.addConnectionEventListener (this);
    return (pxac);
  }

  public XAConnection getXAConnection()
    throws SQLException
  {
    return (getXAConnection (null, null));
  }

  public XAConnection getXAConnection (String pUsername, String pPassword)
    throws SQLException
  {
    PooledXAConnection pxac = null;
    boolean checkoutSuccess = false;

    try
    {
      Transaction t = getTransactionManager().getTransaction();
      // The cast requires the data source to be a FakeXADataSource; a connection already linked to
      // t is reused so the transaction shares it.
      pxac =
        ((FakeXADataSource)getDataSource()).getAssociatedConnection (t);

      if (pxac == null) pxac = createResource (pUsername, pPassword);

      // The recorded transaction, possibly null, later decides whether a close releases the
      // physical connection.
      pxac.setTransaction (t);

      if ( (t == null) && (isLoggingDebug()) )
        logDebug ("starting Connection " +
                  pxac.getConnectionID() +
                  " in local transaction mode");

      // the XAResource is enlisted up front
      if (t != null)
        (((FakeXAConnection)pxac.mXAConnection)).initialize (null, pxac, t);

      // Set only after every step succeeded; otherwise the finally block uninitializes the
      // FakeXAConnection and closes it only when no transaction was recorded.
      checkoutSuccess = true;
      return (pxac);
    }
    catch (SystemException se)
    {
      if (isLoggingDebug()) logDebug (se);
      throw new SQLException (se.toString());
    }
    catch (RollbackException rbe)
    {
      if (isLoggingDebug()) logDebug (rbe);
      // A RollbackException, as from registering a synchronization on a transaction marked for
      // rollback, is reported as the JDBC rollback exception subtype.
      throw new SQLTransactionRollbackException (rbe);
    }
    catch (IllegalStateException ise)
    {
      if (isLoggingDebug()) logDebug (ise);
      throw new SQLException(ise.toString());
    }
    finally
    {
      if ( (checkoutSuccess != true) && (pxac != null) )
      {
        ((FakeXAConnection)pxac.mXAConnection).uninitialize();

        try {
          if (pxac.getTransaction() == null)
            pxac.mXAConnection.close();
        }
        catch (SQLException sqle2)
        {
          if (isLoggingError()) logError (sqle2);
        }
      }
    }
  }

  public void connectionClosed (ConnectionEvent pEvent)
  {
    PooledXAConnection pxac = (PooledXAConnection)pEvent.getSource();

    // A connection in a transaction is left open here; FakeXASynchronization.afterCompletion later
    // closes it or checks it back into the pool.
    if (pxac.getTransaction() == null)
    {
      try
      {
        pxac.mXAConnection.close();
      }
      catch (SQLException sqle)
      {
        if (isLoggingError())
          logError (sqle);
      }
    }
  }

  public void connectionErrorOccurred(ConnectionEvent pEvent)
  {
    // no-op
  }

  synchronized String generateConnectionId()
  {
    // Post-increment makes the first id Connection-0, then Connection-1; synchronization keeps
    // concurrent creations from sharing an id.
    return ("Connection-" + mConnectionId++);
  }

  //-------------------------------------
  // JDBC 4.1: this data source logs through its own logging, not java.util.logging

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }
}
