package atg.appassembly;

import atg.applauncher.AppLauncher;

import java.io.File;

/**
 * What goes into one assembled EAR: the Dynamo modules (the ones asked for
 * and all they require), extra J2EE modules, the launcher over the modules
 * and the EAR files involved.
 */
public interface EarInfo {
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/EarInfo.java#2 $$Change: 651448 $";

  /** The modules asked for (they are named in the EAR) */
  public DynModuleInfo[] getTopLevelDynModules();

  /** All the modules, the required ones included, in dependency order */
  public DynModuleInfo[] getAllDynModules();

  /** J2EE modules added from other EAR files, or null */
  public J2EEModuleInfo[] getExtraJ2eeModules();
  public void setExtraJ2eeModules(J2EEModuleInfo[] pExtraJ2eeModules);

  public File getExistingEarFile();

  public File getDestinationEarFile();
  public void setDestinationEarFile(File pDestinationEarFile);

  public AppLauncher getAppLauncher();

  public String getDisplayName();
  public void setDisplayName(String pDisplayName);

  /** Jar files to put first on the EAR's class path */
  public String[] getPrependedJarFiles();
  public void setPrependedJarFiles(String[] pPrependedJars);
}
