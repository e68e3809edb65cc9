/*
 * Gathers the constants shared across the version manager into one interface: the default branch
 * name and first version number, selector codes for find methods, repository item type and
 * property names, and a long run of message keys. The interface declares no methods, so it carries
 * no behavior. Every field is implicitly public, static and final, and a class that implements the
 * interface can use the fields without a prefix. The message keys carry an ERR_ or MSG_ prefix and
 * are grouped loosely by the operation named in the key.
 */
package atg.versionmanager;

/**
 * Constants used by the Version Manager.
 */
public interface Constants {
	/**
	 * A static final String initialized from a literal is a constant expression in Java, so each
	 * class that reads this field, or any other field here, holds its own copy of the value. After
	 * a value changes, every class that uses it must be rebuilt to pick up the new text.
	 */
	public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/Constants.java#2 $$Change: 651448 $";
	/** default branch name */
	public static final String MAIN_BRANCH_NAME = "main";  

	/** 
	 * the initial version number
	 */
	public static final String INITIAL_VERSION = "1";
	
	/** 
	 * used to indicate for some VFS find methods that we want to return all the items 
	 */
	public static final int ALL = 0;

	/** 
	 * used to indicate for some VFS find methods that we want the repository assets 
	 */
	public static final int REPOSITORY_ASSETS = 1;

	/** 
	 * used for some VFS find methods to indicate that we only want file assets 
	 */
	public static final int FILE_ASSETS = 2;

	/** 
	 * The repository item type name for development lines. 
	 */
	public static final String LINE_TYPE_NAME = "developmentLine";

	/** 
	 * The repository item type name for branches. 
	 */
	public static final String BRANCH_TYPE_NAME = "branch";

	/** 
	 * The repository item type name for snapshots. 
	 */
	public static final String SNAPSHOT_TYPE_NAME = "snapshot";

	/** 
	 * The repository item type name for workspaces. 
	 */
	public static final String WORKSPACE_TYPE_NAME = "workspace";

	/** 
	 * The repository item type name for AssetLock entries. 
	 */
	public static final String ASSET_LOCK_TYPE_NAME = "assetLock"; 

	/** 
	 * The development line name property. 
	 */
	public static final String NAME_PROPERTY = "name";

	/** 
	 * The development line parent property.
	 */
	public static final String PARENT_PROPERTY = "parent";  
	
	/** 
   * The development line date created property.
   */
  public static final String DATE_CREATED_PROPERTY = "dateCreated";
	
	/** 
	 * The checked in property for workspaces. 
	 */    
	public static final String CHECKED_IN_PROPERTY = "checkedIn";  

	/** 
	 * The user ID property. 
	 */
	public static final String USERID_PROPERTY = "userid";  

	/** 
	 * The check-in time property. 
	 */
	public static final String CHECKIN_TIME_PROPERTY = "checkinTime";

	/** 
	 * The comment property.
	 */
	public static final String COMMENT_PROPERTY = "comment";

	/** 
	 * The locked property. 
	 */
	public static final String IS_LOCKED_PROPERTY = "isLocked";  

	/** 
	 * The editable property.
	 */
	public static final String IS_EDITABLE_PROPERTY = "isEditable";

	/**
	 * The repository this item comes from.
	 */
	public static final String REPOSITORY_PROPERTY = "repositoryName";

	/**
	 * The repository item descriptor type in the repository.
	 */
	public static final String DESCRIPTOR_PROPERTY = "descriptorName";  

	/**
	 * The id of the repository item.
	 */
	public static final String REPOSITORY_ID_PROPERTY = "repositoryId";  

	/**
	 * Unlike the property names above, this one has no comment. Its string is the same word as
	 * WORKSPACE_TYPE_NAME, but the two are separate constants, so changing one leaves the other as
	 * it is.
	 */
	public static final String WORKSPACE_PROPERTY = "workspace";
	
