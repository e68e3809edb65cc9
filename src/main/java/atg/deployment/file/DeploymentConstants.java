package atg.deployment.file;

/**
 * This interface contains constants that are useful to all implementers
 * of deployment protocol and clients.
 */
public interface DeploymentConstants {

  static final String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/DeploymentConstants.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------------
  // 
  // DEPLOYMENT FILE OPERATION CONSTANTS
  //
  //--------------------------------------------------------------------
  
  public static final int DEPLOYMENT_FILE_OP_ADD = 100;
  /**
   * File operation codes step by 100, starting with ADD at 100. Each code must stay distinct.
   */
  public static final int DEPLOYMENT_FILE_OP_UPDATE = 200;
  public static final int DEPLOYMENT_FILE_OP_DELETE = 300;
  /**
   * CHECKSUM compares a file against its checksum rather than changing it.
   */
  public static final int DEPLOYMENT_FILE_OP_CHECKSUM = 400;

  
  //--------------------------------------------------------------------
  // 
  // DEPLOYMENT ERROR LEVEL CONSTANTS
  //
  //--------------------------------------------------------------------
  
  /** Informative Message */
  public static final int ERROR_LEVEL_INFO = 1;

  /** Errors and conditions that should be communicated to the administrator in a development or test environment */
  public static final int ERROR_LEVEL_DEBUG = 2;

  /** Warning Level Errors and conditions that generally do not block bringing a live application up */
  public static final int ERROR_LEVEL_WARNING = 3;

  /** Command Error Level Errors and conditions that do block bringing a live application up */
  public static final int ERROR_LEVEL_COMMAND_ERROR = 4;

  /** 
   * Connection Error Level Errors and conditions that do block bringing a live application up
   * and it implies the connection is now broken and something needs to change to get
   * the file deployment working again.
   */
  public static final int ERROR_LEVEL_CONNECTION_ERROR = 5;

  /** 
   * Same as ERROR_LEVEL_CONNECTION_ERROR.
   */
  public static final int ERROR_LEVEL_DEPLOYMENT_ERROR = 5;
  //--------------------------------------------------------------------
  // 
  // Component operation constants
  //
  //--------------------------------------------------------------------
  
  public static final String COMPONENT_OP_START_DEPLOYMENT = "startDeployment";
  /**
   * These strings are the operation names passed to componentOperation. Changing one changes the
   * text that sender and receiver must agree on.
   */
  public static final String COMPONENT_OP_CHECK_SWITCHABLE_VFS = "checkSwitchableVFS";
  public static final String COMPONENT_OP_DELETE_ALL_IN_VFS = "deleteAllInVFS";
  public static final String COMPONENT_OP_DELETE_UNTOUCHED_IN_VFS = "deleteUntouchedInVFS";
  public static final String COMPONENT_OP_COPY_LIVE_TO_STAGING = "copyLiveToStaging";
  public static final String COMPONENT_OP_CLEANUP_COMPONENT = "cleanupComponent";
  public static final String COMPONENT_OP_CLEANUP_DEPLOYMENT = "cleanupDeployment";
  /**
   * This and the next two match the Switchable method names prepareSwitch, revertPrepareSwitch and
   * performSwitch.
   */
  public static final String COMPONENT_OP_PREPARE_SWITCH = "prepareSwitch";
  public static final String COMPONENT_OP_REVERT_PREPARE_SWITCH = "revertPrepareSwitch";
  public static final String COMPONENT_OP_PERFORM_SWITCH = "performSwitch";
  public static final String COMPONENT_OP_UPDATE_LISTENERS = "updateListeners";

}
