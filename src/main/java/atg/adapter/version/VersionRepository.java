package atg.adapter.version;

import atg.adapter.gsa.GSAContentItem;
import atg.adapter.gsa.GSAFolder;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.LoadBatchItem;
import atg.adapter.gsa.LoadingStrategyContext;
import atg.adapter.gsa.Table;
import atg.adapter.gsa.Utils;
import atg.adapter.gsa.event.GSAEventServer;
import atg.adapter.gsa.query.Builder;
import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.jdbc.JDBCUtils;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.diff.Change;
import atg.diff.SetChangeFinder;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.repository.CompositeKey;
import atg.repository.ConcurrentUpdateException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.service.idgen.SQLIdGenerator;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.WorkspaceRepositoryImpl;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import javax.sql.DataSource;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

public class VersionRepository extends GSARepository implements RepositoryVersionContainer {

  /**
     * Class version string
     */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 657677 $";

  /**
     * Name of the error messages resources.
     */
  static final String RESOURCE_NAME = "atg.adapter.version.VersionRepositoryResources";

  /**
     * The error messages resources.
     */
  static ResourceBundle sResources = ResourceBundle
          .getBundle(VersionRepository.RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
     * initial value for item version.
     */
  static Integer sInitialVersion = 1;

  /**
    * Development line not represents Workspace.
    */
  public static final String ERR_DEVLINE_NOT_WORKSPACE = "devlineNotWorkspace";

  /**
    * Development line not represents Editable Workspace.
    */
  public static final String ERR_DEVLINE_NOT_EDITABLE_WORKSPACE = "devlineNotEditableWorkspace";

  /**
    * ERR_ADD_NONTRANSIENT error message.
    */
  public static final String ERR_ADD_NONTRANSIENT = "addNonTransientItem";

  /**
    * ERR_ADD_ITEM_DIFFLINE error message.
    */
  public static final String ERR_ADD_ITEM_DIFFLINE = "addItemDifferentLine";

  /**
    * ERR_ADD_ITEM_INVALID_TYPE error message.
    */
  public static final String ERR_ADD_ITEM_INVALID_TYPE = "addItemInvalidType";

  /**
    * ERR_UPDATE_ITEM_INVALID_TYPE error message.
    */
  public static final String ERR_UPDATE_ITEM_INVALID_TYPE = "updateItemInvalidType";

  /**
    * ERR_TYPE_NOT_VERSIONED error message.
    */
  public static final String ERR_TYPE_NOT_VERSIONED = "typeNotVersioned";

  /**
    * ERR_REMOVE_ITEM error message.
    */
  public static final String ERR_REMOVE_ITEM = "removeItemFailed";

  /**
    * ERR_CHECKIN_NULL_WV error message.
    */
  public static final String ERR_CHECKIN_NULL_WV = "checkinNullWorkingVersion";

  /**
    * ERR_WORKVER_OUT_OF_DATE
    */
  public static final String ERR_WORKVER_OUT_OF_DATE = "workverOutOfDate";

  /**
    * ERR_WORKVER_OF_TYPE_OUT_OF_DATE
    */
  public static final String ERR_WORKVER_OF_TYPE_OUT_OF_DATE = "workverOfTypeOutOfDate";

  /**
    * ERR_CHECKIN_FAILED_WS error message.
    */
  public static final String ERR_CHECKIN_FAILED_WS = "checkinFailedWorkspace";

  /**
    * ERR_CHECKIN_NO_HOB error message.
    */
  public static final String ERR_CHECKIN_NO_HOB = "checkinNoHOB";

  /**
    * ERR_CHECKOUT_NO_WS error message.
    */
  public static final String ERR_CHECKOUT_NO_WS = "checkoutNoWorkspace";

  /**
    * ERR_CHECKOUT_DUPLICATE_VERSIONS error string.
    */
  public static final String ERR_CHECKOUT_DUPLICATE_VERSIONS = "checkoutDuplicateVersions";

  /**
    * ERR_CHECKIN_DUPLICATE_HEAD_VERSIONS error string.
    */
  public static final String ERR_CHECKIN_DUPLICATE_HEAD_VERSIONS = "checkinDuplicateHeadVersions";

  /**
    * ERR_CHECKOUT_NO_VER error message.
    */
  public static final String ERR_CHECKOUT_NO_VER = "checkoutFailedNoVersion";

  /**
    * ERR_CHECKOUT_NULL_VER error message.
    */
  public static final String ERR_CHECKOUT_NULL_VER = "checkoutNullVersion";

  /**
    * ERR_CHECKOUT_ON_FROZEN_WS error message.
    */
  public static final String ERR_CHECKOUT_ON_FROZEN_WS = "checkoutOnFrozenWS";

  /**
    * ERR_CHECKOUT_IN_PROCESS error message.
    */
  public static final String ERR_CHECKOUT_IN_PROCESS = "checkoutInProcess";

  /**
    * ERR_CHECKOUT_NO_LOCK error message.
    */
  public static final String ERR_CHECKOUT_NO_LOCK = "checkoutNoLock";

  /**
    * ERR_REVERT_NO_WS error message.
    */
  public static final String ERR_REVERT_NO_WS = "revertNoWorkspace";

  /**
    * ERR_NULL_WORKSPACE error string.
    */
  public static final String ERR_NULL_WORKSPACE = "nullWorkspace";

  /**
    * ERR_NULL_SNAPSHOT error string.
    */
  public static final String ERR_NULL_SNAPSHOT = "nullSnapshot";

  /**
    * ERR_NULL_BRANCH error string.
    */
  public static final String ERR_NULL_BRANCH = "nullBranch";

  /**
    * ERR_NULL_PARENT_BRANCH error string.
    */
  public static final String ERR_NULL_PARENT_BRANCH = "nullParentBranch";

  /**
    * ERR_GWV_NULL_WS error message.
    */
  public static final String ERR_GWV_NULL_WS = "gwvNoWorkspace";

  /**
    * ERR_GWV_CHECKED_IN error message.
    */
  public static final String ERR_GWV_CHECKED_IN = "gwvCheckedIn";

  /**
    * ERR_NULL_LINE error message.
    */
  public static final String ERR_NULL_LINE = "nullLine";

  /**
    * ERR_RESOLVE_NO_WV error message.
    */
  public static final String ERR_RESOLVE_NO_WV = "resolveNoWorkingVersion";

  /**
    * ERR_RESOLVE_NO_HOB error message.
    */
  public static final String ERR_RESOLVE_NO_HOB = "resolveNoHOB";

  /**
    * ERR_MERGE_NULL_SOURCE_VER error message.
    */
  public static final String ERR_MERGE_NULL_SOURCE_VER = "mergeNullSourceVersion";

  /**
    * ERR_MERGE_NULL_TARGET_VER error message.
    */
  public static final String ERR_MERGE_NULL_TARGET_VER = "mergeNullTargetVersion";

  /**
    * ERR_MERGE_SAME_BRANCH error message.
    */
  public static final String ERR_MERGE_SAME_BRANCH = "mergeSameBranch";

  /**
    * ERR_MERGE_FAILED error message.
    */
  public static final String ERR_MERGE_FAILED = "mergeFailed";

  /**
    * ERR_TARGET_WORKSPACE_NOT_OPEN error message.
    */
  public static final String ERR_TARGET_WORKSPACE_NOT_OPEN = "targetWorkspaceNotOpen";

  /**
    * ERR_WORKSPACE_TO_REVERT_TO_OPEN error message.
    */
  public static final String ERR_WORKSPACE_TO_REVERT_TO_OPEN = "workspaceToRevertToOpen";

  /**
    * ERR_REVERT_TO_WORKSPACE_FAILED error message.
    */
  public static final String ERR_REVERT_TO_WORKSPACE_FAILED = "revertToWorkspaceFailed";

  /**
    * ERR_REMOVE_BRANCH_IS_MAIN error message.
    */
  public static final String ERR_REMOVE_BRANCH_IS_MAIN = "errRemoveBranchIsMain";

  /**
    * ERR_DB_NOT_SUPPORTED_FOR_PURGE error message.
    */
  public static final String ERR_DB_NOT_SUPPORTED_FOR_PURGE = "errDBNotSupportedForPurge";

  /**
     * ERR_NO_TRANSACTION_DURING_LOCK_REQUEST error message.
     */
  public static final String ERR_NO_TRANSACTION_DURING_LOCK_REQUEST = "errorNoTransactionDuringLockRequest";

  /**
     * ERR_SPECIFIC_VERSION_QUERIED_ON_SNAPSHOT error string.
     */
  public static final String ERR_SPECIFIC_VERSION_QUERIED_ON_SNAPSHOT = "errorSpecificVersionQueriedOnSnapshot";

  /**
     * ERR_CREATE_ITEM_CALLED_WITH_EXISTING_ID error string.
     */
  public static final String ERR_CREATE_ITEM_CALLED_WITH_EXISTING_ID = "errorCreateItemCalledWithExistingID";

  /**
    * WARN_CHECKOUT_WORKING_EXISTS warning message.
    */
  public static final String WARN_CHECKOUT_WORKING_EXISTS = "checkoutWorkingExists";

  /**
    * MSG_CHECKIN message.
    */
  public static final String MSG_CHECKIN = "checkin";

  /**
    * MSG_CHECKIN_TYPE message.
    */
  public static final String MSG_CHECKIN_TYPE = "checkinType";

  /**
    * MSG_CHECKIN_REPOSITORY message.
    */
  public static final String MSG_CHECKIN_REPOSITORY = "checkinRepository";

  /**
    * MSG_OPTIMIZED_REVERT optimized revert message.
    */
  public static final String MSG_OPTIMIZED_REVERT = "opimizedRevert";

  /**
    * MSG_CHECKOUT message.
    */
  public static final String MSG_CHECKOUT = "checkout";

  /**
    * MSG_CHECKOUT_VERSION message.
    */
  public static final String MSG_CHECKOUT_VERSION = "checkoutVersion";

  /**
    * MSG_REVERT message.
    */
  public static final String MSG_REVERT = "revert";

  /**
    * MSG_CREATE_SNAPSHOT message.
    */
  public static final String MSG_CREATE_SNAPSHOT = "createSnapshot";

  /**
    * MSG_REMOVE_SNAPSHOT message.
    */
  public static final String MSG_REMOVE_SNAPSHOT = "removeSnapshot";

  /**
    * MSG_RESOLVE message.
    */
  public static final String MSG_RESOLVE = "resolve";

  /**
    * MSG_SNAPSHOT_ITEM_TYPE message.
    */
  public static final String MSG_SNAPSHOT_ITEM_TYPE = "snapshotItemType";

  /**
    * MSG_SNAPSHOT_DIFF message.
    */
  public static final String MSG_SNAPSHOT_DIFF = "snapshotDiff";

  /**
    * MSG_CREATE_BRANCH message.
    */
  public static final String MSG_CREATE_BRANCH = "createBranch";

  /**
    * MSG_REMOVE_BRANCH message.
    */
  public static final String MSG_REMOVE_BRANCH = "removeBranch";

  /**
    * MSG_BRANCH_ITEM_TYPE message.
    */
  public static final String MSG_BRANCH_ITEM_TYPE = "branchItemType";

  /**
    * MSG_GET_VERSION_ITEM message.
    */
  public static final String MSG_GET_VERSION_ITEM = "getVersionItem";

  /**
    * MSG_GET_VERSION_ITEM_VER message.
    */
  public static final String MSG_GET_VERSION_ITEM_VER = "getVersionItemVer";

  /**
    * MSG_GET_WORK_VERSION_ITEM message.
    */
  public static final String MSG_GET_WORK_VERSION_ITEM = "getWorkingVersionItem";

  /**
    * MSG_GET_HISTORY message.
    */
  public static final String MSG_GET_HISTORY = "getHistory";

  /**
    * MSG_GET_WORKING_VERS message.
    */
  public static final String MSG_GET_WORKING_VERS = "getWorkingVersions";

  /**
    * MSG_GET_WORKING_VERS_STATUS message.
    */
  public static final String MSG_GET_WORKING_VERS_STATUS = "getWorkingVersionsStatus";

  /**
    * MSG_GET_WORKING_VERS_TYPE message.
    */
  public static final String MSG_GET_WORKING_VERS_TYPE = "getWorkingVersionsType";

  /**
    * MSG_GET_VERSIONS_IN_LINE message.
    */
  public static final String MSG_GET_VERSIONS_IN_LINE = "getVersionsInLine";

  /**
    * MSG_GET_ALL_VERSIONS_IN_LINE message.
    */
  public static final String MSG_GET_ALL_VERSIONS_IN_LINE = "getAllVersionsInLine";

  /**
    * MSG_GET_VERSIONS_IN_WORKSPACE message.
    */
  public static final String MSG_GET_VERSIONS_IN_WORKSPACE = "getVersionIdsInWorkspace";

  /**
    * MSG_GET_COUNT_ALL_VERSIONS_IN_LINE message.
    */
  public static final String MSG_GET_COUNT_ALL_VERSIONS_IN_LINE = "getCountAllVersionsInLine";

  /**
    * MSG_GET_VERSIONS_WORKSPACE message.
    */
  public static final String MSG_GET_VERSIONS_WORKSPACE = "getVersionsWorkspace";

  /**
    * MSG_MERGE_TO_WORKSPACE message.
    */
  public static final String MSG_MERGE_TO_WORKSPACE = "mergeToWorkspace";

  /**
     * MSG_PURGE_VERSIONS message.
     */
  public static final String MSG_PURGE_VERSIONS = "purgeVersions";

  /**
    * MSG_IS_CHECKED_OUT message.
    */
  public static final String MSG_IS_CHECKED_OUT = "isCheckedOut";

  /**
     * MSG_NOT_IN_LINE_ENTRY_EXISTS message.
     */
  public static final String MSG_NOT_IN_LINE_ENTRY_EXISTS = "notInLineEntryExists";

  /**
     * MSG_ITEM_CHECKED_OUT message.
     */
  public static final String MSG_ITEM_CHECKED_OUT = "itemCheckedOut";

  /**
     * MSG_ITEM_NOT_CHECKED_OUT message.
     */
  public static final String MSG_ITEM_NOT_CHECKED_OUT = "itemNotCheckedOut";

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  // PROPERTIES
  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------

  /**
    * Version Manager.
    */
  VersionManager mVersionManager;

  /**
    * setVersionManager method.
    *
    * @param pVersionManager version manager
    */
  public void setVersionManager(VersionManager pVersionManager) {
    mVersionManager = pVersionManager;
  }

  /**
    * getVersionManager method.
    *
    * @return version manager
    */
  public VersionManager getVersionManager() {
    return mVersionManager;
  }

  /**
    * PurgeSupported.
    */
  boolean mPurgeSupported = true;

  /**
    * setPurgeSupported method.
    *
    * @param pPurgeSupported purge supported
    */
  public void setPurgeSupported(boolean pPurgeSupported) {
    mPurgeSupported = pPurgeSupported;
  }

  /**
    * isPurgeSupported method.
    *
    * @return purge supported
    */
  public boolean isPurgeSupported() {
    return mPurgeSupported;
  }

  /**
    * VersionItemsByDefault.
    */
  boolean mVersionItemsByDefault = false;

  /**
    * setVersionItemsByDefault method.
    *
    * @param pVersionItemsByDefault version items by default
    */
  public void setVersionItemsByDefault(boolean pVersionItemsByDefault) {
    mVersionItemsByDefault = pVersionItemsByDefault;
  }

  /**
    * getVersionItemsByDefault method.
    *
    * @return version items by default
    */
  public boolean getVersionItemsByDefault() {
    // This getter and isVersionItemsByDefault return the same field, so both bean-style names
    // resolve.
    return mVersionItemsByDefault;
  }

  /**
    * isVersionItemsByDefault method.
    *
    * @return version items by default
    */
  public boolean isVersionItemsByDefault() {
    return mVersionItemsByDefault;
  }

  /**
    * AssertCheckout.
    */
  boolean mAssertCheckout = true;

  /**
    * setAssertCheckout method.
    *
    * @param pAssertCheckout is assert checkout
    */
  public void setAssertCheckout(boolean pAssertCheckout) {
    mAssertCheckout = pAssertCheckout;
  }

  /**
    * getAssertCheckout method.
    *
    * @return assert checkout
    */
  public boolean getAssertCheckout() {
    // This getter and isAssertCheckout return the same field.
    return mAssertCheckout;
  }

  /**
    * isAssertCheckout method.
    *
    * @return assert checkout
    */
  public boolean isAssertCheckout() {
    return mAssertCheckout;
  }

  /**
    * AssertBranchHeadCount.
    */
  boolean mAssertBranchHeadCount = true;

  /**
    * setAssertBranchHeadCount method.
    *
    * @param pAssertBranchHeadCount is assert branch head count
    */
  public void setAssertBranchHeadCount(boolean pAssertBranchHeadCount) {
    mAssertBranchHeadCount = pAssertBranchHeadCount;
  }

  /**
    * getAssertBranchHeadCount method.
    *
    * @return assert branch head count
    */
  public boolean getAssertBranchHeadCount() {
    // This getter and isAssertBranchHeadCount return the same field.
    return mAssertBranchHeadCount;
  }

  /**
    * isAssertBranchHeadCount method.
    *
    * @return assert branch head count
    */
  public boolean isAssertBranchHeadCount() {
    return mAssertBranchHeadCount;
  }

  /**
    * version_deleted column name to use in all version repository tables.  Defaults to "version_deleted".
    */
  String mVersionDeletedColumnName = "version_deleted";

  /**
    * setVersionDeletedColumnName method.
    *
    * @param pName version deleted column name
    */
  public void setVersionDeletedColumnName(String pName) {
    // This column name and the others below are stored as given. An empty or null name is not
    // rejected here.
    mVersionDeletedColumnName = pName;
  }

  /**
    * getVersionDeletedColumnName method.
    *
    * @return version deleted column name
    */
  public String getVersionDeletedColumnName() {
    return mVersionDeletedColumnName;
  }

  /**
    * version_editable column name to use in all version repository tables.  Defaults to "version_editable".
    */
  String mVersionEditableColumnName = "version_editable";

  /**
    * setVersionEditableColumnName method.
    *
    * @param pName version editable column name
    */
  public void setVersionEditableColumnName(String pName) {
    mVersionEditableColumnName = pName;
  }

  /**
    * getVersionEditableColumnName method.
    *
    * @return version editable column name
    */
  public String getVersionEditableColumnName() {
    return mVersionEditableColumnName;
  }

  /**
    * asset_version column name to use in all version repository tables.  Defaults to "asset_version".
    */
  String mAssetVersionColumnName = "asset_version";

  /**
    * setAssetVersionColumnName method.
    *
    * @param pName asset version column name
    */
  public void setAssetVersionColumnName(String pName) {
    mAssetVersionColumnName = pName;
  }

  /**
    * getAssetVersionColumnName method.
    *
    * @return asset version column name
    */
  public String getAssetVersionColumnName() {
    return mAssetVersionColumnName;
  }

  /**
   * sec_asset_version column name to use in all version repository tables when the join id consists of two values.
   * Defaults to "sec_asset_version".
   */
  String mSecondAssetVersionColumnName = "sec_asset_version";

  /**
   * setSecondAssetVersionColumnName method.
   *
   * @param pName asset version column name
   */
  public void setSecondAssetVersionColumnName(String pName) {
    mSecondAssetVersionColumnName = pName;
  }

  /**
   * getSecondAssetVersionColumnName method.
   *
   * @return asset version column name
   */
  public String getSecondAssetVersionColumnName() {
    return mSecondAssetVersionColumnName;
  }

  /**
    * pred_version column name to use in all version repository tables.  Defaults to "pred_version".
    */
  String mPredecessorColumnName = "pred_version";

  /**
    * setPredecessorColumnName method.
    *
    * @param pName predecessor column name
    */
  public void setPredecessorColumnName(String pName) {
    mPredecessorColumnName = pName;
  }

  /**
    * getPredecessorColumnName method.
    *
    * @return predecessor column name
    */
  public String getPredecessorColumnName() {
    return mPredecessorColumnName;
  }

  /**
    * workspace_id column name to use in all version repository tables.  Defaults to "workspace_id".
    */
  String mWorkspaceColumnName = "workspace_id";

  /**
    * setWorkspaceColumnName method.
    *
    * @param pName workspace column name
    */
  public void setWorkspaceColumnName(String pName) {
    mWorkspaceColumnName = pName;
  }

  /**
    * getWorkspaceColumnName method.
    *
    * @return workspace column name
    */
  public String getWorkspaceColumnName() {
    return mWorkspaceColumnName;
  }

  /**
    * branch_id column name to use in all version repository tables.  Defaults to "branch_id".
    */
  String mBranchColumnName = "branch_id";

  /**
    * setBranchColumnName method.
    *
    * @param pName branch column name
    */
  public void setBranchColumnName(String pName) {
    mBranchColumnName = pName;
  }

  /**
    * getBranchColumnName method.
    *
    * @return branch column name
    */
  public String getBranchColumnName() {
    return mBranchColumnName;
  }

  /**
    * is_head column name to use in all version repository tables.  Defaults to "is_head".
    */
  String mIsBranchHeadColumnName = "is_head";

  /**
    * setIsBranchHeadColumnName method.
    *
    * @param pName is branch head column name
    */
  public void setIsBranchHeadColumnName(String pName) {
    mIsBranchHeadColumnName = pName;
  }

  /**
    * getIsBranchHeadColumnName method.
    *
    * @return is branch head column name
    */
  public String getIsBranchHeadColumnName() {
    return mIsBranchHeadColumnName;
  }

  /**
    * checkin_date column name to use in all version repository tables.  Defaults to "checkin_date".
    */
  String mCheckinDateColumnName = "checkin_date";

  /**
    * setCheckinDateColumnName method.
    *
    * @param pName checkin date column name
    */
  public void setCheckinDateColumnName(String pName) {
    mCheckinDateColumnName = pName;
  }

  /**
    * getCheckinDateColumnName method.
    *
    * @return checkin date column name
    */
  public String getCheckinDateColumnName() {
    return mCheckinDateColumnName;
  }

  /**
    * Name of the property in version item descriptor that contains id of the history.
    */
  String mHistoryIdPropertyName = "historyIdProperty";

  /**
    * setHistoryIdPropertyName.
    *
    * @param pName history id property
    */
  public void setHistoryIdPropertyName(String pName) {
    // This names a property in the version item descriptor, not a table column.
    mHistoryIdPropertyName = pName;
  }

  /**
    * getHistoryIdPropertyName.
    *
    * @return history id property
    */
  public String getHistoryIdPropertyName() {
    return mHistoryIdPropertyName;
  }

  /**
     * Batch size used when branching.
     */
  int mBranchingBatchSize = 2000;

  /**
     * setBranchingBatchSize method.
     *
     * @param pSize branch size
     */
  public void setBranchingBatchSize(int pSize) {
    // The value is stored unchecked. The default is 2000.
    mBranchingBatchSize = pSize;
  }

  /**
     * getBranchingBatchSize method.
     *
     * @return branch size
     */
  public int getBranchingBatchSize() {
    return mBranchingBatchSize;
  }

  /**
    * should VersionRepository remove reference to item from version repository tables before attempting to remove item.
    */
  boolean mRemoveReferencesToItemBeforeRemoveItem = false;

  /**
    * isRemoveReferencesToItemBeforeRemoveItem method.
    *
    * @return <code>true</code> if references should be removed before removing item.
    */
  public boolean isRemoveReferencesToItemBeforeRemoveItem() {
    return mRemoveReferencesToItemBeforeRemoveItem;
  }

  /**
    * setRemoveReferencesToItemBeforeRemoveItem method.
    *
    * @param pRemoveReferencesToItemBeforeRemoveItem remove before removing item flag
    */
  public void setRemoveReferencesToItemBeforeRemoveItem(boolean pRemoveReferencesToItemBeforeRemoveItem) {
    mRemoveReferencesToItemBeforeRemoveItem = pRemoveReferencesToItemBeforeRemoveItem;
  }

  /**
     * Preload the item descriptors properties for itemtype items.
     */
  boolean mPreloadItemTypeProperties = false;

  /**
     * Implementation of the isPreloadItemTypeProperties method.
     */
  public boolean isPreloadItemTypeProperties() {
    return mPreloadItemTypeProperties;
  }

  /**
     * setPreloadItemTypeProperties method.
     *
     * @param pPreloadItemTypeProperties preload item type property
     */
  public void setPreloadItemTypeProperties(boolean pPreloadItemTypeProperties) {
    mPreloadItemTypeProperties = pPreloadItemTypeProperties;
  }

  /**
     * The maximum cache timeout on the head of line cache.
     *
     */
  long mMaxHeadOfLineCacheTimeout = 60 * 60 * 1000;

  /**
     * This is the maximum cache timeout on the head of line cache.
     *
     * @return The maximum cache timeout on the head of line cache.
     */
  public long getMaxHeadOfLineCacheTimeout() {
    // The default is 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
    return mMaxHeadOfLineCacheTimeout;
  }

  /**
     * This is the cache timeout for the head of line cache.
     *
     * @param pMaxHeadOfLineCacheTimeout The maximum cache timeout on the head of line cache
     */
  public void setMaxHeadOfLineCacheTimeout(long pMaxHeadOfLineCacheTimeout) {
    // The value is stored as given, with no range check. It is in milliseconds, like the default.
    mMaxHeadOfLineCacheTimeout = pMaxHeadOfLineCacheTimeout;
  }

  /**
     * The maximum cache timeout on the current version item cache.
     */
  long mMaxCurrentVersionItemCacheTimeout = 60 * 60 * 1000;

  /**
    * This is the maximum cache timeout on the current version item cache.
    */
  public long getMaxCurrentVersionItemCacheTimeout() {
    // The default is 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
    return mMaxCurrentVersionItemCacheTimeout;
  }

  /**
   * This is the cache timeout for the current version item cache.
   */
  public void setMaxCurrentVersionItemCacheTimeout(long pMaxCurrentVersionItemCacheTimeout) {
    // The value is stored as given, with no range check. It is in milliseconds, like the default.
    mMaxCurrentVersionItemCacheTimeout = pMaxCurrentVersionItemCacheTimeout;
  }

  /**
     * Set to true if workspace versions and branch versions will be sorted separately in across-line queries.
     */
  boolean mSortWorkspaceAndBranchSeparately = true;

  /**
     * Set to true if workspace versions and branch versions will be sorted separately in across-line queries.
     */
  public boolean isSortWorkspaceAndBranchSeparately() {
    return mSortWorkspaceAndBranchSeparately;
  }

  /**
     * Set to true if workspace versions and branch versions will be sorted separately in across-line queries.
     */
  public void setSortWorkspaceAndBranchSeparately(boolean pSortWorkspaceAndBranchSeparately) {
    mSortWorkspaceAndBranchSeparately = pSortWorkspaceAndBranchSeparately;
  }

  /**
     * Whether the not-exists count query is used.
     */
  boolean mUseNotExistsCountQuery = true;

  /**
     * Return true if use not-exists count query is enabled.
     */
  public boolean isUseNotExistsCountQuery() {
    return mUseNotExistsCountQuery;
  }

  /**
     * setUseNotExistsCountQuery method.
     */
  public void setUseNotExistsCountQuery(boolean pUseNotExistsCountQuery) {
    mUseNotExistsCountQuery = pUseNotExistsCountQuery;
  }

  /**
    * The GSA repository that was wrapped by the versionrepository.
    */
  GSARepository mWrappedRepository;

  /**
    * setWrappedRepository; also registers this repository as the wrapper of the given one.
    *
    * @param pRep rep to wrap
    */
  public void setWrappedRepository(GSARepository pRep) {
    // The field is assigned before the back-reference is set on the wrapped repository.
    mWrappedRepository = pRep;
    // Passing null only clears this field. A previously wrapped repository is not told, so it
    // keeps its reference to this wrapper.
    if (pRep != null) {
      // This registers this object as the version wrapper of the given repository, so the two
      // refer to each other.
      mWrappedRepository.setVersionRepositoryWrapper(this);
    }
  }

  /**
    * getWrappedRepository.
    *
    * @return wrapped rep
    */
  public GSARepository getWrappedRepository() {
    return mWrappedRepository;
  }

  // ----------------------------------------
  // use a thread-local variable to control filtering of deleted items
  //

  /**
     * Thread-local to hold flag whether or not deleted items should be filtered.
     */
  static ThreadLocal sFilterDeleted = new ThreadLocal()
  {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 657677 $";

    // Every thread starts with filtering on. setFilterDeleted(false) turns it off only for the
    // calling thread.
    protected synchronized Object initialValue() {
      return Boolean.TRUE;
    }
  };

  /**
    * Set whether or not to filter deleted items for this thread.
    *
    * @param pFilterDeleted filter deleted flag
    */
  public static void setFilterDeleted(boolean pFilterDeleted) {
    // The value stays with the thread until it is set again. A caller that turns filtering off on
    // a pooled thread leaves it off for later work on that thread unless it restores it.
    sFilterDeleted.set(new Boolean(pFilterDeleted));
  }

  /**
    * Return whether or not to filter deleted items for this thread.
    */
  public static boolean getFilterDeleted() {
    // The cast relies on this thread-local only ever holding a Boolean. initialValue and
    // setFilterDeleted are the only writers shown.
    return ((Boolean) sFilterDeleted.get()).booleanValue();
  }

  /**
     * Thread-local tag telling us whether a merge is in progress or not.
     */
  static ThreadLocal sMergeInProgress = new ThreadLocal()
  {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 657677 $";

    // Each thread starts with no merge in progress.
    protected synchronized Object initialValue() {
      return Boolean.FALSE;
    }
  };

  /**
     * Thread-local holding the properties to ignore when cloning an item on checkout.
     */
  static ThreadLocal sIgnorePropertiesOnCheckoutClone = new ThreadLocal()
  {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 657677 $";

    // Each thread starts with null, meaning no property list has been set for checkout cloning on
    // that thread.
    protected synchronized Object initialValue() {
      return null;
    }
  };

  // -----------------------------------------------------------------------

  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------
  // PUBLIC METHOD OVERRIDES
  // -------------------------------------------------------------------------
  // -------------------------------------------------------------------------

  /**
    * Gets the item with ID pId from the repository using the default view name.
    *
    * @param pId - The ID of the desired item.
    * @return the RepositoryItem matching the desired id, or <code>null</code> if no matching item exists.
    */
  public RepositoryItem getItem(String pId) throws RepositoryException {
    // This uses the default view, so the versioned path is taken only if that view has a version
    // descriptor.
    return getItem(pId, getDefaultViewName());
  }

  /**
    * Gets the item with ID pId from the repository using the view name pViewName. Versioned item types are
    * resolved against the current development line.
    *
    * @param pId - The ID of the desired item.
    * @param pViewName - The name of the view through which to get the item.
    * @return The RepositoryItem matching the desired ID, or <code>null</code> if no matching item exists.
    */
  public RepositoryItem getItem(String pId, String pViewName) throws RepositoryException {
    // The null check comes before the descriptor lookup. A null id is therefore rejected with
    // ERR_NULL_ID even for item types that are not versioned.
    if (pId == null)
      throw new RepositoryException(format("ERR_NULL_ID"));

    VersionItemDescriptor desc = getVersionDescriptor(pViewName);
    // A null version descriptor means the view is not versioned. It is then served by the plain
    // GSARepository lookup, with no development-line resolution.
    if (desc == null)
      return super.getItem(pId, pViewName);

    GSAId vid = desc.stringToRawId(pId);

    // The current development line is read once and used both for the lookup and for wrapping the
    // result, so both see the same line.
    DevelopmentLine cl = getCurrentDevelopmentLine();
    // Only a Workspace line asks the version lookup to recurse. A Snapshot, or any other kind of
    // line, is looked up with recurse false.
    boolean recurse = (cl instanceof Workspace);

    // The thread-local is read directly here. Its initial value is TRUE, so deleted versions are
    // filtered out unless this thread has called setFilterDeleted(false). getItemForUpdate ignores
    // this flag and always filters.
    boolean filterDeleted = ((Boolean) sFilterDeleted.get()).booleanValue();

    GSAItem current = desc.getVersionItem(vid, false, cl, recurse, filterDeleted);
    // No version visible on the current line, or only a deleted one while filtering is on, yields
    // null rather than an exception.
    if (current == null)
      return null;

    // A Snapshot goes in the fourth argument with a null line. Any other line goes in the third
    // argument with a null snapshot. Exactly one of the two is non-null on each branch.
    if (cl instanceof Snapshot) {
      return desc.getOrCreateCurrentVersionItem(vid, current, null, (Snapshot) cl);
    }
    else
      return desc.getOrCreateCurrentVersionItem(vid, current, cl, null);
  }

  /**
    * Gets the items with the IDs named in pIds from the repository using the default view name.
    *
    * @param pIds - an array of object IDs.
    * @return an array of RepositoryItem objects whose repository IDs matched the IDs in the input array.
    */
  public RepositoryItem[] getItems(String[] pIds) throws RepositoryException {
    // This uses the default view name for every id in the array.
    return getItems(pIds, getDefaultViewName());
  }

  /**
    * Gets the items with the IDs named in pIds for the view specified by pViewName from the repository.
    *
    * @param pIds - an array of object IDs.
    * @param pViewName - The name of the view to access.
    * @return an array of RepositoryItem objects whose repository IDs matched the IDs in the input array.
    */
  public RepositoryItem[] getItems(String[] pIds, String pViewName) throws RepositoryException {
    // Only a null array is rejected. Individual null elements are not checked here.
    if (pIds == null)
      throw new RepositoryException(format("ERR_NULL_ID"));

    // The view name decides whether the whole batch is versioned. A single call never mixes
    // versioned and plain lookups.
    VersionItemDescriptor desc = getVersionDescriptor(pViewName);
    if (desc == null)
      return super.getItems(pIds, pViewName);

    GSAId[] vids = new GSAId[pIds.length];
    for (int i = 0; i < pIds.length; i++) {
      // Every id is converted before any lookup is made. Unlike getItemsForUpdate, null elements
      // are not skipped here and reach stringToRawId as they are.
      vids[i] = desc.stringToRawId(pIds[i]);
    }

    // The lookup continues with the raw-id overload, using the same view name.
    return getItems(vids, pViewName);
  }

  /**
    * Gets the items with the IDs named in pIds for the view specified by pViewName from the repository.
    * Lazy loading is only passed on for item types that are not versioned.
    *
    * @param pIds - an array of object IDs.
    * @param pViewName - The name of the view to access.
    * @param pAllowLazyLoading - whether lazy loading is allowed.
    * @return an array of RepositoryItem objects whose repository IDs matched the IDs in the input array.
    */
  public RepositoryItem[] getItems(String[] pIds, String pViewName, boolean pAllowLazyLoading) throws RepositoryException {
    VersionItemDescriptor desc = getVersionDescriptor(pViewName);
    if (desc == null)
      return super.getItems(pIds, pViewName, pAllowLazyLoading);

    // pAllowLazyLoading is passed on only for non-versioned types. Versioned types always take the
    // two-argument path, so the flag has no effect there.
    return getItems(pIds, pViewName);
  }

  // ------------------------
  public String getDefaultViewName()
  {
    // This override and the ones below only delegate to GSARepository. View names, views and item
    // descriptors are not filtered by development line.
    return super.getDefaultViewName();
  }

  // ------------------------
  public String[] getViewNames()
  {
    return super.getViewNames();
  }

  // ------------------------
  public RepositoryView getView(String pViewName)
       throws RepositoryException
  {
  	// The view comes straight from GSARepository. Only the item-access overrides in this class
  	// resolve against the current development line.
  	return super.getView(pViewName);
  }

  // ------------------------
  public String[] getItemDescriptorNames()
  {
    return super.getItemDescriptorNames();
  }

  // ------------------------
  public RepositoryItemDescriptor getItemDescriptor(String pItemDescriptorName)
           throws RepositoryException
  {
    // The descriptor is returned exactly as GSARepository gives it, for versioned and
    // non-versioned types alike.
    return super.getItemDescriptor(pItemDescriptorName);
  }

  // ------------------------
  public MutableRepositoryItem getItemForUpdate(String pId) throws RepositoryException {
    // This uses the default view, so whether the item is versioned depends on that view's
    // descriptor.
    return getItemForUpdate(pId, getDefaultViewName());
  }

  // ------------------------
  public MutableRepositoryItem getItemForUpdate(String pId, String pViewName) throws RepositoryException {
    // The null check comes before the descriptor lookup, so non-versioned types get the same
    // ERR_NULL_ID rejection.
    if (pId == null)
      throw new RepositoryException(format("ERR_NULL_ID"));

    VersionItemDescriptor desc = getVersionDescriptor(pViewName);
    if (desc == null)
      return super.getItemForUpdate(pId, pViewName);

    GSAId vid = desc.stringToRawId(pId);

    // The second argument is true here and false in getItem. The fourth argument, recurse, is
    // always false, even when the current line is a Workspace. The last argument forces deleted
    // filtering regardless of the thread-local.
    GSAItem working = desc.getVersionItem(vid, true, getCurrentDevelopmentLine(), false, true);

    // No version was found for update on the current line, so null is returned rather than an
    // exception.
    if (working == null) {
      return null;
    }

    // The development line is fetched again rather than reused from the lookup above. It is always
    // passed in the line slot with a null snapshot. Unlike getItem, a Snapshot is never routed to
    // the fourth argument here.
    return desc.getOrCreateCurrentVersionItem(vid, working, getCurrentDevelopmentLine(), null);
  }

  // ------------------------
  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds) throws RepositoryException {
    // This uses the default view name for every id in the array.
    return getItemsForUpdate(pIds, getDefaultViewName());
  }

