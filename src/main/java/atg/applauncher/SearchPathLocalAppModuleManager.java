package atg.applauncher;

import atg.applauncher.versioner.InstallUnitConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Modules in the local file system under several root directories (a
 * search path, separated by File.pathSeparator; relative entries are
 * taken from the default directory). A module is taken from the first
 * root that has it.
 */
public class SearchPathLocalAppModuleManager
  extends LocalAppModuleManager
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/SearchPathLocalAppModuleManager.java#2 $$Change: 651448 $";

  String mSearchPath;

  /** The root directories (Files) searched, in order */
  List mExpandedSearchPath;

  public SearchPathLocalAppModuleManager(String pSearchPath, File pDefaultDir)
  {
    super(pDefaultDir);
    mSearchPath = pSearchPath;
    mExpandedSearchPath = expandSearchPath(pSearchPath, pDefaultDir);
  }

  static List expandSearchPath(String pSearchPath, File pDefaultDir)
  {
    List ret = new ArrayList();
    List entries = AppUtils.parseStringList((pSearchPath == null) ? "" : pSearchPath, File.pathSeparator);
    for (int i = 0; i < entries.size(); i++) {
      File f = new File((String)entries.get(i));
      if (!f.isAbsolute() && pDefaultDir != null)
        f = new File(pDefaultDir, (String)entries.get(i));
      if (!ret.contains(f))
        ret.add(f);
    }
    if (pDefaultDir != null && !ret.contains(pDefaultDir))
      ret.add(pDefaultDir);
    return ret;
  }

  public String getSearchPath() { return mSearchPath; }
  public File getDefaultDir() { return getRootDir(); }
  public List getExpandedSearchPath() { return mExpandedSearchPath; }

  protected File getModuleDir(String pModuleName)
  {
    String path = pModuleName.replace('.', File.separatorChar);
    for (int i = 0; i < mExpandedSearchPath.size(); i++) {
      File dir = new File((File)mExpandedSearchPath.get(i), path);
      if (new File(dir, InstallUnitConstants.MANIFEST_PATH).isFile())
        return dir;
    }
    return super.getModuleDir(pModuleName);
  }
}
