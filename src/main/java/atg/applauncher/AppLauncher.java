package atg.applauncher;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Attributes;

/**
 * This is the main class for the application launcher runtime.
 *
 * An AppLauncher instance belongs to an {@link AppModuleManager}. It holds
 * the {@link AppModule} runtime objects resulting from the resolution of the
 * module names passed to the AppLauncher constructor and of their
 * dependencies.
 *
 * @see AppModuleManager
 */

//---------------------------------------
public class AppLauncher {

  /** Our class version string. **/
  public static String CLASS_VERSION = 
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/AppLauncher.java#2 $$Change: 651448 $";

  /**
   * Message patterns for the exceptions thrown below: noMainClass, mainClassNotFound,
   * noMainMethod, requiredModuleNotFound and noAccessToClass.
   */
  static final ResourceBundle RESOURCES =
    ResourceBundle.getBundle("atg.applauncher.Resources");

  //---------------------------------------
  /** Our AppModuleManager **/
  private AppModuleManager mManager;

  //---------------------------------------
  /**
   * Manifest attribute names for the class path and the boot class path
   **/
  private String mClassPathAttribute;
  private String mBootClassPathAttribute;

  //---------------------------------------
  /**
   * Manifest attribute name for the main class
   **/
  private String mMainClassAttribute;

  //---------------------------------------
  /**
   * The module names this launcher was constructed with
   **/
  private List mMainModuleNames;

  //---------------------------------------
  /**
   * The modules and their dependencies, in dependency order
   **/
  private List mModules;

  //---------------------------------------
  /**
   * The modules that contribute to the class path
   **/
  private List mClassPathModules;

  //---------------------------------------
  /**
   * Cached non boot class path URLs
   **/
  private URL[] mURLs;

  //---------------------------------------
  /**
   * The class loader used to load the main class
   **/
  ClassLoader mLoader;

  //---------------------------------------
  /**
   * Cached main method
   **/
  private Method mMainMethod;

  //---------------------------------------
  /**
   * The launcher returned for classes not loaded by an AppClassLoader
   **/
  private static AppLauncher sSystemLauncher = null;

  //---------------------------------------
  /**
   * Common AppLauncher constructor.  Constructs the web of app modules
   * resulting from the resolution of all of the dependencies.  Does not
   * define a ClassLoader of its own.
   * @param pManager the app module manager
   * @param pModuleNames The module names required by the the application launcher web
   */
  public AppLauncher (AppModuleManager pManager, List pModuleNames)
    throws AppLauncherException
  {
    // Uses the default manifest attribute names and defines no class loader, so the main class is
    // loaded through the loader that loaded AppLauncher.
    this(pManager, pModuleNames,
         "ATG-Boot-Class-Path", "ATG-Class-Path",
         Attributes.Name.MAIN_CLASS.toString(),
         false);
  }

  //---------------------------------------
  /**
   * Common AppLauncher constructor.  Constructs the web of app modules resulting
   * from the resolution of all of the dependencies.  Does not define a
   * ClassLoader of its own.
   * @param pManager the app module manager
   * @param pModuleNames The module names required by the the application launcher web
   * @param pClassPathModuleNames If set to non null, the name of the
   * modules to include in the classpath.  These modules and their required
   * module dependencies constitute the class path.
   * If null, then all the modules contribute to the class path.  This is
   * useful if you want to have all your modules defined on the
   * ModuleManager search path, but you want to only include a subset
   */
  public AppLauncher (AppModuleManager pManager,
                      List pModuleNames, List pClassPathModuleNames)
    throws AppLauncherException
  {
    // Same defaults as the two-argument form; only the class path modules differ.
    this(pManager, pModuleNames, pClassPathModuleNames,
         "ATG-Boot-Class-Path", "ATG-Class-Path",
         Attributes.Name.MAIN_CLASS.toString(),
         false);
  }

