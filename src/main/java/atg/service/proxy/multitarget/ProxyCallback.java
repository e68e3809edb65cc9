/*
 * Routes every call on a cglib-generated proxy to one of several targets, one per context key,
 * with a default (mainline) target as fallback. intercept answers the MultiTargetProxy and AOP
 * methods itself; all other calls go through determineMethodTarget, which asks the factory for the
 * current context key, lets the factory add a copy for that context if it overrides it, and then
 * looks the target up in mProxyTargets. Writes to the targets, the default target and the removal
 * queue share mProxyTargetsLock, which the factory also takes during its recheck-and-add. The
 * creator must hand the generated proxy to setMultiTargetProxy before use, since returned results
 * and identity equality refer to it.
 */
package atg.service.proxy.multitarget;

import atg.aop.AspectInvocationHandler;
import atg.aop.advisor.Advisor;
import atg.naming.NameContext;
import atg.nucleus.Nucleus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

/**
 *
 * @beaninfo
 *        description: A MultiTargetProxy can contain instances of other objects,
 *                     where one such object is used per context. The context
 *                     is determined by a ProxyCallbackFactory.
 *
 */
public class ProxyCallback
  implements MethodInterceptor, MultiTargetProxy
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/proxy/multitarget/ProxyCallback.java#2 $$Change: 651448 $";

  /**
   * Context key to target. ConcurrentHashMap rejects null keys, so the target for a null context
   * is stored under NULL_TARGET_KEY; reads take no lock, writes hold mProxyTargetsLock.
   */
  private Map<String, Object> mProxyTargets = new ConcurrentHashMap<String, Object> ();

  /**
   * Contexts whose proxy targets are queued for removal.
   */
  private volatile List<String> mContextsToRemove; 

  /**
   * Its getTarget override ignores the target passed in and resolves the current context's target
   * on each call.
   */
  private AspectInvocationHandler mHandler = null;
  private ProxyCallbackFactory mProxyFactory;
  /**
   * Volatile so that readers that take no lock see a value written under mProxyTargetsLock.
   */
  private volatile Object mTarget = null;
  private String mScope;
  private String mAbsoluteName;
  /**
   * The generated proxy itself; intercept returns it in place of a target that a method returns,
   * and uses it for identity equality.
   */
  private MultiTargetProxy mMultiTargetProxy;
  /**
   * Dispatch matches names only, so a target method sharing a name with one of the dispatched
   * names is answered here whatever its parameter types; only the two session-id branches also
   * check argument count.
   */
  private static Set<String> sDeclaredMethodNamesSet = createDeclaredMethodNamesSet();
  private Object mParentObject;
  private NameContext mNameContext;
  private String mProxyOwningSessionId;
  /**
   * The factory takes this same lock through getProxyTargetsLock; Java monitors are reentrant, so
   * addProxyTarget still works when called while it is held.
   */
  protected Object mProxyTargetsLock = new Object();
  /**
   * Key used in mProxyTargets for a null context key.
   */
  private static final String NULL_TARGET_KEY = "'*-+=|~NULL~|=+-*'";
  /**
   * True when the target class inherits both equals and hashCode from Object; intercept then
   * answers those two calls itself.
   */
  boolean mUseProxyIdentityForEquality;
  static Method sObjectEqualsMethod;
  static Method sObjectHashCodeMethod;
  /**
   * Per-class cache for getUseProxyIdentityForEquality; two threads may both compute a missing
   * entry, but they store the same value.
   */
  static Map<Class, Boolean> sClassToUseProxyIdentityForEquality;
  static {
    try {
      // Resolved once so intercept can compare the intercepted Method against them.
      sObjectEqualsMethod = Object.class.getMethod("equals", Object.class);
      sObjectHashCodeMethod = Object.class.getMethod("hashCode");
    } catch (NoSuchMethodException e) {
      if (Nucleus.getGlobalNucleus() != null) { 
        if (!Nucleus.getGlobalNucleus().isLoggingError()) { 
          throw new RuntimeException(e);
        } else {
          Nucleus.getGlobalNucleus().logError(e);
        }
      }
    }

    sClassToUseProxyIdentityForEquality = new ConcurrentHashMap<Class, Boolean>();
  }
  /**
   *
   * @param pTarget the object that we're proxying.  When context key's for which a proxy target
   * does not exist are specified, then this target is used
   * @param pAbsoluteName the absolute name of the object that we're representing here,
   * used to look up the context key and in log messages
   */
  public ProxyCallback (ProxyCallbackFactory pProxyFactory, 
      Object pTarget, String pAbsoluteName, String pScope)
  {
    // pTarget must be non-null, since its class is read below.
    mTarget = pTarget;
    mHandler = new ChangingTargetAspectInvocationHandler(mTarget, null);
    mProxyFactory = pProxyFactory;
    mScope = pScope;
    mAbsoluteName = pAbsoluteName;
    mUseProxyIdentityForEquality = getUseProxyIdentityForEquality(pTarget.getClass());
  }

  public Object intercept(Object pObject, Method pMethod, Object[] pArgs, 
      MethodProxy pProxy)
    throws Throwable
  {
    // The name set holds every method this class declares, including ones with no branch below
    // such as intercept; such names fall through to the target.
    String methodName = pMethod.getName();
    // The test whether the method is implemented by this class instead of by the
    // proxied class is done by comparing the interface method name against
    // each of this class's methods
    if (getDeclaredMethodNamesSet().contains(methodName)) { 
      if ("getInvocationHandler".equals(methodName)) {
        return getInvocationHandler();
      } else if ("getAdvisors".equals(methodName)) {
        return getAdvisors();
      } else if ("setAdvisors".equals(methodName)) {
        setAdvisors((Advisor[])pArgs[0]);
        return null;
      } else if ("addProxyTarget".equals(methodName)) {
        addProxyTarget((String)pArgs[0], pArgs[1]);
        return null;
      } else if ("removeProxyTarget".equals(methodName)) {
        removeProxyTarget((String)pArgs[0]);
        return null;
      } else if ("getProxyTarget".equals(methodName)) {
        return getProxyTarget((String)pArgs[0]);
      } else if ("isDeleted".equals(methodName)) {
        return isDeleted();
      } else if ("getDefaultProxyTarget".equals(methodName)) {
        return getDefaultProxyTarget();
      } else if ("setDefaultProxyTarget".equals(methodName)) {
        setDefaultProxyTarget(pArgs[0]);
        return null;
      } else if ("getProxyParentNameContext".equals(methodName)) {
        return getProxyParentNameContext();
      } else if ("setProxyParentNameContext".equals(methodName)) {
        setProxyParentNameContext((NameContext)pArgs[0]);
        return null;
      } else if ("setProxyTargetParentObject".equals(methodName)) {
        setProxyTargetParentObject(pArgs[0]);
        return null;
      } else if ("getDefaultProxyTargetScope".equals(methodName)) {
        return getDefaultProxyTargetScope();
      } else if ("setProxyOwningSessionId".equals(methodName) && pArgs.length == 1) {
        setProxyOwningSessionId((String)pArgs[0]);
        return null;
      } else if ("getProxyOwningSessionId".equals(methodName) && pArgs.length == 0) {
        return getProxyOwningSessionId();
      } else if ("getProxyTargetContexts".equals(methodName)) {
        return getProxyTargetContexts();
      } else if ("getProxyTargetsLock".equals(methodName)) {
        return getProxyTargetsLock();
      } else if ("getProxyTargets".equals(methodName)) {
        return getProxyTargets();
      } else if ("hasQueuedContextProxyRemovals".equals(methodName)) {
        return hasQueuedContextProxyRemovals();
      } else if ("executeQueuedContextProxyRemovals".equals(methodName)) {
        executeQueuedContextProxyRemovals();
        return null;
      } else if ("queueContextProxyToRemove".equals(methodName)) {
        queueContextProxyToRemove((String)pArgs[0]);
        return null;
      } else if ("getCurrentProxyTarget".equals(methodName)) {
        return getCurrentProxyTarget();
      }
    }
    // With identity equality the proxy is equal to itself and to its current target, and its hash
    // is fixed, so it stays stable in hash sets even though the target changes per context.
    if (mUseProxyIdentityForEquality && pArgs.length <= 1) { 
      if (pArgs.length == 1 && sObjectEqualsMethod.equals(pMethod)) { 
        return ((mMultiTargetProxy == pArgs[0] || getCurrentProxyTarget() == pArgs[0]));
      } else if (pArgs.length == 0 && sObjectHashCodeMethod.equals(pMethod)) { 
        return System.identityHashCode(mMultiTargetProxy);
      }
    }

    // A RemovedService here means the context's target was deleted; the call then goes to the
    // default target, or yields null if that was deleted too.
    Object objTarget = determineMethodTarget();
    if (objTarget instanceof RemovedService) { 
      objTarget = getDefaultProxyTarget();
      if (objTarget instanceof RemovedService) { 
        if (mProxyFactory.isLoggingWarning()) { 
          mProxyFactory.logWarning("Invoking " + methodName + " method on currently deleted component " 
              + mAbsoluteName + ", but no default proxy target exists: returning null.");
        }
        return null;
      } else {
        // take the out of context method target and apply it to the default.
        if (mProxyFactory.isLoggingWarning()) { 
          mProxyFactory.logWarning("Invoking " + methodName + " on currently deleted component " 
              + mAbsoluteName + ". Will invoke on default target," + " rather than in current multi-target context.");
        }
      }
    } 
    // MethodProxy.invoke runs the original method on objTarget directly, so the call is not
    // intercepted again.
    Object result = pProxy.invoke(objTarget, pArgs);
    // If the target returns itself or the default target (for example a method returning this),
    // the caller gets the proxy back, so later calls keep following the context.
    if (result != null && (result == mTarget || objTarget == result)) {
      result = mMultiTargetProxy;
    }
    return(result);
  }

  /**
   * May cause the factory to create the current context's target as a side effect.
   */
  public boolean isDeleted() {
    Object obj = determineMethodTarget();
    return (obj instanceof RemovedService);
  }

  public void setProxyParentNameContext(NameContext pNameContext) {
    mNameContext = pNameContext;
  }

  public NameContext getProxyParentNameContext() {
    return mNameContext;
  }

  public Object getCurrentProxyTarget() { 
    return determineMethodTarget();
  }
  
  public String getProxyOwningSessionId() { 
    return mProxyOwningSessionId;
  }

  public void setProxyOwningSessionId(String pProxyOwningSessionId) { 
    mProxyOwningSessionId = pProxyOwningSessionId;
  }

  /**
   * With a null key and a live default target the map is not consulted. Otherwise the factory may
   * first add a copy; e.g. key "a" for an overriding factory yields that copy, and for a
   * non-overriding one finds nothing and falls back to mTarget, which is read again and may differ
   * from the value read at the start.
   */
  protected Object determineMethodTarget() { 
    String strKey = getProxyContextKey();
    //read the volatile default target once
    Object target = mTarget;
    if (strKey != null || (target instanceof RemovedService)) {
      mProxyFactory.addProxyTargetIfNeeded(mMultiTargetProxy, mParentObject, mAbsoluteName);
      Object newTarget = getProxyTarget(strKey);
      if (newTarget != null) {
        target=newTarget;
      } else {
        target=mTarget;
      }
    }
    return target;

  }

  /**
   * A null key maps to the entry stored under NULL_TARGET_KEY, matching addProxyTarget.
   */
  public Object getProxyTarget(String pTargetKey) {
    if (pTargetKey == null) {
      //handle special case where current target key is the NULL key and the cache key
      //is also null
      return (mProxyTargets.get(NULL_TARGET_KEY));
    }
    return(mProxyTargets.get(pTargetKey));
  }

  /**
   * Holds mProxyTargetsLock, the lock the factory holds around its check-then-add.
   */
  public void addProxyTarget(String pTargetKey, Object pTarget) {
    // Adding under an existing key replaces its target.
    synchronized(mProxyTargetsLock){
      if (pTargetKey == null) {
        //replace the null key with another key since a null key is not allowed in the concurrent hash map
        mProxyTargets.put(NULL_TARGET_KEY, pTarget);
      } else {
        mProxyTargets.put(pTargetKey, pTarget);
      }
    }
  }

  public void removeProxyTarget(String pTargetKey) {
    synchronized(mProxyTargetsLock){
      //a null key is stored under NULL_TARGET_KEY
      mProxyTargets.remove(pTargetKey == null ? NULL_TARGET_KEY : pTargetKey);
    }
  }

  public String getProxyContextKey() {
    return(mProxyFactory.getProxyContextKey(mAbsoluteName));
  }

  public Object getDefaultProxyTarget() {
    return(mTarget);
  }

  /**
   * Locked so it cannot interleave with the factory's check-then-add, which holds the same lock.
   */
  public void setDefaultProxyTarget(Object pTarget) {
    synchronized(mProxyTargetsLock){
      mTarget = pTarget;
    }
  }

  public String getDefaultProxyTargetScope() {
    return(mScope);
  }

  public void setMultiTargetProxy(MultiTargetProxy pMultiTargetProxy) {
    mMultiTargetProxy = pMultiTargetProxy;
  }

  public Advisor[] getAdvisors() {
    return null;
  }

  /**
   * No-op.
   */
  public void setAdvisors(Advisor[] pAdvisors) {

  }

  /**
   * The handler's target follows the current context rather than the target given at construction.
   */
  public AspectInvocationHandler getInvocationHandler() {
    return(mHandler);
  }

  public void setProxyTargetParentObject(Object pParentObject) {
    mParentObject = pParentObject;
  }

  public List<String> getProxyTargetContexts(){
    // A copy taken at call time; a null context appears as NULL_TARGET_KEY.
    return new ArrayList<String>(mProxyTargets.keySet());
  }
  /**
   * This is done most efficiently by keeping one copy of the singleton per classloader
   * instance of this class
   * @return a Set containing the names of all methods defined by this class
   */
  private static Set<String> createDeclaredMethodNamesSet() {
    // getDeclaredMethods includes private and static methods, so their names join the set as well.
    Method[] methods = ProxyCallback.class.getDeclaredMethods();
    Set<String> result = new HashSet<String>();
    for (int i = 0; i < methods.length; i++) {
      result.add(methods[i].getName());
    }
    return result;
  }

  /**
   * @return a Set containing the names of all methods defined by this class
   */
  public Set<String> getDeclaredMethodNamesSet() {
    return sDeclaredMethodNamesSet;
  }

  /**
   * @see atg.service.proxy.multitarget.MultiTargetProxy#getProxyTargetsLock()
   */
  public Object getProxyTargetsLock() {
    return mProxyTargetsLock;
  }

  /**
   * @see atg.service.proxy.multitarget.MultiTargetProxy#getProxyTargets()
   */
  public Map<String, Object> getProxyTargets() {
    // The live map, not a copy; writers should take mProxyTargetsLock to stay consistent with
    // addProxyTarget and the factory.
    return mProxyTargets;
  }

  /**
   * @see atg.service.proxy.multitarget.MultiTargetProxy#queueContextProxyToRemove(java.lang.String)
   */
  public void queueContextProxyToRemove(String pContext) {
    // The list is created lazily; the same context may be queued twice, and nothing is removed
    // until executeQueuedContextProxyRemovals runs.
    synchronized(mProxyTargetsLock) {
      if(mContextsToRemove == null) {
        mContextsToRemove = new ArrayList<String>(1);
      }
      mContextsToRemove.add(pContext);
    }
  }

  /**
   * @see atg.service.proxy.multitarget.MultiTargetProxy#executeQueuedContextProxyRemovals()
   */
  public void executeQueuedContextProxyRemovals() {
    // removeProxyTarget takes the same lock again, which reentrancy allows; resetting to null
    // makes hasQueuedContextProxyRemovals return false.
    synchronized(mProxyTargetsLock) {
      if(mContextsToRemove != null) {
        for(String strContext : mContextsToRemove) {
          removeProxyTarget(strContext);
        }
        mContextsToRemove = null;
      }
    }
  }

  /**
   * @see atg.service.proxy.multitarget.MultiTargetProxy#hasQueuedContextProxyRemovals()
   */
  public boolean hasQueuedContextProxyRemovals() {
    // Reads the volatile field without the lock, so the answer may already be out of date when the
    // caller acts on it.
    return mContextsToRemove != null;
  }

  class ChangingTargetAspectInvocationHandler extends AspectInvocationHandler {
    public ChangingTargetAspectInvocationHandler(Object pTarget, List<Advisor> pAdvisors) {
      super(pTarget, pAdvisors);
    }

    @Override
    public Object getTarget() {
      return ProxyCallback.this.determineMethodTarget();
    }
  }

  /**
   * Looks up the cached answer for the class and computes and stores it only on a miss.
   */
  protected boolean getUseProxyIdentityForEquality(Class pClass) {
    Boolean boolUseProxyIdentityForEquality = sClassToUseProxyIdentityForEquality.get(pClass);
    if (boolUseProxyIdentityForEquality == null) { 
      boolUseProxyIdentityForEquality = calculateUseProxyIdentityForEquality(pClass);
      sClassToUseProxyIdentityForEquality.put(pClass, boolUseProxyIdentityForEquality);
    }
    return boolUseProxyIdentityForEquality;
  }

  protected boolean calculateUseProxyIdentityForEquality(Class pClass) { 
    try {
      // getMethod finds public methods that are inherited too, so an override in any superclass
      // counts; a class overriding either method gets false.
      Method methodEquals = pClass.getMethod("equals", Object.class);
      Method methodHashCode = pClass.getMethod("hashCode");
      if (methodEquals.getDeclaringClass() != Object.class ||
          methodHashCode.getDeclaringClass() != Object.class) { 
        return false;
      } else { 
        return true;
      }
    } catch (NoSuchMethodException e) { 
      throw new RuntimeException(e);
    }
  }

}
