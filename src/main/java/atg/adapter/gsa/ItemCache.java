package atg.adapter.gsa;

import atg.adapter.gsa.distributed.hybrid.GSACacheClientManager;
import atg.adapter.gsa.distributed.hybrid.GSACacheEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Two-tier cache of one item descriptor's items. mItems holds strong references and is ordered by
 * a doubly linked LRU list threaded through each GSAItem's mPrev and mNext. mWeakItems maps the
 * same kind of id to a WeakReference. Items pushed out of the main map go to the weak table, where
 * garbage collection may drop them.
 */
public class ItemCache {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/ItemCache.java#2 $$Change: 651448 $";
  /**
   * This is the number that defines how many weak reference items we should
   * have in the table before we attempt a cull on them.
   */
  private static final int WEAK_HASH_CULL_NUMBER = 500;

  public static final int CACHE_DEBUG_LEVEL = 2;

  private static final int DEFAULT_HASH_MAP_SIZE = 128;
  /**
   * Keyed by getInternalId(). Every item in this map is expected to also be linked in the LRU
   * list, with mFirstItem the most recently used and mLastItem the least.
   */
  HashMap mItems;
  HashMap mWeakItems;
  private GSAItem mFirstItem = null;
  private GSAItem mLastItem = null;
  GSAItemDescriptor mItemDescriptor;

  //---------------------------------------------------------------------------
  // constructors

  /**
   * @param pItemDescriptor
   *
   */
  ItemCache(GSAItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
    mItems = new HashMap(DEFAULT_HASH_MAP_SIZE);
    mWeakItems = new HashMap(DEFAULT_HASH_MAP_SIZE);
  }


  /**
   * @param pItemDescriptor
   * @param pItemCacheSize
   *
   */
  ItemCache(GSAItemDescriptor pItemDescriptor, int pItemCacheSize) {
    mItemDescriptor = pItemDescriptor;
    mItemCacheSize = pItemCacheSize;
    mItems = new HashMap(DEFAULT_HASH_MAP_SIZE);
    mWeakItems = new HashMap(DEFAULT_HASH_MAP_SIZE);
  }

  /**
   * Creates a new cache using the settings of the "other" cache and the given
   * map of items. The LRU order of the other cache is kept for those of its
   * items which are contained in the given map.
   *
   * @param pOtherCache
   * @param pItems
   */
  ItemCache(ItemCache pOtherCache, HashMap pItems) {
    // Set some simple readonly-type vars.
    mItemDescriptor = pOtherCache.mItemDescriptor;
    mItemCacheSize = pOtherCache.mItemCacheSize;

    mWeakItems = new HashMap(DEFAULT_HASH_MAP_SIZE);
    // The given map is used as is, not copied, so this cache and whoever passed it share the same
    // map object.
    mItems = pItems;

    // Copy the ids of the other LRU linked list in order, then rebuild the list
    List lru = new LinkedList();
    // Ids are collected first because the items may be the very objects still linked in the other
    // cache. Relinking mNext while walking that list would cut the walk short.
    for (GSAItem current = pOtherCache.mFirstItem; current != null;
         current = current.mNext) {
      String id = current.getInternalId();
      lru.add(id);
    }

    GSAItem item = null;
    GSAItem prev = null;
    for (Iterator i = lru.iterator(); i.hasNext(); ) {
      String id = (String) i.next();
      item = (GSAItem) mItems.get(id);
      if (item == null) {
        continue;
      }

      if (mFirstItem == null) {
        mFirstItem = item;
      }
      item.mPrev = prev;
      // Cleared so the last item linked ends the list instead of pointing into the other cache's
      // order.
      item.mNext = null;
      if (prev != null) {
        prev.mNext = item;
      }
      prev = item;
    }
    mLastItem = item;
  }

  public GSAItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  //---------------------------------------------------------------------------
  // item cache code
  int mItemCacheSize = 1000;

  /**
   * A negative size disables culling, since putItemInternal only culls when the size is above -1.
   * A size of 0 culls every item right after it is put.
   */
  synchronized void setItemCacheSize(int pItemCacheSize) {
    mItemCacheSize = pItemCacheSize;
  } // setItemCacheSize

