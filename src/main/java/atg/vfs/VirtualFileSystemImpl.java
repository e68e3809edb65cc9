package atg.vfs;

import atg.nucleus.logging.ApplicationLogging;
import atg.vfs.owner.OwnerCache;
import atg.vfs.owner.OwnerCacheFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * An abstract base class implementing all common methods used by
 * VirtualFileSystem.  Subclasses should override this class to provide 
 * a concrete implementation.
 *   
 * @see VirtualFileSystem
 */
public abstract class VirtualFileSystemImpl implements VirtualFileSystem,
  DeployableVirtualFileSystem, OwnerCacheFileSystem
{

  //-----------------------------------------------------------------------
  // Shared Constants
  //-----------------------------------------------------------------------

  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/VirtualFileSystemImpl.java#2 $$Change: 651448 $";

  /**
   * This path is resolved from the root through getFile(String), so it uses the file system's
   * separator, or "/" if it has none.
   */
  public static final String CONFIG_PROPERTIES_PATH = "CONFIG.properties";

  /** Property name for the display name of a VirtualFileSystem */
  public static final String DISPLAY_NAME_PROPERTY = "name";

  /** Property name for the read-only indicator of a VirtualFileSystem */
  public static final String READ_ONLY_PROPERTY = "readOnly";

  //-----------------------------------------------------------------------
  // Member Variables
  //-----------------------------------------------------------------------

  /**
   * If not set, the name is taken from the descriptor.
   * 
   * @see #setVFSName
   */
  private String mVFSName = null;

  /**
   * Stores the descriptor for this virtual file system. This member
   * variable is used cache the descriptor when getDescriptor is
   * invoked.
   */
  protected VirtualFileSystemDescriptor mDescriptor = null;

  /**
   * Store a list of event listeners with the Virtual file system
   */
  private List mUpdateListeners = new ArrayList(1);

  //-----------------------------------------------------------------------
  // Property Accessors
  
  /**
   * Set the name
   */
  public void setVFSName(String pVFSName)
  {
    mVFSName = pVFSName;
  }

  /**
   * Return the name - by default this is the name of the descriptor
   */
  public String getVFSName()
  {
    // The name is cached on first use. A later setDescriptor call does not change it, and the
    // first call may read CONFIG.properties through getDescriptor.
    if (mVFSName == null)
    {
      VirtualFileSystemDescriptor d = getDescriptor();
      mVFSName = d.getName();
    }
    return mVFSName;
  }

  /**
   * Set the descriptor
   * 
   * @param pDescriptor The VirtualFileSystem Descriptor
   */
  protected synchronized void setDescriptor(
    VirtualFileSystemDescriptor pDescriptor)
  {
    mDescriptor = pDescriptor;
  }

  /**
   * Return the descriptor for this VFS, which holds on to names, attributes,
   * and version information.
   * 
   * @return A Descriptor for VFS
   * @see VirtualFileSystemDescriptor
   */
  public synchronized VirtualFileSystemDescriptor getDescriptor()
  {
    // The descriptor is built once and then cached. Synchronization makes concurrent first callers
    // share a single descriptor.
    if (mDescriptor == null)
    {
      // use the CONFIG.properties file as the init properties
      VirtualFile vf = getFile(CONFIG_PROPERTIES_PATH);

      // The descriptor is created before the file is read. If opening or reading throws an
      // IOException, the result still holds the default name (the class name) and has no
      // attributes.
      mDescriptor = new VirtualFileSystemDescriptor(getDefaultName());

      try
      {
        InputStream is = vf.getInputStream();
        Properties p = new Properties();
        try
        {
          p.load(is);
        }
        finally
        {
          is.close();
        }
        // Every property in the file becomes a descriptor attribute, including "name" and
        // "readOnly".
        mDescriptor.setAttributeDictionary(p);

        // get the display name
        String name = p.getProperty(DISPLAY_NAME_PROPERTY);
        if (name != null)
          mDescriptor.setDisplayName(name);

        String readOnly = p.getProperty(READ_ONLY_PROPERTY);
        // Boolean.valueOf yields true only for "true" in any case. For example, "yes" or "1" sets
        // read-only to false.
        if (readOnly != null)
          mDescriptor.setReadOnly(Boolean.valueOf(readOnly));
      }
      catch (IOException exc)
      {
        // ** ignore **
      }

      if (mDescriptor == null)
        mDescriptor = new VirtualFileSystemDescriptor(getDefaultName());
    }
    return mDescriptor;
  }
  
  /**
   * Default implementation which uses a separator of "/" when the file
   * system does not specify one
   */
  public VirtualFile getFile(String path)
  {
    // For example, with no separator, getFile("a/b") resolves VirtualPath("a/b", "/").
    String separator = separator();
    if (separator == null)
      separator = "/";
    return getFile(new VirtualPath(path, separator));
  }
  
  //-----------------------------------------------------------------------
  // Update notification

  /**
   * Handle the update event. This method handles the update event by calling
   * the event handlers for all the registered listeners.
   */
  public synchronized void handleUpdate()
  {
    // One event object is shared by all listeners, which are called in registration order while
    // this object's lock is held. If a listener throws, the remaining listeners are not called. If
    // a listener adds or removes listeners on this thread, the iterator fails with
    // ConcurrentModificationException.
    VFSUpdateEvent event = new VFSUpdateEvent(this);
    Iterator i = mUpdateListeners.iterator();
    while (i.hasNext())
    {
      VFSUpdateEventListener listener = (VFSUpdateEventListener)i.next();
      listener.handleUpdate(event);
    }
  }

  /**
   * Add the given VFS event listeners
   */
  public synchronized void setUpdateListeners(
    VFSUpdateEventListener pListeners[])
  {
    // This appends to the listeners already registered rather than replacing them. A null array is
    // a no-op, and duplicates are kept, so such a listener is notified twice.
    for (int i = 0; pListeners != null && i < pListeners.length; i++)
    {
      mUpdateListeners.add(pListeners[i]);
    }
  }

  /**
   * Add an VFS update event listener to receive notification when files in the
   * VFS are updated.
   */
  public synchronized void addUpdateListener(VFSUpdateEventListener pListener)
  {
    mUpdateListeners.add(pListener);
  }

  /**
   * Remove the update event listener from the list of registered update
   * listeners
   */
  public synchronized void removeUpdateListener(VFSUpdateEventListener pListener)
  {
    // Removes only the first occurrence of a listener that was registered more than once.
    mUpdateListeners.remove(pListener);
  }

  /**
   * Get the set of currently registered VFS update listeners
   */
  public synchronized VFSUpdateEventListener[] getUpdateListeners()
  {
    // Returns a snapshot, so registrations made later are not reflected in the array.
    VFSUpdateEventListener[] answer = new VFSUpdateEventListener[mUpdateListeners.size()];
    return (VFSUpdateEventListener[])mUpdateListeners.toArray(answer);
  }

  /**
   * @return the <code>String</code> representation of the default name
   *         property of this virtual file system.
   */
  protected String getDefaultName()
  {
    return getClass().getName();
  }

  //-----------------------------------------------------------------------
  // Checksum cache
  
  /** The associated checksum cache */
  private ChecksumCache mChecksumCache = null;
  
  /**
   * Method for specifying the ChecksumCache associated with the VirtualFileSystemImpl.
   */
  public void setChecksumCache(ChecksumCache pChecksumCache)
  {
    mChecksumCache = pChecksumCache;
  }
  
  /**
   * Method for obtaining the ChecksumCache associated with the VirtualFileSystemImpl.
   * 
   * @return the ChecksumCache used to map VirtualFiles to their current checksum
   * @see VirtualFile
   */
  public ChecksumCache getChecksumCache()
  {
    return mChecksumCache;
  }
  
  //-----------------------------------------------------------------------
  // Purge implementation
  
  /**
   * Delete all files under the root, using the owner cache.
   */	
  public boolean deleteAllFiles()
  {
    VirtualFile root = getFile(separator());
    if (root.isDirectory())
    {
      boolean success = true;
      String[] children = root.list();
      for (int i = 0; i < children.length; i++)
      {
        // The root itself is kept; only its children are deleted. Using &= continues past a
        // failure, so the result is false if any child failed to delete.
        success &= VirtualFileUtils.deleteAll(root.getChild(children[i]), getOwnerCache());
      }
      return success;
    }
    else
    {
      return false;
    }
  }
  
  
  /**
   * Delete files that have not been modified since the specified purge date,
   * starting at the root, using the owner cache.
   */
  public boolean deleteAllBeforeDate(long pPurgeDate)
  {
    // pPurgeDate is an absolute time in milliseconds and is passed on unchanged.
    return deleteAllBeforeDate(getFile(separator()), pPurgeDate);
  }
  
  public boolean deleteAllBeforeDate(VirtualFile pFile, long pPurgeDate)
  {
    return VirtualFileUtils.deleteAllBeforeDate(pFile, pPurgeDate, getOwnerCache());
  }
  
  /**
   * Delete empty folders that have not been modified within the last
   * pPurgeDate milliseconds.
   */
  public void deleteOldEmptyFolders(long pPurgeDate, ApplicationLogging pLogger)
  {
	  // Here pPurgeDate is an age, not a time. For example, 86400000 gives a cutoff one day before
	  // now.
	  VirtualFileUtils.deleteOldEmptyFolders(this, System.currentTimeMillis() - pPurgeDate, null, pLogger);
  }
  
  //-----------------------------------------------------------------------
  // Owner cache
  
  private OwnerCache mOwnerCache = null;
  
  public void setOwnerCache(OwnerCache pOwnerCache)
  {
    mOwnerCache = pOwnerCache;
  }
  
  /**
   * This may be null, and it is passed to VirtualFileUtils unchanged.
   */
  public OwnerCache getOwnerCache()
  {
    return mOwnerCache;
  }
  
  private ApplicationLogging mLogger = null;
  
  /**
   * Set the logger
   */
  public void setLogger(ApplicationLogging pLogger)
  {
    mLogger = pLogger;
  }
  
  /**
   * Return the logger
   */
  public ApplicationLogging getLogger()
  {
    return mLogger;
  }
}
