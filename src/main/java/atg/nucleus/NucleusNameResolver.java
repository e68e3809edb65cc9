package atg.nucleus;

import atg.aop.AOPObject;
import atg.core.util.ArrayStack;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.naming.NameContext;
import atg.nucleus.annotation.ServiceUtil;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameContext;
import atg.nucleus.naming.ComponentNameResolver;
import atg.service.dynamo.LangLicense;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.random.SecureRandomService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * This is an implementation of the ComponentNameResolver interface. It is used
 * by Nucleus and ServiceScopes to find components based on their name.
 */

public class NucleusNameResolver implements ComponentNameResolver {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/NucleusNameResolver.java#2 $$Change: 651448 $";

  static final String MY_RESOURCE_NAME = "atg.nucleus.NucleusResources";

  static final String COMPONENT_NAME_LOCK_PREFIX = "name:";

  static final String COMPONENT_LOCK_LOCK_PREFIX = "lock:";
  
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * This is the PerformanceMonitor operation name that tracks the total time to
   * create a component
   */
  protected static final String CREATE_COMPONENT = "Create Component";

  /** This is the Nucleus that owns us */
  Nucleus mNucleus;

  /**
   * This is the root of the name context that all contexts are resolved from
   */
  NameContext mRoot;

  /** This is the name context that any non-absolute name is resolved from */
  NameContext mNameContext;

  /**
   * If true, we will attempt to create any missing components.
   */
  boolean mCreate;
  
  /**
   * This is the default name of the application scope.
   */
  String mScopeName = "global";  // Default value is global

  /**
   * Flags (for non-version-specific configurations) whether the above default scope
   * is a true default scope or an explicitly-requested scope for this resolution
   */

  boolean mIsDefaultScope = true;

  /**
   * Create a name resolver that resolves from a starting context.
   * 
   * @param pNucleus
   *          the owning Nucleus, also used as the root context
   * @param pNameContext
   *          the context to resolve from
   * @param pCreate
   *          if true, attempt to create missing components
   */
  public NucleusNameResolver(Nucleus pNucleus, NameContext pNameContext,
      boolean pCreate) {
    // The Nucleus also serves as the root that absolute names resolve from.
    this(pNucleus, pNucleus, pNameContext, pCreate);
  }

  /**
   * Create a name resolver that resolves from a starting context.
   * 
   * @param pNucleus
   *          the owning Nucleus
   * @param pRoot
   *          the root context that absolute names are resolved from
   * @param pNameContext
   *          the context to resolve from
   * @param pCreate
   *          if true, attempt to create missing components
   */
  public NucleusNameResolver(Nucleus pNucleus, NameContext pRoot,
      NameContext pNameContext, boolean pCreate) {
    mNucleus = pNucleus;
    mRoot = pRoot;
    mNameContext = pNameContext;
    mCreate = pCreate;
  }

  /**
   * Change whether we should attempt to create components that we cannot find.
   * 
   * @param pCreate
   *          if true, create missing components
   */
  public void setCreate(boolean pCreate) {
    mCreate = pCreate;
  }

  /**
   * Get the name context that this object is resolving names from.
   * 
   * @return name context
   */
  public NameContext getNameContext() {
    return mNameContext;
  }

  /**
   * Set the name context that this object will resolve names from
   * 
   * @param pNameContext
   *          name context that unqualified names will be resolved from
   */
  public void setNameContext(NameContext pNameContext) {
    mNameContext = pNameContext;
  }

  /**
   * Get the root name context that this object is resolving names from.
   * 
   * @return name context
   */
  public NameContext getRootNameContext() {
    return mRoot;
  }

  /**
   * Set the root name context that this object will resolve names from
   * 
   * @param pRoot
   *          name context that fully-qualified names will be resolved from
   */
  public void setRootNameContext(NameContext pRoot) {
    mRoot = pRoot;
  }

  /**
   * Sets the scope name for this Resolver.
   * This includes the information as to whether the specified name is a default
   * scope or whether the scope was explicitly requested for this particular resolution.
   */

  public void setScopeName(String pScopeName, boolean pIsDefaultScope) {
    mScopeName = pScopeName;
    mIsDefaultScope = pIsDefaultScope;
  } 

  /**
   * This is used to support tracking of all of the component creation stacks
   * for debugger purposes.
   */
  static ThreadLocal<ArrayStack<NameAndComponent>> sNameAndComponentList = new ThreadLocal<ArrayStack<NameAndComponent>>() {
    @Override
    protected ArrayStack<NameAndComponent> initialValue() {
      // Each thread has its own creation stack, so concurrent creations do not interleave in it.
      return new ArrayStack<NameAndComponent>();
    }
  };

  /**
   * This vector is used to keep track of all pending objects -- i.e. objects
   * that are currently in the process of being configured and started. This is
   * only used for debugging purposes.
   */
  static Vector sPendingObjects = new Vector();

  /**
   * This is an optional NameResolverChain which we use to resolve names
   * to components when the normal association which we maintain doesn't
   * pan out.
   */
  NameResolverChain mNameResolverChain = null;

  /**
   * If this object is associated with a NameResolverChain, then that
   * NameResolverChain is used to resolve names to components if the normal
   * associations that we maintain cannot resolve them.
   * 
   * @param pChain
   *          name resolver chain
   */
  public void setNameResolverChain(NameResolverChain pChain) {
    mNameResolverChain = pChain;
  }

  // -------------------------------------
  //
  // Needed by NameResolverImpl
  //
  // -------------------------------------

  /**
   * Given a component specified by naming information, resolve its name.
   * HiddenComponent objects resolve to null.
   * 
   * @param pComponentName
   *          the name
   */