  public synchronized int getItemCacheSize() {
    return mItemCacheSize;
  } // getItemCacheSize

  public synchronized int getEntryCount() {
    return mItems.size();
  } // getEntryCount

  public synchronized int getWeakEntryCount() {
    // Dead references are purged first so the count covers only live items. This also counts as a
    // weak cull pass in the statistics.
    clearWeakReferenceItems();
    return mWeakItems.size();
  } // getWeakEntryCount

  // Some cache statistics
  int mAccessCount = 0;

  public void setAccessCount(int pAccessCount) {
    mAccessCount = pAccessCount;
  } // setAccessCount

  public int getAccessCount() {
    return mAccessCount;
  } // getAccessCount

  int mHitCount = 0;

  public void setHitCount(int pHitCount) {
    mHitCount = pHitCount;
  } // setHitCount

  public int getHitCount() {
    return mHitCount;
  } // getHitCount

  int mMissCount = 0;

  public void setMissCount(int pMissCount) {
    mMissCount = pMissCount;
  } // setMissCount

  public int getMissCount() {
    return mMissCount;
  } // getMissCount

  int mCacheInvalidationCount = 0;

  public void setCacheInvalidationCount(int pCacheInvalidationCount) {
    mCacheInvalidationCount = pCacheInvalidationCount;
  } // setCacheInvalidationCount

  public int getCacheInvalidationCount() {
    return mCacheInvalidationCount;
  } // getCacheInvalidationCount

  int mEntryInvalidationCount = 0;

  public void setEntryInvalidationCount(int pEntryInvalidationCount) {
    mEntryInvalidationCount = pEntryInvalidationCount;
  } // setEntryInvalidationCount

  public int getEntryInvalidationCount() {
    return mEntryInvalidationCount;
  } // getEntryInvalidationCount

  int mWeakHitCount;

  public void setWeakHitCount(int pWeakHitCount) {
    mWeakHitCount = pWeakHitCount;
  }

  public int getWeakHitCount() {
    return mWeakHitCount;
  }

  int mMainLRUCulls;

  public void setMainLRUCulls(int pMainLRUCulls) {
    mMainLRUCulls = pMainLRUCulls;
  }

  public int getMainLRUCulls() {
    return mMainLRUCulls;
  }

  int mMainLRUTotalItemsCulled;

  public void setMainLRUTotalItemsCulled(int pMainLRUTotalItemsCulled) {
    mMainLRUTotalItemsCulled = pMainLRUTotalItemsCulled;
  }

  public int getMainLRUTotalItemsCulled() {
    return mMainLRUTotalItemsCulled;
  }

  int mMainLRUMaxItemsCulled;

  public void setMainLRUMaxItemsCulled(int pMainLRUMaxItemsCulled) {
    mMainLRUMaxItemsCulled = pMainLRUMaxItemsCulled;
  }

  public int getMainLRUMaxItemsCulled() {
    return mMainLRUMaxItemsCulled;
  }

  int mWeakLRUCulls;

  public void setWeakLRUCulls(int pWeakLRUCulls) {
    mWeakLRUCulls = pWeakLRUCulls;
  }

  public int getWeakLRUCulls() {
    return mWeakLRUCulls;
  }

  int mWeakLRUTotalItemsCulled;

  public void setWeakLRUTotalItemsCulled(int pWeakLRUTotalItemsCulled) {
    mWeakLRUTotalItemsCulled = pWeakLRUTotalItemsCulled;
  }

  public int getWeakLRUTotalItemsCulled() {
    return mWeakLRUTotalItemsCulled;
  }

  int mWeakLRUMaxItemsCulled;

  public void setWeakLRUMaxItemsCulled(int pWeakLRUMaxItemsCulled) {
    mWeakLRUMaxItemsCulled = pWeakLRUMaxItemsCulled;
  }

  public int getWeakLRUMaxItemsCulled() {
    return mWeakLRUMaxItemsCulled;
  }

