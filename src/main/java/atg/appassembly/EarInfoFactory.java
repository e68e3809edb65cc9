/*
 * Builds the EarInfo of an assembly from a list of Dynamo module names. createEarInfo has a module
 * manager and launcher resolve the modules and everything they require. It wraps each resolved
 * module in a DynModuleInfoImpl carrying the J2EE modules its manifest lists, then links required
 * and dependent modules in two more passes over the same list. findJ2EEModules gathers web and EJB
 * modules through addModules, and every module of each listed unpacked EAR through earModules.
 * addEarFileToEarInfo also uses earModules, to add another EAR's modules as extras.
 */
package atg.appassembly;

import atg.applauncher.AppLauncher;
import atg.applauncher.AppLauncherException;
import atg.applauncher.AppModule;
import atg.applauncher.AppModuleManager;
import atg.applauncher.MultiInstallLocalAppModuleManager;
import atg.appassembly.util.EarMetaInfGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes the EarInfo of an assembly from Dynamo modules. The J2EE modules of
 * a Dynamo module are named in its manifest: ATG-Web-Module (web
 * applications), ATG-EJB-Module (EJB jars) and ATG-EAR-Module (EAR files,
 * whose modules are all taken).
 */
public class EarInfoFactory {
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/EarInfoFactory.java#2 $$Change: 651448 $";

  public static final String WEB_MODULE_ATTRIBUTE = "ATG-Web-Module";
  public static final String EJB_MODULE_ATTRIBUTE = "ATG-EJB-Module";
  public static final String EAR_MODULE_ATTRIBUTE = "ATG-EAR-Module";

  /**
   * @param pDynamoModules the module names, separated by File.pathSeparator
   * @param pModuleSearchPath the installation directory (atg.dynamo.root);
   *   the system property atg.dynamo.modulepath, if set, is searched first
   */
  public static EarInfo createEarInfo(String pDynamoModules, String pModuleSearchPath)
    throws ApplicationAssemblerException
  {
    // The system property replaces only the search path; the File given to the manager is always
    // pModuleSearchPath, the installation root.
    String searchPath = System.getProperty("atg.dynamo.modulepath", pModuleSearchPath);
    AppLauncher launcher;
    try {
      AppModuleManager manager =
        new MultiInstallLocalAppModuleManager(searchPath, new File(pModuleSearchPath), pDynamoModules, true);
      launcher = AppLauncher.getLauncher(manager, pDynamoModules);
    }
    catch (AppLauncherException exc) {
      // Launcher failures become assembler exceptions that keep the original as their cause.
      throw new ApplicationAssemblerException(exc.getMessage(), exc);
    }
    // This manager, taken from the launcher, locates each module's root and its manifest resources
    // below.
    AppModuleManager manager = launcher.getAppModuleManager();

    // all modules, in the launcher's dependency order
    List modules = launcher.getModules();
    // infos maps module name to info for the lookups by name below; index i of all matches index i
    // of modules, which the second pass relies on.
    Map infos = new HashMap();
    DynModuleInfo[] all = new DynModuleInfo[modules.size()];
    for (int i = 0; i < modules.size(); i++) {
      AppModule module = (AppModule)modules.get(i);
      // The location is the module's resource ".", that is, its root.
      DynModuleInfoImpl info = new DynModuleInfoImpl(module, manager.getResource(module.getName(), "."));
      info.setJ2EEModules(findJ2EEModules(module, manager));
      infos.put(module.getName(), info);
      all[i] = info;
    }
    // Required names that are not among the resolved modules are skipped, so each required array
    // holds only infos of this assembly.
    for (int i = 0; i < all.length; i++) {
      AppModule module = (AppModule)modules.get(i);
      List required = new ArrayList();
      List names = module.getRequiredModuleNames();
      for (int j = 0; j < names.size(); j++)
        if (infos.get(names.get(j)) != null)
          required.add(infos.get(names.get(j)));
      ((DynModuleInfoImpl)all[i]).setRequiredDynModules((DynModuleInfo[])required.toArray(new DynModuleInfo[0]));
    }
    // Dependents come from inverting the required lists, with n×n membership checks for n modules;
    // for example, if B requires A, A's dependents become [B].
    for (int i = 0; i < all.length; i++) {
      List dependents = new ArrayList();
      for (int j = 0; j < all.length; j++)
        if (java.util.Arrays.asList(all[j].getRequiredDynModules()).contains(all[i]))
          dependents.add(all[j]);
      ((DynModuleInfoImpl)all[i]).setDependentDynModules((DynModuleInfo[])dependents.toArray(new DynModuleInfo[0]));
    }

    // The top-level modules are the requested names, in the given order, with unknown names
    // dropped and repeats kept once; "A:B:A" with ":" as separator gives [A, B].
    List topNames = atg.applauncher.AppUtils.parseStringList(pDynamoModules, File.pathSeparator);
    List top = new ArrayList();
    for (int i = 0; i < topNames.size(); i++)
      if (infos.get(topNames.get(i)) != null && !top.contains(infos.get(topNames.get(i))))
        top.add(infos.get(topNames.get(i)));
    return new EarInfoImpl((DynModuleInfo[])top.toArray(new DynModuleInfo[0]), all, launcher, null);
  }

