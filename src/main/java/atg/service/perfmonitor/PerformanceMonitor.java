package atg.service.perfmonitor;

import atg.core.util.ResourceUtils;
import atg.nucleus.PostStartupAction;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;
import atg.server.tcp.RequestServer;
import atg.servlet.DynamoServlet;

import java.text.SimpleDateFormat;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The PerformanceMonitor monitors application performance by tracking the
 * execution time or memory consumption of user-defined operations.
 *
 * The following table describes the service's properties:
 *
 * <table summary="table describing the performance monitor service properties">
 * <tr align=left><th align=left><b>Property</b>
 *                    <th align=left><b>Purpose</b>
 * <tr valign=top><td>initialStackPoolSize<td>Initial size of the
 * <code>PerformancePool</code> of <code>java.util.Stack</code> objects. <tr
 * valign=top><td>initialStackDataPoolSize<td>Initial size of the
 * <code>PerformancePool</code> of
 * PerformanceStackData</code> objects. <tr
 * valign=top><td>initialPerformanceDataPoolSize<td>
 * Initial size of the
 * <code>PerformancePool</code> of
 * PerformanceData</code> objects. <tr
 * valign=top><td>includeNestedOperations<td>If <code>true</code>, the time
 * of nested operations is included in the statistics of the enclosing
 * operation. The default value is
 * <code>false</code>. <tr valign=top><td>excludeServers<td>A list of
 * <code>RequestServer</code> components containing threads whose performance
 * you do not want to monitor. <tr valign=top><td>verbose<td>If
 * <code>true</code>, the monitor logs operation information as debug messages. <tr
 * valign=top><td>mode<td>Sets the performance monitor's statistic data
 * collection mode. </table>
 *
 * To enable the performance monitor, specify one of the mode settings described
 * in the following table.
 *
 * <dl>
 * <dt><b>Mode</b>
 * <dd><b>Description</b>
 * <dt>DISABLED
 * <dd>Disables the performance monitor.
 * <dt>NORMAL
 * <dd>Enables the performance monitor services, but does not collect any
 * information.
 * <dt>TIME
 * <dd>Collects performance statistics on time required to execute operations.
 * <dt>MEMORY
 * <dd>Collects performance statistics on memory consumed by each executed
 * operation.
 * </dl>
 *
 * To collect statistics, set its mode to TIME or MEMORY.
 *
 *
 * Performance monitor users are responsible for marking the start and end of
 * the operations they want to monitor. To mark the start and end of an
 * operation, use the following methods:
 *
 * <dl>
 * <dt><b>Method</b>
 * <dd><b>Description</b>
 * <dt>PerformanceMonitor.startOperation(String name)
 * <dd>Marks the start of an operation.
 * <dt>PerformanceMonitor.endOperation(String name)
 * <dd>Marks the end of an operation. Ends the last operation indicated by name.
 * <dt>PerformanceMonitor.cancelOperation(String name)
 * <dd>Cancels the last operation specified by name.
 * <dt>PerformanceMonitor.startOperation(String name, String paremeter)
 * <dd>Marks the start of an operation. You can distinguish between similar
 * operations by their parameters.
 * <dt>PerformanceMonitor.endOperation(String name, String paremeter)
 * <dd>Marks the end of an operation. Ends the last operation indicated by name
 * and parameter.
 * <dt>PerformanceMonitor.cancelOperation(String name, String paremeter)
 * <dd>Cancels the last operation specified by name and parameter.
 * </dl>
 *
 * <p>
 *
 * How the statistics are collected.
 *
 * Performance statistics are collected and kept separate based on their thread
 * association. The performance monitor keeps two hash tables, one is a map of
 * operation stacks by thread, the other contains statistics related to the
 * operations being executed. The operation stack is a list of the operations
 * being executed on a particular thread. Multiple threads may be executing the
 * same operations, and so it's important to gather the performance data
 * independently. The performance monitor also takes a PerformanceStackData
 * object when an operation begins. The object contains the operation being
 * executed, the parameter for more specific tracking, the starting timestamp
 * and/or the available memory at the time the operation started. When the
 * operation ends, this is used to map new costs of execution against a distinct
 * operation and optional parameter. If the optional parameter is used, we keep
 * both the aggregate and specific costs together. When nested operations are
 * not included and an operation results in executing additional operations and
 * then completes, the top level operation is not charged the time cost of
 * the operations executed within it. The operation stack is the way in which
 * this is managed.
 * <p>
 *
 * Data Pools and Resetable Interface
 *
 * An initial pool of PerformanceData and PerformanceStackData objects is
 * instantiated during the service start.
 *
 * There is no need to re-instantiate a PerformanceData or a PerformanceStackData
 * object. They implement a Resetable interface and when no longer required
 * during the performance monitoring, they are simply returned to their
 * respective pools. To avoid any statistics pollution, a PerformanceData or a
 * PerformanceStackData object are reset when released back to their pool.
 *
 * The Stack object does not implement the Resetable interface.
 * It is managed with the other two objects and is removed from the thread
 * association after it is popped down to zero in the performance monitor call
 * stack. It returns back to its pool and is available for reuse.
 */
public class PerformanceMonitor extends DynamoServlet {
  /** $Id: //product/DAS/version/10.0.3/Java/atg/service/perfmonitor/PerformanceMonitor.java#2 $$Change: 651448 $ */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/perfmonitor/PerformanceMonitor.java#2 $$Change: 651448 $";

  /////////////////////////////////////////////////////////////////////////////
  // Public constants
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Value of 'mode' when Performance Monitor is NOT running.
   */
  public static final int DISABLED = 0;

  /**
   * Value of 'mode' when Performance Monitor is running in normal mode. This
   * mode does not collect any substantive information.
   */
  public static final int NORMAL = 1;

  /**
   * Value of 'mode' when Performance Monitor is collecting performance
   * statistics on time.
   */
  public static final int TIME = 2;

  /**
   * Value of 'mode' when Performance Monitor is collecting performance
   * statistics on memory.
   */
  public static final int MEMORY = 3;

  /////////////////////////////////////////////////////////////////////////////
  // Constants
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Performance monitor error resources.
   */
  static final String RESOURCE_BUNDLE = "atg.service.perfmonitor.PerfMonitorResources";
  static final String DEFAULT_MONITOR_COMPONENT = "/atg/dynamo/service/PerformanceMonitor";

  /////////////////////////////////////////////////////////////////////////////
  // Instance (static) variables
  ////////////////////////////////////////////////////////////////////////////

