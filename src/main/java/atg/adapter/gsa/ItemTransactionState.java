package atg.adapter.gsa;

import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.service.lockmanager.ClientLockManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.transaction.Status;

/**
 * The state of one GSA item in one transaction: the property values changed and not yet written
 * (pending changes), those written in the transaction, values that may not go to the shared
 * cache, the locks held in locked cache mode, and whether the item was added, created or
 * removed in the transaction. Reads in the transaction see its own changes first, then the
 * item's shared cache. When the transaction ends the item's cache is brought in line: committed
 * changes are dropped from it so that they are read back, and the state leaves the item.
 */
public class ItemTransactionState
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/ItemTransactionState.java#2 $$Change: 651448 $";

  /** true under JBoss, whose transaction manager calls synchronizations differently */
  static boolean sIsJBoss = false;

  GSAItem mItem;
  GSATransaction mGSATransaction;
  GSAItemDescriptor mItemDescriptor;
  boolean mTransient;
  boolean mReadWrite;

  /** the value of the version property when the state was made */
  int mVersion;

  /** lock state in locked cache mode */
  boolean mLocked;
  boolean mWriteLock;
  boolean mReadLocked;
  boolean mCacheEnabled = true;

  boolean mRemoved;
  boolean mAdded;
  boolean mAddInProgress;
  boolean mAddOnCommit;
  boolean mCreated;
  boolean mModified;

  /** property to value, changed and not yet written */
  Map mPendingChanges;

  /** property to value, written in this transaction */
  Map mUpdatedChanges;

  /** property to value, loaded but not cacheable */
  Map mUncacheable;

  /** property to value, loaded into the shared cache in this transaction */
  Map mLoaded;

  /** property to value before the changes of the transaction */
  Map mOldValues;

  //-------------------------------------
  /**
   * Makes the state and registers it with the item and the transaction.
   */
  public ItemTransactionState(GSAItem pItem, GSATransaction pTransaction, GSAItemDescriptor pItemDescriptor,
                              boolean pTransient, boolean pReadWrite)
  {
    mItem = pItem;
    mGSATransaction = pTransaction;
    mItemDescriptor = pItemDescriptor;
    mTransient = pTransient;
    mReadWrite = pReadWrite;
    pItem.putItemTransactionState(pTransaction.getTransaction(), this);
    pTransaction.addItemStateToTransaction(this);
  }

  //-------------------------------------
  // Item descriptor
  //-------------------------------------

  /** the item type in this transaction (a sub type change shows here first) */
  public GSAItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  public void setItemDescriptor(GSAItemDescriptor pItemDescriptor) { mItemDescriptor = pItemDescriptor; }

  //-------------------------------------
  // Flags
  //-------------------------------------

  public boolean isTransient() { return mTransient; }
  public void setTransient(boolean pTransient) { mTransient = pTransient; }

  public boolean isRemoved() { return mRemoved; }
  public void setRemoved(boolean pRemoved) {
    mRemoved = pRemoved;
    if (pRemoved)
      mPendingChanges = null;
  }

  /** true if the item was added to the database in this transaction */
  public boolean isAdded() { return mAdded; }

  public boolean isAddInProgress() { return mAddInProgress; }
  public void setAddInProgress(boolean pAddInProgress) { mAddInProgress = pAddInProgress; }

  /** true if the values read may go to the shared cache */
  public boolean isCacheEnabled() { return mCacheEnabled; }

  //-------------------------------------
  // Values
  //-------------------------------------

  /**
   * The value of a property in this transaction: a change of the transaction, else a value
   * loaded for it and not cacheable, else the shared cache's, else the one the transaction loaded
   * into the cache. Null if none is known (it must be loaded).
   */
  public Object getPropertyValue(RepositoryPropertyDescriptor pDesc) {
    if (mPendingChanges != null && mPendingChanges.containsKey(pDesc))
      return mPendingChanges.get(pDesc);
    if (mUpdatedChanges != null && mUpdatedChanges.containsKey(pDesc))
      return mUpdatedChanges.get(pDesc);
    if (mUncacheable != null && mUncacheable.containsKey(pDesc))
      return mUncacheable.get(pDesc);
    Object value = mItem.getCurrentProperty(pDesc);
    // an invalidation from another server may have dropped from the cache a value loaded here
    if (value == null && mLoaded != null)
      value = mLoaded.get(pDesc);
    return value;
  }

  public Object getPropertyValue(GSAPropertyDescriptor pDesc) {
    return getPropertyValue((RepositoryPropertyDescriptor)pDesc);
  }

  /** the value of a property known without loading it */
  public Object getCachedPropertyValue(GSAPropertyDescriptor pDesc) {
    return getPropertyValue((RepositoryPropertyDescriptor)pDesc);
  }

  /** changes a property in this transaction */
  public void setPropertyValue(RepositoryPropertyDescriptor pDesc, Object pValue) {
    if (mPendingChanges == null)
      mPendingChanges = new LinkedHashMap();
    mPendingChanges.put(pDesc, pValue);
    if (!mModified) {
      mModified = true;
      mGSATransaction.modifiedInTransaction(this);
    }
  }

  public void setPropertyValue(RepositoryPropertyDescriptor pDesc, int pValue) {
    setPropertyValue(pDesc, Integer.valueOf(pValue));
  }

  public void setPropertyValue(GSAPropertyDescriptor pDesc, Object pValue) {
    setPropertyValue((RepositoryPropertyDescriptor)pDesc, pValue);
  }

  public void setPropertyValue(GSAPropertyDescriptor pDesc, Integer pValue) {
    setPropertyValue((RepositoryPropertyDescriptor)pDesc, (Object)pValue);
  }

  /** a value loaded from the database that may go to the shared cache */
  public void setCurrentProperty(RepositoryPropertyDescriptor pDesc, Object pValue) {
    if (mTransient)
      setUncacheablePropertyValue(pDesc, pValue);
    else {
      mItem.setCurrentProperty(pDesc, pValue);
      if (mLoaded == null)
        mLoaded = new HashMap();
      mLoaded.put(pDesc, pValue);
    }
  }

  /** a value loaded from the database kept for this transaction only */
  public void setUncacheablePropertyValue(RepositoryPropertyDescriptor pDesc, Object pValue) {
    if (mUncacheable == null)
      mUncacheable = new HashMap();
    mUncacheable.put(pDesc, pValue);
  }

  /** forgets the value of a property loaded for this transaction */
  public void removePropertyValueFromCache(RepositoryPropertyDescriptor pDesc) {
    if (mUncacheable != null)
      mUncacheable.remove(pDesc);
    if (mLoaded != null)
      mLoaded.remove(pDesc);
  }

  /** the value of a property before the changes of this transaction */
  public Object getOldPropertyValue(RepositoryPropertyDescriptor pDesc) {
    if (mOldValues != null && mOldValues.containsKey(pDesc))
      return mOldValues.get(pDesc);
    return mItem.getCurrentProperty(pDesc);
  }

  /** remembers the values the pending changes replace */
  public void updateCurrentPropertiesPre() {
    if (mPendingChanges == null)
      return;
    if (mOldValues == null)
      mOldValues = new HashMap();
    for (Object o : mPendingChanges.keySet()) {
      RepositoryPropertyDescriptor pd = (RepositoryPropertyDescriptor)o;
      if (!mOldValues.containsKey(pd))
        mOldValues.put(pd, mItem.getCurrentProperty(pd));
    }
  }

  /** the changes not yet written; null if none */
  public Map getPendingChanges() {
    return mPendingChanges;
  }

  /** the pending changes have been written: they become the written changes */
  public void updatePendingChanges() {
    if (mPendingChanges == null)
      return;
    if (mUpdatedChanges == null)
      mUpdatedChanges = new LinkedHashMap();
    for (Object o : mPendingChanges.entrySet()) {
      // a change-aware value written takes in its changes, so a later change sets the property again
      Map.Entry e = (Map.Entry)o;
      if (e.getValue() instanceof ChangeAwareValue)
        e.setValue(((ChangeAwareValue)e.getValue()).getUpdatedValue());
    }
    mUpdatedChanges.putAll(mPendingChanges);
    mPendingChanges = null;
  }

  /** changes the element of a collection property another item's change added or removed */
  public void modifyUpdatedSet(RepositoryPropertyDescriptor pDesc, Object pValue, boolean pAdd) {
    Object current = getPropertyValue(pDesc);
    if (current instanceof Collection) {
      if (pAdd) {
        if (!((Collection)current).contains(pValue))
          ((Collection)current).add(pValue);
      }
      else {
        ((Collection)current).remove(pValue);
      }
      written(pDesc, current);
    }
  }

  /** changes the entry of a map property another item's change added or removed */
  public void modifyUpdatedMap(RepositoryPropertyDescriptor pDesc, Object pKey, Object pValue, boolean pAdd) {
    Object current = getPropertyValue(pDesc);
    if (current instanceof Map) {
      if (pAdd)
        ((Map)current).put(pKey, pValue);
      else
        ((Map)current).remove(pKey);
      written(pDesc, current);
    }
  }

  /** sets or clears the single valued back reference another item's change made */
  public void modifyUpdatedSingleValue(RepositoryPropertyDescriptor pDesc, Object pValue, boolean pAdd) {
    Object current = getPropertyValue(pDesc);
    if (pAdd)
      written(pDesc, pValue);
    else if (current != null && current.equals(pValue))
      written(pDesc, GSAItem.NULL_OBJECT);
  }

  void written(RepositoryPropertyDescriptor pDesc, Object pValue) {
    if (mUpdatedChanges == null)
      mUpdatedChanges = new LinkedHashMap();
    mUpdatedChanges.put(pDesc, pValue);
  }

  //-------------------------------------
  // Life cycle of the item
  //-------------------------------------

  /** the item was created (as a transient item) in this transaction */
  public void createItem() {
    mCreated = true;
    mGSATransaction.createItem(mItem);
  }

  /** the transient item is to be added when the transaction commits */
  public void addItemOnCommit() {
    mAddOnCommit = true;
    if (!mModified) {
      mModified = true;
      mGSATransaction.modifiedInTransaction(this);
    }
  }

  /**
   * The item was added.
   * @param pTransientOnly true if the type has no tables: the values stay in the cache only
   */
  public void addItem(boolean pTransientOnly) {
    mAddOnCommit = false;
    if (pTransientOnly) {
      if (mPendingChanges != null) {
        for (Object o : mPendingChanges.entrySet()) {
          Map.Entry e = (Map.Entry)o;
          mItem.setCurrentProperty((RepositoryPropertyDescriptor)e.getKey(), e.getValue());
        }
      }
      mPendingChanges = null;
      return;
    }
    mAdded = true;
    mTransient = false;
    mItem.setTransient(false);
    updatePendingChanges();
    mGSATransaction.addItem(mItem);
  }

  /** the item was updated: its changes are in the database */
  public void updateItem(boolean pTransient) {
    if (!pTransient)
      mGSATransaction.addItem(mItem);
  }

  /**
   * Before the transaction completes: the item is added if it was to be added on commit, else its
   * pending changes are written.
   */
  public void updateItemState() throws RepositoryException {
    if (mRemoved)
      return;
    if (mAddOnCommit && mTransient) {
      mItemDescriptor.addItem(mItem);
      return;
    }
    if (!mTransient && mPendingChanges != null && !mPendingChanges.isEmpty())
      mItemDescriptor.updateItem(mItem);
  }

  /**
   * After the transaction completes: the item's cache drops what the transaction changed (it is
   * read back from the database), its locks are released and the state leaves the item.
   */
  public void commitItemState(int pStatus) throws RepositoryException {
    boolean committed = (pStatus == Status.STATUS_COMMITTED);
    if (committed && mTransient && !mRemoved && mPendingChanges != null) {
      // a transient item not added keeps the values set on it (outside a transaction too)
      for (Object o : mPendingChanges.entrySet()) {
        Map.Entry e = (Map.Entry)o;
        mItem.setCurrentProperty((RepositoryPropertyDescriptor)e.getKey(), e.getValue());
      }
    }
    if (mUpdatedChanges != null || mAdded || mRemoved || !committed) {
      if (!(mTransient && committed))
        mItem.removeCurrentProperties(false);
    }
    if (mAdded && !committed) {
      mItem.setTransient(true);
    }
    if (committed && mRemoved) {
      // the row is deleted: the item is marked removed and leaves the cache
      mItem.setRemoved(true);
      if (mItem.isInCache())
        mItemDescriptor.getItemCache().removeItem(mItem, false);
    }
    releaseLock();
    mItem.removeItemTransactionState(mGSATransaction.getTransaction());
  }

  //-------------------------------------
  // Locks (locked cache mode)
  //-------------------------------------

  /** the key of the item in the lock manager */
  public LockKey getLockKey() {
    return new LockKey(mItemDescriptor.getGSARepository().getInvalidationAbsoluteName(),
                       mItemDescriptor.getBaseDescriptor().getItemDescriptorName(),
                       mItem.getInternalId());
  }

  /**
   * Takes a read lock while the item is loaded, unless a lock is held already.
   * @return true if a lock was taken (to be released by releaseReadLock)
   */
  public boolean acquireReadLock() {
    if (mLocked || mReadLocked)
      return false;
    ClientLockManager mgr = mItemDescriptor.getLockManager();
    if (mgr == null)
      return false;
    try {
      mCacheEnabled = mgr.acquireReadLock(getLockKey(), mGSATransaction, mItemDescriptor.getLockTimeout());
      mReadLocked = true;
      return true;
    }
    catch (Exception e) {
      if (mItemDescriptor.isLoggingError())
        mItemDescriptor.logError(e);
      return false;
    }
  }

  public void releaseReadLock() {
    releaseReadLock(false);
  }

  /**
   * Releases the read lock taken by acquireReadLock.
   * @param pKeepOwnership true to keep the lock (the item's values may stay cached)
   */
  public void releaseReadLock(boolean pKeepOwnership) {
    if (!mReadLocked)
      return;
    mReadLocked = false;
    if (pKeepOwnership) {
      // the read lock is kept as the state's lock, released by releaseLock
      mLocked = true;
      mWriteLock = false;
      return;
    }
    ClientLockManager mgr = mItemDescriptor.getLockManager();
    try {
      if (mgr != null)
        mgr.releaseReadLock(getLockKey(), mGSATransaction);
    }
    catch (Exception e) {
      if (mItemDescriptor.isLoggingError())
        mItemDescriptor.logError(e);
    }
  }

  /** releases the lock the state holds */
  public void releaseLock() {
    releaseReadLock(false);
    if (!mLocked)
      return;
    mLocked = false;
    ClientLockManager mgr = mItemDescriptor.getLockManager();
    try {
      if (mgr != null) {
        if (mWriteLock)
          mgr.releaseWriteLock(getLockKey(), mGSATransaction);
        else
          mgr.releaseReadLock(getLockKey(), mGSATransaction);
      }
    }
    catch (Exception e) {
      if (mItemDescriptor.isLoggingError())
        mItemDescriptor.logError(e);
    }
  }

  public String toString() {
    return "ItemTransactionState[" + mItem + (mTransient ? " transient" : "") + (mRemoved ? " removed" : "")
      + (mAdded ? " added" : "") + " pending=" + mPendingChanges + "]";
  }
}