  //---------------------------------------
  /**
   * Common AppLauncher constructor.  Constructs the web of app modules resulting
   * from the resolution of all of the dependencies.
   * @param pManager the app module manager
   * @param pModuleNames The module names required by the the application launcher web
   * @param pClassPathAttribute Manifest attribute name for class path
   * @param pMainClassAttribute Manifest attribute name for main class
   */
  public AppLauncher (AppModuleManager pManager, List pModuleNames, String pClassPathAttribute, String pMainClassAttribute)
    throws AppLauncherException
  {
    // Unlike the two- and three-argument forms, this passes true, so an AppClassLoader is built
    // over the non-boot class path URLs.
    this(pManager, pModuleNames,
         "ATG-Boot-Class-Path", pClassPathAttribute, pMainClassAttribute, true);
  }

  // ---------------------------------------
  /**
   * AppLauncher constructor allows definition of bootclasspath attribute.
   * @param pManager the app module manager
   * @param pModuleNames The module names required by the the application launcher web
   * @param pBootClassPathAttribute Manifest attribute name for boot class path
   * @param pClassPathAttribute Manifest attribute name for class path
   * @param pMainClassAttribute Manifest attribute name for main class
   * @param pDefineClassLoader Flag for defining a ClassLoader
   */
  public AppLauncher (AppModuleManager pManager,
                      List pModuleNames,
                      String pBootClassPathAttribute,
                      String pClassPathAttribute,
                      String pMainClassAttribute,
                      boolean pDefineClassLoader)
    throws AppLauncherException
  {
    // A null class path module list means every resolved module contributes to the class path.
    this(pManager, pModuleNames, null,
         pBootClassPathAttribute, pClassPathAttribute,
         pMainClassAttribute,
         pDefineClassLoader);
  }

  //---------------------------------------
  /**
   * The all-important AppLauncher constructor.
   * @param pManager the app module manager
   * @param pModuleNames The module names required by the the application launcher web.
   * @param pClassPathModuleNames If set to non null, the name of the
   * modules to include in the classpath.  These modules and their required
   * module dependencies constitute the class path.
   * If null, then all the modules contribute to the class path.  This is
   * for you if you want to have all your modules defined on
   * the ModuleManager search path, but you want to only include a subset
   * @param pBootClassPathAttribute Manifest attribute name for boot class path
   * @param pClassPathAttribute Manifest attribute name for class path
   * @param pMainClassAttribute Manifest attribute name for main class
   * @param pDefineClassLoader Flag for defining a ClassLoader
   */
  public AppLauncher (AppModuleManager pManager,
                      List pModuleNames,
                      List pClassPathModuleNames,
                      String pBootClassPathAttribute,
                      String pClassPathAttribute,
                      String pMainClassAttribute,
                      boolean pDefineClassLoader)
    throws AppLauncherException
  {
    mManager = pManager;
    mMainModuleNames = pModuleNames;
    mBootClassPathAttribute = pBootClassPathAttribute;
    mClassPathAttribute = pClassPathAttribute;
    mMainClassAttribute = pMainClassAttribute;

    //---------------------------------------
    /**
     * Get the required module names from all of the roots
     */

    mModules = getDependentModules(mMainModuleNames);
    // Both fields then refer to the same list, so the class path covers every resolved module in
    // dependency order.
    if(pClassPathModuleNames == null) {
      mClassPathModules = mModules;
    }
    else {
      // The subset is resolved and ordered on its own, and an unknown name throws just as for the
      // main modules.
      mClassPathModules = getDependentModules(pClassPathModuleNames);
    }

    // getURLs reads mClassPathModules, so it must run after the branch above; it also fills the
    // mURLs cache.
    if(pDefineClassLoader) {
      mLoader = new AppClassLoader(this, getURLs());
    }
    else {
      /** First use this's class loader.
      */
      mLoader = getClass().getClassLoader();

      /** Use the system class loader if this class was loaded
          by the bootstrap loader.
      */
      if (mLoader == null) {
        // getClassLoader returns null for bootstrap-loaded classes, and getMainClass needs a
        // non-null loader.
        mLoader = ClassLoader.getSystemClassLoader();
      }
    }
  }

