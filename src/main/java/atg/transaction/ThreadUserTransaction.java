/*
 * Adapts the javax.transaction UserTransaction calls to the per-thread Transaction table: each
 * method looks up the Transaction bound to the calling thread through Transaction.current() and
 * delegates to it. No state is kept here, so one shared instance serves every thread.
 */
package atg.transaction;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

/**
 *	ThreadUserTransaction implementation.
 *	@see atg.transaction.Transaction
 *	@see atg.transaction.TransactionResource
 *	@see javax.transaction.UserTransaction
 */
public class ThreadUserTransaction implements UserTransaction
{
public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/transaction/ThreadUserTransaction.java#2 $$Change: 651448 $";

static UserTransaction sUserTransaction = new ThreadUserTransaction();

public static UserTransaction getUserTransaction()
{
  return sUserTransaction;
}

public void begin() throws IllegalStateException
{
  Transaction t = Transaction.current();

  // Nesting is refused: a thread must finish or unbind its current Transaction before beginning
  // another.
  if (t != null) throw new IllegalStateException("Thread is already associated with a Transaction");

  t = new Transaction();
  // The new Transaction is visible to current() only after join binds it to this thread.
  t.join();
}

/**
 *	@throws java.lang.SecurityException
 */
public void commit() throws RollbackException,
	HeuristicMixedException, HeuristicRollbackException,
	IllegalStateException, SecurityException
{
  Transaction t = Transaction.current();

  if (t == null) throw new IllegalStateException("No transaction associated with current thread");

  // Transaction.commit ends in reset, which unbinds the calling thread whatever the outcome, so
  // begin may be called again afterwards.
  t.commit();
}

/**
 *	@throws java.lang.SecurityException
 */
public void rollback() throws IllegalStateException, SecurityException
{
  Transaction t = Transaction.current();

  if (t == null) throw new IllegalStateException("No transaction associated with current thread");

  t.rollback();
}

/**
 *	No-op method.  Timeouts are not supported.
 *	@param pTimeout Ignored.
 */
public void setTransactionTimeout(int pTimeout)
{
}

public void setRollbackOnly() throws IllegalStateException
{
  Transaction t = Transaction.current();

  if (t == null) throw new IllegalStateException("No transaction associated with current thread");

  t.setRollbackOnly();
}

public int getStatus()
{
  Transaction t = Transaction.current();

  // An unbound thread reports STATUS_NO_TRANSACTION instead of throwing, unlike the other methods.
  if (t == null) return Status.STATUS_NO_TRANSACTION;

  return t.getStatus();
}
}
