package atg.nucleus;

import atg.naming.NameContext;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.naming.ComponentName;

/**
 * This is a very simple Configurator object meant to be used in conjunction with multiple
 * Nucleuses.
 */
public class MultiNucleusConfigurator implements ServiceConfigurator {
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/MultiNucleusConfigurator.java#2 $$Change: 651448 $";

  Nucleus mNucleus = null;

  //-------------------------------------
  /**
   * Create with a Nucleus to fall back to if a component can't be resolved in its actual
   * Nucleus
   * @param pFallBackNucleus the fall back Nucleus
   */
  public MultiNucleusConfigurator(Nucleus pFallBackNucleus) {
    mNucleus = pFallBackNucleus;
  }

  /**
   * Keeps code outside this class from creating a configurator without a fallback Nucleus.
   */
  private MultiNucleusConfigurator() {
   // Do nothing.
  }

  //-------------------------------------
  /**
   * Given a service with its configuration, a nucleus to resolve names in, and a root name
   * context in that nucleus, configure the service.
   */

  public void configureService(
    NucleusNameResolver pResolver,
    Object pService,
    Configuration pConfiguration,
    NameContext pContext,
    boolean pCreate,
    ApplicationLogging pLog) {

    if (Nucleus.isSingleNucleus()) {
      // pLog is used without a null check here, so this path expects a non-null log.
      pLog.logWarning(Messages.getString("MultiNucleusConfigurator.warn_multi_resolver_single_nucleus"));
    }

    // A copy of the incoming resolver, bound to pContext, so pResolver itself is not modified.
    NucleusNameResolver resolver = new NucleusNameResolver(pResolver.mNucleus, pResolver.mRoot, pContext, pCreate);
    ComponentName name = ComponentName.getComponentName(pConfiguration.getServiceName());
    // The fallback resolver uses mNucleus as its nucleus, root and initial context.
    ComponentName[] names = name.getSubNames();    NucleusNameResolver remoteResolver = new NucleusNameResolver(mNucleus, mNucleus, mNucleus, pCreate);
    // Builds a context in the fallback Nucleus that mirrors the service's own path.
    NameContext relativeContext = remoteResolver.createServiceContext(mNucleus, names, pLog);
    remoteResolver.setNameContext(relativeContext);

    // Set up the name resolver so that paths that resolve in the service's nucleus are searched first. If
    // the path can't be resolved there, then the fall back nucleus is searched.
    resolver.setNameResolverChain(new NameResolverChain(remoteResolver));
        // The scope is copied from the incoming resolver, so names resolve in the same scope as
        // before.
        resolver.setScopeName(pResolver.mScopeName, pResolver.mIsDefaultScope);

    pConfiguration.configureService(pService, resolver, pLog);
    
  } // end configureService
}
