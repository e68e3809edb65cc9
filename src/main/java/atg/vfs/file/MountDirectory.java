package atg.vfs.file;

import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualPath;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is an implementation of a directory in a {@link
 * MountedLocalFileSystem}.  It is meant to be used to provide files to a
 * directory that is not part of the regular file system, but in which files
 * have been mounted.  For example, the virtual file system may be rooted at
 * "/usr/local" and contain the two mount points "/usr/local/dynamo/bin" and
 * "/usr/local/atg/viewServlets".  If a request for the directory "/usr/local"
 * is made, an instance of this class can be used to provide the
 * <code>atg</code> and <code>dynamo</code> subdirectories; otherwise,
 * {@link NonexistentFile} would be returned, which would lead to
 * <code>/usr/local/atg</code> not being found.
 * 
 */
@SuppressWarnings("all")
public class MountDirectory extends VirtualFileImpl {
  
  //-------------------------------------
  // Member variables
  //-------------------------------------
  String mChildName;

  //-------------------------------------
  // Static variable
  //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/file/MountDirectory.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Creates a virtual directory file on <code>fileSystem</code> at
   * <code>path</code> containing the name of a single child
   * <code>childName</code>.  The supplied virtual path must be a path for an
   * existing directory but actually corresponds to a subdirectory of the
   * mounted local file system, so the directory may not actually be found in
   * the local file system.  Therefore, the file system must be a {@link
   * MountedLocalFileSystem}.
   * 
   * @param fileSystem is the virtual file system that contains this file.
   * @param path is the path to this file on the virtual file system.
   * @param childName is the only child of this file.
   */
  protected MountDirectory(LocalFileSystem fileSystem, 
                           VirtualPath path, 
                           String childName) {
    super(fileSystem, path);
    // This is the only name list() returns. MountedLocalFileSystem passes the next element of the
    // mount path below this directory.
    mChildName = childName;
  }

  //-------------------------------------
  // Methods:
  //-------------------------------------

  //-------------------------------------
  // Utility methods for local file implementation
  //-------------------------------------

  /**
   * @return <code>true</code>
   */
  public boolean exists () {
    // There is no local file behind this directory. It exists only because a mount point lies
    // below it, so it always reports itself as an existing, read-only, empty directory.
    return true;
  }

  /**
   * @return <code>false</code>
   */
  public boolean canWrite () {
    return false;
  }

  /**
   * @return <code>true</code>
   */
  public boolean isDirectory () {
    return true;
  }

  /**
   * @return The current system time.
   */
  public long lastModified () {
    // The value differs on every call, so two reads never compare as unchanged.
    return System.currentTimeMillis();
  }

  /**
   * This operation is not supported.
   * @throws IOException always
   */
  public void setLastModified (long pTime)
    throws IOException
  {
    throw new IOException(toString());
  }

  /**
   * @return 0
   */
  public long length () {
    return 0;
  }

  //-------------------------------------
  // Utility methods
  //-------------------------------------

  /**
   * @return An array containing <code>childName</code>.
   */
  public String[] list () {
    // A fresh array is built on each call, so callers may modify it.
    String[] children = new String[1];
    children[0] = mChildName;
    return children;
  }

  /**
   * This operation is not supported.
   * 
   * @throws FileNotFoundException always
   */
  public InputStream getInputStream() throws IOException {
    // There is no content to read. FileNotFoundException is a subclass of IOException, so the
    // declared type still holds.
    throw new FileNotFoundException(toString());
  }

  /**
   * This operation is not supported.
   * 
   * @throws IOException always
   */
  public OutputStream getOutputStream() throws IOException {
    throw new IOException(toString());
  }

  public String toExternalForm () {
    // Uses a "nowhere:" prefix instead of a file URL, since no local path corresponds to this
    // directory.
    return "nowhere:" + getVirtualPath();
  }

}