  /**
   * PerformanceMonitor object
   */
  static PerformanceMonitor mPerformanceMonitor = null;

  /**
   * Flag to indicate if the performance monitor's component name has been
   * resolved.
   */
  static boolean mResolvingMonitor = false;
  /////////////////////////////////////////////////////////////////////////////
  // Instance variables
  ////////////////////////////////////////////////////////////////////////////

  Hashtable mThreadStackHash = null;
  /**
   * Maps each operation name to a PerformanceHashtable. That table holds the operation totals plus
   * one PerformanceData per distinct parameter. It is null while the service is stopped.
   */
  Hashtable mPerformanceHash = null;
  /**
   * The pools are created in doStartService and set to null when the service stops or fails to
   * start. The operation methods test mThreadStackHash for null before touching them.
   */
  PerformancePool mStackDataPool = null;
  PerformancePool mPerfDataPool = null;
  PerformancePool mStackPool = null;

  /** Format for time stamps */
  SimpleDateFormat mDateFormat = null;

  ResourceBundle mResourceBundle = null;

  /**
   * Holds the thread that currently owns memory profiling in MEMORY mode, or null. The operation
   * and mode methods read and write it while holding mMemoryLock, which is also the wait/notify
   * monitor for threads queued behind the owner.
   */
  Thread mMemoryThread = null;
  Object mMemoryLock = new Object();

  /////////////////////////////////////////////////////////////////////////////
  // Constructors
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Registers the first created instance as the static monitor and sets up
   * the date format.
   **/
  public PerformanceMonitor() {
    // mPerformanceMonitor is static, so only the first instance claims it here. doStartService
    // later reassigns it to whichever instance started most recently.
    if (mPerformanceMonitor == null) {
      mPerformanceMonitor = this;
    }

    // hh is the 12-hour clock, so the aa marker is needed to tell morning from afternoon.
    mDateFormat = new SimpleDateFormat("EEE MM/dd/yyyy hh:mm:ss.SSS aa");
    mDateFormat.setTimeZone(TimeZone.getDefault());
  }

  /////////////////////////////////////////////////////////////////////////////
  // Instance methods
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Returns the component's resource bundle, loading it on first use.
   * 
   * @return
   *        A resource bundle, or null if it cannot be found.
   */
  ResourceBundle getResourceBundle() {
    // When the bundle is missing the field stays null, so each later call retries the lookup and
    // logs the error again. Callers must accept a null result.
    if (mResourceBundle == null) {
      try {
        mResourceBundle = ResourceUtils.getBundle(RESOURCE_BUNDLE);
      } catch (MissingResourceException exc) {
        if (isLoggingError()) {
          logError("Can't find resource bundle: " + RESOURCE_BUNDLE);
        }
      }
    }

    return mResourceBundle;
  }

  /**
   * Resets performance statistics.
   * 
   * <p>
   * Note: This method does not remove all operations, only the structure of the
   * performance data hash table. If there are threads hanging around executing
   * particular operations, they will have their performance data executed and
   * collected. Therefore, this refresh may be incomplete. For a complete
   * performance statistics flush, the service should be stopped.
   */

  public void resetPerformanceData() {
    PerformanceHashtable perfHash = null;

    // Resets each operation's table in place and keeps the operation keys.
    // cleanPerformanceStructure differs: it removes the keys and returns the PerformanceData
    // objects to their pool.
    Enumeration e = mPerformanceHash.elements();
    while (e.hasMoreElements()) {
      perfHash = (PerformanceHashtable) e.nextElement();
      perfHash.reset();
    }
  }

  /**
   * Internal method to add the operation to the performance structure.
   * 
   * <p>
   * 
   * @param pOpName
   *        operation name
   * @param pParameter
   *        Operation parameter.
   */
  protected void startOperationInternal(final String pOpName, final String pParameter) {
    // A null name could never be matched by a later end, and a null thread table means the service
    // is not running. Either case makes the call a no-op.
    if ((pOpName == null) || (mThreadStackHash == null)) {
      return;
    }

    Thread thread = Thread.currentThread();

    // Check if we're excluding the thread from operations seleciton
    if (isExcludedThread(thread)) {
      return;
    }

    if (mVerbose) {
      if (isLoggingDebug()) {
        logDebug("Starting operation " +
            pOpName +
            ((pParameter != null) ? (":" + pParameter) : "") +
            " on thread " +
            thread.getName() +
            " FreeMem: " +
            Runtime.getRuntime().freeMemory() / 1024.0 +
            "k");
      }
    }

    // Each thread gets its own stack from the pool when its outermost operation starts. The stack
    // leaves the table and returns to the pool when its last operation ends or is cancelled, or on
    // a mismatch.
    Stack threadStack = (Stack) mThreadStackHash.get(thread);
    if (threadStack == null) {
      threadStack = (Stack) mStackPool.getObject();
      mThreadStackHash.put(thread, threadStack);
    }

    PerformanceStackData stackData = (PerformanceStackData) mStackDataPool.getObject();
    stackData.setOperation(pOpName);
    if (pParameter != null) {
      stackData.setParameter(pParameter);
    }
    threadStack.push(stackData);

    // For MEMORY performance profiling, this method must get the memory
    // synch lock before it can continue. It must wait in case another
    // thread is performing profiling in the MEMORY mode.
    if (mMode == MEMORY) {
      // Only one thread profiles memory at a time, because free memory is measured for the whole
      // JVM and another thread's allocations would distort the difference. A thread that already
      // owns the lock (a nested operation) or finds it free proceeds at once.
      synchronized (mMemoryLock) {
        if ((mMemoryThread != null) && (mMemoryThread != thread)) {
          try {
            // Waits until the lock is free, checking again after each wake, because a newcomer may
            // take it before the woken thread runs. Ownership is taken only while MEMORY mode
            // lasts and the service runs, since leaving the mode or stopping wakes every waiter
            // and no end would release the lock. If the wait is interrupted, ownership is not taken
            // and no free memory is marked for this operation.
            while ((mMode == MEMORY) && (mThreadStackHash != null) &&
                (mMemoryThread != null) && (mMemoryThread != thread)) {
              mMemoryLock.wait();
            }
            if ((mMode == MEMORY) && (mThreadStackHash != null)) {
              mMemoryThread = thread;
              stackData.markFreeMemory();
            }
          } catch (IllegalMonitorStateException e) {
            if (isLoggingDebug()) {
              logDebug("Thread " + thread.getName() + " is in an invalid state to wait.");
            }
          } catch (InterruptedException e) {
            if (isLoggingDebug()) {
              logDebug("Thread " + thread.getName() + " has been interrupted in the PerformanceMonitor.");
            }
          }
        } else {
          mMemoryThread = thread;
          stackData.markFreeMemory();
        }
      } // synchronized block
    } // if

    // The start time is taken last, after the pool lookups and any wait for the memory lock, so
    // setup and queueing time are not charged to the operation.
    stackData.markStartTime();
  }