  //---------------------------------------
  /**
   * Static convenience AppLauncher getter.
   * @param pManager the app module manager
   * @param pModuleNames a File.pathSeparator-separated list of modules
   */
  public static AppLauncher getLauncher(AppModuleManager pManager, String pModuleNames)
    throws AppLauncherException
  {
    List moduleNameList =
      AppUtils.parseStringList(pModuleNames, File.pathSeparator);

    // The last named module is resolved first, e.g. "A:B:C" on Unix becomes [C, B, A].
    Collections.reverse(moduleNameList);

    return new AppLauncher(pManager, moduleNameList);
  }


  //---------------------------------------
  /**
   * convenience AppLauncher getter with the ability to include only a subset
   * of modules in the classpath.
   * @param pManager the app module manager
   * @param pModuleNames a File.pathSeparator-separated list of modules
   * @param pClassPathModuleNames if non null, a File.pathSeparator-separated
   * list of the modules to be included in the class path
   */
  public static AppLauncher getLauncher(AppModuleManager pManager, String pModuleNames, String pClassPathModuleNames)
    throws AppLauncherException
  {
    List moduleNameList =
      AppUtils.parseStringList(pModuleNames, File.pathSeparator);

    Collections.reverse(moduleNameList);

    List classPathModuleNameList = null;

    if(pClassPathModuleNames != null) {
      classPathModuleNameList =
        AppUtils.parseStringList(pClassPathModuleNames, File.pathSeparator);

      Collections.reverse(classPathModuleNameList);
    }
    else {
      // Passing the list rather than null makes the constructor resolve it a second time into a
      // separate list.
      classPathModuleNameList = moduleNameList;
    }

    return new AppLauncher(pManager, moduleNameList, classPathModuleNameList);
  }

  //---------------------------------------
  /**
   * Convenience AppModule factory through the AppModuleManager
   * @param pModuleName a module name
   */
  public AppModule getModule(String pModuleName)
    throws AppLauncherException
  {
    return mManager.getModule(pModuleName);
  }

  //---------------------------------------
  /**
   * Returns the list of modules with which the AppLauncher was constructed.
   */
  public List getMainModuleNames() {
    return mMainModuleNames;
  }

  //---------------------------------------
  /**
   * Simple AppModuleManager getter
   */
  public AppModuleManager getAppModuleManager() {
    return mManager ;
  }

  //---------------------------------------
  /**
   * Simple getter for the dependent set of modules.
   * @see #getDependentModules
   */
  public List getModules() {
    return mModules;
  }

  //---------------------------------------
  /**
   * Gets the non-boot URLs from the class path modules and their
   * dependents.
   *
   * @return array of non boot class path URLs
   */

  public URL[] getURLs() {
    return getURLs(false);
  }

  //---------------------------------------
  /**
   * Gets URLs from the boot or non boot modules and their dependents.
   *
   * @param pBootClassPathURLs true to get the boot class path URLs
   * @return array of boot or non boot class path URLs
   */