  /**
   * looks up an item with the given id, it it doesn't exist returns null. Will also re-cache the
   * item as most recently used if pRecacheItem is true.
   *
   */
  GSAItem getItem(String pId, boolean pRecacheItem) {
    // The main map is checked before the weak table. A weak hit with pRecacheItem set promotes the
    // item back into the main map. The existence check for an ambiguous item goes to the database
    // while the cache lock is held.
    List l = null;
    boolean foundInMainCache = false;
    boolean foundInWeakTable = false;

    // item found, if non null.
    GSAItem item;

    // By default, item should always exist.
    // The exception is ambiguous-existance case.
    boolean itemExists = true;

    // We will look in the main cache and then in the weak table.
    synchronized (this) {
      item = (GSAItem) mItems.get(pId);
      mAccessCount++;
      if (item != null) {
        foundInMainCache = true;

        if (pRecacheItem) {
          moveToLRUFront(item);
        }
      } // item already in main cache.
      else {

        // No item in the main cache, look into the weak table.
        WeakReference ref = (WeakReference) mWeakItems.get(pId);
        if (ref != null) {

          // get the weakly cached item.
          item = (GSAItem) ref.get();
          // The item was collected; in distributed hybrid mode this also sends an invalidate
          // event.
          if (item == null) {

            // if this is a dead reference, then just remove it.
            removeItemFromWeakCache(pId);
          } // removed dead reference.
          else {

            // Just because the item is valid in the cache does not mean it is a valid
            // repository item.  We can get items which are flagged to be not-valid.
            // If the item is not-valid, then take action.
            if (item.isAmbiguousExistence()
                && mItemDescriptor.getGSARepository().isCheckItemAmbiguousExistence()) {

              // Just check to see if item exists.  If an item no longer/does not
              // exist, then we return an item as null.
              itemExists = mItemDescriptor.checkForPersistentItem(item.mRepositoryId);
            }

            // The item exists, return it.
            if (itemExists) {
              foundInWeakTable = true;
              mWeakHitCount++;
              if (pRecacheItem) {
                // Removed from the weak table before the put so the id never sits in both tables.
                mWeakItems.remove(pId);
                l = putItemInternal(pId, item);
              }
            } // item exists
            else {

              // We give back a null item.
              // since the item could be in neither the item cache, nor the weak cache,
              // we should ensure that both do not have the key.
              removeItemFromWeakCache(pId);
            } // item does not exist, removed from weak table, return null
          } // not removed dead reference.
        } // item in weak table.
      } // item not in main cache.
    } // synchronized (this)

    // giveUpLockOwnership outside the synch window.
    if (l != null) {
      // Set only while putOrGetItem runs on this thread. That caller holds the lock and merges
      // these items into its own release list; any other caller releases them right here, outside
      // the lock.
      List threadReturnList = (List) mReturnLockOwnershipReleaseList.get();
      if (threadReturnList == null) {
        giveUpLockOwnership(l);
      }
      else {
        threadReturnList.addAll(l);
      }
    }

    if (item != null) {
      ++mHitCount;
      if (mItemDescriptor.getItemCacheTimeout() > 0L) {
        long now = System.currentTimeMillis();
        // An mLastAccessed of 0 means the item was never stamped. With a timeout of 60000 and a
        // last access 70000 ms ago, the properties are flushed but the item stays cached.
        if (item.mLastAccessed != 0 && now - item.mLastAccessed > mItemDescriptor.getItemCacheTimeout()) {
          // item has timed out
          // flush its properties
          item.removeCurrentProperties(false);
        }
        // Stamped on every hit, so the timeout runs from the last access, not from loading.
        item.mLastAccessed = now;
      }
    }
    else {
      ++mMissCount;
    }

    // If the returned item is ambiguous, then we just return it
    // as null.
    if (!itemExists) {
      item = null;
    }

    if (isLoggingDebug()) {
      StringBuffer buf = new StringBuffer();
      buf.append("ItemCache.getItem called for id \"" + pId + "\".");
      if (item == null) {
        buf.append(" Nothing found in main cache or weak table, returning null.");
      }
      else {
        if (foundInMainCache) {
          buf.append(" Found item in main cache: ");
        }
        else if (foundInWeakTable) {
          buf.append(" Found item in weak table: ");
        }
        buf.append(item.toString());
      }
      debug(buf.toString(), 5);
    }

    return item;
  } // getItem

