package atg.core.net;

import java.util.Hashtable;

/**
 * Static URL helpers: escaping and unescaping (with the default
 * {@link URLEscaperISO88591}), query strings, and the directory and file
 * parts of URI paths and their resolution.
 *
 * @version $Id: //product/DAS/Java/atg/core/net/URLUtils.java $
 */
public class URLUtils
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/net/URLUtils.java $";

  /** the default escaper */
  static final URLEscaper sEscaper = new URLEscaperISO88591();

  //-------------------------------------
  /**
   * Returns the character whose code the two hex digits give; 0 if either
   * is not a hex digit.
   */
  public static char hex2Char(char pHigh, char pLow) {
    int h = Character.digit(pHigh, 16);
    int l = Character.digit(pLow, 16);
    if (h < 0 || l < 0) return 0;
    return (char) ((h << 4) | l);
  }

  //-------------------------------------
  /** Escapes the string for use in a URL ("" for null). */
  public static String escapeUrlString(String pStr) {
    return sEscaper.escapeUrlString(pStr);
  }

  //-------------------------------------
  /** Appends the escaped string to the buffer. */
  public static void escapeAndAppendUrlString(StringBuffer pBuffer, String pStr) {
    sEscaper.escapeAndAppendUrlString(pBuffer, pStr);
  }

  //-------------------------------------
  /** Decodes %XX escapes and '+' ("" for null). */
  public static String unescapeUrlString(String pStr) {
    return sEscaper.unescapeUrlString(pStr);
  }

  //-------------------------------------
  /**
   * Parses a query string into a Hashtable of unescaped names to String[]
   * values (a name may appear several times).
   */
  public static Hashtable parseQueryString(String pQuery) {
    return ((AbstractURLEscaper) sEscaper).parseQueryString(pQuery);
  }

  //-------------------------------------
  /**
   * Returns true if the URL has no scheme ("http:", "mailto:"...): a path,
   * absolute or relative, on the current server.
   */
  public static boolean isRelative(String pURL) {
    if (pURL == null) return true;
    for (int i = 0; i < pURL.length(); i++) {
      char c = pURL.charAt(i);
      if (c == ':') return i == 0;
      if (c == '/' || c == '?' || c == '#') return true;
      if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) return true;
    }
    return true;
  }

  //-------------------------------------
  /** Returns the URI without its query string ("?...") and anchor. */
  public static String stripURIArgs(String pURI) {
    if (pURI == null) return null;
    int end = pURI.length();
    int q = pURI.indexOf('?');
    if (q != -1) end = q;
    int a = pURI.indexOf('#');
    if (a != -1 && a < end) end = a;
    return pURI.substring(0, end);
  }

  //-------------------------------------
  /**
   * Returns the directory part of a URI path, up to and including its last
   * '/': "/a/b.jsp" gives "/a/"; "/" for a path without one.
   */
  public static String URIDirectory(String pURI) {
    if (pURI == null) return "/";
    String path = stripURIArgs(pURI);
    int idx = path.lastIndexOf('/');
    if (idx == -1) return "/";
    return path.substring(0, idx + 1);
  }

  //-------------------------------------
  /** Returns the file part of a URI path, after its last '/' (or '\\'). */
  public static String URIFilename(String pURI) {
    if (pURI == null) return null;
    String path = stripURIArgs(pURI);
    int idx = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    return path.substring(idx + 1);
  }

  //-------------------------------------
  /**
   * Resolves a path against a directory: an absolute path ("/...") is
   * kept, a relative one is put after the directory, and "." and ".."
   * are removed.
   * @exception IllegalArgumentException if ".." goes above the root
   */
  public static String resolvePureRelativePath(String pPath, String pDirectory) {
    StringBuffer buf = new StringBuffer();
    resolvePureRelativePath(buf, pPath, pDirectory);
    return buf.toString();
  }

  //-------------------------------------
  /** Resolves like resolvePureRelativePath(String,String), appending to the buffer. */
  public static void resolvePureRelativePath(StringBuffer pResult, String pPath, String pDirectory) {
    String path;
    if (pPath.startsWith("/") || pDirectory == null) {
      path = pPath;
    }
    else {
      String dir = pDirectory.endsWith("/") ? pDirectory : pDirectory + "/";
      path = dir + pPath;
    }
    pResult.append(removeRelativePaths(path));
  }

  //-------------------------------------
  /**
   * Removes "./" and "name/../" steps from the path part of a URI (the
   * query string is kept as is).
   * @exception IllegalArgumentException if ".." goes above the start of
   * an absolute path
   */
  public static String removeRelativePaths(String pURI) {
    if (pURI == null) return null;
    String path = stripURIArgs(pURI);
    String rest = pURI.substring(path.length());
    if (path.indexOf("./") == -1 && !path.endsWith("/.") && !path.endsWith("/..") &&
        !path.equals(".") && !path.equals(".."))
      return pURI;
    boolean absolute = path.startsWith("/");
    boolean trailing = path.endsWith("/") || path.endsWith("/.") || path.endsWith("/..");
    String[] comps = path.split("/");
    java.util.ArrayList parts = new java.util.ArrayList();
    for (int i = 0; i < comps.length; i++) {
      String c = comps[i];
      if (c.length() == 0 || c.equals(".")) continue;
      if (c.equals("..")) {
        if (!parts.isEmpty() && !"..".equals(parts.get(parts.size() - 1))) {
          parts.remove(parts.size() - 1);
          continue;
        }
        if (absolute)
          throw new IllegalArgumentException("URI goes above the root: " + pURI);
      }
      parts.add(c);
    }
    StringBuilder buf = new StringBuilder();
    if (absolute) buf.append('/');
    for (int i = 0; i < parts.size(); i++) {
      if (i > 0) buf.append('/');
      buf.append(parts.get(i));
    }
    if (trailing && parts.size() > 0) buf.append('/');
    return buf.append(rest).toString();
  }
}
