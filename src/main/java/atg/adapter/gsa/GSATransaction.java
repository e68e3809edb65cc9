package atg.adapter.gsa;

import atg.adapter.gsa.invalidator.GSAInvalidatorService;
import atg.adapter.gsa.invalidator.MultiTypeInvalidationMessage;
import atg.adapter.version.VersionItemDescriptor;
import atg.repository.ConcurrentUpdateException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.query.QueryDependency;
import atg.service.lockmanager.InterruptibleLockOwner;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

/**
 * GSATransaction manages the per-transaction state that the GSAdapter maintains.
 */

public class GSATransaction implements Synchronization, InterruptibleLockOwner {
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSATransaction.java#2 $$Change: 651448 $";
    /**
     * This map is shared by all repositories and keyed by repository and JTA transaction. Every
     * access locks the map. An entry is removed in afterCompletion or when registration fails.
     */
    static Map sTransactionMap = new HashMap();

    Transaction mTransaction;
    ArrayList mItemStates = null;
    Map mItemDescToHistoryIds = null;
    ArrayList mModifiedTypes = null;
    boolean mUseLargeTransactionMemoryOptimization = false;
    String mThreadName;
    HashMap mItemTypes = null;
    HashMap mCreatedItemTypes = null;
    /**
     * This is set only when registering the synchronization throws RollbackException.
     */
    boolean mRolledBack = false;
    GSARepository mRepository;

    /**
     * Current development line heads cached in this transaction, keyed by
     * development line + item descriptor + repository id.
     */
    transient Map mLineHeads = null;

    /**
     * If true a thread belonging to the lock manager decided to rollback the transaction.
     */
    boolean mInterrupted = false;
    /**
     * While mConnection is non-null, mConnectionCheckOutCount is at least 1. It is 0 after the
     * last close.
     */
    Connection mConnection = null;
    int mConnectionCheckOutCount;
    MultiTypeInvalidationMessage mInvalidationMessage = null;
    List mLoadBatchSelectors = null;
    HashSet mItemDescriptorsCacheInvalidated;

    /**
     * The constructor is private, so instances come only from getGSATransaction. The creating
     * thread's name is kept for toString.
     */
    private GSATransaction(GSARepository pRepository, Transaction pT) {
        mRepository = pRepository;
        mTransaction = pT;
        
        mThreadName = Thread.currentThread().getName();
    }
    
    /** 
     * A transaction might have been rolled back if we weren't able to enlist the transaction synchronization
     */
    boolean isRolledBack() {
        return mRolledBack;
    }
    
    /**
     * When set to true, current line heads are not cached in this transaction.
     */
    public void setUseLargeTransactionMemoryOptimization(boolean pUseLargeTransactionMemoryOptimization) {
      mUseLargeTransactionMemoryOptimization = pUseLargeTransactionMemoryOptimization;
    }
    
    public boolean getUseLargeTransactionMemoryOptimization() {
      return mUseLargeTransactionMemoryOptimization;
    }