  public URL[] getURLs(boolean pBootClassPathURLs) {
    // Non-boot URLs are built once and then served from mURLs; a boot request always rebuilds.
    if (mURLs == null || pBootClassPathURLs) {
      List urls = new ArrayList(mClassPathModules.size());
      String strAttribute;

      if (pBootClassPathURLs) {
        strAttribute = mBootClassPathAttribute;
      } else {
        strAttribute = mClassPathAttribute;
      }

      String clientUpdateVersion = null;

      Iterator i = mClassPathModules.iterator();

      while (i.hasNext()) {
        AppModuleInterface module = (AppModuleInterface) i.next();

        // The first class path module declaring ATG-Client-Update-Directory fixes the version for
        // all later modules; earlier modules are looked up with a null version.
        if (clientUpdateVersion == null) {
          clientUpdateVersion = module.getAttribute("ATG-Client-Update-Directory");
        }

        List classPath = null;
        classPath = module.getVersionSpecificListAttribute(strAttribute, clientUpdateVersion);
        List assemblerClassPath = module.getListAttribute("ATG-Assembler-Class-Path");

        // With an assembler list and no version-specific list, only the assembler list is used.
        // With both, only the version-specific list is used. With no assembler list, the
        // version-specific entries are followed by the plain attribute, or the plain attribute is
        // used alone.
        if (classPath == null) {
          classPath = assemblerClassPath;
        } else if (classPath == null && assemblerClassPath != null) {
          classPath.addAll(assemblerClassPath);
        }

        if (assemblerClassPath == null) {
          if (classPath == null) {
            classPath = module.getListAttribute(strAttribute);
          } else {
            List plainClassPath = module.getListAttribute(strAttribute);
            if (plainClassPath != null) {
              classPath.addAll(plainClassPath);
            }
          }
        }

        if (classPath != null) {

          //---------------------------------------
          /**
           * Substitute the %% properties, just for boot class paths.
           * ditto for {{ }}
           */

          if (pBootClassPathURLs) {
            // Only boot class path entries get substitution and dependency processing; non-boot
            // entries are resolved as written.
            AppUtils.doSubstitutions(classPath);
            AppUtils.doDependencies(classPath);
          }

          Iterator j = classPath.iterator();

          while (j.hasNext()) {
            // Each entry is resolved relative to the module that lists it, and URLs keep module
            // order, then entry order.
            URL url = mManager.getResource(module.getName(), (String) j.next());
            urls.add(url);
          }
        }
      }

      URL[] result = (URL[]) urls.toArray(new URL[urls.size()]);
      if (pBootClassPathURLs) {
        return result;
      }
      mURLs = result;
    }

    return mURLs;
  }

  //---------------------------------------
  /**
   * Converts non boot class path URLs into a pathSeparator delimited
   * path for the local file system.  To be a component of the path, the URL
   * must contain the "file" protocol.
   *
   * @return pathSeparator String
   */
  public String getClassPath() {
    return getClassPath(false);
  }

  //---------------------------------------
  /**
   * Converts boot or non boot class path URLs into a pathSeparator delimited
   * path for the local file system.  To be a component of the path, the URL
   * must contain the "file" protocol.
   *
   * @param pBootClassPath true to get the boot class path
   * @return pathSeparator String
   */
  public String getClassPath(boolean pBootClassPath) {
    StringBuffer sb = new StringBuffer();
    URL[] urls = getURLs(pBootClassPath);

    for (int i = 0; i < urls.length; i++) {
      // URLs with other protocols, e.g. http, are left out of the path string.
      if (urls[i].getProtocol().equals("file")) {
        // The separator goes only between entries: two file URLs give "/a.jar:/b.jar" on Unix, and
        // no file URLs give "".
        if (sb.length() > 0) {
          sb.append(File.pathSeparatorChar);
        }

        sb.append(AppUtils.getURLFile(urls[i]).getAbsolutePath());
      }
    }

    return sb.toString();
  }

  //---------------------------------------
  /**
   * Converts boot or non boot class path URLs into an array of paths
   * for the local file system.  To be a component of the array, the URL
   * must contain the "file" protocol.
   *
   * @param pBootClassPath true to get the boot class path
   * @return array of absolute paths
   */
  public String[] getClassPathArray(boolean pBootClassPath) {
    StringBuffer sb = new StringBuffer();
    URL[] urls = getURLs(pBootClassPath);
    Vector resultV = new Vector();

    for (int i = 0; i < urls.length; i++) {
      if (urls[i].getProtocol().equals("file")) {
        // Same file-protocol filter as getClassPath, but each path is its own element, so no
        // separator is needed.
        resultV.add(AppUtils.getURLFile(urls[i]).getAbsolutePath());
      }
    }
    String[] result = new String[resultV.size()];
    resultV.copyInto(result);

    return result;
  }

