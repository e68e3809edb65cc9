package atg.droplet;

import java.util.Hashtable;

/**
 * The beans a page imported (the "_imports" page parameter): maps the
 * simple name of each to its full Nucleus path, so a relative property
 * path can be completed.
 */
public class DropletImports
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/DropletImports.java#1 $$Change: 651448 $";

  Hashtable<String, String> mImports = new Hashtable<String, String>();

  /** Imports a component path under its last name component */
  public void addImport(String pPath) {
    mImports.put(pPath.substring(pPath.lastIndexOf('/') + 1), pPath);
  }

  /**
   * Completes a path whose first name is an imported bean; other paths
   * are returned as given.
   */
  public String getCompletePath(String pPath) {
    if (pPath == null || pPath.startsWith("/")) return pPath;
    int end = pPath.length();
    for (int i = 0; i < pPath.length(); i++) {
      char c = pPath.charAt(i);
      if (c == '.' || c == '[') { end = i; break; }
    }
    String full = mImports.get(pPath.substring(0, end));
    return full == null ? pPath : full + pPath.substring(end);
  }
}
