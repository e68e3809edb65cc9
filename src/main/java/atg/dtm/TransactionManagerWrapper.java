package atg.dtm;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/*
 * TransactionManagerWrapper wraps the TransactionManager provided by an
 * application server, counting transaction begins, commits, rollbacks,
 * suspends and resumes and notifying TransactionManagerListeners of them.
 */

public class TransactionManagerWrapper
  extends GenericService
  implements TransactionManager, TransactionListenable {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/TransactionManagerWrapper.java#2 $$Change: 651448 $";

  // -------------------------------------
  // OPERATIONS
  // -------------------------------------

  // -------------------------------------
  //
  // Maps debugged Transactions to the Throwable recorded when they
  // began, used only when DebugTransactions is true.
  //
  // -------------------------------------

  Map mDebuggedTransactions = Collections.synchronizedMap(new HashMap());
  
  /**
   * This is per thread. A thread that never called the setter reads as not disabled, because an
   * unset value is null and is treated as false.
   */
  ThreadLocal<Boolean> mDisableRollbackLogging = new ThreadLocal<Boolean>();
  
  // -----------------------------------
  /**
   * Sets rolback debug traces disabling flag for current thread
   **/
  public void setDisableDebugTracesForRollbacksForThread( boolean pDisableDebugTracesForRollbacksForThread ) {
    mDisableRollbackLogging.set( pDisableDebugTracesForRollbacksForThread );
  }
  // -----------------------------------
  /**
   * Returns rolback debug traces disabling flag for current thread
   **/
  public boolean isDisableDebugTracesForRollbacksForThread() {
    return Boolean.TRUE.equals( mDisableRollbackLogging.get() );
  }

  // -------------------------------------
  //
  // If true, setTransactionManager() is ignored and the current
  // TransactionManager is kept.
  //
  // -------------------------------------

  boolean mUseStaticTransactionManager = false;
  public boolean getUseStaticTransactionManager() {
    return mUseStaticTransactionManager;
  }
  public void setUseStaticTransactionManager (boolean pUseStaticTransactionManager) {
    mUseStaticTransactionManager = pUseStaticTransactionManager;
  }

  // -------------------------------------
  //
  // The TransactionManager obtained from the application server.
  //
  // -------------------------------------

  TransactionManager mTransactionManager;
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }
  public void setTransactionManager(TransactionManager pTransactionManager) {
    // While UseStaticTransactionManager is true the argument is dropped without notice. If that
    // flag is set before any manager is assigned, the field stays null and doStartService fails.
    if (!getUseStaticTransactionManager())
      mTransactionManager = pTransactionManager;
  }

  // -------------------------------------
  //
  // The number of transactions begun but not yet committed
  // or rolled back.
  //
  // -------------------------------------

  public int getTransactionCount () {
    // Suspends and resumes do not affect this. Example: 10 begins, 6 commits and 3 rollbacks give
    // 1 open transaction. The long difference is narrowed to int.
    return (int)(getTransactionBeginCount() -
                 (getTransactionCommitCount() + getTransactionRollbackCount()));
  }

  // -------------------------------------
  //
  // The time this was created, in millis.
  //
  // -------------------------------------

  long mCreationTime = System.currentTimeMillis();
  public long getCreationTime () {
    return mCreationTime;
  }

  // -------------------------------------
  //
  // A counter for the number of transactions createds
  // since this was constructed.
  //
  // -------------------------------------

  long mTransactionBeginCount = 0;
  public long getTransactionBeginCount () {
    return mTransactionBeginCount;
  }

  public Object mTransactionBeginCountSynchronizer = new Object();
  public void incrementTransactionBeginCount () {
    // Each counter has its own lock, so increments of different counters never wait on each other.
    // The listener event is sent outside the lock.
    synchronized (mTransactionBeginCountSynchronizer) {
      mTransactionBeginCount++;
    }
	
	// The null test avoids building an event when no listeners are registered.
	// sendTransactionManagerEvent checks again.
	if (mTransactionManagerListeners != null)
		sendTransactionManagerEvent(new TransactionManagerEvent(
									  this, TransactionManagerEvent.EventType.BEGIN));
  }

  // -------------------------------------
  //
  // A counter for the number of transactions committed
  // since this was constructed.
  //
  // -------------------------------------

  long mTransactionCommitCount = 0;
  public long getTransactionCommitCount () {
    return mTransactionCommitCount;
  }

  public Object mTransactionCommitCountSynchronizer = new Object();
  public void incrementTransactionCommitCount () {
    synchronized (mTransactionCommitCountSynchronizer) {
      mTransactionCommitCount++; 
    }
	
    if (mTransactionManagerListeners != null)
      sendTransactionManagerEvent(new TransactionManagerEvent(
								    this, TransactionManagerEvent.EventType.COMMIT));
  }

  // -------------------------------------
  //
  // A counter for the number of transactions rolledback
  // since this was constructed.
  //
  // -------------------------------------

  long mTransactionRollbackCount = 0;
  public long getTransactionRollbackCount () {
    return mTransactionRollbackCount;
  }

  public Object mTransactionRollbackCountSynchronizer = new Object();
  public void incrementTransactionRollbackCount () {
    synchronized (mTransactionRollbackCountSynchronizer) {
      mTransactionRollbackCount++; 
    }
	
    if (mTransactionManagerListeners != null)
      sendTransactionManagerEvent(new TransactionManagerEvent(
								    this, TransactionManagerEvent.EventType.ROLLBACK));
  }

  // -------------------------------------
  //
  // A counter for the number of transactions suspended
  // since this was constructed.
  //
  // -------------------------------------

  long mTransactionSuspendCount = 0;
  public long getTransactionSuspendCount () {
    return mTransactionSuspendCount;
  }

  public Object mTransactionSuspendCountSynchronizer = new Object();
  public void incrementTransactionSuspendCount () {
    synchronized (mTransactionSuspendCountSynchronizer) {
      mTransactionSuspendCount++; 
    }
	
    if (mTransactionManagerListeners != null)
      sendTransactionManagerEvent(new TransactionManagerEvent(
								    this, TransactionManagerEvent.EventType.SUSPEND));
  }

  // -------------------------------------
  //
  // A counter for the number of transactions resumed
  // since this was constructed.
  //
  // -------------------------------------

  long mTransactionResumeCount = 0;
  public long getTransactionResumeCount () {
    return mTransactionResumeCount;
  }

  public Object mTransactionResumeCountSynchronizer = new Object();
  public void incrementTransactionResumeCount () {
    synchronized (mTransactionResumeCountSynchronizer) {
      mTransactionResumeCount++; 
    }
	
    if (mTransactionManagerListeners != null)
      sendTransactionManagerEvent(new TransactionManagerEvent(
								    this, TransactionManagerEvent.EventType.RESUME));
  }

  // -------------------------------------
  //
  // If true, Throwables will be remember for each transaction begins, and
  // removed for each transaction commit or rollback, to help
  // with transaction debugging.
  //
  // -------------------------------------

  boolean mDebugTransactions = false;
  public void setDebugTransactions(boolean pDebugTransactions) {
    // The map is replaced by an empty one before the flag changes, so older entries are dropped
    // and a thread still finishing under the old flag can safely use it.
    mDebuggedTransactions = Collections.synchronizedMap(new HashMap());
    mDebugTransactions = pDebugTransactions;
  }
  public boolean getDebugTransactions() {
    return mDebugTransactions;
  }

  // -------------------------------------
  //
  // If true, setRollbackOnly() calls and rollback() calls on wrapped
  // Transactions are logged with a stack trace, along with debugged
  // transactions if DebugTransactions is true, unless disabled for the
  // current thread.
  //
  // -------------------------------------

  boolean mDebugTracesForRollbacks = false;
  public void setDebugTracesForRollbacks(boolean pDebugTracesForRollbacks) {
    mDebugTracesForRollbacks = pDebugTracesForRollbacks;
  }

  public boolean getDebugTracesForRollbacks() {
    // This is the value actually used. The global flag applies unless the calling thread has
    // turned rollback traces off for itself.
    return mDebugTracesForRollbacks && !isDisableDebugTracesForRollbacksForThread();
  }

  // -------------------------------------
  //
  // A VM array of TransactionManagerListener (see interface definition).
  //
  // -------------------------------------

  private volatile TransactionManagerListener[] mTransactionManagerListeners;
  /**
   * The array is never modified in place. Add and remove build a new array and swap it in, so a
   * sender always walks a complete snapshot.
   */
  public synchronized void setTransactionManagerListeners (TransactionManagerListener[] pTransactionManagerListeners) {
    mTransactionManagerListeners = pTransactionManagerListeners;
  }
  public TransactionManagerListener[] getTransactionManagerListeners() {
    return mTransactionManagerListeners;
  }
  public synchronized void addTransactionManagerListener (TransactionManagerListener pListener) {
    if (mTransactionManagerListeners == null) {
      mTransactionManagerListeners = new TransactionManagerListener[] { pListener };
    }
    else {
      ArrayList<TransactionManagerListener> listCopy = 
	new ArrayList<TransactionManagerListener>(Arrays.asList(mTransactionManagerListeners));
      // Duplicates are ignored, judged by equals, so registering the same listener twice still
      // sends it one event per occurrence.
      if (!listCopy.contains(pListener)) listCopy.add(pListener);
      mTransactionManagerListeners = listCopy.toArray(new TransactionManagerListener[0]);
    }
  }

  public synchronized void removeTransactionManagerListener (TransactionManagerListener pListener) {
    if (mTransactionManagerListeners != null) {
      ArrayList<TransactionManagerListener> listCopy = 
	new ArrayList<TransactionManagerListener>(Arrays.asList(mTransactionManagerListeners));
      // Only the first equal entry is removed, and an absent listener is ignored. Removing the
      // last listener leaves an empty array, not null.
      listCopy.remove(pListener);
      mTransactionManagerListeners = listCopy.toArray(new TransactionManagerListener[0]);
    }
  }

  // -------------------------------------
  //
  // Send a TransactionEvent pEvent to our listeners.
  //
  // -------------------------------------

  protected void sendTransactionManagerEvent (TransactionManagerEvent pEvent) {
    if (mTransactionManagerListeners == null) return;
    TransactionManagerEvent.sendTransactionManagerEvent(
							pEvent, 
							mTransactionManagerListeners, 
							this);
  }

  // -------------------------------------
  // Methods of TransactionManagerWrapper
  // -------------------------------------

  public void begin() 
    throws NotSupportedException, SystemException {
    // The count and the event happen only after the underlying begin succeeds. If begin throws,
    // nothing is counted.
    getTransactionManager().begin();
    incrementTransactionBeginCount();
    
    if (getDebugTransactions()) {
      // When debugging, getTransaction returns a TransactionWrapper, so the key is a wrapper. Its
      // equals and hashCode delegate to the wrapped transaction, so a later removal with either
      // form finds the entry.
      mDebuggedTransactions.put(getTransaction(),new Throwable());
    }
    if (isLoggingDebug()) {
      Transaction transaction = getTransaction();
      logDebug("Created " + transaction + " for thread " + Thread.currentThread());
    }
  }

  public void commit() 
    throws RollbackException, HeuristicMixedException,
    HeuristicRollbackException, SecurityException,
    IllegalStateException, SystemException {
    if (getDebugTransactions()) {
      // This must run before commit, because afterwards the thread has no current transaction and
      // getTransaction returns null.
      mDebuggedTransactions.remove(getTransaction());
    }
    try {
      getTransactionManager().commit(); 
    }
    catch (RollbackException e) {
      // A RollbackException means the transaction ended rolled back, so it is counted as a
      // rollback to keep getTransactionCount balanced. Other exceptions leave it counted as open.
      incrementTransactionRollbackCount();
      throw e;
    }
    incrementTransactionCommitCount();
    if (isLoggingDebug()) {
      logDebug("Committed transaction for thread " + Thread.currentThread());
    }
  }

  public int getStatus() throws SystemException {
    return getTransactionManager().getStatus();
  }

  public Transaction getTransaction() throws SystemException {
    Transaction transaction = getTransactionManager().getTransaction();
    if (transaction == null) {
      return null;
    }
    else if (isLoggingDebug() || getDebugTransactions()) {
      // The result is wrapped only while debug logging or DebugTransactions is on, so calls
      // through it are traced. Otherwise the server's own object is returned.
      return new TransactionWrapper(this, transaction);
    }
    else {
      return transaction;
    }
  }

  public void resume (Transaction pTransaction)
    throws InvalidTransactionException, IllegalStateException, SystemException {
    // The underlying manager only knows its own Transaction objects, so wrappers handed out by
    // suspend or getTransaction are unwrapped first. The log line shows the argument as given.
    Transaction unwrapped = pTransaction;
    if (pTransaction instanceof TransactionWrapper) {
      unwrapped = ((TransactionWrapper) pTransaction).getWrappedTransaction();
    }
    getTransactionManager().resume(unwrapped);
    incrementTransactionResumeCount();
    if (isLoggingDebug()) {
      logDebug("Resumed " + pTransaction + " for thread " + Thread.currentThread());
    }
  }
  
  public void rollback() 
    throws IllegalStateException, SecurityException, SystemException {
    if (getDebugTransactions()) {
      // This must run before rollback, for the same reason as in commit.
      mDebuggedTransactions.remove(getTransaction());
    }
    getTransactionManager().rollback();
    incrementTransactionRollbackCount();
    if (isLoggingDebug()) {
      logDebug("Rolled back transaction for thread " + Thread.currentThread());
    }
  }
    
  public void setRollbackOnly() 
    throws IllegalStateException, SystemException {
    getTransactionManager().setRollbackOnly();
    if (isLoggingDebug()) {
      logDebug("Marked for rollback only transaction for thread " + Thread.currentThread());
    }
    if (getDebugTracesForRollbacks()) {
      // This logs the caller's stack for setRollbackOnly and lists every transaction still open
      // under DebugTransactions.
      logDebug("Stack trace for setRollbackOnly in thread: " + Thread.currentThread(), new Throwable());
      if (getDebugTransactions()) {
	printDebuggedTransactions();
      }
    }
  }

  public void setTransactionTimeout(int pSeconds)
    throws SystemException {
    getTransactionManager().setTransactionTimeout(pSeconds);
  }

  public Transaction suspend()
    throws SystemException {
    Transaction transaction = getTransactionManager().suspend();
    // The suspend is counted even when the thread had no transaction and null is returned.
    incrementTransactionSuspendCount();
		
    if (transaction != null) {
      // A non-null result is always wrapped here, whatever the debug settings, unlike in
      // getTransaction. resume accepts either form.
      transaction = new TransactionWrapper(this, transaction);
      if (isLoggingDebug()) {
	logDebug("Suspended " + transaction + " from thread " + Thread.currentThread());
      }
    }
    return transaction;
  }

  // -------------------------------------
  // Methods of GenericService
  // -------------------------------------

  public synchronized void doStartService()
    throws ServiceException {
    // Startup fails unless a manager has been set.
    if (getTransactionManager() == null)
      throw new ServiceException(atg.dtm.Constants.MISSING_TRANSACTION_MANAGER);
  }

  // ==========================================================================
  //
  // HELPERS
  //
  // ==========================================================================

  // -------------------------------------
  // 
  // Print debugged transactions with their associated Throwables,
  // if DebugTransactions is true.
  // 
  // -------------------------------------

  public void printDebuggedTransactions() {
    System.out.println("debugged transactions:");
    // Printing walks a copy taken under the map's lock, so other threads can add or remove
    // entries meanwhile.
    Map debugged = mDebuggedTransactions;
    Map mapClone;
    synchronized (debugged) {
      mapClone = new HashMap(debugged);
    }
    for (Iterator i = mapClone.entrySet().iterator();i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      System.out.println(entry.getKey().toString() + ':');
      ((Throwable) entry.getValue()).printStackTrace();
    }
  }
}