  //---------------------------------------
  /**
   * A simple convenience method that lets you collect all of the values of the
   * attribute from all of the module manifests associated with this launcher.
   * @param pAttributeName the attribute name
   * @return a Listing of the attribute values from all of the module manifests
   */
  public List getAttributeValues(String pAttributeName) {
    // Values follow mModules order; modules without the attribute add nothing, so an index does
    // not identify a module.
    List values = new ArrayList(mModules.size());

    Iterator i = mModules.iterator();

    while (i.hasNext()) {
      AppModuleInterface module = (AppModuleInterface) i.next();
      String s = module.getAttribute(pAttributeName);

      if (s != null) {
        values.add(s);
      }
    }

    return values;
  }

  //---------------------------------------
  /**
   * Collects the resource paths listed in the given attribute of each module.
   *
   * @param pAttributeName the attribute name
   * @return List of resource paths
   */

  public List getFileListAttributeValues(String pAttributeName) {
    List values = new ArrayList(mModules.size());

    Iterator i = mModules.iterator();

    while (i.hasNext()) {
      AppModuleInterface module = (AppModuleInterface) i.next();
      String s = module.getAttribute(pAttributeName);

      // Blank values are skipped, and each listed path is resolved relative to the module that
      // declares it.
      if (s != null && s.trim().length() > 0) {
        List files = AppUtils.parseStringList(s);
        Iterator j = files.iterator();

        while (j.hasNext()) {
          String path = (String) j.next();
          values.add(AppUtils.getResourcePath(mManager, module.getName(), path));
        }
      }
    }

    return values;
  }

  //---------------------------------------
  /**
   * Builds a list of the resource paths listed in the given attribute,
   * visiting the modules in reverse order.
   * @param pAttributeName The name of the attribute to collect.
   */
  public List getReversedFileListAttributeValues(String pAttributeName) {
    ArrayList list = new ArrayList(1);
    list.add(pAttributeName);

    return getReversedFileListAttributeValues(list);
  }

  //---------------------------------------
  /**
   * Builds a list of the resource paths listed in the given attributes,
   * visiting the modules in reverse order.
   * @param pAttributeNames The names of the attributes to collect.
   */
  public List getReversedFileListAttributeValues(List pAttributeNames) {
    List values = new ArrayList(mModules.size());

    //---------------------------------------
    /**
     * Reverse a copy so that the user sees the classpath in dependency order
     */

    List reversedModules = new ArrayList(mModules);
    // A copy is reversed so that mModules keeps its order for other callers.
    Collections.reverse(reversedModules);

    Iterator i = reversedModules.iterator();

    while (i.hasNext()) {
      AppModuleInterface module = (AppModuleInterface) i.next();
      StringBuffer sb = new StringBuffer();
      // Values of all requested attributes of one module are joined with spaces and parsed as one
      // list.
      for(int j=0;j<pAttributeNames.size();j++) {
        String attr = module.getAttribute((String)pAttributeNames.get(j));
        if(attr != null) {
          if(sb.length() > 0) {
            sb.append(" ");
          }
          sb.append(attr);
        }
      }
      String s = sb.toString();
      // Modules with none of the attributes, or only blank values, contribute nothing.
      if (s != null && s.trim().length() > 0) {

        // Where the path separator is ':', colons become spaces, so "a.jar:b.jar" parses as two
        // entries; elsewhere colons are kept.
        if(File.pathSeparatorChar == ':') {
          // allow use of ; or : in attributes, even if not on win
          if(s.indexOf(":") != -1) {
            s = s.replace(':', ' ');
          }
        }

        // Semicolons become spaces on every platform, so "a.jar;b.jar" also splits into two
        // entries.
        if(s.indexOf(";") != -1) {
          s = s.replace(';', ' ');
        }

        List files = AppUtils.parseStringList(s);
        Iterator j = files.iterator();

        while (j.hasNext()) {
          String path = (String) j.next();
          values.add(AppUtils.getResourcePath(mManager, module.getName(), path));
        }
      }
    }

    return values;
  }

  //---------------------------------------
  /**
   * getReversedRawAttributeValues
   * the values without encoding any resource paths.
   * @param pKey the attribute name
   * @return List
   */

