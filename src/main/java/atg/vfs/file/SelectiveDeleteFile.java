package atg.vfs.file;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFilenameFilter;
import atg.vfs.VirtualPath;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Set;

/**
 * This is an implementation of a {@link VirtualFile} that gets its information 
 * from the local file system and allow the system to delete certain files.  This allows you to 
 * only delete certain files after a cleanup of directories. 
 * 
 */
public class SelectiveDeleteFile
    extends LocalFile implements VirtualFile {

  //------------------------------------
  // Fields
  //------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/file/SelectiveDeleteFile.java#2 $$Change: 651448 $";

  /**
   * Creates a virtual file on <code>fileSystem</code> at path
   * <code>path</code>.
   * @param fileSystem is the local file system that contains this file.
   * @param path is the path to this file on the local file system.
   **/
  protected SelectiveDeleteFile(LocalFileSystem fileSystem, VirtualPath path, 
    boolean checkCase) {
    super(fileSystem, path, checkCase);
  }

  /**
   * Creates a virtual file on <code>fileSystem</code> at path
   * <code>path</code>, assumed to correspond to java.io.File<code>file</code>
   * on the local file system.  This method should be used when the file
   * corresponding to <code>path</code> has already been determined, as it
   * avoids following the symbolic links corresponding to <code>path</code>,
   * which is necessary to access <code>file</code>.  Use this method only when
   * you have to split up the path element corresponding to the file, since you
   * are processing all children of the parent file anyway.  However, if you
   * have a parent file at path <code>foo</code> on a file system and list the
   * child {@code foo/bar}, you may use this constructor to construct the
   * file entry for the child with <code>file</code> set to the foo/bar
   * (resolved to an actual file) and <code>path</code> set to {@code foo/bar}
   * (possibly not an actual path, if <code>foo</code> or <code>bar</code> are
   * symbolic links).
   * 
   * @param fileSystem is the local file system that contains this file.
   * @param file is the actual java.io.File on the local file system.
   * @param path is the path to this file on the local file system.
   * @param checkCase is the boolean filename checker
   */
  protected SelectiveDeleteFile(LocalFileSystem fileSystem, 
                       File file, 
                       VirtualPath path, 
                       boolean checkCase) {
    super(fileSystem, file, path, checkCase);
  }

  //------------------------------------
  /**
   * Creates a virtual file on <code>fileSystem</code> at path
   * <code>path</code>.
   * 
   * @param fileSystem is the local file system that contains this file.
   * @param path is the path to this file on the local file system.
   */
  protected SelectiveDeleteFile(LocalFileSystem fileSystem, VirtualPath path) {
    this(fileSystem, path, false);
  }

  /**
   * Creates a virtual file on <code>fileSystem</code> at path
   * <code>path</code>, assumed to correspond to java.io.File<code>file</code>
   * on the local file system.  This method should be used when the file
   * corresponding to <code>path</code> has already been determined, as it
   * avoids following the symbolic links corresponding to <code>path</code>,
   * which is necessary to access <code>file</code>.  Use this method only when
   * you have to split up the path element corresponding to the file, since you
   * are processing all children of the parent file anyway.  However, if you
   * have a parent file at path <code>foo</code> on a file system and list the
   * child {@code foo/bar}, you may use this constructor to construct the
   * file entry for the child with <code>file</code> set to the foo/bar
   * (resolved to an actual file) and <code>path</code> set to {@code foo/bar}
   * (possibly not an actual path, if <code>foo</code> or <code>bar</code> are
   * symbolic links).
   * 
   * @param fileSystem is the local file system that contains this file.
   * @param file is the actual java.io.File on the local file system.
   * @param path is the path to this file on the local file system.
   */
  protected SelectiveDeleteFile(LocalFileSystem fileSystem, 
                       File file, 
                       VirtualPath path) {
    this(fileSystem, file, path, false);
  }

  //-------------------------------------
  // Methods
  //-------------------------------------
  /**
   * Return the child of this file.
   * 
   * @param name is the name of the child within this file's local file system.
   * @return the child's virtual file.
   */
  public VirtualFile getChild(String name) {
    File f;
    if (mLocalFileSystem.areLinksEnabled()) {
      // With links on, the child resolves to the link's target, while the virtual path still uses
      // the name as given.
      f = mLocalFileSystem.followLink(mFile, name);
    } else {
      f = new File(mFile, name);
    }
    // Returns the same class so that delete can cast each child and keep applying the extension
    // and path rules below this directory.
    return new SelectiveDeleteFile(mLocalFileSystem,
      f, getVirtualPath().append(name),mCheckFileNameCase);
  }

  /**
   * Gets a list of all of the file names found in this file's virtual
   * directory that match the supplied filter <code>filter</code>.  Only
   * files from the local file system whose names match the filter are
   * returned, and no indirection through symbolic links is attempted, so
   * if <code>this</code> represents a symbolic link, the filter is applied to
   * children of the <em>link</em>, not the underlying directory.
   * 
   * @param filter is the filter to apply to file names from the local file
   *  system that are found in this file's directory.
   * @return an array of all of the file names of children of this file's
   *  directory that match the supplied filter.
   */
  public String[] list(VirtualFilenameFilter filter) {
    
    if (mHasDifferentCase){
      return new String[]{};
    }

    // create an adapter so that the virtual file system filter can be used by
    // the local file system.
    FilenameFilter adapter = new FilenameFilter() {
      public boolean accept(File dir, String name) {
        // Link files are offered to the filter without ".lnk", so "docs.lnk" is judged as "docs",
        // the name the virtual tree uses.
        if (mLocalFileSystem.areLinksEnabled() &&
            name.endsWith(LocalFileSystem.LINK_SUFFIX)) {
          return filter.accept(SelectiveDeleteFile.this,
                               name.substring(0, name.length() - LocalFileSystem.LINK_SUFFIX_LEN));
        }
  
        return filter.accept(SelectiveDeleteFile.this, name);
      }
    };

    return fudgeLinks(mFile.list(adapter));
  }

  /**
   * Deletes all of the files represented by this virtual file, along with
   * all sub directories with files that contains the file extension type 
   * that you set as a file system attribute.
   *
   * @return <code>false</code> if no extensions are set or this file may
   * not be deleted; for a directory, the result of deleting its last child.
   * Note that <code>false</code> means that some files may have been
   * deleted and some not, so the file system may be left in an
   * intermediate state.
   */
  public boolean delete() {
    String[] dirList;
    boolean ret = true;

    // Only valid when this file belongs to a SelectiveDeleteFileSystem. Any other file system
    // throws ClassCastException here.
    SelectiveDeleteFileSystem sf = (SelectiveDeleteFileSystem)mLocalFileSystem;
    SelectiveDeleteFile sdf;
    Set exts = sf.getFileExtensions();
    
    // check if any extensions have been set.    
    if (exts == null || exts.size() == 0) {
        // With no extensions configured nothing is deleted, not even empty directories.
        return false;
    }

    if (isDirectory()) {
      dirList = list();
      
      // we need to check if we can delete the children.
      for (int i = 0; i < dirList.length; i++){
        // An empty directory skips this loop, keeps ret true and is removed below.
        sdf = (SelectiveDeleteFile)getChild(dirList[i]);
        ret = sdf.delete();
      }
      
      // if after we deleted the children and if we have no more children, then
      // we can delete the container.
      if (list().length == 0){       
          // The directory is removed only once nothing is left in it, so children kept by the
          // rules keep it in place. Its own removal result does not change ret.
          super.delete();
      }
    }
    else {
      // check if the files have an extension type in 
      // the list of extensions we are allowed to delete.
      if (!sf.isFileDeleteable(this.getAbsolutePath())) {
          // isFileDeleteable judges the absolute path, so configured path prefixes must be
          // absolute to match.
          return false;
      } else {
          ret = super.delete();
      }
    }
    
    return ret;
  }
  
  /**
   *
   * @return the extension from this filename
   */
  public String getExtension() {
    return getExtension(mFile.getName());
  }

  /**
   *
   * @param pFilename
   * @return the extension from pFilename.  Extension must follow the 
   * "first .".  NULL if there is no extension.
   */
  public static String getExtension(String pFilename) {
    // Splits at the first dot: "a.tar.gz" gives "tar.gz", ".profile" gives "profile", and both
    // "name." and "name" give null. An extension set must therefore hold "tar.gz", not "gz", to
    // match such a file.
    int index = pFilename.indexOf('.');
    if (index > -1 && (index + 1) < pFilename.length()) {
      return pFilename.substring(index + 1);
    } else {
      return null;
    }
  }

  /**
   * returns the extension for the supplied file path
   * @param pFilePath 
   * @return the extension from pFilePath.  Extension must follow the
   * "first .".  NULL if there is no extension.
   */
  public static String getExtensionForPath (String pFilePath) {
    // Only the part after the last separator is examined, so dots in directory names are ignored.
    // A path with no separator, or one ending in a separator, yields null and counts as having no
    // extension.
    int index = pFilePath.lastIndexOf(File.separator);
    if (index > -1 && (index + 1) < pFilePath.length()) {
      return getExtension(pFilePath.substring(index + 1));
    } else {
      return null;
    }    
  }

  //-------------------------------------
}
