package atg.vfs.zip;

import atg.vfs.VirtualPath;

/**
 * Implements VirtualFile to access Zip file entries of a VirtualFileSystem
 * created by ZipFileSystem.
 */
public class ZipVirtualDir extends ZipVirtualFile {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/zip/ZipVirtualDir.java#2 $$Change: 651448 $";

  /**
   * Constructs a VirtualDir For a Zip file system.
   * @param pZipFileSystem file system containing this file
   * @param pVirtualPath virtual path of the directory
   */
  protected ZipVirtualDir (
      ZipFileSystem   pZipFileSystem,
      VirtualPath   pVirtualPath)
  {
    // A null entry makes getZipEntry() null, so the overrides below must not rely on it.
    super(pZipFileSystem, null, pVirtualPath);
  }

  /**
   * returns true since all directories exist
   */
  public boolean exists() {
    // Directories implied by entry paths have no ZipEntry but still exist.
    return true;
  }

  /**
   * Returns true since this is a directory
   */
  public boolean isDirectory() {
    return true;
  }

  /**
   * The last modified time of the directory is the last modified time
   * of the archive.
   */
  public long lastModified() {
    return mZipFileSystem.lastModified();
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
  public String[] list() {
    // The trailing slash matches how parent directories are keyed in the file system's listing.
    return mZipFileSystem.listEntries(getPath() + '/');
  }
}