	/** Message IDs (resource keys) **/
	public static final String ERR_DEV_LINE_IS_NULL                     = "ERR_DEV_LINE_IS_NULL";
	/**
	 * For most keys from here on, the string repeats the field name. The string, not the field
	 * name, is the resource key, so a renamed field can keep its old value, but an edited value
	 * must be matched in the resource entries it refers to.
	 */
	public static final String ERR_REPOSITORY_METHOD_FAILED              = "ERR_REPOSITORY_METHOD_FAILED";
	public static final String ERR_NAME_NOT_NULL                        = "ERR_NAME_NOT_NULL";
	public static final String ERR_REP_NOT_IN_VM                        = "ERR_REP_NOT_IN_VM";
	/**
	 * Snapshot-removal keys are spread through the file, here and with MSG_REMOVE_SNAPSHOT,
	 * MSG_REMOVE_SNAPSHOT_REP and ERR_REMOVE_SNAPSHOT_USED_BY_BRANCH further down. Search by
	 * substring when changing that message set.
	 */
	public static final String ERR_REMOVE_SNAPSHOT_FAILED               = "ERR_REMOVE_SNAPSHOT_FAILED";
	public static final String ERR_NULL_GSR                             = "ERR_NULL_GSR";
   public static final String ERR_VM_IS_MISCONFIGURED                  = "ERR_VM_IS_MISCONFIGURED";
   public static final String ERR_VM_SECURED_REPOSITORY_MISCONFIGURED  = "ERR_VM_SECURED_REPOSITORY_MISCONFIGURED";
   public static final String ERR_DUPLICATE_REPOSITORY                 = "ERR_DUPLICATE_REPOSITORY";
	public static final String ERR_VERMAN_START_FAILURE                 = "ERR_VERMAN_START_FAILURE";
	/**
	 * The modifier order final static means the same as static final, and in an interface all
	 * three modifiers are implied anyway. The field behaves exactly like its neighbours.
	 */
	public final static String ERR_INVALID_VR_PROP                      = "ERR_INVALID_VR_PROP";
	public static final String ERR_SET_VM_UNSUPPORTED                   = "ERR_SET_VM_UNSUPPORTED";
	public static final String ERR_URI_WRONG_VM                         = "ERR_URI_WRONG_VM";
	public static final String ERR_NOT_REPOSITORY                       = "ERR_NOT_REPOSITORY";
  public static final String ERR_FIRE_VER_EVENT                       = "ERR_FIRE_VER_EVENT_SEND";
  public static final String ERR_FIRE_VER_EVENT_SEND                  = "ERR_FIRE_VER_EVENT_SEND";

  
	/**
	 * The URI keys are split across the file: these two sit here, while ERR_URI_WRONG_VM and
	 * ERR_URI_NULL_VFS_NAME sit elsewhere. Each is its own key with its own text.
	 */
	public static final String ERR_UNABLE_TO_RESOLVE                    = "ERR_UNABLE_TO_RESOLVE";
	public static final String ERR_CREATE_URI_FAILED                    = "ERR_CREATE_URI_FAILED";


	/**
	 * Two separate keys cover refusing to remove a branch, one named for the main branch and one
	 * for child lines. The main branch's name is the MAIN_BRANCH_NAME value declared above.
	 */
	public static final String ERR_REMOVE_BRANCH_IS_MAIN                = "ERR_REMOVE_BRANCH_IS_MAIN";
	public static final String ERR_REMOVE_BRANCH_CHILDREN               = "ERR_REMOVE_BRANCH_CHILDREN";
	public static final String ERR_PURGE_FAILED                         = "ERR_PURGE_FAILED";

	/**
	 * This key stands apart from ERR_REMOVE_SNAPSHOT_FAILED, so a snapshot refused because a
	 * branch uses it can report a different text from a general removal failure.
	 */
	public static final String ERR_REMOVE_SNAPSHOT_USED_BY_BRANCH       = "ERR_REMOVE_SNAPSHOT_USED_BY_BRANCH";

