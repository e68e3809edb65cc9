package atg.appassembly;

import atg.applauncher.TomcatBaseInfo;

import java.io.File;
import java.io.Serializable;
import java.util.Properties;

/**
 * Holds a collection of settings used by both AppAssembler and AppLauncher 
 * to customize ear file creation and dynamo launching behavior.
 * However the defaults are set appropriate for AppAssembler to use
 * all the defaults.
 *
 */
public class EarPreferences implements Serializable, TomcatBaseInfo.TomcatPreferences {
  public static final String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/EarPreferences.java#2 $$Change: 651448 $";

  /**
   * UNKNOWN makes all three isTomcatUse* checks return false.
   */
  public enum TomcatTxMan {UNKNOWN, JOTM, ATOMIKOS, BTM}

  /**
   * True if ear files again weblogic descriptors should be 'fixed' to take
   * full advantage of newer functionality (e.g. dispatcher).  It is safe
   * to leave this selected both pre- and post-dispatcher.
   * 
   */
  public boolean mFixWebDescriptors = true;

  /**
   * Whether to use 1.4 J2EE descriptors.
   */
  public boolean mUseJ2EE14 = true;
    
  /**
   * Whether the J2EE 1.4 setting has already been parsed.
   */
  public boolean mParsedJ2EE14 = false;
  
  /**
   * Whether to use JavaEE5 descriptors.
   */
  public boolean mUseJAVAEE5 = false;
  
  /**
   * Whether the JavaEE5 setting has already been parsed.
   */
  public boolean mParsedJAVAEE5 = false;

  /**
   * Tells whether we should create the ejb-xxx.jar file in the legacy format which just 
   * included the META-INF directory, or in the more commonly used format, which includes the contents of the
   * ear root as well as the META-INF directory.
   */
  public boolean mUseOldEjbJarLibName = false;

  /**
   * Whether to add the distributable tag to the web.xml in each module.
   */
  public boolean mAddDistributable = false;

  
  /**
   * True if ATG class jars and any other jars inside module jars
   *  (or those added alphabetically at the end of the manifest classpath) should be 
   *  collapsed into a separate classpath jar, adding just the one
   *  extra jar to the manifest classpath, rather than individually adding
   *  them all to the manifest classpath.
   */
  public boolean getCollapseClasspathJars() {
    return mCollapseClasspathJars;
  }
  
  public void setCollapseClasspathJars(boolean pCollapseClasspathJars) {
    // The comparison only skips writing an equal value; the result is the same as a plain
    // assignment.
    if (mCollapseClasspathJars != pCollapseClasspathJars) {
      mCollapseClasspathJars = pCollapseClasspathJars;
    }
  }
    
  boolean mCollapseClasspathJars = false;
  
  /**
   * Whether we should look for and use custom logging configuration files in
   * in the config directories of all of the installation being processed.
   */
  public boolean getUseInstallDirsConfig() {
    return mUseInstallDirsConfig;
  }
  
  public void setUseInstallDirsConfig(boolean pUseInstallDirsConfig) {
    if (mUseInstallDirsConfig != pUseInstallDirsConfig) {
      mUseInstallDirsConfig = pUseInstallDirsConfig;
    }
  }
    
  /**
   * Defaults: config directories are used, while installation classes and web apps are not.
   */
  boolean mUseInstallDirsConfig = true;
  
  public boolean getUseInstallDirsClasses() {
    return mUseInstallDirsClasses;
  }
  
  public void setUseInstallDirsClasses(boolean pUseInstallDirsClasses) {
    if (mUseInstallDirsClasses != pUseInstallDirsClasses) {
      mUseInstallDirsClasses = pUseInstallDirsClasses;
    }
  }
    
  boolean mUseInstallDirsClasses = false;
    
  /** 
   * Whether resources from apps' <install-dir>/module/<module-name>/WebApp are pulled in.
   */
  public boolean getUseInstallDirsWebApps() {
    return mUseInstallDirsWebApps;
  }
  
  public void setUseInstallDirsWebApps (boolean pUseInstallDirsWebApps) {
    if (mUseInstallDirsWebApps != pUseInstallDirsWebApps) {
      mUseInstallDirsWebApps = pUseInstallDirsWebApps;
    }
  }
    
  boolean mUseInstallDirsWebApps = false;
  
  public File getDynamoRoot() {
    return mDynamoRoot;
  }

  public void setDynamoRoot(File pDynamoRoot) {
    if (mDynamoRoot != pDynamoRoot) {
      mDynamoRoot = pDynamoRoot;
    }
  }
  
  File mDynamoRoot;
  
  public String getDisplayVariable() {
    return mDisplayVariable;
  }

