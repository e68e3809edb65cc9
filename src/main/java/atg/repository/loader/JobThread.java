package atg.repository.loader;

import atg.nucleus.logging.ApplicationLogging;

import java.util.Locale;
import java.util.ResourceBundle;

// ------------------------------------------------------------------------------

/**
 * Threads used for performing JobQueue work. The JobThread
 * is given a queue when created and removes items from
 * that queue for processing.
 */
public class JobThread extends Thread {

  //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/JobThread.java#2 $$Change: 651448 $";

  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.repository.loader.Resources";
  static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle (MY_RESOURCE_NAME, Locale.getDefault());
  static String THREAD_NAME = sResourceBundle.getString("JobThread.jobThreadName");

  JobQueue mParentQueue;
  InternalJob mJob;
  JobCallbacks mJobCallbacks;
  LoaderExceptionHandler mLoaderExceptionHandler;
  ApplicationLogging mLogger;

  /**
   * flag indicating that this thread should continue running. it is
   * managed by the parent JobQueue instance.
   */
  boolean mContinue = true;

  /**
   * Public constructor for a thread which is tied to a queue for work.
   * 
   * @param pParentQueue
   *          queue where work is taken from.
   * @param pThreadNumber
   *          number of this thread (for logging and debugging)
   * @param pLogger
   *          ApplicationLogger instance to send log messages to.
   */
  public JobThread (JobQueue    pParentQueue,
                    int         pThreadNumber,
                    ApplicationLogging pLogger) {
    // The name is the bundle string followed by the number. Thread 2 gets a name ending in "2".
    super (THREAD_NAME + pThreadNumber);
    mParentQueue = pParentQueue;
    mLogger = pLogger;
  }

  /**
   * before accessing instance variables on mParentQueue, always get
   * the mFlag instance.
   */
  @Override
  public void run() {
    // Kept across iterations of the loop. A null value means no request has been taken yet.
    JobQueue.Request request = null;

    while (mContinue) {
      try {
        mParentQueue.mFlag.get(); // lock the object.
                                  // for remove()/add() and
                                  // mContinue

        while ((request == null) && mContinue) {
          try {
            // Taking from the head keeps jobs in FIFO order. On an empty vector, elementAt throws
            // ArrayIndexOutOfBoundsException, and that exception serves as the empty check.
            request = (JobQueue.Request)mParentQueue.mQueue.elementAt (0);
            mParentQueue.mQueue.removeElementAt (0);
          }
          catch (ArrayIndexOutOfBoundsException aiobe) {
            request = null; // no data.
          }
          catch (ClassCastException cce) {
            System.err.println("Unexpected data");
            request = null; // unexpected data
          }

          if (request == null) {
            // nothing was found, wait for next notification and
            // continue
            try {
              // The wait releases mFlag, so add() can queue work and signal.
              mParentQueue.mConditionAvailable.conditionWait();
            }
            catch (InterruptedException ie) {
              // An interrupt ends the thread. The finally block still frees the flag.
              return;
            }
          }
        } // end while
      }  // try
      finally {
        mParentQueue.mFlag.free();
      }

      // The loop can exit on a stop request with no request taken. This check keeps runJob from
      // being called on a null request.
      if (request == null) return;

      // at this point, the instance 'request' contains the Request
      // instance to process.
      try {
        // runJob runs without mFlag, so other threads can add and take jobs while it runs.
        request.target.runJob();
      }
      catch (LoaderException le) {
        // catch the exception so that the job thread doesn't die.
        if (mLogger.isLoggingError()) {
          mLogger.logError (this.toString() + ": caught LoaderException:", le);
        }
      }
      try {
        mParentQueue.mFlag.get(); // use Flag to lock the mQueue
        // The decrement comes after runJob, so waitForAll also waits for jobs that are running.
        mParentQueue.mNumJobsInQueue--;
        if (mParentQueue.mNumJobsInQueue == 0) {
          // tell waitForAll() that we are done.
          mParentQueue.mConditionEmpty.conditionSignal();
        }
      }
      finally {
        mParentQueue.mFlag.free();
      }

      // now (outside of the mFlag's get/free block) if anybody is
      // waiting
      // for this Request to finish, tell them that we are done and it
      // is ok to proceeed
      if (request.lock != null) {
        // This runs after the count is decremented and outside mFlag. addRequestAndWait holds lock
        // while it takes mFlag, so notifying here avoids taking the locks in the opposite order.
        synchronized (request.lock) {
          request.lock.notify(); // wake up whatever is waiting on me
        }
      }
      // Reset so that the next pass takes a new request.
      request = null;

    } // end while mContinue loop
  }

} // end class
