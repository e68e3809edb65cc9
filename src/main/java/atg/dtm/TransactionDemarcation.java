package atg.dtm;

import java.text.MessageFormat;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * This class simplifies transaction demarcation.  To use it
 * simply instantiate it, call its begin method at the beginning
 * of the demarcation point with a transaction attribute, and call
 * end at the end of the demarcation point.  A transaction created
 * by begin is committed or rolled back by end, and a transaction
 * suspended by begin is resumed by end.  If a transaction has already
 * been begun by someone further up the stack, this object will not
 * commit or rollback that transaction but rather mark it rollback only
 * if a rollback is requested in end.
 */

public class TransactionDemarcation
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/TransactionDemarcation.java#2 $$Change: 651448 $";


  /**
   * These are transaction attributes. SUPPORTS and MANDATORY neither suspend nor begin anything;
   * they only record the current transaction.
   */
  public static final int NOT_SUPPORTED = 1;
  public static final int SUPPORTS = 2;
  public static final int REQUIRED = 3;
  public static final int REQUIRES_NEW = 4;
  public static final int MANDATORY = 5;
  public static final int NEVER = 6;

  /**
   * These are single bits so end() can OR them together. For example, created and committed gives
   * 1|2 = 3, and adding a resumed suspension gives 7.
   */
  public static final int STATUS_TRANSACTION_CREATED = 1;
  public static final int STATUS_CREATED_TRANSACTION_COMMITTED = 2;
  public static final int STATUS_SUSPENDED_TRANSACTION_RESUMED = 4;
  public static final int STATUS_TRANSACTION_ENDED_IN_CODE = 8;

  boolean mBeginCalled;
  TransactionManager mTransactionManager;
  Transaction mSuspendedTransaction;
  Transaction mCreatedTransaction;
  Transaction mTransaction;

  /**
   * When false, clear() keeps all state, so mBeginCalled stays true and a later begin on this
   * object fails as already begun.
   */
  boolean mClearTransactionOnEnd=true;
  TransactionDemarcationLogging mLogging = TransactionDemarcationLogging.getInstance();

  //--------------------------------------------------
  public Transaction getTransaction() {
    return mTransaction;
  }

  public void setClearTransactionOnEnd(boolean pClearTransactionOnEnd) {
    mClearTransactionOnEnd = pClearTransactionOnEnd;
  }
  
  void
    clear()
    {
      if (mClearTransactionOnEnd) {
      mBeginCalled = false;
      mTransactionManager = null;
      mSuspendedTransaction = null;
      mCreatedTransaction = null;
      mTransaction = null;
    }
  }
  
  /**
   * @param pTransactionManager A reference to the TransactionManager
   * @param pTransAttribute as defined in the J2EE specification
   * If NOT_SUPPORTED or REQUIRES_NEW and a transaction exists on the
   * current thread it is suspended for later resumption when end is called.
   * If REQUIRES_NEW, or REQUIRED and no transaction exists, then a new
   * transaction is started.  Later when end is called if this object
   * created a transaction, will actually commit that transaction.
   * MANDATORY without a transaction and NEVER with a transaction
   * cause an exception.
  **/
  synchronized public void
    begin (TransactionManager pTransactionManager,int pTransAttribute)
    throws TransactionDemarcationException
    {
    if (isLoggingDebug ())
      logDebug("begin(" + pTransactionManager + ", " + pTransAttribute + ") invoked on " + this + " in thread " + Thread.currentThread());

    if (pTransactionManager == null)
      {
      if (isLoggingDebug ())
        logDebug("missing transaction manager for demarcation " + this + " in thread " + Thread.currentThread() + ", throwing exception");
      throw new TransactionDemarcationException
        (Constants.MISSING_TRANSACTION_MANAGER_IN_BEGIN);
      }

    if (mBeginCalled)
      {
      throw new TransactionDemarcationException
        (MessageFormat.format (Constants.TRANSACTION_DEMARCATION_ALREADY_BEGUN, new Object [] {}));
      }

    mTransactionManager=pTransactionManager;

    boolean success = false;
    Transaction currentTrans = null;
    try
      {
      currentTrans = mTransactionManager.getTransaction();
      // mTransaction is the transaction end() expects to find on the thread. It becomes null after
      // a suspension and becomes the new transaction after a begin.
      mTransaction = currentTrans;
      if (pTransAttribute == MANDATORY && currentTrans == null)
        {
        throw new TransactionDemarcationException
          (MessageFormat.format (Constants.TRANSACTION_DEMARCATION_MANDATORY_VIOLATION, new Object [] {}));
        }
      else if (pTransAttribute == NEVER && currentTrans != null)
        {
        throw new TransactionDemarcationException
          (MessageFormat.format (Constants.TRANSACTION_DEMARCATION_NEVER_VIOLATION, new Object [] {currentTrans + ""}));
        }
                
      if (currentTrans != null && (pTransAttribute == NOT_SUPPORTED || pTransAttribute == REQUIRES_NEW))
          {
          if (isLoggingDebug ())
            logDebug("suspending transaction for demarcation " + this + " in thread " + Thread.currentThread());
          // Suspending comes before begin, so the transaction created for REQUIRES_NEW is not
          // nested in the caller's transaction and the caller's transaction can be resumed by
          // end().
          mSuspendedTransaction = mTransactionManager.suspend ();
          mTransaction = null;
          }
      
      if (pTransAttribute == REQUIRES_NEW || (pTransAttribute == REQUIRED && currentTrans == null)) {
             mTransactionManager.begin();
             // Only a transaction recorded here is ever committed or rolled back by end(). A
             // transaction that already existed is at most marked rollback-only.
             mCreatedTransaction = mTransactionManager.getTransaction();
             mTransaction = mCreatedTransaction;
             if (isLoggingDebug ())
               logDebug("Created transaction " + mTransaction + " for demarcation " + this + " in thread " + Thread.currentThread
                    ());
           }
      mBeginCalled = true;
      success = true;
      }
    catch (ThreadDeath exc) {
      throw exc;
    }
    catch (Throwable exc) {
      if (exc instanceof ThreadDeath) {
        throw (ThreadDeath) exc;
      }
      
      throw new TransactionDemarcationException
        (MessageFormat.format (Constants.EXCEPTION_IN_TRANSACTION_DEMARCATION_BEGIN, new Object [] {}),exc);
    }
    finally
    {
      // On any failure, undoBegin rolls back a transaction this call created, resumes one it
      // suspended, and clears the state.
      if (!success)
        undoBegin();
    }
  }
  
  /**
   * @param pTransactionManager A reference to the TransactionManager
   * Same as begin (pTransactionManager, REQUIRED);
  **/
  public void
    begin (TransactionManager pTransactionManager)
    throws TransactionDemarcationException
    {
    begin (pTransactionManager, REQUIRED);
  }
  
  /**
   * @param pRollback if true this transaction demarcation
   *   requests a rollback of the current transaction,
   * Will only commit a transaction if one was created and begun
   * by begin.
  **/
  synchronized public int
    end (boolean pRollback)
    throws TransactionDemarcationException
    {
    int ret = 0;

    try
      {
      // This returns 0 when begin was never called, or when a previous end already cleared the
      // state.
      if (!mBeginCalled)
        return ret;

      try
        {
      try
        {
        Transaction current = mTransactionManager.getTransaction();
        // If the thread's transaction is not the one begin left, this is a mismatch. No
        // transaction at all only sets ENDED_IN_CODE. A different transaction is rolled back and
        // reported. A transaction that appeared where none was expected is rolled back only while
        // ACTIVE or NO_TRANSACTION.
        if (!equalTransactions(current,mTransaction)) {
          if (current == null) { 
            ret |= STATUS_TRANSACTION_ENDED_IN_CODE;
          }
          else {
            if (mTransaction != null)
              {
              if (isLoggingDebug ())
                logDebug("Transaction has been replaced ( " + current + " != " + mTransaction + "), rolling back and throwing an error for demarcation " + this + " in thread " + Thread.currentThread());
              if (getDebugTracesForRollbacks ())
                logDebug("Tracetrace for transaction has been replaced ( " + current + " != " + mTransaction + "), rolling back and throwing an error for demarcation " + this + " in thread " + Thread.currentThread(), new Throwable ());
              mTransactionManager.rollback();
              // This exception, and the one below, still pass through the finally blocks that
              // settle the created transaction and resume the suspended one. The outer catch then
              // wraps them again.
              throw new TransactionDemarcationException
                (MessageFormat.format (Constants.TRANSACTION_DEMARCATION_TRANSACTION_REPLACED, new Object [] {mTransaction + "",current+""}));
            }
            
            int status = current.getStatus();
            if (status == Status.STATUS_ACTIVE || status == Status.STATUS_NO_TRANSACTION)
              {
              if (isLoggingDebug ())
                logDebug("rolling back transaction because missing transaction for demarcation " + this + " in thread " + Thread.currentThread());
              if (getDebugTracesForRollbacks ())
                logDebug("Stacktrace for rolling back transaction because missing transaction for demarcation " + this + " in thread " + Thread.currentThread(), 
              new Throwable ());
              mTransactionManager.rollback();
              throw new TransactionDemarcationException
                (MessageFormat.format
                  (Constants.TRANSACTION_DEMARCATION_TRANSACTION_BEGUN,
                  new Object [] {current+""}));
              }
          }
        }
        }
      finally
        {
        // A created transaction that is no longer current is finished through its own Transaction
        // object. A current one is finished through the manager, so it is also detached from the
        // thread.
        if (mCreatedTransaction != null)
          {
          ret |= STATUS_TRANSACTION_CREATED;
          Transaction current = mTransactionManager.getTransaction ();
          if (!equalTransactions(current,mCreatedTransaction))
            {
            // A commit needs no rollback request, no rollback-only mark and an ACTIVE status. A
            // created transaction in any other non-rollback status is left alone, and COMMITTED is
            // not set.
            if (mCreatedTransaction.getStatus() != Status.STATUS_MARKED_ROLLBACK && !pRollback)
              {
              // only an active transaction can still be committed
              if (mCreatedTransaction.getStatus() == Status.STATUS_ACTIVE)
                {
                if (isLoggingDebug ())
                  logDebug("Commiting our already commited transaction ( " + mCreatedTransaction + ") for demarcation " + this + " in thread " + Thread.currentThread());
                mCreatedTransaction.commit ();
                ret |= STATUS_CREATED_TRANSACTION_COMMITTED;
                }
              }
            else
              {
              if (isLoggingDebug ())
                logDebug("Rolling back our non-current created transaction ( " + mTransaction + ") for demarcation " + this + " in thread " + Thread.currentThread());
              if (getDebugTracesForRollbacks ())
                logDebug("Stacktrace for rolling back our non-current created transaction ( " + mTransaction + ") for demarcation " + this + " in thread " + Thread.currentThread(),new Throwable ());
              mCreatedTransaction.rollback();
              }
            }
          else
            {
            if (mCreatedTransaction.getStatus() != Status.STATUS_MARKED_ROLLBACK && !pRollback)
              {
              if (mCreatedTransaction.getStatus() == Status.STATUS_ACTIVE)
                {
                if (isLoggingDebug ())
                  logDebug("Committing current transaction ( " + current + ") in finally for demarcation " + this + " in thread " + Thread.currentThread());
                mTransactionManager.commit();
                ret |= STATUS_CREATED_TRANSACTION_COMMITTED;
                }
              }
            else
              {
              if (isLoggingDebug ())
                logDebug("Rolling back current created transaction ( " + current + ") in finally for demarcation " + this + " in thread " + Thread.currentThread());
              if (getDebugTracesForRollbacks ())
                logDebug("Stacktrace for rolling back current created transaction ( " + current + ") in finally for demarcation " + this + " in thread " + Thread.currentThread(), 
                    new Throwable ());
              mTransactionManager.rollback();
              }
            }
          }
        else
          {
          // A transaction this object did not create is never committed or rolled back here. A
          // rollback request only marks it rollback-only, leaving the outcome to its owner.
          Transaction current = mTransactionManager.getTransaction ();
          if (current != null && pRollback)
            {
            if (isLoggingDebug ())
              logDebug("Setting already existing current transaction ( " + current + ") to rollback only as requested in finally for demarcation " + this + " in thread " + Thread.currentThread());
            if (getDebugTracesForRollbacks ())
              logDebug("Stacktrace for setting already existing current transaction ( " + current + ") to rollback only as requested in finally for demarcation " + this + " in thread " + Thread.currentThread(), 
                  new Throwable ());
            current.setRollbackOnly ();
            }
          }
        }
        }
      catch (RollbackException exc)
        {
        // A commit that ended in a rollback lost the work, so it reaches the caller as a failure
        throw exc;
        }
      finally
      {
      // This also runs after a commit failure, including a RollbackException. In that case the
      // COMMITTED bit stays unset because it is set only after commit returns.
      if (mSuspendedTransaction != null)
        {
        if (isLoggingDebug ())
          logDebug("Resuming suspended transaction ( " + mSuspendedTransaction + ") demarcation " + this + " in thread " + Thread.currentThread());
        mTransactionManager.resume(mSuspendedTransaction);
        ret |= STATUS_SUSPENDED_TRANSACTION_RESUMED;
        }
      }
      }
    catch (Throwable exc)
      {
      if (exc instanceof ThreadDeath)
        throw (ThreadDeath) exc;

      throw new TransactionDemarcationException
        (MessageFormat.format (Constants.EXCEPTION_IN_TRANSACTION_DEMARCATION_END, new Object [] {}),exc);
      }
    finally
    {
    // This always runs, so the object can be used for a new begin unless mClearTransactionOnEnd is
    // false.
    clear();
    }

    return ret;
  }
  
  public int end ()
  throws TransactionDemarcationException {
    return end (false);
  }
  
  /**
   * This is called only from begin's failure path. A transaction created there is still current,
   * so it is rolled back through the manager before any suspended transaction is resumed.
   */
  void undoBegin()
    throws TransactionDemarcationException
    {
      
    try
      {
      try
        {
        if (mCreatedTransaction != null) {
          if (isLoggingDebug ()) {
            logDebug
              ("rolling back transaction in undoBegin for demarcation " + this + " in thread " + Thread.currentThread ());
          }
          if (getDebugTracesForRollbacks ())
            logDebug("Stacktrace for rolling back transaction in undoBegin for demarcation " + this + " in thread " + Thread.currentThread(), new Throwable ());
          mTransactionManager.rollback ();
          }
        }
      finally
        {
        if (mSuspendedTransaction != null)
          {
          if (isLoggingDebug ())
            logDebug("Resuming suspended transaction ( " + mSuspendedTransaction + ") demarcation " + this + " in thread " + Thread.currentThread());
          mTransactionManager.resume (mSuspendedTransaction);
          }
        }
      }
    catch (Throwable exc)
      {
      if (exc instanceof ThreadDeath)
        throw (ThreadDeath) exc;

      throw new TransactionDemarcationException
        (MessageFormat.format (Constants.EXCEPTION_IN_TRANSACTION_DEMARCATION_BEGIN, new Object [] {}),exc);
      }
    finally
      {
      clear ();
      }
  }
  
  
  /**
   * @param pTransaction1
   * @param pTransaction2
   * Returns true if the two transactions are equal.  Treats
   * null as equal and equivilent to each other.  Will not call
   * equals on null which is illegal according to the JTA specification.
  **/
  static public final boolean
    equalTransactions (Transaction pTransaction1, Transaction pTransaction2)
    {
    // Two nulls count as equal, and equals is never invoked on or with null.
    if (pTransaction1 == null)
      return pTransaction2 == null;
    if (pTransaction2 == null)
      return false;
    // Both orders are tried, so the two are equal if either implementation accepts the other.
    if (pTransaction1.equals (pTransaction2))
      return true;
    return pTransaction2.equals (pTransaction1);
  }

  //--------------------------------------------------
  public boolean isTransactionCreated() {
    return (mCreatedTransaction != null);
  }
    
  boolean
    isLoggingDebug ()
    {
    // mLogging is null when no global Nucleus existed at construction; debug logging and traces
    // are then off for this object.
    if (null == mLogging) {
      return false;
    }
    else {
      return mLogging.isLoggingDebug ();
    }
  }
  
  void
    logDebug (String pMessage)
    {
    if (null != mLogging) {
      mLogging.logDebug (pMessage);
    }
  }
  
  void
    logDebug (String pMessage,Throwable pThrowable)
    {
    if (null != mLogging) {
      mLogging.logDebug (pMessage,pThrowable);
    }
  }
  
  
  boolean
    getDebugTracesForRollbacks ()
    {
    if (null == mLogging) {
      return false;
    }
    else {
      return mLogging.getDebugTracesForRollbacks ();
    }
  }
}
