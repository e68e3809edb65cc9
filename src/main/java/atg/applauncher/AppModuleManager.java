package atg.applauncher;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Manifest;

/**
 * Finds application modules by name and the resources inside them. The
 * modules found are kept, so each is read once.
 */
public abstract class AppModuleManager
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/AppModuleManager.java#2 $$Change: 651448 $";

  /** Modules found so far, by name */
  Map mModules = new HashMap();

  /**
   * Returns the named module, or null if there is none.
   */
  public synchronized AppModule getModule(String pModuleName)
    throws AppLauncherException
  {
    AppModule module = (AppModule)mModules.get(pModuleName);
    if (module == null) {
      module = findModule(pModuleName);
      if (module != null)
        mModules.put(pModuleName, module);
    }
    return module;
  }

  /** Reads the named module, or returns null if it does not exist */
  public abstract AppModule findModule(String pModuleName) throws AppLauncherException;

  /** The URL of a resource of a module */
  public abstract URL getResource(String pModuleName, String pResourceName);

  /** The file of a resource of a module (absolute names stand for themselves) */
  public abstract File getResourceFile(String pModuleName, String pResourceName);

  public abstract boolean resourceExists(String pModuleName, String pResourceName);

  /** Writes a new manifest for a module */
  public abstract void updateModule(String pModuleName, Manifest pManifest) throws IOException;

  /** A stream that writes a resource of a module */
  public abstract OutputStream getResourceOutputStream(String pModuleName, String pResourceName)
    throws IOException;

  /** A description of the installed product versions */
  public abstract String getVersionInfo();
}
