package atg.nucleus.logging;

import atg.nucleus.ServiceException;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * RotatingFileLogger produces rotating log files.  Each time the 
 * log is rotated, the current log file is closed and renamed, and
 * a new one is opened.  To manage the number of log files, the
 * oldest log file is automatically deleted.
 *
 */

public class RotatingFileLogger 
  extends FileLogger
  implements Schedulable
{
  // Used by version control: do not remove!!!!!
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/RotatingFileLogger.java#2 $$Change: 651448 $";

  // ------------------------------------
  // Scheduled Job configuration
  // ------------------------------------

  /** 
   * Scheduler that will be used to schedule.
   */
  Scheduler mScheduler;
  
  /**
   * @return The Scheduler that will be used to schedule.
   */
  public Scheduler getScheduler() {
    return mScheduler;
  }
  
  /**
   * @param pScheduler The Scheduler that will be used to schedule.
   */
  public void setScheduler(Scheduler pScheduler){
    mScheduler = pScheduler;
  }

  /** 
   * Schedule that this rotator is using.
   */
  Schedule mSchedule;
  
  /**
   * @return The Schedule that this rotator is using.
   */
  public Schedule getSchedule() {
    return mSchedule;
  }
  
  /**
   * @param pSchedule The Schedule that this rotator is using.
   */
  public void setSchedule(Schedule pSchedule){
    mSchedule = pSchedule;
  }

  // ------------------------------------
  // Logging Configuration
  // ------------------------------------

  /**
   * The path to where past log files are archived.
   */
  File mLogArchivePath;

  /**
   * @return The path to where past log files are archived.
   */
  public File getLogArchivePath() {
    return mLogArchivePath;
  }
  
  /**
   * @param pLogArchivePath The path to where past log files are archived.
   */
  public void setLogArchivePath(File pLogArchivePath){
    mLogArchivePath = pLogArchivePath;
  }

  /**
   * Number of archived files to keep in the archive directory.
   */
  int mMaximumArchiveCount = 10;

  /**
   * @return The number of archived files to keep in the archive directory.
   */
  public int getMaximumArchiveCount() {
    return mMaximumArchiveCount;
  }
  
  /**
   * @param pMaximumArchiveCount The number of archived files to keep in the 
   * archive directory. 
   */
  public void setMaximumArchiveCount(int pMaximumArchiveCount){
    mMaximumArchiveCount = pMaximumArchiveCount;
  }

  /**
   * Whether archived files are compressed; true by default.
   */
  boolean mArchiveCompressed = true;

  /**
   * @return Whether or not Archived files should be compressed.
   */
  public boolean isArchiveCompressed() {
    return mArchiveCompressed;
  }
  /**
   * Archived files are stored compressed if this setting is true.
   *
   * @param pArchiveCompressed Whether or not Archived files should be
   * compressed.  */
  public void setArchiveCompressed(boolean pArchiveCompressed){
    mArchiveCompressed = pArchiveCompressed;
  }

  // ------------------------------
  // Generic Service methods
  // ------------------------------

  /** jobId */
  int mJobId;

  /**
   * Adds a new job to the Scheduler that will rotate the log files.  
   */
  public synchronized void doStartService() 
    throws ServiceException
  {
    super.doStartService();
    // Rotation is scheduled only when both a scheduler and a schedule are set. Otherwise
    // rotateLogs runs only when called directly.
    if(mScheduler != null && mSchedule != null){
      // The archive directory is created up front so the first rotation can move files into it. If
      // it cannot be created, the service fails to start.
      if (! getLogArchivePath().isDirectory() &&
          ! getLogArchivePath().mkdirs ())
        throw new ServiceException 
          ("Unable to create log archive path "+getLogArchivePath());
      
      ScheduledJob job = new ScheduledJob("logFileRotation", 
                                          "Log File Rotation", 
                                          getAbsoluteName(), 
                                          getSchedule(), 
                                          this, true);
      // The job id is kept so doStopService removes this same job.
      mJobId = getScheduler().addScheduledJob(job);
    }
  }

  /**
   * Stops the log rotation scheduled job.
   */
  public synchronized void doStopService() 
    throws ServiceException
  {
    super.doStopService();
    if(mScheduler != null && mSchedule != null){
      // This uses the same condition as startup, so a job is removed only when one was added.
      getScheduler().removeScheduledJob(mJobId);
    }
  }

  // ------------------------------
  // Schedulable interface methods
  // ------------------------------

  /**
   * Rotates the logs.
   * @see #rotateLogs() 
   */
  public void performScheduledTask(Scheduler pScheduler, 
                                   ScheduledJob pJob)
  {
    // A scheduled run can still arrive after the service has stopped. Rotation is skipped then, so
    // a stopped logger does not reopen its file.
    if(isRunning()) { 
      rotateLogs();
    }
  }
   
  /**
   * Delegates to rotateUncompressedLogs() or rotateCompressedLogs depending 
   * on the value returned by isArchiveCompressed().
   */
  public synchronized void rotateLogs(){
    // This is synchronized with start and stop, so a rotation never overlaps a service state
    // change.
    if(isArchiveCompressed()){
      rotateCompressedLogs();
    } else {
      rotateUncompressedLogs();
    }
  }

  /**
   * Rotates a set of logfiles that are not compressed.
   */
  public void rotateUncompressedLogs(){
    // Remove the last file
    File f = new File(getLogArchivePath(), 
                      getLogFileName() + '.' + (getMaximumArchiveCount() - 1)); 
    f.delete();
    // Archives are shifted from the highest index down, so each rename targets a slot that was
    // just freed. With a count of 10, .9 is deleted, .8 becomes .9, and so on until .0 becomes .1,
    // leaving .0 for the current log.
    for(int i = mMaximumArchiveCount - 2; i >= 0; i--){
      File src = new File(getLogArchivePath(), 
                          getLogFileName() + '.' + i);
      File dest = new File(getLogArchivePath(), 
                           getLogFileName() + '.' + (i + 1));
      src.renameTo(dest);
    }
    try {
      // The log is closed before it is moved, and open() then starts a fresh file at the usual
      // path. On an IOException the log is opened again and the error is swallowed, so rotation
      // never throws back into the scheduler.
      close();
      File src = new File(getLogFilePath(), getLogFileName());
      File dest = new File(getLogArchivePath(), 
                           getLogFileName() + ".0");
      src.renameTo(dest);
      open();
    } catch(IOException exc) {
      reopenAfterFailure();
    }
  }

  /**
   * Shifts the archived zip files up by one and compresses the current
   * log file into a new zip archive.
   */
  public void rotateCompressedLogs(){
    // Remove the last file
    File f = new File(getLogArchivePath(), 
                      getLogFileName() + '.' + (getMaximumArchiveCount() - 1) + ".zip");
    f.delete();
    // The zip archives are shifted in the same top-down order as the uncompressed ones.
    for(int i = mMaximumArchiveCount - 2; i >= 0; i--){
      File src = new File(getLogArchivePath(), 
                          getLogFileName() + '.' + i + ".zip");
      File dest = new File(getLogArchivePath(), 
                           getLogFileName() + '.' + (i + 1) + ".zip");
      src.renameTo(dest);
    }
    try {
      close();
      File src = new File(getLogFilePath(), getLogFileName());
      File dest = new File(getLogArchivePath(), 
                           getLogFileName() + ".0.zip");
    
      FileInputStream srcFile = null;
      FileOutputStream destFile = null;
      ZipOutputStream zipOut = null;
      try {
        srcFile = new FileInputStream(src);
        destFile = new FileOutputStream(dest);
        zipOut = new ZipOutputStream(destFile);
      
        // The archive holds a single entry named after the log file, with no directory part.
        zipOut.putNextEntry(new ZipEntry(getLogFileName()));
        byte buf [] = new byte[1024];
        int numread;
        // read returns -1 only at end of file, so every chunk read is copied.
        while((numread = srcFile.read(buf)) >= 0){
          zipOut.write(buf, 0, numread);
        }
        // The source is closed and nulled before it is deleted. This stops the finally block from
        // closing it again, and it is deleted only after a full copy.
        srcFile.close();
        srcFile = null;
        src.delete();
      } finally {
        try {
          if(srcFile != null){
            srcFile.close();
          }
        } catch(IOException exc) { } // Do nothing.
        try {
          if(zipOut != null){
            // Closing the zip stream finishes the archive and closes destFile with it. Errors on
            // close are ignored.
            zipOut.close();
          }
        } catch(IOException exc) { } // Do nothing.
      }
      // After a successful copy the old log is gone, so this starts an empty log.
      open();
      } catch(IOException exc) {
        reopenAfterFailure();
      }
  }

  /**
   * Opens the log again after a rotation step failed, so later events
   * are still written.
   */
  private void reopenAfterFailure() {
    try {
      open();
    } catch(IOException exc) { } // Do nothing.
  }
}
