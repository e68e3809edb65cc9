package atg.vfs.file;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualFileSystemException;
import atg.vfs.VirtualFilenameFilter;
import atg.vfs.VirtualPath;
import atg.vfs.owner.OwnedFile;
import atg.vfs.owner.OwnerContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;

/**
 * A virtual file implementation backed by an OS file
 */
public class LocalFile
  extends VirtualFileImpl
  implements OwnedFile, Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/file/LocalFile.java#2 $$Change: 651448 $";

  //-----------------------------------------
  // Instance Members
  //-----------------------------------------
  /**
   * The physical file that backs this virtual file
   */
  File mFile;

  /**
   * The reference to the parent LocalFileSystem.
   */
  LocalFileSystem mLocalFileSystem;

  boolean mCheckFileNameCase;
  /**
   * Set only at construction, and only when case checking is enabled; otherwise it stays false and
   * the case guards below never trigger.
   */
  boolean mHasDifferentCase;

  //-----------------------------------------
  //
  // methods
  //
  //-----------------------------------------

  //--------------------------------------------------------------------------
  /**
   * Constructor.
   */
  protected LocalFile(LocalFileSystem pLocalFileSystem, VirtualPath pPath, boolean pCheckFileNameCase)
  {
    super(pLocalFileSystem, pPath);
    mLocalFileSystem = pLocalFileSystem;
    // The local path is derived from the virtual path by the owning file system.
    mFile = new File(mLocalFileSystem.toLocalPath(pPath));
    mCheckFileNameCase = pCheckFileNameCase;
    if (pCheckFileNameCase)
      if (!checkFileNameCase(mFile))
        mHasDifferentCase = true;
  }

  //--------------------------------------------------------------------------
  /**
   * Constructor.
   */
  protected LocalFile(LocalFileSystem pLocalFileSystem, File pFile, VirtualPath pPath, boolean pCheckFileNameCase)
  {
    super(pLocalFileSystem, pPath);
    mLocalFileSystem = pLocalFileSystem;
    mFile = pFile;
    mCheckFileNameCase = pCheckFileNameCase;
    if (pCheckFileNameCase)
      if (!checkFileNameCase(mFile))
        mHasDifferentCase = true;
  }

  //--------------------------------------------------------------------------
  /**
   * Constructor.
   */
  protected LocalFile(LocalFileSystem pLocalFileSystem, VirtualPath pPath)
  {
    this(pLocalFileSystem, pPath, false);
  }

  //--------------------------------------------------------------------------
  /**
   * Constructor.
   */
  protected LocalFile(LocalFileSystem pLocalFileSystem, File pFile, VirtualPath pPath)
  {
    this(pLocalFileSystem, pFile, pPath, false);
  }

  /**
   * Return the File object corresp to this local file.
   */
  public File getFile()
  {
    return mFile;
  }

  public String toString() 
  {
    return mFile.toString();
  }
  
  //--------------------------------------------------------------------------
  /**
   * Return an input stream suitable for reading from this file.
   */
  public InputStream getInputStream()
    throws IOException
  {
    // A name whose case differs from the file on disk is treated as missing.
    if (mHasDifferentCase)
      throw new IOException();

    return new FileInputStream(mFile);
  }

  //--------------------------------------------------------------------------
  /**
   * Return an output stream suitable for writing to this file.
   */
  public OutputStream getOutputStream()
    throws IOException
  {
    if (mHasDifferentCase)
      throw new IOException();

    // The checksum is invalidated before the owner checks, so it is invalidated even when the
    // write is then refused.
    invalidateChecksum();
    if (mLocalFileSystem.getOwnerCache() != null) {
      try {
	// With an owner cache, writing is refused unless the current owner context may update the
	// file. This owner is then recorded before the stream opens.
	if (!OwnerContext.shouldUpdateFile(getAbsolutePath(),
					   mLocalFileSystem.getOwnerCache().getOwner(getAbsolutePath()),
					   mLocalFileSystem.getLogger()))
	  throw new IOException();
	mLocalFileSystem.getOwnerCache().addOwner(getAbsolutePath(),
						  OwnerContext.getOwnerId());
      }
      catch (VirtualFileSystemException exc) {
	if (mLocalFileSystem.getLogger().isLoggingError())
	  mLocalFileSystem.getLogger().logError(exc);
	// The file-system exception is logged, and only its message survives in the IOException.
	throw new IOException(exc.getMessage());
      }
    }
    // Missing parent directories are created first. The mkdirs result is not checked, so a failure
    // shows up when FileOutputStream opens.
    if (!mFile.exists()) {
      File parent = mFile.getParentFile();
      if (parent != null) {
	parent.mkdirs();
      }
    }
    return new FileOutputStream(mFile);
  }
  
  //--------------------------------------------------------------------------
  /**
   * Return a VirtualFile corresponding to the named child file.
   */
  public VirtualFile getChild(String pName)
  {
    File f;
    
    if (mLocalFileSystem.areLinksEnabled()) {
      // With links enabled, the backing File may resolve elsewhere, but the virtual path still
      // just appends pName.
      f = mLocalFileSystem.followLink(mFile,pName);
    } else {
      f = new File(mFile, pName);
    }

    // The child inherits this file's case-check setting.
    return new LocalFile(mLocalFileSystem, f, getVirtualPath().append(pName), mCheckFileNameCase);
  }

  //--------------------------------------------------------------------------
  /**
   * Rename this file to the supplied file object.
   */
  public boolean renameTo(VirtualFile pDestination)
  {
    if (mLocalFileSystem.getOwnerCache() != null) {
      try {
	// Both the source and the destination must be updatable by the current owner, or nothing
	// happens.
	if (!OwnerContext.shouldUpdateFile(getAbsolutePath(),
					   mLocalFileSystem.getOwnerCache().getOwner(getAbsolutePath()),
					   mLocalFileSystem.getLogger()) ||
	    !OwnerContext.shouldUpdateFile(pDestination.getAbsolutePath(),
					   mLocalFileSystem.getOwnerCache().getOwner(pDestination.getAbsolutePath()),
					   mLocalFileSystem.getLogger()))
	  return false;

	// The owner record moves before the rename is attempted and is not restored if the rename
	// returns false.
	mLocalFileSystem.getOwnerCache().removeOwner(getAbsolutePath());
	mLocalFileSystem.getOwnerCache().addOwner(pDestination.getAbsolutePath(),
						  OwnerContext.getOwnerId());
      }
      catch (VirtualFileSystemException exc) {
	if (mLocalFileSystem.getLogger().isLoggingError()) 
	  mLocalFileSystem.getLogger().logError(exc);
	return false;
      }
    }
    invalidateChecksum();
    // Both checksums are invalidated, because the contents move from one path to the other.
    invalidateChecksum(pDestination.getAbsolutePath());

    // Rename directly to the destination's backing File.
    if (pDestination instanceof LocalFile) {
      return mFile.renameTo(((LocalFile)pDestination).mFile);
    } 

    // The target isn't a LocalFile, so construct the File from its
    // virtual path under our root directory.
    String destPath = pDestination.getVirtualPath().getPath(mLocalFileSystem.separator());
      File newFile = new File( mLocalFileSystem.getRootDirectory(), destPath );
      return mFile.renameTo( newFile );
  }
  
  //--------------------------------------------------------------------------
  /**
   * Return true if the named file exists.
   */
  public boolean exists()
  {
    // A name whose case differs counts as nonexistent, though the OS would find the file.
    if (mHasDifferentCase)
    	return false;
      
    return mFile.exists();
  }
  
  //--------------------------------------------------------------------------
  /**
   * Return true if the named file is writeable, false otherwise.
   */
  public boolean canWrite()
  {
    if (mHasDifferentCase)
      return false;

    if (mLocalFileSystem.getOwnerCache() != null) {
      try {
	if (!OwnerContext.shouldUpdateFile(getAbsolutePath(),
					   mLocalFileSystem.getOwnerCache().getOwner(getAbsolutePath()),
					   mLocalFileSystem.getLogger()))
	  return false;
      }
      catch (VirtualFileSystemException exc) {
	if (mLocalFileSystem.getLogger().isLoggingError()) 
	  mLocalFileSystem.getLogger().logError(exc);
	return false;
      }
    }
    return mFile.canWrite();
  };

  //--------------------------------------------------------------------------
  /**
   * Return true if the named file is readable
   */
  public boolean canRead()
  {
    if (mHasDifferentCase)
      return false; 
    
    return mFile.canRead();
  }
  
  //--------------------------------------------------------------------------
  /**
   * Return true if this is a regular file
   */
  public boolean isFile()
  {
    return mFile.isFile();
  }

  //--------------------------------------------------------------------------
  /**
   * Return true if this is a directory
   */
  public boolean isDirectory()
  {
    return mFile.isDirectory();
  }

  //--------------------------------------------------------------------------
  /**
   * Return true if this is an absolute file
   */
  public boolean isAbsolute()
  { 
    return mFile.isAbsolute();
  }

  //--------------------------------------------------------------------------
  /**
   * Return the last mod time of the named file
   */
  public long lastModified()
  {
    return mFile.lastModified();
  }

  //--------------------------------------------------------------------------
  /**
   * Set the last mod time of the named file
   */
  public void setLastModified(long pTime) throws IOException
  {
    // The checksum cache is updated with the requested time before the file itself is touched.
    updateLastModInChecksumCache(pTime);
    mFile.setLastModified(pTime);
  }  

  //--------------------------------------------------------------------------
  /**
   * Return the length of the named file
   */
  public long length()
  {
    return mFile.length();
  }
  
  //--------------------------------------------------------------------------
  /**
   * Create this directory
   */
  public boolean mkdir()
  {
    return mFile.mkdir();
  }
  
  //--------------------------------------------------------------------------
  /**
   * Create this directory and all required parents
   */
  public boolean mkdirs()
  {
    return mFile.mkdirs();
  }
  
  //--------------------------------------------------------------------------
  /**
   * Return a list of all files in this file.
   */
  public String[] list()
  {
    // Returns an empty array rather than null when the case differs.
    if (mHasDifferentCase)
      return new String[0]; 
    
    return fudgeLinks(mFile.list());
  }
  
  //--------------------------------------------------------------------------
  /**
   * Return a list of all files in this file which satisfy the filter.
   * When links are enabled, names ending in ".lnk" are passed to the
   * filter and returned without that suffix.
   */
  public String[] list(final VirtualFilenameFilter pFilter)
  {
    if (mHasDifferentCase)
      return new String[0]; 
    
    FilenameFilter filter = new FilenameFilter() {
      public boolean accept(File pDir, String pName) {
        // The slice length comes from LocalFileSystem.LINK_SUFFIX_LEN, so that constant must match
        // the length of the ".lnk" literal used here and in fudgeLink.
        if (mLocalFileSystem.areLinksEnabled() && pName.endsWith(".lnk")) {
          String linkName = pName.substring(0, pName.length() - LocalFileSystem.LINK_SUFFIX_LEN );
          return pFilter.accept(LocalFile.this, linkName);
        }
        return pFilter.accept(LocalFile.this, pName);
      }
    };

    // The filter sees link names without their suffix, and fudgeLinks strips the suffix from the
    // results to match.
    return fudgeLinks(mFile.list(filter));
  }
  
  //--------------------------------------------------------------------------
  /**
   * Delete this file
   */
  public boolean delete()
  {
    if (mLocalFileSystem.getOwnerCache() != null) {
      try {
	if (!OwnerContext.shouldUpdateFile(getAbsolutePath(),
					   mLocalFileSystem.getOwnerCache().getOwner(getAbsolutePath()),
					   mLocalFileSystem.getLogger()))
	  return false;
	// The owner record is removed before the delete, and stays removed even if File.delete returns
	// false.
	mLocalFileSystem.getOwnerCache().removeOwner(getAbsolutePath());
      }
      catch (VirtualFileSystemException exc) {
	if (mLocalFileSystem.getLogger().isLoggingError()) 
	  mLocalFileSystem.getLogger().logError(exc);
	return false;
      }
    }
    return mFile.delete();
  }

  //--------------------------------------------------------------------------
  /**
   * Implements the following semantics:
   *
   * Create an empty file with this name if one doesn't exist, and return
   *	<code>true</code>.  If a file called <code>this</code> already exists
   *  then the method returns <code>false</code>.
   *
   */
  public boolean createNewFile()
    throws IOException
  {
    if (mLocalFileSystem.getOwnerCache() != null) {
      try {
	if (!OwnerContext.shouldUpdateFile(getAbsolutePath(),
					   mLocalFileSystem.getOwnerCache().getOwner(getAbsolutePath()),
					   mLocalFileSystem.getLogger()))
	  throw new IOException();

	// Ownership is recorded even when the file already exists and createNewFile returns false.
	mLocalFileSystem.getOwnerCache().addOwner(getAbsolutePath(),
						  OwnerContext.getOwnerId());
      }
      catch (VirtualFileSystemException exc) {
	if (mLocalFileSystem.getLogger().isLoggingError()) 
	  mLocalFileSystem.getLogger().logError(exc);
	throw new IOException(exc.getMessage());
      }
    }
    invalidateChecksum();
    try {
      return mFile.createNewFile();
    } catch (IOException ex) {
      // The message is rebuilt to include the absolute path.
      throw new IOException("Error creating file with path '"
			    + mFile.getAbsolutePath()
			    + "': " + ex.getMessage());
    }
  }

  //--------------------------------------------------------------------------
  /**
   * Check if we have ownership of this file
   */
  public boolean checkOwnership()
    throws VirtualFileSystemException
  { 
    // always return true if owner's aren't being tracked
    if (mLocalFileSystem.getOwnerCache() != null) {
      return OwnerContext.shouldUpdateFile(getAbsolutePath(),
					   mLocalFileSystem.getOwnerCache().getOwner(getAbsolutePath()), 
					   mLocalFileSystem.getLogger());
    }
    else
      return true;
  }

  // 
  // implementation 
  //

  /**
   * Hash code based on the path.
   */
  public int hashCode()
  {
    // The hash depends only on getPath(), not on the backing File or link resolution.
    return getPath().hashCode();
  }
  
  /**
   * Conditionally fudges a link, if in fact it is a link (ends with the correct suffix).
   */
  protected String fudgeLink(String pName)
  {
    // Names without the ".lnk" suffix pass through unchanged.
    if (pName.endsWith(".lnk"))
      return pName.substring(0,pName.length()-LocalFileSystem.LINK_SUFFIX_LEN);
    return pName;
  }

  /**
   * Return an array of files that have had their .lnk affixes removed.
   */
  protected String[] fudgeLinks(String[] pFiles)
  {
    // File.list returns null when the file is not a directory or cannot be read; callers get an
    // empty array instead.
    if (pFiles == null) return new String[0]; 
    // Without links, the array from File.list is returned as is.
    if (mLocalFileSystem.areLinksEnabled() == false) return pFiles;
    String[] fudgedFiles = new String[pFiles.length];
    for (int i = 0; i < pFiles.length; i++) {
      fudgedFiles[i] = fudgeLink(pFiles[i]);
    }
    return fudgedFiles;
  }

  //--------------------------------------------------------------------------
  // Case sensitivity detection 
  //--------------------------------------------------------------------------
  private static boolean sCheckedOs;
  /**
   * Assumed case-sensitive until the probe in isOsCaseSensitive runs.
   */
  private static boolean sIsCaseSensitive = true;

  /**
   * The OS is treated as case-insensitive if the java.home "bin"
   * directory can also be found under the upper-case name "BIN".
   * The result is computed once and cached.
   */
  public static boolean isOsCaseSensitive() {
  	// Not synchronized; concurrent first calls may both probe, but they reach the same result.
  	if (!sCheckedOs) {
  		// On a case-insensitive file system, the "bin" directory under java.home also answers to
  		// "BIN".
  		File javaHome = new File(System.getProperty("java.home"), "BIN");
  		if (javaHome.exists())
  			sIsCaseSensitive = false;
  		sCheckedOs = true;
  	}
  	return sIsCaseSensitive;
  }
  
  /**
   * Return true if the case of the file name differs from the
   * real case (from the canonical path).
   */
  public boolean hasDifferentCase()
  {
    // Without the flag, nothing was cached, so the check hits the file system on every call.
    if (mCheckFileNameCase)
      return mHasDifferentCase;
    else
      return !checkFileNameCase(mFile);
  }
  
  /**
   * Check to make sure the case of the file name matches the real case
   * (w/ the canonical path).  Always true on a case-sensitive OS.
   */
  public static boolean checkFileNameCase(File pFile)
  {
  	if (isOsCaseSensitive())
  		return true;
    try {
      String name = pFile.getName();
      // A name containing "/" is not checked and counts as matching.
      if (name.indexOf("/") != -1)
        return true;
      String realPath = pFile.getCanonicalPath();
      // The canonical path carries the on-disk case, and endsWith compares case-sensitively. For
      // example, "Foo.txt" against canonical ".../foo.txt" gives false.
      return realPath.endsWith(name);
    }
    catch (IOException e) {
      // A canonicalization failure counts as a case mismatch.
      return false;
    }
  }

  /**
   * Return a file: URL for this file, as a string.
   */
  public String toExternalForm() {
    try {
      return mFile.toURI().toURL().toExternalForm();
    } catch (MalformedURLException e) {
      // Falls back to a non-file scheme carrying the virtual path, so callers always get a string.
      return "nowhere:" + this.getVirtualPath();
    } 
  }
}
