package atg.vfs.zip;

import atg.vfs.VirtualPath;

import java.net.MalformedURLException;

/**
 * Implements a VirtualFile directory of a VirtualFileSystem
 * created by ZipOutFileSystem.
 */
public class ZipOutVirtualDir extends ZipOutVirtualFile {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/zip/ZipOutVirtualDir.java#2 $$Change: 651448 $";

  /**
   * Constructs a VirtualDir For a Zip output file system.
   * @param pZipOutFileSystem file system containing this file
   * @param pVirtualPath virtual path of file relative to file system root
   */
  protected ZipOutVirtualDir (
      ZipOutFileSystem pZipOutFileSystem,
      VirtualPath      pVirtualPath)
  {
    // The directory has no ZipEntry of its own, so the parent constructor allocates a fresh one
    // for this path.
    super(pZipOutFileSystem, null, pVirtualPath);
  }

  /**
   * Return true since this is the directory.
   */
  public boolean exists() {
    // Directories here may exist only as parents of other entries, with no entry in the archive.
    return true;
  }

  /**
   * Return true since this is the directory.
   */
  public boolean isDirectory() {
    return true;
  }

  /**
   * The last modified time of a directory is the last modified time
   * of the archive
   */
  public long lastModified() {
    return mZipOutFileSystem.lastModified();
  }

  /**
   * The length of a directory is zero
   */
  public long length() {
    return 0; // directory
  }

  /**
   * Returns a list of the String names of all files or directories that
   * are in this directory.
   */
  public String[] list () {
    // The trailing slash matches the keys that addEntry stores parent directories under.
    return mZipOutFileSystem.listEntries(getPath() + '/');
  }

  public String toExternalForm() {
    try {
      // Returns null if the archive path can't be turned into a URL.
      return "jar:" + mZipOutFileSystem.mFile.toURL().toExternalForm() + '!' + getVirtualPath();
    }
    catch(MalformedURLException mue) {
      return null;
    }
  }
}