  public Object resolveName(ComponentName pComponentName) {
    Object ret = null;

    // We try to find the component, because if we find it, we don't
    // have to even create the name elements.
    if (mNucleus.mCacheGlobalComponents) {
      // Only components this resolver created are put in the global cache, so this lookup succeeds
      // only for those.
      ret = mNucleus.mGlobalComponentCache.get(pComponentName.getName());
      if (ret != null)
        return mNucleus.mayAccess(ret, ComponentSecurityDomain.READ) ? ret : null;
    }

    // The names that we will add are all of those that are in subnames.
    ComponentName[] subNames = pComponentName.getSubNames();


    ret = resolveName(subNames, 0, mNameContext);
    // A running component is resolved only for a user who may read it.
    if (ret != null && mNucleus != null && !mNucleus.mayAccess(ret, ComponentSecurityDomain.READ))
      return null;
    // A found object that is still pending was reached through a reference made while it was being
    // configured and started.
    if (mNucleus != null && mNucleus.isLoggingInfo() && ret != null && sPendingObjects.contains(ret))
      mNucleus.logInfo(spacer(sPendingObjects.size()) + "---- Warning: there is a reference to: \"" + pComponentName + "\" before it is initialized");

    // Hidden components aren't actually components, but pretend to be
    // a component that is found in the hierachy but a null resolution.
    if (ret instanceof HiddenComponent)
      return null;

    // If we didn't find it and mCreate is true, we create it here.
    if (ret == null && mCreate) {
      // Creation is tried only for a real miss. A HiddenComponent already returned null above.
      ret = createFromName(pComponentName, mNameContext);

      // Only if we actually created the object should we cache it.
      if (ret != null && mNucleus.mCacheGlobalComponents) {
        mNucleus.mGlobalComponentCache.put(pComponentName.getName(), ret);
      }
    }

    // If after all of that we didn't find the component, then we
    // see whether mNameResolverChain can find it for us.
    if (ret == null && mNameResolverChain != null) {
      // The chain is consulted last, after lookup and any creation have both failed.
      ret = mNameResolverChain.resolveName(pComponentName);
    }

    // Hidden components aren't actually components, but pretend to be
    // a component that is found in the hierachy but a null resolution.
    if (ret instanceof HiddenComponent)
      return null;

    return ret;
  }

  /**
   * Given a component specified by naming information, find or create the
   * context that it names.
   * 
   * @param pComponentName
   *          the name
   */
  public NameContext resolveContextComponentName(ComponentName pComponentName) {
    ComponentName[] subNames = pComponentName.getSubNames();

    return createServiceContext(mRoot, subNames, mNucleus);
  }

  /**
   * Resolve a context path in the naming hierarchy.
   * 
   * @param pCurrentName
   *          the path elements
   * @param pNameIndex
   *          which one to use
   * @param pCurrentContext
   *          the context to resolve from
   */
  Object resolveName(ComponentName[] pCurrentName, int pNameIndex,
      NameContext pCurrentContext) {
    // Past the end of the elements, the current context is the result.

    if (pNameIndex >= pCurrentName.length) {
      // Past the last element the context itself is the result, so an empty name resolves to the
      // starting context.
      return pCurrentContext;
    }
    ComponentName name = pCurrentName[pNameIndex];

    // We check for a SEARCH name first since it is the only one
    // that is allowed anywhere in the pathway. If pNameIndex is
    // not the last item then we got ourselves a path name
    // to process. Otherwise it is a simple name.

    if (ComponentName.SEARCH == name) {
      // "**" is tested before the position check because it may appear anywhere. As the last
      // element it yields the current context.
      return resolveSearchName(pCurrentName, pNameIndex, pCurrentContext);
    }
    if (pNameIndex < pCurrentName.length - 1) {
      // Reset the NameContext to the root for absolute names.
      if (ComponentName.NONE == name) {
        // The root marker resets to mRoot only as a path element. As the last element,
        // resolveSimpleName returns the current context instead.
        return resolveAbsoluteName(pCurrentName, pNameIndex, pCurrentContext);
      }

      return resolvePathName(pCurrentName, pNameIndex, pCurrentContext);
    }

    // Only the last item in the path is a simple name.
    return resolveSimpleName(name, pCurrentContext);
  }

  /**
   * Resolve an absolute name.
   */
  Object resolveAbsoluteName(ComponentName[] pCurrentName, int pNameIndex,
      NameContext pCurrentContext) {
    return resolveName(pCurrentName, pNameIndex + 1, mRoot);
  }

  /**
   * Handle "**".
   */
  Object resolveSearchName(ComponentName[] pCurrentName, int pNameIndex,
      NameContext pCurrentContext) {
    NameContext c = pCurrentContext; // May be null to end
    while (c != null) {
      // The rest of the path is tried from each ancestor, nearest first, and the first non-null
      // result wins. The result is null once the top context's parent is reached.
      Object ret = resolveName(pCurrentName, pNameIndex + 1, c);
      if (ret != null)
        return ret;
      c = c.getNameContext();
    }
    return null;
  }

  /**
   * Resolve a path name.
   */
  Object resolvePathName(ComponentName[] pCurrentName, int pNameIndex,
      NameContext pCurrentContext) {
    // Every intermediate element must resolve to a NameContext. A null or any other value ends the
    // resolution with null, and nothing is created here.
    Object val = resolveSimpleName(pCurrentName[pNameIndex], pCurrentContext);
    if (val instanceof NameContext) {
      return resolveName(pCurrentName, pNameIndex + 1, (NameContext) val);
    } else
      return null;
  }

  /**
   * Resolve a simple name.
   */
  Object resolveSimpleName(ComponentName pCurrentName, NameContext pCurrentContext) {
    if (ComponentName.NONE == pCurrentName) {
      return pCurrentContext;
    }

    if (ComponentName.THIS == pCurrentName) {
      return pCurrentContext;
    }

    // ".." resolves to the parent, or to the context itself at the top.
    if (ComponentName.BACK == pCurrentName) {
      // ".." at the top stays at the top, so "/../a" resolves like "/a".
      NameContext parent = pCurrentContext.getNameContext();
      if (parent == null)
        return pCurrentContext;
      return parent;
    }

    Object result = getElement(pCurrentContext, pCurrentName);
    if (result == null) {
      // The element is not in the context yet, but it may be pending in the registry while being
      // configured. getLockedElement waits on that element's lock before reading it.
      ConfigurationLockRegistry registry = getRegistryForContext(pCurrentContext);
      result = getLockedElement(registry, pCurrentContext, pCurrentName);
    }
    
    return result;
  }

  // -------------------------------------
  //
  // New route
  //
  // -------------------------------------

  /**
   * Given a name, this will find the configuration, create the associated
   * object and put it into its context.
   * 
   * @param pName
   *          the name to create
   * @param pContext
   *          the context that a relative name is resolved from
   */
  Object createFromName(ComponentName pName, NameContext pContext) {
    return  createFromName(pName, pContext, null);
  }
  /**
   * Given a name, this will create the associated object, using the given
   * configuration or, if that is null, the configuration found for the name.
   * 
   * @param pName
   *          the name to create
   * @param pContext
   *          the context that a relative name is resolved from
   * @param pConfiguration
   *          the configuration to use, or null to look it up
   */
  Object createFromName(ComponentName pName, NameContext pContext, Configuration pConfiguration) {
    // Parsing makes the name absolute and collapses ".", ".." and "**" before creation.
    ParsedComponentName pcn = getParsedComponentName(pName,pContext);
    return createFromName(pcn.getElements(), pcn.getBaseNameIndex(), pcn.isSearchUp(), pConfiguration);
  }

