package atg.servlet.sessionsaver;

import atg.server.dictionary.DictionaryClient;

import java.io.IOException;

/**
 * This class creates a thread for servicing requests to a dictionary client.
 * INTERNAL USE ONLY.
 * 
 */
class DictionaryClientQueue implements Runnable {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/DictionaryClientQueue.java#2 $$Change: 651448 $";

  //----------------------------------------
  // Properties
  //----------------------------------------
  /** Connection attempt count */
  int mConnectionAttemptCount = 0;

  //----------------------------------------
  /**
   * Gets the number of attempts that have been made to connect to the dictionary
   * server.
   * 
   * @return The number of attempts that have been made to connect to the dictionary
   * server.
   */
  public int getConnectionAttemptCount () {
    return mConnectionAttemptCount;
  }

  //----------------------------------------
  /**
   * Increments the connection attempt count.  This is called whenever a new
   * connection to the dictionary server is attempted.
   */
  public void incrementConnectionAttemptCount () {

    mConnectionAttemptCount++;
  }

  //----------------------------------------
  int mSuccessfulConnectionAttemptCount = 0;

  //----------------------------------------
  /**
   * Gets the number of successful connections that have been made to the
   * dictionary server.
   * 
   * @return The number of successful connections to the dictionary server.
   */
  public int getSuccessfulConnectionAttemptCount () {
    return mSuccessfulConnectionAttemptCount;
  }

  //----------------------------------------
  /**
   * Increments the successful connection count.  This is called whenever a new
   * connection to the dictionary server has been established.
   */
  public void incrementSuccessfulConnectionAttemptCount () {

    mSuccessfulConnectionAttemptCount++;
  }
  //----------------------------------------
  // Member Variables
  //----------------------------------------
  /** Dummy header element */
  DictionaryClientQueueEntry mHead;
  /** Dummy tail element */
  DictionaryClientQueueEntry mTail;
  /** Queue size */
  int mQueueSize;

  /** Queue size */
  public int getQueueSize () {
    return mQueueSize;
  }

  /** The client for this thread to use */
  DictionaryClient mClient = null;
  /** The servlet associated with this object */
  SessionSaverServlet mSessionSaverServlet = null;
  /** Flag indicating that the dictionary server is down, so it won't be tried
   * again until the reconnect interval has expired. */
  boolean mServerDown = false;
  /** Time at which the dictionary server was found to be down.
   * The dictionary server is only contacted again once the retry time
   * has passed since this value was set.
   */
  long mServerDownTime;

  //----------------------------------------
  // Constructors
  //----------------------------------------

  //----------------------------------------
  /**
   * Constructor.  
   */
  public DictionaryClientQueue(SessionSaverServlet pSessionSaverServlet) {
    mHead = new DictionaryClientQueueEntry();
    mTail = new DictionaryClientQueueEntry();
    // Empty queue: mHead.mPrev is mTail and mTail.mNext is mHead. New entries are linked in after
    // mTail and taken from mHead.mPrev, so the oldest entry is served first.
    mHead.mPrev = mTail;
    mTail.mNext = mHead;
    mQueueSize = 0;
    mSessionSaverServlet = pSessionSaverServlet;
    // The worker thread starts inside the constructor, and its run loop never returns.
    Thread t = new Thread(this, pSessionSaverServlet.getAbsoluteName()+ "-DictionaryClientQueue");
    t.start();
  }

  //----------------------------------------
  // Methods
  //----------------------------------------

  //----------------------------------------
  // fail any outstanding operations in the queue
  synchronized void removeAllEntries() {
    // Each dropped entry's waiter is released with failure, so no caller stays blocked in
    // waitForCompletion.
    while (mHead.mPrev != mTail) {
      DictionaryClientQueueEntry entry = mHead.mPrev;
      if (entry.getNotification() != null) {
        entry.getNotification().notifyOperationComplete(false);
      }
      entry.remove();
    }
    // Reset after the loop. getEntry waits on this count, not on the links, so the two must stay
    // in step.
    mQueueSize = 0;        
  }

  //----------------------------------------
  /**
   * Adds an entry to the queue.  Data structure changes need to be synchronized
   * to the thread which implements the queue runs, so all operations are
   * synchronized on 'this'.
   */
  public synchronized void addEntry (DictionaryClientQueueEntry pEntry) {

    pEntry.insertAfter(mTail);
    mQueueSize++;
    // Wakes the worker thread blocked in getEntry.
    notifyAll();
  }

  //----------------------------------------
  /**
   * Retrieves the next DictionaryClientQueueEntry in the list.  Blocks until an
   * entry becomes available in the list.
   */
  public synchronized DictionaryClientQueueEntry getEntry () {

    while (mQueueSize == 0) {
      try {
        // Interrupts are swallowed. The loop only ends once an entry has been queued.
        wait();
      } catch (InterruptedException exc) {
      }
    }
    // This is the oldest queued entry.
    DictionaryClientQueueEntry ret = mHead.mPrev;
    ret.remove();
    mQueueSize--;
    return ret;
  }

