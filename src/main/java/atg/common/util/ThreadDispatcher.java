package atg.common.util;

import atg.core.exception.TimeoutException;
import atg.core.util.Queue;
import atg.core.util.ThreadLocalAwareQueue;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.LoggingFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.transaction.TransactionManager;

/**
 * The ThreadDispatcher accepts jobs and queues them up to be serviced by a
 * variable-sized thread pool.  Threads are started as needed up to the
 * maximum number of threads, and each thread exits after having no work
 * to do for 30 seconds.
 */
public class ThreadDispatcher extends LoggingFormatter
{
  /** The version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/common/util/ThreadDispatcher.java#2 $$Change: 651448 $";

  /** The TransactionManager used by the worker threads */
  TransactionManager mTransactionManager;

  /**
   * Shared with every worker thread, which takes jobs from it; its size also drives throttling and
   * thread creation in dispatchJob.
   */
  protected Queue mRequestQueue;
  public Queue getRequestQueue() { 
    return mRequestQueue;
  }
  /**
   * Null unless pSaveResults was true; workers skip posting finished jobs when it is null.
   */
  protected Queue mResultQueue;
  public Queue getResultQueue() { 
    return mResultQueue;
  }
  /** Gets the transaction manager */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /**
   * Synchronized because workers remove themselves from their own threads while dispatchJob reads
   * the size and adds to it.
   */
  protected List mRunningThreads;
  /**
   * Caps the worker count, 4 unless a subclass sets it, and dispatchJob blocks while more than
   * three times this many jobs are queued: with 4, it waits while 13 or more are queued.
   */
  protected int mMaxThreads = 4;
  /**
   * Both counters are guarded by this; processResults loops until they are equal, and only it
   * increments mNumProcessed, once per result taken.
   */
  protected int mNumQueued;
  protected int mNumProcessed;
  protected boolean mRunning;

  /**
   * Creates a dispatcher that logs through the given logging object.
   *
   * @param pLogger The logging object to use to report errors
   * @param pTransactionManager The TM used by the worker threads.
   *        Pass null if you don't want to use transactions
   * @param pSaveResults Set to true if these jobs should report their results
   */
  public ThreadDispatcher(ApplicationLogging pLogger, 
                          TransactionManager pTransactionManager,
                          boolean pSaveResults)
  {
    super(pLogger);

    mRequestQueue = new ThreadLocalAwareQueue();
    mRunningThreads = Collections.synchronizedList(new ArrayList());
    // Starts true so that new workers keep taking jobs; see setRunning.
    mRunning = true;

    mTransactionManager = pTransactionManager;

    if (pSaveResults) {
      mResultQueue = new Queue();
    }
  }

  public synchronized int getNumProcessed() { return mNumProcessed; }
  public synchronized int getNumQueued() { return mNumQueued; }

  /**
   * The workhorse method, This method will queue up the request to be 
   * serviced by the next available thread.  If the upper limit of threads
   * has not yet been reached, a new thread will be created.  In order to
   * have the calling method control when the results of these requests 
   * are processed, a second method (processResults) is used.
   *
   * @param pJob The ThreadDispatcherJob object that has been populated by
   *        the user.
   */
  public void dispatchJob(ThreadDispatcherJob pJob)
  {
    // if we queue up too fast (read too many at the same time)
      // we can get out of memory exceptions so if we are trying
      // to queue up to many threads at once, we need to stop
      // dispatch jobs...
    while( this.mRequestQueue.size() > mMaxThreads*3 )
    {
      try
      {
        // Polls every 50 ms until workers drain the queue; an interrupt is ignored and waiting
        // continues.
        Thread.sleep( 50 );
      }
      catch( InterruptedException e )
      {
      }
    }
      
    if( isLoggingDebug() )
      logDebug( "Putting on request queue: "+pJob );
    mRequestQueue.put( pJob );
    // The job is put on the queue before it is counted, and the counters are read only through the
    // synchronized getters.
    synchronized( this )
    {
      mNumQueued++;
    }

    printState();

    // Check to see if we are running less than the max but  
    // there are enough requests in the queue to justify a new thread.
    //   or if this is the first thread being entered.
    while( ( this.mMaxThreads > this.mRunningThreads.size() ) && 
           ( this.mRequestQueue.size() > this.mRunningThreads.size() ) 
         )
    {
      // Threads are added while under the cap and while queued jobs outnumber running threads:
      // with a cap of 4, 1 running and 3 queued, two are added.
      if( isLoggingDebug() )
        logDebug( "Adding new thread." );

      // create new internal thread
      Thread threadNew = new ThreadDispatcherThread(this);
        // the thread removes itself from the list.
      mRunningThreads.add( threadNew );
      // Added to the list before starting, so a thread that exits at once still finds itself there
      // to remove.
      threadNew.start();
    }
  } // dispatchJob( ThreadDispatcherJob )

