package atg.applauncher.versioner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;

/**
 * Finds the install units (installed products) in a list of root
 * directories: a root, or a directory right under it, whose
 * META-INF/MANIFEST.MF has an ATG-Install-Unit or ATG-Install-Version
 * attribute. Of two units of the same name the newer version is kept.
 */
public class Versionator
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/versioner/Versionator.java#2 $$Change: 651448 $";

  /** The name of the platform's install unit */
  public static final String PLATFORM_UNIT = "ATGPlatform";

  List mInstallUnits = new ArrayList();

  public Versionator(List pRootDirs)
  {
    for (int i = 0; i < pRootDirs.size(); i++) {
      File root = (File)pRootDirs.get(i);
      addUnit(root);
      File[] subdirs = root.listFiles();
      for (int j = 0; subdirs != null && j < subdirs.length; j++)
        if (subdirs[j].isDirectory())
          addUnit(subdirs[j]);
    }
    Collections.sort(mInstallUnits);
  }

  void addUnit(File pDir)
  {
    File mf = new File(pDir, InstallUnitConstants.MANIFEST_PATH);
    if (!mf.isFile())
      return;
    try {
      InputStream in = new FileInputStream(mf);
      Manifest m;
      try {
        m = new Manifest(in);
      }
      finally {
        in.close();
      }
      if (m.getMainAttributes().getValue(InstallUnitConstants.installUnitAttr) == null &&
          m.getMainAttributes().getValue(InstallUnitConstants.installVersionAttr) == null)
        return;
      VersionedInstallUnit unit = new VersionedInstallUnit(pDir, m);
      for (int i = 0; i < mInstallUnits.size(); i++) {
        VersionedInstallUnit other = (VersionedInstallUnit)mInstallUnits.get(i);
        if (other.getName().equals(unit.getName())) {
          // VersionNumber.compareTo is positive when the argument is the newer one
          if (other.getVersionNumber().compareTo(unit.getVersionNumber()) > 0)
            mInstallUnits.set(i, unit);
          return;
        }
      }
      mInstallUnits.add(unit);
    }
    catch (Exception exc) {
      System.err.println("Ignoring install unit at " + pDir + ": " + exc.getMessage());
    }
  }

  /** The install units found (VersionedInstallUnit), sorted */
  public List getInstallUnits() { return mInstallUnits; }

  /** The root directory of the install unit that holds the module, or null */
  public File getRootDirForModule(String pModuleName)
  {
    for (int i = 0; i < mInstallUnits.size(); i++) {
      VersionedInstallUnit unit = (VersionedInstallUnit)mInstallUnits.get(i);
      if (unit.containsAppModule(pModuleName))
        return unit.getRootDir();
    }
    return null;
  }

  /** The install units as "name@version", separated by commas */
  public String getVersionInfo()
  {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < mInstallUnits.size(); i++) {
      if (i > 0) buf.append(", ");
      buf.append(((VersionedInstallUnit)mInstallUnits.get(i)).getNameAtVer());
    }
    return buf.toString();
  }

  /** The version of the platform install unit (or of the first unit), or null */
  public String getPlatformVersion()
  {
    VersionedInstallUnit first = null;
    for (int i = 0; i < mInstallUnits.size(); i++) {
      VersionedInstallUnit unit = (VersionedInstallUnit)mInstallUnits.get(i);
      if (first == null) first = unit;
      if (PLATFORM_UNIT.equals(unit.getName()))
        return "" + unit.getVersionNumber();
    }
    return (first == null) ? null : "" + first.getVersionNumber();
  }
}