  //----------------------------------------
  public int getWrittenByteCount () {

    // Returns 0 while no connection is open.
    DictionaryClient client = mClient;
    return (client != null) ? client.getWrittenByteCount() : 0;
  }


  //----------------------------------------
  /**
   * Processes one entry in the queue.
   */
  public void processEntry () {

    boolean success = false;
    // Blocks until work arrives, so a connection is only attempted when there is an entry to send.
    DictionaryClientQueueEntry entry = getEntry();
    
    try {
      // While the server was down, there may have been some other entries left in the
      // queue - we'll expire those.
      
      if (mClient == null) {
        // For example, if the server was found down at 10,000 ms with a retry time of 30,000 ms,
        // entries taken before 40,000 ms fail without a connection attempt.
        long nextTryTime = mServerDownTime + mSessionSaverServlet.getDictionaryClientRetryTime();
        if (mServerDown && System.currentTimeMillis() < nextTryTime) {
          // Fails every queued entry at once. The current entry was already unlinked by getEntry,
          // so its waiter is told by the finally block, with success still false.
          removeAllEntries();
          return;
        }
        // Counted before the constructor runs, so attempts that throw are counted as well.
        incrementConnectionAttemptCount();
        // Bind to the configured local client address and port when one is given.
        if (mSessionSaverServlet.getDictionaryClientAddress() != null)
          mClient = new DictionaryClient(mSessionSaverServlet.getDictionaryServerAddress(),
                                         mSessionSaverServlet.getDictionaryServerPort(),
                                         mSessionSaverServlet.getDictionaryClientAddress(),
                                         mSessionSaverServlet.getDictionaryClientPort (),
                                         mSessionSaverServlet.getDictionaryClientConnectTimeout(),
                                         mSessionSaverServlet.getSocketFactory ());
        else
          mClient = new DictionaryClient(mSessionSaverServlet.getDictionaryServerAddress(),
                                         mSessionSaverServlet.getDictionaryServerPort(),
                                         mSessionSaverServlet.getDictionaryClientConnectTimeout(),
                                         mSessionSaverServlet.getSocketFactory());

        // The flags and the success count change only after connecting and reading the start time
        // both return. If either throws, the catch block runs instead.
        long serverStartTime = mClient.getStartTime();
        mServerDown = false;
        mSessionSaverServlet.setDictionaryServerUnavailable(false);
        mSessionSaverServlet.setServerStartTime(serverStartTime);
        incrementSuccessfulConnectionAttemptCount ();
      }
      // An operation type not listed here does nothing and still counts as success.
      switch (entry.getOperationType()) {
        case DictionaryClientQueueEntry.OPERATION_REMOVE:
          mClient.delete(entry.getSessionId());
          break;
        case DictionaryClientQueueEntry.OPERATION_PUT:
          mClient.put(entry.getSessionId(), entry.getBindings(), entry.getNotification() != null);
          break;
        case DictionaryClientQueueEntry.OPERATION_GETSTARTTIME:
          mClient.getStartTime();
          break;
      }
      success = true;
    } catch (IOException exc) {

      // This is a generic IO exception, which is generally the result of the session
      // saver server being down.
      // We clear out the entire list of pending items to save.
      removeAllEntries();

      // No more session backups can be performed until the server
      // is reachable again.
      mSessionSaverServlet.setDictionaryServerUnavailable(true);
      // Clearing the client makes the next entry try to reconnect once the retry time has passed.
      mClient = null;
      mServerDown = true;
      mServerDownTime = System.currentTimeMillis();
      
      if (mSessionSaverServlet.isLoggingError()) {
        String msg = "Unable to open connection to session backup server at " + 
        (mSessionSaverServlet.getDictionaryServerAddress())
          + ":" + mSessionSaverServlet.getDictionaryServerPort()
          + " - will not attempt reconnection for " +
          mSessionSaverServlet.getDictionaryClientRetryTime() + " msec";
        mSessionSaverServlet.logError(msg + ": " + exc);
      }
    } finally {
      // Runs on every path, including the early return, so a waiting caller always gets a result.
      // Exceptions other than IOException propagate but still report failure here.
      if (entry.getNotification() != null)
        entry.getNotification().notifyOperationComplete(success);
    }
  }

  //----------------------------------------
  /**
   * This method is invoked by the class's thread.
   */
  public void run () {
    // Catching Throwable keeps the only worker thread alive. Without it, queued entries would stop
    // being processed and their callers would wait forever.
    while (true) {
      try {
        processEntry();
      } catch (Throwable t) {
        if (mSessionSaverServlet.isLoggingError())
          mSessionSaverServlet.logError("Problem processing entries in the DictionaryClientQueue", t);
      }
    }
  }
  //----------------------------------------
}
