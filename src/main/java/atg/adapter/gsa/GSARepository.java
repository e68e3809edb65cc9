package atg.adapter.gsa;

import atg.adapter.gsa.distributed.hybrid.GSACacheClientManager;
import atg.adapter.gsa.event.GSAEvent;
import atg.adapter.gsa.event.GSAEventListener;
import atg.adapter.gsa.event.GSAEventServer;
import atg.adapter.gsa.invalidator.GSAInvalidatorService;
import atg.adapter.gsa.xml.GSAExportDescriptor;
import atg.adapter.gsa.xml.TemplateParser;
import atg.adapter.version.VersionRepository;
import atg.aop.AOPObject;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.core.jdbc.JDBCUtils;
import atg.core.jdbc.PreparedStatementPutter;
import atg.core.util.AppServerUtils;
import atg.core.util.ResourceUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.Configuration;
import atg.nucleus.DynamoEnv;
import atg.nucleus.NucleusNameResolver;
import atg.nucleus.PropertyConfiguration;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceMap;
import atg.nucleus.logging.LogListener;
import atg.repository.CompositeKey;
import atg.repository.MutableCompositeKeyRepository;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryMapper;
import atg.repository.RepositoryView;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.repository.content.ContentRootPathProvider;
import atg.repository.nucleus.RepositoryGroupContainer;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;
import atg.service.jdbc.DataSourceInfoCache;
import atg.service.jdbc.DataSourceShutdownEvent;
import atg.service.jdbc.DataSourceShutdownListener;
import atg.service.jdbc.DataSourceShutdownSender;
import atg.service.jdbc.SwitchingDataSource;
import atg.service.jdbc.SwitchingDataSourceEvent;
import atg.service.jdbc.SwitchingDataSourceEventListener;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.LockOwnershipListener;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.xml.XMLFile;
import atg.xml.XMLFileEntityResolver;
import atg.xml.XMLFileException;
import atg.xml.tools.LoggingErrorHandler;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.Servlet;
import javax.sql.DataSource;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.xml.sax.ErrorHandler;

/**
 * The GSARepository implements the MutableRepository model using a GSA ({@link atg.adapter.gsa generic SQL adapter})
 * configuration.
 */