  public List getReversedRawAttributeValues(String pKey) {
    // Attribute strings are returned as written, without path resolution; modules lacking the key
    // add nothing.
    List values = new ArrayList(mModules.size());

    //---------------------------------------
    /**
     * Reverse a copy so that the user sees the classpath in dependency order
     */

    List reversedModules = new ArrayList(mModules);
    Collections.reverse(reversedModules);

    Iterator i = reversedModules.iterator();

    while (i.hasNext()) {
      AppModuleInterface module = (AppModuleInterface) i.next();
      String s = module.getAttribute(pKey);

      if (s != null) {
        values.add(s);
      }
    }

    return values;
  }

  //---------------------------------------
  /**
   * getMainClass
   *
   * @return Class
   * @throws AppLauncherException
   */
  public Class getMainClass()
    throws AppLauncherException
  {

    //---------------------------------------
    /**
     * Scan the modules in the order given until one contains a
     * mainClassAttribute.
     */

    String mainClassName = null;

    Iterator i = mModules.iterator();

    // The first module in mModules order wins. Dependents precede the modules they require there,
    // so a main module's attribute overrides those of its requirements.
    while (mainClassName == null && i.hasNext()) {
      AppModuleInterface module = (AppModuleInterface) i.next();
      String value = module.getAttribute(mMainClassAttribute);

      if (value != null) {
        mainClassName = value;
        break;
      }
    }

    //---------------------------------------
    /**
     * If we couldn't find a main class, bail
     */

    if (mainClassName == null) {
      // The message gets the attribute name and the main module names that were searched.
      throw new AppLauncherException(MessageFormat.format(
          RESOURCES.getString("noMainClass"), mMainClassAttribute, mMainModuleNames));
    }

    //---------------------------------------
    /**
     * Load the class.
     */

    try {
      // Loaded through mLoader, so with a defined AppClassLoader the class comes from the class
      // path URLs.
      return mLoader.loadClass(mainClassName);
    } catch (ClassNotFoundException exc) {
      throw new AppLauncherException(MessageFormat.format(
          RESOURCES.getString("mainClassNotFound"), mainClassName));
    }
  }

  //---------------------------------------
  /**
   * getMainMethod
   *
   * @return Method
   * @throws AppLauncherException
   */
  public Method getMainMethod()
    throws AppLauncherException
  {
    //---------------------------------------
    /**
     * Find the main method
     */
    if (mMainMethod == null) {
      // getDeclaredMethods sees only the main class's own methods; a main inherited from a
      // superclass is not found.
      Method[] methods = getMainClass().getDeclaredMethods();
      Class stringArrayClass = (new String[0]).getClass();

      for (int i = 0; i < methods.length; i++) {
        // Matches exactly public static void main(String[]); overloads with other signatures are
        // ignored.
        if (methods[i].getName().equals("main") &&
            Modifier.isStatic(methods[i].getModifiers()) &&
            Modifier.isPublic(methods[i].getModifiers()) &&
            methods[i].getReturnType() == Void.TYPE) {
          Class[] paramTypes = methods[i].getParameterTypes();

          if (paramTypes.length == 1 && paramTypes[0] == stringArrayClass) {
            mMainMethod = methods[i];
            break;
          }
        }
      }
    }

    //---------------------------------------
    /**
     * If we couldn't find a main method, bail
     */

    if (mMainMethod == null) {
      // mMainMethod stays null on failure, so each call repeats the search, and getMainClass runs
      // again for the message.
      throw new AppLauncherException(MessageFormat.format(
          RESOURCES.getString("noMainMethod"),
          getMainClass().getName()));
    }

    return mMainMethod;
  }

  //---------------------------------------
  /**
   * Returns an list of all of the dependent modules required for the
   * module names parameter.  The returned list is ordered to satisfy the
   * dependencies.
   * @param pModuleNames the top of the module web
   * @throws AppLauncherException
   * @return dependent modules
   */