  // ------------------------
  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds, String pViewName) throws RepositoryException {
    // Only a null array is rejected. Null elements are skipped in the loop below.
    if (pIds == null)
      throw new RepositoryException(format("ERR_NULL_ID"));

    VersionItemDescriptor desc = getVersionDescriptor(pViewName);
    if (desc == null)
      return super.getItemsForUpdate(pIds, pViewName);

    // The capacity is sized for the best case, where every id resolves to an item.
    ArrayList items = new ArrayList(pIds.length);

    for (int i = 0; i < pIds.length; i++) {
      // Null entries are skipped, and so are ids with no current version. The result can therefore
      // be shorter than pIds, and its positions do not line up with the input ids. For example,
      // {"a", null, "c"} where only "c" exists gives a one-element array.
      if (pIds[i] != null) {
        // Each id goes through the single-item path. The descriptor and the current development
        // line are therefore resolved again for every id.
        MutableRepositoryItem item = getItemForUpdate(pIds[i], pViewName);

        if (item != null) {
          items.add(item);
        }
      }
    }

    // When no item is found, this returns null rather than an empty array. Callers must handle
    // null even when pIds is non-empty. For example, three ids that all miss give null, not a
    // length-0 array.
    if (items.size() == 0) {
      return null;
    }

    MutableRepositoryItem[] itemsArray = new MutableRepositoryItem[items.size()];

    // The array passed in has exactly the list's size, so toArray fills and returns that same
    // array.
    return (MutableRepositoryItem[]) items.toArray(itemsArray);
  }

  // ------------------------
  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException {
    // The descriptor name is resolved with the same lookup used for view names elsewhere in this
    // class. Only versioned types get an id from the version descriptor.
    VersionItemDescriptor desc = getVersionDescriptor(pDescriptorName);
    if (desc == null)
      return super.createItem(pDescriptorName);

    // The new id comes from the version descriptor, so it is already in raw GSAId form and needs
    // no string conversion.
    GSAId vid = desc.getNewId();

    // Both createItem entry points meet in the raw-id overload, so any rule on new versioned items
    // applies to both.
    return createItem(vid, pDescriptorName);
  }

  // ------------------------
  public MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException {
    // The null check comes before the descriptor lookup, so non-versioned types are rejected with
    // ERR_NULL_ID too.
    if (pId == null)
      throw new RepositoryException(format("ERR_NULL_ID"));

    VersionItemDescriptor desc = getVersionDescriptor(pDescriptorName);
    if (desc == null)
      return super.createItem(pId, pDescriptorName);

    // The caller's string id is converted to the descriptor's raw form before creation. An id that
    // already exists is reported with ERR_CREATE_ITEM_CALLED_WITH_EXISTING_ID.
    GSAId vid = desc.stringToRawId(pId);

    return createItem(vid, pDescriptorName);
  }


//-------------------------------------
  /////////////////////////////////////////////////////////////////////////////
  // Item operations
  /////////////////////////////////////////////////////////////////////////////

  //---------------------------------------------------------------------------
  /**
   * Adds an item that has been checked out for editing in the current
   * development line.
   *
   * @param pItem the item to be added, which was checked out for
   * editing in the current development line.
   * @param pDescriptorName the name of the item descriptor associated with
   * the new item.
   * @return a new versioned item.
   **/

  @Override
  public RepositoryItem addItem (RepositoryItem   pItem,
                                 String           pDescriptorName)
    throws RepositoryException
  {
    if (pItem == null)
      throw new RepositoryException (format ("ERR_NULL_ITEM"));

    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);

    // If the descriptor is not versioned, call the super implementation
    // and ignore the argument.

    if (descriptor == null) {
      // Unversioned descriptors need a MutableRepositoryItem. Any other item type is reported as a
      // RepositoryException instead of escaping as a ClassCastException.
      MutableRepositoryItem item = null;
      try { item = (MutableRepositoryItem) pItem; }
      catch (ClassCastException cce) {
        throw new RepositoryException
          (format ("ERR_INVALID_ITEM", pItem.getClass().getName()));
      }
      return super.addItem (item);
    }

    // Sanity checks; CurrentVersionItem and current devlin != null

    if ((pItem instanceof CurrentVersionItem) == false)
      throw new RepositoryException
        (formatMsg ("addItemInvalidType", pItem.getClass().getName()));

    CurrentVersionItem cvi = (CurrentVersionItem) pItem;

    DevelopmentLine cl = WorkingContext.getCurrentDevelopmentLine();

    // The current line must be a Workspace that is not checked in. A null line fails the
    // instanceof test and is reported as "null".
    if ((! (cl instanceof Workspace)) || (((Workspace) cl).isCheckedIn()))
      {
        String lineName = (cl == null) ? "null" : cl.getName();
        throw new
          RepositoryException (formatMsg ("devlineNotWorkspace", lineName));
      }

    Workspace ws = (Workspace) cl;

    MutableRepositoryItem current = cvi.getTransientItem();

    // With no transient item left, the item was already added in an earlier call. The item is
    // returned unchanged with a warning, so a repeated add does not fail and does not touch the
    // transaction.
    if (current == null) {
      if (isLoggingWarning()) {
        String msg = formatMsg ("addNonTransientItem", pDescriptorName,
	                        pItem.getRepositoryId());
        logWarning (msg);
      }
      return pItem;
    }
    else {
      RepositoryItem    answer  = pItem;
      TransactionDemarcation td = new TransactionDemarcation();
      boolean success = false;

      try {
        try {
          td.begin (getTransactionManager(), TransactionDemarcation.REQUIRED);

          String createdIn = (String) current.getPropertyValue
                                                (getWorkspaceColumnName());
          Integer version = (Integer) current.getPropertyValue
                                                (getAssetVersionColumnName());

          // The transient item may only be added from the workspace it was created in. A null
          // createdIn also fails this check. The workspace lookup only supplies a name for the
          // message, so a VersionException there just leaves that name null.
          if (ws.getID().equals (createdIn) == false) {
            Workspace ciw = null;
            try { ciw = getVersionManager().getWorkspaceByID (createdIn); }
            catch (VersionException e)
              { }                           // leave ciw null
            throw new RepositoryException (formatMsg ("addItemDifferentLine",
                                                      ws.getName(),
	                                              (ciw == null)
                                                ? null : ciw.getName()));
          }

	  GSAItem added = (GSAItem) getWrappedRepository().addItem (current);

	  // After we've added the working version item set the
	  // transient item to null so that any additional "gets"
	  // will find the working version and not get here.

	  cvi.setTransientItem (null);

	  // If the id put into the returned item by the underlying
	  // repository differs from the added item,
	  // get+set the items in the repositories.

	  Object idval = added.getPropertyValue (descriptor.getHistoryIdProperty());
	  // The underlying repository can assign a history id that differs from the id the caller
	  // added. In that case a fresh CurrentVersionItem is built for the new id, and the caller
	  // must use the returned item rather than pItem.
	  if (idval.toString().equals (pItem.getRepositoryId()) == false) {
	    GSAId historyId = null;
	    if (idval instanceof GSAId) historyId = (GSAId) idval;
	    else historyId = descriptor.generateGSAId (idval);
	    answer = cvi = descriptor.getOrCreateCurrentVersionItem
                                                    (historyId, added, cl, null);
	  }

	  // Create a RepositoryWorkingVersionItem around the wrapped item,
	  // associate it with the workspace and this item descriptor,
	  // and send a 'properties changed' event through the descriptor.

	  RepositoryWorkingVersionItem rwvi =
	    createRepositoryWorkingVersionItem
              (answer.getRepositoryId(), added, descriptor, null);

          // The asset is registered with the version number read from the transient item before
          // the add, not from the added item.
          ws.addNewAsset (-3, rwvi, getRepositoryName(),
                          pDescriptorName, version);

	  // In this overload the properties-changed event fires inside the transaction, before it
	  // ends. The addItem(MutableRepositoryItem) overload sends it after td.end, so listeners see
	  // different transaction states depending on which overload was called.
	  descriptor.sendPropertiesChangedEvent (cvi, 2, null);
          success = true;
        }
        catch (VersionException ve) {
          throw new RepositoryException (ve);
        }
        catch (TransactionDemarcationException e) {
          throw new RepositoryException (e);
        }
      }
      finally {
        // When success is still false, end asks for a rollback. That covers every exception thrown
        // after begin, including the RepositoryException from the different-workspace check. A
        // failure while ending is only logged, and answer is still returned.
        try { td.end (! success); }
        catch (TransactionDemarcationException e)
          { if (isLoggingError()) logError (e); }
      }
      return answer;
    }
  }

//---------------------------------------------------------------------------
  /**
   * Adds an item that has been checked out for editing in the current
   * development line.
   *
   * @param pItem the item to be added, which was checked out for
   * editing in the current development line.
   * @return a new versioned item.
   **/

  @Override
  public RepositoryItem addItem (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    if (pItem == null)
      throw new RepositoryException (format ("ERR_NULL_ITEM"));

    RepositoryItemDescriptor tmp = pItem.getItemDescriptor();

    if ((tmp instanceof VersionItemDescriptor) == false) {
      return super.addItem (pItem);
    }
 
  VersionItemDescriptor descriptor = (VersionItemDescriptor) tmp;

  // Sanity checks; CurrentVersionItem and current devlin != null

  if ((pItem instanceof CurrentVersionItem) == false)
    throw new RepositoryException
      (formatMsg ("addItemInvalidType", pItem.getClass().getName()));

  CurrentVersionItem cvi = (CurrentVersionItem) pItem;

  DevelopmentLine cl = WorkingContext.getCurrentDevelopmentLine();

  // The current line must be a Workspace that is not checked in. A null line fails the instanceof
  // test and is reported as "null".
  if ((! (cl instanceof Workspace)) || (((Workspace) cl).isCheckedIn()))
    {
      String lineName = (cl == null) ? "null" : cl.getName();
      throw new
        RepositoryException (formatMsg ("devlineNotWorkspace", lineName));
    }

  Workspace ws = (Workspace) cl;

  MutableRepositoryItem current = cvi.getTransientItem();

  // With no transient item left, the item was already added in an earlier call. It is returned
  // unchanged with a warning, and no event is sent.
  if (current == null) {
    if (isLoggingWarning()) {
      String msg = formatMsg ("addNonTransientItem", descriptor.getItemDescriptorName(),
	                      pItem.getRepositoryId());
      logWarning (msg);
    }
    return pItem;
  }
  RepositoryItem    answer  = pItem;
  TransactionDemarcation td = new TransactionDemarcation();
  boolean success = false;

  try {
    try {
      td.begin (getTransactionManager(), TransactionDemarcation.REQUIRED);

      String createdIn = (String) current.getPropertyValue
                                             (getWorkspaceColumnName());
      Integer version = (Integer) current.getPropertyValue
                                             (getAssetVersionColumnName());

      // The transient item may only be added from the workspace it was created in. A null
      // createdIn also fails. The workspace lookup only feeds the message, and its
      // VersionException is swallowed.
      if (ws.getID().equals (createdIn) == false) {
        Workspace ciw = null;
        try { ciw = getVersionManager().getWorkspaceByID (createdIn); }
        catch (VersionException e)
          { }                           // leave ciw null
        throw new RepositoryException
          (formatMsg ("addItemDifferentLine", ws.getName(), (ciw == null)
           ? null : ciw.getName(), current.toString()));
      }

      GSAItem added = (GSAItem) getWrappedRepository().addItem (current);

      // After we've added the working version item set the
      // transient item to null so that any additional "gets"
      // will find the working version and not get here.

      cvi.setTransientItem (null);

      // If the id put into the returned item by the underlying
      // repository differs from the added item,
      // get+set the items in the repositories.

      Object idval = added.getPropertyValue (descriptor.getHistoryIdProperty());
      // The underlying repository can assign a history id that differs from the id the caller
      // added. In that case answer and cvi are replaced by a CurrentVersionItem for that id, so
      // callers must use the returned item.
      if (idval.toString().equals (pItem.getRepositoryId()) == false) {
        GSAId historyId = null;
        if (idval instanceof GSAId) historyId = (GSAId) idval;
        else historyId = descriptor.generateGSAId (idval);
        answer = cvi = descriptor.getOrCreateCurrentVersionItem
                                                (historyId, added, cl, null);
      }

      // Create a RepositoryWorkingVersionItem around the wrapped item
      // and associate it with the workspace and this item descriptor.

      RepositoryWorkingVersionItem rwvi =
        createRepositoryWorkingVersionItem
          (answer.getRepositoryId(), added, descriptor, null);

      ws.addNewAsset
        (-3, rwvi, getRepositoryName(),
         descriptor.getItemDescriptorName(), version);

      success = true;
    }
    catch (VersionException ve) {
      throw new RepositoryException (ve);
    }
    catch (TransactionDemarcationException e) {
      throw new RepositoryException (e);
    }
  }
  finally {
    // When success is still false, end asks for a rollback, so any exception after begin discards
    // the wrapped add. A failure while ending is only logged, and execution continues to the event
    // and the return.
    try { td.end (! success); }
    catch (TransactionDemarcationException e) {
      if (isLoggingError()) logError (e);
    }
  }
  // The 'properties changed' event is sent after the transaction has ended.
  descriptor.sendPropertiesChangedEvent (cvi, 2, null);
  return answer;
  }

//---------------------------------------------------------------------------
  /**
   * Updates an existing item that has been either checked out or
   * created in the current development line. Items that still hold a
   * transient item are skipped; otherwise the working version item is
   * updated through its own item descriptor.
   *
   * @param pItem the item to be updated.
   **/

  @Override
  public void updateItem (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    if (pItem == null)
      throw new RepositoryException (format ("ERR_NULL_ITEM"));

    RepositoryItemDescriptor descriptor = pItem.getItemDescriptor();

    if ((descriptor instanceof VersionItemDescriptor) == false) {
      super.updateItem (pItem);
      return;
    }

    // Sanity checks

    VersionItemDescriptor vd = (VersionItemDescriptor) descriptor;

    GSAItem working = null;

    if (pItem instanceof CurrentVersionItem) {
      // An item that still holds a transient item has not been added yet, so there is nothing
      // stored to update. The call returns silently.
      if (((CurrentVersionItem) pItem).getTransientItem() != null)
        return;

      // Only the current line is searched, without recursion and with deleted versions filtered.
      // If no working version is found, the update silently does nothing.
      GSAId id = vd.stringToRawId (pItem.getRepositoryId());
      working = vd.getVersionItem (id, false, getCurrentDevelopmentLine(),
                                                                     false, true);
    }
    else if (pItem instanceof RepositoryWorkingVersionItem
             && pItem instanceof RepositoryVersionItemImpl)
      working = ((RepositoryVersionItemImpl) pItem).getVersionItem();
    else
      throw new RepositoryException
        (formatMsg ("updateItemInvalidType", pItem.getClass().getName()));

    if (working != null)
      ((GSAItemDescriptor)working.getItemDescriptor()).updateItem (working);
  }
//---------------------------------------------------------------------------
  /**
   * Calls removeItem(pId, getDefaultViewName())
   *
   * @param pId the id of the item to delete
   **/

  @Override
  public void removeItem (String pId)
    throws RepositoryException
  {
    removeItem (pId, getDefaultViewName());
  }

