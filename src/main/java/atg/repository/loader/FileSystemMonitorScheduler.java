package atg.repository.loader;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Schedulable service. On each run it asks the FileSystemManager to update the monitor's root
 * path. When that update succeeds, it records the time taken before it as the monitor's last scan
 * and writes it to LastScannedStorage, so the value survives restarts.
 */
public class FileSystemMonitorScheduler
    extends GenericService
    implements Schedulable
{
    //-------------------------------------
    // static members
    //-------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/FileSystemMonitorScheduler.java#2 $$Change: 651448 $";

    /** resources for exceptions */
    static final String MY_RESOURCE_NAME = "atg.repository.loader.FileSystemMonitorResources";
    /** The resource bundle used to format the exceptions */
    static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                                                     Locale.getDefault());

    /** This is the LastScanned string format used by persistLastScannedProperty */
    static final String LAST_UPDATE_TIMESTAMP_FORMAT = "yyyy MM dd HH:mm:ss";

    //-------------------------------------
    // properties
    //-------------------------------------
    /**
     * The manager that loads the scanned files
     */
    FileSystemManager mFileSystemManager;
    public FileSystemManager getFileSystemManager() {
        return mFileSystemManager;
    }
    public void setFileSystemManager(FileSystemManager pFileSystemManager) {
        mFileSystemManager = pFileSystemManager;
    }

    //-------------------------------------
    /**
     * The monitor holding the root path and last scan time
     */
    FileSystemMonitor mFileSystemMonitor;
    public FileSystemMonitor getFileSystemMonitor() {
        return mFileSystemMonitor;
    }
    public void setFileSystemMonitor(FileSystemMonitor pFileSystemMonitor) {
        mFileSystemMonitor = pFileSystemMonitor;
    }

    //-------------------------------------
    boolean mEnabled = false;

    /**
     * Defaults to false. While false, doStartService returns before any property check, so nothing
     * is loaded or scheduled.
     */
    public boolean getEnabled() { return mEnabled; }
    public void setEnabled(boolean pEnabled) { mEnabled = pEnabled; }

    //-------------------------------------
    /**
     * This is the file that stores the date the
     * the last file system scan ran. Must be set,
     * otherwise loading and persisting the last scan fail.
     */
    File mLastScannedStorage;

    /**
     * Must point to a file: both loadLastScannedProperty and persistLastScannedProperty return
     * false when this is null.
     */
    public File getLastScannedStorage() {
        return mLastScannedStorage;
    }
    public void setLastScannedStorage(File pLastScannedStorage) {
        mLastScannedStorage = pLastScannedStorage;
    }

    //-------------------------------------
    /** populate this property to do a recursive scan.
     * Default: true.
     */
    boolean mRecursiveScan = true;
    
    public boolean getRecursiveScan() {
        return mRecursiveScan;
    }
    public void setRecursiveScan(boolean pRecursiveScan) {
        mRecursiveScan = pRecursiveScan;
    }

    //----------------------------------------
    /** Scheduler property */
    Scheduler mScheduler;

    /** Scheduler property
     * @return the Scheduler property */
    public Scheduler getScheduler() { return mScheduler; }

    /** mScheduler Scheduler */
    public void setScheduler(Scheduler pSched) { mScheduler = pSched; }

    //-------------------------------------
    /** Set to a valid schedule in order to have this monitor run. 
     * Otherwise , must call this method explicitly. */
    Schedule mSchedule;

    /** Schedule property
     * @return Schedule */
    public Schedule getSchedule() { return mSchedule; }

    /**
     * Read only when doStartService builds the ScheduledJob; setting it afterwards does not change
     * that job.
     */
    public void setSchedule(Schedule pSched) { mSchedule = pSched; }

    //-------------------------------------
    // Members
    //-------------------------------------
    long mJobId = -1;

    //-------------------------------------
    // Public Methods
    //-------------------------------------

    //-------------------------------------
    /** Writes the monitor's last scan time to the LastScannedStorage file.
     * @return boolean.
     */
    public boolean persistLastScannedProperty()
    {
        File ff = getLastScannedStorage();
        // A missing storage file is logged as an error unconditionally, not only when error
        // logging is on, and nothing is written.
        if ( null == ff ) {
            String error = 
                ResourceUtils.getMsgResource("noFileForLastScanStorage",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle);
            logError(error);
            return false;
        }

        try { 
            // The format has no field below seconds, so any milliseconds in the last scan time are
            // not stored.
            Util.persistTimeStamp( mFileSystemMonitor.getLastScanned(), 
                                   ff, LAST_UPDATE_TIMESTAMP_FORMAT );
        } catch (IOException ioe ) {
            // I/O failures are logged and reported only through the false return; no exception
            // leaves this method.
            if ( isLoggingError() ) {
                String[] args = new String[1] ;
                args[0] = ff.toString();
                String error = 
                    ResourceUtils.getMsgResource("ioErrorWritingLastScan",
                                                 MY_RESOURCE_NAME,
                                                 sResourceBundle,
                                                 args );
                logError(error, ioe);
            }
            return false;
        }
        
        return true;
    }

    //-------------------------------------
    /** Reads the last scan time from the LastScannedStorage file into the monitor.
     * @return boolean.
     */
    public boolean loadLastScannedProperty()
    {
        File ff = getLastScannedStorage();
        // Same null check as persistLastScannedProperty, but it reports under a different resource
        // key.
        if (ff==null) {
            String error = 
                ResourceUtils.getMsgResource("noFileForLastModStorage",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle);
            logError(error);
            return false;
        }


        // see if it actually exists. If so read it in.
        boolean bNew = false;
        try {
            // createNewFile returns true only when the file did not exist and was just created. An
            // empty new file holds no time, so the monitor keeps its current last scan value and
            // loading counts as success.
            bNew = ff.createNewFile();
            if ( bNew ) return true;
        } catch ( IOException exc ) {
            if ( isLoggingError() ) {
                String[] args = new String[1] ;
                args[0] = ff.toString();
                String error = 
                    ResourceUtils.getMsgResource("ioErrorCreatingLastScan",
                                                 MY_RESOURCE_NAME,
                                                 sResourceBundle,
                                                 args );
                logError(error, exc);
            }

            return false;
        } 
        
        // The path exists but is a directory or cannot be read; loading fails.
        if ( !( ff.isFile() && ff.canRead() ) ) {
            if ( isLoggingError() ) {
                String[] args = { ff.toString() };
                String error = 
                    ResourceUtils.getMsgResource("lastScanStorageMissingOrNotReadable",
                                                 MY_RESOURCE_NAME,
                                                 sResourceBundle,
                                                 args );
                logError(error);
            }
            return false;
        } 

        
        Date date = null;
        
        try {
            // A parse error or I/O error fails the load, which in turn makes doStartService throw.
            date=Util.loadPersistedTimeStamp(ff, LAST_UPDATE_TIMESTAMP_FORMAT);
        }catch(ParseException pe) {
            if ( isLoggingError() ) {
                String[] args = { ff.toString(), LAST_UPDATE_TIMESTAMP_FORMAT };
                String error = 
                    ResourceUtils.getMsgResource("numberFormatProblemForLastScan",
                                                 MY_RESOURCE_NAME,
                                                 sResourceBundle,
                                                 args );
                logError(error, pe);
            }
            return false;
        }catch(IOException ioe) {
            if ( isLoggingError() ) {
                String[] args = new String[1];
                args[0] = ff.toString();
                String error = 
                    ResourceUtils.getMsgResource("ioErrorReadingLastScan",
                                                 MY_RESOURCE_NAME,
                                                 sResourceBundle,
                                                 args );
                logError(error, ioe);
            }
            return false;
        }
        
        // A null date leaves the monitor's value unchanged and still counts as success.
        if(date==null) return true;
        
        // Since the file actually exists and has last mod data, set that
        // into the Monitor's LastScanned Property and return successfully
        mFileSystemMonitor.setLastScanned( date.getTime() );

        // Logs the storage file and the loaded date.
        if( isLoggingDebug() ) {
            Date laston = new Date( mFileSystemMonitor.getLastScanned() );
            String[] args = new String[2];
            args[0] = ff.toString();
            args[1] = date.toString();
            String dbgstr = ResourceUtils.getMsgResource("printLastScanLoaded",
                                                         MY_RESOURCE_NAME,
                                                         sResourceBundle ,
                                                         args);
            logDebug(dbgstr);
        }
        
        return true;
    } // End: loadLastScannedProperty()

    
    //-------------------------------------
    /** Checks the required properties, loads the last scan time
     * and schedules this job if a scheduler is set.
     * @exception ServiceException
     */
    public void doStartService()
        throws ServiceException
    {
        if ( isLoggingDebug() ) {
            logDebug("Starting FileSystemMonitorScheduler... ");
        }

        // A disabled scheduler starts without checking FileSystemManager, FileSystemMonitor or
        // storage, and schedules nothing.
        if(!mEnabled) return;

        // check to see if required properties are set.
        if ( getFileSystemManager() == null ) {
            String msg = ResourceUtils.getMsgResource("missingFileSystemManagerProperty",
                                                      MY_RESOURCE_NAME,
                                                      sResourceBundle);
            logInfo ( msg );
            // Missing required properties are logged at info level, then startup fails with a
            // ServiceException.
            throw new ServiceException(msg);
        }
        
        if(getFileSystemMonitor()==null) {
            String msg = ResourceUtils.getMsgResource("missingFileSystemMonitorProperty",
                                                      MY_RESOURCE_NAME,
                                                      sResourceBundle);
            logInfo ( msg );
            throw new ServiceException(msg);
        }

        
        // Load the last scan time; fail to start if it cannot be loaded.
        if ( !loadLastScannedProperty() ) {
            // Startup fails when the stored time cannot be read, so a corrupt or unreadable
            // storage file blocks the service.
            String err = 
                ResourceUtils.getMsgResource("generalLastScanError",
                                             MY_RESOURCE_NAME,
                                             sResourceBundle);
            throw new ServiceException(err);
        }
        
        // If you already have a scheduler, can go ahead and schedule away.
        Scheduler scheduler = getScheduler();
        // Without a scheduler no job is registered; performScheduledTask then runs only if
        // something else calls it.
        if( scheduler!=null ) {
            String jobName = ResourceUtils.getMsgResource("jobName",
                                                          MY_RESOURCE_NAME,
                                                          sResourceBundle);
            String jobDescription = ResourceUtils.getMsgResource("jobDescription",
                                                                 MY_RESOURCE_NAME,
                                                                 sResourceBundle);
            ScheduledJob job =
                new ScheduledJob( jobName , jobDescription,
                                  getAbsoluteName(), getSchedule(),
                                  this, ScheduledJob.REUSED_THREAD );
            // The scheduler's id for this job is kept in mJobId until doStopService removes it.
            mJobId = scheduler.addScheduledJob(job);
        } 
    } // End: doStartService()


    //-------------------------------------
    /** Removes the job doStartService scheduled, so it stops running
     * and a restart schedules it once again.
     * @exception ServiceException
     */
    public void doStopService() throws ServiceException
    {
        if ( mJobId != -1 && getScheduler() != null ) {
            getScheduler().removeScheduledJob( (int) mJobId );
            mJobId = -1;
        }
    }

    
    //-------------------------------------
    // Schedulable methods
    //----------------------------------------
    /** method from interface Schedulable. Will be scheduled by mScheduler.
     *
     * @return void.
     * @param scheduler
     * @param thisjob
     */
    public void performScheduledTask(Scheduler scheduler, 
                                       /*IN*/ ScheduledJob thisjob)
    {
        // Requires FileSystemManager and FileSystemMonitor to be set, as doStartService checks
        // when enabled.
        if( isLoggingDebug() ) logDebug("FileSystemMonitorScheduler.... performScheduledTask...");

        // Take the time before the scan; it becomes the new last scan time.
        long now = System.currentTimeMillis();

        try {
            // A LoaderException is logged and the last scan time is left as it was, so the next
            // run scans the files this run failed to load.
            mFileSystemManager.update( mFileSystemMonitor.getRootPath(), getRecursiveScan() );
        } catch ( LoaderException ex ) {
            logError(ex);
            return;
        }

        // Re-set the last file scan time with the time stamp right
        // before the FileSystemManager launched that job.
        mFileSystemMonitor.setLastScanned(now);
            
        // Last thing: persist this setting for future restarts.
        persistLastScannedProperty();

    } // End: performScheduledTask()

} // End: Class FileSystemMonitorScheduler
