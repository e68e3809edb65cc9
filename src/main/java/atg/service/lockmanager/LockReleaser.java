/*
 * Collects keys locked during a transaction and releases them through the ClientLockManager when
 * that transaction completes. The owner is the thread that built the releaser, so every release
 * names that thread whatever thread runs afterCompletion. Write locks are released before read
 * locks.
 */
package atg.service.lockmanager;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.Synchronization;
import javax.transaction.Transaction;

//--------------------------------------------------------------------------------
/**
 * Releases the locks added to it when its transaction ends. The locks are
 * held by the thread that creates the releaser.
 **/
public class LockReleaser
  implements Synchronization
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/lockmanager/LockReleaser.java#2 $$Change: 651448 $";

  ClientLockManager mLockManager;
  Object mOwner;
  List mWriteLocks = new ArrayList();
  List mReadLocks = new ArrayList();

  /**
   * @exception LockManagerException if there is no transaction or it
   *  takes no synchronization
   **/
  public LockReleaser(ClientLockManager pLockManager, Transaction pTransaction)
    throws LockManagerException
  {
    mLockManager = pLockManager;
    mOwner = Thread.currentThread();
    if (pTransaction == null)
      throw new LockManagerException("No transaction to release the locks at");
    try {
      // Any registration failure is wrapped in a LockManagerException, so the caller learns the
      // locks would not be released at completion.
      pTransaction.registerSynchronization(this);
    }
    catch (Exception exc) {
      throw new LockManagerException(exc);
    }
  }

  public synchronized void addWriteLock(Object pKey) { mWriteLocks.add(pKey); }
  public synchronized void addReadLock(Object pKey) { mReadLocks.add(pKey); }

  public void beforeCompletion() {}

  public synchronized void afterCompletion(int pStatus)
  {
    // Each add is released once, so a key added twice is released twice, matching the two holds
    // the lock table counts.
    for (int i = 0; i < mWriteLocks.size(); i++)
      release(mWriteLocks.get(i), true);
    for (int i = 0; i < mReadLocks.size(); i++)
      release(mReadLocks.get(i), false);
    // After clearing, a repeated afterCompletion releases nothing.
    mWriteLocks.clear();
    mReadLocks.clear();
  }

  void release(Object pKey, boolean pWrite) {
    try {
      if (pWrite)
        mLockManager.releaseWriteLock(pKey, mOwner);
      else
        mLockManager.releaseReadLock(pKey, mOwner);
    }
    catch (LockManagerException exc) {
      // A failed release is only logged, so the remaining keys are still released.
      if (mLockManager.isLoggingError())
        mLockManager.logError(exc);
    }
  }
}