//---------------------------------------------------------------------------
  /**
   * Deletes an item. Items of unversioned descriptors are removed by the
   * super implementation; otherwise the id is converted to a raw id and
   * the item is removed through removeItem(CompositeKey, String).
   *
   * @param pId the id of the item to delete
   * @param pDescriptorName the name of the item descriptor associated
   * with the item being deleted.
   **/

  @Override
  public void removeItem (String pId,
                          String pDescriptorName)
    throws RepositoryException
  {
    if (pId == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);
    if (descriptor == null)
      super.removeItem (pId, pDescriptorName);
    else {
      // Versioned removal goes through the CompositeKey overload, after the string id is turned
      // into a raw GSAId.
      GSAId id = descriptor.stringToRawId (pId);
      removeItem (id, pDescriptorName);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * This method simply iterates over the content item descriptors,
   * returning the first item that can be found.
   *
   * @see atg.repository.ContentRepository
   * @param pPath The path of the item to look for.
   **/

  @Override
  public ContentRepositoryItem getItemByPath (String pPath)
    throws RepositoryException
  {
    // The first content descriptor that yields a ContentRepositoryItem wins, so the result depends
    // on descriptor order. A non-content item found under a path is passed over, and the search
    // continues.
    for (int i = 0; i < getContentItemDescriptors().length; i++) {
      GSAItemDescriptor d = getContentItemDescriptors()[i];

      // Skip any item descriptors whose parent descriptor is a content
      // descriptor.

      if ((d.getParentItemDescriptor() != null)
          && (d.getParentDescriptor().isContent()))
        continue;

      RepositoryItem item = d.getItemByPath (pPath);
      if (item == null)
        continue;

      if (item instanceof ContentRepositoryItem)
        return (ContentRepositoryItem) item;
    }
    return null;
  }

  //---------------------------------------------------------------------------
  /**
   * This method simply calls getItemByPath() for each path in the array.
   * @param pPaths An array of paths to look up.
   **/

  @Override
  public ContentRepositoryItem[] getItemsByPath (String[] pPaths)
    throws RepositoryException
  {
    // Null input gives null here, but getFolders and getFoldersByPath return an empty array. Paths
    // that are not found leave null entries, kept at their index.
    if (pPaths == null)
      return null;

    ContentRepositoryItem[] items = new ContentRepositoryItem[pPaths.length];
    for (int i = 0; i < items.length; i++)
      items[i] = getItemByPath (pPaths[i]);

    return items;
  }

  //---------------------------------------------------------------------------
  /**
   * This method retrieves the root folder of the repository, which is
   * the folder item whose path is equal to the path separator.
   * @return the root folder in the content repository, or null if
   * there is no folder item descriptor.
   **/

  @Override
  public ContentRepositoryFolder getRootFolder()
    throws RepositoryException
  {
    GSAItemDescriptor fid = getFolderItemDescriptor();
    if (fid == null)
      return null;

    return (ContentRepositoryFolder) fid.getItemByPath
                                              (getPathSeparator());
  }

  //---------------------------------------------------------------------------
  /**
   * Retrieves a folder item from the repository. The corresponding
   * item is the item that has a repository-item-descriptor name equal
   * to the folder-descriptor name and an id equal to pId.
   * @param pId a repository id of a folder
   * @return a Folder associated with pId.
   **/

  @Override
  public ContentRepositoryFolder getFolder (String pId)
    throws RepositoryException
  {
    GSAItemDescriptor fid = getFolderItemDescriptor();
    if (fid == null)
      return null;

    // This goes through getItem, so folder lookups follow the same versioned visibility and
    // deleted filtering as other items.
    return (ContentRepositoryFolder) getItem (pId, fid.getItemDescriptorName());
  }

  //---------------------------------------------------------------------------
  /**
   * This method simply calls getFolder() on each id in the given array of ids.
   * @param pIds A string array of ids to look up.
   * @return an array of folders.
   **/

  @Override
  public ContentRepositoryFolder[] getFolders (String[] pIds)
    throws RepositoryException
  {
    GSAItemDescriptor fid = getFolderItemDescriptor();
    // A missing folder descriptor or null ids both give an empty array. Ids that are not found
    // leave null entries, aligned with pIds.
    if (fid == null || pIds == null)
      return new ContentRepositoryFolder[0];

    ContentRepositoryFolder[] items = new ContentRepositoryFolder[pIds.length];
    for (int i = 0; i < items.length; i++)
      items[i] = getFolder (pIds[i]);

    return items;
  }

  //---------------------------------------------------------------------------
  /**
   * Retrieves a folder item from the repository through the folder
   * item descriptor, looking it up by path.
   * @param pPath The path of the folder.
   * @return a folder item whose path is as specified.
   **/

  @Override
  public ContentRepositoryFolder getFolderByPath (String pPath)
    throws RepositoryException
  {
    GSAItemDescriptor fid = getFolderItemDescriptor();
    if (fid == null)
      return null;

    return (ContentRepositoryFolder) fid.getItemByPath (pPath);
  }

  //---------------------------------------------------------------------------
  /**
   * This method simply calls getFolderByPath() for each path in the
   * given array of paths.
   * @param pPaths An array of paths of folders to look up.
   * @return an array of folders.
   **/

  @Override
  public ContentRepositoryFolder[] getFoldersByPath (String[] pPaths)
    throws RepositoryException
  {
    GSAItemDescriptor fid = getFolderItemDescriptor();
    // A missing folder descriptor or null paths both give an empty array. Paths that are not found
    // leave null entries, aligned with pPaths.
    if (fid == null || pPaths == null)
      return new ContentRepositoryFolder[0];

    ContentRepositoryFolder[] items = new ContentRepositoryFolder[pPaths.length];
    for (int i = 0; i < items.length; i++)
      items[i] = getFolderByPath (pPaths[i]);

    return items;
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the character used to separate path elements
   * in a <code>ContentRepository</code>.
   **/

  @Override
  public String getPathSeparator ()
  {
    return super.getPathSeparator();
  }

  //---------------------------------------------------------------------------
  /**
   * Retrieves an item from the versioning repository.
   *
   * @param pId a <code>CompositeKey</code> value
   * @param pDescriptorName a <code>String</code> value
   * @return a versioned <code>RepositoryItem</code> or null if no
   * item is found with the id specified for that repository in
   * visibility in the current development line.
   **/

  @Override
  public RepositoryItem getItem (CompositeKey pId,
                                 String       pDescriptorName)
    throws RepositoryException
  {
    if (pId == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);

    // If the descriptor is not versioned, call the super implementation.

    if (descriptor == null)
      return super.getItem (pId, pDescriptorName);
    else {
      GSAId           gid  = null;
      GSAItem         current;

      if (pId instanceof GSAId)
	gid = (GSAId) pId;
      else
	gid = descriptor.generateGSAId (pId);

      // Only a Workspace recurses up the view hierarchy. A Snapshot is passed in the snapshot slot
      // and any other line, including null, in the line slot.
      DevelopmentLine cl = getCurrentDevelopmentLine();

      // Determine whether or not to recurse up the view hierarchy

      boolean recurse = (cl instanceof Workspace);

      // Determine whether or not to filter deleted items.

      boolean filterDeleted = ((Boolean)sFilterDeleted.get()).booleanValue();

      // Get the version item for the current visibilty.

      current = descriptor.getVersionItem (gid, false, cl,
                                                        recurse, filterDeleted);
      if (current == null)
        return null;
      else {
        // Get or create the current version item for the repository Id.

        if (cl instanceof Snapshot)
	  return descriptor.getOrCreateCurrentVersionItem
                                              (gid, current, null, (Snapshot) cl);
	else
	  return descriptor.getOrCreateCurrentVersionItem
                                                    (gid, current, cl, null);
      }
    }
  }

  //---------------------------------------------------------------------------
  /**
   * This method retrieves an array of items from the versioning
   * repository. If there is not a single repository item associated
   * with the ID implied by the member of the <code>CompositeKey</code>
   * array then the item is not be included in the array.
   *
   * @param pIds a <code>CompositeKey</code> value
   * @return a <code>CurrentVersionItem</code> array, empty if no
   * item is found with any of the ids specified visible in the
   * current development line.
   **/

  @Override
  public RepositoryItem[] getItems (CompositeKey[] pIds,
                                    String         pDescriptorName)
    throws RepositoryException
  {
    if (pIds == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);

    // If the descriptor is not versioned, call the super implementation.

    if (descriptor == null)
      return super.getItems (pIds, pDescriptorName);
    else {
      Collection      current;
      GSAItem         itm;
      GSAId           gid;
      CurrentVersionItem      tmp;

      // Null keys, and keys whose GSAId is null or incomplete, are dropped. The result can
      // therefore be shorter than pIds and is not index-aligned with it.
      List gsaids = new ArrayList (pIds.length);
      for (int i = 0; i < pIds.length; i++) {
        if (pIds[i] != null) {
          if (pIds[i] instanceof GSAId)
            gid = (GSAId) pIds[i];
          else
            gid = descriptor.generateGSAId (pIds[i]);
          if (gid == null || Utils.isIncompleteId (gid))
            continue;
          gsaids.add (gid);
        }
      }

      // Recursion, deleted-item filtering and the snapshot-or-line choice below follow the same
      // rules as getItem(CompositeKey, String).
      DevelopmentLine cl = getCurrentDevelopmentLine();

      // Determine whether or not to recurse up the view hierarchy

      boolean recurse = (cl instanceof Workspace);

      // Determine whether or not to filter deleted items.

      boolean filterDeleted = ((Boolean)sFilterDeleted.get()).booleanValue ();

      // Get version info for the current versioning context
      current = descriptor.getVersionItems (gsaids, false, cl,
                                             recurse, filterDeleted);

      List answer = new ArrayList (current.size());

      // Results follow the order of the descriptor's returned collection, and null entries are
      // skipped. If nothing is found, an empty array is returned, never null.
      for (Iterator iter = current.iterator(); iter.hasNext(); ) {
        itm = (GSAItem) iter.next();

	if (itm == null)
	  continue;

        Object idval = itm.getPropertyValue (descriptor.getHistoryIdProperty());
        if (idval instanceof GSAId)
          gid = (GSAId) idval;
        else
          gid = descriptor.generateGSAId (idval);

        // Get or create the current version item for the repository Id.

	if (cl instanceof Snapshot)
	  tmp = descriptor.getOrCreateCurrentVersionItem
                                        (gid, itm, null, (Snapshot) cl);
	else
	  tmp = descriptor.getOrCreateCurrentVersionItem
                                              (gid, itm, cl, null);
        answer.add (tmp);
      }
      return (CurrentVersionItem[]) answer.toArray (new CurrentVersionItem[0]);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * This method retrieves an array of items from the versioning
   * repository. If there is not a single repository item associated
   * with the ID implied by the member of the <code>CompositeKey</code>
   * array then the item is not be included in the array.
   *
   * @param pIds a <code>CompositeKey</code> value
   * @param pAllowLazyLoading Ignored for versioned item descriptors.
   * @return a <code>CurrentVersionItem</code> array, empty if no
   * item is found with any of the ids specified visible in the
   * current development line.
   **/

  @Override
  public RepositoryItem[] getItems (CompositeKey[] pIds,
                                    String         pDescriptorName,
                                    boolean        pAllowLazyLoading)
    throws RepositoryException
  {
    // pAllowLazyLoading only reaches the unversioned path. Versioned descriptors always use
    // getItems(pIds, pDescriptorName).
    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);

    // If the descriptor is not versioned, call the super implementation.

    if (descriptor == null)
      return super.getItems (pIds, pDescriptorName, pAllowLazyLoading);
    else
      return getItems (pIds, pDescriptorName);
  }

  //---------------------------------------------------------------------------
  /**
   * This method retrieves an item with a view to updating it.
   *
   * @param pId a <code>CompositeKey</code> formed from the id of the
   * item for update.
   * @return a <code>MutableRepositoryItem</code> that matches the id
   * in the current development line, or null if there is none.
   * @see RepositoryVersionContainer#getItemForUpdate
   **/
  @Override
  public MutableRepositoryItem getItemForUpdate (CompositeKey pId,
                                                 String       pDescriptorName)
    throws RepositoryException
  {
    if (pId == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);

    // If the descriptor is not versioned, call the super implementation.

    if (descriptor == null)
      return super.getItemForUpdate (pId, pDescriptorName);
    else {
      GSAId           gid  = null;
      GSAItem         working;

      if (pId instanceof GSAId)
	gid = (GSAId) pId;
      else
	gid = descriptor.generateGSAId (pId);

      // Get the version item.
      // No recursion up the view hiearchy (current leaf only)
      // Deleted items are filtered out

      working = descriptor.getVersionItem
                                   (gid, true,
                                    getCurrentDevelopmentLine(), false, true);

      if (working == null)
        return null;

      // Get or create the current version item for the repository Id.

      return descriptor.getOrCreateCurrentVersionItem
                              (gid, working, getCurrentDevelopmentLine(), null);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * This method retrieves an array of items with a view to updating them.
   *
   * @param pIds a <code>CompositeKey</code> array, whose
   * corresponding items are for update.
   * @see RepositoryVersionContainer#getItemsForUpdate
   **/
  @Override
  public MutableRepositoryItem[] getItemsForUpdate (CompositeKey[] pIds,
                                                    String         pDescriptorName)
    throws RepositoryException
  {
    if (pIds == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);

    // If the descriptor is not versioned, call the super implementation.

    if (descriptor == null)
      return super.getItemsForUpdate (pIds, pDescriptorName);
    else {
      Collection current;

      // Collect the non-null ids.

      ArrayList ids = new ArrayList (pIds.length);
      // Null keys are dropped, and the others are passed to the descriptor as given, without
      // converting them to GSAId or checking for incomplete ids.
      for (int i = 0; i < pIds.length; i++) {
        if (pIds[i] != null)
	  ids.add (pIds[i]);
      }

      // Get version info for the current versioning context.
      // No recursion up the view hiearchy (current leaf only)
      // Deleted items are filtered out

      current = descriptor.getVersionItems
                          (ids, true, getCurrentDevelopmentLine(), false, true);
      List items = new ArrayList (ids.size());
      for (Iterator iter = current.iterator(); iter.hasNext(); ) {
        GSAItem versionItem = (GSAItem) iter.next();
	if (versionItem != null) {
          Object tmp = versionItem.getPropertyValue
                                            (descriptor.getHistoryIdProperty());
          GSAId gid = (tmp instanceof GSAId) ? (GSAId) tmp
                                                  : descriptor.generateGSAId (tmp);

          // Get or create the current version item for the repository Id.

	  items.add (descriptor.getOrCreateCurrentVersionItem
                               (gid, versionItem, getCurrentDevelopmentLine(), null));
	}
      }
      // An empty result gives null here, whereas getItems returns an empty array.
      if (items.size() == 0)
	return null;

      MutableRepositoryItem[] itemsArray = new MutableRepositoryItem [items.size()];
      return (MutableRepositoryItem[]) items.toArray (itemsArray);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * This method returns a new item of the specified type.  This method
   * fails if there is already an undeleted item in the repository having
   * the same ID.
   *
   * @param pId a <code>CompositeKey</code> value.
   * @param pDescriptorName a <code>String</code> value.
   * @return a newly created <code>MutableRepositoryItem</code>
   * @exception RepositoryException if an error occurs.
   **/
  @Override
  public MutableRepositoryItem createItem (CompositeKey pId,
                                           String       pDescriptorName)
    throws RepositoryException
  {
    if (pId == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);

    // If the descriptor is not versioned, call the super implementation.

    if (descriptor == null)
      return super.createItem (pId, pDescriptorName);

    CurrentVersionItem         createItem = null;
    TransactionDemarcation td         = new TransactionDemarcation();
    boolean               success    = false;

    try {

      td.begin (getTransactionManager(), TransactionDemarcation.REQUIRED);

      GSAId vid;
      GSAId id = descriptor.generateGSAId (pId);

      DevelopmentLine cl = WorkingContext.getCurrentDevelopmentLine();
      // The check runs after begin, so the rejecting exception still passes through the finally
      // block and ends the transaction.
      if ((! (cl instanceof Workspace)) || (((Workspace) cl).isCheckedIn()))
	{
	  String lineName = (cl == null) ? "null" : cl.getName();
	  throw new
            RepositoryException (formatMsg ("devlineNotWorkspace", lineName));
	}

      // Check to see if item already exists, with deleted items viewable.
      // An existing item that is not deleted is an error; a deleted item
      // that is still editable is reverted first.

      GSAItem targetVersion =
	descriptor.getVersionItem (id, false, cl, true, false);

      // The lookup recurses up the view hierarchy and includes deleted versions. A visible,
      // undeleted version makes the id unavailable. A deleted version that is still editable is
      // reverted in this workspace before the new version is built. A deleted version that is not
      // editable is left alone.
      if (targetVersion != null) {
	if (! isVersionDeleted (targetVersion))
          throw new
            RepositoryException (formatMsg ("errorCreateItemCalledWithExistingID",
                                            id, descriptor.getItemDescriptorName()));
	if (isVersionEditable (targetVersion)) {
	  revert ((Workspace) cl, id.toString(), pDescriptorName);
	}
      }

      // Build the id for the wrapped repository: the passed-in id values
      // with the version number appended.

      int ver = descriptor.getNextVersionId (id);

      // The wrapped descriptor's id is the caller's key values plus the version number as the last
      // element. With pId holding two values and ver 4, idvals is {v0, v1, 4}, and ver is boxed to
      // Integer.
      Object[] idvals = new Object[pId.getValueCount() + 1];
      System.arraycopy (pId.getValues(), 0, idvals, 0, pId.getValueCount());
      idvals[idvals.length - 1] = ver;
      vid = descriptor.getWrappedDescriptor().generateGSAId (idvals);


      // Create the wrapped item
      MutableRepositoryItem item =
	getWrappedRepository().createItem (vid, pDescriptorName);

      // Set property values that associate this item with the supplied
      // devline and branch.

      Branch parentBranch = null;
      // A VersionException while resolving the parent branch aborts creation as a
      // RepositoryException, and the transaction then ends with rollback.
      try { parentBranch = cl.getParentBranch(); }
      catch (VersionException ve)
        { throw new RepositoryException (ve); }

      // A new version belongs to the current workspace and its parent branch. It starts out as not
      // the branch head, editable and not deleted.
      item.setPropertyValue (getWorkspaceColumnName(),
                             cl.getID());
      item.setPropertyValue (getBranchColumnName(),
                             parentBranch.getID());
      item.setPropertyValue (getIsBranchHeadColumnName(),
                             Boolean.FALSE);
      item.setPropertyValue (getVersionEditableColumnName(),
                             Boolean.TRUE);
      item.setPropertyValue (getVersionDeletedColumnName(),
			     Boolean.FALSE);

      // If this is not the first version of the item then we need to
      // set the predecessor of the item.

      if (ver > 1)
      {
	// The predecessor is the parent line's version of this id, looked up without recursion and
	// with deleted versions included. If none is found, the predecessor property stays unset.
	// Version 1 never gets one.
	GSAItem hob = null;
        try { hob = descriptor.getVersionItem
                                    (id, false, cl.getParentLine(), false, false); }
        catch (VersionException ve)
          { throw new RepositoryException (ve); }

	if (hob != null)
	  item.setPropertyValue
                    (getPredecessorColumnName(),
                     hob.getPropertyValue (getAssetVersionColumnName()));
      }

      // Build the version return item.

      createItem = descriptor.getOrCreateCurrentVersionItem
                                                    (id, (GSAItem) item, cl, null);
      success = true;
    }
    catch (TransactionDemarcationException e)
      { throw new RepositoryException (e); }
    finally {
      // When success is still false, end asks for a rollback. This includes the
      // devlineNotWorkspace and existing-id exceptions, which are thrown inside the try. A failure
      // while ending is only logged, and createItem may still be returned.
      try { td.end (! success); }
      catch (TransactionDemarcationException e)
        { if (isLoggingError()) logError (e); }
    }
    return createItem;
  }

    //-------------------------------------
    /**
     * This method removes an item from the repository.<p>
     * For a versioned item descriptor, the removal happens in the current
     * workspace:
     * *   if the working version was created in the workspace, it is reverted.
     * *   otherwise the working version is marked deleted and a
     *     properties-changed event is sent.
     *
     * @param pId The id of the item to remove
     * @param pDescriptorName The name of the item's type
     */
    @Override
    public void removeItem(CompositeKey pId, String pDescriptorName) throws RepositoryException {
        // A null id is rejected before the descriptor lookup, so non-versioned types also fail
        // here instead of reaching the superclass.
        if (pId == null)
            throw new RepositoryException(format("ERR_NULL_ID"));

        // A null version descriptor means the type is not versioned. Such items go straight to the
        // superclass with no workspace check and no transaction started here.
        VersionItemDescriptor descriptor = getVersionDescriptor(pDescriptorName);
        if (descriptor == null) {
            super.removeItem(pId, pDescriptorName);
            return;
        }
        if (isLoggingDebug())
            logDebug("removeItem(" + pDescriptorName + ":" + pId + ")");

        // get the development line and make sure it's a workspace
        DevelopmentLine cl = WorkingContext.getCurrentDevelopmentLine();
        // Versioned removals need an open workspace. A null line, a line that is not a workspace,
        // and a checked-in workspace all fail here, before any transaction is begun, so nothing
        // needs rolling back.
        if (!(cl instanceof Workspace) || ((Workspace)cl).isCheckedIn()) {
            // A null line is reported by the literal name "null" so the message can still be
            // built.
            String lineName = (cl == null) ? "null" : cl.getName();
            throw new RepositoryException(formatMsg("devlineNotWorkspace", lineName));
        }
        Workspace ws = (Workspace) cl;
        // start transaction; it is rolled back if anything fails
        TransactionDemarcation td = new TransactionDemarcation();
        // This stays true until every step has succeeded. The finally block hands it to td.end, so
        // any exception, including one rewrapped below, ends the transaction with a rollback.
        boolean rollbar = true;
        try {
            try {
                td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
                // if this item has cascade-delete properties, remove the referenced items
                GSAId id = descriptor.generateGSAId(pId);
                RepositoryPropertyDescriptor pds[] = descriptor.getCascadeDeleteProperties();
                if (pds.length > 0) {
                    descriptor.removeReferencedItems(id, pds);
                }
                pds = descriptor.getManyToOneProperties();
                if (pds.length > 0) {
                    descriptor.clearReferencesToItem(id, pds);
                }
                // The item is looked up only after references have been processed. When it is not
                // found, the version steps are skipped but the method still returns normally.
                RepositoryItem wrappeditem = getItem(id, descriptor.getItemDescriptorName());
                if (isRemoveReferencesToItemBeforeRemoveItem() && wrappeditem != null)
                    RepositoryUtils.removeReferencesToItem(wrappeditem);

                // Nothing more to do if there is no item or no working version in this workspace.
                if (wrappeditem != null) {
                    // A null result means the item has no working version in this workspace.
                    // Nothing is marked or reverted, and the transaction still commits any
                    // reference changes made above.
                    GSAItem working = descriptor.getVersionItem (id, true, ws, false, true);

                    if (working != null) {
                        // The predecessor column decides how the removal is recorded. A working
                        // version with no predecessor was first created in this workspace, so
                        // there is no earlier version to hide and the working version is reverted
                        // outright.
                        Object predecessor = working.getPropertyValue(getPredecessorColumnName());
                        if (predecessor == null) {  // created in this workspace: just revert the working version
                            String repName = mVersionManager.getRepositoryNameInVersionManager(getAbsoluteName());
                            String itemDescName = working.getItemDescriptor().getItemDescriptorName();
                            // The asset version property is looked up through the descriptor named
                            // by the working item itself, while the URI below is built with
                            // pDescriptorName.
                            Integer versionNum = (Integer) working.getPropertyValue(getVersionDescriptor(itemDescName).  getAssetVersionProperty().getName());
                            // The URI names the working version by version manager, this
                            // repository's registered name, item type, id and version number;
                            // ws.revert then acts on the working version found under it.
                            VersionManagerURI uri = VersionManagerURI.getURI(mVersionManager.getName(), repName,
                                                                      pDescriptorName, id.toString(), versionNum);
                            ws.revert(ws.getWorkingVersion(uri));
                        } else {
                            // The asset has an earlier version, so the working version is kept and
                            // only flagged as deleted. The flag is written to the wrapped
                            // repository inside this transaction, so a later failure rolls it
                            // back.
                            working.setPropertyValue (getVersionDeletedColumnName(), Boolean.TRUE);

                            // Update the working version to be deleted. remember we could be rolled back
                            getWrappedRepository().updateItem(working);

                            // The event wraps the flagged working version with the workspace,
                            // using the caller's id string as the identifier.
                            String vhid = pId.toString();
                            RepositoryWorkingVersionItem wv = createRepositoryWorkingVersionItem(vhid, working, descriptor, ws);
                            descriptor.sendPropertiesChangedEvent (wv, 1, null);
                        }
                    }
                }
                rollbar = false; // everything happened OK
            } catch (RepositoryException re) {
                // Repository and version failures are rewrapped with the item type and id; a
                // transaction failure is wrapped as it is.
                throw new RepositoryException(formatMsg("removeItemFailed", pDescriptorName, pId.toString()), re);
            } catch (VersionException ve) {
                throw new RepositoryException(formatMsg("removeItemFailed", pDescriptorName, pId.toString()), ve);
            } catch (TransactionDemarcationException e) {
                throw new RepositoryException(e);
            }
        } finally {
            try {
                // td.end commits when rollbar is false and rolls back otherwise. A failure here is
                // only logged, so it never replaces an exception already thrown from the try
                // block.
                td.end(rollbar);
            } catch (TransactionDemarcationException e) {
                if (isLoggingError())
                    logError(e);
            }
        }
    } // removeItem

    //-------------------------------------
    /**   
     * Loads a set of versionRepositoryItems through the versionRepository
     * level, using the eager loading strategy.
     *
     * @exception RepositoryException if something goes wrong
     */
    @Override
    public void loadBatch(LoadBatchItem pItems[], String pItemDescName) throws RepositoryException {
        // The ids keep the input order. An empty array gives an empty id array, which is still
        // passed to getItems.
        String itemIds[] = new String[pItems.length];
        for (int i = 0; i < pItems.length; i++)
            itemIds[i] = pItems[i].getRepositoryId();

        try {
            // Eager loading applies only to this getItems call. Popping it in finally keeps the
            // strategy stack balanced when loading throws, so later loads do not inherit eager
            // loading.
            LoadingStrategyContext.pushLoadStrategy("eager");
            getItems(itemIds, pItemDescName);
        } finally {
            LoadingStrategyContext.popLoadStrategy();
        }
    } // loadBatch(...)

    //-----------------------------------
    //
    //              >>>> VersionRepository Property setters <<<<<
    //
    //
    //  For all these methods, we set our property
    //  and then pass it on to the wrapped repository, if there is one.
    //

    //-----------------------------------
    /*
     * This method sets the dataSouce property
     * See the superclass setDataSource for more info
     *
     * @param pDataSource
     */
    @Override
    public void setDataSource(DataSource pDataSource) {
        // Every setter below follows this pattern. The value is stored on this repository first
        // and then copied to the wrapped repository if one exists. When there is none yet, only
        // this repository is updated by the call.
        super.setDataSource(pDataSource);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setDataSource (pDataSource);
    } // setDataSource

    //-----------------------------------
    /*
     * This method sets the DefaultTextSearchStringFormat property
     * See the superclass setDefaultTextSearchStringFormat for more info
     *
     * @param pDefaultTextSearchStringFormat
     */
    @Override
    public void setDefaultTextSearchStringFormat(String pDefaultTextSearchStringFormat) {
        super.setDefaultTextSearchStringFormat(pDefaultTextSearchStringFormat);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setDefaultTextSearchStringFormat (pDefaultTextSearchStringFormat);
    } // setDefaultTextSearchStringFormat


    //-----------------------------------
    /*
     * This method sets the DisableItemCachesAtStartup property
     * See the superclass setDisableItemCachesAtStartup for more info
     *
     * @param pDisableItemCachesAtStartup
     */
    @Override
    public void setDisableItemCachesAtStartup(boolean pDisableItemCachesAtStartup) {
        super.setDisableItemCachesAtStartup(pDisableItemCachesAtStartup);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setDisableItemCachesAtStartup (pDisableItemCachesAtStartup);
    } // setDisableItemCachesAtStartup

    //-----------------------------------
    /*
     * This method sets the DisableQueryCachesAtStartup property
     * See the superclass setDisableQueryCachesAtStartup for more info
     *
     * @param pDisableQueryCachesAtStartup
     */
    @Override
    public void setDisableQueryCachesAtStartup(boolean pDisableQueryCachesAtStartup) {
        super.setDisableQueryCachesAtStartup(pDisableQueryCachesAtStartup);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setDisableQueryCachesAtStartup(pDisableQueryCachesAtStartup);
    } // setDisableQueryCachesAtStartup

    //-----------------------------------
    /*
     * This method sets the enforceRequiredProperties property
     * See the superclass setEnforceRequiredProperties for more info
     *
     * @param pEnforceRequiredProperties
     */
    @Override
    public void setEnforceRequiredProperties(boolean pEnforceRequiredProperties) {
        super.setEnforceRequiredProperties(pEnforceRequiredProperties);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setEnforceRequiredProperties (pEnforceRequiredProperties);
    } // setEnforceRequiredProperties

    //-------------------------------------
    /**
     * This method adds a transient item for commit at the end of
     * a transaction.  For a versioned item descriptor, the item must have
     * been created in the current workspace; it is added as a new asset
     * of that workspace.
     */
    @Override
    public RepositoryItem addItemOnCommit(MutableRepositoryItem pItem) throws RepositoryException {
        if (pItem == null) {
            throw new RepositoryException(format("ERR_NULL_ITEM"));
        }
        RepositoryItemDescriptor tmp = pItem.getItemDescriptor();
        // Items whose descriptor is not versioned go to the superclass, with no workspace
        // required.
        if (!(tmp instanceof VersionItemDescriptor))
            return super.addItemOnCommit (pItem);

        VersionItemDescriptor descriptor = (VersionItemDescriptor) tmp;

        // Versioned items must be CurrentVersionItem wrappers, because the transient item to add
        // is taken from that wrapper.
        if (!(pItem instanceof CurrentVersionItem))
            throw new RepositoryException(formatMsg("addItemInvalidType", pItem.getClass().getName()));

        CurrentVersionItem cvi = (CurrentVersionItem) pItem;

        // This is the same open-workspace rule as in removeItem. It runs before the transient
        // check, so even a non-transient item needs an open workspace.
        DevelopmentLine cl = WorkingContext.getCurrentDevelopmentLine();
        // the current line must be a workspace that is not checked in
        if (!(cl instanceof Workspace) || ((Workspace)cl).isCheckedIn()) {
            String lineName = (cl == null) ? "null" : cl.getName();
            throw new RepositoryException(formatMsg("devlineNotWorkspace", lineName));
        }

        Workspace ws = (Workspace) cl;
        GSAItem current = cvi.getTransientItem();
        // A null transient item means the wrapper holds no transient item. It is returned
        // unchanged after a warning, without starting a transaction or touching the workspace.
        if (current == null) {
            if (isLoggingWarning()) {
                String msg = formatMsg("addNonTransientItem", descriptor.getItemDescriptorName(),
                                       pItem.getRepositoryId());
                logWarning(msg);
            }
            return pItem;
        }

        // start transaction; it is rolled back if anything fails
        TransactionDemarcation td = new TransactionDemarcation();
        boolean rollbar = true;
        try {
            try {
                td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
                // The creating workspace id and asset version are read from the transient item
                // before it is added. The version read here is the one registered for the new
                // asset below.
                String createdIn = (String) current.getPropertyValue(getWorkspaceColumnName());
                Integer version = (Integer) current.getPropertyValue(getAssetVersionColumnName());
                // An item may only be added from the workspace that created it. A missing
                // workspace value also fails this test, since equals on a null argument returns
                // false.
                if (!ws.getID().equals(createdIn)) {
                    Workspace ciw = null;
                    // The creating workspace is looked up only to name it in the error. A
                    // VersionException here is dropped so the intended error is still thrown, with
                    // a null name.
                    try {
                        ciw = getVersionManager().getWorkspaceByID(createdIn);
                    } catch (VersionException ve) { }
                    throw new RepositoryException(formatMsg("addItemDifferentLine",
                                                            ws.getName(),
                                                            (ciw == null) ? null : ciw.getName()));
                }
                // The add is done by the transient item's own descriptor. The item it returns is
                // what gets registered as the new asset, while the caller keeps its wrapper.
                GSAItem added = (GSAItem) ((GSAItemDescriptor) current.getItemDescriptor()).addItemOnCommit(current);
                // No workspace is passed here; the workspace is given to addNewAsset instead.
                RepositoryWorkingVersionItem rwvi = createRepositoryWorkingVersionItem(pItem.getRepositoryId(), added, descriptor, null);
                ws.addNewAsset(-3, rwvi, getRepositoryName(), descriptor.getItemDescriptorName(), version);
                // The event is sent for the caller's wrapper, not for the added item.
                descriptor.sendPropertiesChangedEvent(cvi, 2, null);
                rollbar = false; // everything happened
            } catch (VersionException ve) {
                throw new RepositoryException(ve);
            } catch (TransactionDemarcationException e) {
                throw new RepositoryException(e);
            }
        } finally {
            try {
                td.end(rollbar);
            } catch (TransactionDemarcationException e) {
                if (isLoggingError())
                    logError(e);
            }
        }
        // The caller's own item is returned, not the GSAItem created by the add.
        return pItem;
    } // addItemOnCommit

    //-----------------------------------
    /**
     * Adds a Version Batch Event Listener which will receive info on versioning requests.
     * The listener is passed through to all item descriptors which are
     * VersionItemDescriptors.
     */
    public synchronized void addVersionBatchEventListener(VersionBatchEventListener pVersionBatchEventListener) {
        // The method is synchronized with removeVersionBatchEventListener, so adding and removing
        // a listener cannot interleave across the descriptor loop. A null name array leaves
        // everything unchanged.
        String[] descriptorNames = getItemDescriptorNames();

        if (descriptorNames == null)
            return;

        for (int i=0; i < descriptorNames.length; i++) {
            String descName = descriptorNames[i];

            GSAItemDescriptor d     = null;
            try {
                // A descriptor that cannot be resolved is left null, fails the instanceof test and
                // is skipped, so the loop goes on with the rest.
                d = getValidItemDescriptor(descName);
            } catch (RepositoryException re) {
                re.printStackTrace();
            }
            if (d instanceof VersionItemDescriptor) {
                ((VersionItemDescriptor)d).addVersionBatchEventListener(pVersionBatchEventListener);
            }
        }
    } // addVersionBatchEventListener

    //-----------------------------------
    /**
     * Removes a Version Batch Event Listener which will receive info on versioning requests.
     */
    public synchronized void removeVersionBatchEventListener(VersionBatchEventListener pVersionBatchEventListener) {
        // The method mirrors addVersionBatchEventListener and only reaches descriptors that are
        // versioned.
        String[] descriptorNames = getItemDescriptorNames();

        if (descriptorNames == null)
            return;

        for (int i=0; i < descriptorNames.length; i++) {
            String descName = descriptorNames[i];

            GSAItemDescriptor d     = null;
            try {
                d = getValidItemDescriptor(descName);
            } catch (RepositoryException re) {
                re.printStackTrace();
            }
            if (d instanceof VersionItemDescriptor) {
                ((VersionItemDescriptor)d).removeVersionBatchEventListener(pVersionBatchEventListener);
            }
        }
    } // removeVersionBatchEventListener

    //-------------------------------------
    /**
     * Adds table invalidation listeners on the wrapped repository, then
     * re-adds them for all item descriptors which are not VersionItemDescriptors.
     */
    @Override
    public synchronized void addTableInvalidationListeners() {
        // The wrapped repository registers its own listeners first. This repository then clears
        // its listeners and adds them back only for descriptors that are not versioned, so
        // versioned descriptors have none at this level after the call.
        if (getWrappedRepository() != null)
            getWrappedRepository().addTableInvalidationListeners();
        // Removing first means the re-add below starts from a cleared state on every call.
        removeTableInvalidationListeners();
        String[] descriptorNames = getItemDescriptorNames();

        if (descriptorNames == null)
            return;

        for (int i=0; i < descriptorNames.length; i++) {
            String descName = descriptorNames[i];

            GSAItemDescriptor d     = null;
            try {
                d = getValidItemDescriptor(descName);
            } catch (RepositoryException re) {
                re.printStackTrace();
            }
            if (!(d instanceof VersionItemDescriptor)) {
                d.addTableInvalidationListeners();
            }
        }
    } // addTableInvalidationListeners


    //-----------------------------------
    /**
     * Removes Table Invalidation Listeners from all item descriptors which
     * are not VersionItemDescriptors.
     */
    @Override
    public void removeTableInvalidationListeners() {
        // Only descriptors that are not versioned are touched, matching the ones
        // addTableInvalidationListeners registers.
        String[] descriptorNames = getItemDescriptorNames();

        if (descriptorNames == null)
            return;

        for (int i=0; i < descriptorNames.length; i++) {
            String descName = descriptorNames[i];

            GSAItemDescriptor d     = null;
            try {
                d = getValidItemDescriptor(descName);
            } catch (RepositoryException re) {
            }
            if (!(d instanceof VersionItemDescriptor)) {
                d.removeTableInvalidationListeners();
            }
        }
    } // removeTableInvalidationListeners

    //-------------------------------------
    /**
     * This method set's the value of UseCacheForDelete
     */
    @Override
    public void setUseCacheForDelete(boolean pUseCacheForDelete) {
        super.setUseCacheForDelete(pUseCacheForDelete);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setUseCacheForDelete(pUseCacheForDelete);
    } // setUseCacheForDelete

    //-----------------------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setLoadItemBatchSize(int pLoadItemBatchSize){
        super.setLoadItemBatchSize(pLoadItemBatchSize);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setLoadItemBatchSize(pLoadItemBatchSize);
    } // setLoadItemBatchSize


    //-----------------------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setUseSubQueriesForIncludesItem(boolean pUseSubQueriesForIncludesItem){
        super.setUseSubQueriesForIncludesItem(pUseSubQueriesForIncludesItem);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setUseSubQueriesForIncludesItem(pUseSubQueriesForIncludesItem);
    } // setUseSubQueriesForIncludesItem

    //-----------------------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setLazyLoadItems(boolean pLazyLoadItems){
        super.setLazyLoadItems(pLazyLoadItems);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setLazyLoadItems(pLazyLoadItems);
    } // setLazyLoadItems

    //-----------------------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setProhibitCollectionDuplicates(boolean pProhibitCollectionDuplicates) {
        super.setProhibitCollectionDuplicates(pProhibitCollectionDuplicates);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setProhibitCollectionDuplicates(pProhibitCollectionDuplicates);
    } // setProhibitCollectionDuplicates

    //-----------------------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setLazyBatchLoadTimeout(long pLazyBatchLoadTimeout){
        super.setLazyBatchLoadTimeout(pLazyBatchLoadTimeout);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setLazyBatchLoadTimeout(pLazyBatchLoadTimeout);
    } // setLazyBatchLoadTimeout


    //-----------------------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setLocalTransactionModeInitialization(boolean pLocalTransactionModeInitialization){
        super.setLocalTransactionModeInitialization(pLocalTransactionModeInitialization);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setLocalTransactionModeInitialization(pLocalTransactionModeInitialization);
    } // setLocalTransactionModeInitialization

    //-----------------------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setAutoCommitInitialization(boolean pAutoCommitInitialization){
        super.setAutoCommitInitialization(pAutoCommitInitialization);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setAutoCommitInitialization(pAutoCommitInitialization);
    } // setAutoCommitInitialization

    //-----------------------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setAutoUpdateSubscribers(boolean pAutoUpdateSubscribers){
        super.setAutoUpdateSubscribers(pAutoUpdateSubscribers);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setAutoUpdateSubscribers(pAutoUpdateSubscribers);
    } // setAutoUpdateSubscribers

    //-------------------------------------
    /**
     * This method sets the self-explanatory value
     */
    @Override
    public void setCheckTables(boolean pCheckTables) {
        super.setCheckTables(pCheckTables);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setCheckTables(pCheckTables);
    } // setCheckTables

    //-------------------------------------
    /**
     * This method set the escapeWildcards property 
     */
    @Override
    public void setEscapeWildcards(boolean pEscapeWildcards) {
        super.setEscapeWildcards(pEscapeWildcards);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setEscapeWildcards(pEscapeWildcards);
    } // setEscapeWildcards

    //-------------------------------------
    /**
     * This method set the eventServer propery 
     */
    @Override
    public void setEventServer(GSAEventServer pEventServer) {
        // The same event server instance is handed to this repository and the wrapped one.
        super.setEventServer(pEventServer);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setEventServer(pEventServer);
    } // setEventServer

    //-------------------------------------
    /**
     * This method the self-explanatory setLocaleSensitiveSorting
     */
    @Override
    public void setLocaleSensitiveSorting(boolean pLocaleSensitiveSorting) {
        super.setLocaleSensitiveSorting(pLocaleSensitiveSorting);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setLocaleSensitiveSorting(pLocaleSensitiveSorting);
    } // setLocaleSensitiveSorting

    //-------------------------------------
    /**
     * This method sets the lockTimeout property
     **/
    @Override
    public void setLockTimeout(long pLockTimeout) {
        super.setLockTimeout(pLockTimeout);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setLockTimeout(pLockTimeout);
    } // setLockTimeout

    //-------------------------------------
    /**
     * This method sets the metaDataSchemaPattern property
     */
    @Override
    public void setMetaDataSchemaPattern(String pMetaDataSchemaPattern) {
        super.setMetaDataSchemaPattern(pMetaDataSchemaPattern);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setMetaDataSchemaPattern(pMetaDataSchemaPattern);
    } // setMetaDataSchemaPattern

    //-------------------------------------
    /**
     * This method set the value of Metadata catalogName
     *
     * @param pMetaDataCatalogName
     */
    @Override
    public void setMetaDataCatalogName(String pMetaDataCatalogName) {
        super.setMetaDataCatalogName(pMetaDataCatalogName);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setMetaDataCatalogName(pMetaDataCatalogName);
    } // setMetaDataCatalogName

    //-------------------------------------
    /**
     * This method sets the outerJoinSupport property.
     *
     * @param pOuterJoinSupport
     */
    @Override
    public void setOuterJoinSupport(String pOuterJoinSupport) {
        super.setOuterJoinSupport(pOuterJoinSupport);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setOuterJoinSupport(pOuterJoinSupport);
    } // setOuterJoinSupport

    //-------------------------------------
    /**
     * This method set the path separator which is used to separate
     * element value in a path query
     */
    @Override
    public void setPathSeparator(String pPathSeparator) {
        super.setPathSeparator(pPathSeparator);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setPathSeparator(pPathSeparator);
    } // setPathSeparator

    //-------------------------------------
    /**
     * This method set the list of safeSQLTypes.
     *
     * @param pSafeSQLTypes
     */
    @Override
    public void setSafeSQLTypes(String[] pSafeSQLTypes) {
        super.setSafeSQLTypes(pSafeSQLTypes);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setSafeSQLTypes(pSafeSQLTypes);
    } // setSafeSQLTypes

    //-------------------------------------
    /**
     * This method sets the sqlLowerFunction property.
     *
     * @param pSQLLowerFunction
     */
    @Override
    public void setSQLLowerFunction(String pSQLLowerFunction) {
        super.setSQLLowerFunction(pSQLLowerFunction);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setSQLLowerFunction(pSQLLowerFunction);
    } // setSQLLowerFunction

    //-------------------------------------
    /**
     * This method sets the value of the SetAutoCommit property
     *
     * @param pSetAutoCommit new value for the SetAutoCommit property
     */
    @Override
    public void setSetAutoCommit(boolean pSetAutoCommit) {
        super.setSetAutoCommit(pSetAutoCommit);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setSetAutoCommit(pSetAutoCommit);
    } // setSetAutoCommit

    //-------------------------------------
    /**
     * This method sets the skipNullProperties property.
     *
     * @param pSkipNullProperties whether or not to skip null properties
     */
    @Override
    public void setSkipNullProperties(boolean pSkipNullProperties) {
        super.setSkipNullProperties(pSkipNullProperties);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setSkipNullProperties(pSkipNullProperties);
    } // setSkipNullProperties


    //-------------------------------------
    /**
     * This method sets the allowNullValues property.
     *
     * @param pAllowNullValues whether or not to allow null values
     */
    @Override
    public void setAllowNullValues(boolean pAllowNullValues) {
        super.setAllowNullValues(pAllowNullValues);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setAllowNullValues(pAllowNullValues);
    } // setAllowNullValues
    //-------------------------------------
    /**
     * This method sets the storeTransientItems property.
     *
     * @param pStoreTransientItems whether or not to store transient items
     */
    @Override
    public void setStoreTransientItems(boolean pStoreTransientItems) {
        super.setStoreTransientItems(pStoreTransientItems);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setStoreTransientItems(pStoreTransientItems);
    } // setStoreTransientItems

    //-------------------------------------
    /**
     * This method set's the useDatabaseQueries property.
     */
    @Override
    public void setUseDatabaseQueries(boolean pUseDatabaseQueries) {
        super.setUseDatabaseQueries(pUseDatabaseQueries);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setUseDatabaseQueries(pUseDatabaseQueries);
    } // setUseDatabaseQueries

    //-------------------------------------
    /**
     * This method dynamically sets the value of useSetObject
     */
    @Override
    public void setUseSetObject(boolean pUseSetObject) {
        super.setUseSetObject(pUseSetObject);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setUseSetObject(pUseSetObject);
    } // setUseSetObject

    //-------------------------------------
    /**
     * This method dynamically sets the value of useSetBinaryStream
     */
    @Override
    public void setUseSetBinaryStream(boolean pUseSetBinaryStream) {
        super.setUseSetBinaryStream(pUseSetBinaryStream);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setUseSetBinaryStream(pUseSetBinaryStream);
    } // setUseSetBinaryStream

    //-------------------------------------
    /**
     * This method dynamically sets the value of useSetAsciiStream
     */
    @Override
    public void setUseSetAsciiStream(boolean pUseSetAsciiStream) {
        super.setUseSetAsciiStream(pUseSetAsciiStream);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setUseSetAsciiStream(pUseSetAsciiStream);
    } // setUseSetAsciiStream

    //-------------------------------------
    /**
     * This method dynamically sets the value of useSetUnicodeStream
     */
    @Override
    public void setUseSetUnicodeStream(boolean pUseSetUnicodeStream) {
        super.setUseSetUnicodeStream(pUseSetUnicodeStream);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setUseSetUnicodeStream(pUseSetUnicodeStream);
    } // setUseSetUnicodeStream

    //-------------------------------------
    /**
     * This method sets the handleRangesInMemory property for this repository
     * and for the wrapped repository.
     *
     * @param pHandleRangesInMemory new value for the handleRangesInMemory property
     */
    @Override
    public void setHandleRangesInMemory(boolean pHandleRangesInMemory) {
        super.setHandleRangesInMemory(pHandleRangesInMemory);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setHandleRangesInMemory(pHandleRangesInMemory);
    } // setHandleRangesInMemory

    //-------------------------------------
    /**
     * This method dynamically sets the value of simulateTextSearchQueries
     */
    @Override
    public void setSimulateTextSearchQueries(boolean pSimulateTextSearchQueries) {
        super.setSimulateTextSearchQueries(pSimulateTextSearchQueries);
        GSARepository rep = getWrappedRepository();
        if (rep != null)
            rep.setSimulateTextSearchQueries(pSimulateTextSearchQueries);
    }
  //-------------------------------------
  /**
   * Holds the names of deployable repository item types.
   */
  List mDeployableTypeNames;

  // ---------------------------------------
  /**
   * This synchronization object is used to release the checkout locks
   * after the enclosing transaction has been completed.
   */
  class CheckOutLockReleaserSynchronization implements Synchronization {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 657677 $";

    /**
     * Nothing is done before completion; the checkout locks stay held until the outcome of the
     * transaction is final.
     */
    public void beforeCompletion () {
    } // end of beforeCompletion()

    // ---------------------------------------
    /** 
     * Release the checkout locks for this transaction in afterCompletion
     * callback.
     * @param status the status of the completion. 
     */
    public void afterCompletion (int status) {

      try {
        Collection c = getLocksHandedOut(false);
        if (c != null) {
          if (isLoggingDebug()) {
            logDebug("CheckOutLockReleaserSynchronization.afterCompletion():" +
                    " Releasing checkout locks in afterCompletion(). " +
                    "Lock Keys : " + c);
          }
          releaseCheckOutLocks(c);
          // Emptying the thread's set lets the next transaction on this thread register a fresh
          // synchronization.
          c.clear();
        }
      }
      catch (Throwable exp) {
        if (isLoggingError())
          logError(exp);
      }

    } // end of afterCompletion()

  } // end of class CheckOutLockReleaserSynchronization

  /**
   * Sets the simulateTextSearchQueriesMatchingOperation property on this and the wrapped repository
   * @param pSimulateTextSearchQueriesMatchingOperation the new value
   */
  public void setSimulateTextSearchQueriesMatchingOperation(int pSimulateTextSearchQueriesMatchingOperation) {
    super.setSimulateTextSearchQueriesMatchingOperation(pSimulateTextSearchQueriesMatchingOperation);
    // The wrapped repository exists only once doStartService has run. Before that, the value is
    // set on this repository alone.
    GSARepository rep = getWrappedRepository();
    if(rep != null) {
      rep.setSimulateTextSearchQueriesMatchingOperation(pSimulateTextSearchQueriesMatchingOperation);
    }
  }

  /**
   * Sets wildcardEscapeCharacter property
   * @param pWildcardEscapeCharacter The new wildcardEscapeCharacter value
   */
  public void setWildcardEscapeCharacter(char pWildcardEscapeCharacter) {
    super.setWildcardEscapeCharacter(pWildcardEscapeCharacter);
    GSARepository rep = getWrappedRepository();
    if(rep != null) {
      rep.setWildcardEscapeCharacter(pWildcardEscapeCharacter);
    }
  }

  /**
   * Set the property useTransactionsForCachedReads
   * @param pUseTransactionsForCachedReads if true, use transactions for cached read operations
   */
  public void setUseTransactionsForCachedReads(boolean pUseTransactionsForCachedReads) {
    super.setUseTransactionsForCachedReads(pUseTransactionsForCachedReads);
    GSARepository rep = getWrappedRepository();
    if(rep != null) {
      rep.setUseTransactionsForCachedReads(pUseTransactionsForCachedReads);
    }
  }

  /**
   * Keeps the wrapped repository's maximum table name length in step with this one when it exists.
   */
  public void setMaxTableNameLength(int pLength) {
    super.setMaxTableNameLength(pLength);
    GSARepository rep = getWrappedRepository();
    if(rep != null) {
      rep.setMaxTableNameLength(pLength);
    }
  }

  //-------------------------------------
  /**
   * Startup this service.
   **/
  public void doStartService ()
  {
    // Startup is deferred, and no wrapped repository is created on this call. Until a later start,
    // getWrappedRepository() stays unset.
    if (isStartBeforeSwitchingDataSource())
      {
        mWaitFor_START_SERVICE_Event = true;
        return;
      }

    GSARepository container = new GSARepository();
    setWrappedRepository(container);
    container.copyFromOtherRepository(this);
    // The wrapped repository is named after this one, e.g. "Foo" becomes "Foo-ver", and is bound
    // under that name in the name context.
    String name = getRepositoryName()+"-ver";
    container.setRepositoryName(name);
    container.setExposedRepository(this);

    // Schema info cache updates are turned off for both repositories.
    container.setUpdateSchemaInfoCache(false);
    setUpdateSchemaInfoCache(false);

    // Both repositories store transient items.
    container.setStoreTransientItems (true);
    this.setStoreTransientItems (true);

    // Register the wrapped repository and give it its own SQL id generator.
    if (getNameContext() != null) getNameContext().putElement(name, container);
    if (getNucleus() != null) container.setNucleus(getNucleus());
    container.updateInvalidationAbsoluteName();

    // The wrapped repository gets its own id generator. It reuses the transaction manager, data
    // source and XML tools of this repository's SQLIdGenerator when there is one, or else this
    // repository's own.
    SQLIdGenerator idGen = new SQLIdGenerator();
    if (getIdGenerator() instanceof SQLIdGenerator) {
      SQLIdGenerator tmp = (SQLIdGenerator) getIdGenerator();
      idGen.setTransactionManager(tmp.getTransactionManager());
      idGen.setDataSource(tmp.getDataSource());
      idGen.setXMLToolsFactory(tmp.getXMLToolsFactory());
    }
    else {
      idGen.setTransactionManager(getTransactionManager());
      idGen.setDataSource(getDataSource());
      idGen.setXMLToolsFactory(getXMLToolsFactory());
    }
    ServiceEvent ev = new ServiceEvent (this, idGen, getNucleus(), null);
    // A start failure is only logged, and the generator is still set on the wrapped repository.
    try { idGen.startService(ev); }
    catch (ServiceException exc) {
      if (isLoggingError())
        logError("Failed to start SQL IdGenerator: " + exc);
    }
    container.setIdGenerator(idGen);

    container.setParsedFirstPass(true);
    container.setDisableRepositoryGroupsCache(isDisableRepositoryGroupsCache());

    // Group container, group properties and the ascii stream flag are copied after this repository
    // has started, so the wrapped repository receives the values held after startup.
    super.doStartService();
    container.setGroupContainer(getGroupContainer());
    container.setGroupProperties(getGroupProperties());
    container.setUseSetAsciiStream(isUseSetAsciiStream());

    // Prime the absolute name for caching
    getAbsoluteName();
  }

  public void doStopService ()
  {
    super.doStopService();
    getWrappedRepository().doStopService();
    // reset the deployable type names
    mDeployableTypeNames = null;
  }

  /**
   * Sets the value of loggingInfo. As an extension to {@link atg.service.logging.Logging}, also
   * sets the value of the wrapped repository's loggingInfo
   */
  public void setLoggingInfo(boolean pLogging)
  {
    super.setLoggingInfo(pLogging);
    GSARepository rep = getWrappedRepository();
    if (rep != null) {
      rep.setLoggingInfo(pLogging);
    }
  }

  //-------------------------------------
  /**
   * Sets the value of loggingWarning. As an extension to {@link atg.service.logging.Logging}, also
   * sets the value of the wrapped repository's loggingWarning
   **/
  public void setLoggingWarning(boolean pLogging)
  {
    super.setLoggingWarning(pLogging);
    GSARepository rep = getWrappedRepository();
    if (rep != null) {
      rep.setLoggingWarning(pLogging);
    }
  }

  //-------------------------------------
  /**
   * Sets the value of loggingError. As an extension to {@link atg.service.logging.Logging}, also
   * sets the value of the wrapped repository's loggingError
   **/
  public void setLoggingError(boolean pLogging)
  {
    super.setLoggingError(pLogging);
    GSARepository rep = getWrappedRepository();
    if (rep != null) {
      rep.setLoggingError(pLogging);
    }
  }

  //-------------------------------------
  /**
   * Sets the value of loggingDebug. As an extension to {@link atg.service.logging.Logging}, also
   * sets the value of the wrapped repository's loggingDebug
   **/
  public void setLoggingDebug(boolean pLogging)
  {
    super.setLoggingDebug(pLogging);
    GSARepository rep = getWrappedRepository();
    if (rep != null) {
      rep.setLoggingDebug(pLogging);
    }
  }

  /**
   * Sets the value of debugLevel. As an extension to {@link atg.service.logging.Logging}, also
   * sets the value of the wrapped repository's debugLevel
   **/
  public void setDebugLevel(int pDebugLevel)
  {
    super.setDebugLevel(pDebugLevel);
    GSARepository rep = getWrappedRepository();
    if (rep != null) {
      rep.setDebugLevel(pDebugLevel);
    }
  }

  /**
  * <p>Checkins a specific workspace back into the virtual repository.</p>
  * <p>This method wraps the {@link #checkIn(Workspace, int) checkIn(Workspace, int)}
  * method obtaining the current number of assets versions in the workspace
  * using the {@link Workspace#getAllAssetVersionsCount}.</p>
  * @param pWorkspace Workspace to checkin.
  **/

  public void checkIn(Workspace pWorkspace)
    throws RepositoryException
  {
    // Get the number of asset versions in the workspace.
    int assetVersionCount = pWorkspace.getAllAssetVersionsCount();

    checkIn(pWorkspace, assetVersionCount);
  }

  /**
   * <p>Checkins a specific workspace back into the virtual repository.</p>
   * <p>Depending on the number of asset versions and the database, the work is done
   * by {@link #checkInInternal(Workspace) checkInInternal} or
   * {@link #checkInInternalOptimized(Workspace) checkInInternalOptimized};
   * afterwards the branch head count is optionally asserted.</p>
   * @param pWorkspace Workspace to checkin.
   * @param pWorkspaceAllAsetVersionsCount Number of asset versions in the workspace.
   **/
  public void checkIn (Workspace pWorkspace, int pWorkspaceAllAsetVersionsCount)
    throws RepositoryException
  {
    // Below the optimization threshold, or on MySQL, each item is checked in
    // individually; otherwise the optimized per-type checkin is used.
    if (pWorkspaceAllAsetVersionsCount >= 0
      && pWorkspaceAllAsetVersionsCount < getVersionManager()
        .getWorkspaceOptimizationThresholdAssetCount()
      || JDBCUtils.isMySQL(getDatabaseName()))
      checkInInternal(pWorkspace);
    else
      checkInInternalOptimized(pWorkspace);

    Branch parentBranch;
    try {
      parentBranch = pWorkspace.getParentBranch();
    } catch (VersionException ex) {
      throw new RepositoryException(ex);
    }

    // This check runs after the checkin transaction has already ended. On a failed assertion, both
    // the version and wrapped descriptor caches are invalidated before throwing.
    if (getAssertBranchHeadCount()) {
      for (int i = 0; i < getVersionDescriptors().length; i++) {
        VersionItemDescriptor vid = getVersionDescriptors()[i];
        if (vid.assertBranchHeadCount(parentBranch.getID(), pWorkspace.getID()) == Boolean.FALSE.booleanValue()) {
          vid.invalidateCaches(vid.isDistributedCacheMode());
          vid.getWrappedDescriptor().invalidateCaches(vid.getWrappedDescriptor().isDistributedCacheMode());
          throw new RepositoryException(formatMsg("checkinDuplicateHeadVersions", getAbsoluteName(), vid.getItemDescriptorName(), parentBranch.getID()));
        }
      }
    }
  }


  /**
   * This version of the checkin operation does not check each
   * individual item, but works per top-level item type: it fails if
   * any version of the type is out of date, then updates the branch heads,
   * marks the workspace versions checked in and invalidates the caches.
   */
  void checkInInternalOptimized(Workspace pWorkspace) throws RepositoryException {

    if (pWorkspace == null)
      throw new IllegalArgumentException(formatMsg("nullWorkspace",null));

    if (isLoggingDebug())
      logDebug(formatMsg("checkinRepository",pWorkspace.getName()));


    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try
      {
        //startTransaction
        td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

        Branch targetBranch = pWorkspace.getParentBranch();
        String workspaceID = pWorkspace.getID();
        String branchID = targetBranch.getID();

        VersionItemDescriptor[] descriptors = getVersionDescriptors();
        for (int i =0;i<descriptors.length;i++) {
          VersionItemDescriptor vid = descriptors[i];
          String type = vid.getItemDescriptorName();
          // Subtype descriptors are skipped here. Their caches are invalidated through the wrapped
          // top-level descriptor below.
          if (vid.getParentItemDescriptor() != null) {
            continue;
          }

          if (isLoggingDebug())
            logDebug(formatMsg("checkinType",type,pWorkspace.getName()));

          // Fail if any version of this type is out of date with the branch.
          if (vid.isAnyOutOfDate(branchID, workspaceID)) {
            throw new RepositoryException(formatMsg("workverOfTypeOutOfDate",vid.getItemDescriptorName()));
          }

          // Unset the current heads of the branch that this workspace replaces.
          vid.unsetCurrentHeadsOfBranch(branchID,workspaceID);

          vid.markCheckedIn(workspaceID);

          // Invalidate the cache for line data (get version IDs, etc).
          vid.invalidateLineData(pWorkspace);

          // Invalidate the caches of the wrapped descriptor.
          GSAItemDescriptor wrapped = vid.getWrappedDescriptor();
          if (wrapped.isDistributedCacheMode()) {
            wrapped.invalidateCaches(true);
          }
          else {
            wrapped.invalidateCaches(false);
          }

          // Invalidate subtype caches as well
          GSAItemDescriptor[] subTypeDescs = wrapped.getSubTypeDescriptors();
          for( int j = 0; subTypeDescs != null && j < subTypeDescs.length; j++ ) {
            GSAItemDescriptor subDesc = subTypeDescs[j];
            if (subDesc.isDistributedCacheMode()) {
              subDesc.invalidateCaches(true);
            }
            else {
              subDesc.invalidateCaches(false);
            }
          }
        }

        // Send version batch events for the checked in versions.
        for (int i =0;i<descriptors.length;i++) {
          VersionItemDescriptor vid = descriptors[i];
          if (vid.getVersionBatchEventListeners() != null && vid.getParentItemDescriptor() == null) {
            Collection targetGSAIDs = vid.getWorkspaceVersionIDs(pWorkspace,false,false);
            // only send notifications if there are any ids to send
            if(!targetGSAIDs.isEmpty())
              vid.sendVersionBatchEvent(Collections.EMPTY_LIST,targetGSAIDs,pWorkspace,pWorkspace,VersionBatchEvent.CHECKIN);
          }
        }
        success = true;
      }
    catch (VersionException ve) {
      throw new RepositoryException(formatMsg("checkinFailedWorkspace",pWorkspace.getName()),ve);
    }
    catch (TransactionDemarcationException e)
      {
        throw new RepositoryException(e);
      }
    finally
      {
        try
          {
            td.end(!success);
          }
        catch (TransactionDemarcationException e)
          {
            if (isLoggingError())
              logError(e);
          }
      }
  }

  /**
   * Reports whether the workspace provided is up to date with respect to the
   * workspaces parent branch.
   */
  public boolean isUpToDate(Workspace pWorkspace)
    throws RepositoryException {

    if (pWorkspace == null)
      throw new IllegalArgumentException(formatMsg("nullWorkspace",null));

    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try
      {
        //startTransaction
        td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

        Branch targetBranch = pWorkspace.getParentBranch();
        String workspaceID = pWorkspace.getID();
        String branchID = targetBranch.getID();

        VersionItemDescriptor[] descriptors = getVersionDescriptors();
        for (int i =0;i<descriptors.length;i++) {
          VersionItemDescriptor vid = descriptors[i];
          if (vid.getParentItemDescriptor() != null) {
            continue;
          }

          int versionIDCount = vid.getCountOfVersionIDsInLine(pWorkspace,false,false);

          // Types with no versions in the workspace line cannot be out of date, so they are not
          // queried.
          if (versionIDCount <= 0)
            continue;

          // Types with versions in the workspace must not be out of date with the branch.
          if (vid.isAnyOutOfDate(branchID, workspaceID)) {
            // success is set before returning, so the finally block ends the read-only transaction
            // without rollback.
            success = true;
            return false;
          }
        }
        success = true;
      }
    catch (VersionException ve) {
      throw new RepositoryException(ve);
    }
    catch (TransactionDemarcationException e)
      {
        throw new RepositoryException(e);
      }
    finally
      {
        try
          {
            td.end(!success);
          }
        catch (TransactionDemarcationException e)
          {
            if (isLoggingError())
              logError(e);
          }
      }

    return true;
  }

  /**
   * Checks in the data in the passed in workspace item by item,
   * checking each item against the head of the parent branch.
   */
  void checkInInternal(Workspace pWorkspace) throws RepositoryException {

    if (pWorkspace == null)
      throw new IllegalArgumentException(formatMsg("nullWorkspace",null));

    if (isLoggingDebug())
      logDebug(formatMsg("checkinRepository",pWorkspace.getName()));

    //Push line prop for version manager
    WorkingContext.pushDevelopmentLine(pWorkspace);

    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try
      {
        //startTransaction
        td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

        Branch targetBranch = pWorkspace.getParentBranch();

        Iterator items = getVersionItemsInLine(pWorkspace,false);

        while (items.hasNext()) {
          RepositoryWorkingVersionItem versionWorkingItem = (RepositoryWorkingVersionItem)items.next();

          String vhid = versionWorkingItem.getRepositoryId();
          String type = versionWorkingItem.getItemDescriptor().getItemDescriptorName();

          VersionItemDescriptor vid =  (VersionItemDescriptor)versionWorkingItem.getItemDescriptor(); 
          GSAId historyId = vid.stringToRawId(vhid);
          GSAItem workingItem = vid.getVersionItem(historyId, false, pWorkspace, false, false);
          boolean concurrentSuccess = false;
          int retryCount = 0;
          // A ConcurrentUpdateException is retried up to 10 times (retryCount++ < 10 allows counts
          // 0 to 9), giving at most 11 attempts per item. Any other RepositoryException, or the
          // 11th failure, is rethrown.
          while(!concurrentSuccess) {
            try {
              // On a retry the item is reloaded for update from the wrapped repository, so the
              // next attempt works on current data.
              if(retryCount > 0) {
                workingItem = (GSAItem) getWrappedRepository().getItemForUpdate(
                    workingItem.getRawRepositoryId(), 
                    workingItem.getItemDescriptor().getItemDescriptorName());
              }

              RepositoryWorkingVersionItem working = createRepositoryWorkingVersionItem(null,
                  workingItem,
                  vid,
                  pWorkspace);

              String id = working.getRepositoryId();

              if (isLoggingDebug())
                logDebug(formatMsg("checkin",type,id,pWorkspace.getName()));

              RepositoryVersionItem parent = working.getPredecessorVersionItem();
              RepositoryVersionItem hob    = getVersionItem(id,type,targetBranch);

              // Compare working item's predecessor against the hob for that history.
              if (parent == null && hob != null) {
                throw new RepositoryException(formatMsg("workverOutOfDate","null",hob.getVersion(),working.toString()));
              }

              if (parent != null)
                {
                  // When the predecessor is on the target branch, that branch must have a head for
                  // this history.
                  if (hob == null) {
                    if (parent.getBranch().equals(targetBranch)) {
                      throw new RepositoryException(formatMsg("checkinNoHOB",type,id));
                    }
                  }
                  else {
                    // A deleted head may be replaced even when its version differs from the
                    // predecessor.
                    if (!hob.getVersion().equals(parent.getVersion()) && !hob.isDeleted()) {
                      throw new RepositoryException(formatMsg("workverOutOfDate",
                                                              parent.getVersion(),
                                                              hob.getVersion(),
                                                              working.toString()));
                    }
                    // Only a head on the target branch itself loses its head flag. A head found on
                    // another branch is left as it is.
                    if (hob.getBranch().equals(targetBranch)) {
                      // All good.  Set current head to false for current head of branch id.
                      GSAItem hobItem = ((RepositoryVersionItemImpl)hob).getVersionItem();
                      hobItem.setPropertyValue(getIsBranchHeadColumnName(),Boolean.FALSE);
                      getWrappedRepository().updateItem(hobItem);
                    }
                  }
                }

              // mark new object as current head
              workingItem.setPropertyValue(getIsBranchHeadColumnName(),Boolean.TRUE);
              Timestamp checkinDate = new Timestamp(System.currentTimeMillis());
              workingItem.setPropertyValue(getCheckinDateColumnName(),checkinDate);
              workingItem.setPropertyValue(getVersionEditableColumnName(), Boolean.FALSE);

              getWrappedRepository().updateItem(workingItem);

              // Move the line head from the workspace to the target branch
              vid.removeCurrentLineHead(pWorkspace, id);
              vid.addCurrentLineHead(targetBranch, id, workingItem);
              
              concurrentSuccess=true;
            }catch(RepositoryException e){
              if(e instanceof ConcurrentUpdateException && retryCount++ < 10) {
                if(isLoggingDebug()) {
                  logDebug("ConcurrentCheckoutException caught during checkin of workspace: "
                    + pWorkspace + " WorkingItem: " + workingItem + " Checkin retry count: " + retryCount);
                }
                continue;
              }
              throw e;
            }
          }
        }
        success = true;
      }
    catch (VersionException ve) {
      throw new RepositoryException(formatMsg("checkinFailedWorkspace",pWorkspace.getName()),ve);
    }
    catch (TransactionDemarcationException e)
      {
        throw new RepositoryException(e);
      }
    finally
      {
        try
          {
            td.end(!success);
          }
        catch (TransactionDemarcationException e)
          {
            if (isLoggingError())
              logError(e);
          }
        finally {
          WorkingContext.popDevelopmentLine();
        }
      }
  }

  /**
   * Checks out the specified asset on the development line represented
   * by the given workspace, passing -1 as the version number.
   **/
  public RepositoryWorkingVersionItem checkOut(String pVHID, String pType,Workspace pWorkspace)
   throws RepositoryException {
     return checkOut(pVHID, pType, -1, pWorkspace);
  } // end checkout()

  /**
   * Holds a "type+historyId" key for every checkout lock currently held by any thread.
   */
  Set mCheckOutLock = new HashSet(128);

  /**
   * This is per thread and per repository instance. It holds the keys that the current thread's
   * transaction has taken from mCheckOutLock.
   */
  private ThreadLocal sThreadLocal = new ThreadLocal ();

  /**
   * Gets a set of lock-keys for checkout locks that are handed out
   * for this transaction.
   * @param pCreate Whether to create the set if it does not exist.
   * @return a set of lock-keys
   */
  Collection getLocksHandedOut (boolean pCreate) {
    // This set holds the lock-keys that are handed out
    // some time during this transaction. The checkout locks
    // are released after the transaction completes (afterCompletion()).
    Collection lockKeys = (Collection) sThreadLocal.get();
    if ((lockKeys == null) && (pCreate)) {
      lockKeys = new HashSet (89);
      sThreadLocal.set(lockKeys);
    }
    return lockKeys;
  } // end of getLocksHandedOut()

  /**
   * Tries to get the checkout lock for the history-id represented
   * by the lock-key. If a lock is acquired, the key is added to the lock collection
   * that is handed out to this transaction. A synchronization object is also registered
   * to release the lock after the transaction completes.
   * If a checkout lock is already handed out to this tranasaction
   * then this method returns immediately without trying to get the lock again.
   * If the lock could not be acquired, this method retries for a fixed number of 
   * times with a fixed wait between two retries. If the lock could not be acquired
   * even after the maximum retry tries, this method gives up and throws
   * a ConcurrentCheckoutException.
   * @param pVHID history-id to check out
   * @param pType history-type to check out
   * @return true once the lock is held, or when there is no transaction to hold it
   */
  boolean requestCheckOutLock (String pVHID, String pType) throws RepositoryException {
    // The key joins type and history id, e.g. type "a" and id "b" give "a+b". The same history id
    // under two types therefore locks separately.
    String key = pType+'+'+pVHID;
    // retry some time
    int retryCount = 0;
    boolean success = false;
    while (true) {
      // The loop makes 10 attempts with a one-second sleep after each failed one, so a caller
      // gives up after about 10 seconds. At that point retryCount is 10, and the sleep has already
      // run for the last attempt.
      if( retryCount == 10 )
        throw new ConcurrentCheckoutException( formatMsg( "checkoutInProcess", pVHID, pType ) );

      // mCheckOutLock is shared by every thread using this repository. All reads and writes of it
      // happen while holding its own monitor, including the removal in releaseCheckOutLocks.
      synchronized (mCheckOutLock) {
        boolean noException = false;
        try {
          success = mCheckOutLock.add(key);
          Collection locksHanded = getLocksHandedOut(true);
          if (success) {
            // Add a synchronization object so that the checkout locks
            // are released after this transaction completes.
            if (locksHanded.isEmpty()) {
              try {
                Transaction currentTransaction = getTransactionManager().getTransaction();
                // Without a transaction the lock is not kept.
                if(currentTransaction == null) {
                  if(isLoggingWarning()) {
                    String msg = formatMsg("errorNoTransactionDuringLockRequest", key);
                    logWarning(msg);
                  }
                  mCheckOutLock.remove(key);
                  return true;
                }
                CheckOutLockReleaserSynchronization synchronization =
                  new CheckOutLockReleaserSynchronization ();
                currentTransaction.registerSynchronization(synchronization);
              }
              catch (IllegalStateException e1) {
                throw new RepositoryException (e1);
              }
              catch (SystemException e1) {
                throw new RepositoryException(e1);
              }
              catch (RollbackException e1) {
                // The transaction is already marked for rollback.
                throw new RepositoryException(e1);
              }
            } // end if (locksHanded.isEmpty())
            locksHanded.add(key);
            noException = true;
            return true;
          } // end if (success)
          // add() fails both when another thread holds the key and when this thread already holds
          // it. Only the second case counts as re-entrant success.
          if (locksHanded.contains(key)) {
            // The data key for the requested item is already locked
            noException = true;
            return true;
          }
          // could not get a lock, retry
          noException = true;
        } finally {
          // This runs only if the key was added but the block left by an exception, for example a
          // RepositoryException from registerSynchronization. Removing the key then stops it from
          // staying locked with no synchronization to free it.
          if (!noException && success) {
            // There was an unexpected runtime exception in this block
            // after adding the key
            mCheckOutLock.remove(key);
          } 
        } // end try/finally
      } // end synchronized

      // The sleep is outside the synchronized block, so other threads can release or take locks
      // meanwhile. An interrupt does not end the retries.
      try {
        Thread.sleep( 1000 );
      } catch (InterruptedException e) {
        // do nothing, we want to retry anyway
      }
      retryCount++;
    } // end while (true)

  } // end of requestCheckOutLock()

  /**
   * Releases the checkout locks for the lock-keys provided in the collection.
   * @param pKeys collection of checkout lock-keys to release
   * @return true if the release succeeded
   */
  boolean releaseCheckOutLocks (Collection pKeys) {
    boolean removeAll;
    synchronized(mCheckOutLock) {
      removeAll = mCheckOutLock.removeAll(pKeys);
    }

    return removeAll;
  } // end of releaseCheckOutLocks()

  boolean mFastPropertyCloningEnabled = false;

  /** Check out a specific version of an item under mutually exclusive lock to get a working version
   *
   * @param pVHID the RepositoryItem VersionHistory ID to check out
   * @param pType the item type to check out
   * @param pVersionNumber the version number of the item to check out.
   * @param pWorkspace the development line to check out from
   * @exception RepositoryException in case of any error
   * @return the working copy of the item
   */
  public RepositoryWorkingVersionItem checkOut(String pVHID, String pType, int pVersionNumber,
                                               Workspace pWorkspace) 
    throws RepositoryException
  {
    // check arguments
    if (pWorkspace == null) {
        throw new IllegalArgumentException(formatMsg("checkoutNoWorkspace", pType, pVHID));
    }
    if (pWorkspace.isCheckedIn()) {
        throw new IllegalArgumentException(formatMsg("checkoutOnFrozenWS", pWorkspace.getName()));
    }
      
    if (isLoggingDebug()) {
      if (pVersionNumber == -1) {
        logDebug(formatMsg("checkout", pType, pVHID, pWorkspace.getName()));
      }
      else {
        logDebug(formatMsg("checkoutVersion", pType, pVHID, Integer.toString(pVersionNumber)
                           , pWorkspace.getName()));
      }
    }

    // get the descriptor
    VersionItemDescriptor descriptor = getVersionDescriptor(pType);
    if (descriptor == null) {
      throw new RepositoryException(formatMsg("typeNotVersioned", pType));
    }

    GSAId historyId = descriptor.stringToRawId(pVHID);

    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    boolean txCreated = false;

    // The workspace stays the current development line until the pop in finally. Recursive
    // dependent checkouts read it through getCurrentDevelopmentLine.
    WorkingContext.pushDevelopmentLine(pWorkspace);

    try {
      // This must be read before td.begin. It records whether this call owns the transaction,
      // which decides whether a concurrent-checkout failure rolls it back.
      txCreated = getTransactionManager().getStatus() == Status.STATUS_NO_TRANSACTION;
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      requestCheckOutLock(pVHID, pType);

      // get the specified item for checkout (may be null)
      GSAItem current = descriptor.getVersionItem(historyId,false,pWorkspace,true,false);
      if (current == null) {
        // we did not find an item for the historyId
        throw new RepositoryException(formatMsg("checkoutFailedNoVersion",pType,pVHID));
      }
      
      // An existing editable version is returned as is. Nothing is cloned and no dependents are
      // checked out, and success lets the transaction end without rollback.
      if (isVersionEditable(current)) {
        // we've found a working version, so just return it
        // no dependent checkouts required (should already have been done)
        success = true;
        if (isLoggingWarning()) {
          logWarning(formatMsg("checkoutWorkingExists", pType, pVHID,
                               pWorkspace.getName()));
        }
        // wrap the item in am object implementing Checkout version
        RepositoryWorkingVersionItem working;
        working = createRepositoryWorkingVersionItem(pVHID,current,descriptor,pWorkspace);
        return working;
      }

      // we need to check-out the related items too
      // getting the current works (not deleted and branch head)
      checkoutDependent(descriptor,current);

      // and the version we want, or the current if we haven't specified a version
      GSAItem source;
      // A negative number, such as -1, means the current version. -1 also selects the plain
      // checkout debug message above.
      if (pVersionNumber < 0) {
        source = current;
      }
      else {
        source = descriptor.getVersionItem(pVHID,pVersionNumber);
      }

      // check if we have that version
      if (source == null) {
        throw new RepositoryException(formatMsg("checkoutFailedNoVersion", pType, pVHID));
      }

      int ver = descriptor.getNextVersionId(historyId);
      HashSet fastCloneCandidateDependencies = new HashSet();		

      VersionItemDescriptor desc = getVersionDescriptor(pType);
      // The fast property-cloning path is never taken on MySQL, and only when
      // mFastPropertyCloningEnabled is set.
      if ( mFastPropertyCloningEnabled && !JDBCUtils.isMySQL(getDatabaseName()) ) {
	    Map toExclude = new HashMap();
	    Collection coll = desc.getPropertyCheckoutDependencies();
	    Collection ignorableProperties = new HashSet();
	    
	    for (Iterator iter = coll.iterator(); iter.hasNext(); ) {
	      VersionItemDescriptor.PropertyCheckoutDependency cd = (VersionItemDescriptor.PropertyCheckoutDependency) iter.next();

	      GSAPropertyDescriptor prop = cd.getOwnedProperty();
	      Table table = prop.getTable();
	      boolean fastClonable = false;
		
	    // The fast row clone is considered only for a dependency where both sides are
	    // multi-valued, multi-table, writable or internally writable, and typed by a component
	    // descriptor.
	    if ((cd.getOwnedProperty().isMultiValued()) &&
		(cd.getReciprocalProperty().isMultiValued())) {

          if (table.isMultiTable() && 
	        cd.getReciprocalProperty().getTable().isMultiTable()) {
		  if ((cd.getOwnedProperty().isWritable() ||
                             cd.getOwnedProperty().isInternallyWritable()) &&
                             (cd.getReciprocalProperty().isWritable() ||
                             cd.getReciprocalProperty().isInternallyWritable())){
		    if ((cd.getReciprocalProperty().getComponentItemDescriptor()!=null) &&
	              (cd.getOwnedProperty().getComponentItemDescriptor()!=null)) {
 
        //All the properties on this table should be nullable or else we cannot clone
	Set ignorablePropertiesLoop = new HashSet(0);
	GSAPropertyDescriptor sisterProperties[] = table.getPropertyDescriptors();
        fastClonable = true;
	// A single required property on the shared table disqualifies the dependency. The names
	// already collected are cleared so none of that table's properties are excluded from the
	// clone.
	for (int i = 0; ((sisterProperties != null) && (i < sisterProperties.length)); i++) {
	  GSAPropertyDescriptor sister = sisterProperties[i];					    
 	  if (!sister.isRequired()) {
	    // nullable properties fine to clone and ignore in the final table	
	    ignorablePropertiesLoop.add(sister.getName());
          }
	  else {
            // this property can't be ignored at clone
	    fastClonable = false;
	    ignorablePropertiesLoop.clear();
	    break;
          }
        }

        // take the fast path only if every property on the table can be ignored
        if (fastClonable) {
	  fastCloneCandidateDependencies.add(cd);
          ignorableProperties.addAll(ignorablePropertiesLoop);
        }

      }
            }
          }
        }
	    }
          // The exclusions are keyed by pType and handed to cloneVersion through the thread local,
          // which merges them into its own exclusion map.
          toExclude.put(pType, ignorableProperties);
	  sIgnorePropertiesOnCheckoutClone.set(toExclude);
      }
      // mark the original as being checked-out
      source.setBeingCheckedOut(true);
      // make a copy of it
      GSAItem working = cloneVersion(source,pVHID,descriptor,ver);
      // unmark the original
      source.setBeingCheckedOut(false);
      // unmark the new item
      working.setBeingCheckedOut(false);
      // carry over the deleted state of the source
      Boolean isDeleted = isVersionDeleted(source) ? Boolean.TRUE : Boolean.FALSE;
      // copy the predecessor version id
      Object pred = current.getPropertyValue(getAssetVersionColumnName());
      // set the values for the property
      Branch parentBranch;
      try {
        // A VersionException from the workspace is rethrown as a RepositoryException, which rolls
        // back the checkout.
        parentBranch = pWorkspace.getParentBranch();
      }
      catch (VersionException e) {
        throw new RepositoryException(e);
      }
      working.setPropertyValue(getWorkspaceColumnName(), pWorkspace.getID());
      working.setPropertyValue(getBranchColumnName(), parentBranch.getID());
      working.setPropertyValue(getIsBranchHeadColumnName(), Boolean.FALSE);
      working.setPropertyValue(getVersionEditableColumnName(), Boolean.TRUE);
      working.setPropertyValue(getVersionDeletedColumnName(), isDeleted);
      // The predecessor comes from the current head, not from source, even when an older version
      // number was checked out.
      working.setPropertyValue(getPredecessorColumnName(), pred);
		  // add the item, give it a new version

      boolean mergeInProgress = ((Boolean) sMergeInProgress.get()).booleanValue();
      // The original flag is restored in finally, and only when it was changed because a merge is
      // in progress.
      boolean oldUpdateReferencesFlag = working.getUpdateReferencesFlag();
      try {
	    if (mergeInProgress) {
	      working.setUpdateReferencesFlag(false);
	    }

	    // Several dependencies can share one table. tablesDone makes sure each table's rows are
	    // cloned once, and always before the working item is added.
	    Collection tablesDone = new HashSet();
	    for (Iterator iterator = fastCloneCandidateDependencies.iterator(); iterator.hasNext(); ) {
	      VersionItemDescriptor.PropertyCheckoutDependency cd = (VersionItemDescriptor.PropertyCheckoutDependency) iterator.next();
	      Table table = cd.getOwnedProperty().getTable();
	      if (!tablesDone.contains(table.getId())) {
	        desc.cloneTableRowsForCheckout(cd, pWorkspace.getID(), parentBranch.getID(), source.getRawRepositoryId(), ver);
            tablesDone.add(table.getId());
          }
	    }
        getWrappedRepository().addItem(working);
      } 
      catch (RepositoryException re) {       
        Throwable se = re.getSourceException();
        if (se instanceof SQLException) {
          if (isLoggingError()) {
            logError(se);
          }
          // An SQL failure while adding the working item is reported as a concurrent checkout of
          // the same item. It is thrown as a ConcurrentCheckoutException, which the outer handler
          // catches.
          re = new ConcurrentCheckoutException(formatMsg("checkoutInProcess", pVHID, pType), se);

        } 
        throw re;
      }
      finally {
	    if (mergeInProgress) {
	      working.setUpdateReferencesFlag(oldUpdateReferencesFlag);
	    }
      }

      // The new working item becomes this workspace's cached line head only after it has been
      // added.
      descriptor.addCurrentLineHead(pWorkspace, pVHID, working);

      // the last assertion is to check if we have any duplicate versions in the repository
      if (getAssertCheckout() && 
        (descriptor.assertCheckout(working.getRawRepositoryId(), pWorkspace.getID()) == 
        false)) 
      {
        // Both the version and wrapped descriptor caches are dropped. Entries from this
        // transaction are not kept after the throw rolls it back.
        descriptor.invalidateCaches(descriptor.isDistributedCacheMode());
        descriptor.getWrappedDescriptor().invalidateCaches(descriptor.getWrappedDescriptor().isDistributedCacheMode());
        success = false;
        // we throw an exception here and do not commit
        throw new RepositoryException(formatMsg("checkoutDuplicateVersions", getAbsoluteName(), descriptor.getItemDescriptorName(), pVHID));
      }

      // success !! we are done
      success = true;
      // wrap the item in a WorkingVersionItem and return
      RepositoryWorkingVersionItem newItem;
      newItem = createRepositoryWorkingVersionItem(pVHID,working,descriptor,pWorkspace);
      return newItem;
    }
    catch (TransactionDemarcationException e) {
      // wrap in a repository exception
      throw new RepositoryException(e);
    }
    catch (SystemException e) {
      throw new RepositoryException(e);
    }
	catch (ConcurrentCheckoutException e) {
      // Don't mark the transaction for roll back, if the current transaction
      // context was created inside this method. The current transaction is either
      // part of a session or is the combination of all the checkouts made in this session.
      if (!txCreated)
      	success = true;
      throw e;
    }
    finally {
      try {
        // Any exception leaves success false and rolls back. The one exception is a concurrent
        // checkout inside a caller's transaction, which is left for the caller to decide.
        td.end(!success);
      }
      catch (TransactionDemarcationException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
      
      WorkingContext.popDevelopmentLine();
    }
  }

  /** Go through the checkout dependencies of this item and checkout
   *  the same dependent items on the same development line
   */
  void checkoutDependent(VersionItemDescriptor pDescriptor, GSAItem pCurrent)
    throws RepositoryException
  {
    // skip dependent checkouts while a merge is in progress
    boolean mergeInProgress = ((Boolean) sMergeInProgress.get()).booleanValue();
    if (mergeInProgress) {
      return;
    }
    
    Collection dependencies = pDescriptor.getCheckOutDependencies();
    for (Iterator iter = dependencies.iterator(); iter.hasNext(); ) {
      VersionItemDescriptor.CheckoutDependency dependency = (VersionItemDescriptor.CheckoutDependency) iter.next();
      GSAPropertyDescriptor sourceProperty = dependency.getSourceIdProperty();
      VersionItemDescriptor sourceDesc = dependency.getSourceItemDescriptor();
      
      Object dependentItem = pCurrent.getPropertyValue(sourceProperty);
      // Null or non-mutable values are skipped. A mutable value that is not a CurrentVersionItem
      // is rejected below.
      if (dependentItem == null || !(dependentItem instanceof 
                                     MutableRepositoryItem)) 
      {
        // we accept only non-null, mutable items
        // we have nothing to do
        continue;
      }
      
      if (dependentItem instanceof CurrentVersionItem) {
        
        GSAId historyId = ((CurrentVersionItem)dependentItem).getHistoryId();
        String vhid = String.valueOf(historyId);
        String type = ((CurrentVersionItem)dependentItem).getItemDescriptor().getItemDescriptorName(); 
        // recursively checkout the dependent item
        sourceDesc.getVersionRepository().checkOut(vhid,type,(Workspace)getCurrentDevelopmentLine());
      }
      else {
        // it's not a CurrentVersionItem
        throw new IllegalArgumentException("expected a CurrentVersionItem but got back: "+
                                           dependentItem.getClass());
      }
    }
  }


  //-------------------------------------
  /** Get the set of items that should be checked out, because they
   *  are checked out in the item provided.
   *
   */
  public Set getDependentItems(RepositoryItem pItem, Workspace pWorkspace)
    throws RepositoryException
  {
    if (!(pItem.getItemDescriptor() instanceof VersionItemDescriptor)
        || !(pItem instanceof RepositoryVersionItemImpl)) 
    {
      return Collections.EMPTY_SET;
    }

    VersionItemDescriptor descriptor;
    descriptor = (VersionItemDescriptor) pItem.getItemDescriptor();

    Collection dependencies = descriptor.getCheckOutDependencies();
    // This returns before the development line is pushed, so there is nothing to pop.
    if (dependencies.isEmpty()) {
      return Collections.EMPTY_SET;
    }
    HashSet returnSet = new HashSet();
    
    // enter the development line of the item being checked out
    WorkingContext.pushDevelopmentLine(pWorkspace);
    
    try {
      for (Iterator iter = dependencies.iterator(); iter.hasNext(); ) {
        VersionItemDescriptor.CheckoutDependency dependency = (VersionItemDescriptor.CheckoutDependency) iter.next();
        GSAPropertyDescriptor sourceProperty = dependency.getSourceIdProperty();
        VersionItemDescriptor sourceDesc = dependency.getSourceItemDescriptor();
        
        // The value is read from the underlying version item. Values that are not
        // CurrentVersionItem are skipped here rather than rejected.
        Object dependentItem = ((RepositoryVersionItemImpl)pItem).getVersionItem().getPropertyValue(sourceProperty);
        if (dependentItem == null || !(dependentItem instanceof 
                                       CurrentVersionItem)) 
        {
          // we accept only non-null current version items
          // we have nothing to do
          continue;
        }
        
        CurrentVersionItem cvi = (CurrentVersionItem)dependentItem;
        GSAId historyId = cvi.getHistoryId();
        String vhid = String.valueOf(historyId);
        // The items are only wrapped for the workspace. Nothing is checked out by this method.
        RepositoryWorkingVersionItem item = createRepositoryWorkingVersionItem(vhid,cvi.getVersionItem(),sourceDesc,pWorkspace);
        returnSet.add(item);
      }
    }
    finally {
      WorkingContext.popDevelopmentLine();
    }
    return returnSet;
  }

  /** creates a clone of the specified item with a new repository id
   */
  private GSAItem cloneVersion(GSAItem pItem, String pVHID
    , VersionItemDescriptor pDescriptor, int pVersion)
    throws RepositoryException
  {
    GSAItem working = null;
    // The caller's filter setting is saved and restored in finally, so a nested or failing clone
    // leaves the thread's setting as it was.
    Object previousFilterDeleted = sFilterDeleted.get();
    try {

      // do not filter the deleted property on checkout
      sFilterDeleted.set(Boolean.FALSE);

      boolean created = false;
      // A failed clone is retried with the next version number until it succeeds. retryCnt is
      // checked before it is incremented, so there are at most 11 attempts. Starting at version 5,
      // ids for versions 5 through 15 are tried before the exception is rethrown.
      int retryCnt = 0; 
      while (!created) 
      {
        try {
          // The id is derived from the history id and the version being tried, so bumping pVersion
          // yields a new id.
          String newId = pDescriptor.getVersionId(pVHID,pVersion);
          GSAItemDescriptor wrapped = pDescriptor.getWrappedDescriptor();
          String type = wrapped.getItemDescriptorName();
          Map toExclude = new HashMap(1);
          // exclude the _version property to have it initialized to 0
          RepositoryPropertyDescriptor vp = wrapped.getVersionProperty();
          if (vp != null) {
            Set propNames = new HashSet(1);
            propNames.add(vp.getName());
            toExclude.put(type,propNames);
          }

	  Map ignoreProperties = (Map) sIgnorePropertiesOnCheckoutClone.get();
	  // These entries are added after the version-property exclusion. An entry for the same type
	  // name replaces that set.
	  if (ignoreProperties != null) {
	    toExclude.putAll(ignoreProperties);
	  }

          // The clone is created in the same repository as the source item, under the new id.
          working = (GSAItem)RepositoryUtils.cloneItem(pItem,false,null,toExclude
                                                  ,(MutableRepository)pItem.getRepository()
                                                  ,newId);
          created = true;
        }
        catch (RepositoryException e) {
          if (retryCnt >= 10) {
            throw e;
          }
          pVersion ++;
        }
        retryCnt++;
      }
    }
    finally 
    {
      sFilterDeleted.set(previousFilterDeleted);
    }
    return working;
  }
  //-------------------------------------
  /** Check out a version item to get a working version
   *
   * @param pVersionItem the RepositoryItem
   * @param pWorkspace the development line to check out from
   * @exception RepositoryException in case of any error
   * @return the working copy of the item
   */ 
  public RepositoryWorkingVersionItem checkOut(RepositoryVersionItem pVersionItem,
                                               Workspace pWorkspace) 
    throws RepositoryException
  {
    if (pVersionItem == null) {
      throw new RepositoryException(formatMsg("checkoutNullVersion", null));
    }
    
    String id = pVersionItem.getRepositoryId();
    String type = pVersionItem.getItemDescriptor().getItemDescriptorName();
    int version = pVersionItem.getVersion();
    return checkOut(id,type,version,pWorkspace);
  }
  //-------------------------------------
  /** checks if an item is checked out in the given workspace
   *
   * @param pVHID the RepositoryItem VersionHistory ID
   * @param pType the item type to check out
   * @param pWorkspace the development line to check out from
   * @param pCheckCache whether to consult the cache first
   */ 
  public boolean isCheckedOut(String pVHID, String pType, Workspace pWorkspace, boolean pCheckCache) 
    throws RepositoryException 
  {     
    if (isLoggingDebug()) {
      logDebug(formatMsg("isCheckedOut", pType, pVHID, 
                         pWorkspace.getName(), Boolean.valueOf(pCheckCache)));
    }
    if (pVHID == null) {
      throw new RepositoryException(format("ERR_NULL_ID"));
    }
    VersionItemDescriptor desc =  
        getVersionDescriptor(pType);

    // check that we are asking about a versioned item
    if (desc == null) {
      // An unversioned type is reported as not checked out rather than raising an error.
      return false;
    }
    boolean isCheckedOut = false;

    // check whether the item is checked out in the workspace
    try {
      if (pCheckCache) {
        // A cached negative entry answers without touching the line heads or the database.
        boolean isNotInLine = desc.getCachedNotInLine(pWorkspace, pVHID);
        if (isNotInLine) {
          // cached as not checked out in this workspace
          if (isLoggingDebug())
            logDebug(formatMsg("notInLineEntryExists", pType, pVHID, pWorkspace.getName()));
          return false;
        }
        
        // We have an entry in the cache for the item in workspace. If the entry in 
        // workspace is the same as the entry in the parent workspace, then the 
        // item has not been checked out in workspace
        GSAItem workspaceLineHead = desc.getCurrentLineHead(pWorkspace, pVHID);

        // If either line head is missing from the cache, the method falls through to the database
        // query.
        if (workspaceLineHead != null) {
          GSAItem parentLineHead =  
              desc.getCurrentLineHead(pWorkspace.getParentLine(), pVHID);
          if (parentLineHead != null) {
            GSAId workspaceLineHeadId = 
               workspaceLineHead.getRawRepositoryId();  
            GSAId parentLineHeadId =
              parentLineHead.getRawRepositoryId();
    
            // The same head in the workspace and its parent means the item was never checked out
            // here. That negative answer is cached.
            if (workspaceLineHeadId.equals(parentLineHeadId)) {         
              if (isLoggingDebug())      
                logDebug(formatMsg("itemNotCheckedOut", pType, pVHID, pWorkspace.getName()));
              desc.addCachedNotInLine(pWorkspace, pVHID);
              return false;
            } else {         
              if (isLoggingDebug())      
                logDebug(formatMsg("itemCheckedOut", pType, pVHID, pWorkspace.getName()));
              return true;
            }
          }
        }
      }

      // Only negative database answers are cached. A positive answer is looked up again next time.
      isCheckedOut = isCheckedOut(pVHID,desc,pWorkspace);      
      if (!isCheckedOut) {
        desc.addCachedNotInLine(pWorkspace, pVHID);
      }
    } catch (VersionException ve) {
        throw new RepositoryException(ve);
    }

    return isCheckedOut;
  }
  
  protected boolean isCheckedOut(String pVHID, VersionItemDescriptor pType, Workspace pWorkspace)
      throws RepositoryException
  {
    // count the matching checked out versions in the database
    TransactionDemarcation td = new TransactionDemarcation();
    boolean shouldRollback = true;
    boolean isCheckedOut = false;
    try {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

      GSAItemDescriptor wrappedDesc = pType.getWrappedDescriptor();
      // The parameters are the id parts in order, followed by the workspace id. A two-part id
      // gives three parameters, with the workspace id third, and the checked-out SQL must match
      // that order.
      String[] idParts = StringUtils.splitStringAtCharacter(pVHID,wrappedDesc.getIdSeparator());
      Object[] params = new Object[idParts.length + 1];
      System.arraycopy(idParts,0,params,0,idParts.length);
      params[idParts.length] = pWorkspace.getID();
      Builder builder = wrappedDesc.getBuilder();
      Query query = builder.createSqlPassthroughQuery(pType.getIsCheckedOutSQL(),params);
      RepositoryView view = wrappedDesc.getRepositoryView();
      // Any matching row count above zero counts as checked out.
      int result = view.executeCountQuery(query);
      if (result > 0) {
        isCheckedOut = true;
      }
      
      // success !!
      shouldRollback = false;
    }
    catch (TransactionDemarcationException e) {
      // wrap in a repository exception
      throw new RepositoryException(e);
    }
    finally {
      try {
        // A failure to end the transaction is only logged, so the computed answer is still
        // returned.
        td.end(shouldRollback);
      }
      catch (TransactionDemarcationException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
    }
    return isCheckedOut;
  }
	
	public boolean revert(Workspace pWorkspace, String pVHID, String pType) throws RepositoryException {
		if(pWorkspace == null) {
			throw new IllegalArgumentException(formatMsg("revertNoWorkspace", pType, pVHID));
		}
		if(pWorkspace.isCheckedIn()) {
			throw new IllegalArgumentException(formatMsg("devlineNotWorkspace", pWorkspace.getName()));
		}
		if(!pWorkspace.isEditable()) {
			throw new IllegalArgumentException(formatMsg("devlineNotEditableWorkspace", pWorkspace.getName()));
		}
		if(isLoggingDebug()) {
			logDebug(formatMsg("revert", pType, pVHID, pWorkspace.getName()));
		}
		boolean reverted = false;
		VersionItemDescriptor descriptor = getVersionDescriptor(pType);
		if(descriptor == null) {
			throw new RepositoryException(formatMsg("typeNotVersioned", pType));
		}
		TransactionDemarcation td = new TransactionDemarcation();
		boolean success = false;
		try {
			td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
			// Pushed here and popped in the outer finally, so the rest of the body runs with
			// pWorkspace as the current development line.
			WorkingContext.pushDevelopmentLine(pWorkspace);
			GSAId vhid = descriptor.stringToRawId(pVHID);
			// A null result means pWorkspace holds no working version for this history id; the
			// method then commits nothing and returns false.
			GSAItem toDelete = descriptor.getVersionItem(vhid, false, pWorkspace, false, false);
			if(toDelete != null) {
				// Get the branch version to use below for firing the right revert events
				CurrentVersionItem branchVer = null;
				// Remember the workspace version id now, so that we can delete it later if necessary
				GSAId versionId = toDelete.getRawRepositoryId();
				try {
					// The branch version is read in the parent branch's context; the inner finally
					// restores pWorkspace as the current line.
					WorkingContext.pushDevelopmentLine(pWorkspace.getParentBranch());
					branchVer = (CurrentVersionItem)getItem(vhid, pType);
				} finally {
					WorkingContext.popDevelopmentLine();
				}
				Map postRevertUpdates=new HashMap();
				//Collect back pointing reference info for bidirectional relationships.
				Map backPropertyMapping=new HashMap();
				// Back-reference cleanup runs only when the thread-local flag equals
				// POST_REVERT_UPDATES_ON; otherwise postRevertUpdates stays empty.
				if(WorkspaceRepositoryImpl.POST_REVERT_UPDATES_ON.equals(WorkspaceRepositoryImpl.threadLocalVariable.get())) {
					Collection dependencies = descriptor.getPropertyCheckoutDependencies();
					Iterator iter = dependencies.iterator();
					while(iter.hasNext()) {		
							VersionItemDescriptor.PropertyCheckoutDependency cd = (VersionItemDescriptor.PropertyCheckoutDependency)iter.next();
							VersionItemDescriptor otherSide = cd.getReciprocalItemDescriptor();		
							GSAPropertyDescriptor otherProperty = cd.getReciprocalProperty();
							GSAPropertyDescriptor ownedProperty = cd.getOwnedProperty();
							// Maps each reciprocal property to the owned property on this side;
							// the cache invalidation pass uses it to find which cached value to
							// drop.
							backPropertyMapping.put(otherProperty, ownedProperty);
							// Only properties whose values are items, or collections of items,
							// take part.
							if(ownedProperty.getPropertyItemDescriptor() != null || ownedProperty.getComponentItemDescriptor() != null) {					
								Object propertyValue = toDelete.getPropertyValue(ownedProperty);
								if(propertyValue == null) {
									continue;
								}	
								List gsaIDs = new ArrayList();
								Iterator itemIter = null;
								// Set, List, array and Map values, and a single item, are all
								// turned into one iterator; a single item is wrapped in a
								// one-element set.
								if((propertyValue instanceof Set) || (propertyValue instanceof List)) { 						
									itemIter = ((Collection)propertyValue).iterator();					
								} else if(propertyValue instanceof Object[]) {
									itemIter = Arrays.asList((Object[])propertyValue).iterator();
								} else if (propertyValue instanceof Map) {
									itemIter = ((Map)propertyValue).values().iterator();
								} else {
									Collection temp = new HashSet();
									temp.add(propertyValue);
									itemIter = temp.iterator();
								}
								while (itemIter.hasNext()) {
									gsaIDs.add(ownedProperty.toGSAId(itemIter.next()));
								}
								// Holds history ids as strings, so they can be compared with
								// childHistoryId below.
								Set branchReferences = new HashSet();
								if (branchVer != null) {						
									try {
										WorkingContext.pushDevelopmentLine(pWorkspace.getParentBranch());
										Object branchPropertyValue = branchVer.getPropertyValue(ownedProperty.getName());
										if(branchPropertyValue != null) {
											Iterator branchItemIter = null;							
											if((branchPropertyValue instanceof Set) || (branchPropertyValue instanceof List)) { 						
												branchItemIter = ((Collection)branchPropertyValue).iterator();					
											} else if(branchPropertyValue instanceof Object[]) {
												branchItemIter = Arrays.asList((Object[])branchPropertyValue).iterator();
											} else if (branchPropertyValue instanceof Map) {
												branchItemIter = ((Map)branchPropertyValue).values().iterator();
											} else {
												Collection temp = new HashSet();
												temp.add(branchPropertyValue);
												branchItemIter = temp.iterator();
											}									
											while (branchItemIter.hasNext()) {
												branchReferences.add(ownedProperty.toGSAId(branchItemIter.next()).toString());
											}
										}	
									} finally {
										WorkingContext.popDevelopmentLine();
									}
								}
								Collection itemsCheckedOut = otherSide.getVersionItems(gsaIDs, false, pWorkspace, false, false);
								Iterator referenceIter = itemsCheckedOut.iterator();
								while (referenceIter.hasNext()) {
									GSAItem reference = (GSAItem) referenceIter.next();										
									String childHistoryId = reference.getPropertyValue(getHistoryIdPropertyName()).toString();
									// A referenced item absent from the branch version's value was
									// added in this workspace, so only its back pointer is
									// removed.
									boolean childAddedInWorkspace = !branchReferences.contains(childHistoryId);
									// This is the item the reference's back property would
									// contain, looked up in the current workspace context.
									Object currentVersionBeingDeleted = getItem(pVHID, descriptor.getItemDescriptorName());
									if(otherProperty.isReadable()) {
										Object otherSidePropertyValue=reference.getPropertyValue(otherProperty);
										if(otherSidePropertyValue == null) {
											continue;
										}
										boolean hasUs = false;
										if(otherSidePropertyValue instanceof Set) {
											hasUs = ((Collection)otherSidePropertyValue).contains(currentVersionBeingDeleted);					
											// The value is copied before any edit, so the item's
											// own value is not changed until the post-revert pass
											// sets it.
											otherSidePropertyValue=new HashSet((Set)otherSidePropertyValue);	
											if(hasUs && childAddedInWorkspace) {
												((Set)otherSidePropertyValue).remove(currentVersionBeingDeleted);
											}
										}
										else if(otherSidePropertyValue instanceof List) {
											hasUs = ((Collection)otherSidePropertyValue).contains(currentVersionBeingDeleted);							
											otherSidePropertyValue=new ArrayList((List)otherSidePropertyValue);
											if(hasUs && childAddedInWorkspace) {
												((List)otherSidePropertyValue).remove(currentVersionBeingDeleted);
											}
										}
										else if(otherSidePropertyValue instanceof Object[]) {
											hasUs = (Arrays.asList((Object[])otherSidePropertyValue)).contains(currentVersionBeingDeleted);
											if(hasUs && childAddedInWorkspace) {
												// Arrays are copied only when an element is removed;
												// otherwise the original array is recorded.
												List temp = new ArrayList(Arrays.asList((Object[])otherSidePropertyValue));
												temp.remove(currentVersionBeingDeleted);
												otherSidePropertyValue = temp.toArray();
											}
										}
										else if(otherSidePropertyValue instanceof Map) {
											hasUs = ((Map)otherSidePropertyValue).values().contains(currentVersionBeingDeleted);
											otherSidePropertyValue=new HashMap((Map)otherSidePropertyValue);
											if(hasUs && childAddedInWorkspace) {							
												// Every map entry whose value is the reverted item
												// is removed, whatever its key.
												Iterator keyIter = ((Map)otherSidePropertyValue).keySet().iterator();
												while(keyIter.hasNext()) { 
													Object key=keyIter.next(); 
													Object value=((Map)otherSidePropertyValue).get(key);
													if(value.equals(currentVersionBeingDeleted)){
														keyIter.remove();
													}
												}
											}
										}
										else {
											hasUs = otherSidePropertyValue.equals(currentVersionBeingDeleted);
											if(hasUs && childAddedInWorkspace) {
												otherSidePropertyValue = null;
											}
										}
										// The value is recorded whenever it referred to us, even
										// if unchanged, so the item is still rewritten and its
										// reciprocal cache dropped later. A later dependency
										// hitting the same reference item replaces the earlier
										// entry.
										if(hasUs){
											Map propertyToPropertyValue = new HashMap();
											propertyToPropertyValue.put(otherProperty,otherSidePropertyValue);
											postRevertUpdates.put(reference, propertyToPropertyValue);
										}
									}
								}
							}
						}
					}
				// Get the item *after* the pushDevelopmentLine(pWorkspace.getParentBranch())
				CurrentVersionItem workspaceVer = (CurrentVersionItem)getItem(vhid, pType);
				if (branchVer != null) {
					// if we have a workspaceVer, then this is the
					// "modified" case -- use setOldItem to fire the
					// right property changed events
					if (workspaceVer != null) {
						// props may be null; the map is then created with a size hint of 0.
						int numProps = 0;
						DynamicPropertyDescriptor[] props = descriptor.getPropertyDescriptors();
						if (props != null) {
							numProps = props.length;
						}
						Map changes = new HashMap(numProps);
						branchVer.setOldItem(workspaceVer.getVersionItem());
						// tell CVP to assume current context for existing properties
						branchVer.setUseCreationContext(true);

						descriptor.sendPropertiesChangedEvent(branchVer, 0, changes);
					}
				} else {
					// For an item added in the workspace, the event is built from the working
					// version before that version is removed.
					RepositoryWorkingVersionItem wv = createRepositoryWorkingVersionItem(pVHID, toDelete, descriptor, pWorkspace);
					descriptor.sendPropertiesChangedEvent(wv, 1, null);
				}
				// now delete the working version
				descriptor.getWrappedDescriptor().removeItem(versionId, false);
				descriptor.removeCurrentLineHead(pWorkspace, pVHID);
				// If its a "deleted" case, use the CVP to fire the right events
				if ((branchVer != null) && (workspaceVer == null)) {
					descriptor.sendPropertiesChangedEvent(branchVer, 2, null);
				}
				if(WorkspaceRepositoryImpl.POST_REVERT_UPDATES_ON.equals(WorkspaceRepositoryImpl.threadLocalVariable.get())) {
					//Handle revert scenario for bidirectional relationships 
					Iterator postUpdateIter = postRevertUpdates.keySet().iterator();					
					if(isLoggingDebug()) {						
						if(!postRevertUpdates.isEmpty()){
							logDebug("For item " + toDelete + ", applying following post revert updates for bidirectional relationships: " + postRevertUpdates);
						}else{
							logDebug("No post revert updates to apply.");
						}
					}
					while(postUpdateIter.hasNext()) {
						GSAItem item=(GSAItem)postUpdateIter.next();	
						// Turning off reference updates keeps setting the back property from
						// cascading to the other side; the old flag is restored after.
						boolean oldUpdateReferencesFlag = item.getUpdateReferencesFlag();
						item.setUpdateReferencesFlag(false);	
						Map propertyToPropertyValue=(Map)postRevertUpdates.get(item);					
						Iterator temp = propertyToPropertyValue.keySet().iterator();
						temp.hasNext();
						GSAPropertyDescriptor property = (GSAPropertyDescriptor)temp.next();
						Object propertyValue = propertyToPropertyValue.get(property);
						// A non-required single reference is first cleared and persisted, then set
						// to its final value; a required property is never set to null.
						if(propertyValue == null || propertyValue instanceof RepositoryItem){
							if(!property.isRequired()){
								item.setPropertyValue(property.getName(),null);
								getWrappedRepository().updateItem(item);
							}
							if(propertyValue != null || !property.isRequired()){
								item.setPropertyValue(property.getName(),propertyValue);
							}
						} else {
							item.setPropertyValue(property.getName(),propertyValue);
						}
						// For a property stored outside the primary table, every other readable
						// and writable property of that table is re-set to its own current value.
						if(!property.getTable().isPrimaryTable()) {
							GSAPropertyDescriptor[] tableSiblings = property.getTable().getPropertyDescriptors();
							for(int i = 0;tableSiblings != null && i < tableSiblings.length; i++) {
								GSAPropertyDescriptor gsaPropertyDescriptor = tableSiblings[i];								
								if(gsaPropertyDescriptor.isReadable() && gsaPropertyDescriptor.isWritable() && 
										!gsaPropertyDescriptor.getName().equals(property.getName())) {
									item.setPropertyValue(gsaPropertyDescriptor.getName(),item.getPropertyValue(gsaPropertyDescriptor.getName()));									
								}									
							}
						}
						item.setUpdateReferencesFlag(oldUpdateReferencesFlag);
					}
					// A second pass persists each item only after all values have been set.
					postUpdateIter = postRevertUpdates.keySet().iterator();
					while(postUpdateIter.hasNext()) {
						GSAItem item=(GSAItem)postUpdateIter.next();
						Map propertyToPropertyValue=(Map)postRevertUpdates.get(item);
						Iterator temp = propertyToPropertyValue.keySet().iterator();
						temp.hasNext();
						GSAPropertyDescriptor property = (GSAPropertyDescriptor)temp.next();		
						boolean oldUpdateReferencesFlag = item.getUpdateReferencesFlag();
						item.setUpdateReferencesFlag(false);
						getWrappedRepository().updateItem(item);
						item.setUpdateReferencesFlag(oldUpdateReferencesFlag);
						//Invalidate the back reference in other item.					
						GSAPropertyDescriptor reciprocalProp = (GSAPropertyDescriptor)backPropertyMapping.get(property);
						Object propertyValue = propertyToPropertyValue.get(property);
						if(propertyValue != null && reciprocalProp != null ){								
							List itemsToInvalidate = new ArrayList();
							if(propertyValue instanceof RepositoryItem){
								itemsToInvalidate.add(propertyValue);
							}
							else if(propertyValue instanceof Collection){
								itemsToInvalidate.addAll((Collection)propertyValue);
							}
							else if(propertyValue instanceof Map){
								itemsToInvalidate.addAll(((Map)propertyValue).values());
							}
							else if(propertyValue instanceof Object[]){
								Object[] items = (Object[])propertyValue;
								for(int i=0;i<items.length;i++){
									itemsToInvalidate.add(items[i]);
								} 
							}
							for(int i=0;i<itemsToInvalidate.size();i++){ 
								Object itemObj = itemsToInvalidate.get(i);
								try{
									if(itemObj instanceof CurrentVersionItem){
										// The cached value lives on the wrapped version item, not
										// on the current-version wrapper.
										itemObj = ((CurrentVersionItem)itemObj).getVersionItem();
									}
									if(itemObj != null && itemObj instanceof GSAItem){
										((GSAItem)itemObj).removePropertyValueFromCache(reciprocalProp);	
									}
								}catch(RemovedItemException exc){ //Do nothing..
								} 					
							}
						}
					}
				}
				reverted = true;
			}
			// Set even when nothing was reverted, so the transaction commits; any exception leaves
			// it false and the end call rolls back.
			success = true;
		} catch (TransactionDemarcationException e) {
			throw new RepositoryException(e);
		} catch (VersionException e) {
			throw new RepositoryException(e);
		} finally {
			try {
				td.end(!success);
			} catch (TransactionDemarcationException e) {
				if (isLoggingError())
					logError(e);
			}
			finally {
				WorkingContext.popDevelopmentLine();
			}
		}
		return reverted;
	}
	
	/**
	 * Gets the reciprocolProperty for the pProperty using pVersionItemDescriptor properties collection.
	 * @param pProperty Property to get the reciprocol property for.
	 * @param pVersionItemDescriptor Item descriptor that pProperty belongs to.
	 * @return RepositoryPropertyDescriptor If one is defined, null other wise.
	 */
	private RepositoryPropertyDescriptor getReciprocalProperty(
		RepositoryPropertyDescriptor pProperty,
		VersionItemDescriptor pVersionItemDescriptor) 
	{
		// The first dependency whose owned property has the same name wins; no match returns null.
		Iterator iter = pVersionItemDescriptor.getPropertyCheckoutDependencies().iterator();
		while(iter.hasNext()) {
			VersionItemDescriptor.PropertyCheckoutDependency cd = (VersionItemDescriptor.PropertyCheckoutDependency)iter.next();		
			RepositoryPropertyDescriptor p = cd.getOwnedProperty();
			if(p.getName().equals(pProperty.getName())) {
				return cd.getReciprocalProperty();
			} 
		}
		return null;
	}
	
	public void revertToWorkspace(Workspace pWorkspaceToRevertTo, Workspace pTarget) throws RepositoryException {
		if(pWorkspaceToRevertTo == null) {
			throw new IllegalArgumentException(formatMsg("nullWorkspace", null));
		}
		if(pTarget == null) {
			throw new IllegalArgumentException(formatMsg("nullWorkspace", null));
		}
		// Only a checked-in workspace can be reverted to.
		if(!pWorkspaceToRevertTo.isCheckedIn()) {
			throw new IllegalArgumentException(formatMsg("workspaceToRevertToOpen", pWorkspaceToRevertTo.getName()));
		}
		if(isLoggingDebug()) {
			logDebug(formatMsg("opimizedRevert", pWorkspaceToRevertTo.getName()));
		}
		HashSet emptyVIDs = new HashSet();
		TransactionDemarcation td = new TransactionDemarcation();
		boolean success = false;
		try {
			td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
			Collection tablesHandled = new HashSet();
			VersionItemDescriptor[] descriptors = getVersionDescriptors();
			int i;
			for(i = 0; i < descriptors.length; i++) {
				VersionItemDescriptor vid = descriptors[i];
				// The second argument is always false here, given the check above.
				Collection gsaIDs = vid.getWorkspaceVersionIDs(pWorkspaceToRevertTo, !pWorkspaceToRevertTo.isCheckedIn(), false);
				if(gsaIDs.isEmpty()) { //No items in the workspace to be reverted to.
					// Descriptors with no versions in the source workspace are skipped in every
					// later phase.
					emptyVIDs.add(vid);
					continue;
				}
				// Each phase runs over all descriptors before the next starts; tablesHandled is
				// carried across every call of every phase.
				tablesHandled = vid.revertToWorkspace(pWorkspaceToRevertTo, pTarget, 1, tablesHandled);
			} 
			for(i = 0; i < descriptors.length; i++) {
				VersionItemDescriptor vid = descriptors[i];
				if(!emptyVIDs.contains(vid)) {
					tablesHandled = vid.revertToWorkspace(pWorkspaceToRevertTo, pTarget, 2, tablesHandled);
				}
			}
			for(i = 0; i < descriptors.length; i++) {
				VersionItemDescriptor vid = descriptors[i];
				if(!emptyVIDs.contains(vid)) {
					tablesHandled = vid.revertToWorkspace(pWorkspaceToRevertTo, pTarget, 3, tablesHandled);
				}
			}
			//Invalidate all caches etc.
			for(i = 0; i < descriptors.length; i++) {
				VersionItemDescriptor vid = descriptors[i];
				// Only root descriptors are invalidated, together with each of their subtypes, in
				// both the parent branch and the source workspace.
				if(vid.getParentItemDescriptor() == null && !emptyVIDs.contains(vid)) {
					vid.invalidateLineData(pWorkspaceToRevertTo.getParentBranch());
					vid.invalidateLineData(pWorkspaceToRevertTo);
					GSAItemDescriptor wrapped = vid.getWrappedDescriptor();
					// Distributed cache mode passes true to the invalidation call; other modes
					// pass false.
					if(wrapped.isDistributedCacheMode()) {
						wrapped.invalidateCaches(true);
					} else {
						wrapped.invalidateCaches(false);
					}
					GSAItemDescriptor[] subTypeDescs = wrapped.getSubTypeDescriptors();						
					for(int j = 0; (subTypeDescs != null) && j < subTypeDescs.length; j++) {
						GSAItemDescriptor subDesc = subTypeDescs[j];
						if(subDesc.isDistributedCacheMode()) {
							subDesc.invalidateCaches(true);
						} else {
							subDesc.invalidateCaches(false);
						}
					}
				}
			}
			for(i = 0; i < descriptors.length; i++) {
				VersionItemDescriptor vid = descriptors[i];
				if(!emptyVIDs.contains(vid) && vid.getVersionBatchEventListeners() != null && vid.getParentItemDescriptor() == null) {	
					// Ids are read again after the revert, and a batch event is sent only for root
					// descriptors that have listeners.
					Collection sourceGSAIDs = vid.getWorkspaceVersionIDs(pWorkspaceToRevertTo, !pWorkspaceToRevertTo.isCheckedIn(), false);
					Collection targetGSAIDs = vid.getWorkspaceVersionIDs(pTarget, !pTarget.isCheckedIn(), false);
					vid.sendVersionBatchEvent(sourceGSAIDs, targetGSAIDs, pWorkspaceToRevertTo, pTarget, VersionBatchEvent.REVERT);
				}
			}
			success = true;
		} catch (VersionException ve) {
			throw new RepositoryException(formatMsg("revertToWorkspaceFailed", pWorkspaceToRevertTo.getName()), ve);
		} catch (TransactionDemarcationException e) {
			throw new RepositoryException(e);
		} finally {
			try {
				td.end(!success);
			} catch (TransactionDemarcationException e) {
				if (isLoggingError())
					logError(e);
			}
		}	
	}

  /**
   * Rebuilds the working version of an item in the given workspace on top of
   * the current version on the workspace's parent branch. A new working version
   * is cloned from the existing one, with the parent branch version as its
   * predecessor and with merged values for read-only bidirectional set
   * properties; the previous working version is removed from the wrapped
   * descriptor and change events are sent.
   *
   * @param pVHID the version history id of the item
   * @param pType the item descriptor name
   * @param pWorkspace the workspace holding the working version
   * @return the new working version
   * @throws RepositoryException if there is no working version in the workspace,
   * no version on the parent branch, or anything else goes wrong
   */
  public RepositoryWorkingVersionItem resolve (String pVHID, String pType,
                                                Workspace pWorkspace)
    throws RepositoryException
  {
    if (isLoggingDebug())
      logDebug(formatMsg("resolve", pType, pVHID, pWorkspace.getName()));
    if (pVHID == null)
      throw new RepositoryException(format("ERR_NULL_ID"));
    VersionItemDescriptor desc = getVersionDescriptor(pType);
    if (desc == null)
      throw new IllegalArgumentException(formatMsg("typeNotVersioned", pType));

    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try {
      // Checkout lock is taken inside the transaction and before any version is read, so the
      // working and parent branch versions cannot change under the rebuild.
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      requestCheckOutLock(pVHID, pType);

      GSAId historyId = desc.stringToRawId(pVHID);
      
      // most recent workspace version
      GSAItem ood = desc.getVersionItem(historyId, false, pWorkspace, false, false);
      // Only an editable version in this exact workspace can be rebuilt. An absent one and a
      // non-editable one are both rejected.
      if (ood == null || !isVersionEditable (ood))
        throw new RepositoryException(formatMsg
          ("resolveNoWorkingVersion", pType, pVHID));
      Branch parentBranch;
      try {
        parentBranch = pWorkspace.getParentBranch();
      } catch (VersionException e) {
        throw new RepositoryException(e);
      }
      // ood is the workspace version, hob the version on the parent branch
      GSAItem hob = desc.getVersionItem(historyId, false, parentBranch, false, false);
      if (hob == null)
        throw new RepositoryException(formatMsg
          ("resolveNoHOB", pType, pVHID));
      Integer hobVersion = (Integer)hob.getPropertyValue(getAssetVersionColumnName());
      Boolean hobDeleted = (Boolean)hob.getPropertyValue
        (getVersionDeletedColumnName());
      // The new version takes the next free number in the history, and its id is built from the
      // history id and that number.
      int ver = desc.getNextVersionId(historyId);
      String newId = desc.getVersionId(pVHID, ver);

      GSAItem added = null, working = null;
      // Overwritten from the old working version below; false only holds if cloning fails first.
      Boolean workingDeleted = (Boolean) false;
      try {
        // Clone and merge must read the workspace's view of the item. The finally block always
        // pops the line again, even when the clone or add throws.
        WorkingContext.pushDevelopmentLine(pWorkspace);

        // Computed before the clone. The old working version is still present here and serves as
        // one side of the three-way merge.
        Map mergedReadonlyBidirectionalProperties = getMergedReadonlyBidirectionalProperties(hob, ood, pWorkspace);
        
        desc.getPropertyCheckoutDependencies();
        working = (GSAItem) RepositoryUtils.cloneItem(ood, false, null, null, newId);
        // apply the merged values after the clone so that the cloned values
        // do not overwrite them
        Iterator it = mergedReadonlyBidirectionalProperties.keySet().iterator();
        while (it.hasNext()) {
          GSAPropertyDescriptor prop = (GSAPropertyDescriptor)it.next();
          Object value = mergedReadonlyBidirectionalProperties.get(prop);
          working.setPropertyValue(prop.getName(), value);
        }

        // The old deleted flag is kept aside because the new version is first stored as not
        // deleted. The flag is written back after the change events.
        workingDeleted = (Boolean)ood.getPropertyValue
            (getVersionDeletedColumnName());
        working.setPropertyValue(getWorkspaceColumnName(), pWorkspace.getID());
        working.setPropertyValue(getBranchColumnName(), parentBranch.getID());
        working.setPropertyValue(getIsBranchHeadColumnName(),
          Boolean.FALSE);
        working.setPropertyValue(getVersionEditableColumnName(),Boolean.TRUE);
        working.setPropertyValue(getVersionDeletedColumnName(),
          Boolean.FALSE);
        // The predecessor is now the parent branch version, so the new working version counts as
        // based on the current branch state.
        working.setPropertyValue(getPredecessorColumnName(),hobVersion);
        added = (GSAItem) getWrappedRepository().addItem(working);
      } finally {
        WorkingContext.popDevelopmentLine();
      }


      // The old working version is removed only after the new one has been added. A failure in
      // between rolls back both through the transaction.
      GSAId versionId = ood.getRawRepositoryId();
      // remove the previous working version
      desc.getWrappedDescriptor().
        removeItem(versionId, false);
      CurrentVersionItem branchVer=null;
      GSAItem branchVersionItem=null;
      // Both deleted flags are unboxed from here on, so the deleted column must be non-null on the
      // branch and working versions. The branch item is loaded only when it exists undeleted,
      // because only the last case below uses it.
      if(!hobDeleted) {
        try{
          WorkingContext.pushDevelopmentLine(parentBranch);
          branchVer = (CurrentVersionItem)getItem
            (historyId, pType);
          branchVersionItem = branchVer.getVersionItem();
         } finally {
           WorkingContext.popDevelopmentLine();
       }
     }

      // The event type depends on the deleted state on each side. When both sides are deleted, no
      // event is sent.
      if (hobDeleted && !workingDeleted) {
        RepositoryWorkingVersionItem wv = createRepositoryWorkingVersionItem(pVHID, added,
                                                                             desc, pWorkspace);
        desc.sendPropertiesChangedEvent(wv, 2, null);
      }
      else if (!hobDeleted && workingDeleted) {
        RepositoryWorkingVersionItem wv = createRepositoryWorkingVersionItem(pVHID, added,
                                                                             desc, pWorkspace);
        desc.sendPropertiesChangedEvent(wv, 1, null);
      }
      else if (hobDeleted && workingDeleted) {
        // send no events
      }
      else {
        CurrentVersionItem workspaceVer=null;
        try{
          WorkingContext.pushDevelopmentLine(pWorkspace);
          workspaceVer = (CurrentVersionItem)getItem
            (historyId, pType);
         } finally {
           WorkingContext.popDevelopmentLine();
        }
        // The event compares the workspace view against the parent branch version, not against the
        // removed working version.
        workspaceVer.setOldItem(branchVersionItem);
        workspaceVer.setUseCreationContext(true);
        desc.sendPropertiesChangedEvent(workspaceVer,
         0, null);
      }
      // Restores the deleted flag saved above, in workspace context, so a deleted working version
      // stays deleted after the rebuild.
      if (workingDeleted) {
        try {
          WorkingContext.pushDevelopmentLine(pWorkspace);
          added.setPropertyValue(getVersionDeletedColumnName(), workingDeleted);
          getWrappedRepository().updateItem(added);
        } finally {
          WorkingContext.popDevelopmentLine();
        }
      }
      desc.addCurrentLineHead(pWorkspace, pVHID, working);
      // Set only just before returning. Any exception leaves it false, so the finally block rolls
      // the transaction back. Errors while ending the transaction are only logged here.
      success = true;
      return createRepositoryWorkingVersionItem(pVHID, working, desc, pWorkspace);
    } catch (TransactionDemarcationException e) {
      throw new RepositoryException(e);
    }
    finally {
      try {
        td.end(!success);
      } catch (TransactionDemarcationException e) {
        if(isLoggingError()) {
          logError(e);
        }
      }
    }

  }

  /**
   * Three-way merge of the read-only bidirectional set properties: the changes
   * of the checked-in version and of the working version, each against its
   * predecessor, are applied to the working version's value. Returns an empty
   * map when either predecessor is missing.
   */
  private Map getMergedReadonlyBidirectionalProperties(GSAItem pCheckedInVersion,GSAItem pWorkingVersion,Workspace pWorkspace)
                      throws RepositoryException {
    GSAItem predecessorOfCheckedIn = getPredecessorVersionItem(pCheckedInVersion);
    GSAItem checkedInVersion = pCheckedInVersion;
    GSAItem predecessorOfWorking = getPredecessorVersionItem(pWorkingVersion);
    GSAItem workingVersion = pWorkingVersion;
    
    // Without both predecessors there is no common base for a three-way merge. The empty map makes
    // the caller keep the cloned values unchanged.
    if (predecessorOfCheckedIn==null || predecessorOfWorking==null) {
      if(isLoggingDebug())
        logDebug("Bidirectional property management on resolve()." +
                (predecessorOfCheckedIn==null?"Pred version of checked in verison is null.":"Pred version of working verison is null."));
      return Collections.EMPTY_MAP;
    }
    
    VersionItemDescriptor desc = getVersionDescriptor(pWorkingVersion.getItemDescriptor().getItemDescriptorName());
    Collection coll = desc.getPropertyCheckoutDependencies();
    Map properytToNewValueMap = new HashMap();

    if (coll.isEmpty()) {
      if(isLoggingDebug()) {
        logDebug("Bidirectional property management on resolve(). No bidirectional properties to manage.");
      }
    }
    else {
      Iterator iter = coll.iterator();
      while (iter.hasNext()) {
        VersionItemDescriptor.PropertyCheckoutDependency cd = (VersionItemDescriptor.PropertyCheckoutDependency) iter.next();
        GSAPropertyDescriptor prop = cd.getOwnedProperty();
        // Only properties that are read-only to clients, writable internally and referencing
        // another item type are merged.
        if (!prop.isWritable() && prop.isInternallyWritable()
            && Utils.getReferenceItemDescriptor(prop) != null) {
          // only set-valued properties are merged
          if (prop.getDataTypes()[0] == GSAPropertyDescriptor.SET) {
            // Changes made on the branch since its predecessor.
            Change changesA = new SetChangeFinder().difference(predecessorOfCheckedIn.getPropertyValue(prop.getName()),
                                                              checkedInVersion.getPropertyValue(prop.getName()));
            
            Object targetPropertyValue;
            WorkingContext.pushDevelopmentLine(pWorkspace);
            try {
              // The working value is copied so that applying changes does not alter the item's own
              // set. The value must be a non-null collection.
              targetPropertyValue = new HashSet((Collection)workingVersion.getPropertyValue(prop.getName()));
            } finally {
              WorkingContext.popDevelopmentLine();
            }
            
            if(isLoggingDebug()) {
              logDebug("Bidirectional property management on resolve(). Property value BEFORE: " + targetPropertyValue);
            }
            // Computed before the branch changes are applied, so this holds only the workspace's
            // own changes. Applying it last lets the workspace side win on conflicts. Example:
            // with base {a,b}, branch {a,b,c} and working {a}, adding c and then removing b gives
            // {a,c}.
            Change changesB = new SetChangeFinder().difference(predecessorOfWorking.getPropertyValue(prop.getName()),targetPropertyValue);
            
            // A null change means there is nothing to apply from that side.
            if (changesA != null) {
              changesA.apply(targetPropertyValue);
            }
            
            if (changesB != null) {
              changesB.apply(targetPropertyValue);
            }
            properytToNewValueMap.put(prop, targetPropertyValue);
            
            if(isLoggingDebug()) {
              
              logDebug("Bidirectional property management on resolve(). Property value AFTER: " + targetPropertyValue);
            }
          } else  {
            // Properties left out of the map keep the value copied by the clone.
            if(isLoggingWarning()) {
              logWarning("Bidirectional property management on resolve(). Not a SET. Leaving it unchanged. This type='" + prop.getPropertyType() + "' Other type='" +
                  cd.getReciprocalProperty().getPropertyType()  + "'");
            }
          }
        }
      }
    }
    return properytToNewValueMap;
  }

  /**
   * Returns the predecessor version of the given version item, or null if it
   * has none.
   */
  GSAItem getPredecessorVersionItem(GSAItem pVersionItem) throws RepositoryException {
    String propname = getPredecessorColumnName();
    // The predecessor column holds a version number, not an id. A version without a predecessor
    // yields null.
    Object predecessorVersionNumber = pVersionItem.getPropertyValue(propname);
    if (predecessorVersionNumber == null)
      return null;

    VersionItemDescriptor desc = getVersionDescriptor(pVersionItem.getItemDescriptor().getItemDescriptorName());
    int ver = ((Integer)predecessorVersionNumber).intValue();
    // The number is looked up within the same version history as the given version.
    String historyIdString = desc.convertVersionIdToHistoryId(pVersionItem.getRawRepositoryId()).toString();
    return desc.getVersionItem(historyIdString, ver);
  }

  /**
   * Get the versioned item that exists on the given developmentLine.  Returns a
   * RepositoryWorkingVersionItem if the specified line is a Workspace and the
   * version found there is editable.
   * @param pVHID The ID of the item.
   * @param pType The name of the type
   * @param pLine The line to find the versioned line on
   * @return a RepositoryVersionItem (may be a RepositoryWorkingVersionItem), or
   * null if there is none
   * @throws RepositoryException in case of error
   */
  public RepositoryVersionItem getVersionItem (String pVHID,
                                                String pType,
                                                DevelopmentLine pLine)
    throws RepositoryException
  {
    if (pLine == null)
      throw new IllegalArgumentException(formatMsg ("nullLine", null));
    if (isLoggingDebug())
      logDebug(formatMsg("getVersionItem", pType, pVHID, pLine.getName()));
    if (pVHID == null)
      throw new IllegalArgumentException(format("ERR_NULL_ID"));
    VersionItemDescriptor desc = getVersionDescriptor(pType);
    if (desc == null)
      throw new IllegalArgumentException(formatMsg
        ("typeNotVersioned", pType));

    GSAId historyId = desc.stringToRawId(pVHID);
    // Only workspaces search beyond their own line. Branches and snapshots must hold the version
    // themselves.
    boolean recurse = pLine instanceof Workspace;
    GSAItem version =
      desc.getVersionItem(historyId,false, pLine, recurse, false);
    if (version == null)
      return null;
    if (pLine instanceof Workspace) {
      Boolean editable =
        (Boolean)version.getPropertyValue
          (getVersionEditableColumnName());
      // A version found through a workspace may be a non-editable one. Only an editable version
      // becomes a working version item. The editable column must be non-null.
      if (editable.booleanValue()) {
        return createRepositoryWorkingVersionItem(pVHID, version, desc,
                                                  (Workspace)pLine);
      }
    }
    return createRepositoryVersionItem(pVHID, version, desc, pLine);
  }

  /**
   * Retrieve a versioned item at a particular version.
   * </p>
   * The pLine parameter is omitted since a versionNumber can potentially
   * refer to a number of Branch/Snapshot instances.
   */
  public RepositoryVersionItem getVersionItem(
                  String pVHID, String pType, int pVersionNumber)
    throws RepositoryException
  {
    String verString = Integer.toString(pVersionNumber);
    if (isLoggingDebug())
      logDebug(formatMsg("getVersionItemVer", pType, pVHID, verString));
    if (pVHID == null)
      throw new RepositoryException(format("ERR_NULL_ID"));
    VersionItemDescriptor desc = getVersionDescriptor(pType);
    if (desc == null)
      throw new IllegalArgumentException(formatMsg
        ("typeNotVersioned",pType));
    GSAItem version = desc.getVersionItem(pVHID, pVersionNumber);
    if (version == null)
      return null;
    // Only a warning: the version is returned even on a snapshot, because a version number can
    // belong to several lines.
    if (this.getCurrentDevelopmentLine() instanceof Snapshot) {
      if (isLoggingWarning()) {
        String msg = formatMsg("errorSpecificVersionQueriedOnSnapshot",
          this.getCurrentDevelopmentLine().getURI(), pType, pVHID);
        logWarning(msg);
      }
    }
    Boolean editable = (Boolean)version.getPropertyValue(
                        getVersionEditableColumnName());
    // The line of the returned item comes from the version's own columns: the workspace for
    // editable versions, otherwise the branch.
    if (editable.booleanValue()) {
      String wsID = (String)version.getPropertyValue(getWorkspaceColumnName());
      Workspace ws;
      try {
        ws = getVersionManager().getWorkspaceByID(wsID);
      } catch (VersionException exp) {
        throw new RepositoryException(exp);
      }
      return createRepositoryWorkingVersionItem(pVHID, version, desc, ws);
    } else {
      String brID = (String)version.getPropertyValue(
        getBranchColumnName());
      Branch br;
      try {
        br = getVersionManager().getBranchByID(brID);
      } catch (VersionException exp) {
        throw new RepositoryException(exp);
      }
      return createRepositoryVersionItem(pVHID, version, desc, br);
    }
  }

  /**
   * From the given workspace, get the working version of the item, or
   * null if one does not exist. Unlike {@link #resolve(String, String, Workspace)}
   * this does not create a new working version.
   * @param pVHID Identifier of the item whose version is being requested.
   * @param pType The name of the type
   * @param pWorkspace The workspace to look for the item on.
   * @return The version of the working item, or null if none can be found.
   * @throws RepositoryException In case of error.
   */
  public RepositoryWorkingVersionItem getWorkingVersionItem(String pVHID,
                                                    String pType,
                                                    Workspace pWorkspace)
    throws RepositoryException
  {
    if (pVHID == null)
      throw new RepositoryException(format("ERR_NULL_ID"));
    if (isLoggingDebug())
      logDebug(formatMsg("getWorkingVersionItem", pType, pVHID,
                         pWorkspace.getName()));
    VersionItemDescriptor desc = getVersionDescriptor(pType);
    if (desc == null)
      throw new IllegalArgumentException(formatMsg("typeNotVersioned", pType));
    GSAId historyId = desc.stringToRawId(pVHID);
    GSAItem version =
      desc.getVersionItem(historyId,false, pWorkspace, false, false);
    if (version == null)
      return null;
    return createRepositoryWorkingVersionItem(pVHID, version, desc, pWorkspace);
  }

  /**
   * Checks the arguments and logs each top-level versioned item type for the
   * new snapshot; no versions are copied here.
   *
   * @param pSnapshot {@link Snapshot} being created
   * @param pBranch {@link Branch} parent branch from which the snapshot is taken
   * @throws RepositoryException if an argument is null
   */
  public void createSnapshot(Snapshot pSnapshot, Branch pBranch) throws RepositoryException {
    if (pSnapshot == null)
      throw new RepositoryException(formatMsg("nullSnapshot", null));
    if (pBranch == null)
      throw new RepositoryException(formatMsg("nullParentBranch", null));
    if (isLoggingDebug())
      logDebug(formatMsg("createSnapshot", pSnapshot.getName(), pBranch.getName()));

    VersionItemDescriptor[] descriptors = getVersionDescriptors();
    for (int i=0; i < descriptors.length; i++) {
      VersionItemDescriptor vid = descriptors[i];
      // Only top-level descriptors are handled. Subtypes are covered through their parent
      // descriptor.
      if (vid.getParentItemDescriptor() == null) {
        if (isLoggingDebug())
          logDebug(formatMsg("snapshotItemType", vid.getItemDescriptorName(), pSnapshot.getName()));
      }
    }
  }

  /**
   * Creates a branch off the given parent branch by merging every version on
   * the parent into workspaces on the new branch and checking them in, in
   * batches of mBranchingBatchSize items. Nothing is done for the "main" branch.
   */

  public void createBranch(Branch pBranch, Branch pParent)
   throws RepositoryException {
    if (pBranch == null)
     throw new RepositoryException(formatMsg("nullBranch", null));
    // it's the default branch - no problem, no throw
    if (pBranch.getName().equals("main"))
       return;
    if (pParent == null)
     throw new RepositoryException(formatMsg("nullParentBranch", null));

    if (isLoggingDebug())
      logDebug(formatMsg("createBranch", pBranch.getName(), pParent.getName()));
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      String name = null;
      Workspace ws = getVersionManager().createWorkspace(name, pBranch);

      // work on parent branch
      int cnt = 0;
      Iterator versions = getVersionItemsInLine(pParent);

      // two passes over the parent's versions: merge mode 0, then merge mode 1
      while (versions.hasNext()) {
        // every mBranchingBatchSize items, check in and continue in a new
        // transaction and a new workspace
        if (mBranchingBatchSize > 0 && cnt != 0 && cnt % mBranchingBatchSize == 0) {
          ws.checkInAll("createBranch", pBranch.getName());
          if (td != null) {
            // Each batch is committed on its own. A later failure rolls back only the current
            // batch, and earlier batches stay on the new branch.
            td.end();
          }

          td = new TransactionDemarcation();
          td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

          ws = getVersionManager().createWorkspace(name, pBranch);
        }

        RepositoryVersionItem version = (RepositoryVersionItem)versions.next();
        merge(version, ws, UNOPTIMIZED_MERGE_PHASE_ONE);
        cnt++; // counter to allow batching
      }

      // The parent line is read again for the second pass, after all items have gone through mode
      // 0.
      versions = getVersionItemsInLine(pParent);
      while (versions.hasNext()) {
        if (mBranchingBatchSize > 0 && cnt != 0 && cnt % mBranchingBatchSize == 0) {
          ws.checkInAll("createBranch", pBranch.getName());
          if (td != null) {
            td.end();
          }

          td = new TransactionDemarcation();
          td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
          ws = getVersionManager().createWorkspace(name, pBranch);
        }

        RepositoryVersionItem version = (RepositoryVersionItem)versions.next();
        merge(version, ws, UNOPTIMIZED_MERGE_PHASE_TWO);
        cnt++; // counter to allow batching
      }

      // Checks in the last, possibly partial, batch.
      ws.checkInAll("createBranch", pBranch.getName());
      success = true;
    } catch (VersionException e) {
      throw new RepositoryException(e);
    } catch (TransactionDemarcationException e) {
      throw new RepositoryException(e);
    } finally {
      try {
        // Ends whichever transaction is current, which after batching is the latest one.
        td.end(!success);
      } catch (TransactionDemarcationException e) {
        throw new RepositoryException(e);
      }
    }
  }

  /**
   * Returns the items added, modified and deleted between two snapshots of the
   * same branch, as an array of three collections of
   * <code>RepositoryVersionItem</code>s. If pFromSnapshot is newer than
   * pToSnapshot, the result is given in the reverse direction.
   *
   * @return added, modified and deleted items
   * @throws IllegalArgumentException if the snapshots are on different branches
   * @throws RepositoryException if anything goes wrong
   */
  public Collection[] getSnapshotDiff(Snapshot pFromSnapshot, Snapshot pToSnapshot) throws RepositoryException {
    if (isLoggingDebug())
      logDebug(formatMsg("snapshotDiff", pFromSnapshot.getName(), pToSnapshot.getName()));
    try {
      if (! pFromSnapshot.getParentBranch().equals(pToSnapshot.getParentBranch()))
        throw new IllegalArgumentException("illegal attempt to diff snapshots on different branches");
    } catch (VersionException e) {
      throw new RepositoryException(e);
    }
    Set added = new HashSet(89);
    Set modified = new HashSet(1111);
    Set deleted = new HashSet(89);
    // The diff is always computed from the older snapshot to the newer one. For a reversed request
    // the result sets are swapped at the end.
    boolean reverse = pFromSnapshot.getDateCreated() > pToSnapshot.getDateCreated();
    Snapshot first, second;
    if (reverse) {
      first = pToSnapshot;
      second = pFromSnapshot;
    } else {
      first = pFromSnapshot;
      second = pToSnapshot;
    }
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      VersionItemDescriptor[] descriptors = getVersionDescriptors();
      for (int i=0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];
        if (vid.getParentItemDescriptor() == null) {

          // added
          Map addedTmp = vid.getSnapshotDiffAdded(first, second);
          // modified and deleted
          Map modifiedTmp = vid.getSnapshotDiffModifiedDeleted(first, second);

          Iterator iter = modifiedTmp.values().iterator();
          while (iter.hasNext()) {
            RepositoryVersionItem item = (RepositoryVersionItem)iter.next();
            String id = item.getRepositoryId();
            // An item both added and changed between the snapshots is reported as added with its
            // latest version. If that version is deleted, the item is not reported at all.
            if (addedTmp.containsKey(id)) {
              // added and changed between the snapshots: report as added,
              // or not at all if deleted
              if (item.isDeleted())
                addedTmp.remove(id);
              else
                addedTmp.put(id, item);
              // Removing through the values iterator also removes the entry from the modified map.
              iter.remove();
            } else {
              RepositoryVersionItem parent = item.getPredecessorVersionItem();
              boolean foundMerge = false;
              boolean parentReverted = false;
              // A predecessor number with no version behind it counts as a reverted history.
              if (parent == null && item.getPredecessorVersion() != null)
                parentReverted = true;
              while (! foundMerge && parent != null) {
                 try {
                  // Reaching a predecessor on another branch means the item came in by a merge, so
                  // it is reported as added.
                  if (!areOnSameBranch(parent, item)) {
                  foundMerge = true;
                  // deleted items are not reported
                  if (!item.isDeleted())
                    addedTmp.put(id, item);
                  break;
                  }
                } catch (VersionException e) {
                  throw new RepositoryException(e);
                }
                // walk back while the parent was checked in after the first snapshot
                long parentCheckIn = parent.getCheckInTime();
                // Keeps walking back while the predecessor is not checked in (time 0) or was
                // checked in after the first snapshot. The walk stops at the version that existed
                // when the first snapshot was taken.
                if (parentCheckIn == 0 || parentCheckIn >= first.getDateCreated()) {
                  Integer lastPredVersionNumber = parent.getPredecessorVersion();
                  parent = parent.getPredecessorVersionItem();
                  if (parent == null && lastPredVersionNumber != null)
                    parentReverted = true;
                } else {
                  break;
                }
              }
              if (foundMerge) {
                // nothing - handled earlier
              } else if (parentReverted) {
                // Example: 1 2 3 4 -> 2 (make version 5) : do not enumerate 4, 3
                iter.remove();
                // deleted items are not reported
                if (!item.isDeleted())
                  addedTmp.put(id, item);
              } else if (parent != null && parent.isDeleted() && !item.isDeleted()) {
                // An item deleted at the first snapshot and undeleted since is reported as added.
                addedTmp.put(id, item);
              } else if (item.isDeleted()) {
                deleted.add(item);
              } else {
                modified.add(item);
              }
            }
          }
          added.addAll(addedTmp.values());
        }
      }
      success = true;
    } catch (TransactionDemarcationException e) {
      throw new RepositoryException(e);
    } finally {
      try {
        td.end(!success);
      } catch (TransactionDemarcationException e) {
        throw new RepositoryException(e);
      }
    }
    if (reverse) {
      // Reversed: deleted becomes added and added becomes deleted. Modified and newly added items
      // are looked up again at the older snapshot, so the versions match the requested target.
      Set newModified = new HashSet(modified.size());
      Set newAdded = new HashSet(deleted.size());
      Set newDeleted = added;

      Iterator iter = modified.iterator();
      while (iter.hasNext()) {
        RepositoryVersionItem itemOld = (RepositoryVersionItem)iter.next();
        RepositoryVersionItem
          itemNew = itemOld.getContainer().getVersionItem(itemOld.getRepositoryId(),
                      itemOld.getItemDescriptor().getItemDescriptorName(), first);
        newModified.add(itemNew);
      }

      iter = deleted.iterator();
      while (iter.hasNext()) {
        RepositoryVersionItem itemOld = (RepositoryVersionItem)iter.next();
        RepositoryVersionItem
          itemNew = itemOld.getContainer().getVersionItem(itemOld.getRepositoryId(),
                      itemOld.getItemDescriptor().getItemDescriptorName(), first);
        newAdded.add(itemNew);
      }
      return new Collection[] {newAdded, newModified, newDeleted};
    }
    return new Collection[] {added, modified, deleted};
  }

 /**
  * Returns true if pItem's branch was created from a snapshot taken at or after
  * pParent was checked in, or if both items are on the same branch --
  * false otherwise.
  * @param pParent - the earlier version item.
  * @param pItem - the version item to compare against pParent.
  **/
 private boolean areOnSameBranch(RepositoryVersionItem pParent,
                                 RepositoryVersionItem pItem)
   throws RepositoryException, VersionException {
   // A zero check-in time is not compared with the snapshot date, so such a parent is only treated
   // as matching when both items share a branch.
   if ((pItem.getBranch().getParentLine() != null) &&
       (pItem.getBranch().getParentLine() instanceof Snapshot) &&
       pParent.getCheckInTime() != 0 &&
       (pItem.getBranch().getParentLine().getDateCreated() >= pParent.getCheckInTime())) {
      return true;
    }
    // Without a snapshot parent line created at or after the check-in, only an identical branch
    // counts.
    return pParent.getBranch().equals(pItem.getBranch());
 }

   /**
   * Remove pSnapshot from the version repository.
   *
   * <p> Throws RepositoryException if pSnapshot is null.
   *
   * @param pSnapshot
   * @exception RepositoryException
   */
   public void removeSnapshot(Snapshot pSnapshot)
     throws RepositoryException {
     // Verify args
     if (pSnapshot == null) {
        throw new RepositoryException(formatMsg("nullSnapshot", null));
    }

     if (isLoggingDebug()) {
        logDebug(formatMsg("removeSnapshot", pSnapshot.getName()));
    }

     // Only cached line data is invalidated here; this method removes no version rows.
     invalidateLineData(pSnapshot);
  }

   /**
   * Remove pBranch from the version repository.
   * If pDryRun is true then this method WILL NOT actually remove pBranch. Instead
   * the Map returned will include key/value pairs where,
   * 	key: the name property of the item type that would be affected by the removal of
   * 	     pBranch. e.g., "content"
   * 	value: the count of the number of items of that type that will be removed
   * 	       as a result of the removal of pBranch.
   * If pDryRun is false then the Map returned will include key/value pairs where,
   * 	key: the name property of the item type that was affected by the removal of
   * 	     pBranch. e.g., "content"
   * 	value: the count of the number of items of that type that were removed
   * 	       as a result of the removal of pBranch.
   *
   * <p> Throws RepositoryException if pBranch is null or is the "main" branch.
   *
   * @param pBranch
   * @param pDryRun
   * @exception RepositoryException
   */
   public Map removeBranch(Branch pBranch,
			    boolean    pDryRun)
     throws RepositoryException {
     // Verify args
     if (pBranch == null) {
        throw new RepositoryException(formatMsg("nullBranch", null));
    }

    if (isLoggingDebug()) {
        logDebug(formatMsg("removeBranch", pBranch.getName()));
    }

    // Can't allow the "main" branch to be removed.
    if ("main".equals(pBranch.getName())) {
        throw new RepositoryException(formatMsg("errRemoveBranchIsMain", null));
    }

    VersionItemDescriptor[] descriptors = getVersionDescriptors();
    Map results =
      new HashMap(descriptors == null ? 0 : descriptors.length);
    VersionItemDescriptor vid = null;
    for (int i = 0; i < descriptors.length; i++) {
      vid = descriptors[i];
      // Only root descriptors are processed; subtype descriptors are reached through the subtype
      // cache invalidation below.
      if (vid.getParentItemDescriptor() == null) {
        // If this version item descriptor has BatchEventListeners then we have overhead
        // in getting the candidateIDs. Cull this logic out if there are no batch listeners or
        // if this is a dry run.
        if (!pDryRun && (vid.getVersionBatchEventListeners() != null) && !vid.getVersionBatchEventListeners().isEmpty()) {
          // Candidates are collected and announced before vid.removeBranch runs, so listeners are
          // told before the rows change.
          Collection candidateGSAIDs = vid.getRemoveBranchCandidateIDs(pBranch);
          if (!candidateGSAIDs.isEmpty()) {
            // The candidate IDs are passed both as the old and the new versions.
            // 4 is the remove-branch event type.
            vid.sendVersionBatchEvent(candidateGSAIDs, candidateGSAIDs, pBranch, pBranch, VersionBatchEvent.BRANCH_DELETION);
          }
        }

        int count = vid.removeBranch(pBranch.getID(), pDryRun);
        results.put(vid.getItemDescriptorName(), new Integer(count));
        // A dry run only reports counts; caches and line data are left alone.
        if (! pDryRun) {
          invalidateLineData(pBranch);
	  GSAItemDescriptor wrapped = vid.getWrappedDescriptor();
          if (wrapped.isDistributedCacheMode()) {
            wrapped.invalidateCaches(true);
          } else {
            wrapped.invalidateCaches(false);
          }
          // Subtype descriptors hold their own caches, so each one is invalidated too, following
          // its own distributed cache mode.
          GSAItemDescriptor subTypeDescs[] = wrapped.getSubTypeDescriptors();
	  for (int j = 0; (subTypeDescs != null) && (j < subTypeDescs.length); j++) {
	    GSAItemDescriptor subDesc = subTypeDescs[j];
	    if (subDesc.isDistributedCacheMode()) {
	      subDesc.invalidateCaches(true);
	    } else {
	      subDesc.invalidateCaches(false);
	    }
	  }
	}
      }
    }
    return results;
  }

   /**
   * Report on and/or purge old versions of asset. If pDryRun is true then
   * this method WILL NOT actually remove old versions. Instead the Map
   * returned will include key/value pairs where,
   * 	key: the name property of the item type that would be affected by the purge.
   * 		 e.g., "content"
   * 	value: the count of the number of items of that type that would be purged.
   * If pDryRun is false then the Map returned will include key/value pairs where,
   * 	key: the name property of the item type that was affected by the purge.
   * 		 e.g., "content"
   * 	value: the count of the number of items of that type that were purged.
   *
   * <p> Throws RepositoryException if pBranch is null.
   *
   * <p> Throws UnsupportedOperationException if this repository does not
   * support purge.
   *
   * <p> Throws RepositoryException if the caller is trying to perform
   * an actual purge (i.e., pDryRun == false) on a MySQL database.
   *
   * <p> Throws IllegalArgumentException if pDryRun is false and
   * pIgnorableChildBranches is neither null nor empty.
   *
   * @param pBranch - the branch that will be operated upon.
   * @param pCutoffTime - This is used to determine which items should be purged.
   *                      Any item who's effective date is earlier than this time will be purged.
   * @param pDryRun - When true no actual purge takes place.
   * @param pIgnorableChildBranches - Only allowed when pDryRun is true -- otherwise it must be
   *                                  null or empty. This is a Collection of either Branch or String
   *                                  instances. Any of these Branch/String child branches that
   *                                  have a parent line of pBranch WILL NOT cause this
   *                                  branch to be skipped in any purge operation.
   * @exception RepositoryException
   * @return Map where key - the name property of the item type that was affected by the purge.
   *     e.g., "content", value - the count of the number of items of that type that were purged.
   */
   public Map purge(Branch     pBranch,
                     long       pCutoffTime,
                     boolean    pDryRun,
                     Collection pIgnorableChildBranches)
     throws RepositoryException {
     // This is checked before the arguments, so an unsupported repository throws even when pBranch
     // is null.
     if (!isPurgeSupported()) {
        throw new UnsupportedOperationException("Purge is not supported for this repository.");
    }
     // Verify args
     if (pBranch == null) {
        throw new RepositoryException(formatMsg("nullBranch", null));
    }
    // MySQL blocks only a real purge; dry runs are still allowed there.
    if (!pDryRun && JDBCUtils.isMySQL(getDatabaseName())) {
      throw new RepositoryException(formatMsg("errDBNotSupportedForPurge", getDatabaseName()));
    }
    if (!pDryRun && pIgnorableChildBranches != null && !pIgnorableChildBranches.isEmpty()) {
       throw new IllegalArgumentException("pIgnorableChildBranches must be null or empty when pDryRun is false. Cannot do an actual purge with child branch exclusion.");
    }
    // pCutoffTime is taken as milliseconds since the epoch.
    Timestamp             timestamp   = new Timestamp(pCutoffTime);

    if (isLoggingDebug()) {
        logDebug(formatMsg("purgeVersions", pBranch.getName(), timestamp));
    }

    VersionItemDescriptor[] descriptors = getVersionDescriptors();
    Map results =
      new HashMap(descriptors == null ? 0 : descriptors.length);
    VersionItemDescriptor vid = null;
    // If enableProtectivePurge is true then:
    //   We need to verify that the purge process did indeed successfully remove those
    //   items that should have been deleted and did not accidentally delete items that
    //   should have been left untouched.
    // We gather the before purge metric here and then compare after the purge.
    boolean verify = getVersionManager().isEnableProtectivePurge();
    // Metrics for all root descriptors are taken before any descriptor is purged, so each
    // comparison is against the state before the whole operation.
    Map descriptorToPrePurgeMetric = new HashMap(0);
    for (int i = 0; !pDryRun && verify && (descriptors != null) && (i < descriptors.length); i++) {
      vid = descriptors[i];
      if (vid.getParentItemDescriptor() == null) {
        PurgeVerificationMetric prePurgeMetric =
            vid.generatePurgeVerificationMetric(pBranch, timestamp);
        descriptorToPrePurgeMetric.put(vid, prePurgeMetric);
      }
    }

    for (int j = 0; (descriptors != null) && (j < descriptors.length); j++) {
      vid = descriptors[j];
      if (vid.getParentItemDescriptor() == null) {
        // If this version item descriptor has BatchEventListeners then we have overhead
        // in getting the candidateIDs. Never do this for a dry run.
        if ((vid.getVersionBatchEventListeners() != null) && !vid.getVersionBatchEventListeners().isEmpty()
                 && !pDryRun) {
            // pIgnorableChildBranches is always null or empty here, because a non-empty collection
            // is rejected above for real purges.
            Collection candidateGSAIDs = vid.getPurgeCandidateIDs(pBranch, pIgnorableChildBranches, timestamp);
            if (!candidateGSAIDs.isEmpty()) {
                // The candidate IDs are passed both as the old and the new versions.
                // 2 is the purge event type.
                vid.sendVersionBatchEvent(candidateGSAIDs, candidateGSAIDs, pBranch, pBranch, VersionBatchEvent.PURGE);
            }
        }
        
        int count = vid.purge(pBranch, timestamp, pDryRun, pIgnorableChildBranches);
        results.put(vid.getItemDescriptorName(), new Integer(count));
        if (! pDryRun) {
          if (verify) {
            PurgeVerificationMetric prePurgeMetric =
                (PurgeVerificationMetric)descriptorToPrePurgeMetric.get(vid);
            PurgeVerificationMetric postPurgeMetric =
                vid.generatePurgeVerificationMetric(pBranch, timestamp);
            // A correct purge must leave the metric unchanged, so any difference counts as a
            // failed purge.
            if (!prePurgeMetric.equals(postPurgeMetric)) {
              if (isLoggingError()) {
                logError("Post purge verification failed. Purge Cutoff = '" +
                        new Timestamp(pCutoffTime) + "'" +
                        " Diffs follow =" + prePurgeMetric.getDiffString(postPurgeMetric));
              }
              // Throwing stops the loop, so later descriptors are neither purged nor invalidated.
              throw new RepositoryException(
                      "Post purge verification failed. Purge has been rolled back. See log for details.");
            }
          }
          // Invalidate both our cache(s) and the subtype cache(s).
          invalidateLineData(pBranch);
	  GSAItemDescriptor wrapped = vid.getWrappedDescriptor();
          if (wrapped.isDistributedCacheMode()) {
            wrapped.invalidateCaches(true);
          } else {
            wrapped.invalidateCaches(false);
          }
          GSAItemDescriptor subTypeDescs[] = wrapped.getSubTypeDescriptors();
	  for (int k = 0; (subTypeDescs != null) && (k < subTypeDescs.length); k++) {
	    GSAItemDescriptor subDesc = subTypeDescs[k];
	    if (subDesc.isDistributedCacheMode()) {
	      subDesc.invalidateCaches(true);
	    } else {
	      subDesc.invalidateCaches(false);
	    }
	  }
        }
      }
    }
    return results;
  }

   
   
   /**
   * Query versions repository for all history of the given version ID.  The given vhid 
   * may be the ID of any variant of the asset (that is, in any line), so work backwards 
   * and fill in the history of this id. But it needs to be returned as a list of the actual 
   * vhid.
   *
   * @param pVHID - the version hid for which the history is requested.
   * @param pType - the name of the versioned item type of the asset.
   * @exception RepositoryException 
   *    Throws if the ID is null or incomplete or if there was a problem in
   *    retrieving the list of items.
   * @return the RepositoryVersionItems which represent the history of this 
   *   asset, ordered by ascending asset version.
   */
  public List getVersionHistory(String pVHID, String pType)
   throws RepositoryException {
    if (isLoggingDebug())
      logDebug(formatMsg("getHistory", pType, pVHID));
    
    if (pVHID == null) {
        throw new RepositoryException(format("ERR_NULL_ID"));
    }
    VersionItemDescriptor desc = getVersionDescriptor(pType);
    if (desc == null)  {
    	throw new IllegalArgumentException(formatMsg("typeNotVersioned", pType));
    }
    // Converts the string into the raw ID form the history query uses; an incomplete ID is
    // rejected with the same message as a null one.
    GSAId historyId = desc.stringToRawId(pVHID);
    if (historyId == null || Utils.isIncompleteId(historyId)) {
        throw new RepositoryException(format("ERR_NULL_ID"));
    } else {
        /*
         * Perform the search for the history in one transaction.  
         */
      Query q = desc.getHistoryIdFilter(historyId);
      /*
       * Sort the list of versions in ascending order so the list starts 
       * at the oldest version and goes upwards.
       */
      SortDirectives sds = new SortDirectives();
      SortDirective sd = new SortDirective(getAssetVersionColumnName(), 
        				     1); // ascending
      sds.addDirective(sd);

      TransactionDemarcation td = new TransactionDemarcation();
      boolean success = false;
      try {
        td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
        GSAItem[] items = (GSAItem[]) desc.getWrappedView().
				executeQuery(q, 0, -1, sds);
        if (VersionUtils.isEmpty(items)) {
          // success is set before returning, so the finally block ends the transaction without
          // rolling back.
          success = true;
          return new ArrayList(0);
        }
        RepositoryVersionItem rvi = null;
        List answer = new ArrayList(items.length);
        for (int i = 0; i < items.length; i++) {
          // Every item is built with the requested pVHID, so the whole history is reported under
          // the ID the caller asked for.
          if (isVersionEditable(items[i]))
              rvi = createRepositoryWorkingVersionItem(pVHID, items[i], desc, null);
          else {
              rvi = createRepositoryVersionItem(pVHID, items[i], desc, null);
          }
              
          answer.add(rvi);
        }
        success = true;
        return answer;
      } catch (TransactionDemarcationException e) {
        throw new RepositoryException(e);
      } finally {
        try {
          td.end(!success);
        } catch (TransactionDemarcationException er) {
          // A failure to end the transaction is only logged, so it does not replace the result or
          // an exception already thrown.
          if (isLoggingError())
            logError(er);
        }
      }
    }
  }

   
  /**
   * Query for all Workspace version items in the given line.
   *
   * @param pWorkspace - the Workspace in which the VersionItems must be returned.
   * @exception RepositoryException if there was a problem retrieving data.
   * @return Iterator over all items in the given workspace, or an empty
   *   Iterator if the workspace is checked in.
   */
  public Iterator getWorkingVersions(Workspace pWorkspace)
    throws RepositoryException {
    if (pWorkspace == null)  {
        throw new RepositoryException(formatMsg("gwvNoWorkspace", null));
    }
    if (isLoggingDebug())
      logDebug(formatMsg("getWorkingVersions", pWorkspace.getName()));

    // A checked-in workspace has no working versions, so an empty iterator is returned with a
    // warning.
    if (pWorkspace.isCheckedIn()) {
      if (isLoggingWarning()) {
        logWarning(formatMsg("gwvCheckedIn", pWorkspace.getName()));
      }
      return (new ArrayList(0)).iterator();
    }
    // Deleted items are included, because this overload does not filter them.
    return getVersionItemsInLine(pWorkspace);
    
  }  // End getWorkingVersions

  /**
   * Query for all Workspace version items in the given line.
   *
   * @param pWorkspace - the Workspace in which the VersionItems must be returned.
   * @param pFilterOption - the status of the version items that the request pertains to
   * @exception RepositoryException if there was a problem retrieving data.
   * @return List of all items in the given workspace that match pFilterOption.
   */
  public List getWorkingVersions(Workspace pWorkspace,
                                 int pFilterOption)
    throws RepositoryException {
    if (pWorkspace == null)  {
      throw new RepositoryException(formatMsg("nullWorkspace", null));
    }

    if (isLoggingDebug())
      logDebug(formatMsg("getWorkingVersionsStatus", pWorkspace.getName(),
          Integer.toString(pFilterOption)));

    List versionItems = new ArrayList();

    // Get the versionIDs w/ display prop values based on the filter option.
    Map IDMap = getVersionIDsInWorkspace(pWorkspace, pFilterOption, true);
    // Convert the version IDs to working version items
    // IDMap has the key(VID) value(VID,DPV)

    Iterator keyIter = IDMap.keySet().iterator();
    while (keyIter.hasNext()) {
      VersionItemDescriptor desc = (VersionItemDescriptor)keyIter.next();
      // Each entry maps a GSAId to its display value, which may be null and is then passed on as
      // null.
      Map IDs = (Map)IDMap.get(desc);

      Set IDEntries = IDs.entrySet();
      Iterator IDiter = IDEntries.iterator();
      while (IDiter.hasNext()) {
        Map.Entry IDEntry = (Map.Entry)IDiter.next();
        GSAId gsaId = (GSAId)IDEntry.getKey();
        Object displayName = IDEntry.getValue();
        versionItems.add(
          createRepositoryWorkingVersionItem(
		          gsaId.toString(),
		          desc,
		          pWorkspace,
				                            true,
				                            (displayName != null) ? displayName.toString() : null
			  ));
      }
    }

    // Callers get a read-only list.
    return Collections.unmodifiableList(versionItems);
  }  // End getWorkingVersions


	/**
	 * Current items are those left after deleted ones are filtered out.
	 */
	public Iterator getCurrentVersionItemsInLine(DevelopmentLine pLine) throws RepositoryException {
		return (getVersionItemsInLine(pLine, true));
	}

  /**
   * Get a count of all Version items in the given line (main or snapshot).
   * 
   * @return a count of the items
   * @param pLine
   * @exception RepositoryException 
   */
  public int getVersionItemCountInLine(DevelopmentLine pLine)
    throws RepositoryException {
      if (pLine == null) {
        throw new RepositoryException(formatMsg("nullLine", null));
      }

      if (isLoggingDebug()) {
        logDebug(formatMsg("getCountAllVersionsInLine", pLine.getName()));
      }

      boolean getWorking = false;
      if (pLine instanceof Workspace) {
        // A checked-in workspace is counted by its checked-in versions, not working ones.
        getWorking = !((Workspace)pLine).isCheckedIn();
      }

      VersionItemDescriptor[] descriptors = getVersionDescriptors();
      int countOfIDs = 0;
      VersionItemDescriptor vi = null;
      for (int i = 0; i < descriptors.length; i++) {
        vi = descriptors[i];
        // Only root descriptors are summed. As getVersionIDsInLine shows, a parent's IDs also
        // include its subtypes' IDs, so adding the subtypes would count those assets twice.
        if (vi.getParentItemDescriptor() == null) {
          if (pLine instanceof Workspace) {
            countOfIDs += vi.getCountOfWorkspaceVersionIDs((Workspace)pLine,
                                                           getWorking,
                                                           false, // no deleted items
                                                           false);// exclude orphans
          } else {
            countOfIDs += vi.getCountOfVersionIDsInLine(pLine,
                                                        false, // no deleted items
                                                        false);// exclude orphans
          }
        }
      }

      return countOfIDs;
    }

    /**
     * Get a count of all Version assets
     *
     * @return - an int that is the count of all assets
     * @exception RepositoryException 
     */
    public int getCountOfAllAssetVersions()
    throws RepositoryException {
      int count = 0;
      VersionItemDescriptor[] descriptors = getVersionDescriptors();
      VersionItemDescriptor vid = null;
      for (int i = 0; (descriptors != null) && (i < descriptors.length); i++) {
        vid = descriptors[i];
        if (vid.getParentItemDescriptor() == null) {
          count += vid.getCountOfAllAssetVersions();
        }
      }

      return count;
    }

    /**
     * Get a count of all "original" Version assets -- those that can be versioned but not actually versioned.
     *
     * @return - an int that is the count of all assets
     * @exception RepositoryException 
     */
    public int getCountOfAllAssets()
    throws RepositoryException {
      int count = 0;
      VersionItemDescriptor[] descriptors = getVersionDescriptors();
      VersionItemDescriptor vid = null;
      for (int i = 0; (descriptors != null) && (i < descriptors.length); i++) {
        vid = descriptors[i];
        if (vid.getParentItemDescriptor() == null) {
          count += vid.getCountOfAllAssets();
        }
      }

      return count;
    }

    /**
     * Get all versions in the given line, including deleted ones.
     * 
     * @param pLine - the line within which the VersionItems exist.
     * @return Iterator that iterates over the versions in the given line
     * @exception RepositoryException 
     */
    public Iterator getVersionItemsInLine(DevelopmentLine pLine)
     throws RepositoryException {
    	
	 return getVersionItemsInLine(pLine, false);
    }

    /**
     * Get the currently versioned assets in this line. If deleted
     * items are filtered then you get the current state of the line.
     * For a workspace that is not checked in, RepositoryWorkingVersionItem
     * items are returned, marked with their added and deleted status.
     *
     * @param pLine - the line within which the VersionItems exist.
     * @param pFilterDeleted - whether or not to exclude deleted assets
     * @return Iterator that iterates over the asset versions in the line
     * @exception RepositoryException 
     * @see RepositoryVersionItem
     */
    public Iterator getVersionItemsInLine(DevelopmentLine pLine, boolean pFilterDeleted)
     throws RepositoryException {
      return (getVersionItemsInLine(pLine, pFilterDeleted, false));
     }
     public Iterator getVersionItemsInLine(DevelopmentLine pLine, 
        boolean pFilterDeleted, 
        boolean pPreLoadItems)
        
    throws RepositoryException {
        if (pLine == null)  {
           throw new RepositoryException(formatMsg("nullLine", null));
       }

       if (isLoggingDebug()) 
        logDebug(formatMsg("getAllVersionsInLine", pLine.getName()));

    boolean preloadItemProperties = isPreloadItemTypeProperties();
    boolean getWorking = false;
    if (pLine instanceof Workspace)
      getWorking = !((Workspace)pLine).isCheckedIn();

    Map IDMap = getVersionIDsInLine(pLine, pFilterDeleted);
    // IDMap n = [ItemDescriptor, Collection(IDs);

    Map addedIDMap = new HashMap();
    Map deletedIDMap = new HashMap();
    // The added and deleted maps are filled only for a workspace that is not checked in. Otherwise
    // they stay empty and every lookup below returns null.
    if (getWorking) {
    	// 10 selects added versions, 30 selects deleted versions
    	addedIDMap = getVersionIDsInWorkspace(((Workspace)pLine), 
									    10, 
									    false);
	deletedIDMap = getVersionIDsInWorkspace(((Workspace)pLine), 
									    30, 
									    false);
    }
    
    Iterator keyIter = IDMap.keySet().iterator();
    // A LinkedHashSet keeps the order in which items are added and drops equal items.
    LinkedHashSet versionItems = new LinkedHashSet(89);
    while (keyIter.hasNext()) {

      // The ID map is by Descriptor. Use descriptor to set WorkingVersionItem
      VersionItemDescriptor desc = (VersionItemDescriptor)keyIter.next();
      // now get the IDs
      Collection IDs = (Collection)IDMap.get(desc);
      Map addedIDS = (Map)addedIDMap.get(desc);
      Map deletedIDS = (Map)deletedIDMap.get(desc);

      // Three ways to build items: one lookup per ID, one bulk fetch, or batched ID queries that
      // preload the item-valued properties.
      if (!pPreLoadItems) {

      Iterator IDiter = IDs.iterator(); //IDiter iterates over Collection of IDs
        while (IDiter.hasNext()) {
	        GSAId gsaId = (GSAId)IDiter.next();
        	  if (getWorking) {
		          // Added and deleted flags come from whether the ID is a key in the matching
		          // workspace map.
		          RepositoryWorkingVersionItem workingVersionItem =
		          createRepositoryWorkingVersionItem(
						gsaId.toString(),
						desc,
						((Workspace)pLine),
						    true,
						(addedIDS != null && addedIDS.keySet().contains(gsaId)),
						(deletedIDS != null && deletedIDS.keySet().contains(gsaId))
				);
		versionItems.add(workingVersionItem);
	      } else {
		  versionItems.add(createRepositoryVersionItem(gsaId.toString(), 
									desc, 
									pLine, 
									true));
	      }
        }

      } else {

          // Use BatchQuery retrieval
        if (!preloadItemProperties) {

 
	    // No preloading: just get the items
          Map idToItemMap = desc.getVersionItems(IDs);
          Iterator entryIter = idToItemMap.entrySet().iterator();
          while (entryIter.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIter.next();
	    if (getWorking) {
	      // The ID argument is null, so the item is built from the fetched GSAItem alone.
	      versionItems.add(createRepositoryWorkingVersionItem(null, 
						(GSAItem)entry.getValue(), 
						desc, 
						(Workspace)pLine));
	    } else {
	      versionItems.add(createRepositoryVersionItem(null, 
						(GSAItem)entry.getValue(), 
						desc, 
						pLine));
	    }
	  }
	 
	 
        } else {  // preload item type properties

	  // Use batchQuery of raw ID query to preload the item-valued
	  // properties on each item.
	  String[] propertyNames = desc.getPropertyNames();
	  ArrayList propNamesToQuery = new ArrayList(propertyNames.length);
	  for (int i = 0; i < propertyNames.length; i++) {
	     String name = propertyNames[i];
	     DynamicPropertyDescriptor repProperty = desc.getPropertyDescriptor(name);
	     if (GSAPropertyDescriptor.class.isAssignableFrom(repProperty.getClass())) {
		GSAPropertyDescriptor property = (GSAPropertyDescriptor)repProperty;
		// Only item-valued properties are preloaded: a single-valued property with an item
		// descriptor, or a multi-valued property whose elements are RepositoryItems.
		if (((!property.isMultiValued()) && (property.getItemDescriptor() != null)) ||
		  (property.isMultiValued() && 
		      RepositoryItem.class.isAssignableFrom(property.getComponentPropertyType()))) {
		    propNamesToQuery.add(name);
		}
	    }
	  }
	  QueryOptions propOptions = new QueryOptions(0,
						      -1, 
						      null, 
						      (String[])propNamesToQuery.toArray(new String[propNamesToQuery.size()]));
	  GSAItemDescriptor wrappedDesc = desc.getWrappedDescriptor();
	  RepositoryView wrappedView = desc.getWrappedView();
	  Builder queryBuilder = wrappedDesc.getBuilder();
	  Iterator idIter = IDs.iterator();
	  ArrayList idsToQuery = new ArrayList(getLoadItemBatchSize());
	  int counter = 0;
	  while (idIter.hasNext()) {
	     idsToQuery.add(idIter.next());
	     counter++;
             // Execute the query once a batch is full or the IDs are exhausted
	     if (!(counter%getLoadItemBatchSize() == 0) && idIter.hasNext()) {
	         continue;
	     }
	     GSAId[] ids = (GSAId[])idsToQuery.toArray(new GSAId[idsToQuery.size()]);
	     Query idQuery = queryBuilder.createIdMatchingQuery(ids);
	     RepositoryItem[] results = wrappedView.executeQuery(idQuery, propOptions);
	         //Wrap properly
	     for (int i = 0; i < results.length; i++) {
	        if (getWorking) {
		   versionItems.add(createRepositoryWorkingVersionItem(null, 
				   (GSAItem)results[i], 
				   desc, 
				   (Workspace)pLine));
		} else {
		   versionItems.add(createRepositoryVersionItem(null, 
				(GSAItem)results[i], 
				desc, 
				pLine)); 
		}
	     }
	     // The list is reused for the next batch, so it must be emptied after each query.
	     idsToQuery.clear();
	  }
	}
      }

    }

    // The iterator comes from a read-only view, so remove() throws UnsupportedOperationException.
    return Collections.unmodifiableCollection(versionItems).iterator();
  }

  /**
   * Get the version IDs in this line. Include
   * merged-in objects. These objects came from other branches. If deleted
   * items are filtered then you get the current state of the line.
   *
   * @param pLine - the line within which the VersionItems exist.
   * @param pFilterDeleted - whether or not to exclude deleted objects
   * @return Map where KEY = ItemDescriptor, VALUE = Collection of IDs
   * 			-upstream code knows descriptor and IDs
   * @exception RepositoryException 
   * @see RepositoryVersionItem
   */
  Map getVersionIDsInLine(DevelopmentLine pLine, boolean pFilterDeleted)
      throws RepositoryException {
      if (pLine == null)  {
        throw new RepositoryException(formatMsg("nullLine", null));
      }

      if (isLoggingDebug()) {
        logDebug(formatMsg("getAllVersionsInLine", pLine.getName()));
      }

      boolean getWorking = false;
      if (pLine instanceof Workspace) {
        getWorking = !((Workspace)pLine).isCheckedIn();
      }

      VersionItemDescriptor[] descriptors = getVersionDescriptors();
      // Unlike the counting methods, every descriptor gets an entry here, including subtypes, so
      // the trimming below can move each ID to its most specific type.
      Map IDMap = new HashMap(descriptors.length);
      
      VersionItemDescriptor desc = null;
      for (int i = 0; i < descriptors.length; i++) {
  	desc = descriptors[i];
        if (pLine instanceof Workspace) {
          // Copying into a LinkedHashSet keeps the query order and gives this map its own sets, so
          // the removeAll calls below change only these copies.
          IDMap.put(desc, new LinkedHashSet(desc.getWorkspaceVersionIDs((Workspace)pLine,
                getWorking, 
                pFilterDeleted)));
        } else {
          IDMap.put(desc, new LinkedHashSet(desc.getVersionIDsInLine(pLine, pFilterDeleted,  true)));
        }
      }
      // Remove assets that are not actually in the parentDescriptor, but are in the subType,
      // so that versioned items are not listed twice.
      //Cycle through all the Descriptors that have been entered into the IDMap

      for (int j = 0; j < descriptors.length; j++) {
    	  VersionItemDescriptor child = descriptors[j];
    	  GSAItemDescriptor parent = child.getParentDescriptor();
    	  // For descriptors that have a subtype, get all ancestor descriptors and do the following:
    	  // For each child descriptor, remove the all asset IDs from the parent descriptor
    	  // This effectively removes each superType bean from it's parents IDMap entry.
    	  // Repeat this for all ancestors (not just the immediate parent) of the subType bean
    	  // the parent bean retains its own entry in the IDMap
    	  
    	  // descriptors without a parent are skipped
    	 while (parent != null) {
    	     Collection parentIDs = (Collection)IDMap.get(parent);
             Collection childIDs = (Collection)IDMap.get(child);
             parentIDs.removeAll(childIDs);
             IDMap.put(parent, parentIDs);
             parent = parent.getParentDescriptor();
         }
      }
      return IDMap;
    }

  /**
   * Holds the target workspace for the current thread while merge clones an item. It is cleared
   * after the clone.
   */
  ThreadLocal mCurrentMutableDevelopmentLine = new ThreadLocal<>();

 // Returns the version ids in the workspace per descriptor; ids held by a
 // child descriptor are removed from the maps of its parent descriptors.
