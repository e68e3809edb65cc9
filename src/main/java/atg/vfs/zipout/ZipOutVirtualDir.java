package atg.vfs.zipout;

import atg.vfs.VirtualPath;

import java.net.MalformedURLException;

/**
 * A directory in a ZipOutFileSystem. It always exists, and its children
 * are the entries written to the archive so far.
 */
public class ZipOutVirtualDir
  extends ZipOutVirtualFile
{

  //-----------------------------------------------------------------------------------------------
  /**
   * The version string for this class.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/zipout/ZipOutVirtualDir.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------------------------
  /**
   * Protected constructor so that only the ZipOutFileSystem can construct a ZipOutVirtualDir.
   *
   * @param fileSystem The ZipOutFileSystem to operate on.
   * @param path The path to the directory represented
   */
  protected ZipOutVirtualDir(ZipOutFileSystem fileSystem, VirtualPath path) {
    // A null entry makes the superclass look up an entry for this path or build a new, unwritten
    // one.
    super(fileSystem, null, path);
  }

  //-----------------------------------------------------------------------------------------------
  // Overridden Methods...
  //-----------------------------------------------------------------------------------------------

  /**
   * Returns true if the file or directory exists.
   */
  public boolean exists() {
    // A directory is implied by the entries beneath it, so it is reported as existing even without
    // its own entry.
    return true;
  }

  /**
   * Returns true. This is a directory.
   */
  public boolean isDirectory() {
    return true;
  }

  /**
   * Returns the last modified time of the output file.
   */
  public long lastModified() {
    return mZipOutFileSystem.lastModified();
  }

  /**
   * Gets the length of the directory is 0.
   */
  public long length() {
    return 0L;
  }

  /**
   * Retrieve a list of the children of this directory.
   */
  public String[] list() {
    // Appending "/" matches the directory keys built in addEntry.
    return mZipOutFileSystem.listEntries(getPath() + "/");
  }

  /**
   * This method returns the URL to the entire Jar file itself after the ! (just like standard
   * jar URL's).
   */
  public String toExternalForm() {
    try {
      // For example, "jar:file:/tmp/out.zip!/a/b"; null is returned if the file path cannot form a
      // URL.
      return "jar:" + mZipOutFileSystem.mFile.toURL().toExternalForm() + "!" + getVirtualPath();
    } catch (MalformedURLException e) {
      return null;
    }
  }

}