  /**
   * Internal method that calculates the execution time of an operation and
   * updates the performance statistics for the operation if the operation has
   * completed successfully.
   * 
   * <p>The pOpName information contained in the stack trace is the most current
   * information, since the thread stack (mThreadStackHash) represents the
   * actual state of thread execution in the code. The endOperation calls
   * contain the information of what performance statistics are to be
   * collected.
   * 
   * <p>A stack trace which does not match the operation information, indicates
   * that the order of operations has a bug such as an end of an operation
   * missed, or an end of operation called with incorrect name/parameter pair.
   * 
   * <p>If there is a PerfStackMismatchException, this method returns without
   * updating the performance statistics. It also clears the thread stack.
   * 
   * @param pOpName
   *        operation name
   * @param pParameter
   *        Operation parameter.
   */
  @SuppressWarnings({"rawtypes","unchecked"})
  protected void endOperationInternal(final String pOpName, final String pParameter)
      throws PerfStackMismatchException {

    if (mThreadStackHash == null) {
      return;
    }

    // Just keeping some common operations out of the way
    long endTime = System.currentTimeMillis();
    // Time and free memory are read before the exclusion check, logging and stack lookup, so the
    // monitor's own work is not charged to the operation. Free memory is in kilobytes: 2,097,152
    // bytes gives 2048.0.
    double endFreeMemory = Runtime.getRuntime().freeMemory() / 1024.0;

    Thread thread = Thread.currentThread();

    // Set only when this call empties the thread's stack. Only then is the MEMORY lock released
    // here (a mismatch releases it in cleanThreadStack), because nested operations on the owning
    // thread must keep it.
    boolean signalLock = false;

    // Check if we're excluding the thread from operations seleciton
    if (isExcludedThread(thread)) {
      return;
    }

    if (mVerbose) {
      if (isLoggingDebug()) {
        logDebug("Ending operation " +
            pOpName +
            ((pParameter != null) ? (":" + pParameter) : "") +
            " on thread " +
            thread.getName() +
            " FreeMem: " +
            Runtime.getRuntime().freeMemory() / 1024.0 +
            "k");
      }
    }

    // No stack means no operation is open on this thread, for example after a mismatch discarded
    // it. The call is then ignored.
    Stack threadStack = (Stack) mThreadStackHash.get(thread);
    if (threadStack == null) {
      return;
    }

    PerformanceStackData stackData = null;

    // A stack is removed from the table once it is empty, so an empty one here is unexpected. It
    // is reported as a mismatch and left in the table.
    try {
      stackData = (PerformanceStackData) threadStack.peek();
    } catch (EmptyStackException e) {
      String msgArgs[] = { thread.getName()};
      String msg = ResourceUtils.getMsgResource("EmptyStackOnThread",
          RESOURCE_BUNDLE,
          getResourceBundle(),
          msgArgs);
      PerfStackMismatchException ee = new PerfStackMismatchException(msg);
      if (isLoggingDebug()) {
        logDebug(ee);
      }
      throw ee;
    }

    String expectedOperation = stackData.getOperation();
    String expectedParameter = stackData.getParameter();

    // A null name (endOperation() with no arguments) skips every check and ends whatever operation
    // is on top.
    if (pOpName != null) {
      // Any name or parameter mismatch discards the whole thread stack, including enclosing
      // operations. None of them is recorded, and their later end calls return silently.
      if (!expectedOperation.equals(pOpName)) {
        PerfStackMismatchException e;
        e = new PerfStackMismatchException(stackData, new PerformanceStackData(pOpName, pParameter));
        if (isLoggingDebug()) {
          logDebug(e);
        }
        cleanThreadStack(thread);
        throw e;
      }

      // Parameters match only when both are equal or both are null. A parameterized start cannot
      // be ended by name alone.
      if ((expectedParameter != null) && (pParameter != null)) {
        if (!expectedParameter.equals(pParameter)) {
          PerfStackMismatchException e;
          e = new PerfStackMismatchException(stackData, new PerformanceStackData(pOpName, pParameter));
          if (isLoggingDebug()) {
            logDebug(e);
          }
          cleanThreadStack(thread);
          throw e;
        }
      } else if (((expectedParameter != null) && (pParameter == null)) ||
          ((expectedParameter == null) && (pParameter != null))) {
        PerfStackMismatchException e;
        e = new PerfStackMismatchException(stackData, new PerformanceStackData(pOpName, pParameter));
        if (isLoggingDebug()) {
          logDebug(e);
        }
        cleanThreadStack(thread);
        throw e;
      }
    }

    // The entry is popped only after validation. If this was the thread's outermost operation, the
    // stack goes back to the pool and threadStack becomes null, which skips the nested-cost
    // adjustment below.
    stackData = (PerformanceStackData) threadStack.pop();
    if (threadStack.empty()) {
      mThreadStackHash.remove(thread);
      mStackPool.returnObject(threadStack);
      signalLock = true;
      threadStack = null;
    }

    // Statistics are only collected in the TIME and MEMORY modes.
    if ((mMode == TIME) || (mMode == MEMORY)) {
      // -1 marks a value that was not measured, and such a value leaves the totals below
      // untouched.
      long operationTime = -1;
      double freeMemDiff = -1;
      long startTime = stackData.getStartTime();
      double startFreeMemory = stackData.getFreeMemory();

      if (startTime > -1) {
        operationTime = endTime - startTime;
      }
      // The difference is positive when the operation consumed memory. A negative difference, for
      // example when garbage collection freed more than was allocated, is not recorded.
      if ((mMode == MEMORY) && (startFreeMemory > -1)) {
        freeMemDiff = startFreeMemory - endFreeMemory;
      }

      // Going up the thread stack, any operations waiting for completion,
      // adjust their timestamps by bumping that forward.

      // Upside:
      // Only the current operation impacts the stack data (nested operations
      // are ignored)
      //
      // Downside:
      // Stack data mapped to the parent operation could have a start time
      // which is greater than the current time, and therefore greater than
      // the actual start time of the operation

      // Check if there are enclosing operations left and we should not include
      // nested operations
      if (!mIncludeNestedOperations && (threadStack != null)) {
        // Every enclosing operation still open has its start time moved later by this operation's
        // time, and its start free memory lowered by this operation's use. That keeps the child's
        // cost out of the parent. Example: the parent starts at 1000 ms and the child runs 1100 to
        // 1400 (300 ms), so the parent's start becomes 1300. Ending at 1500, the parent is charged
        // 200 ms, not 500. Memory works the same way: a parent starting at 5000k whose child uses
        // 800k has its start lowered to 4200k, so ending at 4000k it is charged 200k, not 1000k.
        // Each level charges only its own net cost, so adjusting all ancestors, not just the
        // direct parent, keeps every level exclusive.
        if ((operationTime >= 0) || ((mMode == MEMORY) && (freeMemDiff >= 0))) {
          PerformanceStackData parentStackData = null;
          int size = threadStack.size();

          for (int i = 0; i < size; i++) {
            parentStackData = (PerformanceStackData) threadStack.elementAt(i);
            parentStackData.increaseStartTime(operationTime);

            if ((mMode == MEMORY) && (freeMemDiff >= 0)) {
              parentStackData.decreaseFreeMemory(freeMemDiff);
            }
          }
        }
      }

      // Statistics exist only for operations that produced at least one measurement. The
      // per-operation table is found or created under the outer table's lock, so two threads
      // cannot each create one for the same name.
      if ((operationTime >= 0) || (freeMemDiff >= 0)) {
        PerformanceHashtable perfHash = null;
        synchronized (mPerformanceHash) {
          perfHash = (PerformanceHashtable) mPerformanceHash.get(expectedOperation);
          if (perfHash == null) {
            perfHash = new PerformanceHashtable(53);
            mPerformanceHash.put(expectedOperation, perfHash);
          }
        }

        if (operationTime >= 0) {
          perfHash.increaseTotalExecutionTime(operationTime);
        }

        if ((mMode == MEMORY) && (freeMemDiff >= 0)) {
          perfHash.increaseTotalMemoryRequired(freeMemDiff);
        }

        // With a parameter the cost is counted twice: once in the operation totals above and once
        // in that parameter's PerformanceData. The operation total therefore covers all
        // parameters.
        if (expectedParameter != null) {
          PerformanceData perfData = null;
          synchronized (perfHash) {
            perfData = (PerformanceData) perfHash.get(expectedParameter);
            if (perfData == null) {
              // Entries come from the pool and go back to it only through
              // cleanPerformanceStructure.
              perfData = (PerformanceData) mPerfDataPool.getObject();
              perfHash.put(expectedParameter, perfData);
            }
          }

          if (operationTime >= 0) {
            perfData.increaseTotalExecutionTime(operationTime);
          }

          if ((mMode == MEMORY) && (freeMemDiff >= 0)) {
            perfData.increaseTotalMemoryRequired(freeMemDiff);
          }
        }
      }
    }

    // The lock is released only when the thread's outermost operation has ended, so nested
    // operations keep it, and only by its owner: a thread whose wait was interrupted never took
    // it. notify wakes one waiter, which then takes ownership if the lock is free.
    if ((mMode == MEMORY) && signalLock) {
      signalLock = false;
      synchronized (mMemoryLock) {
        if (mMemoryThread == thread) {
          mMemoryThread = null;
        }
        try {
          mMemoryLock.notify();
        } catch (IllegalMonitorStateException e) {
          if (isLoggingDebug()) {
            logDebug("Thread " + thread.getName() + " is in an invalid state to notify.");
          }
        }
      }
    }

    // The entry is returned only after its start values were read, because returning it to the
    // pool resets it.
    mStackDataPool.returnObject(stackData);
  }