  /**
   * Returns a copy of the map of ids to items in the main cache.
   *
   * @return
   */
  Map getAllItems() {
    Map answer;
    synchronized (this) {
      // HashMap.clone is shallow: the map is new, but the items are the same objects.
      answer = (Map) mItems.clone();
    }
    return answer;
  }

  /**
   * Adds a new item into the cache. These items are ordered by LRU and when we get too many items in the cache,
   * they will get moved into the weak reference table.
   *
   * @param pId
   * @param pItem
   */
  void putItem(String pId, GSAItem pItem) {
    // Stamped only on the first put, so putting the same item again does not restart its timeout.
    if (mItemDescriptor.getItemCacheTimeout() > 0L && pItem.mLastAccessed == 0)
      pItem.mLastAccessed = System.currentTimeMillis();

    List l = putItemInternal(pId, pItem);

    giveUpLockOwnership(l);
  }

  /**
   * Internal putItem method which does not give up ownership of the items culled from the cache.
   *
   * @param pId
   * @param pItem
   * @return any items that were removed from the cache and which should be given up ownership of, or null if none.
   * @see #putLRU(GSAItem)
   * @see #removeFromLRU(GSAItem)
   * @see #removeItemInternal(GSAItem)
   */
  synchronized List putItemInternal(String pId, GSAItem pItem) {
    // The caller must hold ownership of pItem; culled items come back to the caller, whose
    // ownership must then be given up outside this lock.
    ArrayList toRelease = null;
    GSAItem old = (GSAItem) mItems.get(pId);
    if (old != null) {
      removeFromLRU(old);
    }
    pItem.setInCache(true);
    putLRU(pItem);
    mItems.put(pId, pItem);
    int cacheSize = getItemCacheSize();
    if (cacheSize > -1) {
      // Culls from the tail until the map fits. With a size of 1000 and 1001 entries, the least
      // recently used item moves to the weak table. The null check stops the loop once the list is
      // empty.
      while (mItems.size() > cacheSize && mLastItem != null) {
        if (toRelease == null) {
          toRelease = new ArrayList();
        }
        // Recorded before removal because removeItemInternal moves mLastItem to the previous item.
        toRelease.add(mLastItem);
        removeItemInternal(mLastItem);
      }
    }

    int culled = toRelease == null ? 0 : toRelease.size();
    if (culled > 0) {
      mMainLRUCulls++;
      mMainLRUTotalItemsCulled += culled;
      if (culled > mMainLRUMaxItemsCulled) {
        mMainLRUMaxItemsCulled = culled;
      }
    }
    return toRelease;
  }

  /**
   * give up ownership of the items in the given list.
   *
   * @param pToRelease
   */
  void giveUpLockOwnership(List pToRelease) {
    // Null means nothing was culled.
    if (pToRelease != null) {
      int size = pToRelease.size();
      for (int i = 0; i < size; i++) {
        getItemDescriptor().giveUpOwnership((GSAItem) pToRelease.get(i));
      }
    }
  } // giveUpLockOwnership

  // Per-thread list which collects items to give up ownership of while inside putOrGetItem
  ThreadLocal mReturnLockOwnershipReleaseList = new ThreadLocal();

