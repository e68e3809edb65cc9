package atg.adapter.gsa;
import atg.adapter.version.VersionItemDescriptor;
import atg.core.util.ResourceUtils;
import atg.repository.ItemDescriptorImpl;
import atg.repository.PropertiesChangedListener;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentPropertyItemDescriptor;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import javax.transaction.Transaction;

/** Item Descriptor implementation for the GenericSQL Adapter for ATG    *
 * 
 * @see atg.adapter.gsa */

public class GSAItemDescriptor 
  extends ItemDescriptorImpl 
  implements Serializable, Constants 
      ,RepositoryItemDescriptorContainer
      ,Comparable
      ,ContentPropertyItemDescriptor
{
  
  
  /** tables of this item descriptor */
  transient Table[] mTables = new Table[0];
  /** Flag set when locked cache mode is in effect */
  boolean mLockedCacheMode = false;

  boolean mDisabledCacheMode = false;
  /** Flag set when simple cache mode is in effect */
  boolean mSimpleCacheMode = true;
  /** Distributed cache mode */
  boolean mDistributedCacheMode = false;
  /** Distributed JMS cache mode */
  boolean mDistributedJMSCacheMode = false;
  /** Distributed hybrid cache mode */
  boolean mDistributedHybridCacheMode = false;  
  /** Optional peristent version property for item */
  RepositoryPropertyDescriptor mVersionProperty;
  
  
  public boolean isFolder() {
	  // Identity comparison: true only for the very descriptor instance the repository holds as
	  // its folder descriptor.
	  return getGSARepository().getFolderItemDescriptor()==this;
  }
  
  
  /**
   * Sets the version-property attribute of the current ItemDescriptor.
   **/
  public void setVersionProperty (RepositoryPropertyDescriptor pVersionProperty) {
    mVersionProperty = pVersionProperty;
  }

  /**
   * Returns the version-property for this item descriptor, if configured.
   * @return the version-property attribute of this item descriptor
   **/
  public RepositoryPropertyDescriptor getVersionProperty () {
    return mVersionProperty;
  }

  /** properties of this item to use in cascading inserts */
  RepositoryPropertyDescriptor[] mCascadeInsertProperties = new RepositoryPropertyDescriptor[0];
  /** Returns properties of an item that are to be cascaded on inserts    *
   * 
   * @return properties of an item that are to be cascaded on inserts */

  public RepositoryPropertyDescriptor[] getCascadeInsertProperties() {
    return mCascadeInsertProperties;
  }

  /** appends argument to internal list of cascade insert properties    *
   * 
   * @param pDesc */

  public synchronized void addCascadeInsertProperty(
      RepositoryPropertyDescriptor pDesc) {
    // Copy-on-write: the getters return the current array without locking, and this method swaps
    // in a new array only after it is fully built. A descriptor already present, compared by
    // identity, returns early and leaves the array unchanged. Only the add methods synchronize;
    // getters do not.
    RepositoryPropertyDescriptor[] n = new RepositoryPropertyDescriptor[mCascadeInsertProperties.length + 1];

    for (int i = 0; i < mCascadeInsertProperties.length; i++) {
      if (mCascadeInsertProperties[i] == pDesc)
        return;

      n[i] = mCascadeInsertProperties[i];
    }

    n[mCascadeInsertProperties.length] = pDesc;
    mCascadeInsertProperties = n;
  }

  /** properties of this item to use in cascading updates */
  RepositoryPropertyDescriptor[] mCascadeUpdateProperties = new RepositoryPropertyDescriptor[0];
  /** Returns properties of an item that are to be cascaded on updates    *
   * 
   * @return properties of an item that are to be cascaded on updates */

  public RepositoryPropertyDescriptor[] getCascadeUpdateProperties() {
    return mCascadeUpdateProperties;
  }

  /** appends argument to internal list of cascade update properties    *
   * 
   * @param pDesc */

  public synchronized void addCascadeUpdateProperty(
      RepositoryPropertyDescriptor pDesc) {
    RepositoryPropertyDescriptor[] n = new RepositoryPropertyDescriptor[mCascadeUpdateProperties.length + 1];

    for (int i = 0; i < mCascadeUpdateProperties.length; i++) {
      if (mCascadeUpdateProperties[i] == pDesc)
        return;

      n[i] = mCascadeUpdateProperties[i];
    }

    n[mCascadeUpdateProperties.length] = pDesc;
    mCascadeUpdateProperties = n;
  }

  /** properties of this item to use in cascading deletes */
  RepositoryPropertyDescriptor[] mCascadeDeleteProperties = new RepositoryPropertyDescriptor[0];
  /** Returns properties of an item that are to be cascaded on deletes    *
   * 
   * @return properties of an item that are to be cascaded on deletes */

  public RepositoryPropertyDescriptor[] getCascadeDeleteProperties() {
    return mCascadeDeleteProperties;
  }

  /** appends argument to internal list of cascade delete properties    *
   * 
   * @param pDesc */

  public synchronized void addCascadeDeleteProperty(
      RepositoryPropertyDescriptor pDesc) {
    RepositoryPropertyDescriptor[] n = new RepositoryPropertyDescriptor[mCascadeDeleteProperties.length + 1];

    for (int i = 0; i < mCascadeDeleteProperties.length; i++) {
      if (mCascadeDeleteProperties[i] == pDesc)
        return;

      n[i] = mCascadeDeleteProperties[i];
    }

    n[mCascadeDeleteProperties.length] = pDesc;
    mCascadeDeleteProperties = n;
  }

  /** many-to-one properties of this item */
  RepositoryPropertyDescriptor[] mManyToOneProperties = new RepositoryPropertyDescriptor[0];
  /** Returns the many-to-one properties of an item    *
   * 
   * @return the many-to-one properties of an item */

  public RepositoryPropertyDescriptor[] getManyToOneProperties() {
    return mManyToOneProperties;
  }

  /** appends argument to internal list of many-to-one properties    *
   * 
   * @param pDesc */

  public synchronized void addManyToOneProperty(
      RepositoryPropertyDescriptor pDesc) {
    RepositoryPropertyDescriptor[] n = new RepositoryPropertyDescriptor[mManyToOneProperties.length + 1];

    for (int i = 0; i < mManyToOneProperties.length; i++) {
      if (mManyToOneProperties[i] == pDesc)
        return;

      n[i] = mManyToOneProperties[i];
    }

    n[mManyToOneProperties.length] = pDesc;
    mManyToOneProperties = n;
  }

  /**
   * Returns the generated create SQL for the tables of this
   * ItemDescriptor that are not inherited.
   * @param pSQLContext a OutputSQLContext object
   * @param pDTI the database table info to generate the SQL for
   **/

  public String generateSQL (OutputSQLContext pSQLContext, 
                             DatabaseTableInfo pDTI) 
    throws RepositoryException {
    StringBuffer buffer = new StringBuffer();
    for(int i = 0; i < mTables.length; i++) {
      // Inherited tables are left out, and the result concatenates each remaining table's SQL in
      // mTables order.
      if(!mTables[i].isInherited()) { 
        buffer.append(mTables [i].generateSQL(pSQLContext, pDTI));
      }
    }
    return buffer.toString();
  }

  /**
   * Returns the generated SQL for the specified database for the
   * tables included in this ItemDescriptor.
   * A wrapper for the generateSQL(OutputSQLContext, DatabaseTableInfo) method.
   * @param pSQLContext a OutputSQLContext object
   * @param pDatabaseName a String indicating the name of the database to
   * use for the generated SQL; the repository's database if null
   **/

  public String generateSQL (OutputSQLContext pSQLContext,
                             String pDatabaseName) 
    throws RepositoryException {
    GSARepository repository = getGSARepository();
    // A null database name falls back to the repository's own database.
    return generateSQL(pSQLContext, 
                       repository.getDatabaseTableInfo(pDatabaseName != null
                                                       ?  pDatabaseName 
                                                       : repository.getDatabaseName()));
  }
  
  /**
   * Returns a sequence of SQL configuration strings for dropping the
   * tables included in this ItemDescriptor.
   *
   * @param pSQLContext a OutputSQLContext object
   * @param pDTI the database table info to generate the SQL for
   **/
  public String generateDropSQL (OutputSQLContext pSQLContext, 
                                 DatabaseTableInfo pDTI) 
    throws RepositoryException {
    StringBuffer buffer = new StringBuffer();
    // tables are dropped in reverse order of creation
    for(int i = mTables.length - 1; i >= 0; i--) {
      if(!mTables[i].isInherited()) { 
        buffer.append(mTables [i].generateDropCommand(pSQLContext, pDTI));
      }
    }
    return buffer.toString();
  }

  /** Flag for storing transient items */
  boolean mStoreTransientItems;
  /** Returns setting of storeTransientItems attribute */

  protected boolean getStoreTransientItems() {
    return mStoreTransientItems;
  }

  /** Flag for storing transient items on commit */
  boolean mStoreTransientItemsOnCommit = true;
  /** Sets the store-transient-items-on-commit attribute.    *
   * 
   * @param storeOnCommitFlag */

  public void setStoreTransientItemsOnCommit(boolean storeOnCommitFlag) {
    mStoreTransientItemsOnCommit = storeOnCommitFlag;
  }

  /** Returns the setting of the store-transient-items-on-commit attribute    *
   * 
   * @return the store transient items on commit setting */

  public boolean getStoreTransientItemsOnCommit() {
    return mStoreTransientItemsOnCommit;
  }

  /** Table of transient items */
  transient ConcurrentHashMap mTransientItems = new ConcurrentHashMap();
  /** maximum number of transient items to keep in strong-reference cache */
  private static final int MAX_TRANSIENT_STRONG_REF_ITEMS = 1000;
  /** reference to transient items */
  public Map getTransientItems () {
    // When storage is off, callers get an empty map that does not accept puts, never the real
    // table.
    if (! mStoreTransientItems) {
      return Collections.EMPTY_MAP;
    }
    // Subtypes delegate to the base descriptor, so every type in the hierarchy shares one
    // transient table keyed by internal id.
    if (getBaseDescriptor() != this)
      return getBaseDescriptor().getTransientItems();
    
    return mTransientItems;
  }

  /** strong reference cache for transient items */
  transient LinkedList mTransientItemStrongReferenceCache = new LinkedList();
  /** cache an object using a strong reference to prevent garbage 
   * collection. */
  protected void storeTransientItemStrongRef (GSAItem pItem) {
    if (!pItem.isTransient())
      return;
    
    // FIFO of at most MAX_TRANSIENT_STRONG_REF_ITEMS items. Adding the 1001st item drops the
    // oldest one from the head. Holding these strong references keeps the most recent transient
    // items from being collected while mTransientItems holds only weak references to them. Entries
    // are not deduplicated, so an item stored twice takes two slots.
    synchronized (mTransientItemStrongReferenceCache) {
      mTransientItemStrongReferenceCache.add(pItem);
      if (mTransientItemStrongReferenceCache.size() > MAX_TRANSIENT_STRONG_REF_ITEMS) {
        // remove() with no argument takes the head of the list, which is the oldest entry.
        mTransientItemStrongReferenceCache.remove();
      }
    }
  }
    
  /** cache a transient item    *
   * 
   * @param pItem */

  protected void storeTransientItem(GSAItem pItem) {
    if (! mStoreTransientItems)
      return;
    if (getBaseDescriptor() != this)
      getBaseDescriptor().storeTransientItem(pItem);
    else {
      // The map is concurrent, but compound steps (put then size check, get then remove, iterate
      // then remove) lock its monitor so they stay atomic with respect to each other.
      synchronized(mTransientItems) {
        mTransientItems.put(pItem.getInternalId(), 
                            new WeakReference(pItem));
        // periodically purge stale entries from the table
        if (mTransientItems.size() % 500 == 499)
          clearTransientItems();
      }
    }
  }

  /** handler for creation of transient items    *
   * 
   * @param pItem */

  protected void addTransientItem(GSAItem pItem) {
    if (! mStoreTransientItems)
      return;
    // With on-commit storage turned off, the item goes straight into the table, bypassing the
    // transaction state.
    if (! mStoreTransientItemsOnCommit) {
      storeTransientItem(pItem);
      return;
    }

    if (getBaseDescriptor() != this)
      getBaseDescriptor().addTransientItem (pItem);
    else {
      try {
        Transaction trans = getGSARepository().getTransactionManager().getTransaction();
        // Inside a transaction, creation is recorded on the item's transaction state instead of
        // being stored right away. With no state, the item is stored at once. Any exception is
        // only logged, and the item is then not stored at all.
        ItemTransactionState state = 
          pItem.getItemTransactionState (true, trans);
        if (state != null)
          state.createItem();
        else
          storeTransientItem (pItem);
      }
      catch (RepositoryException re) {
        if (isLoggingError())
          logError ("addTransientItem error: ", re);
      }
      catch (Exception se) {
        if (isLoggingError())
          logError ("addTransientItem error: ", se);
      }
    }
  }

  /** retrieve a cached transient item    *
   * 
   * @param pId - repository ID of item
   *
   * @return the transient item. */
  protected GSAItem getTransientItem(String pId) {
    if (! mStoreTransientItems)
      return null;
    if (getBaseDescriptor() != this)
      return getBaseDescriptor().getTransientItem (pId);
    else {
      synchronized(mTransientItems) {
        WeakReference r = (WeakReference)mTransientItems.get(pId);
        if (r == null)
          return null;

        // A cleared weak reference means the item was collected. Its stale entry is removed and
        // null is returned, the same result as an unknown id.
        GSAItem item = (GSAItem)r.get();
        if (item == null)
          removeTransientItem(pId);
        return item;
      }
    }
  }

  /** updates transient item table after a commit    *
   * 
   * @param pItem
   * @param pNewId */

  void updateTransientItemId (GSAItem pItem, String pNewId) {
    if (! pItem.isTransient())
      return;
    if (! mStoreTransientItems)
      return;

    if (getBaseDescriptor() != this)
      getBaseDescriptor().updateTransientItemId (pItem, pNewId);
    else {
      // The table always keys the unwrapped item, so lookups by id return the underlying GSAItem
      // rather than its wrapper.
      if (pItem.getWrappedItem() != null)
        pItem = (GSAItem)pItem.getWrappedItem();
      synchronized (mTransientItems) {
        // The old key must be removed before the new one is added. If pItem's internal id already
        // equals pNewId, the remove-then-put sequence still leaves exactly one entry.
        mTransientItems.remove (pItem.getInternalId());
        // An entry already under pNewId is kept, even if its WeakReference has been cleared,
        // because get returns the non-null reference object itself.
        if (mTransientItems.get(pNewId) == null) {
          mTransientItems.put (pNewId, new WeakReference(pItem));
        }
      }
    }
  }

  /** purge a transient item from the table.  This is done to free memory
   * after an item has been committed. */
  protected Object removeTransientItem(String pId) {
    if (! mStoreTransientItems)
      return null;
    if (getBaseDescriptor() != this)
      return getBaseDescriptor().removeTransientItem (pId);
    else {
      synchronized (mTransientItems) {
        return mTransientItems.remove(pId);
      }
    }
  }

  /** purge inactive entries from weak reference table */

  void clearTransientItems() {
    if (! mStoreTransientItems)
      return;
    if (getBaseDescriptor() != this)
      getBaseDescriptor().clearTransientItems();
    else {
      if (isLoggingDebug())
        logDebug ( "Clearing transient items for item-descriptor: " +
                   getItemDescriptorName() + " size=" + mTransientItems.size());
      
      // clear stale entries in weak reference table.  
        int ct = 0;
        // Counts surviving entries for the debug message and removes cleared ones through the
        // iterator.
        synchronized(mTransientItems) {
          for (Iterator i = mTransientItems.values().iterator();
               i.hasNext();) {
            WeakReference r = (WeakReference)i.next();
            if (r.get() == null) {
              if (isLoggingDebug())
                logDebug("Removed entry for transient item...");
              i.remove();
            }
            else
              ct++;
          }
        }
        
      if (isLoggingDebug())
        logDebug ( "Transient item table still has " + ct + " active entries" );
    }
  }

  /** cache null query results
   * @beaninfo description: Property that determines whether null query results
   *  are cached. 
   **/
  transient boolean mCacheNullItems = false;
  /** set the caching of null items property    *
   * 
   * @see #mCacheNullItems
   * @param pCacheNullItems */

  public void setCacheNullItems (boolean pCacheNullItems) {
    mCacheNullItems = pCacheNullItems;
  }

  /** returns the state of cacheNullItems flag    *
   * 
   * @return true if null items are cached */

  public boolean getCacheNullItems() {
    return mCacheNullItems;
  }
  
  /** table of nullified items that weren't found */
  transient Map mNullItems = new ConcurrentHashMap (89);
  
  /** flag to enable debug logging for this item descriptor */
  boolean mLoggingDebug;
  /**
   * Purges cleared weak entries from both the item cache and the transient-item table.
   */
  void clearWeakTables() {
    getItemCache().clearWeakReferenceItems();
    clearTransientItems();
  }

  /** Returns result of comparing ids of two GSAItemDescriptors    *
   * 
   * @param pOther
   * @return result of comparing ids of two GSAItemDescriptor-s */

  public int compareTo (Object pOther) {
    // An argument that is not a GSAItemDescriptor causes a ClassCastException.
    return compareTo ((GSAItemDescriptor)pOther);
  }

  /** Returns result of comparing ids of two GSAItemDescriptors    *
   * 
   * @param pOther
   * @return result of comparing ids of two GSAItemDescriptor-s */

  public int compareTo (GSAItemDescriptor pOther) {
    // Orders descriptors by getId(). The result is negative when this id is lower, zero when the
    // ids are equal.
    return getId() - pOther.getId();
  }

  /** register listener for properties changed events    *
   * 
   * @param pListener */
  @Override
  public void addPropertiesChangedListener (PropertiesChangedListener pListener) {
    // Listeners are registered on the base descriptor. sendPropertiesChangedEvent forwards there
    // too, so an event from any subtype reaches every listener in the hierarchy.
    if (getBaseDescriptor() != this) {
      getBaseDescriptor().addPropertiesChangedListener (pListener);
      return;
    }
    super.addPropertiesChangedListener (pListener);
  }
  
  /** remove listener for properties changed events    *
   * 
   * @param pListener */
  @Override
  public void removePropertiesChangedListener (PropertiesChangedListener pListener) {
    if (getBaseDescriptor() != this) {
      getBaseDescriptor().removePropertiesChangedListener (pListener);
      return;
    }
    super.removePropertiesChangedListener (pListener);
  }
  
  
  /** send properties changed event    *
   * 
   * @param pItem
   * @param pType
   * @param pProperties - map of RepositoryPropertyDescriptors --> before-images */
  @Override
  public void sendPropertiesChangedEvent (RepositoryChangedItem pItem, 
                                          int pType, 
                                          Map pProperties) {
    // Events from subtypes are forwarded unchanged. Only the base descriptor logs the event and
    // dispatches it.
    if (getBaseDescriptor() != this) {
      getBaseDescriptor().sendPropertiesChangedEvent (pItem, pType, pProperties);
      return;
    }
  
    if (isLoggingDebug()) logDebug ("sendPropertiesChangedEvent(item=" + pItem + ", type=" + pType + 
                                    ", props=" + pProperties + ")");
    
    super.sendPropertiesChangedEvent (pItem, pType, pProperties);
  }
  
  /** send properties changed event    *
   * 
   * @param pId repository ID of item
   * @param pType
   * @param pProperties - map of RepositoryPropertyDescriptors --> before-images */
  @Override
  public void sendPropertiesChangedEvent (String pId, 
                                          int pType, 
                                          Map pProperties) {
    if (getBaseDescriptor() != this) {
      getBaseDescriptor().sendPropertiesChangedEvent (pId, pType, pProperties);
      return;
    }

    if (isLoggingDebug()) logDebug ("sendPropertiesChangedEvent(id=" + pId + ", type=" + pType + 
                                    ", props=" + pProperties + ")");
    
    super.sendPropertiesChangedEvent(pId, pType, pProperties);
  }
  
  /** add table invalidation listeners to enable invalidation of other
   * item types when one is changed */

  public void addTableInvalidationListeners() {
    // A null table array is tolerated; each table registers its own invalidation listeners.
    final Table[] tables = getTables();
    if(tables != null) { 
      for(int tCtr = 0;tCtr < tables.length;tCtr++) {
        tables[tCtr].addTableInvalidationListeners();
      }
    }        
  }
  
  /** remove table invalidation listeners in order to stop or adjust the
   * propagation of table-based cache invalidations to other item types */
  public void removeTableInvalidationListeners() {
    // Walking backward keeps the remaining indexes valid while elements are removed by index.
    List listeners = getPropertiesChangedListeners();
    if (listeners != null) {
      for (int i = listeners.size() - 1; i >= 0; i--) {
        if (listeners.get(i) instanceof TableInvalidationListener) {
          listeners.remove (i);
        }
      }
    }
  }

  /** @return true if log-level is set to ERROR (or higher) */
  public boolean isLoggingError() {
    GSARepository r = getGSARepository();
    // Without a repository, logging checks return false and log calls drop the message.
    return r != null && r.isLoggingError();
  }
  /** log a message at the ERROR level    *
   * 
   * @param pMsg */

  public void logError (String pMsg) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.logError(pMsg);
  }

  /** log the thrown exception and a message at the ERROR level    *
   * 
   * @param pMsg
   * @param pThrowable */

  public void logError (String pMsg, Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.logError (pMsg, pThrowable);
  }

  /** log the thrown exception at the ERROR level    *
   * 
   * @param pThrowable */
  public void logError (Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.logError(pThrowable);
  }

  /** if logging is enabled - log the thrown exception at 
   * the ERROR level    *
   * 
   * @param pThrowable */

  private final void error (Throwable pThrowable) {
    if (isLoggingError())
      logError (pThrowable);
  }

  /** @return true if log-level is set to WARNING (or higher) */
  public boolean isLoggingWarning() {
    GSARepository r = getGSARepository();
    return r != null && r.isLoggingWarning();
  }

  /** log a message at the WARNING level    *
   * 
   * @param pMsg */
  public void logWarning(String pMsg) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.logWarning (pMsg);
  }

  /** log the thrown exception and a message at the WARNING level    *
   * 
   * @param pMsg
   * @param pThrowable */

  public void logWarning (String pMsg, Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.logWarning (pMsg, pThrowable);
  }

  /** log the thrown exception at the WARNING level    *
   * 
   * @param pThrowable */
  public void logWarning (Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.logWarning (pThrowable);
  }

  /** enable or disable debug logging for this item descriptor    *
   * 
   * @param pLoggingDebug */

  @Override
  public void setLoggingDebug (boolean pLoggingDebug) {
    mLoggingDebug = pLoggingDebug;
  }
  /** @return true if the repository logs at DEBUG level or debug logging
   * is enabled on this item descriptor */
  @Override
  public boolean isLoggingDebug() {
    GSARepository r = getGSARepository();
    // Debug output is on if either the repository or this descriptor enables it. Turning off this
    // flag cannot silence a repository that logs at debug level.
    return (r != null && r.isLoggingDebug()) || mLoggingDebug;
  }

  /** log a message at the DEBUG level    *
   * 
   * @param pMsg */
  public void logDebug (String pMsg) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.logDebug (pMsg);
  }
  public void logDebug (Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.logDebug (pThrowable);
  }

  public void debug (String pMsg, int pLevel) {
    GSARepository r = getGSARepository();
    if (r != null)
      r.debug (pMsg, pLevel);
  }

  /**
   * Never throws for a missing key. It returns a fallback string that names the key, and it also
   * does so when no repository is attached. Only MissingResourceException is caught.
   */
  public String format (String pMsgKey, Object[] pArgs) {
    try {
      GSARepository r = getGSARepository();
      if (r == null)
        return "no repository, ERR_CODE=" + pMsgKey;
      
      ResourceBundle b = GSARepository.getBundle();
      String name = GSARepository.getResourceBundleName();
      return ResourceUtils.getMsgResource (pMsgKey, name, b, pArgs);
    }
    catch (MissingResourceException mre) {
      return "no text, ERR_CODE= " + pMsgKey;
    }
  }

  public String format (String pMsgKey) {
    return format (pMsgKey, null);
  }
  
  public String format (String pMsgKey, Object pArg) {
    // A null argument becomes a one-element array holding null, not a null array as with the
    // no-argument form.
    Object[] a = new Object[1];
    a[0] = pArg;
    return format (pMsgKey, a);
  }

  public String format (String pMsgKey, Object pArg1, Object pArg2) {
    Object[] a = new Object[2];
    a[0] = pArg1;
    a[1] = pArg2;
    return format (pMsgKey, a);
  }

  @Override
  public String toString() {
    return "[ItemDesc: " + getItemDescriptorName() + "]";
  }
  
  /** update the cache modes for an item-descriptor, based on the cache mode
   * set for its root descriptor.  A sub-type whose cache mode differs from
   * the root descriptor's takes over the root descriptor's cache mode */  
  void updateCacheModes() {
    // A subtype always ends up with its root descriptor's cache mode. getCacheMode() must be
    // non-null here because equals is called on it.
    GSAItemDescriptor rootDesc = getRootDescriptor();
    if (rootDesc != null && ! getCacheMode().equals (rootDesc.getCacheMode())) {
      if (isLoggingDebug())
        logDebug ( "Changed item-descriptor " + getItemDescriptorName() + "'s cache-mode(" +
                   getCacheMode() + ") to super type " + rootDesc.getItemDescriptorName() + "'s cache-mode(" +
                   rootDesc.getCacheMode() + ")." );
      // Changing the mode here also changes what getCacheMode() returns for the flag checks below.
      setCacheMode (rootDesc.getCacheMode());
    }          
    // At most one flag ends up true. A mode that matches none of these six names leaves all of
    // them false, including mSimpleCacheMode, whose field default is true.
    mLockedCacheMode = getCacheMode().equals ("locked");
    mDistributedCacheMode = getCacheMode().equals ("distributed");
    mDistributedJMSCacheMode = getCacheMode().equals ("distributedJMS");
    mDistributedHybridCacheMode = getCacheMode().equals ("distributedHybrid");
    mSimpleCacheMode = getCacheMode().equals ("simple");
    mDisabledCacheMode = getCacheMode().equals("disabled");
  }  

  /** split up queries into separate SQL accesses along concrete storage lines
   * For instance, if an item is defined to be comprised of two tables, split
   * queries for the item along these table lines.
   **/
  boolean mSplitQueries = true;
    
  /** set the splitQueries attribute
   * @param pSplitQueries - true to split queries into seperate
   *  SQL statements based on tables */
  public void setSplitQueries (boolean pSplitQueries) {
    mSplitQueries = pSplitQueries;
  }

  public boolean getSplitQueries() {
    return mSplitQueries;
  }

  
  /** wrapper to support versioned items */
  VersionItemDescriptor mVersionDescriptorWrapper;
    
  /** Sets wrapper descriptor to support versioned items    *
   * 
   * @param pWrapper */
  public void setVersionDescriptorWrapper (VersionItemDescriptor pWrapper) {
    mVersionDescriptorWrapper = pWrapper;
  }

  /** Returns the internal version descriptor    *
   * 
   * @return the internal version descriptor */
  public VersionItemDescriptor getVersionDescriptorWrapper () {
    return mVersionDescriptorWrapper;
  }

  /** converts values of XML attributes into object references */
  void processAttributeValues() {
    // Any value other than "true" (ignoring case), whatever its type, turns debug logging off.
    Object val = getValue ("loggingDebug");
    if (val != null) {
      setLoggingDebug (val.toString().equalsIgnoreCase ("true"));
      if (mLoggingDebug)
        logDebug ( "Enabled loggingDebug on item-descriptor " + getItemDescriptorName() );
    }

    val = getValue ("cacheSwitchLoadQueries");
    if (val != null) {
      // Only a String, parsed case-insensitively as "true", or an actual Boolean is accepted. Any
      // other value type is ignored and the current setting is kept.
      Boolean b = null;
      if (val instanceof String)
        b = Boolean.valueOf ((String)val);
      else if (val.getClass() == Boolean.class)
        b = (Boolean)val;

      if (b != null)
        setCacheSwitchLoadQueries (b.booleanValue());
    }
        
    val = getValue ("splitQueries");
    if (val != null) {
      Boolean b = null;
      if (val instanceof String)
        b = Boolean.valueOf ((String)val);
      else if (val.getClass() == Boolean.class)
        b = (Boolean)val;

      if (b != null)
        setSplitQueries (b.booleanValue());
    }
    
    val = getValue ("cacheNullItems");
    if (val != null) {
      // As with loggingDebug, any value except "true" (ignoring case) clears the flag.
      setCacheNullItems (val.toString().equalsIgnoreCase ("true"));
      if (mCacheNullItems && isLoggingDebug())
        logDebug ( "Enabled cacheNullItems on item-descriptor " + getItemDescriptorName() );
    }

    val = getValue("defaultUncachedItemQueries");
    if (val != null) {
      Boolean b = null;
      if (val instanceof String)
        b = Boolean.valueOf ((String)val);
      else if (val.getClass() == Boolean.class)
        b = (Boolean)val;

      if (b != null)
        setDefaultUncachedItemQueries (b.booleanValue());
    }
    
    // enabling of updateable-last-modified
    val = getValue ("updateLastModified");
    if (val != null) {
      Boolean b = null;
      if (val instanceof String)
        b = Boolean.valueOf ((String)val);
      else if (val.getClass() == Boolean.class)
        b = (Boolean)val;
      
      // Only a true value acts. False is not applied and does not turn an existing last-modified
      // update property off.
      if (b != null && b.booleanValue()) {
        RepositoryPropertyDescriptor lmp = getLastModifiedProperty();
        // updateLastModified needs a last-modified property that is a GSAPropertyDescriptor.
        // Otherwise an error is logged and nothing is set.
        if (lmp == null) {
          if (isLoggingError())
            logError ( "updateLastModified set on " + getItemDescriptorName() +
                       " with no last-modified-property attribute");
        }
        else if (! (lmp instanceof GSAPropertyDescriptor)) {
          if (isLoggingError()) 
            logError ( "updateLastModified property must be set in a table tag: " +
                       getItemDescriptorName() + "." + lmp.getName());
        }
        else {
          setLastModifiedUpdateProperty((GSAPropertyDescriptor)getLastModifiedProperty());
          if (isLoggingDebug() && getLastModifiedUpdateProperty() != null)
            logDebug("Enabled updateLastModified on item-descriptor " + getItemDescriptorName() +
                     " for property: " + getLastModifiedUpdateProperty().getName());
        } // end else
      }
    }
    
    val = getValue ("loadingStrategy");
    if (val != null) {
      String s = null;
      if (val instanceof String)
        s = (String)val;     
      
      // Only a non-blank String is considered. It is trimmed and lower-cased, so " LAZY " becomes
      // "lazy". A value of another type is ignored without logging.
      if ((s != null) && (! s.trim().equals(""))) {
        s = s.trim().toLowerCase();
        if (s.equals("default") ||
            s.equals("lazy") ||
            s.equals("eager")) {
          setLoadingStrategy(s);
        }
        else if (isLoggingError())
          logError ("loadingStrategy set on " + getItemDescriptorName() + " to invalid value");
      }
    }

  }
  
  /** initialization flag */
  boolean mInitialized = false;
}
