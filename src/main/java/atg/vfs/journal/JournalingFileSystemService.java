/*
 * Runs as a Nucleus service that, on start, validates its configured virtual file system and
 * journal directory, creates the directory if needed, applies any owner-cache settings and opens a
 * JournalingFileSystem around the configured system. Its file-system methods then forward to that
 * journaling system, so they work only after a successful start. handleUpdate tells each update
 * listener about a deploy and then, by default, empties and reopens the journal. Owner-cache
 * properties are kept locally and also passed to the configured file system when it supports them.
 */
package atg.vfs.journal;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;
import atg.vfs.DeployableVirtualFileSystem;
import atg.vfs.VFSUpdateEvent;
import atg.vfs.VFSUpdateEventListener;
import atg.vfs.VFSUpdateException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualPath;
import atg.vfs.owner.OwnerCache;
import atg.vfs.owner.OwnerCacheConfigurableFileSystem;
import atg.vfs.owner.OwnerCacheFileSystem;

import java.io.File;

public class JournalingFileSystemService 
        extends GenericService 
        implements VirtualFileSystem, DeployableVirtualFileSystem, OwnerCacheFileSystem {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/journal/JournalingFileSystemService.java#2 $$Change: 651448 $";

    /**
     * Called in array order by handleUpdate; null means no listeners.
     */
    VFSUpdateEventListener[] mUpdateListeners;
    public void setUpdateListeners(VFSUpdateEventListener [] pUpdateListeners) { mUpdateListeners = pUpdateListeners; }
    public VFSUpdateEventListener[] getUpdateListeners() { return mUpdateListeners; }

    File mJournalDirectory;
    public void setJournalDirectory(File pJournalDirectory) { mJournalDirectory = pJournalDirectory; }
    public File getJournalDirectory() { return mJournalDirectory; }

    VirtualFileSystem mVirtualFileSystem;
    public void setVirtualFileSystem(VirtualFileSystem pVirtualFileSystem) { mVirtualFileSystem = pVirtualFileSystem; }
    public VirtualFileSystem getVirtualFileSystem() { return mVirtualFileSystem; }

    /**
     * True by default, so every handleUpdate empties the journal once all listeners have returned.
     */
    boolean mClearJournalOnUpdate = true;
    public void setClearJournalOnUpdate(boolean pClearJournalOnUpdate) { mClearJournalOnUpdate = pClearJournalOnUpdate; }
    public boolean isClearJournalOnUpdate() { return mClearJournalOnUpdate; }
    
    /**
     * Copied into the journaling file system only at start, before its journal is opened, so a
     * later change does not reach the running journal.
     */
    boolean mJournalFileContent;
    public void setJournalFileContent(boolean pJournalFileContent) { mJournalFileContent = pJournalFileContent; }
    public boolean isJournalFileContent() { return mJournalFileContent; }

    /**
     * Set only when start succeeds; every forwarding method dereferences it, so a call before then
     * throws NullPointerException.
     */
    JournalingFileSystem mJournalingFileSystem;
    void setJournalingFileSystem(JournalingFileSystem pJournalingFileSystem) { mJournalingFileSystem = pJournalingFileSystem; }
    JournalingFileSystem getJournalingFileSystem() { return mJournalingFileSystem; }

    public void
    doStartService()
            throws ServiceException
    {
        // Every configuration problem is logged and fails the start, since the forwarding methods
        // below need the journaling file system set.
        try {
            // Validate the configuration.
            VirtualFileSystem vfs = getVirtualFileSystem();
            File journalDirectory = getJournalDirectory();

            if (vfs == null) {
                if (isLoggingError()) {
                    logError("virtualFileSystem property is unset");
                }
                throw new ServiceException("journaling file system not started");
            }
            if (journalDirectory == null) {
                if (isLoggingError()) {
                    logError("journalDirectory property is unset");
                }
                throw new ServiceException("journaling file system not started");
            }
            
            // Verify the directory exists and create it if required.
            if (!journalDirectory.exists()) {
                if (isLoggingWarning()) {
                    logWarning("journalDirectory does not exist: " + journalDirectory);
                }
                if (isLoggingDebug()) {
                    logDebug("Creating journalingDirectory: " + journalDirectory);
                }
                // mkdirs also creates missing ancestors; a false return stops the start.
                if (!(journalDirectory.mkdirs())) {
                    if (isLoggingError()) {
                        logError("Unable to create journalDirectory: " + journalDirectory);
                    }
                    throw new ServiceException("journaling file system not started");
                }
            }
            // Verify we can read and write to the journaling directory.
            if (!journalDirectory.isDirectory()) {
                if (isLoggingError()) {
                    logError("journalDirectory is not directory: " + journalDirectory);
                }
                throw new ServiceException("journaling file system not started");
            }
            // A path that exists as a regular file has already failed the directory test; write
            // access is checked before read access.
            if (!journalDirectory.canWrite()) {
                if (isLoggingError()) {
                    logError("Unable to write to journalDirectory: " + journalDirectory);
                }
                throw new ServiceException("journaling file system not started");
            }
            if (!journalDirectory.canRead()) {
                if (isLoggingError()) {
                    logError("Unable to read journalDirectory: " + journalDirectory);
                }
                throw new ServiceException("journaling file system not started");
            }
            
            // See if the owner cache was configured directly
            if (mOwnerCacheEnabled != null) setOwnerCacheEnabled(mOwnerCacheEnabled.booleanValue());
            // The owner-cache setters only store their values while virtualFileSystem is unset, so
            // replaying the stored values here pushes them down to the configured system.
            if (mOwnerCacheDataFile != null) setOwnerCacheDataFile(mOwnerCacheDataFile);
            if (mOwnerCache != null) setOwnerCache(mOwnerCache);
            // This case is only logged; the start still goes on.
            if ((getOwnerCache() == null) && (getOwnerCacheEnabled()) && (getOwnerCacheDataFile() == null)) {
                if (isLoggingError()) {
                    logError("Owner management enabled, but ownerCacheDataFile was not set.  Set it to a filename, the file does not need to exist.");
                }
            }
            // Create and open the journaling file system.
            if (isLoggingDebug()) {
                logDebug("creating journaling file system: vfs=" + vfs + " journalDirectory=" + journalDirectory);
            }
            JournalingFileSystem jfs = new JournalingFileSystem(vfs, journalDirectory);
            // Must come before open, since open builds the journal with the content flag read at
            // that moment.
            jfs.setJournalFileContent(mJournalFileContent);
            // The VFS name becomes "jfs:" followed by the configured system's string, and every
            // file handed out by getFile carries it.
            jfs.setVFSName(jfs.toString());
            jfs.open();
            // Stored only after open succeeds, so a failed open leaves the service with no file
            // system and the start fails.
            setJournalingFileSystem(jfs);
            if (isLoggingInfo()) {
                logInfo("journaling file system started: vfs=" + vfs + " journalDirectory=" + journalDirectory);
            }
        } catch (JournalException je) {
            // Logged and rethrown, so the service does not start without its file system.
            if (isLoggingError()) {
                logError(je);
            }
            // Every journal failure during start becomes a ServiceException, so the service does
            // not run without its file system.
            throw new ServiceException(je);
        }
    }

    public void
    doStopService()
            throws ServiceException
    {
        try {
            JournalingFileSystem jfs = getJournalingFileSystem();
            // Null when start never succeeded, in which case there is nothing to close.
            if (jfs != null) { jfs.close(); }
        } catch (JournalException je) {
            // A failed close is only logged, so stopping always completes and reports itself
            // stopped.
            if (isLoggingError()) {
                logError(je);
            }
        }
        if (isLoggingInfo()) {
            logInfo("journaling file system stopped");
        }
    }

    //-----------------------------------------------------
    // VirtualFileSystem implementation.
    //-----------------------------------------------------

    public Journal 
    getJournal()
    {
        return getJournalingFileSystem().getJournal();
    }

    public VirtualFileSystemDescriptor 
    getDescriptor()
    {
        return getJournalingFileSystem().getDescriptor();
    }

    public VirtualFile
    getFile(String pPath)
    {
        return getJournalingFileSystem().getFile(pPath);
    }

    public VirtualFile
    getFile(VirtualPath pPath)
    {
        return getJournalingFileSystem().getFile(pPath);
    }

    public String
    separator()
    {
        return getJournalingFileSystem().separator();
    }

    /**
     * After start this is the "jfs:" name set there.
     */
    public String
    getVFSName()
    {
        return getJournalingFileSystem().getVFSName();
    }

    //-----------------------------------------------------
    // DeployableVirtualFileSystem implementation.
    //-----------------------------------------------------

    /**
     * Perform the update of the filesystem.  This implementation notifies
     * all the update listeners about the update.  Any update listener exceptions
     * will abort this particular update procedure.  It will then optionally
     * clear the journal file logs if clearJournalOnUpdate is enabled.
     */
    public void
    handleUpdate()
            throws VFSUpdateException
    {
        // The service itself is the event source that listeners receive.
        VFSUpdateEvent event = new VFSUpdateEvent(this);
        VFSUpdateEventListener [] listeners = getUpdateListeners();
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                VFSUpdateEventListener listener = listeners[i];
                // A listener's VFSUpdateException ends the update at once, skipping later
                // listeners and the journal clear.
                listener.handleUpdate(event);
            }
        }
        if (isClearJournalOnUpdate()) {
            Journal journal = getJournalingFileSystem().getJournal();
            if (journal != null) {
                try {
                    // Emptied and then reopened so recording goes on after the update; a journal
                    // failure is rethrown as an unchecked JournalRuntimeException, not a
                    // VFSUpdateException.
                    journal.clear();
                    journal.open();
                } catch (JournalException je) {
                    throw new JournalRuntimeException(je);
                }
            }
        }
    }

    public boolean
    deleteAllBeforeDate(long pPurgeDate)
    {
        // Forwarded to the journaling file system, like the two purge methods after it, so each
        // needs a successful start.
        return getJournalingFileSystem().deleteAllBeforeDate(pPurgeDate);
    } 

    public boolean
    deleteAllFiles()
    {
        return getJournalingFileSystem().deleteAllFiles();
    }

    public void
    deleteOldEmptyFolders(long pPurgeDate, ApplicationLogging pLogger) 
    {
        getJournalingFileSystem().deleteOldEmptyFolders(pPurgeDate, pLogger);
    }

    //-----------------------------------------------------
    // OwnerCacheConfigurableFileSystem
    //-----------------------------------------------------
    
    OwnerCache mOwnerCache = null;
    /**
     * The value is always kept locally, and it is also passed down when the configured system
     * supports an owner cache; before that system is set, only the local copy exists until start
     * replays it.
     */
    public void setOwnerCache(OwnerCache pOwnerCache) {
        mOwnerCache = pOwnerCache;
        if ((mVirtualFileSystem != null) && (OwnerCacheFileSystem.class.isAssignableFrom(mVirtualFileSystem.getClass()))) {
            ((OwnerCacheFileSystem)mVirtualFileSystem).setOwnerCache(pOwnerCache);
        }
    }
    public OwnerCache getOwnerCache() {
        // The configured system's own value wins whenever it supports an owner cache, so the
        // result can differ from the local copy.
        if ((mVirtualFileSystem != null) && (OwnerCacheFileSystem.class.isAssignableFrom(mVirtualFileSystem.getClass()))) {
            return ((OwnerCacheFileSystem)mVirtualFileSystem).getOwnerCache();
        } else {
            return mOwnerCache;
        }
    }

    Boolean mOwnerCacheEnabled = null;
    public void setOwnerCacheEnabled(boolean pOwnerCacheEnabled) {
        // Kept boxed so that null means never configured, which lets start skip the replay instead
        // of pushing down a default false.
        mOwnerCacheEnabled = new Boolean(pOwnerCacheEnabled);
        if ((mVirtualFileSystem != null) && (OwnerCacheConfigurableFileSystem.class.isAssignableFrom(mVirtualFileSystem.getClass()))) {
            ((OwnerCacheConfigurableFileSystem)mVirtualFileSystem).setOwnerCacheEnabled(pOwnerCacheEnabled);
        }
    }

    /**
     * The configured system's value is used when it is configurable; otherwise the stored value,
     * and false when nothing was ever set, so a service with no setting and a plain configured
     * system reports false.
     */
    public boolean getOwnerCacheEnabled() {
        if ((mVirtualFileSystem != null) && (OwnerCacheConfigurableFileSystem.class.isAssignableFrom(mVirtualFileSystem.getClass()))) {
            return ((OwnerCacheConfigurableFileSystem)mVirtualFileSystem).getOwnerCacheEnabled();
        } else if (mOwnerCacheEnabled != null) {
            return mOwnerCacheEnabled.booleanValue();
        }
        return false;
    }

    File mOwnerCacheDataFile = null;
    /**
     * Same store-then-pass-down rule as the other owner-cache setters.
     */
    public void setOwnerCacheDataFile(File pOwnerCacheDataFile) {
        mOwnerCacheDataFile = pOwnerCacheDataFile;
        if ((mVirtualFileSystem != null) && (OwnerCacheConfigurableFileSystem.class.isAssignableFrom(mVirtualFileSystem.getClass()))) {
            ((OwnerCacheConfigurableFileSystem)mVirtualFileSystem).setOwnerCacheDataFile(pOwnerCacheDataFile);
        }
    }
    /**
     * Prefers the configured system's data file over the local copy when that system is
     * configurable.
     */
    public File getOwnerCacheDataFile() {
        if ((mVirtualFileSystem != null) && (OwnerCacheConfigurableFileSystem.class.isAssignableFrom(mVirtualFileSystem.getClass()))) {
            return ((OwnerCacheConfigurableFileSystem)mVirtualFileSystem).getOwnerCacheDataFile();
        } else {
            return mOwnerCacheDataFile;
        }
    }

}
