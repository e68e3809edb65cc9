/*
 * Maps module names to directories under one root, builds a module from its manifest, and
 * resolves, tests and writes module resources relative to that directory. getModuleDir is the
 * single place where the layout is decided, so a subclass that overrides it changes where
 * findModule, the resource methods and updateModule look. updateModule writes the manifest and
 * then evicts the cached module, so the next getModule reads it again.
 */
package atg.applauncher;

import atg.applauncher.versioner.InstallUnitConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.jar.Manifest;

/**
 * Modules in the local file system under one root directory: module
 * "A.B" is the directory root/A/B, with its manifest in
 * META-INF/MANIFEST.MF.
 */
public class LocalAppModuleManager
  extends AppModuleManager
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/LocalAppModuleManager.java#2 $$Change: 651448 $";

  public static final String UNKNOWN = "UNKNOWN";

  File mRootDir;

  public LocalAppModuleManager(File pRootDir)
  {
    mRootDir = pRootDir;
  }

  public File getRootDir() { return mRootDir; }

  /** The directory of a module (it may not exist) */
  protected File getModuleDir(String pModuleName)
  {
    // For example, module "DCS.Search" becomes root/DCS/Search.
    return new File(mRootDir, pModuleName.replace('.', File.separatorChar));
  }

  public AppModule findModule(String pModuleName)
    throws AppLauncherException
  {
    File manifestFile = new File(getModuleDir(pModuleName), InstallUnitConstants.MANIFEST_PATH);
    // A missing manifest means there is no module, and returning null keeps getModule from caching
    // anything.
    if (!manifestFile.isFile())
      return null;
    try {
      InputStream in = new FileInputStream(manifestFile);
      try {
        return new AppModule(pModuleName, new Manifest(in));
      }
      finally {
        in.close();
      }
    }
    catch (IOException exc) {
      // Failures in opening or parsing the manifest surface as AppLauncherException, with the
      // manifest file named in the message.
      throw new AppLauncherException("" + manifestFile + ": " + exc.toString());
    }
  }

  public File getResourceFile(String pModuleName, String pResourceName)
  {
    File f = new File(pResourceName);
    if (f.isAbsolute())
      return f;
    // Resource names use '/' and are converted, so "lib/classes.jar" becomes
    // moduleDir/lib/classes.jar.
    return new File(getModuleDir(pModuleName), pResourceName.replace('/', File.separatorChar));
  }

  public URL getResource(String pModuleName, String pResourceName)
  {
    return AppUtils.getFileURL(getResourceFile(pModuleName, pResourceName));
  }

  public boolean resourceExists(String pModuleName, String pResourceName)
  {
    return getResourceFile(pModuleName, pResourceName).exists();
  }

  public void updateModule(String pModuleName, Manifest pManifest)
    throws IOException
  {
    OutputStream out = getResourceOutputStream(pModuleName, InstallUnitConstants.MANIFEST_PATH);
    try {
      pManifest.write(out);
    }
    finally {
      out.close();
    }
    // Eviction happens only after the write completes and uses the lock that getModule holds, so
    // the next lookup reads the new manifest.
    synchronized (this) {
      mModules.remove(pModuleName);
    }
  }

  public OutputStream getResourceOutputStream(String pModuleName, String pResourceName)
    throws IOException
  {
    File f = getResourceFile(pModuleName, pResourceName);
    // Missing parent directories are created first, so a resource can be written into a
    // subdirectory that does not exist yet.
    if (f.getParentFile() != null)
      f.getParentFile().mkdirs();
    return new FileOutputStream(f);
  }

  /** The system property atg.dynamo.versioninfo, or UNKNOWN */
  public String getVersionInfo()
  {
    return System.getProperty("atg.dynamo.versioninfo", UNKNOWN);
  }
}
