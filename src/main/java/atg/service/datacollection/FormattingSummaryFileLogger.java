package atg.service.datacollection;

import atg.nucleus.ServiceException;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes summary lines to a file. The file is opened at start and closed at stop, and an optional
 * schedule rotates it by closing and reopening it.
 */
public class FormattingSummaryFileLogger extends FormattingSummaryLogger
  implements Schedulable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/FormattingSummaryFileLogger.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // Properties
  //---------------------------------------------------------------------------

  //----------------------------------------
  //mJobId
  // This value is assigned once this service starts a
  // scheduled job.
  //----------------------------------------
  int mJobId = -1;

  //----------------------------------------
  //mScheduler
  //  The scheduler control used to schedule this service.  This
  //  property must be set to enable the schedule functionality.
  //----------------------------------------  
  Scheduler mScheduler;
  public void setScheduler(Scheduler pScheduler)
  {
    mScheduler = pScheduler;
  }
  public Scheduler getScheduler()
  {
    return mScheduler;
  }



  //----------------------------------------
  //mSchedule
  //  The schedule for this scheduled job.  This property must be 
  //  set to enable the schedule functionality.
  //----------------------------------------
  Schedule mSchedule;
  public void setSchedule(Schedule pSchedule)
  {
    mSchedule = pSchedule;
  }
  public Schedule getSchedule()
  {
    return mSchedule;
  }



  //----------------------------------------
  //mJobName
  //  The name assigned to the scheduled job.
  //----------------------------------------
  String mJobName = "Rotate FormattingSummaryFileLogger";
  public void setJobName(String pJobName)
  {
    mJobName = pJobName;
  }

  public String getJobName()
  {
    return mJobName;
  }



  //----------------------------------------
  //mJobDescription
  //  The description assigned to the scheduled job.
  //----------------------------------------
  String mJobDescription = "close then open new file for logging";
  public void setJobDescription(String pJobDescription)
  {
    mJobDescription = pJobDescription;
  }

  public String getJobDescription()
  {
    return mJobDescription;
  }



  //----------------------------------------
  //mLogFileName
  //  This is the name of the file to be used as the log stream.  
  //  The service does not start if this property is null.
  //----------------------------------------
  String mLogFileName;

  public void setLogFileName(String pLogFileName)
  {
    mLogFileName = pLogFileName;
  }

  public String getLogFileName()
  {
    return mLogFileName;
  }
  
  //----------------------------------------
  //mLogFileDir
  //  This is the directory of the file to be used as the log stream.  
  //  The default for this property is null, which means that the 
  //  log file name is used on its own.
  //----------------------------------------
  File mLogFileDir;

  public void setLogFileDir(File pLogFileDir)
  {
    mLogFileDir = pLogFileDir;
  }

  public File getLogFileDir()
  {
    return mLogFileDir;
  }

  //----------------------------------------
  //mLogFileExtension
  //  This is the string that gets added the end of the file name 
  //  to be used a the log stream.  The default for this property 
  //  is null, which means that no extension is automatically applied.
  //----------------------------------------
  String mLogFileExtension = null;
  public void setLogFileExtension(String pLogFileExtension)
  {
    mLogFileExtension = pLogFileExtension;
  }

  public String getLogFileExtension()
  {
    return mLogFileExtension;
  }

  //----------------------------------------
  //mTimestampLogFileName
  //  By default, this property is false, which means that the 
  //  log stream is appended to the file in the LogFileName 
  //  property.  If this property is true then the time when 
  //  the log file is opened is automatically appended to the file 
  //  name.  With this time stamp instance and rotating this instance, 
  //  we can rotate the file name specified by LogFileName without 
  //  having to change the beans property.
  //----------------------------------------
  boolean mTimestampLogFileName = false;
  public void setTimestampLogFileName(boolean pTimestampLogFileName)
  {
    mTimestampLogFileName = pTimestampLogFileName;
  }
  public boolean isTimestampLogFileName()
  {
    return mTimestampLogFileName;
  }

  //----------------------------------------
  //mTimestampDateFormat
  //  This property controls how the raw Java millisecond timestamp 
  //  gets formatted prior to being added to the LogFileName field. 
  //  The default is null, which means that the unformatted value will 
  //  be added. This property must have a value that represents a valid 
  //  Java SimpleDateFormat expression to represent a date.
  //----------------------------------------
  String mTimestampDateFormat = null;
  public void setTimestampDateFormat(String pTimestampDateFormat)
  {
    mTimestampDateFormat = pTimestampDateFormat;
  }
  public String getTimestampDateFormat()
  {
    return mTimestampDateFormat;
  }

  //---------------------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------------------

  //----------------------------------------
  /**
      Starts the data collector service.  Formatted log items are written
      to the log file, which is opened when this service is started, and
      closed when this service is stopped.

      @beaninfo description: starts this logger
  */
  public void doStartService ()
  throws ServiceException
  {
    // Checked before super, so with no name the fields are not sanitized, no file is opened and no
    // job is scheduled.
    if ( mLogFileName == null )
      throw new ServiceException("log file name not specified");

    // Sanitizes the format fields before the first line can be written.
    super.doStartService();

    try {
      // If the file cannot be opened, the service fails to start and no rotation job is scheduled.
      open();
    }
    catch ( IOException ioe ) {
      throw new ServiceException(ioe);
    }

    // job
    startScheduledJob();
  }

  //----------------------------------------
  /**
      Stops the data collector service.

      @beaninfo description: stops this logger
  */
  public void doStopService()
  throws ServiceException
  {
    // job
    stopScheduledJob();
 
    // logger/file
    try {
      // The job was removed just before this, so a scheduled rotate cannot reopen the file after
      // it is closed here.
      flush();
      close();
    }
    catch ( IOException ioe ) {
      throw new ServiceException(ioe);
    }
  }

  //----------------------------------------
  void startScheduledJob()
  {
    // Schedules only when both scheduler and schedule are set and no job is active; -1 means no
    // job.
    if ( getScheduler() != null &&
         getSchedule() != null &&
         mJobId == -1 ) {

      // schedule job
      if (isLoggingDebug()) 
        logDebug("starting scheduled job: " + getJobName());

      ScheduledJob job = new ScheduledJob(getJobName(),
                                          getJobDescription(),
                                          getAbsoluteName(),
                                          getSchedule(),
                                          this,
                                          ScheduledJob.REUSED_THREAD);

      // The id is kept so stopScheduledJob can remove this exact job.
      mJobId = getScheduler().addScheduledJob(job);

    }
  }

  //---------------------------------------------------------------------------
  void stopScheduledJob()
  {
    // Resetting to -1 lets a later start schedule the job again.
    if ( getScheduler() != null  &&
         mJobId != -1 ) {

      if (isLoggingDebug()) 
        logDebug("stopping scheduled job: " + getJobName());

      getScheduler().removeScheduledJob(mJobId);
      mJobId = -1;
    }
  }

  //---------------------------------------------------------------------------
  /**
      Handles the scheduled rotate event.

      @beaninfo description: responsible for rotating the logs
   */
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    // Runs on the scheduler's call, so rotate logs errors instead of throwing them.
    rotate ();
  }

  //---------------------------------------------------------------------------
  /**
      Closes the current log stream then opens a new one.  The
      log stream that is closed is flushed prior to being closed.
  */
  public synchronized void rotate()
  {
    // flush and close current stream
    flush();
    // Errors from close are logged and a new file is still opened.
    try {
      close();
    }
    catch ( IOException ioe ) {
      if (isLoggingError()) {
        logError(ioe);
      }
    }

    // open new stream
    try {
         // If this fails, the stream stays null and every item is dropped with an error until a
         // later rotate succeeds. Without a timestamp in the name, this reopens the same file and
         // keeps appending to it.
         open();
    }
    catch (IOException ioe) {
      if (isLoggingError()) {
        logError(ioe);
      }
    }
  }

  //----------------------------------------
  /**
   * Opens the logfile using the current values of log file name,
   * log file path, and log file extension for the service.

   @throws IOException - if a low-level I/O error occurs
  */
  public synchronized void open() throws IOException {
    // Does nothing while a stream is open, so close must run first to switch files. Name parts are
    // joined as name, timestamp, extension: "access" with pattern "yyyyMMdd" and ".log" gives
    // "access", then eight digits, then ".log".
    if (mLogStream == null) {
      File f = null;
      
      // create the basic file name
      StringBuffer logFileNameBuf = new StringBuffer(getLogFileName());
      
      // if wants timestamp, create timestamp 
      if (isTimestampLogFileName()) {                        
        long now = System.currentTimeMillis();

        if (getTimestampDateFormat() != null) {
          Date nowDate = new Date(now);
          // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException, which is not
          // an IOException.
          SimpleDateFormat dateFormat = new SimpleDateFormat (getTimestampDateFormat());
          logFileNameBuf.append(dateFormat.format(nowDate));
        }
        else {
          // Without a pattern, the raw millisecond count is used; two opens in the same
          // millisecond get the same name.
          logFileNameBuf.append(String.valueOf(now));
        }
      }
    
      // if extension, append it 
      if (getLogFileExtension() != null) {
        logFileNameBuf.append(getLogFileExtension());
      }

      // if no file path, use the file name alone
      // otherwise create the file in that directory
      if (getLogFileDir() == null) {
        // A relative name resolves against the process working directory.
        f = new File(logFileNameBuf.toString());
      }
      else {
        f = new File (getLogFileDir(), logFileNameBuf.toString());
      }

      // Opened in append mode, so an existing file with this name is extended, not truncated.
      mLogStream = 
        new PrintWriter(new FileOutputStream(f.getPath(), true));
    }
  }

  //----------------------------------------
  /**
      If a log stream has been set, then that stream is closed.

      @beaninfo description: if the log stream is open, this method closes it
  */
  public synchronized void close()
  throws IOException
  {
    // Safe to call twice; resetting to null lets the next open create a new stream.
    if (mLogStream != null) {
      mLogStream.flush();
      mLogStream.close();
      mLogStream = null; 
    }
  }

}