    /** 
     * Marks the descriptor and its type descriptors as having invalidated caches and
     * drops their item states from this transaction.
     */
    void addItemDescriptorCacheInvalidated(GSAItemDescriptor pGSAItemDescriptor) {
        if (mItemDescriptorsCacheInvalidated == null) {
            mItemDescriptorsCacheInvalidated = new HashSet(11);
        }
        // Make sure derived descriptors have already been created
        pGSAItemDescriptor.getSubTypeDescriptors();
        
        Map typeDescriptorMap = pGSAItemDescriptor.getTypeDescriptorMap();
        if (typeDescriptorMap != null) {
            Iterator iter = typeDescriptorMap.values().iterator();
            GSAItemDescriptor desc;
            while (iter.hasNext()) {
                desc = (GSAItemDescriptor)iter.next();
                desc.clearTransientItems();
                mItemDescriptorsCacheInvalidated.add(desc);
            }
        }
        pGSAItemDescriptor.clearTransientItems();

        mItemDescriptorsCacheInvalidated.add(pGSAItemDescriptor);
        
        // Remove entries of created items so invalidated transient items don't appear in query results
        if(mCreatedItemTypes != null) {
          // Created items are keyed by base descriptor, so this drops the created items of every
          // type that shares this base.
          Object itemTypeKey = pGSAItemDescriptor.getBaseDescriptor();
          mCreatedItemTypes.remove(itemTypeKey);
        }
        
        // Remove item states of the invalidated descriptors from the transaction.
        // If an item still has pending changes, throw an error.
        if(mItemStates != null) {
            new ArrayList();
            ItemTransactionState state;
            // The loop walks a copy, so removing states from mItemStates during the loop does not
            // disturb the iteration.
            Iterator iter = new ArrayList(mItemStates).iterator();
            while(iter.hasNext()) {
                state = (ItemTransactionState)iter.next();
                if (mItemDescriptorsCacheInvalidated.contains(state.mItem.getItemDescriptor())) {
                    boolean addOnCommit = state.isTransient() && state.mAddOnCommit;
                    // Throws when a transient item is still waiting to be added on commit, or when
                    // a persistent item has a non-empty set of pending changes. Transient items
                    // that are not added on commit, and persistent items with no pending changes,
                    // are detached and do not cause an exception.
                    if (addOnCommit || !(state.isTransient() || state.getPendingChanges() == null || state.getPendingChanges().isEmpty())) {
                        throw new IllegalStateException(
                            "GSAItemDescriptor.invalidateCaches() method was called in the middle of a transaction " +
                            "at the time when there were pending changes in the transaction. Call addItem or updateItem " +
                            "on all items changed in the transaction before calling this method. Alternatively call this method " +
                            "in a transaction synchronization's afterCompletion method. " +
                            "Repository transaction cache must be thrown away when GSAItemDescriptor.invalidateCaches() " +
                            "is called which requires that there be no pending changes in the transaction at that time. " +
                            "Item: " + state.mItem + " " + "Pending Changes: " + state.getPendingChanges());
                    }
                    else {
                        state.releaseLock();
                        state.mItem.removeItemTransactionState(getTransaction());
                    }
                }
            }
        }

        // Setting this to null forces it to get created the next time it is needed
        mItemTypes = null;
    }
    Collection getItemDescriptorsCacheInvalidated() {
        // When nothing has been invalidated, a fresh empty set is returned. Adding to it records
        // nothing in this transaction.
        if(mItemDescriptorsCacheInvalidated == null) return new HashSet();
        return mItemDescriptorsCacheInvalidated;
    }
    
    /**
     * A query result may be cached only if none of its dependency types shares a base descriptor
     * with a type modified in this transaction. For example, if a query depends on a subtype whose
     * base is X and X is in mModifiedTypes, the result is false. With no item states, or with
     * states but no modified types, the result is true.
     */
    boolean canCacheQuery(List pDependencies) {
        if(mItemStates == null) return true;
        if(mModifiedTypes != null) {
            int sz,numTypes;
            QueryDependency qd;
            RepositoryItemDescriptor d;
            GSAItemDescriptor od;
            numTypes = pDependencies.size();
            // For each dependency in the query ...
            for(int i = 0; i < numTypes; i++) {
                qd = (QueryDependency)pDependencies.get(i);
                d = qd.getItemDescriptor();
                if(d instanceof GSAItemDescriptor) {
                    // mModifiedTypes holds only base descriptors, so dependencies are reduced to
                    // their base before the identity comparison below. Non-GSA descriptors are
                    // compared as they are.
                    d = ((GSAItemDescriptor)d).getBaseDescriptor();
                }

                // Check transaction's modified types for a match
                sz = mModifiedTypes.size();
                for(int j = 0; j < sz; j++) {
                    od = (GSAItemDescriptor)mModifiedTypes.get(j);

                    // It has clashed
                    if(od.getBaseDescriptor() == d) {
                        return false;
                    }
                }
            }
        }
        // No clashes found -- cache it
        return true;
    }
    
    /**
     * Helper method to find a GSATransaction for a non-repository call.  This
     * method will not register a new transaction and will return null if one doesn't exist
     */
    public static GSATransaction findGSATransaction(GSARepository pRepos) {
        // Returns null outside a transaction and never creates an instance.
        Transaction t = pRepos.currentTransaction();
        if(t == null) return null;
        return findGSATransaction(pRepos,t);
    }
    
