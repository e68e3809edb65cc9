package atg.nucleus;

import atg.aop.AOPObject;
import atg.naming.NameContext;
import atg.nucleus.logging.ApplicationLogging;

/**
 * Creates a new instance of an existing Service from its configuration.
 * <p>
 * The basic action of a reload is to:
 * 1. instantiate the component as defined in config
 * 2. configure it relative to the name context of the service
 * 3. start it if it is a GenericService
 *
 */
public class ServiceReloader extends GenericService {
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ServiceReloader.java#2 $$Change: 651448 $";

  /**
   * Creates, configures and starts a new instance of the named service
   * and returns it.
   * @param pService the service
   * @param pServiceName the absolute Nucleus name of the service
   * @exception ServiceException if error while reloading service.
   */
  public static Object reloadService(Object pService, String pServiceName)
    throws ServiceException
      {
        // Logs through the global Nucleus unless the service itself can log.
        ApplicationLogging log =  Nucleus.getGlobalNucleus();
        if (pService instanceof ApplicationLogging) {
          log = (ApplicationLogging)pService;
        }
        
        if (log.isLoggingInfo()) {
          log.logInfo("Reloading service "+pServiceName);
        }

        // get config, create a new instance, configure and start it
        
        Nucleus nucleus = Nucleus.getGlobalNucleus();
        
        // The returned configuration is not used.
        if (pService instanceof GenericService)
          ((GenericService)pService).getServiceConfiguration();
        ConfigurationFinder finder = Nucleus.getGlobalNucleus().getConfigurationFinder();
        // The configuration is looked up by the absolute service name.
        Configuration config = finder.findConfiguration(pServiceName, false, pServiceName, 
                                                        log);
        
        Object newProxy = config.createNewInstance(log);
        
        /**
         * the new instance is expected to be an AOPObject wrapping the target
         */
        Object newTarget = ((AOPObject) newProxy).getInvocationHandler().getTarget();
        // The service is configured relative to its parent context, so "/a/b/Foo" resolves "/a/b".
        NameContext nc = (NameContext)Nucleus.getGlobalNucleus().resolveName(getNameContextPath(pServiceName));
        
        NucleusNameResolver res = new NucleusNameResolver(nucleus, nucleus, nc, true);
        // Properties are applied to the unwrapped target, not to the proxy.
        config.configureService(newTarget, res, log);
        // Only a GenericService is started. The old instance is neither stopped nor replaced by
        // this method.
        if (newTarget instanceof GenericService) {
          ServiceEvent ev = new ServiceEvent(pService, newTarget, nucleus, config);
          ((GenericService)newTarget).startService(ev);
        }
        
        return newTarget;
      }

  private static String getNameContextPath(String pServiceName) {
    if (pServiceName == null) {
      return null;
    }
    
    // A name with no '/' makes stop -1, and substring then throws StringIndexOutOfBoundsException.
    int stop = pServiceName.lastIndexOf('/');
    return pServiceName.substring(0, stop);
  }

  /**
   * Gets the ConfigurationUpdater of the default update system of the
   * configuration file systems.
   *
   * @return the ConfigurationUpdater to use for updates by this service
   */
  static ConfigurationUpdater getConfigurationUpdater() {
    String name =
      Nucleus.getGlobalNucleus().getConfigurationFileSystems().getDefaultUpdateSystem().getDescriptor().getName();
      
    return Nucleus.getGlobalNucleus().getConfigurationUpdater(name);
  }
}
