package atg.nucleus.logging;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

/**
 * QueueingLogger is a LogListener that, instead of logging events,
 * either queues them in a LoggingQueue or passes them directly to a
 * final LogListener.  The queue is configured with a minimum active
 * size and a maximum normal size.
 *
 * @see LoggingQueue
 */
 
public class QueueingLogger 
  extends GenericService
  implements LogListener
{
// Used by version control: do not remove!!!!!
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/QueueingLogger.java#2 $$Change: 651448 $";
  
  //=================================================================== 
  // queueing
  //=================================================================== 
  
  /**
   * queueing enables queueing; turning it off flushes the queue
   */

  public boolean mQueueing = true;
      
  public void setQueueing (boolean pQueueing) 
  {
    mQueueing = pQueueing;
    // Queued events are flushed as soon as queueing is turned off, so nothing stays held once
    // events go straight to the final listener. mQueue is still null until the service has started
    // with queueing on, hence the null check.
    if (!mQueueing && mQueue != null) mQueue.flush ();  
  }

  //----------------------------------------------------------------------
  
  /**
   * queueMinActiveSize is the minimum active size passed to the queue.
   */

  public int mQueueMinActiveSize = -1;
      
  public void setQueueMinActiveSize (int pQueueMinActiveSize) 
  {
    mQueueMinActiveSize = pQueueMinActiveSize;
  }

  //----------------------------------------------------------------------
  
  /**
   * queueMaxNormalSize is the maximum normal size passed to the queue.
   */

  public int mQueueMaxNormalSize = -1;
      
  public void setQueueMaxNormalSize (int pQueueMaxNormalSize) 
  {
    mQueueMaxNormalSize = pQueueMaxNormalSize;
  }

  //----------------------------------------------------------------------
  
  /**
   * finalLogListener receives the log events directly when queueing
   * is off.
   */

  public LogListener mFinalLogListener = null;
      
  public void setFinalLogListener (LogListener pLogListener) 
  {
    mFinalLogListener = pLogListener;
  }

  //----------------------------------------------------------------------
  
  /**
   * returns queue flag.
   */

  public boolean getQueueing ()
  {
    return mQueueing;
  }

  //----------------------------------------------------------------------
  
  /**
   * returns the minimum active size of the queue.
   */

  public int getQueueMinActiveSize ()
  {
    return mQueueMinActiveSize;
  }

  //----------------------------------------------------------------------
  
  /**
   * returns the maximum normal size of the queue.
   */

  public int getQueueMaxNormalSize ()
  {
    return mQueueMaxNormalSize;
  }

  //----------------------------------------------------------------------
  
  /**
   * getFinalLogListener returns the final listener.
   */

  public LogListener getFinalLogListener ()
  {
    return mFinalLogListener;
  }

  //----------------------------------------------------------------------
  
  /**
   * service startup and shutdown methods 
   */

  public void doStartService ()
       throws ServiceException
  {
    // Sizes are checked only when queueing is on. They default to -1, so both must be set before
    // the service can start with queueing enabled.
    if (mQueueing && (mQueueMinActiveSize<0 || mQueueMaxNormalSize<0))
      throw new ServiceException ("queueing="+mQueueing+
                                  " and one or more queue size is negative");

    // The queue is built once, at startup, from the sizes set at that moment. Later size changes
    // take effect only after a restart. With queueing off at startup, mQueue stays null.
    // The queue's thread hands each event on to the final listener.
    if (mQueueing) {
      mQueue = new LoggingQueue (mFinalLogListener,
                                 mQueueMinActiveSize,
                                 mQueueMaxNormalSize);
      mQueue.setDaemon (true);
      mQueue.start ();
    }
  }

  //----------------------------------------------------------------------
  
  public void doStopService ()
       throws ServiceException
  {
    // Stopping flushes whatever is still queued, so events accepted before shutdown are passed on.
    if (mQueue != null) mQueue.flush ();  
  }

  //=================================================================== 
  // logEvent
  //=================================================================== 
  
  /**
   * mQueue is the logging queue.
   */

  public LoggingQueue mQueue = null;

  //-------------------------------------

  /**
   * logEvent implements LogListener by either sending the log event
   * on to the final listener, or queueing it if mQueueing.
   */

  public void logEvent (LogEvent pLogEvent)
  {
    // Routing follows the flag at the time of each call, and events go direct while no queue exists.
    // Queued events go to the queue created at startup; the others go straight to mFinalLogListener,
    // which must then be set.
    if (mQueueing && mQueue != null)
      mQueue.queueLogEvent (pLogEvent);
    else 
      mFinalLogListener.logEvent (pLogEvent);
  }
}
