package atg.nucleus;

import atg.core.util.ResourceUtils;
import atg.naming.NameContext;
import atg.naming.NameResolver;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.naming.ComponentName;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * A MultiRootNameResolver is a NameResolver which can resolve paths through
 * multiple contexts, one per scope.
 *
 * <br>For absolute pathnames, "/" ("")  is the root of all relative paths in
 * each of the contexts associated with the  resolver.  All pathnames will
 * be resolved through each context; the first context which returns a
 * non-null result that is not hidden wins.
 *
 * <br>If nothing is found and creation is enabled, the missing component is
 * created in the scope named by its configuration, or in the default scope.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/MultiRootNameResolver.java#2 $$Change: 651448 $
 */
public class MultiRootNameResolver
  extends NucleusNameResolver
{  //=========================================================================
  // STATIC VARIABLES
  //=========================================================================

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/MultiRootNameResolver.java#2 $$Change: 651448 $";

  // Name of resource file containing our Nucleus properties
  static final String MY_RESOURCE_NAME = "atg.nucleus.NucleusResources";

  // Resource Bundle
  protected static ResourceBundle sResourceBundle = java.util.ResourceBundle.getBundle
    (MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //=========================================================================
  // MEMBER VARIABLES
  //=========================================================================

  NameContext[] mRoots;   // Root NameContexts

  NameContext[] mNameContexts; // Scoped NameContexts

  /**
   * Parallel to mRoots and mNameContexts: index i names the scope whose contexts sit at index i.
   */
  String[] mScopeNames;   // Names associated with the contexts

  String mDefaultScope;   // Objects should be created here

  NameContext mGlobalScope; // the root scope used to parse names of
                            // components that are to be created

  String mLockedScopeName;

  /** The index of the default scope in the mScopeNames array.
   * We initialze this during construction.
   */
  int mDefaultScopeIndex;

  /** The configurator used to autowire and configure
   * the components
   */
  MultiRootServiceConfigurator mConfigurator = null;

  /** Flag indicating whether the NameResolver needs to noinfy 
   * developer about improper scope access
   */
   boolean mWarningAboutImproperScopeAccess = true;
   
  /**
   * Scope names used during service warnin logging.
   */
  final static String SESSION_SCOPE = "session";
  final static String GLOBAL_SCOPE = "global";
  final static String REQUEST_SCOPE = "request";
  final static String WINDOW_SCOPE = "window";

  /** Scope index for warning mechanism.
   * 0 session, 1 - global, 2 - request, 3 - window 
   */
  final static int  SESSION_SCOPE_NDX = 0;
  /**
   * These index constants are used directly as array positions, so mScopeNames and the context
   * arrays must list scopes in this order for warnings and the global scope to be right.
   */
  final static int  GLOBAL_SCOPE_NDX = 1;
  final static int  REQUEST_SCOPE_NDX = 2;
  final static int  WINDOW_SCOPE_NDX = 3;
  
  /**
   * name of the service, used for determining scope access and improper scope access warning
   */
  String mServiceName;
  
  /**
   * index of current scope of the service used for determining scope access and improper scope access warning
   */
  int mCurrentComponentsScopeIndex;
  
  /** Property method that sets service name.
   * @param pServiceName a <code>String</code> value
   */
  public void setServiceName(String pServiceName) {
    mServiceName = pServiceName;
  }
  
  /**
   * Property method that return service name.
   * @return a <code>String</code> value
   */
  public String getServiceName() {
	  return mServiceName;
  }
  
  /**
   * Property method that sets service scope index.
   * @param pScopeIndex an <code>int</code> value
   */
  public void setCurrentComponentsScopeIndex(int pScopeIndex) {
	  mCurrentComponentsScopeIndex = pScopeIndex;
  }
  /**
   * Returns service scope index value.
   * @return an <code>int</code> value
   */
  public int getCurrentComponentsScopeIndex() {
	  return mCurrentComponentsScopeIndex;
  }

  //=========================================================================
  // CONSTRUCTORS
  //=========================================================================
  //-------------------------------------
  /**
   * Creates a MultiRootNameResolver
   **/
  public MultiRootNameResolver (Nucleus pNucleus, NameContext[] pRoots, NameContext[] pNameContexts, 
                                String[] pScopeNames, String pDefaultScope, boolean pCreate) {
    this(pNucleus,pRoots,pNameContexts,pScopeNames,pDefaultScope,pCreate,-1 /* no current scope index */);
  }
  
  //-------------------------------------
  /**
   * Creates a MultiRootNameResolver
   **/  
  public MultiRootNameResolver (Nucleus pNucleus, NameContext[] pRoots, NameContext[] pNameContexts, 
                                String[] pScopeNames, String pDefaultScope, boolean pCreate,int pScopeIndex) {
    super(pNucleus,null, pCreate);
    mRoots = pRoots;
    mNameContexts = pNameContexts;
    mScopeNames = pScopeNames;
    mDefaultScope = pDefaultScope;
    // This must come after mScopeNames and mDefaultScope are assigned, because the lookup reads
    // both.
    mDefaultScopeIndex = getDefaultScopeIndex ();
    mCurrentComponentsScopeIndex = pScopeIndex;
    // The global scope is taken from fixed index 1, whatever mScopeNames holds, so pNameContexts
    // needs at least two entries. setNameContext locates it by name instead.
    mGlobalScope = mNameContexts[GLOBAL_SCOPE_NDX];
    if(pNucleus != null) {
      // Without a Nucleus the flag keeps its default of true, but warnings need mNucleus to log
      // anyway.
      mWarningAboutImproperScopeAccess = pNucleus.isWarningAboutImproperScopeAccess();
    }
  }

  //=========================================================================
  // PROPERTIES
  //=========================================================================

  //-------------------------------------
  /**
   * Allow changes to the NameContext(s) of a NameResolver.
   *
   * <p>If the index is that of the global scope (or 0 when there is no
   * global scope), the context also becomes the global scope.
   * @param pIndex        index
   * @param pNameContext context to set at inde
   **/
  public void setNameContext(int pIndex, NameContext pNameContext)
  {
    mNameContexts[pIndex] = pNameContext;

    int globalix = getScopeIndex (GLOBAL_SCOPE);
    // When no scope is named "global", index 0 is treated as the global scope.
    if ((globalix < 0 && pIndex == 0) || (globalix == pIndex))
      mGlobalScope = pNameContext;
  }

  /**
   * Allow changes to the RootNameContext(s) of a NameResolver.
   * @param pIndex        index
   * @param pNameContext context to set at index
   **/
  public void setRootNameContext(int pIndex, NameContext pNameContext)
  {
    mRoots[pIndex] = pNameContext;
  }


  /** get the index of the given scope name.
   */
  int getScopeIndex (String pScopeName)
  {
    for (int i = 0; i < mScopeNames.length; i++) {
      if (pScopeName.equals (mScopeNames[i]))
        return i;
    }
    // -1 marks an unknown scope name; callers treat it as "no context" and warnings see no match.
    return -1;
  }

  /** get the index of the default scope name.
   */
  int getDefaultScopeIndex ()
  {
    for (int i = 0; i < mScopeNames.length; i++) {
      if (mScopeNames[i].equals (mDefaultScope))
        return i;
    }
    // An unknown default scope name falls back to index 0. Every mScopeNames entry must be
    // non-null, since equals is called on it.
    return 0;
  }

  //=========================================================================
  // METHODS
  //=========================================================================

  //-------------------------------------
  /**
   * Resolve the name.
   * Try to resolve the name in each of the contexts.  If there is no result,
   * and we can create the missing component, create it at its configured scope.
   * @param pName        resolve the name
   * @return the resolved name object.
   **/
  @Override
  public Object resolveName (ComponentName pName)
  {
    Object ret = null;

    ComponentName[] subNames = pName.getSubNames ();
    // Resolution overwrites entries of the array it is given (path steps and absolute roots), so
    // it always works on a copy and mNameContexts itself is never changed.
    ret = resolveName (subNames, 0, copyContext (mNameContexts));

    if (ret == null && mCreate) {
      // The name is parsed against the global scope, so a relative name is created relative to the
      // global root.
      ParsedComponentName absName = getParsedComponentName (pName, mGlobalScope);
      ComponentName[] elements = absName.getElements ();

      String configName = formName (elements, 0);
      Configuration config = absName.getConfiguration ();
      if (config != null && shouldCreateComponent (config)) {
        // Look for the scope, falling back to the default scope
        String scopename = config.getScope ();
        if (scopename == null)
          scopename = mDefaultScope;

        int ix = getScopeIndex (scopename);

        NameContext[] contexts = getScopeContexts (elements, mNucleus);

        if (ix < 0 && mNucleus != null && mNucleus.isLoggingWarning ()) {
          Object[] mPatternArgs = new Object[] { scopename, configName } ;
          mNucleus.logWarning (ResourceUtils.getMsgResource ("multiRootNameResolverScopeUnknown",
                                                             MY_RESOURCE_NAME, sResourceBundle,
                                                             mPatternArgs));
        }
        // An unknown scope has already been warned about above. Creation is skipped, and null is
        // returned rather than falling back to the default scope.
        NameContext finalContext = (ix < 0) ? null : contexts[ix];
        if (finalContext == null) 
          //we cannot create component with unknown scope
          return null;

        ConfigurationLockRegistry registry = getRegistryForContext(finalContext);
        // The element lock is keyed by the last name element within the target scope's context.
        ComponentName finalName = elements[elements.length - 1];
        ConfigurationLock elementLock = registry.getElementLock(finalName);
        boolean bLocked = acquireWriteLock(finalContext, finalName, elementLock);
        try {
          synchronized(elementLock) {
            // Resolved again inside the element lock so that two threads missing the same name
            // create it only once; the second thread finds the first one's component here.
            ret = resolveName (subNames, 0, copyContext (mNameContexts));
            if (ret == null) {
              ret = createFromName (elements, absName.getBaseNameIndex (),
                                    absName.isSearchUp (), config);
            }
          }
        } finally {
          // The lock is released only if it was acquired, but the synchronized block runs either
          // way.
          if(bLocked)
            releaseWriteLock(finalContext, finalName, elementLock);
        }
      }
     }
    // A hidden component resolved directly or just created is reported as not found.
    if (ret instanceof HiddenComponent)
      return null;
    else
      return ret;
  }

  //-------------------------------------
  /**
   * <b>RECURSIVELY</b> Resolve a set of subNames against a list of contexts;
   * see the NameResolver type description.
   * @param pCurrentName current name to resole to
   * @param pNameIndex   index
   * @param pCurrentContext current context to get object from
   * @return object
   */
  Object resolveName (ComponentName[] pCurrentName, int pNameIndex,
                                NameContext[] pCurrentContext) {

    // We resolved all the names - return the default context
    if (pNameIndex >= pCurrentName.length)
      return pCurrentContext[mDefaultScopeIndex];

    // Reached only while names remain. Once every element is consumed, the context of the default
    // scope is returned, so a name that ends at a context yields that scope's context.
    ComponentName name = pCurrentName[pNameIndex];

    // Lets figure out the kind of work we're doing...
    if (ComponentName.SEARCH == name)
      return resolveSearchName (pCurrentName,pNameIndex,pCurrentContext);
    else if (pNameIndex < pCurrentName.length - 1) {
      // NONE before the last element is the empty leading element of an absolute path. As the last
      // element it is handled by resolveSimpleName, which returns the context itself.
      if (ComponentName.NONE == name)
        return resolveAbsoluteName (pCurrentName,pNameIndex,pCurrentContext);
      else
        return resolvePathName (pCurrentName,pNameIndex,pCurrentContext);
    }
    else
      return resolveSimpleName (name,pCurrentContext);
  }


  //-------------------------------------
  /**
   * <b>RECURSIVELY</b> Resolve an absolute name.
   * @param pCurrentName  current name to resolve
   * @param pNameIndex  index
   * @param pCurrentContext current context to get object from
   * @return object
   */
  Object resolveAbsoluteName (ComponentName[] pCurrentName, int pNameIndex,
                                        NameContext[] pCurrentContext)
  {

    // Simply replace the current context with the roots context
    System.arraycopy (mRoots,0,pCurrentContext,0,mRoots.length);
    // mRoots is copied over the caller's array, so pCurrentContext must have at least
    // mRoots.length entries.
    return resolveName (pCurrentName,pNameIndex + 1, pCurrentContext);
  }

  //-------------------------------------
  /**
   * <b>RECURSIVELY</b> Resolve a search name.
   * @param pCurrentName  current name to resolve
   * @param pNameIndex   index
   * @param pCurrentContext  current context to get object from
   * @return object
   */
  Object resolveSearchName (ComponentName[] pCurrentName, int pNameIndex,
                                      NameContext[] pCurrentContext)
  {

    Object ret = null;
    NameContext[] contexts = copyContext (pCurrentContext);
    NameContext[] tempContexts = new NameContext[contexts.length];
    while (true) {
      // tempContexts is refilled from contexts on every pass because the recursive call overwrites
      // its entries; contexts itself only ever moves up one parent per pass.
      copyContext (contexts,tempContexts);

      ret = resolveName (pCurrentName,pNameIndex + 1, tempContexts);
      if (ret instanceof HiddenComponent)
        ret = null;
      if (ret != null)
        break;

      // If we get here then we didn't find a matching component
      // at this level so start looking in the parents
      if (! getParents (contexts))
        break;
    }

    // The loop ends when a match is found or when getParents reports that every scope has run out
    // of parents; the result is then null.
    return ret;
  }

  //-------------------------------------
  /**
   * Copy pSrc into pDest.
   * Copy the values from pSrc into pDest.
   * @param pSrc     pSrc
   * @param pDest    pDest
   */
  void copyContext (NameContext[] pSrc, NameContext[] pDest)
  {

    // pDest must be at least as long as pSrc.
    for (int i = 0; i < pSrc.length; i++)
      pDest[i] = pSrc[i];
  }

  //-------------------------------------
  /**
   * <b>RECURSIVELY</b> Resolve a relative path.
   * @param pCurrentName  current name to resolve
   * @param pNameIndex    index
   * @param pCurrentContext  current context to get object from
   * @return object
   */
  Object resolvePathName (ComponentName[] pCurrentName, int pNameIndex,
                                    NameContext[] pCurrentContext)
  {

    int numfound = 0;

    // Simply resolve the simple name against each of the contexts
    for (int i = 0; i < pCurrentContext.length; i++) {
      if (pCurrentContext[i] != null) {
        Object val =
          resolveSimpleName (pCurrentName[pNameIndex],pCurrentContext[i]);

        if (val instanceof NameContext) {
          // A scope whose entry does not resolve to a NameContext is nulled, so later path steps
          // skip that scope. For example, with contexts [session, global, request], "a/b" where
          // "a" is a context only in global leaves [null, globalA, null] before "b" is resolved.
          pCurrentContext[i] = (NameContext)val;
          numfound++;
        }
        else
          pCurrentContext[i] = null;
      }
    }

    if (numfound > 0)
      return resolveName (pCurrentName,pNameIndex + 1, pCurrentContext);
    else
      return null;
  }

  //-------------------------------------
  /**
   * Resolve a simple name.
   * @param pCurrentName current name to resolve
   * @param pCurrentContext context to resolve the name in
   * @return object
   */
  @Override
  Object resolveSimpleName (ComponentName pCurrentName, NameContext pCurrentContext) {
    // Objects can be directly referenced via their name.
    if (ComponentName.NONE == pCurrentName)
      return pCurrentContext;

    // Navigation
    if (ComponentName.THIS == pCurrentName)
      return pCurrentContext;

    else if (ComponentName.BACK == pCurrentName) {
      NameContext parent = pCurrentContext.getNameContext ();
      // ".." at a root stays at that root instead of failing.
      if (parent == null)
        return pCurrentContext;
      else
        return parent;
    }

    Object result = getElement (pCurrentContext, pCurrentName);
    // A miss is retried through the context's lock registry, where configureAndStartService keeps
    // pending elements while they are being configured.
    if (result == null) {
      ConfigurationLockRegistry registry = getRegistryForContext(pCurrentContext);
      if (registry != null) 
        result = getLockedElement(registry, pCurrentContext, pCurrentName);
    }

    return result;
  }

  //-------------------------------------
  /**
   * Resolve a simple name against a list of context.
   * The contexts are tried in order and the first non-hidden match is returned.
   * @param pCurrentName current name to resolve
   * @param pCurrentContext  current context to get object from
   * @return object
   */
  Object resolveSimpleName (ComponentName pCurrentName, NameContext[] pCurrentContext)
  {
    Object ret = null;
    for (int i = 0; i < pCurrentContext.length; i++) {
      if (pCurrentContext[i] != null) {
        ret = resolveSimpleName (pCurrentName, pCurrentContext[i]);
        // Contexts are tried in array order, so an earlier scope shadows a later one. A hidden
        // entry counts as a miss here, so it does not mask the same name in a later scope.
        if (ret instanceof HiddenComponent)
          ret = null;
        if (ret != null) {
          if(mWarningAboutImproperScopeAccess) {
            //print warning about improper scope access if appropriate
            ApplicationLogging log = mNucleus;
            if(log != null && log.isLoggingWarning()) {
              // i is the scope index of the context that matched, which is compared against this
              // resolver's own scope index.
              if(needsScopeWarning(i)) {
            	String msg = createScopeWarningMessage(pCurrentName,i,pCurrentContext[i]);
            	log.logWarning(msg);
              }
            }
          }
          break;
        }
      }
    }
    return ret;
  }



  /**
   * Check whether we need to warn about improper scope access. 
   *  This is the case in the following situations:
   *
   * <ul> 
   * <li>a global scope component references a component found in any other scope.</li>
   * <li>a session scope component references a request or window scope component.</li>
   * <li>a window scope component references a request scope component.</li>
   * </ul>
   *
   * <p>Request scope components never produce warnings.
   * 
   * <p>Compares current service scope index against pContextNdx value.
   * 0 if session, 1 - if global, 2 - if request, 3 - if window.
   * @param pContextNdx index of the context resolver is using to resolve component reference
   * @return true if scope combination warrants warning
   */
  boolean needsScopeWarning(int pContextNdx) {
    // Check child scope first
    if(mCurrentComponentsScopeIndex == REQUEST_SCOPE_NDX) {
      return false;
    }
    if(mCurrentComponentsScopeIndex == GLOBAL_SCOPE_NDX && pContextNdx != GLOBAL_SCOPE_NDX) {
      return true;
    }
    if(mCurrentComponentsScopeIndex == SESSION_SCOPE_NDX && (pContextNdx == REQUEST_SCOPE_NDX || pContextNdx == WINDOW_SCOPE_NDX)) {
      return true;
    }
    if (mCurrentComponentsScopeIndex == WINDOW_SCOPE_NDX && pContextNdx == REQUEST_SCOPE_NDX) {
      return true;
    }
    
    return false;
  }
  
  
  /** Creates scope warning message based on instance data and pCompCtx object.
   * 
   * The context's absolute name is retrieved from a GenericService instance.
   * If that is not available Nucleus.getAbsoluteName is used instead as a last resort.
   */
  String createScopeWarningMessage(ComponentName pCompName, int  pCompNdx , NameContext pCompCtx) {
	// mServiceName must be set before a warning can be produced, since this dereferences it.
	String thisCompsName = mServiceName.toString();
    ComponentName searchCompsName = null;
    // Get absolute name of search component builing its absoulte name for pCompName
    String str = null;
    if(pCompCtx instanceof GenericService) {
      str = ((GenericService)pCompCtx).getAbsoluteName();
    }
    if(str == null) {
      str = mNucleus.getAbsoluteName(pCompCtx);
    }
    ComponentName absoluteName = ComponentName.getComponentName(str);
    searchCompsName = ComponentName.combineComponentNames(absoluteName,pCompName);
    
    //Get scopes
    String thisCompsScope = null;
    String searchCompsScope = null;
    if(mCurrentComponentsScopeIndex == GLOBAL_SCOPE_NDX) {
      thisCompsScope = GLOBAL_SCOPE;
    } else if(mCurrentComponentsScopeIndex == SESSION_SCOPE_NDX) {
      thisCompsScope = SESSION_SCOPE;
    } else if(mCurrentComponentsScopeIndex == REQUEST_SCOPE_NDX) {
      thisCompsScope = REQUEST_SCOPE;
    } else if(mCurrentComponentsScopeIndex == WINDOW_SCOPE_NDX) {
      thisCompsScope = WINDOW_SCOPE;
    } else  {
      // Indices outside 0 to 3 are labelled "unknown" in the message instead of failing.
      thisCompsScope = "unknown";
    }
    
    if(pCompNdx == GLOBAL_SCOPE_NDX) {
      searchCompsScope = GLOBAL_SCOPE;
    } else if(pCompNdx == SESSION_SCOPE_NDX) {
      searchCompsScope = SESSION_SCOPE;
    } else if(pCompNdx == REQUEST_SCOPE_NDX) {
      searchCompsScope = REQUEST_SCOPE;
    } else if(pCompNdx == WINDOW_SCOPE_NDX) {
        searchCompsScope = WINDOW_SCOPE;
    } else {
      searchCompsScope = "unknown";
    }
      
    Object[] patternArgs =
      new Object [] { thisCompsName, thisCompsScope, searchCompsName, searchCompsScope };

    String result = ResourceUtils.getMsgResource("multiRootNameResolverImproperScopeAccess",
          MY_RESOURCE_NAME,
          sResourceBundle,
          patternArgs);
    return result;
  }

  //-------------------------------------
  /**
   * Factory method to create a new object from a path name.
   * This method looks up the configuration for the service being
   * created and starts it after it is configured.
   * Services may be optionally located at one or more scope contexts
   * depending on the scope stored in the configuration of the service.
   * @param pName      component name to instantiate
   * @param pBaseIndex index in name where the baseName begins.
   * @param pSearchUp  true to search configuration upwards
   * @param pConfiguration if non-null, we pass it in to avoid having to search
   * @return component
   */
  @Override
  Object createFromName (ComponentName[] pName, int pBaseIndex, boolean pSearchUp,
                                   Configuration pConfiguration) {
    Object ret = null;

    String configName = formName (pName,0);
    String baseName = formName (pName,pBaseIndex);

    ApplicationLogging log = mNucleus;
    if (log != null && log.isLoggingInfo ()) {
      Object[] mPatternArgs = new Object[] { configName };
      log.logInfo (ResourceUtils.getMsgResource ("multiRootNameResolverCreatingService", 
                                                 MY_RESOURCE_NAME, sResourceBundle, 
                                                 mPatternArgs));
    }

    Configuration config = pConfiguration;
    if (config == null)
      config = findConfiguration (configName, pSearchUp, baseName,
                                  false, null, false, log);

    if (config == null)
      return null;

    // Create service
    ret = createNewInstance (baseName, null, config, log);
    
    // A null instance is carried forward only when an enabled proxy factory exists, so the proxy
    // can stand in for it. mNucleus must be non-null at this point.
    if (ret == null && (mNucleus.getComponentProxyFactory() ==null
        || !mNucleus.getComponentProxyFactory().isEnabled()))
      return null;

    // If the name was relative, the real name is in the configuration
    pName = calculateServiceName (configName, config, pName, log);

    ret = bindAndConfigureService (pName, baseName, config, ret, log, configName);
        
    if (ret instanceof Validateable)
      mNucleus.registerValidateableService ((Validateable)ret);

    ret = GenericReference.findReferenceObject (ret);
    return ret;
  }


  protected  Object bindAndConfigureService(ComponentName[] pName,
                                            String pBaseName,
                                            Configuration pConfig,
                                            Object pServiceInstance,
                                            ApplicationLogging pLog,
                                            String pConfigName) {
      // Find the scope context we want to configure at
      NameContext[] contexts = getScopeContexts (pName, mNucleus);
      String scopename = pConfig.getScope ();
      if (scopename == null)
        scopename = mDefaultScope;

      int ix = getScopeIndex (scopename);
      if (ix < 0 && pLog != null && pLog.isLoggingWarning ()) {
        Object[] mPatternArgs = new Object[] { scopename, pConfigName } ;
        pLog.logWarning (ResourceUtils.getMsgResource ("multiRootNameResolverScopeUnknown", 
                                                       MY_RESOURCE_NAME,
                                                       sResourceBundle,
                                                       mPatternArgs));
      }
      NameContext context = (ix < 0) ? null : contexts[ix];
      
      // An unknown scope yields null and nothing is bound.
      if (context == null)
        return null;
      
      // The proxy replaces the instance before binding, so the proxy is what gets stored in the
      // context and returned.
      if (mNucleus.getComponentProxyFactory() != null) {
        //bind the service instance to proxy instance transparently.
        //after the next line the service instance received from is
        //actually proxy instance to it.
        pServiceInstance = this.mNucleus.getComponentProxyFactory().getProxy(pConfig, 
                                                                             context, 
                                                                             pBaseName, 
                                                                             pServiceInstance);

      }

      // Now configure the new service in the selected context
      ComponentName elementName = pName[pName.length - 1];

      ConfigurationLockRegistry registry = getRegistryForContext(context);
      if(registry != null) {
        registry.getConfigurationLock();
        Object element = getElement(context, elementName);
        if(element != null)
          return element;

        ConfigurationLock elementLock = registry.getElementLock(elementName);
        boolean bLocked = acquireWriteLock(context, elementName, elementLock);
        try {
          // Checked a second time under the element lock: if another thread bound the element
          // between the first check and acquiring the lock, its instance is returned and this one
          // is never configured or bound.
          synchronized(elementLock) {
            element = getElement(context, elementName);
            if(element != null)
              return element;

            configureAndStartService(elementName, pConfig, contexts, context, registry, 
                                     pServiceInstance, pLog);
            // The element lock is cleared only after configuration and start complete without
            // throwing.
            registry.clearElementLock(elementName);
          }
        } finally {
          if(bLocked)
            releaseWriteLock(context, elementName, elementLock);
          elementLock = null;
        }
      }
      return pServiceInstance;
  }

  /** return an array of scope contexts indexed by scope indexes
   */
  NameContext[] getScopeContexts (ComponentName[] pName, ApplicationLogging pLog)
  {
    // The result has one entry per root, indexed by scope index. Roots that are null give null
    // contexts, and only the default scope's index is flagged as default.
    NameContext[] contexts = new NameContext[mRoots.length];
    for (int i = 0; i < mRoots.length; i++) {
      if (mRoots[i] == null)
        contexts[i] = null;
      else {
        contexts[i] = createServiceContext
          (mRoots[i], pName, pLog, mScopeNames[i], i == mDefaultScopeIndex);
      }
    }
    return contexts;
  }

  //-------------------------------------
  /**
   * Resolve the name.
   *
   * <p>Converts the name to a ComponentName and resolves it, creating the
   * component if needed and allowed.
   * @param pName        resolve the name
   *
   * @return object
   */
  @Override
  public Object resolveName (String pName)
  {

    ComponentName name = ComponentName.getComponentName (pName);
    return resolveName (name);
  }

  //-------------------------------------
  /**
   * Get all of the parent NameContexts for this NameContext.
   *
   * <p>Compute each of the parent NameContexts for the
   * currently defined NameContext(s) and return it for each context.
   * If all of the parents are null then return FALSE.
   * @param pContext context to get parents from
   * @return true if we got parents, false otherwise
   */
  boolean getParents (NameContext[] pContext)
  {
    int numfound = 0;
    for (int i = 0; i < pContext.length; i++) {
      NameContext c = pContext[i];
      if (c != null)
        c = c.getNameContext ();
      pContext[i] = c;
      if (c != null)
        numfound++;
    }

    // Null entries stay null; the result is false only when no scope has a parent left.
    return (numfound > 0);
  }

  //-------------------------------------
  /**
   * Return a copy of a NameContext[].
   * @param pContext context to copy
   * @return copid context
   */
  NameContext[] copyContext (NameContext[] pContext)
  {
    NameContext[] ret = new NameContext[pContext.length];
    System.arraycopy (pContext,0,ret,0,pContext.length);
    return ret;
  }

  //-------------------------------------
  /**
   * Configure a service using the configuration and the contexts.
   * @param pService  service to configure
   * @param pConfig configuration of service
   * @param pContext context to configure at
   * @param pCreate whether service is to be created
   * @param pLog current log we're logging to
   */
  void configureService (Object pService, Configuration pConfig, NameContext[] pContext,
                                   boolean pCreate, ApplicationLogging pLog)
  {
    // The default configurator is created on first use unless one was set through setConfigurator.
    if(mConfigurator == null)
      mConfigurator = new MultiRootConfiguratorImpl();
    mConfigurator.configureService(this, pService, pConfig, pContext,
                                   pCreate, pLog);
  }

    //-------------------------------------
    /**
     * @param pCurrentScope - scope in which we expect this component resolver to resolve components
     */
    NameResolver getComponentNameResolver(NameContext[] pContext,
                                          String pServiceName,
                                          String pCurrentScope)
    {
      // The child resolver shares roots, scope names and the create flag, but resolves relative
      // names from pContext.
      MultiRootNameResolver resolver = new MultiRootNameResolver(mNucleus, mRoots, pContext,
                                                                 mScopeNames, mDefaultScope, mCreate);
      resolver.setServiceName(pServiceName);
      // An unrecognised scope name gives index -1, which never produces a scope warning. With no
      // scope given, the default scope's index is used.
      if(pCurrentScope != null)
        resolver.setCurrentComponentsScopeIndex(getScopeIndex(pCurrentScope));
      else
        resolver.setCurrentComponentsScopeIndex(mDefaultScopeIndex);
      return resolver;
    }

    //-------------------------------------
    void configureAndStartService (ComponentName pElementName, Configuration pConfig,
                                  NameContext[] pContexts, NameContext pContext,
                                  ConfigurationLockRegistry pRegistry, Object pService,
                                  ApplicationLogging pLog)
    {
      if(pRegistry == null)
        putElement (pContext, pElementName, pService);
      else
        pRegistry.putPendingElement(pElementName, pService);
      // With a lock registry, the instance is published only as a pending element while it is
      // configured, so references resolved during configuration can still reach it through the
      // registry. It is bound into the context only once configuration is done, and started after
      // that. Without a registry it is bound before configuring.
      configureService (pService, pConfig, pContexts, mCreate, pLog);
      if(pRegistry != null) {
        putElement (pContext, pElementName, pService);
        pRegistry.removePendingElement(pElementName);
      }
      startService (pService, pConfig.getServiceName(), pConfig, pContext, pLog);
    }

    /* Property method that sets the configurator.
     * @param pConfigurator the configurator to be used to wire/config the components
     */
    public void setConfigurator(MultiRootServiceConfigurator pConfigurator) {
      mConfigurator = pConfigurator;
    }
}
