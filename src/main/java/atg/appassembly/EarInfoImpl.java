package atg.appassembly;

import atg.applauncher.AppLauncher;

import java.io.File;

/**
 * Holds the module sets, launcher and ear files for one assembly. Arrays are stored and returned
 * by reference, so changes made by a caller show through the getters.
 */
public class EarInfoImpl implements EarInfo {
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/EarInfoImpl.java#2 $$Change: 651448 $";

  /**
   * {@link DynModuleInfo} instances that are top level and will have DMF entries.
   *
   */
  DynModuleInfo[] mTopLevelDynModules;

  /**
   * All DynModuleInfo instances.
   *
   */
  DynModuleInfo[] mAllDynModules;

  /**
   * Stays null until setExtraJ2eeModules is called; the constructor never sets it.
   */
  J2EEModuleInfo[] mExtraJ2eeModules;

  File mExistingEarFile;
  
  /**
   * Stays null until setDestinationEarFile is called, independent of the existing ear file.
   */
  File mDestinationEarFile;
  
  /**
   * Display name of the application; defaults to "ATGApp".
   */
  String mDisplayName = "ATGApp";

  /** 
   * The app launcher to use.
   */
  AppLauncher mLauncher;

  
  /**
   * Arguments are kept exactly as passed, nulls included; nothing is checked here.
   */
  public EarInfoImpl (DynModuleInfo[] pTopLevelModules,
                         DynModuleInfo[] pAllDynModules,
                         AppLauncher pLauncher,
                         File pExistingEarFile) {

    mTopLevelDynModules = pTopLevelModules;
    mAllDynModules = pAllDynModules;
    mExistingEarFile = pExistingEarFile;
    mLauncher = pLauncher;
  }
      
  /**
   * Get the top level {@link DynModuleInfo} objects.
   *
   * @return the {@link DynModuleInfo} objects that are top level and will make
   * up the DMF of the ear file.
   */
  public DynModuleInfo[] getTopLevelDynModules() {
    return mTopLevelDynModules;
  }
  
  /**
   * Get all {@link DynModuleInfo} objects.
   *
   * @return all {@link DynModuleInfo} objects, top-level or not. 
   */
  public DynModuleInfo[] getAllDynModules() {
    return mAllDynModules;
  }
  
  /**
   * Get extra J2EE modules that will be added to the EAR during the add internal files phase.
   *
   * @return extra J2EE modules that will be added
   */
  public J2EEModuleInfo[] getExtraJ2eeModules() { 
    return mExtraJ2eeModules;
  }
  
  /**
   * Set the extra J2EE modules that will be added to the EAR during the add internal files phase.
   */
  public void setExtraJ2eeModules(J2EEModuleInfo[] pExtraJ2eeModules) {
    mExtraJ2eeModules = pExtraJ2eeModules;
  }
  
  /**
   * Set only through the constructor; there is no setter.
   */
  public File getExistingEarFile() {
    return mExistingEarFile;
  }
  
  /**
   * The ear file to which content is added
   *
   * @return  the ear file to which content is added
   */
  public File getDestinationEarFile() {
    return mDestinationEarFile;
  }

  /**
   * Set the ear file to which content is added.
   *
   * @param pDestinationEarFile the file.
   */
  public void setDestinationEarFile(File pDestinationEarFile) {
    mDestinationEarFile = pDestinationEarFile;
  }
  
  public AppLauncher getAppLauncher() {
    return mLauncher;
  }
  
  
  /**
   * Needs both module arrays to be non-null. Extra J2EE modules, files, display name and prepended
   * jars are not printed.
   */
  public String toString() {
    StringBuffer result = new StringBuffer(1024);
    result.append("EARINFO\n");
    result.append("[\n");
    result.append("  mTopLevelDynModules " + mTopLevelDynModules.length + " [\n");
    for (int i = 0; i < mTopLevelDynModules.length; i++) {
      result.append(mTopLevelDynModules[i].toString());
      result.append("\n");
    }
    result.append("  ]\n");
  
    result.append("  mAllDynModules " + mAllDynModules.length + " [\n");
    for (int i = 0; i < mAllDynModules.length; i++) {
      result.append(mAllDynModules[i].toString());
      result.append("\n");
    }
    result.append("  ]\n");
    result.append("]\n");
    return result.toString();
  }

   public String getDisplayName() {
      return(mDisplayName);
  }

  public void setDisplayName(String pDisplayName) {
      mDisplayName = pDisplayName;
  }

  /** array of paths of jars to prepend to ear's manifest file classpath */
  String[] mPrependedJars = new String[0];
  
  /**
   * Starts as an empty array, so callers see zero entries rather than null unless null is set.
   */
  public String[] getPrependedJarFiles() {
    return mPrependedJars;
  }
  
  public void setPrependedJarFiles(String[] pPrependedJars) {
    mPrependedJars = pPrependedJars;
  }
}