	/**
	 * Each plain revert key has a _SINGULAR twin with its own string. That gives two separate
	 * message texts per case. Which one applies is not decided in this interface.
	 */
	public static final String ERR_CANNOT_REVERT_REQUIRED_BY_OTHER_ACTIVE_ASSETS = "ERR_CANNOT_REVERT_REQUIRED_BY_OTHER_ACTIVE_ASSETS";
	public static final String ERR_CANNOT_REVERT_REQUIRED_BY_OTHER_ACTIVE_ASSETS_SINGULAR = "ERR_CANNOT_REVERT_REQUIRED_BY_OTHER_ACTIVE_ASSETS_SINGULAR";
	public static final String ERR_CANNOT_REVERT_DELETE_REQUIRED        = "ERR_CANNOT_REVERT_DELETE_REQUIRED";
	public static final String ERR_CANNOT_REVERT_DELETE_REQUIRED_SINGULAR = "ERR_CANNOT_REVERT_DELETE_REQUIRED_SINGULAR";


	/**
	 * The count keys and the branch-creation key are plain strings like the rest. Nothing here
	 * ties them to the count methods of DevelopmentLine.
	 */
	public static final String ERR_COUNT_ALL_ASSET_VERSIONS				= "ERR_COUNT_ALL_ASSET_VERSIONS";
	public static final String ERR_COUNT_ALL_ASSETS                     = "ERR_COUNT_ALL_ASSETS";
	public static final String ERR_CREATE_BRANCH                        = "ERR_CREATE_BRANCH";



	/**
	 * MSG_ keys share the key scheme of the ERR_ keys. Only the prefix marks the difference, and
	 * nothing in the interface enforces it.
	 */
	public static final String MSG_REMOVE_SNAPSHOT                      = "MSG_REMOVE_SNAPSHOT";
	public static final String MSG_REMOVE_SNAPSHOT_REP                  = "MSG_REMOVE_SNAPSHOT_REP";
	public static final String MSG_VFS_WITH_ITEM_DESC                   = "MSG_VFS_WITH_ITEM_DESC";
	public static final String MSG_INITIALIZING_MAIN                    ="MSG_INITIALIZING_MAIN";
	public static final String MSG_GET_VVFS                             = "MSG_GET_VVFS";
	public static final String MSG_VFS_NOT_FOUND_FOR_TYPE               = "MSG_VFS_NOT_FOUND_FOR_TYPE";


	/**
	 * This group mixes MSG_ and ERR_ keys. The prefix, not the position in the file, tells which
	 * kind a key is.
	 */
	public static final String MSG_REMOVE_WORKSPACE                     = "MSG_REMOVE_WORKSPACE";
	public static final String MSG_REMOVE_BRANCH                        = "MSG_REMOVE_BRANCH";
	public static final String MSG_PURGE_BRANCH                         = "MSG_PURGE_BRANCH";
	public static final String MSG_NEED_SECURE_VERSION_REP              = "MSG_NEED_SECURE_VERSION_REP";
	public static final String ERR_GETVERSION_FAILED                    = "ERR_GETVERSION_FAILED";
	public static final String ERR_TRANSACTION_FAILED                   = "ERR_TRANSACTION_FAILED";
	public static final String ERR_CANNOT_REVERT_FOLDER_NOT_EMPTY       = "ERR_CANNOT_REVERT_FOLDER_NOT_EMPTY";
	public static final String ERR_GETREPOSITORYITEM_FAILED             = "ERR_GETREPOSITORYITEM_FAILED";
	public static final String ERR_ALREADY_CHECKED_IN                   = "ERR_ALREADY_CHECKED_IN";
  /**
   * ERR_UNABLE_TO_DELETE_CHECKED_IN and ERR_UNABLE_TO_DELETE_NOT_EMPTY name two distinct refusals,
   * so each can carry its own wording.
   */
  public static final String ERR_UNABLE_TO_DELETE_CHECKED_IN          = "ERR_UNABLE_TO_DELETE_CHECKED_IN";
  public static final String ERR_UNABLE_TO_DELETE_NOT_EMPTY           = "ERR_UNABLE_TO_DELETE_NOT_EMPTY";
	public static final String ERR_GETWORKSPACE_FAILED                  = "ERR_GETWORKSPACE_FAILED";

