package atg.appassembly.util;

import atg.appassembly.DynModuleInfo;
import atg.appassembly.EarInfo;
import atg.appassembly.EarPreferences;
import atg.appassembly.J2EEModuleInfo;
import atg.appassembly.Main;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * Puts the web applications of an assembly into a Tomcat web application
 * directory, each under the name of its context root ("/dyn" goes to
 * "dyn", "/" to "ROOT", "/a/b" to "a#b").
 */
public class TomcatModuleHandler
  extends J2EEModuleHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/util/TomcatModuleHandler.java#2 $$Change: 651448 $";

  public static final TomcatModuleHandler INSTANCE = new TomcatModuleHandler();

  /** The context parameter every assembled web application has */
  static final String ATG_WEB_APP_MARKER = "atg.dafear.bootstrapContextName";

  /** The directory name Tomcat maps to a context root */
  public static String getDirectoryName(String pContextRoot)
  {
    String path = (pContextRoot == null) ? "" : pContextRoot.trim();
    while (path.startsWith("/")) path = path.substring(1);
    while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
    return (path.length() == 0) ? "ROOT" : path.replace('/', '#');
  }

  /** The context root of a module, as the assembly maps it */
  static String contextRoot(EarPreferences pPrefs, J2EEModuleInfo pModule)
  {
    String root = pModule.getContextRoot();
    if (pPrefs.getWebAppMap() != null)
      root = pPrefs.getWebAppMap().getProperty(pModule.getModuleURI(), root);
    return root;
  }

  protected File getModuleDestination(EarPreferences pPrefs, J2EEModuleInfo pModule, File pTmpDir)
  {
    return new File(pTmpDir, getDirectoryName(contextRoot(pPrefs, pModule)));
  }

  /**
   * Deletes the assembled web applications in the directory that this
   * assembly does not write.
   */
  public void removeWarsNotUpdatedThisRun(EarPreferences pPrefs, EarInfo pEarInfo, File pWebAppsDir,
                                          boolean pLog)
    throws IOException
  {
    Set names = new HashSet();
    DynModuleInfo[] mods = pEarInfo.getAllDynModules();
    for (int i = 0; i < mods.length; i++) {
      J2EEModuleInfo[] j2ee = mods[i].getJ2EEModules();
      for (int j = 0; j < j2ee.length; j++)
        names.add(getDirectoryName(contextRoot(pPrefs, j2ee[j])));
    }
    File[] dirs = pWebAppsDir.listFiles();
    for (int i = 0; dirs != null && i < dirs.length; i++) {
      File webXml = new File(dirs[i], "WEB-INF" + File.separator + "web.xml");
      if (names.contains(dirs[i].getName()) || !webXml.isFile())
        continue;
      String text = new String(Files.readAllBytes(webXml.toPath()), StandardCharsets.UTF_8);
      if (text.indexOf(ATG_WEB_APP_MARKER) >= 0) {
        if (pLog)
          Main.log("Removing web application " + dirs[i] + ", which this assembly does not include");
        AppAssemblerUtils.deleteDir(dirs[i].getAbsolutePath());
      }
    }
  }
}