  /**
   * 
   * @param pDisplayVariable something like ":0.0"
   */
  public void setDisplayVariable(String pDisplayVariable) {
    // Compares references, not contents; in every case the field ends up holding the argument.
    if (mDisplayVariable != pDisplayVariable) {
      mDisplayVariable = pDisplayVariable;
    }
  }
  
  /**
   * The three-argument constructor replaces this default, even with null.
   */
  String mDisplayVariable = ":0.0";
  
  /**
   * Whether we are confident that the existing ear file is obsolete and we may overwrite it.
   */
  public boolean isOverwriteExistingEar() {
    return mOverwriteExistingEar;
  }
  /**
   * Whether we are confident that the existing ear file is obsolete and we may overwrite it.
   */
  public void setOverwriteExistingEar(boolean pOverwrite) {
    mOverwriteExistingEar = pOverwrite;
  }  
  
  boolean mOverwriteExistingEar = false;
  
  /**
   * Whether to consider export resources files in a module directory named "acc".
   */
  public boolean isImportAccResources() {
    return mImportAccResources;
  }
  /**
   * Whether to consider export resources files in a module directory named "acc".
   */
  public void setImportAccResources(boolean pImport) {
     mImportAccResources = pImport;
  }
  
  boolean mImportAccResources = true;
  
  /**
   * The name of the server to launch withing Dynamo.  Default is null.
   */
  public String getServerName() {
    return mServerName;
  }
  
  public void setServerName(String pServerName) {
    mServerName = pServerName;
  }  
  
  /**
   * With null, no server name is chosen here.
   */
  String mServerName = null;
  
  /**
   * A map of web app context roots to actual web app names.  If a URI is specified after a webapp name,
   * a key in the form "<webappname>.uri" is looked for here to get the context root.
   * This is for launching only.
   */
  public Properties getWebAppMap() {
    return mWebAppMap;
  }
  
  public void setWebAppMap(Properties pWebAppMap) {
    mWebAppMap = pWebAppMap;
  }  
  
  /**
   * Null until set; readers must allow for a missing map.
   */
  Properties mWebAppMap;
  
  /**
   * If this is true, don't assign any licenses.
   */
  public boolean isOmitLicenses() {
    return mOmitLicenses;
  }
  
  public void setOmitLicenses(boolean pImport) {
     mOmitLicenses = pImport;
  }
  boolean mOmitLicenses = false;
  
  /**
   * If true, tell dynamo to use production config layer (must be on production).
   */
  public boolean isLiveconfig() {
    return mLiveconfig;
  }
  
  public void setLiveconfig(boolean pImport) {
     mLiveconfig = pImport;
  }
  boolean mLiveconfig = false;
  
  /**
   * Extra DYNAMO_ENV properties to set when launching dynamo.  The keys are variable names, and the
   * values are the desired successive values of the variables.
   * 
   */
  public Properties getExtraDynamoEnvProps() {
    return mExtraDynamoEnvProps;
  }
  
  public void setExtraDynamoEnvProps(Properties pExtraProps) {
    mExtraDynamoEnvProps = pExtraProps;
  }  
  
  /**
   * Null until set, meaning no extra variables.
   */
  Properties mExtraDynamoEnvProps = null;
  
  /**
   * Tomcat settings: the booleans start false, and the layers and files start null until set.
   */
  private boolean mTomcatMode;
  
  private String mLayers;
  
  private boolean mDeployingToTomcatBase;
  
  private File mTomcatBase;
  
  private File mTomcatContextResourcesFile;
  
  private boolean mTomcatContextResourcesInitialOnly;

  private boolean mTomcatRemoveExistingAtgWars;
  
  /**
   * With this default, isTomcatUseBTM is true on a new instance.
   */
  private TomcatTxMan mTomcatTransactionManager = TomcatTxMan.BTM;
  
  /**
   * Set whether we are building for Tomcat.
   * @param pTomcatMode
   */
  public void setTomcatMode(boolean pTomcatMode) {
    mTomcatMode = pTomcatMode;
  }
  
  /**
   * Whether we are building for Tomcat
   */
  public boolean isTomcatMode() {
    return mTomcatMode;
  }
  
  /**
   * Set the layers.
   * @param pLayers
   */
  public void setLayers(String pLayers) {
    mLayers = pLayers;
  }

  public String getLayers() {
    return mLayers;
  }
  
  /**
   * If true, deploying through launcher into Tomcat(standalone-Tomcat mode).
   * @param pDeployingToTomcatBase
   */
  public void setDeployingToTomcatBase(boolean pDeployingToTomcatBase) {
    mDeployingToTomcatBase  = pDeployingToTomcatBase;
  }
  
