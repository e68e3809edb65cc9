package atg.servlet.sessionsaver;

/**
 * This class provides a synchronization object for notifying when dictionary operations
 * have completed successfully or failed.
 * INTERNAL USE ONLY.
 * 
 */
class DictionaryClientQueueNotification {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/DictionaryClientQueueNotification.java#2 $$Change: 651448 $";

  //----------------------------------------
  // Member Variables
  //----------------------------------------
  /** Operation completed flag */
  boolean mComplete = false;
  /** Operation success flag */
  boolean mSuccess = false;


  //----------------------------------------
  // Constructors
  //----------------------------------------

  //----------------------------------------
  /**
   * Constructor.
   */
  public DictionaryClientQueueNotification () {
  }
  
  //----------------------------------------
  // Methods
  //----------------------------------------

  //----------------------------------------
  /**
   * This method waits for notification that an operation is complete.  This
   * method should be called to perform the actual synchronization, and should
   * be called by the servlet wanting to know when its operation is complete.
   *
   * @return The success or failure of the operation.
   */
  public synchronized boolean waitForCompletion () {

    // The loop guards against spurious wakeups and swallowed interrupts. If completion was
    // signalled before this call, it returns at once.
    while (!mComplete) {
      try {
        wait ();
      } catch (InterruptedException exc) {
      }
    }
    return mSuccess;
  }

  //----------------------------------------
  /**
   * This method notifies waiting servlets that a queued operation is completed,
   * and indicates the success or failure of that operation.  This method must
   * be called from the queue thread so the waiting servlet can resume processing.
   *
   * @param pSuccess True if the operation was successful, false if not.
   */
  public synchronized void notifyOperationComplete (boolean pSuccess) {

    // Both fields are written under this object's lock, so a waiter sees the result and the
    // completed flag together. A later call overwrites the result, but waiters that already
    // returned keep the first.
    mSuccess = pSuccess;
    mComplete = true;
    notifyAll ();
  }

  //----------------------------------------
}