    /**
     * Returns an existing GSATransaction for this transaction.  Does not
     * register a new one and if none exist returns null.
     */
    public static GSATransaction findGSATransaction(GSARepository pR, Transaction pT) {
        GSATransaction gt = null;
        TransactionMapKey key = new TransactionMapKey(pR,pT);
        
        synchronized(sTransactionMap) {
            gt = (GSATransaction)sTransactionMap.get(key);
        }
        return gt;
    }
            
    /**
     * Returns the transaction for a thread/transaction or if one doesn't yet
     * exist creates and returns it.
     */
    public static GSATransaction getGSATransaction(GSARepository pR, Transaction pT) {
        GSATransaction gt = null;
        TransactionMapKey key = new TransactionMapKey(pR,pT);
        boolean isNew = false;
        
        // The lookup and the insert happen in one locked block, so two threads asking for the same
        // repository and transaction always get the same instance. Only the thread that created
        // the instance registers it.
        synchronized(sTransactionMap) {
            gt = (GSATransaction)sTransactionMap.get(key);
            if(gt == null) {             
                gt = new GSATransaction(pR,pT);
                sTransactionMap.put(key,gt);
                isNew = true;
            }
        }
        
        // If this transaction is new enlist it
        try {
            if(isNew) {
              pT.registerSynchronization(gt);
            }
        } catch (RollbackException exc) {
          // RollbackException means the transaction can no longer take part in a commit. The
          // instance is still returned, but it is unmapped and flagged, so callers must check
          // isRolledBack().
          synchronized(sTransactionMap) {
            // Mark the transaction object as rolled back
            gt.mRolledBack = true;
            sTransactionMap.remove(key);
          }
        } catch (SystemException exc) {
          // The instance returned after this is unmapped and never registered, so JTA will not
          // call its beforeCompletion or afterCompletion.
          synchronized(sTransactionMap) {
            // Do not set the rolled back indicator here.
            sTransactionMap.remove(key);
          }
        }
        return gt;
    }

    /**
     * Returns the transaction for the thread or if one doesn't yet exist
     * creates it.
     */
    public static GSATransaction getGSATransaction(GSARepository pRepos) {
        // Returns null outside a transaction. Otherwise an instance may be created and registered.
        Transaction t = pRepos.currentTransaction();
        if(t == null) return null;
        return getGSATransaction(pRepos,t);
    }
 
    /**
     * Returns a list of transactions currently involved with a particular
     * item for a particular repository. 
     */
    public static List getTransactionsForItem(GSARepository pRepos,String pId) {
        GSATransaction gtr;
        ItemTransactionState s;
        List gt1 = new ArrayList();
        List gt2 = new ArrayList();
        // Copy list in sync block so we can't miss any
        synchronized(sTransactionMap) {
            for(Iterator it = sTransactionMap.values().iterator();it.hasNext();) {
                gtr = (GSATransaction)it.next();
                if(gtr.mRepository == pRepos && gtr.mItemStates != null) {
                    gt1.add(gtr);
                }
            }
        }
        
        // Now run through and find the ones that contain this item
        for(int i = 0;i < gt1.size();i++) {
            gtr = (GSATransaction)gt1.get(i);
        
            synchronized(gtr) {
                for(int j = 0;j < gtr.mItemStates.size();j++) {
                    s = (ItemTransactionState)gtr.mItemStates.get(j);
                    if(s.mItem.getInternalId().equals(pId)) {
                        // Check for duplicate
                        if(!gt2.contains(gtr)) {
                            gt2.add(gtr);
                        }
                    }
                }
            }
        }
        return gt2;
    }

    
    /**
     * Updates the item states and sends pending invalidations before the transaction completes.
     */
    
