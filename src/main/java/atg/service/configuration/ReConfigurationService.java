package atg.service.configuration;

import atg.core.util.MiniRegex;
import atg.core.util.StringUtils;
import atg.nucleus.Configuration;
import atg.nucleus.ConfigurationEvent;
import atg.nucleus.ConfigurationFinder;
import atg.nucleus.ConfigurationListener;
import atg.nucleus.GenericService;
import atg.nucleus.IgnorableServiceException;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;

/**
 * The ReConfiguraton service allows you to do partial 
 * reconfiguration of the Nucleus server. It performs 
 * selective Configuration modification based on 
 * Configuration events. When a Configuration is updated
 * the ReConfigurationService resolves the named service,
 * optionally creating it, and either lets the service update
 * itself or stops, reconfigures and restarts it. When a
 * Configuration is deleted the live component is removed.
 * The state of the ReConfigurationService determines
 * the actual behaviour of the ReConfigurationService.
 * Following state values are currently supported:
 * <ul>
 * <li>The <b><i>enabled</i></b> property turns the ReConfiguraiton
 *     mode on or off. The ReConfigurationService will not react to
 *     updated or deleted events as long as it is disabled.
 * </ul>
 * <ul>
 * <li>The <b><i>createOnUpdate</i></b> property determines wether
 *     configuration updates may create nucleus services that do
 *     not yet exist.
 * </ul>
 * <ul>
 * <li>The <b><i>createOnUpdateFromDeployment</i></b> property allows
 *     creating services on updates that come from a deployment,
 *     even if createOnUpdate is off.
 * </ul>
 * <ul>
 * <li>The <b><i>managedServicesRegularExpressionString</i></b> property
 *     allows filtering modifications of services by matching the
 *     service path against a regular expression.
 * </ul>
 */
