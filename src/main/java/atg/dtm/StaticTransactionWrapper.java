package atg.dtm;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

/**
 *  Instance of TransactionWrapper instantiated by
 *  StaticTransactionManagerWrapper.
 *
 *  @see atg.dtm.StaticTransactionManagerWrapper
 */
class StaticTransactionWrapper extends TransactionWrapper
{
  //-------------------------------------
  /**
    * Constructor
    * @param pTransactionManager the transaction manager used to create the transaction
    * @param pWrappedTransaction an actual transaction we are wrapping
    */
  public StaticTransactionWrapper (TransactionManagerWrapper pTransactionManager,
                                   Transaction pWrappedTransaction) 
  {
    super (pTransactionManager,pWrappedTransaction);
  }

  //-------------------------------------
  /**
   * If static TransactionManager API methods are being used then first obtains the
   * real transaction from the TransactionManager and checks if the match.  If different
   * it logs an error and directly calls the wrapped transaction's commit.  If the same
   * it will call the TransactionManager's commit.  If static TM methods are not being used
   * it will call the wrapped transaction's commit directly. 
   * 
   * @see javax.transaction.Transaction#commit
   **/
  public void commit ()
    throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
           SecurityException, SystemException
  {
    // The cast requires this wrapper to have been created by a StaticTransactionManagerWrapper;
    // any other manager throws ClassCastException here.
    StaticTransactionManagerWrapper mgr = (StaticTransactionManagerWrapper) getTransactionManager();
    if (!mgr.getUseManagerMethods ()) {
      mWrappedTransaction.commit ();
    }
    else {
      // The manager-level commit acts on the thread's current transaction, so that path is taken
      // only when this wrapper's transaction is the current one.
      Transaction t = mgr.getTransactionManager ().getTransaction ();
      // The null check keeps equals from being called with null.
      if (t != null && mWrappedTransaction.equals (t)) {
        mgr.commit ();
      }
      else {
        if (mgr.isLoggingError ()) {
          mgr.logError
            ("Error - calling commit on Transaction when it is not the current Transaction");
        }
        // A mismatched commit goes straight to the wrapped transaction and returns early, so it is
        // neither counted nor logged as a commit.
        getWrappedTransaction ().commit ();
        return;
      }
    }
      
    // This is reached only after a commit that did not throw, on either the direct path or the
    // manager path.
    mgr.incrementTransactionCommitCount ();

    if (mgr.isLoggingDebug ()) {
      mgr.logDebug ("Committed " + this + " for thread " + Thread.currentThread ());
    }
  }
    
  //-------------------------------------
  /**
   * If static TransactionManager API methods are being used then first obtains the
   * real transaction from the TransactionManager and checks if the match.  If different
   * it logs an error and directly calls the wrapped transaction's rollback.  If the same
   * it will call the TransactionManager's rollback.  If static TM methods are not being used
   * it will call the wrapped transaction's rollback directly. 
   * 
   * @see javax.transaction.Transaction#rollback
   **/
  public void rollback ()
    throws IllegalStateException, SystemException
  {
    StaticTransactionManagerWrapper mgr = (StaticTransactionManagerWrapper) getTransactionManager();
    if (!mgr.getUseManagerMethods ()) {
      mWrappedTransaction.rollback ();
    }
    else {
      Transaction t = mgr.getTransactionManager ().getTransaction ();
      if (t != null && mWrappedTransaction.equals (t)) {
        mgr.rollback ();
      }
      else {
        if (mgr.isLoggingError ()) {
          mgr.logError
            ("Error - calling rollback on Transaction when it is not the current Transaction");
        }
        // As with commit, a mismatched rollback returns before the rollback count and the debug
        // log.
        getWrappedTransaction ().rollback ();
        return;
      }
    }
    
    mTransactionManager.incrementTransactionRollbackCount ();
    
    if (mTransactionManager.isLoggingDebug ()) {
      mTransactionManager.logDebug ("Rolled back " + this + " for thread " + Thread.currentThread ());
    }
    
  }

}
