/*
 * Holds one job's settings for the scheduler and drives its worker loop. runJobs waits on this
 * object's monitor until runJob asks for a run or quitThread asks it to stop. Each run records its
 * start time, counts the run, brackets the task in the scheduler's transaction and optional
 * performance monitoring, and logs any failure. getNextJobTime then feeds that start time back to
 * the Schedule.
 */
package atg.service.scheduler;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.service.dynamo.LangLicense;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

import java.util.ResourceBundle;

//--------------------------------------------------------------------------------
public class ScheduledJob
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/scheduler/ScheduledJob.java#2 $$Change: 651448 $";
	
  static final String MY_RESOURCE_NAME = "atg.service.ServiceResources";

  /**
   * Loaded once when the class is loaded, in the licensed default locale, and shared by every job
   * for operation names and error messages.
   */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME,
                             LangLicense.getLicensedDefault());

  /**
   * Codes for mThreadMethod. The boolean constructor yields only the first two, so REUSED_THREAD
   * must be passed to an int constructor.
   */
  public final static int SCHEDULER_THREAD = 1;
  public final static int SEPARATE_THREAD = 2;
  public final static int REUSED_THREAD = 3;

  //-------------------------------------
  // member variables
  //-------------------------------------
  int mJobId;
  String mJobName;
  String mJobDescription;
  String mSourceName;
  Schedule mSchedule;
  Schedulable mSchedulable;
  int mThreadMethod;
  boolean mTransactional;
  long mSortKey;
  /**
   * Start time in milliseconds of the latest run, or 0 if the job has never run.
   */
  long mLastJobTime = 0;
  int mRunCount = 0;
  /**
   * These flags are the handshake between runJob, quitThread and the runJobs loop. The
   * synchronized methods set them and notify the waiting thread.
   */
  boolean mJobIsRunning = false;
  boolean mJobShouldRun = false;
  boolean mThreadShouldQuit = false;
  boolean mThreadShouldQuitAfterRun = false;

  //-------------------------------------------------------------------------
  // constructors
  //-------------------------------------------------------------------------
  public ScheduledJob(String pJobName,
                      String pJobDescription,
                      String pSourceName,
                      Schedule pSchedule,
                      Schedulable pSchedulable,
                      boolean pSeparateThread)
  {
    // true selects SEPARATE_THREAD and false selects SCHEDULER_THREAD.
    this(pJobName,
         pJobDescription,
         pSourceName,
         pSchedule,
         pSchedulable,
         pSeparateThread ? SEPARATE_THREAD : SCHEDULER_THREAD);
  }

  public ScheduledJob(String pJobName,
                      String pJobDescription,
                      String pSourceName,
                      Schedule pSchedule,
                      Schedulable pSchedulable,
                      int pThreadMethod)
  {
    // Jobs built through this constructor or the boolean one are always transactional.
    this(pJobName, pJobDescription, pSourceName, pSchedule, pSchedulable,
         pThreadMethod, true);
  }

  public ScheduledJob(String pJobName,
                      String pJobDescription,
                      String pSourceName,
                      Schedule pSchedule,
                      Schedulable pSchedulable,
                      int pThreadMethod,
                      boolean pTransactional)
  {
    mJobName = pJobName;
    mJobDescription = pJobDescription;
    mSourceName = pSourceName;
    mSchedule = pSchedule;
    mSchedulable = pSchedulable;
    mThreadMethod = pThreadMethod;
    mTransactional = pTransactional;
  }

  //-------------------------------------------------------------------------
  // properties
  //-------------------------------------------------------------------------

  //-------------------------------------
  /**
   * The id of this job
   **/
  public int getJobId()
  {
    return mJobId;
  }
  public void setJobId(int pJobId)
  {
    mJobId = pJobId;
  }
  //-------------------------------------
  public String getJobName()
  {
    return mJobName;
  }
  //-------------------------------------
  public String getJobDescription()
  {
    return mJobDescription;
  }
  //-------------------------------------
  public String getSourceName()
  {
    return mSourceName;
  }
  //-------------------------------------
  public Schedule getSchedule()
  {
    return mSchedule;
  }
  //-------------------------------------
  public Schedulable getSchedulable()
  {
    return mSchedulable;
  }
  //-------------------------------------
  public int getThreadMethod()
  {
    return mThreadMethod;
  }
  //-------------------------------------
  public boolean getTransactional()
  {
    return mTransactional;
  }
  //-------------------------------------
  public long getLastJobTime()
  {
    return mLastJobTime;
  }
  void setLastJobTime(long pLastJobTime)
  {
    mLastJobTime = pLastJobTime;
  }

  //-------------------------------------
  /** 
   * The next time this job should run according to its schedule, based on
   * the time the job last started running.
   **/

  public long getNextJobTime()
  {
    // Before the first run this passes 0, so the result depends entirely on how the Schedule
    // treats a zero start time.
    return getSchedule().getNextJobTime(getLastJobTime());
  }

  //-------------------------------------
  /**
   * Number of time this job has been run
   **/
  public int getRunCount()
  {
    return mRunCount;
  }
  synchronized void incrementRunCount()
  {
    mRunCount++;
  }

  //-------------------------------------------------------------------------
  // methods
  //-------------------------------------------------------------------------

  //-------------------------------------
  void runJobs(Scheduler pScheduler)
  {
    // Scheduler performance monitoring

    String opName = ResourceUtils.getUserMsgResource("scheduledJobOpName", MY_RESOURCE_NAME, 
	sResourceBundle);

    String name = getJobName();
    // A blank name is replaced by a localized label only for performance monitoring; the error log
    // below still uses the raw name.
    String jobName = (StringUtils.isBlank(name))?ResourceUtils.getUserMsgResource("unnamedScheduledJobName", MY_RESOURCE_NAME,sResourceBundle):name;

    while(true) {
      // Returns only once a run is requested or a quit is set, so the loop ends solely through
      // mThreadShouldQuit.
      waitForSignal();
      if(mThreadShouldQuit) {
        break;
      }
      if(!mJobShouldRun) {
        continue;
      }
      
      // mJobIsRunning is set before the request is cleared, so runJob calls made during this run
      // are dropped rather than queued.
      mJobIsRunning = true;
      mJobShouldRun = false;
      try {
        // endTransaction sits in a finally block, so the transaction is closed even when the task
        // throws.
        TransactionDemarcation t = pScheduler.createTransaction(this);
        // The start time is recorded, not the end time. A run that starts at 1000 and lasts 500 ms
        // leaves 1000.
        setLastJobTime(System.currentTimeMillis());
        incrementRunCount();
        try {
          if (pScheduler.isPerformanceMonitorEnabled())
            PerformanceMonitor.startOperation(opName,jobName);

          getSchedulable().performScheduledTask(pScheduler, this);
        }
        finally {
          pScheduler.endTransaction(t, this);
          // Scheduler performance monitoring
          try {
            if (pScheduler.isPerformanceMonitorEnabled())
              PerformanceMonitor.endOperation(opName,jobName);
          }
          catch (PerfStackMismatchException pse) {
            if (pScheduler.isLoggingError()){
              // A mismatched monitor stack is only logged, so it cannot skip the rest of the
              // cleanup.
              String errorMsg = ResourceUtils.getMsgResource("scheduledJobPerformanceMonitorError", MY_RESOURCE_NAME, sResourceBundle,
		new Object[] { jobName });
              pScheduler.logError(errorMsg,pse);
            }
          }
        }
      }
      catch (Throwable exc) {
        // Catching Throwable keeps the worker loop alive after any failure in the task or in the
        // transaction calls.
        if(pScheduler.isLoggingError()) {
          Object mPatternArgs[] = { getJobName() };
          pScheduler.logError(ResourceUtils.getMsgResource("schedulerSchedulerErrorHandling", MY_RESOURCE_NAME,
	      sResourceBundle, mPatternArgs), exc);
        }
      }
      finally {
        // A quit that was deferred by quitThread takes effect here, once the pending run has
        // finished.
        mJobIsRunning = false;
        if(mThreadShouldQuitAfterRun)
          mThreadShouldQuit = true;
      }
    } // while
  }

  synchronized void waitForSignal()
  {
    // Re-checks the flags after every wakeup. Interrupts are swallowed, so only runJob or
    // quitThread can release the thread.
    while(!mJobShouldRun && !mThreadShouldQuit)
      try {
        this.wait();
      }
      catch(InterruptedException exc) {
      }
  }
  
  synchronized void quitThread()
  {
    // If runJob set mJobShouldRun and the loop has not taken it yet, the quit is deferred so that
    // one pending run still happens first.
    if(mJobShouldRun)
      mThreadShouldQuitAfterRun = true;
    else
      mThreadShouldQuit = true;
    this.notifyAll();
  }

  synchronized void runJob()
  {
    // While a run is in progress the request is ignored and no second run is scheduled.
    if(!mJobIsRunning) {
      mJobShouldRun = true;
      this.notifyAll();
    }
  }

  long getSortKey() {
    return mSortKey;
  }
  void setSortKey(long pSortKey) {
    mSortKey = pSortKey;
  }
}