  public List getDependentModules(List pModuleNames)
    throws AppLauncherException
  {
    List modules = new ArrayList();

    //---------------------------------------
    /**
     * Get the list of all of the dependent modules
     */

    getDependentModules(pModuleNames, modules, null);

    //---------------------------------------
    /**
     * Create a temporary map so that we can make dependency determinations.
     */

    Map moduleMap = new HashMap();

    // The map holds only the collected modules, so dependsOn follows requirements within this set
    // only.
    for (int i = 0; i < modules.size(); i++) {
      AppModule m = (AppModule) modules.get(i);
      moduleMap.put(m.getName(), m);
    }

    //---------------------------------------
    /**
     * Build an ordered module list based on the dependencies.
     * Each module is inserted before the first module it depends on.
     */

    List result = new ArrayList();

    // dependsOn removes itself before each normal return, so this shared list is empty between
    // calls unless a loop was reported.
    ArrayList visited = new ArrayList();

    for (int i = 0; i < modules.size(); i++) {
      AppModule m = (AppModule) modules.get(i);

      //---------------------------------------
      /**
       * init flag to false
       */

      boolean added = false;

      // A module goes before the first placed module it depends on. If result is [X, Y] and m
      // requires Y but not X, result becomes [X, m, Y], so dependents precede their requirements.
      for (int j = 0; j < result.size(); j++) {
        if (m.dependsOn(moduleMap, (AppModule) result.get(j), visited)) {
          result.add(j, m);
          added = true;
          break;
        }
      }

      //---------------------------------------
      /**
       * If we didn't add the module to the list, add it to the end
       */

      if (!added) {
        // A module that depends on none of the placed modules is appended.
        result.add(m);
      }
    }

    return result;
  }

  //---------------------------------------
  /**
   * Collects the {@link AppModule} instances for the given names and,
   * recursively, for the modules they require.
   * @param pRequiredModuleNames a list of the module names required so far.
   * @param pModules on return this will be the comprehensive sequence of modules.
   * @param pRequiringModule the module that has started this requirement.
   * @throws AppLauncherException
   */

  void getDependentModules(List pRequiredModuleNames,
                          List pModules,
                          AppModule pRequiringModule)
  throws AppLauncherException
  {
    Iterator i = pRequiredModuleNames.iterator();

    while (i.hasNext()) {
      String name = (String) i.next();
      AppModule module = getModule(name);

      //---------------------------------------
      /**
       * If we couldn't find the required module, and we are a multi install
       * local module manager, try again with an unversioned module manager
       * over the same search path.
       */
      if (module == null) {
        if (mManager instanceof MultiInstallLocalAppModuleManager) {
          MultiInstallLocalAppModuleManager typedManager =
            (MultiInstallLocalAppModuleManager) mManager;

          // A fallback manager is built for each missing name over the same search path and
          // default directory. On success, its expanded search path is copied into the original
          // manager.
          UnversionedLocalAppModuleManager unversionedManager =
            new UnversionedLocalAppModuleManager(typedManager.getSearchPath(),
                                                 typedManager.getDefaultDir());
          module = unversionedManager.getModule(name);
          if(module != null) {
            ((MultiInstallLocalAppModuleManager) mManager).mExpandedSearchPath =
              unversionedManager.mExpandedSearchPath;
          }
        }

        // Still missing after any fallback means the launcher cannot be built.
        if (module == null) {
          throw new AppLauncherException(MessageFormat.format(
              RESOURCES.getString("requiredModuleNotFound"), name));
        }
      }

      // The contains check keeps a module reached by several paths from being added twice, and
      // ends recursion on cycles. Loops are reported later by dependsOn.
      if (!(pModules.contains(module))) {
        pModules.add(module);
        // Only ATG-Required names are followed here; required-if-present names add no modules.
        getDependentModules(module.getRequiredModuleNames(), pModules, module);
      }
    }
  }

