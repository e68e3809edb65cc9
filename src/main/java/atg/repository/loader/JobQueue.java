package atg.repository.loader;

import atg.core.util.ResourceUtils;
import atg.nucleus.logging.ApplicationLogging;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

//--------------------------------------------------------------------------

/**
 * This class is responsible for running Job instances. All Job instances
 * that need to be run must be added to this class for execution. This
 * class creates a number of JobThread instances on startup and is
 * responsible for shutting them down once they are no longer needed.
 * <p>
 * <b>This class is NOT a general purpose thread pool. This class is
 * intended to run only job's that are created and submitted from the
 * loader package of ATG Data Anywhere. do not use this class for
 * implementing thread pooling in your own projects.</b>
 */
public class JobQueue {

  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/JobQueue.java#2 $$Change: 651448 $";

  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.repository.loader.Resources";
  /**
   * The bundle and the key below are resolved once, when the class is initialized. A missing
   * bundle or key throws MissingResourceException, and JobQueue then cannot be loaded at all.
   */
  static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle (MY_RESOURCE_NAME, Locale.getDefault());
  static String ILLEGAL_MONITOR_STATE_MESSAGE =
      sResourceBundle.getString("JobQueue.Condition.illegalMonitorStateMessage");

  /**
   * number of threads in this queue.
   */
  int mNumThreadsInQueue;

  /**
   * get the number of threads for this queue as specified by the user.
   */
  public int getNumberOfThreadsInQueue() {
    return mNumThreadsInQueue;
  }

  /**
   * current number of jobs in the queue.
   */
  int mNumJobsInQueue = 0;

  /**
   * get the current number of jobs in the queue. The number of jobs in
   * the queue is determined by how many items have been added minus how
   * many have been processed.
   */
  public int getNumberOfJobsInQueue() {
    return mNumJobsInQueue;
  }

  /**
   * logger where all logging messages are sent to.
   */
  ApplicationLogging mLogger;

  /**
   * vector of requests waiting for processing.
   */
  Vector mQueue;

  /**
   * condition for signaling when a request is available to be processed.
   * this condition is used to communicate between a thread calling
   * addRequest() (Nucleus thread) and a thread calling run() (a
   * JobThread).
   */
  Condition mConditionAvailable;

  /**
   * condition for signaling when the queue is empty.
   */
  Condition mConditionEmpty;

  /**
   * flag for synchronization between this (JobQueue), JobThread and
   * conditions
   */
  Flag mFlag;

  /**
   * array to hold the threads that are maintained in this pool.
   */
  JobThread poolThreads[];

  /**
   * flag that is true if the queue has been shutdown. if this flag is
   * true, then all the job threads have been told to stop. if false,
   * then the job threads are active.
   */
  boolean mQueueShutdown = false;

  //------------------------------------------------------------------------
  // constructors
  //------------------------------------------------------------------------

