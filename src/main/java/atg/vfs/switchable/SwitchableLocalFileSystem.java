package atg.vfs.switchable;

import atg.core.io.FileUtils;
import atg.core.util.BeanUtils;
import atg.deployment.agent.Switchable;
import atg.deployment.agent.SwitchableException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.Scheduler;
import atg.vfs.ChecksumCache;
import atg.vfs.DeployableVirtualFileSystem;
import atg.vfs.VFSUpdateEvent;
import atg.vfs.VFSUpdateEventListener;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileSystemException;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualFileUtils;
import atg.vfs.VirtualPath;
import atg.vfs.file.LocalFileSystem;
import atg.vfs.journal.Journal;
import atg.vfs.journal.JournalException;
import atg.vfs.journal.JournalRuntimeException;
import atg.vfs.journal.JournalingFileSystem;
import atg.vfs.owner.OwnerCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A switchable virtual file system that is backed by two instances
 * of LocalFileSystem, a live one and a staging one.
 */
public class SwitchableLocalFileSystem extends GenericService
  implements VirtualFileSystem, Switchable,ResourceConstants, DeployableVirtualFileSystem
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/switchable/SwitchableLocalFileSystem.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Repository states
  //-------------------------------------

  /**
   * Represents the flags index stating whether mLive is live1
   */
  public static int FLAG_LIVE1 = 0;

  /**
   * Represents the flags index stating that we're in the process of switching.
   */
  public static int FLAG_SWITCHING = 1;

  /**
   * Name of the file that contains the status (live1, switching, etc.) information.
   */
  public static String STATUS_FILE_NAME = "status.dat";

  /**
   * Map from status file path to a Object used to lock that file.
   */
  public static Map sGlobalLockTable = new HashMap();


  //-------------------------------------
  // Property: DataStores
  //-------------------------------------

  /**
   * The two datastores.
   */
  private Object[] mDataStores = null;

  //-------------------------------------
  // Property: DataStoreNames
  //-------------------------------------

  /**
   * DataStore names corresponding with mDataStores.
   */
  private String[] mDataStoreNames = null;

  //-------------------------------------
  // Properties: Live + Staging repos
  //-------------------------------------

  /**
   * The live file system, always backed by the live directory.
   */
  private VirtualFileSystemImpl mLive = null;

  /**
   * The staging file system.
   */
  private VirtualFileSystemImpl mStaging = null;

  /**
   * Status flags;
   */
  private BitSet mStatusFlags = null;

  /**
   * Update version, incremented on each update and on each switch.
   */
  private int mUpdateVersion = 0;

  /**
   * This is cached by getStatusFile(). setDataDirectory() clears it so the path is recomputed.
   */
  File mStatusFile = null;

  /**
   * handleUpdate() notifies listeners in insertion order, and duplicates are kept.
   */
  private List mUpdateListeners = new ArrayList(1);

  /**
   * While true, handleUpdate() and performSwitch() skip the journal backup.
   */
  boolean mJournalBackedUp = false;

  /**
   * createBackgroundDeleteDir() sets this lazily to "backgroundDeletionStore" under the data
   * directory.
   */
  private File mDeletionDirectory = null;

  //-------------------------------------
  // Properties: Names and directories

  //-------------------------------------
  // Property: DataDirectory
  //-------------------------------------

  /**
   * The data directory.
   */
  private File mDataDirectory;

  /**
   * Sets the data directory.
   * @param pDataDirectory the directory.
   */
  public void setDataDirectory(File pDataDirectory) { 
    mDataDirectory = pDataDirectory; 
    // Clearing this forces getStatusFile() to rebuild the path under the new directory.
    mStatusFile = null;
  }


  /**
   * Returns the data directory.
   * @return the directory.
   */
  public File getDataDirectory() { return mDataDirectory; }    
  
  //-------------------------------------
  // Property: TempPrefix
  //-------------------------------------
  private String mTempPrefix = "temp-";

  /**
   * Sets temp prefix. 
   * When switching repositories, this prefix is applied 
   * to the live directory name during the rename.
   *
   * @param pTempPrefix the prefix.
   */
  public void setTempPrefix(String pTempPrefix) { mTempPrefix = pTempPrefix; }


  /**
   * Returns the temp prefix.
   * @return the prefix.
   */
  public String getTempPrefix() { return mTempPrefix; }    

  //-------------------------------------
  // Property: LiveDirectory
  //-------------------------------------

  /**
   * The live directory.
   */
  private File mLiveDirectory;

  /**
   * Sets the live directory.
   * @param pLiveDirectory the directory.
   */
  public void setLiveDirectory(File pLiveDirectory) {
    mLiveDirectory = pLiveDirectory;
  }

  /**
   * Returns the live directory.
   * @return the directory.
   */
  public File getLiveDirectory() { return mLiveDirectory; }    

  //-------------------------------------
  // Property: StagingDirectory
  //-------------------------------------

  /**
   * The staging directory.
   */
  private File mStagingDirectory;

  /**
   * Sets the staging directory.
   * @param pStagingDirectory the directory.
   */
  public void setStagingDirectory(File pStagingDirectory) {
    mStagingDirectory = pStagingDirectory;
  }

  /**
   * Returns the staging directory.
   * @return the directory.
   */
  public File getStagingDirectory() { return mStagingDirectory; }    

  //-------------------------------------
  // Property: Name1
  //-------------------------------------
  private String mName1 = null;

  /**
   * Sets one of the names for the data store.
   * The data store toggles between these names, so they must
   * both be distinct and they must both be used consistently.
   * @param pName1 the data store name.
   */
  public void setName1(String pName1) { mName1 = pName1; }


  /**
   * Returns the first data store name.
   * @return the name.
   */
  public String getName1() { return mName1; }    

  //-------------------------------------
  // Property: Name2
  //-------------------------------------
  private String mName2 = null;

  /**
   * Sets the second name for the data store.
   * The data store toggles between these names, so they must
   * both be distinct and they must both be used consistently.
   * @param pName2 the data store name.
   */
  public void setName2(String pName2) { mName2 = pName2; }


  /**
   * Returns the second data store name.
   * @return the name.
   */
  public String getName2() { return mName2; }   


  //-------------------------------------
    // Property: DeleteInBackground
    //-------------------------------------
    private boolean mDeleteInBackground = false;

    /**
     * Sets the flag where deletion will be performed in a background thread.
     * If this is true, then the deleteAllFiles() call will return with success as soon as it 
     * has renamed the directory, with the deletion performed in a thread
     * @param pDeleteInBackground true=> yes, false=> no.
     */
    public void setDeleteInBackground(boolean pDeleteInBackground) { mDeleteInBackground = pDeleteInBackground; }


    /**
     * Get the flag where deletion will be performed in a background thread.
     * @return true=> yes, false=> no.
     */
    public boolean getDeleteInBackground() { return mDeleteInBackground; }


    //-------------------------------------
    // Property: DeletionThreadPriorityDelta
    //-------------------------------------
    private int mDeletionThreadPriorityDelta = 0;

    /**
     * Sets the priority delta for the Deletion background thread.
     * @param pDeletionThreadPriorityDelta the priority delta + or - from the current Thread.
     */
    public void setDeletionThreadPriorityDelta(int pDeletionThreadPriorityDelta) { mDeletionThreadPriorityDelta = pDeletionThreadPriorityDelta; }


    /**
     * Returns the priority delta for the Deletion background thread.
     * @return the priority delta + or - from the current Thread.
     */
    public int getDeletionThreadPriorityDelta() { return mDeletionThreadPriorityDelta; }

    //-------------------------------------
    // Property: DeletionThreadDelay
    //-------------------------------------
    private long mDeletionThreadDelay = 0;

    /**
     * Sets the delay (in milliseconds) that background thread will sleep before starting deletion.
     * @param pDeletionThreadDelay the delay in milliseconds
     */
    public void setDeletionThreadDelay(long pDeletionThreadDelay) { mDeletionThreadDelay = pDeletionThreadDelay; }


    /**
     * Returns the delay (in milliseconds) that background thread will sleep before starting deletion.
     * @return the delay in milliseconds
     */
    public long getDeletionThreadDelay() { return mDeletionThreadDelay; }

  //-------------------------------------
  // Property: Journaling
  //-------------------------------------
  private boolean mJournaling = false;

  /**
   * Set the flag that indicates whether this VFS enabled journaling.
   * @param pJournaling true/false value.
   */
  public void setJournaling(boolean pJournaling) { mJournaling = pJournaling; }


  /**
   * Get the flag that indicates whether this VFS enabled journaling.
   * @return true/false value.
   */
  public boolean getJournaling() { return mJournaling; }

  //-------------------------------------
  // Property: BackupJournal
  //-------------------------------------
  private boolean mBackupJournal = true;

  /**
   * Set the backupJournal flag.
   * @param pBackupJournal true/false value.
   */
  public void setBackupJournal(boolean pBackupJournal) { mBackupJournal = pBackupJournal; }


  /**
   * Get the backupJournal flag.
   * @return true/false value.
   */
  public boolean getBackupJournal() { return mBackupJournal; }


  //-------------------------------------
  // Property: JournalFileContent
  //-------------------------------------
  private boolean mJournalFileContent = false;

  /**
   * Set the flag that indicates whether this VFS enabled journaling of file content.
   * @param pJournalFileContent true/false value.
   */
  public void setJournalFileContent(boolean pJournalFileContent) { mJournalFileContent = pJournalFileContent; }


  /**
   * Get the flag that indicates whether this VFS enabled journaling of file content.
   * @return true/false value.
   */
  public boolean getJournalFileContent() { return mJournalFileContent; }


  /**
   * If this VirtualFileSystem uses a journal, this returns it.
   * Otherwise, it returns null.
   */
  public Journal getJournal() {
    JournalingFileSystem jfs = getJFS();
    if (jfs != null) {
      return jfs.getJournal();
    }

    return null;
  }


  boolean mPerformGCOnRename = true;
  public void setPerformGCOnRename(boolean pPerformGCOnRename) {
    mPerformGCOnRename = pPerformGCOnRename;
  }


  public boolean isPerformGCOnRename() {
    return mPerformGCOnRename;
  }

  //-------------------------------------
  // Public methods
  //-------------------------------------

  /**
   * In addition to new file systems created from the dirs and names,
   * it also creates a checksum cache on each file system.
   * it creates decorator JournalingFileSystems if indicated by properties.
   */
  public synchronized void initialize() 
    throws SwitchableException 
  {
    if (isLoggingDebug()) {
      logDebug("initialize()");
    }

    // Check simple stuff
    String[] required = { "liveDirectory",
                          "stagingDirectory",
                          "name1",
                          "name2",
                          "dataDirectory",
                          "tempPrefix" };

    // Each listed property is read through its getter and must be non-null.
    for (int i=0; i<required.length; i++) {
      String name = required[i];
      Object value = null;
      try {
        value = BeanUtils.getPropertyValue(this, name);
      } 
      catch (Exception e) {
        throw new SwitchableException(e);
      }
      if (value == null) {
        throw Util.error(ESW_NULL_PROPERTY, name);
      }
    }

    // The directories and the names must both differ. The switch renames each directory onto the
    // other's path, and the flag chooses between the two names.
    if (mLiveDirectory.equals(mStagingDirectory)) {
      throw Util.error(ESW_DUP_DIR);
    }

    if (mName1.equals(mName2)) {
      throw Util.error(ESW_DUP_NAME);
    }

    // Create directories
    mDataDirectory.mkdirs();
    if (! mLiveDirectory.exists()) {
      mLiveDirectory.mkdirs();
    }

    if (! mStagingDirectory.exists()) {
      mStagingDirectory.mkdirs();
    }

    // mkdirs() failures are not checked directly; these existence checks catch them.
    if (! mLiveDirectory.exists()) {
      throw Util.error(ESW_LIVE_MISSING, mLiveDirectory);
    }

    if (! mStagingDirectory.exists()) {
      throw Util.error(ESW_STAGING_MISSING, mStagingDirectory);
    }

    // Now create the status objects (e.g. read status file.)
    try {
      // readStatus() returns false when the status file is missing or empty. That case starts
      // fresh from the default status.
      boolean ok = readStatus();
      if (! ok) {
        resetStatus();
      }
    }
    catch (IOException ioe) {
      throw Util.error(ESW_READ_INIT, getStatusFile(), ioe);
    }
    catch (ClassNotFoundException nfe) {
      throw Util.error(ESW_READ_INIT, getStatusFile(), nfe);
    }

    // A set switching flag means an earlier performSwitch() stopped partway through the renames.
    // Startup fails rather than guess which directory holds which store.
    if (mStatusFlags.get(FLAG_SWITCHING)) {
      throw Util.error(ESW_INIT_SWITCHING);
    }
    
    // Finally, set up the impls
    createFileSystems();

    if (isLoggingDebug()) {
      StringBuffer b = new StringBuffer();
      b.append("initialize()");
      b.append(" name1=").append(mName1);
      b.append(" name2=").append(mName2);
      b.append(" live => ").append(getLiveDataStoreName());
      logDebug(b.toString());
    }

    if (mDeleteInBackground) {
        checkBackgroundDelete();
    }

  }

  /**
   * Shuts down, closing the journaling file system if there is one.
   */
  public synchronized void shutdown() 
    throws SwitchableException 
  {
    if (isLoggingDebug()) {
      logDebug("shutdown()");
    }

    JournalingFileSystem jfs = getJFS();
    if (jfs != null) {
      try {
        jfs.close();
      } 
      catch (JournalException je) {
        throw new SwitchableException(je);
      }
    }
  }

  /**
   * Resets the status and reinitializes the instance.
   */
  public synchronized void reset() 
    throws SwitchableException 
  {
    resetStatus();
    // resetStatus() makes name1 live again, whatever the directories hold, before reinitializing.
    initialize();
  }

  /**
   * Creates resources needed for this repository to operate.
   */
  public void doStartService ()
    throws ServiceException 
  {
    try {
      initialize();
    } 
    catch (SwitchableException swe) {
      if (isLoggingError()) {
        logError(swe);
      }
      throw new ServiceException(swe);
    }
  }
  
  /**
   * Closes under-the-hood switchable connections.
   */
  public void doStopService ()
    throws ServiceException 
  {
    try {
      shutdown();
    } catch (SwitchableException swe) {
      if (isLoggingError()) {
        logError(swe);
      }
      throw new ServiceException(swe);
    }
  }

  //-------------------------------------
  // VirtualFileSystem methods
  //-------------------------------------
  public VirtualFileSystemDescriptor getDescriptor() {
    // Reads are served only from live. Staging contents become visible only after a switch.
    return mLive.getDescriptor();
  }

  public VirtualFile getFile(String pPath) {
    return mLive.getFile(pPath);
  }

  public VirtualFile getFile(VirtualPath pPath) {
    return mLive.getFile(pPath);
  }

  public String separator() {
    return mLive.separator();
  }

  //-------------------------------------
  // VirtualFileSystem methods
  //-------------------------------------
  public String getVFSName() {
    return getAbsoluteName();
  }

  //---------------------------------------
  // SwitchableVFS methods
  //---------------------------------------

  /**
   * Return the names of the two data stores used by this instance.
   */
  public String[] getDataStoreNames() {
    // The order is always name1, name2, whichever one is live. The array is built on the first
    // call, so later name changes are not reflected.
    if (mDataStoreNames == null) {
      mDataStoreNames = new String[2];
      mDataStoreNames[0] = mName1;
      mDataStoreNames[1] = mName2;
    }
    return mDataStoreNames;
  }

  /**
   * Return the two file systems used by this instance.
   */
  public Object[] getDataStores() {
    if (mDataStores == null) {
      mDataStores = new Object[2];
      mDataStores[0] = mLive;
      mDataStores[1] = mStaging;
    }
    return mDataStores;
  }

  /**
   * Returns the name of the data store that is live.
   */
  public String getLiveDataStoreName() {
    // FLAG_LIVE1 set means the store named name1 is the one in the live directory.
    if (mStatusFlags.get(FLAG_LIVE1)) {
      return mName1;
    }
    return mName2;
  }

  /**
   * Returns the handle to the datastore that is live.
   */
  public Object getLiveDataStore() {
    return mLive;
  }

  public String getStagingDataStoreName() {
    if (mStatusFlags.get(FLAG_LIVE1)) {
      return mName2;
    } else {
      return mName1;
    }
  }

  public Object getStagingDataStore() {
    return mStaging;
  }


  public void prepareSwitch() 
      throws SwitchableException
  {
    if (isLoggingDebug()) {
      logDebug("prepareSwitch()");
    }

    // Save the checksum caches so that they'll be in sync with the file system.
    if (getChecksumCacheEnabled()) {
      getChecksumCacheOne().save();
      getChecksumCacheTwo().save();
    }

    if (getOwnerCacheEnabled()) {
        getOwnerCacheOne().cleanupSave();
        getOwnerCacheTwo().cleanupSave();
    }
  }

  public void revertPrepareSwitch() 
    throws SwitchableException
  {
    if (isLoggingDebug()) {
      logDebug("revertPrepareSwitch()");
    }

    // Nothing to revert here.
  }

  public synchronized void performSwitch() 
    throws SwitchableException
  {
    if (isLoggingDebug()) {
      logDebug("performSwitch()");
    }

    // The journal is copied to "journalBackup" before the switch changes anything.
    if (mJournaling && (!mJournalBackedUp)) {
      try {
        backupJournal();
      }
      catch (IOException exc) {
        throw new SwitchableException(exc);
      }
    }

    // The switching flag is written to disk before any directory is renamed. If the process dies
    // between the three renames, the flag stays set and initialize() refuses to start, instead of
    // running with live and staging half swapped.
    mStatusFlags.set(FLAG_SWITCHING);
    writeStatus();

    // Set up directory for temporary renaming
    File liveParent = mLiveDirectory.getParentFile();

    File temp = new File(liveParent, mTempPrefix + mLiveDirectory.getName());
    String livePath = mLiveDirectory.getAbsolutePath();
    String stagingPath = mStagingDirectory.getAbsolutePath();
    String tempPath = temp.getAbsolutePath();

    if (isLoggingDebug()) {
      logDebug("about to perform directory rename, live=" + livePath 
               + ", staging=" + stagingPath
               + ", temp=" + tempPath);
    }

    // Two directories cannot trade names in one step, so the swap goes through a sibling temporary
    // directory. With live "/d/live", staging "/d/stage" and prefix "temp-", live becomes
    // "/d/temp-live", staging becomes "/d/live", and then "/d/temp-live" becomes "/d/stage". Each
    // rename needs its target name to be free, which fixes this order.
    renameTo(new File(livePath), new File(tempPath));
    if (isLoggingDebug()) {
      logDebug("performed live->temp rename");
    }

    renameTo(new File(stagingPath), new File(livePath));
    if (isLoggingDebug()) {
      logDebug("performed staging->live rename");
    }

    renameTo(new File(tempPath), new File(stagingPath));
    if (isLoggingDebug()) {
      logDebug("performed temp->staging rename");
    }

    // mLiveDirectory and mStagingDirectory keep their paths and only their contents moved.
    // Flipping FLAG_LIVE1 keeps the store names and both cache pairs attached to the contents they
    // describe. createFileSystems() must run after the flip, because it assigns the caches by the
    // new flag value.
    toggle(FLAG_LIVE1);
    createFileSystems();

    if (isLoggingDebug()) {
      logDebug("created new file systems");
    }

    // The version is bumped and the cleared flag is written only after the new file systems exist.
    // A failure above therefore leaves FLAG_SWITCHING set on disk.
    mStatusFlags.clear(FLAG_SWITCHING);
    mUpdateVersion++;
    writeStatus();
  }

  protected void backupJournal()
    throws IOException
  {
    // The backup fully replaces any earlier one. "journalBackup" is deleted before the current
    // journal directory is copied over.
    String journalName = mDataDirectory.getAbsolutePath() + File.separatorChar + "journal";
    String backupName = mDataDirectory.getAbsolutePath() + File.separatorChar + "journalBackup";
    FileUtils.deleteDir(backupName);
    FileUtils.copyDir(journalName,backupName);
  }

  /**
   * Listeners are told first. Then the journal is backed up, cleared and reopened so it starts
   * empty. Last, the version is bumped and persisted. Checked failures surface as
   * JournalRuntimeException because this method declares none.
   */
  public synchronized void handleUpdate() {
    // Notify listeners
    VFSUpdateEvent event = new VFSUpdateEvent(this);

    for (Iterator i = mUpdateListeners.iterator(); i.hasNext(); ) {
      VFSUpdateEventListener listener = (VFSUpdateEventListener) i.next();
      listener.handleUpdate(event);
    }

    if (mJournaling && (!mJournalBackedUp)) {
      try {
        backupJournal();
      }
      catch (IOException exc) {
        throw new JournalRuntimeException(exc);
      }
    }

    // Reopen journal
    Journal journal = getJournal();
    if (journal != null) {
      try {
        journal.clear();
        journal.open();
        mJournalBackedUp = false;
      } 
      catch (JournalException je) {
        throw new JournalRuntimeException(je);
      }
    }

    // Increment version counter
    mUpdateVersion++;

    // Write out the status
    try {
      writeStatus();
    } catch (SwitchableException exc) {
      throw new JournalRuntimeException(exc);
    }
  }


  /** 
   * Configures an array of VFSUpdateEventListeners to listen for handleUpdate
   * events
   */
  public synchronized void setUpdateListeners(VFSUpdateEventListener[] pListeners) {
    // A null array is ignored. Listeners are added to those already registered rather than
    // replacing them.
    for (int i=0; pListeners != null && i<pListeners.length; i++) {
      mUpdateListeners.add(pListeners[i]);
    }
  }


  /** 
   * Adds a VFSUpdateEventListener to listen for handleUpdate
   * events
   */
  public synchronized void addUpdateListener(VFSUpdateEventListener pListener) {
    mUpdateListeners.add(pListener);
  }

  /** 
   * Removes a VFSUpdateEventListener
   */
  public synchronized void removeUpdateListener(VFSUpdateEventListener pListener) {
    mUpdateListeners.remove(pListener);
  }

  /** 
   * Returns array of VFSUpdateEventListeners
   */
  public synchronized VFSUpdateEventListener[] getUpdateListeners() {
    VFSUpdateEventListener[] answer = new VFSUpdateEventListener[mUpdateListeners.size()];
    return (VFSUpdateEventListener[]) mUpdateListeners.toArray(answer);
  }

  //-------------------------------------
  // Private methods
  //-------------------------------------

  private JournalingFileSystem getJFS() {
    JournalingFileSystem jfs = null;

    // Only staging can be journaled. Null means journaling is off or the file systems have not
    // been created yet.
    if (mStaging instanceof JournalingFileSystem) {
      jfs = (JournalingFileSystem) mStaging;
    }
 
    return jfs;
  }

  File getStatusFile() {
    if (mStatusFile == null) {
      mStatusFile = new File(getDataDirectory(), STATUS_FILE_NAME);
    }
    return mStatusFile;
  }

  /**
   * Attempts to read state into the instance.
   * @return true if the status was read from the status file.
   */
  private boolean readStatus() 
      throws IOException, ClassNotFoundException 
  {
    if (isLoggingDebug()) {
      logDebug("readStatus()");
    }
    
    File baseFile = getStatusFile();
    String absoluteName = baseFile.getAbsolutePath();

    Object globalLock = null;

    // Lock objects are keyed by absolute path, so every instance pointing at the same data
    // directory shares one. Entries are never removed.
    synchronized(sGlobalLockTable) {
      globalLock = sGlobalLockTable.get(absoluteName);
      if (globalLock == null) {
        globalLock = new Object();
        sGlobalLockTable.put(absoluteName, globalLock);
      }
    }

    boolean answer = false;

    // The in-process monitor is needed as well as the FileLock. File locks are held per JVM, so
    // two instances in one JVM sharing a status file would otherwise get
    // OverlappingFileLockException from channel.lock() instead of waiting. The FileLock guards
    // against other processes.
    synchronized(globalLock) {
      if (! baseFile.exists()) {
        // A missing file is not an error; the caller resets the status instead.
        return false;
      }

      InputStream in = null;
      FileLock lock = null;
      FileChannel channel = null;

      try {
        RandomAccessFile file = new RandomAccessFile(baseFile, "rw");
        channel = file.getChannel();
        lock = channel.lock();

        // The file holds a serialized BitSet followed by a serialized Integer version, and at most
        // 5000 bytes are read. An existing but empty file returns false, so initialize() falls
        // back to the default status.
        byte[] data = new byte[5000];
        ByteBuffer bytebuf = ByteBuffer.allocate(5000);
        int size = channel.read(bytebuf);
        if (size <= 0)
          return false;

        bytebuf.flip();
        bytebuf.get(data, 0, size);

        in = new ByteArrayInputStream(data, 0, size);
        ObjectInputStream objectIn = new ObjectInputStream(in);
        mStatusFlags = (BitSet) objectIn.readObject();
        mUpdateVersion = ((Integer) objectIn.readObject()).intValue();
        objectIn.close();

        in = null;
        answer = true;
      }
      finally {
        try {
          if (lock != null) {
            lock.release();
          }
          if (in != null) {
            in.close();
          }
          if (channel != null)
            channel.close();
        } 
        catch (IOException exc) {
          if (isLoggingError()) {
            logError(exc);
          }
        }
      }
    }
    return answer;
  }

  private void writeStatus() 
      throws SwitchableException
  {
    if (isLoggingDebug()) {
      logDebug("writeStatus(), sts=" + mStatusFlags);
    }

    File baseFile = getStatusFile();
    String absoluteName = baseFile.getAbsolutePath();

    Object globalLock = null;

    synchronized(sGlobalLockTable) {
      globalLock = sGlobalLockTable.get(absoluteName);
      if (globalLock == null) {
        globalLock = new Object();
        sGlobalLockTable.put(absoluteName, globalLock);
      }
    }

    // This uses the same two-level locking as readStatus(): the shared monitor for threads in this
    // JVM and the FileLock for other processes.
    synchronized(globalLock) {
      ByteArrayOutputStream out = null;
      FileLock lock = null;
      FileChannel channel = null;

      try {
        try {
          RandomAccessFile file = new RandomAccessFile(baseFile, "rw");
          channel = file.getChannel();
          lock = channel.lock();

          // The whole record is serialized in memory first, so the file is written with a single
          // channel write while the lock is held.
          out = new ByteArrayOutputStream();
          ObjectOutputStream objectOut = new ObjectOutputStream(out);
          objectOut.writeObject(mStatusFlags);
          objectOut.writeObject(new Integer(mUpdateVersion));

          byte[] data = out.toByteArray();
          ByteBuffer bytebuf = ByteBuffer.allocate(data.length);
          bytebuf.put(data);
          bytebuf.flip();
          channel.write(bytebuf);
          objectOut.close();

          out = null;
        } finally {
          if (lock != null) {
            lock.release();
          }
          if (out != null) {
            out.close();
          }
          if (channel != null)
            channel.close();
        }
      }
      catch (IOException ioe) {
        throw Util.error(ESW_WRITE_STATUS, getStatusFile(), ioe);
      }
    }
  }

  private synchronized void resetStatus() 
    throws SwitchableException 
  {
    if (isLoggingDebug()) {
      logDebug("resetStatus()");
    }

    // The defaults are: name1 is live, no switch is in progress, and the version is 0.
    mStatusFlags = new BitSet(2);
    mStatusFlags.set(FLAG_LIVE1);
    mStatusFlags.clear(FLAG_SWITCHING);
    mUpdateVersion = 0;

    File sts = getStatusFile();
    // The old file is deleted so the rewrite starts from an empty file rather than over earlier
    // contents.
    sts.delete();

    writeStatus();
  }

  /**
   * This flips one status bit in memory only; the caller must persist it.
   */
  private void toggle(int pFlag) {
    if (mStatusFlags.get(pFlag)) {
      mStatusFlags.clear(pFlag);
    }
    else {
      mStatusFlags.set(pFlag);
    }
  }

  private void renameTo(File pSrc, File pDest) throws SwitchableException {

    if (isLoggingDebug()) {
      logDebug("test deleting renameTo target '" + pDest + "'");
    }

    // File.delete() removes only a file or an empty directory. An empty leftover target is cleared
    // here. A non-empty one stays in place, and the rename below then fails. The return value is
    // only logged.
    boolean deleteSuccess = pDest.delete();

    if (isLoggingDebug()) {
      logDebug("success of test delete: " + deleteSuccess);
    }

    if (! pSrc.renameTo(pDest)) {
      throw Util.error(ESW_RENAME_FAILED, pSrc, pDest);
    }

    if (isPerformGCOnRename()) {
      if (isLoggingDebug()) {
          logDebug("forcing System.gc() to make File.renameTo() work due to JDK bug");
      }
      System.gc();
    }

    if (isLoggingDebug()) {
      logDebug("renamed '" + pSrc + "' to '" + pDest + "'");
    }

    // A true result from renameTo() is not taken as proof; the source path must also be gone.
    // Otherwise the switch stops here with the switching flag still set.
    if (pSrc.exists()) {
      throw Util.error(ESW_STILL_EXISTS, pSrc, pDest);
    }

    if (isLoggingDebug()) {
      logDebug("exiting renameTo()");
    }

  }

  private void createFileSystems() 
    throws SwitchableException 
  {
    // The journaling wrapper around the old staging VFS is closed before it is replaced. Its
    // journal is then not still open when a new wrapper opens the same journal directory below.
    if (mStaging instanceof JournalingFileSystem) {
      JournalingFileSystem jfs = (JournalingFileSystem) mStaging;
      try {
        jfs.close();
      } catch (JournalException je) {
        throw new SwitchableException(je);
      }
    }

    mLive = new LocalFileSystem(mLiveDirectory);
    mLive.setLogger(this);

    mStaging = new LocalFileSystem(mStagingDirectory);
    mStaging.setLogger(this);

    // Set the checksum caches
    if (getChecksumCacheEnabled()) {
        // Cache one always belongs to name1 and cache two to name2. FLAG_LIVE1 decides which VFS
        // receives each one, so a cache follows its contents across switches.
        boolean oneLive = mStatusFlags.get(FLAG_LIVE1);
        if (oneLive) {
            mLive.setChecksumCache(getChecksumCacheOne());
            mStaging.setChecksumCache(getChecksumCacheTwo());
        }
        else {
            mLive.setChecksumCache(getChecksumCacheTwo());
            mStaging.setChecksumCache(getChecksumCacheOne());
        }
    }

    if (getOwnerCacheEnabled()) {
        boolean oneLive = mStatusFlags.get(FLAG_LIVE1);
        if (oneLive) {
            mLive.setOwnerCache(getOwnerCacheOne());
            mStaging.setOwnerCache(getOwnerCacheTwo());
        }
        else {
            mLive.setOwnerCache(getOwnerCacheTwo());
            mStaging.setOwnerCache(getOwnerCacheOne());
        }
    }

    // A missing staging directory is filled with a copy of live. This happens before the
    // journaling wrapper is added, so the copy is not journaled.
    if (! mStagingDirectory.exists()) {
        try {
            populateStaging();
        } catch (IOException ioe) {
            throw Util.error(ESW_INIT_FS, ioe);
        }
    }

    // If the journal flag is on, wrap a JournalingFileSystem around
    // the staging VFS
    if (mJournaling) {
      // Only staging is ever wrapped, which is why getJFS() and getJournal() look at mStaging
      // alone. The journal lives in "journal" under the data directory, the same directory
      // backupJournal() copies.
      JournalingFileSystem jfs;
      try {
        // Create the journalingfilesystem to wrap around the staging file system
        File journalDir = new File(mDataDirectory, "journal");
        jfs = new JournalingFileSystem(mStaging, journalDir);
        mStaging = jfs;
        mStaging.setLogger(this);
        jfs.setJournalFileContent(mJournalFileContent);
        jfs.open();
      } catch (JournalException je) {
        throw Util.error(ESW_INIT_FS, je);
      }
    }

    // Set VFS Names
    mLive.setVFSName(getVFSName());
    mStaging.setVFSName(getVFSName());

    // Rebuilt on the next getDataStores() call so it holds the current file systems.
    mDataStores = null;
  }

  /**
   * Populate the staging file system from the live one.
   * This is used when the staging directory doesn't exist while
   * the file systems are being created.
   */
  public void populateStaging() throws IOException {
    // An empty VirtualPath addresses the root, so the whole live tree is copied.
    VirtualPath rootPath = new VirtualPath(new String[0],0,0);
    VirtualFile src = mLive.getFile(rootPath);
    VirtualFile dest = mStaging.getFile(rootPath);
    VirtualFileUtils.copyDirectory(src, dest);
  }


  /**
   * Copies the contents of the Live FileSystem to the Staging FileSystem.
   * All files in the staging file system that don't exist in the live file
   * system are deleted.  
   * @see atg.vfs.VirtualFileUtils.syncVFS()
   */
  public void copyLiveToStaging(boolean pChecksumVerify,
                                boolean pPreserveTimestamps) 
    throws SwitchableException 
  {        

    if (isLoggingDebug()) {
        logDebug("copyLiveToStaging start, time="+System.currentTimeMillis()+
                 ", checksum verify = "+pChecksumVerify+
                 ", preserve timestamps = "+pPreserveTimestamps);
    }
    String operationName = getAbsoluteName()+"-copyLiveToStaging";
    try
    {
      // With journaling on, mStaging is the journaling wrapper here, so changes made by the sync
      // go through it.
      VirtualFileUtils.syncVFS(mLive, mStaging, getNumThreadsForLargeOps(), 
                               pChecksumVerify, pPreserveTimestamps, 
                               operationName, this);
    }
    catch (VirtualFileSystemException exc)
    {
      throw new SwitchableException(exc);
    }
    if (isLoggingDebug()) {
        logDebug("copyLiveToStaging end, time="+System.currentTimeMillis());
    }
  }


  /**
   * This closes the journal if the service was never stopped.
   */
  protected void finalize() throws Throwable {
    shutdown();
  }

  //-------------------------------------
  // Destructive methods
  // These apply only to the staging file system, NOT both live and staging.
  //-------------------------------------

  public boolean deleteAllBeforeDate(long pEpochSeconds) {
    // Delegating to staging because that's where all write methods are applied.
    return mStaging.deleteAllBeforeDate(pEpochSeconds);
  }

  public boolean deleteAllFiles() {
    if (isLoggingDebug()) {
      logDebug("entering deleteAllFiles()");
    }

    // The rename path is taken only when staging has no owner cache. The walking delete below
    // passes that owner cache to every deletion.
    if (mDeleteInBackground && (mStaging.getOwnerCache() == null)) {
        // Do a quick move (rename) of the directory, and then spawn a thread
        if (isLoggingDebug()) {
            logDebug("deleting dir in background: " + mStagingDirectory.getAbsolutePath());
        }
        try {
            // Rename, recreate and rebuild run under the instance lock. No other synchronized
            // method can then run between the move and the rebuild.
            synchronized (this) {
                // Delete the staging directory in the background
                deleteDirInBackground(mStagingDirectory);

                // Now recreate the file systems
                createFileSystems();
            }
            return true;
        } catch (SwitchableException exc) {
            if (isLoggingError()) {
                logError(Util.error(ESW_RENAME_FAILED, mStaging, "deletion dir", exc));
            }
            return false; // failure
        }
    } else {
        // Walk the directory, deleting each file individually
        if (isLoggingDebug()) {
            logDebug("doing walking delete of dir " + mStagingDirectory.getAbsolutePath());
        }
        VirtualFile root = mStaging.getFile(mStaging.separator());

        if (root.isDirectory()) {
          boolean success = true;
          String[] children = root.list();
          // Deletion continues past a failed child, and the result is false if any child failed.
          for (int i=0; i<children.length; i++) {
            success &= VirtualFileUtils.deleteAll(root.getChild(children[i]), mStaging.getOwnerCache());
          }
          return success;
        }
    }
    // This is reached only when the staging root is not a directory.
    return false; // failed
  }
    

    private synchronized void createBackgroundDeleteDir() {
        // The store is recreated if it was removed after being set.
        if ((mDeletionDirectory == null) || (!mDeletionDirectory.exists())) {
            mDeletionDirectory = new File(mDataDirectory, 
                                         "backgroundDeletionStore");
            mDeletionDirectory.mkdirs();
        }
    }

    /**
     * A thread is started only if the deletion store holds something. initialize() also calls
     * this, so directories moved there before a restart still get deleted.
     */
    private synchronized void checkBackgroundDelete() {
        createBackgroundDeleteDir();
        String[] files = mDeletionDirectory.list();
        if ((files != null) && (files.length > 0)) {
            VirtualFileUtils.deleteDirInBackgroundThread(getDeletionThreadDelay(),
                                                         getDeletionThreadPriorityDelta(),
                                                         this,
                                                         getAbsoluteName(),
                                                         mDeletionDirectory);
        }
    }


  /** 
   * This method will delete the files in the directory pDir, but will do it in a
   * background thread. 
   *
   * 1) make mDeletionDirectory if it doesn't exist.
   * 2) Move pDir to mDeletionDirectory with a new name (to avoid conflicts)
   * 3) create new copy of pDir directory (so that writes can continue)
   * 4) start deleting the contents of mDeletionDirectory in a background thread
   *
   */
    private synchronized void deleteDirInBackground(File pDir) 
        throws SwitchableException
    {
        if (isLoggingDebug()) {
            logDebug("entering deleteDirInBackground() for dir " + pDir.getAbsolutePath());
        }

        createBackgroundDeleteDir();

        // The first free name is used: "todelete", then "todelete2", "todelete3" and so on.
        // Because i is raised before its first use, "todelete1" never occurs.
        String baseDirName = "todelete";
        File newDir = new File(mDeletionDirectory, baseDirName);
        int i = 1;
        while (newDir.exists()) {
            i++;
            newDir = new File(mDeletionDirectory, baseDirName + i);
        }

        // Rename the directory (should be able to do this)
        renameTo(pDir, newDir);

        // Recreate the directory so that we can continue to write to it, etc.
        if (isLoggingDebug()) {
            logDebug("recreating dir " + pDir.getAbsolutePath());
        }
        // The path is recreated empty at once, so writes can continue while the background thread
        // removes the old contents.
        pDir.mkdirs();

        checkBackgroundDelete();
        
        if (isLoggingDebug()) {
            logDebug("exiting deleteDirInBackground() for dir " + pDir.getAbsolutePath());
        }
    }    

  
  /**
   * Deletes old, empty folders from the staging file system.
   */
  public void deleteOldEmptyFolders (long pPurgeDate, ApplicationLogging pLogger){
      VirtualFileSystem staging = mStaging;
      
      if (staging != null){
          // pPurgeDate is used as an age in milliseconds, and the cutoff is now minus that value.
          // For example, 86400000 targets empty folders older than one day.
          VirtualFileUtils.deleteOldEmptyFolders(staging, System.currentTimeMillis()-pPurgeDate, null, pLogger);
      }
  }



  //-------------------------------------
  // Property: NumThreadsForLargeOps
  //-------------------------------------
  private int mNumThreadsForLargeOps = 3;

  /**
   * Set the number of Threads to start for large operations.
   * @param pNumThreadsForLargeOps the number of threads.
   */
  public void setNumThreadsForLargeOps(int pNumThreadsForLargeOps)
  {
    mNumThreadsForLargeOps = pNumThreadsForLargeOps;
  }


  /**
   * Get the number of Threads to start for large operations.
   * @return the number of threads.
   */
  public int getNumThreadsForLargeOps()
  {
    return mNumThreadsForLargeOps;
  }


  //-------------------------------------
  // Properties for Checksum caches
  //-------------------------------------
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

  private String mChecksumCacheSeparatorString = ":";

  /**
   * Set the checksum separator string used to separate fields.
   * @param pChecksumCacheSeparatorString the separator String.
   */
  public void setChecksumCacheSeparatorString(String pChecksumCacheSeparatorString)
  {
    mChecksumCacheSeparatorString = pChecksumCacheSeparatorString;
  }


  /**
   * Return the checksum separator string used to separate fields.
   * @return the separator String.
   */
  public String getChecksumCacheSeparatorString()
  {
    return mChecksumCacheSeparatorString;
  }


  private int mChecksumCacheChangeThreshold = 1000;

  /**
   * Set the checksum cache change threshold, the number of new file entries in the
   * cache before a save occurs.
   * @param pChecksumCacheChangeThreshold the threshold (number of new file entries).
   */
  public void setChecksumCacheChangeThreshold(int pChecksumCacheChangeThreshold)
  {
    mChecksumCacheChangeThreshold = pChecksumCacheChangeThreshold;
  }


  /**
   * Get the checksum cache change threshold, the number of new file entries in the
   * cache before a save occurs.
   * @return the threshold (number of new file entries).
   */
  public int getChecksumCacheChangeThreshold()
  {
    return mChecksumCacheChangeThreshold;
  }

  private int mChecksumCacheStaleChangeThreshold = 30;

  public void setChecksumCacheStaleChangeThreshold(int pChecksumCacheStaleChangeThreshold)
  {
    mChecksumCacheStaleChangeThreshold = pChecksumCacheStaleChangeThreshold;
  }


  public int getChecksumCacheStaleChangeThreshold()
  {
    return mChecksumCacheStaleChangeThreshold;
  }

  private ChecksumCache mChecksumCacheOne = null;
  private ChecksumCache mChecksumCacheTwo = null;

  /**
   * This returns null while caching is disabled. The cache is built on the first call, so later
   * changes to the threshold, separator or encoding do not reach it. It is backed by
   * "checksum-cache-one.txt" in the data directory.
   */
  public ChecksumCache getChecksumCacheOne() {
    if (! getChecksumCacheEnabled()) {
      return null;
    }
    if (mChecksumCacheOne != null) {
      return mChecksumCacheOne;
    }

    File dataFile = new File(getDataDirectory(), "checksum-cache-one.txt");
    mChecksumCacheOne = new ChecksumCache(dataFile,
                                          this,
                                          getChecksumCacheChangeThreshold(),
                                          getChecksumCacheStaleChangeThreshold(),
                                          getChecksumCacheSeparatorString(),
                                          getChecksumCacheEncoding());

    return mChecksumCacheOne;
  }

  public ChecksumCache getChecksumCacheTwo() {
    if (! getChecksumCacheEnabled()) {
      return null;
    }
    if (mChecksumCacheTwo != null) {
      return mChecksumCacheTwo;
    }

    File dataFile = new File(getDataDirectory(), "checksum-cache-two.txt");
    mChecksumCacheTwo = new ChecksumCache(dataFile, 
                                          this, 
                                          getChecksumCacheChangeThreshold(),
                                          getChecksumCacheStaleChangeThreshold(),
                                          getChecksumCacheSeparatorString(),
                                          getChecksumCacheEncoding());
    return mChecksumCacheTwo;
  }


  //-------------------------------------
  // Properties for OwnerCache
  //-------------------------------------
  private boolean mOwnerCacheEnabled = false;

  public void setOwnerCacheEnabled(boolean pOwnerCacheEnabled) {
    mOwnerCacheEnabled = pOwnerCacheEnabled;
  }

  public boolean getOwnerCacheEnabled() {
    return mOwnerCacheEnabled;
  }


  //-------------------------------------
  // Property: OwnerCacheOne
  //-------------------------------------
  private OwnerCache mOwnerCacheOne = null;

  private OwnerCache mOwnerCacheTwo = null;


  public void setOwnerCacheOne(OwnerCache pOwnerCache) {
      mOwnerCacheOne = pOwnerCache;
  }
  
  public void setOwnerCacheTwo(OwnerCache pOwnerCache) {
    mOwnerCacheTwo = pOwnerCache;
  }


  public OwnerCache getOwnerCacheOne () {
    if (!getOwnerCacheEnabled()){
        return null;
    }
    
    // A cache set through setOwnerCacheOne() is used as is; one is built only when none was set.
    if (mOwnerCacheOne == null){
      File dataFile = new File(getDataDirectory(), "owner-cache-one.txt");
      mOwnerCacheOne = new OwnerCache(dataFile, 
                                      this,
                                      getScheduler(),
                                      getOwnerCacheCleanupSchedule(),
                                      getOwnerCacheSeparator(),
                                      getOwnerCacheEncoding());
    }
    return mOwnerCacheOne;
    }
  
  public OwnerCache getOwnerCacheTwo () {
    if (!getOwnerCacheEnabled()){
        return null;
    }
    
    if (mOwnerCacheTwo == null){
      File dataFile = new File(getDataDirectory(), "owner-cache-two.txt");
      mOwnerCacheTwo = new OwnerCache(dataFile, 
                                      this,
                                      getScheduler(),
                                      getOwnerCacheCleanupSchedule(),
                                      getOwnerCacheSeparator(),
                                      getOwnerCacheEncoding());
    }
    return mOwnerCacheTwo;
  }
  
  

  private String mOwnerCacheSeparator = null;

  /**
   * Sets the separator used to separate fields in the OwnerCache persistence file.
   * @param pOwnerCacheSeparator
   */
  public void setOwnerCacheSeparator(String pOwnerCacheSeparator) {
    mOwnerCacheSeparator = pOwnerCacheSeparator;
  }

  /**
   * Returns the separator used to separate fields in the OwnerCache persistence file.
   * @return the separator
   */
  public String getOwnerCacheSeparator() {
    return mOwnerCacheSeparator;
  }

  private String mOwnerCacheEncoding = null;

  /**
   * Sets the character-type encoding of the OwnerCache persistence file.
   * @param pOwnerCacheEncoding
   */
  public void setOwnerCacheEncoding(String pOwnerCacheEncoding) {
    mOwnerCacheEncoding = pOwnerCacheEncoding;
  }


  /**
   * Returns the character-type encoding of the OwnerCache persistence file.
   * @return the encoding
   */
  public String getOwnerCacheEncoding() {
    return mOwnerCacheEncoding;
  }

  /** The scheduler passed to the owner caches */
  private Scheduler mScheduler = null;

  /**
   * Sets the service used for periodic work (like flushing an OwnerCache).
   * @param pScheduler
   */
  public void setScheduler(Scheduler pScheduler) {
    mScheduler = pScheduler;
  }

  /**
   * Gets the service used for periodic work (like flushing an OwnerCache).
   * @return the Scheduler
   */
  public Scheduler getScheduler() {
    return mScheduler;
  }

  /** The schedule to use for cleanup */
  private Schedule mOwnerCacheCleanupSchedule = null;

  /**
   * Sets the Schedule used to trigger cleanup of the OwnerCache.
   * @param pOwnerCacheCleanupSchedule the Schedule.
   */
  public void setOwnerCacheCleanupSchedule(Schedule pOwnerCacheCleanupSchedule) {
    mOwnerCacheCleanupSchedule = pOwnerCacheCleanupSchedule;
  }

  /**
   * Returns the Schedule used to trigger cleanup of the OwnerCache.
   * @return the Schedule
   */
  public Schedule getOwnerCacheCleanupSchedule() {
    return mOwnerCacheCleanupSchedule;
  }

}
