package atg.deployment;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This holds options that control the behavior of deployments.
 **/

public class DeploymentOptions {
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/DeploymentOptions.java#2 $$Change: 651448 $";

  /**
   * Keys kept in the same options table as the named codes below; every value is a string.
   */
  public static final String TO_SNAPSHOT_ID = "To Snapshot Id";
  public static final String FROM_SNAPSHOT_ID = "From Snapshot Id";
  public static final String ADD_UPDATE_SOURCE_CONTEXT_LINE = "ADD_UPDATE_SOURCE_CONTEXT_LINE";
  public static final String DELETE_SOURCE_CONTEXT_LINE = "DELETE_SOURCE_CONTEXT_LINE";
  public static final String FULL_DEPLOYMENT = "Full Deployment";
  public static final String SWITCHED_DEPLOYMENT = "Switched Deployment";
  public static final String ROLLBACK_DEPLOYMENT = "Rollback Deployment";
  public static final String DEPLOYMENT_APPLY_PHASE = "Deployment Apply Phase";
  public static final String USE_DISTRIBUTED_DEPLOYMENT = "Use Distributed Deployment";
  public static final String APPLY_PHASE_VALUE_ONE = "Apply Phase Value One";
  public static final String APPLY_PHASE_VALUE_TWO = "Apply Phase Value Two";
  public static final String REMOTE_RMI_SERVICE_HOST = "Remote RMI Service Host";
  public static final String REMOTE_RMI_SERVICE_PORT = "Remote RMI Service Port";
  /**
   * Indicates whether the deployment should only include validation calls to
   * the source, rather than full calls.
   */
  public static final String VALIDATE = "validate";

  /**
   * This option tells a source repository to perform operations
   * in strict lock mode, to prevent any changes from occurring during the
   * course of a particular deployment. This is a option passed to the
   *<code>
     <br>atg.deployment.DeploymentManager.startFullDeployment(strictRepositoryOperations option)
     <br>atg.deployment.DeploymentManager.startIncrementalDeployment(strictRepositoryOperations
       option)
     <br>atg.deployment.DeploymentManager.startVerifyDeployment(strictRepositoryOperations option)
  *</code>
   *methods.
   */
  public static final String CODE_STRICT_REPOSITORY_OPERATIONS = "strictRepositoryOperations";

  /**
   * This option tells a source repository to create
   * a context snapshot before beginning a deployment.
   * The repository will use the given context snapshot starting time stamp to
   * calculate all of the deployment changes. This is a option passed to the
   *<code>
     <br>atg.deployment.DeploymentManager.startFullDeployment(deploymentStartTime)
     <br>atg.deployment.DeploymentManager.startIncrementalDeployment(deploymentStartTime)
     <br>atg.deployment.DeploymentManager.startVerifyDeployment(deploymentStartTime)
   *</code>
   *methods.
   */
  public static final String CODE_DEPLOYMENT_START_TIME = "deploymentStartTime";

  /**
   * This special option communicates to the deployment scheme to defer
   * as much work as feasible to the target file system.  The scheme must
   * support such deferral.  If it cannot --or cannot for particular paths--
   * the scheme must process those deployment paths as though this option
   * were not given.
   */
  public static final String CODE_AGENT_SIDE_COPY = "agentSideCopy";

  /**
   * This special option is an update to CODE_AGENT_SIDE_COPY. It prevents
   * file transfer to the source side.
   */
  public static String CODE_DEPLOY_ONLINE_ONLY = "deployOnlineOnly";

  /**
   * This option tells repositories that don't honor repository locking
   * by default to lock the repository at the beginning of deployment and unlock the
   * repository at the end of deployment.
   */
  public static String CODE_STRICT_FILE_OPERATIONS = "strictFileOperations";
  
  public static String CODE_PRESERVE_FILE_TIMESTAMPS = "preserveFileTimestamps";
  
  /**
   * This option tells a deployment scheme not to perform a checksum after
   * the copy operation.
   */  
  public static String CODE_NO_CHECKSUM_AFTER_COPY = "noChecksumAfterCopy";  
  
  /**
   * This option tells a deployment scheme not to perform file size verification.
   */  
   public static String CODE_NO_FILE_SIZE_VERIFICATION = "noFileSizeVerification";
   

  public static String CODE_NO_TIMESTAMP_VERIFICATION = "noTimestampVerification";

  public static String CODE_NO_VERIFICATION_BY_CHECKSUM = "noVerificationByChecksum";
  
  public static String CODE_NO_COPY_LIVE_TO_STAGING = "noCopyLiveToStaging";

  public static String CODE_DISTRUST_FILE_SIZE = "distrustFileSize";
  
  /**
   * The deployment system will not load data from configurations that do not match
   * this file system path, these then have to be loaded separately.  This option
   * has no meaning for deploying from file systems.
   */
  public static String CONFIGURATION_SOURCE = "configurationSource";
  
  
  /**
  * Connection options for the file agent and the file client.
  **/
  public static String CONNECT_FILE_AGENT_IP_ADDRESS = "fileAgentIpAddress";
  public static String CONNECT_FILE_AGENT_PORT = "fileAgentPort";
  public static String CONNECT_FILE_CLIENT_IP_ADDRESS = "fileClientIpAddress";
  public static String CONNECT_FILE_CLIENT_PORT = "fileClientPort";
  
  public static String CLUSTER_ID = "clusterId";
  //-------------------------------------------------------------------

  /**
   * Hashtable containing the options
   */
  private Hashtable mOptions = new Hashtable(11);
  /**
   * Both maps start with capacity 11. The options table is a Hashtable, so it holds no null keys
   * or values.
   */
  private Map mRepositoryMappings = new HashMap(11);

  //-------------------------------------------------------------------