    public void beforeCompletion() {
      // Quick surrender in the case that we
      // know we're going to roll back anyway
      try {
        // mInterrupted is set only by interrupt() on JBoss. The rollback is requested here,
        // through the repository's transaction manager, unless the transaction is already rolling
        // back. Failures are logged so that item updates can still run.
        if(mInterrupted) {
          int status = mTransaction.getStatus();
          if((status != Status.STATUS_MARKED_ROLLBACK) && (status != Status.STATUS_ROLLING_BACK)) {
            if(mRepository.getTransactionManager() != null) mRepository.getTransactionManager().setRollbackOnly();
          }
        }
      }
      catch(Exception e) {
        if(mRepository.isLoggingError()) mRepository.logError(e);
      }

      // This returns before the try block, so mInvalidationMessage is not cleared and not sent on
      // this path.
      if(mItemStates == null) return;
        // The size is captured once, so states added while the loop runs are not updated.
        int size = mItemStates.size();
        // The connection should have been closed by now.
        if(mConnection != null) {
            if(mRepository.isLoggingError())
                mRepository.logError("Connection is present in beforeCompletion call");
        }
        ItemTransactionState state = null;
        try {
          int status = mTransaction.getStatus();
          // Items are neither updated nor invalidated when the transaction is already marked for
          // rollback or is rolling back.
          if((status != Status.STATUS_MARKED_ROLLBACK) && (status != Status.STATUS_ROLLING_BACK)) {
            for (int i = 0; i < size; i++) {
              state = (ItemTransactionState)mItemStates.get(i);
              state.updateItemState();
              state.mItem.beforeTransactionCompletion(state);
            }

            // The invalidation is sent only after every item state has been updated. If any update
            // throws, the message is never sent, and the finally block discards it.
            if(mInvalidationMessage != null) {
                GSAInvalidatorService s = mRepository.getInvalidatorService();
                // Don't throw for remote exceptions -- just log it.
                try {
                  if(s != null) {
                      s.invalidate(mInvalidationMessage);
                  }
                }
                catch(RemoteException exc) {
                  if(mRepository.isLoggingError()) mRepository.logError(exc);
                }
            }
          }
        }
        catch(SystemException exc) {
          // Ignored
        }
        catch(ConcurrentUpdateException exc) {
          if(mRepository.isLoggingWarning()) {
            mRepository.logWarning(
              "ConcurrentUpdateException caught updating an item during a commit.  Call updateItem explicitly to catch and handle this exception. ", exc);
          }
          // Only mark the transaction rollback-only when it holds more than one item
          if(size > 1) {
            try {
              if(mRepository.isLoggingDebug()) mRepository.logDebug("set transaction RollbackOnly");
              mTransaction.setRollbackOnly();
            }
            catch(SystemException exc1) {
              // Really ignoring this -- it's too late to handle this if it fails
            }
          }
        }
        catch (RepositoryException exc) {
            // Don't rollback, don't do anything but log!
            if(mRepository.isLoggingError()) {
                mRepository.logError("Failed to update item: " + state.mItem + " exception=",exc);
            }
        }
        finally {
          // The message is cleared on every path through the try, so a later call cannot resend
          // it.
          mInvalidationMessage = null;
        }
    }

    void addItemToInvalidationMessage(GSAItem pItem) {
        if(mInvalidationMessage == null) {
            GSAInvalidatorService gis = mRepository.getInvalidatorService();
            if(gis != null) {
                // The message is created only when an invalidator service exists. Without one,
                // items are not recorded. The per-event item limit comes from the service.
                mInvalidationMessage = new MultiTypeInvalidationMessage(
                    mRepository.getInvalidationAbsoluteName(),
                    gis.getMaxItemsPerEvent());
            }
        }
        if(mInvalidationMessage != null) {
            mInvalidationMessage.addItem(pItem);
        }
    }

    /**
     * Returns the JTA Transaction associated with this GSA Transaction.
     */
    public Transaction getTransaction() {
        return mTransaction;
    }
    
    /**
     * This is called by JTA transaction, it is not called by the Repository.
     */
     public void afterCompletion(int pStatus) {
        // Remove this transaction immediately -- no further
        // work will be done with it
        synchronized(sTransactionMap) {
          // The entry is removed first. After this, lookups for this repository and transaction
          // get null, or a new instance from getGSATransaction.
          sTransactionMap.remove(new TransactionMapKey(mRepository,mTransaction));
        }
        if(mItemStates != null) {
            // Iterate over a copy of the item states
            ArrayList clonedStates = new ArrayList(mItemStates);
            ItemTransactionState state;
            int size = clonedStates.size();
            for (int i = 0; i < size; i++) {
                state = (ItemTransactionState)clonedStates.get(i);
                // Each state is committed on its own. Any failure, including an Error, is logged
                // and the remaining states are still committed.
                try {
                    state.commitItemState(pStatus);
                } catch(RepositoryException exc) {
                    // Don't rollback, don't do anything but log!
                    if(mRepository.isLoggingError()) {
                        mRepository.logError("Failed to update item: " + state.mItem + " exception=",exc);
                    }
                }
                catch(Throwable e) {
                    // Don't rollback, don't do anything but log!
                    if(mRepository.isLoggingError()) {
                        mRepository.logError("Failed to update item: " + state.mItem + " Throwable=",e);
                    }
                }
            }
        }
        // Tell the selectors that the transaction has ended
        if(mLoadBatchSelectors != null) {
          for(int i = 0;i < mLoadBatchSelectors.size();i++) {
            ((LoadBatchSelector)mLoadBatchSelectors.get(i)).transactionEnded();
          }
        }
        // Selectors are notified once, and then the list is dropped.
        mLoadBatchSelectors = null;
    }


