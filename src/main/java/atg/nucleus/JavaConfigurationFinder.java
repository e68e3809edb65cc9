package atg.nucleus;

import atg.core.util.ResourceUtils;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.dynamo.LangLicense;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFilenameFilter;
import atg.vfs.VirtualPath;
import atg.vfs.file.LocalFile;

import java.io.File;
import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * An implementation of ConfigurationFinder that uses JavaConfiguration.
 *
 **/

public class JavaConfigurationFinder implements ConfigurationFinder {
  //-------------------------------------
  /**
   * Class version string
   **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/JavaConfigurationFinder.java#2 $$Change: 651448 $";

  //-------------------------------------

  final static String MY_RESOURCE_NAME =
     "atg.nucleus.NucleusResources";
  /**
   * The bundle is loaded once, when the class is initialized, using the licensed default locale,
   * and is shared by all log messages below.
   */
  private static ResourceBundle sResourceBundle =
     ResourceBundle.getBundle (MY_RESOURCE_NAME,
                               LangLicense.getLicensedDefault());
  
  public final static String CLASS_SUFFIX = ".class";
  public final static int CLASS_SUFFIX_LEN = CLASS_SUFFIX.length();
  public final static String JAVA_SUFFIX = ".java";
  public final static int JAVA_SUFFIX_LEN = JAVA_SUFFIX.length();

  //-------------------------------------
  // member variables:
  //-------------------------------------

  // path of nucleus configuration files
  String mConfigPath;

  // virtual systems for config files
  VirtualFileSystem[] mConfigSystems; 

  // Associated nucleus; set in the constructor
  Nucleus mNucleus;

  // Associated configuration compiler.
  JavaConfigurationCompiler mCompiler;

  // Finder whose configuration for the same name is attached to
  // the Java configuration that is found.
  ConfigurationFinder mConfigurationFinder;

  //-------------------------------------
  // constructors:
  //-------------------------------------

  /**
   * Create a configuration finder, given a set of virtual systems in which to look.
   * @param pConfigSystems an array of VirtualFileSystems. These are used
   * to find the configuration files, and they are searched in the reverse
   * of the order passed in.
   * @param pNucleus The Nucleus instance calling this configuration finder.
   * @param pConfigurationFinder A configuration finder used to complete
   * the configuration returned by this ConfigurationFinder.
   *
   **/

  public JavaConfigurationFinder (VirtualFileSystem[] pConfigSystems,
                                  Nucleus pNucleus,
                                  ConfigurationFinder pConfigurationFinder) {
    mConfigSystems = pConfigSystems;
    mNucleus = pNucleus;
    // Each finder owns one compiler. compileSourceFile is synchronized on this finder, so compiles
    // that go through the same finder never overlap.
    mCompiler = new JavaConfigurationCompiler (pNucleus);
    mConfigurationFinder = pConfigurationFinder;
  } // end constructor

  //-------------------------------------

  /**
   * search for a service configuration, if found then return a Configuration
   * object.
   * @param pName the name of the service without any ".properties" or
   *        ".ini" or ".java" extension.
   * @param pSearchUp if true, then search up the path for the service name.
   * @param pBaseName if only search up until reaching this name
   * @param pLog an ApplicationLogging object. if null then minimal logging
   **/

  public Configuration findConfiguration (String pName,
                                          boolean pSearchUp,
                                          String pBaseName,
                                          ApplicationLogging pLog)
  {
    JavaConfiguration ret;

    if (pLog != null && pLog.isLoggingDebug()) {
      pLog.logDebug ("JavaConfigurationFinder searching for " + pName);
    }

    // pName is split on "/" into path elements, so "a/b/C" becomes the elements a, b and C.
    VirtualPath path = new VirtualPath (pName, "/");
    ret = null;
    if (pSearchUp) {
      // Yields candidate paths up the tree as far as pBaseName. The loop stops at the first
      // candidate that produces a configuration.
      Enumeration e = SearchUpEnumeration.createEnumeration (path, pBaseName);

      while (e.hasMoreElements()) {
        VirtualPath searchPath = (VirtualPath) e.nextElement();
        
        if (pLog != null && pLog.isLoggingDebug()) {
          pLog.logDebug ("Searching up for " + searchPath.getPath("/"));
        }
        ret = findConfiguration (searchPath, pLog);
        if (ret != null) break;
      }
    }
    else {
      ret = findConfiguration (path, pLog);      
    }

    // The secondary finder is consulted only when a Java configuration was found. It gets the
    // original name and flags, not the path that actually matched.
    if (ret != null) {
      if (mConfigurationFinder != null) {
        Configuration moreConfig = 
          mConfigurationFinder.findConfiguration (pName, pSearchUp, pBaseName, pLog);
        ret.setConfiguration (moreConfig);
      }
    }

    return ret;
  }

  //-------------------------------------

  JavaConfiguration findConfiguration (VirtualPath pPath, ApplicationLogging pLog) {
    VirtualFileSystem vfs;
    VirtualFile parent;
    JavaConfiguration ret;

    // A single-element name has no parent directory, so it returns null without looking in any
    // system.
    VirtualPath parentPath = pPath.getParent();
    
    if (parentPath != null) {
      VirtualFile classFile;
      VirtualFile srcFile;
      String configName = pPath.elementAt (pPath.size() - 1);
      
      // Systems are searched from the last to the first, so a later entry in mConfigSystems
      // overrides an earlier one for the same name.
      for (int i = mConfigSystems.length - 1; i >= 0; i--) {
        vfs = mConfigSystems[i];
        parent = vfs.getFile (parentPath);
        classFile = parent.getChild (configName + CLASS_SUFFIX);
        srcFile = parent.getChild (configName + JAVA_SUFFIX);
        // Only a LocalFile source can be compiled, because compileSourceFile needs a java.io.File.
        // Elsewhere only an existing class file can match.
        if (srcFile instanceof LocalFile) {
          ret = createConfiguration (pPath, parent, vfs, (LocalFile) srcFile, classFile, pLog);
          if (ret != null)
            return ret;
        }
        else {
          ret = createConfiguration (pPath, parent, vfs, null, classFile, pLog);
          if (ret != null)
            return ret;
        } 
      } // end loop through systems
    } // end there as a parent

    return null;
  } // end findConfiguration

