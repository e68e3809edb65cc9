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

public class FormattingFileLogger
  extends FormattingLogger
  implements Schedulable
{
  //-------------------------------------
  /**
   * Class version string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/FormattingFileLogger.java#2 $$Change: 651448 $";

  //-------------------------------------
  int mJobId = -1;

  //-------------------------------------
  // properties for scheduling

  //-------------------------------------
  /** The scheduler used to rotate the log file. If null (or if no
   * schedule is set), no rotation job is scheduled; rotate() may still
   * be called directly. */
  Scheduler mScheduler;
  public void setScheduler (Scheduler pScheduler) { mScheduler = pScheduler; }
  public Scheduler getScheduler () { return mScheduler; }

  //-------------------------------------
  /** This is the schedule the log file is rotated at. */
  Schedule mSchedule;
  public void setSchedule (Schedule pSchedule) { mSchedule = pSchedule; }
  public Schedule getSchedule () { return mSchedule; }

  //-------------------------------------
  /**
   * Set the name of this scheduled job.
   * If no name is set, then a default name will be used.
   **/
  String mJobName = "Rotate FormattingFileLogger";
  public void setJobName(String name) { mJobName = name; }
  public String getJobName() { return mJobName; }

  //-------------------------------------
  /**
   * Set the description of this scheduled job.
   * If no description is set, then a default description will be used.
   **/
  String mJobDescription = "close then open new file for logging";
  public void setJobDescription(String pJobDescription) {
    mJobDescription = pJobDescription;
  }
  public String getJobDescription() { return mJobDescription; }

  //-------------------------------------
  // properties for logging

  String mLogFileName;
  File mLogFileDir;

  /** the base filename to be used for logging */
  public void setLogFileName(String pLogFileName) { mLogFileName = pLogFileName; }
  public String getLogFileName() { return mLogFileName; }
  /** The directory in which the log reside.
   * If null, the file name is resolved against the current directory.
   **/
  public void setLogFileDir(File pLogDir) { mLogFileDir = pLogDir; }
  public File getLogFileDir() { return mLogFileDir; }

  String mLogFileExtension = null;
  /** the file extension to use (normally indicates file type).
   * If unset, no extension is added.
   **/
  public void setLogFileExtension(String pLogFileExtension) { mLogFileExtension = pLogFileExtension; }
  public String getLogFileExtension() { return mLogFileExtension; }

  boolean mTimestampLogFileName = false;
  /** whether the log file name is timestamped.
   * If set to true, a timestamp will be appended to the end of the log
   * file name. Defaults to false.
   **/
  public void setTimestampLogFileName(boolean pTimestampLogFileName) { mTimestampLogFileName = pTimestampLogFileName; }
  public boolean isTimestampLogFileName() { return mTimestampLogFileName; }

  /** the format of the timestamp appended to the logfile name if configured
   * (see {@link #setTimestampLogFileName}). The format must be something that
   * SimpleDateFormat can handle.
   **/
  String mTimestampDateFormat = null;
  public void setTimestampDateFormat (String pTimestampDateFormat) { mTimestampDateFormat = pTimestampDateFormat; }
  public String getTimestampDateFormat () { return mTimestampDateFormat; }

  //-------------------------------------

  @Override
public void doStartService()
    throws ServiceException
  {
    // The name is required because open() builds the file name from it and cannot start without
    // it.
    if (mLogFileName == null)
      throw new ServiceException("log file name not specified");
    super.doStartService();

    try {
      // The file is opened before the rotation job is added, so the first rotation has a stream to
      // close.
      open();
    } catch (IOException ioe) {
      throw new ServiceException(ioe);
    }
    startScheduledJob();
  }

  @Override
public void doStopService()
    throws ServiceException
  {
    // The job is removed before closing, so no later rotation reopens the file after this close.
    stopScheduledJob();
    try {
      flush();
      close();
    } catch (IOException ioe) {
      throw new ServiceException(ioe);
    }
  }

  void startScheduledJob() {
    if (getScheduler() != null && getSchedule() != null) {
      // This guard keeps a repeated start from adding a second job.
      if (mJobId == -1) {
        if (isLoggingDebug())
          logDebug("starting scheduled job: " + getJobName());
        ScheduledJob job =
          new ScheduledJob(getJobName(),
                           getJobDescription(),
                           getAbsoluteName (), getSchedule(),
                           this, ScheduledJob.REUSED_THREAD);
        // The returned id is kept so that stop removes exactly this job.
        mJobId = getScheduler().addScheduledJob(job);
      }
    }
  }

  void stopScheduledJob() {
    // If the scheduler is cleared after start, the id is kept and the job is not removed.
    if (getScheduler() != null) {
      if (mJobId != -1) {
        if (isLoggingDebug())
          logDebug("stopping scheduled job: " + getJobName());
        getScheduler().removeScheduledJob(mJobId);
        mJobId = -1;
      }
    }
  }

  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    rotate();
  }
  
  public synchronized void rotate() {
    // Buffered data is written before closing. Errors are logged rather than thrown, so the open
    // still runs after a failed close. A failed open leaves no stream until the next successful
    // open.
    flush();
    try {
      close();
    } catch (IOException ioe) {
      if (isLoggingError()) {
        logError(ioe);
      }
    }
    try {
      open();
    } catch (IOException ioe) {
      if (isLoggingError()) {
        logError(ioe);
      }
    }
  }
  /**
   * Open the file log file as necessary. If we are timestamping our
   * logfiles, the current time is appended to the file name.
   **/
  public synchronized void open()
    throws IOException
  {
    // If a stream is already open this does nothing, so repeated calls never replace it.
    if (mLogStream == null) {
      File f = null;
      // The parts are appended without separators: base name, optional timestamp, optional
      // extension. So the extension needs its own dot. For example, app, millis 12345 and .log
      // give app12345.log.
      StringBuffer logFileNameBuf = new StringBuffer(getLogFileName());
      // append a timestamp (if so configured) 
      if (isTimestampLogFileName()) {
        long now = System.currentTimeMillis();
        if (getTimestampDateFormat() != null) {
          Date nowDate = new Date(now);
          // An invalid pattern throws IllegalArgumentException out of open(), not IOException.
          SimpleDateFormat dateFormat = new SimpleDateFormat(getTimestampDateFormat());
          logFileNameBuf.append(dateFormat.format(nowDate));
        } else {
          logFileNameBuf.append(now);
        }
      }
      // add the logfile extension (if so configured)
      if (getLogFileExtension() != null) {
        logFileNameBuf.append(getLogFileExtension());
      }
      if (getLogFileDir() == null) {
        f = new File(logFileNameBuf.toString());
      } else {
        f = new File(getLogFileDir(), logFileNameBuf.toString());
      }
      // The file opens in append mode, so reopening an untimestamped name continues the existing
      // file. A missing directory throws FileNotFoundException.
      mLogStream = new PrintWriter(new FileOutputStream(f.getPath(), true));
    }
  }

  /**
   * Close the logging file stream.
   **/
  public synchronized void close()
    throws IOException
  {
    if (mLogStream != null) {
      mLogStream.flush();
      mLogStream.close();
      // Clearing the field lets open() create a new stream and makes a second close() do nothing.
      mLogStream = null;
    }
  }

}