  /**
   * Internal method to cancel a running operation of the performance monitor.
   * The operation is not added to the performance statistics.
   * 
   * @param pOpName
   *        operation name
   * @param pParameter
   *        Operation parameter.
   */
  @SuppressWarnings("rawtypes")
  protected void cancelOperationInternal(final String pOpName, final String pParameter)
      throws PerfStackMismatchException {
    // A null name is ignored here, unlike in endOperationInternal, where it ends the top operation
    // unchecked.
    if ((pOpName == null) || (mThreadStackHash == null)) {
      return;
    }

    Thread thread = Thread.currentThread();

    // Check if we're excluding the thread from operations seleciton
    if (isExcludedThread(thread)) {
      return;
    }

    if (mVerbose) {
      if (isLoggingDebug()) {
        logDebug("Canceling operation " +
            pOpName +
            ((pParameter != null) ? (":" + pParameter) : "") +
            " on thread " +
            thread.getName() +
            " FreeMem: " +
            Runtime.getRuntime().freeMemory() / 1024.0 +
            "k");
      }
    }

    Stack threadStack = (Stack) mThreadStackHash.get(thread);
    if (threadStack == null) {
      return;
    }

    PerformanceStackData stackData = null;

    try {
      stackData = (PerformanceStackData) threadStack.peek();
    } catch (EmptyStackException e) {
      String msgArgs[] = { thread.getName()};
      String msg = ResourceUtils.getMsgResource("EmptyStackOnThread",
          RESOURCE_BUNDLE,
          getResourceBundle(),
          msgArgs);
      PerfStackMismatchException ee = new PerfStackMismatchException(msg);
      if (isLoggingDebug()) {
        logDebug(ee);
      }
      throw ee;
    }

    String expectedOperation = stackData.getOperation();
    String expectedParameter = stackData.getParameter();

    // Cancelling always checks the name and the parameter against the top of the stack. A mismatch
    // discards the whole thread stack.
    if (!expectedOperation.equals(pOpName)) {
      PerfStackMismatchException e;
      e = new PerfStackMismatchException(stackData, new PerformanceStackData(pOpName, pParameter));
      if (isLoggingDebug()) {
        logDebug(e);
      }
      cleanThreadStack(thread);
      throw e;
    }

    if ((expectedParameter != null) && (pParameter != null)) {
      if (!expectedParameter.equals(pParameter)) {
        PerfStackMismatchException e;
        e = new PerfStackMismatchException(stackData, new PerformanceStackData(pOpName, pParameter));
        if (isLoggingDebug()) {
          logDebug(e);
        }
        cleanThreadStack(thread);
        throw e;
      }
    } else if (((expectedParameter != null) && (pParameter == null)) ||
        ((expectedParameter == null) && (pParameter != null))) {
      PerfStackMismatchException e;
      e = new PerfStackMismatchException(stackData, new PerformanceStackData(pOpName, pParameter));
      if (isLoggingDebug()) {
        logDebug(e);
      }
      cleanThreadStack(thread);
      throw e;
    }

    // Enclosing operations are not adjusted here. When nested operations are excluded, the time
    // and memory of a cancelled nested operation therefore stay in its parent's measurement.
    stackData = (PerformanceStackData) threadStack.pop();
    if (threadStack.empty()) {
      mThreadStackHash.remove(thread);
      mStackPool.returnObject(threadStack);

      // For MEMORY performance profiling, the last operation of the thread
      // releases the memory lock it owns and wakes a waiting thread.
      if (mMode == MEMORY) {
        synchronized (mMemoryLock) {
          if (mMemoryThread == thread) {
            mMemoryThread = null;
          }
          try {
            mMemoryLock.notify();
          } catch (IllegalMonitorStateException e) {
            if (isLoggingDebug()) {
              logDebug("Thread " + thread.getName() + " is in an invalid state to notify.");
            }
          }
        }
      }
    }

    mStackDataPool.returnObject(stackData);
  }

