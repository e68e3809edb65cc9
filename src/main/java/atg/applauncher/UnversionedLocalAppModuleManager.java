package atg.applauncher;

import java.io.File;

/**
 * A search path module manager that ignores install-unit versions: any
 * directory of the search path that holds a module provides it.
 */
public class UnversionedLocalAppModuleManager
  extends SearchPathLocalAppModuleManager
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/UnversionedLocalAppModuleManager.java#2 $$Change: 651448 $";

  public UnversionedLocalAppModuleManager(String pSearchPath, File pDefaultDir)
  {
    super(pSearchPath, pDefaultDir);
  }
}
