package atg.rmi.context;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

//------------------------------------------------------------------------------
/**
 * A handler for a contextual proxy that allows the proxy to pass in the
 * calling context along with remote method invocations.
 * <p>
 * The {@link ContextualStubHandler} interface allows a remote object proxy to
 * be constructed with client-side logic that helps establish the context. On
 * the server side, the {@link ContextualSkeletonHandler} can be used before
 * and/or after invocation to do any work around the target object's
 * method call. This <em>skeleton</em> can respond to the <em>stub's</em>
 * modification of the context before passing it along to the target's method.
 * Writing custom logic to handle the appropriate behavior in each setting is
 * up to the programmer. This makes it easier to propagate a
 * calling context along with remote method invocations, without having to
 * modify the remote interfaces (e.g. requiring methods to contain,
 * as their first parameter, some generic Context object) and regenerate RMI
 * stubs/skels.
 * <p>
 * @see ContextualProxy
 * @see ContextualStubHandler
 * @see ContextualSkeletonHandler
 */
public class ContextualStub
  implements InvocationHandler, Serializable
{
  //-----------------------------------
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rmi/context/ContextualStub.java#2 $$Change: 651448 $";

  /**
   * Set by ContextualProxy.createProxy after construction and null until then. toString depends on
   * it.
   */
  private Object mProxy;
  private ContextualStubHandler mStubHandler;
  private ContextualSkeleton mSkeleton;
  
  public ContextualStub (Object pTarget, 
                         ContextualStubHandler pStubHandler,
                         ContextualSkeletonHandler pSkeletonHandler)
    throws RemoteException
  {
    // Creating the skeleton may throw RemoteException, which aborts the stub's construction.
    mSkeleton = new ContextualSkeletonImpl (pTarget,
                                            pSkeletonHandler);
    mStubHandler = pStubHandler;
  }
 
  public Object invoke(Object proxy,
                       Method method, 
                       Object[] args)
    throws Throwable
  {
    // equals, hashCode and toString are answered by this stub itself and are never forwarded to
    // the target.
    if (method.getDeclaringClass() == Object.class) {
      return method.invoke(this, args);
    } else if (mStubHandler != null) {
      return mStubHandler.invoke(this, method, args);
    } else {
      // Without a stub handler the call carries a null context.
      return invokeSkeleton(method, args, null); 
    }
  }
  
  public Object invokeSkeleton(Method method, Object[] args, Object context)
    throws Throwable
  {
    try {
      // Only the method key is sent, so the skeleton resolves it against its own target's class.
      return mSkeleton.invoke(ContextualSkeletonImpl.getMethodKey(method), args, context);
    } catch (InvocationTargetException exc) {
      // Unwraps the skeleton's InvocationTargetException so the proxy's caller sees the target's
      // original exception.
      throw exc.getTargetException();
    }
  }
  
  public boolean isRemoteStub() {
    // False while this stub holds the ContextualSkeletonImpl it created. True when it holds any
    // other ContextualSkeleton.
    return !(mSkeleton instanceof ContextualSkeletonImpl);
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer("ContextualProxy(");
    Class[]      intf = mProxy.getClass().getInterfaces();
   
    for(int i = 0; i < intf.length; i++) {
      if (i > 0)

        sb.append(',');
          
      sb.append(intf[i].getName());
    }
      
    sb.append(") [");
    sb.append(mSkeleton.toString());
    sb.append("]");
    
    return sb.toString();
  }
  
  public int hashCode() {
    return mSkeleton.hashCode();
  }
  
  public boolean equals(Object pObject) {
    if (pObject == null) {
      return false;
    }
    try {
      // Two proxies are equal when their skeletons are equal. A non-proxy argument or a different
      // kind of proxy gives false.
      return mSkeleton.equals(ContextualProxy.getStub(pObject).mSkeleton);
    } catch(IllegalArgumentException exc) {
      return false;
    }
  }
 
  public Object getProxy() {
    return mProxy;
  }

  public ContextualStubHandler getStubHandler() {
    return mStubHandler;
  }
  
  void setProxy(Object pProxy) {
    mProxy = pProxy;
  }
}
