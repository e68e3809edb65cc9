package atg.service.vfs;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.Scheduler;
import atg.vfs.ChecksumCache;
import atg.vfs.DeployableVirtualFileSystem;
import atg.vfs.VFSUpdateEventListener;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileSystemWrapper;
import atg.vfs.VirtualPath;
import atg.vfs.file.LocalFileSystem;
import atg.vfs.owner.OwnerCache;
import atg.vfs.owner.OwnerCacheConfigurableFileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
* This is a local virtual file system service.<p><hr>
* A <code>LocalVFSService</code> is an implementation of the
* <code>VirtualFileSystem</code> interface that uses the local
* FileSystem as the data source.
* The local directory is specified as a property of the LocalVFSService.
* <p>@PublicApi
**/
public class LocalVFSService
  extends GenericService
  implements VirtualFileSystem,
             VirtualFileSystemWrapper,
             DeployableVirtualFileSystem,
             OwnerCacheConfigurableFileSystem
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/vfs/LocalVFSService.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------------------------
  // variables
  //--------------------------------------------------------------------------------

  protected LocalFileSystem mVfs=null;

  /**
   * Listeners registered while no file system exists are queued here and handed to it at start.
   */
  private List mUpdateListeners = new ArrayList(1);

  /**
   * getOwnerCache() returns null until this is true, and nothing in this class sets it back to
   * false.
   */
  private boolean mStarted = false;

  //--------------------------------------------------------------------------------
  // Implementation of the VirtualFileSystemWrapper interface
  //--------------------------------------------------------------------------------

  public VirtualFileSystem getVirtualFileSystem()
  {
    return mVfs;
  }

  //--------------------------------------------------------------------------------
  // properties
  //--------------------------------------------------------------------------------

  //-------------------------------------
  /** Set method for the property LocalDirectory.
  */
  private File mLocalDirectory;

  public void setLocalDirectory(File pLocalDirectory)
  {
    mLocalDirectory = pLocalDirectory;
  }

  //-------------------------------------
  /** Return a File version of the local directory that is the root of the filesystem
  */
  public File getLocalDirectory()
  {
    return mLocalDirectory;
  }


  //-------------------------------------
  /** Property: CreateLocalDirectory
  */
  boolean mCreateLocalDirectory = true;

  public boolean isCreateLocalDirectory()
  { return mCreateLocalDirectory; }

  //--------------------------------------------------------------------------------
  // methods
  //--------------------------------------------------------------------------------

  /** start the service, create the virtual file system
  */
  public void doStartService()
    throws ServiceException
  {
    // Set before anything else so that getOwnerCache(), called further down, can build the owner
    // cache during this start.
    mStarted = true;
    if(mLocalDirectory == null)
      throw new ServiceException("Local directory must not be null");

    // Creates the root and any missing parent directories; an existing directory is left as is.
    if (isCreateLocalDirectory())
      mLocalDirectory.mkdirs();

    // Read before mVfs is assigned, so this returns the queued list rather than asking the new
    // file system.
    VFSUpdateEventListener[] listeners = getUpdateListeners();

    // createVFS() runs only after the root is known to be non-null and, if configured, created.
    mVfs = createVFS();
    mVfs.setUpdateListeners (listeners);

    // getChecksumCache() builds the cache on first use and returns the same instance afterwards,
    // so calling it twice here creates only one.
    if (getChecksumCache() != null)
      mVfs.setChecksumCache(getChecksumCache());

    // mVfs is already assigned, so a cache built here by getOwnerCache() is also attached inside
    // that call.
    if (getOwnerCache() != null)
      mVfs.setOwnerCache(getOwnerCache());

    // Only a warning; the service still starts, without owner management.
    if (mOwnerCache == null && getOwnerCacheEnabled() && getOwnerCacheDataFile() == null)
      if (isLoggingError()) {
        logError("Owner management enabled, but ownerCacheDataFile was not set.  Set it to a filename, the file does not need to exist.");
      }

    // The file system logs through this service.
    mVfs.setLogger(this);
  }

  /** Subclasses can override to create their own behavior.
    */
  protected LocalFileSystem createVFS()
  {
    // Override hook called once per start; the returned system replaces any earlier one.
    return new LocalFileSystem (mLocalDirectory);
  }

  /** on stop, remove the file system
  */
  public void doStopService()
    throws ServiceException
  {
    // Caches and settings stay on this service. Listeners registered while running were held by
    // the dropped file system and are not copied back into mUpdateListeners.
    mVfs = null;
  }

  /**
   * Throws if the service has not been started.
   */
  protected void validate()
  {
    // Throws before the first start and after every stop.
    if (mVfs == null) {
      throw new RuntimeException("Service is not running");
    }
  }

  //--------------------------------------------------------------------------------
  // Implementation of the VirtualFileSystem interface
  //--------------------------------------------------------------------------------

  public VirtualFileSystemDescriptor getDescriptor()
  {
    validate();
    return mVfs.getDescriptor();
  }

  public VirtualFile getFile(String path)
  {
    validate();
    return mVfs.getFile(path );
  }

  public VirtualFile getFile(VirtualPath vpath)
  {
    validate();
    return mVfs.getFile ( vpath );
  }

  /**
   * return the path separator for the deployment target
   */
  public String separator() {
    validate();
    return mVfs.separator();
  }

  //--------------------------------------------------------------------------------
  // Debugging methods
  //--------------------------------------------------------------------------------

  /**
   * Return the wrapped file system's description while running
  */
  public String toString()
  {
    if (mVfs != null) {
      return mVfs.toString();
    }
    else {
      return super.toString();
    }
  }

  public String getVFSName()
  {
    return getAbsoluteName();
  }

  public void handleUpdate()
  {
    validate ();
    mVfs.handleUpdate();
  }

  /**
   * While stopped, the given listeners are appended to those already queued; a null array adds
   * nothing.
   */
  public synchronized void setUpdateListeners (VFSUpdateEventListener[] pListeners) {
    if (mVfs != null) {
      mVfs.setUpdateListeners (pListeners);
    }
    else {
      for (int i = 0; pListeners != null && i < pListeners.length; i++) {
        mUpdateListeners.add (pListeners[i]);
      }
    }
  }

  /**
   * While running, listeners go straight to the file system; otherwise they are queued for the
   * next start.
   */
  public synchronized void addUpdateListener (VFSUpdateEventListener pListener) {
    if (mVfs != null) {
      mVfs.addUpdateListener (pListener);
    }
    else {
      mUpdateListeners.add (pListener);
    }
  }

  public synchronized void removeUpdateListener (VFSUpdateEventListener pListener) {
    if (mVfs != null) {
      mVfs.removeUpdateListener (pListener);
    }
    else {
      mUpdateListeners.remove (pListener);
    }
  }

  public synchronized VFSUpdateEventListener[] getUpdateListeners () {
    if (mVfs != null) {
      return mVfs.getUpdateListeners ();
    }
    else {
      // Returns a new array, so callers cannot change the queued list through it.
      VFSUpdateEventListener []answer = new VFSUpdateEventListener[mUpdateListeners.size()];
      return (VFSUpdateEventListener []) mUpdateListeners.toArray (answer);
    }
  }

  //--------------------------------------------------------------------------------
  // Caching interface implementation
  //--------------------------------------------------------------------------------

  private boolean mChecksumCacheEnabled = false;
  public void setChecksumCacheEnabled(boolean pChecksumCacheEnabled) {
    mChecksumCacheEnabled = pChecksumCacheEnabled;
  }
  public boolean getChecksumCacheEnabled() {
    return mChecksumCacheEnabled;
  }

  private String mChecksumCacheEncoding = null;
  public void setChecksumCacheEncoding(String pChecksumCacheEncoding) {
    mChecksumCacheEncoding = pChecksumCacheEncoding;
  }
  public String getChecksumCacheEncoding() {
    return mChecksumCacheEncoding;
  }

  private File mChecksumCacheDataFile = null;
  public void setChecksumCacheDataFile(File pChecksumCacheDataFile) {
    mChecksumCacheDataFile = pChecksumCacheDataFile;
    // Parent directories are created as soon as the property is set, so the cache can write the
    // file later. A bare file name has no parent, so nothing is created.
    if (mChecksumCacheDataFile != null) {
      File parent = mChecksumCacheDataFile.getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
    }
  }
  public File getChecksumCacheDataFile() {
    return mChecksumCacheDataFile;
  }

  private String mChecksumCacheSeparatorString = ":";
  public void setChecksumCacheSeparatorString(String pChecksumCacheSeparatorString) {
    mChecksumCacheSeparatorString = pChecksumCacheSeparatorString;
  }
  public String getChecksumCacheSeparatorString() {
    return mChecksumCacheSeparatorString;
  }

  private int mChecksumCacheChangeThreshold = 1000;
  public void setChecksumCacheChangeThreshold(int pChecksumCacheChangeThreshold) {
    mChecksumCacheChangeThreshold = pChecksumCacheChangeThreshold;
  }
  public int getChecksumCacheChangeThreshold() {
    return mChecksumCacheChangeThreshold;
  }

  private int mChecksumCacheStaleChangeThreshold = 30;
  public void setChecksumCacheStaleChangeThreshold(int pChecksumCacheStaleChangeThreshold) {
    mChecksumCacheStaleChangeThreshold = pChecksumCacheStaleChangeThreshold;
  }
  public int getChecksumCacheStaleChangeThreshold() {
    return mChecksumCacheStaleChangeThreshold;
  }

  private ChecksumCache mChecksumCache = null;
  public ChecksumCache getChecksumCache() {
    if (mChecksumCache != null)
      return mChecksumCache;

    // Logged on every call while caching is enabled and no data file is set; null is returned in
    // that case.
    if (getChecksumCacheEnabled() && getChecksumCacheDataFile () == null)
      if (isLoggingError())
        logError("Checksum caching enabled, but checksumCacheDataFile was not set.  Set it to a filename, the file does not need to exist.");

    // The cache is built once and reused by later calls through the check above.
    if (getChecksumCacheEnabled() && getChecksumCacheDataFile () != null) {
      synchronized (this) {
        // Passing this makes the cache log through the service.
        mChecksumCache =
          new ChecksumCache (
            getChecksumCacheDataFile(),
            this, // This will serve as the ApplicationLogging component
            getChecksumCacheChangeThreshold(),
            getChecksumCacheStaleChangeThreshold (),
            getChecksumCacheSeparatorString(),
            getChecksumCacheEncoding ());

        return mChecksumCache;
      }
    }
    else {
      return null;
    }

  }

  //--------------------------------------------------------------------------------
  // Owner Cache interface implementation
  //--------------------------------------------------------------------------------

  private boolean mOwnerCacheEnabled = false;
  public void setOwnerCacheEnabled(boolean pOwnerCacheEnabled) {
    boolean oldEnabled = mOwnerCacheEnabled;
    mOwnerCacheEnabled = pOwnerCacheEnabled;
    // Turning off drops the cache from both this service and any running file system.
    if (!mOwnerCacheEnabled) { // turning off
      mOwnerCache = null; // clear the cache
      if (mVfs != null)
        mVfs.setOwnerCache(null); // clear it from the filesystem
    }
    else { // turning on
      // Before start, getOwnerCache() returns null, so the cache is built at start instead.
      if (!oldEnabled) { // it wasn't on before, so ...
        getOwnerCache(); // initialize the owner cache
      }
    }
  }
  public boolean getOwnerCacheEnabled() {
    return mOwnerCacheEnabled;
  }

  private OwnerCache mOwnerCache = null;
  public void setOwnerCache(OwnerCache pOwnerCache) {
    mOwnerCache = pOwnerCache;
    // A null value detaches the cache from a running file system.
    if (mVfs != null)
      mVfs.setOwnerCache(mOwnerCache);
  }

  public OwnerCache getOwnerCache() {
    // Before start, this returns null even if a cache was set through setOwnerCache().
    if (!mStarted)
      return null;

    // Built only when enabled and a data file is set, and only once until mOwnerCache is cleared.
    if (mOwnerCache == null && getOwnerCacheEnabled() && getOwnerCacheDataFile () != null) {
      mOwnerCache =
        new OwnerCache (
          getOwnerCacheDataFile(),
          this, // This will serve as the ApplicationLogging component
          getScheduler(),
          getOwnerCacheCleanupSchedule(),
          getOwnerCacheSeparator(),
          getOwnerCacheEncoding ());

      // mVfs is null after stop; the cache is kept and attached again at the next start.
      if (mVfs != null)
        mVfs.setOwnerCache(mOwnerCache);
    }

    return mOwnerCache;
  }

  private File mOwnerCacheDataFile = null;
  public void setOwnerCacheDataFile(File pOwnerCacheDataFile) {
    File oldFile = mOwnerCacheDataFile;
    mOwnerCacheDataFile = pOwnerCacheDataFile;
    if (mOwnerCacheDataFile != null) {
      File parent = mOwnerCacheDataFile.getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
    }

    // When an earlier file is replaced and a cache exists, the cache is rebuilt against the new
    // file. On the first assignment, the cache is left to be built lazily. If the new file is
    // null, mOwnerCache stays null.
    if (oldFile != null) { // file may have changed, reset to null so next retrieval will create a new one
      if (mOwnerCache != null) {
        mOwnerCache = null;
        getOwnerCache (); // recreate
      }
    }
  }
  public File getOwnerCacheDataFile() {
    return mOwnerCacheDataFile;
  }

  private String mOwnerCacheSeparator = null;
  public void setOwnerCacheSeparator(String pOwnerCacheSeparator) {
    mOwnerCacheSeparator = pOwnerCacheSeparator;
  }
  public String getOwnerCacheSeparator() {
    return mOwnerCacheSeparator;
  }

  private String mOwnerCacheEncoding = null;
  public void setOwnerCacheEncoding(String pOwnerCacheEncoding) {
    mOwnerCacheEncoding = pOwnerCacheEncoding;
  }
  public String getOwnerCacheEncoding() {
    return mOwnerCacheEncoding;
  }

  private Scheduler mScheduler = null;
  public void setScheduler(Scheduler pScheduler) {
    mScheduler = pScheduler;
  }
  public Scheduler getScheduler() {
    return mScheduler;
  }

  private Schedule mOwnerCacheCleanupSchedule = null;
  public void setOwnerCacheCleanupSchedule(Schedule pOwnerCacheCleanupSchedule) {
    mOwnerCacheCleanupSchedule = pOwnerCacheCleanupSchedule;
  }
  public Schedule getOwnerCacheCleanupSchedule() {
    return mOwnerCacheCleanupSchedule;
  }

  /** Delete all files in this filesystem that are older than date
   *  @param pPurgeDate time in milliseconds since Jan. 01, 1970 GMT. All
   *                        files older than this date are eligible to be deleted.
   *  @return true if all files were successfully deleted, false otherwise.
  **/
  public boolean deleteAllBeforeDate(long pPurgeDate)
  {
    // Requires a running service; mVfs is null otherwise.
    return mVfs.deleteAllBeforeDate(pPurgeDate);
  }

  /** Delete all files in this filesystem
   *  @return true if all files were successfully deleted, false otherwise.
  **/
 public boolean deleteAllFiles()
 {
   // Requires a running service; mVfs is null otherwise.
   return mVfs.deleteAllFiles();
 }


  /** Delete empty folders in this filesystem that are older than date
   *  @param pPurgeDate time in milliseconds since Jan. 01, 1970 GMT. All
   *                        files older than this date are eligible to be deleted.
   *  @param pLogger the logger the deletes are logged to
   **/
  public void deleteOldEmptyFolders (long pPurgeDate, ApplicationLogging pLogger)
  {
    mVfs.deleteOldEmptyFolders(pPurgeDate, pLogger);
  }


} // end of LocalVFSService class