  //---------------------------------------
  /**
   * This is the method that will actually run the main method.
   * @param pArgs the string array args
   * @throws AppLauncherException
   */
  public void launch(String[] pArgs)
    throws AppLauncherException
  {
    try {

      //---------------------------------------
      /**
       * Install a URL stream handler factory that loads protocol handlers
       * through our class loader.  Failures are ignored.
       */
      try
      {
        // URL accepts a factory only once per JVM and throws an Error on a second call. The
        // Throwable catch lets repeated launches keep the first factory.
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory()  {
          /** Our class version string. **/
          public static final String CLASS_VERSION =
            "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/AppLauncher.java#2 $$Change: 651448 $";

          public URLStreamHandler createURLStreamHandler(String protocol) {
            String packagePrefixList = "sun.net.www.protocol";
            String additionalPrefixes = System.getProperty("java.protocol.handler.pkgs");
         
            if (additionalPrefixes != null)
              packagePrefixList += "|" + additionalPrefixes;
         
            StringTokenizer packagePrefixIter =
              new StringTokenizer(packagePrefixList, "|");
         
            while(packagePrefixIter.hasMoreTokens()) {
              String packagePrefix = packagePrefixIter.nextToken().trim();
              String className = packagePrefix + "." + protocol + ".Handler";
         
              try {
                // Loaded through mLoader so that handlers on the module class path are found; any
                // failure moves on to the next prefix.
                return (URLStreamHandler)mLoader.loadClass(className).newInstance();
              } catch(Exception e) {
                /* ignore */
              }
            }
         
            // Returning null lets URL fall back to its own handler lookup.
            return null; // no class found
          }
        });
      }
      catch(Throwable t) {
        /* ignore */
      }

      //---------------------------------------
      /**
       * Invoke the main method
       */

      getMainMethod().invoke(null, new Object[] {pArgs});
    }
    catch (IllegalAccessException exc) {
      // The main class name is looked up again only to build the message.
      throw new AppLauncherException(MessageFormat.format(
          RESOURCES.getString("noAccessToClass"),
          getMainClass().getName()));
    }
    catch (InvocationTargetException exc) {
      // Exceptions thrown by main are printed, not rethrown, so launch returns normally after main
      // fails.
      exc.getTargetException().printStackTrace();
    }
  }


  //---------------------------------------
  /**
   * Utility method to get the launcher that loaded the supplied class.
   * If none, then it will return the system launcher
   * @param pClass A class that may or may not be loaded in an app launcher
   * @return The launcher
   */
  public static AppLauncher getAppLauncher(Class pClass)
  {
    ClassLoader loader = pClass.getClassLoader();
    // Classes from any other loader, including the bootstrap loader with its null loader, get
    // sSystemLauncher, which is null until setSystemAppLauncher is called.
    if(loader != null && loader instanceof AppLauncher.AppClassLoader) {
      return ((AppLauncher.AppClassLoader)loader).launcher;
    }
    return sSystemLauncher;
  }


  //---------------------------------------
  /**
   * Sets the launcher to use as the default
   * @param pLauncher The launcher to use as the default or "system" launcher
   */
  public static void setSystemAppLauncher(AppLauncher pLauncher) {
    // Static, so this replaces the default for every caller in the class loader.
    sSystemLauncher = pLauncher;
  }

  /**
   * Our URL ClassLoader for the AppLauncher.
   *
   */
  class AppClassLoader
    extends URLClassLoader
  {
    /** Our class version string. **/
    public static final String CLASS_VERSION =
      "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/AppLauncher.java#2 $$Change: 651448 $";

    /**
     * Back-reference read by getAppLauncher to map a loaded class to its launcher.
     */
    AppLauncher launcher;

    /**
     * Constructor.
     *
     * @param pLauncher the launcher
     * @param pUrls array of URLs upon which the class loader will function
     */

    AppClassLoader(AppLauncher pLauncher, URL[] pUrls) {
      // URLClassLoader(URL[]) uses the system class loader as parent, so classes visible there are
      // found there first.
      super(pUrls);
      launcher = pLauncher;
    }


  }
}