	public static final String MSG_GET_ASSETS                           = "MSG_GET_ASSETS";
	public static final String MSG_URI_IS_DEVLINE                       = "MSG_URI_IS_DEVLINE";
	public static final String MSG_URI_IS_REPITEM                       = "MSG_URI_IS_REPITEM";
	public static final String MSG_URI_IS_FILE                          = "MSG_URI_IS_FILE";
	public static final String MSG_PROCESSING_VFS                       = "MSG_PROCESSING_VFS";
	public static final String MSG_PROCESSING_DESCRIPTOR                = "MSG_PROCESSING_DESCRIPTOR";
	public static final String MSG_ITEM_PATH                            = "MSG_ITEM_PATH";
	public static final String MSG_CREATED_FILE                         = "MSG_CREATED_FILE";
	public static final String MSG_CREATED_ASSET                        = "MSG_CREATED_ASSET";

	/**
	 * The MSG_GET_ series below shares one prefix but holds distinct strings. Two fields with
	 * equal strings would resolve to the same text, so a new key needs a value not used elsewhere
	 * in this interface.
	 */
	public static final String ERR_URI_NULL_VFS_NAME                    = "ERR_URI_NULL_VFS_NAME";
	public static final String MSG_GET_ASSET_BY_URI                     = "MSG_GET_ASSET_BY_URI";
	public static final String MSG_GET_ASSET_VERSION                    = "MSG_GET_ASSET_VERSION";
	public static final String MSG_GET_ASSETS_BY_TYPE                   = "MSG_GET_ASSETS_BY_TYPE";
	public static final String MSG_GET_CURR_ASSET_VERSIONS              = "MSG_GET_CURR_ASSET_VERSIONS";
	public static final String MSG_GET_ALL_ASSET_VERSIONS               = "MSG_GET_ALL_ASSET_VERSIONS";
	public static final String MSG_GET_DEL_ASSET_VERSIONS               = "MSG_GET_DEL_ASSET_VERSIONS";
	public static final String MSG_GET_GENERAL_CASE                     = "MSG_GET_GENERAL_CASE";
	public static final String MSG_GET_REP_LOOP                         = "MSG_GET_REP_LOOP";
	public static final String MSG_GET_FOUND_ITEM                       = "MSG_GET_FOUND_ITEM";
	public static final String MSG_GET_ASSET_VERSION_CREATED            = "MSG_GET_ASSET_VERSION_CREATED";
	public static final String MSG_GET_VFS_LOOP                         = "MSG_GET_VFS_LOOP";
	public static final String MSG_GET_PROCESS_VFS                      = "MSG_GET_PROCESS_VFS";

	/**
	 * The workspace-creation keys cover a missing parent line, a name already in use and a general
	 * failure, each as a separate string.
	 */
	public static final String MSG_CREATE_WORKSPACE                     = "MSG_CREATE_WORKSPACE";
	public static final String ERR_NULL_PARENT_LINE                     = "ERR_NULL_PARENT_LINE";
	public static final String ERR_WORKSPACE_EXISTS                     = "ERR_WORKSPACE_EXISTS";
	public static final String ERR_CREATE_WORKSPACE_FAILED              = "ERR_CREATE_WORKSPACE_FAILED";

	public static final String MSG_GET_ITEM                             = "MSG_GET_ITEM";
	public static final String MSG_GET_VER_REP                          = "MSG_GET_VER_REP";
	public static final String MSG_GET_ITEM_SUCCESS                     = "MSG_GET_ITEM_SUCCESS";

	public static final String MSG_GET_FILE                             = "MSG_GET_FILE";
	public static final String MSG_GET_FILE_SUCCESS                     = "MSG_GET_FILE_SUCCESS";
	public static final String MSG_FILE_DELETED                         = "MSG_FILE_DELETED";
	public static final String MSG_LINE_HEAD_VER                        = "MSG_LINE_HEAD_VER";
	public static final String MSG_NO_REPOSITORY                        = "MSG_NO_REPOSITORY";