  /**
   * Creates, configures and starts the component named by the parsed name
   * elements.
   * 
   * @param pName
   *          the parsed name elements
   * @param pBaseIndex
   *          index of the element that starts the base name
   * @param pSearchUp
   *          if true, search upwards for the configuration
   * @param pConfiguration
   *          the configuration to use, or null to look it up
   * @return the created component, or null if it cannot be created
   */
  Object createFromName(ComponentName[] pName, int pBaseIndex, boolean pSearchUp, Configuration pConfiguration) {
    // baseName starts at the base index and pathToSearchFrom covers every element. With elements
    // [x, y, z] and base index 1, these are "y/z" and "x/y/z".
    String baseName = formName(pName, pBaseIndex); 
    String pathToSearchFrom = formName(pName, 0);
    ComponentName[] parsedName = pName;

    ApplicationLogging log = mNucleus;

    if (log != null && log.isLoggingInfo()) {
      Object[] mPatternArgs = new Object[1];   
      mPatternArgs[0] = pathToSearchFrom;
      log.logInfo(spacer(sPendingObjects.size()) +  ResourceUtils.getMsgResource("nucleusNameResolverCreatingService", 
          MY_RESOURCE_NAME, sResourceBundle, mPatternArgs));
    }

    boolean bCreated = false;
    
    // Every start must be matched in the finally block below, by endOperation when the component
    // was created or cancelOperation otherwise.
    PerformanceMonitor.startOperation(CREATE_COMPONENT, pathToSearchFrom);
    try {
      Configuration config = pConfiguration;
      if(config == null){
        // We first have to find the configuration using the full name of the
        // component.
        // If the config can't be found, or the config exists but shouldn't be
        // used, just return null.
        config = findConfiguration(pathToSearchFrom, pSearchUp, baseName, false,
            mScopeName, mIsDefaultScope, log);
        // A configuration passed in by the caller skips both the lookup and the
        // shouldCreateComponent check.
        if (config == null || !shouldCreateComponent(config))
          return null;
      }
  
      // Now we get the name that this service should have.
      parsedName = calculateServiceName(pathToSearchFrom, config, parsedName, log);

      // Next we concoct the context that this is to be placed in.
      NameContext context = createServiceContext(mRoot, parsedName, log);
      // Null here means an intermediate context could not be found or created.
      if (context == null)
        return null;

      Object ret = createNewInstance(baseName, context, config, log);
      if (ret == null)
        return null;

      // Track the object as pending while it is configured and started.
      if (mNucleus.isLoggingInfo()) {
        // Pending objects are tracked only while info logging is on. They drive log indentation
        // and the early-reference warning.
        sPendingObjects.addElement(ret);
      }
      
      // This is needed by the 'finally' clause to remove the item.
      Object retPushed = ret;

      // Add this component to the creation stack when reference chains
      // are being dumped.
      NameAndComponent nacCur = null;
      ArrayStack<NameAndComponent> nameAndComponentList = null;
      
      // Nested creations made while this component is being configured become children of the
      // current top of this thread's stack.
      if (mNucleus.isDumpReferenceChains()) {
        nameAndComponentList = sNameAndComponentList.get();
        nacCur = new NameAndComponent(pathToSearchFrom, ret);
        if (nameAndComponentList.size() != 0) {
          nameAndComponentList.peek().addChild(nacCur);
        }
        nameAndComponentList.push(nacCur);
      }

      try {
        // The last element is the component's own name; the elements before it name its context.
        ComponentName elementName = parsedName[parsedName.length - 1];

        ConfigurationLockRegistry registry = getRegistryForContext(context);
        if(registry != null) {
          ConfigurationLock lock = registry.getConfigurationLock();
          
          Object element = null;
          
          // Phase one: under the context-wide configuration lock, check whether another thread
          // already put this element. The debug write lock is released only if this call actually
          // took it.
          boolean bLocked = acquireWriteLock(context, elementName, lock);
          try {
            synchronized(lock) {
              // We check in a wider scope to see if someone else has already finished the putElement.
              element = getElement(context, elementName);
            }
          } finally {
            if(bLocked) {
              releaseWriteLock(context, elementName, lock);
            }
          }
          
          if(element != null) {
            // someone else beat us to the punch and finished it already, bail out.
            return element;
          }
          
          // Rather than lock on the whole context, we use a lock per element.
          
          lock = registry.getElementLock(elementName);
          
          // Phase two uses a per-element lock, so creating different elements in one context does
          // not serialize, while two creations of the same element do.
          bLocked = acquireWriteLock(context, elementName, lock);
          try {
            synchronized(lock) {
              // Check again for an an active putElement between unlock and lock.
              element = getElement(context, elementName);
              
              // This is a second check, because another thread may have finished putElement
              // between the two lock phases. Our own instance is then dropped, and bCreated stays
              // false so the operation is cancelled.
              if(element != null) {
                return element;
              }
              // This runs while holding the element lock, so other threads that ask for the same
              // name wait in getLockedElement. Because synchronized is reentrant, a circular
              // reference made on this same thread gets the pending element instead of blocking.
              configureAndStartService(elementName, config, context, registry, ret, log);
              bCreated = true;
              // The element lock is cleared only after the element is in the context and its
              // pending entry is removed.
              registry.clearElementLock(elementName);
            }
          } finally {
            if(bLocked) {
              releaseWriteLock(context, elementName, lock);
            }
          }
          lock = null;
        } else {
          configureAndStartService(elementName, config, context, null, ret, log);
          bCreated = true;
        }
        
        // register any instances of the Validateable which could potentially
        // not be registered
        if (ret instanceof Validateable) {
          mNucleus.registerValidateableService((Validateable)ret);
        }      
      } finally {
        if (mNucleus.isLoggingInfo()) {
          sPendingObjects.removeElement(retPushed);

          // Once nothing is pending, the vector's storage is shrunk.
          if (sPendingObjects.isEmpty()) {
            // No sense in hanging on to that big vector.
            sPendingObjects.trimToSize();
          }
        }
        
        if (mNucleus.isDumpReferenceChains()) {
          // popIfTop returns null when nacCur is not on top, and a warning is logged.
          if (null == nameAndComponentList.popIfTop(nacCur) && mNucleus != null && mNucleus.isLoggingWarning()) {
            mNucleus.logWarning("Top of component creation stack does not equals current component as expected ("
                + nameAndComponentList.peek() + " != " + nacCur + ")");
          }

          // The tree is printed only when the outermost creation ends and only if nested creations
          // happened.
          if (nameAndComponentList.size() == 0) {
            if (nacCur.mChildren != null) {
              // Print the whole creation stack once the outermost creation is done.
              System.out.println("Last for thread " + Thread.currentThread() + nacCur.getStack());
            }
          }
        }
      }

      if (log != null && log.isLoggingInfo()) {
        Object[] mPatternArgs = new Object[1];   
        mPatternArgs[0] = pathToSearchFrom;
        log.logInfo(spacer(sPendingObjects.size()) +  ResourceUtils.getMsgResource("nucleusNameResolverDoneCreatingService", 
            MY_RESOURCE_NAME, sResourceBundle, mPatternArgs));
      }
  
      // The caller gets what GenericReference.findReferenceObject yields for ret, which is not
      // necessarily ret itself.
      return GenericReference.findReferenceObject(ret);
    } catch (Throwable thr) {
      Object[] args = new Object[1];
      args[0] = baseName;
      String msg = ResourceUtils.getMsgResource("cantResolveComponent", MY_RESOURCE_NAME, sResourceBundle, args);
      if (log != null) {
        if (log.isLoggingError())
          log.logError(msg, thr);
      } else {
        System.out.println("**** ERROR: " + msg);
        thr.printStackTrace(System.out);
      }

      return null;
    } finally {
      try {
        // bCreated is false on every early return and on any exception, so only a completed
        // creation is timed.
        if(bCreated) {
          PerformanceMonitor.endOperation(CREATE_COMPONENT, pathToSearchFrom);
        } else {
          PerformanceMonitor.cancelOperation(CREATE_COMPONENT, pathToSearchFrom);
        }
      } catch(PerfStackMismatchException e) {
        // A stack mismatch is logged at debug level, but only when info logging is on.
        if((log != null) && log.isLoggingInfo()) {
          log.logDebug(e);
        }
      }
    }
  }

