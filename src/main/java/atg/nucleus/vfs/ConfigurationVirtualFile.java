package atg.nucleus.vfs;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A ConfigurationVirtualFile is a VirtualFile which represents
 * the file created by joining a ConfigurationFileSystems virtual file
 * system with a VirtualPath.
 *
 */
public class ConfigurationVirtualFile
  extends VirtualFileImpl
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/vfs/ConfigurationVirtualFile.java#2 $$Change: 651448 $";

  //-------------------------------------
  ConfigurationFileSystem mConfigurationFileSystem;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  //-------------------------------------
  /**
   * Construct a ConfigurationVirtualFile that belongs to the passed in fileSystem and
   * has a filepath of path.
   */
  protected ConfigurationVirtualFile (ConfigurationFileSystem fileSystem,
                                      VirtualPath path)
  {
    super (fileSystem, path);
    mConfigurationFileSystem = fileSystem;
  }

  //-------------------------------------
  public boolean isRoot ()
  {
    // An empty path is the root. The root always exists, is always a directory and is always
    // reported writable.
    return getVirtualPath ().size () == 0;
  }

  //-------------------------------------
  public InputStream getInputStream () throws IOException
  {
    // Reads come from the highest-precedence system holding the file. Throws FileNotFoundException
    // when none holds it.
    VirtualFile vf = mConfigurationFileSystem.getInputFile (getVirtualPath ());

    if (vf != null) {
      return vf.getInputStream ();
    }

    throw new FileNotFoundException (toString ());
  }

  //-------------------------------------
  public OutputStream getOutputStream () throws IOException
  {
    // Passing true creates the parent directories in the default update system before the stream
    // is opened.
    VirtualFile vf = mConfigurationFileSystem.getUpdateFile (getVirtualPath (), true);

    if (vf != null) {
      return vf.getOutputStream ();
    }

    throw new IOException ("Cannot write to: " + toString ());
  }

  //-------------------------------------
  public boolean exists ()
  {
    if (isRoot ())
      return true;

    VirtualFile vf = mConfigurationFileSystem.getInputFile (getVirtualPath ());
    return vf != null;
  }

  //-------------------------------------
  public boolean canWrite ()
  {
    if (isRoot ())
      return true;

    VirtualFile vf = mConfigurationFileSystem.getUpdateFile (getVirtualPath (), false);
    // Writable when there is an update target and either the file is not there yet, so it can be
    // created, or the existing copy can be written.
    return vf != null && (!vf.exists() || vf.canWrite ());
  }

  //-------------------------------------
  public boolean isDirectory ()
  {
    if (isRoot ())
      return true;

    VirtualFile vf = mConfigurationFileSystem.getInputFile (getVirtualPath ());
    return vf != null && vf.isDirectory ();
  }

  //-------------------------------------
  public long lastModified ()
  {
    // Returns 0 when no system has the file.
    VirtualFile vf = mConfigurationFileSystem.getInputFile (getVirtualPath ());
    if (vf != null) {
      return vf.lastModified ();
    }
    return 0;
  }

  //-------------------------------------
  public void setLastModified (long pTime)
    throws IOException
  {
    // Only the highest-precedence copy gets the new time. Copies in other systems keep theirs.
    VirtualFile vf = mConfigurationFileSystem.getInputFile (getVirtualPath ());
    if (vf != null) {
      vf.setLastModified (pTime);
    }
    else {
      throw new IOException ("Cannot set last modified time for: " + toString ());
    }
  }

  //-------------------------------------
  public long length ()
  {
    // Returns 0 when no system has the file.
    VirtualFile vf = mConfigurationFileSystem.getInputFile (getVirtualPath ());
    if (vf != null) {
      return vf.length ();
    }
    return 0;
  }

  //-------------------------------------
  public String[] list () {
    // A missing path or a non-directory lists as an empty array, never null.
    if (isDirectory ()) {
      return mConfigurationFileSystem.listEntries (getVirtualPath ());
    }
    return new String[0];
  }

  //-------------------------------------
  /**
   * Renames the file in each VirtualFileSystem that has it.
   */
  @Override
  public boolean renameTo (VirtualFile pDest) {
    // Root path can not be renamed
    if (isRoot ())
      return false;

    // Find all systems that have a source file
    VirtualPath vp = getVirtualPath ();
    // getSystemsWithFile prepends the root itself. vp is rooted only afterwards, for the direct
    // getFile calls below; rooting it first would prepend the root twice.
    VirtualFileSystem[] vfs = mConfigurationFileSystem.getSystemsWithFile (vp);
    VirtualFile[] src = new VirtualFile[vfs.length];
    VirtualFile[] dst = new VirtualFile[vfs.length];
    vp = mConfigurationFileSystem.getRootPath ().append (vp);
    // First pass: every system is checked before anything moves. A read-only copy, an existing
    // destination, or an unusable parent directory returns false with nothing renamed. pDest's
    // path is taken relative to this root, like the source path.
    for (int i = 0; i < vfs.length; i++) {
      if (vfs[i].getDescriptor ().isReadOnly ()) {
        // If there are any systems which are only for input, then the rename fails
        return false;
      }
      src[i] = vfs[i].getFile (vp);
      VirtualPath destvp = pDest.getVirtualPath ();
      destvp = mConfigurationFileSystem.getRootPath ().append (destvp);
      dst[i] = vfs[i].getFile (destvp);
      // If any system already has the destination file, then fail
      if (dst[i].exists ())
        return false;
      // Make sure the source and dest parent dirs are usable so that we don't fail when we actually do the move
      VirtualFile parent = vfs[i].getFile (vp.getParent ());
      // A parent that is not a writable directory is accepted only if mkdirs succeeds.
      if ((!parent.isDirectory () || !parent.canWrite ()) && !parent.mkdirs ()) {
        return false;
      }
      parent = vfs[i].getFile (destvp.getParent ());
      if ((!parent.isDirectory () || !parent.canWrite ()) && !parent.mkdirs ()) {
        return false;
      }
    }

    // Rename each source to it's destination
    for (int i = 0; i < vfs.length; i++) {
      // Second pass: if a rename fails here, renames already done in earlier systems stay in
      // place.
      if (!src[i].renameTo (dst[i]))
        return false;
    }
    return true;
  }

  //-------------------------------------
  /**
   * Creates the directory.
   */
  @Override
  public boolean mkdir () {
    // Acts only in the system chosen by getUpdateFile. Missing parents are not created here.
    VirtualFile vf = mConfigurationFileSystem.getUpdateFile (getVirtualPath (), false);
    return vf != null && vf.mkdir ();
  }

  //-------------------------------------
  /**
   * Creates the directory and any of its parents as necessary.
   */
  @Override
  public boolean mkdirs () {
    VirtualFile vf = mConfigurationFileSystem.getUpdateFile (getVirtualPath (), false);
    return vf != null && vf.mkdirs ();
  }

  //-------------------------------------
  /**
   * Deletes the file from each VirtualFileSystem that has it.
   */
  @Override
  public boolean delete () {
    // Root path can not be deleted
    if (isRoot ())
      return false;

    // Find all systems that have a source file
    VirtualPath vp = getVirtualPath ();
    // Same two-pass shape as renameTo: all systems are checked for read-only copies before any
    // delete.
    VirtualFileSystem[] vfs = mConfigurationFileSystem.getSystemsWithFile (vp);
    VirtualFile[] vf = new VirtualFile[vfs.length];
    vp = mConfigurationFileSystem.getRootPath ().append (vp);
    for (int i = 0; i < vfs.length; i++) {
      if (vfs[i].getDescriptor ().isReadOnly ()) {
        // If there are any systems which are only for input, then the delete fails
        return false;
      }
      vf[i] = vfs[i].getFile (vp);
    }
    // Delete each virtual file
    for (int i = 0; i < vfs.length; i++) {
      // If a delete fails, copies already deleted in earlier systems stay deleted.
      if (!vf[i].delete ())
        return false;
    }
    return true;
  }

  //-------------------------------------
  public String toExternalForm ()
  {
    // Returns null when no system has the file.
    VirtualFile vf = mConfigurationFileSystem.getInputFile (getVirtualPath ());
    return vf != null ? vf.toExternalForm () : null;
  }

} // end of class
