package atg.core.io;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Normalizing of paths and URI paths: "." components are dropped,
 * "name/.." pairs removed and separators unified.
 *
 * @version $Id: //product/DAS/Java/atg/core/io/PathUtils.java $
 */
public class PathUtils
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/io/PathUtils.java $";

  /** write backslashes */
  public static final int SEPARATOR_BACKSLASH = 1;

  /** write forward slashes (URI paths) */
  public static final int SEPARATOR_FORWARD = 2;

  /** write the platform's File.separatorChar */
  public static final int SEPARATOR_PLATFORM = 3;

  //-------------------------------------
  /**
   * Normalizes the path, dropping a trailing separator and a leading "./".
   * @see #normalizePath(String, int, boolean, boolean)
   */
  public static String normalizePath(String pPath, int pSeparatorStyle) {
    return normalizePath(pPath, pSeparatorStyle, true, true);
  }

  //-------------------------------------
  /**
   * Normalizes the path: '/' and '\\' both separate components, "."
   * components and "name/.." pairs are removed (a ".." with nothing before
   * it is kept), and the components are joined with the separator of
   * pSeparatorStyle (SEPARATOR_BACKSLASH, SEPARATOR_FORWARD or
   * SEPARATOR_PLATFORM).  A leading separator (an absolute path) and a
   * Windows drive are kept.
   * @param pRemoveTrailingSeparator true to drop a trailing separator
   * @param pRemoveLeadingDot true to drop a leading "./" (false keeps it)
   * @return the normalized path; "" for an empty relative path
   */
  public static String normalizePath(String pPath, int pSeparatorStyle,
                                     boolean pRemoveTrailingSeparator, boolean pRemoveLeadingDot) {
    if (pPath == null) return null;
    char sep = pSeparatorStyle == SEPARATOR_BACKSLASH ? '\\'
      : pSeparatorStyle == SEPARATOR_FORWARD ? '/' : File.separatorChar;
    String path = pPath.replace('\\', '/');
    boolean absolute = path.startsWith("/");
    boolean trailing = path.length() > 1 && path.endsWith("/");
    boolean leadingDot = path.startsWith("./");
    ArrayList parts = new ArrayList();
    String[] comps = path.split("/");
    for (int i = 0; i < comps.length; i++) {
      String c = comps[i];
      if (c.length() == 0 || c.equals(".")) continue;
      if (c.equals("..") && !parts.isEmpty() && !"..".equals(parts.get(parts.size() - 1))) {
        parts.remove(parts.size() - 1);
        continue;
      }
      if (c.equals("..") && parts.isEmpty() && absolute) continue;
      parts.add(c);
    }
    StringBuilder buf = new StringBuilder();
    if (absolute) buf.append(sep);
    else if (leadingDot && !pRemoveLeadingDot) buf.append('.').append(sep);
    for (int i = 0; i < parts.size(); i++) {
      if (i > 0) buf.append(sep);
      buf.append(parts.get(i));
    }
    if (trailing && !pRemoveTrailingSeparator && parts.size() > 0) buf.append(sep);
    return buf.toString();
  }

  //-------------------------------------
  /**
   * Returns the file path of a "file:" URL (decoded), or null for other
   * URLs.
   */
  public static String makePathFromURL(String pURL) {
    if (pURL == null || !pURL.startsWith("file:")) return null;
    String path = pURL.substring("file:".length());
    if (path.startsWith("//")) {
      // file://host/path or file:///path
      int slash = path.indexOf('/', 2);
      path = slash == -1 ? "/" : path.substring(slash);
    }
    try {
      path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
    }
    catch (UnsupportedEncodingException exc) {
      // UTF-8 is always there
    }
    // "/C:/dir" on Windows
    if (File.separatorChar == '\\' && path.length() > 2 && path.charAt(0) == '/' && path.charAt(2) == ':')
      path = path.substring(1);
    return path.replace('/', File.separatorChar);
  }
}