  /**
   * Internal method for removing a thread reference and return data back to the
   * appropriate pool.
   * 
   * @param pThread
   *        A thread to remove
   */
  @SuppressWarnings("rawtypes")
  protected void cleanThreadStack(final Thread pThread) {
    if (mThreadStackHash == null) {
      return;
    }

    // Expects pThread to have a stack in the table. Callers pass only a thread whose stack they
    // just found, or a key taken from the table. Every entry goes back to the data pool before the
    // stack itself is returned.
    Stack threadStack = (Stack) mThreadStackHash.get(pThread);
    while (!threadStack.empty()) {
      mStackDataPool.returnObject((PerformanceStackData) threadStack.pop());
    }
    mThreadStackHash.remove(pThread);
    mStackPool.returnObject(threadStack);

    // A discarded stack gives up the memory lock its thread holds, as the end of its last
    // operation would, and wakes one waiting thread.
    if (mMode == MEMORY) {
      synchronized (mMemoryLock) {
        if (mMemoryThread == pThread) {
          mMemoryThread = null;
          mMemoryLock.notify();
        }
      }
    }
  }

  /**
   * Internal method for cleaning up the thread stack hash table.
   */
  @SuppressWarnings("rawtypes")
  protected void cleanStackStructure() {
    if (mThreadStackHash == null) {
      return;
    }

    Enumeration k = mThreadStackHash.keys();
    while (k.hasMoreElements()) {
      cleanThreadStack((Thread) k.nextElement());
    }

    // A final sweep after each thread's stack has been removed and returned.
    mThreadStackHash.clear();
  }

  /**
   * Internal method for cleaning up the performance data structure.
   */
  @SuppressWarnings("rawtypes")
  protected void cleanPerformanceStructure() {
    if (mPerformanceHash == null) {
      return;
    }

    PerformanceHashtable perfHash = null;
    PerformanceData perfData = null;
    String opName = null;
    String parameterName = null;

    // Each PerformanceData goes back to its pool before its operation entry is dropped, so later
    // statistics reuse the objects.
    Enumeration k = mPerformanceHash.keys();
    while (k.hasMoreElements()) {
      opName = (String) k.nextElement();
      perfHash = (PerformanceHashtable) mPerformanceHash.get(opName);

      Enumeration k1 = perfHash.keys();
      while (k1.hasMoreElements()) {
        parameterName = (String) k1.nextElement();
        perfData = (PerformanceData) perfHash.get(parameterName);
        perfHash.remove(parameterName);
        mPerfDataPool.returnObject(perfData);
      }
      mPerformanceHash.remove(opName);
    }

    mPerformanceHash.clear();
  }

  /**
   * Internal method for cleaning up the memory statistics.
   * 
   * <p> This method calls the resetMemoryData() method of each
   * PerformanceHashtable in the performance data structure.
   */
  protected void cleanMemoryPerformanceData() {
    if (mPerformanceHash == null) {
      return;
    }

    PerformanceHashtable perfHash = null;

    // Clears only the memory totals and keeps time statistics. setMode uses it when switching from
    // MEMORY to TIME.
    Enumeration e = mPerformanceHash.elements();
    while (e.hasMoreElements()) {
      perfHash = (PerformanceHashtable) e.nextElement();
      perfHash.resetMemoryData();
    }
  }

  /**
   * Internal method for setting threads for exclusion from the start and end of
   * operation requests. The threads are obtained from the RequestServer
   * components under the names in the excludeServers property.
   */
  protected void setupExcludeServers() {
    // With no server names configured, the current excluded set is left as it is. Otherwise the
    // set is rebuilt from scratch.
    if (mExcludeServers == null) {
      return;
    }

    RequestServer rs = null;

    mExcludedThreads.clear();

    for (int i = 0; i < mExcludeServers.length; ++i) {

      try {
        // A name that does not resolve, or names something other than a RequestServer, is logged
        // at debug level and skipped.
        rs = (RequestServer) resolveName(mExcludeServers[i]);
      } catch (ClassCastException e) {
        rs = null;
      }

      if (rs == null) {
        if (isLoggingDebug()) {
          logDebug("Unable to resolve the RequestServer " + mExcludeServers[i]);
        }
      } else {
        // Only the handler threads that exist at this moment are excluded.
        setExcludedThreads(rs.getRequestHandlers());
      }
    }
  }

  /**
   * Returns <code>true</code> if the performance monitor excludes the specified
   * thread.
   * 
   * @param pThread
   *        The thread in question.
   * @return
   *        <code>true</code> if the performance monitor excludes the specified
   *        thread.
   */
  protected boolean isExcludedThread(final Thread pThread) {
    // Threads are looked up by identity; the map stores each thread as both key and value.
    return mExcludedThreads.containsKey(pThread);
  }

  /////////////////////////////////////////////////////////////////////////////
  // Properties
  ///////////////////////////////////////////////////////////////////////////

  // Mode of the monitor
  static int mMode = DISABLED;

