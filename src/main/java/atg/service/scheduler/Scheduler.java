package atg.service.scheduler;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceAdminServlet;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import javax.transaction.TransactionManager;

//--------------------------------------------------------------------------------
/**
 * The Scheduler runs ScheduledJobs at the times their Schedules name. One
 * scheduler thread keeps the jobs ordered by their next run time and, when a
 * job is due, runs it in the scheduler thread, in a new thread, or in the
 * job's own reused thread, as the job's thread method says.
 **/
public class Scheduler
  extends GenericService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/scheduler/Scheduler.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /** The jobs, ordered by their sort key (next run time) */
  List mJobs = new ArrayList();

  /** The id handed to the next job added */
  int mNextJobId = 0;

  /** The scheduler thread */
  Thread mSchedulerThread;

  /** Set when the scheduler thread should quit */
  boolean mShouldQuit;

  //-------------------------------------
  // properties
  //-------------------------------------

  //-------------------------------------
  // property: transactionManager
  TransactionManager mTransactionManager;

  /**
   * The transaction manager in which transactional jobs run. If null,
   * jobs run outside a transaction.
   **/
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  //-------------------------------------
  // property: performanceMonitorEnabled
  boolean mPerformanceMonitorEnabled = false;

  /**
   * If true, each job run is recorded as an operation of the
   * PerformanceMonitor.
   **/
  public void setPerformanceMonitorEnabled(boolean pPerformanceMonitorEnabled) {
    mPerformanceMonitorEnabled = pPerformanceMonitorEnabled;
  }
  public boolean isPerformanceMonitorEnabled() {
    return mPerformanceMonitorEnabled;
  }

  //-------------------------------------
  /**
   * The jobs currently scheduled, in the order they will next run.
   **/
  public synchronized ScheduledJob[] getScheduledJobs() {
    return (ScheduledJob[]) mJobs.toArray(new ScheduledJob[mJobs.size()]);
  }

  //-------------------------------------
  // methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Adds a job to the scheduler and returns the id by which it can be
   * removed.
   **/
  public int addScheduledJob(ScheduledJob pJob)
  {
    Schedule schedule = pJob.getSchedule();
    long next = schedule.mustKnowFirstTime() ?
      schedule.getNextJobTime(-1) : pJob.getNextJobTime();
    synchronized (this) {
      pJob.setJobId(mNextJobId++);
      pJob.setSortKey(next);
      if (pJob.getThreadMethod() == ScheduledJob.REUSED_THREAD)
        startJobThread(pJob);
      insertJob(pJob);
      notifyAll();
    }
    if (isLoggingDebug())
      logDebug("Added job " + pJob.getJobId() + " (" + pJob.getJobName() +
               ") next at " + new java.util.Date(next));
    return pJob.getJobId();
  }

  //-------------------------------------
  /**
   * Removes the job with the given id. Unknown ids are ignored.
   **/
  public synchronized void removeScheduledJob(int pJobId)
  {
    for (int i = 0; i < mJobs.size(); i++) {
      ScheduledJob job = (ScheduledJob) mJobs.get(i);
      if (job.getJobId() == pJobId) {
        mJobs.remove(i);
        if (job.getThreadMethod() == ScheduledJob.REUSED_THREAD)
          job.quitThread();
        notifyAll();
        return;
      }
    }
  }

  //-------------------------------------
  /**
   * Starts a transaction for the job if the job is transactional and a
   * transaction manager is set.
   * @return the demarcation to pass to endTransaction, or null
   **/
  public TransactionDemarcation createTransaction(ScheduledJob pJob)
    throws TransactionDemarcationException
  {
    if (!pJob.getTransactional() || getTransactionManager() == null)
      return null;
    TransactionDemarcation td = new TransactionDemarcation();
    td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
    return td;
  }

  //-------------------------------------
  /**
   * Ends the transaction started by createTransaction.
   **/
  public void endTransaction(TransactionDemarcation pDemarcation, ScheduledJob pJob)
  {
    if (pDemarcation == null)
      return;
    try {
      pDemarcation.end();
    }
    catch (TransactionDemarcationException exc) {
      if (isLoggingError())
        logError("Could not end the transaction of job " + pJob.getJobName(), exc);
    }
  }

  //-------------------------------------
  /** Puts the job in the list by its sort key */
  void insertJob(ScheduledJob pJob)
  {
    int i = 0;
    while (i < mJobs.size() &&
           ((ScheduledJob) mJobs.get(i)).getSortKey() <= pJob.getSortKey())
      i++;
    mJobs.add(i, pJob);
  }

  //-------------------------------------
  /** Starts a thread that runs the job each time it is signalled */
  void startJobThread(final ScheduledJob pJob)
  {
    Thread t = new Thread("Scheduler job " + pJob.getJobName()) {
        public void run() { pJob.runJobs(Scheduler.this); }
      };
    t.setDaemon(true);
    t.start();
  }

  //-------------------------------------
  /** Runs one due job according to its thread method */
  void runDueJob(final ScheduledJob pJob)
  {
    switch (pJob.getThreadMethod()) {
      case ScheduledJob.REUSED_THREAD:
        pJob.runJob();
        break;
      case ScheduledJob.SEPARATE_THREAD:
        Thread t = new Thread("Scheduler job " + pJob.getJobName()) {
            public void run() { runOnce(pJob); }
          };
        t.setDaemon(true);
        t.start();
        break;
      default:
        runOnce(pJob);
    }
  }

  //-------------------------------------
  /** Runs the job once in the calling thread, unless it is running already */
  void runOnce(ScheduledJob pJob)
  {
    synchronized (pJob) {
      if (pJob.mJobIsRunning)
        return;
      pJob.mThreadShouldQuit = false;
      pJob.mThreadShouldQuitAfterRun = false;
    }
    pJob.runJob();
    pJob.quitThread();
    pJob.runJobs(this);
  }

  //-------------------------------------
  /** The scheduler thread's loop */
  void runScheduler()
  {
    while (true) {
      ScheduledJob due = null;
      synchronized (this) {
        if (mShouldQuit)
          return;
        long now = System.currentTimeMillis();
        if (mJobs.isEmpty()) {
          waitFor(0);
          continue;
        }
        ScheduledJob first = (ScheduledJob) mJobs.get(0);
        if (first.getSortKey() > now) {
          waitFor(first.getSortKey() - now);
          continue;
        }
        due = (ScheduledJob) mJobs.remove(0);
        // marks the start, so that the next time is counted from it even
        // when the job runs in another thread
        due.setLastJobTime(now);
        if (due.getSchedule().isRepeating()) {
          due.setSortKey(due.getSchedule().getNextJobTime(now));
          insertJob(due);
        }
      }
      if (isLoggingDebug())
        logDebug("Running job " + due.getJobId() + " (" + due.getJobName() + ")");
      try {
        runDueJob(due);
      }
      catch (Throwable exc) {
        if (isLoggingError())
          logError("Error running job " + due.getJobName(), exc);
      }
      if (!due.getSchedule().isRepeating() &&
          due.getThreadMethod() == ScheduledJob.REUSED_THREAD)
        due.quitThread();
    }
  }

  /** Waits on this scheduler (0 = until notified) */
  void waitFor(long pMillis)
  {
    try {
      wait(pMillis);
    }
    catch (InterruptedException exc) {
    }
  }

  //-------------------------------------
  // GenericService methods
  //-------------------------------------

  public void doStartService() throws ServiceException
  {
    synchronized (this) {
      mShouldQuit = false;
    }
    mSchedulerThread = new Thread("Scheduler " + getAbsoluteName()) {
        public void run() { runScheduler(); }
      };
    mSchedulerThread.setDaemon(true);
    mSchedulerThread.start();
  }

  public void doStopService() throws ServiceException
  {
    synchronized (this) {
      mShouldQuit = true;
      for (int i = 0; i < mJobs.size(); i++) {
        ScheduledJob job = (ScheduledJob) mJobs.get(i);
        if (job.getThreadMethod() == ScheduledJob.REUSED_THREAD)
          job.quitThread();
      }
      notifyAll();
    }
    mSchedulerThread = null;
  }

  //-------------------------------------
  // admin
  //-------------------------------------

  /** The admin page: the scheduled jobs and when they run next */
  protected Servlet createAdminServlet()
  {
    return new ServiceAdminServlet(this, getNucleus()) {
        protected void printAdmin(HttpServletRequest pRequest,
                                  HttpServletResponse pResponse,
                                  ServletOutputStream pOut)
          throws ServletException, IOException
        {
          ScheduledJob[] jobs = getScheduledJobs();
          pOut.println("<h2>Scheduled jobs</h2>");
          pOut.println("<table border=1><tr><th>id</th><th>name</th><th>source</th>" +
                       "<th>schedule</th><th>runs</th><th>next run</th></tr>");
          for (int i = 0; i < jobs.length; i++) {
            ScheduledJob j = jobs[i];
            pOut.println("<tr><td>" + j.getJobId() + "</td><td>" + j.getJobName() + "</td><td>" +
                         j.getSourceName() + "</td><td>" + j.getSchedule().scheduleString() +
                         "</td><td>" + j.getRunCount() + "</td><td>" +
                         new Date(j.getSortKey()) + "</td></tr>");
          }
          pOut.println("</table>");
        }
      };
  }
}
