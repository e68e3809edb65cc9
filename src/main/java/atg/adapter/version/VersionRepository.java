package atg.adapter.version;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSARepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import java.util.ArrayList;
import java.util.ResourceBundle;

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

} /* class VersionRepository */