Map getVersionIDsInWorkspace(Workspace pWorkspace, int pFilterOption, boolean pSortItemsByDisplayProperty) throws RepositoryException {
  if (pWorkspace == null){
    throw new RepositoryException(formatMsg ("nullLine",null));
  }
  
  if (isLoggingDebug()){
    logDebug(formatMsg("getVersionIdsInWorkspace", pWorkspace.getName(), Integer.toString(pFilterOption)));
  }
  VersionItemDescriptor[] descriptors = getVersionDescriptors();
  Map IDMap = new HashMap(descriptors.length);
  for (int i =0; i < descriptors.length; i++){
    VersionItemDescriptor desc = descriptors[i];
    IDMap.put(desc, desc.getWorkspaceVersionIDs(pWorkspace, pFilterOption, pSortItemsByDisplayProperty));
  }//end of descriptors loop
  
  // Ids held by a subtype are removed from the maps of every ancestor up the chain. For example,
  // with child C under parent P under grandparent G, C's ids leave both P's and G's maps. Each
  // ancestor is expected to have its own entry in IDMap.
  for (int j = 0; j < descriptors.length; j++){
    VersionItemDescriptor child = descriptors[j];
    GSAItemDescriptor parent = child.getParentDescriptor();
    while (parent != null){
      Map parentIDMap = (Map)IDMap.get(parent);
      Map childIDMap = (Map)IDMap.get(child);
      Set childIds = childIDMap.keySet();
      if (childIds != null){
        Iterator itr = childIds.iterator();
        while (itr.hasNext()){
          parentIDMap.remove(itr.next());
        }//end of child ids loop
      }
      IDMap.put(parent, parentIDMap);
      parent = parent.getParentDescriptor();
    }
  }//end of descriptors loop
  return IDMap;
}// end of method
  Boolean mSupportsOptimizedReplication = null;

  /**
   * returns whether optimized asset replication is supported for the
   * underlying database where the asset data is stored.
   **/
  public boolean supportsOptimizedAssetReplication() throws RepositoryException {

    mSupportsOptimizedReplication = null;

    // MySQL always reports false, and other non-Oracle databases report true. On Oracle, any table
    // column of type "long" in any GSA descriptor makes the result false.
    if (mSupportsOptimizedReplication == null) {
      GSARepository r = getWrappedRepository();
      if (JDBCUtils.isMySQL(r.getDatabaseName())) {
        mSupportsOptimizedReplication = Boolean.FALSE;
        return false;
      }

      if (!JDBCUtils.isOracle(r.getDatabaseName())) {
        mSupportsOptimizedReplication = Boolean.TRUE;
      } else {

        // if Oracle database, check all table columns to determine if mapped
        // to "long" database types
        String[] descriptorNames = r.getItemDescriptorNames();
        if (descriptorNames == null) {
          mSupportsOptimizedReplication = Boolean.TRUE;
        } else {
          for (int i = 0; i < descriptorNames.length; i++) {
            String descName = descriptorNames[i];
            RepositoryItemDescriptor d = r.getItemDescriptor(descName);
            if (d instanceof GSAItemDescriptor) {
              GSAItemDescriptor gsaDesc = (GSAItemDescriptor) d;
              Table[] tables = gsaDesc.getTables();
              for (int j = 0; j < tables.length; j++) {
                Table table = tables[j];
                if (table.hasColumnWithDatabaseType("long")) {
                  mSupportsOptimizedReplication = Boolean.FALSE;
                }
              }
            }
          }
        }
      }

      if (mSupportsOptimizedReplication == null) {
        mSupportsOptimizedReplication = Boolean.TRUE;
      }
    }
    return mSupportsOptimizedReplication.booleanValue();
  } // end of method

  /**
   * Merges the changes in a source workspace into the target workspace.
   * Throws IllegalArgumentException if the source or target workspace is null
   * or if the target workspace is checked in.
   **/
  public void merge(Workspace pSource, Workspace pTarget)
    throws  RepositoryException {
    if (pSource == null) {
      throw new IllegalArgumentException(formatMsg("nullWorkspace", null));
    }

    if (pTarget == null) {
      throw new IllegalArgumentException(formatMsg("nullWorkspace", null));
    }

    if (pTarget.isCheckedIn()) {
      throw new IllegalArgumentException(formatMsg("targetWorkspaceNotOpen",
          null));
    }

    // Set<VersionItemDescriptor>
    Set emptyVIDs = new HashSet();

    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;

    try {
      // Merging between workspaces of the same parent branch is rejected before any transaction is
      // started.
      if (pSource.getParentBranch().equals(pTarget.getParentBranch())) {
        throw new RepositoryException(formatMsg("mergeSameBranch",
            pSource.getParentBranch().getName()));
      }

      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

      // Set<String>
      Collection tablesHandled = new HashSet();

      VersionItemDescriptor[] descriptors = getVersionDescriptors();

      // phase 1; descriptors with no ids in the source are skipped later on
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];

        Collection gsaIDs = vid.getWorkspaceVersionIDs(pSource,
            !pSource.isCheckedIn(), false);
        if (gsaIDs.isEmpty()) {
          emptyVIDs.add(vid);
        } else {
          tablesHandled = vid.merge(pSource, pTarget,
              1, tablesHandled);
        }
      }

      // phase 2
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];

        if (!emptyVIDs.contains(vid)) {
          tablesHandled = vid.merge(pSource, pTarget,
              2, tablesHandled);
        }
      }// end of descriptors loop 2

      // phase 3
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];

        if (!emptyVIDs.contains(vid)) {
          tablesHandled = vid.merge(pSource, pTarget,
              3, tablesHandled);
        }
      }

      // phase 3 for the reciprocal descriptors of checkout dependencies
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];
        if (!emptyVIDs.contains(vid)) {
          Collection dependencies = vid.getPropertyCheckoutDependencies();

          Iterator iter = dependencies.iterator();
          while (iter.hasNext()) {

            VersionItemDescriptor.PropertyCheckoutDependency cd = (VersionItemDescriptor.PropertyCheckoutDependency) iter
                .next();
            VersionItemDescriptor otherSide = cd
                .getReciprocalItemDescriptor();

            tablesHandled = otherSide.merge(pSource, pTarget,
                3, tablesHandled);

          }

        }
      }

      // cleanup caches
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];
        // Caches are cleared only for top-level descriptors that took part in the merge. Subtypes
        // are cleared through their wrapped parent below.
        if (vid.getParentItemDescriptor() != null
            || emptyVIDs.contains(vid)) {
          // only clear caches of top-level descriptors
          continue;
        }

        // clear the line data and the caches
        vid.invalidateLineData(pTarget);
        vid.invalidateLineData(pSource);

        GSAItemDescriptor wrapped = vid.getWrappedDescriptor();
        // The invalidation flag follows each descriptor's cache mode, and the same rule applies to
        // the subtypes.
        if (wrapped.isDistributedCacheMode()) {
          wrapped.invalidateCaches(true);
        } else {
          wrapped.invalidateCaches(false);
        }

        // clear sub type
        GSAItemDescriptor[] subTypeDescs = wrapped.getSubTypeDescriptors();
        for (int j = 0; subTypeDescs != null && j < subTypeDescs.length; j++) {
          GSAItemDescriptor subDesc = subTypeDescs[j];
          if (subDesc.isDistributedCacheMode()) {
            subDesc.invalidateCaches(true);
          } else {
            subDesc.invalidateCaches(false);
          }
        }
      }// end of loop

      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];

        if (!emptyVIDs.contains(vid)) {
          // Batch events go only to top-level descriptors with listeners. Both id lists are sorted
          // before sending.
          if (vid.getVersionBatchEventListeners() != null
              && vid.getParentItemDescriptor() == null) {

            List sourceGSAIDs = vid.getWorkspaceVersionIDs(pSource,
                !pSource.isCheckedIn(), false);
            Collections.sort(sourceGSAIDs);

            List targetGSAIDs = vid.getWorkspaceVersionIDs(pTarget,
                !pTarget.isCheckedIn(), false);
            Collections.sort(targetGSAIDs);

            vid.sendVersionBatchEvent(sourceGSAIDs, targetGSAIDs, pSource,
                pTarget, VersionBatchEvent.MERGE);

          }
        }
      }

      success = true;
    } catch (VersionException ve) {
      throw new RepositoryException(formatMsg("mergeFailed", pSource.getName(),
          pTarget.getName()), ve);
    } catch (TransactionDemarcationException e) {
      throw new RepositoryException(e);
    } finally {
      try {
        // end(!success) rolls back the transaction on every path that did not reach the success
        // flag, including the same-branch rejection.
        td.end(!success);
      } catch (TransactionDemarcationException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
    } // end of try-catch-finally block
  } // end of method

  public void merge(RepositoryVersionItem pVersionItem, Workspace pWorkspace,
      int pPhase)  throws RepositoryException {
    if (pVersionItem == null){
      throw new RepositoryException(formatMsg ("mergeNullSourceVersion", null));
    }

    String vhid = pVersionItem.getRepositoryId();
    String type = pVersionItem.getItemDescriptor().getItemDescriptorName();

    RepositoryItemDescriptor descObj = pVersionItem.getItemDescriptor();
    // Secured descriptors are unwrapped to their raw descriptor so the cast to
    // VersionItemDescriptor below sees the underlying type.
    if (GenericSecuredRepositoryItemDescriptor.class.isAssignableFrom(
        descObj.getClass())) {
      descObj = ((GenericSecuredRepositoryItemDescriptor) descObj)
          .getRawItemDescriptor();
    }

    VersionItemDescriptor desc = (VersionItemDescriptor) descObj;
    GSAId historyId = desc.stringToRawId(vhid);

    DevelopmentLine sourceContextLine = null;
    Branch targetBranch = null;

    try {
      Branch sourceBranch = pVersionItem.getWorkspace().getParentBranch();

      // the source item is cloned in the context of its branch by default
      sourceContextLine = sourceBranch;

      targetBranch = pWorkspace.getParentBranch();

      if (sourceBranch.equals(targetBranch)) {
        throw new RepositoryException(formatMsg("mergeSameBranch",
            sourceBranch.getName()));
      }

      // if the source workspace is still open, clone in its context instead

      if (!pVersionItem.getWorkspace().isCheckedIn()) {
        sourceContextLine = pVersionItem.getWorkspace();
      }

    } catch (VersionException e) {
      throw new RepositoryException(e);
    }

    if (this.isLoggingDebug()){
      this.logDebug(formatMsg ("mergeToWorkspace", type, vhid, pWorkspace.getName(),
          targetBranch.getName()));
    }

    // properties to leave out of the clone, keyed by item type
    Map<String, Set<String>> toExclude = new HashMap();
    Collection coll = desc.getPropertyCheckoutDependencies();

    Collection checkoutDependentPropNames = new HashSet();
    Set propNames = new HashSet(1);
    // Phase 0 leaves out the version property and every non-required checkout-dependent property,
    // so those keep the values the target already has. Phase 1 does the reverse and leaves out
    // everything except the writable, non-required checkout-dependent properties. For example,
    // with properties a, b and c where only c qualifies, phase 1 excludes a and b so only c is
    // copied. Any other phase excludes nothing.
    if (pPhase == UNOPTIMIZED_MERGE_PHASE_ONE) {

      Iterator iter = coll.iterator();
      while (iter.hasNext()) {

        VersionItemDescriptor.PropertyCheckoutDependency cd = (VersionItemDescriptor.PropertyCheckoutDependency) iter
            .next();
        GSAPropertyDescriptor prop = cd
            .getOwnedProperty();

        if (!prop.isRequired()) {
          checkoutDependentPropNames.add(prop.getName());
        }
      }

      // exclude the version property as well
      RepositoryPropertyDescriptor vp = desc.getVersionProperty();
      if (vp != null) {
        propNames.add(vp.getName());
      }
      propNames.addAll(checkoutDependentPropNames);

    } else if (pPhase == UNOPTIMIZED_MERGE_PHASE_TWO) {

      Collection checkoutDependentWritablePropNames = new HashSet();
      Iterator iter = coll.iterator();
      while (iter.hasNext()) {

        VersionItemDescriptor.PropertyCheckoutDependency cd = (VersionItemDescriptor.PropertyCheckoutDependency) iter
            .next();
        GSAPropertyDescriptor prop = cd
            .getOwnedProperty();

        if (prop.isWritable() && !prop.isRequired()) {
          checkoutDependentWritablePropNames.add(prop.getName());
        }
      }

      // Phase 1 has nothing to copy when no property qualifies, so it returns before any
      // transaction or checkout.
      if (checkoutDependentWritablePropNames.isEmpty()) {
        return;
      }

      // exclude every property except the writable checkout-dependent ones
      String[] allPropertyNames = desc.getPropertyNames();
      if (allPropertyNames == null) {
        return;
      }

      Collection list = new ArrayList(Arrays.asList(allPropertyNames));
      list.removeAll(checkoutDependentWritablePropNames);

      propNames.addAll(list);
    }

    toExclude.put(type, propNames);

    // do in context of a transaction
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    // The previous value is saved and restored in the outer finally, so a merge nested inside
    // another keeps the outer flag.
    Object previousMergeInProgress = sMergeInProgress.get();
    try {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

      // flag the merge for the duration of this call
      sMergeInProgress.set(Boolean.TRUE);
      GSAItem targetVersion = desc.getVersionItem(historyId, false,
          pWorkspace, true, false);

      Integer predecessor = null;

      // No target version exists in the workspace, so a new version id is taken after the
      // check-out lock is held.
      if (targetVersion == null) {
        // retry until the check-out lock is obtained
        boolean checkedOut = false;
        while (!checkedOut) {
          try {
            requestCheckOutLock(vhid, type);
            checkedOut = true;
          } catch (ConcurrentCheckoutException e1) {
            checkedOut = false;
          }
        }

        int ver = desc.getNextVersionId(historyId);
        String newId = desc.getVersionId(vhid, ver);

        targetVersion = (GSAItem) getWrappedRepository().createItem(newId, type);

        // A new target version records the source's version number as its predecessor. An existing
        // target keeps its own stored predecessor.
        predecessor = pVersionItem.getVersion();
      } else {

        if (pPhase == UNOPTIMIZED_MERGE_PHASE_ONE
            && isVersionEditable(targetVersion)) {

          // drop the cached editable flag so it is read again
          targetVersion.removePropertyValueFromCache((RepositoryPropertyDescriptor) desc
              .getWrappedDescriptor().getPropertyDescriptor(
                  getVersionEditableColumnName()));
        }

        if (!isVersionEditable(targetVersion)) {

          boolean checkedOut = false;
          while (!checkedOut) {
            try {
              if (pPhase == UNOPTIMIZED_MERGE_PHASE_ONE) {
                // The exclusion map is visible only for the duration of this checkout. The finally
                // block resets it so later checkouts on this thread do not reuse it.
                sIgnorePropertiesOnCheckoutClone.set(toExclude);
              }
              targetVersion = desc.getVersionItem(historyId, true, pWorkspace,
                  true, false);
              checkedOut = true;
            } catch (ConcurrentCheckoutException e1) {
              checkedOut = false;
            } finally {

              if (pPhase == UNOPTIMIZED_MERGE_PHASE_ONE) {
                sIgnorePropertiesOnCheckoutClone.set(null);
              }
            }
          }

        }

        if (targetVersion == null) {
          throw new RepositoryException(formatMsg("mergeNullTargetVersion",
              targetBranch.getName()));
        }

        predecessor = (Integer) targetVersion
            .getPropertyValue(getPredecessorColumnName());
      }

      // disable reference updates before clone op
      targetVersion.setUpdateReferencesFlag(false);

      GSAItem sourceVersion = ((RepositoryVersionItemImpl) pVersionItem)
          .getVersionItem();
      try {
        // clone the source item in the context of the source line
        WorkingContext.pushDevelopmentLine(sourceContextLine);
        mCurrentMutableDevelopmentLine.set(pWorkspace);

        // Restored rather than reset to TRUE so that any enclosing setting on this thread survives
        // the clone.
        Object previousFilterDeleted = sFilterDeleted.get();
        try {
          // deleted versions are not filtered out while cloning
          sFilterDeleted.set(Boolean.FALSE);

          // the source's properties go into the target version (cloneItem would add a second
          // item with the target's id)
          Object[] pds = sourceVersion.getItemDescriptor().getPropertyDescriptors();
          for (int i = 0; pds != null && i < pds.length; i++) {
            RepositoryPropertyDescriptor pd = (RepositoryPropertyDescriptor)pds[i];
            if (pd.isWritable() && !pd.isDerived() && !pd.isIdProperty() && pd.isPersistent()
                && !propNames.contains(pd.getName()) && !pd.getName().equals(getAssetVersionColumnName())
                && !pd.getName().equals(getHistoryIdPropertyName()))
              targetVersion.setPropertyValue(pd.getName(), sourceVersion.getPropertyValue(pd.getName()));
          }

        } finally {
          sFilterDeleted.set(previousFilterDeleted);
        }

        // The deleted state is copied from the source, so a deletion merges across as a deleted
        // version.
        Boolean isDeleted = isVersionDeleted(sourceVersion) ? Boolean.TRUE
            : Boolean.FALSE;

        // override some of the properties in the clone

        targetVersion.setPropertyValue(getWorkspaceColumnName(), pWorkspace
            .getID());

        targetVersion.setPropertyValue(getBranchColumnName(), targetBranch
            .getID());

        // The clone is placed in the target workspace and branch, marked editable, and marked as
        // not the branch head.
        targetVersion.setPropertyValue(getIsBranchHeadColumnName(),
            Boolean.FALSE);

        targetVersion.setPropertyValue(getVersionEditableColumnName(),
            Boolean.TRUE);

        targetVersion
            .setPropertyValue(getVersionDeletedColumnName(), isDeleted);

        targetVersion.setPropertyValue(getPredecessorColumnName(), predecessor);

        // Only an item created above for a missing target version is still transient. An existing
        // version is updated in place, and the line head map changes only for new items.
        if (targetVersion.isTransient()) {
          // add the new item to the repository
          try {
            getWrappedRepository().addItem(targetVersion);
          } catch (RepositoryException re) {
            Throwable se = re.getSourceException();

            // An SQLException from the insert is reported as a concurrent checkout, so callers see
            // the same exception type as a lock conflict. Any other repository failure is rethrown
            // unchanged.
            if (se instanceof SQLException) {
              if (isLoggingError()) {
                logError(se);
              }
              throw new ConcurrentCheckoutException(formatMsg(
                  "checkoutInProcess", vhid, type), se);
            } else {
              throw re;
            }
          }
          // update the line head map
          desc.addCurrentLineHead(pWorkspace, vhid, targetVersion);
        } else {
          // update the existing item
          getWrappedRepository().updateItem(targetVersion);
        }

      } finally {
        // remove the current line from the stack
        WorkingContext.popDevelopmentLine();
        mCurrentMutableDevelopmentLine.set(null);
      }
      // reenable reference updates after clone op
      targetVersion.setUpdateReferencesFlag(true);

      success = true;
    } catch (TransactionDemarcationException e) {
      throw new RepositoryException(e);
    } finally {
      try {
        sMergeInProgress.set(previousMergeInProgress);
        td.end(!success);
      } catch (TransactionDemarcationException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
    }

  } // end of method

  /**
   * returns the names of all the itemDescriptors tied to version controlled
   * types in the repository
   **/
  public List getVersionTypeNames() {
    String[] names = getItemDescriptorNames();

    if (names == null) {
      return new ArrayList(0);
    }

    List descriptors = new ArrayList(names.length);
    for (int i = 0; i < names.length; i++) {
      RepositoryItemDescriptor desc = null;

      // A failed lookup is logged and leaves desc null, so that name is left out of the result.
      try {
        desc = getItemDescriptor(names[i]);
      } catch (RepositoryException re) {
        if (isLoggingError()) {
          logError(re);
        }
      } // end of try catch block
      
      if (desc instanceof VersionItemDescriptor) {
        descriptors.add(names[i]);
      }
    }
    
    return descriptors;
  }

  /**
   * returns the names of all the itemDescriptors not tied to version controlled
   * types in the repository
   **/
  public List getNonVersionTypeNames() {
    String[] names = getItemDescriptorNames();

    if (names == null) {
      return new ArrayList(0);
    }

    List descriptors = new ArrayList(names.length);
    for (int i = 0; i < names.length; i++) {
      RepositoryItemDescriptor desc = null;

      // A failed lookup leaves desc null, and null is not a VersionItemDescriptor, so the name is
      // listed here as non-versioned.
      try {
        desc = getItemDescriptor(names[i]);
      } catch (RepositoryException re) {
        if (isLoggingError()) {
          logError(re);
        }
      } // end of try catch block

      if (!(desc instanceof VersionItemDescriptor)) {
        descriptors.add(names[i]);
      }
    }
    return descriptors;
  }

  public String generateSQL()  throws RepositoryException {
    return getWrappedRepository().generateSQL();
  } // end of method

  public List getDeployableTypeNames() {
    // The result is computed once and reused. An empty descriptor set returns a fresh empty list
    // and is not cached.
    if (mDeployableTypeNames == null) {
      String[] names = getItemDescriptorNames();

      if (names == null) {
        return new ArrayList(0);
      }

      List descriptors = new ArrayList(names.length);
      for (int i = 0; i < names.length; i++) {
        RepositoryItemDescriptor desc = null;

        try {
          desc = getItemDescriptor(names[i]);
        } catch (RepositoryException re) {
          if (isLoggingError()) {
            logError(re);
          }
        } // end of try catch block
        if (Utils.isDeployable(desc)) {
          descriptors.add(names[i]);
        }
      }
      mDeployableTypeNames = descriptors;
    }
    return mDeployableTypeNames;
  }

  
  static RepositoryVersionItem createRepositoryVersionItem(String pVHID,
      GSAItem pVersion, VersionItemDescriptor pDescriptor,
      DevelopmentLine pLine) {
    // Without an id, the history id property value is used instead. String.valueOf turns a null
    // value into the text "null".
    if (pVHID == null) {
      Object tmpId = pVersion.getPropertyValue(pDescriptor
          .getHistoryIdProperty());

      pVHID = String.valueOf(tmpId);
    }

    // The folder check comes before the content check, so a folder item always gets the folder
    // wrapper.
    if (pVersion instanceof GSAFolder) {
      return new RepositoryFolderVersionItemImpl(pVHID, pVersion, pDescriptor,
          pLine);
    } else if (pVersion instanceof GSAContentItem) {
      return new RepositoryContentVersionItemImpl(pVHID, pVersion, pDescriptor,
          pLine);
    } else {
      return new RepositoryVersionItemImpl(pVHID, pVersion, pDescriptor, pLine);
    }
  } // end of method

  static RepositoryVersionItem createRepositoryVersionItem(String pRawGSAID,
      VersionItemDescriptor pDescriptor, DevelopmentLine pLine,
      boolean pTrueItemDescriptor) {

    // The type is chosen from the wrapped descriptor, folder first and then content.
    if (pDescriptor.getWrappedDescriptor().isFolder()) {
      return new RepositoryFolderVersionItemImpl(pRawGSAID, pDescriptor, pLine,
          pTrueItemDescriptor);
    } else if (pDescriptor.getWrappedDescriptor().isContent()) {
      return new RepositoryContentVersionItemImpl(pRawGSAID, pDescriptor,
          pLine, pTrueItemDescriptor);
    } else {
      return new RepositoryVersionItemImpl(pRawGSAID, pDescriptor, pLine,
          pTrueItemDescriptor);
    }

  } // end of method

  static RepositoryWorkingVersionItem createRepositoryWorkingVersionItem(
      String pVHID, GSAItem pVersion, VersionItemDescriptor pDescriptor,
      Workspace pWorkspace) {
    if (pVHID == null) {
      Object tmpId = pVersion.getPropertyValue(pDescriptor
          .getHistoryIdProperty());

      pVHID = String.valueOf(tmpId);
    }

    // Same selection as createRepositoryVersionItem, but it builds working-version wrappers bound
    // to a workspace.
    if (pVersion instanceof GSAFolder) {
      return new RepositoryFolderWorkingVersionItemImpl(pVHID, pVersion,
          pDescriptor, pWorkspace);
    } else if (pVersion instanceof GSAContentItem) {
      return new RepositoryContentWorkingVersionItemImpl(pVHID, pVersion,
          pDescriptor, pWorkspace);
    } else {
      return new RepositoryWorkingVersionItemImpl(pVHID, pVersion, pDescriptor,
          pWorkspace);
    }
  }

  /** 
   * creates the working version item object
   * @param pRawGSAID          GSA id of item
   * @param pDescriptor        Descriptor that describes item
   * @param pWorkspace             Context in which item is checked out
   * @param pTrueItemDescriptor
   */
  static RepositoryWorkingVersionItem 
    createRepositoryWorkingVersionItem(String pRawGSAID, VersionItemDescriptor pDescriptor,
                                       Workspace pWorkspace, 
                                       boolean pTrueItemDescriptor)
  {

     
     // Folder is tested before content, so a descriptor reporting both yields a folder item. The
     // other two overloads keep the same order.
     if (pDescriptor.getWrappedDescriptor().isFolder())
       return new RepositoryFolderWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);
     else if (pDescriptor.getWrappedDescriptor().isContent())
       return new RepositoryContentWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);
     else
       return new RepositoryWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);

  }
  /** 
   * creates the working version item object
   * @param pRawGSAID          GSA id of item
   * @param pDescriptor        Descriptor that describes item
   * @param pWorkspace         Context in which item is checked out
   * @param pTrueItemDescriptor
   * @param isAdded
   * @param isDeleted
   */
  static RepositoryWorkingVersionItem
    createRepositoryWorkingVersionItem(String pRawGSAID, VersionItemDescriptor pDescriptor,
                                       Workspace pWorkspace,
                                       boolean pTrueItemDescriptor,
                                       boolean isAdded,
                                       boolean isDeleted)
  {
   // Same folder, content, plain order as the other overloads, passing the added and deleted flags
   // through.
   if (pDescriptor.getWrappedDescriptor().isFolder())
     return new RepositoryFolderWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, isAdded, isDeleted);
   else if (pDescriptor.getWrappedDescriptor().isContent())
         return new RepositoryContentWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, isAdded, isDeleted);
   else  
    return new RepositoryWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, isAdded, isDeleted);
  }
  /** 
     * creates the working version item object
     * @param pRawGSAID          GSA id of item
     * @param pDescriptor        Descriptor that describes item
     * @param pWorkspace         Context in which item is checked out
     * @param pTrueItemDescriptor
     * @param pInitialDisplayName initial display name of the item
     */
  static RepositoryWorkingVersionItem
    createRepositoryWorkingVersionItem(String pRawGSAID, VersionItemDescriptor pDescriptor,
                                       Workspace pWorkspace,
                                       boolean pTrueItemDescriptor,
                                       String pInitialDisplayName)
  {
   // Same folder, content, plain order as the other overloads, passing the initial display name
   // through.
   if (pDescriptor.getWrappedDescriptor().isFolder())
     return new RepositoryFolderWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, pInitialDisplayName);
   else if (pDescriptor.getWrappedDescriptor().isContent())
     return new RepositoryContentWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, pInitialDisplayName);
   else
     return new RepositoryWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, pInitialDisplayName);
  }

  /**
   * Returns the effective, read-only development line for the current thread, as returned by 
   *   {@link WorkingContext#getCurrentDevelopmentLine}. If no line for the current thread 
   *   could be found, returns the main line.
   *
   * @return the effective, read-only development line for the current thread.
   */
  public DevelopmentLine getCurrentDevelopmentLine() 
    throws RepositoryException
  {
    // A thread with no development line of its own falls back to the main branch. A
    // VersionException from that lookup is rethrown as a RepositoryException.
    DevelopmentLine line = WorkingContext.getCurrentDevelopmentLine();
    if (line == null) {
      try {
        return getVersionManager().getMainBranch();
      } catch (VersionException ve) {
        throw new RepositoryException(ve);
      }
    } 
    else {
      return line;
    }
  }

  /**
   * Returns the effective, mutable development line for the current thread. If no line for 
   *   the current thread could be found, returns the current, read-only development line.
   */
  public DevelopmentLine getCurrentMutableDevelopmentLine()
    throws RepositoryException
  {
    // The value is per thread. A thread that never set one gets the read-only current line
    // instead.
    if(mCurrentMutableDevelopmentLine.get() == null) {
      return getCurrentDevelopmentLine();
    }

    return (DevelopmentLine)mCurrentMutableDevelopmentLine.get();
  }
  //
  // HELPER METHODS
  //
  
  /**
   * Returns the named item descriptor if it is a versioned one, otherwise null
   *
   * @param pDescriptorName the name of the item descriptor to return
   * @return versioned item descriptor, or null
   * @throws RepositoryException if a problem occurs while getting the item descriptor
   */
  VersionItemDescriptor getVersionDescriptor(String pDescriptorName) 
    throws RepositoryException
  {
    RepositoryItemDescriptor descriptor = getItemDescriptor(pDescriptorName);
    // instanceof is false for null as well, so a null descriptor also yields null here.
    if (!(descriptor instanceof VersionItemDescriptor))
      return null;
    else
      return (VersionItemDescriptor)descriptor;
  }
  /**
   * returns all the versioned item descriptors for this repository
   * @throws RepositoryException
   */
  VersionItemDescriptor[] getVersionDescriptors() throws RepositoryException {
      String[] names = this.getItemDescriptorNames();
      // Never returns null. With no names the result is an empty array, so callers can loop
      // without a check.
      if (names == null) return new VersionItemDescriptor[0];
      List descriptors = new ArrayList(names.length);
      for (int i=0; i<names.length; i++) {
          VersionItemDescriptor vid = getVersionDescriptor(names[i]);
          if (vid != null) {
              descriptors.add(vid);
          }
      }
      // The array is sized exactly, so toArray fills it in place. It holds only the versioned
      // descriptors, in name order.
      VersionItemDescriptor[] answer = new VersionItemDescriptor[descriptors.size()];
      return (VersionItemDescriptor[]) descriptors.toArray(answer);
  }

  /**
   * Get the editable state of a repository item.
   **/
  boolean isVersionEditable(GSAItem pItem)
  {
    boolean editable = false;

    // Any value that is not a Boolean, including null, counts as not editable.
    Object tmp = pItem.getPropertyValue(getVersionEditableColumnName());
    if (tmp instanceof Boolean)
      editable = ((Boolean) tmp).booleanValue();
    
    return editable;
  }

  /**
   * Get the deleted state of a repository item.
   **/
  boolean isVersionDeleted(GSAItem pItem)
  {
    boolean deleted = false;

    // Any value that is not a Boolean, including null, counts as not deleted.
    Object tmp = pItem.getPropertyValue(getVersionDeletedColumnName());
    if (tmp instanceof Boolean)
      deleted = ((Boolean) tmp).booleanValue();
    
    return deleted;
  }

  /**
   * Filters a set of repository items, excluding any items that have been marked as
   * deleted.
   * @param pVersions a collection of versioned repository items
   * @return collection of non-deleted versioned repository items
   */
  Set filterDeletedVersions(Collection pVersions)
  {
    // Null input gives null, not an empty set.
    if (pVersions == null) {
      return null;
    }

    // Every element must be a GSAItem, or the cast throws ClassCastException. Duplicates collapse
    // and input order is lost.
    Set answer = new HashSet(pVersions.size());
    Iterator iter = pVersions.iterator();
    while(iter.hasNext()) {
      GSAItem ver = (GSAItem) iter.next();
      if (!isVersionDeleted(ver)) {
        answer.add(ver);
      }
    }
    return answer;
  }
  /**
   * Invalidates all the data related to pLine in each versioned item descriptor.
   * @param pLine the development line whose data should be invalidated
   */
  void invalidateLineData(DevelopmentLine pLine) throws RepositoryException {
      // Unlike listener registration, invalidation reaches every versioned descriptor, including
      // those with a parent descriptor.
      VersionItemDescriptor[] descs = getVersionDescriptors();
      for (int i=0; i<descs.length; i++) {
          descs[i].invalidateLineData(pLine);
      }
  }

  //
  //  message internationalization
  //
  /**
   * Get an internationalized message. Arguments can also be used in the messages.
   **/
  public static String formatMsg(String pMsgKey, Object [] pArgs)
  {
    try {
      String msg =
           ResourceUtils.getMsgResource(pMsgKey,
              "atg.adapter.version.VersionRepositoryResources", sResources, pArgs);
      return msg;
    }
    catch (MissingResourceException mre) {
      // A missing key does not throw. It returns placeholder text naming the key, e.g. "no text,
      // ERR_CODE=foo" for key "foo".
      return "no text, ERR_CODE=" + pMsgKey;
    }
  }

  /** get an internationalized message */
  public static String formatMsg(String pMsgKey, Object pArg)
  {
    // A call like formatMsg(key, null) resolves to the Object[] overload, not this one, so the
    // argument array itself is null.
    Object[] args = {pArg};
    return formatMsg(pMsgKey, args);
  }

  /** get an internationalized message */
  public static String formatMsg(String pMsgKey, Object pArg1, Object pArg2)
  {
    Object[] args = {pArg1, pArg2};
    return formatMsg(pMsgKey, args);
  }

  /** get an internationalized message */
  public static String formatMsg(String pMsgKey, Object pArg1, Object pArg2, Object pArg3)
  {
    Object[] args = {pArg1, pArg2, pArg3};
    return formatMsg(pMsgKey, args);
  }

  /** get an internationalized message */
  public static String formatMsg(String pMsgKey, Object pArg1, Object pArg2, Object pArg3, Object pArg4)
  {
    Object[] args = {pArg1, pArg2, pArg3, pArg4};
    return formatMsg(pMsgKey, args);
  }

  /**
   * Make sure that all of our wrapper objects listen to changes in the wrapped
   * repositories
   **/
   public void addWrapperListeners()
     throws RepositoryException
   {
     // Clear existing registrations first, so calling this again never adds a descriptor to the
     // same listener list twice.
     removeWrapperListeners();

     VersionItemDescriptor[] descriptors = getVersionDescriptors();
     for (int i=0; i<descriptors.length; i++) {
       // Only descriptors with no parent descriptor are registered. removeWrapperListeners uses
       // the same test, so the two stay symmetric.
       if (descriptors[i].getParentDescriptor() == null) {
         GSAItemDescriptor wrapped = descriptors[i].getWrappedDescriptor();
         wrapped.addPropertiesChangedListener(descriptors[i]);
       }
     }
   }

   /**
    * Remove our wrapper listeners
    **/
   public void removeWrapperListeners()
     throws RepositoryException
   {
     VersionItemDescriptor[] descriptors = getVersionDescriptors();
     for (int i = 0; i < descriptors.length; i++) {
       if (descriptors[i].getParentDescriptor() == null) {
         GSAItemDescriptor wrapped = descriptors[i].getWrappedDescriptor();
         List listeners = wrapped.getPropertiesChangedListeners();
         // The listener list may be null, and removal is attempted only for a descriptor that is
         // actually registered.
         if (listeners != null && listeners.contains(descriptors[i])) {
           wrapped.removePropertiesChangedListener(descriptors[i]);
         }
       }
     }
   }

}
