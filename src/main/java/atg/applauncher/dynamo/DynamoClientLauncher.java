package atg.applauncher.dynamo;

import atg.applauncher.AppLauncher;
import atg.applauncher.LocalAppModuleManager;

import java.io.File;

/**
 * Starts a client program (the administration client) from modules of
 * the installation under atg.dynamo.root: the modules are named by the
 * system property atg.dynamo.client.modules (default DAS-UI), and the
 * arguments are passed to the Main-Class of the modules.
 */
public class DynamoClientLauncher
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/dynamo/DynamoClientLauncher.java#2 $$Change: 651448 $";

  public static final String CLIENT_MODULES = "atg.dynamo.client.modules";
  public static final String DEFAULT_CLIENT_MODULES = "DAS-UI";

  public static void main(String[] pArgs)
  {
    String root = System.getProperty("atg.dynamo.root");
    if (root == null) {
      System.err.println("DynamoClientLauncher: the system property atg.dynamo.root is not set");
      System.exit(1);
    }
    try {
      AppLauncher launcher = AppLauncher.getLauncher(new LocalAppModuleManager(new File(root)),
                                                     System.getProperty(CLIENT_MODULES, DEFAULT_CLIENT_MODULES));
      AppLauncher.setSystemAppLauncher(launcher);
      launcher.launch(pArgs);
    }
    catch (Exception exc) {
      exc.printStackTrace();
      System.exit(1);
    }
  }
}
