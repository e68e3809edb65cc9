/*
 * Builds an unpacked EAR directory from a list of Dynamo modules as an Ant task. Most attribute
 * setters write straight into one shared EarPreferences object, and the rest fill fields of the
 * task. execute first checks the three required attributes and loads the optional properties files
 * into the preferences. It then makes sure DafEar is in the module list and builds an EarInfo from
 * the modules and the Dynamo root, adding the extra EAR, the prepended jars and the display name
 * when they are set. Finally it installs a System.out progress monitor for the current thread and
 * passes everything to ApplicationAssembler; assembler and I/O failures are rethrown as
 * BuildException.
 */
package atg.appassembly.ant;

import atg.appassembly.ApplicationAssembler;
import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.EarInfo;
import atg.appassembly.EarInfoFactory;
import atg.appassembly.EarInfoImpl;
import atg.appassembly.EarPreferences;
import atg.appassembly.Main;
import atg.appassembly.progress.AssemblerProgressMonitorImpl;
import atg.appassembly.progress.SystemOutProgressMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This is an ANT task that allows ATG applications
 * to be installed from an ant script.
 *  
 * Features supported:
 *  - create unpacked EAR file
 *  - pre-specified map of webappNames->ContextRoots
 */
public class CreateUnpackedEarTask extends Task {

  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/ant/CreateUnpackedEarTask.java#2 $$Change: 651448 $";

  static final boolean kDebug = true;
  
  /**
   * Module name that execute appends to the module list when the list does not already contain it.
   */
  static final String sBaseBootstrapModule = "DafEar";
  /**
   * Receives most attribute values and is passed unchanged to createUnpackedEarFile, so every
   * setter call made before execute shapes the output.
   */
  EarPreferences mEarPreferences = new EarPreferences();

  /**
   * Applied to the EarInfo only when non-null, otherwise the EarInfo keeps its own display name.
   */
  public String mDisplayName = null;
  public String getDisplayName() { return mDisplayName; }
  public void setDisplayName(String pName) { mDisplayName = pName; }

  /**
   * Returns true if the ear file is assembled without using the
   * installation directories' configuration.
   */
  public boolean getStandalone() { return ! mEarPreferences.getUseInstallDirsConfig(); }
  /**
   * Stored inverted as use-install-dirs-config; both getter and setter negate, so true here means
   * the installation directories' configuration is not used.
   */
  public void setStandalone(boolean pStandaloneMode) { mEarPreferences.setUseInstallDirsConfig(! pStandaloneMode); }

  /**
   * Returns true if the created ear file will overwrite an existing ear.
   */
  public boolean getOverwrite() { return mEarPreferences.isOverwriteExistingEar(); }
  public void setOverwrite(boolean pOverwrite) { mEarPreferences.setOverwriteExistingEar(pOverwrite); }

  /**
   * Returns true if the classpath jars are collapsed in the ear file.
   */
  public boolean getCollapseClasspath() { return mEarPreferences.getCollapseClasspathJars(); }
  public void setCollapseClasspath(boolean pCollapseClasspathJars) { mEarPreferences.setCollapseClasspathJars(pCollapseClasspathJars); }

  public File getDynamoRoot() { return mEarPreferences.getDynamoRoot(); }
  public void setDynamoRoot(File pDynamoRoot) { mEarPreferences.setDynamoRoot(pDynamoRoot); }

  /**
   * The DISPLAY variable passed to the ear preferences.
   */
  public String getDisplayVariable() { return mEarPreferences.getDisplayVariable(); }
  public void setDisplayVariable(String pDisplayVariable) { mEarPreferences.setDisplayVariable(pDisplayVariable); }

  public String getServerName() { return mEarPreferences.getServerName(); }
  public void setServerName(String pServerName) { mEarPreferences.setServerName(pServerName); }

  public void setLayer(String pLayer) { mEarPreferences.setLayers(pLayer); }
  public String getLayer() { return mEarPreferences.getLayers(); }

  /**
   * Whether the old EJB jar library name is used.
   */
  public boolean getUseOldEjbJarLibName() { return mEarPreferences.mUseOldEjbJarLibName; }

  public void setUseOldEjbJarLibName(boolean pUseOldEjbJarLibName)  { mEarPreferences.mUseOldEjbJarLibName = pUseOldEjbJarLibName; }

  /**
   * Whether the distributable flag is added.
   */
  public boolean getAddDistributable() { return mEarPreferences.mAddDistributable; }
  
  public void setAddDistributable(boolean pAddDistributable)  { mEarPreferences.mAddDistributable = pAddDistributable; }
  
  boolean mImportAccResources = true;
  public void setImportAccResources(boolean pImport) { mEarPreferences.setImportAccResources(pImport); }
  public boolean getImportAccResources() { return mEarPreferences.isImportAccResources(); }

  /**
   * Returns the liveconfig setting of the ear preferences.
   */
  public boolean getLiveconfig() { return mEarPreferences.isLiveconfig(); }
  public void setLiveconfig(boolean pLiveconfig) { mEarPreferences.setLiveconfig(pLiveconfig);  }

  /**
   * Determines if licenses are omitted from the ear file.
   */
  public boolean getOmitLicenses() { return mEarPreferences.isOmitLicenses(); }
  public void setOmitLicenses(boolean pOmitLicenses) { mEarPreferences.setOmitLicenses(pOmitLicenses); }

  
  
  /**
   * When set, loaded as Properties and passed to the preferences as the web-app map, webapp names
   * to context roots.
   */
  File mContextRootsFile = null;
  public File getContextRootsFile() { return mContextRootsFile; }
  public void setContextRootsFile(File pContextRootsFile) { mContextRootsFile = pContextRootsFile; }
  