  /**
   * If the cache does not contain the item, then it is added. If it is already cached, then the cached item is
   * returned. Items culled from the cache are not released here but handed back to the caller.
   *
   * @param pId
   * @param pItem
   * @param pGiveUpLockOwnershipList - if non-empty, the caller of this method is responsible for
   *                                 calling GSAItemDescriptor.giveUpOwnership() on all GSAItem objects that where
   *                                 returned in this list.
   *                                 <p/>
   * @return
   */
  GSAItem putOrGetItem(String pId, GSAItem pItem, List pGiveUpLockOwnershipList) {

    List l = null;

    // If we are timing items out of the cache then we need to flush it's
    // properties when it has time out.  Set the time accessed.
    if (mItemDescriptor.getItemCacheTimeout() > 0L && pItem.mLastAccessed == 0)
      pItem.mLastAccessed = System.currentTimeMillis();

    synchronized (this) {
      try {
        // We need to save this here
        List ownershipReleaseList = new ArrayList();
        // Must be set before getItem so that items culled by a weak-table promotion are collected
        // instead of released while the lock is held.
        mReturnLockOwnershipReleaseList.set(ownershipReleaseList);

        GSAItem item = getItem(pId, true);
        if (item != null) {
          pGiveUpLockOwnershipList.addAll(ownershipReleaseList);
          return item;
        }

        l = putItemInternal(pId, pItem);
        // combine the new list of items to give up ownership of, with any which where added previously.
        if (l != null) {
          l.addAll(ownershipReleaseList);
        }
        else if (!ownershipReleaseList.isEmpty()) {
          l = ownershipReleaseList;
        }
      }
      finally {
        mReturnLockOwnershipReleaseList.set(null);
      }
    }

    // Hand these items to the caller outside of the synchronization.
    if (l != null) {
      // The caller, not this method, gives up ownership of these items.
      pGiveUpLockOwnershipList.addAll(l);
    }

    // Return the new item.
    return pItem;
  } // putOrGetItem

  /**
   * If the cache does not contain the item, then it is added. If it is already cached, then the cached item is
   * returned.
   *
   * @param pId
   * @param pItem
   * @return
   */
  public GSAItem putOrGetItem(String pId, GSAItem pItem) {

    List l = null;

    // If we are timing items out of the cache then we need to flush it's
    // properties when it has time out.  Set the time accessed.
    if (mItemDescriptor.getItemCacheTimeout() > 0L && pItem.mLastAccessed == 0)
      pItem.mLastAccessed = System.currentTimeMillis();

    synchronized (this) {
      try {
        // We have to save the release list for use in case this thread
        // want to actually put an item into the cache.
        List ownershipReleaseList = new ArrayList();
        mReturnLockOwnershipReleaseList.set(ownershipReleaseList);

        GSAItem item = getItem(pId, true);
        // A cached item is returned unless it is ambiguous and the new one is not. In that case
        // the new item takes the id in the main map.
        if (item != null && (!item.isAmbiguousExistence() || pItem.isAmbiguousExistence())) {
          // Any items culled by the lookup are released below, outside the lock.
          l = ownershipReleaseList;
          pItem = item;
        }
        else {
          l = putItemInternal(pId, pItem);


          // If there was an ambiguous item in the cache, then this item
          // is putting a non-ambiguous item into the cache.  We need
          // to transfer the wrapped properties into the original item.
          // So, just update the original ambiguous item with the wrapped
          // properties.
          if (item != null && item.isAmbiguousExistence()) {
            // Holders of the old ambiguous object then see the loaded data through the wrapped item.
            item.setWrappedItem(pItem);
            item.setAmbiguousExistence(false);
          }

          // combine the new list of items to give up ownership of, with any which where added previously.
          if (l != null) {
            l.addAll(ownershipReleaseList);
          }
          else if (!ownershipReleaseList.isEmpty()) {
            l = ownershipReleaseList;
          }
        }
      }
      finally {
        mReturnLockOwnershipReleaseList.set(null);
      }
    } // synchronized

    // Also release these locks outside of the synchronization.
    if (l != null) {
      giveUpLockOwnership(l);
    }

    // Give back the cached item or the item that was added.
    return pItem;
  } // putOrGetItem

  //-------------------------------------
  /**
   */
  void invalidate() {
    boolean useWeakCache = mItemDescriptor.getGSARepository().getKeepWeakItemReferencesOnItemCacheInvalidation();
    invalidate(useWeakCache);
  } // invalidate