	/**
	 * These three keys name failures in fetching an item, fetching a virtual file, and an item
	 * that is not content. Each keeps its own text.
	 */
	public static final String ERR_GET_ITEM_FAILED                      = "ERR_GET_ITEM_FAILED";
	public static final String ERR_GET_VIRTUAL_FILE_FAILED              = "ERR_GET_VIRTUAL_FILE_FAILED";
	public static final String ERR_ITEM_NOT_CONTENT                     = "ERR_ITEM_NOT_CONTENT";

	public static final String ERR_GET_WORKING_ON_CHECKED_IN            = "ERR_GET_WORKING_ON_CHECKED_IN"; 

	/**
	 * This key has no column alignment with its neighbours. Spacing inside the declaration has no
	 * effect on the value.
	 */
	public static final String ERR_GET_WV_FAILED = "ERR_GET_WV_FAILED";

	public static final String MSG_FOUND_VERSION                        = "MSG_FOUND_VERSION";
	public static final String MSG_WORKING_VERSION_HISTORY              = "MSG_WORKING_VERSION_HISTORY";
	public static final String ERR_NULL_BRANCH                          = "ERR_NULL_BRANCH";
	public static final String ERR_VERSION_NOT_IN_CODELINE              = "ERR_VERSION_NOT_IN_CODELINE";

	/**
	 * The branch keys mirror the snapshot keys at the end of the file: a null ID, an existing
	 * entry, a parent problem and a failure. A change to one set may call for the same change to
	 * the other.
	 */
	public static final String ERR_NULL_BRANCH_ID                       = "ERR_NULL_BRANCH_ID";
	public static final String ERR_NULL_PARENT_BRANCH                   = "ERR_NULL_PARENT_BRANCH";
	public static final String ERR_BRANCH_EXISTS                        = "ERR_BRANCH_EXISTS";
	public static final String ERR_REMOVE_BRANCH                        = "ERR_REMOVE_BRANCH";

	public static final String MSG_GET_LINE                             = "MSG_GET_LINE";
	public static final String MSG_GET_LINE_BY_NAME                     = "MSG_GET_LINE_BY_NAME";
	public static final String MSG_GET_LINE_WRAPPER                     = "MSG_GET_LINE_WRAPPER";
	public static final String MSG_CREATE_LINE_WRAPPER_TYPE             = "MSG_CREATE_LINE_WRAPPER_TYPE";

	/**
	 * Two of these keys name rules for the parent of a new line: a workspace cannot be the parent,
	 * and a snapshot cannot come from another snapshot. The interface holds only the keys for
	 * these rules, not the checks.
	 */
	public static final String ERR_CREATE_LINE_WORKSPACE_CANNOT_BE_PARENT = "ERR_CREATE_LINE_WORKSPACE_CANNOT_BE_PARENT";
	public static final String ERR_CREATE_LINE_SNAPSHOT_FROM_ANOTHER_SNAPSHOT_NOT_ALLOWED = "ERR_CREATE_LINE_SNAPSHOT_FROM_ANOTHER_SNAPSHOT_NOT_ALLOWED";
	public static final String ERR_CREATE_LINE_NULL_NAME                = "ERR_CREATE_LINE_NULL_NAME";
	public static final String ERR_CREATE_LINE                          = "ERR_CREATE_LINE";
	public static final String ERR_CREATE_LINE_WRAPPER                  = "ERR_CREATE_LINE_WRAPPER";
	public static final String ERR_CREATE_LINE_WRAPPER_INVALID_TYPE     = "ERR_CREATE_LINE_WRAPPER_INVALID_TYPE";


	/**
	 * The ERR_ and MSG_ forms of CANNOT_USE_OPTIMIZED_REPLICATION have different strings, so each
	 * can carry its own text under the same topic.
	 */
	public static final String ERR_MERGE_SAME_BRANCH = "ERR_MERGE_SAME_BRANCH";
	public static final String ERR_MERGE_FAILED = "ERR_MERGE_FAILED";
	public static final String ERR_CANNOT_USE_OPTIMIZED_REPLICATION = "ERR_CANNOT_USE_OPTIMIZED_REPLICATION";
	public static final String MSG_CANNOT_USE_OPTIMIZED_REPLICATION = "MSG_CANNOT_USE_OPTIMIZED_REPLICATION";