  /**
   * Adds/replaces an element to the given context.
   * @param pContext
   * @param pName
   * @param pElement
   */
  void putElement(NameContext pContext, ComponentName pName, Object pElement) {
    // A ComponentNameContext is keyed by ComponentName; any other context is keyed by the name
    // string.
    if (pContext instanceof ComponentNameContext) {
      ComponentNameContext context = (ComponentNameContext) pContext;
      context.putElement(pName, pElement);
    } else {
      pContext.putElement(pName.getName(), pElement);
    }
  }

  /**
   * Retrieves an element from the given context.
   * @param pContext
   * @param pName
   * @return the element, possibly replaced by the component proxy factory
   */
  Object getElement(NameContext pContext, ComponentName pName) {
    Object ret = null;

    if (pContext instanceof ComponentNameContext) {
      ComponentNameContext context = (ComponentNameContext) pContext;
      ret = context.getElement(pName);
    } else {
      ret = pContext.getElement(pName.getName());
    }

    // The proxy factory may replace the raw element, including a null one, so callers may not get
    // the stored object back.
    if (mNucleus.getComponentProxyFactory() != null) {
      ret = mNucleus.getComponentProxyFactory().getElement(pContext, pName, ret);
    }
    return ret;
  }

  /**
   * Based on the name and found configuration, calculate the name of this
   * service. If the configuration's service name differs from the
   * configuration name, the service name is used.
   * 
   * @param pConfigurationName
   *          the name the configuration was looked up by
   * @param pConfiguration
   *          configuration that we found
   * @param pNameElems
   *          name elements
   */
  ComponentName[] calculateServiceName(String pConfigurationName, Configuration pConfiguration, ComponentName[] pNameElems,
      ApplicationLogging pLog) {
    // If this is the simple case then we have no work to do.
    String serviceName = pConfiguration.getServiceName();
    // When the configuration names a different service, the component is placed under that name.
    // For example, a lookup of "/a/b" whose service name is "/a/c" yields the elements of "/a/c".
    if (!serviceName.equals(pConfigurationName))
      return ComponentName.getComponentName(serviceName).getSubNames();

    return pNameElems;
  }

  /**
   * Form a name.
   * 
   * @param pName
   *          name elements
   * @param pIndex
   *          first index
   */
  String formName(ComponentName[] pName, int pIndex) {
    // For example, ["a", "b", "c"] from index 1 gives "b/c". An index at or past the end gives "".
    StringBuilder buf = new StringBuilder();
    for (int i = pIndex; i < pName.length; i++) {
      if (i > pIndex)
        buf.append('/');
      buf.append(pName[i].getName());
    }
    return buf.toString();
  }

  /**
   * Form a name starting at one index and ending with another
   * 
   * @param pName
   *          name elements
   * @param pFromIndex
   *          first index
   * @param pToIndex
   *          last index, inclusive
   */
  String formNameFrom(ComponentName[] pName, int pFromIndex, int pToIndex) {
    StringBuilder buf = new StringBuilder();
    // The end index is inclusive, so (0, 1) on ["a", "b", "c"] gives "a/b".
    for (int i = pFromIndex; i <= pToIndex; i++) {
      if (i > pFromIndex)
        buf.append('/');
      buf.append(pName[i].getName());
    }
    return buf.toString();
  }

  /**
   * Find and create if necessary the context that a service should be stored in
   * based on its elements. This is not the root as that is never used as
   * storage for a component.
   * 
   * @param pRoot
   *          the root to resolve from
   * @param pName
   *          the full name of the component
   */
  NameContext createServiceContext(NameContext pRoot, ComponentName[] pName, ApplicationLogging pLog) {
	return createServiceContext(pRoot,pName,pLog,mScopeName,mIsDefaultScope);
  }

  /**
   * This variant of createServiceContext is called when the scope name is specified.
   * The scope name and default flag are used when looking up the configurations
   * of the contexts that have to be created.
   */
  