  //-------------------------------------
  /**
   */
  void invalidate(boolean pUseWeakCache) {
    // Sized only as a capacity hint; the actual items are gathered under the lock.
    List giveUpLockOwnershipList = new ArrayList(getEntryCount());
    // Synchronize while we clear out the cache.
    synchronized (this) {
      GSAItemDescriptor desc = getItemDescriptor();

      mCacheInvalidationCount++;
      mFirstItem = null;
      mLastItem = null;

      // Iterates over a copy because putItemInWeakCache below can add to mWeakItems and cull it.
      for (Iterator values = new ArrayList(mWeakItems.values()).iterator(); values.hasNext(); ) {
        WeakReference ref = (WeakReference) values.next();
        GSAItem weakItem = (GSAItem) ref.get();
        if (weakItem != null) {
          weakItem.removeCurrentProperties(false);
        }
      }

      // Flush the items of the main cache, optionally keeping them in the weak cache
      for (Iterator values = new ArrayList(mItems.values()).iterator(); values.hasNext(); ) {
        GSAItem item = (GSAItem) values.next();
        item.mPrev = null;
        item.mNext = null;
        item.removeCurrentProperties(false);
        // Removed items are not kept weakly.
        if (pUseWeakCache && !item.isRemovedInternal()) {
          putItemInWeakCache(item);
        }
        item.setInCache(false);
        // put the item onto a list to be given up outside of the synchronization.
        giveUpLockOwnershipList.add(item);
        if (!item.isRemovedInternal()) {
          // Surviving items are marked ambiguous so that a later weak-table hit checks the
          // database, when the repository enables that check.
          item.setAmbiguousExistence(true);
        }
      }

      // A fresh map instead of clear(), so maps already returned by getAllItems are untouched.
      mItems = new HashMap(DEFAULT_HASH_MAP_SIZE);
      if (!pUseWeakCache) {
        mWeakItems = new HashMap(DEFAULT_HASH_MAP_SIZE);
      }
    }

    // Give up ownership outside of the synchronization.
    giveUpLockOwnership(giveUpLockOwnershipList);
  } // invalidate

  /**
   * removes an item from the cache and puts it into the weak cache.
   *
   * @param pItem - the item to remove
   */
  void removeItem(GSAItem pItem) {
    removeItem(pItem, true);
  }

  /**
   * removes an item from the cache and optionally puts it into the weak cache.
   *
   * @param pItem            - the item to remove
   * @param pPutInWeakCache- true if this item should go into the weak cache.
   */

  void removeItem(GSAItem pItem, boolean pPutInWeakCache) {
    removeItemInternal(pItem, pPutInWeakCache);
    // Ownership is given up only after the item has left the cache.
    getItemDescriptor().giveUpOwnership(pItem);
  }

  /**
   * Removes the item from the main cache and puts into the weak cache.
   *
   * @param pItem - the item to remove
   */
  void removeItemInternal(GSAItem pItem) {
    removeItemInternal(pItem, true);
  }

  /**
   * Removes the item from the main cache and optionally puts into the weak cache.
   *
   * @param pItem            - the item to remove
   * @param pPutInWeakCache- true if this item should go into the weak cache.
   */
  synchronized void removeItemInternal(GSAItem pItem, boolean pPutInWeakCache) {

    // Counts every removal, including LRU culls from putItemInternal.
    mEntryInvalidationCount++;
    removeFromLRU(pItem);
    pItem.setInCache(false);
    mItems.remove(pItem.getInternalId());

    // If we we are also supposed to put the items in weak cache
    if (pPutInWeakCache && !pItem.isRemovedInternal()) {
      putItemInWeakCache(pItem);
    }
  } // removeItemInternal

  /**
   * zero out the stats values of item cache.
   */
  public void resetStats() {
    if (isLoggingDebug())
      logDebug("reset stats, item cache for " + getItemDescriptor().getItemDescriptorName());
    // Reset the values.
    setAccessCount(0);
    setHitCount(0);
    setWeakHitCount(0);
    setMissCount(0);
    setCacheInvalidationCount(0);
    setEntryInvalidationCount(0);
    setMainLRUCulls(0);
    setMainLRUTotalItemsCulled(0);
    setMainLRUMaxItemsCulled(0);
    setWeakLRUCulls(0);
    setWeakLRUTotalItemsCulled(0);
    setWeakLRUMaxItemsCulled(0);
  } // resetStats