  /**
   * Sets the performance monitor mode.
   * 
   * @param pMode
   *        0 (DISABLED) - The service will not be running. 1 (NORMAL) - The
   *        service does not collect statistics. <br> 2 (TIME) - Collect
   *        statistics on execution time (milliseconds). <br> 3 (MEMORY) -
   *        Collect statistics on memory utilization (kbytes). <br>
   * @beaninfo preferred: true; enumerations: DISABLED NORMAL TIME MEMORY
   *           description: (when 0) disables the PerformanceMonitor on the
   *           server; (when 1) no statistics are collected but the service runs;
   *           (when 2) collect performance statistics on execution time; (when 3)
   *           collect performance statistics on memory utilization.
   **/
  public void setMode(final int pMode) {
    // Values outside DISABLED..MEMORY are ignored without notice. mMode is static, so setting it
    // on any instance changes the mode for every caller of the static entry points.
    if ((pMode < DISABLED) || (pMode > MEMORY)) {
      return;
    }

    int oldMode = mMode;

    mMode = pMode;

    // Cleanup follows the transition. DISABLED drops open stacks and all statistics. NORMAL after
    // TIME or MEMORY drops statistics. TIME after MEMORY clears only the memory totals. Other
    // transitions keep everything.
    if (mMode == DISABLED) {
      cleanStackStructure();
      cleanPerformanceStructure();
    } else if ((mMode == NORMAL) && ((oldMode == TIME) || (oldMode == MEMORY))) {
      cleanPerformanceStructure();
    } else if ((mMode == TIME) && (oldMode == MEMORY)) {
      cleanMemoryPerformanceData();
    }

    // Leaving MEMORY wakes every thread queued on the memory lock. In any other mode, ending an
    // operation no longer releases the lock, so those threads would otherwise stay blocked.
    if (oldMode == MEMORY) {
      synchronized (mMemoryLock) {
        mMemoryThread = null;
        try {
          mMemoryLock.notifyAll();
        } catch (IllegalMonitorStateException e) {
          if (isLoggingDebug()) {
            logDebug("Unable to notify all waiting threads because of mode change from MEMORY.");
          }
        }
      }
    } // if oldMode = MEMORY
  }

  /**
   * Gets the performance monitor mode.
   * 
   * @return
   *        The integer that corresponds to the current monitor mode.
   */
  public int getMode() {
    return mMode;
  }

  // Verbosity of messages to the log file.
  boolean mVerbose = false;

  /**
   * Sets the verbose flag for logging. When set to <code>true</code>, operation
   * begin and end information is logged as debug messages. The
   * default value is <code>false</code>.
   * 
   * @param pVerbose
   *        TRUE or FALSE.
   * @beaninfo description:
   *           Sets the verbose flag for logging. When set to true, operation
   *           begin and end information is logged as debug messages. The
   *           default value is false.
   **/
  public void setVerbose(final boolean pVerbose) {
    mVerbose = pVerbose;
  }

  /**
   * This method returns the current logging mode.
   * 
   * @return
   *        <code>true</code> if verbose logging is enabled.
   */
  public boolean getVerbose() {
    return mVerbose;
  }

  // Inclusion of nested operations in the statistics processing.
  // If true, then nested operations are added in their
  // contribution to the performance statistics for an operation.
  boolean mIncludeNestedOperations = false;

  /**
   * Sets the nested operations mode for including or excluding nested
   * operations in statistics processing. For example, if the xyz operation
   * calls the xyz1 operation which calls the xyz2 operation, then processing a
   * specific operation provides different results for execution time based on
   * the setting of the includeNestedOperations property.
   * 
   * <p>If set to <code>true</code>, then nested operations to the operation are
   * added in their contribution to the performance statistics for that
   * operation. For example, if the xyz operation calls the xyz1 operation,
   * which calls the xyz2 operation, then calling the xyz operation produces a
   * summary that includes the nested operations. The default value is
   * <code>false</code>.
   * 
   * @param pIncludeNestedOperations
   *        The new includeNestedOperations property setting.
   * @beaninfo description:
   *           Sets the nested operations mode for including or excluding nested
   *           operations in statistics processing. For example, if the xyz
   *           operation calls the xyz1 operation which calls the xyz2 operation,
   *           then processing a specific operation provides different results
   *           for execution time based on the setting of the
   *           includeNestedOperations property. If set to true, then nested
   *           operations to the operation are added in their contribution to the
   *           performance statistics for that operation. For example, if the xyz
   *           operation calls the xyz1 operation, which calls the xyz2
   *           operation, then calling the xyz operation produces a summary that
   *           includes the nested operations. The default value is false.
   **/
  public void setIncludeNestedOperations(final boolean pIncludeNestedOperations) {
    mIncludeNestedOperations = pIncludeNestedOperations;
  }

  /**
   * Returns the current operation detail mode.
   * 
   * @return
   *        <code>true</code> if nested operations are included in statistics
   *        processing.
   */
  public boolean getIncludeNestedOperations() {
    return mIncludeNestedOperations;
  }

  // Names of request servers for the threads whose activities are
  // excluded from the statistics computations.
  String[] mExcludeServers = null;

  /**
   * Sets the exclusion RequestServers. Threads being excluded are not monitored
   * for execution statistics. Enter path names as initial subcomponents of the
   * current component. For example, to exclude the Scheduler RequestServer
   * (centralScheduler) and the SQLConfigurator RequestServer, define
   * excludeServers as follows: <pre><ul>excludeServers+=\
   *   ../../Scheduler/centralScheduler,
   * \
   *   ../../SQLStartup/SQLConfigurator </ul></pre>
   * 
   * @param pExcludeServers
   *        New array of component names to exclude.
   * @beaninfo description:
   *           Sets the exclusion RequestServers. Threads being excluded are not
   *           monitored for execution statistics. Enter path names as initial
   *           subcomponents of the current component. For example, to exclude
   *           the Scheduler RequestServer (centralScheduler) and the
   *           SQLConfigurator RequestServer, define excludeServers as follows:
   *           excludeServers+=
   *           \../../Scheduler/centralScheduler,\../../SQLStartup/SQLConfigurator
   **/
  public void setExcludeServers(final String[] pExcludeServers) {
    mExcludeServers = pExcludeServers;
  }

  /**
   * Returns the array of component names to exclude.
   * 
   * @return
   *        An array of component names.
   */
  public String[] getExcludeServers() {
    return mExcludeServers;
  }

  // Set of threads to exclude during operations processing.
  // This set is filled by the setupExcludeServers method, which is
  // run as a post startup action of the service start.
  Hashtable mExcludedThreads = new Hashtable(13);

  /**
   * Internal method for adding excluded threads to the excluded threads
   * structure.
   * 
   * @param pExcludedThreads
   *        An array of threads.
   */
  protected void setExcludedThreads(final Thread[] pExcludedThreads) {
    // Adds to the set without clearing it; setupExcludeServers clears it first.
    synchronized (mExcludedThreads) {
      for (int i = 0; i < pExcludedThreads.length; ++i) {
        mExcludedThreads.put(pExcludedThreads[i], pExcludedThreads[i]);
      }
    }
  }

