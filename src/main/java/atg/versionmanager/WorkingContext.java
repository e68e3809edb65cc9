package atg.versionmanager;

import atg.core.exception.StackTraceUtils;
import atg.core.util.JobThreadLocalRegistry;
import atg.core.util.JobThreadLocalValueCopier;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.versionmanager.exceptions.VersionRuntimeException;
import atg.versionmanager.util.Messages;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Holds the ordered stack of development lines that have been pushed on the 
 * current thread.  Users can push and pop development lines onto a thread; the
 * top of the stack is the development line currently in effect.
 * <p>
 * Users can also snapshot/revert the working context.  This allows storage of the current state of the
 * development lines and a later return to it.
 * </p>
 * 
 */
public  class WorkingContext 
  implements Constants 
{
  /**
   * Not final, so any code can reassign this string.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/WorkingContext.java#2 $$Change: 651448 $";

  private static final String RESOURCE_BUNDLE_NAME = "atg.versionmanager.VersionManagerResources";

  /** The message localizer */
  private static Messages m_formatter = new Messages(RESOURCE_BUNDLE_NAME);

  /**
   * Created during class initialization; getLogger below asks for it again and gets back this same
   * instance.
   */
  private static ThreadLocal<List<Throwable>> sDevLinePushers = initializeThreadDevLinePushers();
	
  public static boolean sTrackPushers = false;
  public static boolean sDumpStackOnWorkingContextChange = false;
  //Logger, normally the WorkingContext service.
  static ApplicationLogging sLogger = getLogger();

  /**
   * Instances can only be created inside this class. The copier is an inner class and needs an
   * enclosing instance, which is why it is registered here.
   */
  private WorkingContext()
  {
    JobThreadLocalRegistry.registerThreadLocal(m_threadDevLines, 
		                               new WorkingContextThreadLocalCopier());
  }

  /**
   * Pushes the given development line onto the development line stack of the
   * current thread.
   *
   * @throws VersionRuntimeException if the development line is null
   */
  public static void pushDevelopmentLine(DevelopmentLine line) 
  {
    if (line == null)
      throw new VersionRuntimeException(m_formatter.format("ERR_DEV_LINE_IS_NULL"));
    LinkedList<DevelopmentLine> stack = m_threadDevLines.get();
  
    // The head of the list is the top of the stack, which getCurrentDevelopmentLine reads with
    // getFirst.
    stack.addFirst(line);
    addPusher();
    if (sLogger.isLoggingDebug())
    {
      sLogger.logDebug("Pushing development line " + line + " for " + 
                       Thread.currentThread() + ", new depth = " + stack.size());
      // Called only while debug logging is on, so setting the stack-dump flag alone produces
      // nothing.
      dumpStackIfNeeded();
    }
  }

  /**
   * This method is unique in that it will push a null value onto the thread local stack.  Consumers
   * of the Working Context should only use this method when they want to ensure that any further
   * encounters with WorkingContext.getCurrentDevelopmentLine() will return null.
   */
  public static void pushNullDevelopmentLine() 
  {
    LinkedList<DevelopmentLine> stack = m_threadDevLines.get();
    // A null entry makes getCurrentDevelopmentLine return null while the stack is not empty.
    // Popping it also returns null, the same as popping an empty stack.
    stack.addFirst(null);
    addPusher();
    if (sLogger.isLoggingDebug())
    {
      sLogger.logDebug("Pushing null development line " +" for " + 
                       Thread.currentThread() + ", new depth = " + stack.size());
      dumpStackIfNeeded();
    }
  }

  /**
   * This method is used to pop off a development line from the current thread.
   *
   * @return the development line.
   */
  public static DevelopmentLine popDevelopmentLine() 
  {
    LinkedList<DevelopmentLine> stack = m_threadDevLines.get();
    // A null stack can come only from revertTo, because ThreadLocal.get returns a stored null
    // instead of calling initialValue.
    if(stack == null || stack.isEmpty())
      return null;
    
    DevelopmentLine devLine;
    devLine = stack.removeFirst();
    // Pusher traces build up across pushes and are dropped only when the stack is fully unwound,
    // not one per pop: push, push, pop leaves two traces.
    if (stack.isEmpty())
      clearPushers();
    if (sLogger.isLoggingDebug())
    {
      sLogger.logDebug("Popping development line of " + devLine + " for " + 
                       Thread.currentThread() + ", new development line is " + 
                       getCurrentDevelopmentLine() + ", new depth = " + stack.size());
      dumpStackIfNeeded();
    }
    return devLine;
  }

  /**
   * Return the current top of the development-line stack, without removing it.
   * Return null if there isn't one.
   */
  public static DevelopmentLine getCurrentDevelopmentLine()
  {
    LinkedList<DevelopmentLine> stack = m_threadDevLines.get();
    if (stack.isEmpty())
      return null;
    
    return stack.getFirst();
  }

  /**
   * This method is used to clear the development line stack for the current thread, so
   * the next job on the thread can start with a clean slate.
   */
  public static void reset() 
  {
    if (sLogger.isLoggingDebug())
    {
      sLogger.logDebug("Resetting for " + Thread.currentThread());
      dumpStackIfNeeded();
    }
    // Empties the thread's list in place; the thread keeps the same list object.
    m_threadDevLines.get().clear();
    clearPushers();
  }
  
  /**
   * Copies the parent thread's development line stack for a worker thread.
   */ 
  public class WorkingContextThreadLocalCopier 
         implements JobThreadLocalValueCopier
  {
    @Override
    public Object copyValueForWorkerThread(Object pParentValue)
    {
      // A separate copy, so pushes and pops in the worker leave the parent's stack unchanged. The
      // parent value must be a LinkedList.
      return new LinkedList<DevelopmentLine>((LinkedList<DevelopmentLine>)pParentValue);
    }
  }

  /**
   * A small class that stores the current state of the Working Context and provides
   * a simple API for reverting back to this state.
   */
  public static class WorkingContextSnapshot 
  {
    private WeakReference<Thread> mThreadRef;
    private LinkedList mLinkedList;
    private List<Throwable> mPushers;

    WorkingContextSnapshot()
    {
      // Weak, so a stored snapshot does not keep its thread alive. Once that thread is collected,
      // get() returns null and revertTo fails the thread check.
      mThreadRef = new WeakReference(Thread.currentThread());
      LinkedList<DevelopmentLine> stack = m_threadDevLines.get();
      // Copied so that later pushes and pops on the live stack do not change the saved state.
      mLinkedList = (stack == null ? null : new LinkedList(stack));
      List<Throwable> pushers = sDevLinePushers.get();
      // Left null when nothing was tracked; revertTo then sets the thread's pusher list to null.
      if (pushers != null)
        mPushers = new ArrayList<Throwable>(pushers);
    }

    /**
     * Revert any changes to the WorkingContext made since the WorkingContextSnapshot
     * was created.
     * 
     * @throws IllegalStateException if called multiple times, or if called on a different
     *   thread than the one that originally created the snapshot.
     */
    public void revertTo()
    {
      // The fields are nulled after the first revert, which makes a snapshot single-use.
      if (mThreadRef == null)
        throw new IllegalStateException("Cannot re-use WorkingContextSnapshot.");
      if (Thread.currentThread() != mThreadRef.get())
        throw new IllegalStateException("Cannot restore state accross threads");
      // The saved copy itself becomes the thread's stack. The fields are nulled below so the
      // snapshot no longer refers to it.
      m_threadDevLines.set(mLinkedList);
      sDevLinePushers.set(mPushers);
      if (sLogger.isLoggingDebug())
      {
        sLogger.logDebug("Reverting to snapshot for " + Thread.currentThread() + ", development line is now " + 
                         getCurrentDevelopmentLine() + ", new depth = " + mLinkedList.size());
        dumpStackIfNeeded();
      }

      mThreadRef = null;
      mLinkedList = null;
      mPushers = null;
    }    
  }

  /**
   * Return a snapshot of the current Working Context.  This snapshot can later be
   * used to revert back to the state the Working Context had when the Snapshot was
   * created.
   */
  public static WorkingContextSnapshot getSnapshot()
  {
    return(new WorkingContextSnapshot());
  }

  /**
   * Dump the development line push stack for this thread to System.out.
   */
  public static void dumpPushers()
  {
    List<Throwable> pusherList = sDevLinePushers.get();                     
    if (pusherList == null)
      return;
    Throwable throwCur;
    String strStackTrace;
    int iPusher = 0;
    // Identical traces, such as those from repeated pushes at one call site, are printed once.
    Set<String> dumpedStackTraces = new HashSet<String>();
    for (Iterator<Throwable> iterator = pusherList.iterator(); iterator.hasNext();)
    {
      throwCur = iterator.next();
      iPusher++;
      strStackTrace = StackTraceUtils.getStackTrace(throwCur, 30, -1);
      if (! dumpedStackTraces.contains(strStackTrace))
      {
        System.out.println("--------------------");
        System.out.println("Pusher #" + iPusher);
        dumpedStackTraces.add(strStackTrace);
        System.out.println(strStackTrace);
        System.out.println("--------------------");
      }
    }
  }

  private static void addPusher()
  {
    // Does nothing unless tracking is on, so no exception is allocated per push while it is off.
    if (! sTrackPushers)
      return;
    List<Throwable> pusherList = sDevLinePushers.get();
    // This thread local has no initial value, so the list is created on the first tracked push.
    if (pusherList == null)
    {
      pusherList = new ArrayList<Throwable>();
      sDevLinePushers.set(pusherList);
    }
    // Never thrown; it is built only to capture the call stack at the push.
    pusherList.add(new Exception("pushedHere"));
  }

  private static void clearPushers()
  {
    // When tracking is off, a list recorded earlier is left as it is.
    if (! sTrackPushers)
      return;
    sDevLinePushers.set(null);
  }

  /**
   * Static synchronized like the initialize methods, so all of them share the class lock and the
   * nested calls re-enter it.
   */
  private static synchronized ApplicationLogging getLogger()
  { 
    //Make sure the thread locals exist before the logger service is resolved.
    initializeThreadDevLines();
    initializeThreadDevLinePushers();
    
    // Without a global Nucleus, or when the name does not resolve, this falls back to a class
    // logger below.
    if (sLogger == null && Nucleus.getGlobalNucleus() != null)
    {
      sLogger = new ApplicationLoggingImpl();
      sLogger = (ApplicationLogging) Nucleus.getGlobalNucleus().resolveName("/atg/dynamo/service/WorkingContext");
    }
    if (sLogger == null)
      sLogger = ClassLoggingFactory.getFactory().getLoggerForClass(WorkingContext.class);
    return sLogger;
  }

  private static void dumpStackIfNeeded()
  {
    if (sDumpStackOnWorkingContextChange)
      sLogger.logDebug(new Exception("Working context modified here for thread " + Thread.currentThread()));
  }
  
  public static class WorkingContextService extends GenericService
  {
    @Override
    public void doStartService()
    {
      // Once started, this service replaces the logger chosen at class load, so its debug setting
      // governs the logging here.
      sLogger = this;
    }
    public void setTrackPushers(boolean pTrackPushers)
    {
      // A static flag that affects every thread; only pushes made after it is turned on are
      // recorded.
      sTrackPushers = pTrackPushers;
    }
    public boolean isTrackPushers()
    {
      return sTrackPushers;
    }
    public void dumpPushersForThisThread()
    {
      dumpPushers();
    }
    
    public DevelopmentLine getCurrentDevLine()
    {
      return WorkingContext.getCurrentDevelopmentLine();
    }
    
    public String getCurrentDevLineDisplayName()
    {
      String s = null;
      DevelopmentLine devLine = getCurrentDevLine();
      if (devLine != null)
        s = devLine.getDisplayName();
      return s;
    }
        
    public String getCurrentDevLineId()
    {
      String s = null;
      DevelopmentLine devLine = getCurrentDevLine();
      if (devLine != null)
        s = devLine.getID();
      return s;
    }
    
    public void setDumpStackOnWorkingContextChange(boolean pDumpStackOnWorkingContextChange)
    {
      sDumpStackOnWorkingContextChange = pDumpStackOnWorkingContextChange;
    }
    
    public boolean isDumpStackOnWorkingContextChange()
    {
      return sDumpStackOnWorkingContextChange;
    }
  }

  //The thread local itself
  private static ThreadLocal<LinkedList<DevelopmentLine>> m_threadDevLines = initializeThreadDevLines();
  
  /**
   * First called from getLogger during class initialization. The field initializer above calls it
   * again and gets the same instance, because a new one is created only while the field is null.
   */
  static synchronized ThreadLocal<LinkedList<DevelopmentLine>> initializeThreadDevLines()
  {
    if (m_threadDevLines == null)
    {
      m_threadDevLines = new ThreadLocal<LinkedList<DevelopmentLine>>()
        { 
          @Override
          protected LinkedList<DevelopmentLine> initialValue()
          {
            // Each thread starts with its own empty stack.
            return new LinkedList<DevelopmentLine>();
          }
        };
      new WorkingContext();
    }
    return m_threadDevLines;
  }

  static synchronized ThreadLocal<List<Throwable>> initializeThreadDevLinePushers()
  {
    if (sDevLinePushers == null)
    {
      // No initialValue, so get() returns null until addPusher stores a list.
      sDevLinePushers = new ThreadLocal<List<Throwable>>();
    }
    return sDevLinePushers;
  }
}
