package atg.adapter.gsa;
import atg.adapter.gsa.invalidator.GSAInvalidatorService;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryRollbackException;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.query.CacheableQuery;
import atg.repository.query.QueryDependency;
import atg.service.jdbc.SQLTransactionRollbackException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import javax.transaction.Transaction;

public class GSAItemDescriptor
  extends ItemDescriptorImpl
  implements Serializable, Constants, RepositoryItemDescriptorContainer, Comparable, ContentPropertyItemDescriptor
{
  //---------------------------------------------------------------------------

  int mItemCacheSize = 1000;

  transient boolean mCacheNullItems = false;

  //---------------------------------------------------------------------------

  GSAItem createItem (GSAId pRawRepositoryId, boolean pTransient,
                      Transaction pTransaction)
  {
    // A real item now exists for this id, so any cached null entry for it must go.
    if (mCacheNullItems)
      // remove an entry for this id - should be a null item
      getNullItems().remove (pRawRepositoryId);

    GSAItem item;
    // Content takes precedence over folder when choosing the item class.
    if (isContent())
      item = new GSAContentItem (this, pRawRepositoryId, pTransient,
                                 pTransaction);
    else if (isFolder())
      item = new GSAFolder (this, pRawRepositoryId, pTransient, pTransaction);
    else
      item = new GSAItem (this, pRawRepositoryId, pTransient, pTransaction);

    if (isLoggingDebug())
      debug ("createItem() internal for " + getItemDescriptorName() + ':' +
             pRawRepositoryId + ", hash " + item.mPrintHashcode, 7);

    return item;
  }

  //---------------------------------------------------------------------------

  GSAItem createNewItem (GSAId pRawId, Transaction pTr)
    throws RepositoryException
  {
    // New items are created transient. Items referenced by cascade-insert properties are created
    // with them.
    GSAItem item = createItem (pRawId, true, pTr);

    // Create empty items for all cascade-insert properties.
    RepositoryPropertyDescriptor[] rpds = getCascadeInsertProperties();
    if (rpds.length > 0)
      createReferencedItems (item, rpds);

    return item;
  }

  //---------------------------------------------------------------------------

  /** Get a map containing the items in the local cache and in the current transaction. */
  Map getAllItems()
  {
    ItemCache cache = getItemCache();
    Map items = cache.getAllItems();

    GSATransaction t = GSATransaction.getGSATransaction (getGSARepository());

    if (t == null)
      return items;

    Map mt = t.getItems (this);
    if (mt != null)
    {
      // With no cache map, the transaction's own map is returned directly rather than a merged
      // copy.
      if (items == null)
        return mt;

      // The transaction's items go in first and the cache's items second, so for an id present in
      // both the cache entry is the one returned.
      HashMap tall = new HashMap();
      tall.putAll (mt);
      tall.putAll (items);
      return tall;
    }

    return items;
  }

  //---------------------------------------------------------------------------

  public synchronized void invalidateItemCache()
  {
    // Clean up the list of null items.
    if (mCacheNullItems)
      getNullItems().clear();
    // The whole cache is being emptied, so both filters are dropped. Passing false schedules no
    // extra invalidation.
    if (getGSARepository().isSelectiveCacheInvalidationEnabled())
      resetItemCacheFilter (false); 
      

    // first invalidate the cache so no one else can see it
    getItemCache().invalidate();

    // Now make sure the GSATransaction knows about it!
    GSATransaction gtr = getGSATransaction();
    if (gtr != null)
      gtr.addItemDescriptorCacheInvalidated (this);

    // Only this method sends the hybrid-mode event. invalidateCaches(boolean) and
    // invalidateItemCache(boolean) therefore return early in that mode instead of notifying again.
    if (isDistributedHybridCacheMode())
      sendInvalidateCacheEvent();
  }

  //---------------------------------------------------------------------------

  public synchronized void invalidateLocalItemCache()
  {
    // Clean up the list of null items.
    if (mCacheNullItems)
      getNullItems().clear();
    if (getGSARepository().isSelectiveCacheInvalidationEnabled())
      resetItemCacheFilter (false); 

    // first invalidate the cache so no one else can see it
    getItemCache().invalidate();

    // Now make sure the GSATransaction knows about it!
    GSATransaction gtr = getGSATransaction();
    if (gtr != null)
      gtr.addItemDescriptorCacheInvalidated (this);
  }

  //---------------------------------------------------------------------------

  /** Give up ownership of an item. */
  void giveUpOwnership (GSAItem pItem)
  {
    // Ownership is only released in locked cache mode with a lock manager. The key uses the base
    // descriptor's name, so subtypes share lock keys with their base type.
    if (isLockedCacheMode() && getLockManager() != null)
    {
      getLockManager()
        .giveUpOwnership
        (new
         LockKey (getGSARepository().getInvalidationAbsoluteName(),
                  getBaseDescriptor().getItemDescriptorName(),
                  pItem.getInternalId()));
    }
  }
  
  //---------------------------------------------------------------------------

  /** See {@link atg.repository.RepositoryItemDescriptor}. */
  public void invalidateCaches ()
  {
    invalidateItemCache();
    getGSARepositoryView().invalidateQueryCache();
  }

  //---------------------------------------------------------------------------

  /** Invalidates all of the local caches for the repository.
   */
  public void invalidateLocalCaches ()
  {
    invalidateLocalItemCache();
    getGSARepositoryView().invalidateQueryCache();
  }

  //---------------------------------------------------------------------------

  public void invalidateCaches (boolean pGlobal)
  {
    invalidateCaches();

    if (pGlobal)
    {
      // invalidateCaches() above already sent the event in this mode, so a second notification is
      // skipped.
      if (isDistributedHybridCacheMode())
        // invalidateCaches() takes care of this
        return;

      GSARepository repos = getGSARepository();
      GSAInvalidatorService service = repos.getInvalidatorService();

      if (service != null && service.getEnabled())
      {
        try
        {
          service.invalidate (repos.getAbsoluteName(),
                              getItemDescriptorName(), null);
        }
        catch (RemoteException exc)
        {
          // Local caches are already invalidated, so an RMI failure is only logged here.
          // removeItemFromCache throws in the same situation.
          if (repos.isLoggingError())
            repos.logError ("RMI error using GSAInvalidator service: " + exc);
        }
      }
      else
      {
        if (repos.isLoggingWarning())
          repos.logWarning ("invalidateCaches called with global=true on " +
                            "an item-descriptor without cache-mode=\"" +
                            "distributed" +
                            "\" and the GSAInvalidator service is disabled - " +
                            "not sending distributed events");
      }
    }
  }

  //---------------------------------------------------------------------------

  public void invalidateItemCache (boolean pGlobal)
  {
    invalidateItemCache();

    // invalidateItemCache() above already sent the hybrid-mode event.
    if (pGlobal && isDistributedHybridCacheMode())
      // invalidateItemCache() takes care of this
      return;

    if (pGlobal)
    {
      GSARepository repos = getGSARepository();
      GSAInvalidatorService service = repos.getInvalidatorService();

      if (service != null && service.getEnabled())
      {
        try
        {
          service.invalidate (repos.getInvalidationAbsoluteName(),
                              getItemDescriptorName(), null);
        }
        catch (RemoteException exc)
        {
          if (repos.isLoggingError())
            repos.logError ("RMI error using GSAInvalidator service: " + exc);
        }
      }
      else
      {
        if (repos.isLoggingWarning())
          repos.logWarning ("invalidateItemCache called with global=true on " +
                            "an item-descriptor without cache-mode=\"" +
                            "distributed" +
                            "\" and the GSAInvalidator service is disabled - " +
                            "not sending distributed events");
      }
    }
  }

  //---------------------------------------------------------------------------

  /** Disable and empty the cache for this item-descriptor. */
  public void disableItemCache()
  {
    // Clean up the list of null items.
    if (mCacheNullItems)
      getNullItems().clear();
    // The size is set to 0 before invalidating. From then on putCachedItem sends items to the weak
    // cache instead of the sized cache.
    setItemCacheSize (0);
    invalidateItemCache();
    if (isLoggingDebug())
      debug ("item cache disabled", 1);
  }

  //---------------------------------------------------------------------------

  public void disableQueryCache()
  {
    GSAView view = getGSARepositoryView();

    // Set the size of the query cache to 0.
    view.setQueryCacheSize (0);

    // Empty the query cache.
    view.invalidateQueryCache();

    if (isLoggingDebug())
      debug ("query cache disabled", 1);
  }

  //---------------------------------------------------------------------------

  void loadProperties (GSAItem pItem, GSAPropertyDescriptor[] pProperties,
                       ItemTransactionState pState)
    throws RepositoryException
  {
    if (pProperties == null || pProperties.length == 0)
      return;

    if (pItem == null)
      throw new RepositoryException (format ("ERR_NULL_ITEM"));

    // load only properties without a cached value, grouped by table
    Map tables = new TreeMap();
    for (int i = 0; i < pProperties.length; i++)
    {
      GSAPropertyDescriptor p = pProperties[i];

      // Only properties with no cached value are read. A null from the cache counts as not loaded.
      Object v = pState.getCachedPropertyValue (p);
      if (v == null)
      {
        Table t = p.getTable();
        if (isLoggingDebug())
          debug ("load: " + p.getName(), 6);

        // A property with no table has no column, so it gets no value here.
        if (t == null)
        {
          if (isLoggingDebug())
            debug (" transient, ignoring", 6);
          // ignore this property.
        }
        else
        {
          Map m = (Map)tables.get (t);
          if (m == null)
          {
            m = new TreeMap();
            tables.put (t, m);
          }
          // The null is a placeholder. Table.loadProperties fills in the value that the loop below
          // copies into the item.
          m.put (p, null);
        }
      }
    }

    Connection c = null;
    try
    {
      c = getConnection (pState.mGSATransaction);
      // Without a connection there is no transaction to read in, so nothing can be loaded.
      if (c == null)
        throw new RepositoryException ("ERR_NO_TRANSACTION");

      for (Iterator iter = tables.entrySet().iterator(); iter.hasNext(); )
      {
        Map.Entry entry = (Map.Entry)iter.next();

        // the table that defines these properties
        Table t = (Table)entry.getKey();

        Map properties = (Map)entry.getValue();

        // get the property values from the table
        int rows = t.loadProperties (pItem, properties, c, true);

        // With no row in the primary table, the item no longer exists in the database. It is
        // dropped from the cache unless already marked removed, and a persistent item then fails.
        // A transient item, or a missing row in a secondary table, falls through to default
        // values.
        if (rows == 0)
        {
          if (t.isPrimaryTable())
          {
            if (!pItem.isRemovedInternal())
              removeItemFromCacheInternal (pItem.getInternalId(), true, false);

            if (!pItem.isTransient())
              throw new RemovedItemException ("Item's row in primary table not found: " + pItem);
          }

          // No row found: use the default values for these properties.
          pItem.setDefaultPropertiesInCache (pState, properties.keySet());
          continue;
        }

        GSAPropertyDescriptor subTypeProp = getSubTypeProperty();
        // Set the property values
        for (Iterator i = properties.entrySet().iterator(); i.hasNext(); )
        {
          Map.Entry e = (Map.Entry)i.next();
          GSAPropertyDescriptor p = (GSAPropertyDescriptor)e.getKey();

          pItem.setPropertyValueInCache (pState, p, e.getValue());
          // Loading the sub-type property can change which descriptor the item belongs to, so its
          // type is updated as soon as that value is set.
          if (subTypeProp != null && subTypeProp.equals (p))
            updateItemType (pItem);
        }
      }
    }
    catch (SQLTransactionRollbackException rbe)
    {
      // The rollback exception is kept distinct so callers can tell a rolled-back transaction from
      // other SQL failures.
      throw new RepositoryRollbackException (rbe); 
    }
    catch (SQLException sqle)
    {
      // An SQL error on an item already marked removed is reported as a removal, not as a general
      // repository failure.
      if (pItem.isRemovedInternal())
        throw new RemovedItemException (sqle.toString());
      throw new RepositoryException (sqle);
    }
    finally
    {
      // The connection is released on every path, including the exceptions above.
      close (pState.mGSATransaction, c);
    }
  }

  //---------------------------------------------------------------------------

  void loadProperty (GSAItem pItem, GSAPropertyDescriptor pProperty,
                     ItemTransactionState pState)
  {
    // We only want to load properties that are part of a "group".
    GSAPropertyDescriptor[] props = pProperty.getGroupProperties();
    // Only properties that belong to a group are loaded here. A non-group property is left alone.
    if (props == null)
    {
      // Not a group property.
      return;
    }

    try
    {
      loadProperties (pItem, props, pState);
    }
    catch (RepositoryException re)
    {
      // This method declares no checked exceptions, so load failures are wrapped unchecked.
      throw new RuntimeException (re);
    }
  }

  //---------------------------------------------------------------------------

  protected GSAItemDescriptor updateItemType (GSAItem pItem)
  {
    // Check to see if this item type has an item-type-descriptor.
    if (getTypeDescriptorMap() != null)
    {
      // Check the property to see if there is a need to change the descriptor.
      Object value = pItem.getPropertyValue (getSubTypeProperty());
      GSAItemDescriptor descriptor = (GSAItemDescriptor)
          getTypeDescriptorMap().get(value);

      // The item keeps its descriptor when there is no type map, no sub-type value, or no
      // descriptor mapped to that value. In those cases null is returned.
      if ((value != null) && (descriptor != null))
      {
        // The value and descriptor are valid so set the descriptor.
        pItem.setCurrentItemDescriptor (descriptor);

        // Also need to change the 'this' ptr at the item level.
        pItem.setGSAItemDescriptor (descriptor);

        return descriptor;
      }
    }
    return null;
  }

  //---------------------------------------------------------------------------

  // This set is used for filtering items being removed from cache
  transient Set<String> mOnDeckItemCacheFilter=null;
  
  /** Read/Write filter */
  transient Set<String> mItemCacheFilter=null;

  /** Indicates we should invalidate caches on the next apply  */
  transient boolean mInvalidateCachesOnNextApply=false;

  /** Indiciates if an item should be added to the on-deck filter after it
   * was loaded from the database.
  */
  transient boolean mAddFilteredItem=false;

  //---------------------------------------------------------------------------

  /** Define the on-deck item cache filter and indicate if caches should
   * be invalidated when applied. Setting pItemSet to null indicates that on the
   * next apply, the caches should be invalidated.  Setting mAddFilteredItem to false
   * will prevent the next item request from being added to the on-deck set.
   */
  public synchronized void prepareItemCacheFilter(Set<String> pItemSet) throws RepositoryException {

    try {

      // Item cache filters are meant for the 'simple' cache mode.
      // Log a warning for other cache modes.
      if (!isSimpleCacheMode())
        if (isLoggingWarning())
          logWarning("prepareItemCacheFilter: cache-mode is set to " + getCacheMode() + 
                     " for item descriptor " + getItemDescriptorName() + " . The cache mode should be set to simple.");

      // Setting the itemSet to null indicates that caches will be invalidated on the next apply.
      if (pItemSet == null)
        mInvalidateCachesOnNextApply = true;
      
      // Set the on-deck item cache filter
      mOnDeckItemCacheFilter = pItemSet;      
      
      // Ids are only collected after applyItemCacheFilterReady turns this back on, so cache hits
      // between prepare and ready are not recorded.
      mAddFilteredItem=false;

    } catch(Throwable e) {
      throw new RepositoryException(e);
    }

  }


  //---------------------------------------------------------------------------

  /** Signifies that the on deck filter is ready to be applied.
   *
   */
  public synchronized void applyItemCacheFilterReady() throws RepositoryException {

    try {

      // Once a full invalidation is pending, collecting ids is pointless, so collection stays off.
      if (mInvalidateCachesOnNextApply)
        return;

      // Nothing to do.
      if ((mOnDeckItemCacheFilter==null) && (mItemCacheFilter==null))
        return;

      // Indicate that we intend to apply the on-deck item cache filter.
      if (mOnDeckItemCacheFilter!=null)
        mAddFilteredItem=true;

    } catch(Throwable e) {
      throw new RepositoryException(e);
    }

  }


  //---------------------------------------------------------------------------

  /** Initiate applying the on-deck item-cache filter.  If on-deck is null, then simply set the current
   * filter to null and continue.
   *
   */
  public synchronized void applyItemCacheFilter() throws  RepositoryException {

    try {


      // Precautionary measure to ensure new items are not added.
      mAddFilteredItem=false;

      // A pending full invalidation takes priority over any filters. invalidateCaches can reset
      // both filters through resetItemCacheFilter(false), but that never clears this flag, so it
      // is cleared explicitly below.
      if (mInvalidateCachesOnNextApply) {

        invalidateCaches();

        mOnDeckItemCacheFilter=null;
        mItemCacheFilter=null;
        mInvalidateCachesOnNextApply=false;

        return;
      }

      // Nothing to do.
      if ((mOnDeckItemCacheFilter==null) && (mItemCacheFilter==null))
        return;

      // Ids collected in the previous round are reset before the on-deck set replaces the current
      // one. Query results may refer to those items, so the query cache is dropped too.
      if (mItemCacheFilter!=null)
        removeCurrentProperties(mItemCacheFilter);

      getGSARepositoryView().invalidateQueryCache(); // invalidate the query cache

      mItemCacheFilter=mOnDeckItemCacheFilter;
      mOnDeckItemCacheFilter=null;

    } catch (Throwable e) {
      throw new RepositoryException(e);
    }

  }


  //---------------------------------------------------------------------------

  /** Set the mItemCacheFilter to null and if pInvalidateCachesOnNextApply is true,
   * then indicate that on the next apply, we should invalidate caches.
   *
   */
  public synchronized void resetItemCacheFilter(boolean pInvalidateCachesOnNextApply) {

    mItemCacheFilter=null;
    mOnDeckItemCacheFilter=null;
    mAddFilteredItem=false;


    // Indicate that the caches should be invalidated on next apply.
    if (pInvalidateCachesOnNextApply)
      mInvalidateCachesOnNextApply = true;

  }

  //---------------------------------------------------------------------------

  /** Reset only the on deck filter.
   *
   */
  public synchronized void resetOnDeckItemCacheFilter(boolean pInvalidateCachesOnNextApply)  {


    mOnDeckItemCacheFilter=null;
    mAddFilteredItem=false;


    // Indicate that the caches should be invalidated on next apply.
    if (pInvalidateCachesOnNextApply)
      mInvalidateCachesOnNextApply = true;

  }

  //---------------------------------------------------------------------------

  /** Revert the on-deck item cache filter for this item descriptor.
   */
  public synchronized void revertItemCacheFiler() throws RepositoryException {

    try {

      // Only the on-deck set and collection are dropped. The current filter and any pending
      // invalidation stay as they were.
      mAddFilteredItem=false;

      // Drop the on-deck filter, if any.
      if (mOnDeckItemCacheFilter!=null)
        mOnDeckItemCacheFilter=null;

    } catch(Throwable e) {
      throw new RepositoryException(e);
    }

  }

  //---------------------------------------------------------------------------

  /** Describe the item cache filters as a string.
   */
  public String dumpItemCacheFilter() {

    String[] items;
    StringBuilder builder = new StringBuilder();

    builder.append("Desc=" + getItemDescriptorName() + " mInvalidateCachesOnNextApply=" + mInvalidateCachesOnNextApply + "  mAddFilteredItem="+mAddFilteredItem);

    builder.append(" mOnDeckItemCacheFilter=");

    if (mOnDeckItemCacheFilter==null)
      builder.append("null");
    else {

      // Set iteration order decides the order of ids printed, so output for the same set may
      // differ between set types.
      items = mOnDeckItemCacheFilter.toArray(new String[0]);

      builder.append('[');
      for (int i=0;i<items.length;i++) {
        if (i!=0)
          builder.append(",");
        builder.append(items[i]);
      }
      builder.append(']');
    }

    builder.append('\n');

    builder.append("mItemCacheFilter=");

    if (mItemCacheFilter==null)
      builder.append("null");
    else {

      items = mItemCacheFilter.toArray(new String[0]);

      builder.append('[');
      for (int i=0;i<items.length;i++) {
        if (i!=0)
          builder.append(",");
        builder.append(items[i]);
      }
      builder.append(']');
    }


    return builder.toString();
  }


  //---------------------------------------------------------------------------

  /** Remove the current properties for each item in the collection
   * that exists in the cache.
   *
   * @param pItemList
   */
  protected void removeCurrentProperties(Set<String> pItemList) {

    if (pItemList==null)
      return;

    GSAItem item = null;

    // Loop for each item to perform 'removeCurrentProperties'
    for (String id : pItemList) {

      // Passing false looks the id up without recaching. Only items already cached are reset, and
      // their transient properties are kept.
      item = getItemCache().getItem (id, false);

      // Did this item exist in the cache?
      if (item != null)
        item.removeCurrentProperties(false);

    }

  }

  //---------------------------------------------------------------------------

  /** Remove the current properties for the specified item, if it is cached.
   * @param pId
   *
   */
  protected void removeCurrentProperties(String pId) {

    GSAItem item = getItemCache().getItem (pId, false);

    // Did this item exist in the cache?
    if (item != null)
      item.removeCurrentProperties(false);

  }


  //---------------------------------------------------------------------------

  /** While filtered items are being collected, add the id to the on-deck filter
   * and call removeCurrentProperties() on pItem; otherwise do so if the id is
   * in the current item cache filter.
   * This function is called by getCachedItem().
   *
   * @param pId
   * @param pItem
   */
  protected void filterCachedItem(String pId, GSAItem pItem) {

    if (isLoggingDebug())
        debug("filterCachedItem: id="+pId,5);

    // Should we continue adding filtered items to the on-deck set?
    if (mAddFilteredItem) {
      if (isLoggingDebug())
        debug("filterCachedItem: mAddFilteredItem=true",5);
      if (mOnDeckItemCacheFilter!=null) {
        if (isLoggingDebug())
          debug("filterCachedItem: add id="+pId+" to mOnDeckItemCacheFilter.",5);
        // This adds to the set handed to prepareItemCacheFilter, which is kept by reference and
        // not copied, so that set must accept add.
        mOnDeckItemCacheFilter.add(pId);
      }
      // Call removeCurrentProperties
      pItem.removeCurrentProperties(false);
      // While collecting, the id is not checked against or removed from mItemCacheFilter. Any ids
      // left there are handled when applyItemCacheFilter calls removeCurrentProperties on the
      // whole set.
      return;
    }
    
    // Outside a collection round, a cached id found in the current filter has its current
    // properties dropped once and is then taken out of the filter. Later hits use the reloaded
    // values and are not reset again.
    if ((mItemCacheFilter==null) || (mItemCacheFilter.contains(pId)==false))
      return;

    if (isLoggingDebug())
      debug("filterCachedItem: found id="+pId+" in itemCacheFilter.",5);

    pItem.removeCurrentProperties(false);
    mItemCacheFilter.remove(pId);

    return;
  }

  //---------------------------------------------------------------------------

  /** Get the item from the current transaction or the cache.  If it comes from
   * the cache and selective cache invalidation is enabled, the item cache
   * filters are applied to it.
   *
   * @param pId
   * @return null if item is not in the cache, otherwise GSAItem
   * @throws RepositoryException
   */
  protected GSAItem getCachedItem (String pId)
    throws RepositoryException
  {
    return getCachedItem (pId, true);
  }

  //---------------------------------------------------------------------------

  GSAItem getCachedItem (String pId, boolean pRecacheItems) throws RepositoryException
  {
    GSARepository r = getGSARepository();
    Transaction tr;
    if ((tr = r.currentTransaction()) != null)
    {
      //check the weak cache for this transaction
      GSATransaction gt = GSATransaction.getGSATransaction (r, tr);
      if (gt != null)
      {
        // A transaction's own copy wins over the shared cache, even when it is marked removed.
        // Filters are applied only to items taken from the shared cache.
        GSAItem item = gt.getCachedItem (this, pId);
        // If there is an item in the transaction then use it, even if it
        // is marked as removed.
        if (item != null)
          return item;
      }
    }

    GSAItem item = getItemCache().getItem (pId, pRecacheItems);
    if (item != null && getGSARepository().isSelectiveCacheInvalidationEnabled() )
      filterCachedItem(pId, item);
    return item;
  }

  //---------------------------------------------------------------------------

  /** Get the item created in the current transaction, if it is still being added. */
  GSAItem getAddInProgressItem (String pId) throws RepositoryException
  {
    GSARepository r = getGSARepository();
    Transaction tr;
    if ((tr = r.currentTransaction()) != null)
    {
      GSATransaction gt = GSATransaction.getGSATransaction (r, tr);
      if (gt != null)
      {
        GSAItem item = gt.getCreatedItem (this, pId);
        if (item != null)
        {
          ItemTransactionState state
            = item.getItemTransactionStateUnchecked (false);
          if (state != null)
          {
            // Only an item created in this transaction and still being added is returned;
            // otherwise the result is null.
            if (state.isAddInProgress())
              return item;
          }
        }
      }
    }
    return null;
  }

  //---------------------------------------------------------------------------

  /** Put the item in the cache, if the cache size is zero put it in the weak cache.
   */
  void putCachedItem (String pId, GSAItem pItem)
  {
    ItemCache cache = getItemCache();
    // A size of 0 means nothing is kept in the sized cache, and pId is not used in that branch.
    if (mItemCacheSize == 0)
      cache.putItemInWeakCache (pItem);
    else
      cache.putItem (pId, pItem);
  }

  //---------------------------------------------------------------------------

  /** See {@link atg.repository.RepositoryItemDescriptor}. */
  public void markItemAsRemoved (GSAId pId)
    throws RepositoryException
  {
    markItemAsRemoved (pId, true);
  }

  //---------------------------------------------------------------------------

  public void markItemAsRemoved (GSAId pId, boolean pSendDelete)
    throws RepositoryException
  {
    if (pId == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

    // Was the item in the DMS cache?
    GSAItem item = getCachedItem (pId.toString());
    if (item != null)
    {
      // yes...
      if (pSendDelete)
        sendDeleteEvent (item);
      else
        // Notify listeners so other repositories can invalidate the id.
        sendPropertiesChangedEvent (item, 3, null);
    }

    // If the item hasn't been found yet, then look it up 
    // regardless of cache mode - we want to catch items which may be in a
    // different transaction
    if (item == null)
    {
        // Is there an uncommitted version of this item in the current transaction?
        GSATransaction t = getGSATransaction (false);
        if (t != null)
          item = t.getCreatedItem (this, pId.toString());

	    // Transient items are only looked up when they are stored.
        if (item == null
	        && getStoreTransientItems())
          item = getTransientItem (pId.toString());
    }

    // Did we succeed in finding anything?
    if (item == null)
      return;

    ItemTransactionState state
      = item.getItemTransactionState (true, null, false);
    // Without a transaction state the item cannot be marked removed, so the call does nothing.
    if (state == null)
      return;

    // perform the appropriate things to mark the item as removed
    state.setRemoved (true);
  }

  //---------------------------------------------------------------------------

  void sendDeleteEvent (GSAItem item)
  {
    if (item == null)
      return;

    boolean fireDeleteEvent = false;
    // The check-and-set happens under the item's monitor, so only one caller fires the delete
    // event for an item at a time. A nested call for the same item returns without sending.
    synchronized (item)
    {
      // make sure we aren't currently attempting to remove *this* item.
      if (!item.getRemoveInProgress())
      {
        // this imposes re-entrancy for same item
        item.setRemoveInProgress (true);
        fireDeleteEvent = true;
      }
    }

    // The event is sent outside the lock, so listeners do not run while holding the item's
    // monitor.
    if (fireDeleteEvent)
    {
      // send the event synchronously
      sendPropertiesChangedEvent (item, 1, null);

      item.setRemoveInProgress (false);
    }
  }

  //---------------------------------------------------------------------------

  /** See {@link atg.repository.RepositoryItemDescriptor}. */
  public void removeItemFromCache (String pId)
    throws RepositoryException
  {
    removeItemFromCache (pId, false);
  }

  //---------------------------------------------------------------------------

  public void removeItemFromCache (String pId, boolean pGlobal)
    throws RepositoryException
  {
    removeItemFromCache (pId, pGlobal, false);
  }

  //---------------------------------------------------------------------------

  public void removeItemFromCache (String pId, boolean pGlobal,
                                   boolean pRemoveTransientProperties)
    throws RepositoryException
  {
    removeItemFromCacheInternal (pId, false, pRemoveTransientProperties);

    // In hybrid mode no further event is sent from here after the local removal.
    if (pGlobal && isDistributedHybridCacheMode())
      return;

    // if pGlobal, then also send event to all other DMS'es
    if (pGlobal)
    {
      // Distributed descriptors, including those whose super type is distributed, invalidate
      // through invalidateItem. Other modes need the invalidator service.
      if (isDistributedCacheMode() || isSuperTypeDistributedCacheMode())
      {
        invalidateItem (pId, false);
      }
      else
      {
        GSARepository repos = getGSARepository();
        GSAInvalidatorService service = repos.getInvalidatorService();

        if (service != null && service.getEnabled())
        {
          try
          {
            service.invalidate
            (repos.getInvalidationAbsoluteName(),
             getItemDescriptorName(), pId);
          }
          catch (RemoteException exc)
          {
            // Unlike the cache-wide invalidation methods, a failed remote call here is raised to
            // the caller.
            throw new RepositoryException ("RMI error using " +
                                           "GSAInvalidator service: " + exc);
          }
        }
        else
        {
          if (repos.isLoggingWarning())
            repos.logWarning ("removeItemFromCache called with global=true on " +
                              "an item-descriptor without cache-mode=\"" +
                              "distributed" + "\" and the GSAInvalidator service " +
                              "is disabled - not sending " +
                              "distributed events");
        }
      }
    }
  }

  //---------------------------------------------------------------------------

  void removeItemFromCacheInternal (String pId, boolean pRemovedInRemoteServer,
                                    boolean pRemoveTransientProperties)
    throws RepositoryException
  {
    if (pId == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

	  // If we're also storing transient items, make sure we remove it too
	  removeTransientItem(pId);

    // Cache removal always runs on the base descriptor, so a subtype id is removed from the same
    // cache as its base type. The transient item is removed on each descriptor the call passes
    // through.
    if (getBaseDescriptor() != this)
    {
      // pass this to the base descriptor
      getBaseDescriptor().removeItemFromCacheInternal
      (pId, pRemovedInRemoteServer, pRemoveTransientProperties);
      return;
    }

    ItemCache cache = getItemCache();

    // get the item from the cache and remove it
    GSAItem item = cache.getItem (pId, true);
    if (item != null)
    {
      // A removal from another server marks the item removed and fires a delete event. A local
      // removal only drops current properties and reports a type-3 change, because the item was
      // not actually deleted here.
      if (pRemovedInRemoteServer)
      {
        sendDeleteEvent (item);

        item.setRemoved (true);

        // remove the item from the cache
        cache.removeItemInternal (item);
      }
      else
      {
        // Transient properties are only removed when asked for.
        item.removeCurrentProperties (pRemoveTransientProperties);

        // remove the item from the cache
        cache.removeItemInternal (item);
        // Notify listeners so other repositories can invalidate the id.
        sendPropertiesChangedEvent (item, 3, null);
      }

      // Give up ownership if we have any lock manager...
      // If we don't have any lock manager, it does not matter.
      giveUpOwnership (item);
    }
    else
    {
      // When the item is not in the sized cache, the weak cache is cleared for a remote delete and
      // only checked for a local removal. In both cases listeners still receive the id.
      if (pRemovedInRemoteServer)
        // We received a delete event so remove it from the weak cache.
        cache.removeItemFromWeakCache (pId);
      else 
        cache.checkForRemovedItemInWeakCache (pId);
      
      // Item wasn't in the cache; send the local event as a properties-changed
      // event since it didn't actually get deleted by us.
      sendPropertiesChangedEvent (pId, 3, null);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Will invalidate a cached item, if it is found in the cache. If the
   * item is not found in the cache no exception is thrown.
   * 
   */
  public void invalidateCachedItem(String pId) {
    // forget any cached null item for this id
    removeNullItem (generateGSAId (pId));

    try {
      GSAItem item = null;

      // Under JBoss, only look in an existing transaction and then in the cache.
      if (ItemTransactionState.sIsJBoss == false) 
        item = getCachedItem(pId, false);
      else {
        GSARepository r = getGSARepository();
        Transaction tr;
        if ((tr = r.currentTransaction()) != null)
        {
          // check if there is a transaction 
          GSATransaction gt = GSATransaction.findGSATransaction(r, tr);
          if (gt != null)
            item = gt.getCachedItem(this, pId);
        }
        if (item==null)
          // call with pRecacheItems==false to avoid premature creation of an item
          item = getItemCache().getItem (pId, false);        
      }

      // The item object is kept in place and only its current properties are cleared, so the next
      // access reloads them.
      if (item != null) {       
        // re-use the item object, just remove all the current properties
        item.removeCurrentProperties(false);
        sendPropertiesChangedEvent (item, 3, null);
      }
      else {
        // just send the event
        sendPropertiesChangedEvent (pId, 3, null);
      }

    } catch (RepositoryException exc) {
      // On failure no event is sent at all; the null-item entry above has already been removed.
      ; // ignore it - it really isn't in any cache anyway
    }
  }

  //---------------------------------------------------------------------------

  /** Get the dependencies for a query.  The query might do a join on another
      ItemDescriptor, so a CacheableQuery adds its own dependencies.
  */
  public List getDependencies(Query pQuery)
  {
    List l = new ArrayList();

    // A cacheable query depends on either a specific id dependency or the whole descriptor. Its
    // property list starts empty, and the query may then add further dependencies, such as joined
    // descriptors.
    if (pQuery instanceof CacheableQuery)
    {
      QueryDependency qd = getIdQueryDependency (pQuery, this);

      if(qd==null)
        qd = new QueryDependency(this);

      qd.setProperties(new ArrayList(7));
      l.add(qd);
      // Now ask the CacheableQuery to add anything additional that it
      // considers a dependency.
      ((CacheableQuery)pQuery).addQueryDependencies(qd, l);
    }
    else
      l.add(new QueryDependency(this));

    return l;

  }
}
