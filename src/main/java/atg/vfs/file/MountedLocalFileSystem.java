package atg.vfs.file;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualPath;

import java.io.File;

/**
 * This is an instance of {@link LocalFileSystem} that supports a mount point in
 * the local file system.  The file system is rooted at a directory on the
 * local file system and is cut off at some other point on that file system,
 * called the "mount point".  The mount point is an absolute path in the
 * virtual file system that corresponds to the file system's root directory.
 * 
 */
@SuppressWarnings("all")
public class MountedLocalFileSystem extends LocalFileSystem {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/file/MountedLocalFileSystem.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member variables
  //-------------------------------------

  /**
   * The absolute path in the virtual file system corresponding to the
   * root directory of the local file system.
   */
  VirtualPath mMountPath;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  /**
   * Constructs an instance with a root directory of <code>rootDir</code> in
   * this file system.  Enables or disables the symbolic links in the file
   * system based on the value of <code>linksEnabled</code>.  A mount point
   * must be supplied, since this instance is always rooted somewhere on the
   * local file system.  Note that the mount point is where the root directory
   * of this file system is seen, as if it were the mount point that hides
   * other directories in this file system.  This constructor does not enable
   * checking of the file names.
   * 
   * @param rootDir is the root of the local file system.
   * @param linksEnabled enable symbolic links when resolving file names.
   * @param mountPath is the mount point for this file system.
   * 
   * @beaninfo description: The file system is a mounted local file system.
   */
  public MountedLocalFileSystem (File rootDir, 
                                 boolean linksEnabled, 
                                 VirtualPath mountPath) {
  	this(rootDir, linksEnabled, false, mountPath);
  }

  /**
   * Constructs an instance with a root directory of <code>rootDir</code> in
   * this file system.  Enables or disables the symbolic links in the file
   * system based on the value of <code>linksEnabled</code>.  A mount point
   * must be supplied, since this instance is always rooted somewhere on the
   * local file system.  A specific parameter controls file name checking. 
   * 
   * @param rootDir is the root of the local file system.
   * @param linksEnabled enable symbolic links when resolving file names.
   * @param mountPath is the mount point for this file system.
   * @param checkCase is the boolean filename checker
   * 
   * @beaninfo description: The file system is a mounted local file system.
   */
  public MountedLocalFileSystem (File rootDir, 
                                 boolean linksEnabled,
                                 boolean checkCase,                                 
                                 VirtualPath mountPath) {
    super(rootDir, linksEnabled, checkCase);
    // getFile, getDefaultName and equals all read the mount path, so it must be set before they
    // are used.
    mMountPath = mountPath;
  }

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * @return this file system's mount point.
   */
  public VirtualPath getMountPoint () {
    return mMountPath;
  }

  /**
   * Sets the mount point in the virtual file system for this file system.
   * 
   * @param mountPath is the absolute path in the virtual file system
   *  corresponding to the root directory of this file system.
   */
  public void setMountPoint (VirtualPath mountPath) {
    mMountPath = mountPath;
  }
  
  /**
   * Overrides parent's method, since this class can handle backward
   * slashes in paths.
   *
   * @return virtual file at path <code>path</code> in this file system.
   */
  public VirtualFile getFile (String path) {
      // The parent's getFile(String) applies the same rewrite, so running it twice leaves the path
      // unchanged.
      if (File.separatorChar == '\\'
          && path.indexOf('/') >= 0) {

          path = path.replace('/', File.separatorChar);
      }
      return super.getFile(path);
  }

  /**
   * Calls the parent's method if the supplied <code>path</code> starts with
   * this file system's mount point.  Otherwise, if this file system's mount
   * point starts with <code>path</code>, creates an instance of {@link
   * MountDirectory} that contains the next part of the mount point below
   * <code>path</code>.  This allows the mounted directories to show up in
   * their proper contexts.  Otherwise, it returns a {@link NonexistentFile}. 
   * 
   * @param path is the requested virtual path.
   * @return the virtual file at the supplied virtual path <code>path</code>
   *  relative to this file system or a dummy virtual file if no such file
   *  exists.
   */
  public VirtualFile getFile (VirtualPath path) {
    // Checked first so that the mount point itself and everything below it go to real files. It
    // also means the branch below only sees paths strictly shorter than the mount path, which
    // keeps elementAt(path.size()) in range.
    if (path.startsWith(mMountPath)) {
      return super.getFile(path);
    }

    if (mMountPath.startsWith(path)) {
      // Example: with mount path a/b/c, a request for a gives a directory whose single child is
      // "b".
      return new MountDirectory(this, path, mMountPath.elementAt(path.size()));
    }

    // Paths beside the mount point, such as a/x for mount path a/b, do not exist in this file
    // system.
    return new NonexistentFile(this, path);
  }

  //-------------------------------------
  // Utility methods for LocalFileDescriptor
  //-------------------------------------

  /**
   * Translates <code>path</code> into a local file system file name by trimming
   * off the path elements until the mount point is reached and then following
   * the links to resolve the local path.
   * 
   * @param path is the requested virtual path.
   * @return the local file system name for the file at <code>path</code>.
   */
  protected String toLocalPath (VirtualPath path) {
    // The full virtual path arrives here, and the mount prefix is stripped before mapping onto the
    // root. Example: with mount path a/b, a request for a/b/x/y maps to root/x/y.
    return super.toLocalPath(path.getPathRelativeTo(mMountPath));
  }

  /**
   * Constructs a default name for this file system. The default name is the
   * root directory of this file system, followed by a colon and the mount
   * point in the virtual file system.
   *
   * @return a default name for this file system.
   */
  protected String getDefaultName() {
    if (mRootDir == null)
      return "<null>";
    // Example: root /r mounted at a/b gives "/r: /a/b".
    return mRootDir.getAbsolutePath() + ": /" + mMountPath.getPath("/");
  }

  /**
   * Override of get descriptor that generates a descriptor with a name composed
   * of the root directory and mount point. 
   * 
   * @return a descriptor for this file system.
   */
  public VirtualFileSystemDescriptor getDescriptor () {
    // Built from the default name so that two mounts of the same root at different points get
    // different descriptors.
    return new VirtualFileSystemDescriptor(getDefaultName());
  }

  //-------------------------------------
  // Methods
  //-------------------------------------
  
  /**
   * Extends the value of super.equals by checking for this object
   * being of the same type and by checking the class' member
   * variables.
   *
   * @return true if this object is equal to object
   */
  public boolean equals(Object pObject) {
    // The parent's equals accepts any LocalFileSystem with a matching root, so the type check
    // keeps a plain LocalFileSystem from equalling a mounted one. hashCode is inherited, and equal
    // instances still share it because they already pass the root comparison.
    if (super.equals(pObject)
        && (pObject instanceof MountedLocalFileSystem)) {
      return (mMountPath.equals(((MountedLocalFileSystem) pObject).mMountPath));
    }
    return false;
  }

  /**
   * @return the superclasses <code>toString()</code> appended with
   * "mounted at %String%" where %String% is the string form of
   * <code>mMountPath</code>.
   */
  public String toString() {
    return super.toString() + " mounted at " + mMountPath;
  }
}