    /**
     * Add an item to the transaction.  This causes a single beforeTransaction
     * and afterTransaction call to the item.
     */
    synchronized void addItemStateToTransaction(ItemTransactionState pItemState) {
        if(mItemStates == null) {
            mItemStates = new ArrayList();
        }
        mItemStates.add(pItemState);
    }

    /**
     * Remove an item from the transaction.
     */
    synchronized void removeItemStateFromTransaction(ItemTransactionState pItemState) {
        if (mItemStates != null) {
            mItemStates.remove(pItemState);
        }
    }

    /**
     * This method is called when an item in this transaction is modified.
     */
    synchronized void modifiedInTransaction(ItemTransactionState pItemState) {
        // Each base descriptor is recorded at most once. canCacheQuery depends on these being base
        // descriptors.
        if (mModifiedTypes == null) {
            mModifiedTypes = new ArrayList();
        }
        GSAItemDescriptor bd = pItemState.getItemDescriptor().getBaseDescriptor();
        if(!mModifiedTypes.contains(bd)) { 
            mModifiedTypes.add(bd);
        }
        
        // Items are queued for remote invalidation only when their base type uses distributed JMS
        // cache mode.
        if(bd.isDistributedJMSCacheMode()) {
            addItemToInvalidationMessage(pItemState.mItem);
        }

        // Record the history ids of modified versioned items, keyed by the base descriptor name
        GSAItemDescriptor desc = pItemState.getItemDescriptor();
        // History ids are keyed by the name of the version descriptor wrapper when one exists, and
        // otherwise by the base descriptor's name.
        if(desc.getBaseDescriptor() != null) desc = desc.getBaseDescriptor();
        if(desc.getVersionDescriptorWrapper() != null) desc = desc.getVersionDescriptorWrapper();
                
        if(VersionItemDescriptor.class.isAssignableFrom(desc.getClass())) {
            VersionItemDescriptor verDesc = (VersionItemDescriptor)desc;
            GSAItem item = pItemState.mItem;
            if(item != null) {
                // The history id property must be set on the item. A null value throws
                // NullPointerException here.
                String historyId = item.getPropertyValue(verDesc.getHistoryIdProperty()).toString();
                if(mItemDescToHistoryIds == null) {
                    mItemDescToHistoryIds = new HashMap();
                }
                Set historyIds = (Set)mItemDescToHistoryIds.get(verDesc.getItemDescriptorName());
                if(historyIds == null) {
                    historyIds = new HashSet();
                    mItemDescToHistoryIds.put(verDesc.getItemDescriptorName(),historyIds);
                }
                historyIds.add(historyId);
            }
        }
    }

    /** This is similar to addItemStateToTransaction in that it indicates the item is part of this transaction.
      * The items are stored per base item descriptor and keyed by internal id.
      */
    synchronized void addItem(GSAItem pItem) {
        Object itemTypeKey;
        HashMap m;
        // Items are grouped by base descriptor, so subtypes share one map. A later item with the
        // same internal id replaces the earlier one.
        itemTypeKey = pItem.getGSAItemDescriptor().getBaseDescriptor();
        
        if(mItemTypes == null) {
            mItemTypes = new HashMap(7);
        }
        m = (HashMap)mItemTypes.get(itemTypeKey);
        if(m == null) { 
            m = new HashMap(7);
            mItemTypes.put(itemTypeKey,m);
        }
        m.put(pItem.getInternalId(),pItem);
    }

