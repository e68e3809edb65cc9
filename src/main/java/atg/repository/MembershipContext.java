package atg.repository;

import atg.core.exception.StackTraceUtils;
import atg.core.util.JobThreadLocalRegistry;
import atg.core.util.JobThreadLocalValueCopier;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.service.dynamo.LangLicense;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

/**
 * This class is used to represent membership context IDs.  New instances of this class are
 * constructed by calling one of the singleton or singletonNegation static methods, or one of
 * the constructors.
 * <p>
 * A class member variable is used to represent the context ID.  There is no particular structure to
 * the context ID String.
 * <p>
 * When an instance is created the isExclusion member variable indicates whether this represents a
 * membership into or out of the associated context ID.
 * <p>
 * Each thread keeps a stack of membership context collections; the top of the stack is the current
 * set of membership contexts.  In addition to specific contexts, the global ALL, ANY and NONE
 * contexts (see GlobalContextType) can be pushed; they are represented by singleton collections
 * defined within this class.
 */
public class MembershipContext {
  public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/MembershipContext.java#2 $$Change: 651448 $";

  private static final String RESOURCE_BUNDLE_NAME = 
    "atg.repository.RepositoryResources";

  /**
   * Loaded when the class initializes; if the bundle cannot be found, getBundle throws and the
   * class fails to initialize.
   */
  static ResourceBundle m_resourceBundle =
    ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, LangLicense.getLicensedDefault());
 
  //-------------------------------------
  // Private thread local variables
  //-------------------------------------
  private static ThreadLocal<LinkedList<Collection<MembershipContext>>>
    mThreadMembershipContexts = initializeThreadMembershipContexts();

  //-------------------------------------
  // Various resource strings
  //-------------------------------------

  // this string represents the name of a RepositoryResources String in order to provide the
  // message of an exception being thrown.
  private static final String ERR_MEM_CONTEXT_IS_NULL = "ERR_MEM_CONTEXT_IS_NULL";
  private static final String ERR_MEM_CONTEXTS_CONTAIN_NULL = "ERR_MEM_CONTEXTS_CONTAIN_NULL";
  private static final String ERR_GLOBAL_MEM_CONTEXT_IS_NULL = "ERR_GLOBAL_MEM_CONTEXT_IS_NULL";
  private static final String ERR_INVALID_GLOBAL_MEM_CONTEXT = "ERR_INVALID_GLOBAL_MEM_CONTEXT";

  //-------------------------------------
  // Internal properties
  //-------------------------------------
  private static final Collection<MembershipContext> ANY_COLLECTION = 
    singleton("ANY_CONTEXT_MEMBERSHIP");
  private static final Collection<MembershipContext> NONE_COLLECTION = 
    singleton("NONE_CONTEXT_MEMBERSHIP");
  private static final Collection<MembershipContext> ALL_COLLECTION = 
    singleton("ALL_CONTEXT_MEMBERSHIP");

  //-------------------------------------
  // Mapping enumeration to internal collections
  //-------------------------------------
  private static EnumMap<GlobalContextType, Collection<MembershipContext>> sGlobalContextEnumMap =
    new EnumMap<GlobalContextType, Collection<MembershipContext>>(GlobalContextType.class);
  /**
   * Keys are matched by equals, not identity. A singleton set compares as a set, and
   * MembershipContext compares by ID and flag. So any pushed set holding just an equal element,
   * such as singleton("ANY_CONTEXT_MEMBERSHIP"), is read back as the ANY global context.
   */
  private static Map<Collection<MembershipContext>, GlobalContextType> sReverseGlobalContextEnumMap = 
    new HashMap<Collection<MembershipContext>, GlobalContextType>();

  static {
    // Each global type must appear in both maps. pushMembershipContexts(GlobalContextType) throws
    // for a type missing here, and toContextFilteringRules only recognises collections listed in
    // the reverse map.
    sGlobalContextEnumMap.put(GlobalContextType.ALL, ALL_COLLECTION);
    sReverseGlobalContextEnumMap.put(ALL_COLLECTION, GlobalContextType.ALL);
    sGlobalContextEnumMap.put(GlobalContextType.ANY, ANY_COLLECTION);
    sReverseGlobalContextEnumMap.put(ANY_COLLECTION, GlobalContextType.ANY);
    sGlobalContextEnumMap.put(GlobalContextType.NONE, NONE_COLLECTION);
    sReverseGlobalContextEnumMap.put(NONE_COLLECTION, GlobalContextType.NONE);
  }

  //-------------------------------------
  // Properties
  //-------------------------------------  
  /** The context ID. */
  private String mContextID;

  /** Whether this instance represents exclusion from the context. */
  private boolean mExclusion;

  //-------------------------------------
  // Membership context pushers
  //-------------------------------------
  /**
   * Per-thread list of the places where membership contexts were pushed, kept while
   * sTrackPushers is on.
   */
  private static ThreadLocal<List<Throwable>> sMembershipContextsPushers = 
    initializeThreadMemContextsPushers();

  /**
   * If true, the system tracks and stores where membership contexts were pushed.  See dumpPushers(). Defaults
   * to false.
   */
  public static boolean sTrackPushers = false;

  /**
   * If true, a stack trace is logged when the membership contexts change.
   */
  public static boolean sDumpStackOnMembershipContextChange = false;

  /**
   * Logging.
   */
  static ApplicationLogging sLogger = getLogger();

  //-------------------------------------
  // Constructors
  //-------------------------------------

  /**
   * Creates an instance of a MembershipContext with the provided id and the exclusion flag set to false.
   * That is, this membership context represents membership in this context ID.
   */
  public MembershipContext(String pContextID) {
    this(pContextID, false);
  }

  /**
   * Creates an instance of a MembershipContext with the provided id and exclusion flag.  That is, the
   * membership context either represents membership or exclusion from the context, as defined by the
   * pExclusion parameter.
   * @param pContextID - a context ID.
   * @param pExclusion - set to true if the instance represents exclusion from the context.
   */
  public MembershipContext(String pContextID, boolean pExclusion) {
    // Every construction registers the stack thread local, so worker threads get a copy of the
    // stack. The copier is an inner class, so each one holds a reference to the instance that
    // created it.
    JobThreadLocalRegistry.registerThreadLocal(mThreadMembershipContexts,
                                               new MembershipContextsThreadLocalCopier());
    mContextID = pContextID;
    mExclusion = pExclusion;
  }

  //-------------------------------------
  // Property Accessor Methods
  //-------------------------------------

  /**
   * Returns the context ID for this instance.
   * @return the context ID for this instance.
   */
  public String getContextID() {
    return mContextID;
  }

  /**
   * Returns the exclusion flag for this context ID.  The result is true if this instance represents
   * exclusion from the context, false if it represents membership.
   * @return the exclusion flag for this context ID.
   */
  public boolean isExclusion() {
    return mExclusion;
  }

  //-------------------------------------
  // Methods to create single-element collections of MembershipContext.
  //-------------------------------------

  /**
   * Creates a Collection containing a single regular MembershipContext instance.
   * @param pContextID - a context ID.
   * @return a Collection containing a single new MembershipContext with the provided ID and exclusion
   * flag set to false.
   */
  static public Collection<MembershipContext> singleton(String pContextID) {
    return Collections.singleton(new MembershipContext(pContextID, false));
  }

  /**
   * Creates a Collection containing a negation MembershipContext instance.
   * @param pContextID - a context ID.
   * @return a Collection containing a single new MembershipContext with the provided ID and exclusion
   * flag set to true.
   */
  static public Collection<MembershipContext> singletonNegation(String pContextID) {
    return Collections.singleton(new MembershipContext(pContextID, true));
  }

  /**
   * Converts the current thread's membership contexts into a ContextFilteringRules object.
   * @return the ContextFilteringRules object.
   */

  public static ContextFilteringRules toContextFilteringRules() {
    Collection<MembershipContext> currentMembershipFilters = 
      getCurrentMembershipContexts();
    ContextFilteringRules contextFilteringRules = null;
    // Global collections are checked before the empty test, so a pushed ALL, ANY or NONE always
    // yields that global rule.
    GlobalContextType globalType = 
      sReverseGlobalContextEnumMap.get(currentMembershipFilters);
    if (globalType != null) {
      switch (globalType) {
      case ALL:
        contextFilteringRules = new ContextFilteringRules(GlobalContextType.ALL);
        break;
      case ANY:
        contextFilteringRules = new ContextFilteringRules(GlobalContextType.ANY);
        break;
      case NONE:
        contextFilteringRules = new ContextFilteringRules(GlobalContextType.NONE);
        break;
      default:
        throw new RuntimeException("Illegal enum type: " + 
                                   globalType);
      }
    } else if (currentMembershipFilters == null || 
               currentMembershipFilters.isEmpty()) {
      // An empty stack, a null top entry or an empty collection all mean no filtering, which is
      // treated as ALL.
      contextFilteringRules = new ContextFilteringRules(GlobalContextType.ALL);
    } else {
      // Build the rule for each specific context
      
      Vector<ContextFilteringRule> contexts = null;
      if (currentMembershipFilters != null) {
        contexts = new Vector<ContextFilteringRule>();
        Iterator<MembershipContext> iter = currentMembershipFilters.iterator();
        while (iter.hasNext()) {
          MembershipContext context = iter.next();
          // One rule per context, in the collection's iteration order. For example, "a" plus an
          // excluded "b" gives rules ("a", false) and ("b", true).
          contexts.addElement(new ContextFilteringRule(context.getContextID(), context.isExclusion()));
        }
      }
      ContextFilteringRule crfContexts[] =  null;
      if (contexts == null) {
        crfContexts = (ContextFilteringRule[]) null;
      }
      else {
        crfContexts = contexts.toArray(new ContextFilteringRule[0]);
      }
      
      contextFilteringRules = new ContextFilteringRules(crfContexts);
    }

    return contextFilteringRules;
  }
  

  //-------------------------------------
  // Routines used to push and pop membership contexts
  // (used to set the thread local variable)
  //-------------------------------------

  
  /**
   * Pushes a membership context onto this threads stack of membership contexts.
   *
   * @see #popMembershipContexts  
   * @param pContextStringCollection - Collection of MembershipContext instances, which is then stored in
   * the membership context stack.
   * @exception RuntimeException if the collection contains null.
   */
  public static void pushMembershipContexts(Collection<MembershipContext> pContextStringCollection) {
    // A null collection makes contains throw NullPointerException, which is caught, so null is
    // pushed and later reads as an empty top (ALL). Collections whose contains(null) throws are
    // pushed without the null check.
    try {
      if (pContextStringCollection.contains(null))
        throw new RuntimeException(format(ERR_MEM_CONTEXT_IS_NULL, null));
    }
    catch(NullPointerException ex) {}    

    
    LinkedList<Collection<MembershipContext>> stack = mThreadMembershipContexts.get();
    // The head of the list is the top of the stack; pop and getCurrentMembershipContexts read from
    // the same end.
    stack.addFirst(pContextStringCollection);
    addPusher();

    if (sLogger.isLoggingDebug()) {
      sLogger.logDebug("Pushing membership contexts" + pContextStringCollection + " for " + 
                       Thread.currentThread() + ", new size = " + stack.size());
      dumpStackIfNeeded();
    }

  }

  /**
   * Pushes one of the global contexts onto this threads stack of membership contexts.  The caller is
   * expected to pop it off again.
   * @see #popMembershipContexts
   * @param pGlobalType - global context definition as defined by the GlobalContextType enumeration.
   */
  public static void pushMembershipContexts(GlobalContextType pGlobalType) {
    try {
      // A null type raises the RuntimeException here; it is not a NullPointerException, so the
      // catch below does not swallow it.
      if (pGlobalType == null)
        throw new RuntimeException(format(ERR_GLOBAL_MEM_CONTEXT_IS_NULL, null));
    }
    catch(NullPointerException ex) {}
    
    Collection<MembershipContext> contextCollection = sGlobalContextEnumMap.get(pGlobalType);
    // Reached only for an enum constant that has no entry in sGlobalContextEnumMap.
    if (contextCollection == null) 
      throw new RuntimeException(format(ERR_INVALID_GLOBAL_MEM_CONTEXT, new String[]{pGlobalType.toString()}));
    LinkedList<Collection<MembershipContext>> stack = mThreadMembershipContexts.get();
    // The shared, unmodifiable global collection itself is pushed; popping it returns that same
    // instance.
    stack.addFirst(contextCollection);
    addPusher();
    if (sLogger.isLoggingDebug()) {
      sLogger.logDebug("Pushing membership contexts" + contextCollection + " for " + 
                       Thread.currentThread() + ", new size = " + stack.size());
      dumpStackIfNeeded();
    }
  }
  
  /**
   * Removes the most recently pushed membership context from this threads stack of membership contexts.
   * @return the popped list of membership context IDs, or null if the stack is empty.
   */
  public static Collection<MembershipContext> popMembershipContexts() {
    final LinkedList<Collection<MembershipContext>> stack = mThreadMembershipContexts.get();
    // Popping an empty stack is not an error; it returns null and leaves the pusher records
    // untouched.
    if (stack == null || stack.isEmpty())
      return null;
    Collection<MembershipContext> topContext = stack.removeFirst();
    // Pusher records are dropped only when the last entry is popped, so the list can still hold
    // records for entries popped earlier while the stack was non-empty.
    if (stack.isEmpty())
      clearPushers();

    if (sLogger.isLoggingDebug()) {
      sLogger.logDebug("Popping membership contexts " + topContext + " for " + Thread.currentThread() + 
                       ", new top of the stack " + getCurrentMembershipContexts() + ", new depth = " + 
                       stack.size());
      dumpStackIfNeeded();
    }
    return topContext;
  }

  /**
   * Returns the current thread membership context (the top of the membership context stack) or null if it
   * is empty.
   * @return the current thread  membership context or null if the stack is empty.
   */
  public static Collection<MembershipContext> getCurrentMembershipContexts() {
    LinkedList<Collection<MembershipContext>> stack = mThreadMembershipContexts.get();
    // Also returns null when null itself was pushed and is on top.
    if (stack.isEmpty())
      return null;
    else
      return stack.getFirst();
  }

  /**
   * This is used to find, and format the value for this error string.
   */
  public static String format(String key, Object [] args) {
    String fmtString = null;

    try {
      fmtString = m_resourceBundle.getString(key); 
    } catch (MissingResourceException e) {
      // A key missing from the bundle gives the key wrapped in exclamation marks, e.g.
      // "!ERR_MEM_CONTEXT_IS_NULL!", instead of an exception.
      return '!' + key + '!'; 
    }

    return MessageFormat.format(fmtString, args);
  }

  /**
   * Calculates the hashCode of this object from the context ID and the exclusion flag.
   */
  @Override
  public int hashCode() {
    // Combines ID and flag the same way equals compares them; 1231 and 1237 are Boolean.hashCode's
    // values for true and false. Example: null ID, not excluded gives 31 * (31 * 1 + 0) + 1237 =
    // 2198.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((mContextID == null) ? 0 : mContextID.hashCode());
    result = prime * result + (mExclusion ? 1231 : 1237);
    return result;
  }

  /**
   * Equal only for exactly the same class, the same ID (both may be null) and the same exclusion
   * flag; a subclass instance never equals a MembershipContext.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    final MembershipContext other = (MembershipContext)obj;
    if (mContextID == null) {
      if (other.mContextID != null)
        return false;
    }
    else if (!mContextID.equals(other.mContextID))
      return false;
    if (mExclusion != other.mExclusion)
      return false;
    return true;
  }

  /**
   * Clears this thread's stack in place; copies held by worker threads and snapshots are separate
   * lists and stay as they are.
   */
  public static void reset() {
    if (sLogger.isLoggingDebug()) {
      sLogger.logDebug("Resetting for " + Thread.currentThread());
      dumpStackIfNeeded();
    }
    mThreadMembershipContexts.get().clear();
    clearPushers();
  }

  //---------------------------------------------------------------------------------
  // JOB SUPPORT
  // A worker thread gets a copy of the parent thread's membership context stack.
  //---------------------------------------------------------------------------------

  public class MembershipContextsThreadLocalCopier implements JobThreadLocalValueCopier {
    public Object copyValueForWorkerThread(Object pParentValue) {
      // Shallow copy: the worker gets its own list, so its pushes and pops leave the parent's
      // stack alone, but the collections on it are shared with the parent.
      return new LinkedList<Collection<MembershipContext>>((LinkedList<Collection<MembershipContext>>) pParentValue);
    }
  }

  //---------------------------------------------------------------------------------
  // This is used to snapshot the membership context state of a thread, so that it can be
  // restored later on the same thread with revertTo.  A snapshot can be reverted to only once.
  //---------------------------------------------------------------------------------
  public static MembershipContextsSnapshot getSnapshot() {
    // Captures the calling thread's state; revertTo must run on that same thread.
    return new MembershipContextsSnapshot();
  }

  public static class MembershipContextsSnapshot {
    /**
     * Weak so a retained snapshot does not keep a finished thread reachable; once that thread is
     * gone, revertTo fails the same-thread check.
     */
    private WeakReference<Thread> mThreadRef;
    private LinkedList<Collection<MembershipContext>> mLinkedList;
    private List<Throwable> mPushers;

    MembershipContextsSnapshot() {
      mThreadRef = new WeakReference<Thread>(Thread.currentThread());
      LinkedList<Collection<MembershipContext>> stack = mThreadMembershipContexts.get();
      // Copied so that pushes and pops after the snapshot do not change it.
      mLinkedList =  stack == null ? null : new LinkedList<Collection<MembershipContext>>(stack);
      List<Throwable> pushers = sMembershipContextsPushers.get();
      // The pushers list is null when tracking was off or nothing was recorded; mPushers then
      // stays null, and reverting clears any later records.
      if (pushers != null) {
        mPushers = new ArrayList<Throwable>(pushers);
      }
    }

    public void revertTo() {
      if (mThreadRef == null) {
        throw new IllegalStateException("Cannot re-use MembershipContextsSnapshot.");
      }

      if (Thread.currentThread() != mThreadRef.get()) {
        throw new IllegalStateException("Cannot restore state accross threads");
      }

      // Switch in the old linked list.
      mThreadMembershipContexts.set(mLinkedList);

      // Switch in the old pushers.
      sMembershipContextsPushers.set(mPushers);

      // Logging reads mLinkedList, so it must run before the fields are cleared below.
      if (sLogger.isLoggingDebug()) {
        sLogger.logDebug("Reverting to snapshot for " + 
                         Thread.currentThread() + ", membership contexts are now " + 
                         getCurrentMembershipContexts() + ", new depth = " + mLinkedList.size());
        dumpStackIfNeeded();
      }

      // The snapshot's own lists now belong to the thread, so the snapshot drops them and cannot
      // be used again.
      mThreadRef = null;
      mLinkedList = null;
      mPushers = null;
    }
  }

  //------------------------------------------------------------------------------------------------
  // stack logging support
  //------------------------------------------------------------------------------------------------

  /**
   * Dump the stacks of all pushers on this thread, if we keep track of them (see sTrackPushers).
   * Identical stack traces are printed only once.
   */
  public static void dumpPushers() {
    // Null when nothing was tracked on this thread or the stack has emptied since.
    List<Throwable> pusherList = sMembershipContextsPushers.get();
    if (pusherList == null) return;

    // This prevents duplicates
    Set<String> dumpedStackTraces = new HashSet<String>();
    for (Throwable throwCur : pusherList) {
      // Output goes to System.out rather than sLogger.
      String strStackTrace = StackTraceUtils.getStackTrace(throwCur, 30, -1);

      if (!dumpedStackTraces.contains(strStackTrace)) {
        System.out.println("--------------------");
        System.out.println("Pusher #" + pusherList.indexOf(throwCur));

        dumpedStackTraces.add(strStackTrace);

        System.out.println(strStackTrace);
        System.out.println("--------------------");
      }
    }
  }

  /**
   * If pusher tracking is on, adds a stack trace to the list of pushers.
   */
  private static void addPusher() {
    // The flag is read on every push, so switching tracking on mid-run records only pushes made
    // afterwards.
    if (!sTrackPushers) {
      return;
    }

    List<Throwable> pusherList = sMembershipContextsPushers.get();
    if (pusherList == null) {
      pusherList = new ArrayList<Throwable>();
      sMembershipContextsPushers.set(pusherList);
    }

    // The exception is never thrown; it only captures the current call stack.
    pusherList.add(new Exception("pushedHere"));
  }


  private static void clearPushers() {
    // With tracking off, earlier records are not cleared. They stay on the thread until tracking
    // is on again and the stack empties, or a snapshot is reverted.
    if (!sTrackPushers) {
      return;
    }

    sMembershipContextsPushers.set(null);
  }

  private static synchronized ApplicationLogging getLogger(){
    // Forces creation of the thread locals during static initialization.
    MembershipContext.initializeThreadMembershipContexts();
    MembershipContext.initializeThreadMemContextsPushers();
    // Runs during class initialization, while sLogger is still unset. The component resolved from
    // Nucleus must implement ApplicationLogging or the cast fails; if it resolves to null, the
    // class logger below is used.
    if (sLogger == null && Nucleus.getGlobalNucleus() != null) {
      sLogger = new ApplicationLoggingImpl();
      sLogger = (ApplicationLogging)
        Nucleus.getGlobalNucleus().resolveName("/atg/dynamo/service/MembershipContext");                      
    }
    if (sLogger == null) {
      sLogger = ClassLoggingFactory.getFactory().getLoggerForClass(MembershipContext.class);
    }
    return sLogger;
  }
  /**
   * Logs without checking isLoggingDebug; callers invoke it only inside their own debug checks.
   */
  private static void dumpStackIfNeeded() {
    if (sDumpStackOnMembershipContextChange) {
      sLogger.logDebug(new Exception("Membership context modified here for thread " + 
                                     Thread.currentThread()));
    }
  }

  /** Service that becomes the logger of this class and exposes the pusher tracking settings. */
  public static class MembershipContextService extends GenericService {
    @Override
    public void doStartService() {
      // Once started, the service replaces the logger chosen at class initialization, so debug
      // output follows this component's logging settings.
      sLogger = this;
    }

    public void setTrackPushers(boolean pTrackPushers) {
      // Sets a static flag, so it affects every thread, not just the caller's.
      sTrackPushers = pTrackPushers;
    }
    public boolean isTrackPushers() {
      return sTrackPushers;
    }
    public void dumpPushersForThisThread() { MembershipContext.dumpPushers();}
    public void setDumpStackOnMembershipContextChange(boolean pDumpStackOnMembershipContextChange) {
      sDumpStackOnMembershipContextChange = pDumpStackOnMembershipContextChange;
    }
    public boolean isDumpStackOnMembershipContextChange() {
      return sDumpStackOnMembershipContextChange;
    }
  }
  static synchronized ThreadLocal<LinkedList<Collection<MembershipContext>>> 
    initializeThreadMembershipContexts() {
    // Idempotent, so the extra call from getLogger returns the same thread local.
    if (mThreadMembershipContexts == null) {
      mThreadMembershipContexts = 
        new ThreadLocal<LinkedList<Collection<MembershipContext>>>(){
          @Override
          protected LinkedList<Collection<MembershipContext>> 
            initialValue(){
            // Each thread starts with its own empty stack, so get() returns null only if null was
            // set explicitly.
            return new LinkedList<Collection<MembershipContext>>();
          }
        };
    }
    return mThreadMembershipContexts;
  }


  static synchronized ThreadLocal<List<Throwable>> initializeThreadMemContextsPushers() {
    if (sMembershipContextsPushers == null) {
      // No initial value: get() returns null until addPusher sets a list.
      sMembershipContextsPushers = new ThreadLocal<List<Throwable>>();
    }
    return sMembershipContextsPushers;
  }
}