	/**
	 * The revert keys cover mismatched branches, a general failure and an open workspace.
	 * MSG_MERGE_COMMENT and MSG_REVERT_COMMENT are separate keys for the merge and revert paths.
	 */
	public static final String ERR_REVERT_BRANCHES_MISMATCH = "ERR_REVERT_BRANCHES_MISMATCH";
	public static final String ERR_REVERT_FAILED = "ERR_REVERT_FAILED";
	public static final String ERR_REVERT_OPEN_WORKSPACE = "ERR_REVERT_OPEN_WORKSPACE";
	public static final String MSG_REVERT_TO_WS = "MSG_REVERT_TO_WS";
	public static final String MSG_MERGE_COMMENT = "MSG_MERGE_COMMENT";
	public static final String MSG_REVERT_COMMENT = "MSG_REVERT_COMMENT";

	public static final String ERR_VERSION_MISMATCH = "ERR_VERSION_MISMATCH";

	/**
	 * ERR_ALREADY_LOCKED here and ERR_WORKSPACE_ALREADY_LOCKED below are distinct keys, one
	 * without and one with WORKSPACE in its name, so the two lock cases can be worded apart.
	 */
	public static final String ERR_ALREADY_LOCKED = "ERR_ALREADY_LOCKED";
	public static final String ERR_CHECKOUT_WORKSPACE_NOT_EDITABLE = "ERR_CHECKOUT_WORKSPACE_NOT_EDITABLE";
	public static final String ERR_CANT_GET_LOCK = "ERR_CANT_GET_LOCK";
	public static final String ERR_CANT_GET_ASSET_EDIT_LOCK = "ERR_CANT_GET_ASSET_EDIT_LOCK";
	public static final String ERR_WS_REVERT_FAILED = "ERR_WS_REVERT_FAILED";
	public static final String ERR_CHECKIN_FAILED = "ERR_CHECKIN_FAILED";
	public static final String ERR_DELETE_WORKSPACE_FAILED = "ERR_DELETE_WORKSPACE_FAILED";
	public static final String ERR_SET_COMMENT = "ERR_SET_COMMENT";
	/**
	 * Four ERR_ADD_ASSET_ keys cover adding to a checked-in workspace, to one that is not
	 * editable, to a different workspace, and with no working version. Each is a separate string.
	 */
	public static final String ERR_ADD_ASSET_WS_CHECKED_IN = "ERR_ADD_ASSET_WS_CHECKED_IN";
	public static final String ERR_ADD_ASSET_WORKSPACE_NOT_EDITABLE = "ERR_ADD_ASSET_WORKSPACE_NOT_EDITABLE";
	public static final String ERR_ADD_ASSET_WS_DIFFERENT = "ERR_ADD_ASSET_WS_DIFFERENT";
	public static final String ERR_ADD_ASSET_NO_WORKING = "ERR_ADD_ASSET_NO_WORKING";
	public static final String ERR_UNLOCK_FAILED = "ERR_UNLOCK_FAILED";
	/**
	 * The lock-all and unlock-all keys come in matching pairs here and in the MSG_LOCK_ALL_ASSETS
	 * and MSG_UNLOCK_ALL_ASSETS keys below. Renaming one side of a pair does not rename the other.
	 */
	public static final String ERR_LOCK_ALL_CHECKED_IN = "ERR_LOCK_ALL_CHECKED_IN";
	public static final String ERR_UNLOCK_ALL_CHECKED_IN = "ERR_UNLOCK_ALL_CHECKED_IN";

	public static final String ERR_WORKSPACE_ALREADY_LOCKED   = "ERR_WORKSPACE_ALREADY_LOCKED";

	/**
	 * The working-version keys stand apart from ERR_GET_WV_FAILED above. The names differ in form,
	 * so searching for one will not find the other.
	 */
	public static final String MSG_GET_WORKING_VERSION = "MSG_GET_WORKING_VERSION";
	public static final String MSG_GET_WORKING_VERSIONS_STATUS = "MSG_GET_WORKING_VERSIONS_STATUS";
	
