package atg.vfs.file;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * This is an implementation of a {@link VirtualFileSystem} that gets its files
 * from a local file system. This virtual file system is rooted at a single
 * directory on the local file system and may or may not support symbolic
 * links. To specify a different root directory in an instance of this class, use
 * the {@link #setRootDirectory(File)} method. To enable or disable symbolic 
 * links, use the {@link #setEnableLinks(boolean)} method.
 * 
 */
@SuppressWarnings("all")
public class LocalFileSystem extends VirtualFileSystemImpl {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/file/LocalFileSystem.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member variables
  //-------------------------------------
  File mRootDir;
  /**
   * Lazily filled by getCanonicalRootDir and cleared by setRootDirectory, so the next call
   * recomputes it for the new root.
   */
  File mCanonicalRootDir;
  /**
   * Cached result of hashCode, where 0 means not computed yet. It is volatile so a value stored by
   * one thread is seen by others, and threads racing to fill it compute the same number.
   */
  volatile int mHashCode;
  
  boolean mLinksEnabled;
  
  /**
   * Support for case checking.
   */
  boolean mCheckFileNameCase;
  //-------------------------------------

  //-------------------------------------
  // Constants
  //-------------------------------------
  /**
   * The suffix used to indicate that a file is a symbolic link to another file.
   */
  public static final String LINK_SUFFIX = ".lnk";
  /**
   * Length of ".lnk", which is 4, used to strip the suffix from listed names.
   */
  public static final int LINK_SUFFIX_LEN = LINK_SUFFIX.length();

  //-------------------------------------
  // Constructors
  //-------------------------------------
  /**
   * Creates a local file system with a root directory of <code>null</code>.
   * You should call {@link #setRootDirectory(File)} with a valid
   * non-null directory.
   */
  public LocalFileSystem() {
  }

  /**
   * Creates a local file system whose root is rooted at <code>rootDir</code>.
   * Symbolic links are enabled or disabled based on the boolean parameter
   * <code>linksEnabled</code>.
   * 
   * @param rootDir is the root of the local file system.
   * @param linksEnabled enable symbolic links when resolving file names.
   * @param checkCase turns on case sensitive checking of file names.
   * 
   * @beaninfo description: The FileSystem is a Local file system.
   */
  public LocalFileSystem(File rootDir, boolean linksEnabled, boolean checkCase) {
    // No check is made here. A null root makes getFile return NonexistentFile and toLocalPath
    // return null.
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
   * 
   * @beaninfo description: The FileSystem is a Local file system.
   */
  public LocalFileSystem(File rootDir, boolean linksEnabled) {
  	this(rootDir, linksEnabled, false);
  }

  /**
   * Creates a local file system whose root is rooted at <code>rootDir</code>,
   * with symbolic links disabled.  It does the same as <code>
   * LocalFileSystem(rootDir, false)</code> does.
   * 
   * @param rootDir is the root of the local file system.
   * 
   * @beaninfo description: The FileSystem is a Local file system.
   */
  public LocalFileSystem(File rootDir) {
  	this(rootDir, false);
  }

  /**
   * Sets the directory associated with this File System instance.
   * 
   * @param pRootDir The new setting.
   */
  public void setRootDir(File pRootDir) {
    mRootDir = pRootDir;
    mCanonicalRootDir = null;
    mHashCode = 0;
  }

  /**
   * Gets the directory associated with this File System instance.
   */
  public File getRootDir() {
    return mRootDir;
  }

  /**
   * Enables or disables the links in the file system based on whether
   * the <code>pLinksEnabled</code> parameter is <code>true</code> or
   * <code>false</code>, respectively.
   * @param pLinksEnabled the new setting.
   */
  public void setLinksEnabled(boolean pLinksEnabled) {
    mLinksEnabled = pLinksEnabled;
  }
  
  /**
   * Returns <code>true</code> if symbolic links are enabled, otherwise
   * <code>false</code>.
   */
  public boolean getLinksEnabled() {
    return mLinksEnabled;
  }
  
  /**
   * Sets the boolean for checking the case in file names.
   * 
   * @param pCheckFileNameCase the new setting.
   */
  public void setCheckFileNameCase(boolean pCheckFileNameCase) {
    mCheckFileNameCase = pCheckFileNameCase;
  }
  
  /**
   * Returns the <code>mCheckFileNameCase</code> member variable's value.
   */
  public boolean getCheckFileNameCase() {
    return mCheckFileNameCase;
  }

  /**
   * Overrides parent's method, since this class can handle backward
   * slashes in paths.
   *
   * @return virtual file at path <code>path</code> in this file system.
   */
  public VirtualFile getFile(String path) {
      // Where the separator is a backslash, forward slashes are rewritten first, so "a/b" and
      // "a\b" name the same file there. Elsewhere the path passes through unchanged.
      if (File.separatorChar == '\\'
          && path.indexOf('/') >= 0) {

          path = path.replace('/', File.separatorChar);
      }
      return super.getFile(path);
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
    // Without a root there is nothing to map onto, so every path reports as missing instead of
    // throwing.
    if (mRootDir == null)
      return new NonexistentFile(this, path);

    return new LocalFile(this, path, areCheckingFileNameCase());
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
    mCanonicalRootDir = null;
    mHashCode = 0;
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

    // With links on, each element is resolved against the result for the previous one, so a link's
    // destination becomes the directory for the next element. Example: with root /r and path [a,
    // b], if /r/a.lnk has destination /x, the result is /x/b, or wherever /x/b.lnk points.
    if (areLinksEnabled()) {
      File f = mRootDir;
      
      for (int i = 0; i < path.size(); i++) {
      	f = followLink(f, path.elementAt(i));
      }

      // An empty path leaves f at the root.
      return f.getAbsolutePath();
    }
    
    // Without links the elements are joined directly. The size check avoids a trailing separator
    // after the root for an empty path.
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
    // For pName "docs" the link file looked up is "docs.lnk". Only one level is followed here, so
    // a destination that is itself a link is not resolved further.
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

    // Directories and unreadable files are not link sources, so followLink falls back to the plain
    // name.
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
  public int hashCode() {
    int hashCode = mHashCode;
    if (hashCode == 0) {
      // Hashing the canonical root keeps hashCode consistent with equals, which treats roots with
      // the same canonical path as equal.
      if (getCanonicalRootDir() != null) {
        hashCode = getCanonicalRootDir().hashCode();
      } else {
        hashCode = super.hashCode();
      }
      mHashCode = hashCode;
    }
    return hashCode;
  }

  /**
   * Returns the cannonical root directory of this instance.
   * @return the cannonical root directory of this instance.
   */
  File getCanonicalRootDir() {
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
  public boolean equals(Object pObject) {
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
      // Both roots are non-null here, so both hashes come from canonical roots. Different hashes
      // therefore mean different canonical paths, and the canonical comparison is skipped.
      if(hashCode() != lfsOther.hashCode()) {
        return false;
      }
      // check canonical names
      if(getCanonicalRootDir().equals(lfsOther.getCanonicalRootDir())) {
        return true;
      }
    }
    
    // Reached for other types and for roots that differ even canonically.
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
  }}