   NameContext createServiceContext(NameContext pRoot, ComponentName[] pName, ApplicationLogging pLog,
                                    String pScopeName,boolean pIsDefaultScope) {
    NameContext c = pRoot;

    // We want the elements of the name that refer to contexts.
    for (int i = 1; i < pName.length - 1; i++) {
      ComponentName name = pName[i];
  
      Object obj = getElement(c, name);
      if (obj == null) {
          
        ConfigurationLockRegistry registry = getRegistryForContext(c);
        
        ConfigurationLock lock = registry.getConfigurationLock();        

        boolean bLocked = acquireWriteLock(c, name, lock);
        try {
          synchronized (lock) {
            obj = getElement(c, name);
  
            if (obj == null) {
              // Create from 0 to i. If we have to default, the default component
              // will have the full path to this name.
              String serviceName = formNameFrom(pName, 0, i);
              // pCreateDefault is true, so a missing context configuration becomes a
              // DefaultConfiguration. Intermediate contexts are created even when nothing
              // configures them.
              Configuration config = findConfiguration(serviceName,
                  false, name.getName(), true, pScopeName, pIsDefaultScope, pLog);
              
              obj = createNewInstance(serviceName, c, config, pLog);
              
              if (obj != null) {
                // Contexts are put before they are configured, unlike components, so references
                // made while configuring reach this context.
                putElement(c, name, obj);
                
                configureService(obj, config, c, mCreate, pLog);
  
                startService(obj, serviceName, config, c, pLog);
              }
            }
          }
        } finally {
          if (bLocked) {
            releaseWriteLock(c, name, lock);
          }
        }
      }

      // If an intermediate element is not a NameContext, an error is logged and null is
      // returned, so nothing is placed in the wrong context.
      if (!(obj instanceof NameContext)) {
        if (pLog != null && pLog.isLoggingError()) {
          String serviceName = mNucleus.getAbsoluteElementName(c, name.getName());
          Object[] mPatternArgs = new Object[2];
          mPatternArgs[0] = serviceName;
          mPatternArgs[1] = formName(pName, 0);
          pLog.logError(ResourceUtils.getMsgResource("nucleusNameResolverMustBeNameContext", MY_RESOURCE_NAME, sResourceBundle,
              mPatternArgs));
        }
        return null;
      } else {
        c = (NameContext) obj;
      }
    }

    return c;
  }

  // ---------------------------------------------
  //
  // Needed by ComponentNameResolver
  //
  // ---------------------------------------------

  /**
   * Resolve a name in this context. Fully Qualified names are resolved from the
   * root context. Unqualified names are resolved from this context. The search
   * name "**" causes the resolver to look in every successive parent context.
   */
  public Object resolveName(String pComponentName) {
	ComponentName name = ComponentName.getComponentName(pComponentName);
    return resolveName(name);
  }

  /**
   * Given a component specified by naming information, find or create the
   * context that it names.
   * 
   * @param pName
   *          the name as a string
   */
  public NameContext resolveContextName(String pName) {
    ComponentName name = ComponentName.getComponentName(pName);
	return resolveContextComponentName(name);
  }
  
  public Object getLockedElement(ConfigurationLockRegistry pRegistry, NameContext pNameContext, ComponentName pCurrentName){
    ConfigurationLock elementLock = pRegistry.getElementLock(pCurrentName);
    boolean bLocked = acquireWriteLock(pNameContext, pCurrentName, elementLock);

    Object result = null;
    
    try{
      synchronized(elementLock){
        // A pending element takes precedence over the context. This is how a reference made during
        // configuration reaches the half-configured instance.
        result = pRegistry.getPendingElement(pCurrentName);
        if(result == null) {
          result = getElement(pNameContext, pCurrentName);
        }
        pRegistry.clearElementLock(pCurrentName);
      }
    }finally {
      if(bLocked) {
        releaseWriteLock(pNameContext, pCurrentName, elementLock);
      }
    }
    
    if (mNucleus.getComponentProxyFactory() != null) {
      result = mNucleus.getComponentProxyFactory().getElement(pNameContext, pCurrentName, result);
    }
    
    return result;
  }
  
  /**
   * Return a string of pSize spaces.
   * 
   * @param pSize
   *          number of spaces
   * @return string with that many spaces
   */
  String spacer(int pSize) {
    StringBuilder b = new StringBuilder();

    for (int i = 0; i < pSize; i++)
      b.append(' ');

    return b.toString();
  }

  void configureAndStartService(ComponentName pElementName, Configuration pConfig, NameContext pContext, ConfigurationLockRegistry pRegistry, Object pService, ApplicationLogging pLog)
  {
    // With a registry, the service is first only registered as pending. It becomes visible in the
    // context after configuration, and resolveSimpleName can still reach it meanwhile through
    // getLockedElement.
    if (pRegistry == null) {
      // No registry?  Put the element here and now
      putElement(pContext, pElementName, pService);
    } else {
      // if we have a registry, only put it if we're in pending mode!
      pRegistry.putPendingElement(pElementName, pService);
    }

    configureService(pService, pConfig, pContext, mCreate, pLog);
    
    if(pRegistry != null) {
      // The service enters the context only after configuration, and before startService, so
      // startup code can already look it up by name.
      putElement(pContext, pElementName, pService);

      pRegistry.removePendingElement(pElementName);
    }
    
    // Alternate additional randomness for each linkage.
    
    if (++sCount % 2 == 1) {
      SecureRandomService.accumulateRandomness(System.identityHashCode(pService));
      SecureRandomService.accumulateRandomness(System.currentTimeMillis());
    }
    
    startService(pService, pConfig.getServiceName(), pConfig, pContext, pLog);
    
    if (++sCount % 2 == 0) {
      SecureRandomService.accumulateRandomness(System.identityHashCode(pService));
      SecureRandomService.accumulateRandomness(System.currentTimeMillis());
    }
  }
  
  /**
   * This is counter used to remix in randomness. 
   */
  
  static int sCount;
  
  // ---------------------------------------------
  //
  // Cached Configuration
  //
  // ---------------------------------------------