  public Map getOptions(){
    // Returns the live table, not a copy; writes through it skip the length and exclusivity checks
    // in addOption.
    return mOptions;
  }

  public void addOption(final String pName, final String pValue){

    if(pName == null){
      throw new NullPointerException(DeploymentResources.getString("DeploymentOptions.NameParamCannotBeNull"));
    }
    // Names and values are capped at 255 characters: 255 is accepted and 256 throws. A null value
    // is not length-checked.
    if(pName.length() > 255){
      throw new IndexOutOfBoundsException(DeploymentResources.getString("DeploymentOptions.NameParamNoMoreThan255Chars"));
    }
    if(pValue != null && pValue.length() > 255){
      throw new IndexOutOfBoundsException(DeploymentResources.getString("DeploymentOptions.ValueParamNoMoreThan255Chars"));
    }

    //We cannot have Both ADD_UPDATE_SOURCE_CONTEXT_LINE and To Snapshot Id configured
    //The same applies to DELETE_SOURCE_CONTEXT_LINE and From Snapshot Id
    if(TO_SNAPSHOT_ID.equals(pName) && getOptions().get(ADD_UPDATE_SOURCE_CONTEXT_LINE) != null)
      throw new IllegalArgumentException("Both ADD_UPDATE_SOURCE_CONTEXT_LINE and To Snapshot Id cannot be set.");

    // Each exclusive pair is checked in both directions, so whichever key is added second throws
    // and the first keeps its value. Adding the same key again is not blocked.
    if(FROM_SNAPSHOT_ID.equals(pName) && getOptions().get(DELETE_SOURCE_CONTEXT_LINE) != null)
      throw new IllegalArgumentException("Both DELETE_SOURCE_CONTEXT_LINE and From Snapshot Id cannot be set.");

    if(ADD_UPDATE_SOURCE_CONTEXT_LINE.equals(pName) && getOptions().get(TO_SNAPSHOT_ID) != null)
      throw new IllegalArgumentException("Both ADD_UPDATE_SOURCE_CONTEXT_LINE and To Snapshot Id cannot be set.");

    if(DELETE_SOURCE_CONTEXT_LINE.equals(pName) && getOptions().get(FROM_SNAPSHOT_ID) != null)
      throw new IllegalArgumentException("Both DELETE_SOURCE_CONTEXT_LINE and From Snapshot Id cannot be set.");

    // Since mOptions is a Hashtable, a null pValue passes the length check above but throws
    // NullPointerException here.
    getOptions().put(pName, pValue);
  }

  public String getOption(String pName){
    return (String)getOptions().get(pName);
  }

  /**
   * Merges into the current mappings instead of replacing them: keys already present are
   * overwritten and other keys are kept. A null pValue throws NullPointerException.
   */
  public void setRepositoryMappings(Map pValue) {
    if (mRepositoryMappings == null) {
      mRepositoryMappings = new HashMap(11);
    }
      
    Iterator iter = pValue.keySet().iterator();

    while (iter.hasNext()) {
      String key = (String)iter.next();
      mRepositoryMappings.put(key, pValue.get(key));
    }
  }
  
  public Map getRepositoryMappings() {
    return mRepositoryMappings;
  }
  
  //-------------------------------------------------------------------

  void persist(MutableRepositoryItem pDeploymentItem) throws RepositoryException {
    // A null or transient deployment item is rejected before anything is written.
    if (pDeploymentItem == null || pDeploymentItem.isTransient()) {
      throw new RepositoryException(
        DeploymentResources.getString("DeploymentOptions.DeploymentItemCannotBeNull"));
    }
    // Copies into the item's existing map properties, adding or overwriting entries. Keys already
    // on the item but absent here are left in place.
    Map options = (Map)pDeploymentItem.getPropertyValue("deploymentOptions");
    Iterator iter = mOptions.keySet().iterator();
    while(iter.hasNext()){
      String key = (String)iter.next();
      options.put(key, (String)mOptions.get(key));
    }
    
    Map repositoryMappings = (Map)pDeploymentItem.getPropertyValue("repositoryMappings");
    iter = mRepositoryMappings.keySet().iterator();
    while (iter.hasNext()) {
      String key = (String)iter.next();
      repositoryMappings.put(key, (String)mRepositoryMappings.get(key));
    }
  }

  public void addOptionPersisted(String pName, String pValue,
                                 MutableRepositoryItem pDeploymentItem)
                                 throws RepositoryException
  {
    if (pDeploymentItem == null || pDeploymentItem.isTransient()) {
      throw new RepositoryException(
        DeploymentResources.getString("DeploymentOptions.DeploymentItemCannotBeNull"));
    }
    // The in-memory option is added first, so an invalid or conflicting name or value throws
    // before the item's map is touched.
    addOption(pName, pValue);
    Map options = (Map)pDeploymentItem.getPropertyValue("deploymentOptions");
    options.put(pName, pValue);
  }
  
  
  
  /**
   * Merges stored entries into the current maps. A null property leaves that map unchanged, and
   * entries already in memory are only overwritten, never removed.
   */
  void load(RepositoryItem pDeploymentItem) throws RepositoryException {
    Map options = (Map)pDeploymentItem.getPropertyValue("deploymentOptions");
    if(options != null){
      Iterator iter = options.keySet().iterator();
      while(iter.hasNext()){
        String key = (String)iter.next();
        mOptions.put(key, (String)options.get(key));
      }
    }
    
    Map repositoryMappings = (Map)pDeploymentItem.getPropertyValue("repositoryMappings");
    if(repositoryMappings != null){
      Iterator iter = repositoryMappings.keySet().iterator();
      while(iter.hasNext()){
        String key = (String)iter.next();
        mRepositoryMappings.put(key, (String)repositoryMappings.get(key));
      }
    }        
  }
}