  /**
   * Returns the current set of excluded threads during operations processing.
   * 
   * @return
   *        An array of excluded threads.
   */
  public Thread[] getExcludedThreads() {
    Thread[] excludedThreads = null;

    int i = 0;
    synchronized (mExcludedThreads) {
      // The array is sized and filled under the same lock, so its length and contents agree.
      excludedThreads = new Thread[mExcludedThreads.size()];
      Enumeration k = mExcludedThreads.keys();

      while (k.hasMoreElements()) {
        excludedThreads[i] = (Thread) k.nextElement();
        ++i;
      }
    }

    return excludedThreads;
  }

  // Initial size of PerformanceStackData pool maintained
  // by the PerformanceMonitor object.
  int mInitialStackDataPoolSize = 100;

  /**
   * Sets the performance monitor's initial stack data pool size. When counting
   * objects in PerformancePool, use twice the maximum nested operations.
   * 
   * @param pInitialStackDataPoolSize
   *        New initial size of the pool.
   * @beaninfo description: Sets the performance monitor's initial stack data
   *           pool size. When counting objects in PerformancePool, use te twice
   *           the maximum nested operations.
   **/
  public void setInitialStackDataPoolSize(final int pInitialStackDataPoolSize) {
    mInitialStackDataPoolSize = pInitialStackDataPoolSize;
  }

  /**
   * Returns the initial stack data pool size.
   * 
   * @return
   *        The initial stack data pool size.
   */
  public int getInitialStackDataPoolSize() {
    return mInitialStackDataPoolSize;
  }

  // Initial size of PerformanceData pool maintained
  // by the PerformanceMonitor object.
  int mInitialPerformanceDataPoolSize = 100;

  /**
   * Sets the performance monitor's initial performance data pool size. The
   * PerformanceData pool is a vector. It contains operation names and their
   * execution times, in the following format: <samp>operation1
   * 300
   * <br>operation2 400
   * <br>operation3 3000
   * </samp> Set the
   * initial size for the PerformanceData pool to the maximum number of
   * different names contained in the operations list. This reduces the only
   * chance source of the performance monitor interference.
   * 
   * @param pInitialPerformanceDataPoolSize
   *        Initial size of the performance data pool.
   * @beaninfo description: Sets the performance monitor's initial performance
   *           data pool size. The PerformanceData pool is a vector. It contains
   *           operation names and their execution times, in the following
   *           format:
   *           \
   *           operation1 300
   *           \
   *           operation2 400 \
   *           operation3 3000 \
   *           Set the initial size for the PerformanceData pool to the maximum
   *           number of different names contained in the operations list. This
   *           reduces the only chance source of the performance monitor
   *           interference.
   **/
  public void setInitialPerformanceDataPoolSize(final int pInitialPerformanceDataPoolSize) {
    mInitialPerformanceDataPoolSize = pInitialPerformanceDataPoolSize;
  }

  /**
   * Returns the maximum number of different names contained in the operations
   * list.
   * 
   * @return
   *        The maximum number of different names contained in the operations
   *        list.
   */
  public int getInitialPerformanceDataPoolSize() {
    return mInitialPerformanceDataPoolSize;
  }

  // Initial size of Stack pool maintained
  // by the PerformanceMonitor object.
  int mInitialStackPoolSize = 100;

  /**
   * Sets the performance monitor's Stack Object initial pool size.
   * operationStacks object contain PerformanceData elements>. The Stack Object
   * pool is a vector of Stack objects. A vector is used as the Stack object to
   * hold operations before mapping them to PerformanceData objects. Create as
   * many Stack objects as there are threads.
   * 
   * @param pInitialStackPoolSize
   *        The new initial stack pool size.
   * @beaninfo description: Sets the performance monitor's Stack Object initial
   *           pool size. operationStacks object contain PerformanceData
   *           elements>. The Stack Object pool is a vector of Stack objects. A
   *           vector is used as the Stack object to hold operations before
   *           mapping them to PerformanceData objects. Create as many Stack
   *           objects as there are threads.
   **/
  public void setInitialStackPoolSize(final int pInitialStackPoolSize) {
    mInitialStackPoolSize = pInitialStackPoolSize;
  }

  /**
   * Returns the stack pool size.
   * 
   * @return
   *        The stack pool size.
   */
  public int getInitialStackPoolSize() {
    return mInitialStackPoolSize;
  }

  /**
   * Returns the thread stack table.
   * 
   * @return
   *        The thread stack table.
   */
  public Hashtable getThreadStackHash() {
    return mThreadStackHash;
  }

  /**
   * Returns the HashTable with the summary of all operation's executions
   * performance statistics.
   * 
   * @return
   *        The performance table.
   */
  public Hashtable getPerformanceHash() {
    return mPerformanceHash;
  }

  /**
   * Returns the static reference to PerformanceMonitor object. This is the
   * most recently started service, or, if none was started, the first
   * instance of PerformanceMonitor created.
   * 
   * @return
   *        A reference to a PerformanceMonitor instance
   */
  public static final PerformanceMonitor getPerformanceMonitor() {
    return mPerformanceMonitor;
  }

  /**
   * Starts an operation for performance monitoring, with no parameter.
   * 
   * @param pOpName
   *        - operation name
   */
  public static final void startOperation(final String pOpName) {
    // All static entry points do nothing unless the mode is not DISABLED and a monitor instance
    // exists.
    if (isEnabled()) {
      mPerformanceMonitor.startOperationInternal(pOpName, null);
    }
  }

  /**
   * Starts an operation for performance monitoring and identifies, with a
   * paramater, the exact operation to be processed.
   * 
   * @param pOpName
   *        operation name
   * @param pParameter
   *        operation parameter for identifying the operation
   */
  public static final void startOperation(final String pOpName, final String pParameter) {
    if (isEnabled()) {
      mPerformanceMonitor.startOperationInternal(pOpName, pParameter);
    }
  }

  /**
   * Denotes the end of the last started operation and computes its statistics.
   */
  public static final void endOperation() {
    if (isEnabled()) {
      // With a null name, only the empty-stack case can raise PerfStackMismatchException.
      mPerformanceMonitor.endOperationInternal(null, null);
    }
  }

  /**
   * Denotes the end of the operation specified in the name parameter and
   * computes its statistics.
   * 
   * @param pOpName
   *        operation name
   * @exception PerfStackMismatchException
   *            when there is a mismatch between the called endOperation method
   *            and what was expected based on the operation's executor call
   *            stack.
   */
  public static final void endOperation(final String pOpName) throws PerfStackMismatchException {
    if (isEnabled()) {
      mPerformanceMonitor.endOperationInternal(pOpName, null);
    }
  }