  /**
   * This cleans out items from the weak table which have no more references these will be removed from the table.
   */
  synchronized void clearWeakReferenceItems() {
    if (isLoggingDebug())
      debug("clearing weak items table: " + mWeakItems.size() + " for item-descriptor" + getItemDescriptor().getItemDescriptorName(),
            6);

    int culled = 0;
    for (Iterator i = mWeakItems.keySet().iterator(); i.hasNext(); ) {
      String key = (String) i.next();
      WeakReference ref = (WeakReference) mWeakItems.get(key);
      if (ref.get() == null) {
        if (isLoggingDebug())
          debug("removing weak entry...", 7);
        // remove it
        i.remove();

        //Invalidate across the distributed cache for this itemId
        if (mItemDescriptor.isDistributedHybridCacheMode()) {
          sendInvalidateCacheEvent(key);
        }

        ++culled;
      } // end if removed
    } // end for each weak reference

    mWeakLRUCulls++;
    mWeakLRUTotalItemsCulled += culled;
    if (culled > mWeakLRUMaxItemsCulled) {
      mWeakLRUMaxItemsCulled = culled;
    }
  } // clearWeakReferenceItems()


  /**
   * Puts a repository item into the weak reference cache.
   *
   * @param pItem
   */
  void putItemInWeakCache(GSAItem pItem) {
    // Any nonzero timeout, negative included, stamps the item here. Every caller shown already
    // holds the cache lock.
    if (mItemDescriptor.getItemCacheTimeout() != 0 && pItem.mLastAccessed == 0)
      pItem.mLastAccessed = System.currentTimeMillis();
    // Replaces any earlier reference for the same id.
    mWeakItems.put(pItem.getInternalId(), new WeakReference(pItem));

    // Every multiple of the cull number, we should attempt a cull.
    if (mWeakItems.size() % WEAK_HASH_CULL_NUMBER == WEAK_HASH_CULL_NUMBER - 1) {
      clearWeakReferenceItems();
    } // end of weak reference culling.
  } // putItemInWeakCache(GSAItem)

  /**
   * remove the item with pId from the weak cache table.
   * In distributed hybrid cache mode an invalidate event for the item is sent as well.
   *
   * @param pId
   */
  synchronized void removeItemFromWeakCache(String pId) {
    mWeakItems.remove(pId);
    // Invalidate across the distributed hybrid cache for this itemId
    if (mItemDescriptor.isDistributedHybridCacheMode()) {
      sendInvalidateCacheEvent(pId);
    }
  } // removeItemFromWeakCache


  /**
   * Removes the weak cache entry for the id if its item was garbage collected or removed.
   *
   * @param pId
   */
  synchronized void checkForRemovedItemInWeakCache(String pId) {
    // Leaves live entries alone; drops the entry when the item was collected or is flagged
    // removed.
    WeakReference ref = (WeakReference) mWeakItems.get(pId);
    if (ref != null) {
      GSAItem item = (GSAItem) ref.get();
      if (item == null || item.isRemovedInternal()) {
        removeItemFromWeakCache(pId);
      }
    }
  }

  /**
   * Pushes onto the head. pItem must not already be linked, or the list would reach it twice. On
   * an empty list it becomes both head and tail.
   */
  private void putLRU(GSAItem pItem) {
    if (mFirstItem != null) {
      mFirstItem.mPrev = pItem;
    }
    else {
      mLastItem = pItem;
    }
    pItem.mNext = mFirstItem;
    pItem.mPrev = null;
    mFirstItem = pItem;
  } // putLRU