	public static final String MSG_LOCK_ALL_ASSETS = "MSG_LOCK_ALL_ASSETS";
	public static final String MSG_UNLOCK_ALL_ASSETS = "MSG_UNLOCK_ALL_ASSETS";
	public static final String MSG_CHECKIN_ALL = "MSG_CHECKIN_ALL";

	/**
	 * ERR_WORKSPACE_NOT_CHECKED_IN is the counterpart by name of ERR_ALREADY_CHECKED_IN further
	 * up. The two are independent strings.
	 */
	public static final String ERR_WORKSPACE_NOT_CHECKED_IN = "ERR_WORKSPACE_NOT_CHECKED_IN";
	public static final String ERR_RESET_FAILED = "ERR_RESET_FAILED";
	public static final String MSG_SET_DELETED = "MSG_SET_DELETED";
	public static final String MSG_PARENT_VER = "MSG_PARENT_VER";
	public static final String MSG_HEAD_VER = "MSG_HEAD_VER";

	/**
	 * The snapshot-diff keys begin here and run through MSG_TYPE_NOT_IN_VFS.
	 * ERR_DIFF_BRANCHES_NOT_EQUAL is the one error in the group named for a branch comparison.
	 */
	public static final String ERR_SNAPSHOT_DIFF_FAILED                 = "ERR_SNAPSHOT_DIFF_FAILED";
	public static final String ERR_NOT_VFS_ITEM                         = "ERR_NOT_VFS_ITEM";
	public static final String ERR_GET_VERSION                          = "ERR_GET_VERSION";
	public static final String ERR_DIFF_BRANCHES_NOT_EQUAL              = "ERR_DIFF_BRANCHES_NOT_EQUAL";
	public static final String MSG_CREATE_SNAPSHOT_DIFF                 = "MSG_CREATE_SNAPSHOT_DIFF";

	public static final String MSG_CREATE_SSDIFF_TYPE                   = "MSG_CREATE_SSDIFF_TYPE";
	public static final String MSG_CREATE_SSDIFF_NONE                   = "MSG_CREATE_SSDIFF_NONE";
	public static final String MSG_CREATE_SSDIFF_FOUND                  = "MSG_CREATE_SSDIFF_FOUND";
	public static final String MSG_CREATE_SSDIFF_COUNT                  = "MSG_CREATE_SSDIFF_COUNT";
	/**
	 * Three parallel keys, for added, deleted and changed, name each kind of difference. A new
	 * kind would need its own key beside them.
	 */
	public static final String MSG_DIFF_ADDED                           = "MSG_DIFF_ADDED";
	public static final String MSG_DIFF_DELETED                         = "MSG_DIFF_DELETED";
	public static final String MSG_DIFF_CHANGED                         = "MSG_DIFF_CHANGED";
	public static final String MSG_CREATE_SSDIFF_NO_TYPE                = "MSG_CREATE_SSDIFF_NO_TYPE";
	public static final String MSG_PROCESSING_VFS_ITEM                  = "MSG_PROCESSING_VFS_ITEM";
	public static final String MSG_FILE_ITEM_NOT_VER                    = "MSG_FILE_ITEM_NOT_VER";
	public static final String MSG_CREATE_ASSET_VERSION                 = "MSG_CREATE_ASSET_VERSION";
	public static final String MSG_TYPE_NOT_IN_VFS                      = "MSG_TYPE_NOT_IN_VFS";

	/**
	 * The snapshot-creation keys follow the branch pattern, with
	 * ERR_CREATE_SNAPSHOT_PARENT_NOT_BRANCH as the one key named for a parent that is not a
	 * branch.
	 */
	public static final String ERR_NULL_SNAPSHOT_ID                     = "ERR_NULL_SNAPSHOT_ID";
	public static final String ERR_SNAPSHOT_EXISTS                      = "ERR_SNAPSHOT_EXISTS";
	public static final String ERR_CREATE_SNAPSHOT_PARENT_NOT_BRANCH    = "ERR_CREATE_SNAPSHOT_PARENT_NOT_BRANCH";
	public static final String ERR_CREATE_SNAPSHOT                      = "ERR_CREATE_SNAPSHOT";
  
}
