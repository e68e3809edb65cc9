package atg.deployment.loader;

import atg.deployment.DeploymentConstants;

/** Constants class. **/

public interface Constants extends DeploymentConstants
{


  //-------------------------------------
  /** Class version string. **/

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/loader/Constants.java#2 $$Change: 651448 $";

  //-------------------------------------

  static final String DEPLOYMENT_PROTOCOL_VERSION   = "6.1.0";


  //-------------------------------------
  //  Principal options

  /** Constant for agent principal ALL  **/
  static final String TOPOLOGY_AGENT_PRINCIPAL_ALL  = "ALL" ;
  
  /** Constant for agent principal REPOSITORY **/
  static final String TOPOLOGY_AGENT_PRINCIPAL_REPOSITORY  = "REPOSITORY" ;

  /** Constant for agent principal VFS **/
  static final String TOPOLOGY_AGENT_PRINCIPAL_VFS  = "VFS" ;

  /** Constant for agent principal NONE **/
  static final String TOPOLOGY_AGENT_PRINCIPAL_NONE  = "NONE" ;



  //-------------------------------------
  //  Transport options

  /** Constant for RMI transport **/
  static final String TOPOLOGY_TRANSPORT_RMI  = "RMI" ;

  /** Constant for JNDI transport **/
  static final String TOPOLOGY_TRANSPORT_JNDI  = "JNDI" ;





  //-------------------------------------
  //  Property names -- sent to and from the target

  /** Property name for the protocol version **/
  static final String DPLY_CMD_PROTOCOL_VERSION	= "DPLY_CMD_PROTOCOL_VERSION" ;

  /** Property name for the server name **/
  static final String DPLY_CMD_SERVER_NAME = "DPLY_CMD_SERVER_NAME" ;

  /** Property name for the deployment command **/
  static final String DPLY_CMD_COMMAND = "DPLY_CMD_COMMAND" ;

  /** Property name for the Originating users ID **/
  static final String DPLY_CMD_USER_ID = "DPLY_CMD_USER_ID" ;

  /** Property name for the command's deployment ID **/
  static final String DPLY_CMD_DEPLOYMENT_ID = "DPLY_CMD_DEPLOYMENT_ID" ;

  /** Property name for recovering or non-recovering commands **/
  static final String DPLY_CMD_RECOVERING = "DPLY_CMD_RECOVERING" ;

  /** Property name for the deployment type **/
  static final String DPLY_CMD_TYPE	= "DPLY_CMD_TYPE" ;

  /** Property name for the deployment mode **/
  static final String DPLY_CMD_MODE = "DPLY_CMD_MODE" ;

  /** Property name for the deployment edition name **/
  static final String DPLY_CMD_EDITION = "DPLY_CMD_EDITION" ;

  /** Property name for the deployment scheduled flag **/
  static final String DPLY_CMD_SCHEDULED = "DPLY_CMD_SCHEDULED" ;

  /** Property name for the resume flag **/
  static final String DPLY_CMD_RESUME = "DPLY_CMD_RESUME" ;

  /** Property name for the Rollback flag **/
  static final String DPLY_CMD_ROLLBACK = "DPLY_CMD_ROLLBACK" ;

  /** Property name for number of resources per component tx **/
  static final String DPLY_CMD_TX_SIZE = "DPLY_CMD_TX_SIZE" ;

  /** 
   * Property name for the principal: ALL, REPOSITORY, VFS, or
   * NONE
   */
  static final String DPLY_CMD_PRINCIPAL = "DPLY_CMD_PRINCIPAL" ;

  /** Asset to exclude from loading.  Ends with a space as a prefix for an index **/
  final static String DPLY_CMD_EXCLUDE_ASSET = "DPLY_CMD_EXCLUDE_ASSET " ;

  /** Asset to include in loading.  Ends with a space as a prefix for an index **/
  final static String DPLY_CMD_INCLUDE_ASSET = "DPLY_CMD_INCLUDE_ASSET " ;

  /** Property name for the deployment manifests id. **/
  final static String DPLY_CMD_MANIFEST_ID = "DPLY_CMD_MANIFEST_ID";

  /** Property name for the number of the installer bytes **/
  static final String DPLY_CMD_INSTALL_NUM_BYTES = "DPLY_CMD_INSTALL_NUM_BYTES" ;
  
  /** Property name for the installer bytes sent with this command **/
  static final String DPLY_CMD_INSTALL_BYTES = "DPLY_CMD_INSTALL_BYTES" ;
  
  /** Property name for first apply **/
  static final String DPLY_CMD_FIRST_APPLY = "DPLY_CMD_FIRST_APPLY";

  /** Property name for the asset destinations **/
  static final String DPLY_CMD_ASSET_DESTINATIONS = "DPLY_CMD_ASSET_DESTINATIONS" ;

  
  
  //constants for the VFS ordering list and whether we switch live
  
  /** Property name for VFS switching order **/
  static final String DPLY_CMD_VFS_ORDER = "DPLY_CMD_VFS_ORDER";
  
  /** Property name for whether to switch live **/
  static final String DPLY_CMD_SWITCH_LIVE = "DPLY_CMD_SWITCH_LIVE";
  

  //---------------------------------------------------------------------------
  // Amount of assets in each tx

  static final int APPLY_TRANSACTION_SIZE = 200 ;


  //---------------------------------------------------------------------------
  
}
