package atg.repository.nucleus;

import atg.core.util.ResourceUtils;
import atg.nucleus.ConfigurationFileSystems;
import atg.nucleus.ConfigurationState;
import atg.nucleus.ConfigurationUpdater;
import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemGroupConfiguration;
import atg.service.dynamo.LangLicense;
import atg.vfs.repository.RepositoryVFSContext;

import java.beans.IntrospectionException;
import java.util.ResourceBundle;

/**
 * Provides access to methods used for ATG Versioned Repository management.
 *
 * Use this component to perform programmatic configuration updates on ATG repository groups.
 * Group configurations are created, updated and deleted under the path of the associated
 * <i>RepositoryGroupContainerService</i>.
 *
 * Example of some code using this component:
 *
 *  RepositoryItemGroupConfiguration config = new RepositoryItemGroupConfiguration();
 *  config.setDescription("a test description");
 *  config.setRepository(getProductionRepository());
 *  config.setName(groupName);
 *  RepositoryGroupContainerServiceTools tools =
 *      (RepositoryGroupContainerServiceTools) pRequest.resolveName(getRepositoryGroupTools());
 *  boolean result = tools.updateRepositoryGroup(config, "/some/group/path");
 *
 */
public class RepositoryGroupContainerServiceTools
  extends GenericService
{
  //---------------------------------------------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/RepositoryGroupContainerServiceTools.java#2 $$Change: 651448 $";
  static final String MY_RESOURCE_NAME = "atg.repository.nucleus.Resources";
  /**
   * Loaded once, when the class is initialised, using the licensed default locale. It supplies the
   * messages for the exceptions thrown below.
   */
  static final ResourceBundle sResourceBundle = ResourceBundle.getBundle ( MY_RESOURCE_NAME ,
                                                                           LangLicense.getLicensedDefault ());
  
  //---------------------------------------------------------------------------
  // MEMBER VARIABLES
  //---------------------------------------------------------------------------
    
  /**
   * The RepositoryContainer component to which group configuration updates and deletes
   * are being applied.
   */
  RepositoryGroupContainerService mRepositoryGroupContainerService;
  
  /**
   * The update layer to use for updating group configuration. When set, the
   * configuration is treated as versioned.
   *
   */
  String mDefaultUpdateLayer;
  
  /**
   * This property specifies the item type that is used in the default
   * context when invoking updateRepositoryGroup and deleteRepositoryGroup
   * when the repository is versioned.
   **/
  String mAssetType;


  //---------------------------------------------------------------------------
  /**
   * RepositoryItemGroupTools requires a valid <i>AssetType</i> when versioning is
   * in use. No other operations supported by this object rely on the <i>AssetType</i>.
   *
   * @param pAssetType
   *
   * @beaninfo
   *   description: When using Versioning, this specifies the asset type of items created
   *                by this configuration tools process. This value should reflect the name
   *                of the subtype of the AssetType repository item type container that 
   *                this component manages.
   */
  public void setAssetType(String pAssetType) { mAssetType = pAssetType; }
  public String getAssetType() { return mAssetType; }
  
  //---------------------------------------------------------------------------
  /**
   * This property must be set to an instance of the RepositoryContainer component that this object's updating.
   * Group paths are resolved relative to the absolute name of this component.
   *
   * @beaninfo
   *   description: The RepositoryGroupContainer component to which group configuration updates and deletes
   *                are being applied.
   */
  public void setRepositoryGroupContainerService(RepositoryGroupContainerService pRepositoryGroupContainerService)
  {
    mRepositoryGroupContainerService = pRepositoryGroupContainerService;
  }

  public RepositoryGroupContainerService getRepositoryGroupContainerService()
  {
    return mRepositoryGroupContainerService;
  }
  
  //---------------------------------------------------------------------------
  /**
   * This configurable property specifies the update layer to use for updating group configuration.
   * If it is left as null, the default update system of the Nucleus is used.
   * A non-null value also causes the configuration to be treated as versioned.
   *
   * @beaninfo
   *   description: The update layer to use for updating group configuration.
   */
  public void setDefaultUpdateLayer(String pDefaultUpdateLayer)
  {
    mDefaultUpdateLayer = pDefaultUpdateLayer;
  }

  public String getDefaultUpdateLayer()
  {
    return mDefaultUpdateLayer;
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the configuration updater for the update layer used for applying
   * changes to ATG group configuration, or null if there is no update layer.
   *
   */
  public ConfigurationUpdater getConfigurationUpdater()
  {
    // Because getUpdateLayer falls back to the Nucleus default layer, a null here only comes from
    // a default update system with no name.
    String updateLayer = getUpdateLayer();
    if(updateLayer == null) {
      return(null);
    }
    return(getNucleus().getConfigurationUpdater(updateLayer));
  }

  //---------------------------------------------------------------------------
  /**
   * Updates or creates the repository group configuration at the specified config path.
   *
   * @param pConfiguration an instance of RepositoryGroupConfiguration that represent's this
   *        repository's group.
   * @param pRepositoryGroupPath Configuration path of this repository's group.
   * @return true if successful, false otherwise.
   */
  public boolean
  updateRepositoryGroup(RepositoryItemGroupConfiguration pConfiguration, String pRepositoryGroupPath)
    throws RepositoryException
  {
    // A null configuration or path is a caller error and throws. The lookup failures further down
    // only return false.
    if(pConfiguration == null) {
      throw new RepositoryException(ResourceUtils.getMsgResource ( "repositoryGroupContainerServiceToolsNullConfiguration",
                                                                   MY_RESOURCE_NAME,
                                                                   sResourceBundle));
    }
    if(pRepositoryGroupPath == null) {
      throw new RepositoryException(ResourceUtils.getMsgResource ( "repositoryGroupContainerServiceToolsNullGroupPath",
                                                                   MY_RESOURCE_NAME,
                                                                   sResourceBundle));
    }
    if(isLoggingDebug()) {
      logDebug("Updating/Creating repository group: " + pRepositoryGroupPath);
    }
    
    //Sets the item type context when versioned
    updateRepositoryVFSContext();
    
    ConfigurationUpdater updater = getConfigurationUpdater();
    if(updater == null) {
      if(isLoggingDebug()) {
        logDebug("No configuration updater found. Unable to create/update repository group: "+
                 pRepositoryGroupPath);
      }
      return(false);
    }
    
    // Null when no container is set, so nothing can be written without a
    // RepositoryGroupContainerService.
    String groupPath = getAbsoluteGroupPath(pRepositoryGroupPath);
    if(groupPath == null) {
      if(isLoggingDebug()) {
        logDebug("Unable to get an absolute path for repository group: " + pRepositoryGroupPath);
      }
      return(false);
    }

    ConfigurationState groupState = null;
    try { groupState = pConfiguration.getConfigurationState(); }
    catch(IntrospectionException exc) {
      throw new RepositoryException(exc);
    }

    // A configuration that yields no state is reported as a failure rather than written as empty.
    if(groupState == null) {
      if(isLoggingDebug()) {
        logDebug("Unable to get a ConfigurationState for RepositoryGroupConfiguration: " +
                 pConfiguration + " with path: " + pRepositoryGroupPath);
      }
      return(false);
    }
    
    // The result reports the updater's own success or failure.
    return(updater.updateConfiguration(groupPath, groupState, this));
  }

  //---------------------------------------------------------------------------
  /**
   * Deletes the repository group configuration at the specified config path.
   *
   * @param pRepositoryGroupPath Configuration path of this group's group.
   * @return true if successful, false otherwise.
   */
  public boolean
  deleteRepositoryGroup(String pRepositoryGroupPath)
    throws RepositoryException
  {
    if(pRepositoryGroupPath == null) {
      throw new RepositoryException(ResourceUtils.getMsgResource ( "repositoryGroupContainerServiceToolsNullGroupPath",
                                                                   MY_RESOURCE_NAME,
                                                                   sResourceBundle));
    }
    if(isLoggingDebug()) {
      logDebug("Deleting repository group: " + pRepositoryGroupPath);
    }

    // Same versioned precondition as in updateRepositoryGroup: when versioned and no asset type is
    // set, this throws before the delete.
    updateRepositoryVFSContext();

    // Here the path is checked before the updater is looked up. Both failures return false, so the
    // order only changes which debug message is logged.
    String absoluteGroupPath = getAbsoluteGroupPath(pRepositoryGroupPath);
    if (absoluteGroupPath == null){
      if(isLoggingDebug()){
        logDebug("Unable to get an absolute path for repository group: " + 
                 pRepositoryGroupPath);
      }
      return(false);
    }
    
    ConfigurationUpdater updater = getConfigurationUpdater();
    if(updater == null) {
      if(isLoggingDebug()) {
        logDebug("No configuration updater found. Unable to delete repository group: "+
                 pRepositoryGroupPath);
      }
      return(false);
    }
    
    return(updater.deleteConfiguration(absoluteGroupPath));
  }

  //---------------------------------------------------------------------------
  /**
   * Adds the current item type to the calling thread's virtual file system context.
   * 
   * @throws RepositoryException if running in a versioned configuration and a default <i>AssetType</i>
   *  has not been defined.
   */
  private void
  updateRepositoryVFSContext()
    throws RepositoryException
  {
    // In an unversioned setup the thread's context is left untouched and no asset type is needed.
    if(!isVersioned()) { return; }
    String itemType = getAssetType();
    if(itemType == null) {
      // Puts this component's path into the error message, so the component that needs an
      // assetType can be identified.
      Object [] args = { getAbsoluteName() };
      throw new RepositoryException(ResourceUtils.getMsgResource ( "repositoryGroupContainerServiceToolsNullAssetType",
                                                                   MY_RESOURCE_NAME,
                                                                   sResourceBundle,
                                                                   args));
    }
    RepositoryVFSContext.setItemTypeContext(itemType);
  }
  
  //---------------------------------------------------------------------------
  /**
   * Returns true if a default update layer is configured, which is taken
   * to mean that versioning is used.
   */
  private boolean
  isVersioned() { return(mDefaultUpdateLayer != null); }

  //---------------------------------------------------------------------------
  /**
   * Returns the update layer to be used in creation, update or delete operations:
   * the default update layer if set, otherwise the Nucleus default update layer.
   * 
   * @return the update layer that can be used to persist this group back to disk. 
   */
  private String
  getUpdateLayer()
  {
    // For example, with defaultUpdateLayer unset, the name of the Nucleus default update system's
    // descriptor is used instead.
    String layer = mDefaultUpdateLayer != null ?
      mDefaultUpdateLayer : getNucleusUpdateLayer();
    if(isLoggingDebug()) { logDebug("Update layer is " + layer); }
    return(layer);
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the update layer associated with the <i>DefaultUpdateSystem</i> 
   * property of the Nucleus ConfigurationFileSystems object.
   */
  private String
  getNucleusUpdateLayer()
  {
    ConfigurationFileSystems cfs = getNucleus().getConfigurationFileSystems();
    return(cfs.getDefaultUpdateSystem().getDescriptor().getName());
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the group container absolute path from the associated repository group container.
   * @return a String representing the Nucleus absolute path of the repository group
   *   container, or <i>null</i> if no container is set.
   */
  private String
  getGroupContainerPath()
  {
    RepositoryGroupContainerService container = getRepositoryGroupContainerService();
    if(container == null) { return(null); }
    return(container.getAbsoluteName());
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the absolute group path which includes both the repository group
   * container path and the provided relative group path.
   */
  private String
  getAbsoluteGroupPath(String pRepositoryGroupPath)
  {
    if(pRepositoryGroupPath == null) { return(null); }
    String containerPath = getGroupContainerPath();
    if(containerPath == null) { return(null); }
    // For example, a container at "/x/Groups" and a path of "sale" or "/sale" both give
    // "/x/Groups/sale".
    return(containerPath + normalizeGroupPath(pRepositoryGroupPath));
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the group path provided. Inserts and returns a leading
   * slash (/) character if missing from the incoming path.
   */
  private String
  normalizeGroupPath(String pRepositoryGroupPath)
  {
    if(pRepositoryGroupPath == null) { return(null); }
    // A path that already starts with a slash is returned as is, so it is not doubled when joined
    // to the container path.
    if(pRepositoryGroupPath.startsWith("/")) { return(pRepositoryGroupPath); }
    return("/" + pRepositoryGroupPath);
  }
}