public class GSARepository extends RepositoryImpl
  implements MutableRepository,
             ContentRepository,
             MutableCompositeKeyRepository,
             Constants,
             GSAEventListener,
             LockOwnershipListener,
             SwitchingDataSourceEventListener,
             DataSourceShutdownListener,
             LoadBatchRepository
{
  // constants
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/GSARepository.java#4 $$Change: 657677 $";

  // class variables
  protected static ResourceBundle sResourceBundle = null;

  boolean mAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName = true;

  /*
   * if true then when invalidationAbsoluteName is not set and the component name
   * contains an underscore, the part of the absolute name from the last underscore
   * on is dropped. That is, "/atg/dynamo/service/repository/SharedFiles_0" is mapped to
   * "/atg/dynamo/service/repository/SharedFiles"
   */
  public void setAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName (boolean pAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName)
  {
    mAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName = pAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName;
  }

  public boolean isAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName()
  {
    return mAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName;
  }

  boolean mPrintNull = false;
  public boolean getPrintNull() {
    return mPrintNull;
  }
  public void setPrintNull( boolean pPrintNull ) {
    mPrintNull = pPrintNull;
  }
  /**
   * Get the logging context of the current thread.
   * @param pCreate   if true then a new context will be created if necessary
   */
  private static ThreadLocal sLoggingContextThreadLocal = new ThreadLocal();
  public static LoggingContext getLoggingContext(boolean pCreate) {
    // There is one context per thread. With pCreate false the result is null until some call
    // creates the context.
    LoggingContext lc = (LoggingContext)sLoggingContextThreadLocal.get();
    if (lc == null && pCreate) {
      lc = new LoggingContext();
      sLoggingContextThreadLocal.set(lc);
    }
    return lc;
  }

  /**
   * Mapper used to derive the invalidation absolute name from this repository's path
   * when no foreign repository suffix is set.
   */
  protected RepositoryMapper mForeignRepositoryMapper = null;
  public void setForeignRepositoryMapper(RepositoryMapper pForeignRepositoryMapper) {
    mForeignRepositoryMapper = pForeignRepositoryMapper;
  }
  public RepositoryMapper getForeignRepositoryMapper() {
    return mForeignRepositoryMapper;
  }
  
  /**
   * Suffix that is removed from the absolute name to derive the invalidation absolute name.
   */
  public String mForeignRepositorySuffix = null;
  public void setForeignRepositorySuffix(String pSuffix) {
    mForeignRepositorySuffix = pSuffix;
  }
  public String getForeignRepositorySuffix() {
    return mForeignRepositorySuffix;
  }

  /**
   * retrieves an item based on its id, using the default view name as item descriptor name.
   * @param pId  the repository id of the item
   * @exception  RepositoryException
   */
  public RepositoryItem getItem(String pId)
    throws RepositoryException
  {
    return getItem(pId, getDefaultViewName());
  }

  /**
   * same as {@link #getItem(String)}, plus supports an view argument which is interpreted as an Item descriptor name.
   */
  public RepositoryItem getItem(String pId, String pDescriptorName)
    throws RepositoryException
  {
    if (pId == null) {
      throw new RepositoryException(format("ERR_NULL_ID"));
    }
    // The descriptor name may be an alias. An unknown name throws rather than returning null.
    GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
    GSAId id = descriptor.stringToRawId(pId);
    return descriptor.getItem(id, false);
  }

  /**
   * retrieves an item based on its composite id.
   * @param pId the composite id of the item
   * @param pDescriptorName item descriptor name
   * @exception  RepositoryException
   */
  public RepositoryItem getItem(CompositeKey pId, String pDescriptorName)
    throws RepositoryException
  {
    if (pId == null) {
      throw new RepositoryException(format("ERR_NULL_ID"));
    }

    GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
    // A GSAId is used as it is; any other key is converted by the descriptor.
    GSAId gid = (pId instanceof GSAId) ?
      (GSAId)pId :
      descriptor.generateGSAId(pId);

    return descriptor.getItem(gid, false);
  }

  /**
   * batch operation alternative to {@link #getItem(String)}.
   */
  public RepositoryItem[] getItems(String[] pIds)
    throws RepositoryException
  {
    return getItems(pIds, getDefaultViewName());
  }


  /**
   * batch operation alternative to {@link #getItem(String,String)}.
   */
  public RepositoryItem[] getItems( String[] pIds, String pDescriptorName )
    throws RepositoryException
  {
    return getItems(pIds, pDescriptorName, false);
  }

  /**
   * a variant of the batch operation alternative to {@link #getItem(String, String)}, supports
   * an allowLazyLoading argument.
   */
  public RepositoryItem[] getItems(String[] pIds, String pDescriptorName,
                                  boolean pAllowLazyLoading)
    throws RepositoryException
  {
    if (pIds == null) {
      throw new RepositoryException(format("ERR_NULL_ID"));
    }

    GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
    GSAId[] ids = new GSAId[pIds.length];
    for (int i = 0; i < pIds.length; i++) {
      ids[i] = descriptor.stringToRawId(pIds[i]);
    }

    // ids is a GSAId array, so this resolves to the CompositeKey[] overload and follows its
    // null-skipping and missing-item rules.
    return getItems(ids, pDescriptorName, pAllowLazyLoading);
  }

  /**
   * batch operation alternative to {@link #getItem(CompositeKey, String)}.
   */
  public RepositoryItem[] getItems(CompositeKey[] pIds,
                                  String pDescriptorName)
    throws RepositoryException
  {
    return getItems(pIds, pDescriptorName, false);
  }

  /**
   * a variant of the batch operation alternative to
   * {@link #getItem(CompositeKey, String)}, supports an allowLazyLoading
   * argument.
   */
  public RepositoryItem[] getItems(CompositeKey[] pIds,
                                  String pDescriptorName,
                                  boolean pAllowLazyLoading)
    throws RepositoryException
  {
    if (pIds == null) {
      throw new RepositoryException(format("ERR_NULL_ID"));
    }

    GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
    int numIds = pIds.length;
    List gids = new ArrayList(numIds);
    for (int i = 0; i < pIds.length; i++) {
      // Null keys are dropped here, so fewer ids can be looked up than the input array holds.
      if (pIds[i] != null) {
        if (pIds[i] instanceof GSAId) {
          gids.add(pIds[i]);
        }
        else {
          gids.add(descriptor.generateGSAId(pIds[i]));
        }
      }
    }

    Map itemMap = descriptor.getItems(gids, false, true,
                                      pAllowLazyLoading);

    List results = new ArrayList(numIds);
    // Results follow the order of the non-null ids, and ids with no item are left out. The
    // returned array can therefore be shorter than pIds, and its positions do not line up with the
    // input. Example: ids {a, null, b}, where b does not exist, give a one-element array holding
    // a.
    for (int i = 0; i < gids.size(); i++) {
      // The map returned by the descriptor is keyed by the id's string form, not by the GSAId
      // object.
      GSAItem item = (GSAItem)itemMap.get(gids.get(i).toString());
      if (item != null) {
        results.add(item);
      }
    }

    GSAItem[] answer = new GSAItem[results.size()];
    return (GSAItem[]) results.toArray(answer);
  }

  /**
   * retrieves an item for update operation.
   * @see #getItem(String)
   */
  public MutableRepositoryItem getItemForUpdate(String pId)
    throws RepositoryException
  {
    return getItemForUpdate(pId, getDefaultViewName());
  }


  /**
   * retrieves an item of the given item descriptor for update.
   * @see #getItem(String, String)
   * @see #updateItem
   */
  public MutableRepositoryItem getItemForUpdate(String pId,
                                                String pDescriptorName)
    throws RepositoryException
  {
    if (pId == null) {
      throw new RepositoryException(format("ERR_NULL_ID"));
    }

    GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
    GSAId id = descriptor.stringToRawId(pId);
    return descriptor.getItemForUpdate(id);
  }

  /**
   * retrieves an item for update operation.
   * @see #getItemForUpdate(String)
   */
  public MutableRepositoryItem getItemForUpdate(CompositeKey pId,
                                                String pDescriptorName)
    throws RepositoryException
  {
    if (pId == null) {
      throw new RepositoryException(format("ERR_NULL_ID"));
    }

    GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
    GSAId gid = (pId instanceof GSAId) ?
      (GSAId)pId:
      descriptor.generateGSAId(pId);

    return descriptor.getItemForUpdate(gid);
  }

  /**
   * batch version of {@link #getItemForUpdate(String)}
   */
  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds)
    throws RepositoryException
  {
    return getItemsForUpdate(pIds, getDefaultViewName());
  }

  /**
   * batch version of {@link #getItemForUpdate(String,String)}
   */
  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds,
                                                   String pDescriptorName)
    throws RepositoryException
  {
    if (pIds == null) {
      throw new RepositoryException(format("ERR_NULL_ID"));
    }

    GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
    GSAId[] ids = new GSAId[pIds.length];
    for (int i = 0; i < pIds.length; i++) {
      ids[i] = descriptor.stringToRawId(pIds[i]);
    }

    // This resolves to the CompositeKey[] overload, so missing items are left out of the result
    // rather than returned as null.
    return getItemsForUpdate(ids, pDescriptorName);
  }


  /**
   * batch version of {@link #getItemForUpdate(CompositeKey, String)}
   */
  public MutableRepositoryItem[] getItemsForUpdate(CompositeKey[] pIds,
                                                   String pDescriptorName)
    throws RepositoryException
  {
    if (pIds == null) {
      throw new RepositoryException(format("ERR_NULL_ID"));
    }

    GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
    int numIds = pIds.length;
    List gids = new ArrayList(numIds);
    for (int i = 0; i < pIds.length; i++) {
      if (pIds[i] != null) {
        if (pIds[i] instanceof GSAId) {
          gids.add(pIds[i]);
        }
        else {
          gids.add(descriptor.generateGSAId(pIds[i]));
        }
      }
    }

    // This is the same lookup as getItems, except that the second flag is true and lazy loading is
    // always off.
    Map itemMap = descriptor.getItems(gids, true, true, false);

    List results = new ArrayList(numIds);
    for (int i = 0; i < gids.size(); i++) {
      GSAItem item = (GSAItem)itemMap.get(gids.get(i).toString());
      if (item != null) {
        results.add(item);
      }
    }

    GSAItem[] answer = new GSAItem[results.size()];
    return (GSAItem[]) results.toArray(answer);
  }

  /**
   * creates an item with a newly generated id.
   */
  public MutableRepositoryItem createItem(String pDescriptorName)
    throws RepositoryException
  {
    GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);

    PerformanceMonitor.startOperation("GSA createItem",
                                      pDescriptorName);

    // ensureTransaction returns null when it began a transaction here, or when it could not read
    // or begin one. Only that case is committed in the finally block, so a caller's own
    // transaction is left open.
    Transaction t = ensureTransaction();
    try {
      GSAId id = descriptor.getNewId();
      if (descriptor.isLoggingDebug()) {
        logDebug("createItem(" + pDescriptorName + ") --> " +
                 id);
      }
      GSAItem item = descriptor.createNewItem(id, t);

      // A descriptor with a subtype value writes that value into the subtype property at once,
      // before any caller code sees the item.
      if (descriptor.getSubTypeValue() != null) {
        item.setPropertyValueInCache(descriptor.getSubTypeProperty(),
                                     descriptor.getSubTypeValue());
      }

      // With storeTransientItems false the new item is not registered on the descriptor. It is
      // then reachable only through the returned reference until it is added.
      if (getStoreTransientItems()) {
        descriptor.addTransientItem(item);
      }

      return item;
    }
    finally {
      if (t == null) {
        commitTransaction();
      }

      PerformanceMonitor.endOperation("GSA createItem",
                                      pDescriptorName,
                                      this);
    }
  }


  /**
   * Creates a new transient item with the given id.  If a cached item with that id was removed
   * in the current transaction, that item is revived and returned instead.
   *
   * @see #createItem(CompositeKey,String)
   * @see #addItem(MutableRepositoryItem)
   */
  public MutableRepositoryItem createItem(String pId, String pDescriptorName)
    throws RepositoryException
  {
    GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);

    GSAId id = descriptor.stringToRawId(pId);

    // A removed but still cached item with the same id is revived instead of a second instance
    // being created.
    GSAItem item = findItemToUndelete(descriptor, pId);
    if (item != null) return item;

    return createItem(id, pDescriptorName);
  }

  /**
   * creates an item with a specified composite id
   * @see #createItem(String, String)
   */
  public MutableRepositoryItem createItem(CompositeKey pId,
                                          String pDescriptorName)
    throws RepositoryException
  {
    if (pId == null) {
      throw new RepositoryException(format("ERR_NULL_ID"));
    }

    GSAItemDescriptor descriptor = getValidItemDescriptor(pDescriptorName);
    GSAId gid = (pId instanceof GSAId) ?
      (GSAId)pId:
      descriptor.generateGSAId(pId);

    // The revive check runs before any transaction is begun, so a revived item never begins or
    // commits a transaction here.
    GSAItem undel = findItemToUndelete(descriptor, gid.toString());
    if (undel != null) return undel;

    PerformanceMonitor.startOperation("GSA createItem",
                                      pDescriptorName);

    Transaction t = ensureTransaction();
    try {
      GSAItem item = descriptor.createNewItem(gid, t);
      if (descriptor.isLoggingDebug()) {
        logDebug("createItem(" + pDescriptorName + ") --> " +
                 gid);
      }

      if (descriptor.getSubTypeValue() != null) {
        item.setPropertyValueInCache(descriptor.getSubTypeProperty(),
                                     descriptor.getSubTypeValue());
      }

      if (getStoreTransientItems()) {
        descriptor.addTransientItem(item);
      }

      return item;
    }
    finally {
      if (t == null) {
        commitTransaction();
      }

      PerformanceMonitor.endOperation("GSA createItem",
                                      pDescriptorName,
                                      this);
    }
  }

  /**
   * @see #createItem(String, String)
   */
  protected GSAItem findItemToUndelete(GSAItemDescriptor pDescriptor,
                                       String pId)
    throws RepositoryException
  {
    // Only a cached item can be revived. An id that is not cached at all returns null, so the
    // caller goes on to create a fresh item.
    GSAItem item = pDescriptor.getCachedItem(pId, true);
    if (item != null) {
      ItemTransactionState state = item.lookupItemTransactionState();
      if (state != null && state.isRemoved()) {
        // In case the object was remove and then a createItem was called
        // another object with the same id, however possibly in a different
        // descriptor.  Handle that case by removing extraneous data from
        // the item.
        boolean changedType = (item.getGSAItemDescriptor() != pDescriptor);

        // The removed flag is cleared, then removeCurrentProperties is told whether the type
        // changed. The item is then made transient again and rebound to the requested descriptor,
        // so it behaves like a newly created item of that type.
        state.setRemoved(false);
        if (!changedType) {
          item.removeCurrentProperties(false);
        }
        else {
          item.removeCurrentProperties(true);
        }
        state.setTransient(true);
        item.setTransient(true);
        item.setGSAItemDescriptor(pDescriptor);
        return item;
      }
      else {
        // A cached item with this id that was not removed in the current transaction is live, so
        // creating a second item with the same id is refused.
        throw new RepositoryException(
                    "createItem called with id of valid item: " +
                    pDescriptor.getItemDescriptorName() + ":" + pId);
      }
    }

    return null;
  }


  /**
   * adds a transient GSAItem of the given item descriptor to the repository.
   *
   * @see #createItem(String,String)
   */
  public RepositoryItem addItem(RepositoryItem pItem, String pDescriptorName)
  throws RepositoryException {
    if (pItem == null) {
      throw new RepositoryException(format("ERR_NULL_ITEM"));
    }
    // Only transient items can be added. An already persistent item is rejected before the type
    // check.
    if (!pItem.isTransient()) {
      throw new RepositoryException(format("ERR_ADD_NON_TRANSIENT"));
    }
    GSAItem item = null;
    try {
      item = (GSAItem) pItem;
    } catch (ClassCastException cce) {
      throw new RepositoryException(format("ERR_INVALID_ITEM",pItem.getClass().getName()));
    }

    GSAItemDescriptor desc = getValidItemDescriptor(pDescriptorName);

    // The descriptor must be the very object the item belongs to. Naming a parent or any other
    // related descriptor is rejected.
    if (desc != item.getItemDescriptor()) {
      throw new RepositoryException(format("ERR_INVALID_ITEM_DESCRIPTOR_NAME", pDescriptorName));
    }

    return desc.addItem(item);
  }

  /**
   * Puts a transient item into the item cache and marks it as no longer transient.
   */
  public RepositoryItem addItemToCache(RepositoryItem pItem) throws RepositoryException {
    if (pItem == null) {
      throw new RepositoryException(format("ERR_NULL_ITEM"));
    }

    if (!pItem.isTransient()) {
      throw new RepositoryException(format("ERR_ADD_NON_TRANSIENT"));
    }

    GSAItem item = null;
    try {
      item = (GSAItem) pItem;
    } catch (ClassCastException cce) {
      throw new RepositoryException(format("ERR_INVALID_ITEM",pItem.getClass().getName()));
    }

    GSAItemDescriptor itemDesc = item.getGSAItemDescriptor();
    // The id is read first because the instance putItemInCache returns replaces item below. The
    // transient bookkeeping is then cleared by this id.
    String id = item.getInternalId();

    // May return a duplicate of this item.  Duplicate doesn't matter.
    item = itemDesc.putItemInCache(id,item,null,null);

    // Remove from data structures used to do transient handling.
    itemDesc.removeNullItem(item.getRawRepositoryId());
    itemDesc.removeTransientItem(id);

    // The transient flag is cleared on the instance that is now in the cache, which may not be the
    // one passed in.
    item.setTransient(false);

    return item;
  }

  /**
   * Adds the item through its item descriptor when the transaction commits.
   */
  public RepositoryItem addItemOnCommit(MutableRepositoryItem pItem)
  throws RepositoryException
  {
    if (pItem == null) {
      throw new RepositoryException(format("ERR_NULL_ITEM"));
    }

    // The item's own descriptor handles the deferred add. An item that is not a GSAItem fails with
    // ClassCastException.
    return ((GSAItem)pItem).getGSAItemDescriptor().addItemOnCommit((GSAItem) pItem);
  }

  /**
   * adds a repository item into the repository. The item must be a GSAItem.
   */
  public RepositoryItem addItem(MutableRepositoryItem pItem)
    throws RepositoryException
  {
    if (pItem == null) {
      throw new RepositoryException(format("ERR_NULL_ITEM"));
    }

    return ((GSAItemDescriptor)pItem.getItemDescriptor()).addItem((GSAItem)pItem);
  }

  /**
   * Updates an item in the repository.  The item must be a GSAItem.
   *
   */
  public void updateItem(MutableRepositoryItem pItem)
    throws RepositoryException
  {
    if (pItem == null) {
      throw new RepositoryException(format("ERR_NULL_ITEM"));
    }

    GSAItemDescriptor d = (GSAItemDescriptor) pItem.getItemDescriptor();
    // An item without a descriptor is logged and skipped; the caller gets no error.
    if( d == null ){
      if( isLoggingError() ){
        logError("Item with null item-descriptor encountered in updateItem - skipping this call...");
      }
      return;
    }

    if (pItem instanceof GSAItem) {
      d.updateItem((GSAItem) pItem);
    } else {
      throw new RepositoryException("Attempt to update item not created with this repository: " + pItem.getClass().toString());
    }
  }

  /**
   * removes the item with the given id, using the default item descriptor.
   *
   */
  public void removeItem(String pId)
    throws RepositoryException
  {
    // This uses the default item descriptor, which falls back to the first defined descriptor when
    // none is set.
    removeItem(pId, getDefaultItemDescriptor().getItemDescriptorName());
  }

  /**
   * Removes the specified item from the repository.
   */
  public void removeItem(String pId, String pDescriptorName)
    throws RepositoryException
  {
    if (pId == null) {
      throw new RepositoryException(format("ERR_NULL_ID"));
    }

    GSAItemDescriptor desc = getValidItemDescriptor(pDescriptorName);
    GSAId id = desc.stringToRawId(pId);

    desc.removeItem(id, true);
  }

  /**
   * Removes the specified item from the repository. This method differs from the method with two arguments
   * in that it can throw a <CODE>RepositoryException</CODE> if the item does not exist.
   *
   * @param pId the repository id of the item to remove
   * @param pDescriptorName the name of descriptor for this item
   * @param pCheckForExistent if true, throw a <CODE>RepositoryException</CODE> if the item is not found in the
   * repository.
   * @exception RepositoryException
   * @see #removeItem(String,String)
   */
  public void removeItem(String pId, String pDescriptorName,
                         boolean pCheckForExistent)
    throws RepositoryException
  {
    // Without the existence check this is the plain removal, which does not report a missing item.
    if (! pCheckForExistent) {
      removeItem(pId, pDescriptorName);
      return;
    }
    if (pId == null) {
      throw new RepositoryException(format("ERR_NULL_ID"));
    }

    GSAItemDescriptor desc = getValidItemDescriptor(pDescriptorName);
    GSAId id = desc.stringToRawId(pId);
    GSAItem item = desc.getItem(id, false);  // check that the item exists
    if (item == null) {
      throw new RepositoryException(format("ERR_ITEM_NOT_EXIST", pId, pDescriptorName));
    }
    // Removal goes through the found item's own descriptor. So when the named descriptor returns
    // an item of another descriptor, that other descriptor does the work.
    desc = item.getGSAItemDescriptor();
    desc.removeItem(id, true);
  }

  /**
   * Removes the item with the given composite id from the repository.
   *
   */
  public void removeItem(CompositeKey pId, String pDescriptorName)
    throws RepositoryException
  {
    if (pId == null) {
      throw new RepositoryException(format("ERR_NULL_ID"));
    }

    GSAItemDescriptor desc = getValidItemDescriptor(pDescriptorName);

    GSAId gid = (pId instanceof GSAId) ?
      (GSAId)pId:
      desc.generateGSAId(pId);

    desc.removeItem(gid, true);
  }

  /**
   * Removes an item from the repository. This method differs from the method with two arguments
   * in that it can throw a <CODE>RepositoryException</CODE> if the item does not exist.
   *
   * @param pId the composite id of the item to remove from the repository
   * @param pDescriptorName the name of the item descriptor for this item
   * @param pCheckForExistent if true, throw a <CODE>RepositoryException</CODE> if the item is not found in the
   * repository.
   * @exception RepositoryException
   * @see #removeItem(CompositeKey,String)
   */
  public void removeItem(CompositeKey pId, String pDescriptorName,
                         boolean pCheckForExistent)
    throws RepositoryException
  {
    if (! pCheckForExistent) {
      removeItem(pId, pDescriptorName);
      return;
    }
    if (pId == null) {
      throw new RepositoryException(format("ERR_NULL_ID"));
    }

    GSAItemDescriptor desc = getValidItemDescriptor(pDescriptorName);
    GSAId gid = (pId instanceof GSAId) ?
      (GSAId)pId:
      desc.generateGSAId(pId);

    GSAItem item = desc.getItem(gid, false);  // check that the item exists
    if (item == null) {
      throw new RepositoryException(format("ERR_ITEM_NOT_EXIST", pId.toString(), pDescriptorName));
    }
    // As in the String variant, the found item's own descriptor performs the removal.
    desc = item.getGSAItemDescriptor();
    desc.removeItem(gid, true);
  }

  /**
   * Get a ContentRepositoryItem by path.
   */
  public ContentRepositoryItem getItemByPath(String pPath)
    throws RepositoryException
  {
    for (int i = 0; i < mContentItemDescriptors.length; i++) {
      GSAItemDescriptor d = mContentItemDescriptors[i];
      RepositoryItem item;
      // Only descriptors at the top of a content tree are searched: those with no parent, or whose
      // parent is not content. The first match in array order wins.
      if ( ((d.getParentItemDescriptor() == null) ||!d.getParentDescriptor().isContent()) &&
          ((item = d.getItemByPath(pPath)) != null)
        && item instanceof ContentRepositoryItem) {
        return (ContentRepositoryItem) item;
      }
    }

    return null;
  }

  /**
   * Get ContentRepositoryItems by path.
   */
  public ContentRepositoryItem[] getItemsByPath(String[] pPath)
    throws RepositoryException
  {
    // A null array yields null, whereas getFolders and getFoldersByPath yield an empty array. Each
    // unmatched path leaves a null entry.
    if (pPath == null) return null;
    ContentRepositoryItem[] items = new ContentRepositoryItem[pPath.length];
    for (int i = 0; i < items.length; i++) {
      items[i] = getItemByPath(pPath[i]);
    }

    return items;
  }

  /**
   * Get the ContentRepositoryFolder that represents the root of the content repository.
   */
  public ContentRepositoryFolder getRootFolder()
    throws RepositoryException
  {
    if (mFolderItemDescriptor == null) return null;

    // The root is the folder whose path is the path separator alone, which is "/" by default.
    return (ContentRepositoryFolder) mFolderItemDescriptor.getItemByPath(getPathSeparator());
  }

  /**
   * Get a ContentRepositoryFolder by repositoryId.
   */
  public ContentRepositoryFolder getFolder(String pId)
    throws RepositoryException
  {
    if (mFolderItemDescriptor == null) return null;

    GSAId id = mFolderItemDescriptor.stringToRawId(pId);
    return (ContentRepositoryFolder) mFolderItemDescriptor.getItem(id, false);
  }

  /**
   * Batch version of getFolder.
   * @see #getFolder(String)
   */
  public ContentRepositoryFolder[] getFolders(String[] pIds)
    throws RepositoryException
  {
    // An unset folder descriptor or a null id array gives an empty array. Unknown ids give null
    // entries.
    if ((mFolderItemDescriptor == null) || (pIds == null)) return new ContentRepositoryFolder[0];

    ContentRepositoryFolder[] items = new ContentRepositoryFolder[pIds.length];
    for (int i = 0; i < items.length; i++) {
      items[i] = getFolder(pIds[i]);
    }

    return items;
  }

  /**
   * Get a ContentRepositoryFolder by absolute path.
   */
  public ContentRepositoryFolder getFolderByPath(String pPath)
    throws RepositoryException
  {
    if (mFolderItemDescriptor == null) return null;

    return (ContentRepositoryFolder) mFolderItemDescriptor.getItemByPath(pPath);
  }

  /**
   * Batch version of getFolderByPath().
   * @see #getFolderByPath(String)
   */
  public ContentRepositoryFolder[] getFoldersByPath(String[] pPath)
    throws RepositoryException
  {
    if ((mFolderItemDescriptor == null) || (pPath == null)) return new ContentRepositoryFolder[0];

    ContentRepositoryFolder[] items = new ContentRepositoryFolder[pPath.length];
    for (int i = 0; i < items.length; i++) {
      items[i] = getFolderByPath(pPath[i]);
    }

    return items;
  }

  /**
   * Generates the drop and create SQL for the database schema, printing it to pOut if given.
   * This does not affect any data in the repository.
   *
   */
  public String outputSQL(PrintWriter pOut, String pDatabaseName)
    throws RepositoryException
  {
    // A null database name means the current database, which may open a connection to read the
    // product name.
    if (pDatabaseName == null)
      pDatabaseName = getDatabaseName();

    String[] descriptorNames = getItemDescriptorNames();
    OutputSQLContext sqlContext = new OutputSQLContext(pOut);
    StringBuffer buffer = new StringBuffer();
    DatabaseTableInfo dti = getDatabaseTableInfo(pDatabaseName);
    int length = descriptorNames.length;
    GSAItemDescriptor[] itemDescriptors = new GSAItemDescriptor[length];

    for (int i = 0; i < length; i++)
      itemDescriptors[i] = (GSAItemDescriptor)getItemDescriptor(descriptorNames[i]);

    // Sorting fixes the order of the schema. Creates are emitted in sorted order and drops in
    // reverse, so a table created first is dropped last.
    itemDescriptors = sortItemDescriptorsForOutput(itemDescriptors);

    if (itemDescriptors.length != 0) {
      for (int i = length - 1; i >= 0; i--)
        buffer.append(itemDescriptors[i].generateDropSQL(sqlContext, dti));

      // Context gathered while generating drop statements is cleared, so the create pass starts
      // from nothing.
      sqlContext.clear();

      for (int i = 0; i < length; i++)
        buffer.append(itemDescriptors[i].generateSQL(sqlContext, dti));
    }

    // With a null writer the SQL is carried only by the returned string; generateSQL relies on
    // this.
    if (pOut != null) {
      pOut.print(buffer);
      pOut.flush();
    }
    return buffer.toString();
  }

  /**
   * Returns the SQL for the database schema without printing it.
   *
   */
  public String generateSQL()
    throws RepositoryException
  {
    return outputSQL(null, null);
  }

  //
  //
  // Outer Join Support
  //
  //

  String mOuterJoinSupport;

  public static final String OJ_SUPPORT_SQL92 = "sql92";
  public static final String OJ_SUPPORT_JDBC = "jdbc";
  public static final String OJ_SUPPORT_PLUS_EQUALS = "plus-equals";
  public static final String OJ_SUPPORT_STAR_EQUALS = "star-equals";
  public static final String OJ_SUPPORT_INFORMIX = "informix";
  public static final String OJ_SUPPORT_NONE = "none";

  /**
   * outer join support for the database. If not set, it is derived from the database name.
   */
  public void setOuterJoinSupport(String pOuterJoinSupport)
  {
    // A null argument throws NullPointerException here. An unknown value is reported on standard
    // error and ignored, so the previous setting is kept.
    if (!(pOuterJoinSupport.equals(OJ_SUPPORT_JDBC)
          || pOuterJoinSupport.equals(OJ_SUPPORT_PLUS_EQUALS)
          || pOuterJoinSupport.equals(OJ_SUPPORT_STAR_EQUALS)
          || pOuterJoinSupport.equals(OJ_SUPPORT_SQL92)
          || pOuterJoinSupport.equals(OJ_SUPPORT_INFORMIX)
          || pOuterJoinSupport.equals(OJ_SUPPORT_NONE)))
    {
      System.err.println("invalid type specified for property: outerJoinSupport");
      return;
    }

    mOuterJoinSupport = pOuterJoinSupport;
  }

  /**
   * Returns the outer join support type to use for generating SQL for the queries.
   * This is either set explicitly via the outerJoinSupport property, or sniffed from
   * the name of the database, or "none".
   *
   * @see #setOuterJoinSupport(String)
   */
  public String getOuterJoinSupport()
  {
    // The value is computed on first use, which can open a connection to read the database name
    // and version.
    if (mOuterJoinSupport == null)
      initOuterJoinSupport();
    return mOuterJoinSupport;
  }

  /**
   * Guess an appropriate mOuterJoinSupport setting depending on
   * what DBMS we seem to be talking with.
   */
  private void initOuterJoinSupport()
  {
    String databaseName = getDatabaseName();

    // An exact match on the product name comes first; otherwise each key is searched for inside
    // the lower-cased name. Keys containing capitals, such as "MySQL", can only match exactly.
    // When several keys match, HashMap iteration order decides which one wins.
    String outerJoinType = (String)sOuterJoinMap.get(databaseName);
    if (outerJoinType == null) {
      databaseName = databaseName.toLowerCase();
      Iterator iter = sOuterJoinMap.keySet().iterator();
      while (iter.hasNext()) {
        String key = (String)iter.next();
        if (databaseName.indexOf(key) != -1) {
          outerJoinType = (String)sOuterJoinMap.get(key);

          // If oracle, we also check the version to decide what to do..
          if (key.toLowerCase().equals("oracle")) {
            // A version string starting with "oracle8i" gets plus-equals, and one starting with
            // "oracle9i" gets sql92. Any other version keeps the value from the map.
            String databaseVersion = getDatabaseVersion();
            if (databaseVersion != null) {
              databaseVersion = databaseVersion.toLowerCase();
              if (databaseVersion.startsWith("oracle8i"))
                outerJoinType = "plus-equals";
              else if (databaseVersion.startsWith("oracle9i"))
                outerJoinType = "sql92";
            }
          }

          break;
        }
      }
    }

    // The fallback "none" is stored, so the warning is logged once and later calls do not look
    // again.
    if (outerJoinType == null) {
      mOuterJoinSupport = "none";
      if (isLoggingWarning())
        logWarning("unable to determine outer join support for database type: " + getDatabaseName() +
                   ". Please specify type with property: outerJoinSupport");
    }
    else {
      mOuterJoinSupport = outerJoinType;
      if (isLoggingDebug())
        logDebug("defaulting property: outerJoinSupport to value: " + mOuterJoinSupport );
    }
  }

  //
  //
  // Wildcard Escape Support
  //
  //


  // Set to false if the database doesn't support wildcard escapes.
  // This is set automatically at startup time.
  boolean mEscapeWildcards = true;
  public void setEscapeWildcards(boolean pEscapeWildcards) { mEscapeWildcards = pEscapeWildcards; }
  public boolean getEscapeWildcards() { return mEscapeWildcards; }
  public boolean isEscapeWildcards() { return mEscapeWildcards; }

  // The character that will be used to escape wildcards.
  char mWildcardEscapeCharacter = '\\';
  public void setWildcardEscapeCharacter(char pWildcardEscapeCharacter) { mWildcardEscapeCharacter = pWildcardEscapeCharacter; }
  public char getWildcardEscapeCharacter() { return mWildcardEscapeCharacter; }

  //
  //
  // Misc Properties
  //
  //

  /**
   * The path separator of the content repository.  Defaults to "/"
   */
  String mPathSeparator = "/";
  public void setPathSeparator(String pPathSeparator)
  {
    // Null and anything longer than one character are rejected; the empty string passes this
    // check.
    if( (pPathSeparator == null) || (pPathSeparator.length() > 1)
      ) {
      throw new IllegalArgumentException("Invalid path separator: " + pPathSeparator);
    }

    mPathSeparator = pPathSeparator;
  }

  public String getPathSeparator()
  {
    return mPathSeparator;
  }


  /**
   * Defaults to true.  If true, column info is loaded at startup time.  This allows
   * connection failure to be noticed more easily.
   */
  boolean mLoadColumnInfosAtStartup = true;
  public void setLoadColumnInfosAtStartup(boolean pLoadColumnInfosAtStartup) { mLoadColumnInfosAtStartup = pLoadColumnInfosAtStartup; }
  public boolean isLoadColumnInfosAtStartup() { return mLoadColumnInfosAtStartup; }

  /**
   * Defaults to true.
   * If true and loadColumnInfosAtStartup is true, the column infos are loaded in a separate thread,
   * so startup does not wait for the DataSource.
   */
  boolean mLoadColumnInfosInSeparateThread = true;
  public void setLoadColumnInfosInSeparateThread(boolean pLoadColumnInfosInSeparateThread) { mLoadColumnInfosInSeparateThread = pLoadColumnInfosInSeparateThread; }
  public boolean isLoadColumnInfosInSeparateThread() { return mLoadColumnInfosInSeparateThread; }

  //
  //
  // Content Repository Properties
  //
  //
  GSAItemDescriptor[] mContentItemDescriptors = new GSAItemDescriptor[0];

  /**
   * Set the content descriptors.
   */
  public void setContentItemDescriptors(GSAItemDescriptor[] pContentItemDescriptors)
  {
    mContentItemDescriptors = pContentItemDescriptors;
  }

  /**
   * Return a list of all descriptors that are the top of content trees.
   */
  public GSAItemDescriptor[] getContentItemDescriptors()
  {
    return mContentItemDescriptors;
  }

  /**
   * Add a new content item descriptor.
   */
  public synchronized void addContentItemDescriptor(GSAItemDescriptor pNewDesc)
  {
    // A new array is built and swapped in whole, so a reader iterating the previous array, such as
    // getItemByPath, never sees it change. Synchronization only orders concurrent adders.
    GSAItemDescriptor[] nv = new GSAItemDescriptor[mContentItemDescriptors.length + 1];
    for (int i = 0; i < mContentItemDescriptors.length; i++) {
      nv[i] = mContentItemDescriptors[i];
    }
    nv[mContentItemDescriptors.length] = pNewDesc;
    mContentItemDescriptors = nv;
  }

  ContentRootPathProvider mContentRootPathProvider;
  /**
   * Set the provider for per-user content paths.
   */
  public void setContentRootPathProvider(ContentRootPathProvider pContentRootPathProvider)
  {
    mContentRootPathProvider = pContentRootPathProvider;
  }
  /**
   * Get the provider for per-user content paths.
   */
  public ContentRootPathProvider getContentRootPathProvider()
  {
    return mContentRootPathProvider;
  }

  // item descriptor of the content folders
  GSAItemDescriptor mFolderItemDescriptor;
  public void setFolderItemDescriptor (GSAItemDescriptor pFolderItemDescriptor) { mFolderItemDescriptor = pFolderItemDescriptor; }
  public GSAItemDescriptor getFolderItemDescriptor () { return mFolderItemDescriptor; }

  GSARepository mSubscriberRepository;
  GSAItemDescriptor mSubscriberItemDescriptor;
  public void setSubscriberRepository(GSARepository pSubscriberRepository)
  {
    mSubscriberRepository = pSubscriberRepository;
  }

  /**
   * Get the repository used for recording subscriptions.  If you don't set this then
   * "/atg/dynamo/service/jdbc/SQLRepository" is used.
   */
  public GSARepository getSubscriberRepository()
  {
    if (mSubscriberRepository == null) {
      // The repository is resolved once, and the result, or this repository as the fallback, is
      // kept for all later calls.
      mSubscriberRepository = (GSARepository) resolveName("/atg/dynamo/service/jdbc/SQLRepository");
      if (mSubscriberRepository == null) {
        // Fall back to this repository.
        mSubscriberRepository = this;
        if (isLoggingError()) logError("Unable to find the default subscriber repository: " +
                                       "/atg/dynamo/service/jdbc/SQLRepository. " +
                                       " You should configure all repositories in the cluster ought to" +
                                       " use the have the same subscribeRepository property value.");
      }
      else if (mSubscriberRepository instanceof AOPObject) {
        // A proxied component is unwrapped to its target, so the identity comparisons with this in
        // the subscriber descriptor accessors see the actual repository.
        mSubscriberRepository = (GSARepository)((AOPObject)mSubscriberRepository).getInvocationHandler().getTarget();
      }
    }
    return mSubscriberRepository;
  }

  /**
   * The subscriber item descriptor is kept on the subscriber repository.
   */
  void setSubscriberItemDescriptor(GSAItemDescriptor pSubscriberItemDescriptor)
  {
    // Only the subscriber repository stores the descriptor. Every other repository forwards to it,
    // so all of them share one value.
    if (getSubscriberRepository() != this) {
      getSubscriberRepository().setSubscriberItemDescriptor(pSubscriberItemDescriptor);
    }
    else
      mSubscriberItemDescriptor = pSubscriberItemDescriptor;
  }

  GSAItemDescriptor getSubscriberItemDescriptor()
  {
    if (getSubscriberRepository() != this) {
      return getSubscriberRepository().getSubscriberItemDescriptor();
    }
    else
      return mSubscriberItemDescriptor;
  }

  /**
   * Whether to compute the checksum and length of data.  Defaults to true.
   *
   */
  boolean mComputeChecksumAndLength = true;
  public void setComputeChecksumAndLength(boolean pComputeChecksumAndLength) { mComputeChecksumAndLength = pComputeChecksumAndLength; }
  public boolean getComputeChecksumAndLength() { return mComputeChecksumAndLength; }

  /**
   * Create an admin servlet for this repository.
   */
  protected Servlet createAdminServlet()
  {
    return new GSAAdminServlet(this, this, getNucleus(), getTransactionManager());
  }

  /**
   * Set the default ItemDescriptor and ViewName.
   */
  GSAItemDescriptor mDefaultItemDescriptor;
  public void setDefaultItemDescriptor(GSAItemDescriptor pDefaultItemDescriptor)
  {
    mDefaultItemDescriptor = pDefaultItemDescriptor;
    // The default view name is kept in step with the descriptor. Setting null leaves the previous
    // view name in place.
    if (pDefaultItemDescriptor != null) {
      setDefaultViewName(pDefaultItemDescriptor.getItemDescriptorName());
    }
  }

  /**
   * Returns the default item descriptor, that determines what item descriptor is
   * used if no view is given.  You can explicitly set this property, otherwise
   * the first descriptor is used.
   */
  public GSAItemDescriptor getDefaultItemDescriptor()
  {
    if (mDefaultItemDescriptor == null) {
      // Without an explicit setting, the first name from getItemDescriptorNames is used, so that
      // order decides the default. A lookup failure yields null instead of an exception.
      String[] names = getItemDescriptorNames();
      if( names == null || names.length == 0 )
        return null;
      try {
        return getValidItemDescriptor(names[0]);
      }
      catch (RepositoryException exc) {
        // ignore.
        return null;
      }
    }
    else {
      return mDefaultItemDescriptor;
    }
  }

  /**
   * get XMLFile configuration info.
   */
  XMLFile[] mDefinitionFiles;
  public void setDefinitionFiles(XMLFile[] pDefinitionFiles)
  {
    mDefinitionFiles = pDefinitionFiles;
    // the new files have to be parsed again
    setParsedFirstPass(false);
  }

  public XMLFile[] getDefinitionFiles()
  {
    return mDefinitionFiles;
  }

  protected XMLToolsFactory mXMLToolsFactory;
  public void setXMLToolsFactory(XMLToolsFactory pXMLToolsFactory)
  {
    mXMLToolsFactory = pXMLToolsFactory;
  }

  /**
   * Get a configured XMLToolsFactory.
   */
  public XMLToolsFactory getXMLToolsFactory()
  {
    return mXMLToolsFactory;
  }

  /**
   * lazily creates an XMLToDOMParser.
   */
  XMLToDOMParser mXMLToDOMParser;
  public XMLToDOMParser getXMLToDOMParser()
  {
    // The parser is created once from the configured factory and reused, so the factory must be
    // set before the first call.
    if (mXMLToDOMParser == null ) {
      mXMLToDOMParser = mXMLToolsFactory.createXMLToDOMParser();
      mXMLToDOMParser.setEntityResolver(new XMLFileEntityResolver());
    }

    return mXMLToDOMParser;
  }

  /**
   * if true then newly created items are added to the item descriptor's transient items. default is true.
   */
  boolean mStoreTransientItems = true;
  public void setStoreTransientItems(boolean pStoreTransientItems) { mStoreTransientItems = pStoreTransientItems; }
  public boolean getStoreTransientItems() { return mStoreTransientItems; }

  /**
   * additional property descriptor classes; they are loaded when set.
   */
  Class[] mUserPropertyDescriptors;
  public void setUserPropertyDescriptors(Class[] pUserPropertyDescriptors)
  {
    mUserPropertyDescriptors = pUserPropertyDescriptors;

    // Preload the classes.
    if (mUserPropertyDescriptors != null) {
      // Class.forName with initialize set to true runs each class's static initializer now.
      // Because the loop sits inside the try, a ClassNotFoundException skips every class after the
      // failing one.
      try {
        for (int i = 0; i < mUserPropertyDescriptors.length; i++) {
          Class cl = mUserPropertyDescriptors[i];
          Class.forName(cl.getName(), true, cl.getClassLoader());
        }
      }
      catch (ClassNotFoundException exc) {
        // ignore.
      }
    }
  }

  public Class[] getUserPropertyDescriptors()
  {
    return mUserPropertyDescriptors;
  }

  /**
   * set DataSource when doing DB operations.
   */
  DataSource mDataSource;
  public void setDataSource(DataSource pDataSource)
  {
    mDataSource = pDataSource;
  }

  public DataSource getDataSource()
  {
    return mDataSource;
  }

  /**
   * if true then restore cache on restart. defaults to false.
   */
  boolean mRestoreCacheOnRestart = false;
  public void setRestoreCacheOnRestart(boolean pRestoreCacheOnRestart) { mRestoreCacheOnRestart = pRestoreCacheOnRestart; }
  public boolean getRestoreCacheOnRestart() { return mRestoreCacheOnRestart; }

  /**
   * the file to save and restore to via {@link #writeCacheForRestore()} and {@link #restoreCache()}.
   */
  File mCacheRestoreFile;
  public void setCacheRestoreFile(File pCacheRestoreFile) { mCacheRestoreFile = pCacheRestoreFile; }
  public File getCacheRestoreFile() { return mCacheRestoreFile; }


  /**
   * Determines if we disable on-startup the item caches for all item descriptors.
   * @see #setDisableQueryCachesAtStartup
   */
  boolean mDisableItemCachesAtStartup = false;

  public void setDisableItemCachesAtStartup(boolean pDisableItemCachesAtStartup) {
    mDisableItemCachesAtStartup = pDisableItemCachesAtStartup;
  }

  public boolean getDisableItemCachesAtStartup() {
    return mDisableItemCachesAtStartup;
  }
  /**
   * Determines if we disable on-startup the query caches for all item descriptors.
   * @see #setDisableItemCachesAtStartup
   */
  protected boolean mDisableQueryCachesAtStartup = false;
  public void setDisableQueryCachesAtStartup(boolean pDisableQueryCachesAtStartup) { mDisableQueryCachesAtStartup = pDisableQueryCachesAtStartup; }
  public boolean getDisableQueryCachesAtStartup() {    return mDisableQueryCachesAtStartup; }


  /**
   * determines if a local transaction mode is used while loading column infos.  This defaults to
   * true.
   */
  boolean mLocalTransactionModeInitialization = true;
  public void setLocalTransactionModeInitialization(boolean pLocalTransactionModeInitialization) {
    mLocalTransactionModeInitialization = pLocalTransactionModeInitialization;
  }
  public boolean getLocalTransactionModeInitialization() {
    return mLocalTransactionModeInitialization;
  }
  public boolean isLocalTransactionModeInitialization() {
    return mLocalTransactionModeInitialization;
  }

  /**
   * the auto commit mode set on the connection while loading column infos. This defaults to true.
   */
  boolean mAutoCommitInitialization = true;
  public void setAutoCommitInitialization(boolean pAutoCommitInitialization) {
    mAutoCommitInitialization = pAutoCommitInitialization;
  }
  public boolean getAutoCommitInitialization() {
    return mAutoCommitInitialization;
  }
  public boolean isAutoCommitInitialization() {
    return mAutoCommitInitialization;
  }

  /**
   * determines if the auto commit mode of the connection is set while loading column infos
   * in local transaction mode.  This defaults to false.
   */
  boolean mSetAutoCommit = false;
  public void setSetAutoCommit(boolean pSetAutoCommit) {
    mSetAutoCommit = pSetAutoCommit;
  }
  public boolean getSetAutoCommit() {
    return mSetAutoCommit;
  }
  public boolean isSetAutoCommit() {
    return mSetAutoCommit;
  }

  /**
   * whether transactions are used for cached reads.  This defaults to false.
   */
  boolean mUseTransactionsForCachedReads = false;
  public void setUseTransactionsForCachedReads(boolean pUseTransactionsForCachedReads) {
    mUseTransactionsForCachedReads = pUseTransactionsForCachedReads;
  }
  public boolean getUseTransactionsForCachedReads() {
    return mUseTransactionsForCachedReads;
  }

  /**
   * The schema pattern used when reading database meta data.  The default is null meaning
   * no particular schema is selected.
   */
  String mMetaDataSchemaPattern = null;
  public void setMetaDataSchemaPattern(String pMetaDataSchemaPattern) { mMetaDataSchemaPattern = pMetaDataSchemaPattern; }
  public String getMetaDataSchemaPattern() { return mMetaDataSchemaPattern; }

  /**
   * The catalog name used when reading database meta data.
   */
  String mMetaDataCatalogName;
  public void setMetaDataCatalogName(String pMetaDataCatalogName) { mMetaDataCatalogName = pMetaDataCatalogName; }
  public String getMetaDataCatalogName() { return mMetaDataCatalogName; }

  /**
   * the array of safe sql type names for this database.  Defaults to null.
   */
  String[] mSafeSQLTypes = null;
  public void setSafeSQLTypes(String[] pSafeSQLTypes){ mSafeSQLTypes=pSafeSQLTypes; }
  public String[] getSafeSQLTypes(){ return mSafeSQLTypes; }

  /**
   * Cached JDBC types of the table columns, keyed by "table.property".
   */
  boolean mSchemaInfoCacheLoaded = false;
  Properties mSchemaInfoCache;
  Properties getSchemaInfoCache()
  {
    if (!mSchemaInfoCacheLoaded) {
      // The loaded flag is set before reading, so a missing or unreadable file is never tried
      // again and the method keeps returning null.
      mSchemaInfoCacheLoaded = true;
      File f = getSchemaInfoCacheFile();
      InputStream inStr = null;
      try {
        // With no file the cache stays null. loadColumnInfos treats that as the cue to write one
        // when updateSchemaInfoCache is true.
        if (f.exists()) {
          mSchemaInfoCache = new Properties();
          inStr = new FileInputStream(getSchemaInfoCacheFile());
          mSchemaInfoCache.load(inStr);
        }
      }
      catch (IOException exc) {
        if (isLoggingWarning()) logWarning("Unable to read schema info cache file: " + f + ": " + exc);
        mSchemaInfoCache = null;
      }
      finally {
        if (inStr != null) { try { inStr.close(); }catch (IOException e) {} }
      }
    }
    return mSchemaInfoCache;
  }
  void invalidateSchemaInfoCache()
  {
    // This deletes the file but leaves the loaded flag set, so the cache is not read from disk
    // again in this run.
    getSchemaInfoCacheFile().delete();
    mSchemaInfoCache = null;
  }
  File getSchemaInfoCacheFile()
  {
    String dh = DynamoEnv.getProperty("atg.dynamo.home");
    // Example: repository name Foo gives data/schemaInfoCache/Foo.properties under
    // atg.dynamo.home, or relative to the working directory when that property is unset.
    String file = "data"+File.separator+"schemaInfoCache"+File.separator+getRepositoryName()+".properties";
    if (dh != null) {
      return new File(dh, file);
    }
    else {
      return new File(file);
    }
  }
  void saveSchemaInfoCache()
  {
    File f = getSchemaInfoCacheFile();
    // The old file is removed before anything is gathered, so a save abandoned below leaves no
    // file at all.
    if (f.canWrite()) f.delete();
    Properties p = new Properties();
    // Get all the combinations from all descriptors.
    String[] descNames = getItemDescriptorNames();
    if (descNames== null) {
      return;
    }
    for (int i = 0; i < descNames.length; i++) {
        try {
          GSAItemDescriptor d = getValidItemDescriptor(descNames[i]);
          Table[] tables = d.getTables();
          for (int j = 0; j < tables.length; j++) {
            GSAPropertyDescriptor[] pds = tables[j].getPropertyDescriptors();
            if (pds == null) continue;
            for (int k = 0; k < pds.length; k++) {
              // If any property's JDBC types are still unknown, the whole save is abandoned. The
              // file is therefore either complete or absent.
              if (pds[k].isJDBCTypesKnown()) {
                // Each entry is table.property mapped to that property's type codes joined by
                // commas. For example, types {12, 4} on property name of table t are written as
                // t.name=12,4.
                int[] types = pds[k].getJDBCTypes();
                StringBuffer sb = new StringBuffer(20);
                for (int l = 0; l < types.length; l++) {
                  sb.append(types[l]);
                  if (l != types.length-1) sb.append(",");
                }
                p.setProperty(tables[j].getName()+"."+pds[k].getName(),
                              sb.toString());
              }
              else return;  // Unless all jdbc types are known, then shouldn't be saving
            }
          }
        }
        catch (RepositoryException re) {
          // A descriptor lookup failure also abandons the save.
          return;
        }
    }
    try
    {
      // This creates the data/schemaInfoCache directory on the first save.
      f.getParentFile().mkdirs();
      OutputStream outStr = new FileOutputStream(f);
      p.save(outStr, "# SchemaInfoCache - auto generated");
      outStr.close();
    }
    catch (IOException exc) {
      if (isLoggingError()) logError("Unable to save the schema info cache to file: " + f + ": " + exc);
    }
  }

  /**
   * Whether to write the schema info cache file after loading column infos.
   */
  boolean mUpdateSchemaInfoCache = false;
  public void setUpdateSchemaInfoCache(boolean pUpdateSchemaInfoCache) { mUpdateSchemaInfoCache = pUpdateSchemaInfoCache; }
  public boolean getUpdateSchemaInfoCache() { return mUpdateSchemaInfoCache; }


  /**
   * ID generator - the atg.service.idgen.IdGenerator to use for repository ids.
   */
  IdGenerator mIdGenerator;
  public void setIdGenerator(IdGenerator pIdGenerator) { mIdGenerator = pIdGenerator; }
  public IdGenerator getIdGenerator() { return mIdGenerator; }

  /**
   * the ClientLockManager.
   */
  ClientLockManager mLockManager;

  /**
   * sets the lock manager and registers this repository as its lock ownership listener.
   * @see #setLockTimeout(long)
   */
  public void setLockManager(ClientLockManager pLockManager)
  {
    mLockManager = pLockManager;
    // Registering lets the repository hear about released locks and invalidate the matching cached
    // items; see readOwnershipReleased.
    if (pLockManager != null)
      pLockManager.addLockOwnershipListener(this);
  }
  public ClientLockManager getLockManager()
  {
    if (mLockManager == null) {
      // A default manager is created and started on first use when none is configured, and this
      // repository listens on it for lock ownership changes.
      mLockManager = createDefaultLockManager();
      mLockManager.addLockOwnershipListener(this);
    }
    return mLockManager;
  }

  /**
   * Lock timeout in millis.  Defaults to zero.
   */
  long mLockTimeout = 0L;
  public void setLockTimeout(long pLockTimeout) { mLockTimeout = pLockTimeout; }
  public long getLockTimeout() { return mLockTimeout; }

  //
  //
  // Start logging code
  //
  //

  /**
   * Also updates the loggingDebug dependent settings.  @see atg.nucleus.logging.LoggingEnabledService#setDebugLevel(int)
   */
  public void setDebugLevel(int pDebugLevel)
  {
    super.setDebugLevel(pDebugLevel);
    setLoggingDebug(isLoggingDebug());
  }

  /**
   * Overridden only for doc.  @see atg.nucleus.logging.LoggingEnabledService#isLoggingDebug()
   */
  public boolean isLoggingDebug()
  {
    return super.isLoggingDebug();
  }

  boolean mLogNullableTimestampWarning = false;
  /**
   * Whether to log warnings about nullable timestamp properties.  Only effective when
   * loggingWarning is true.
   */
  public boolean isLogNullableTimestampWarning() { return isLoggingWarning() && mLogNullableTimestampWarning; }
  public void setLogNullableTimestampWarning( boolean pLogNullableTimestampWarning ) {
    mLogNullableTimestampWarning = pLogNullableTimestampWarning;
  }

  /**
   * Set configureable aspects of associated components when debugging is enabled.
   */
  public void setLoggingDebug(boolean pLoggingDebug) {
    // Nothing to do if unchanged.
    if (isLoggingDebug() == pLoggingDebug) return;

    super.setLoggingDebug(pLoggingDebug);
    Object truthVal = isLoggingDebug() ? Boolean.TRUE : Boolean.FALSE;
    // Debug level 6 or more also switches loggingDebug on the transaction manager, and level 10 or
    // more also switches SQL logging on the DataSource. Components without those properties are
    // left alone.
    if (getDebugLevel() >= 6) {
      TransactionManager tmgr = getTransactionManager();
      if (tmgr != null) {
        try {
          DynamicBeans.setPropertyValue(tmgr, "loggingDebug", truthVal);
        }
        catch (PropertyNotFoundException pnfe) {
          if (isLoggingDebug()) logDebug("tran mgr does not have loggingDebug property");
        }
      }
    }

    if (getDebugLevel() >= 10) {
      DataSource ds = getDataSource();
      if (ds != null) {
        try {
          DynamicBeans.setPropertyValue(ds, "loggingSQLInfo", truthVal);
          DynamicBeans.setPropertyValue(ds, "loggingSQLDebug", truthVal);
        }
        catch (PropertyNotFoundException pnfe) {
          if (isLoggingDebug()) logDebug("DataSource does not have debug properties");
        }
      }
    }
  }
  //
  //
  // end of logging code
  //
  //

  PreparedStatementPutter mPreparedStatementPutter = null;
  public void setPreparedStatementPutter(PreparedStatementPutter pPreparedStatementPutter) {
    mPreparedStatementPutter = pPreparedStatementPutter;
  }

  /**
   * Lazily create a PreparedStatementPutter for putting properties on a prepared statement.
   * This always returns the same object to save memory.
   */
  public PreparedStatementPutter getPreparedStatementPutter() {
    if (mPreparedStatementPutter == null) {
      // The putter captures the five useSet* flags when it is built. Changing a flag later has no
      // effect until the putter is reset to null, as initialize and doStartService do.
      mPreparedStatementPutter = new PreparedStatementPutter(getUseSetObject(),
                                                             getUseSetBinaryStream(),
                                                             getUseSetAsciiStream(),
                                                             getUseSetUnicodeStream(),
                                                             getUseSetCharacterStream());
    }
    return mPreparedStatementPutter;
  }

  //
  // Property setting and putter properties.
  //

  boolean mUseSetObject = false;
  /**
   * Controls how the item property values are put onto a prepared statement.
   * See {@link PreparedStatementPutter} for details how this is used.
   **/
  public void setUseSetObject(boolean pUseSetObject) { mUseSetObject = pUseSetObject; }
  public boolean getUseSetObject() { return mUseSetObject; }
  public boolean isUseSetObject() { return mUseSetObject; }

  /**
   * See {@link PreparedStatementPutter} for details how this is used.
   */
  boolean mUseSetBinaryStream = true;
  public void setUseSetBinaryStream(boolean pUseSetBinaryStream) { mUseSetBinaryStream = pUseSetBinaryStream; }
  public boolean getUseSetBinaryStream() { return mUseSetBinaryStream; }
  public boolean isUseSetBinaryStream() { return mUseSetBinaryStream; }

  /**
   * See {@link PreparedStatementPutter} for details how this is used.
   */
  boolean mUseSetAsciiStream = true;
  public void setUseSetAsciiStream(boolean pUseSetAsciiStream) { mUseSetAsciiStream = pUseSetAsciiStream; }
  public boolean getUseSetAsciiStream() { return mUseSetAsciiStream; }
  public boolean isUseSetAsciiStream() { return mUseSetAsciiStream; }

  /**
   * See {@link PreparedStatementPutter} for details how this is used.
   */
  boolean mUseSetUnicodeStream = false;
  public void setUseSetUnicodeStream(boolean pUseSetUnicodeStream) { mUseSetUnicodeStream = pUseSetUnicodeStream; }
  public boolean getUseSetUnicodeStream() { return mUseSetUnicodeStream; }
  public boolean isUseSetUnicodeStream() { return mUseSetUnicodeStream; }

  /**
   * See {@link PreparedStatementPutter} for details how this is used.
   */
  boolean mUseSetCharacterStream = false;
  public void setUseSetCharacterStream(boolean pUseSetCharacterStream) { mUseSetCharacterStream = pUseSetCharacterStream; }
  public boolean getUseSetCharacterStream() { return mUseSetCharacterStream; }
  public boolean isUseSetCharacterStream() { return mUseSetCharacterStream; }
  
  // Determine wether DISTINCT should be used when performing "includes" queries.
  private boolean mUseDistinctForIncludesQueries = true;
  public void setUseDistinctForIncludesQueries(boolean pUseDistinctForIncludesQueries) {mUseDistinctForIncludesQueries = pUseDistinctForIncludesQueries;}
  public boolean getUseDistinctForIncludesQueries() {return mUseDistinctForIncludesQueries; }

  // Determine wether DISTINCT should be used when performing "includesAny" queries.
  private boolean mUseDistinctForIncludesAnyQueries = true;
  public void setUseDistinctForIncludesAnyQueries(boolean pUseDistinctForIncludesAnyQueries) {mUseDistinctForIncludesAnyQueries = pUseDistinctForIncludesAnyQueries;}
  public boolean getUseDistinctForIncludesAnyQueries() {return mUseDistinctForIncludesAnyQueries; }

  // Determine wether DISTINCT should be used when performing "includes item" queries.
  private boolean mUseDistinctForIncludesItemQueries = true;
  public void setUseDistinctForIncludesItemQueries(boolean pUseDistinctForIncludesItemQueries) {mUseDistinctForIncludesItemQueries = pUseDistinctForIncludesItemQueries;}
  public boolean getUseDistinctForIncludesItemQueries() {return mUseDistinctForIncludesItemQueries; }
  //
  // Start dynamic item descriptor access code below...
  //

  /**
   * Maps alias names to item descriptor names.
   */
  Properties mItemDescriptorAliases = new Properties();
  public void setItemDescriptorAliases (Properties pItemDescriptorAliases) { mItemDescriptorAliases = pItemDescriptorAliases; }
  public Properties getItemDescriptorAliases () { return mItemDescriptorAliases; }

  /**
   * Returns the ItemDescriptor associated with the name, or null if none.
   * @param   pName   the name or alias of the descriptor.
   */
  public RepositoryItemDescriptor getItemDescriptor(String pName)
    throws RepositoryException
  {
    if( pName == null )
      return null;

    // The first parse pass runs lazily on the first lookup, so descriptors exist even before
    // doStartService reads the files fully.
    if (getParsedFirstPass() == false) {
      parseFirstPass();
    }

    RepositoryItemDescriptor id = super.getItemDescriptor(pName);
    if (id == null) {
      // Aliases are resolved recursively. An alias mapping a name to itself is ignored, so the
      // lookup returns null instead of recursing.
      String alias = mItemDescriptorAliases.getProperty(pName);
      if (alias != null && !alias.equals(pName))
        id = getItemDescriptor(alias);
    }
    return id;
  }

  /**
   * Returns the ItemDescriptor associated with rid, or null if none.
   */
  public RepositoryItemDescriptor getItemDescriptor(RepositoryItemDescriptor pDesc)
    throws RepositoryException
  {
    return getItemDescriptor( pDesc.getItemDescriptorName() );
  }

  /**
   * Returns the view with the given name, falling back to an item descriptor alias.
   */
  public RepositoryView getView(String pName)
    throws RepositoryException
  {
    RepositoryView view = super.getView(pName);
    if (view == null) {
      String alias = mItemDescriptorAliases.getProperty(pName);
      if (alias != null && !alias.equals(pName)) {
        view = getView(alias);
      }
    }
    return view;
  }


  //
  // Database table related operations.
  //

  /**
   * This can be set to false to disable queries to the database.  Defaults to true.
   */
  boolean mUseDatabaseQueries = true;
  public void setUseDatabaseQueries(boolean pUseDatabaseQueries) { mUseDatabaseQueries = pUseDatabaseQueries; }
  public boolean getUseDatabaseQueries() { return mUseDatabaseQueries; }

  boolean mLocaleSensitiveSorting = false;
  /**
   * Whether string sorting is locale sensitive.  Defaults to false.
   */
  public void setLocaleSensitiveSorting(boolean pLocaleSensitiveSorting) {mLocaleSensitiveSorting = pLocaleSensitiveSorting;}
  public boolean getLocaleSensitiveSorting() { return mLocaleSensitiveSorting;}
  public boolean isLocaleSensitiveSorting() {return mLocaleSensitiveSorting;}

  /**
   * contains the mapping of database name to DatabaseTableInfo for that database.
   */
  static ServiceMap sDatabaseTableInfos = null;
  static
  {
    // These are the built-in column type names per database product, keyed by the product name or
    // a lower-case fragment of it. The map is static and shared by every repository in the JVM.
    ServiceMap s = new ServiceMap();

    DatabaseTableInfo dti = new DatabaseTableInfo();
    dti.setLongVarcharType("LONGVARCHAR");
    dti.setVarcharType("VARCHAR");
    dti.setBinaryType("LONGVARBINARY");
    s.put("HSQL Database Engine", dti);

    dti = new DatabaseTableInfo();
    dti.setVarcharType("VARCHAR");
    dti.setLongVarcharType("LONGTEXT");
    dti.setDecimalType("NUMERIC");
    dti.setDateType("DATE");
    dti.setTimestampType("DATETIME");
    dti.setBinaryType("LONGBLOB");
    dti.setIntType("INTEGER");
    s.put("MySQL", dti);

    dti = new DatabaseTableInfo();
    dti.setVarcharType("varchar2");
    dti.setLongVarcharType("CLOB");
    dti.setDateType("date");
    dti.setBinaryType("BLOB");
    dti.setDecimalType("number");
    dti.setTimestampType("DATE");
    dti.setIntType("INTEGER");
    dti.setTextSearchStringFormat("ORACLE_CONTEXT");
    s.put("oracle", dti);

    dti = new DatabaseTableInfo();
    dti.setVarcharType("varchar");
    dti.setLongVarcharType("IMAGE");
    dti.setDecimalType("numeric");
    dti.setDateType("DATETIME");
    dti.setTimestampType("DATETIME");
    dti.setBinaryType("IMAGE");
    dti.setIntType("INTEGER");
    dti.setSeparator("");
    dti.setTextSearchStringFormat("SYBASE_SDS");
    s.put("sybase", dti);
    // One info object is registered under both names, so both product names resolve to identical
    // types.
    s.put("Adaptive Server Enterprise", dti);

    dti = new DatabaseTableInfo();
    dti.setVarcharType("varchar");
    dti.setLongVarcharType("text");
    dti.setDecimalType("NUMERIC");
    dti.setDateType("DATETIME");
    dti.setTimestampType("DATETIME");
    dti.setBinaryType("IMAGE");
    dti.setIntType("NUMERIC");
    s.put("microsoft", dti);

    dti = new DatabaseTableInfo();
    dti.setVarcharType("varchar");
    dti.setLongVarcharType("lvarchar");
    dti.setDecimalType("numeric");
    dti.setDateType("DATETIME YEAR TO FRACTION(3)");
    dti.setTimestampType("DATETIME YEAR TO FRACTION(3)");
    dti.setBinaryType("BYTE");
    dti.setIntType("INTEGER");
    dti.setCanBeNullSyntax("");
    s.put("informix", dti);

    dti = new DatabaseTableInfo();
    dti.setVarcharType("varchar");
    dti.setLongVarcharType("long varchar");
    dti.setDecimalType("DECIMAL");
    dti.setDateType("DATE");
    dti.setTimestampType("TIMESTAMP");
    dti.setBinaryType("BLOB(1M)");
    dti.setIntType("INTEGER");
    dti.setCanBeNullSyntax("\twith default null");
    s.put("db2", dti);

    sDatabaseTableInfos = s;
  }
  public void setDatabaseTableInfos (ServiceMap pDatabaseTableInfos) {
    // Entries are merged into the shared static map, replacing keys of the same name. This affects
    // every GSARepository, and no entry is ever removed.
    if (pDatabaseTableInfos != null) {
      Enumeration e = pDatabaseTableInfos.keys();
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        sDatabaseTableInfos.put(key, pDatabaseTableInfos.get(key));
      }
    }
  }
  /**
   * This returns the shared static map itself, so changing it affects every repository.
   */
  public ServiceMap getDatabaseTableInfos () { return sDatabaseTableInfos; }

  /**
   * lazily loaded database product name, as returned by the jdbc metadata.
   * Falls back to "MySQL" if it can't be determined.
   */
  String mDatabaseName = null;
  public String getDatabaseName() {
    if (mDatabaseName == null) {
      Transaction t = null;
      Connection c = null;
      try {
        t = ensureTransaction();
        c = getConnection();
        // With no connection the fallback name is returned but not stored, so the next call tries
        // again. An SQLException, by contrast, stores the fallback for good.
        if( c == null )
          return "MySQL";
        mDatabaseName = c.getMetaData().getDatabaseProductName();
      }
      catch (SQLException exc) {
        mDatabaseName = "MySQL";
      }
      finally {
        // The connection goes back through close, and the transaction is committed only if
        // ensureTransaction began it here.
        close(c);
        if (t == null)
          commitTransaction();
      }
    }
    return mDatabaseName;
  }

  /**
   * set the database name property by hand.  A blank name clears it.
   */
  public void setDatabaseName (String pName) {
    // Null or blank clears the value, so the next getDatabaseName reads it from the connection
    // metadata.
    if( pName == null || pName.trim().length() == 0 )
      mDatabaseName = null;
    else
      mDatabaseName = pName;
  }

  /**
   * lazily loaded database version.
   */
  String mDatabaseVersion = null;
  public String getDatabaseVersion() {
    if (mDatabaseVersion == null) {
      Transaction t = null;
      Connection c = null;
      try {
        t = ensureTransaction();
        c = getConnection();
        // The caching rules match getDatabaseName: a null connection returns the fallback without
        // storing it, and an SQLException stores it.
        if( c == null )
          return "MySQL";
        mDatabaseVersion = c.getMetaData().getDatabaseProductVersion();
      }
      catch (SQLException exc) {
        mDatabaseVersion = "MySQL";
      }
      finally {
        close(c);
        if (t == null)
          commitTransaction();
      }
    }
    return mDatabaseVersion;
  }

  // lazily chosen stored procedure helper for the database.
  StoredProcedureHelper mStoredProcedureHelper = null;
  public StoredProcedureHelper getStoredProcedureHelper() {
    if (mStoredProcedureHelper == null) {
      String databaseName = getDatabaseName();
      StoredProcedureHelper sph = (StoredProcedureHelper)
        sStoredProcedureMap.get(databaseName);

      // As in the other name lookups, an exact match comes first and a substring search of the
      // lower-cased name follows. Only lower-case keys can match in that search.
      if (sph == null) {
        // Try substring search.
        databaseName = databaseName.toLowerCase();
        Iterator iter = sStoredProcedureMap.keySet().iterator();
        while (iter.hasNext()) {
          String key = (String)iter.next();
          if (databaseName.indexOf(key) != -1) {
            sph = (StoredProcedureHelper)sStoredProcedureMap.get(key);
            break;
          }
        }
      }

      // Default to simple non-oracle statements.
      if (sph == null)
        sph = StoredProcedureHelper.SINGLETON;
      mStoredProcedureHelper = sph;

      try {
        mStoredProcedureHelper.initialize();
      }
      catch (RepositoryException exc) {
        if (isLoggingError())
          logError(format("ERR_PROCEDURE_HELPER_INIT", databaseName), exc);
        // After a failed initialize, the plain helper is stored for later calls, but this call
        // returns null, and initialize counts that as a startup error. The stored fallback is
        // never initialized again.
        mStoredProcedureHelper = StoredProcedureHelper.SINGLETON;
        return null;
      }
    }
    return mStoredProcedureHelper;
  }

  static Map sStoredProcedureMap;
  static
  {
    sStoredProcedureMap = new HashMap(6);
    sStoredProcedureMap.put("MySQL", StoredProcedureHelper.SINGLETON);
    sStoredProcedureMap.put("HSQL Database Engine", StoredProcedureHelper.SINGLETON);
    sStoredProcedureMap.put("oracle", OracleStoredProcedureHelper.SINGLETON);
    sStoredProcedureMap.put("sybase", StoredProcedureHelper.SINGLETON);
    sStoredProcedureMap.put("db2", StoredProcedureHelper.SINGLETON);
    sStoredProcedureMap.put("microsoft", StoredProcedureHelper.SINGLETON);
    sStoredProcedureMap.put("Adaptive Server Enterprise", StoredProcedureHelper.SINGLETON);
  }

  /**
   * Maps database names to their outer join support type.
   */
  static Map sOuterJoinMap;

  static
  {
    sOuterJoinMap = new HashMap(6);
    sOuterJoinMap.put("MySQL", OJ_SUPPORT_SQL92);
    sOuterJoinMap.put("HSQL Database Engine", OJ_SUPPORT_SQL92);
    sOuterJoinMap.put("db2", OJ_SUPPORT_SQL92);
    sOuterJoinMap.put("oracle", OJ_SUPPORT_SQL92);
    sOuterJoinMap.put("sybase", OJ_SUPPORT_SQL92);
    sOuterJoinMap.put("microsoft", OJ_SUPPORT_SQL92);
    sOuterJoinMap.put("Adaptive Server Enterprise", OJ_SUPPORT_SQL92);
    sOuterJoinMap.put("informix", OJ_SUPPORT_INFORMIX);
  }

  /**
   * Returns the database table infos for the current database name.
   * @see #getDatabaseName
   */
  public DatabaseTableInfo getDatabaseTableInfo() {
    String databaseName = getDatabaseName();
    return getDatabaseTableInfo(databaseName);
  }

  /**
   * Returns the database table infos for a specific database name.
   */
  public DatabaseTableInfo getDatabaseTableInfo(String pDatabaseName) {
    DatabaseTableInfo ti = null;
    if (sDatabaseTableInfos != null) {
      ti = (DatabaseTableInfo) sDatabaseTableInfos.get(pDatabaseName);
    }
    // The fallback is a substring match on the lower-cased name. Example: a product name "Oracle"
    // misses the exact key but contains "oracle" once lower-cased.
    if (ti == null) {
      // Fall back to a substring match on the lower-cased name.
      String databaseName = pDatabaseName.toLowerCase();
       Enumeration e = sDatabaseTableInfos.keys();
       while (e.hasMoreElements()) {
         String key = (String)e.nextElement();
         if (databaseName.indexOf(key) != -1) {
           ti = (DatabaseTableInfo)sDatabaseTableInfos.get(key);
           break;
         }
       }
    }

    if (ti == null) {
      if (isLoggingWarning()) logWarning(format("ERR_NO_DATABASE_TABLE_INFO", pDatabaseName));
      // An unknown database gets a default DatabaseTableInfo after a warning, never null.
      ti = new DatabaseTableInfo();
    }

    return ti;
  }


  /**
   * the value for the lower function for this datatbase. This defaults to "lower".
   */
  String mSQLLowerFunction = "lower";
  public void setSQLLowerFunction(String pSQLLowerFunction) { mSQLLowerFunction = pSQLLowerFunction; }
  public String getSQLLowerFunction() { return mSQLLowerFunction; }

  /**
   * the name that this database uses for its max aggregate function.  By default
   * this is "max".
   */
  String mSQLMaxFunction = "max";
  public void setSQLMaxFunction(String pSQLMaxFunction) { mSQLMaxFunction = pSQLMaxFunction; }
  public String getSQLMaxFunction() { return mSQLMaxFunction; }

  /**
   * the name that this database uses for its min aggregate function.
   * @see #setSQLMaxFunction
   */
  String mSQLMinFunction = "min";
  public void setSQLMinFunction(String pSQLMinFunction) { mSQLMinFunction = pSQLMinFunction; }
  public String getSQLMinFunction() { return mSQLMinFunction; }

  /**
   * set true to handle range queries in memory instead of through the database.  defaults to false
   */
  boolean mHandleRangesInMemory = false;
  public void setHandleRangesInMemory(boolean pHandleRangesInMemory) { mHandleRangesInMemory = pHandleRangesInMemory; }
  public boolean getHandleRangesInMemory() { return mHandleRangesInMemory; }
  public boolean isHandleRangesInMemory() { return mHandleRangesInMemory; }

  /**
   * the SQL string used for a truncate table operation. The format argument {0} is replaced with the table name.
   * This defaults to "DELETE FROM {0}".
   */
  String mTruncateTableSQL = null;
  File mTruncateRepositorySQLFile;
  public void setTruncateTableSQL(String pTruncateTableSQL) { mTruncateTableSQL = pTruncateTableSQL; }
  public String getTruncateTableSQL() {
    // The value is used as a MessageFormat pattern: with the default, a table foo gives "DELETE
    // FROM foo".
    if (mTruncateTableSQL == null)
      mTruncateTableSQL = "DELETE FROM {0}";
    return mTruncateTableSQL;
  }
  public void setTruncateRepositorySQLFile(File pTruncateRepositorySQLFile) { 
    mTruncateRepositorySQLFile = pTruncateRepositorySQLFile;
  }
  public File getTruncateRepositorySQLFile() { return mTruncateRepositorySQLFile; }

  /**
   * setting to true will simulate text search queries.  Default is false.
   */
  boolean mSimulateTextSearchQueries = false;
  public void setSimulateTextSearchQueries( boolean pSimulateTextSearchQueries ) {
    mSimulateTextSearchQueries = pSimulateTextSearchQueries;
  }
  public boolean getSimulateTextSearchQueries() { return mSimulateTextSearchQueries; }
  public boolean isSimulateTextSearchQueries() { return mSimulateTextSearchQueries; }

  /**
   * the matching operation used for simulated text search queries.  Defaults to 10.
   * @see #setSimulateTextSearchQueries
   */
  int mSimulateTextSearchQueriesMatchingOperation = 10;
  public void setSimulateTextSearchQueriesMatchingOperation( int pSimulateTextSearchQueriesMatchingOperation) {
    mSimulateTextSearchQueriesMatchingOperation = pSimulateTextSearchQueriesMatchingOperation;
  }
  public int getSimulateTextSearchQueriesMatchingOperation() { return mSimulateTextSearchQueriesMatchingOperation; }


  /**
   * the textSearchStringFormat for the database if not overridden on the column.
   * @see atg.repository.RepositoryPropertyDescriptor#setTextSearchStringFormat(String)
   */
  String mDefaultTextSearchStringFormat;
  public void setDefaultTextSearchStringFormat(String pDefaultTextSearchStringFormat) {
    mDefaultTextSearchStringFormat = pDefaultTextSearchStringFormat;
  }
  public String getDefaultTextSearchStringFormat() { return mDefaultTextSearchStringFormat; }

  // Event Server and event classes.
  boolean mIsSubscribedListener = false;
  GSAEventServer mEventServer;
  public void setEventServer(GSAEventServer pEventServer)
  {
    mEventServer = pEventServer;
  }
  public GSAEventServer getEventServer()
  {
    if (mEventServer == null) {
      // The server is resolved from the default path on first use. The repository subscribes
      // itself once, and the flag also covers a server injected through setEventServer.
      mEventServer = (GSAEventServer)resolveName("/atg/dynamo/server/SQLRepositoryEventServer");
      mEventServer.addEventListener(this);
      mIsSubscribedListener = true;
    }

    if (mIsSubscribedListener == false) {
      mEventServer.addEventListener(this);
      mIsSubscribedListener = true;
    }

    return mEventServer;
  }

  boolean mAutoUpdateSubscribers = true;

  /**
   * Set the autoUpdateSubscribers property.
   * @param pAutoUpdateSubscribers     defaults to true
   */
  public void setAutoUpdateSubscribers( boolean pAutoUpdateSubscribers ) { mAutoUpdateSubscribers = pAutoUpdateSubscribers; }
  public boolean getAutoUpdateSubscribers() { return mAutoUpdateSubscribers; }
  public boolean isAutoUpdateSubscribers() { return mAutoUpdateSubscribers; }

  boolean mOptimizeQueriesFlag = true;
  /**
   * Whether queries are optimized.  Defaults to true.
   */
  public void setOptimizeQueriesFlag( boolean pOptimizeQueriesFlag ) { mOptimizeQueriesFlag = pOptimizeQueriesFlag; }
  public boolean getOptimizeQueriesFlag() { return mOptimizeQueriesFlag; }

  //
  // End dynamic item descriptor access code

  boolean mSynchronousInvalidationEvents = false;
  public void setSynchronousInvalidationEvents( boolean pSynchronousInvalidationEvents ) { mSynchronousInvalidationEvents = pSynchronousInvalidationEvents; }
  public boolean getSynchronousInvalidationEvents() { return mSynchronousInvalidationEvents; }
  public boolean isSynchronousInvalidationEvents() { return mSynchronousInvalidationEvents; }

  boolean mCheckTables = false;
  public void setCheckTables( boolean pCheckTables ) { mCheckTables = pCheckTables; }
  public boolean getCheckTables() { return mCheckTables; }
  public boolean isCheckTables() { return mCheckTables; }

  /**
   * If this flag then for create and update items, the repository checks that it doesn't exist elsewhere in the table hierarchy.
   */
  boolean mCheckItemAmbiguousExistence = false;
  public void setCheckItemAmbiguousExistence( boolean pCheckItemAmbiguousExistence ) { mCheckItemAmbiguousExistence = pCheckItemAmbiguousExistence; }
  public boolean getCheckItemAmbiguousExistence() { return mCheckItemAmbiguousExistence; }
  public boolean isCheckItemAmbiguousExistence() { return mCheckItemAmbiguousExistence; }

  /**
   * defaults to false.  If true, the item descriptor caches are switched along with a
   * switching data source instead of being invalidated.
   */
  boolean mCacheSwitchHot = false;
  public void setCacheSwitchHot( boolean pCacheSwitchHot ) { mCacheSwitchHot = pCacheSwitchHot; }
  public boolean getCacheSwitchHot() { return mCacheSwitchHot; }
  public boolean isCacheSwitchHot() { return mCacheSwitchHot; }

  // State variable for use with selective cache invalidation on switch.
  boolean mSelectiveCacheInvalidationEnabled = false;
  public void setSelectiveCacheInvalidationEnabled(boolean pSelectiveCacheInvalidationEnabled) { mSelectiveCacheInvalidationEnabled = pSelectiveCacheInvalidationEnabled; }
  public boolean isSelectiveCacheInvalidationEnabled() { return mSelectiveCacheInvalidationEnabled; }
  Object mItemCacheFilterLock = new Object();

  /**
   * Prepare the item cache filter to conditionally invalidate the item cache on {@link #applyItemCacheFilter apply}.
   *
   * @param pEvent the event to prepare the filter for.
   */
  public void prepareItemCacheFilter(SelectiveCacheInvalidationEvent pEvent)
    throws RepositoryException
  {
    if (!isSelectiveCacheInvalidationEnabled()) {
      if (isLoggingError()) {
        logError("prepareItemCacheFilter: selectiveCacheInvalidationEnabled is false.");
      }
      return;
    }

    if (pEvent == null) {
      return;
    }

    // Check if the event is for us
    String path = getAbsoluteName();
    // Each event names the repository path it targets, and events for another repository are
    // skipped.
    if (!path.equals(pEvent.getRepositoryPath())) {
      return;
    }

    // Prepare, revert, reset and apply all take this lock, so a filter is never applied halfway
    // through being prepared.
    synchronized(mItemCacheFilterLock) {
      boolean isFullValidation =  pEvent.isFullInvalidation();
      // Check on if full invalidation.
      if (isFullValidation || pEvent.getItemDescriptorToIdsMap() == null)
      {
        // A full invalidation needs no per-id filter. The on-deck filter is reset to invalidate
        // everything when it is applied.
        resetOnDeckItemCacheFilter(true);
        return;
      }

      boolean isPartialFullInvalidation = pEvent.isPartialFullInvalidation();
      Set<String> fullInvalidationSet = null;

      if (isPartialFullInvalidation) {
        fullInvalidationSet = pEvent.getFullInvalidationItemDescriptorsSet();
      }

      // Prepare ondeck cache filters for the affected item descriptors.
      Map<String, Set<String>> itemDescriptorToIdsMap = pEvent.getItemDescriptorToIdsMap();
      for (Iterator it=itemDescriptorToIdsMap.keySet().iterator(); it.hasNext();) {
        String itemDescriptor = (String)it.next();
        Set<String> ids = itemDescriptorToIdsMap.get(itemDescriptor);
        // A descriptor with a null id set is left untouched.
        if (ids == null) {
          continue;
        }
        GSAItemDescriptor desc = (GSAItemDescriptor)getItemDescriptor(itemDescriptor);
        // Descriptor names that do not resolve are skipped.
        if (desc != null) {
          if (isFullValidation) {
            ids = null;
          }
          else if (isPartialFullInvalidation && fullInvalidationSet.contains(itemDescriptor)) {
            // A descriptor listed for full invalidation gets a null id set, which covers its whole
            // cache rather than selected ids.
            ids = null;
          }
          desc.prepareItemCacheFilter(ids);
        }
      }
    }
  }

  /**
   * Revert the item cache filter to undo a prepare for all item descriptors.
   */
  public void revertItemCacheFilter()
    throws RepositoryException
  {
    if (!isSelectiveCacheInvalidationEnabled()) {
      if (isLoggingError()) {
        logError("revertItemCacheFilter: selectiveCacheInvalidationEnabled is false.");
      }
      return;
    }
    synchronized (mItemCacheFilterLock) {
      // Revert each of the item descriptors.
      String[]  descriptorNames = getItemDescriptorNames();
      // If any descriptor fails to revert, every filter is reset with false and the exception is
      // rethrown.
      try
      {
        for (int i=0; i < descriptorNames.length; i++) {
          ((GSAItemDescriptor)getItemDescriptor(descriptorNames[i])).revertItemCacheFiler();
        }
      }
      catch (RepositoryException e)
      {
        // Reset the filters on failure.
        for (int i=0; i < descriptorNames.length; i++) {
          ((GSAItemDescriptor)getItemDescriptor(descriptorNames[i])).resetItemCacheFilter(false);
        }
        throw e;
      }
    }
  }

  /**
   * Reset the item cache filter.
   *
   * @param pInvalidateCachesOnNextApply indicates the item caches are to be invalidated when the next reset is applied on apply.
   */
  public void resetItemCacheFilter(boolean pInvalidateCachesOnNextApply)
    throws RepositoryException
  {
    if (!isSelectiveCacheInvalidationEnabled()) {
      if (isLoggingError()) {
        logError("resetItemCacheFilter: selectiveCacheInvalidationEnabled is false.");
      }
      return;
    }
    synchronized(mItemCacheFilterLock) {
      String[]  descriptorNames = getItemDescriptorNames();
      for (int i=0; i < descriptorNames.length; i++) {
        ((GSAItemDescriptor)getItemDescriptor(descriptorNames[i])).resetItemCacheFilter(pInvalidateCachesOnNextApply);
      }
    }
  }

  /**
   * Reset the OnDeck item cache filter, but do not modify the active filters.
   *
   * @param pInvalidateCachesOnNextApply indicates the item caches are to be invalidated when on deck cache is applied.
   */
  public void resetOnDeckItemCacheFilter(boolean pInvalidateCachesOnNextApply)
    throws RepositoryException
  {
    if (!isSelectiveCacheInvalidationEnabled()) {
      if (isLoggingError()) {
        logError("resetItemCacheFilter: selectiveCacheInvalidationEnabled is false.");
      }
      return;
    }
    synchronized(mItemCacheFilterLock) {
      String[]  descriptorNames = getItemDescriptorNames();
      for (int i=0; i < descriptorNames.length; i++) {
        ((GSAItemDescriptor)getItemDescriptor(descriptorNames[i])).resetOnDeckItemCacheFilter(pInvalidateCachesOnNextApply);
      }
    }
  }

  /**
   * Tells all item descriptors that the data source is ready to switch.
   */
  public void applyItemCacheFilterReady ()
    throws RepositoryException
  {
    if (!isSelectiveCacheInvalidationEnabled()) {
      if (isLoggingError()) {
        logError("applyItemCacheFilterReady: selectiveCacheInvalidationEnabled is false.");
      }
      return;
    }
    synchronized(mItemCacheFilterLock) {
      String[]  descriptorNames = getItemDescriptorNames();
      // On failure every filter is reset with true, so the next apply invalidates whole caches,
      // and the error is rethrown.
      try
      {
        for (int i=0; i < descriptorNames.length; i++) {
          ((GSAItemDescriptor)getItemDescriptor(descriptorNames[i])).applyItemCacheFilterReady();
        }
      }
      catch (RepositoryException e)
      {
        // Reset the filters on failure.
        for (int i=0; i < descriptorNames.length; i++) {
          ((GSAItemDescriptor)getItemDescriptor(descriptorNames[i])).resetItemCacheFilter(true);
        }
        throw e;
      }
    }
  }

  /**
   * apply the prepared item cache filters of all item descriptors.
   */
  public void applyItemCacheFilter ()
    throws RepositoryException
  {
    if (!isSelectiveCacheInvalidationEnabled()) {
      if (isLoggingError()) {
        logError("applyItemCacheFilter: selectiveCacheInvalidationEnabled is false.");
      }
      return;
    }
    synchronized(mItemCacheFilterLock) {
      String[]  descriptorNames = getItemDescriptorNames();
      // On failure every filter is reset with true, so caches are invalidated on the next apply,
      // and the error is rethrown.
      try
      {
        for (int i=0; i < descriptorNames.length; i++) {
          ((GSAItemDescriptor)getItemDescriptor(descriptorNames[i])).applyItemCacheFilter();
        }
      }
      catch (RepositoryException e)
      {
        // Reset the filters on failure.
        for (int i=0; i < descriptorNames.length; i++) {
          ((GSAItemDescriptor)getItemDescriptor(descriptorNames[i])).resetItemCacheFilter(true);
        }
        throw e;
      }
    }
  }

  /**
   * prints the item cache filter in human readable form
   */
  public void dumpItemCacheFilterLogDebug () {
    logDebug(dumpItemCacheFilter(null));
  }

  /**
   * prints the item cache filter in human readable form for pNames item descriptors or all if null/empty.
   */
  public String dumpItemCacheFilter (List<String> pNames) {
    if( pNames == null )
      pNames = new LinkedList<String>();
    // An empty list passed in is filled with all descriptor names, so the caller's list is
    // changed.
    if( pNames.size() == 0 )
      pNames.addAll(Arrays.asList(getItemDescriptorNames()));

    StringBuilder b = new StringBuilder();
    b.append("-- printItemCacheFilter --\n");

    for( String name : pNames ){
      GSAItemDescriptor desc = null;
      // A name that does not resolve still gets an empty section.
      try { desc = getValidItemDescriptor(name); } catch( RepositoryException re) { }
      if( desc != null )
        b.append(desc.dumpItemCacheFilter());
      b.append("\n\n");
    }

    return b.toString();
  }

  //
  // Caching support below
  //

  /**
   * Whether cached count queries are used.  Defaults to false.
   */
  protected boolean mUseCachedCountQueries = false;

  public void setUseCachedCountQueries( boolean pUseCachedCountQueries ) { mUseCachedCountQueries = pUseCachedCountQueries; }
  public boolean getUseCachedCountQueries() { return mUseCachedCountQueries; }

  /**
   * Whether weak item references are kept when the item cache is invalidated.  Defaults to false.
   */
  protected boolean mKeepWeakItemReferencesOnItemCacheInvalidation = false;
  public void setKeepWeakItemReferencesOnItemCacheInvalidation( boolean pKeepWeakItemReferencesOnItemCacheInvalidation ) {
    mKeepWeakItemReferencesOnItemCacheInvalidation = pKeepWeakItemReferencesOnItemCacheInvalidation;
  }
  public boolean getKeepWeakItemReferencesOnItemCacheInvalidation() {
    return mKeepWeakItemReferencesOnItemCacheInvalidation;
  }
  /**
   * Whether the cache is used for deletes.  Defaults to false.  Setting it is passed on
   * to all item descriptors.
   */
  protected boolean mUseCacheForDelete = false;
  public void setUseCacheForDelete( boolean pUseCacheForDelete ) {
    mUseCacheForDelete = pUseCacheForDelete;
    String[] descriptorNames = getItemDescriptorNames();

    if (descriptorNames == null) {
      return;
    }

    // The value is pushed to the descriptors defined now; descriptors added later are not updated
    // by this setter.
    for (int i=0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descName);
      }
      catch (RepositoryException re) {
        if (isLoggingError())
          logError(format("ERR_INVALID_ITEM_DESCRIPTOR_NAME", descName));
        continue;
      }
      d.setUseCacheForDelete( mUseCacheForDelete );
    }
  }
  public boolean getUseCacheForDelete() { return mUseCacheForDelete; }
  public boolean isUseCacheForDelete() { return mUseCacheForDelete; }

  protected boolean mUseSubQueriesForIncludesItem = false;
  public void setUseSubQueriesForIncludesItem( boolean pUseSubQueriesForIncludesItem ) { mUseSubQueriesForIncludesItem = pUseSubQueriesForIncludesItem; }
  public boolean getUseSubQueriesForIncludesItem() { return mUseSubQueriesForIncludesItem; }

  /**
   * Controls whether collection duplicates are prohibited.  Defaults to false.
   */
  protected boolean mProhibitCollectionDuplicates = false;
  public void setProhibitCollectionDuplicates(boolean pProhibitCollectionDuplicates) { mProhibitCollectionDuplicates = pProhibitCollectionDuplicates; }
  public boolean getProhibitCollectionDuplicates() { return mProhibitCollectionDuplicates; }

  /**
   * defaults to false, controls lazy loading of items.
   */
  protected boolean mLazyLoadItems = false;
  public void setLazyLoadItems( boolean pLazyLoadItems ) { mLazyLoadItems = pLazyLoadItems; }
  public boolean getLazyLoadItems() { return mLazyLoadItems; }

  /**
   * The timeout for lazily loaded batches.  By default this timeout is 10 minutes.
   */
  long mLazyBatchLoadTimeout = 10 * 60 * 1000L;

  /**
   * The value is in milliseconds; the default of 10 * 60 * 1000 is 600000.
   */
  public void setLazyBatchLoadTimeout(long pLazyBatchLoadTimeout) { mLazyBatchLoadTimeout = pLazyBatchLoadTimeout; }
  public long getLazyBatchLoadTimeout() { return mLazyBatchLoadTimeout; }

  /**
   * determines how many items are loaded in a batch.  Defaults to 200.  Setting it is
   * passed on to all item descriptors.
   */
  protected int mLoadItemBatchSize = 200;
  public void setLoadItemBatchSize(int pLoadItemBatchSize) {
    mLoadItemBatchSize = pLoadItemBatchSize;
    String[] descriptorNames = getItemDescriptorNames();

    if (descriptorNames == null) {
      return;
    }

    // The size is pushed only to the descriptors defined now; descriptors added later are not
    // updated by this setter.
    for (int i=0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descName);
      }
      catch (RepositoryException re) {
        if (isLoggingError())
          logError(format("ERR_INVALID_ITEM_DESCRIPTOR_NAME", descName));
        continue;
      }
      d.setLoadItemBatchSize( mLoadItemBatchSize );
    }
  }
  public int getLoadItemBatchSize() {
    return mLoadItemBatchSize;
  }

  String mGroupContainerPath;
  public void setGroupContainerPath( String pGroupContainerPath ) {
    mGroupContainerPath = pGroupContainerPath;
  }
  public String getGroupContainerPath() {
    return mGroupContainerPath;
  }
  public RepositoryGroupContainer getGroupContainer() {
    if (super.getGroupContainer() != null) return super.getGroupContainer();
    // The container is resolved from groupContainerPath on the first call and stored, so later
    // calls return the stored container.
    if (mGroupContainerPath == null) return null;
    RepositoryGroupContainer rgc = (RepositoryGroupContainer)resolveName(mGroupContainerPath);
    setGroupContainer(rgc);
    return super.getGroupContainer();
  }
  //
  // end caching support.
  //

  boolean mSkipNullProperties = true;
  /**
   * If true then null properties are skipped when items are added or updated.  Defaults to true.
   */
  public void setSkipNullProperties( boolean pSkipNullProperties ) { mSkipNullProperties = pSkipNullProperties; }
  public boolean getSkipNullProperties() { return mSkipNullProperties; }
  public boolean isSkipNullProperties() { return mSkipNullProperties; }


  boolean mAllowNullValues = false;
  /**
   * Whether null property values are allowed.  Defaults to false.
   * @see #setSkipNullProperties
   */
  public void setAllowNullValues( boolean pAllowNullValues ) {
    mAllowNullValues = pAllowNullValues;
  }
  public boolean getAllowNullValues() { return mAllowNullValues; }
  public boolean isAllowNullValues() { return mAllowNullValues; }

  boolean mEnforceRequiredProperties = true;

  /**
   * if true then required property values are enforced.  Defaults to true.
   */
  public void setEnforceRequiredProperties( boolean pEnforceRequiredProperties ) {
    mEnforceRequiredProperties = pEnforceRequiredProperties;
  }

  public final boolean getEnforceRequiredProperties() { return mEnforceRequiredProperties; }
  public final boolean isEnforceRequiredProperties() { return mEnforceRequiredProperties; }

  /**
   * The version repository wrapping this repository, if any.  Names are resolved through it
   * when this repository has no nucleus.
   */
  VersionRepository mVersionRepositoryWrapper;
  public void setVersionRepositoryWrapper( VersionRepository pWrapper ) {
    mVersionRepositoryWrapper = pWrapper;
  }
  public VersionRepository getVersionRepositoryWrapper() {
    return mVersionRepositoryWrapper;
  }

  boolean mParsedFirstPass = false;
  /**
   * whether the first pass of parsing the definition files has been done.
   */
  public void setParsedFirstPass( boolean pParsedFirstPass ) {
    mParsedFirstPass = pParsedFirstPass;
  }
  public final boolean getParsedFirstPass() { return mParsedFirstPass; }

  protected boolean mWaitFor_START_SERVICE_Event = false;

  /**
   * max table name length.  Defaults to 18.
   */
  int mMaxTableNameLength = 18;
  public void setMaxTableNameLength( int pLength ) {
    mMaxTableNameLength = pLength;
  }
  public int getMaxTableNameLength() { return mMaxTableNameLength; }

  /**
   * prefix for table names.  Defaults to null.
   */
  String mTablePrefix = null;
  public void setTablePrefix( String pPrefix ) { mTablePrefix = pPrefix; }
  public String getTablePrefix() { return mTablePrefix; }

  //
  //
  // JMS support
  //
  //
  // JMS ServerInvalidatorService.
  GSAInvalidatorService mInvalidatorService;
  private boolean mInvalidatorWarned = false;
  public void setInvalidatorService(GSAInvalidatorService pInvalidatorService)
  {
    mInvalidatorService = pInvalidatorService;
    // Clearing the warned state lets the new service be returned and checked again.
    mInvalidatorWarned = false;
  }
  public GSAInvalidatorService getInvalidatorService()
  {
    // Once a warning has been logged, every later call returns null, even when the service was
    // found but is disabled. setInvalidatorService clears this state.
    if (mInvalidatorWarned) {
      return null;
    }
    if (mInvalidatorService == null) {
      mInvalidatorService = (GSAInvalidatorService)resolveName("/atg/dynamo/service/GSAInvalidatorService");
    }
    // The warned flag is only set while warning logging is on. With warnings off, the resolved
    // service is always returned, whether enabled or not.
    if (isLoggingWarning() && !mInvalidatorWarned) {
      if (mInvalidatorService == null) {
        logWarning("Unable to resolve component: " +
                   "/atg/dynamo/service/GSAInvalidatorService needed to distribute JMS cache invalidation");
        mInvalidatorWarned = true;
      }
      else if (!mInvalidatorService.getEnabled()) {
        logWarning("The GSAInvalidatorService is not enabled for jms cache invalidation events.  " +
                   "Service: " +  mInvalidatorService.getAbsoluteName());
        mInvalidatorWarned = true;
      }
    }
    return mInvalidatorService;
  }
  /**
   * Subscribers - DistributedHybrid manager.
   */
  GSACacheClientManager mGSACacheClientManager;
  private boolean mGSACacheClientManagerWarned = false;
  public void setGSACacheClientManager(GSACacheClientManager pGSACacheClientManager)
  {
    mGSACacheClientManager = pGSACacheClientManager;
    // Clearing the warned state lets a problem with the new manager be reported again.
    mGSACacheClientManagerWarned = false;
  }
  public GSACacheClientManager getGSACacheClientManager()
  {
    if (mGSACacheClientManager == null) {
      mGSACacheClientManager = (GSACacheClientManager)resolveName("/atg/dynamo/service/GSACacheClientManager");
    }
    // Unlike getInvalidatorService, the warned flag here only suppresses repeat warnings; the
    // manager is still returned.
    if (isLoggingWarning() && !mGSACacheClientManagerWarned) {
      if (mGSACacheClientManager == null) {
        logWarning("Unable to resolve component: /atg/dynamo/service/GSACacheClientManager" +
                   " needed to do DistributeHybrid cache invalidation");
        mGSACacheClientManagerWarned = true;
      }
      else if (!mGSACacheClientManager.getEnabled()) {
        logWarning("The GSACacheClientManager is not enabled.  " +
                   "Service: " + mGSACacheClientManager.getAbsoluteName());
        mGSACacheClientManagerWarned = true;
      }
    }
    return mGSACacheClientManager;
  }

  //
  //
  // End JMS support
  //
  //
  
  // Query transaction cache cutoff size.
  int mQueryTransactionCacheCutoffSize = 1000;

  public int getQueryTransactionCacheCutoffSize() {
    return mQueryTransactionCacheCutoffSize;
  }

  public void setQueryTransactionCacheCutoffSize(int pQueryTransactionCacheCutoffSize) {
    mQueryTransactionCacheCutoffSize = pQueryTransactionCacheCutoffSize;
  }

  // Shared async executor for loading column infos at startup.
  private static ExecutorService sLoadColumnInfosExecutor = new ThreadPoolExecutor(0,1,
                                                                                   60L, TimeUnit.SECONDS,
                                                                                   new LinkedBlockingQueue<Runnable>());
  /**
   * Executor to use when loading column infos. This defaults to a shared thread pool executor.
   */
  private ExecutorService mLoadColumnInfosExecutor = sLoadColumnInfosExecutor;
  /**
   * A custom executor replaces the shared default. The default has no core threads, at most one
   * thread that exits after 60 seconds idle, and an unbounded queue, so loads from every
   * repository using it run one after another.
   */
  public void setLoadColumnInfosExecutor (ExecutorService pLoadColumnInfosExecutor)
  {
    mLoadColumnInfosExecutor = pLoadColumnInfosExecutor;
  }
  public ExecutorService getLoadColumnInfosExecutor()
  {
    return mLoadColumnInfosExecutor;
  }

  // If true, column infos are always loaded in the starting thread.
  private boolean mDisableMultithreadStartup;
  public void setDisableMultithreadStartup(boolean pDisableMultithreadStartup)
  {
    mDisableMultithreadStartup = pDisableMultithreadStartup;
  }
  public boolean isDisableMultithreadStartup()
  {
    return mDisableMultithreadStartup;
  }


  //
  // Start Invalidation Server/Remote Import Server block.
  //
  // Name that identifies this repository in invalidation events.
  String mInvalidationAbsoluteName;
  public String getInvalidationAbsoluteName() {
    return mInvalidationAbsoluteName;
  }
  public void setInvalidationAbsoluteName(String pInvalidationAbsoluteName) {
    mInvalidationAbsoluteName = pInvalidationAbsoluteName;
  }
  /**
   * Set the property to a known default value.
   */
  public void updateInvalidationAbsoluteName () {
    if ( ( getForeignRepositorySuffix() != null )
      && ( getForeignRepositoryMapper() != null ) ) {
      // When both are set, only a warning is logged, and the suffix branch below is taken.
      logWarning("Both properties 'foreignRepositorySuffix' and 'foreignRepositoryMapper' have been set. "
        + "Property 'foreignRepositoryMapper' will be ignored");
    }
    // The name is derived only when unset; an explicit invalidationAbsoluteName is never changed
    // here.
    if (getInvalidationAbsoluteName() == null) {
      String strInvAbsName = getAbsoluteName();
      // The suffix wins over the mapper. Example: absolute name /x/Catalog_staging with suffix
      // _staging gives /x/Catalog, while a name without that ending is kept whole.
      if (getForeignRepositorySuffix() != null) {
        if (strInvAbsName.endsWith(getForeignRepositorySuffix()) == true) {
          strInvAbsName = strInvAbsName.substring(0, strInvAbsName.length() - getForeignRepositorySuffix().length());
        }
      } else if ( getForeignRepositoryMapper() != null ) {
        String strReverse 
          = getForeignRepositoryMapper().getReverseMappedRepositoryPath( strInvAbsName );
        // A mapper with no reverse mapping returns null, and the absolute name is then used
        // unchanged.
        if (strReverse != null) {
          strInvAbsName = strReverse;
        }
      } else if ( ( isAutoRemoveUnderscoreSuffixForInvalidationAbsoluteName() )
        && ( getName() != null ) && ( -1 != getName().indexOf("_") ) ) {
        // Drop everything from the last underscore on.
        int idxLastUnderscore = strInvAbsName.lastIndexOf("_");
        // The test looks at the component name, but the cut is made at the last underscore of the
        // absolute name, which lies inside that name. For example, /a/b/Repo_1_2 becomes
        // /a/b/Repo_1.
        strInvAbsName = 
          strInvAbsName.substring(0, idxLastUnderscore);
      }
      if (isLoggingDebug()) {
        logDebug("Setting invalidationAbsoluteName to " + strInvAbsName);
      }
      setInvalidationAbsoluteName(strInvAbsName);
    }
  }
  //
  // End Invalidation Server/Remote Import Server block.
  //
  
  private DataSourceInfoCache mDataSourceInfoCache;
  public void setDataSourceInfoCache(DataSourceInfoCache pDataSourceInfoCache)
  {
    mDataSourceInfoCache = pDataSourceInfoCache;
  }
  public DataSourceInfoCache getDataSourceInfoCache()
  {
    return mDataSourceInfoCache;
  }

  private boolean mDisableDataSourceInfo;
  public void setDisableDataSourceInfo(boolean pDisableDataSourceInfo){
    mDisableDataSourceInfo = pDisableDataSourceInfo;
  }
  public boolean isDisableDataSourceInfo(){
    return mDisableDataSourceInfo;
  }
  
  /**
   * Set initialization callbacks, which get executed at the beginning and end of certain
   * initialization steps.  This list can be modified concurrently.
   */
  private CopyOnWriteArrayList<GSAInitializationCallbacks> mInitializationCallbacks = 
    new CopyOnWriteArrayList<GSAInitializationCallbacks> ();
  
  public void setInitializationCallbacks( GSAInitializationCallbacks[] pInitializationCallbacks ){
    // The list is copy-on-write, so callbacks can be added or removed while doStartService or
    // initialize iterates. Those iterations see the list as it was when they began.
    mInitializationCallbacks.clear();
    if( pInitializationCallbacks != null)
      mInitializationCallbacks.addAll(Arrays.asList(pInitializationCallbacks));
  }
  public GSAInitializationCallbacks[] getInitializationCallbacks(){
    return mInitializationCallbacks.toArray(new GSAInitializationCallbacks[0]);
  }
  public void addInitializationCallbacks(GSAInitializationCallbacks pCallbacks){
    mInitializationCallbacks.add(pCallbacks);
  }
  public void removeInitializationCallbacks(GSAInitializationCallbacks pCallbacks){
    mInitializationCallbacks.remove(pCallbacks);
  }
  //
  //
  // START LifeCycle methods.
  //
  //

  public void doStartService()
  {
    for( GSAInitializationCallbacks callbacksCur : mInitializationCallbacks )
      callbacksCur.beginDoStartService( this );
    
    // A transaction manager and DataSource that do not fit together stop startup here. The
    // endDoStartService callbacks are not run.
    try {
      AppServerUtils.checkForTransactionManagerMismatch(getTransactionManager(), getDataSource());
    }
    catch (IllegalStateException exc) {
      Class tmClass = getTransactionManager() == null ? null : getTransactionManager().getClass();
      Class dsClass = getDataSource() == null ? null : getDataSource().getClass();
      if (isLoggingError()) {
        logError(format("ERR_INVALID_TM_DS_COMBO", String.valueOf(tmClass), String.valueOf(dsClass)));
      }
      return;
    }

    // The invalidation name is derived before any listener is registered, since receiveEvent and
    // readOwnershipReleased filter on it.
    updateInvalidationAbsoluteName();

    // Only parse the xml files when database access is to be avoided.
    if( DynamoEnv.isAvoidingDatabaseAccess() ){
      // When database access is avoided, only the XML definitions are read. No tables, id
      // generator or listeners are set up.
      try{
        readXMLFiles();
      } catch( IOException io) { logError( io ); } catch( RepositoryException re) { logError( re ); }
      return;
    }

    // wait for the start event of a SwitchingDataSource that is not running yet
    if (isStartBeforeSwitchingDataSource()) {
      // Startup is deferred: the type 3 event from the SwitchingDataSource calls doStartService
      // again, and the remaining steps run then.
      mWaitFor_START_SERVICE_Event = true;
      return;
    } else {
      // This is cleared so a start after doStopService no longer reports shutting down.
      mShuttingDown = false;
    }

    if (getXMLToolsFactory() == null && isLoggingError())
      logError("Property XMLToolsFactory has not been configured.");

    if (getTransactionManager() == null && isLoggingError())
      logError("Property transactionManager has not been configured.");

    // Parsing and table checks must finish before column infos load, because the tables come from
    // the parsed descriptors.
    initializeTransactionally();

    if (isLoadColumnInfosAtStartup()) {
      if (isLoggingDebug()) logDebug("Loading column infos at startup.");
      // Loading in the executor lets startup return before the database answers.
      // disableMultithreadStartup forces the load onto this thread.
      if (isLoadColumnInfosInSeparateThread() && !isDisableMultithreadStartup())
        getLoadColumnInfosExecutor().execute(new Runnable(){ public void run() {
          loadColumnInfos();
        }});
      else
        loadColumnInfos();
    }
    else {
      if (isLoggingDebug()) logDebug("Skipping load of column info at startup.");
    }

    if (usesLockedCacheMode()) {
      // Warn when the lock manager is unavailable.
      getLockManager().setLogWarningWhenUnavailable(true);
    }

    // subscribe if needed.
    initSubscribers();

    checkInvalidationService();
    addDistributedHybridCacheModeItemDescriptors();

    // This covers an event server set by property before start, which would otherwise stay
    // unsubscribed until getEventServer is called.
    if (mEventServer != null && mIsSubscribedListener == false) {
      mEventServer.addEventListener(this);
    }

    // add listener for shutdown.
    if (getDataSource() instanceof DataSourceShutdownSender) {
      ((DataSourceShutdownSender)getDataSource()).addDataSourceShutdownListener(this);
    }

    DataSource ds = getDataSource();
    if (ds instanceof SwitchingDataSource) {
      SwitchingDataSource sds = (SwitchingDataSource)ds;
      // The hasListener check keeps a second start from registering this repository twice with the
      // data source.
      if (!sds.hasListener((SwitchingDataSourceEventListener)this))
        sds.addSwitchingDataSourceEventListener((SwitchingDataSourceEventListener)this);
      if (getCacheSwitchHot()) {
        // always do ambiguous exist checks if doing a hot cache switch.
        setCheckItemAmbiguousExistence(true);
      }
    }

    // The cache is restored only after listeners are in place and descriptors are parsed.
    if (getRestoreCacheOnRestart()) {
      restoreCache();
    }

    if (getServiceConfiguration() instanceof PropertyConfiguration) {
      PropertyConfiguration configuration = (PropertyConfiguration)getServiceConfiguration();
      Object valueInPropertiesFile = null;

      if (configuration.getProperties() != null) {
        valueInPropertiesFile = configuration.getProperties().getProperty("useSetAsciiStream");
      }

      // On MySQL, useSetAsciiStream defaults to false unless configured explicitly.
      if (valueInPropertiesFile == null && JDBCUtils.isMySQL(getDatabaseName())) {
        // An explicit value, true or false, in the component's properties suppresses this
        // override.
        mUseSetAsciiStream = false;
        // A putter built earlier captured the old flag, so it is rebuilt. When none exists yet,
        // the next getPreparedStatementPutter picks up the new value.
        if (mPreparedStatementPutter != null){
          setPreparedStatementPutter( null );
          getPreparedStatementPutter();
        }
      }

    }
    for( GSAInitializationCallbacks callbacksCur : mInitializationCallbacks )
      callbacksCur.endDoStartService( this );
  }

  @Override
  public Object resolveName(String pName) {
    // Without a nucleus, names are resolved through the version repository wrapper when one is
    // set.
    if (getNucleus() == null) {
      GSARepository wra = getVersionRepositoryWrapper();
      if (wra != null) {
        return wra.resolveName(pName);
      }
    }
    return super.resolveName(pName);
  }

  public void writeCacheForRestore(){
    if (isLoggingDebug()) logDebug("writing out cache to be restored on next start-up");
    File f = getCacheRestoreFile();
    // Without a file nothing is written, and this is reported only at debug level.
    if (f == null) {
      if (isLoggingDebug()) logDebug("property: cacheRestoreFile not set. Unable to " +
                                     "complete writing cache out");
      return;
    }

    // The file holds the XML header, one load-items element per descriptor with cached ids, and
    // the footer. restoreCache reads it back at the next start.
    StringBuffer cacheDump = new StringBuffer(MessageFormat.format(TemplateParser.XML_FILE_HEADER, "UTF-8"));
    cacheDump.append(dumpCachesForReload(null));
    cacheDump.append(TemplateParser.XML_FILE_FOOTER);

    FileOutputStream out = null;
    try {
      out = new FileOutputStream(f);
      out.write(cacheDump.toString().getBytes());
      if (isLoggingDebug()) logDebug("completed writing out cache");
    }
    catch (FileNotFoundException fnfe) {
      if (isLoggingError()) logError("unable to write restorable cache out", fnfe);
    }
    catch (IOException ie) {
      if (isLoggingError()) logError("unable to write restorable cache out", ie);
    }
    finally {
      if (out!=null)
        try {
          out.close();
        }
        catch (IOException ignoreAndClose){}
    }
  }

  public void restoreCache(){
    if (isLoggingDebug()) logDebug("reading in cache saved out at last shut-down");
    File f = getCacheRestoreFile();
    if (f != null && f.exists()) {
      // restore the cache
      FileInputStream in = null;
      try {
        in = new FileInputStream(f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(out);
        // The saved load-items elements are fed through the template parser, which loads the
        // listed ids. The output written to the buffer is not used.
        TemplateParser.addToTemplate(in, null, getXMLToDOMParser(), this, 0, pw);
      }
      catch (RepositoryException re) {
        if (isLoggingError()) logError("problem restoring cache from file", re);
      }
      catch (FileNotFoundException fnfe) {
        if (isLoggingError()) logError("problem restoring cache from file", fnfe);
      }
      catch (IOException ie) {
        if (isLoggingError()) logError("problem restoring cache from file", ie);
      }
      finally {
        if (in != null) { try { in.close(); } catch (IOException e) {} }
      }
      if (isLoggingDebug()) logDebug("completed restoring cache saved out at last shut-down");
    }
    else {
      if (isLoggingDebug()) logDebug("unable to restore cache from file: file doesn't exist.");
    }
  }

  ClientLockManager createDefaultLockManager() {
    ClientLockManager lm = new ClientLockManager();
    LogListener[] ls = getLogListeners();
    if (ls != null) {
      for (int i = 0; i < ls.length; i++)
        lm.addLogListener(ls[i]);
    }
    // The default manager copies this repository's log listeners and logging levels, so its
    // messages go where the repository's do.
    lm.setLoggingDebug(isLoggingDebug());
    lm.setLoggingInfo(isLoggingInfo());
    lm.setLoggingError(isLoggingError());
    lm.setLoggingWarning(isLoggingWarning());
    ServiceEvent ev = new ServiceEvent(this, lm, getNucleus(), null);
    try {
      lm.startService(ev);
    }
    catch (ServiceException exc) {
      if (isLoggingError())
        logError("Failed to create default lock manager: " + exc);
      // A manager that fails to start is returned as null.
      lm = null;
    }
    return lm;
  }

  protected boolean initializeTransactionally () {
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      // initialize runs inside one demarcated transaction, which is ended in finally even when
      // initialize fails. A demarcation error returns false.
      td.begin(getTransactionManager(), TransactionDemarcation.NOT_SUPPORTED);
      return initialize();
    }
    catch (TransactionDemarcationException tde) {
      if (isLoggingError()) logError(tde);
    }
    finally {
      try {
        td.end();
      }
      catch (TransactionDemarcationException tde) {
        if (isLoggingError()) logError(tde);
      }
    }
    return false;
  }

  protected boolean initialize() {
    for( GSAInitializationCallbacks callbacksCur : mInitializationCallbacks )
      callbacksCur.preInitialize( this );
    
    int errorCount = 0;
    if (isLoggingDebug())
      logDebug(format("INFO_STARTUP_BEGIN", "Generic SQL Adapter"));

    // recreate the putter from the current property values.
    setPreparedStatementPutter( null );
    // Rebuilding the putter here makes it reflect the useSet* properties as configured for this
    // start.
    getPreparedStatementPutter();

    Connection c = null;
    try {
      // This connection comes straight from the DataSource, outside any GSATransaction, and is
      // closed in finally.
      c = getDataSource().getConnection();

      // Check escape clause support.
      if (!c.getMetaData().supportsLikeEscapeClause()) {
        // A driver without LIKE escape support turns wildcard escaping off for this repository.
        setEscapeWildcards( false );
      }
    }
    catch (SQLException sqle) {
      error(sqle);
    }
    finally {
      try { if (c != null) c.close(); } catch (SQLException sqle) { error(sqle); }
    }

    // Do not re-parse if using the version wrapper
    if (getVersionRepositoryWrapper() == null) {
      // A repository wrapped by a version repository skips parsing here.
      try {
        if (isLoggingDebug())
          logDebug("parsing XML files: " + getXMLFilesAsString( getDefinitionFiles() ) );
        if (!readXMLFiles())
          errorCount++;
        if (isLoggingDebug())
          logDebug("XML parsing complete: " + getXMLFilesAsString( getDefinitionFiles() ) );
      } catch (RepositoryException exc) {
        errorCount++;
        if (isLoggingError()) logError(format("ERR_PARSING_TEMPLATE", exc.toString()), exc);
      } catch (IOException exc) {
        errorCount++;
        if (isLoggingError()) logError(format("ERR_UNABLE_TO_READ_TEMPLATE_FILE", exc.toString()), exc);
      }
    }

    try {
      // Caches are disabled after parsing, because the disabling is done per descriptor and needs
      // the descriptors to be defined.
      if (getDisableItemCachesAtStartup()) disableCaches(ITEM_CACHE_KEY);
      if (getDisableQueryCachesAtStartup()) disableCaches(QUERY_CACHE_KEY);
    } catch (RepositoryException exc) {
      errorCount++;
      if (isLoggingError()) logError(format("ERR_PARSING_TEMPLATE", exc.toString()));
    }

    // default textSearchStringFormat for the database if not particpular value is set for it in a property
    if (getDefaultTextSearchStringFormat() == null) {
      // The default is filled only when unset, from the table info for the current database.
      String format = getDatabaseTableInfo().getTextSearchStringFormat();
      setDefaultTextSearchStringFormat(format);
    }

    for( GSAInitializationCallbacks callbacksCur : mInitializationCallbacks )
      callbacksCur.preDatabaseInitialization( this );
    
    // Check tables.
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      // The table check runs in its own demarcated transaction. If that transaction cannot begin
      // or end, postInitialize(false) is reported and the id generator and stored procedure steps
      // are skipped.
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
      try {
        c = getConnection();
        if (!checkTables(c))
          errorCount++;

      } catch (SQLException sqle) {
        error(sqle);

      } finally { close(c); }

    } catch (TransactionDemarcationException tde) {
      if (isLoggingError()) logError(tde);
      for( GSAInitializationCallbacks callbacksCur : mInitializationCallbacks )
        callbacksCur.postInitialize( this, false );
      return false;

    } finally {
      try {
        td.end();

      } catch (TransactionDemarcationException tde) {
        if (isLoggingError()) logError(tde);
        for( GSAInitializationCallbacks callbacksCur : mInitializationCallbacks )
          callbacksCur.postInitialize( this, false );
        return false;
      }
    }

    if (isLoggingDebug())
      debug("== GSA Template ==\n"+ getTemplateString(), 6);

    // Cross references need every descriptor's tables, so they are set up after parsing.
    determineCrossReferences();

    try {
      if (!initializeIdGenerator()) {
        errorCount++;
        if (isLoggingError()) logError(format("ERR_INITIALIZING_ID_GENERATOR"));
      }
      else {
        if (isLoggingDebug()) debug(String.valueOf(getIdGenerator()), 6);
      }
    }
    catch (IdGeneratorException ie) {
      errorCount++;
      if (isLoggingError()) logError(format("ERR_INITIALIZING_ID_GENERATOR"), ie);
    }

    // A failing stored procedure helper counts as an error, but startup continues.
    if (getStoredProcedureHelper() == null) {
      errorCount++;
    }
    if (isLoggingInfo())
      logInfo(format("INFO_STARTUP_END", "Generic SQL Adapter"));
    
    for( GSAInitializationCallbacks callbacksCur : mInitializationCallbacks )
      callbacksCur.postInitialize( this, (errorCount == 0) );
    
    // The result is true only when every step above succeeded; each failure adds one to
    // errorCount.
    return errorCount == 0;
  }

  boolean mShuttingDown = false;
  public boolean isShuttingDown() { return mShuttingDown; }

  String getXMLFilesAsString( XMLFile[] pFiles ){
    if( pFiles == null )
      return "null";

    StringBuffer sb = new StringBuffer();
    for( int i = 0; i < pFiles.length; i++ ){
      sb.append( pFiles[i].getXMLFileName() );
      if( i != (pFiles.length - 1) )
        sb.append(", ");
    }

    return sb.toString();
  }

  public void doStopService() {
    // The flag is set first, so other code can see the repository is stopping before any listener
    // is removed.
    mShuttingDown = true;
    // A start still waiting for the SwitchingDataSource is cancelled, so a later type 3 event does
    // not start it.
    mWaitFor_START_SERVICE_Event = false;

    if (getRestoreCacheOnRestart()) {
      // The restorable cache is written before any teardown step.
      writeCacheForRestore();
    }

    removeSubscribers();

    if (mLockManager != null) {
      mLockManager.removeLockOwnershipListener(this);
    }

    removeDistributedHybridCacheModeItemDescriptors();

    // Remove the data source shutdown listener.
    if (getDataSource() instanceof DataSourceShutdownSender) {
      ((DataSourceShutdownSender)getDataSource()).removeDataSourceShutdownListener(this);
    }

    // Remove the switching data source listener.
    DataSource ds = getDataSource();
    if (ds instanceof SwitchingDataSource) {
      SwitchingDataSource sds = (SwitchingDataSource)ds;
      if (sds.hasListener( (SwitchingDataSourceEventListener) this ))
        sds.removeSwitchingDataSourceEventListener( (SwitchingDataSourceEventListener) this );
    }
  }

  public synchronized void addTableInvalidationListeners(){
    // Removing first means repeated calls do not register the listeners twice.
    removeTableInvalidationListeners();
    String[] descriptorNames = getItemDescriptorNames();

    if( descriptorNames == null )
      return;

    for( int i=0; i < descriptorNames.length; i++ ) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descName);
      } catch (RepositoryException re){}

      if( d != null )
        d.addTableInvalidationListeners();
    }
  }
  public void removeTableInvalidationListeners(){
    String[] descriptorNames = getItemDescriptorNames();

    if( descriptorNames == null )
      return;

    for( int i=0; i < descriptorNames.length; i++ ) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descName);
      }
      catch (RepositoryException re) {
      }
      d.removeTableInvalidationListeners();
    }
  }

  boolean mSubscribed = false;

  //
  //
  // Start Subscriber logic.
  //
  //
  /**
   * Initialized all the subscribers.
   */
  protected void initSubscribers(){
    String[] descriptorNames = getItemDescriptorNames();

    if( descriptorNames == null )
      return;

    for( int i=0; i < descriptorNames.length; i++ ) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descName);
      }
      catch (RepositoryException re) {
      }
      if( d != null )
        d.initSubscribers();
    }

    // This marks subscriptions as active. Without it, removeSubscribers and checkSubscriptions
    // return at once.
    mSubscribed = true;
  }

  /**
   * Validates the invalidation service.
   */
  protected void checkInvalidationService () {
    // Not enabled - don't check.
    if (mInvalidatorService == null)
      return;
    // Only a service already stored in the field is checked, and only when it is enabled.
    if (mInvalidatorService.getEnabled() == false)
      return;
    String []descriptorNames = getItemDescriptorNames();
    if( descriptorNames == null  )
      return;

    boolean isDefaultInvalidatorService = true;
    if ( ! "/atg/dynamo/service/GSAInvalidatorService".equals(mInvalidatorService.getAbsoluteName())) {
      isDefaultInvalidatorService = false;
    }

    for (int i=0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descName);
      }
      catch (RepositoryException re) {
      }
      if (d != null && d.isDistributedJMSCacheMode()) {
        if (!isDefaultInvalidatorService) {
          // One warning is enough, so the loop stops at the first distributedJMS descriptor.
          logWarning("The GSAInvalidatorService is not the default GSAInvalidatorService " +
                     "component. distributedJMS cache mode can't work in a cross-cluster setup.  " +
                     "Service: " +  mInvalidatorService.getAbsoluteName());
          break;
        }
      }
    }
  }

  void addDistributedHybridCacheModeItemDescriptors () {
    String[] descriptorNames = getItemDescriptorNames();
    if( descriptorNames == null )
      return;
    for( int i=0; i < descriptorNames.length; i++ ) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descName);
      }
      catch (RepositoryException re) {
      }
      if( d != null && d.isDistributedHybridCacheMode() ) {
        // Ensure base type of hybrid are distributed hybrid.
        GSAItemDescriptor baseDescriptor = d.getBaseDescriptor();
        // A hybrid subtype forces its base descriptor into hybrid mode. Only base descriptors are
        // added to the cache client manager directly.
        if (baseDescriptor != d) {
          if (!baseDescriptor.isDistributedHybridCacheMode()) {
            baseDescriptor.setCacheMode( "distributedHybrid" );
          }
          else {
            // make sure the base descriptor is added to the manager.
            GSACacheClientManager manager = getGSACacheClientManager();
            if (manager != null) {
              manager.addItemDescriptor( baseDescriptor );
            }
          }
        }
        else {
          // make sure the base descriptor is added to the manager.
          GSACacheClientManager manager = getGSACacheClientManager();
          if (manager != null) {
            manager.addItemDescriptor( d );
          }
        }
      }
    }
  }

  void removeDistributedHybridCacheModeItemDescriptors () {
    String[] descriptorNames = getItemDescriptorNames();
    if( descriptorNames == null )
      return;
    for( int i=0; i < descriptorNames.length; i++ ) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descName);
      }
      catch (RepositoryException re) {
      }
      if( d != null && d.isDistributedHybridCacheMode() ) {
        // remove base type of hybrid
        GSAItemDescriptor baseDescriptor = d.getBaseDescriptor();
        // This mirrors the add: the base descriptor is removed, once for each hybrid descriptor
        // that shares it.
        if (baseDescriptor != d) {
          GSACacheClientManager manager = getGSACacheClientManager();
          if (manager != null) {
            manager.removeItemDescriptor( baseDescriptor );
          }
        }
        else {
          GSACacheClientManager manager = getGSACacheClientManager();
          if (manager != null) {
            manager.removeItemDescriptor( d );
          }
        }
      }
    }
  }

  boolean usesLockedCacheMode() {
    String[] descriptorNames = getItemDescriptorNames();
    if( descriptorNames == null )
      return false;
    for( int i=0; i < descriptorNames.length; i++ ) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descName);
      } catch (RepositoryException re){}

      // One locked descriptor is enough for the lock manager to warn when it is unavailable.
      if( (d != null) && d.isLockedCacheMode() )
        return true;
    }

    return false;
  }

  void removeSubscribers(){
    if( mSubscribed == false )
      return;

    // The flag is cleared before unsubscribing, so a second call, whether from doStopService or
    // dataSourceShutdown, does nothing.
    mSubscribed = false;
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      // Unsubscribing runs inside one demarcated transaction. A failure for one descriptor is
      // logged, and the others are still unsubscribed.
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

      String[] descriptorNames = getItemDescriptorNames();
      for (int i = 0; i < descriptorNames.length; i++) {
        try {
          GSAItemDescriptor desc = (GSAItemDescriptor) getItemDescriptor(descriptorNames[i]);
          if (desc.isDistributedCacheMode())
            desc.unsubscribe();
        } catch (RepositoryException e) {
          if (isLoggingError())
            logError(format("ERR_COULD_NOT_UNSUBSCRIBE", descriptorNames[i]), e);
        }
      }
    } catch (TransactionDemarcationException tde) {
      if (isLoggingError())
        logError(tde);
    } finally {
      try {
        td.end();

      } catch (TransactionDemarcationException tde) {
        if (isLoggingError())
          logError(tde);
      }
    }
  }

  public String[] getUsedCacheModes () {
    ArrayList<String> listUsed = new ArrayList<String>();
    String[] descriptorNames = getItemDescriptorNames();
    if( descriptorNames == null )
      return new String[0];
    for( int i=0; i < descriptorNames.length; i++ ) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descName);
      } catch (RepositoryException re){}

      if( d != null ) {
        String strCacheMode = d.getCacheMode();
        // Each mode appears once, in the order its first descriptor was listed; null modes are
        // left out.
        if ((strCacheMode != null) && listUsed.contains(strCacheMode) == false) {
          listUsed.add(strCacheMode);
        }
      }
    }
    return listUsed.toArray(new String[0]);
  }


  public void checkSubscriptions() throws RepositoryException{
    // There is nothing to check before initSubscribers or after removeSubscribers.
    if( mSubscribed == false )
      return;

    String[] descriptorNames = getItemDescriptorNames();
    for (int i = 0; i < descriptorNames.length; i++) {
      GSAItemDescriptor desc = (GSAItemDescriptor) getItemDescriptor(descriptorNames[i]);
      if (desc.isDistributedCacheMode()) {
        desc.checkSubscription();
      }
    }
  }
  //
  // End Subscriber logic.
  //

  //
  // Misc lifecycle methods
  //

  public void dataSourceShutdown ( DataSourceShutdownEvent pEvent ) {
    // Subscribers are removed as the data source goes away; a later doStopService then finds
    // nothing to remove.
    removeSubscribers();
  }

  public void clearWeakTables()
  {
    String[] descriptorNames = getItemDescriptorNames();

    if( descriptorNames == null )
      return;

    for( int i=0; i < descriptorNames.length; i++ ){
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try { d = getValidItemDescriptor(descName); } catch (RepositoryException re){}
      if( d != null )
        d.clearWeakTables();
    }
  }
  //
  // End cleanup methods
  //

  protected GSAItemDescriptor getValidItemDescriptor(String pName)
    throws RepositoryException
  {
    // Aliases are accepted because the lookup goes through getItemDescriptor. Unknown names throw
    // instead of returning null.
    GSAItemDescriptor descriptor = (GSAItemDescriptor)getItemDescriptor(pName);
    if (descriptor == null)
      throw new RepositoryException(format("ERR_INVALID_ITEM_DESCRIPTOR_NAME", pName));
    else
      return descriptor;
  }


  //
  // Implementing GSAEventListener
  //
  public void receiveEvent(GSAEvent pEvent){
    int eventType = pEvent.getEventType();
    if (isLoggingDebug() || (mEventServer != null && mEventServer.isLoggingDebug())) {
      logDebug("Received event of type " + GSAEvent.getEventTypeName(eventType));
    }
    Object[] data = pEvent.getData();
    switch (eventType) {
    // type 1 invalidates the cached item, type 2 removes it from the cache
    case GSAEvent.INVALIDATE_ITEM:
    case GSAEvent.REMOVE_ITEM:
      // Both types carry exactly three strings: the repository invalidation name, the descriptor
      // name and the repository id. Anything else is rejected.
      if (data == null || data.length != 3 ||
          !(data[0] instanceof String) ||
          !(data[1] instanceof String) ||
          !(data[2] instanceof String)) {
        if (isLoggingError())
          logError(format("ERR_BAD_EVENT_DATA"));
        return;
      }

      // If the invalidation absolute name is set, it must match data[0].
      if (getInvalidationAbsoluteName() != null) {
        // With no invalidation name set, events for any repository are accepted.
        if (getInvalidationAbsoluteName().equals((String)data[0]) == false) {
          if (isLoggingDebug() || (mEventServer != null && mEventServer.isLoggingDebug())) {
            logDebug("Skipping event with id " + (String)data[2] + " because repository name " +
                      (String)data[0] + " does not match");
          }
          return;
        }
      }

      try {
        String descname = (String)data[1];
        GSAItemDescriptor desc = (GSAItemDescriptor)getItemDescriptor(descname);

        // Unknown descriptor names are ignored without logging.
        if (desc != null) {
          if (eventType == GSAEvent.INVALIDATE_ITEM) {
            desc.invalidateCachedItem( (String)data[2] );
          } else {
            try {
              // A removal event for an item that is already removed is only logged at debug level.
              desc.removeItemFromCacheInternal( (String)data[2], true, false );
            } catch( RemovedItemException exc ) {
              if( isLoggingDebug() )
                logDebug( "Received an event to remove an item that is already removed: " + exc );
            }
          }
        }
      }
      catch (RepositoryException re) {
        if (isLoggingError()) logError(format("ERR_HANDLING_INVALIDATE_CACHE_ENTRY"), re);
      } catch (RemovedItemException exc) {
        if( isLoggingError() ) logError(format("ERR_HANDLING_INVALIDATE_CACHE_ENTRY"), exc);
      }
      break;

    // Type 3 events need no action in this repository.
    case GSAEvent.SUBSCRIBERS_CHANGED:
      break;

    default:
      if (isLoggingError())
        logError(format("ERR_UNKNOWN_EVENT_TYPE"));
      break;
    }
  }

  // Switching data source event types: 1 prepare, 2 switch, 4 switch ready.
  public void sendEvent(SwitchingDataSourceEvent pEvent) {
    if (isLoggingDebug())
      logDebug("got DS event: " + pEvent);

    // Type 3 only resumes startup when doStartService deferred itself because the
    // SwitchingDataSource was not running yet. In any other state a type 3 event falls through to
    // the handling below.
    if (pEvent.getType() == SwitchingDataSourceEvent.START_SERVICE &&
        mWaitFor_START_SERVICE_Event) {
      mWaitFor_START_SERVICE_Event = false;
      doStartService();
      return;
    }

    // enhanced switch that allows focus of event for cache invalidation purposes.
    if (isSelectiveCacheInvalidationEnabled()) {
      // Selective invalidation takes over all other switch handling, including hot switching,
      // whenever it is enabled.
      handleSelectiveCacheInvalidationEnabledEvent(pEvent);
      return;
    }

    if (getCacheSwitchHot()) {
      final String PERFMON_SWITCH_CACHE_HOT = "hot cache switch repository";
      try {
        PerformanceMonitor.startOperation(PERFMON_SWITCH_CACHE_HOT,getName());
        // Go thru the list and process the event.
        String[] descNames = getItemDescriptorNames();
        GSAItemDescriptor[] descriptors = new GSAItemDescriptor[descNames.length];
        for (int i = 0; i < descNames.length; i++) {
          String name = descNames[i];
          try {
            descriptors[i] = getValidItemDescriptor(name);
          }
          catch (RepositoryException re) {
            if (isLoggingError())
              logError("internal error: item descriptor not found: " + name);
          }
        }
        int type = pEvent.getType();
        DataSource dataSource = pEvent.getDataSource();
        String dataSourceName = pEvent.getDataSourceName();
        // Prepare errors are logged per descriptor and do not stop the remaining descriptors from
        // preparing.
        if (type == SwitchingDataSourceEvent.PREPARE) {
          for (int i = 0; i < descriptors.length; i++) {
            GSAItemDescriptor desc = descriptors[i];
            try {
              desc.prepareSwitch(dataSource);
            }
            catch (SQLException sqle) {
              if (isLoggingError())
                logError(format("ERR_DS_PREPARE", desc.getItemDescriptorName(), dataSourceName), sqle);
            }
          }
        }
        else if (type == SwitchingDataSourceEvent.SWITCH) {
          // Only the switch step runs under the repository lock. The prepare step above runs
          // unlocked, so it can overlap other work on this repository.
          synchronized (this) {
            for (int i = 0; i < descriptors.length; i++) {
              GSAItemDescriptor desc = descriptors[i];
              try {
                desc.performSwitch(dataSource);
              }
              catch (SQLException sqle) {
                if (isLoggingError())
                  logError(format("ERR_DS_SWITCH", desc.getItemDescriptorName(), dataSourceName), sqle);
              }
            }
          }
        }
        else if (type != SwitchingDataSourceEvent.SWITCH_READY && isLoggingWarning()) {
          // Type 4 needs no work in hot mode, so only other unknown types are reported here,
          // including a type 3 that arrived when no start was pending.
          logWarning("unrecognized switch event received: " + pEvent);
        }
      } finally {
        PerformanceMonitor.endOperation(PERFMON_SWITCH_CACHE_HOT,getName());
      }
    }
    else {
      // Without hot switching or selective invalidation, every switch event of any type flushes
      // all descriptor caches. Holding the repository lock keeps the flush from interleaving with
      // restart or a hot switch.
      synchronized(this) {
        invalidateCaches();
      }
    }
  }

  /**
   * Prepare or Revert the item cache when a SelectiveCacheInvalidationEvent
   * is available.
   *
   * @param pEvent the event being processed.
   */
  void handleSelectiveCacheInvalidationEnabledEvent(SwitchingDataSourceEvent pEvent) {
    int type = pEvent.getType();
    if (type == SwitchingDataSourceEvent.PREPARE) {
      try
      {
        boolean isRevert = pEvent.isRevert();
        // A revert undoes the prepared filters instead of preparing new ones.
        if (isRevert) {
          revertItemCacheFilter();
        }
        else {
          // Prepare the item cache filter from the selective cache invalidation events,
          // or reset the on deck filter if there are none.
          SelectiveCacheInvalidationEvent[] events = pEvent.getSelectiveCacheInvalidationEvents();
          // With no events nothing specific is known, so the on-deck filter is reset to invalidate
          // all caches on the next apply.
          if (events != null)
          {
            // Prepare item caches
            for (int i=0; i < events.length; i ++)
            {
              prepareItemCacheFilter(events[i]);
            }
          }
          else
          {
            resetOnDeckItemCacheFilter(true);
          }
        }
      }
      catch (RepositoryException e)
      {
        if (isLoggingError()) {
          logError("sendEvent(PREPARE): " + e.getMessage());
        }
      }
    }
    else if (type == SwitchingDataSourceEvent.SWITCH_READY) {
      try
      {
        applyItemCacheFilterReady();
      }
      catch (RepositoryException e)
      {
        if (isLoggingError()) {
          logError("sendEvent(SWITCH_READY): " + e.toString());
        }
      }
    }
    else if (type == SwitchingDataSourceEvent.SWITCH) {
      try
      {
        // Any Throwable, not only RepositoryException, falls back to flushing every cache and
        // resetting the filters, under the same lock as the other full flushes.
        applyItemCacheFilter();
      }
      catch (Throwable e)
      {
        if (isLoggingError()) {
          logError("sendEvent(SWITCH): " + e.toString());
        }

        // On failure, flush all caches and reset the filters.
        synchronized(this) {
          invalidateCaches();
          try {
            resetItemCacheFilter(false);
          }
          catch (RepositoryException re) {
            if (isLoggingError())
              logError( re );
          }
        }
      }
    }
    else if (isLoggingWarning()) {
      logWarning("unrecognized switch event received: " + pEvent);
    }
  }
  //
  // End GSAEventListner implementation.
  //

  public boolean registerBatchSelectorWithTransaction (LoadBatchSelector pSelector)
  {
    GSATransaction transaction = GSATransaction.getGSATransaction(this);
    // False tells the caller that the selector was not registered, because no GSATransaction
    // exists for this repository.
    if (transaction != null) {
      transaction.addLoadBatchSelector(pSelector);
      return true;
    }
    return false;
  }

  static Object mLoadBatchExpirationLock = new Object();
  static LoadBatchExpirationThread mLoadBatchExpirationThread = null;

  public boolean registerBatchSelectorForExpirationChecks( LoadBatchSelector pSelector )
  {
    synchronized (mLoadBatchExpirationLock) {
      // One expiration thread is shared by all repositories. It is created on first use and logs
      // through the repository that created it.
      if (mLoadBatchExpirationThread == null) {
        mLoadBatchExpirationThread = new LoadBatchExpirationThread();
        mLoadBatchExpirationThread.addLogger(this);
        mLoadBatchExpirationThread.start();
      }
      synchronized (mLoadBatchExpirationThread) {
        // A finished thread is replaced, so selectors are never handed to a thread that no longer
        // runs. The inner lock keeps the check and the add together.
        if (mLoadBatchExpirationThread.isFinished()) {
          mLoadBatchExpirationThread = new LoadBatchExpirationThread();
          mLoadBatchExpirationThread.addLogger(this);
          mLoadBatchExpirationThread.start();
        }
        mLoadBatchExpirationThread.addLoadBatchSelector( pSelector );
      }
    }
    return true;
  }

  public void loadBatch (LoadBatchItem[] pItems, String pItemDescName)
    throws RepositoryException
  {
    String ids[] = new String[pItems.length];
    for (int i = 0; i < pItems.length; i++) {
      ids[i] = pItems[i].getRepositoryId();
    }
    try {
      // Eager loading is forced for this one getItems call, and the finally block clears it so
      // later loads on this thread use their normal strategy. The returned items are not used; the
      // call is made for the loading it does.
      LoadingStrategyContext.setNextLoadStrategy("eager");
      getItems(ids, pItemDescName);
    }
    finally {
      LoadingStrategyContext.getAndClearNextLoadStrategy();
    }
  }

  //
  //
  //  START repository utility methods.
  //
  //

  /**
   * gets a JDBC Connection from the current GSATransaction, or from the DataSource if there is none.
   */
  Connection getConnection()
    throws SQLException
  {
    GSATransaction tr = GSATransaction.getGSATransaction(this);
    // Inside a GSATransaction the transaction's connection is used. Every call should be paired
    // with close, so the connection is handed back to the transaction instead of being closed.
    if (tr == null)
      return getDataSource().getConnection();
    else
      return tr.getConnection();
  }


  /**
   *
   * This ensures that there is a transaction active by beginning a new transaction if none exists.
   *
   * @return      the transaction that was already active, or null if a new one was begun
   */
  public Transaction ensureTransaction() {
    try {
      // Get the current transaction
      TransactionManager tm =  getTransactionManager();
      // Callers must commit only when this returns null, which means a transaction was begun here.
      // Null is also returned when the lookup or begin fails.
      Transaction t = tm.getTransaction();
      if (t == null) {
        tm.begin();
        return null;
      } else {
        return t;
      }
    } catch (NotSupportedException exc) {
      // ignore.
    } catch (SystemException exc) {
      if (isLoggingError()) logError(exc);
    }
    return null;
  }

  public void commitTransaction() {
    try {
      // Rollback and heuristic outcomes are swallowed without logging; only SystemException is
      // logged.
      getTransactionManager().commit();
    } catch (RollbackException exc) {
      // ignore.
    } catch (HeuristicMixedException exc) {
      // ignore.
    } catch (HeuristicRollbackException exc) {
      // ignore.
    } catch (SystemException exc) {
      if (isLoggingError()) logError(exc);
    }
  }

  /**
   * close the JDBC connection.
   */
  final void close(Connection pConnection)
  {
    if (pConnection != null) {
      try {
        GSATransaction tr = GSATransaction.getGSATransaction(this);
        // A connection taken from a GSATransaction is returned to it; any other connection is
        // closed directly.
        if (tr != null) {
          tr.closeConnection(pConnection);
        } else {
          pConnection.close();
        }
      }
      catch (SQLException sqle) {
        error(sqle);
      }
    }
  }

  /**
   * Mark the current transaction for rollback.
   */
  void rollback()
  {
    if (isLoggingDebug())
      debug("rollback()", 2);

    try {
      TransactionManager mgr = getTransactionManager();
      if (mgr != null) {
        // This only marks the transaction for rollback. The rollback happens when whoever owns the
        // transaction ends it.
        mgr.setRollbackOnly();
      }
    }
    catch (SystemException se) {
      error(se);
    }
  }

  //
  //
  //  END repository utility methods.
  //
  //


  public String toString() {
    return super.toString() + "(" + getAbsoluteName() + ")";
  }

  int mItemDescriptorIdCounter = 1;
  int mTableIdCounter = 1;
  int mPropertyDescriptorIdCounter = 1;

  public synchronized int generateItemDescriptorId() {
    // Counters start at 1, so the first value handed out is 1. Synchronization keeps two callers
    // from getting the same value.
    return mItemDescriptorIdCounter++;
  }

  public synchronized int generateTableId() {
    return mTableIdCounter++;
  }

  public synchronized int generatePropertyDescriptorId() {
    return mPropertyDescriptorIdCounter++;
  }

  /**
   * parse the xml configuration files, doing the first pass if needed and then the second pass.
   */
  protected boolean readXMLFiles()
    throws IOException, RepositoryException
  {
    XMLFile[] files = getDefinitionFiles();
    XMLToDOMParser p = null;

    // No definition files counts as success, not an error.
    if (files == null || files.length == 0) {
      return true;
    }

    p = getXMLToDOMParser();
    if (p == null) {
      if (isLoggingError())
        logError(format("ERR_NO_PARSER"));
      return false;
    }


    // get Group Container at same time as parsing xml files.
    getGroupContainer();
    // The first pass covers every file before any file gets its second pass.
    if (! getParsedFirstPass()) {
      parseFirstPass();
    }

    if (isLoggingDebug()) debug("all first passes done", 6);

    boolean bResult = true;
    ErrorHandler errHandler = new LoggingErrorHandler( this );
    for (int i = 0; i < files.length; i++) {
      InputStream in = null;
      try {
        files[i].setErrorHandler( errHandler );
        in = files[i].getAsStream();
        // This is pass 2 for each file. An unreadable file makes the result false, but the other
        // files are still read, and an IOException goes to the caller.
        TemplateParser.addToTemplate(in, files[i].getXMLFileName(), p, this, 2);
      }
      catch (XMLFileException exc) {
        if (isLoggingError())
          logError(format("ERR_UNABLE_TO_READ_TEMPLATE_FILE", exc.toString()));
        bResult = false;
      }
      finally {
        try {
          if (in != null) in.close();
        }
        catch (IOException exc) {}
      }
    }
    return bResult;
  }

  void parseFirstPass()
    throws RepositoryException
  {
    XMLFile[] files = getDefinitionFiles();
    XMLToDOMParser p = null;

    if (files == null || files.length == 0) {
      return;
    }

    p = getXMLToDOMParser();
    if (p == null) {
      // Without a parser the flag stays false, so the next lookup tries again.
      return;
    }

    // The flag is set before parsing. getItemDescriptor calls made during the pass therefore do
    // not start another first pass, and a failed pass is not retried.
    setParsedFirstPass(true);

    ErrorHandler errHandler = new LoggingErrorHandler( this );
    for (int i = 0; i < files.length; i++) {
      InputStream in = null;
      try {
        files[i].setErrorHandler( errHandler );
        in = files[i].getAsStream();
        TemplateParser.addToTemplate(in, files[i].getXMLFileName(), p, this, 1);
        if (isLoggingDebug()) debug("firstPass done: " + files[i], 6);
      }
      catch (XMLFileException exc) {
        if (isLoggingError())
          logError(format("ERR_UNABLE_TO_READ_TEMPLATE_FILE", exc.toString()));
      }
      catch (IOException exc) {
        // just ignore it.
      }
      finally {
        try {
          if (in != null) in.close();
        }
        catch (IOException exc) {}
      }
    }
  }


  /**
   * Checks that the id generator has every id space the item descriptors use,
   * unless it creates id spaces automatically.
   */
  boolean initializeIdGenerator()
    throws IdGeneratorException
  {
    boolean status = true;

    IdGenerator gen = getIdGenerator();
    if (gen == null)
      return false;
    // An auto-creating generator makes id spaces on demand, so nothing is checked.
    if (gen.isAutoCreate()) {
      if (isLoggingDebug())
        logDebug("id generator is configured to autoCreate id spaces");
      return true;
    }

    String[] descriptorNames = getItemDescriptorNames();

    if (descriptorNames == null) {
      return true;
    }

    for (int i = 0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d;
      try {
        d = getValidItemDescriptor(descName);
      }
      catch (RepositoryException re) {
        if (isLoggingError())
          logError(format("ERR_INVALID_ITEM_DESCRIPTOR_NAME", descName));
        continue;
      }
      String[] spaceNames = d.getIdSpaceNames();
      for (int j = 0; j < spaceNames.length; j++) {
        // Every missing id space is logged, not only the first, and any one of them makes the
        // result false.
        if (gen.getIdSpace(spaceNames[j]) == null) {
          if (isLoggingError())
            logError(format("ERR_MISSING_ID_SPACE", spaceNames[j], descName));
          status = false;
        }
      }
    }

    return status;
  }

  /**
   * Tells each table which item descriptors use it.
   */
  void determineCrossReferences()
  {
    Map crossRefs = new HashMap();

    // Determine the cross references
    String[] descriptorNames = getItemDescriptorNames();

    if (descriptorNames == null) {
      return;
    }

    for (int i = 0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d;
      try {
        d = getValidItemDescriptor(descName);
      }
      catch (RepositoryException re) {
        if (isLoggingError())
          logError(format("ERR_INVALID_ITEM_DESCRIPTOR_NAME", descName));
        continue;
      }

      Table[] tableObjects = d.getTables();
      for (int j = 0; j < tableObjects.length; j++) {
        Table t = tableObjects[j];
        String name = t.getName();

        // Tables are grouped by name, so tables with the same name in different descriptors share
        // one set.
        Set set = (Set)crossRefs.get(name);
        if (set == null) {
          set = new HashSet(5);
          crossRefs.put(name,set);
        }
        set.add(d);
      }
    }

    // link item descriptors into the tables
    for (int i = 0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d;
      try {
        d = getValidItemDescriptor(descName);
      }
      catch (RepositoryException re) {
        if (isLoggingError())
          logError(format("ERR_INVALID_ITEM_DESCRIPTOR_NAME", descName));
        continue;
      }

      Table[] tableObjects = d.getTables();
      for (int j = 0; j < tableObjects.length; j++) {
        Table t = tableObjects[j];
        String name = t.getName();
        Set s = (Set)crossRefs.get(name);
        // Every Table object with this name receives the same Set instance.
        t.setItemDescriptors(s);
      }
    }
  }

  long mLastCheckTablesTime = -1L;
  long mCheckTableIntervalMillis = 30 * 1000;

  /**
   * Load the column metadata into the table specs of the item descriptors.
   */
  synchronized boolean loadColumnInfos()
  {
    // If the check interval has not passed, then return;
    long now = System.currentTimeMillis();
    // Column infos load at most once per interval. With the 30 * 1000 ms default, a check at
    // 100000 makes a call at 120000 return at once, while a call at 130000 runs again.
    if (mLastCheckTablesTime > 0L &&
        mLastCheckTablesTime + mCheckTableIntervalMillis > now) {
      if (isLoggingDebug())
        debug("loadColumnInfos() skipping time = " + now +
              " , last check = " + mLastCheckTablesTime +
              ", interval = " + mCheckTableIntervalMillis, 6);
      return false;
    }

    if (mLastCheckTablesTime > 0L) {
      // only clear if not first time, b/c first time means nothing has been initialized.
      mColumnInfoCache.clear();
    }

    if (isLoggingDebug())
      debug("loadColumnInfos() checking time = " + now +
            " , last check = " + mLastCheckTablesTime +
            ", interval = " + mCheckTableIntervalMillis, 6);

    // The time is stored before the work, so even a failed load holds off the next attempt for a
    // full interval.
    mLastCheckTablesTime = now;

    TransactionDemarcation td = null;
    boolean status = true;
    Connection conn = null;
    try {
      int mode;
      // localTransactionModeInitialization selects the demarcation mode used while metadata is
      // read.
      if (isLocalTransactionModeInitialization()) {
        mode = 1;
      } else {
        mode = 3;
      }

      td = new TransactionDemarcation();
      td.begin(getTransactionManager(), mode);
      conn = getConnection();
      boolean isSybase = JDBCUtils.isSybase( getDatabaseName() );
      // On Sybase, or with setAutoCommit, pending work is committed first, then auto-commit is set
      // to autoCommitInitialization.
      if (isLocalTransactionModeInitialization() && ( isSetAutoCommit() || isSybase ) ) {
        conn.commit();
        conn.setAutoCommit( getAutoCommitInitialization() );
      }

      String[] descriptorNames = getItemDescriptorNames();

      if (descriptorNames == null) {
        return false;
      }

      for (int i = 0; i < descriptorNames.length; i++) {
        String descName = descriptorNames[i];
        GSAItemDescriptor d = null;
        try {
          d = getValidItemDescriptor(descName);
        }
        catch (RepositoryException exc) {
          // ignore.
        }
        Table[] tables = new Table[0];
        if (d != null) {
          tables = d.getTables();
        }
        for (int j = 0; j < tables.length; j++) {
          Table t = tables[j];
          try {
            // fill an empty table cache.
            t.loadColumnInfo(conn);
          } catch (SQLException sqle) {
            // A failing table is retried once on a fresh connection, and that connection is then
            // used for the remaining tables as well.
            try {
              if (isLoggingWarning())
                logWarning("atg.adapter.gsa.GSARepository->loadColumnInfo : "
                           + "SQLException in Table.loadColumnInfo.  Trying again.",sqle);
              // Retry with a new connection in case it went bad.
              close(conn);
              conn = getConnection();
              t.loadColumnInfo(conn);
            } catch (SQLException sqle2) {
              status = false;
              if (isLoggingError())
                logError(format("ERR_LOAD_COLUMN_INFO", t.getName()), sqle2);
            }
          }
        }
      }
      // The schema info file is written only when none was loaded, so an existing file is never
      // rewritten here.
      if (getUpdateSchemaInfoCache() && getSchemaInfoCache() == null) {
        saveSchemaInfoCache();
      }
    } catch (TransactionDemarcationException tde) {
      if (isLoggingError())
        logError(tde);
      return false;
    } catch (SQLException exc) {
      if (isLoggingError())
        logError("error getting connection in loadColumnInfos: " + exc);
      return false;
    } finally {
      // Whatever connection is current, including a retry connection, is closed before the
      // demarcation ends.
      close(conn);
      try {
        if (td != null) {
          td.end();
        }
      } catch (TransactionDemarcationException exc) {
        if (isLoggingError())
          logError(exc);
      }
    }
    return status;
  }

  /**
   * If a descriptor is added to the repository then reset the time to check the tables in the database again.
   */
  @Override
  public void addItemDescriptor(RepositoryItemDescriptor pItemDescriptor)
  {
    super.addItemDescriptor(pItemDescriptor);
    // -1 fails the greater-than-zero tests in loadColumnInfos. The next run therefore goes ahead
    // inside the interval and, treated as a first run, does not clear the column info cache.
    mLastCheckTablesTime = -1L;
  }

  /**
   * the column info cache of this repository.
   */
  Map mColumnInfoCache = Collections.synchronizedMap(new HashMap(10));

  Map getColumnInfoCache() {
    return mColumnInfoCache;
  }

  /**
   * Checks the tables of all item descriptors against the database, if checkTables is true.
   */
  boolean checkTables(Connection pConnection)
  {
    // Disabled checking counts as success.
    if ( !isCheckTables() )
      return true;
    if (pConnection == null) {
      if (isLoggingDebug())
        logDebug("checkTables: NULL connection");
      return false;
    }
    boolean success = true;
    String[] descriptorNames = getItemDescriptorNames();

    // No descriptors counts as failure here, unlike most loops in this class, which treat it as
    // nothing to do.
    if (descriptorNames == null)
      return false;

    for (int i = 0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor(descName);
      } catch (RepositoryException re) {}
      if (d == null) continue;

      Table[] tables = d.getTables();
      for (int j = 0; j < tables.length; j++) {
        Table t = tables[j];

        // All tables are checked even after a failure, so every bad table is logged.
        boolean tableStatus = t.check(pConnection);
        if (tableStatus) {
          if (isLoggingDebug()) logDebug("table " + t.getName() + " ok.");
        } else {
          if (isLoggingError())
            logError(format("ERR_BAD_TABLE", t == null ? "null" : t.getName()));
          success = false;
        }
      }
    }
    return success;
  }

  /**
   * Describes the item descriptors, their tables and properties.
   */
  String getTemplateString()
  {
    GSAItemDescriptor defaultDescriptor =  getDefaultItemDescriptor();

    String[] descriptorNames = getItemDescriptorNames();

    if (descriptorNames == null)
      return "(no template defined)";

    StringBuffer b = new StringBuffer(4000);
    for (int i = 0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d;
      try {
        d = getValidItemDescriptor(descName);
      } catch (RepositoryException re){
        b.append("INVALID DESCRIPTOR NAME: ").append(descName);
        continue;
      }

      // The default descriptor is marked as *DESCRIPTOR* in the dump.
      if( d == defaultDescriptor )
        b.append("\n\n*DESCRIPTOR*: " ).append(descName);
      else
        b.append("\n\nDESCRIPTOR: " ).append(descName);

      for( int x = 0; x < d.getIdTypes().length; x++ ){
        b.append("; idType[").append(x).append("]=") ;
        b.append(d.getIdTypes()[x].getName());
      }

      b.append("; cacheMode=").append(d.getCacheMode());
      GSAItemDescriptor parent = d.getParentDescriptor();
      if( parent != null )
        b.append("; parent=" + parent.getItemDescriptorName() );

      Table[] tables = d.getTables();
      for (int j = 0; j < tables.length; j++) {
        Table t = tables[j];
        b.append("\n  TABLE: ").append(t.getName());

        GSAPropertyDescriptor[] props = t.getPropertyDescriptors();
        for (int k = 0; k < props.length; k++)
          b.append(props[k]);
      }

      b.append("\n OTHER PROPERTIES ");
      DynamicPropertyDescriptor[] props = d.getPropertyDescriptors();
      for (int k = 0; k < props.length; k++) {
        DynamicPropertyDescriptor prop = props[k];
        if (!(prop instanceof GSAPropertyDescriptor)) {
          b.append(props[k]);
        }
      }
    }
    return b.toString();
  }

  /**
   * Returns true if the data source is a SwitchingDataSource that is not running yet;
   * in that case it is also allowed to be accessed before it starts.
   */
  protected boolean isStartBeforeSwitchingDataSource() {
    DataSource dataSource = getDataSource();
    if (dataSource != null && dataSource instanceof SwitchingDataSource) {
      SwitchingDataSource sds = (SwitchingDataSource)dataSource;
      if (!sds.isRunning()) {
        // Besides answering, this lets the data source be used before it has started.
        if (!sds.isAccessBeforeStart()) sds.setAccessBeforeStart(true);
        return true;
      }
    }
    return false;
  }

  public static String format(String pMsgKey, Object[] pArgs) {
    String errString;

    try {
      ResourceBundle b = getBundle();
      errString = ResourceUtils.getMsgResource(pMsgKey, getResourceBundleName(), b, pArgs);
    } catch (MissingResourceException mre) {
      // A missing message key yields "no text, ERR_CODE=" followed by the key, instead of an
      // exception.
      errString = "no text, ERR_CODE=" + pMsgKey;
    }
    return errString;
  }

  public static String format(String pMsgKey) {
    return format(pMsgKey, null);
  }

  public static String format(String pMsgKey, Object pArg) {
    Object[] a = { pArg };
    return format( pMsgKey, a );
  }

  public static String format(String pMsgKey, Object pArg1, Object pArg2) {
    Object[] a = { pArg1, pArg2 };
    return format( pMsgKey, a );
  }

  /**
   * Returns this module's resource bundle name.
   */
  public static String getResourceBundleName() {
    return "atg.adapter.gsa.GSAResources";
  }

  /**
   * returns the resource bundle in a locale-sensitive manner.
   */
  protected static ResourceBundle getBundle() {
    if (sResourceBundle == null) {
      sResourceBundle = ResourceUtils.getBundle(getResourceBundleName());
    }
    return sResourceBundle;
  }


  private final void error(Throwable pThrowable) {
    if (isLoggingError()) logError(pThrowable);
  }

  protected Transaction currentTransaction() {
    try {
      return getTransactionManager().getTransaction();
    } catch (SystemException exc) {
      if (isLoggingError())
        logError(exc.toString());
      return null;
    }
  }

  /**
   * Restart the repository by starting a newly configured instance and copying its
   * settings into this one.
   */
  public boolean restart()
    throws ServiceException
  {
    // Hybrid descriptors are unregistered before the new instance is built, and they are not
    // registered again here, whatever the outcome.
    removeDistributedHybridCacheModeItemDescriptors();
    
    Configuration c = this.getServiceConfiguration();
    NucleusNameResolver r = new NucleusNameResolver(this.getNucleus(), this.getNucleus(), getNameContext(), true);
    // A second instance is built and started from the same configuration. When it runs, its
    // settings are copied into this one under the repository lock, so callers keep using this
    // object.
    GSARepository newRepository = (GSARepository)c.createNewInstance(this);
    c.configureService(newRepository, r, this);

    ServiceEvent ev = new ServiceEvent(this,newRepository,getNucleus(),c);

    newRepository.startService(ev);
    if (newRepository.isRunning()) {
      synchronized(this) {
        invalidateCaches();
        copyFromOtherRepository(newRepository);
        // This is cleared so a later type 3 event does not run doStartService again on this
        // instance.
        mWaitFor_START_SERVICE_Event = false;
      }

      return true;
    }
    return false;
  }


  /**
   * cache type keys for disableCaches.
   */
  private static final char ITEM_CACHE_KEY = 'i';
  private static final char QUERY_CACHE_KEY = 'q';

  private void disableCaches(char pType) throws RepositoryException {
    String[] descriptorNames = getItemDescriptorNames();

    if (descriptorNames == null) {
      return;
    }

    for (int i=0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d;
      try {
        d = getValidItemDescriptor(descName);
      }
      catch (RepositoryException re) {
        // Unlike the other descriptor loops, one unresolvable name aborts the whole call.
        throw new RepositoryException( format("ERR_INVALID_ITEM_DESCRIPTOR_NAME", descName ) );
      }
      if (pType == ITEM_CACHE_KEY) {
        d.disableItemCache();
      }
      else if (pType == QUERY_CACHE_KEY) {
        d.disableQueryCache();
      }
      else {
        // An unknown cache type key throws, with the descriptor name as the message.
        throw new RepositoryException(descName);
      }
    }
  }

  public void invalidateCaches() {
    String[] descriptorNames = getItemDescriptorNames();
    try {
      // The first RepositoryException stops the loop, so descriptors after it keep their caches.
      for (int i=0; i < descriptorNames.length; i++)
        ((GSAItemDescriptor) getItemDescriptor(descriptorNames[i])).invalidateCaches();
    } catch (RepositoryException exc) {
      // ignore.
    }
  }

  public void invalidateCaches(boolean pGlobal) {
    String[] descriptorNames = getItemDescriptorNames();
    try {
      for (int i=0; i < descriptorNames.length; i++) {
        GSAItemDescriptor desc = (GSAItemDescriptor) getItemDescriptor(descriptorNames[i]);
        // Only descriptors in "distributed" cache mode pass the global flag on; all others
        // invalidate locally.
        boolean distributed = desc.getCacheMode().equals( "distributed" );
        desc.invalidateCaches( pGlobal && distributed );
      }
    } catch (RepositoryException exc) {
      // ignore.
    }
  }

  public synchronized void copyFromOtherRepository(RepositoryImpl pOtherRepository) {
    GSARepository other = (GSARepository)pOtherRepository;
    super.copyFromOtherRepository(pOtherRepository);

    mAutoCommitInitialization = other.mAutoCommitInitialization;
    mAutoUpdateSubscribers = other.mAutoUpdateSubscribers;
    mCheckTableIntervalMillis = other.mCheckTableIntervalMillis;
    mCheckTables = other.mCheckTables;
    // setLockManager also registers this repository as a lock ownership listener on the other
    // repository's manager.
    setLockManager(other.mLockManager);
    // The arrays are cloned, so the two repositories do not share them.
    mContentItemDescriptors = other.mContentItemDescriptors.clone();
    // The name is cleared rather than copied, so it is read again from the data source.
    mDatabaseName = null;
    mDataSource = other.getDataSource();
    mDefaultItemDescriptor = other.mDefaultItemDescriptor;
    mDefaultTextSearchStringFormat = other.mDefaultTextSearchStringFormat;
    mDisableItemCachesAtStartup = other.getDisableItemCachesAtStartup();
    mDisableQueryCachesAtStartup = other.getDisableQueryCachesAtStartup();
    mEnforceRequiredProperties = other.mEnforceRequiredProperties;
    mEscapeWildcards = other.mEscapeWildcards;
    // getEventServer on the other repository may resolve the default server and subscribe that
    // repository to it.
    mEventServer = other.getEventServer();
    mFolderItemDescriptor = other.mFolderItemDescriptor;
    mHandleRangesInMemory = other.mHandleRangesInMemory;
    mIdGenerator = other.getIdGenerator();
    mUseSubQueriesForIncludesItem = other.getUseSubQueriesForIncludesItem();
    mLazyLoadItems = other.getLazyLoadItems();
    mLoadItemBatchSize = other.mLoadItemBatchSize;
    mLoadColumnInfosAtStartup = other.mLoadColumnInfosAtStartup;
    mLocaleSensitiveSorting = other.mLocaleSensitiveSorting;
    mLocalTransactionModeInitialization = other.mLocalTransactionModeInitialization;
    mLockTimeout = other.mLockTimeout;
    mMetaDataCatalogName = other.mMetaDataCatalogName;
    mMetaDataSchemaPattern = other.mMetaDataSchemaPattern;
    mOuterJoinSupport = other.mOuterJoinSupport;
    mPathSeparator = other.getPathSeparator();
    mSafeSQLTypes = null; if (other.mSafeSQLTypes != null) mSafeSQLTypes = other.mSafeSQLTypes.clone();
    mSetAutoCommit = other.mSetAutoCommit;
    mSimulateTextSearchQueries = other.mSimulateTextSearchQueries;
    mSimulateTextSearchQueriesMatchingOperation = other.mSimulateTextSearchQueriesMatchingOperation;
    mSkipNullProperties = other.mSkipNullProperties;
    mAllowNullValues = other.mAllowNullValues;
    mSQLLowerFunction = other.mSQLLowerFunction;
    mStoreTransientItems = other.getStoreTransientItems();
    mUseCacheForDelete = other.mUseCacheForDelete;
    mUseDatabaseQueries = other.getUseDatabaseQueries();
    mUseCachedCountQueries = other.getUseCachedCountQueries();
    mUseSetAsciiStream = other.mUseSetAsciiStream;
    mUseSetBinaryStream = other.mUseSetBinaryStream;
    mUseSetCharacterStream = other.mUseSetCharacterStream;
    mUseSetObject = other.mUseSetObject;
    mUseSetUnicodeStream = other.mUseSetUnicodeStream;
    mUseTransactionsForCachedReads = other.mUseTransactionsForCachedReads;
    mWildcardEscapeCharacter = other.mWildcardEscapeCharacter;
    mXMLToDOMParser = other.mXMLToDOMParser;
    mXMLToolsFactory = other.mXMLToolsFactory;
    mCheckItemAmbiguousExistence = other.mCheckItemAmbiguousExistence;
    mPrintNull = other.mPrintNull;
    
    setLoggingDebug(other.isLoggingDebug());
    setLoggingError(other.isLoggingError());
    setLoggingWarning(other.isLoggingWarning());
    setLoggingDebug(other.isLoggingDebug());
  }

  // Release of a write lock is handled like the release of a read lock.
  public void writeOwnershipReleased(Object pKey) {
    readOwnershipReleased(pKey);
  }

  // Invalidates the cached item of a released lock of this repository.
  public void readOwnershipReleased(Object pKey) {
    // Only LockKey instances are handled; any other key type is ignored.
    if (pKey instanceof LockKey) {
      LockKey key = (LockKey)pKey;
      // This test matches when both names are the same reference, which includes both being null,
      // or when they are equal strings. A lock taken under another invalidation name is ignored.
      if (key.invalidationAbsoluteName != getInvalidationAbsoluteName() &&
          (key.invalidationAbsoluteName == null ||
           key.invalidationAbsoluteName.equals(getInvalidationAbsoluteName()) == false)) {
        return;
      }
        try {
          GSAItemDescriptor desc = (GSAItemDescriptor)getItemDescriptor(key.itemDescriptorName);
          if (desc != null)
            desc.invalidateCachedItem(key.repositoryId);
        }
        catch (RepositoryException exc) {}
    }
  }

  //
  // - Print cache utility.
  //

  public String dumpCaches(List pNames) {
    if( pNames == null )
      pNames = new LinkedList();
    if( pNames.size() == 0 )
      pNames.addAll(Arrays.asList(getItemDescriptorNames()));

    // The buffer starts at 2048 characters per descriptor and grows as needed.
    StringBuffer b = new StringBuffer(2048 * pNames.size() );
    b.append("--GSA cache dump--\n");

    for( Iterator i=pNames.iterator(); i.hasNext(); ){
      GSAItemDescriptor desc = null;
      String name = (String)i.next();
      try { desc = getValidItemDescriptor(name); } catch (RepositoryException re){}
      if( desc != null ){
        b.append(desc.dumpCaches());
      }
      b.append("\n\n");
    }

    return b.toString();
  }

  public String dumpCachesForReload(List pNames) {
    if( pNames == null )
      pNames = new ArrayList();
    if( pNames.size() == 0 )
      pNames.addAll(Arrays.asList(getItemDescriptorNames()));

    StringBuffer buff = new StringBuffer( (1024 * pNames.size()) );

    Map ids = getCachedIds(pNames);
    for (Iterator i = ids.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry)i.next();
      String itemDesc = (String)entry.getKey();
      List idList = (List)entry.getValue();
      // Descriptors with no cached ids produce no element. Example: ids 1 and 2 of descriptor user
      // give <load-items item-descriptor="user">1,2</load-items> followed by a newline.
      if (idList != null && !idList.isEmpty()) {
        buff.append("<");
        buff.append("load-items");
        buff.append(" ");
        buff.append("item-descriptor");
        buff.append("=\"");
        buff.append(itemDesc);
        buff.append("\">");
        for (Iterator idIter = idList.iterator(); idIter.hasNext(); ) {
          buff.append(idIter.next());
          if (idIter.hasNext()) {
            buff.append(",");
          }
        }
        buff.append("</");
        buff.append("load-items");
        buff.append(">");
        buff.append(TemplateParser.NEW_LINE);
      }
    }
    return buff.toString();
  }

  public Map getCachedIds(List pNames) {
    Map ids = new HashMap();
    if( pNames == null )
      pNames = new LinkedList();
    if( pNames.size() == 0 )
      pNames.addAll(Arrays.asList(getItemDescriptorNames()));

    for( Iterator i=pNames.iterator(); i.hasNext(); ){
      GSAItemDescriptor desc = null;
      String name = (String)i.next();
      try { desc = getValidItemDescriptor(name); } catch (RepositoryException re){}
      if( desc != null ){
        // Entries are keyed by the name as given, which may be an alias.
        ids.put(name, desc.getCachedItemIds());
      }
    }
    return ids;
  }

  protected GSAItemDescriptor[] sortItemDescriptorsForOutput(GSAItemDescriptor[] pUnsorted) {
    ArrayList sorted = new ArrayList(pUnsorted.length);
    GSAItemDescriptor[] ret = new GSAItemDescriptor[pUnsorted.length];

    for(int i = 0; i < pUnsorted.length; i++) {
      sorted.add(new GSAExportDescriptor(this, pUnsorted[i].getItemDescriptorName()));
    }
    sorted = TemplateParser.sortExportList(this,sorted,true);

    // An empty sorted list yields an empty array. Otherwise there is one entry per input
    // descriptor, in sorted order.
    if(sorted.size() != 0) {
      for(int i = 0; i < pUnsorted.length; i++) {
        GSAExportDescriptor exp = (GSAExportDescriptor)sorted.get(i);
        ret[i] = exp.getItemDescriptor();
      }
    }
    else {
      ret = new GSAItemDescriptor[0];
    }
    return ret;
  }
  
  /**
   * Get the data source connection info from the cache.
   * @return the data source connection info from the cache for the configured data source or null.
   */
  public synchronized String getDataSourceConnectionInfo () {
    if( getDataSource() != null && !isDisableDataSourceInfo()){
      if(mDataSourceInfoCache==null) {
        // The default cache component is resolved lazily. With no data source, with connection
        // info disabled, or with no cache, the result is null.
        mDataSourceInfoCache = (DataSourceInfoCache) resolveName("/atg/dynamo/service/jdbc/DataSourceInfoCache");
      }
      if(mDataSourceInfoCache==null) return null;
      return mDataSourceInfoCache.getDataSourceConnectionInfo(getDataSource());
    }
    return null;
  }
}
