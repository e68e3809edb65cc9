/*
 * Simulates an XA resource over plain JDBC connections by keeping, in maps on the shared
 * FakeXADataSource, the links between a transaction, the pooled connections joined to it, and the
 * Xid the transaction manager uses. initialize records the pooled connection and adds it to the
 * transaction's group, registering a synchronization only for the first connection in that group.
 * start binds the Xid; prepare, commit and rollback then follow Xid to connection to transaction
 * to group and commit or roll back each JDBC connection in the group. With commit-on-prepare the
 * real commit happens in prepare and a later two-phase commit does nothing, and uninitialize
 * removes the group and Xid entries from the maps.
 */
package atg.service.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Set;

import javax.sql.XAConnection;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 *
 * This version of the javax.transaction.XAResource interface
 * simulates a two-phase commit.  This implementation does
 * not implement the XAResource interface as it would need to for
 * a true two-phase commit.  Commits are made during prepare().
 * If prepare() does not return an error, a subsequent commit()
 * call is a no-op.
 *
 */

class FakeXAResource implements XAResource
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/FakeXAResource.java#2 $$Change: 651448 $";

  /**
   * Shared data source whose mTransactionToPxac, mPxacToTransaction, mXidToPxac and mPxacToXid
   * maps hold all association state; every resource of that data source reads and writes the same
   * maps.
   */
  FakeXADataSource mXADataSource;
  /**
   * When true, prepare does the commit and the second-phase commit is skipped; when false, prepare
   * only votes OK and commit does the work.
   */
  boolean mCommitOnPrepare;
  /**
   * Copied into the synchronization; in afterCompletion a null value means the XAConnection is
   * closed rather than checked back into this pool.
   */
  MonitoredDataSource mPoolDataSource;
  /**
   * Connection this resource acts for; it is what an unbound Xid gets bound to and what
   * associateTransaction adds to the transaction's group.
   */
  PooledXAConnection mPooledXAConnection;
  /**
   * Created once per resource and registered with a transaction only when this resource's
   * connection is the first one joined to it.
   */
  FakeXASynchronization mSynchronization;
  /**
   * Read by the synchronization before completion: a nonzero value is logged as missing close
   * calls and, if the data source closes orphaned connections, drives that many close calls.
   */
  int mEnlistCount = 0;

  boolean mAssociativeFakeXA = true;

  FakeXAResource (FakeXADataSource pXADataSource, boolean pCommitOnPrepare)
  {
    mXADataSource = pXADataSource;
    mCommitOnPrepare = pCommitOnPrepare;
    mSynchronization = new FakeXASynchronization (mXADataSource);
    // A zero-length typed array passed to toArray in recover, so the result has runtime type Xid[]
    // and is sized by the key set.
    if (sDummyXidList == null) sDummyXidList = new Xid[0];
  }

  /**
   * Stored and returned only; -1 is reported until setTransactionTimeout is called.
   */
  int mTransactionTimeout = -1;

  public boolean setTransactionTimeout (int pSeconds)
    throws XAException
  {
    mTransactionTimeout = pSeconds;
    return (true);
  }


  public int getTransactionTimeout()
    throws XAException
  {
    return (mTransactionTimeout);
  }

  public int prepare (Xid pXid)
    throws XAException
  {
    // Without commit-on-prepare no work is done here; the vote is XA_OK and the later commit call
    // does the commit.
    if (!mCommitOnPrepare) return (XAResource.XA_OK);

    // The group is either a single connection or a LinkedList of them, depending on how many
    // connections joined the transaction.
    Object mapValue = getAssociatedConnection (pXid);

    if (mapValue != null)
    {
      if (mapValue instanceof LinkedList)
      {
        LinkedList list = (LinkedList)mapValue;
        // note: this prepare and commit sequence clearly violates 2PC.
        // it should probably call prepare on all connections and then
        // call commit on them only if all prepares succeeds
        for (int i = 0; i < list.size(); i++)
          commitConnection ((XAConnection)list.get (i));
      }
      else
        commitConnection ((XAConnection)mapValue);
    }
    else if (mXADataSource.isLoggingDebug())
    {
      mXADataSource.logDebug ("no Connection found mapping to Xid " + pXid);
    }
    return (XAResource.XA_OK);
  }

  public void commit (Xid pXid, boolean pOnePhase)
    throws XAException
  {
    // Example: with commit-on-prepare, prepare already committed, so commit(xid, false) returns
    // here; commit(xid, true) comes without a prepare and so still commits below.
    if (mCommitOnPrepare && !pOnePhase) return;

    Object mapValue = getAssociatedConnection (pXid);

    if (mapValue != null) {
      if (mapValue instanceof LinkedList) {
        LinkedList list = (LinkedList)mapValue;
        for (int i = 0; i < list.size(); i++)
          commitConnection ((XAConnection)list.get (i));
      }
      else
        commitConnection ((XAConnection)mapValue);
    }
    else if (mXADataSource.isLoggingDebug())
    {
      mXADataSource.logDebug ("no Connection found mapping to Xid " + pXid);
    }
  }

  public void rollback (Xid pXid)
    throws XAException
  {
    // Rollback does not check mCommitOnPrepare, so it acts on the whole group in both modes.
    Object mapValue = getAssociatedConnection (pXid);

    if (mapValue != null)
    {
      if (mapValue instanceof LinkedList)
      {
        LinkedList list = (LinkedList)mapValue;
        for (int i = 0; i < list.size(); i++)
          rollbackConnection ((XAConnection)list.get (i));
      }
      else
        rollbackConnection ((XAConnection)mapValue);
    }
    else if (mXADataSource.isLoggingDebug())
    {
      mXADataSource.logDebug ("no Connection found mapping to Xid " + pXid);
    }
  }

  public void start (Xid pXid, int pFlags)
    throws XAException
  {
    // Binding the Xid here fixes which connection's group later prepare, commit and rollback calls
    // for this Xid act on; the returned group is not needed.
    getAssociatedConnection (pXid);
  }

  public void end (Xid pXid, int pFlags)
    throws XAException
  {
    // No state changes here; the Xid stays bound until uninitialize removes it.
    return;
  }

  public void forget (Xid pXid)
    throws XAException
  {
    return;
  }

  static boolean sInitialized;

  static Xid [] sDummyXidList;

  public Xid[] recover (int pFlag)
    throws XAException
  {
    // Returns every Xid bound in the shared map, from all resources of this data source, whatever
    // pFlag is; an empty map gives an empty array.
    Set keys = mXADataSource.mXidToPxac.keySet();
    return ((Xid[])keys.toArray(sDummyXidList));
  }

  public boolean isSameRM (XAResource pXares)
    throws XAException
  {
    // Two resources count as the same only when both are FakeXAResource instances over the
    // identical data source object.
    if ( (pXares instanceof FakeXAResource) &&
         (((FakeXAResource)pXares).mXADataSource == mXADataSource))
      return (true);
    else
      return (false);
  }

  void initialize (MonitoredDataSource pPoolDataSource,
                   PooledXAConnection pPooledXAConnection,
                   Transaction pTransaction)
    throws RollbackException, SystemException
  {
    // These must be set before associateTransaction, because it adds mPooledXAConnection to the
    // maps and the synchronization copies both fields.
    mPoolDataSource = pPoolDataSource;
    mPooledXAConnection = pPooledXAConnection;
    associateTransaction (pTransaction);
  }

  void uninitialize()
  {
    // Clearing the synchronization's connection makes a later afterCompletion return at once
    // instead of releasing the connection again.
    mSynchronization.mPxac = null;
    PooledXAConnection pxac = mPooledXAConnection;
    mPooledXAConnection = null;

    if (mXADataSource.isLoggingDebug())
      mXADataSource.logDebug ("uninitializing connection in transaction : " +
                           "user = " + ((FakeXAConnection)pxac.mXAConnection).mUsername +
                           " : cid = " + (pxac.getMonitoredConnection() == null ? null : pxac.getMonitoredConnection().getId()) +
                           " : rid = " + (pxac.getResourceObject() == null ? null : ("" + pxac.getResourceObject().getPoolLocation())) +
                           " : tx = " + pxac.getTransaction());

    // Removing the transaction's entry drops its whole group; example: with T mapped to [A, B],
    // uninitializing A removes T and the reverse entries of both A and B, while only A's Xid
    // entries are removed below.
    Transaction t = (Transaction)mXADataSource.mPxacToTransaction.get (pxac);

    if (t != null) {
      Object mapValue = mXADataSource.mTransactionToPxac.get (t);
      mXADataSource.mTransactionToPxac.remove (t);

      if (mapValue instanceof LinkedList) {
        LinkedList list = (LinkedList)mapValue;
        for (int i = 0; i < list.size(); i++) {
          PooledXAConnection subpxac = (PooledXAConnection)list.get (i);
          mXADataSource.mPxacToTransaction.remove(subpxac);
          if (mXADataSource.isLoggingDebug())
            mXADataSource.logDebug ("removing connection association with transaction : " +
                                 "user = " + ((FakeXAConnection)subpxac.mXAConnection).mUsername +
                                 " : cid = " + (subpxac.getMonitoredConnection() == null ? null : subpxac.getMonitoredConnection().getId()) +
                                 " : rid = " + (subpxac.getResourceObject() == null ? null : ("" + subpxac.getResourceObject().getPoolLocation())) +
                                 " : tx = " + subpxac.getTransaction());
        }
      }
      else {
        mXADataSource.mPxacToTransaction.remove (pxac);
        if (mXADataSource.isLoggingDebug())
          mXADataSource.logDebug ("removing connection association with transaction : " +
                               "user = " + ((FakeXAConnection)pxac.mXAConnection).mUsername +
                               " : cid = " + (pxac.getMonitoredConnection() == null ? null : pxac.getMonitoredConnection().getId()) +
                               " : rid = " + (pxac.getResourceObject() == null ? null : ("" + pxac.getResourceObject().getPoolLocation())) +
                               " : tx = " + pxac.getTransaction());
      }
    }
    else
    {
      if (mXADataSource.isLoggingDebug())
        mXADataSource.logDebug ("no associations found for transaction " + pxac.getTransaction());
    }
    // Both Xid maps are cleared together so recover no longer reports this connection's Xid.
    Xid xid = (Xid)mXADataSource.mPxacToXid.get (pxac);
    if (xid != null) {
      mXADataSource.mXidToPxac.remove(xid);
      mXADataSource.mPxacToXid.remove(pxac);
    }
  }

  void associateTransaction (Transaction pTransaction)
    throws RollbackException, SystemException
  {
    // Three cases follow: no group yet, a different connection or list already present, or this
    // connection itself already mapped.
    Object mapValue = mXADataSource.mTransactionToPxac.get (pTransaction);

    if (mapValue == null) {
      if (mXADataSource.isLoggingDebug())
        mXADataSource.logDebug ("associating connection with transaction : " +
                             "user = " + ((FakeXAConnection)mPooledXAConnection.mXAConnection).mUsername +
                             " : cid = " + (mPooledXAConnection.getMonitoredConnection() == null ? null : mPooledXAConnection.getMonitoredConnection().getId()) +
                             " : rid = " + (mPooledXAConnection.getResourceObject() == null ? null : ("" + mPooledXAConnection.getResourceObject().getPoolLocation())) +
                             " : tx = " + pTransaction);

      // Both directions are stored: transaction to connection for the group lookup, and connection
      // to transaction for the Xid path and uninitialize.
      mXADataSource.mTransactionToPxac.put (pTransaction, mPooledXAConnection);
      mXADataSource.mPxacToTransaction.put (mPooledXAConnection, pTransaction);

      // register the FakeXASynchronization only once

      mSynchronization.initialize (this);
      // The synchronization was just given this resource's pool and connection, so at completion
      // it releases this first connection; a RollbackException or SystemException from
      // registration propagates to initialize's caller.
      pTransaction.registerSynchronization (mSynchronization);
    }
    else if (mapValue != mPooledXAConnection) {
      // A list means at least two connections have joined; this connection is appended only if
      // absent, so a repeated join does not duplicate it.
      if (mapValue instanceof LinkedList) {
        LinkedList list = (LinkedList)mapValue;
        if (!list.contains (mPooledXAConnection)) {
          if (mXADataSource.isLoggingDebug())
            mXADataSource.logDebug ("associating another connection with transaction : " +
                                 "user = " + ((FakeXAConnection)mPooledXAConnection.mXAConnection).mUsername +
                                 " : cid = " + (mPooledXAConnection.getMonitoredConnection() == null ? null : mPooledXAConnection.getMonitoredConnection().getId()) +
                                 " : rid = " + (mPooledXAConnection.getResourceObject() == null ? null : ("" + mPooledXAConnection.getResourceObject().getPoolLocation())) +
                                 " : tx = " + pTransaction);

          list.add (mPooledXAConnection);
          mXADataSource.mPxacToTransaction.put (mPooledXAConnection, pTransaction);
        }
        else if (mXADataSource.isLoggingDebug())
          mXADataSource.logDebug ("connection already associated with transaction : " +
                               "user = " + ((FakeXAConnection)mPooledXAConnection.mXAConnection).mUsername +
                               " : cid = " + (mPooledXAConnection.getMonitoredConnection() == null ? null : mPooledXAConnection.getMonitoredConnection().getId()) +
                               " : rid = " + (mPooledXAConnection.getResourceObject() == null ? null : ("" + mPooledXAConnection.getResourceObject().getPoolLocation())) +
                               " : tx = " + pTransaction);
      }
      else
      {
        if (mXADataSource.isLoggingDebug())
          mXADataSource.logDebug ("associating second connection with transaction : " +
                               "user = " + ((FakeXAConnection)mPooledXAConnection.mXAConnection).mUsername +
                               " : cid = " + (mPooledXAConnection.getMonitoredConnection() == null ? null : mPooledXAConnection.getMonitoredConnection().getId()) +
                               " : rid = " + (mPooledXAConnection.getResourceObject() == null ? null : ("" + mPooledXAConnection.getResourceObject().getPoolLocation())) +
                               " : tx = " + pTransaction);
        // Promotes the single entry to a list that keeps the earlier connection first; example: T
        // mapped to A, then B joins, giving T mapped to [A, B] and B mapped to T.
        LinkedList list = new LinkedList();
        list.add (mapValue);
        list.add (mPooledXAConnection);
        mXADataSource.mTransactionToPxac.put (pTransaction, list);
        mXADataSource.mPxacToTransaction.put (mPooledXAConnection, pTransaction);
      }
    }
    else if (mXADataSource.isLoggingDebug())
    {
      mXADataSource.logDebug ("connection already associated with transaction : " +
                           "user = " + ((FakeXAConnection)mPooledXAConnection.mXAConnection).mUsername +
                           " : cid = " + (mPooledXAConnection.getMonitoredConnection() == null ? null : mPooledXAConnection.getMonitoredConnection().getId()) +
                           " : rid = " + (mPooledXAConnection.getResourceObject() == null ? null : ("" + mPooledXAConnection.getResourceObject().getPoolLocation())) +
                           " : tx = " + pTransaction);
    }
  }

  Object getAssociatedConnection (Xid pXid)
  {
    // An Xid not yet seen is bound to this resource's connection on first use, so prepare, commit
    // or rollback without a prior start still finds a group.
    PooledXAConnection mappedXAConn = (PooledXAConnection)mXADataSource.mXidToPxac.get (pXid);

    if (mappedXAConn == null) {
      associateXid (pXid);
      mappedXAConn = (PooledXAConnection)mXADataSource.mXidToPxac.get (pXid);
    }

    // Path is Xid to connection, connection to transaction, transaction to group; the result is a
    // PooledXAConnection or a LinkedList and callers check which.
    Transaction t = (Transaction)mXADataSource.mPxacToTransaction.get (mappedXAConn);
    Object group = mXADataSource.mTransactionToPxac.get (t);
    return (group);
  }

  void associateXid (final Xid pXid)
  {
    PooledXAConnection mappedXAConn = (PooledXAConnection)mXADataSource.mXidToPxac.get (pXid);

    // The first connection bound to an Xid keeps it; a later different connection only logs
    // C_T_MISMATCH and the mapping is unchanged.
    if (mappedXAConn == null)
    {
      mXADataSource.mXidToPxac.put (pXid, mPooledXAConnection);
      mXADataSource.mPxacToXid.put (mPooledXAConnection, pXid);
    }
    else if (mPooledXAConnection != mappedXAConn)
    {
      // this message indicates that a different XAConnection is already
      // associated with this Xid
      if (mXADataSource.isLoggingError())
        mXADataSource.logError (ResourceConstants.C_T_MISMATCH);
    }
  }

  void commitConnection (XAConnection pConnection)
    throws XAException
  {
    if (mXADataSource.isLoggingDebug())
    {
      PooledXAConnection pxac = (PooledXAConnection)pConnection;
      mXADataSource.logDebug ("commiting connection for transaction : " +
                           "user = " + ((FakeXAConnection)pxac.mXAConnection).mUsername +
                           " : cid = " + (pxac.getMonitoredConnection() == null ? null : pxac.getMonitoredConnection().getId()) +
                           " : rid = " + (pxac.getResourceObject() == null ? null : ("" + pxac.getResourceObject().getPoolLocation())) +
                           " : tx = " + pxac.getTransaction());
    }

    try {
      // Commits through the JDBC connection taken from the XAConnection; an SQLException becomes
      // an XAException carrying only its text, and it propagates out of the caller's loop so later
      // connections in a group are not reached.
      Connection c = pConnection.getConnection();
      c.commit();
    }
    catch (SQLException sqle) {
      throw new XAException (sqle.toString());
    }
  }

  void rollbackConnection (XAConnection pConnection)
    throws XAException
  {
    if (mXADataSource.isLoggingDebug())
    {
      PooledXAConnection pxac = (PooledXAConnection)pConnection;

      mXADataSource.logDebug ("rolling back connection for transaction : " +
                           "user = " + ((FakeXAConnection)pxac.mXAConnection).mUsername +
                           " : cid = " + (pxac.getMonitoredConnection() == null ? null : pxac.getMonitoredConnection().getId()) +
                           " : rid = " + (pxac.getResourceObject() == null ? null : ("" + pxac.getResourceObject().getPoolLocation())) +
                           " : tx = " + pxac.getTransaction());
    }
    try
    {
      // Same path as commitConnection but rolling back; an SQLException is converted to an
      // XAException the same way.
      Connection c = pConnection.getConnection();
      c.rollback();
    }
    catch (SQLException sqle)
    {
      throw new XAException (sqle.toString());
    }
  }
}