  //-------------------------------------
  // Create a JavaConfiguration for pPath, where pParent is the directory
  // containing the config file; compile if needed, load class, and
  // create configuration.
  // Return null if no java or class file exists.

  JavaConfiguration createConfiguration (VirtualPath pPath, 
                                         VirtualFile pParent, 
                                         VirtualFileSystem pSystem, 
                                         LocalFile pSourceFile, 
                                         VirtualFile pClassFile, 
                                         ApplicationLogging pLog)
  {
    if (pLog != null && pLog.isLoggingDebug()) {
      pLog.logDebug ("JavaConfigurationFinder searching for " + 
                     pSourceFile + " or " + pClassFile);
    }

    // A null source, or one that cannot be read, counts as absent.
    boolean srcExists = pSourceFile != null && pSourceFile.isFile() && pSourceFile.canRead();
    boolean classExists = pClassFile.isFile() && pClassFile.canRead();

    if (! (srcExists || classExists))
      return null;

    // Compiles when the class is missing or the source is newer. If the class is missing,
    // srcExists must be true to get past the check above, so pSourceFile is non-null here.
    if (! classExists || 
        (srcExists && pSourceFile.lastModified() > pClassFile.lastModified()))
      {
        // A failed compile is only logged. Loading then proceeds with whatever class file is
        // present.
        compileSourceFile (pSourceFile.getFile(), pLog);
      }

    // The class is loaded by its bare name, the last path element, relative to pParent.
    String className = pPath.elementAt (pPath.size() - 1);

    // This is read after compiling, so a freshly written class file supplies the new timestamp
    // used to pick the loader.
    long lastModified = pClassFile.lastModified();
    // The generated Configuration classes really shouldn't be in a
    // multi virtual systems, so just use this one
    JavaConfigurationClassLoaders loaders = 
      mNucleus.getJavaConfigurationClassLoaders();
    JavaConfigurationClassLoader classLoader = 
      loaders.getJavaConfigurationClassLoader (pParent, className,
                                               lastModified);
    try {
      Class cl = classLoader.loadClass (className, true);

      // For example, the path a/b/C gives the service name "/a/b/C".
      String serviceName = 
        "/" + pPath.getPath ("/");
      
      // srcExists and classExists still hold the state checked before compiling. Files that were
      // not readable then are passed on as null.
      if (! srcExists)
        pSourceFile = null;
      if (! classExists)
        pClassFile = null;
      
      return new JavaConfiguration (serviceName, pSourceFile, pClassFile, pSystem, cl);
    }
    catch (ClassNotFoundException exc) {
      if (pLog != null && pLog.isLoggingError()) {
        Object[] mPatternArgs = { className };
        
        pLog.logError
          (ResourceUtils.getMsgResource ("javaConfigurationFinderUnableToLoad",
                                         MY_RESOURCE_NAME, sResourceBundle, 
                                         mPatternArgs) + exc);
        
      }
      return null;
    }
  }

  //-------------------------------------
  // Compile a java file, dealing with errors if any occur

  synchronized void compileSourceFile (File pSourceFile, ApplicationLogging pLog) {
    // Logged at info level before every compile attempt, whether or not it succeeds.
    if (pLog != null && pLog.isLoggingInfo()) {
      Object[] mPatternArgs = { pSourceFile.toString() };
      pLog.logInfo
          (ResourceUtils.getMsgResource ("javaConfigurationFinderCompilingConfiguration",
                                         MY_RESOURCE_NAME, sResourceBundle, 
                                         mPatternArgs));
    }
    try {
      mCompiler.javaToClass (pSourceFile);
    }
    catch (JavaConfigurationException exc) {
      if (pLog != null && pLog.isLoggingError()) {
        Object[] mPatternArgs = { pSourceFile.toString() };
        
        pLog.logError
          (ResourceUtils.getMsgResource ("javaConfigurationFinderErrorCompiling",
                                         MY_RESOURCE_NAME, sResourceBundle, 
                                         mPatternArgs) + exc);
      }
    }
  }

  //-------------------------------------
  
  public void listConfigurations (String pName, ConfigurationFinder.ConfigurationList pList) {
  } // end listConfigurations

  //-------------------------------------

  public void listConfigurations (String pName, 
                                  VirtualFileSystem pConfigSystem, 
                                  ConfigurationFinder.ConfigurationList pList) {
  }

  //-------------------------------------
  /**
   * Accepts .class and .java file names.
   **/

  private static class JavaConfigurationFilter implements VirtualFilenameFilter {

    /**
     * A single shared instance. accept looks only at the name suffix and ignores dir.
     */
    static JavaConfigurationFilter filter =
      new JavaConfigurationFilter();

    public boolean accept (VirtualFile dir, String name) {
      return name.endsWith (CLASS_SUFFIX) || 
        name.endsWith (JAVA_SUFFIX);
    } // end accept
  } // end filter

  //-------------------------------------
  
} // end JavaConfigurationFinder
