package atg.nucleus;

import atg.naming.NameContext;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.naming.ComponentName;

/**
 * This is a very simple Configurator object meant to be used in conjunction with multiple
 * Nucleuses.
 */
public class MultiNucleusMultiRootConfigurator implements MultiRootServiceConfigurator {
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/MultiNucleusMultiRootConfigurator.java#2 $$Change: 651448 $";

  Nucleus mNucleus = null;
  NameContext[] mRoots = null;

  //-------------------------------------
  /**
   * Create with a Nucleus and roots to fall back to if a component can't be resolved in its
   * actual Nucleus
   * @param pNucleus the fall back Nucleus
   * @param pRoots the root name contexts in the fall back Nucleus
   */
  public MultiNucleusMultiRootConfigurator(Nucleus pNucleus, NameContext[] pRoots) {
    mNucleus = pNucleus;
    mRoots = pRoots;
  }

  private MultiNucleusMultiRootConfigurator() {
   // Do nothing.
  }

  //-------------------------------------
  /**
   * Given a service with its configuration, a nucleus to resolve names in, and a root name
   * context in that nucleus, configure the service.
   */

  public void configureService(
    MultiRootNameResolver pResolver,
    Object pService,
    Configuration pConfiguration,
    NameContext[] pContext,
    boolean pCreate,
    ApplicationLogging pLog) {

    // A fresh resolver over pResolver's roots and scopes, bound to pContext, so pResolver is left
    // unchanged.
    MultiRootNameResolver resolver = new MultiRootNameResolver(pResolver.mNucleus,
                                                               pResolver.mRoots,
                                                               pContext,
                                                               pResolver.mScopeNames,
                                                               pResolver.mDefaultScope,
                                                               pCreate);

    // Starts with pContext, but each entry is replaced in the loop below with a context under the
    // fallback roots.
    MultiRootNameResolver remoteResolver = new MultiRootNameResolver(mNucleus,
                                                                     mRoots,
                                                                     pContext,
                                                                     pResolver.mScopeNames,
                                                                     pResolver.mDefaultScope,
                                                                     pCreate);
    ComponentName name = ComponentName.getComponentName(pConfiguration.getServiceName());
    ComponentName[] names = name.getSubNames();
    // pResolver.mScopeNames is indexed in parallel with mRoots, so it must have at least
    // mRoots.length entries.
    for (int i = 0; i < mRoots.length; i++) {
      NameContext context = null;
      // A null root leaves a null context at that index.
      if (mRoots[i] == null) {
        context = null;
      }
      else {
        // Only the index that matches pResolver.mDefaultScopeIndex is created as the default
        // scope.
        context = remoteResolver.createServiceContext(mRoots[i], names, pLog,
                                                      pResolver.mScopeNames[i],
                                                      (i == pResolver.mDefaultScopeIndex));
      }
      remoteResolver.setNameContext(i, context);
    }

    // Set up the name resolver so that paths that resolve in the service's nucleus are searched first. If
    // the path can't be resolved there, then the fall back nucleus is searched.
    resolver.setNameResolverChain(new NameResolverChain(remoteResolver));

    // Configure the service with its configuration.
    pConfiguration.configureService(pService, resolver, pLog);
    
  } // end configureService
}
