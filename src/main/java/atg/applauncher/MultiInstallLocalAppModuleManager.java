package atg.applauncher;

import atg.applauncher.versioner.Versionator;

import java.io.File;

/**
 * A search path module manager over several installed products (install
 * units, see versioner.Versionator): a module is taken from the install
 * unit that contains it, else from the first directory of the search
 * path that has it.
 */
public class MultiInstallLocalAppModuleManager
  extends SearchPathLocalAppModuleManager
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/MultiInstallLocalAppModuleManager.java#2 $$Change: 651448 $";

  Versionator mVersionator;
  String mModules;
  boolean mQuiet;

  public MultiInstallLocalAppModuleManager(String pSearchPath, File pDefaultDir, String pModules)
  {
    this(pSearchPath, pDefaultDir, pModules, false);
  }

  /**
   * @param pModules the modules to be launched
   * @param pQuiet true to print nothing about the install units found
   */
  public MultiInstallLocalAppModuleManager(String pSearchPath, File pDefaultDir, String pModules,
                                           boolean pQuiet)
  {
    super(pSearchPath, pDefaultDir);
    mModules = pModules;
    mQuiet = pQuiet;
    mVersionator = new Versionator(mExpandedSearchPath);
    if (!pQuiet && mVersionator.getInstallUnits().size() > 0)
      System.out.println("Install units: " + mVersionator.getVersionInfo());
  }

  public Versionator getVersionator() { return mVersionator; }

  protected File getModuleDir(String pModuleName)
  {
    File root = mVersionator.getRootDirForModule(pModuleName);
    if (root != null)
      return new File(root, pModuleName.replace('.', File.separatorChar));
    return super.getModuleDir(pModuleName);
  }

  public String getVersionInfo()
  {
    return (mVersionator.getInstallUnits().size() > 0) ? mVersionator.getVersionInfo() : super.getVersionInfo();
  }
}
