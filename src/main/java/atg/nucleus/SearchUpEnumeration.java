package atg.nucleus;

import atg.vfs.VirtualPath;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Tree search going up Nucleus name paths.
 *
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/SearchUpEnumeration.java#2 $
 */

public class SearchUpEnumeration implements Enumeration {
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/SearchUpEnumeration.java#2 $$Change: 651448 $";
  
  VirtualPath prefixPath;
  VirtualPath basePath;
  
  /**
   * Starts the search at the search path with as many trailing elements
   * removed as the base path has.
   */

  public SearchUpEnumeration(VirtualPath pSearchPath, VirtualPath pBasePath) {
    basePath = pBasePath;
    // Drops as many trailing elements as the base has: a search path a/b/c with base c starts at
    // the prefix a/b.
    prefixPath = pSearchPath.getPrefix(pSearchPath.size() - basePath.size());
  }
  
  /**
   * Creates an enumeration that appends the base name to the search path
   * prefix and then to each of its parents in turn.  If
   * <code>pBaseName</code> is <code>null</code>, the last element of
   * <code>pSearchPath</code> is used as the base.
   */
  public static SearchUpEnumeration createEnumeration(VirtualPath pSearchPath, String pBaseName) {
    // A null base name reuses the last element of the search path as the base.
    if (pBaseName == null)
      return new SearchUpEnumeration(pSearchPath, pSearchPath.getSuffix(1));
    else
      return new SearchUpEnumeration(pSearchPath, new VirtualPath(pBaseName, "/"));
  }
  public boolean hasMoreElements() {
    return prefixPath != null;
  }

  public Object nextElement() {
    if (hasMoreElements()) {
      // Yields the current prefix plus the base, then steps up. The enumeration ends once
      // getParent returns null.
      VirtualPath nextPath = prefixPath.append (basePath);
      prefixPath = prefixPath.getParent();
      return nextPath;
    }
    else {
      throw new NoSuchElementException();
    }
  }
}