  /**
   * Denotes the end of the operation specified in the name and parameter
   * parameters and computes its statistics.
   * 
   * @param pOpName
   *        operation name
   * @param pParameter
   *        operation parameter for identifying the operation
   * 
   * @exception PerfStackMismatchException
   *            when there is a mismatch between the called endOperation method
   *            and what was expected based on the operation's executor call
   *            stack.
   */
  public static final void endOperation(final String pOpName, final String pParameter)
      throws PerfStackMismatchException {
    if (isEnabled()) {
      mPerformanceMonitor.endOperationInternal(pOpName, pParameter);
    }
  }

  /**
   * Denotes the end of the operation specified in the name parameter and
   * computes its statistics. On a stack mismatch, no performance data is
   * updated and an error log is generated.
   * 
   * @param pOpName
   *        operation name
   */
  public static final void endOperation(final String pOpName,
      final String pParameter,
      final ApplicationLogging pLogger) {
    if (isEnabled()) {
      try {
        // Mismatches are logged through the caller's logger, if there is one, instead of
        // propagating. A name or parameter mismatch has already discarded the thread stack.
        mPerformanceMonitor.endOperationInternal(pOpName, pParameter);
      } catch (PerfStackMismatchException exc) {
        if ((pLogger != null) && pLogger.isLoggingError()) {
          pLogger.logError("PerformanceMonitor stack exception: " + exc);
        }
      }
    }
  }

  /**
   * Denotes the cancellation of the last operation specified in the name
   * parameter. No statistics are updated by calling this method. If there is an
   * exception mismatch, the monitor state is reset. No performance statistics
   * are updated.
   * 
   * @param pOpName
   *        operation name
   * @exception PerfStackMismatchException
   *            when there is a mismatch between the called cancelOperation
   *            method and what was expected based on the operation's executor
   *            call stack.
   */
  public static final void cancelOperation(final String pOpName) throws PerfStackMismatchException {
    if (isEnabled()) {
      mPerformanceMonitor.cancelOperationInternal(pOpName, null);
    }
  }

  /**
   * Denotes the cancellation of the last operation specified in the name and
   * parameter parameters. No statistics are updated by calling this method. If
   * there is an exception mismatch, the monitor state is reset. No performance
   * statistics are updated.
   * 
   * @param pOpName
   *        operation name
   * @param pParameter
   *        operation parameter for identifying the operation
   * @exception PerfStackMismatchException
   *            when there is a mismatch between the called cancelOperation
   *            method and what was expected based on the operation's executor
   *            call stack.
   */
  public static final void cancelOperation(final String pOpName, final String pParameter)
      throws PerfStackMismatchException {
    if (isEnabled()) {
      mPerformanceMonitor.cancelOperationInternal(pOpName, pParameter);
    }
  }

  /**
   * Returns <code>true</code> if the performance monitor is enabled.
   * 
   * @return
   *        <code>true</code> if the performance monitor is enabled.
   * @see atg.service.perfmonitor.PerformanceMonitor#DISABLED
   * @see atg.service.perfmonitor.PerformanceMonitor#NORMAL
   * @see atg.service.perfmonitor.PerformanceMonitor#TIME
   * @see atg.service.perfmonitor.PerformanceMonitor#MEMORY
   */
  public static final boolean isEnabled() {
    return (mMode != DISABLED) && (mPerformanceMonitor != null);
  }

  /*
   * 
   * Starts up the service and initializes the thread stack and performance
   * hashtables.
   * 
   * @throws ServiceException
   */
  @Override
  @SuppressWarnings("rawtypes")
  public void doStartService() throws ServiceException {
    // The tables are created before the pools, so a pool failure can null them all together.
    mPerformanceHash = new Hashtable(13);
    mThreadStackHash = new Hashtable(213);

    try {
      mStackDataPool = new PerformancePool("atg.service.perfmonitor.PerformanceStackData",
          mInitialStackDataPoolSize);
      mPerfDataPool = new PerformancePool("atg.service.perfmonitor.PerformanceData", mInitialPerformanceDataPoolSize);
      mStackPool = new PerformancePool("java.util.Stack", mInitialStackPoolSize);
    } catch (ClassNotFoundException e) {
      mStackDataPool = null;
      mPerfDataPool = null;
      mStackPool = null;
      mPerformanceHash = null;
      mThreadStackHash = null;

      // Mode is static, so a failed start disables the static entry points for every caller, not
      // only for this instance.
      setMode(DISABLED);
      String msg = ResourceUtils.getMsgResource("UnableToStartPerfMonitor", RESOURCE_BUNDLE, getResourceBundle());
      throw new ServiceException(msg, e);
    }

    // Excluded threads are collected after Nucleus startup completes, when the RequestServer
    // components can be resolved. Until then no thread is excluded.
    getNucleus().addPostStartupAction(new PostStartupAction() {
      public void performAction() {
        setupExcludeServers();
      }
    });

    // The started service becomes the public static reference.
    if (mPerformanceMonitor != this) {
      // The most recently started instance becomes the target of the static entry points.
      mPerformanceMonitor = this;
    }
  }

  /**
   * Stops the service, cleaning up hash tables and pools.
   * 
   * @throws ServiceException.
   */
  @Override
  public void doStopService() throws ServiceException {
    // Structures are emptied and their objects returned before being nulled. Threads still inside
    // an operation then see a null thread table and return.
    cleanStackStructure();
    cleanPerformanceStructure();

    mStackDataPool = null;
    mPerfDataPool = null;
    mStackPool = null;
    mPerformanceHash = null;
    mThreadStackHash = null;

    // Threads waiting for the memory lock are woken, and find the service stopped.
    synchronized (mMemoryLock) {
      mMemoryThread = null;
      mMemoryLock.notifyAll();
    }
  }

  /**
   * Clears performance statistics.
   * 
   * <p>
   * Note: This method does not remove all operations, only the structure of the
   * performance data hash table. If there are threads hanging around executing
   * particular operations, they will have their performance data executed and
   * collected. Therefore, this refresh may be incomplete. For a complete
   * performance statistics flush, the service should be stopped.
   */
  public boolean handleReset(HttpServletRequest req, HttpServletResponse res) {
    // Unlike resetPerformanceData, this removes every operation and returns its PerformanceData
    // objects to the pool.
    cleanPerformanceStructure();
    return true;
  }

}
