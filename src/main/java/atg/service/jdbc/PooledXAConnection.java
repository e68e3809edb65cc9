package atg.service.jdbc;

import atg.service.resourcepool.ConnectionStats;
import atg.service.resourcepool.ResourceObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

//--------------------------------------------------------------------------
/**
 * An XAConnection wrapper used for pooling, which caches the physical
 * connection's XAResource and Connection.
 */
class PooledXAConnection implements XAConnection
{
  //--------------------------------------------------------------------------
  // Static fields
  //--------------------------------------------------------------------------

  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/PooledXAConnection.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------------------
  // Fields
  //--------------------------------------------------------------------------

  // Physical XA Connection
  XAConnection mXAConnection;
  // ConnectionEventListeners
  List mConnectionEventListeners;
  // Resource Object
  ResourceObject mResourceObject;
  // Monitored Connection
  PooledMonitoredConnection mMonitoredConnection;
  // ConnectionID
  String mConnectionID;
  // Connection Stats
  ConnectionStats mConnectionStats;
  // XAResource currently associated with this connection
  XAResource mCurrentXAResource;
  // Transaction currently associated with this connection
  Transaction mTransaction;

  /**
   * This is the logical connection handle, obtained once from the physical connection and then
   * reused.
   */
  Connection mConnection;

  //--------------------------------------------------------------------------
  // Constructors/Initializers
  //--------------------------------------------------------------------------

  PooledXAConnection (XAConnection pConnection)
  {
    // This must not be null, because getXAResource and getConnection both call through it.
    mXAConnection = pConnection;
  }

  //---------------------------------------------------------------------------
  public void setResourceObject (ResourceObject pResourceObject)
  {
    mResourceObject = pResourceObject;
  }

  public ResourceObject getResourceObject ()
  {
    return mResourceObject;
  }

  //---------------------------------------------------------------------------
  public void setMonitoredConnection (PooledMonitoredConnection pMonitoredConnection)
  {
    mMonitoredConnection = pMonitoredConnection;
  }

  public PooledMonitoredConnection getMonitoredConnection ()
  {
    return mMonitoredConnection;
  }

  //---------------------------------------------------------------------------
  public void setConnectionID (String pConnectionID)
  {
    mConnectionID = pConnectionID;
  }

  public String getConnectionID ()
  {
    return mConnectionID;
  }

  //---------------------------------------------------------------------------
  public void setConnectionStats (ConnectionStats pConnectionStats)
  {
    mConnectionStats = pConnectionStats;
  }

  public ConnectionStats getConnectionStats ()
  {
    return mConnectionStats;
  }

  //---------------------------------------------------------------------------
  public void setCurrentXAResource (XAResource pCurrentXAResource)
  {
    mCurrentXAResource = pCurrentXAResource;
  }

  public XAResource getCurrentXAResource ()
    throws SQLException
  {
    // The XAResource is fetched lazily and cached. Calling setCurrentXAResource(null) makes the
    // next call fetch it again from the physical connection.
    if (mCurrentXAResource == null){
      mCurrentXAResource = mXAConnection.getXAResource ();
    }
    return mCurrentXAResource;
  }

  //---------------------------------------------------------------------------
  public void setTransaction (Transaction pTransaction)
  {
    // A non-null transaction makes PooledMonitoredConnection reject local setAutoCommit, commit
    // and rollback.
    mTransaction = pTransaction;
  }

  public Transaction getTransaction ()
  {
    return mTransaction;
  }

  //--------------------------------------------------------------------------
  // Public API
  //--------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  /**
   * Return an XA resource to the caller, obtaining it from the physical
   * connection the first time it is requested.
   * @exception SQLException - If unable to get an XAResource
   */
  public XAResource getXAResource ()
    throws SQLException
  {
    return getCurrentXAResource ();
  }

  //---------------------------------------------------------------------------
  /**
   * Return an non-XA connection.  This creates a connection that is
   * associated with underlying connection.
   * @exception SQLException - If unable to get a connection
   */
  public Connection getConnection ()
    throws SQLException
  {
    // create connection if it "doesn't exist".
    if (mConnection == null){
      // Only the first call asks the physical connection for a handle. Every later call returns
      // this same object until mConnection is reset.
      mConnection = mXAConnection.getConnection ();
    }
    return mConnection;
  }

  //---------------------------------------------------------------------------
  /**
   * Close the pooled connection by notifying the registered
   * connection event listeners.
   * @exception SQLException - If the close fails.
   */
  public void close ()
    throws SQLException
  {
    // With no listeners registered, close does nothing. The physical connection is never closed by
    // this method.
    if (mConnectionEventListeners != null){
      // One event, whose source is this wrapper rather than the physical connection, is shared by
      // all listeners.
      ConnectionEvent ce = new ConnectionEvent (this);
      // The size is read once before the loop, so a listener must not add or remove listeners from
      // inside connectionClosed.
      int len = mConnectionEventListeners.size ();
      for (int i = 0; i < len; i++){
	ConnectionEventListener cel = 
	  (ConnectionEventListener)mConnectionEventListeners.get (i);
	cel.connectionClosed (ce); 
      }
    }
  }
  
  //---------------------------------------------------------------------------
  public void addConnectionEventListener (ConnectionEventListener pListener)
  {
    // The list is created on first registration. Duplicates are kept, so a listener added twice is
    // notified twice, and each remove drops only one occurrence.
    if (mConnectionEventListeners == null){
      mConnectionEventListeners = new ArrayList ();
    }
    mConnectionEventListeners.add (pListener);
  }

  //---------------------------------------------------------------------------
  public void removeConnectionEventListener (ConnectionEventListener pListener)
  {
    if (mConnectionEventListeners != null){
      mConnectionEventListeners.remove (pListener);
    }
  }

	/**
	 * Registers an eventlistener for statement events
	 *
	 *@param listener A StatementEventListener.
	 */
	public void addStatementEventListener (StatementEventListener listener) {
	}
	
	/**
	 * Unregisters an eventlistener for statement events
	 * 
	 *@param listener A StatementEventListener.
	 */
	public void removeStatementEventListener (StatementEventListener listener) {
	}

} // end of class
