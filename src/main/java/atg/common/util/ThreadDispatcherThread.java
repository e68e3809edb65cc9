package atg.common.util;

import atg.core.exception.TimeoutException;
import atg.core.util.Queue;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;

import javax.transaction.TransactionManager;

/**
 * The thread that actually does the work on the request. This thread
 * sits and looks for work in the input queue until there hasn't been any
 * in 30 seconds or until its dispatcher stops running. If it has 
 * had a job, it invokes it and, if results are saved, posts the job
 * to the result queue.
 *
 */
public class ThreadDispatcherThread
  extends Thread
{
  /** The version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/common/util/ThreadDispatcherThread.java#2 $$Change: 651448 $";

  /**
   * Example: with 20, the transaction is ended and a new one begun after jobs 20, 40, 60 and so
   * on.
   */
  private int mDispatchesPerTransaction = 20;

  /** 
  *  Sets the number of dispatched jobs to process before committing 
  *  the transaction and starting a new one 
  *  @param pDispatchesPerTransaction Number of dispatched jobs before
  *         transaction commit and restart
  */
  public void setDispatchesPerTransaction( int pDispatchesPerTransaction )
  { mDispatchesPerTransaction = pDispatchesPerTransaction; }

  /** 
  *  Gets the number of dispatched jobs to process before committing 
  *  the transaction and starting a new one 
  *  @return The number of dispatched jobs before
  *         transaction commit and restart
  */
  
  public int getDispatchesPerTransaction()
  { return mDispatchesPerTransaction; }

  private ThreadDispatcher mDispatcher;

  public ThreadDispatcherThread( ThreadDispatcher pDispatcher )
  {
    mDispatcher = pDispatcher;
  }

  /**
   * Takes jobs from the request queue and processes them. Waiting for a
   * job times out after 30 seconds, in which case the thread exits.
   * If the TransactionManager is set, a single transaction will handle 
   * multiple jobs to be more efficient.
   */
  @Override
  public void run()
  {
    // No Runnable is passed to Thread, so this does nothing.
    super.run();

    // Here we establish a transaction
    TransactionManager tm = 
     mDispatcher.getTransactionManager();
    // Stays null without a transaction manager; every use of td is guarded by tm or
    // bTransactionBegun.
    TransactionDemarcation td = null;
    boolean bTransactionBegun = false;
    if( tm != null ) {
      td = new TransactionDemarcation();
    }
    int dispatchesDone = 0;

    try { 
      // loop until we are told to stop, or our queue times out
      Queue qRequest = mDispatcher.getRequestQueue();
      Queue qResult = mDispatcher.getResultQueue();
      if( mDispatcher.isLoggingDebug() )
        mDispatcher.logDebug( "In thread run..." );

      // A timeout here jumps to the catch with no transaction begun, ending the thread.
      ThreadDispatcherJob job = (ThreadDispatcherJob)qRequest.get(30000);

      // have to do this after get since get may wait a certain
      //  amount of time before returning.
      if ( tm != null ) {
        try {
          td.begin( tm, TransactionDemarcation.REQUIRED );
          bTransactionBegun = true;
        } catch  (TransactionDemarcationException e) {
          // After a failed begin, jobs run without a transaction and finally ends nothing.
          if( mDispatcher.isLoggingError() )
            mDispatcher.logError( e );
        }
      }

      if( mDispatcher.isLoggingDebug() )
        mDispatcher.logDebug( "Got a job: "+job );
      
      // Also ends when get returns null.
      while( mDispatcher.isRunning() && (job!= null))
      {
        if( mDispatcher.isLoggingDebug() )
          mDispatcher.logDebug( "invoked job"+job );
        job.invoke();
        if( qResult != null )
        {
          if( mDispatcher.isLoggingDebug() )
            mDispatcher.logDebug( "putting job result for "+job );
          qResult.put( job );
        }
        dispatchesDone++;
        if ( tm != null ) {
          // Must be positive: zero would divide by zero here.
          if ( 0 == (dispatchesDone % getDispatchesPerTransaction()) ) {
            try {
              if (bTransactionBegun)  /* End the transaction */
                td.end( false );
              // Cleared before the new begin, so if begin fails, finally does not end a
              // transaction that was never begun.
              bTransactionBegun = false;

              td = new TransactionDemarcation();
              td.begin( tm, TransactionDemarcation.REQUIRED );
              bTransactionBegun = true;
            } catch  (TransactionDemarcationException e) {
              if( mDispatcher.isLoggingError() )
                mDispatcher.logError( e );
            }
          }
        }
        // Rethrown only after the job has been posted and counted, ending the thread.
        if( job.getThrowable() instanceof ThreadDeath )
          throw (ThreadDeath) job.getThrowable();

        // Once stopped, no new job is taken and the loop ends.
        if (mDispatcher.isRunning())
          job = (ThreadDispatcherJob)qRequest.get(30000);
      }
    }
    catch( TimeoutException e )
    {
      // Exit Thread because of timeout.
      if( mDispatcher.isLoggingDebug() )
        mDispatcher.logDebug( "Exiting thread "+this+" because of timeout." );
    }
    finally {
      // Always runs, including on timeout and ThreadDeath, so the dispatcher can create a
      // replacement thread.
      mDispatcher.removeThread( Thread.currentThread() );
      // since we are exiting we must commit.
      if( bTransactionBegun ) {
        try {
            // Ends jobs done since the last rotation, which are otherwise still in the open
            // transaction.
            td.end( false );
        } catch (TransactionDemarcationException e) {
          if( mDispatcher.isLoggingError() )
            mDispatcher.logError( e );
        }
      }
    }
  } // run()
}
