package atg.dtm;

import atg.core.util.Pair;
import atg.core.util.UnsynchronizedHashtable;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.servlet.ServletUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

//-------------------------------------
/**
 * A nucleus component that implements the TransactionManager interface.
 */
public class
TransactionManagerImpl
  extends GenericService
  implements TransactionManager, Schedulable, TransactionListenable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/TransactionManagerImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /**
   * A dictionary of the current transaction per thread.
   */
  Dictionary mThreadCurrentTransactions = new UnsynchronizedHashtable();

  /**
   * A hashtable mapping a transaction to its starting thread and a
   * Throwable capturing its creation stack trace.
   */
  Hashtable mTransactionToThreadAndThrowable = new Hashtable();

  /**
   * The current transaction per thread.  The thread is the implicit key.
   */
  ThreadLocal mLocalThreadCurrentTransaction = new ThreadLocal();

  /**
   * Head of the doubly linked list of transactions.
   */
  TransactionImpl mHead;

  /**
   * Tail of the doubly linked list of transactions.
   */
  TransactionImpl mTail;

  /**
   * Synchronizer for the transaction id generation.
   */
  Object mIdGenerationSynchronizer = new Object();

  /**
   * Transaction timeout for threads.  The thread timeout is 0 if not specified.
   * The key is the thread while the value is the number of seconds until the
   * transaction started by that thread is expired.  A value of 0 means the
   * transaction manager timeout is used instead.
   */
  Dictionary mThreadTimeouts = new Hashtable();

  /**
   * Scheduled job id for removing threads that are no longer alive.
   * May be -1.
   */
  int mScheduledJobId = -1;

  //-------------------------------------
  // property: Timeout
  //-------------------------------------
  /**
   * The time in milliseconds after which a transaction that's active is
   * rolled back.  A value of 0 indicates that the transaction will not
   * automatically expire.  The default property is 0.
   */
  long mTimeout;

  //-------------------------------------
  /**
   * Get the current transaction timeout.
   */
  public long getTimeout()
  {
    return mTimeout;
  }

  //-------------------------------------
  /**
   * Set the current transaction timeout in milliseconds.
   * @param pTimeout timeout in milliseconds.
   */
  public void setTimeout( long pTimeout )
  {
    this.mTimeout = pTimeout;
  }

  //-------------------------------------
  // property: TransactionCount
  //-------------------------------------
  /**
   * Number of transactions.
   */
  int mTransactionCount;
  //-------------------------------------
  /**
   * Getter for the transaction count.
   */
  public int getTransactionCount()
  {
    return mTransactionCount;
  }

  //-------------------------------------
  // property: CreationTime
  //-------------------------------------
  /**
   * Creation time of this transaction manager, expressed as a long
   * representing the number of milliseconds between January 1, 1970 GMT
   * and the time this transaction manager was created.
   */
  long mCreationTime = System.currentTimeMillis();
  //-------------------------------------
  /**
   * Get the creation time of the transaction manager.  The creation time
   * is specified in milliseconds since January 1, 1970 GMT.
   * @return the creation time of the transaction manager.
   */
  public long
  getCreationTime()
  {
    return mCreationTime;
  }

  //-------------------------------------
  // property: TransactionIdHeader
  //-------------------------------------
  /**
   * Untyped version of transaction header.
   */
  byte[] mTransactionIdHeader;
  //-------------------------------------
  /**
   * Getter for the transaction id header.
   */
  public byte[]
  getTransactionIdHeader()
  {
    return mTransactionIdHeader;
  }

  //-------------------------------------
  // property: TransactionIdCounter
  //-------------------------------------
  /**
   * A counter used for generating unique transaction ids.
   */
  long mTransactionIdCounter = 0L;
  //-------------------------------------
  /**
   * Getter for the transaction id counter.  This value is guaranteed to be
   * unique in the host process.
   */
  public long
  getTransactionIdCounter()
  {
    return mTransactionIdCounter;
  }

  //-------------------------------------
  // property: ThreadTimeoutCheckScheduler
  //-------------------------------------
  /**
   * The scheduler used to check for non alive thread/timeout entries.
   */
  Scheduler mThreadTimeoutCheckScheduler;
  //-------------------------------------
  /**
   * Property: ThreadTimeoutCheckScheduler value
   */
  public Scheduler
  getThreadTimeoutCheckScheduler()
  {
    return mThreadTimeoutCheckScheduler;
  }
  //-------------------------------------
  /**
   * Property: ThreadTimeoutCheckScheduler value
   */
  public void
  setThreadTimeoutCheckScheduler( Scheduler pThreadTimeoutCheckScheduler )
  {
    this.mThreadTimeoutCheckScheduler = pThreadTimeoutCheckScheduler;
  }

  //-------------------------------------
  // property: ThreadTimeoutCheckSchedule
  //-------------------------------------
  /**
   * The schedule used to check for ended timeoutcheck timeout threads.
   * This property gets used iff ThreadTimeoutCheckScheduler is not null.
   */
  Schedule mThreadTimeoutCheckSchedule;
  //-------------------------------------
  /**
   * Property: ThreadTimeoutCheckSchedule value
   */
  public Schedule
  getThreadTimeoutCheckSchedule()
  {
    return mThreadTimeoutCheckSchedule;
  }
  //-------------------------------------
  /**
   * Property: ThreadTimeoutCheckSchedule value
   */
  public void
  setThreadTimeoutCheckSchedule( Schedule pThreadTimeoutCheckSchedule )
  {
    this.mThreadTimeoutCheckSchedule = pThreadTimeoutCheckSchedule;
  }

  //-------------------------------------
  // property: ThreadTimeoutCheckScheduleString
  //-------------------------------------
  /**
   * Nucleus name of the scheduler that is resolved at startup when
   * ThreadTimeoutCheckScheduler is not set.
   */
  String mThreadTimeoutCheckScheduleString;
  //-------------------------------------
  /**
   * Property: ThreadTimeoutCheckScheduleString value
   */
  public String
  getThreadTimeoutCheckScheduleString()
  {
    return mThreadTimeoutCheckScheduleString;
  }
  //-------------------------------------
  /**
   * Property: ThreadTimeoutCheckScheduleString value
   */
  public void
  setThreadTimeoutCheckScheduleString( String pThreadTimeoutCheckScheduleString )
  {
    this.mThreadTimeoutCheckScheduleString = pThreadTimeoutCheckScheduleString;
  }


  //-------------------------------------
  // property: TransactionBeginCount
  //-------------------------------------
  /**
   * Number of times a transaction has been started on this TransactionManager.
   */
  long mTransactionBeginCount = 0L;

  /**
   * Getter for the number of times a transaction has been started.
   */
  public long getTransactionBeginCount() {
    return mTransactionBeginCount;
  }

  /**
   * Synchronization object for incrementing the begin count.  This object
   * is necessary for correctly handling concurrent begins.
   */
  public Object mTransactionBeginCountSynchronizer = new Object();

  /**
   * Increment the number of transaction begins and fire
   * the transaction manager event.
   */
  public void incrementTransactionBeginCount() {
    // The count is bumped under its own lock. The event is sent after that lock is released, so
    // slow listeners never hold it.
    synchronized (mTransactionBeginCountSynchronizer) {
      ++mTransactionBeginCount;
    }
    // This check avoids building an event object when nobody is listening.
    if (null != mTransactionManagerListeners) {
      sendTransactionManagerEvent
        (new TransactionManagerEvent (
           this, TransactionManagerEvent.EventType.BEGIN));
    }
  }


  //-------------------------------------
  // property: TransactionCommitCount
  //-------------------------------------
  /**
   * Number of times a transaction has been committed on this
   * TransactionManager.
   */
  long mTransactionCommitCount = 0L;

  /**
   * Getter for the number of times a transaction has commited.
   */
  public long getTransactionCommitCount() {
    return mTransactionCommitCount;
  }

  /**
   * Synchronization object for incrementing the commit count.  This object
   * is necessary for correctly handling concurrent commits.
   */
  public Object mTransactionCommitCountSynchronizer = new Object();

  /**
   * Increment the number of transaction commits.
   */
  public void incrementTransactionCommitCount() {
    synchronized (mTransactionCommitCountSynchronizer) {
      ++mTransactionCommitCount;
    }
    if (null != mTransactionManagerListeners) {
      sendTransactionManagerEvent
        (new TransactionManagerEvent (
           this, TransactionManagerEvent.EventType.COMMIT));
    }
  }


  //-------------------------------------
  // property: TransactionRollbackCount
  //-------------------------------------
  /**
   * Number of times a transaction has been rollbacked on this
   * TransactionManager.
   */
  long mTransactionRollbackCount = 0L;

  /**
   * Getter for the number of times a transaction has rollbacked.
   */
  public long getTransactionRollbackCount() {
    return mTransactionRollbackCount;
  }

  /**
   * Synchronization object for incrementing the rollback count.  This object
   * is necessary for correctly handling concurrent rollbacks.
   */
  public Object mTransactionRollbackCountSynchronizer = new Object();

  /**
   * Increment the number of transaction rollbacks.
   */
  public void incrementTransactionRollbackCount() {
    synchronized (mTransactionRollbackCountSynchronizer) {
      ++mTransactionRollbackCount;
    }
    if (null != mTransactionManagerListeners) {
      sendTransactionManagerEvent
        (new TransactionManagerEvent (
           this, TransactionManagerEvent.EventType.ROLLBACK));
    }
  }

  //-------------------------------------
  // property: TransactionSuspendCount
  //-------------------------------------
  /**
   * Number of times a transaction has been suspended on this
   * TransactionManager.
   */
  long mTransactionSuspendCount = 0L;

  /**
   * Getter for the number of times a transaction has been suspended.
   */
  public long getTransactionSuspendCount() {
    return mTransactionSuspendCount;
  }

  /**
   * Synchronization object for incrementing the suspend count.  This object
   * is necessary for correctly handling concurrent suspends.
   */
  public Object mTransactionSuspendCountSynchronizer = new Object();

  /**
   * Increment the number of transaction suspends.
   */
  public void incrementTransactionSuspendCount() {
    synchronized (mTransactionSuspendCountSynchronizer) {
      ++mTransactionSuspendCount;
    }
    if (null != mTransactionManagerListeners) {
      sendTransactionManagerEvent
        (new TransactionManagerEvent (
           this, TransactionManagerEvent.EventType.SUSPEND));
    }
  }

  //-------------------------------------
  // property: TransactionResumeCount
  //-------------------------------------
  /**
   * Number of times a transaction has been resumed on this
   * TransactionManager.
   */
  long mTransactionResumeCount = 0L;

  /**
   * Getter for the number of times a transaction has been resumed.
   */
  public long getTransactionResumeCount() {
    return mTransactionResumeCount;
  }

  /**
   * Synchronization object for incrementing the resume count.  This object
   * is necessary for correctly handling concurrent resumes.
   */
  public Object mTransactionResumeCountSynchronizer = new Object();

  /**
   * Increment the number of transaction resumes.
   */
  public void incrementTransactionResumeCount() {
    synchronized (mTransactionResumeCountSynchronizer) {
      ++mTransactionResumeCount;
    }
    if (null != mTransactionManagerListeners) {
      sendTransactionManagerEvent
        (new TransactionManagerEvent (
           this, TransactionManagerEvent.EventType.RESUME));
    }
  }

  //-------------------------------------
  // property: DebugTracesForRollbacks
  //-------------------------------------
  /**
   * Should we print resource debug tracings when a transaction is
   * rolled back?
   */
  boolean mDebugTracesForRollbacks = false;
  //-------------------------------------
  /**
   * Setter for the debug traces for rollbacks property.
   */
  public void
  setDebugTracesForRollbacks (boolean pDebugTracesForRollbacks)
  {
    mDebugTracesForRollbacks = pDebugTracesForRollbacks;
  }
  //-------------------------------------
  /**
   * Getter for the debug traces for rollbacks property.
   */
  public boolean
  getDebugTracesForRollbacks()
  {
    return mDebugTracesForRollbacks;
  }

  //-------------------------------------
  // property: TrackCreationStackTraces
  //-------------------------------------
  /**
   * Track creation stack traces for transactions?
   * Enabling this property puts you at risk for running out of memory.
   */
  boolean mTrackCreationStackTraces;
  //-------------------------------------
  /**
   * Setter for this property.
   */
  public void
  setTrackCreationStackTraces (boolean pTrackCreationStackTraces)
  {
    mTrackCreationStackTraces = pTrackCreationStackTraces;
    // Turning tracking off empties the table. removeTransactionFromList only removes entries while
    // tracking is on, so without this clear, entries made earlier would stay. Turning tracking
    // back on records only transactions inserted afterwards.
    if (false == pTrackCreationStackTraces) {
      //
      // Clear out any existing data with throwables to free up memory.
      //
      mTransactionToThreadAndThrowable.clear();
    }
  }
  //-------------------------------------
  /**
   * Getter for this property.
   */
  public boolean
  isTrackCreationStackTraces()
  {
    return mTrackCreationStackTraces;
  }

  //-------------------------------------
  // property: TransactionManagerListeners
  //-------------------------------------
  /**
   * An array of transaction manager listeners.
   */
  private volatile TransactionManagerListener[] mTransactionManagerListeners;
  /**
   * Setter for the set of TransactionManagerListeners.
   */
  public synchronized void
  setTransactionManagerListeners (TransactionManagerListener[]
                                    pTransactionManagerListeners)
  {
    // The given array is stored as is, and null is allowed. Later changes to that array are seen
    // by senders.
    mTransactionManagerListeners = pTransactionManagerListeners;
  }
  /**
   * Getter for the set of TransactionManagerListeners.
   */
  public TransactionManagerListener[]
  getTransactionManagerListeners()
  {
    return mTransactionManagerListeners;
  }
  //-------------------------------------
  /**
   * Add a TransactionManagerListener.
   */
  public synchronized void
  addTransactionManagerListener (TransactionManagerListener pListener)
  {
    if (null == mTransactionManagerListeners) {
      mTransactionManagerListeners = new TransactionManagerListener[]
        {pListener};
    }
    else {
      // A fresh array is built instead of editing in place, so a send already iterating the old
      // array is unaffected.
      ArrayList<TransactionManagerListener> listCopy =
        new ArrayList<TransactionManagerListener>
          (Arrays.asList (mTransactionManagerListeners));
      // Duplicates are skipped by equals(), so registering a listener twice still delivers one
      // event per send.
      if (false == listCopy.contains (pListener)) {
        listCopy.add (pListener);
      }
      mTransactionManagerListeners = listCopy.toArray
        (new TransactionManagerListener[0]);
    }
  }
  //-------------------------------------
  /**
   * Remove a TransactionManagerListener.
   */
  public synchronized void
  removeTransactionManagerListener (TransactionManagerListener pListener)
  {
    if (null != mTransactionManagerListeners) {
      ArrayList<TransactionManagerListener> listCopy =
        new ArrayList<TransactionManagerListener>
          (Arrays.asList (mTransactionManagerListeners));
      // Removes the first equal element. If none matches, the array is rebuilt unchanged. Removing
      // the last listener leaves an empty array, not null.
      listCopy.remove (pListener);
      mTransactionManagerListeners = listCopy.toArray
        (new TransactionManagerListener[0]);
    }
  }
  //-------------------------------------
  /**
   * Send a transaction manager event to all registered listeners.
   */
  protected void
  sendTransactionManagerEvent (TransactionManagerEvent pEvent)
  {
    if (null == mTransactionManagerListeners) {
      return;
    }

    // This manager is passed as the logger, so listener exceptions show up in this component's
    // error log.
    TransactionManagerEvent.sendTransactionManagerEvent
      (pEvent, mTransactionManagerListeners, this);
  }

  //-------------------------------------
  //-------------------------------------
  // methods
  //-------------------------------------
  //-------------------------------------

  //-------------------------------------
  /**
   * Setup the transaction manager properties.  In particular, set up the
   * transaction list and initialize the transaction id header.
   */
  public
  TransactionManagerImpl()
  {
    // The two sentinels link to each other, so an empty list is head.next == tail.
    mHead = new TransactionImpl();
    mTail = new TransactionImpl();
    mHead.setNext (mTail);
    mTail.setPrev (mHead);

    {
      // The header is set once per manager. For example, a creation time of 0x0000018A2B3C4D5E
      // gives the bytes 00 00 01 8A 2B 3C 4D 5E.
      byte[] ch = new byte[8];

      //
      // Initialize the transaction id header from the creation time.
      //
      writeLongToByteArray (getCreationTime(), ch, 0);
      mTransactionIdHeader = ch;
    }

  }

  //-------------------------------------
  /**
   * Calculate the timeout time based on the creation time and the timeouts
   * available. The order that timeouts are used are:<br>
   * 1.  timeout parameter passed into this method<br>
   * 2.  global transaction manager timeout<br>
   * 3.  use no timeout<br>.
   * @param pCreationTime - timeout relative to this time
   * @param pTimeout - timeout in seconds or 0 for no timeout
   * @return value in milliseconds from January 1, 1970 UTC.
   */
  long
  calculateExpirationTime( long pCreationTime, int pTimeout )
  {
    //
    // The previous timeout value is 0 if unspecified, in which case
    // the transaction manager timeout is used.
    //
    if (0 != pTimeout) {
      // pTimeout is in seconds and is widened to long before scaling, so large values cannot
      // overflow int. For example, creation 1,000,000 ms with 30 s gives 1,030,000.
      return pCreationTime + pTimeout * 1000L;
    }

    //
    // If there's no timeout specified here, try to use the global timeout.
    //
    if (0 != getTimeout()) {
      // The manager timeout is already in milliseconds, so it is added unscaled. For example,
      // creation 1,000,000 ms with 5000 gives 1,005,000.
      return pCreationTime + getTimeout();
    }

    //
    // Must not have a timeout.
    //
    return 0L;
  }

  //-------------------------------------
  /**
   * Get the current transaction for this thread.  A transaction that has
   * already been rolled back is removed and null is returned.
   */
  TransactionImpl
  getCurrentTransaction()
  {
    // The thread-local gives a lock-free lookup for the calling thread only.
    TransactionImpl transactionCur =
      (TransactionImpl)mLocalThreadCurrentTransaction.get();

    try {
      // A rolled-back transaction is dropped lazily here, which also clears this thread's
      // thread-local. Because of this, callers never see a transaction in STATUS_ROLLEDBACK.
      if ((null != transactionCur) &&
          (Status.STATUS_ROLLEDBACK == transactionCur.getStatus())) {
        removeTransaction (transactionCur);
        transactionCur = null;
      }
    }
    catch (SystemException e) {
      //
      // Exception in getting the status of a transaction for some reason.
      // Just log the error and return the transaction to the caller.
      //
      logError (e);
    }
    return transactionCur;
  }

  //-------------------------------------
  /* Return the current thread's transaction.  If there is none and
   * there should be one, throw an IllegalStateException.
   *
   * @return the current transaction
   * @throws   IllegalStateException if there is no transaction.
   */
  TransactionImpl
  checkCurrentTransaction()
       throws IllegalStateException
  {
    TransactionImpl ret = getCurrentTransaction();
    if (null == ret) {
      throw new IllegalStateException(
        MessageFormat.format
        (Constants.NO_TRANSACTION_FOR_THREAD,
         Thread.currentThread().toString()));
    }
    return ret;
  }

  //-------------------------------------
  /* Check whether there's already a transaction active for the current thread.
   * If there is then the application is not allowed to start a new
   * transaction.
   *
   * @throws NotSupportedException if there's already a transaction for the
   *  current thread.
   */
  void
  checkForNestedTransaction()
       throws NotSupportedException
  {
    // begin() reports a nesting attempt as NotSupportedException, as the JTA begin contract
    // requires.
    TransactionImpl t = getCurrentTransaction();
    if (null != t) {
      throw new NotSupportedException
        (MessageFormat.format
         (Constants.NESTED_TRANSACTIONS_NOT_SUPPORTED,
          Thread.currentThread().toString(),
          t.toString()));
    }
  }

  //-------------------------------------
  /* Check whether there's already a transaction active for the current thread.
   * If there is then the application is not allowed to resume/join a current
   * transaction.
   *
   * @throws IllegalStateException if there's already a transaction for the
   *  current thread.
   */
  void
  checkForExistingTransaction()
       throws IllegalStateException
  {
    // Same check as checkForNestedTransaction, but resume() must report IllegalStateException
    // under JTA.
    TransactionImpl t = getCurrentTransaction();
    if (null != t) {
      throw new IllegalStateException
        (MessageFormat.format
         (Constants.NESTED_TRANSACTIONS_NOT_SUPPORTED,
          Thread.currentThread().toString(),
          t.toString()));
    }
  }

  /* Check whether the given transaction is valid.  The transaction has to
   * have been created by this transaction manager or it's invalid.
   *
   * @param pTransaction the transaction to check.
   * @throws InvalidTransactionException if the transaction is not valid.
   *   It does not exist or was not created by this transaction manager.
   */
  void
  checkForValidTransaction (Transaction pTransaction)
       throws InvalidTransactionException
  {
    // Identity check on the owning manager. A TransactionImpl from another manager instance is
    // rejected, and null fails instanceof.
    if ((pTransaction instanceof TransactionImpl) &&
        (((TransactionImpl)pTransaction).getTransactionManager() == this)) {
      return;
    }

    throw new InvalidTransactionException(Constants.INVALID_TRANSACTION);
  }

  //-------------------------------------
  /**
   * Add a transaction to the list of current transactions and make it the
   * current transaction of the given thread.
   *
   * Also, this method is synchronized to prevent concurrent updates to
   * mThreadCurrentTransactions which is not synchronized.
   */
  synchronized void
  addCreatedTransaction (Thread pCurrentThread, TransactionImpl pTransaction)
  {
    // The thread-local and the per-thread dictionary must be kept in step. Every method that sets
    // one also sets the other.
    mLocalThreadCurrentTransaction.set (pTransaction);
    mThreadCurrentTransactions.put (pCurrentThread, pTransaction);

    insertTransactionIntoList (pTransaction);
  }

  //-------------------------------------
  /**
   * Remove a transaction.  This method should be called whenever a
   * transaction is committed or rolled back via public api.
   * Also, this method is synchronized to prevent concurrent updates to
   * mThreadCurrentTransactions which is not synchronized.
   */
  synchronized void
  removeTransaction (TransactionImpl pTransaction)
  {
    // A null current thread means the transaction is suspended, and only the list entry is
    // removed.
    Thread currentThread = pTransaction.getCurrentThread();
    if (null != currentThread) {
      // A ThreadLocal can only be cleared from its own thread. If another thread owns the
      // transaction, its thread-local keeps the reference until that thread calls
      // getCurrentTransaction and sees STATUS_ROLLEDBACK.
      if (Thread.currentThread() == currentThread) {
        //
        // Free up thread referencce so that the current thread is no
        // longer associated with that transaction.
        //
        mLocalThreadCurrentTransaction.set (null);
      }
      mThreadCurrentTransactions.remove (currentThread);
    }

    // Safe to call again after an earlier removal, because removeTransactionFromList returns early
    // once the links are null.
    removeTransactionFromList (pTransaction);
  }

  //-------------------------------------
  /**
   * Resume a transaction on the current thread.  This method is not visible
   * to the application.  It is only used internally by this TransactionManager.
   */
  synchronized void
  resumeTransaction (Thread pCurrentThread, TransactionImpl pTransaction)
  {
    mLocalThreadCurrentTransaction.set(pTransaction);

    //
    // pCurrentThread should be Thread.currentThread()
    //
    mThreadCurrentTransactions.put (pCurrentThread, pTransaction);
    // Ownership moves to the resuming thread, which may differ from the creating thread.
    pTransaction.setCurrentThread (pCurrentThread);
  }

  //-------------------------------------
  /**
   * Suspend a transaction on the current thread.  This method is not visible to
   * the application.  It is only used internally by this TransactionManager.
   */
  synchronized void
  suspendTransaction (Thread pCurrentThread, TransactionImpl pTransaction)
  {
    //
    // Basically, this method undoes whatever addCreatedTransaction or
    // resumeTransaction did.
    //
    mLocalThreadCurrentTransaction.set(null);
    //
    // pCurrentThread should be Thread.currentThread()
    //
    mThreadCurrentTransactions.remove (pCurrentThread);
    // A null owner marks the transaction as suspended. removeTransaction then skips the per-thread
    // maps.
    pTransaction.setCurrentThread (null);
  }


  //-------------------------------------
  /**
   * Set timeout in seconds for the given thread.
   * Transactions started by this thread will expire in the given number of
   * seconds after creation.
   */
  void
  setTransactionTimeout (Thread pCurrentThread, int pSeconds)
  {
    synchronized (mThreadTimeouts) {
      // One entry per thread, kept until the thread dies and removeEndedTimeoutThreads runs. 0
      // means the manager timeout applies.
      mThreadTimeouts.put(pCurrentThread, new Integer(pSeconds));
    }
  }

  //-------------------------------------
  /**
   * Get all threads with timeouts.
   * @return array of threads with timeouts
   */
  Thread[]
  getTimeoutThreads()
  {
    Thread[] ret;
    // The keys are copied under the lock, so the isAlive() checks run without holding it.
    synchronized (mThreadTimeouts) {
      ret = new Thread[mThreadTimeouts.size()];
      int i = 0;

      Enumeration e = mThreadTimeouts.keys();
      while (e.hasMoreElements()) {
        ret[i] = (Thread) e.nextElement();
        i++;
      }
    }
    return ret;
  }

  //-------------------------------------
  /**
   * Remove timeout threads that don't have an active associated thread.
   * Each timeout threads is checked via isAlive() on the Thread object
   * whether it is already dead or not.
   */
  void
  removeEndedTimeoutThreads()
  {
    Thread[] threads = getTimeoutThreads();

    for (int i = 0; i < threads.length; i++) {
      Thread thread = threads[i];
      // Keys are strong Thread references. Without this pass, entries for dead threads would stay
      // forever.
      if (!thread.isAlive()) {
        // Hashtable.remove synchronizes on the table, which is the same monitor the other timeout
        // methods lock.
        mThreadTimeouts.remove(thread);
      }
    }
  }

  //-------------------------------------
  /**
   * Get the transaction timeout in seconds set for the current thread,
   * or 0 if none was set.
   */
  int getTransactionTimeoutForCurrentThread(){
    int i;
    synchronized(mThreadTimeouts)  {
      Integer ival = (Integer) mThreadTimeouts.get(Thread.currentThread());
      i = (ival == null ? 0 : ival.intValue());
    }
    return i;
  }

  //-------------------------------------
  /**
   * Expire all transactions that have gone past their time.
   */
  void
  expireTransactions()
  {
    // Works on a snapshot, so transactions added or removed during the loop do not disturb
    // iteration.
    TransactionImpl ts[] = getTransactionList();
    long nowtime = System.currentTimeMillis();

    for (int i = 0;
        ((null != ts) && (i < ts.length));
        ++i) {
      TransactionImpl t = ts[i];
      if (0 == t.getExpirationTime() ) {
        //
        // Skip to next one... No expiration time means that we don't roll
        // it back automatically.
        //
        continue;
      }
      // ">=" means a transaction whose expiration equals the current millisecond is rolled back.
      if (nowtime >= t.getExpirationTime()) {
        if (isLoggingDebug())
          logDebug("Expiring "+t+" due to timeout");

        // Throwable is caught so that one failing rollback does not stop the remaining
        // expirations.
        try {
          t.rollback();
        }
        catch (Throwable exc) {
          if (isLoggingError())
            logError(MessageFormat.format
                     (Constants.ERROR_EXPIRING_TRANSACTION,""+t),exc);
        }
      }
    }
  }

  //-------------------------------------
  /**
   * Get the current set of transactions in an array.  The transactions are
   * returned in order from the newest to oldest.  This has been synchronized
   * to prevent the transaction list from being manipulated while it is being
   * traversed.
   */
  synchronized TransactionImpl[]
  getTransactionList()
  {
    // The count and the links change only under this lock, so they agree. The loop still stops at
    // whichever limit it reaches first.
    int count = getTransactionCount();
    TransactionImpl ret[] = new TransactionImpl[count];
    TransactionImpl t = mHead.getNext();
    for (int i = 0;
         ((i < count) && (t != mTail));
         ++i, t = t.getNext()) {
      ret[i] = t;
    }
    return ret;
  }

  //-------------------------------------
  /**
   * Insert a transaction into the list of transactions.
   */
  synchronized void
  insertTransactionIntoList (TransactionImpl pTransaction)
  {
    // The new node is inserted right after the head, which keeps the list newest first. Its own
    // links are set before the neighbours are pointed at it.
    pTransaction.setPrev (mHead);
    pTransaction.setNext (mHead.getNext());
    pTransaction.getPrev().setNext (pTransaction);
    pTransaction.getNext().setPrev (pTransaction);

    // The Throwable captures the stack of the inserting call, which is the thread that ran
    // begin().
    if (mTrackCreationStackTraces) {
      //
      // We throw this in the hashtable now for debugging later.
      //
      mTransactionToThreadAndThrowable.put
        (pTransaction, new Pair (Thread.currentThread(), new Throwable()));
    }

    ++mTransactionCount;
  }

  //-------------------------------------
  /**
   * Remove a transaction from the list of transactions.
   */
  synchronized void
  removeTransactionFromList (TransactionImpl pTransaction)
  {
    // Null links mean the transaction is already unlinked. Returning here keeps mTransactionCount
    // from being decremented twice.
    if ((null == pTransaction.getPrev()) ||
        (null == pTransaction.getNext())) {
      //
      // Must be already removed.
      //
      return;
    }

    pTransaction.getPrev().setNext (pTransaction.getNext());
    pTransaction.getNext().setPrev (pTransaction.getPrev());
    // Clearing the links marks the node as removed for the check above.
    pTransaction.setNext (null);
    pTransaction.setPrev (null);

    --mTransactionCount;

    if (mTrackCreationStackTraces) {
      //
      // Need to remove entry from hashtable if necessary to remove reference
      // to pTransaction.
      //
      mTransactionToThreadAndThrowable.remove (pTransaction);
    }
  }

  //-------------------------------------
  /**
   * Copy a long value into an array of bytes at the given index.
   * This method will dump the bytes into the array in big-endian
   * order as this is the orientation that Java uses by default.
   * @param pValue - long value to copy into array
   * @param pArray - array to copy the value into
   * @param pIndex - offset into array for high byte of long value
   * @return the new index to use just beyond where this value was copied to.
   */
  public static int
  writeLongToByteArray (long pValue, byte[] pArray, int pIndex)
  {
    // Big-endian, high byte first. For example, 0x0102030405060708 is written as 01 02 03 04 05 06
    // 07 08. pArray needs 8 bytes from pIndex onward, otherwise ArrayIndexOutOfBoundsException is
    // thrown.
    pArray[pIndex++] = (byte)((pValue >>> 56) & 0xFF);
    pArray[pIndex++] = (byte)((pValue >>> 48) & 0xFF);
    pArray[pIndex++] = (byte)((pValue >>> 40) & 0xFF);
    pArray[pIndex++] = (byte)((pValue >>> 32) & 0xFF);
    pArray[pIndex++] = (byte)((pValue >>> 24) & 0xFF);
    pArray[pIndex++] = (byte)((pValue >>> 16) & 0xFF);
    pArray[pIndex++] = (byte)((pValue >>> 8) & 0xFF);
    pArray[pIndex++] = (byte)((pValue >>> 0) & 0xFF);

    // Returns pIndex + 8, so calls can be chained.
    return pIndex;
  }

  //-------------------------------------
  /**
   * Generate the transaction id counter.  This is guaranteed to be
   * unique through the lifetime of this transaction manager.
   * @return transaction id counter.
   */
  long
  generateTransactionIdCounter()
  {
    long ret;
    synchronized (mIdGenerationSynchronizer) {
      // Post-increment, so the first id counter is 0 and values are never reused while the long
      // does not wrap.
      ret = mTransactionIdCounter++;
    }
    return ret;
  }

  //-------------------------------------
  /**
   * Generate a transaction id.  This is guaranteed to be unique in time
   * and in the generating machine.  The creation time is taken to be the
   * current time on the machine running this transaction manager.
   * @param pTransactionIdCounter The transaction id counter to use.
   * @return transaction id
   */
  byte[]
  generateTransactionId(long pTransactionIdCounter)
  {
    // This clock read is separate from the creationTime in begin(), so the time in the id can
    // differ slightly from the transaction's creation time.
    long creationTime = System.currentTimeMillis();
    // 24 bytes laid out as: bytes 0-7 header, bytes 8-15 creation time, bytes 16-23 counter. This
    // relies on the header being 8 bytes long.
    byte[] ret = new byte[24];

    //
    // Copy the header into the array first.
    //
    System.arraycopy (mTransactionIdHeader, 0, ret, 0,
                      mTransactionIdHeader.length);
    int index = mTransactionIdHeader.length;

    //
    // Copy in the uniquifier for this transaction.
    //
    index = writeLongToByteArray (creationTime, ret, index);
    index = writeLongToByteArray
      (pTransactionIdCounter, ret, index);

    return ret;
  }

  //-------------------------------------
  /**
   * Start a new transaction.  Check for nested transactions first.
   */
  public void
  begin()
       throws NotSupportedException,
              SystemException
  {
    //
    // Fail fast on a nested transaction.
    //
    checkForNestedTransaction();

    // The nesting check runs first, so a rejected begin consumes no counter value.
    Thread currentThread = Thread.currentThread();

    //
    // Set up the general transaction properties.
    //
    long creationTime = System.currentTimeMillis();
    // The timeout is fixed here. Changing the thread timeout later does not affect this
    // transaction.
    long expirationTime =
      calculateExpirationTime (creationTime,
                               getTransactionTimeoutForCurrentThread());
    long transactionIdCounter = generateTransactionIdCounter();
    byte transactionId[] = generateTransactionId (transactionIdCounter);

    //
    // Note that we reference the current thread twice here.  This is correct.
    //
    TransactionImpl t =
      new TransactionImpl (this, currentThread,
                           currentThread,
                           creationTime, expirationTime,
                           transactionId, transactionIdCounter);

    // The transaction is registered before the BEGIN event, so listeners running on this thread
    // already see it as current.
    addCreatedTransaction (currentThread, t);
    //
    // Now increment the transaction begin count, which also fires the
    // transaction manager event.
    //
    incrementTransactionBeginCount();

    if (isLoggingDebug())
      logDebug("Created "+t+" for thread "+currentThread);
  }

  //-------------------------------------
  /**
   * Commit the current transaction.  Check if there is a transaction for the
   * current thread.  If there is not, throw an IllegalStateException.
   *
   * @throws   HeuristicRollbackException if the rollback happened as part
   *   of the commit.  All participating resources have been rolled back.
   * @throws   HeuristicMixedException if some, but not all of the
   *   participating resources were rolled back versus committed,
   *   because of a heuristic decision.
   * @throws   RollbackException if the transaction has been rolled back, and
   *   not committed.
   * @throws   SecurityException if the application is not allowed to commit
   *   the transaction.
   */
  public void
  commit()
       throws RollbackException,
              HeuristicMixedException,
              HeuristicRollbackException,
              SecurityException,
              IllegalStateException,
              SystemException
  {
    // The event is sent only if commit returns normally. If commit throws, no event is sent here.
    checkCurrentTransaction().commit();
    if (null != mTransactionManagerListeners) {
      sendTransactionManagerEvent
        (new TransactionManagerEvent (
           this, TransactionManagerEvent.EventType.COMMIT));
    }
  }

  //-------------------------------------
  /**
   * Return the transaction status of the calling thread.
   */
  public int
  getStatus()
       throws SystemException
  {
    int ret;
    // Rolled-back transactions are dropped by getCurrentTransaction, so this reports
    // STATUS_NO_TRANSACTION for them.
    Transaction t = getTransaction();
    if (t == null)
      ret = Status.STATUS_NO_TRANSACTION;
    else
      ret = t.getStatus();

    return ret;
  }

  //-------------------------------------
  /**
   * Retrieve the transaction that is associated with the current thread.
   */
  public Transaction
  getTransaction()
       throws SystemException
  {
    return getCurrentTransaction();
  }

  //-------------------------------------
  /**
   * Resume a previously suspended transaction for the current thread.
   * The transaction must have been created by this transaction manager and
   * the current thread must not already have a transaction.
   *
   * @throws   IllegalStateException if the current thread already has
   *   an associated transaction.
   */
  public void
  resume(Transaction pTransaction)
          throws InvalidTransactionException,
                 IllegalStateException,
                 SystemException
  {
    // Validity is checked before the current thread, so a foreign transaction yields
    // InvalidTransactionException even on a busy thread.
    checkForValidTransaction (pTransaction);
    checkForExistingTransaction();
    // The manager's bookkeeping is done before the transaction's own resume step.
    resumeTransaction (Thread.currentThread(),
                       (TransactionImpl)pTransaction);
    ((TransactionImpl)pTransaction).resumeTransaction();
    incrementTransactionResumeCount();
    if (isLoggingDebug()) {
      logDebug("Resumed "+pTransaction+" for thread "+Thread.currentThread());
    }
  }

  //-------------------------------------
  /**
   * Rollback the current transaction.
   *
   * Note that this method does not throw a heuristic exception unlike
   * the UserTransaction method of the same name.
   * @throws   SecurityException if the calling thread is not allowed to roll
   *   back the transaction.
   * @throws   IllegalStateException if there is no transaction for the current
   *   thread.
   * @throws   SystemException if the transaction manager encountered an
   *   unexpected error condition.
   */
  public void
  rollback()
          throws IllegalStateException,
                 SecurityException,
                 SystemException
  {
    // As in commit(), the event is only sent after rollback returns normally.
    checkCurrentTransaction().rollback();
    if (null != mTransactionManagerListeners) {
      sendTransactionManagerEvent
        (new TransactionManagerEvent (
           this, TransactionManagerEvent.EventType.ROLLBACK));
    }
  }

  //-------------------------------------
  /**
   * Mark the current transaction for rollback.
   * @throws IllegalStateException throws when a transaction isn't associated
   *   with the current thread.
   */
  public void
  setRollbackOnly()
          throws IllegalStateException,
                 SystemException
  {
    checkCurrentTransaction().setRollbackOnly();
  }

  //-------------------------------------
  /**
   * Change the transaction timeout for the current thread.
   */
  public void
  setTransactionTimeout(int pSeconds)
         throws SystemException
  {
    // Stored in seconds per thread. It applies only to transactions begun afterwards, and 0
    // restores the manager timeout.
    setTransactionTimeout(Thread.currentThread(),pSeconds);
  }

  //-------------------------------------
  /**
   * Suspend the transaction on the current thread.
   */
  public Transaction
  suspend()
      throws SystemException
  {
    // With no current transaction, nothing is changed and null is returned.
    TransactionImpl t = getCurrentTransaction();

    if (null != t) {
      //
      // Actually suspend the transaction.
      //
      suspendTransaction (Thread.currentThread(), t);
      t.suspendTransaction();
      incrementTransactionSuspendCount();

      if (isLoggingDebug()) {
        logDebug ("Suspended "+t+" from thread "+Thread.currentThread());
      }
    }

    //
    // Null if there was no transaction to suspend.
    //
    return t;
  }

  //-------------------------------------
  /** Perform the scheduled task to check for end timeout threads.
   */
  public void
  performScheduledTask(Scheduler pScheduler, ScheduledJob pJob)
  {
    // Dead-thread entries are purged first, then overdue transactions are rolled back, on every
    // run.
    removeEndedTimeoutThreads();
    expireTransactions();
  }

  //-------------------------------------
  /**
   * Start this service.  This can only be called once per lifecycle.
   * @throws ServiceException if an error is encountered
   */
  @Override
  public synchronized void
  doStartService()
    throws ServiceException
  {
    //
    // Initialize the ServletUtil class with the user transaction
    // objects.
    //
    ServletUtil.setUserTransactionURL("dynamo:/atg/dynamo/transaction/UserTransaction");
    //
    // Note that the initialization of the scheduled job has to wait
    // until this point so that we can be sure that we have the right
    // scheduler at runtime.
    //

    //
    // Resolve the Scheduler name if we don't already have one.
    // We might not have an existing scheduler if a name hasn't been set yet.
    //
    String schedulerName = getThreadTimeoutCheckScheduleString();
    // The name is resolved only when no scheduler was injected and the name is non-empty. A failed
    // lookup leaves no job registered.
    if ((null == getThreadTimeoutCheckScheduler()) &&
        (null != schedulerName) && (false == schedulerName.equals(""))) {
      Scheduler scheduler =
        (Scheduler)getNucleus().resolveName(schedulerName);
      if (null != scheduler) {
        setThreadTimeoutCheckScheduler (scheduler);
      }
    }

    if ((null != getThreadTimeoutCheckScheduler()) &&
        (null != getThreadTimeoutCheckSchedule())) {
      // This component is the Schedulable, so each run calls performScheduledTask. The returned id
      // is kept so doStopService can remove the job.
      ScheduledJob job = new ScheduledJob
        ("transactionManagerThreadTimeoutCheck",
         "Removes Threads associated with timeouts that are no longer alive", getAbsoluteName(),
         getThreadTimeoutCheckSchedule(), this,
         3, false);
      mScheduledJobId =
        getThreadTimeoutCheckScheduler().addScheduledJob(job);
    }
    else {
      mScheduledJobId = -1;
    }
  }

  //-------------------------------------
  /**
   * Stop this service.
   */
  @Override
  public synchronized void
  doStopService()
  {
    // Resetting the id afterwards makes a second stop a no-op.
    if ((null != getThreadTimeoutCheckScheduler()) && (-1 != mScheduledJobId)) {
      getThreadTimeoutCheckScheduler().removeScheduledJob (mScheduledJobId);
      //
      // Forget that we were ever registered with the scheduler.
      //
      mScheduledJobId = -1;
    }
  }

  //-------------------------------------
  //-------------------------------------
  // Methods for accessing the mTransactionToThreadAndThrowable
  // hash table for debugging and information gathering.
  //-------------------------------------
  //-------------------------------------

  //-------------------------------------
  /**
   * Dump all transactions without stack traces.
   * Should only be used for fatal errors outside of testing.
   */
  public void
  dumpAllTransactions()
  {
    dumpAllTransactions (false);
  }

  //-------------------------------------
  /**
   * Dump all transactions with stack traces.
   * Should only be used for fatal errors outside of testing.
   */
  public void
  dumpAllTransactionsWithStackTraces()
  {
    dumpAllTransactions (true);
  }

  //-------------------------------------
  /**
   * Dump all transactions.  This is intended to be used for conditions
   * where there are problems.  For example, if we have some transaction
   * that seems to be starving the system and is never getting rolled
   * back.  That type of thing.
   * Should only be used for fatal errors outside of testing.
   * @param pDumpStackTraces also dump the creation stack traces to the log?
   */
  public void
  dumpAllTransactions (boolean pDumpStackTraces)
  {
    // Without tracking the table is empty, so nothing would be dumped.
    if (false == mTrackCreationStackTraces) {
      logDebug ("Currently not tracking creation stack traces.");
      return;
    }

    // Hashtable methods lock the table itself, so inserts and removals wait until the dump
    // finishes.
    synchronized (mTransactionToThreadAndThrowable) {
      int i = 0;
      for (Enumeration e = mTransactionToThreadAndThrowable.keys();
           e.hasMoreElements();
           ++i) {
        Transaction transaction = (Transaction)e.nextElement();
        // Car is the creating thread and cdr is the creation Throwable.
        Pair pair = (Pair)mTransactionToThreadAndThrowable.get (transaction);
        logError ("Transaction #"+i+"="+transaction+
                  ", thread="+pair.getCar());
        if (pDumpStackTraces) {
          logError ((Throwable)pair.getCdr());
        }
      }
    }
  }

}