  /**
   * Find a configuration, first in the configuration cache and then through
   * the Nucleus configuration finder. Found configurations whose scope matches
   * are cached.
   * 
   * @param pConfigName
   *          the full name of the component
   * @param pSearchUp
   *          if true, search upwards for the configuration
   * @param pBaseName
   *          the base name used when searching up
   * @param pCreateDefault
   *          if true, create a default configuration when none fits
   * @param pRequestedScopeName
   *          Name of scope by which this configuration is being requested
   * @param pRequestedIsDefaultScope
   *          Flags whether the requested scope name is just the default scope (true)
   *          or is explicitly named for this resolution (false)
   */
  Configuration findConfiguration(String pConfigName, boolean pSearchUp,
      String pBaseName, boolean pCreateDefault, String pRequestedScopeName, 
      boolean pRequestedIsDefaultScope, ApplicationLogging pLog) {
    // We first try to find the configuration in our cache.

    Configuration c = getCachedConfiguration(pConfigName, pRequestedScopeName, pRequestedIsDefaultScope);

    if (c != null)
      return c;

    boolean anyScope = false;

    boolean cacheEntry = true;

    ConfigurationFinder finder = mNucleus.getConfigurationFinder();


    Configuration config = finder.findConfiguration(pConfigName, pSearchUp,
        pBaseName, pLog);

    if (config == null) {
      // A default configuration made because none was found is cached with anyScope, so it matches
      // every later requested scope.
      if (pCreateDefault) {
        // A default configuration is usable in any scope.
        config = new DefaultConfiguration(pConfigName);
        anyScope = true;
      }
    } else {
      // On a scope mismatch, a default configuration is used when pCreateDefault is true;
      // otherwise null is returned. In both cases nothing is cached, so the next lookup asks the
      // finder again.
      if (!scopesMatch(config.getScope(), false, pRequestedScopeName, pRequestedIsDefaultScope)) {
        if (pCreateDefault) {
          config = new DefaultConfiguration(pConfigName);
        } else {
          if (pLog != null && pLog.isLoggingError()) {
            Object[] mPatternArgs = new Object[3];
            mPatternArgs[0] = pConfigName;
            mPatternArgs[1] = config.getScope();
            mPatternArgs[2] = pRequestedScopeName;
            pLog.logError(ResourceUtils.getMsgResource("nucleusNameResolverScopesDontMatch", MY_RESOURCE_NAME, sResourceBundle,
              mPatternArgs));
          }
          config = null;
        }
        cacheEntry = false;
      }
    }

    // Now cache the entry, unless the scopes didn't match.
    if (config != null && cacheEntry) {
      ConfigurationCacheEntry ce = new ConfigurationCacheEntry();

      ce.configuration = config;
      ce.anyScope = anyScope;
      mNucleus.putConfigurationCacheEntry(pConfigName, ce);
    }

    return config;
  }
  /**
   * Can we use a configuration in the requested scope?
   * A configuration matches by scope if its scope name equals the requested one.
   * anyScope means that the configuration is OK to use in any scope. A
   * configuration without a scope matches only a default requested scope.
   */
  boolean scopesMatch(String pScopeName, boolean pAnyScope, String pRequestedScopeName, boolean pRequestedIsDefaultScope) {
	// Either anyScope or a null requested scope matches everything. A configuration without a
	// scope matches only a default requested scope; otherwise the scope names must be equal. For
	// example, a null config scope with an explicitly requested "session" does not match.
	if(!pAnyScope && (pRequestedScopeName != null)) {
	  if(pScopeName == null) {
	    return(pRequestedIsDefaultScope);
	  } else {
		return(pScopeName.equals(pRequestedScopeName));
	  }
	} else {
	  return(true);
	}

  }

  Configuration getCachedConfiguration(String pConfigName, String pRequestedScopeName, boolean pRequestedIsDefaultScope) {
    ConfigurationCacheEntry ce = mNucleus.getConfigurationCacheEntry(pConfigName);

    if (ce != null && scopesMatch(ce.configuration.getScope(), ce.anyScope, pRequestedScopeName, pRequestedIsDefaultScope)) {
      return ce.configuration;
    } else {
      return null;
    }
  }

  /**
   * Create a service. We do this from the configuration, reporting an error if
   * the class of the created object is not allowed.
   * 
   * @param pAbsoluteName
   *          the name of the service that we are creating
   * @param pNameContext
   *          the name context in which the component will live
   * @param pConfiguration
   *          the configuration for this service
   * @param pLog
   *          the ApplicationLogging object to use for reporting errors
   * @return null if the service cannot be created
   */
  Object createNewInstance(String pAbsoluteName, NameContext pNameContext, Configuration pConfiguration, ApplicationLogging pLog) {
    Object ret = pConfiguration.createNewInstance(pLog);
    // The allowed-class check runs on the raw instance before any proxy is applied. A rejected
    // class yields null.
    if (ret != null && mNucleus != null && mNucleus.getAllowedClasses()!=null) {
      if (!mNucleus.getAllowedClasses().isAllowedClass(ret.getClass())) {
        if (pLog.isLoggingError()) {
          Object[] patternArgs = { ret.getClass().getName(), pConfiguration.getServiceName() };
          pLog
            .logError(ResourceUtils.getMsgResource("nucleusNameResolverUnallowedToCreateClass", MY_RESOURCE_NAME, sResourceBundle, patternArgs));
        }
        return null;
      }
    }

    // A proxy is only requested when there is a context to place the instance in.
    if (pNameContext != null && mNucleus.getComponentProxyFactory() != null) {
      ret = mNucleus.getComponentProxyFactory().getProxy(pConfiguration, pNameContext, pAbsoluteName, ret);
    }
    
    return ret;
  }

  /**
   * Instance of configurator. It is lazily set to a SingleNucleusConfigurator.
   */
  ServiceConfigurator mConfigurator = null;

  /**
   * Configure a service from its configuration.
   * 
   * @param pService
   *          the service that we are configuring
   * @param pConfiguration
   *          the configuration for this service
   * @param pNameContext
   *          the name context in which the component will live
   * @param pCreate
   *          if true, then missing components should be created
   * @param pLog
   *          the ApplicationLogging object to use for reporting errors
   */
  void configureService(Object pService, Configuration pConfiguration,
      NameContext pNameContext, boolean pCreate, ApplicationLogging pLog) {
    // One configurator per resolver is made on first use.
    if (mConfigurator == null)
      mConfigurator = new SingleNucleusConfigurator();

    mConfigurator.configureService(this, pService, pConfiguration,
        pNameContext, pCreate, pLog);
  }

