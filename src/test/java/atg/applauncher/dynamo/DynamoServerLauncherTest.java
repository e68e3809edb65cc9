/*
 * Tests DynamoServerLauncher and AppLauncher on an InstallTree installation. One test runs the
 * launcher on a daemon thread with Nucleus as TestMod's main class and an extra config directory
 * holding /Initial. It polls until a new global Nucleus is running, then resolves /Initial and
 * stops that Nucleus. The other test uses -environment to write a shell file and checks its class
 * path, config path and module list, then checks the module order AppLauncher reports. The dynamo
 * root is a system property, which @After clears.
 */
package atg.applauncher.dynamo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import atg.appassembly.InstallTree;
import atg.applauncher.AppLauncher;
import atg.applauncher.AppModule;
import atg.applauncher.LocalAppModuleManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DynamoServerLauncher -environment writes the class path,
 * configuration path and modules of the required modules; the launcher
 * orders modules by their dependencies.
 */
public class DynamoServerLauncherTest
{
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  @After
  public void clearRoot()
  {
    System.clearProperty("atg.dynamo.root");
  }

  @Test(timeout = 60000)
  public void startsNucleusFromTheModule() throws Exception
  {
    // Passing atg.nucleus.Nucleus writes it as TestMod's Main-Class, so launching TestMod starts
    // Nucleus.
    final File root = InstallTree.create(mTmp.newFolder("root"), "atg.nucleus.Nucleus");
    final File config = mTmp.newFolder("config");
    // The extra config directory is the last launcher argument; /Initial is a plain Date so it can
    // be resolved without further setup.
    Files.write(new File(config, "Initial.properties").toPath(),
                "$class=java.util.Date\n".getBytes(StandardCharsets.UTF_8));
    System.setProperty("atg.dynamo.root", root.getPath());
    System.setProperty("atg.license.read", "true");
    // Remembering the current global Nucleus keeps the loop from taking one that an earlier test
    // left behind.
    atg.nucleus.Nucleus before = atg.nucleus.Nucleus.getGlobalNucleus();
    Thread t = new Thread("launcher") {
      public void run() {
        DynamoServerLauncher.main(new String[] { "TestMod", "-initialService", "/Initial", config.getPath() });
      }
    };
    // A daemon thread cannot keep the JVM alive if the launcher never returns.
    t.setDaemon(true);
    t.start();
    atg.nucleus.Nucleus n = null;
    // Nucleus.main waits for shutdown, so the launcher thread lives while Nucleus runs
    while (t.isAlive() && (n == null || n == before || !n.isRunning())) {
      Thread.sleep(100);
      n = atg.nucleus.Nucleus.getGlobalNucleus();
    }
    // A dead thread here means the launcher returned or failed before Nucleus came up.
    assertTrue("Nucleus did not start", t.isAlive());
    assertTrue(n.resolveName("/Initial") instanceof java.util.Date);
    n.stopService();
  }

  @Test
  public void writesTheEnvironmentOfTheModules() throws Exception
  {
    File root = InstallTree.create(mTmp.newFolder("root"), null);
    System.setProperty("atg.dynamo.root", root.getPath());
    File env = new File(mTmp.getRoot(), "env.sh");
    DynamoServerLauncher.main(new String[] { "-environment", env.getPath(), "TestMod" });
    List lines = Files.readAllLines(env.toPath(), StandardCharsets.UTF_8);
    String text = lines.toString();
    assertTrue(text, text.contains("CLASSPATH=\""));
    assertTrue(text, text.contains(new File(root, "TestMod/lib/classes").getAbsolutePath()));
    assertTrue(text, text.contains("CONFIGPATH=\"") && text.contains(new File(root, "TestMod/config").getAbsolutePath()));
    // DafEar comes before TestMod because TestMod requires it, and the names are joined with the
    // path separator.
    assertTrue(text, text.contains("DYNAMO_MODULES=\"DafEar" + File.pathSeparator + "TestMod\""));

    AppLauncher launcher = AppLauncher.getLauncher(new LocalAppModuleManager(root), "TestMod");
    List modules = launcher.getModules();
    // getModules lists the requested module first and then what it requires, the reverse of
    // DYNAMO_MODULES.
    assertEquals("[TestMod, DafEar]", modules.toString());
    // Element 0 is TestMod, whose first required module is DafEar.
    assertEquals("DafEar", ((AppModule)modules.get(0)).getRequiredModuleNames().get(0));
  }
}
