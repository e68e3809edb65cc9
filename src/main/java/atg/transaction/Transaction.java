/*
 * Binds transactions to threads through a shared Thread-to-Transaction table and runs a two-phase
 * completion over each one's registered resources and synchronizations. Commit runs the
 * beforeCompletion callbacks, honours the rollback-only flag, prepares every resource, commits
 * those voting COMMIT and reports through afterCompletion; a RollbackException anywhere on that
 * path becomes an abort of all resources. Commit and rollback both end in reset, which empties the
 * lists, restores ACTIVE and unbinds the calling thread.
 */
package atg.transaction;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import javax.transaction.RollbackException;
import javax.transaction.Status;

/**
 *	Represents an individual transaction.
 *	Application components can use a Transaction to register
 *	one or more TransactionResources and/or Synchronizations.
 *	No persistence capabilities are included, resources must
 *	register components which provide such capabilities.
 */
public class Transaction
{
public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/transaction/Transaction.java#2 $$Change: 651448 $";

/// A list of Synchronizations, not to be confused with Java monitors.
Vector mSynchronizations;
/// A list of TransactionResources.
Vector mResources;
int mStatus;
boolean mRollbackOnly;
/// A table of Thread => Transaction mappings.
static Dictionary sTransactions = new Hashtable();

/**
 *	Use the currentOrCreate method to
 *	create a Transaction and associate
 *	it with the current thread.
 */
public Transaction()
{
  // Because reset calls leave, constructing a Transaction removes any binding the calling thread
  // already had; begin and currentOrCreate only construct one when none exists.
  reset();
}

public void join()
{
  // Hashtable.put replaces an earlier binding, so a thread holds at most one Transaction, while
  // one Transaction may be joined by several threads.
  sTransactions.put(Thread.currentThread(), this);
}

public void leave()
{
  sTransactions.remove(Thread.currentThread());
}

public static Transaction current()
{
  return (Transaction)sTransactions.get(Thread.currentThread());
}

public static Transaction currentOrCreate()
{
  Transaction ret = current();

  if (ret == null) {
    ret = new Transaction();
    ret.join();
  }

  return ret;
}

public synchronized void registerResource(TransactionResource pResource)
{
  // Duplicates, judged by equals, are ignored, so each resource is prepared and then committed or
  // aborted once per completion.
  if (! mResources.contains(pResource)) mResources.addElement(pResource);
}

public synchronized void registerSynchronization(Synchronization pSynchronization)
{
  if (! mSynchronizations.contains(pSynchronization)) mSynchronizations.addElement(pSynchronization);
}

public int getStatus() { return mStatus; }

public void setRollbackOnly() { mRollbackOnly = true; }

public boolean getRollbackOnly() { return mRollbackOnly; }

public void commit() throws RollbackException,
	IllegalStateException
{
  Synchronization[] synchronizations = getSynchronizations();
  // Anything registered after these copies, for example from a beforeCompletion callback, is
  // neither prepared nor notified and is then cleared by reset.
  TransactionResource[] resources = getResources();

  synchronized(this) {
    // The status is checked and changed under the lock so only one of two racing commit or
    // rollback calls proceeds; the other throws before the try, leaving the state untouched.
    if (mStatus != Status.STATUS_ACTIVE) throw new IllegalStateException();

    mStatus = Status.STATUS_PREPARING;
  }

  try {

    synchronizationsBeforeCompletion(synchronizations);

    // Tested after beforeCompletion so a synchronization can still force a rollback by calling
    // setRollbackOnly.
    if (mRollbackOnly == true) throw new RollbackException();

    TransactionResource[] resourcesToCommit = new TransactionResource[resources.length];
    int numResourcesToCommit = 0;

    for (int i = 0; i < resources.length; i++) {
      TransactionResource resource = resources[i];
      int vote = TransactionResource.VOTE_READONLY;

      try {
        vote = resource.prepare();
      }
      catch (Throwable t) {
      	t.printStackTrace();
	throw new RollbackException();
      }

      switch(vote) {
      case TransactionResource.VOTE_READONLY: break;
      // Example: votes READONLY, COMMIT, COMMIT from A, B, C leave the array as [B, C, null] with
      // a count of 2, and copyOf trims it to [B, C].
      case TransactionResource.VOTE_COMMIT: resourcesToCommit[numResourcesToCommit++] = resource; break;
      case TransactionResource.VOTE_ABORT: throw new RollbackException();
      default: throw new RollbackException();
      }
    }

    mStatus = Status.STATUS_PREPARED;
    mStatus = Status.STATUS_COMMITTING;
    resourcesCommit(Arrays.copyOf(resourcesToCommit, numResourcesToCommit));
    synchronizationsAfterCompletion(synchronizations, true);
    mStatus = Status.STATUS_COMMITTED;
  }
  catch (RollbackException exc) {
    mStatus = Status.STATUS_ROLLING_BACK;
    // Every registered resource is aborted here, including READONLY voters, resources never
    // prepared and any already committed by resourcesCommit.
    resourcesAbort(resources);
    synchronizationsAfterCompletion(synchronizations, false);
    mStatus = Status.STATUS_ROLLEDBACK;
    throw exc;
  }
  finally {
    // Runs on every outcome once completion has started: it empties both lists, restores ACTIVE
    // and unbinds the calling thread.
    reset();
  }
}

public void rollback() throws IllegalStateException
{
  Synchronization[] synchronizations = getSynchronizations();
  TransactionResource[] resources = getResources();

  synchronized(this) {
    if (mStatus != Status.STATUS_ACTIVE) throw new IllegalStateException();

    mStatus = Status.STATUS_ROLLING_BACK;
  }

  try {

    synchronizationsBeforeCompletion(synchronizations);
    resourcesAbort(resources);
    synchronizationsAfterCompletion(synchronizations, false);
    mStatus = Status.STATUS_ROLLEDBACK;
  }
  finally {
    reset();
  }
}

public static Transaction suspend()
{
  Transaction t = current();
  if (t != null) t.leave();
  // Make sure the thread still has a current Transaction.
  currentOrCreate();
  // The caller keeps the detached Transaction, possibly null, and later passes it to resume, whose
  // put replaces the fresh binding made above.
  return t;
}

public static void resume(Transaction pTransaction)
{
  if (pTransaction != null) pTransaction.join();
}

void resourcesCommit(TransactionResource[] pResources) throws RollbackException
{
  for (int i = 0; i < pResources.length; i++) {
    try {
      pResources[i].commit();
    }
    catch (RollbackException exc) {
      // A resource's own RollbackException passes through unchanged; anything else is printed and
      // converted, and the loop stops at the first failure.
      throw exc;
    }
    catch (Throwable t) {
      t.printStackTrace();
      throw new RollbackException();
    }
  }
}

void resourcesAbort(TransactionResource[] pResources)
{
  for (int i = 0; i < pResources.length; i++) {
    try {
      pResources[i].abort();
    }
    catch (Throwable t) {
      // Failures are printed and skipped so the remaining resources are still aborted; both
      // synchronization loops below behave the same way.
      t.printStackTrace();
    }
  }
}

void synchronizationsBeforeCompletion(Synchronization[] pSynchronizations)
{
  for (int i = 0; i < pSynchronizations.length; i++) {
    try {
      pSynchronizations[i].beforeCompletion();
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }
}

void synchronizationsAfterCompletion(Synchronization[] pSynchronizations, boolean pCommitted)
{
  for (int i = 0; i < pSynchronizations.length; i++) {
    try {
      pSynchronizations[i].afterCompletion(pCommitted);
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }
}

synchronized Synchronization[] getSynchronizations()
{
  Synchronization[] ret = new Synchronization[mSynchronizations.size()];
  mSynchronizations.copyInto(ret);
  return ret;
}

synchronized TransactionResource[] getResources()
{
  TransactionResource[] ret = new TransactionResource[mResources.size()];
  mResources.copyInto(ret);
  return ret;
}

synchronized void reset()
{
  if (mSynchronizations == null) mSynchronizations = new Vector();
  else mSynchronizations.removeAllElements();
  if (mResources == null) mResources = new Vector();
  else mResources.removeAllElements();
  mStatus = Status.STATUS_ACTIVE;
  mRollbackOnly = false;
  // This unbinds whichever thread calls reset, which after commit or rollback is the completing
  // thread, not necessarily the one that joined.
  leave();
}
}
