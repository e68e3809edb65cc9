package atg.core.util;

import atg.core.exception.TimeoutException;

/**
 * This class is a subclass of the Queue class. When a job gets posted
 * to this queue, the state of its thread locals are cached. When a
 * job gets taken off of the queue, the cached state is applied to the
 * thread which is going to process it. Side effects of this is that
 * the context information of the posting request will be the context
 * information of the handling thread.
 *
 **/

public class ThreadLocalAwareQueue
  extends Queue
{
  
  //----------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/ThreadLocalAwareQueue.java#2 $$Change: 651448 $";


  //---------------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------------


  //----------------------------------------
  /**
   * Calls the queue's put method with a QueueItem that contains the
   * thread locals of the calling thread (typically the posting
   * request) as well as the actual object getting posted to the
   * queue.
   **/
  public void put(Object pObj) {
    // The poster's thread-local state is captured at put time, not when the job runs.
    QueueItem qi = new QueueItem(JobThreadLocalRegistry.getCurrentThreadLocalsState(), pObj);

    super.put(qi);
  }


  //----------------------------------
  /**
   * Removes the QueueItem from the queue, applies its thread local
   * state to the thread which is now going to process the job and
   * returns the object to the caller.
   **/
  public Object get() {
    QueueItem qi = (QueueItem)super.get();

    // The state is applied before the object is returned, so the job runs in the posting thread's
    // context.
    qi.getThreadLocalsState().writeToCurrentThread();

    return qi.getObject();
  }

  //----------------------------------
  /**
   * Does a timed get on the queue. Same as the get method defined above.
   **/
  public Object get(long pTimeout) throws TimeoutException {
    // As with get(), the state is applied only after an item was taken.
    QueueItem qi = (QueueItem)super.get(pTimeout);

    qi.getThreadLocalsState().writeToCurrentThread();

    return qi.getObject();
  }


  //----------------------------------
  /**
   * Provides a view of the underlying queue items as plain objects.
   **/
  public Object[] listQueuedObjects() {
    Object[] ret = super.listQueuedObjects();

    for (int i = 0; i < ret.length; i++) {
      // Items are unwrapped so callers see the posted objects, not QueueItem wrappers.
      ret[i] = ((QueueItem)ret[i]).getObject();
    }
    
    return ret;
  }

  //---------------------------------------------------------------------------
  // static classes
  //---------------------------------------------------------------------------
  static class QueueItem {
    /**
     * This is the snapshot taken on the posting thread.
     */
    JobThreadLocalRegistry.ThreadLocalsState mThreadLocalsState;
    Object mObject;

    public QueueItem(JobThreadLocalRegistry.ThreadLocalsState pThreadLocalsState, Object pObject) {
      mThreadLocalsState = pThreadLocalsState;

      mObject = pObject;
    }

    public JobThreadLocalRegistry.ThreadLocalsState getThreadLocalsState() {
      return mThreadLocalsState;
    }
    
    public Object getObject() {
      return mObject;
    }
  }
}
