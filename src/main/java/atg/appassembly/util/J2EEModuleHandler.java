/*
 * Copies each J2EE module of an assembly into a temporary unpacked-EAR directory and adds the
 * Dynamo data that web applications need. insertJ2EEModule puts a module at getModuleDestination,
 * its module URI unless a subclass overrides it, and copies or unpacks it there. For web
 * applications it then updates the bootstrap context parameter in web.xml. For the bootstrap or
 * Nucleus WAR it also writes ATG-INF through createAtgInf, copyConfig and writeDynamoEnv.
 * cleanUpUnpackedEarDirectory deletes the module sources marked temporary.
 */
package atg.appassembly.util;

import atg.applauncher.AppLauncher;
import atg.applauncher.AppModuleInterface;
import atg.applauncher.AppModuleManager;
import atg.applauncher.AppUtils;
import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.DynModuleInfo;
import atg.appassembly.EarInfo;
import atg.appassembly.EarPreferences;
import atg.appassembly.J2EEModuleInfo;
import atg.appassembly.Main;
import atg.core.util.JarUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.JAXBException;

/**
 * Puts the J2EE modules of an assembly into an unpacked EAR: each module
 * is copied (or unpacked) to its module URI; web applications get the
 * bootstrap context parameter in their web.xml, and the bootstrap web
 * application gets WEB-INF/ATG-INF: the manifests (and, standalone, the
 * configuration) of the Dynamo modules and a dynamo.env naming them.
 */