  /**
   * When set, loaded as Properties and passed to the preferences as extra Dynamo environment
   * properties.
   */
  File mDynamoEnvPropsFile = null;
  public File getDynamoEnvPropsFile() { return mDynamoEnvPropsFile; }
  public void setDynamoEnvPropsFile(File pDynamoEnvPropsFile) { mDynamoEnvPropsFile = pDynamoEnvPropsFile; }
  
  /**
   * When set, merged into the EarInfo after it is built from the modules.
   */
  File mExtraEarFile = null;
  /**
   * Required; module names separated by commas or the platform path separator.
   */
  String mDynamoModules;
  String mDestinationFile;
  /**
   * Optional jar list, parsed by Main.parsePrependJarList relative to "./".
   */
  String mPrependJars;
  
  public File getAddEarFile() { return mExtraEarFile; }
  public void setAddEarFile(File pAddEarFile) { mExtraEarFile = pAddEarFile; }
  
  public String getDynamoModules() { return mDynamoModules; }
  public void setDynamoModules(String pDynamoModules) { mDynamoModules = pDynamoModules; }
  
  public String getDestinationFile() { return mDestinationFile; }
  public void setDestinationFile(String pDestinationFile) { mDestinationFile = pDestinationFile; }
  
  public String getPrependJars() { return mPrependJars; }
  public void setPrependJars(String pJars) { mPrependJars = pJars; }
  
  public void init() throws BuildException {
    
  }
  
  @Override
  public void execute() throws BuildException {
    try {
      // All three required attributes are checked before any file is opened or the assembler is
      // created.
      if (getDynamoRoot() == null)
        throw new BuildException("CreateUnpackedEarTask: required attribute not defined: dynamo-root");
      if (getDynamoModules() == null)
        throw new BuildException("CreateUnpackedEarTask: required attribute not defined: dynamo-modules");
      if (getDestinationFile() == null)
        throw new BuildException("CreateUnpackedEarTask: required attribute not defined: destination-file");
      
      if (getContextRootsFile() != null) {
        // The stream is closed in finally even when load fails; a missing file raises
        // FileNotFoundException, an IOException, which becomes a BuildException.
        FileInputStream propsIS = new FileInputStream(getContextRootsFile());
        Properties webAppMapProps = new Properties();
        try {
          webAppMapProps.load(propsIS);
        } finally {
          propsIS.close();
        }
        mEarPreferences.setWebAppMap(webAppMapProps);
      }
      if (getDynamoEnvPropsFile() != null) {
        FileInputStream propsIS = new FileInputStream(getDynamoEnvPropsFile());
        Properties dynamoEnvProps = new Properties();
        try {
          dynamoEnvProps.load(propsIS);
        } finally {
          propsIS.close();
        }
        mEarPreferences.setExtraDynamoEnvProps(dynamoEnvProps);
      }
      ApplicationAssembler assembler = new ApplicationAssembler();
      
      // Commas become the platform path separator so either separator is accepted; on Unix
      // "DCS,B2CCommerce" becomes "DCS:B2CCommerce".
      String fixedDynamoModules = getDynamoModules().replace(',', File.pathSeparatorChar);
      
      // make sure the base bootstrap module is always part of the module list
      StringTokenizer st = new StringTokenizer(fixedDynamoModules, File.pathSeparator);
      // Tokens are compared exactly, without trimming, so a name such as " DafEar" does not count
      // as a match.
      boolean hasBootstrapWar = false;
      while (st.hasMoreTokens()) {
        String module = st.nextToken();
        if (sBaseBootstrapModule.equals(module)) {
          hasBootstrapWar = true;
          break;
        }
      }
      // For example "DCS" becomes "DCS:DafEar" on Unix, while "DafEar:DCS" is left as it is.
      if (hasBootstrapWar == false) {
        fixedDynamoModules = fixedDynamoModules + File.pathSeparatorChar + sBaseBootstrapModule;
      }
      // Resolves the modules against the Dynamo root path; this EarInfo is the one the later steps
      // change.
      EarInfo theEarInfo = assembler.getEarInfoFromDynModules(fixedDynamoModules, getDynamoRoot().getPath());
      
      if (mExtraEarFile != null) {
        EarInfoFactory.addEarFileToEarInfo(theEarInfo, mExtraEarFile);
      }
      
      if (mPrependJars != null) {
        ArrayList jars = Main.parsePrependJarList("./", mPrependJars);
        // Replaces the EarInfo's prepended jars with the parsed list, as a String array.
        theEarInfo.setPrependedJarFiles((String[]) jars.toArray(new String[0]));
      }
      
      // The cast assumes getEarInfoFromDynModules returned an EarInfoImpl; any other type throws
      // ClassCastException, which neither catch clause handles.
      if (mDisplayName != null) {
        ((EarInfoImpl) theEarInfo).setDisplayName(mDisplayName);
      }
      
      // The monitor is held per thread, so it must be set on this thread before assembly starts,
      // and it stays set after execute returns.
      AssemblerProgressMonitorImpl.setMonitor(new SystemOutProgressMonitor());
      assembler.createUnpackedEarFile(mEarPreferences, theEarInfo, new File(getDestinationFile()));
    } catch (ApplicationAssemblerException appexc) {
      // Wrapping keeps the original exception as the cause of the build failure.
      throw new BuildException(appexc);
    } catch (IOException ioex) {
      throw new BuildException(ioex);
    }
  }
  
  
}