  /**
   * If true, deploying through launcher into Tomcat(standalone-Tomcat mode).
   */
  public boolean isDeployingToTomcatBase() {
    return mDeployingToTomcatBase;
  }
  
  /**
   * tomcat.base to specify which tomcat install to deploy into when using standalone-tomcat,
   * launching tomcat side-by-side, or deploying as a post-install step.
   * Use null to guess based on tomcat.base context parameter. 
   */
  public void setTomcatBase(File pTomcatBase) {
    mTomcatBase = pTomcatBase;
  }
  
  /**
   * tomcat.base where we're either installing or verifying ;should only be a single matching webapp.
   * Use null to guess based on tomcat.base context parameter. 
   */
  public File getTomcatBase() {
    return mTomcatBase;
  }
  
 
  /**
   * Create preferences with the given values.
   * @param pCollapseClasspathJars - whether to analyze jars and link them by 
   * adding them to manifest classpath entries, or to collapse most jars
   * into a single jar
   * @param pUseInstallDirsConfig use files from config/config.jar
   * @param pDisplayVariable a display variable, like :0.0
   */
  public EarPreferences(boolean pCollapseClasspathJars, 
                         boolean pUseInstallDirsConfig,
                         String pDisplayVariable) {
    // Only these three fields are set; all others keep their declared defaults. A null display
    // variable is stored as given.
    mCollapseClasspathJars = pCollapseClasspathJars;
    mUseInstallDirsConfig = pUseInstallDirsConfig;
    mDisplayVariable = pDisplayVariable;
  }
  
  /**
   * Every setting keeps its declared default, including the display ":0.0".
   */
  public EarPreferences() {
  }
  
  /**
   * Only four settings are listed; the Tomcat and descriptor options are left out.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");
    buf.append("collapseClasspathJars: " + getCollapseClasspathJars() + "  ");
    buf.append("useInstallDirsConfig: " + getUseInstallDirsConfig() + "  ");
    buf.append("displayVariable: " + getDisplayVariable() + "  ");
    buf.append("overwrite existing: " + isOverwriteExistingEar() + " ");
    buf.append(")");
    return buf.toString();
  }

  public boolean isJarDirectories() {
    return mJarDirectories;
  }

  public void setJarDirectories(boolean pJarDirectories) {
    mJarDirectories = pJarDirectories;
  }
  
  /**
   * Off by default.
   */
  boolean mJarDirectories = false;

  /**
   * Set the Tomcat context resources file.
   * @param pTomcatContextResourcesFile
   */
  public void setTomcatContextResourcesFile(File pTomcatContextResourcesFile) {
    mTomcatContextResourcesFile = pTomcatContextResourcesFile;
  }

  public File getTomcatContextResourcesFile() {
    return mTomcatContextResourcesFile;
  }

  /**
   * Set whether the Tomcat context resources apply initially only.
   * @param pTomcatContextResourcesInitialOnly
   */
  public void setTomcatContextResourcesInitialOnly(boolean pTomcatContextResourcesInitialOnly) {
    mTomcatContextResourcesInitialOnly = pTomcatContextResourcesInitialOnly;
  }

  public boolean isTomcatContextResourcesInitialOnly() {
    return mTomcatContextResourcesInitialOnly;
  }

  
  /**
   * Set whether existing ATG wars are removed from Tomcat.
   * @param pTomcatRemoveExistingAtgWars
   */
  public void setTomcatRemoveExistingAtgWars(boolean pTomcatRemoveExistingAtgWars) {
    mTomcatRemoveExistingAtgWars = pTomcatRemoveExistingAtgWars;
  }

  public boolean isTomcatRemoveExistingAtgWars() {
    return mTomcatRemoveExistingAtgWars;
  }

  public void setTomcatTransactionManager(TomcatTxMan pTomcatTransactionManager) {
    mTomcatTransactionManager = pTomcatTransactionManager;
  }

  public TomcatTxMan getTomcatTransactionManager() {
    return mTomcatTransactionManager;
  }
  
  /**
   * Whether the Tomcat transaction manager is JOTM.
   * 
   */
  public boolean isTomcatUseJOTM() {
    // Enum values compare by identity. If the manager is set to null, all three checks return
    // false.
    return getTomcatTransactionManager() == TomcatTxMan.JOTM;
  }

  /**
   * Whether the Tomcat transaction manager is BTM.
   * 
   */
  public boolean isTomcatUseBTM() {
    return getTomcatTransactionManager() == TomcatTxMan.BTM;
  }

  /**
   * Whether the Tomcat transaction manager is Atomikos.
   * 
   */
  public boolean isTomcatUseAtomikos() {
    return getTomcatTransactionManager() == TomcatTxMan.ATOMIKOS;
  }


}
