package atg.nucleus;

import atg.naming.NameContext;
import atg.nucleus.logging.ApplicationLogging;

/**
 * This class is used to configure services that belong to a single Nucleus.
 * @beaninfo
 *   description: Service configurator used to configure Nucleus Components
 *   that have no Tag Context.
 */
public class SingleNucleusConfigurator implements ServiceConfigurator
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/SingleNucleusConfigurator.java#2 $$Change: 651448 $";

  public SingleNucleusConfigurator ()
  {
  }

  //---------------------------------------------------------------------------
  // method: configureService
  /**
   * Configure the given service instance using the requested configuration
   * object.
   *
   * @param pResolver The NameResolver to use when resolving references from the
   * configuration.
   * @param pService The service instance that the configuration is for.
   **/
  public void configureService (NucleusNameResolver pResolver, Object pService, 
                                Configuration pConfiguration, 
                                NameContext pContext, boolean pCreate, 
                                ApplicationLogging pLog)
  {
    // A fresh resolver per call keeps the caller's nucleus and root but uses pContext and pCreate,
    // leaving pResolver itself unchanged.
    NucleusNameResolver resolver = new NucleusNameResolver (pResolver.mNucleus, 
                                     pResolver.mRoot, pContext, pCreate);
    // The caller's scope is carried over so references resolve in the same scope.
    resolver.setScopeName (pResolver.mScopeName, pResolver.mIsDefaultScope);
    pConfiguration.configureService (pService, resolver, pLog);
  }

}