  /**
   * Verify the required properties of a service and notify the service and
   * its context, if they are ServiceListeners, that it has started.
   * 
   * @param pService
   *          the service that we are starting
   * @param pServiceName
   *          the name of the service
   * @param pConfiguration
   *          the configuration for this service
   * @param pNameContext
   *          the name context in which the component will live
   * @param pLog
   *          the ApplicationLogging object to use for reporting errors
   */
  void startService(Object pService, String pServiceName,
      Configuration pConfiguration, NameContext pNameContext, ApplicationLogging pLog) {

    try {
      // Failed verification is only logged and startup continues. Messages go to the context when
      // it is itself an ApplicationLogging.
      ServiceUtil.getInstance().verifyRequiredProperties(pService, pConfiguration,( pNameContext instanceof ApplicationLogging) ? (ApplicationLogging) pNameContext : pLog);
    } catch (ServiceException e) {
      pLog.logError(e);
    }
    
    if (!(pService instanceof ServiceListener)
        && !(pNameContext instanceof ServiceListener)) {
      return;
    }

    Object service = pService;
    // The event carries the AOP target. After the service's own startService, mService is set back
    // to pService, so the context listener sees the proxy.
    if (service instanceof AOPObject) {
      service = ((AOPObject)service).getInvocationHandler().getTarget();
    }
    ServiceEvent ev = new ServiceEvent(this, service, mNucleus, pConfiguration);

    if (pService instanceof ServiceListener) {
      try {
        // The spacer uses size - 1 because the service being started is itself counted as pending.
        if (pLog != null && pLog.isLoggingInfo() && sPendingObjects.contains(pService)) {
          Object[] mPatternArgs = new Object[1];
          mPatternArgs[0] = pServiceName;
          pLog.logInfo(spacer(sPendingObjects.size() - 1)
              + ResourceUtils.getMsgResource("nucleusNameResolverStartingService", MY_RESOURCE_NAME, sResourceBundle, mPatternArgs));
        }
        
        ((ServiceListener) pService).startService(ev);
        
        ev.mService = pService;
      } catch (IgnorableServiceException exc) {
        if (pLog != null && pLog.isLoggingWarning()) {
          Object[] mPatternArgs = new Object[1];   
          mPatternArgs[0] = pServiceName;  
          pLog.logWarning(ResourceUtils.getMsgResource("nucleusNameResolverUnableToStart", MY_RESOURCE_NAME, sResourceBundle, mPatternArgs)
              + ": " + exc);
        }
      } catch (ServiceException exc) {
        if (pLog != null && pLog.isLoggingError()) {
          Object[] mPatternArgs = new Object[1];   
          mPatternArgs[0] = pServiceName;  
          pLog.logError(ResourceUtils.getMsgResource("nucleusNameResolverUnableToStart", MY_RESOURCE_NAME, sResourceBundle, mPatternArgs)
              + ": " + exc);
        }
      }
    }

    // Give the creation listener info about the service we created.
    if (pNameContext instanceof ServiceListener) {
      try {
        ((ServiceListener) pNameContext).startService(ev);
      } catch (ServiceException exc) {
        if (pLog != null && pLog.isLoggingError()) {
          Object[] mPatternArgs = new Object[1];   
          mPatternArgs[0] = pServiceName;  
          pLog.logError(ResourceUtils.getMsgResource("nucleusNameResolverUnableToNotify", MY_RESOURCE_NAME, sResourceBundle, mPatternArgs)
              + exc);
        }
      }
    }
  }

  /**
   * Based on the name and found configuration, calculate the name of this
   * service. If the configuration's service name differs from the
   * configuration name, the service name split at '/' is used.
   * 
   * @param pConfigurationName
   *          the name the configuration was looked up by
   * @param pConfiguration
   *          configuration that we found
   * @param pNameElems
   *          name elements
   */
  String[] calculateServiceName(String pConfigurationName, Configuration pConfiguration, String[] pNameElems,
      ApplicationLogging pLog) {
    // If this is the simple case then we have no work to do.
    String serviceName = pConfiguration.getServiceName();
    // This is the String[] counterpart of the method above: a differing service name is split at
    // '/', otherwise the given elements are returned unchanged.
    if (!serviceName.equals(pConfigurationName))
      return StringUtils.splitStringAtCharacter(serviceName, '/');

    return pNameElems;
  }

  // -------------------------------------
  //
  // New Routines
  //
  // -------------------------------------

  protected boolean shouldCreateComponent(Configuration pConfiguration) {
    return mNucleus.shouldCreateComponent(pConfiguration);
  }

  // -------------------------------------
  //
  // Nucleus properties
  //
  // -------------------------------------

  public boolean isFilteredComponent(String pComponentName) {
    return mNucleus.isFilteredComponent(pComponentName);
  }

  public boolean isConfigurationExceptionWarning(Object pBean, String pServiceName) {
    return mNucleus.isConfigurationExceptionWarning(pBean, pServiceName);
  }
  
  /**
   * This returns the ParsedComponentName. In some cases you need to parse the
   * name of a component without knowing if it has previously been created, so
   * this method gives you that information
   * 
   */
  protected ParsedComponentName getParsedComponentName(ComponentName pName, NameContext pContext) {
    ComponentName name = null;
    // A relative name is joined to the absolute name of pContext, so the parsed result is always
    // absolute.
    if (pName.isAbsolute()) {
      name = pName;
    } else {
      // If the context is a GenericService, we may be able to get the
      // absolute name directly from the object instead of looking it up.
      String str = null;
      if (pContext instanceof GenericService) {
        str = ((GenericService) pContext).getAbsoluteName();
      }
      if (str == null) {
        str = mNucleus.getAbsoluteName(pContext);
      }
      ComponentName absoluteName = ComponentName.getComponentName(str);
      name = ComponentName.combineComponentNames(absoluteName, pName);
    }
    ComponentName[] elems = name.getSubNames();
    // The input length is the largest possible result size. The array is compacted below once ".",
    // ".." and "**" have been dropped.
    ComponentName[] nameelems = new ComponentName[elems.length];
    int ix = 0;
    int basename = 0;
    boolean searchup = false;
    for (int i = 0; i < elems.length; i++) {
      ComponentName elem = elems[i];
      // A root marker anywhere discards everything collected so far and restarts at index 1.
      if (ComponentName.NONE == elem) {
        nameelems[0] = ComponentName.NONE;
        ix = 1;
        basename = 0;
      } else if (ComponentName.THIS == elem) {
        // Do nothing -- nop.
      } else if (ComponentName.BACK == elem) {
        // A ".." at the root is ignored, and it pulls the base index back if the base index now
        // lies past the end. For example, "/a/b/../c" parses to [NONE, a, c].
        if (ix > 0)
          ix--; // If not there, nop.
        
        // ".." may move the basename back as well
        if (basename > ix)
          basename = ix;
      } else if (ComponentName.SEARCH == elem) {
        basename = ix;
        searchup = true;
      } else {
        nameelems[ix++] = elem;
      }
    }
    if (ix != nameelems.length) {
      // Compact down.
      ComponentName[] tmp = new ComponentName[ix];
      System.arraycopy(nameelems, 0, tmp, 0, ix);
      nameelems = tmp;
    }
    return new ParsedComponentName(nameelems, basename, searchup);
  }

  static final int TOTAL_BITS = 192;
  
  /**
   * This only acts when component-lock debugging is on and a lock manager exists. It returns true
   * only when this call took the lock, so a thread that already holds the lock does not release it
   * early on the inner exit.
   */
  protected boolean acquireWriteLock(NameContext pContext, ComponentName pComponentName, ConfigurationLock pConfigurationLock) {
    
      if (mNucleus.isDebugComponentLocking() && null != mNucleus.getComponentLockManager()) {
        try {
          String key = getKeyForComponentLock(pContext, pComponentName, pConfigurationLock);
          if(mNucleus.getComponentLockManager().hasWriteLock(key, Thread.currentThread())) {
            // This thread already holds the lock, so it is not acquired again.
            return false;
          }
          mNucleus.getComponentLockManager().acquireComponentWriteLock(key, Thread.currentThread());
          return true;
        } catch(ComponentDeadlockException e) {
          if (mNucleus.isLoggingError()) {
            mNucleus.logError("Deadlock detected while attempt to lock: " + pComponentName, e);
          }
          // The deadlock is logged and then rethrown, so the creation fails instead of waiting.
          throw e;
        }
      } 
    return false;
  }
  