    GSAItem getCachedItem(GSAItemDescriptor pDesc,String pId) {
        GSAItem result = null;
        try {
            if(mItemTypes == null) return null;
            Object itemTypeKey = pDesc.getBaseDescriptor();
            HashMap m = (HashMap)mItemTypes.get(itemTypeKey);
            if(m == null) return null; 
            result = (GSAItem)m.get(pId);
            return result;
        } finally {
            // This debug trace at level 7 runs on every return path, including the early null
            // returns.
            if (mRepository.isLoggingDebug()) {
                StringBuffer buf = new StringBuffer();
                buf.append("GSATransaction.getCachedItem() called for type ");
                buf.append(pDesc.getBaseDescriptor().getItemDescriptorName());
                buf.append(", id: " + pId);
                if(result == null) 
                    buf.append(" -- no item found.");
                else
                    buf.append(" -- found item: " + result.toString());

                mRepository.debug(buf.toString(), 7);
            }
        }
    }
    
    /**
     * Returns the live map, or null when no item of that base type was added.
     */
    Map getItems(GSAItemDescriptor pDesc) {
        if(mItemTypes == null) return null;
        Object itemTypeKey = pDesc.getBaseDescriptor();
        return (HashMap)mItemTypes.get(itemTypeKey);
    }
        
    /**
     * Add an item to the set of created items for this transaction.
     */
    synchronized void createItem(GSAItem pItem) {
        Object itemTypeKey;
        HashMap m;
        itemTypeKey = pItem.getGSAItemDescriptor().getBaseDescriptor();
        if(mCreatedItemTypes == null) {
            mCreatedItemTypes = new HashMap(7);
        }
        m = (HashMap)mCreatedItemTypes.get(itemTypeKey);
        if(m == null) { 
            m = new HashMap(7);
            mCreatedItemTypes.put(itemTypeKey,m);
        }
        m.put(pItem.getInternalId(),pItem);
    }

    GSAItem getCreatedItem(GSAItemDescriptor pDesc,String pId) {
        if(mCreatedItemTypes == null) return null;
        Object itemTypeKey = pDesc.getBaseDescriptor();
        HashMap m = (HashMap)mCreatedItemTypes.get(itemTypeKey);
        if(m == null) return null;
        return (GSAItem)m.get(pId);
    }
    
    /**
     * Return a map (id -> item instance) for all of the created items of a particular type.
     * An empty map is returned if no items of the specified type were created. 
     * <strong> This method is NOT thread-safe</strong>
     */
    public Map getCreatedItemsOfType(GSAItemDescriptor pDesc) {
        // Returns the live internal map. The empty case returns the immutable EMPTY_MAP, so
        // callers must not modify the result.
        if(mCreatedItemTypes == null) return Collections.EMPTY_MAP;
        Object itemTypeKey = pDesc.getBaseDescriptor();
        HashMap m = (HashMap)mCreatedItemTypes.get(itemTypeKey);
        if(m == null) return Collections.EMPTY_MAP;
        return m;
    }

    /**
     * Stores the transient items created in this transaction for the descriptor's
     * base type into the descriptor.
     */
    synchronized void commitTransientItems(GSAItemDescriptor pDesc) {
        Object itemTypeKey;
        HashMap itemMap;
        Map.Entry e;
        Iterator i;
        Object item = null;
        
        itemTypeKey = pDesc.getBaseDescriptor();
        if(mCreatedItemTypes == null) return;
        itemMap = (HashMap)mCreatedItemTypes.get(itemTypeKey);
        if(itemMap == null) return;
        i = itemMap.entrySet().iterator();
        while(i.hasNext()) {
            e = (Map.Entry)i.next();
            item = e.getValue();
            // Only items that are still transient are stored in the descriptor.
            if(item instanceof GSAItem && ((GSAItem)item).isTransient()) {
                pDesc.storeTransientItem((GSAItem)item);
            }
        }
    }
    
    /**
     * Removes all locally created items of a particular descriptor type from this
     * transaction's created items.
     */
    synchronized void clearTransientItems(GSAItemDescriptor pDesc) {
        Object itemTypeKey;
        HashMap itemMap;
        Object item = null;
        
        itemTypeKey = pDesc.getBaseDescriptor();
        if(mCreatedItemTypes == null) return;
        itemMap = (HashMap)mCreatedItemTypes.get(itemTypeKey);
        if(itemMap == null) return;
        // The map is emptied but stays registered under its base descriptor key.
        itemMap.clear();
    }
    
