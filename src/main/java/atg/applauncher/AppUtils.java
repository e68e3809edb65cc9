package atg.applauncher;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Helpers of the launcher: lists in manifest attributes, files and URLs,
 * and lines of start scripts (sh, or cmd on Windows).
 */
public class AppUtils
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/AppUtils.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** Splits a white-space separated list; returns a new, changeable list */
  public static List parseStringList(String pValue)
  {
    return parseStringList(pValue, " \t\r\n");
  }

  /** Splits a list on any of the given separator characters */
  public static List parseStringList(String pValue, String pSeparators)
  {
    List ret = new ArrayList();
    if (pValue == null)
      return ret;
    StringTokenizer st = new StringTokenizer(pValue, pSeparators);
    while (st.hasMoreTokens()) {
      String s = st.nextToken().trim();
      if (s.length() > 0)
        ret.add(s);
    }
    return ret;
  }

  //-------------------------------------
  public static boolean isWindows()
  {
    String os = System.getProperty("os.name");
    return os != null && os.toLowerCase().startsWith("win");
  }

  /** A script line that sets an environment variable */
  public static String shellVariableAssignment(String pName, String pValue)
  {
    if (isWindows())
      return "set " + pName + "=" + pValue;
    return pName + "=\"" + pValue + "\"; export " + pName;
  }

  /** A script line that appends to an environment variable */
  public static String shellVariableAppend(String pName, String pValue)
  {
    if (isWindows())
      return "set " + pName + "=%" + pName + "%" + pValue;
    return pName + "=\"${" + pName + "}" + pValue + "\"; export " + pName;
  }

  /** A script line that runs another script in the same shell */
  public static String scriptInvocation(String pScript)
  {
    if (isWindows())
      return "call \"" + pScript + "\"";
    return ". \"" + pScript + "\"";
  }

  //-------------------------------------
  /** The file of a file: URL */
  public static File getURLFile(URL pURL)
  {
    try {
      return new File(pURL.toURI());
    }
    catch (URISyntaxException | IllegalArgumentException exc) {
      try {
        return new File(URLDecoder.decode(pURL.getPath(), "UTF-8"));
      }
      catch (java.io.UnsupportedEncodingException exc2) {
        return new File(pURL.getPath());
      }
    }
  }

  /** The file: URL of a file (a directory's URL ends in "/"), or null */
  public static URL getFileURL(File pFile)
  {
    if (pFile == null)
      return null;
    try {
      return pFile.getAbsoluteFile().toURI().toURL();
    }
    catch (MalformedURLException exc) {
      return null;
    }
  }

  /** The absolute path of a resource of a module */
  public static String getResourcePath(AppModuleManager pManager, String pModuleName, String pPath)
  {
    File f = pManager.getResourceFile(pModuleName, pPath);
    if (f != null)
      return f.getAbsolutePath();
    URL url = pManager.getResource(pModuleName, pPath);
    return (url == null) ? pPath : getURLFile(url).getAbsolutePath();
  }

  //-------------------------------------
  /**
   * Replaces, in each entry, %name% and {{name}} with the value of the
   * system property (or environment variable) name; unknown names are
   * left as they are.
   */
  public static void doSubstitutions(List pEntries)
  {
    for (int i = 0; i < pEntries.size(); i++) {
      String s = (String)pEntries.get(i);
      s = substitute(s, "%", "%");
      s = substitute(s, "{{", "}}");
      pEntries.set(i, s);
    }
  }

  static String substitute(String pValue, String pOpen, String pClose)
  {
    StringBuffer buf = new StringBuffer();
    int pos = 0;
    while (true) {
      int start = pValue.indexOf(pOpen, pos);
      int end = (start < 0) ? -1 : pValue.indexOf(pClose, start + pOpen.length());
      if (end < 0) {
        buf.append(pValue.substring(pos));
        return buf.toString();
      }
      String name = pValue.substring(start + pOpen.length(), end);
      String val = System.getProperty(name);
      if (val == null) val = System.getenv(name);
      buf.append(pValue, pos, start);
      buf.append((val == null) ? pValue.substring(start, end + pClose.length()) : val);
      pos = end + pClose.length();
    }
  }

  /**
   * Settles the dependencies between class path entries: an entry listed
   * again later is kept only at its first place, so what an entry needs
   * is found where it was first put.
   */
  public static void doDependencies(List pEntries)
  {
    List unique = new ArrayList(new LinkedHashSet(pEntries));
    pEntries.clear();
    pEntries.addAll(unique);
  }
}
