package atg.vfs;

import java.io.IOException;
import java.util.Vector;

/**
 * A base implementation of the VirtualFile interface that implements
 * most of the methods with default implementations.
 *
 */
public abstract class VirtualFileImpl implements VirtualFile
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualFileImpl.java#2 $$Change: 651448 $";

  protected VirtualPath mVirtualPath;
  protected VirtualFileSystem mFileSystem;
  protected String mVFSName = null;
  protected VirtualFileDescriptor mDescriptor = null;

  protected static final String[] EMPTY_STRING_ARRAY = new String[0];



  /**
   * Creates a new instance of <code>VirtualFileImpl</code>.
   */
  protected VirtualFileImpl()
  {
    // NOP
  }

  /**
   * Creates a new instance of <code>VirtualFileImpl</code>.
   */
  protected VirtualFileImpl(VirtualFileSystem fileSystem, VirtualPath path)
  {
    mFileSystem = fileSystem;
    mVirtualPath = path;
  }

  /**
   * Returns a String representation of the virtual file.  Typically this
   * is just the absolute path prefixed by the virtual file system name.
   */
  @Override
  public String toString()
  {
    // File systems that have a default name use it as the prefix. Any other file system falls back
    // to its VFS name.
    if (mFileSystem instanceof VirtualFileSystemImpl) {
      // FIXME: this breaks the encapsulation of the VFS API
      return ((VirtualFileSystemImpl)mFileSystem).getDefaultName() +
        getAbsolutePath();
    }
    else {
      return mFileSystem.getVFSName() + getAbsolutePath();
    }
  }

  // ----------------------------------------------------------------
  // VirtualFile METHODS

  public VirtualFile getChild(String name)
  {
    // The child path is built by appending to this file's path, and the owning file system
    // resolves it.
    return mFileSystem.getFile(mVirtualPath.append(name));
  }

  /**
   * Get a <code>VirtualFile</code> descendant of the current file by
   * walking the given relative path one element at a time.
   * @param relativePath Relative path to load
   */
  public VirtualFile getChild(VirtualPath relativePath)
  {
    VirtualFile child = this;

    // Each step goes through getChild(String), so subclass overrides apply to every element. A
    // path with no elements returns this file.
    for (int i = 0; i < relativePath.size(); i++) {
      child = child.getChild(relativePath.elementAt(i));
    }
    return child;
  }

  /**
   * Returns the last element of the path as the name of the file.
   */
  public String getName()
  {
    return mVirtualPath.getName();
  }

  /**
   * Returns the virtual path of the file.
   */
  public VirtualPath getVirtualPath()
  {
    return mVirtualPath;
  }

  /**
   * Returns the path of file which uses the file system separator.
   */
  public String getPath()
  {
    return mVirtualPath.getPath(mFileSystem.separator());
  }

  /**
   * Returns the absolute path of the file.
   */
  public String getAbsolutePath()
  {
    // Prefixes the separator to the relative path. For example, separator "/" and path "a/b" give
    // "/a/b".
    return mFileSystem.separator() + getPath();
  }

  /**
   * Returns the canonical path of the file, which is its absolute path.
   */
  public String getCanonicalPath() throws IOException
  {
    return getAbsolutePath();
  }

  public String getParent()
  {
    VirtualPath p = mVirtualPath.getParent();

    // No parent path means this file is at the top. The null passes on to getParentFile.
    if (p==null)
      return null;

    return p.getPath(mFileSystem.separator());
  }

  public boolean canRead()
  {
    return exists();
  }

  public boolean isFile()
  {
    // Defined as the negation of isDirectory, so exactly one of the two is always true.
    return !isDirectory();
  }

  public String[] list(VirtualFilenameFilter filenameFilter)
  {
    String entries[] = list();
    // Sized to the full listing, which is an upper bound on what the filter can accept.
    Vector v = new Vector(entries.length);

    for (int i = 0; i < entries.length; i++) {
      if(filenameFilter.accept(this, entries[i])) {
        v.addElement(entries[i]);
      }
    }

    String filteredEntries[] = new String[v.size()];
    v.copyInto(filteredEntries);

    return filteredEntries;
  }

  public String[] list(String fileType)
  {
    // Only an untyped listing is supported here.
    if(fileType == null || fileType.length() == 0) {
      return list();
    }
    // Any non-empty type gets an empty array, never null.
    return EMPTY_STRING_ARRAY;
  }

  public long getLastModified() {
    return lastModified();
  }

  public long getLength() {
    return length();
  }

  public String[] getList() {
    return list();
  }


  // ----------------------------------------------------------------
  // OPTIONAL VirtualFile METHODS

  /*
   * isAbsolute is always true.  Nearly everything in the VFS package
   * is absolute.  It is not clear what a relative path would mean
   * for anything but local files.
   */
  public boolean renameTo(VirtualFile dest)
  {
    // Renaming is unsupported by default; subclasses that can rename override this.
    return false;
  }

  public boolean isAbsolute()
  {
    return true;
  }

  public boolean mkdir()
  {
    return false;
  }

  public boolean mkdirs()
  {
    return false;
  }

  public boolean delete()
  {
    return false;
  }


  // ----------------------------------------------------------------
  // UTILITY METHODS

  public VirtualFileSystem getFileSystem()
  {
    return mFileSystem;
  }

  /**
   * Compares this object to the specified object.
   * @return true if the objects are the same, false otherwise.
   */
  @Override
  public boolean equals(Object obj)
  {
    VirtualFileImpl vf;

    // Two files are equal when their file systems are equal and their paths match. The concrete
    // subclass is not compared.
    if ( (obj!=null) && (obj instanceof VirtualFileImpl) ) {
      vf = (VirtualFileImpl)obj;
      return getFileSystem().equals(vf.getFileSystem()) &&
        getPath().equals(vf.getPath());
    }
    else {
      return false;
    }
  }

  /**
   * Returns a hashcode for this Object.
   */
  @Override
  public int hashCode()
  {
    // Combines the same two values that equals compares, which keeps hashCode consistent with
    // equals.
    return getFileSystem().hashCode() ^ getPath().hashCode();
  }

  public VirtualFile getParentFile()
  {
    String strParent = getParent();

    if (strParent==null)
      return null;

    // The parent is looked up by its string path in the same file system.
    return getFileSystem().getFile(strParent);
  }

  public boolean hasDifferentCase()
  {
    return false;
  }

  public String getVFSName()
  {
    // Filled on first use. It stays null for as long as no file system is set.
    if ((mVFSName == null) && (mFileSystem != null))
      mVFSName = mFileSystem.getVFSName();

    return mVFSName;
  }

  public boolean createNewFile() throws IOException
  {
    // By default files are immutable; implementations that can create files override this.
    throw new IOException(VFSConstants.IMMUTABLE_CANT_CREATE_NEW_FILE);
  }

  public VirtualFileDescriptor getFileDescriptor() {
    // Created lazily, so every call returns the same descriptor instance.
    if (mDescriptor == null)
      mDescriptor = new VirtualFileDescriptor();

    return mDescriptor;
  }
  
  /**
   * Calculates and caches a checksum or returns the previously cached checksum, if
   * the file hasn't been modified.
   */
  public long getChecksum() throws IOException {
    ChecksumCache checksumCache = getChecksumCache (getFileSystem());
    long checksum;
    
    // Entries are keyed by absolute path. An entry is reused only while both the size and the
    // last-modified time still match.
    if (checksumCache != null) {
      long lastMod  = getLastModified();
      long fileSize = getLength();      
      
      ChecksumCacheData cacheData = checksumCache.get(getAbsolutePath());
      if(cacheData != null && cacheData.getFileSize() == fileSize && cacheData.getLastModified() == lastMod) {        
        // Cached data still matches the file, reuse its checksum.
        return cacheData.getChecksum();                                        
      }
      
      else { 
        // Calculate a checksum and store it in the cache.
        checksum = FileChecksum.calculateChecksum(getInputStream(), new byte[10000]);
      
        // Stores the size and time that were read before hashing.
        checksumCache.put(getAbsolutePath(), new ChecksumCacheData(lastMod, fileSize, checksum));
        return checksum;
      }
    }

    // Not caching, calculate and return.
    return FileChecksum.calculateChecksum(getInputStream(), new byte[10000]);         
  }    
  
  /**
   * Removes any cached checksum data for this file's absolute path.
   */
  protected void invalidateChecksum() {
    invalidateChecksum(getAbsolutePath());   
  }
 
  protected void invalidateChecksum(String pPath){
    ChecksumCache cache = getChecksumCache();
    if(cache != null)
      cache.invalidate(pPath);    
  }   


  /**
   * Resets the last modified time for the corresponding checksum data, if present.
   * 
   * @param pTime The new last modified time stamp.
   */
  protected void updateLastModInChecksumCache(long pTime) {
    ChecksumCache checksumCache = getChecksumCache();
    if (checksumCache != null) {
      ChecksumCacheData cacheData = checksumCache.get(getAbsolutePath());
      if(cacheData != null) {
        // Rewrites the entry with the new time but the old size and checksum, so a change to the
        // timestamp alone doesn't force rehashing. A path with no entry is left uncached.
        checksumCache.put(getAbsolutePath(), new ChecksumCacheData(pTime,
                                                                     cacheData.getFileSize(),
                                                                     cacheData.getChecksum()));  
      }
    }
  }
  
  /** Returns the ChecksumCache that is associated with this file.
   * 
   * @return A ChecksumCache or <code>null</code> if one has not been installed on
   *         VirtualFileSystem for this instance.
   */
  protected ChecksumCache getChecksumCache() {
    return getChecksumCache(getFileSystem());    
  }    
  
  // Gets the checksum cache of the given file system, unwrapping
  // VirtualFileSystemWrappers as needed.
  ChecksumCache getChecksumCache(VirtualFileSystem pVFS) {
    // isAssignableFrom accepts subclasses. Wrappers are unwrapped recursively until an
    // implementation turns up; any other type yields null.
    if(VirtualFileSystemImpl.class.isAssignableFrom(pVFS.getClass())) {
      return ((VirtualFileSystemImpl)pVFS).getChecksumCache();
    }    
    
    else if(VirtualFileSystemWrapper.class.isAssignableFrom(pVFS.getClass())) {
      return getChecksumCache(((VirtualFileSystemWrapper)pVFS).getVirtualFileSystem());      
    }
    
    return null;
  }
}