    /**
     * One connection is shared by all users within the transaction and is reference counted. For
     * example, two getConnection calls give a count of 2; the first closeConnection lowers it to 1
     * and the second closes the connection. With no DataSource this returns null and leaves the
     * count unchanged.
     */
    synchronized Connection getConnection() throws SQLException {
        if(mConnection != null) {
            mConnectionCheckOutCount ++;
            return mConnection;
        }
        DataSource ds = mRepository.getDataSource();
        if(ds != null) {
            mConnection = ds.getConnection();
            mConnectionCheckOutCount = 1;
        }
        return mConnection;
    }
    
    // Decrements the checkout count of the transaction's connection and
    // closes it when the last checkout is returned.  A connection other
    // than the one kept for the transaction is an error.
    synchronized void closeConnection(Connection pConnection) throws SQLException {
        // The caller must pass back the same connection it got from getConnection.
        if(mConnection == pConnection) {
            if(mConnectionCheckOutCount == 1) {
                mConnection.close();
                mConnection = null;
                mConnectionCheckOutCount = 0;
            } else {
                mConnectionCheckOutCount--;
                // The checkout count should never be less than 1!
                if(mConnectionCheckOutCount <= 0) {
                    throw new SQLException("Mismatching closeConnection call!");
                }
            }
        } else {
            throw new SQLException("closeConnection call with wrong connection");
        }
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    // InterruptibleLockOwner Methods
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Called when the lock manager took back a lock; the transaction is made to roll back.
     */
    public void interrupt (Object key) {
        // A local copy of the transaction is used for the null check and the rollback call.
        Transaction t = mTransaction;
        if(t != null) {
            if(mRepository.isLoggingDebug()) {
                mRepository.logDebug("Lock manager took back lock for key: " + key + " because we held it too long.  This transaction is rolling back.");
            }
            // On JBoss only mark the interruption; the rollback is requested in beforeCompletion
            if (ItemTransactionState.sIsJBoss) {
                mInterrupted = true;
            }
            else {
                try {
                    t.setRollbackOnly();
                }
                catch(SystemException exc1) {
                    // Really ignoring this -- it's too late to handle this if it fails
                }
            }
        }
    }
    
    
    /**
     * Returns true if the historyId was modified by this transaction.
     */
    public synchronized boolean isItemModifiedInTransaction(String pItemDescName,String pHistoryId) {
        
        // Returns false when nothing versioned was modified or when either argument is null.
        if(mItemDescToHistoryIds == null ||pItemDescName == null ||pHistoryId == null) {
            return false;
        }
        // Look up the descriptor to find its base descriptor
        GSAItemDescriptor desc = null;
        try {
          desc = (GSAItemDescriptor)mRepository.getItemDescriptor(pItemDescName);
        } catch(RepositoryException exc) {
          if(mRepository.isLoggingError())
            mRepository.logError(exc);
        }
        if(desc == null) {
          return false;
        }
        // The lookup uses the base descriptor's name, the same reduction modifiedInTransaction
        // applies before the wrapper step.
        if(desc.getBaseDescriptor() != null) desc = desc.getBaseDescriptor();
        
        Set historyIds = (Set)mItemDescToHistoryIds.get(desc.getItemDescriptorName());
        if(historyIds == null) {
            return false;
        }
        
        if(historyIds.contains(pHistoryId))
            return true;
        else
            return false;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Line Head Management
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the line head cached in this transaction for this item on the dev line,
     * or null if none is cached.
     */
    public GSAItem getCurrentLineHead(DevelopmentLine pLine, VersionItemDescriptor pDescriptor, String pRepositoryId) {
        // The base descriptor must itself be a VersionItemDescriptor, or this cast fails. Keying
        // by base means a lookup through a subtype finds the same entry.
        VersionItemDescriptor desc = (VersionItemDescriptor) pDescriptor.getBaseDescriptor();
        if (mLineHeads == null) {
          return null;
        }
        LineHeadMapKey key = new LineHeadMapKey(pLine, desc, pRepositoryId);
        return (GSAItem)mLineHeads.get(key);
    }
    
    /** 
     * Add a line head for this transaction/line pair.  After
     * This method is called getCurrentLineHead() will return
     * this item for this line.
     */
    public synchronized void addCurrentLineHead(DevelopmentLine pLine, VersionItemDescriptor pDescriptor, String pRepositoryId, GSAItem pItem) {
      // Skip caching line heads when the large transaction memory optimization is on.
      if(!mUseLargeTransactionMemoryOptimization) {
        VersionItemDescriptor desc = (VersionItemDescriptor) pDescriptor.getBaseDescriptor();
        if (mLineHeads == null) {
          mLineHeads = new HashMap(7);
        }
        LineHeadMapKey key = new LineHeadMapKey(pLine, desc, pRepositoryId);
        mLineHeads.put(key, pItem);
      }
    }

    /** 
     * Removes the cached line head for this line, descriptor and repository id.
     * Returns true if one was removed.
     */
    public synchronized boolean removeCurrentLineHead(DevelopmentLine pLine, VersionItemDescriptor pDescriptor, String pRepositoryId) {
        if (mLineHeads == null) {
          return false;
        }
        VersionItemDescriptor desc = (VersionItemDescriptor) pDescriptor.getBaseDescriptor();
        LineHeadMapKey key = new LineHeadMapKey(pLine, desc, pRepositoryId);
        Object item = mLineHeads.remove(key);
        if(item != null) {
          return true;
        } else {
          return false;
        }
    }
    
    /**
     * Removes any line heads on this item descriptor from any development lines.
     */
    public synchronized void removeCurrentLineHead(VersionItemDescriptor pDescriptor,String pRepositoryId) {
      if (mLineHeads == null) return;
      VersionItemDescriptor desc = (VersionItemDescriptor) pDescriptor.getBaseDescriptor();
      for(Iterator iter = mLineHeads.keySet().iterator();iter.hasNext();) {
        LineHeadMapKey key = (LineHeadMapKey)iter.next();
        // pRepositoryId must not be null.
        if(desc.equals(key.mDescriptor) && pRepositoryId.equals(key.mRepositoryId)) {
          iter.remove();
        }
      }
    }
    
    /**
     * Removes any references to cached line heads for a particular line and,
     * for a workspace, for its parent branch.
     */
    public synchronized  void removeCurrentLineHeads(DevelopmentLine pLine) {
        if (mLineHeads == null) return;
        try {
          LineHeadMapKey key;
          for(Iterator iter = mLineHeads.keySet().iterator();iter.hasNext();) {
            key = (LineHeadMapKey)iter.next();
            // Remove entries of the line itself, and for a workspace
            // also the entries of its parent branch.
            if(key.mLine.equals(pLine)) {
              iter.remove();
            }
            // getParentBranch may throw VersionException, which drops the whole cache below.
            if(pLine instanceof Workspace && key.mLine.equals(pLine.getParentBranch())) {
              iter.remove();
            }
          }
        }
        catch(VersionException e) {
          // Dropping the whole map means later lookups find no cached heads instead of possibly
          // stale ones.
          mLineHeads = null;
          if(mRepository.isLoggingWarning()) mRepository.logWarning(e);
        }
    }
    
    /**
     * Removes the specified descriptor from the line head under ALL
     * development lines.
     */
    public synchronized void removeCurrentLineHead(VersionItemDescriptor pDescriptor) {
      if (mLineHeads == null) return;
      VersionItemDescriptor desc = (VersionItemDescriptor) pDescriptor.getBaseDescriptor();
      for(Iterator iter = mLineHeads.keySet().iterator();iter.hasNext();) {
        LineHeadMapKey key = (LineHeadMapKey)iter.next();
        if(desc.equals(key.mDescriptor)) {
          iter.remove();
        }
      }
    }
    
    public void addLoadBatchSelector(LoadBatchSelector pSelector) {
      if(mLoadBatchSelectors == null) {
        mLoadBatchSelectors = new ArrayList(10);
      }
      mLoadBatchSelectors.add(pSelector);
    }
    
    public String toString() {
      String name = super.toString();
      if(mTransaction == null) {
        return name + "    thread=" + mThreadName + " transaction=null";
      }
      return name + "    thread=" + mThreadName + " transaction=" + mTransaction.toString();
    }
}
