package atg.nucleus;

import atg.aop.AOPProxyFactory;
import atg.aop.advisor.Advisor;
import atg.core.util.BeanUtils;
import atg.core.util.ClassAlias;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.naming.NameResolver;
import atg.nucleus.logging.ApplicationLogging;
import atg.security.AccessControlEntry;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.GenericAccessRight;
import atg.security.GenericPersona;
import atg.security.PermissionDeniedException;
import atg.security.Persona;
import atg.service.dynamo.LangLicense;
import atg.servlet.pagecompile.DynamicReusableClassLoader;

import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.aopalliance.aop.Advice;

/**
 *
 * A PropertyConfiguration represents the aggregated settings found in a set of
 * various sources for the Nucleus service manager.
 *
 * <p>Currently, these sources are <code>PropertyConfigurationFiles</code>.
 */
public class PropertyConfiguration
  implements Configuration, ValueFormatter
{
  //-------------------------------------
  // class members

  /**
   * <code>#Id: //product/DAS/version/10.0.3/Java/atg/nucleus/PropertyConfiguration.java#2 $$Change: 651448 $</code>
   */

  public static String
  CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/PropertyConfiguration.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  //-------------------------------------
  /**
   * This is the name of the resource bundle containing this class's strings.
   */
  static final String MY_RESOURCE_NAME="atg.nucleus.NucleusResources";

  /**
   * The resource bundle containing this class's strings.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // instance members

  /**
   * <code>mBeanConfigurator</code> specifies how the individual properties
   * will get represented in the configuration.
   */
  BeanConfigurator mBeanConfigurator;

  /**
   * <code>mCachedState</code> specifies the most recent configuration state
   * that was loaded from the file according to <code>mBeanConfigurator</code>.
   */
  ConfigurationState mCachedState;

  /**
   * <code>mServiceName</code> specifies the name of the service to which this
   * configuration applies.
   */
  String mServiceName;

  /**
   * <code>mProperties</code> is the properties that result from all of the sources that contributed
   * to the configuration.  It is the overridden product of the <code>mFiles</code>.
   */
  Properties mProperties;
  /**
   * This holds the properties defined with absolute paths. It is handed to the bean configurator
   * alongside mProperties.
   */
  Properties mAbsoluteProperties;

  /**
   * <code>mFiles</code> are the original PropertyConfigurationFiles that contributed
   * to this PropertyConfiguration.
   */
  PropertyConfigurationFile[] mFiles;

  /**
   * <code>mFileCount</code> is the number of items in <code>mFiles</code>
   * that are actually used.  (mFiles may be larger than necessary.)
   */
  int mFileCount;

  // Have we looked for and loaded required DynamicBeans classes for this bean class
  boolean mSerFileChecked=false;

  /**
   * <code>mBeanClass</code> will hold the resolved class for this configuration,
   * if DynamicBeans is not used.
   */
  ClassAlias mBeanClass;

  /**
   * <code>mRequiredPropertyNames</code> hold an array of Strings
   * with names of required properties.
   */
  volatile String[] mRequiredPropertyNames;

  //-------------------------------------
  // constructor

  /** Create a new PropertyConfiguration.
   * <p><strong>N.B.</strong>
   *  It is presumed that services will be given <strong>gradually increasing specificity</strong> in their property lists,
   *  such that later properties will override (or replace) properties earlier
   *  in the property list.
   *
   *  @param pBeanConfigurator specifies how the properties will be represented in the
   *    configuration state (conduit state).
   *
   *  @param pServiceName specifies the Service name to which this configuration
   *    applies.  As an example, this might be "/atg/dynamo/Nucleus".
   *
   *  @param pProperties specifies the combined properties for the various
   *    sources that contributed to this configuration.
   *
   *  @param pFiles describe the source files that produced these properties.
   *    Each file in the list may be responsible for some (or all) of the properties
   *    in the <code>properties</code> list.  This information is needed so that
   *    a configuration file can be successfully represented.  Without it,
   *    previously unrelated collections of property files might be merged and then
   *    output as a single file, losing the structure of which properties came from
   *    where.
   */

  public
  PropertyConfiguration
    (BeanConfigurator pBeanConfigurator,
     String pServiceName,
     Properties pProperties,
     Properties pAbsoluteProperties,
     PropertyConfigurationFile[] pFiles,
     int pFileCount)
  {
    mBeanConfigurator=pBeanConfigurator;
    mServiceName=pServiceName;
    mProperties=pProperties;
    mAbsoluteProperties = pAbsoluteProperties;
    mFiles=pFiles;
    mFileCount=pFileCount;
  }

  //-------------------------------------
  // property: Properties

  /**
   * Configuration properties defined
   */
  public
  Properties
  getProperties ()
  {
    return mProperties;
  }

  /**
   * Configuration properties defined with absolute paths
   */
  public
  Properties
  getAbsoluteProperties ()
  {
    return mAbsoluteProperties;
  }

  //-------------------------------------
  // property: PropertyConfigurationFiles

  /** Enumerate the source configuration files of this configuration
   * setting.
   */

  public
  Enumeration
  listPropertyConfigurationFiles ()
  {
    return new Enumeration () {
      int count=0;

      public
      boolean
      hasMoreElements ()
      {
        // Only the first mFileCount entries are enumerated, since mFiles may be longer than the
        // number of files in use.
        return count < mFileCount;
      }

      public
      Object
      nextElement ()
      {
        if (!hasMoreElements ()) throw new NoSuchElementException ();
        return mFiles[count++];
      }
    };
  }

  /**
   * Get config sources
   */

  public ConfigurationSource[] getSources() {
    ConfigurationSource[] sources = new ConfigurationSource[mFileCount];

    for(int i = 0; i < mFileCount; i++){
      sources[i] = mFiles[i].getConfigurationSource();
    }
    return(sources);
  }

  //-------------------------------------
  // property: ServiceName

  /** Determine the name of the service that will be configured.
   */

  public
  String
  getServiceName ()
  {
    return mServiceName;
  }

  //-------------------------------------
  // property: scope

  public
  String
  getScope ()
  {
    return getProperties ().getProperty ("$scope"); //$NON-NLS-1$
  }

  //-------------------------------------
  // property: reloadableClasses

  public
  List
  getReloadableClasses ()
  {
    String reloadableStr = getProperties ().getProperty ("$reloadableClasses"); //$NON-NLS-1$
    if (reloadableStr == null) return null;
    ArrayList list = new ArrayList ();
    // StringTokenizer skips empty tokens but does not trim. For example, "a.B,,c.D" gives two
    // entries, and "a.B, c.D" gives "a.B" and " c.D".
    StringTokenizer st = new StringTokenizer (reloadableStr, ","); //$NON-NLS-1$
    while (st.hasMoreTokens()) list.add (st.nextToken());
    return list;
  }

  //-------------------------------------
  // property: ServiceClass

  public
  Class
  getServiceClass ()
  {
    String className = getProperties().getProperty ("$class"); //$NON-NLS-1$

    String classLoaderServiceName =
      getProperties ().getProperty ("$classloader"); //$NON-NLS-1$

    if (className != null) {
      // The replacement map is looked up with the name exactly as written, before trimming, so a
      // key must match any surrounding whitespace.
      className = replaceClassNameIfEnabled(className);
      className = className.trim ();
      try {
        // Without a $classloader, load the class through Nucleus
        if (classLoaderServiceName == null)
          return Nucleus.loadClass (className);

        // If we have a $classloader defined, try to use that to construct the component
        if (Nucleus.getGlobalNucleus () != null) {
          Object clServiceUntyped =
            Nucleus.getGlobalNucleus ().resolveName (classLoaderServiceName);

          // With a $classloader service that cannot be resolved, or that is not a
          // ClassLoaderService, the reported class is Object rather than an error.
          if (clServiceUntyped instanceof ClassLoaderService) {
            ClassLoaderService clService = (ClassLoaderService) clServiceUntyped;
            ClassLoader loader = clService.getClassLoader();
            Class retval = loader.loadClass(className);

            if (retval != null)
              return retval;
          }
          // Without a usable class loader service, report Object as the class
          return java.lang.Object.class;
        } else {
          Class loadclass = Nucleus.loadClass (className);
          if (loadclass != null) {
            return loadclass;
          } else {
            return java.lang.Object.class;
          }
        }
      } catch (ClassNotFoundException nfe) {
        // A class that cannot be found is reported as Object, so callers such as getDescription
        // still get a usable class.
        return java.lang.Object.class;
      }
    }
    else {
      return java.lang.Object.class;
    }
  }

  //-------------------------------------
  // property: Description

  public
  String
  getDescription ()
  {
    String desc = getProperties ().getProperty ("$description"); //$NON-NLS-1$
    if( desc == null ) {
      BeanInfo info = null;
      try {
        info = BeanUtils.getBeanInfo(getServiceClass ());
        // A null BeanInfo or bean descriptor raises a NullPointerException. It is swallowed so
        // that the resource message below is used instead.
        desc = info.getBeanDescriptor ().getShortDescription ();
      } catch (IntrospectionException ie) {

      } catch (NullPointerException exc) {

      }
    }
    if (desc == null) {
      // When $class is missing or unresolved, this names java.lang.Object.
      Object[] mPatternArgs = { getServiceClass ().getName() };
      return ResourceUtils.getMsgResource("propertyConfigurationDescription", //$NON-NLS-1$
                                          MY_RESOURCE_NAME,
                                          sResourceBundle,
                                          mPatternArgs);
    }

    return desc;
  }

  //-------------------------------------
  // property: access control list

  AccessControlEntry[]
  getAccessControlList ()
  {
    String aclString = getProperties ().getProperty ("$access"); //$NON-NLS-1$
    if (aclString == null)
      return null;
    // This needs a global Nucleus, because the user authority comes from it.
    return
      AccessControlList.parse
        (aclString, Nucleus.getGlobalNucleus().getUserAuthority());
  }

  //-------------------------------------
  // class protected methods for dealing
  // with persona and accessright properties

  static String personaToString (Persona p) {return p.getName();}
  static Persona stringToPersona (String s) {
    // Names are trimmed, so " admin " and "admin" give the same persona.
    return new GenericPersona (s.trim(), null);
  }

  static String accessRightToString (AccessRight ar) {return ar.getName();}
  static AccessRight stringToAccessRight (String s) {
    return new GenericAccessRight (s.trim());
  }

  //-------------------------------------

  /**
   * Create a new AOP proxy for this Nucleus service.
   */


  public
  Object
  createAOPProxy (String pClassName,
                  String pInterfaceName,
                  Object pTarget,
				  boolean pReloadable)
    throws ClassNotFoundException
  {
    AOPProxyFactory factory = new AOPProxyFactory(pTarget);
    if (pInterfaceName != null) {
      String [] interfaceNames = { pInterfaceName };
      factory.setInterfaceNames(interfaceNames);
    }
    factory.setClassName(pClassName);
    factory.setServiceName(getServiceName());
    // The proxy carries the service name, so it can be tied back to this component.
    return factory.getProxy(null, pReloadable);
  }

  //-------------------------------------

  /**
   * Load object from an InstanceFactory
   * Returns the object we find in the InstanceFactory
   */

  public
  Object
  loadFromInstanceFactory(ApplicationLogging pLog,
                          String             pInstanceFactoryPath)
  {
    // Both lookups use the same path. It may name an instance factory, a SubClasser, or neither.
    InstanceFactory il = Nucleus.getGlobalNucleus().getInstanceFactory(pInstanceFactoryPath);
    SubClasser      sc = Nucleus.getGlobalNucleus().getSubClasser(pInstanceFactoryPath);
    if (il != null) {
      try {
        return il.createInstance(Nucleus.getGlobalNucleus(), this, sc, null);
      } catch (InstanceFactoryException ife) {
        if (pLog != null) {
          pLog.logError(ife);
        }
        return null;
      }
    }
    // With neither an instance factory nor a SubClasser at the path, the path is reported as
    // unusable. With only a SubClasser, null is returned silently so the caller can go on and use
    // the SubClasser.
    if (sc == null) {
        pLog.logError("Component \"" + pInstanceFactoryPath +
                      "\" was not found or is not an instance of InstanceFactory");
    }
    return null;
  }


  /**
   * Create a new instance of the configured class.
   * @return a new instance of that class, or null if one could not be allocated.
   */

  public
  Object
  createNewInstance (ApplicationLogging pLog)
  {
    // First lets see if we have an instance factory
    Object newInstance= null;
    String instanceFactory = getProperties().getProperty("$instanceFactory");
    SubClasser subClasser = null;

    if (!StringUtils.isBlank(instanceFactory)){
      // load from instance factory
      newInstance = loadFromInstanceFactory(pLog,instanceFactory);
      if (newInstance != null) {
        return newInstance;
      }
      // An existing instance factory that produced nothing ends the creation
      if (Nucleus.getGlobalNucleus().getInstanceFactory(instanceFactory) != null) {
        return null;
      }
      subClasser = Nucleus.getGlobalNucleus().getSubClasser(instanceFactory);
    }


    String className = getProperties().getProperty ("$class"); //$NON-NLS-1$

    String reloadableProp = getProperties ().getProperty ("$reloadable"); //$NON-NLS-1$

    // $reloadable is ignored entirely when Nucleus does not allow reloadable components.
    if (reloadableProp != null && !Nucleus.getGlobalNucleus ().getAllowReloadableComponents ()) {
      reloadableProp = null;
    }

    String proxyProp = getProperties ().getProperty ("$proxy"); //$NON-NLS-1$

    String interfaceName = getProperties ().getProperty ("$interface"); //$NON-NLS-1$

    boolean reloadable = false;
    boolean proxy = false;
    // Boolean.valueOf gives true only for "true" in any case. Any other text, such as "yes" or
    // "1", counts as false.
    if (reloadableProp != null)
      reloadable = Boolean.valueOf (reloadableProp).booleanValue ();

    if (proxyProp != null)
      proxy = Boolean.valueOf (proxyProp).booleanValue ();

    String classLoaderServiceName =
      getProperties ().getProperty ("$classloader"); //$NON-NLS-1$

    if (className == null) {
      logClassNotSetError(pLog);
      return null;
    }

    className = replaceClassNameIfEnabled(className);

    ClassLoader loader = Nucleus.getClassLoader ();

    // If we have a $classloader defined, try to use that to
    // construct the component
    if (classLoaderServiceName != null) {
      if (Nucleus.getGlobalNucleus () == null) {
        // $classloader can only be resolved through the global Nucleus, so without one the
        // component cannot be built.
        Object ms[] = {className.trim(), getServiceName(), classLoaderServiceName};
        pLog.logError
          (ResourceUtils.getMsgResource("propertyConfigurationNoNucleusForClassloader", //$NON-NLS-1$
                                        MY_RESOURCE_NAME,
                                        sResourceBundle,
                                        ms));
        return null;
      }
      Object obj =
        Nucleus.getGlobalNucleus ().resolveName (classLoaderServiceName);
      // A name that resolves to nothing also fails this test and is reported the same way.
      if (!(obj instanceof ClassLoaderService)) {
        Object ms[] = {className.trim(), getServiceName(), classLoaderServiceName};
        pLog.logError
          (ResourceUtils.getMsgResource("propertyConfigurationNotAClassLoaderService", //$NON-NLS-1$
                                        MY_RESOURCE_NAME,
                                        sResourceBundle,
                                        ms));
        return null;
      }
      ClassLoaderService clService = (ClassLoaderService) obj;
      loader = clService.getClassLoader();
    }

    // Final classes, advisors and advices cannot be proxied; fall back to a plain instance
    if (reloadable || proxy)
    {
      try
      {
        Class c = (Class)loader.loadClass(className);
        boolean allowProxy =true;
        if(Modifier.isFinal(c.getModifiers()))
        {
          allowProxy = false;
          if( pLog.isLoggingWarning() ){
            Object args[] = {className, getServiceName()};
            pLog.logWarning(
               ResourceUtils.getMsgResource("propertyConfigurationUnableToProxyFinalClass",
                               MY_RESOURCE_NAME, sResourceBundle, args)
            );
          }
        }
        
        if (allowProxy) {
          Class [] interfaces = c.getInterfaces();
          Class advisor = atg.aop.advisor.Advisor.class;
          Class advice = org.aopalliance.aop.Advice.class;
          // The names are compared rather than the Class objects, so an Advisor or Advice
          // interface loaded by a different class loader still matches. Only interfaces the class
          // declares directly are seen, because getInterfaces does not include those of
          // superclasses.
          for(int i=0;i<interfaces.length;i++)
          {
            if(interfaces[i].getName().equals(advisor.getName()) || interfaces[i].getName().equals(advice.getName()))
            {
              allowProxy = false;
              if( pLog.isLoggingWarning() ){
                Object args[] = {className, getServiceName()};
                pLog.logWarning(
                   ResourceUtils.getMsgResource("propertyConfigurationUnableToProxyAdvisor",
                                   MY_RESOURCE_NAME, sResourceBundle, args)
                );
              }
              break;
            }
          }
        }
        
        // When proxying is refused, the interface name is cleared as well, so no AOP proxy is
        // built below and a plain instance is returned.
        if(!allowProxy)
        {
          reloadable = false;
          proxy = false;
          interfaceName = null;
        }
      }
      catch(ClassNotFoundException exc)
      {
        if(pLog != null && pLog.isLoggingError())
        {
          Object args[] = {className, getServiceName(), exc.toString()};
          pLog.logError(
              ResourceUtils.getMsgResource("propertyConfigurationUnableToCreateClass",
                              MY_RESOURCE_NAME, sResourceBundle, args)
          );
        }
        // If the class cannot be loaded for the proxy checks, creation stops here, before any
        // instance exists.
        return null;
      }
    }
    
    // A reloadable component gets a new DynamicReusableClassLoader on every creation. Its parent
    // is always the Nucleus class loader, so it replaces any loader taken from $classloader above.
    if (reloadable)
    {
      // reloadable components get their own class loader
      loader = new DynamicReusableClassLoader(Nucleus.getClassLoader(), className);
      mBeanClass = null;
    }


    try {

      // Trimming happens only after the replacement lookup and the proxy class load above, so
      // those used the name as written.
      className = className.trim ();

      // The choice between a plain class and a DynamicBeans serialized file is made once per
      // configuration and kept in mBeanClass. A reloadable creation clears mBeanClass just above,
      // so once this flag is set, every later reloadable creation goes through Beans.instantiate
      // with its fresh loader rather than through a cached class.
      if( !mSerFileChecked ) {
        // Load the class directly unless a DynamicBeans serialized file is to be used
        if ((Nucleus.getGlobalNucleus () != null && !Nucleus.getGlobalNucleus ().getCheckForSerFiles())
            || !BeanUtils.beanHasSerFile( loader, className )) {
          mBeanClass = new ClassLoaderServiceClassAlias (loader.loadClass (className));
        }

        mSerFileChecked = true;
      }

      // mBeanClass stays null when the check found a serialized bean file, or when it was cleared
      // for a reloadable component. Beans.instantiate then builds the object, which can read a
      // serialized form. A SubClasser cannot apply on this path, hence the warning.
      if (mBeanClass == null) {
        if (subClasser != null && pLog.isLoggingWarning()) {
          pLog.logWarning("No non-dynamic class for " + getServiceName() + " so SubClasser in " + instanceFactory + " will be ignored.");
        }
        newInstance = Beans.instantiate (loader, className);
      }
      else {
        if (mBeanClass != null) {
          if (mBeanClass.getAliasedClass() == null) {
            System.out.println("Aliased class = " + mBeanClass.getAliasedClass() + ", name = " + mBeanClass.getClassName() + " alias class = " + mBeanClass.getClass());
          }
        }

        // subClasser may be null here. It is only set when $instanceFactory named a SubClasser
        // rather than an instance factory.
        newInstance = SubClasser.Utilities.createInstanceUsingSubClasser
                                        (subClasser, 
                                         (mBeanClass != null) ? mBeanClass.getAliasedClass() : null,
                                         Nucleus.getGlobalNucleus(),
                                         this,
                                         null);
      }
      // A $interface setting alone is enough to wrap the instance in a proxy, even when neither
      // $proxy nor $reloadable is true.
      if ((interfaceName != null) || reloadable || proxy)
        newInstance = createAOPProxy (className, interfaceName, newInstance, reloadable);
    }
    catch (java.io.IOException exc) {
      if (pLog != null && pLog.isLoggingError()) {
        Object args[] = {className, getServiceName(), exc.toString()};
        pLog.logError(
          ResourceUtils.getMsgResource("propertyConfigurationUnableToCreateClass", //$NON-NLS-1$
                          MY_RESOURCE_NAME, sResourceBundle, args),
            exc);
      }
      return null;
    }
    catch (ClassNotFoundException exc) {
      if (pLog != null && pLog.isLoggingError()) {
        Object args[] = {className, getServiceName(), exc.toString()};
        pLog.logError(
          ResourceUtils.getMsgResource("propertyConfigurationUnableToCreateClass", //$NON-NLS-1$
                          MY_RESOURCE_NAME, sResourceBundle, args),
            exc);
      }
      return null;
    }
    catch (IllegalAccessException exc) {
      if (pLog != null && pLog.isLoggingError()) {
        Object args[] = {className, getServiceName(), exc.toString()};
        pLog.logError(
          ResourceUtils.getMsgResource("propertyConfigurationUnableToCreateClass", //$NON-NLS-1$
                          MY_RESOURCE_NAME, sResourceBundle, args),
            exc);
      }
      return null;
    }
    catch (java.lang.InstantiationException exc) {
      if (pLog != null && pLog.isLoggingError()) {
        Object args[] = {className, getServiceName(), exc.toString()};
        pLog.logError(
          ResourceUtils.getMsgResource("propertyConfigurationUnableToCreateClass", //$NON-NLS-1$
                          MY_RESOURCE_NAME, sResourceBundle, args),
            exc);
      }
      return null;
    }
    catch (IllegalArgumentException exc) {
      if (pLog != null && pLog.isLoggingError()) {
        Object args[] = {className, getServiceName(), exc.toString()};
        pLog.logError(
          ResourceUtils.getMsgResource("propertyConfigurationUnableToCreateClass", //$NON-NLS-1$
                          MY_RESOURCE_NAME, sResourceBundle, args),
            exc);
      }
      return null;
    }
    // Unable to create instance
    catch (java.lang.NoClassDefFoundError exc) {
      if (pLog != null && pLog.isLoggingError()) {
        Object args[] = {className, getServiceName(), exc.toString()};
        pLog.logError(
          ResourceUtils.getMsgResource("propertyConfigurationUnableToCreateClass", //$NON-NLS-1$
                          MY_RESOURCE_NAME, sResourceBundle, args),
            exc);
      }
      return null;
    }
    return newInstance;
  }
  
  private String replaceClassNameIfEnabled(String className) {
    Nucleus n = Nucleus.getGlobalNucleus();
    // Replacement happens only when a global Nucleus exists, replacement is enabled and a map is
    // present. Otherwise the name is returned unchanged.
    if (n != null && n.getEnableClassReplacement() && n.getClassReplacementMap() != null) {
      String replacementName = (String) n.getClassReplacementMap().get(className);
      if (replacementName != null) {
        if (n.isLoggingInfo()) {
          n.logInfo("Class " + className + " has been mapped to " + replacementName);
        }
        return replacementName;
      }
    }
    return className;
  }
  
  private void logClassNotSetError(ApplicationLogging pLog) {
    if (pLog != null && pLog.isLoggingError()) {
      Object args[] = {getServiceName()};
      pLog.logError(ResourceUtils.getMsgResource("propertyConfigurationClassNotDefined", MY_RESOURCE_NAME, sResourceBundle, args));
    }    
  }

  //-------------------------------------
  // configuration
  
  /**
   * Configure the given service from these properties, caching the
   * configuration state for the service's class.
   **/

  public
  void
  configureService
    (Object pService,
     NameResolver pResolver,
     ApplicationLogging pLog)
  {
  	 Class serviceClass = pService.getClass();
     // The cache is read once into a local, so the rest of the call works with one state even if
     // mCachedState is replaced meanwhile.
     ConfigurationState state = mCachedState;
     try {
       // The cached state is reused only for exactly the same class object. A different class, for
       // example one from a new reloadable loader, rebuilds the state and replaces the cache.
       if (state == null || state.getComponentClass() != serviceClass){
         state = new SimpleConfigurationState(serviceClass);
         configureState(state,pLog);
         mCachedState = state;
       }
      mBeanConfigurator.configureBean(getServiceName(), pService, state, pResolver, pLog);  
    } catch (IntrospectionException e){
    	// can't cache it so just proceed...
      mBeanConfigurator.configureBean
       (getServiceName(), pService,
        getProperties (), getAbsoluteProperties(), pResolver, pLog);
    }
  }

  //-------------------------------------

  /** Produce a configuration state object representing this service.
   */

  public
  void
  configureState
    (ConfigurationState pState)
  {
    configureState (pState, null);
  }

  public
  void
  configureState
    (ConfigurationState pState, ApplicationLogging pLog)
  {
    pState.setDescription (getDescription ());
    pState.setScope (getScope ());
    // Only secured states carry an access control list. A security failure while reading $access
    // leaves the list unset, and configuration continues.
    if (pState instanceof SecuredConfigurationState) {
      try {
        ((SecuredConfigurationState)pState)
          .setAccessControlList (getAccessControlList ());
      } catch (atg.security.SecurityException exc) {
        // Unable to get ACL
      }
    }

    // The description, scope and access list are set first. The bean configurator then applies the
    // property values to the same state.
    mBeanConfigurator.configureState
      (getServiceName(), pState, getProperties (), getAbsoluteProperties(), pLog);
  }

  public
  Properties
  getStateProperties (ConfigurationState pState)
    throws IntrospectionException
  {
    return getStateProperties (getServiceName(), mBeanConfigurator, pState);
  }

  static
  Properties
  getStateProperties (String pServiceName, BeanConfigurator pBeanConfigurator, ConfigurationState pState)
    throws IntrospectionException
  {
    Properties p = new Properties ();

    // $class is always written. $scope and $description are written only when set, and $access
    // only for a non-empty list.
    p.put ("$class", pState.getComponentClass().getName()); //$NON-NLS-1$
    String s;
    if ((s = pState.getScope()) != null)
      p.put ("$scope", s); //$NON-NLS-1$
    if ((s = pState.getDescription()) != null)
      p.put ("$description", s); //$NON-NLS-1$
    if (pState instanceof SecuredConfigurationState) {
      SecuredConfigurationState scs = (SecuredConfigurationState)pState;
      try {
        AccessControlEntry[] acl = scs.getAccessControlList ();
        if (acl != null && acl.length != 0)
          p.put ("$access", AccessControlList.toString (acl)); //$NON-NLS-1$
      } catch (PermissionDeniedException exc) {
        // Unable to get ACL
      }
    }

    // The bean configurator adds the per-property entries after the $-prefixed settings.
    pBeanConfigurator.representState (pServiceName, pState, p);

    return p;
  }

  //-------------------------------------

  /**
   * Personalize how this object is represented graphically
   * for inclusion in generated form letters.
   */

  public
  String
  formatValue ()
  {
    return "PropertyConfiguration"; //$NON-NLS-1$
  }

  /**
   * Generate a longer, more informative representation.
   */

  public
  String
  formatLongValue ()
  {
    StringBuilder buf
      = new StringBuilder ();
    int i = 0;
    buf.append ("<h2>Property definitions</h2>"); //$NON-NLS-1$
    buf.append ("<table border><tr><th>Name</th><th>value</th></tr>"); //$NON-NLS-1$
    for (Enumeration e = mProperties.keys(); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      String value = mProperties.getProperty (key);
      // Rows alternate even, odd, even and so on, starting with even for the first key.
      buf.append ("<tr class=\"" + (i++ % 2 == 0 ? "even" : "odd") + "\"><td>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      buf.append (StringUtils.escapeHtmlString(key));
      buf.append ("</td><td>"); //$NON-NLS-1$
      buf.append (value == null ? null : StringUtils.escapeHtmlString(value));
      buf.append ("</tr>"); //$NON-NLS-1$
    }
    buf.append ("</table>"); //$NON-NLS-1$
    buf.append ("<h2>Source files</h2>"); //$NON-NLS-1$
    buf.append ("<ul>"); //$NON-NLS-1$
    // Only the files in use are listed, in their order in mFiles.
    for (Enumeration e = listPropertyConfigurationFiles(); e.hasMoreElements();) {
      PropertyConfigurationFile f
        = (PropertyConfigurationFile) e.nextElement();
        buf.append ("<li><h3>File "); //$NON-NLS-1$
        buf.append (f.getFile().toString());
        buf.append ("</h3><pre>"); //$NON-NLS-1$
        buf.append (StringUtils.escapeHtmlString(f.getContents()));
        buf.append ("</pre>"); //$NON-NLS-1$
    }
    buf.append ("</ul>"); //$NON-NLS-1$
    return buf.toString ();
  }

  /** Fill in list of required properties
   */
  public void
    setRequiredPropertyNames( String[] pRequiredPropertyNames )
  {
    // The field is volatile, so a list set by one thread is seen by others without locking.
    mRequiredPropertyNames = pRequiredPropertyNames;
  }

  /** Return list of required properties
   */
  public String[]
    getRequiredPropertyNames( )
  {
    return mRequiredPropertyNames;
  }

}

//-------------------------------------
// end of PropertyConfiguration.java
//-------------------------------------
