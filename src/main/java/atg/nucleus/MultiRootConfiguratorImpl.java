package atg.nucleus;

import atg.naming.NameContext;
import atg.naming.NameResolver;
import atg.nucleus.logging.ApplicationLogging;

/**
 * This is a very simple configuration object that configures the service with a name
 * resolver obtained from the MultiRootNameResolver passed in.
 *
 */
public class MultiRootConfiguratorImpl implements MultiRootServiceConfigurator {


  /**
   * Class version string
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/MultiRootConfiguratorImpl.java#2 $$Change: 651448 $";

  /**
   * Configure the service using a name resolver for its service name and scope.
   *
   */
  public void configureService (MultiRootNameResolver pResolver,
                                Object pService,
                                Configuration pConfiguration,
                                NameContext[] pContext,
                                boolean pCreate,
                                ApplicationLogging pLog)
  {
    
    // The resolver is chosen from the service's own name and scope. pContext is passed through as
    // given.
    NameResolver resolver = pResolver.getComponentNameResolver(pContext, 
                                                               pConfiguration.getServiceName(), 
                                                               pConfiguration.getScope());

    pConfiguration.configureService (pService, resolver, pLog);
  }
}
