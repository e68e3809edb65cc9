package atg.nucleus.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.webapp.WebAppContext;

import atg.appassembly.EarPreferences;
import atg.appassembly.Main;
import atg.nucleus.Nucleus;

/**
 * The bootstrap web application of an EAR that atg.appassembly.Main
 * assembles from the install tree (standalone: the modules' configuration
 * is in its WEB-INF/ATG-INF) starts Nucleus on the modules' configuration
 * path in a servlet container, and /dyn/admin browses it.
 */
public class AssembledWebAppTest
{
  @Rule
  public TemporaryFolder mTmp = new TemporaryFolder();

  @Test(timeout = 120000)
  public void bootstrapWebAppStartsNucleusOnTheModulesConfig() throws Exception {
    System.setProperty("atg.license.read", "true");
    File ear = new File(mTmp.getRoot(), "dyn.ear");
    System.setProperty("atg.dynamo.root", "src/main/install");
    Main.mPreferences = new EarPreferences();
    Main.main(new String[] { "-standalone", ear.getPath(), "-m", "DafEar" });
    System.clearProperty("atg.dynamo.root");

    Server server = WebAppRunner.start(new WebAppContext(new File(ear, "atg_bootstrap.war").getPath(), "/dyn"),
                                       mTmp.getRoot());
    try {
      String configPath = Nucleus.getGlobalNucleus().getConfigPath();
      assertTrue(configPath, configPath.startsWith(new File(ear, "atg_bootstrap.war/WEB-INF/ATG-INF/DAS/config").getPath()));
      String[] r = new WebAppRunner(server).fetch("/dyn/admin/nucleus/atg/dynamo/service/Scheduler/", null);
      assertEquals("200", r[0]);
      assertTrue(r[2], r[2].contains("Class atg.service.scheduler.Scheduler"));
    }
    finally {
      WebAppRunner.stop(server);
    }
  }
}
