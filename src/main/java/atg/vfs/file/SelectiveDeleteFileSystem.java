package atg.vfs.file;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * This is an implementation of a {@link VirtualFileSystem} that gets its files
 * from a local file system. This virtual file system is rooted at a single
 * directory on the local file system and may or may not support symbolic
 * links. The underlying file system can also be configured to delete
 * certain type of files.  This can be done by setting a list of file 
 * extensions. To specify a different root directory in an instance of this 
 * class, use the {@link #setRootDirectory(File)} method. To enable or disable 
 * symbolic links, use the {@link #setEnableLinks(boolean)} method.
 * 
 */
@SuppressWarnings("all")
public class SelectiveDeleteFileSystem extends LocalFileSystem {

  //-------------------------------------
  // Static variable
  //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/file/SelectiveDeleteFileSystem.java#2 $$Change: 651448 $";
  
  /** Set to this string to signal that one wants to be able to delete 
      files that have no extension.

    @beaninfo hidden: true
  */
  public final static String NO_FILE_EXTENSION = "<no-file-extension>";

  /**
    * This is the lower case string list of the file extensions we want to
    * be able to delete from an order of processes like fileSystem.delete(virtual file)
    * -->selectivedeletefile.delete(virtualpath) -->selectiveDeleteFileSystem.isFileDeleteable.
    *
    * <P>Set this property in the file system to determine which type of
    * files the system is allowed to delete.  The list of extensions can
    * be null or empty, in which no file system object can be deleted.
    *
    * Note that the list should not contain the "." before the
    * extension types, which should be all lower case.
    *
    * Using this information, the delete method in the SelectiveDeleteFile
    * object can determine what file types it is allowed to delete.
    *
    */
  private Set mFileExtensions = null;

  /** 
      @beaninfo description:  A list of file extensions that one wants
                              to be able to delete from a directory.
   */
  public Set getFileExtensions() { return mFileExtensions; }
  /** Set the file extenions which are deletable
   *
   *
   * @param pFileExtensions A list of file types which we want to 
   *  delete from the file system beings processed.  No need to 
   * use "." before the extension name or use anything except the value
   * for the file extension, like "jhtml", note all these case insensitive
   */
  public void setFileExtensions(Set pFileExtensions) {
    // The set is copied and lowercased, so later changes to the caller's set have no effect and
    // matching ignores case. A null argument throws NullPointerException, so pass an empty set to
    // allow no deletions. Every element must be a String.
    mFileExtensions = new HashSet();
    Iterator iter = pFileExtensions.iterator();
    while (iter.hasNext()) {
      // NO_FILE_EXTENSION is already lower case, so it survives this conversion.
      mFileExtensions.add(((String)iter.next()).toLowerCase());
    }
  }

  /**
   * This is the list of file paths we wish to process, for delete. This
   * means the list should contain the file paths previous to the
   * directory list.  For example, the directory list may contain the
   * following items.  "dir1/dir2/" and "dir3/dir4".  This will be processed
   * against the directory being processed from the SelectiveDeletableFilesystem.
   * <p>
   * If the filesystem needs to be processed in every place, the list should
   * contain all the specified paths.
   */
  private Set mFilePaths = null;

  /** @beaninfo description: The file path we want to process.
   */
  public Set getFilePaths() { return mFilePaths; }
  /** Set the file paths which are deletable
   *
   *
   * @param pFilePaths A list of file paths which we want to 
   *  delete from the file system being processed.  It is
   *  recommended that each file path ends in a file separator,
   *  but this is not required, it is just easier for you
   *  to define, so it should be done.  Also make the file paths
   * non-relative, unless you are sure of the processes.
   */
  public void setFilePaths(Set pFilePaths) {
    // Kept by reference, not copied, so later changes to the caller's set affect isFileDeleteable.
    // Matching is a plain prefix test, so "/a/b" also covers "/a/bc/x"; a trailing separator
    // avoids that.
    mFilePaths = pFilePaths;
  }
  

  //-------------------------------------
  // Constructors
  //-------------------------------------
  /**
   * Creates a local file system with a root directory of <code>null</code>.
   * You should call {@link #setRootDirectory(File)} with a valid
   * non-null directory.
   */
  public SelectiveDeleteFileSystem() {
  }

  /**
   * Creates a local file system whose root is rooted at <code>rootDir</code>.
   * Symbolic links are enabled or disabled based on the boolean parameter
   * <code>linksEnabled</code>.
   * 
   * @param rootDir is the root of the local file system.
   * @param linksEnabled enable symbolic links when resolving file names.
   * @param checkCase turns on case sensitive file name checking.
   */
  public SelectiveDeleteFileSystem(File rootDir, 
                          boolean linksEnabled, 
                          boolean checkCase) {
    // The implicit no-argument super constructor runs first. The fields are then set directly,
    // giving the same state as LocalFileSystem's three-argument constructor.
    mRootDir = rootDir;
    mLinksEnabled = linksEnabled;
    mCheckFileNameCase = checkCase;
  }
  /**
   * Creates a local file system whose root is rooted at <code>rootDir</code>.
   * Symbolic links are enabled or disabled based on the boolean parameter
   * <code>linksEnabled</code>.
   * 
   * @param rootDir is the root of the local file system.
   * @param linksEnabled enable symbolic links when resolving file names.
   */
  public SelectiveDeleteFileSystem(File rootDir, boolean linksEnabled) { 
  	this(rootDir, linksEnabled, false);
  }

  /**
   * Creates a local file system whose root is rooted at <code>rootDir</code>,
   * with symbolic links disabled.  It does the same as <code>
   * LocalFileSystem(rootDir, false)</code> does.
   * 
   * @param rootDir is the root of the local file system.
   */
  public SelectiveDeleteFileSystem(File rootDir) {
  	this(rootDir, false);
  }


  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * Methods that gets the virtual file that is located at <code>path</code>
   * in this file system.
   *
   * @return virtual file at path <code>path</code> in this file system.
   */
  public VirtualFile getFile(VirtualPath path) {
    if (mRootDir == null)
      return new NonexistentFile(this, path);

    // Hands out SelectiveDeleteFile, whose delete applies this file system's rules. With no root,
    // every path reports as missing.
    return new SelectiveDeleteFile(this, path, areCheckingFileNameCase());
  }

  /**
   * Gets the file separator.
   *
   * @return {@link File#separator}
   **/
  public String separator() {
    return File.separator;
  }

  /**
   * Gets the file associated with the root directory of this file system.
   * 
   * @return the root directory of this file system.
   */
  public File getRootDirectory() {
    return mRootDir;
  }

  /**
   * Sets the file associated with the root directory of this file system.
   * 
   * @param rootDir is root directory of this file system.
   */
  public void setRootDirectory(File rootDir) {
    mRootDir = rootDir;
    // Clears the cached canonical root so it is recomputed for the new directory.
    mCanonicalRootDir = null;
  }

  /**
   * Sets the enableLinks state of this File System instance.
   * 
   * @param pFlag true if Links are to be enabled
   **/
  public void setEnableLinks(boolean pFlag) {
    mLinksEnabled = pFlag;
  }


  /**
   * Determines if we can delete each file that is about to be deleted.
   *
   * @param pFilePath the full file path for the file to be deleted.
   *
   * @return true if the file path is to be deleted, false otherwise.
   */
  public boolean isFileDeleteable(String pFilePath) {
      // The rules apply in order. Some extension must be configured. The file's extension, or
      // NO_FILE_EXTENSION when it has none, must be listed. If any paths are set, the file path
      // must start with one of them. Example: with extensions {jsp} and paths {"/d/"}, "/d/x.JSP"
      // passes, "/e/x.jsp" fails on the path, and "/d/x" fails for lack of an extension.
      Set exts = getFileExtensions();
      Set paths = getFilePaths();
    
      // check if we have a null or no file extensions
      if (exts == null || exts.size() == 0) {
          return false;
      }

      // get the file extension for the file path supplied.
      String ext = SelectiveDeleteFile.getExtensionForPath(pFilePath);

      // check if the file has an extension which we aren't looking for
      if (ext != null && !exts.contains(ext.toLowerCase())) {
          // Configured extensions are lower case, so the file's extension is lowercased before
          // lookup.
          return false;
      } 

      // check if the file has no extension and we are not looking to process this.
      if (ext == null && !exts.contains(NO_FILE_EXTENSION)) {
          return false;
      }

      // check if there are any items in the paths
      if (paths != null && paths.size() > 0) {
        String filePath = pFilePath;

        boolean delete = false;
        Iterator iter = paths.iterator();
        String path;
        while (iter.hasNext()) {
          path = (String)iter.next();
          // compare the beginning part of the paths
          // to see if we should delete the supplied
          // file path.
          if (filePath.startsWith(path)) {
            // startsWith compares exact characters, so case and separator style must match the
            // absolute path.
            delete = true;
            break;
          }
        }
        if (!delete) {
          return false;
        }
      }

      // Also reached when no paths are configured, in which case location is not restricted.
      return true;
  }

  /**
   * Determines if this file system supports symbolic links.
   * 
   * @return <code>true</code> if links are supported or <code>false</code>
   *  otherwise
   **/
  protected boolean areLinksEnabled() {
    return mLinksEnabled;
  }

  /**
   * Determines if this file system is checking the case for files and directories.
   * 
   * @return <code>true</code> if case is enabled for this file system.
   **/
  protected boolean areCheckingFileNameCase() {
    return mCheckFileNameCase;
  }
  
  /**
   * Translates a virtual path into a local file system path by following any
   * symbolic links or just translating each virtual path element into the
   * corresponding local directory or file name (using the
   * <code>{@link LocalFileSystem#LINK_SUFFIX}</code> as necessary).
   * 
   * @param path is the path to be translated.
   * @return a local file system path equivalent to the virtual path parameter.
   */
  protected String toLocalPath(VirtualPath path) {
    if (mRootDir == null)
      return null;

    if (areLinksEnabled()) {
      File f = mRootDir;
      
      for (int i = 0; i < path.size(); i++) {
      	// Each element is resolved against the result for the previous one, so a link's
      	// destination becomes the directory for the next element.
      	f = followLink(f, path.elementAt(i));
      }

      return f.getAbsolutePath();
    }
    
    // The size check avoids a trailing separator after the root for an empty path.
    if (path.size() > 0) {
    	return mRootDir.getAbsolutePath() + File.separator +
    		path.getPath(File.separator);
    }
    else {
    	return mRootDir.getAbsolutePath();
    }
  }

  /**
   * Constructs a default name for this file system. The default name is the
   * root directory of this file system.
   *
   * @return a default name for this file system.
   */
  protected String getDefaultName() {
    if (mRootDir == null)
      return "<null>";
    return mRootDir.getAbsolutePath();
  }

  /**
   * Resolves the file reference at <code>pName</code> that is directly
   * in the directory, <code>pDirectory</code>.
   * <p>
   * First, this method checks to see if there is a symbolic link in
   * the directory <code>pDirectory</code> with a link name of
   * <code>pName</code> + {@link #LINK_SUFFIX}. If a file by that name and
   * suffix does not exist, then a file in the directory is returned with the
   * name pName. Otherwise, the symbolic link is followed to resolve the
   * destination.
   * <p>
   * The destination of a symbolic link is determined by reading the properties
   * file that was used to create the link.
   *
   * @param pDirectory directory under which to find the link.
   * @param pName      name of the child to find.
   *
   * @return possible symbolic link file.
   */
  File followLink(File pDirectory, String pName) {
    // For "docs" the link file read is "docs.lnk". A destination that is itself a link is not
    // followed further here.
    File ret = readLink(pDirectory, pName + LINK_SUFFIX);

    if (ret == null)
    	// It's not a symbolic link, so just get the file with the supplied name
      ret = new File(pDirectory, pName);

    return ret;
  }


  /**
   * Reads a symbolic link.
   *
   * @param pDirectory directory under which to find the link.
   * @param pLinkName  name of the link to follow.
   *
   * @return   file name of link or null if not a valid link source
   */
  File readLink(File pDirectory, String pLinkName) {
    File f = new File(pDirectory, pLinkName);

    // Directories and unreadable files are not links, so followLink falls back to the plain name.
    if (f.isFile() && f.canRead()) {
      FileInputStream fin = null;

      try {
      	//----------------------------------------------------------
        // if the file is really a properties file then try
        // to get the destination
      	//----------------------------------------------------------
        
        try {
          fin = new FileInputStream(f);
  
          Properties p = new Properties();
          p.load(fin);
  
          String destination = p.getProperty("destination");
          if (destination == null) {
            // This is not a link file.
            return null;
          }

          // if the destination is a absolute path return that path
          File destFile = new File(destination);
          if (destFile.isAbsolute()) {
            return destFile;
          }
  
          // otherwise use destination as relative path.
          // this is equivalent to passing pDirectory as the directory and 
          // destination as the file name
          return new File(pDirectory, destination);
        }
        finally {
          if (fin != null)
            fin.close();
        }
      }
      catch (IOException exc) {
      	// Any read, parse or close failure makes the name resolve as if no link existed.
      	; // falls through and returns null
      }
    }

    return null;
  }

  //-------------------------------------
  // Methods
  //-------------------------------------
  /**
   * @return A hash code based on the virtual file system's root file or
   *  the default parent implementation's if root file is undefined.
   */
  public int hashCode () {
    // Unlike the parent, nothing is cached here, but the canonical root itself is cached, so
    // repeated calls stay cheap. Hashing it keeps hashCode consistent with equals.
    if (getCanonicalRootDir() != null) {
      return getCanonicalRootDir().hashCode();
    } else {
      return super.hashCode();
    }
  }

  /**
   * Returns the cannonical root directory of this instance.
   * @return the cannonical root directory of this instance.
   */
  File getCanonicalRootDir () {
    if (mRootDir == null) {
      return null;
    }
    if (mCanonicalRootDir == null) {
      try {
        // getCanonicalPath touches the file system, so the result is kept until setRootDirectory
        // clears it.
        mCanonicalRootDir = new File(mRootDir.getCanonicalPath());
      }
      catch (IOException e) {
        // for problems converting to canonical
        // assume root dir is before linking issues
        mCanonicalRootDir = mRootDir;
      }
      
    }
    return mCanonicalRootDir;
  }
  
  /**
   * If the local file system has the same root directory as <code>pObject</code>.
   * If the root directories are different, compare thier cannonical versions.
   * @return True if the local file system has the same root directory as <code>pObject</code>.
   */
  public boolean equals (Object pObject) {
    if (this == pObject) {
      return true;
    }
    if (pObject instanceof LocalFileSystem) {
      LocalFileSystem lfsOther = (LocalFileSystem) pObject;

      File fileOther = lfsOther.mRootDir;
      // Both are null; they are equal
      if (mRootDir == fileOther) {
        return true;
      }
      // Only one is null; not equal
      if (mRootDir == null || fileOther == null) {
        return false;
      }
      // fileOther is not null; ensure that files are equal
      if (mRootDir.equals(fileOther)) {
        return true;
      }
      // check canonical names
      if(getCanonicalRootDir().equals(lfsOther.getCanonicalRootDir())) {
        // Roots written differently but resolving to the same place, such as a relative and an
        // absolute form, compare equal here.
        return true;
      }
    }
    
    // Other types, and roots that differ even canonically, fall through to the parent's
    // comparison.
    return super.equals(pObject);
  }

  /**
   * @return the root directory's URL String or the default implementation
   *   if root directory is not defined.
   */
  public String toString() {
    if (mRootDir == null) {
      return super.toString();
    }
    try { 
      URL url = mRootDir.toURL();
      return url.toString();
    } catch (MalformedURLException err) {
      return "file:/"+mRootDir.getAbsolutePath();
    }
  }

}
