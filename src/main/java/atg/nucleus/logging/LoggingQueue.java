package atg.nucleus.logging;

import atg.core.util.GovernorQueue;

/**
 * A thread that takes log events from a {@code GovernorQueue} and passes each
 * one to a {@code LogListener}.
 */
public class LoggingQueue extends Thread {
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/logging/LoggingQueue.java#2 $$Change: 651448 $";
  //
  // Configuration of the queue sizes

  /** Minimum active size given to the governor queue. */
  public int mMinActiveSize = -1;
  /** Maximum normal size given to the governor queue. */
  public int mMaxNormalSize = -1;

  //
  // Queue and destination

  /** The buffer of log events to be written out.  */
  public GovernorQueue mQueue = null;
  /** The listener that receives the queued log events. */
  public LogListener mListener = null;

  /**
   * Creates a logging queue that delivers its events to the given listener.
   * @param pListener - destination to which queued log events are sent.
   * @param pMinActiveSize - minimum active size of the governor queue.
   * @param pMaxNormalSize - maximum normal size of the governor queue.
   */
  public LoggingQueue( LogListener pListener, int pMinActiveSize, int pMaxNormalSize ) {
    mListener     = pListener;
    mMinActiveSize= pMinActiveSize;
    mMaxNormalSize= pMaxNormalSize;
    // The size fields are only read here, so changing them after construction does not resize the
    // queue.
    mQueue        = new GovernorQueue(this, pMinActiveSize, pMaxNormalSize);
    }

  /**
   * Thread method. Cycles forever passing each queued item to the listener.
   */
  @Override
  public void run() {
    // The loop has no exit. If the listener throws, the exception is reported and the thread goes
    // on to the next queued event.
    while (true) {
      try {
        processQueueEntry();
        }
      catch (RuntimeException e) {
        e.printStackTrace();
        }
      }
    }

  /**
   * Put an item in the event queue.
   */
  public void queueLogEvent(LogEvent pLogEvent) {
    mQueue.put(pLogEvent);
    }

  /**
   * Dequeue the next log event and send it to the listener.
   */
  public void processQueueEntry() {
    // get removes the entry before the listener runs, so the queue can be empty while the last
    // event is still being written.
    mListener.logEvent((LogEvent) mQueue.get());
    }

  /**
   * Raises this thread's priority and waits until the queue is empty.
   */
  public void flush() {
    // Priority is raised and not restored. The loop spins until the queue is empty, which can
    // happen before the listener has finished the last event.
    setPriority(Thread.NORM_PRIORITY + 1);
    while(!mQueue.isEmpty()) 
      ;
    }
  }
