package atg.dtm;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

/*
 * TransactionWrapper wraps a Transaction object given to us by an
 * application server, for debugging purposes.
 *
 * <P>If debug logging is enabled on the TransactionManagerWrapper,
 * commit, rollback, setRollbackOnly, enlistResource and
 * registerSynchronization are logged.  If <i>DebugTracesForRollbacks</i>
 * is true, a stack trace is logged for rollback and setRollbackOnly,
 * followed by the debugged transactions if <i>DebugTransactions</i> is true.
 */

class TransactionWrapper implements Transaction {

  // -------------------------------------
  // class version string
  // -------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/TransactionWrapper.java#2 $$Change: 651448 $";

  // -------------------------------------
  //
  // Our parent TransactionManagerWrapper.
  //
  // -------------------------------------

  TransactionManagerWrapper mTransactionManager;
  public TransactionManagerWrapper getTransactionManager() {
    return mTransactionManager;
  }
  public void setTransactionManager(TransactionManagerWrapper pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  // -------------------------------------
  //
  // Our wrapped Transaction.
  //
  // -------------------------------------

  Transaction mWrappedTransaction;
  public Transaction getWrappedTransaction () {
    return mWrappedTransaction;
  }

  // -------------------------------------
  // OPERATIONS
  // -------------------------------------

  // -------------------------------------
  //
  // Constructor
  //
  // -------------------------------------

  public TransactionWrapper() {}

  /**
   * getTransaction and suspend create a new wrapper on each call. Two wrappers of the same
   * transaction therefore do not share the locks of the synchronized methods.
   */
  public TransactionWrapper (TransactionManagerWrapper pTransactionManager, 
                             Transaction pWrappedTransaction) {
    mTransactionManager = pTransactionManager;
    mWrappedTransaction = pWrappedTransaction;
  }

  // -------------------------------------
  // Methods of Transaction
  // -------------------------------------

  // -------------------------------------
  //
  // Commit the wrapped Transation, increment our wrappers
  // TransactionCommitCount and optionally trace this event.
  //
  // -------------------------------------

  public void commit()
    throws RollbackException, HeuristicMixedException,
    HeuristicRollbackException, SecurityException,
    IllegalStateException, SystemException {
    if (mTransactionManager.getDebugTransactions()) {
      // The entry is removed through the thread's current transaction before committing, because
      // afterwards there is none to look up. Wrapper equality makes the key match.
      mTransactionManager.mDebuggedTransactions.remove(mTransactionManager.getTransaction());
    }
    mWrappedTransaction.commit();
    // The commit is counted only if the wrapped commit returns normally. An exception here changes
    // no counter.
    mTransactionManager.incrementTransactionCommitCount();
    if (mTransactionManager.isLoggingDebug()) {
      mTransactionManager.logDebug("Committed " + this + " for thread " + Thread.currentThread());
    }
  }

  // -------------------------------------
  //
  // Delist the given XAResource from the wrapped Transaction.
  //
  // -------------------------------------

  public synchronized boolean delistResource(XAResource pResource, int pFlag)
    throws IllegalStateException, SystemException {
    return mWrappedTransaction.delistResource(pResource, pFlag);
  }

  // -------------------------------------
  //
  // Enlist the given XAResource in the wrapped Transaction,
  // optionally trace this event.
  //
  // -------------------------------------

  public synchronized boolean enlistResource(XAResource pResource)
    throws RollbackException, IllegalStateException, SystemException {
    boolean result = mWrappedTransaction.enlistResource(pResource);
    // Only resources the wrapped transaction accepted are logged.
    if (result && mTransactionManager.isLoggingDebug()) {
      mTransactionManager.logDebug("Enlisted resource " + pResource + " for " + this);
    }
    return result;
  }

  // -------------------------------------
  //
  // Get the wrapped Transaction's status.
  //
  // -------------------------------------

  public int getStatus() throws SystemException {
    return mWrappedTransaction.getStatus();
  }

  // -------------------------------------
  //
  // Register the given Synchronization with the wrapped Transaction,
  // optionally trace this event.
  //
  // -------------------------------------

  public synchronized void registerSynchronization (Synchronization pSynchronization)
    throws RollbackException, IllegalStateException, SystemException {
    mWrappedTransaction.registerSynchronization(pSynchronization);
    if (mTransactionManager.isLoggingDebug()) {
      mTransactionManager.logDebug("Registered synchronization " + pSynchronization + " for " + this);
    }
  }

  // -------------------------------------
  //
  // Rollback the wrapped Transation, increment our wrappers
  // TransactionRollbackCount and optionally trace this event.
  //
  // -------------------------------------

  public void rollback()
    throws IllegalStateException, SystemException {
    if (mTransactionManager.getDebugTransactions()) {
      mTransactionManager.mDebuggedTransactions.remove(
                                                       mTransactionManager.getTransaction());
    }
    if (mTransactionManager.getDebugTracesForRollbacks()) {
      // The trace and the list of debugged transactions are logged before the wrapped rollback.
      // They appear even if that rollback then throws.
      mTransactionManager.logDebug("Stack trace for rollback in thread: " + Thread.currentThread(), 
                                   new Throwable());
      if (mTransactionManager.getDebugTransactions()) {
        mTransactionManager.printDebuggedTransactions();
      }
    }
    mWrappedTransaction.rollback();
    // The rollback is counted only if the wrapped rollback returns normally.
    mTransactionManager.incrementTransactionRollbackCount();
    if (mTransactionManager.isLoggingDebug()) {
      mTransactionManager.logDebug("Rolled back " + this + " for thread " + Thread.currentThread());
    }
  }
    
  // -------------------------------------
  //
  // Mark the wrapped Transaction for rollback, optionally
  // trace this event.
  //
  // -------------------------------------

  public synchronized void setRollbackOnly()
    throws IllegalStateException, SystemException {
    mWrappedTransaction.setRollbackOnly();
    if (mTransactionManager.isLoggingDebug()) {
      mTransactionManager.logDebug(
                                   "Marked for rollback only transaction for thread " + Thread.currentThread());
    }
    if (mTransactionManager.getDebugTracesForRollbacks()) {
      mTransactionManager.logDebug(
                                   "Stack trace for setRollbackOnly in thread: " + Thread.currentThread(), 
                                   new Throwable());
      if (mTransactionManager.getDebugTransactions()) {
        mTransactionManager.printDebuggedTransactions();
      }
    }
  }

  // 
  // methods from java.lang.Object which we override
  //
  public String toString() {
    // The wrapper prints, hashes and compares as its wrapped transaction. It therefore matches map
    // keys and log lines that hold either form.
    return mWrappedTransaction.toString();
  }
  public int hashCode() {
    return mWrappedTransaction.hashCode();
  }
  public boolean equals (Object pObject) {
    // Another wrapper is unwrapped first, so two wrappers of one transaction are equal, and a
    // wrapper equals the transaction it holds.
    Object o = 
      (pObject instanceof TransactionWrapper)
      ? ((TransactionWrapper) pObject).getWrappedTransaction()
      : pObject;
    return mWrappedTransaction.equals(o);
  }
}