  /**
   * Processes the results of the dispatched jobs. If pUntilAllProcessed
   * is true, this blocks until all queued jobs have been processed;
   * otherwise it returns as soon as no result is immediately available.
   *
   * @return Returns the first exception encountered, if any.
   */
  public Throwable processResults( boolean pUntilAllProcessed )
  {
    // Any result queued up to this point is processed, including results
    // of jobs dispatched by other callers.

    int millisWait = 0;
    // A timeout with true retries after this 50 ms wait; with false it returns null.
    if( pUntilAllProcessed )
      millisWait = 50;

    // Counts results of all callers' jobs, so a call can consume results for jobs it did not
    // dispatch.
    while( getNumProcessed() != getNumQueued() )
    {
      ThreadDispatcherJob jobResult = null;

      try
      {
        jobResult = (ThreadDispatcherJob)mResultQueue.get( millisWait );
        // Counted only once a result has actually been taken.
        synchronized(this)  {  mNumProcessed++;  }
      }
      catch(TimeoutException e)
      {
        if( pUntilAllProcessed )
          continue;
        else
          return null;
      }

      printState();

      Throwable tResult = null;
      if( jobResult != null )
        tResult = jobResult.getThrowable();

      // ThreadDeath and runtime exceptions are rethrown; any other throwable is returned, and
      // results still queued stay for a later call.
      if( tResult != null ) {
        if( tResult instanceof ThreadDeath ) {
          throw (ThreadDeath)tResult;
        } else if( tResult instanceof RuntimeException ) {
            throw (RuntimeException)tResult;
        } else {
          return tResult;
        }
      } // if
    } // while NumProcessed==NumQueued

    return null;
  } // processResults()


  /**
   * Stops all worker threads that are currently running.
   */
  public void killSubThreads()
  {
    // Snapshot, since stopped threads remove themselves from the list while this loops.
    Thread[] threads =  (Thread[])
      mRunningThreads.toArray( new Thread[0] );
    for( int i = 0; i < threads.length; i++ )
    {
      // The worker's finally block still runs, removing the thread from the list and ending its
      // open transaction.
      threads[i].stop();
    }
  }


  /**
   * Removes the specified subthread from the list.
   * This method will usually be called by the thread itself.
   */ 
  public void removeThread( Thread pThread )
  {
    // Called from each worker's finally block on every exit path.
    mRunningThreads.remove( pThread );
  }

  /** 
   * Returns the state of this ThreadDispatcher. If this return is true, 
   * then the worker threads are actively looking for work. A false return
   * means that a worker thread will exit when it is done with its current
   * job.
   */
  public synchronized boolean isRunning()
  { 
    return mRunning; 
  }

  /**
   * Sets the state of this ThreadDispatcher (see isRunning()).
   */
  public synchronized void setRunning( boolean pRunning )
  { 
    // False makes workers stop after their current job instead of taking another.
    mRunning = pRunning; 
  }


  public void printState()
  {
    if( isLoggingDebug() )
        logDebug(
          "ThreadDispatcher: runningThreads="
          + mRunningThreads.size() + ",maxThreads=" + mMaxThreads
          + ",requestQueue=" + mRequestQueue.size() 
          + ",numQueued=" + this.getNumQueued()
          + ",numProcessed=" + this.getNumProcessed() );
  }
}