  /**
   * Create a new JobQueue with the specified number of threads and
   * specified logger. All log messages for JobQueue will be sent to the
   * specified logger.
   * 
   * @param pNumThreadsInQueue
   *          Number of Thread instances in this thread pool. If any
   *          Requests are added to this JobQueue, then only this many
   *          Jobs will be run concurrently.
   * @param pLogger
   *          logger for where all log messages from JobQueue and from
   *          JobThread are sent.
   */
  public JobQueue (int pNumThreadsInQueue, ApplicationLogging pLogger) {
    // All fields are set before any thread starts below, because JobThread.run reads mFlag, mQueue
    // and mConditionAvailable as soon as it starts.
    mLogger = pLogger;
    mNumThreadsInQueue = pNumThreadsInQueue;
    mFlag = new Flag();
    // Both conditions share the one Flag that guards mQueue and the counters. Waiting on either
    // condition therefore releases exactly the lock that add() and JobThread hold.
    mConditionAvailable = new Condition (mFlag);
    mConditionEmpty = new Condition (mFlag);
    mQueue = new Vector();

    // start the pool threads
    this.poolThreads = new JobThread[pNumThreadsInQueue];
    if (mLogger.isLoggingDebug()) {
      mLogger.logDebug("job queue starting " + pNumThreadsInQueue +
        " thread(s).");
    }
    for(int i = 0; i < pNumThreadsInQueue; i++) {
      // Create and Start thread
      poolThreads[i] = new JobThread (this, i, mLogger);
      // The thread starts inside the constructor and may already be waiting on mConditionAvailable
      // before the constructor returns.
      poolThreads[i].start();
      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("job queue started thread[" + i + "]");
      }
    }

  }

  // ---------------------------------------
  // user interface, basic operations
  // ---------------------------------------

  /**
   * Adds a Job instance to the Queue. This Job instance will be
   * executed asynchronously relative to where this method was called
   * from. The method returns as soon as the request is successfully
   * added to the queue.
   * 
   * @param target
   *          Job instance to run.
   */
  public void addRequest(InternalJob target) {
    // A null lock means no caller is notified when this job finishes.
    add (target, null);
  }

  /**
   * Adds a job to the queue and waits until it has been processed.
   * 
   * @param target
   *          job instance to process
   */
  public void addRequestAndWait (InternalJob target) throws InterruptedException {
    // use a temp object to lock on so I don't get any clashes when
    // adding to the queue.
    Object lock = new Object();

    // The request is added while this thread holds the monitor of lock. The worker's notify on
    // lock cannot run until wait() releases that monitor, so the notify cannot arrive before the
    // wait. This thread takes mFlag while holding lock, and the worker notifies lock only after
    // freeing mFlag. cancel notifies lock while holding mFlag, which cannot deadlock: it sees the
    // request only after add has freed mFlag, and this thread does not take mFlag again.
    synchronized (lock) {
      add (target, lock);
      lock.wait();
    }
  }

  /**
   * method for adding a callback to the job queue safely.
   * 
   * @param target
   *          job instance to run
   * @param lock
   *          object that is notified once the job has been processed,
   *          or null.
   */
  private void add (InternalJob target, Object lock) {
    try {
      // mFlag guards mQueue, mNumJobsInQueue and mQueueShutdown. It is recursive, so a thread that
      // already holds it can call this method.
      mFlag.get();
      // Shutdown does not reject the job. It is still queued and counted, and the warning appears
      // only when warning logging is on.
      if (mQueueShutdown && (mLogger.isLoggingWarning())) {
        String msg = ResourceUtils.getMsgResource (
          "JobQueue.queueIsShutdown", MY_RESOURCE_NAME, sResourceBundle);
          mLogger.logWarning (msg);
      }

      mQueue.addElement (new Request(target, lock));
      // The count covers queued and running jobs. JobThread decrements it only after runJob
      // returns.
      mNumJobsInQueue++;
      // Wakes one waiting JobThread. The caller must hold mFlag, or conditionSignal throws
      // IllegalMonitorStateException.
      mConditionAvailable.conditionSignal();
    }
    finally {
      // Freed in finally so the recursive hold count stays balanced even if adding throws.
      mFlag.free();
    }
  }

  /**
   * Wait until all the work in the queue has been completed.
   * 
   * @param terminate
   *          stop the job thread pool immediately upon
   *          (possibly) emptying the queue. That is,
   *          if this parameter is true, then all jobs
   *          in the queue will run to completion and
   *          then the thread pool will be shutdown.
   *          if it is false, then only the jobs in the
   *          queue are processed.
   */
  public void waitForAll (boolean terminate) throws InterruptedException {
    try {
      mFlag.get();

      // The count is rechecked after every wakeup because a wakeup does not mean the count reached
      // zero.
      while (mNumJobsInQueue != 0) {
        // The wait releases every recursive hold of mFlag and takes back the same number before
        // returning.
        mConditionEmpty.conditionWait();
      }
      if (terminate) {
        for (int i = 0; i < poolThreads.length; i++) {
          poolThreads[i].mContinue = false;
        }
        // wake up all waiting threads so they can see they must stop
        mConditionAvailable.conditionNotifyAll();
        // This is set only when terminate is true, after the threads have been told to stop.
        mQueueShutdown = true;
      }
    }
    finally {
      mFlag.free();
    }
  }

  /**
   * Wait until all the work in the queue has been completed. then
   * return.
   */
  public void waitForAll() throws InterruptedException {
    waitForAll (false);
  }

  /**
   * Method to cancel a particular job from being run.
   * 
   * @param pId
   *          JobId of the job to cancel.
   * @return true if the job was canceled, false otherwise.
   */
  public boolean cancel (JobId pId) throws InterruptedException {
    try {
      mFlag.get();
      boolean cancelled = false;
      int i = 0;
      int size = mQueue.size();

      // Every queued request with a matching id is removed, not only the first. For the queue [A,
      // B, A], cancelling A removes slot 0, then finds the second A at slot 1, leaving [B]. Jobs a
      // thread has already taken from mQueue are not found here.
      while (i < size) {
        Request r = (Request)mQueue.elementAt (i);
        InternalJob job = r.target;
        // A null pId throws NullPointerException here.
        if (pId.equals (job.getID())) {
          mQueue.removeElementAt (i);
          mNumJobsInQueue--;
          if (mNumJobsInQueue == 0) {
            mConditionEmpty.conditionNotifyAll();
          }
          // The status is set while mFlag is still held.
          job.refreshStatus (JobStatus.CANCELLED);
          if (r.lock != null) {
            synchronized (r.lock) {
              r.lock.notify();
            }
          }
          cancelled = true;
          // the next element has moved into slot i
          size--;
          continue;
        }
        i++;
      }
      return cancelled;
    }
    finally {
      mFlag.free();
    }
  }

  /**
   * This method will wait for all pending work to finish in the queue
   * and then shutdown this JobQueue so that it is no longer active and
   * all threads are told to stop.
   */
  public void shutdown() throws InterruptedException {
    if (mLogger.isLoggingDebug()) {
      mLogger.logDebug("job queue instructed to shutdown");
    }
    // This returns once the threads have been told to stop. It does not wait for them to exit.
    waitForAll (true);

    if (mLogger.isLoggingDebug()) {
      mLogger.logDebug("job queue shutdown complete");
    }
  }

  // ---------------------------------------
  // queue maintenance, framework only
  // ---------------------------------------

  /**
   * class for representing a request for work.
   */
  class Request {
    InternalJob target;
    /**
     * This is null for requests made through addRequest.
     */
    Object lock;

    /**
     * create a new request instance.
     * 
     * @param t
     *          job to process
     * @param l
     *          lock object.
     */
    Request (InternalJob t, Object l) {
      target = t;
      lock = l;
    }
  }

  //---------------------------------------------------------------------------

  /**
   * This is an implementation of recursive mutex where all methods are
   * public to allow calls from all involved classes.
   */
  public class Flag {
    protected Thread mFlagOwner = null;
    protected int mCount = 0;

    /**
     * acquire the flag, blocking until it is available.
     */
    public synchronized void get() {
      // An interrupt is swallowed, so get() cannot be interrupted and keeps waiting. The thread's
      // interrupt status is cleared.
      while (!tryGet()) {
        try {
          wait();
        }
        catch (Exception e) {
          // do nothing.
        }
      }
    }

    /**
     * Holds are counted per owner thread. Each successful get or tryGet must be matched by exactly
     * one free.
     */
    public synchronized boolean tryGet() {
      if (mFlagOwner == null) {
        mFlagOwner = Thread.currentThread();
        mCount = 1;
        return true;
      }
      else if (mFlagOwner == Thread.currentThread()) {
        mCount++;
        return true;
      }
      else {
        return false;
      }
    }

    public synchronized void free() {
      // A free() from a thread that does not own the flag is ignored.
      if (getOwner() == Thread.currentThread()) {
        mCount--;
        if (mCount == 0) {
          mFlagOwner = null;
          // Only one waiter is woken, since only one can take the flag.
          notify();
        }
      }
    }

    public synchronized Thread getOwner() {
      return mFlagOwner;
    }
  }

  // -------------------------------------------------------------------------

  public class Condition {
    private Flag mFlag;

    /**
     * Without an argument, the condition gets a private Flag that no other condition shares.
     */
    public Condition() {
      mFlag = new Flag();
    }

    public Condition (Flag pFlag) {
      mFlag = pFlag;
    }

    // različiti get/set metodi omogucavaju raznovrsnost u sintaksi koji
    // odgovara pozivima
    // od različitih tipova klijenata
    //
    public void conditionWait() throws InterruptedException {
      conditionTimedWait (mFlag, 0);
    }

    public void conditionWait (Flag pFlag) throws InterruptedException {
      conditionTimedWait (pFlag, 0);
    }

    public void conditionTimedWait (int pMilliseconds)
      throws InterruptedException {
      conditionTimedWait (mFlag, pMilliseconds);
    }

    public void conditionTimedWait (Flag pFlag, int pMilliseconds)
      throws InterruptedException {
        int i = 0;
        InterruptedException interruptedException = null;

        synchronized (this) { // make sure conditionWait() does not get
                              // interrupted until wait()
                              // can be executed. otherwise you may have
                              // a signal between mFlag.free
                              // and wait()
          if (pFlag.getOwner() != Thread.currentThread()) {
            throw new IllegalMonitorStateException("current thread not owner");
          }
                                          // while
                                          // pFlag.getOwner()==Thread.currentThread
                                          // (),
                                          // we must assume the pFlag is locked
                                          // recursively
                                          // so
                                          // we do not free it if the current
                                          // thread
                                          // does not have it locked
          while (pFlag.getOwner() ==
            Thread.currentThread()) {
            // The loop counts the recursion depth. A flag held 3 times gives i = 3 and is freed 3
            // times.
            i++;
            pFlag.free(); // release the pFlag associated with this condition
          }
          // a signal (notify()) will occur here and threads waiting on wait()
          // can also occur here
          try {
            if (pMilliseconds == 0) {
              this.wait();
            }
            else {
              // A pMilliseconds of 0 waits with no timeout. A negative value makes Object.wait
              // throw IllegalArgumentException.
              this.wait (pMilliseconds);
            }
          }
          catch (InterruptedException ie) {
            // remember the interrupt and rethrow it once the flag is reacquired
            interruptedException = ie;
          }
        }

        // The flag is reacquired outside synchronized(this). A signaller holds the flag while it
        // takes this monitor, so blocking on the flag inside the monitor could deadlock.
        while (i > 0) {
          pFlag.get(); // reacquire the mFlag, the number of times it was
                       // freed. field count is also updated accordingly,
                       // provided the current thread was the previous owner
          i--;
        }
        // The interrupt is rethrown only after the original hold count is restored, so the
        // caller's finally free() stays balanced.
        if (interruptedException != null) { // if we had the interrupt, rethrow
                                            // the exception
            throw interruptedException;
        }
    }

    public void conditionSignal() {
      conditionSignal (mFlag);
    }

    public synchronized void conditionSignal (Flag pFlag) {
      // The signaller must own the same flag that the waiters released.
      if (pFlag.getOwner() != Thread.currentThread()) {
        throw new IllegalMonitorStateException(ILLEGAL_MONITOR_STATE_MESSAGE);
      }
      // Wakes only one waiter.
      this.notify();
    }

    public void conditionNotifyAll() {
      conditionNotifyAll (mFlag);
    }

    public synchronized void conditionNotifyAll (Flag pFlag) {
      if (pFlag.getOwner() != Thread.currentThread()) {
        throw new IllegalMonitorStateException(ILLEGAL_MONITOR_STATE_MESSAGE);
      }
        this.notifyAll();
    }
  }

}
