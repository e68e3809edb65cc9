package atg.dtm;

import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * A transaction manager wrapper whose underlying transaction manager
 * is held in a static field, shared by all instances.
 */

public class 
StaticTransactionManagerWrapper
  extends TransactionManagerWrapper
{
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/StaticTransactionManagerWrapper.java#2 $$Change: 651448 $";

/**
 * Static, so one value is shared by every instance and thread, and setting it through any route
 * changes all wrappers. Until it is set, getTransaction and suspend throw NullPointerException.
 */
static TransactionManager sTransactionManager = null;

public TransactionManager getTransactionManager () {
  return sTransactionManager;
}

public static TransactionManager getStaticTransactionManager () {
  return sTransactionManager;
}

public static void setStaticTransactionManager (TransactionManager pTransactionManager) {
  sTransactionManager = pTransactionManager;
}

//--------------------------------------------------
// methods on TransactionManager that we override
//--------------------------------------------------

	boolean mUseManagerMethods = false;

	public void setUseManagerMethods (boolean pUseManagerMethods)
	{
		mUseManagerMethods = pUseManagerMethods;
	}

	public boolean getUseManagerMethods ()
	{
		return mUseManagerMethods;
	}

//----------------------------------------------------------------------
/**
 * Return the transaction associated with the current thread, wrapped.
 */

public Transaction getTransaction ()
  throws SystemException
	{
    Transaction transaction = getTransactionManager ().getTransaction ();

    if (transaction == null)
      return null;

  	// A new wrapper is created on every call, so two calls for the same transaction return
  	// different objects.
  	return new StaticTransactionWrapper (this, transaction);
	}


/**
 * Suspend the transaction associated with the current thread.
 */
//----------------------------------------------------------------------

  public Transaction suspend ()
    throws
      SystemException
  {
    Transaction transaction = getTransactionManager ().suspend ();

    if (transaction != null)
    {
      transaction = new StaticTransactionWrapper (this, transaction);

      // Counted only when a transaction was actually suspended. Suspending a thread with no
      // transaction returns null and counts nothing.
      incrementTransactionSuspendCount ();

      if (isLoggingDebug ())
        logDebug ("Suspended " + transaction + " from thread " + Thread.currentThread ());
    }

    return transaction;
  }

} // StaticTransactionManagerWrapper
