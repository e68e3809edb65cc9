package atg.service.lockmanager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

//--------------------------------------------------------------------------------
/**
 * The read and write locks held on keys by owners, with waiting, time
 * limits and deadlock detection. Used by the client lock manager for its
 * local locks and by the server lock manager for the global ones.
 **/
class LockTable
{
  /** The locks of one key */
  static class Entry {
    Object mWriteOwner;
    int mWriteCount;
    Map mReadOwners = new HashMap(); // owner -> Integer count
    boolean isFree() { return mWriteOwner == null && mReadOwners.isEmpty(); }
  }

  /** key -> Entry */
  Map mLocks = new HashMap();
  /** owner -> the key it waits for */
  Map mWaiting = new HashMap();

  //-------------------------------------
  /**
   * Takes a lock for the owner, waiting up to pTimeout ms (0 or less waits
   * as long as it takes).
   **/
  synchronized void acquire(Object pKey, Object pOwner, boolean pWrite, long pTimeout)
    throws DeadlockException, TimeExceededException
  {
    long end = pTimeout > 0 ? System.currentTimeMillis() + pTimeout : 0;
    while (true) {
      Entry e = (Entry) mLocks.get(pKey);
      if (e == null) {
        e = new Entry();
        mLocks.put(pKey, e);
      }
      if (canGrant(e, pOwner, pWrite)) {
        if (pWrite) {
          e.mWriteOwner = pOwner;
          e.mWriteCount++;
        }
        else {
          Integer n = (Integer) e.mReadOwners.get(pOwner);
          e.mReadOwners.put(pOwner, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
        }
        return;
      }
      if (waitsFor(pKey, pOwner, new HashSet()))
        throw new DeadlockException("Deadlock: " + pOwner + " waiting for lock " + pKey +
                                    " held by an owner that waits for " + pOwner);
      long wait = 0;
      if (end != 0) {
        wait = end - System.currentTimeMillis();
        if (wait <= 0)
          throw new TimeExceededException("Time exceeded waiting for lock " + pKey);
      }
      mWaiting.put(pOwner, pKey);
      try {
        wait(wait);
      }
      catch (InterruptedException exc) {
        throw new TimeExceededException("Interrupted waiting for lock " + pKey, exc);
      }
      finally {
        mWaiting.remove(pOwner);
      }
    }
  }

  /** True if the lock can be given to the owner now */
  boolean canGrant(Entry pEntry, Object pOwner, boolean pWrite)
  {
    if (pEntry.mWriteOwner != null && !pEntry.mWriteOwner.equals(pOwner))
      return false;
    if (!pWrite)
      return true;
    Iterator i = pEntry.mReadOwners.keySet().iterator();
    while (i.hasNext())
      if (!i.next().equals(pOwner))
        return false;
    return true;
  }

  /**
   * True if some holder of pKey is, directly or through the locks it waits
   * for, waiting for a lock held by pOwner.
   **/
  boolean waitsFor(Object pKey, Object pOwner, Set pSeen)
  {
    if (!pSeen.add(pKey))
      return false;
    Entry e = (Entry) mLocks.get(pKey);
    if (e == null)
      return false;
    Set holders = new HashSet(e.mReadOwners.keySet());
    if (e.mWriteOwner != null)
      holders.add(e.mWriteOwner);
    holders.remove(pOwner);
    for (Iterator i = holders.iterator(); i.hasNext(); ) {
      Object holder = i.next();
      Object waitKey = mWaiting.get(holder);
      if (waitKey == null)
        continue;
      Entry w = (Entry) mLocks.get(waitKey);
      if (w != null && (pOwner.equals(w.mWriteOwner) || w.mReadOwners.containsKey(pOwner)))
        return true;
      if (waitsFor(waitKey, pOwner, pSeen))
        return true;
    }
    return false;
  }

  //-------------------------------------
  /**
   * Releases one hold of the owner on the key.
   * @return true if the key is now free
   **/
  synchronized boolean release(Object pKey, Object pOwner, boolean pWrite)
    throws LockManagerException
  {
    Entry e = (Entry) mLocks.get(pKey);
    if (pWrite) {
      if (e == null || e.mWriteOwner == null || !e.mWriteOwner.equals(pOwner))
        throw new LockManagerException(pOwner + " does not hold the write lock " + pKey);
      if (--e.mWriteCount == 0)
        e.mWriteOwner = null;
    }
    else {
      Integer n = e == null ? null : (Integer) e.mReadOwners.get(pOwner);
      if (n == null)
        throw new LockManagerException(pOwner + " does not hold the read lock " + pKey);
      if (n.intValue() <= 1)
        e.mReadOwners.remove(pOwner);
      else
        e.mReadOwners.put(pOwner, Integer.valueOf(n.intValue() - 1));
    }
    notifyAll();
    if (e.isFree()) {
      mLocks.remove(pKey);
      return true;
    }
    return false;
  }

  //-------------------------------------
  synchronized boolean hasLock(Object pKey, Object pOwner, boolean pWrite)
  {
    Entry e = (Entry) mLocks.get(pKey);
    if (e == null)
      return false;
    return pWrite ? pOwner.equals(e.mWriteOwner) : e.mReadOwners.containsKey(pOwner);
  }

  /** The owner that holds the write lock on the key, or null */
  synchronized Object getWriteOwner(Object pKey)
  {
    Entry e = (Entry) mLocks.get(pKey);
    return e == null ? null : e.mWriteOwner;
  }
}
