package atg.service.queue;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.util.LinkedList;

//--------------------------------------------------------------------------------
/**
 * Queues events and hands them on, one at a time and in order, in a
 * thread of its own, so that the thread that sends an event does not wait
 * for its handling. flushQueue waits until everything queued so far has
 * been handed on.
 **/
public abstract class EventQueue
  extends GenericService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/queue/EventQueue.java#2 $$Change: 651448 $";

  LinkedList mQueue = new LinkedList();
  Thread mThread;
  boolean mDispatching;

  /** Hands one event on */
  protected abstract void dispatchEvent(Object pEvent);

  /** Adds an event to the queue */
  protected synchronized void queueEvent(Object pEvent)
  {
    mQueue.addLast(pEvent);
    if (mThread == null) {
      mThread = new Thread("EventQueue " + getAbsoluteName()) {
          public void run() { dispatchEvents(); }
        };
      mThread.setDaemon(true);
      mThread.start();
    }
    notifyAll();
  }

  /** The queue thread's loop */
  void dispatchEvents()
  {
    while (true) {
      Object event;
      synchronized (this) {
        while (mQueue.isEmpty()) {
          mDispatching = false;
          notifyAll();
          try { wait(); } catch (InterruptedException exc) { }
        }
        event = mQueue.removeFirst();
        mDispatching = true;
      }
      try {
        dispatchEvent(event);
      }
      catch (RuntimeException exc) {
        if (isLoggingError())
          logError("Error handing on event " + event, exc);
      }
    }
  }

  /** Waits until every event queued so far has been handed on */
  public synchronized void flushQueue()
  {
    while (!mQueue.isEmpty() || mDispatching) {
      try { wait(); } catch (InterruptedException exc) { return; }
    }
  }

  /** The number of events waiting */
  public synchronized int getQueueSize() { return mQueue.size(); }

  public void doStopService() throws ServiceException {
    flushQueue();
  }
}
