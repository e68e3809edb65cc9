package atg.nucleus;

import atg.naming.NameContext;
import atg.nucleus.logging.ApplicationLogging;

/**
 * This defines what classes must do to create a configured instance for a service.<p>
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ServiceConfigurator.java#2 $
 */
public interface ServiceConfigurator
{
  /**
   * Class version string
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ServiceConfigurator.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------------

  /**
   * Configures the given service using the given configuration object.
   * @param pSystem a resolving name context
   * @param pService the service to configure
   * @param pConfig the configuration to use
   * @param pContext the name context to use for configuring the service.
   * This is the configuration's name context so the service properties are interpreted
   * relative to that
   * @param pIsDeepCall true if doing a deep call (this is interpreted by the configuration)
   * @param pLoggingAbility the logging ability to pass along to the configuration
   */

  public void configureService(NucleusNameResolver pSystem,
                               Object              pService,
                               Configuration       pConfig, 
                               NameContext         pContext, 
                               boolean             pIsDeepCall,
                               ApplicationLogging  pLoggingAbility) ;
}
