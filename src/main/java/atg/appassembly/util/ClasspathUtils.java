package atg.appassembly.util;

import atg.applauncher.core.util.DirectoryAndJarFileCollapser;
import atg.appassembly.ApplicationAssemblerException;
import atg.appassembly.EarInfo;
import atg.appassembly.EarPreferences;
import atg.appassembly.Main;
import atg.core.util.JarUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The class path of an assembly: the class path entries of its modules
 * (ATG-Class-Path), after the prepended jars.
 */
public class ClasspathUtils
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/util/ClasspathUtils.java#2 $$Change: 651448 $";

  /** The directory of the EAR that holds the class path */
  public static final String LIB_DIR = "lib";

  /** The jar that -collapse-class-path makes */
  public static final String COLLAPSED_JAR = "classpath.jar";

  /** A path with "/" separators */
  public static String replaceSeparator(String pPath)
  {
    return pPath.replace(File.separatorChar, '/');
  }

  /** The class path entries of an assembly, prepended jars first, without repeats */
  public static String[] getCleanClassPathArray(EarInfo pEarInfo)
  {
    LinkedHashSet entries = new LinkedHashSet();
    String[] prepended = pEarInfo.getPrependedJarFiles();
    for (int i = 0; prepended != null && i < prepended.length; i++)
      entries.add(prepended[i]);
    StringTokenizer st = new StringTokenizer(pEarInfo.getAppLauncher().getClassPath(), File.pathSeparator);
    while (st.hasMoreTokens())
      entries.add(new File(st.nextToken()).getAbsolutePath());
    return (String[])entries.toArray(new String[entries.size()]);
  }

  /**
   * The class path entries of an assembly and the installation's
   * home/locallib directory, if there is one.
   */
  public static String[] getCleanClassPathArrayWithLocallib(EarInfo pEarInfo)
  {
    List ret = new ArrayList(java.util.Arrays.asList(getCleanClassPathArray(pEarInfo)));
    File root = Main.mPreferences.getDynamoRoot();
    File locallib = (root == null) ? null : new File(root, "home" + File.separator + "locallib");
    if (locallib != null && locallib.isDirectory())
      ret.add(0, locallib.getAbsolutePath());
    return (String[])ret.toArray(new String[ret.size()]);
  }

  /**
   * Copies the class path of an assembly into pDestination/lib: each
   * entry under its own name, directories as jars with -jardirs, or all of
   * it in one jar with -collapse-class-path.
   */
  public static void importClasspathLibs(EarPreferences pPrefs, EarInfo pEarInfo,
                                         File pDestination, boolean pVerbose)
    throws ApplicationAssemblerException
  {
    String[] entries = getCleanClassPathArray(pEarInfo);
    File lib = new File(pDestination, LIB_DIR);
    lib.mkdirs();
    try {
      if (pPrefs.getCollapseClasspathJars()) {
        File jar = new File(lib, COLLAPSED_JAR);
        if (pVerbose)
          Main.log("Collapsing the class path into " + jar);
        DirectoryAndJarFileCollapser c = new DirectoryAndJarFileCollapser(entries, jar.getPath(), null, pVerbose, false);
        c.run();
        return;
      }
      List names = new ArrayList();
      for (int i = 0; i < entries.length; i++) {
        File entry = new File(entries[i]);
        if (!entry.exists()) {
          Main.log("Warning: class path entry " + entry + " does not exist");
          continue;
        }
        String name = uniqueName(entry, pPrefs.getDynamoRoot(), names);
        if (entry.isDirectory() && pPrefs.isJarDirectories())
          JarUtils.createJarFile(new File(lib, name + ".jar"), entry, pVerbose);
        else if (entry.isDirectory())
          JarUtils.copyDirContents(entry, new File(lib, name), pPrefs.isOverwriteExistingEar());
        else
          JarUtils.copy(entry, new File(lib, name), pPrefs.isOverwriteExistingEar(), pVerbose);
      }
    }
    catch (IOException exc) {
      throw new ApplicationAssemblerException("Can't import the class path into " + lib, exc);
    }
  }

  /** A name for the entry in lib: its path under the installation, flattened */
  static String uniqueName(File pEntry, File pRoot, List pUsed)
  {
    String path = pEntry.getAbsolutePath();
    String base = (pRoot == null) ? null : pRoot.getAbsolutePath() + File.separator;
    String name = (base != null && path.startsWith(base)) ?
      AppAssemblerUtils.getFlattenedResourceName(null, path.substring(base.length()), "_") : pEntry.getName();
    String ret = name;
    for (int i = 2; pUsed.contains(ret); i++)
      ret = i + "_" + name;
    pUsed.add(ret);
    return ret;
  }
}