  /** The J2EE modules a Dynamo module's manifest names */
  static J2EEModuleInfo[] findJ2EEModules(AppModule pModule, AppModuleManager pManager)
    throws ApplicationAssemblerException
  {
    // The result lists web modules first, then EJB modules, then the modules of each EAR, each
    // group in manifest order.
    List ret = new ArrayList();
    addModules(ret, pModule, pManager, WEB_MODULE_ATTRIBUTE, J2EEModuleInfo.J2EE_MODULE_TYPE_WEB_APP);
    addModules(ret, pModule, pManager, EJB_MODULE_ATTRIBUTE, J2EEModuleInfo.J2EE_MODULE_TYPE_EJB_JAR);
    // A missing attribute gives null, and the loop condition treats null as an empty list.
    List ears = pModule.getListAttribute(EAR_MODULE_ATTRIBUTE);
    for (int i = 0; ears != null && i < ears.size(); i++) {
      String path = (String)ears.get(i);
      // The EAR path is resolved inside the Dynamo module; earModules then demands that it be a
      // directory.
      File ear = pManager.getResourceFile(pModule.getName(), path);
      ret.addAll(earModules(ear, pModule.getName(), path));
    }
    return (J2EEModuleInfo[])ret.toArray(new J2EEModuleInfo[0]);
  }

  static void addModules(List pList, AppModule pModule, AppModuleManager pManager,
                         String pAttribute, int pType)
    throws ApplicationAssemblerException
  {
    List paths = pModule.getListAttribute(pAttribute);
    for (int i = 0; paths != null && i < paths.size(); i++) {
      String path = (String)paths.get(i);
      File source = pManager.getResourceFile(pModule.getName(), path);
      // A listed path that does not exist fails the whole assembly, with a message naming the
      // attribute and the module.
      if (!source.exists())
        throw new ApplicationAssemblerException("The J2EE module " + path + " named in " + pAttribute +
                                                " of module " + pModule.getName() + " does not exist: " + source);
      pList.add(new J2EEModuleInfoImpl(pType, source.getName(), pModule.getName(), path, source));
    }
  }

  /** The modules listed in the application.xml of an (unpacked) EAR */
  static List earModules(File pEar, String pDynModuleName, String pPathInDynModule)
    throws ApplicationAssemblerException
  {
    // Packed EAR files are rejected; only unpacked directories can be read for
    // META-INF/application.xml.
    if (!pEar.isDirectory())
      throw new ApplicationAssemblerException("EAR " + pEar + " must be an unpacked EAR directory");
    List uris = EarMetaInfGenerator.INSTANCE.moduleURIList(new File(pEar, "META-INF/application.xml"));
    List ret = new ArrayList();
    for (int i = 0; i < uris.size(); i++) {
      String uri = (String)uris.get(i);
      // The type comes from the URI's suffix: ".war" is a web application, ".rar" a connector, and
      // anything else, such as "lib/x.jar", an EJB jar.
      int type = uri.endsWith(".war") ? J2EEModuleInfo.J2EE_MODULE_TYPE_WEB_APP :
        uri.endsWith(".rar") ? J2EEModuleInfo.J2EE_MODULE_TYPE_CONNECTOR_RAR : J2EEModuleInfo.J2EE_MODULE_TYPE_EJB_JAR;
      // With pPathInDynModule "j2ee-apps/a.ear" and uri "web.war" the path is
      // "j2ee-apps/a.ear/web.war"; for an extra EAR (null) it is just the uri.
      String path = (pPathInDynModule == null) ? uri : pPathInDynModule + "/" + uri;
      ret.add(new J2EEModuleInfoImpl(type, new File(uri).getName(), pDynModuleName, path,
                                     new File(pEar, uri), uri));
    }
    return ret;
  }

  /**
   * Adds the J2EE modules of another (unpacked) EAR to an assembly as extra
   * modules.
   */
  public static void addEarFileToEarInfo(EarInfo pEarInfo, File pEarFile)
    throws ApplicationAssemblerException
  {
    // Extra EARs belong to no Dynamo module, so the module name and the path within it are null.
    List modules = earModules(pEarFile, null, null);
    J2EEModuleInfo[] old = pEarInfo.getExtraJ2eeModules();
    // Earlier extras stay in front, so repeated calls keep the EARs in the order they were added.
    if (old != null)
      modules.addAll(0, java.util.Arrays.asList(old));
    pEarInfo.setExtraJ2eeModules((J2EEModuleInfo[])modules.toArray(new J2EEModuleInfo[0]));
  }
}
