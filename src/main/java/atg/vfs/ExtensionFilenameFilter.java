package atg.vfs;

/**
 * This class implements a simple extension-based filter, accepting all
 * names that <em>end with</em> any of the provided extension.<br>
 * For example the following extensions: ".jsp", ".java", ".class", "us-tax.properties"
 * 
 */
public class ExtensionFilenameFilter 
  implements VirtualFilenameFilter {
  /**
   * The version tag for this class 
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/ExtensionFilenameFilter.java#2 $$Change: 651448 $";

  /**
   * The array is held as given. A null array makes accept throw NullPointerException.
   */
  String[] mExtensions;
  
  //----------------------------------------
  /**
   * Constructs a filter accepting files that match specified 
   * extensions.  The extensions do not necessarily include
   * a preceding '.', but it is assumed that it would be used
   * at least in the implied separation between file name
   * and extension.
   * 
   * @param pExtensions
   */
  public ExtensionFilenameFilter(String[] pExtensions) {
    mExtensions = pExtensions;
  }

  /**
   * Tests if a specific file should be included in a file list.
   *
   * @param dir the directory in which the file was found.
   * @param name the name of the file.
   * @return true if the name is acceptable, false otherwise.
   */
  public boolean accept(VirtualFile dir, String name) {
    int len = mExtensions.length;

    for (int i = 0; i < len; i++) {
      // This is a plain, case-sensitive suffix test: ".jsp" accepts "index.jsp" but not
      // "INDEX.JSP". The directory argument is never consulted.
      if (name.endsWith(mExtensions[i]))
	return true;
    }
    return false;
  }
}
