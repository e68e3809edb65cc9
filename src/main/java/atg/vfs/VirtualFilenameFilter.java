package atg.vfs;

/**
 * Selects the names of the files of a virtual directory, as <code>java.io.FilenameFilter</code>
 * does for local directories.
 *
 * @see VirtualFile#list(VirtualFilenameFilter)
 */
public interface VirtualFilenameFilter {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualFilenameFilter.java#2 $$Change: 651448 $";

  /**
   * True if the file named pName in the directory pDir is to be listed.
   */
  public boolean accept(VirtualFile pDir, String pName);
}
