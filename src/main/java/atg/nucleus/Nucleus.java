package atg.nucleus;

import atg.naming.NameContext;
import atg.naming.NameContextElement;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.registry.NucleusRegistry;
import atg.security.AccessRight;
import atg.security.ThreadSecurityManager;
import atg.security.UserAuthority;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Nucleus: the root naming context of the component tree and the
 * container that creates, configures and starts components on demand.
 * <p>
 * A Nucleus is made from a configuration path of layers (directories, jar or
 * zip files, <code>vfs=</code> components; see
 * {@link ConfigurationFileSystems}). A component named
 * <code>/a/b/C</code> is configured from <code>a/b/C.properties</code> of
 * every layer, after the <code>GLOBAL.properties</code> files of the
 * directories on the way down; the Nucleus itself is configured from
 * <code>/Nucleus.properties</code>. Names are resolved by a
 * {@link NucleusNameResolver}; the {@link ComponentRegistry} maps components
 * back to their names.
 * <p>
 * Started from the command line (or {@link #startNucleus}), the arguments
 * are the layers of the configuration path, and
 * <code>-initialService &lt;name&gt;</code> names the component started
 * first (default: the <code>initialServiceName</code> property of the
 * Nucleus, <code>/Initial</code>), whose references start the rest.
 * <p>
 * The licence stays in force: the Nucleus is made only once the licence is
 * accepted (the <code>license.read</code> marker in the Dynamo home or
 * working directory, or the <code>atg.license.read</code> system property),
 * every {@link Validateable} component is validated, and a failure is
 * reported by {@link #getLicenseFailureException}; when allowed classes are
 * set, no component of another class is created.
 */
public class Nucleus extends GenericContext
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/Nucleus.java#2 $$Change: 651448 $";

  /** The file marking that the licence was accepted */
  public static final String LICENSE_READ_FILE = "license.read";

  /** The system property marking that the licence was accepted */
  public static final String LICENSE_READ_PROPERTY = "atg.license.read";

  /** The component started first unless configured otherwise */
  public static final String DEFAULT_INITIAL_SERVICE = "/Initial";

  //-------------------------------------
  // static state

  /** The Nucleus of this VM (or of the current web application) */
  static volatile Nucleus sGlobalNucleus;

  /** The first Nucleus made in this VM */
  static volatile Nucleus sSystemNucleus;

  /** Where a Nucleus per web application is kept, if set */
  static volatile NucleusRegistry sNucleusRegistry;

  /** The class loader component classes are loaded from */
  static volatile ClassLoader sClassLoader;

  /** The licence failure recorded while no Nucleus could be made */
  static volatile LicenseFailureException sLicenseFailureException;

  /** True until the first Nucleus of the VM has started */
  static boolean sFirstTime = true;

  //-------------------------------------
  // fields read by NucleusNameResolver

  /** If true, resolved global components are cached by name */
  boolean mCacheGlobalComponents = false;

  /** Name to component, when mCacheGlobalComponents */
  Map mGlobalComponentCache = new ConcurrentHashMap();

  //-------------------------------------
  // members

  String mConfigPath;
  ConfigurationFileSystems mConfigurationFileSystems;
  MultipleConfigurationFinder mConfigurationFinder;
  BeanConfigurator mBeanConfigurator = new BeanConfigurator();
  ComponentRegistry mComponentRegistry;
  JavaConfigurationClassLoaders mJavaConfigurationClassLoaders = new JavaConfigurationClassLoaders();
  Map<String, ConfigurationCacheEntry> mConfigurationCache =
    new ConcurrentHashMap<String, ConfigurationCacheEntry>();
  List<ConfigurationListener> mConfigurationListeners =
    new CopyOnWriteArrayList<ConfigurationListener>();
  List<PostStartupAction> mPostStartupActions = new ArrayList<PostStartupAction>();
  List<PostShutdownAction> mPostShutdownActions = new ArrayList<PostShutdownAction>();
  List<Validateable> mValidateableServices = new CopyOnWriteArrayList<Validateable>();

  /** The first licence failure of this Nucleus */
  volatile LicenseFailureException mLicenseFailureException;

  boolean mConfigFileSystemsCreated;
  boolean mInitialized;
  boolean mFirstTime;

  //-------------------------------------
  // properties

  String mInitialServiceName = DEFAULT_INITIAL_SERVICE;
  ComponentProxyFactory mComponentProxyFactory;
  ComponentLockManager mComponentLockManager;
  boolean mDebugComponentLocking;
  boolean mDumpReferenceChains;
  AllowedClasses mAllowedClasses;
  String[] mFilteredComponents;
  boolean mConfigurationExceptionWarning;
  boolean mWarningAboutImproperScopeAccess = true;
  Map mClassReplacementMap;
  boolean mEnableClassReplacement;
  boolean mAllowReloadableComponents;
  boolean mCheckForSerFiles;
  UserAuthority mUserAuthority;
  ComponentSecurityDomain mSecurityDomain;
  String mConfigurationCompileCommand = "javac -classpath {1} -d {2} {0}";
  String mAdminServerPrefix = "/dyn/admin/nucleus";
  ServletContext mServletContext;

  //-------------------------------------
  // constructors

  /**
   * Makes the Nucleus of the configuration path and configures it from its
   * /Nucleus.properties. Nothing else starts until a component is resolved.
   *
   * @param pConfigPath the layers, separated by the path separator or ';'
   * @exception IllegalStateException if the licence is not accepted or the
   * configuration path cannot be read
   */
  public Nucleus(String pConfigPath)
  {
    if (!checkLicenseAccepted()) {
      LicenseFailureException exc =
        new LicenseFailureException("The license agreement was not accepted");
      recordLicenseFailure(exc);
      throw new IllegalStateException(exc.getMessage(), exc);
    }

    sLicenseFailureException = null;
    mConfigPath = pConfigPath;
    setNucleus(this);
    synchronized (Nucleus.class) {
      mFirstTime = sFirstTime;
      sFirstTime = false;
      sGlobalNucleus = this;
      if (sSystemNucleus == null)
        sSystemNucleus = this;
    }

    try {
      mConfigurationFileSystems = ConfigurationFileSystems.createFromPath(pConfigPath);
    }
    catch (IOException exc) {
      throw new IllegalStateException("Unable to read the configuration path " + pConfigPath
                                      + ": " + exc, exc);
    }
    VirtualFileSystem[] systems = mConfigurationFileSystems.getFileSystems();
    PropertyConfigurationFinder propertyFinder =
      new PropertyConfigurationFinder(systems, mBeanConfigurator);
    mConfigurationFinder = new MultipleConfigurationFinder();
    mConfigurationFinder.addConfigurationFinder
      (new JavaConfigurationFinder(systems, this, propertyFinder));
    mConfigurationFinder.addConfigurationFinder(propertyFinder);

    mComponentRegistry = new ComponentRegistry(this);

    configureNucleus();

    mConfigurationFileSystems.createFileSystemComponents(this);
    mConfigFileSystemsCreated = true;
  }

  /**
   * Configures this Nucleus from /Nucleus.properties and starts it.
   */
  void configureNucleus()
  {
    Configuration config = mConfigurationFinder.findConfiguration("", false, "", this);
    if (config != null) {
      NucleusNameResolver resolver = new NucleusNameResolver(this, this, true);
      config.configureService(this, resolver, this);
    }
    try {
      startService(new ServiceEvent(this, this, this, config));
    }
    catch (ServiceException exc) {
      if (isLoggingError())
        logError(exc);
    }
  }

  //-------------------------------------
  // Starting from the command line

  /**
   * Starts a Nucleus: <code>[-initialService name] configPathLayer...</code>.
   * Waits until the Nucleus is stopped.
   */
  public static void main(String[] pArgs)
  {
    Nucleus n = startNucleus(pArgs);
    if (n == null)
      System.exit(1);
    n.waitForShutdown();
  }

  /**
   * Makes a Nucleus from the arguments, starts its initial service and
   * performs the post-startup actions. The arguments are the layers of the
   * configuration path, and <code>-initialService &lt;name&gt;</code>.
   *
   * @return the started Nucleus, or null if it could not start
   */
  public static Nucleus startNucleus(String[] pArgs)
  {
    StringBuilder configPath = new StringBuilder();
    String initialService = null;
    for (int i = 0; i < pArgs.length; i++) {
      if ("-initialService".equals(pArgs[i]) && i + 1 < pArgs.length) {
        initialService = pArgs[++i];
      }
      else if (pArgs[i].length() > 0) {
        if (configPath.length() > 0)
          configPath.append(File.pathSeparatorChar);
        configPath.append(pArgs[i]);
      }
    }
    if (configPath.length() == 0) {
      System.err.println("usage: java atg.nucleus.Nucleus [-initialService <component>] "
                         + "<config layer>[" + File.pathSeparator + "<config layer>...] ...");
      return null;
    }

    Nucleus n;
    try {
      n = new Nucleus(configPath.toString());
    }
    catch (IllegalStateException exc) {
      System.err.println("**** Nucleus not started: " + exc.getMessage());
      return null;
    }
    if (initialService != null)
      n.setInitialServiceName(initialService);

    n.startInitialService();
    n.finishStartup();

    Runtime.getRuntime().addShutdownHook(new Thread("NucleusShutdownHook") {
      public void run() {
        try {
          n.stopService();
        }
        catch (ServiceException exc) {
          // the VM is going down
        }
      }
    });
    return n;
  }

  /**
   * Resolves the initial service, which starts the components it refers
   * to.
   */
  void startInitialService()
  {
    String name = getInitialServiceName();
    if (name == null)
      return;
    if (isLoggingInfo())
      logInfo("Starting the initial service " + name);
    if (resolveName(name) == null && isLoggingError())
      logError("Unable to start the initial service " + name);
  }

  /**
   * Marks the Nucleus initialized and performs the post-startup actions.
   */
  void finishStartup()
  {
    List<PostStartupAction> actions;
    synchronized (this) {
      mInitialized = true;
      actions = new ArrayList<PostStartupAction>(mPostStartupActions);
      mPostStartupActions.clear();
      notifyAll();
    }
    for (PostStartupAction a : actions)
      performAction(a);
    if (isLoggingInfo())
      logInfo("Nucleus running");
  }

  void performAction(PostStartupAction pAction)
  {
    try {
      pAction.performAction();
    }
    catch (RuntimeException exc) {
      if (isLoggingError())
        logError("Post-startup action failed", exc);
    }
  }

  /** Waits until this Nucleus stops running. */
  synchronized void waitForShutdown()
  {
    while (isRunning()) {
      try {
        wait(1000);
      }
      catch (InterruptedException exc) {
        return;
      }
    }
  }

  /**
   * Waits until the Nucleus has started its initial service and performed
   * its post-startup actions.
   */
  public synchronized void waitForInitialization()
  {
    while (!mInitialized) {
      try {
        wait();
      }
      catch (InterruptedException exc) {
        return;
      }
    }
  }

  /** Returns true once the configuration file systems exist. */
  public boolean isConfigFileSystemsCreated() {
    return mConfigFileSystemsCreated;
  }

  /** Returns true if this is the first Nucleus started in this VM. */
  public boolean isFirstTime() {
    return mFirstTime;
  }

  //-------------------------------------
  // lifecycle

  /**
   * Performs the action once the Nucleus has started (at once if it
   * already has).
   */
  public void addPostStartupAction(PostStartupAction pAction)
  {
    synchronized (this) {
      if (!mInitialized) {
        mPostStartupActions.add(pAction);
        return;
      }
    }
    performAction(pAction);
  }

  /** Performs the action after the Nucleus has stopped. */
  public synchronized void addPostShutdownAction(PostShutdownAction pAction)
  {
    mPostShutdownActions.add(pAction);
  }

  /**
   * Stops the components, then performs the post-shutdown actions.
   */
  public void doStopService() throws ServiceException
  {
    super.doStopService();
    List<PostShutdownAction> actions;
    synchronized (this) {
      actions = new ArrayList<PostShutdownAction>(mPostShutdownActions);
      mPostShutdownActions.clear();
      notifyAll();
    }
    for (PostShutdownAction a : actions) {
      try {
        a.performAction();
      }
      catch (RuntimeException exc) {
        if (isLoggingError())
          logError("Post-shutdown action failed", exc);
      }
    }
    synchronized (Nucleus.class) {
      if (sGlobalNucleus == this)
        sGlobalNucleus = null;
      if (sSystemNucleus == this)
        sSystemNucleus = null;
    }
  }

  //-------------------------------------
  // the global Nucleus

  /**
   * Returns the Nucleus of the current web application when a registry is
   * set, else the Nucleus of this VM.
   */
  public static Nucleus getGlobalNucleus()
  {
    NucleusRegistry registry = sNucleusRegistry;
    if (registry != null) {
      Object key = registry.getKey();
      Nucleus n = key == null ? null : registry.get(key);
      if (n != null)
        return n;
    }
    return sGlobalNucleus;
  }

  /** Returns the first Nucleus of this VM. */
  public static Nucleus getSystemNucleus()
  {
    Nucleus n = sSystemNucleus;
    return n != null ? n : getGlobalNucleus();
  }

  /** True unless a Nucleus is kept per web application. */
  public static boolean isSingleNucleus()
  {
    return sNucleusRegistry == null;
  }

  /** Sets the registry of a Nucleus per web application. */
  public static void setNucleusRegistry(NucleusRegistry pRegistry)
  {
    sNucleusRegistry = pRegistry;
  }

  //-------------------------------------
  // class loading

  /** Returns the class loader of component classes. */
  public static ClassLoader getClassLoader()
  {
    ClassLoader l = sClassLoader;
    return l != null ? l : Nucleus.class.getClassLoader();
  }

  public static void setClassLoader(ClassLoader pClassLoader)
  {
    sClassLoader = pClassLoader;
  }

  /** Loads a component class through the Nucleus class loader. */
  public static Class loadClass(String pClassName) throws ClassNotFoundException
  {
    return Class.forName(pClassName, true, getClassLoader());
  }

  //-------------------------------------
  // licence

  /**
   * Returns the licence failure of the global Nucleus (or the one that kept
   * a Nucleus from being made), or null while the licence holds.
   */
  public static LicenseFailureException getLicenseFailureException()
  {
    Nucleus n = getGlobalNucleus();
    if (n != null && n.mLicenseFailureException != null)
      return n.mLicenseFailureException;
    return sLicenseFailureException;
  }

  static void recordLicenseFailure(LicenseFailureException pException)
  {
    sLicenseFailureException = pException;
  }

  /**
   * Validates the component and keeps it. A failed validation is logged
   * and, unless it is a NonfatalValidationException, recorded as the
   * licence failure.
   */
  public void registerValidateableService(Validateable pService)
  {
    if (!mValidateableServices.contains(pService))
      mValidateableServices.add(pService);
    try {
      pService.validateService();
    }
    catch (NonfatalValidationException exc) {
      if (isLoggingWarning())
        logWarning(getAbsoluteNameOf(pService) + ": " + exc.getMessage());
    }
    catch (ValidationException exc) {
      String name = getAbsoluteNameOf(pService);
      String msg = "License validation failed for " + (name == null ? pService.toString() : name)
        + ": " + exc.getMessage();
      synchronized (this) {
        if (mLicenseFailureException == null)
          mLicenseFailureException = new LicenseFailureException(msg);
      }
      if (isLoggingError())
        logError(msg);
    }
  }

  /**
   * Returns true if the licence was accepted: the atg.license.read system
   * property is true, or the license.read file (in the Dynamo home, else the
   * working directory) starts with 'y'. Otherwise the licence text is shown
   * and the answer asked for; an acceptance writes the license.read file.
   */
  static boolean checkLicenseAccepted()
  {
    if (Boolean.valueOf(System.getProperty(LICENSE_READ_PROPERTY)).booleanValue())
      return true;
    File marker = getLicenseReadFile();
    InputStream in = null;
    try {
      in = new FileInputStream(marker);
      if (in.read() == 'y')
        return true;
    }
    catch (IOException exc) {
      // not accepted yet
    }
    finally {
      if (in != null) {
        try { in.close(); } catch (IOException exc) { }
      }
    }

    if (!askLicenseAcceptance())
      return false;
    OutputStream out = null;
    try {
      out = new FileOutputStream(marker);
      out.write('y');
    }
    catch (IOException exc) {
      System.err.println("**** Unable to write " + marker + ": " + exc);
    }
    finally {
      if (out != null) {
        try { out.close(); } catch (IOException exc) { }
      }
    }
    return true;
  }

  static File getLicenseReadFile()
  {
    String home = DynamoEnv.getProperty(DynamoEnv.DYNAMO_HOME_KEY);
    return home == null ? new File(LICENSE_READ_FILE) : new File(home, LICENSE_READ_FILE);
  }

  /**
   * Shows the licence and returns true if the user accepts it: in a window
   * when there is a display, else on the console ("y" accepts). Without
   * either, the licence is not accepted.
   */
  static boolean askLicenseAcceptance()
  {
    if (!GraphicsEnvironment.isHeadless()) {
      try {
        return new LicenseDisplay(LicenseUtil.getFullLicenseText()).waitForInput();
      }
      catch (Throwable exc) {
        // no usable display: ask on the console
      }
    }
    java.io.Console console = System.console();
    if (console == null) {
      // no one to ask
      System.err.println("**** The license agreement must be accepted: start Nucleus from a terminal once, or see "
                         + getLicenseReadFile());
      return false;
    }
    console.printf("%s%n", LicenseUtil.getFullLicenseText());
    String answer = console.readLine("Do you accept the terms of the license agreement? (y/n) ");
    return answer != null && answer.trim().toLowerCase().startsWith("y");
  }

  /** The classes components may be made of, or null for any class. */
  public AllowedClasses getAllowedClasses() {
    return mAllowedClasses;
  }

  public void setAllowedClasses(AllowedClasses pAllowedClasses) {
    mAllowedClasses = pAllowedClasses;
  }

  //-------------------------------------
  // naming

  /**
   * Resolves a name from a context: absolute names from this root,
   * relative names from the context.
   *
   * @param pCreate if true, missing components are created
   */
  public Object resolveName(ComponentName pName, NameContext pContext, boolean pCreate)
  {
    NameContext context = pContext == null ? this : pContext;
    return new NucleusNameResolver(this, context, pCreate).resolveName(pName);
  }

  public Object resolveName(String pName, NameContext pContext, boolean pCreate)
  {
    return resolveName(ComponentName.getComponentName(pName), pContext, pCreate);
  }

  /** Returns the registry that maps components to their names. */
  public ComponentRegistry getNameUnresolver() {
    return mComponentRegistry;
  }

  /**
   * Returns the absolute name of a component, or null if it is not in the
   * component tree.
   */
  public String getAbsoluteName(Object pComponent)
  {
    if (pComponent == this)
      return "/";
    if (pComponent instanceof NameContextElement) {
      NameContextElement el = (NameContextElement) pComponent;
      NameContext parent = el.getNameContext();
      String name = el.getName();
      if (parent != null && name != null) {
        String parentName = getAbsoluteName(parent);
        if (parentName != null)
          return parentName.endsWith("/") ? parentName + name : parentName + "/" + name;
      }
    }
    if (pComponent == null || mComponentRegistry == null)
      return null;
    return (String) mComponentRegistry.mPathsByIdentity.get(System.identityHashCode(pComponent));
  }

  /** Returns the absolute name of a component, or null. */
  public String getAbsoluteNameOf(Object pComponent) {
    return getAbsoluteName(pComponent);
  }

  /** Returns the absolute name of the element pName of the context. */
  public String getAbsoluteElementName(NameContext pContext, String pName)
  {
    String parent = getAbsoluteName(pContext);
    if (parent == null)
      return pName;
    return parent.endsWith("/") ? parent + pName : parent + "/" + pName;
  }

  /**
   * Takes a running component out of the tree, so that the next resolve of
   * its name creates it again.
   */
  public void removeLiveComponent(Object pComponent)
  {
    String name = getAbsoluteName(pComponent);
    if (name == null || name.equals("/") || !mayAccess(pComponent, ComponentSecurityDomain.REMOVE))
      return;
    int ix = name.lastIndexOf('/');
    String parentName = ix <= 0 ? "/" : name.substring(0, ix);
    // the component's own context, else the one of the name (read by the current user)
    Object parent = ix <= 0 ? this : (pComponent instanceof NameContextElement)
      ? ((NameContextElement) pComponent).getNameContext() : resolveName(parentName, this, false);
    if (parent instanceof NameContext)
      ((NameContext) parent).removeElement(name.substring(ix + 1));
    mGlobalComponentCache.remove(name);
  }

  //-------------------------------------
  // configuration

  public String getConfigPath() {
    return mConfigPath;
  }

  public ConfigurationFileSystems getConfigurationFileSystems() {
    return mConfigurationFileSystems;
  }

  public ConfigurationFinder getConfigurationFinder() {
    return mConfigurationFinder;
  }

  ConfigurationCacheEntry getConfigurationCacheEntry(String pName) {
    return mConfigurationCache.get(pName);
  }

  void putConfigurationCacheEntry(String pName, ConfigurationCacheEntry pEntry) {
    pEntry.timeDefined = System.currentTimeMillis();
    mConfigurationCache.put(pName, pEntry);
  }

  /**
   * Returns the configurations of the components in the directory, by name
   * relative to it.
   */
  public Dictionary getConfigurations(String pPath) {
    return getConfigurations(pPath, true);
  }

  /**
   * Finds and caches configurations: with pList, those of the components in
   * the directory pPath (by relative name); otherwise the configuration of
   * the component pPath alone (by its name).
   */
  public Dictionary getConfigurations(String pPath, boolean pList)
  {
    final Hashtable result = new Hashtable();
    if (pPath == null)
      return result;
    String path = pPath.startsWith("/") ? pPath : "/" + pPath;
    if (!pList) {
      Configuration c = findAndCacheConfiguration(path);
      if (c != null)
        result.put(path, c);
      return result;
    }
    final List<String> names = new ArrayList<String>();
    mConfigurationFinder.listConfigurations(path, new ConfigurationFinder.ConfigurationList() {
      public void addConfigurationName(String pName) {
        if (!names.contains(pName))
          names.add(pName);
      }
    });
    String prefix = path.endsWith("/") ? path : path + "/";
    for (String name : names) {
      Configuration c = findAndCacheConfiguration(prefix + name);
      try {
        if (c != null) {
          checkAccess(c, ComponentSecurityDomain.LIST);
          result.put(name, c);
        }
      }
      catch (ComponentSecurityException exc) {
        // not listed
      }
    }
    return result;
  }

  Configuration findAndCacheConfiguration(String pName)
  {
    ConfigurationCacheEntry ce = getConfigurationCacheEntry(pName);
    if (ce != null)
      return ce.configuration;
    Configuration c = mConfigurationFinder.findConfiguration(pName, false, null, this);
    if (c != null) {
      ce = new ConfigurationCacheEntry();
      ce.configuration = c;
      putConfigurationCacheEntry(pName, ce);
    }
    return c;
  }

  /** Tells the listener of configuration updates and deletions. */
  public void addConfigurationListener(ConfigurationListener pListener) {
    mConfigurationListeners.add(pListener);
  }

  public void removeConfigurationListener(ConfigurationListener pListener) {
    mConfigurationListeners.remove(pListener);
  }

  /**
   * Returns the updater that writes configurations into the named layer,
   * or null if there is no such layer.
   */
  public ConfigurationUpdater getConfigurationUpdater(String pFileSystemName)
  {
    if (pFileSystemName == null || mConfigurationFileSystems.getFileSystemByName(pFileSystemName) == null)
      return null;
    return new LayerConfigurationUpdater(pFileSystemName);
  }

  public JavaConfigurationClassLoaders getJavaConfigurationClassLoaders() {
    return mJavaConfigurationClassLoaders;
  }

  /**
   * The command that compiles Java-source configurations: a MessageFormat
   * pattern of the source file {0}, the class path {1} and the directory of
   * the source {2}.
   */
  public String getConfigurationCompileCommand() {
    return mConfigurationCompileCommand;
  }

  public void setConfigurationCompileCommand(String pCommand) {
    mConfigurationCompileCommand = pCommand;
  }

  //-------------------------------------
  // creation policy properties

  public String getInitialServiceName() {
    return mInitialServiceName;
  }

  public void setInitialServiceName(String pInitialServiceName) {
    mInitialServiceName = pInitialServiceName;
  }

  public ComponentProxyFactory getComponentProxyFactory() {
    return mComponentProxyFactory;
  }

  public void setComponentProxyFactory(ComponentProxyFactory pFactory) {
    mComponentProxyFactory = pFactory;
  }

  public ComponentLockManager getComponentLockManager() {
    return mComponentLockManager;
  }

  public void setComponentLockManager(ComponentLockManager pManager) {
    mComponentLockManager = pManager;
  }

  public boolean isDebugComponentLocking() {
    return mDebugComponentLocking;
  }

  public void setDebugComponentLocking(boolean pDebug) {
    mDebugComponentLocking = pDebug;
  }

  public boolean isDumpReferenceChains() {
    return mDumpReferenceChains;
  }

  public void setDumpReferenceChains(boolean pDump) {
    mDumpReferenceChains = pDump;
  }

  public boolean isCacheGlobalComponents() {
    return mCacheGlobalComponents;
  }

  public void setCacheGlobalComponents(boolean pCache) {
    mCacheGlobalComponents = pCache;
  }

  /** Names of components that are never created. */
  public String[] getFilteredComponents() {
    return mFilteredComponents;
  }

  public void setFilteredComponents(String[] pNames) {
    mFilteredComponents = pNames;
  }

  /** True if the component (or a context above it) is filtered out. */
  public boolean isFilteredComponent(String pComponentName)
  {
    String[] filtered = mFilteredComponents;
    if (filtered == null || pComponentName == null)
      return false;
    for (int i = 0; i < filtered.length; i++) {
      String f = filtered[i];
      if (pComponentName.equals(f) || pComponentName.startsWith(f.endsWith("/") ? f : f + "/"))
        return true;
    }
    return false;
  }

  /**
   * Components of filtered names are not created, nor those the current
   * user may not create.
   */
  public boolean shouldCreateComponent(Configuration pConfiguration)
  {
    try {
      checkAccess(pConfiguration, ComponentSecurityDomain.CREATE);
    }
    catch (ComponentSecurityException exc) {
      if (isLoggingWarning())
        logWarning("Permission to create " + exc.getPathname() + " denied");
      return false;
    }
    return !isFilteredComponent(pConfiguration.getServiceName());
  }

  /**
   * Checks the access right of the current user on the component of the
   * configuration (its $access, else the domain's default), when the
   * security domain is enabled and a user is bound to the thread (with
   * none, it is the server's own work, such as its start-up).
   *
   * @exception ComponentSecurityException the Component*DeniedException
   * of the right, if it is denied
   */
  void checkAccess(Configuration pConfiguration, AccessRight pRight)
    throws ComponentSecurityException
  {
    ComponentSecurityDomain domain = getSecurityDomain();
    if (!isAccessChecked())
      return;
    boolean allowed;
    try {
      allowed = domain.hasAccess(pRight, new SimpleConfigurationState(pConfiguration));
    }
    catch (Exception exc) {
      allowed = false;
    }
    String name = pConfiguration.getServiceName();
    if (allowed)
      return;
    if (pRight == ComponentSecurityDomain.LIST) throw new ComponentListDeniedException(name);
    if (pRight == ComponentSecurityDomain.CREATE) throw new ComponentCreateDeniedException(name);
    if (pRight == ComponentSecurityDomain.READ) throw new ComponentReadDeniedException(name);
    if (pRight == ComponentSecurityDomain.WRITE) throw new ComponentWriteDeniedException(name);
    if (pRight == ComponentSecurityDomain.REMOVE) throw new ComponentRemoveDeniedException(name);
    if (pRight == ComponentSecurityDomain.RENAME) throw new ComponentRenameDeniedException(name);
    if (pRight == ComponentSecurityDomain.CONTROL) throw new ComponentControlDeniedException(name);
    throw new ComponentExecuteDeniedException(name);
  }

  /** True if the security domain is enabled and a user is bound to the thread. */
  boolean isAccessChecked()
  {
    ComponentSecurityDomain domain = getSecurityDomain();
    return domain != null && domain.isEnabled() && ThreadSecurityManager.currentUser() != null;
  }

  /**
   * Checks the access right of the current user on the named component (by
   * its configuration); a name without configuration is not checked.
   */
  void checkAccess(String pName, AccessRight pRight) throws ComponentSecurityException
  {
    if (!isAccessChecked())
      return;
    Configuration c = pName == null ? null : findAndCacheConfiguration(pName.startsWith("/") ? pName : "/" + pName);
    if (c != null)
      checkAccess(c, pRight);
  }

  /**
   * Returns true if the current user holds the right on the running
   * component, else logs the denial.
   */
  boolean mayAccess(Object pComponent, AccessRight pRight)
  {
    try {
      if (pComponent != this && isAccessChecked())
        checkAccess(getAbsoluteName(pComponent), pRight);
      return true;
    }
    catch (ComponentSecurityException exc) {
      if (isLoggingWarning())
        logWarning("Permission to " + pRight.getName() + " " + exc.getPathname() + " denied");
      return false;
    }
  }

  public boolean isConfigurationExceptionWarning() {
    return mConfigurationExceptionWarning;
  }

  public void setConfigurationExceptionWarning(boolean pWarning) {
    mConfigurationExceptionWarning = pWarning;
  }

  /**
   * True if configuration errors of the component are reported as
   * warnings rather than errors.
   */
  public boolean isConfigurationExceptionWarning(Object pBean, String pServiceName) {
    return mConfigurationExceptionWarning;
  }

  public boolean isWarningAboutImproperScopeAccess() {
    return mWarningAboutImproperScopeAccess;
  }

  public void setWarningAboutImproperScopeAccess(boolean pWarning) {
    mWarningAboutImproperScopeAccess = pWarning;
  }

  /** Returns the instance factory component of the name, or null. */
  public InstanceFactory getInstanceFactory(String pPath)
  {
    Object o = pPath == null ? null : resolveName(pPath);
    return (o instanceof InstanceFactory) ? (InstanceFactory) o : null;
  }

  /** Returns the subclasser component of the name, or null. */
  public SubClasser getSubClasser(String pPath)
  {
    Object o = pPath == null ? null : resolveName(pPath);
    return (o instanceof SubClasser) ? (SubClasser) o : null;
  }

  public Map getClassReplacementMap() {
    return mClassReplacementMap;
  }

  public void setClassReplacementMap(Map pMap) {
    mClassReplacementMap = pMap;
  }

  public boolean getEnableClassReplacement() {
    return mEnableClassReplacement;
  }

  public void setEnableClassReplacement(boolean pEnable) {
    mEnableClassReplacement = pEnable;
  }

  public boolean getAllowReloadableComponents() {
    return mAllowReloadableComponents;
  }

  public void setAllowReloadableComponents(boolean pAllow) {
    mAllowReloadableComponents = pAllow;
  }

  public boolean getCheckForSerFiles() {
    return mCheckForSerFiles;
  }

  public void setCheckForSerFiles(boolean pCheck) {
    mCheckForSerFiles = pCheck;
  }

  /** The user authority of component ACLs: set, or the security domain's. */
  public UserAuthority getUserAuthority()
  {
    ComponentSecurityDomain domain = getSecurityDomain();
    if (mUserAuthority == null && domain != null)
      return domain.getUserAuthority();
    return mUserAuthority;
  }

  public void setUserAuthority(UserAuthority pUserAuthority) {
    mUserAuthority = pUserAuthority;
  }

  /**
   * The security domain of component ACLs: the one set, else the global
   * ComponentSecurityDomain (the last one made), if any.
   */
  public ComponentSecurityDomain getSecurityDomain() {
    return mSecurityDomain != null ? mSecurityDomain : ComponentSecurityDomain.sGlobalSecurityDomain;
  }

  public void setSecurityDomain(ComponentSecurityDomain pSecurityDomain) {
    mSecurityDomain = pSecurityDomain;
  }

  //-------------------------------------
  // servlet side

  /** The servlet context of the web application, else this Nucleus. */
  public ServletContext getServletContext() {
    return mServletContext != null ? mServletContext : this;
  }

  public void setServletContext(ServletContext pServletContext) {
    mServletContext = pServletContext;
  }

  public String getAdminServerPrefix() {
    return mAdminServerPrefix;
  }

  public void setAdminServerPrefix(String pPrefix) {
    mAdminServerPrefix = pPrefix;
  }

  /**
   * Serves the administration page of the running component named by the
   * request's path info.
   */
  public void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException
  {
    String path = pRequest.getPathInfo();
    if (path == null || path.length() == 0)
      path = "/";
    Object obj = "/".equals(path) ? this : resolveName(path, this, false);
    if (obj == null) {
      pResponse.sendError(HttpServletResponse.SC_NOT_FOUND, path);
      return;
    }
    Servlet admin = (obj instanceof AdminableService)
      ? ((AdminableService) obj).getAdminServlet()
      : new ServiceAdminServlet(obj, this);
    admin.service(pRequest, pResponse);
  }

  //-------------------------------------
  /**
   * Writes configurations into one layer of the configuration path.
   */
  class LayerConfigurationUpdater implements ConfigurationUpdater
  {
    String mFileSystemName;
    List<ConfigurationListener> mListeners = new CopyOnWriteArrayList<ConfigurationListener>();

    LayerConfigurationUpdater(String pFileSystemName) {
      mFileSystemName = pFileSystemName;
    }

    VirtualFileSystem getFileSystem() {
      return mConfigurationFileSystems.getFileSystemByName(mFileSystemName);
    }

    String fileName(String pName) {
      String n = pName.startsWith("/") ? pName.substring(1) : pName;
      return n + ConfigurationFinder.PROPERTIES_SUFFIX;
    }

    public Configuration findConfiguration(String pName, boolean pSearchUp, String pBaseName,
                                           ApplicationLogging pLog) {
      return new PropertyConfigurationFinder(new VirtualFileSystem[] { getFileSystem() },
                                             mBeanConfigurator)
        .findConfiguration(pName, pSearchUp, pBaseName, pLog);
    }

    public void listConfigurations(String pLocation, ConfigurationList pList) {
      new PropertyConfigurationFinder(new VirtualFileSystem[] { getFileSystem() }, mBeanConfigurator)
        .listConfigurations(pLocation, pList);
    }

    public boolean updateConfiguration(String pName, ConfigurationState pState,
                                       ApplicationLogging pLog) {
      try {
        checkAccess(pName, ComponentSecurityDomain.WRITE);
        Properties p = PropertyConfiguration.getStateProperties(pName, mBeanConfigurator, pState);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        p.store(bytes, null);
        write(pName, bytes.toByteArray());
        fire(ConfigurationEvent.UPDATED, pName);
        return true;
      }
      catch (Exception exc) {
        if (pLog != null && pLog.isLoggingError())
          pLog.logError("Unable to update the configuration " + pName, exc);
        return false;
      }
    }

    void write(String pName, byte[] pContents) throws IOException {
      VirtualFile f = getFileSystem().getFile(fileName(pName));
      VirtualFile dir = f.getParentFile();
      if (dir != null && !dir.exists())
        dir.mkdirs();
      mConfigurationFileSystems.writeConfigurationFile(mFileSystemName, fileName(pName), pContents);
    }

    public boolean deleteConfiguration(String pName) {
      try {
        checkAccess(pName, ComponentSecurityDomain.REMOVE);
        mConfigurationFileSystems.deleteConfigurationFile(mFileSystemName, fileName(pName));
        fire(ConfigurationEvent.DELETED, pName);
        return true;
      }
      catch (IOException | ComponentSecurityException exc) {
        return false;
      }
    }

    public boolean renameConfiguration(String pOldName, String pNewName) {
      try {
        checkAccess(pOldName, ComponentSecurityDomain.RENAME);
      }
      catch (ComponentSecurityException exc) {
        return false;
      }
      return copyConfiguration(pOldName, pNewName) && deleteConfiguration(pOldName);
    }

    public boolean copyConfiguration(String pSourceName, String pDestName) {
      try {
        checkAccess(pDestName, ComponentSecurityDomain.WRITE);
        byte[] b = mConfigurationFileSystems.readConfigurationFile(mFileSystemName,
                                                                   fileName(pSourceName));
        write(pDestName, b);
        fire(ConfigurationEvent.UPDATED, pDestName);
        return true;
      }
      catch (IOException | ComponentSecurityException exc) {
        return false;
      }
    }

    public boolean createConfigurationDirectory(String pPath) {
      VirtualFile f = getFileSystem().getFile(pPath.startsWith("/") ? pPath.substring(1) : pPath);
      return f.isDirectory() || f.mkdirs();
    }

    public void addConfigurationListener(ConfigurationListener pListener) {
      mListeners.add(pListener);
    }

    public void removeConfigurationListener(ConfigurationListener pListener) {
      mListeners.remove(pListener);
    }

    /** Drops the cached configuration and tells the listeners. */
    void fire(int pId, String pName) {
      String name = pName.startsWith("/") ? pName : "/" + pName;
      mConfigurationCache.remove(name);
      ConfigurationEvent ev = new ConfigurationEvent(Nucleus.this, pId, name);
      List<ConfigurationListener> all = new ArrayList<ConfigurationListener>(mListeners);
      all.addAll(mConfigurationListeners);
      for (ConfigurationListener l : all) {
        if (pId == ConfigurationEvent.DELETED)
          l.configurationDeleted(ev);
        else
          l.configurationUpdated(ev);
      }
    }
  }
}
