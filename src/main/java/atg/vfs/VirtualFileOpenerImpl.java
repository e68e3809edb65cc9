package atg.vfs;

import atg.vfs.file.LocalFileSystem;
import atg.vfs.zip.ZipFileSystem;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An utility class to provide a VirtualFile interface to other
 * components.
 *
 */
public class VirtualFileOpenerImpl
  implements VirtualFileOpener
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualFileOpenerImpl.java#2 $$Change: 651448 $";

  /**
   * Root path used to hand back the top file of each opened file system.
   */
  static final VirtualPath VP_ROOT = new VirtualPath("/","/");

  //-------------------------------------
  // member variables
  //-------------------------------------
  boolean mStoreOpenVFSs;

  protected Hashtable mVFSByPath;
  protected Vector mVFSList;

  //-------------------------------------
  /**
   * Construct a VirtualFileOpener object.
   */
  public VirtualFileOpenerImpl(boolean pStoreVFSs)
  {
    // When false, the lookup tables stay null, so every call opens a new file system.
    mStoreOpenVFSs = pStoreVFSs;
  }

  //-------------------------------------
  // VIRTUAL FILE OPENER
  //-------------------------------------
  
  //-------------------------------------
  /**
   * If the argument was previously opened using this VFS Opener,
   * then remove all references to that virtual file system
   * from its hashed lists.  Once a VFS is removed from the
   * lists, it is the responsibility of the caller to retrieve
   * the VFS, ensure it's closed and then perform a subsequent
   * gc to cleanup any virtual file references.
   */
  synchronized void removeVFS(VirtualFileSystem pVirtualFileSystem)
  {
    // Null tables mean caching was never enabled, so nothing was registered.
    if (mVFSByPath == null)
      return;

    if (mVFSList != null) {
      // remove the reference for this VFS from the vector in both
      // our list and its main hash table.
      int len = mVFSList.size();

      for(int i=0; i<len; i++) {
        // Matched by identity; only the first occurrence is removed.
        if (mVFSList.elementAt(i) == pVirtualFileSystem) {
          mVFSList.removeElementAt(i);
          break;
        }
      }
    }

    // also remove the reference to this VFS by looking up all of its keys
    Enumeration enumKeys = mVFSByPath.keys();
    Object objKey;

    // One file system may be stored under both its absolute and its canonical path, so every key
    // that maps to it is removed.
    while (enumKeys.hasMoreElements()) {
      objKey = enumKeys.nextElement();

      if (mVFSByPath.get(objKey) == pVirtualFileSystem)
        mVFSByPath.remove(objKey);
    }
  }

  //-------------------------------------
  /**
   * Open a VirtualFilesystem using the archive or directory
   * at the given path.
   * @param pFile - the java.io.File to open the filesystem upon.
   */
  public synchronized VirtualFileSystem getVFSFromFile(File pFile)
    throws IOException
  {
    // cache for us to return later.
    VirtualFileSystem vfsFound = null;

    // look up a previously opened file system
    if (mVFSByPath != null) {
      // The absolute path is tried first, then the canonical path, matching the two keys stored
      // below.
      vfsFound = (VirtualFileSystem) mVFSByPath.get(
                           pFile.getAbsolutePath());

      if (vfsFound == null) {
        File pFileCanonical = pFile;

        try {
          vfsFound = (VirtualFileSystem) mVFSByPath.get(
                               pFileCanonical.getCanonicalPath());
        } catch (IOException io) {
          // ignore I/O errors here, the virtual file system simply wasn't cached.
        }
      }

      // check to see if the virtual file system is out of date.
      if (vfsFound != null) {
        if (vfsFound instanceof ZipFileSystem) {
          ZipFileSystem zfsFound = (ZipFileSystem) vfsFound;

          // A stale zip file system is closed and forgotten, and a fresh one is opened below.
          if (zfsFound.isOutOfDate()) {
            // we have to close the VFS here.  We ignore any exception
            // since the VFS may have been forgotten.
            try {
              closeVirtualFileSystem(vfsFound, true);
            } catch (IOException ioe) {}

            vfsFound = null;
          }
        }
      }

      if (vfsFound != null)
        return vfsFound;
    }

    // we didn't find it; see if we should cache future results?
    // initialize hashtable if needed
    if (mStoreOpenVFSs && (mVFSByPath == null)) {
      // Tables are created lazily on the first miss, and only when caching was requested.
      mVFSByPath = new Hashtable();
      mVFSList = new Vector();
    }

    // cache for us to return later.
    VirtualFileSystem vfsNew = null;

    // decide which type of vfs to make
    if (!(pFile).isFile()) {
      vfsNew = new LocalFileSystem(pFile);
    } else {
      vfsNew = createZipFileSystem(pFile);
    }

    // add the vfs to the hashtable if we're caching them.
    if (mVFSByPath != null) {
      // add the virtual file system to our HashTable using absolute file name.
      mVFSList.addElement(vfsNew);
      mVFSByPath.put(pFile.getAbsolutePath(), vfsNew);

      // also populate the table with the Canonical name as a key
      try {
        // If the canonical path fails, only the absolute-path key is stored.
        mVFSByPath.put(pFile.getCanonicalPath(), vfsNew);
      } catch (IOException io) {
        // ignore I/O errors, the virtual file system simply can't be cached this way.
      }
    }

    return vfsNew;
  }

  //-------------------------------------
  /**
   * Open a VirtualFilesystem using the archive or directory
   * at the given path.
   * @param pFile - the java.io.File to open the filesystem upon.
   */
  public synchronized VirtualFile openVirtualFileFromFile(File pFile)
    throws IOException
  {
    VirtualFileSystem vfsCur = getVFSFromFile(pFile);

    if (vfsCur == null)
      return null;
    else
      return vfsCur.getFile(VP_ROOT);
  }

  //-------------------------------------
  /**
   * Create a ZipFileSystem for the File.  
   * @param pFile - the java.io.File to open the ZipFileSystem upon.
   */
  public ZipFileSystem createZipFileSystem(File pFile)
      throws IOException {
    // Factory for archive file systems; subclasses can override how archives are opened.
    return new ZipFileSystem(pFile, false);
  }
  

  //-------------------------------------
  /**  
   * Closes the file system, releasing any resources it may be holding.
   * @param pVFS the VirtualFileSystem to close.
   */
  public synchronized void closeVirtualFileSystem(VirtualFileSystem pVFS, boolean pForget)
    throws IOException
  {
    // Forgets before closing so the cache can't return this file system after it is closed.
    if (pForget) {
      removeVFS(pVFS);
    }

    if (pVFS instanceof ZipFileSystem)
      ((ZipFileSystem) pVFS).close();
  }

  //-------------------------------------
  /**  
   * Closes all the virtual files systems that were created using this
   * VirtualFileOpener, and optionally forget about them.
   * @param pForget if set to true, forget about each VirtualFilesystem.
   */
  public synchronized void closeAll(boolean pForget)
  {
    // check to see if there's anything to do
    if (mVFSByPath == null)
      return;

    // Without forgetting, entries stay in the cache after their file systems are closed.
    if (!pForget) {
      int len = mVFSList.size();

      for (int i=0; i<len; i++) {
        try {
          closeVirtualFileSystem((VirtualFileSystem) mVFSList.elementAt(i), false);
        } catch (IOException io) {
          // keep closing the remaining file systems.
        }
      }
    } else {
      // choose to forget the vfs's as we close them 

      while (mVFSList.size() > 0) {
        try {
          closeVirtualFileSystem((VirtualFileSystem) mVFSList.elementAt(0), pForget);
        } catch (IOException io) {
          // keep closing the remaining file systems.
        }
      }
    }
  }
}