  protected void releaseWriteLock(NameContext pContext, ComponentName pComponentName, ConfigurationLock pConfigurationLock) {
    if (mNucleus.isDebugComponentLocking() && null != mNucleus.getComponentLockManager()) {
      try {
        String key = getKeyForComponentLock(pContext, pComponentName, pConfigurationLock);
        mNucleus.getComponentLockManager().releaseComponentWriteLock(key, Thread.currentThread());
      } catch (ServiceException e) {
        if (mNucleus.isLoggingError()) {
          mNucleus.logError("Error while attempting to release: " + pComponentName, e);
        }
      }
    }
  }

  /**
   * The path ends with "/" so that the element name can be appended directly. For example, "/a"
   * becomes "/a/", and a null name becomes "".
   */
  protected String getAbsolutePath(NameContext pContext) {
    String strPrefix = "";

    if (pContext instanceof GenericContext) {
      strPrefix = ((GenericContext) pContext).getAbsoluteName();
    } else {
      strPrefix = mNucleus.getAbsoluteName(pContext);
    }

    if (strPrefix == null) {
      strPrefix = "";
    } else {
      strPrefix += "/";
    }
    
    return strPrefix;
  }
  
  protected String getKeyForComponentLock(NameContext pContext, ComponentName pComponentName) {
    return COMPONENT_NAME_LOCK_PREFIX + getAbsolutePath(pContext) + pComponentName.getName();
  }

  protected String getKeyForComponentLock(NameContext pContext, ComponentName pComponentName, ConfigurationLock pConfigurationLock) {
    // The lock's hashCode is part of the key, so the context lock and an element lock for the same
    // name get different keys. For example, "lock:" + "/a/" + "b" + "-" + hash.
    return COMPONENT_LOCK_LOCK_PREFIX + getAbsolutePath(pContext) + pComponentName.getName() + "-" + pConfigurationLock.hashCode();
  }

  /** Maps name contexts to their ConfigurationLockRegistry without keeping the contexts alive. */
  private static Map sObjectToConfigurationLockRegistery = Collections.synchronizedMap(new WeakHashMap());

  /**
   * The registry will track name context objects to their associated
   * ConfigurationLockRegistry object.
   */
  public ConfigurationLockRegistry getRegistryForContext(NameContext pContext) {
    ConfigurationLockRegistry registry;

    // A context that is itself a registry serves as its own registry. Other contexts share one
    // registry each through the weak map.
    if (pContext instanceof ConfigurationLockRegistry) {
      registry = (ConfigurationLockRegistry) pContext;
    } else {
      // The explicit lock makes get-then-put atomic, so two threads never create two registries
      // for the same context.
      synchronized (sObjectToConfigurationLockRegistery) {
        registry = (ConfigurationLockRegistry) sObjectToConfigurationLockRegistery.get(pContext);
        if (registry == null) {
          registry = new ConfigurationLockRegistryImpl();
          sObjectToConfigurationLockRegistery.put(pContext, registry);
        }
      }
    }
    return registry;
  }

  /**
   * Contains all of the parts of a parsed ComponentName
   */
  protected class ParsedComponentName {
    ComponentName[] mElements = null;
    int mBaseNameIndex = 0;
    boolean mSearchUp = false;
    Configuration mConfiguration;

    public ParsedComponentName(ComponentName[] pElements, int pBaseNameIndex, boolean pSearchUp) {
      mElements = pElements;
      mBaseNameIndex = pBaseNameIndex;
      mSearchUp = pSearchUp;
    }

    /**
     * Returns which index of the elements starts the basename
     */
    public int getBaseNameIndex() {
      return mBaseNameIndex;
    }

    /**
     * Returns if we're searching up
     */
    public boolean isSearchUp() {
      return mSearchUp;
    }

    /**
     * Returns the elements of the name
     */
    public ComponentName[] getElements() {
      return mElements;
    }

    /**
     * Returns the configuration for the parsed name
     */
    public Configuration getConfiguration() {
      if (mConfiguration == null) {
        ComponentName[] elements = getElements();
        String configName = formName(elements, 0);
        // A null requested scope makes scopesMatch accept any configuration scope. The result is
        // kept in mConfiguration after the first call.
        mConfiguration = findConfiguration(configName, isSearchUp(),
            formName(elements, getBaseNameIndex()), false, null, false, mNucleus);
      }
      return mConfiguration;
    }
  }

  /**
   * This class is merely a store for a component name and its associated
   * component. It is used to store the component creation stack.
   */
  class NameAndComponent {
    String mName;

    Object mComponent;

    List<NameAndComponent> mChildren;

    public NameAndComponent(String pName, Object pComponent) {
      mName = pName;
      mComponent = pComponent;
    }

    public void addChild(NameAndComponent pChild) {
      if (mChildren == null)
        mChildren = new ArrayList<NameAndComponent>();

      mChildren.add(pChild);
    }

    public String getName() {
      return mName;
    }

    public Object getComponent() {
      return mComponent;
    }

    public int hashCode() {
      return mComponent == null ? 0 : mComponent.hashCode();
    }

    public boolean equals(Object pOther) {
      if (!(pOther instanceof NameAndComponent))
        return false;

      NameAndComponent nacOther = (NameAndComponent) pOther;

      // Equality is by component identity, which matches hashCode, so two entries with different
      // names but the same component are equal.
      return nacOther.getComponent() == getComponent();
    }

    public String toString() {
      // The identity form from Object.toString is kept, followed by the name in parentheses.
      StringBuilder strbuf = new StringBuilder(super.toString());
      strbuf.append("(").append(mName).append(")");
      return strbuf.toString();
    }

    public String getStack() {
      StringBuilder strbuf = new StringBuilder(toString());

      appendChildren(strbuf, "");

      return strbuf.toString();
    }

    public void appendChildren(StringBuilder pBuffer, String pPrefix) {
      if (mChildren != null) {
        String strNewPrefix = pPrefix + "  ";
        for (NameAndComponent childCur : mChildren) {
          pBuffer.append("\n").append(strNewPrefix).append(childCur.getName());
          childCur.appendChildren(pBuffer, strNewPrefix);
        }
      }
    }
  }
}
