/*
 * Tests how the launcher finds modules over several install directories. unit writes an install
 * unit whose manifest carries a version, with a Store module that is marked by an attribute value.
 * The first test puts an older unit in the first directory and a newer one in the second, and adds
 * a plain module that belongs to no unit. The second test checks that boot class path entries and
 * ordinary class path entries are kept apart.
 */
package atg.applauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import atg.appassembly.InstallTree;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The launcher's search path over several installed products: of two
 * install units of the same name the newer provides the modules; a module
 * in no install unit comes from the first directory of the path that has
 * it.
 */
public class MultiInstallTest
{
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  /**
   * ATG-Install-Version is written as Shop@version, and the ATG-Test value records which unit the
   * Store module came from.
   */
  void unit(File pDir, String pVersion, String pModuleAttribute) throws Exception
  {
    InstallTree.write(new File(pDir, "META-INF/MANIFEST.MF"),
                      "Manifest-Version: 1.0\nATG-Install-Version: Shop@" + pVersion + "\n");
    InstallTree.write(new File(pDir, "Store/META-INF/MANIFEST.MF"),
                      "Manifest-Version: 1.0\nATG-Test: " + pModuleAttribute + "\n");
  }

  @Test
  public void takesModulesFromTheNewestInstallUnit() throws Exception
  {
    File a = mTmp.newFolder("a"), b = mTmp.newFolder("b");
    unit(new File(a, "shop1"), "1.0", "old");
    unit(new File(b, "shop2"), "2.0", "new");
    InstallTree.write(new File(b, "Plain/META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nATG-Test: plain\n");
    MultiInstallLocalAppModuleManager m = new MultiInstallLocalAppModuleManager(
      a + File.pathSeparator + b, mTmp.getRoot(), "Store", true);
    // Both units are named Shop, and 2.0 is reported even though its directory is second in the
    // path.
    assertEquals("Shop@2.0", m.getVersionInfo());
    // Store comes from the 2.0 unit, so the value is "new" and not "old".
    assertEquals("new", m.getModule("Store").getAttribute("ATG-Test"));
    // Plain sits directly under b, outside any unit, and is still found.
    assertEquals("plain", m.getModule("Plain").getAttribute("ATG-Test"));
    // An unknown module gives null, not an exception.
    assertNull(m.getModule("Missing"));
  }

  @Test
  public void bootClassPathLeavesTheClassPath() throws Exception
  {
    InstallTree.write(new File(mTmp.getRoot(), "Mod/META-INF/MANIFEST.MF"),
                      "Manifest-Version: 1.0\nATG-Boot-Class-Path: boot.jar\nATG-Class-Path: lib.jar\n");
    AppLauncher launcher = AppLauncher.getLauncher(new LocalAppModuleManager(mTmp.getRoot()), "Mod");
    File mod = new File(mTmp.getRoot(), "Mod");
    // getClassPath(true) returns only the boot entry and getClassPath(false) only the ordinary
    // one, each made absolute under the module directory.
    assertEquals(new File(mod, "boot.jar").getAbsolutePath(), launcher.getClassPath(true));
    assertEquals(new File(mod, "lib.jar").getAbsolutePath(), launcher.getClassPath(false));
  }
}