public class J2EEModuleHandler
  implements ModuleHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/util/J2EEModuleHandler.java#2 $$Change: 651448 $";

  /**
   * The class has no instance fields, so one shared instance serves every caller.
   */
  public static final J2EEModuleHandler INSTANCE = new J2EEModuleHandler();

  public static final String ATG_INF = "WEB-INF" + File.separator + "ATG-INF";

  /** Where in pTmpDir the module goes */
  protected File getModuleDestination(EarPreferences pPrefs, J2EEModuleInfo pModule, File pTmpDir)
  {
    // For example, module URI "web/x.war" goes to pTmpDir/web/x.war.
    return new File(pTmpDir, pModule.getModuleURI());
  }

  public File insertJ2EEModule(EarPreferences pPrefs, EarInfo pEarInfo,
                               J2EEModuleInfo pModule, File pTmpDir)
    throws ApplicationAssemblerException
  {
    File dest = getModuleDestination(pPrefs, pModule, pTmpDir);
    if (Main.mVerbose)
      Main.log("Copying " + pModule.getSourceFile() + " to " + dest);
    try {
      JarUtils.copyDirContentsMaybeUnjar(pModule.getSourceFile(), dest, pPrefs.isOverwriteExistingEar());
      if (pModule.getModuleType() == J2EEModuleInfo.J2EE_MODULE_TYPE_WEB_APP) {
        // web.xml is updated only when it exists; a WAR without one is copied unchanged.
        if (new File(dest, "WEB-INF" + File.separator + "web.xml").exists())
          EarMetaInfGenerator.createOrUpdateBootstrapContextParam(pPrefs, pEarInfo, pModule, dest);
        // ATG-INF goes only into the bootstrap or enterprise Nucleus WAR, not into every web
        // application.
        if (pModule.isBootstrapModule() || pModule.isEnterpriseNucleusWar())
          createAtgInf(pPrefs, pEarInfo, new File(dest, ATG_INF));
      }
    }
    catch (IOException exc) {
      throw new ApplicationAssemblerException("Can't copy J2EE module " + pModule.getName(), exc);
    }
    catch (JAXBException exc) {
      // Both kinds of failure become assembler exceptions that name the module.
      throw new ApplicationAssemblerException("Can't update the web.xml of " + pModule.getName(), exc);
    }
    return dest;
  }

  /** Deletes the temporary sources of the modules */
  public void cleanUpUnpackedEarDirectory(EarPreferences pPrefs, EarInfo pEarInfo, File pTmpDir)
    throws ApplicationAssemblerException
  {
    DynModuleInfo[] mods = pEarInfo.getAllDynModules();
    for (int i = 0; i < mods.length; i++) {
      J2EEModuleInfo[] j2ee = mods[i].getJ2EEModules();
      // Only sources flagged as temporary are deleted, and only those of Dynamo modules; extra
      // J2EE modules are not visited.
      for (int j = 0; j < j2ee.length; j++)
        if (j2ee[j].isTempSourceFile() && j2ee[j].getSourceFile() != null)
          AppAssemblerUtils.deleteDir(j2ee[j].getSourceFile().getAbsolutePath());
    }
  }

  //-------------------------------------
  /**
   * Writes ATG-INF: each Dynamo module's manifest (and, when the
   * installation's configuration is not used in place, its configuration
   * path) and dynamo.env.
   */
  protected void createAtgInf(EarPreferences pPrefs, EarInfo pEarInfo, File pAtgInf)
    throws IOException
  {
    pAtgInf.mkdirs();
    AppLauncher launcher = pEarInfo.getAppLauncher();
    AppModuleManager manager = launcher.getAppModuleManager();
    DynModuleInfo[] mods = pEarInfo.getAllDynModules();
    for (int i = 0; i < mods.length; i++) {
      AppModuleInterface module = mods[i].getAppModule();
      // Dots in module names become nested directories: module "A.B" gets
      // ATG-INF/A/B/META-INF/MANIFEST.MF.
      File moduleDir = new File(pAtgInf, module.getName().replace('.', File.separatorChar));
      File mf = new File(moduleDir, "META-INF" + File.separator + "MANIFEST.MF");
      // The directories must exist before FileOutputStream can create the file.
      mf.getParentFile().mkdirs();
      OutputStream out = new FileOutputStream(mf);
      // Closing in finally releases the file even when writing the manifest fails.
      try {
        module.getManifest().write(out);
      }
      finally {
        out.close();
      }
      // When the installation's configuration is used in place, only manifests are copied;
      // writeDynamoEnv then records atg.dynamo.root instead.
      if (!pPrefs.getUseInstallDirsConfig()) {
        List paths = module.getListAttribute("ATG-Config-Path");
        // A missing attribute gives null; an empty list takes its place so liveconfig paths can
        // still be appended.
        if (paths == null)
          paths = new java.util.ArrayList();
        // Liveconfig paths come after the normal configuration paths, and only when liveconfig is
        // on.
        if (pPrefs.isLiveconfig() && module.getListAttribute("ATG-LiveConfig-Path") != null)
          paths.addAll(module.getListAttribute("ATG-LiveConfig-Path"));
        for (int j = 0; j < paths.size(); j++) {
          String path = (String)paths.get(j);
          File src = manager.getResourceFile(module.getName(), path);
          // Directories are copied recursively and files one by one; paths that are neither are
          // skipped without a message.
          if (src.isDirectory())
            copyConfig(src, new File(moduleDir, path), pPrefs);
          else if (src.isFile())
            JarUtils.copy(src, new File(moduleDir, path), pPrefs.isOverwriteExistingEar(), false, true);
        }
      }
    }
    // dynamo.env is written after every module's manifest and configuration.
    writeDynamoEnv(pPrefs, pEarInfo, new File(pAtgInf, "dynamo.env"));
  }

  /** Copies a configuration directory, without licences if they are omitted */
  void copyConfig(File pFrom, File pTo, EarPreferences pPrefs)
    throws IOException
  {
    pTo.mkdirs();
    File[] files = pFrom.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      File dest = new File(pTo, files[i].getName());
      // When licences are omitted, files whose names end in "License.properties" are skipped at
      // every depth.
      if (files[i].isDirectory())
        copyConfig(files[i], dest, pPrefs);
      else if (!(pPrefs.isOmitLicenses() && files[i].getName().endsWith("License.properties")))
        JarUtils.copy(files[i], dest, pPrefs.isOverwriteExistingEar(), false);
    }
  }

  /** Writes the Dynamo environment of the assembled application */
  void writeDynamoEnv(EarPreferences pPrefs, EarInfo pEarInfo, File pFile)
    throws IOException
  {
    Properties env = new Properties();
    DynModuleInfo[] top = pEarInfo.getTopLevelDynModules();
    StringBuffer modules = new StringBuffer();
    // Only the top-level modules are named; for A and B with ":" as separator the value is "A:B".
    for (int i = 0; i < top.length; i++)
      modules.append((i > 0) ? File.pathSeparator : "").append(top[i].getName());
    env.setProperty("atg.dynamo.modules", modules.toString());
    // The root is recorded only when the installation's configuration is used in place, which
    // matches the copy decision in createAtgInf.
    if (pPrefs.getUseInstallDirsConfig() && pPrefs.getDynamoRoot() != null)
      env.setProperty("atg.dynamo.root", pPrefs.getDynamoRoot().getAbsolutePath());
    if (pPrefs.getServerName() != null)
      env.setProperty("atg.dynamo.server.name", pPrefs.getServerName());
    if (pPrefs.isLiveconfig())
      env.setProperty("atg.dynamo.liveconfig", "on");
    if (pPrefs.getLayers() != null)
      env.setProperty("atg.dynamo.layers", pPrefs.getLayers());
    // Extra properties are applied last, so they override any same-named property set above.
    Properties extra = pPrefs.getExtraDynamoEnvProps();
    for (Enumeration e = (extra == null) ? null : extra.propertyNames(); e != null && e.hasMoreElements();) {
      String name = (String)e.nextElement();
      env.setProperty(name, extra.getProperty(name));
    }
    OutputStream out = new FileOutputStream(pFile);
    try {
      // Properties.store escapes the values and writes this comment as a header line.
      env.store(out, "Dynamo environment of the assembled application");
    }
    finally {
      out.close();
    }
  }
}
