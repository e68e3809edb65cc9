package atg.nucleus;

import atg.naming.NameContext;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A service that registers itself under a service name in a registry
 * while it is running.
 **/
public class RegisteredService
  extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/RegisteredService.java#2 $$Change: 651448 $";

  //-----------------------------------------------------
  // Const
  static final ResourceBundle sResources = ResourceBundle.getBundle
      ("atg.nucleus.RegisteredServiceResources", LangLicense.getLicensedDefault());
  
  /**
   * Resolved once when the class loads. A missing key throws MissingResourceException and fails
   * class initialization.
   */
  static final String
    NO_SUCH_REGISTRY = sResources.getString ("noSuchRegistry"),
    NOT_NAME_CONTEXT = sResources.getString ("notNameContext"),
    SERVICE_EXISTS = sResources.getString ("serviceExists"),
    REGISTERED = sResources.getString ("registeredService"),
    UNREGISTERED = sResources.getString ("unregisteredService");

  //-----------------------------------------------------
  // Prop
  private String mRegistryName;
  private String mServiceName;

  //-----------------------------------------------------
  /**
   * Returns the path to the registry the service is being registered in.
   */

  public String getRegistryName ()
  {
    return mRegistryName;
  }

  /**
   * Sets the path to the registry to register this service in.  If the service
   * is running, it unregisters itself from the old registry and registers itself
   * in the named one.
   */

  public void setRegistryName (String pNewName)
  {
    // The old entry is removed under the old name before the field changes. The service is then
    // added under the new name. While stopped, only the field changes.
    if (isRunning()) {
      removeFromRegistry();
      mRegistryName = pNewName;
      addToRegistry();
    } 
    else
      mRegistryName = pNewName;
  }

  /**
   * Returns the name this service is being registered as.
   */

  public String getServiceName()
  {
    return mServiceName;
  }

  /**
   * Sets the name to register this service under.  If the service is running,
   * it unregisters itself from the old name and registers itself under the new one.
   */

  public synchronized void setServiceName (String pNewName)
  {
    if (isRunning()) {
      removeFromRegistry();
      mServiceName = pNewName;
      addToRegistry();
    } 
    else
      mServiceName = pNewName;
  }

  /**
   * Returns the object corresponding to the registry to register this service in
   */

  @SuppressWarnings("rawtypes")
  protected NameContext getRegistry() {
  	try {
  // A component that is not a NameContext is caught below and treated as no registry.
  NameContext registry = (NameContext)resolveName(mRegistryName);
      if (registry == null)
	logWarning(MessageFormat.format(NO_SUCH_REGISTRY, new Object[] { mRegistryName }));
    return registry;
    } catch (ClassCastException e) {
      if (isLoggingWarning()) {
		logWarning
	  (MessageFormat.format(NOT_NAME_CONTEXT, new Object[] { mRegistryName }));
      }
      return null;
    }
  }

  /**
   * Adds the service to its registry, if it is not there already and the service
   * name and registry are set. <B>Warning:</B>If another component with the same service
   * name exists in the registry, this service is not registered (the other component stays)
   * and a warning message is logged.
   * @see #setRegistryName
   * @see #setServiceName
   */ 

  @SuppressWarnings("unchecked")
  protected void addToRegistry() {
    if (mRegistryName == null || mServiceName == null) return;
    NameContext registry = getRegistry();
    if (registry == null) return;
    Object o = registry.getElement(mServiceName);
    // Another component already under this name keeps its place. Re-adding this same instance is
    // allowed and just puts it again.
    if (o != null && o != this) {
      if (isLoggingWarning())
	logWarning(MessageFormat.format(SERVICE_EXISTS, new Object[] { mRegistryName, mServiceName }));
      return;
    }
    registry.putElement(getServiceName(), this);
    if (isLoggingInfo())
      logInfo(MessageFormat.format(REGISTERED, new Object[] { mServiceName, mRegistryName }));
    
  } // addToRegistry

  /**
   * Removes the service from its registry if it is there already, or not if it isn't.
   */

  @SuppressWarnings("unchecked")
  protected void removeFromRegistry() {
    if (mRegistryName == null || mServiceName == null) return;
    try {
      NameContext registry = getRegistry();
      // The entry is removed only if it is this instance, so another component registered under
      // the same name is left in place.
      if (registry != null && registry.getElement(mServiceName) == this) {
	registry.removeElement(mServiceName);
	if (isLoggingInfo()) 
	  logInfo
	    (MessageFormat.format(UNREGISTERED, new Object[] { mServiceName, mRegistryName }));
      }
    } catch (ClassCastException e) {
    }

  } // removeFromRegistry

  /**
   * Starts the service and adds it to its registry.
   */

  @Override
  public void startService(ServiceEvent pEvent)
    throws ServiceException
  {
    super.startService(pEvent);
    // Runs only if super.startService returns normally; if that throws, nothing is registered.
    addToRegistry();
  }

  /**
   * Removes the service from its registry and stops it.
   */
  @Override
  public void stopService()
    throws ServiceException
  {
    // Unregistered before stopping, so the registry no longer hands out this service while it
    // shuts down.
    removeFromRegistry();
    super.stopService();
  }

} // class