public class ReConfigurationService
  extends GenericService
  implements ConfigurationListener
{

  //-------------------------------------
  /**
   * Class version string
   *
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/ReConfigurationService.java#2 $$Change: 651448 $";

  /**
   * RegExp used to filter "managed" services
   */
  MiniRegex mManagedServicesRegularExpression=null;

  /**
   * Saves the original MiniRegExpression
   */
  private String mManagedServicesRegularExpressionString=null;

  /**
   * Gets the MiniRegExpression for filtering the services
   */
  public String getManagedServicesRegularExpressionString()
  { return mManagedServicesRegularExpressionString; }

  /**
   * Sets the MiniRegExpression for filtering the services
   */
  public void setManagedServicesRegularExpressionString(String pString)
  { mManagedServicesRegularExpressionString=pString; }

  /**
   * Enables / disables dynamic reconfiguration
   */
  private boolean mEnabled=true;

  /**
   * Gets enable / disable state of dynamic reconfiguration
   */
  public boolean getEnabled()
  { return mEnabled; }

  /**
   * Sets enable / disable state of dynamic reconfiguration
   */
  public void setEnabled(boolean pEnabled)
  { mEnabled=pEnabled; }

  /**
   * The createOnUpdate property allows to give full permission
   * for creating nucleus services on configuration updates.
   */
  private boolean mCreateOnUpdate             = true;

  public boolean getCreateOnUpdate()
  { return mCreateOnUpdate; }

  public void setCreateOnUpdate(boolean pCreateOnUpdate)
  { mCreateOnUpdate = pCreateOnUpdate; }

  /**
   * The createOnUpdateFromDeployment property allows creation of
   * new services when an update event comes from a deployment.
   */

  private boolean mCreateOnUpdateFromDeployment = false;
  
  public boolean getCreateOnUpdateFromDeployment()
  {
    return mCreateOnUpdateFromDeployment;
  }

  public void setCreateOnUpdateFromDeployment(boolean pCreateOnUpdateFromDeployment)
  {
    mCreateOnUpdateFromDeployment = pCreateOnUpdateFromDeployment;
  }

  /** If true then errors caused by missing repositories are not thrown, just logged. */
  private boolean mDisableMissingRepositoryErrors;

  public void setDisableMissingRepositoryErrors(boolean pDisableMissingRepositoryErrors) {
    mDisableMissingRepositoryErrors = pDisableMissingRepositoryErrors;
  }

  public boolean isDisableMissingRepositoryErrors() {
    return mDisableMissingRepositoryErrors;
  }

  //-------------------------------------
  /**
   *
   * @beaninfo description: Start the ReConfiguraiton service
   **/
  public void doStartService() throws ServiceException
  {
    // The enabled flag only gates the debug log here. Start does no other setup, because the
    // filter regex is compiled lazily on first use.
    if( !getEnabled() )
    { // Do nothing if not enabled
      return; 
    }
    if( isLoggingDebug() )
    { logDebug("starting service: "+getName()); }
  }

  //-------------------------------------
  /**
   *
   * @beaninfo description: Stop the re-configuration service
   **/
  public void doStopService() throws ServiceException
  {
    if( !getEnabled() )
    { // Do nothing if not enabled
      return; 
    }
    if( isLoggingDebug() )
    { logDebug("stop service: "+getName()); }
    // Drops the cached compiled filter so the next event recompiles it from the current string.
    // The setter does not reset this cache, so a new filter string takes effect only after the
    // cache is cleared here. When disabled, stop returns early and the old compiled filter is
    // kept.
    mManagedServicesRegularExpression=null;
  }

  //-------------------------------------
  /**
   *
   * deletes the Nucleus component for the affected configuration
   * from Nucleus.
   */
  public void configurationDeleted(ConfigurationEvent pEvent)
  {
    // Delete events are ignored entirely while disabled.
    if( !getEnabled() )
    { // Do nothing if not enabled
      return; 
    }
    try
    { removeService(pEvent.getPath()); }
    catch (ServiceException se)
    { 
      if( isLoggingError() )
      { logError(se); }
      // The listener method declares no checked exceptions, so the failure reaches the event
      // source as an unchecked exception carrying only the message.
      throw new RuntimeException(se.getMessage());
    }
  }

  //-------------------------------------
  /**
   *
   * Updates the Nucleus component for the affected configuration
   */
  public void configurationUpdated(ConfigurationEvent pEvent)
  {
    if( isLoggingDebug() )
    { logDebug("Received event: "+pEvent); }
    if( !getEnabled() )
    { // Do nothing if not enabled
      return; 
    }
    try
    {
      // The effective create flag is createOnUpdate, or createOnUpdateFromDeployment combined with
      // a deployment event. For example, false/true with a deployment event gives true, and
      // false/true with a non-deployment event gives false.
      boolean createOnUpdate = getCreateOnUpdate();
      if( !createOnUpdate )
      {
        if( getCreateOnUpdateFromDeployment() )
        { 
          if( pEvent.getFromDeployment() )
          { 
            if( isLoggingDebug() )
            { logDebug("Event is desired from a deployment"); }
            createOnUpdate=true; 
          }
        }
      }
      if( isLoggingDebug() )
      { logDebug("Calling updateService(1): "+
                 pEvent.getPath()+", "+createOnUpdate); }
      updateService(pEvent.getPath(),createOnUpdate);
    }
    catch (IgnorableServiceException ise)
    {
      // If we are set to carp about missing repositories..
      if (!isDisableMissingRepositoryErrors())
      {
        // Unless missing-repository errors are disabled, an ignorable failure is rethrown like any
        // other. Otherwise it is only logged as a warning and the event is dropped.
        if( isLoggingError() )
        { logError(ise); }
        throw new RuntimeException(ise.getMessage(),ise);
      }
      else if( isLoggingWarning() )
        { logWarning(ise.getMessage()); }
    }
    catch (ServiceException se)
    { 
      if( isLoggingError() )
      { logError(se); }
      throw new RuntimeException(se.getMessage(),se);
    }
  }

  //---------------------------------------
  ///
  /// Helpers
  ///
  //---------------------------------------

  //-------------------------------------
  /**
   *
   * Remove (deconfigure) a service from Nucleus
   * @param pName the service path name.
   */
  void removeService(String pName,Object pService)
    throws ServiceException
  {
    // Paths outside the managed filter are left in Nucleus untouched.
    if(!isManagedService(pName))
    { // We are not supposed to touch it
      return; 
    }
    if( isLoggingDebug() )
    { logDebug("removeService: "+pName); }
    getNucleus().removeLiveComponent(pService);
  }

  //-------------------------------------
  /**
   *
   * Remove (deconfigure) a service from Nucleus
   * @param pName The service path name.
   */
  void removeService(String pName)
    throws ServiceException
  {
    // Resolves without creating, so a delete never instantiates a component just to remove it.
    // Nothing happens if the component is not live.
    Object service=resolveName(pName,false);
    if( null != service )
    {
      removeService(pName,service);
    }
  }

  //-------------------------------------
  /**
   *
   * Update a running service
   * @param pName The pathname of the service.
   */
  void updateService(String pName, Object pService,Configuration pConfiguration)
    throws ServiceException
  {
    if( isLoggingDebug() )
    { logDebug("Inside updateService(3): "+pName); }
    // Both filters run before the service is touched, so unmanaged or non-global components are
    // never stopped or reconfigured. The managed-name filter runs in updateService(1), the only
    // way here.
    if(!isGlobalScope(pConfiguration))
    { // Scope isn't global, we don't want it
      return; 
    }
    if( isLoggingDebug() )
    { logDebug("updateService: "+pName); }
    // The same event is passed to updateService or to startService, and it carries the new
    // configuration.
    ServiceEvent serviceEvent=
      new ServiceEvent(this,pService,getNucleus(),pConfiguration);
    // An UpdateableService applies the change itself and keeps running. Any other object is
    // stopped, reconfigured in place on the same instance, then restarted, in that order. Objects
    // that are not ServiceListeners are only reconfigured, with no stop or start.
    if(pService instanceof UpdateableService)
    {
      // Tell the service to update its own configuration:
      ((UpdateableService)pService).updateService(serviceEvent);
    }
    else
    {
      // Stop current service
      if(pService instanceof ServiceListener)
      { ((ServiceListener)pService).stopService(); }
      // We are supposed to initialize the service
      pConfiguration.configureService(pService,getNucleus(),this);
      // Start the updated Service
      if(pService instanceof ServiceListener)
      { ((ServiceListener)pService).startService(serviceEvent); }
    }
  }

  //-------------------------------------
  /**
   *
   * Update a running service
   * @param pName The pathname of the service.
   */
  void updateService(String pName, Object pService)
    throws ServiceException
  {
    if( isLoggingDebug() )
    { logDebug("Inside updateService(2): "+pName); }
    // With no configuration found the update is skipped, and only a debug message records it.
    Configuration configuration=findConfiguration(pName);
    if( null != configuration )
    {
      if( isLoggingDebug() )
      { logDebug("Calling updateService(3): "+pName); }
      updateService(pName,pService,configuration);
    }
    else
    {
      if( isLoggingDebug() )
      { logDebug("updateService(2): Configuration for "+pName+" is null"); }
    }
  }

  //-------------------------------------
  /**
   *
   * Update a service's configuration
   * @param pName The pathname of the service.
   */
  void updateService(String pName, boolean pCreate )
    throws ServiceException
  {
    if( isLoggingDebug() )
    { logDebug("Inside updateService(1): "+pName); }
    if(!isManagedService(pName))
    { // We are not supposed to touch it
      return; 
    }
    // With pCreate true the component may be instantiated here. Otherwise a component that is not
    // yet live yields null and the update is skipped.
    Object service = resolveName(pName,pCreate);
    if( null != service )
    {
      if( isLoggingDebug() )
      { logDebug("Calling updateService(2): "+pName); }
      updateService(pName,service);
    }
    else
    {
      if( isLoggingDebug() )
      { logDebug("updateService(2): Service "+pName+" is null"); }
    }
  }

  //-------------------------------------
  /**
   *
   * Find a Configuration for updating a service
   * @param pName The path name of the configuration
   */
  Configuration findConfiguration(String pName, ConfigurationFinder pConfigurationFinder)
  {
    return pConfigurationFinder.findConfiguration(pName,false,null,this);
  }

  //-------------------------------------
  /**
   *
   * Find a Configuration for updating a service
   * @param pName The path name of the configuration
   */
  Configuration findConfiguration(String pName)
  {
    ConfigurationFinder configurationFinder=getNucleus().getConfigurationFinder();
    return findConfiguration(pName,configurationFinder);
  }

  //-------------------------------------
  /**
   *
   * Get MiniRegex used to filter managed services
   */
  MiniRegex getManagedServicesRegularExpression()
  {
    // Compiled once and cached until stop. A null expression string leaves this null, meaning no
    // filter.
    if( null == mManagedServicesRegularExpression )
    { 
      String regex =getManagedServicesRegularExpressionString();
      if( null != regex )
      {
        mManagedServicesRegularExpression=
          new MiniRegex(regex); 
      }
    }
    return mManagedServicesRegularExpression;
  }

  //-------------------------------------
  /**
   *
   * Evaluate if the name of a service matches the "managed services" regexp
   */
  boolean isManagedService(String pName)
  {
    MiniRegex regex=getManagedServicesRegularExpression();
    if( null != regex )
    { 
      return regex.matches(pName); 
    }
    else
    { // Always OK if no regexp
      // Without a filter every path counts as managed.
      return true; 
    }
  }

  //-------------------------------------
  /**
   *
   * Evaluate if a configuration has a global scope
   */
  boolean isGlobalScope(Configuration pConfiguration)
  {
    String scope=pConfiguration.getScope();
    // A null or blank scope counts as global.
    if( !StringUtils.isBlank(scope) )
    {
      // Case-insensitive, so "Global" and "GLOBAL" both pass. Any other scope is skipped.
      return scope.equalsIgnoreCase("global");
    }
    else
    {
      return true;
    }
  }

}
