package atg.service.proxy.multitarget;

import atg.aop.AOPObject;
import atg.aop.GenericProxyFactory;
import atg.core.util.WeakIdentityHashSet;
import atg.nucleus.GenericService;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.sf.cglib.proxy.Enhancer;

/**
 *
 * @beaninfo
 *        description: A base class for proxy factories that uses sets of
 *                     weak references to target proxies. As these "dead" proxies
 *                     are detected, they are removed from their respective
 *                     sets. Target objects are not components.
 *
 */
public abstract class MultiTargetNonComponentProxyFactory<P,T>
  extends GenericService
  implements ProxyCallbackFactory, GenericProxyFactory<P,T>
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/proxy/multitarget/MultiTargetNonComponentProxyFactory.java#2 $$Change: 651448 $";

  /**
   * Maps each overriding context to the weak set of proxies holding a target for it. A key's
   * presence, even with an empty set, is what makes a context overriding. Every access locks on
   * this map.
   */
  Map<String, WeakMultiTargetProxySet> mContextToWeakMultiTargetProxySet = 
    new HashMap<String, WeakMultiTargetProxySet>();

  /**
   * Per-thread record of proxies whose context target is being copied, so a nested lookup during
   * that copy does not start a second copy.
   */
  ThreadLocal<Map<MultiTargetProxy, Boolean>> mCreatingProxiesThreadLocal = 
   new ThreadLocal<Map<MultiTargetProxy, Boolean>>();
  
  /**
   * Determines whether the given object should be wrapped in a proxy.
   * @return true by default
  **/
  protected boolean shouldProxy(P pParentObject, T pObjectToProxy) {
    return true;
  }

  /**
   * Returns the copy to use as pObject's target in pContext. A null return means no copy: the
   * default target is kept, or no context target is added.
   */
  protected abstract T copyForProxyTarget(String pContext, P pParentObject, T pObject);

  /**
   * Returns a multi-target proxy for <var>pObjectToProxy</var>, or the object
   * itself if it should not be proxied.
  **/  
  @SuppressWarnings("unchecked")
  public T getProxy(P pParentObject, T pObjectToProxy) {
    // is it proxied?
    if (!shouldProxy(pParentObject, pObjectToProxy)) {
      return pObjectToProxy;
    }    
    T objToProxy = pObjectToProxy;
    // The context active on the calling thread when the proxy is built decides where the original
    // object ends up.
    String strProxyContextKey = getProxyContextKey(null);
    Enhancer e = new Enhancer();
    // The proxy is a cglib subclass of the target's runtime class and is created with no
    // constructor arguments.
    e.setSuperclass(objToProxy.getClass());
    ProxyCallback callback = createCallback(objToProxy, null, null);
    callback.setProxyTargetParentObject(pParentObject);
    e.setCallback(callback);
    e.setInterfaces(new Class [] {AOPObject.class, MultiTargetProxy.class});
    MultiTargetProxy objNew = (MultiTargetProxy) e.create();
    // Set before any call goes through objNew, because the callback returns this proxy in place of
    // the target and passes it to the factory.
    callback.setMultiTargetProxy(objNew);
    // Outside any context, the original object is the default target.
    if (strProxyContextKey == null) {
      objNew.setDefaultProxyTarget(objToProxy);
    } else {
      // Inside a context, the default target is a copy made with the context key cleared. The
      // finally restores the key even if copying throws.
      pushNullProxyContextKey(null);
      try {
        Object copyMainline = copyForProxyTarget(null, pParentObject, pObjectToProxy);
        if (copyMainline == null) {
          objNew.setDefaultProxyTarget(pObjectToProxy);
        } else {
          objNew.setDefaultProxyTarget(copyMainline);          
        }
      } finally {
        popProxyContextKey(null);
      }
    }
    
    // The original object serves only the context it was created in, and only if that context is
    // overriding. The proxy is then tracked so deregistering the context can strip that target
    // again.
    if (strProxyContextKey != null && isOverridingContext(strProxyContextKey)) {
      objNew.addProxyTarget(strProxyContextKey, objToProxy);
      registerProxyForContext(objNew, strProxyContextKey);
    }
    return (T) objNew;
  }

  /**
   * This method determines whether this factory overrides the context <var>pContext</var>.
   * @param pContext the context to query
   * @return true if pContext has been registered as an overriding context
  **/
  public boolean isOverridingContext(String pContext)
  {
    synchronized(mContextToWeakMultiTargetProxySet) {
      return (null != mContextToWeakMultiTargetProxySet.get(pContext));
    }
  }

  /**
   * Registering a context twice keeps its existing set and proxies.
   */
  public void registerProxyContextOverride(String pContext)
  {
    synchronized(mContextToWeakMultiTargetProxySet) {
      WeakMultiTargetProxySet setItems = mContextToWeakMultiTargetProxySet.get(pContext);
      if (setItems == null) {
        setItems = new WeakMultiTargetProxySet();
        mContextToWeakMultiTargetProxySet.put(pContext, setItems);
      }
    }
  }

  /**
   * Strips the context's target from every tracked proxy before forgetting the context, so those
   * proxies fall back to their default target.
   */
  public void deregisterProxyContextOverride(String pContext)
  {
    synchronized(mContextToWeakMultiTargetProxySet) {
      removeProxyTargetForContext(pContext);
      mContextToWeakMultiTargetProxySet.remove(pContext);
    }
  }

  /**
   * removeStaleProxies relies on the set dropping collected entries while it is queried.
   */
  public class WeakMultiTargetProxySet extends WeakIdentityHashSet<MultiTargetProxy>{
      /* remove any MultiTargetProxy objects that were GC'd, without waiting
       * for them to be subsequently accessed.
       */
      synchronized public void removeStaleProxies(){
          // the iterator takes care of the removal of any stale objects
          isEmpty();
      }
  }
  
  public void removeProxyTargetForContext( String pContext){
    synchronized(mContextToWeakMultiTargetProxySet) {
      WeakMultiTargetProxySet setItems = 
        mContextToWeakMultiTargetProxySet.get(pContext);
      if (setItems != null){
          for (MultiTargetProxy proxyCur : setItems) {
          if (proxyCur != null) {
            proxyCur.removeProxyTarget(pContext);
           
          }
        }
      }
    }
  }
  
  public ProxyCallback createCallback(Object pObject, String pAbsoluteName, String pScope) {
    return new ProxyCallback(this, pObject, pAbsoluteName, pScope);
  }
  
  public abstract String getProxyContextKey(String pAbsoluteName);
  
  public abstract void pushNullProxyContextKey(String pContext);
  
  public abstract String popProxyContextKey(String pContext);
  
  /**
   * A context not yet overriding is registered here, with a warning. The proxy is added once per
   * context.
   */
  protected void registerProxyForContext(MultiTargetProxy pProxy, String pContext) {
    if (!isOverridingContext(pContext)) {
      if (isLoggingWarning()) {
        logWarning("Not overriding context " + pContext + " yet adding proxy " + pProxy);
      }
      registerProxyContextOverride(pContext);
    }
    synchronized(mContextToWeakMultiTargetProxySet) {
      WeakMultiTargetProxySet setProxies =
       mContextToWeakMultiTargetProxySet.get(pContext);
      // Purging collected proxies first keeps the set from growing between deregistrations.
      setProxies.removeStaleProxies();
      if (!setProxies.contains(pProxy)) {
        setProxies.add(pProxy);
      }
    }          
  }
  
  /**
   * Returns how many live proxies lost their target for pContext. Unlike deregistration, the
   * context stays registered.
   */
  protected int removeProxyTargetsForContext(String pContext) {
    int cRemoved = 0;
    synchronized(mContextToWeakMultiTargetProxySet) { 
      WeakMultiTargetProxySet setItems = mContextToWeakMultiTargetProxySet.get(pContext);
      if (setItems != null) {
        setItems.removeStaleProxies();
        for (MultiTargetProxy proxyCur : setItems) {
          if (proxyCur != null) {
            proxyCur.removeProxyTarget(pContext);
            cRemoved++;
          }
        }
      }
    }
    return cRemoved;
  }
  
  /**
   * Creates the current context's target lazily, on first access. Always returns true.
   */
  public boolean addProxyTargetIfNeeded(MultiTargetProxy pProxy, Object pParentObject, String pAbsoluteName) {
    String strProxyContextKey = getProxyContextKey(pAbsoluteName);
    if (strProxyContextKey != null && null == pProxy.getProxyTarget(strProxyContextKey)) {
      // We have a context key but no proxy target for it yet.
      // Let's check to see if this factory is overriding the context.
      if (isOverridingContext(strProxyContextKey)) {
        
        //We need to determine if we are already in the current thread in the middle of
        //creating this target. This could happen when we are copying the mainline and start copying
        //before the proxy has been completely created in the mainline. We should make an exception
        //to allow getting the mainline proxy, as the copy should be for the mainline proxy itself
        Map<MultiTargetProxy, Boolean> creatingProxyMap = mCreatingProxiesThreadLocal.get();
        
        //We need to create the identity map now since no one else has created it
        if(creatingProxyMap == null) {
          creatingProxyMap = new IdentityHashMap<MultiTargetProxy, Boolean>();
          mCreatingProxiesThreadLocal.set(creatingProxyMap);
        }
        //If we are already creating this target (we are in a recursive call again), then just return
        else if(Boolean.TRUE.equals(creatingProxyMap.get(pProxy))){
          // A nested call on this thread while this proxy's copy is in progress adds nothing, so
          // the caller falls back to the default target.
          return true;
        }
        
        //Put the proxy into the map to designate we are currently creating its target
        creatingProxyMap.put(pProxy, Boolean.TRUE);

        try{
          Object copyForContext = copyForProxyTarget(strProxyContextKey, (P)pParentObject, (T)pProxy.getDefaultProxyTarget());
          // On a null copy no target is stored, so the copy is attempted again on the next access.
          if(copyForContext != null) {
            //use an external lock to bypass the handling by the getProxyTarget()/addProxyTarget()
            //API
            synchronized(mContextToWeakMultiTargetProxySet) {
              synchronized(pProxy.getProxyTargetsLock()) {
                // recheck now that we have the lock; the context may have been deregistered meanwhile
                if (isOverridingContext(strProxyContextKey)
                    && null == pProxy.getProxyTarget(strProxyContextKey)) {
                  // The first thread to store a target wins. A copy made concurrently by another
                  // thread is discarded.
                  pProxy.addProxyTarget(strProxyContextKey, copyForContext);
                  registerProxyForContext(pProxy, strProxyContextKey);
                }
              }
            }
          }
        }
        finally {
          //make sure to remove the creation indicator
          creatingProxyMap.remove(pProxy);
        }
      }
    }
    return true;
  }
}