  private void moveToLRUFront(GSAItem pItem) {
    // A null mPrev means the item is already the head, so nothing moves.
    if (pItem != null && pItem.mPrev != null) {
      pItem.mPrev.mNext = pItem.mNext;
      if (pItem.mNext != null) {
        pItem.mNext.mPrev = pItem.mPrev;
      }
      else {
        // When the moved item was the tail, its predecessor becomes the new tail.
        mLastItem = pItem.mPrev;
      }
      if (mFirstItem != null) {
        mFirstItem.mPrev = pItem;
      }
      else if (isLoggingDebug()) {
        debug("LRU Cache FirstItem member was null! See bug 76070.");
      }
      pItem.mNext = mFirstItem;
      mFirstItem = pItem;
      pItem.mPrev = null;
    }
  } // moveToLRUFront


  /**
   * pItem must be linked in this list. An unlinked item has null links, so the head and tail would
   * be overwritten.
   */
  private void removeFromLRU(GSAItem pItem) {
    if (pItem.mPrev != null) {
      pItem.mPrev.mNext = pItem.mNext;
    }
    else {
      mFirstItem = pItem.mNext;
    }
    if (pItem.mNext != null) {
      pItem.mNext.mPrev = pItem.mPrev;
    }
    else {
      mLastItem = pItem.mPrev;
    }
    pItem.mPrev = null;
    pItem.mNext = null;
  }

  /**
   * Least recently used first. The list is built without taking the cache lock.
   */
  public List getLRU() {
    LinkedList answer = new LinkedList();
    for (GSAItem entry = mLastItem; entry != null; entry = entry.mPrev) {
      answer.add(entry);
    }
    return answer;
  }

  void debug(String pMessage) {
    logDebug(pMessage);
  }

  /**
   * Prints a debug message to the logs, level can be specified.
   *
   * @param pMessage
   * @param pLevel
   */
  void debug(String pMessage, int pLevel) {
    // Levels are shifted by two before reaching the descriptor's debug output.
    String msg = "cache: " + pMessage;
    if (getItemDescriptor() != null) {
      getItemDescriptor().debug(msg, pLevel + 2);
    }
  }

  /**
   * Log a debug message, as the name implies, to the logs.
   *
   * @param pMessage
   */
  void logDebug(String pMessage) {
    debug(pMessage, 0);
  }

  /**
   * Returns whether or not logging debug is active for this item cache.
   *
   * @return
   */
  boolean isLoggingDebug() {
    if (getItemDescriptor() == null) {
      return false;
    }
    return getItemDescriptor().isLoggingDebug();
  }

  /**
   * Returns a human-readable representation of this item-cache.
   *
   * @return
   */
  public synchronized String dump() {
    StringBuffer b = new StringBuffer();

    b.append(String.valueOf(mItems.size()) + " items, " + mWeakItems.size() + ", weak items");

    // The LRU list and the items lists:
    b.append("\nLRU: " + getLRU());
    b.append("\nmItems: " + mItems);
    b.append("\nmWeakItems: " + mWeakItems);

    return b.toString();
  }

  /**
   * Return the list of ids for items in the main cache of this item descriptor. If none, then an empty list will be
   * returned.
   *
   * @return a list of the ids of the items in the cache.
   */
  public synchronized List getItemIds() {
    // Get all the items.
    Map allItems = getAllItems();
    // Just transfer these items to the List form.
    if (allItems == null) {
      return null;
    }
    // The id list is a copy; later cache changes do not affect it.
    return new ArrayList(getAllItems().keySet());
  }

  /**
   * Send an invalidate cache event for this gsa item for hybrid mode.
   *
   * @param pId
   */
  void sendInvalidateCacheEvent(String pId) {
    GSARepository repository = (GSARepository) mItemDescriptor.getRepository();
    GSACacheClientManager manager = repository.getGSACacheClientManager();
    // Does nothing when the repository has no cache client manager.
    if (manager != null) {
      String itemDescriptorName = mItemDescriptor.getItemDescriptorName();
      GSACacheEvent gsaCacheEvent =
        new GSACacheEvent(4, repository.getAbsoluteName(), itemDescriptorName, pId);
      manager.sendGSACacheEvent(gsaCacheEvent, false);
    }
  }


} // class ItemCache
