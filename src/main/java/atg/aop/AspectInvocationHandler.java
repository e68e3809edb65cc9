/*
 * Receives every call on a proxy, from a JDK Proxy through invoke or from cglib through intercept,
 * and funnels both into handleInvocation. Calls declared by AOPObject are answered from the
 * handler's own advisor state, and ReloadableService.reload swaps the target. Other calls go
 * through a fresh InterceptorChain and AdviceInvoker. Advisors are kept as given and also bucketed
 * by advice type into mSortedAdvisors, which those per-call objects read. Setting advisors
 * re-sorts them, and the array form is cached lazily.
 */
package atg.aop;

import atg.aop.advisor.Advisor;
import atg.naming.NameContext;
import atg.nucleus.ServiceReloader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.aopalliance.aop.Advice;
import org.aopalliance.intercept.Interceptor;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.aop.ThrowsAdvice;

public class AspectInvocationHandler 
  implements InvocationHandler, MethodInterceptor
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/aop/AspectInvocationHandler.java#2 $$Change: 651448 $";

  private Object mTarget;
  
  /**
   * The same instance is passed to each call's AdviceInvoker and InterceptorChain, and
   * sortAdvisors clears and refills it in place.
   */
  public SortedAdvisors mSortedAdvisors = new SortedAdvisors ();

  public String mServiceName;
  
  public static final String SERVICE_RELOADER_PATH = 
    "/atg/dynamo/service/ServiceReloader";
  
  //-------------------------------------
  // Property: Advisors
  //-------------------------------------

  private List<Advisor> mAdvisors;

  public List getAdvisors () 
  { 
    return mAdvisors;
  }
  
  private Advisor[] mAdvisorsArray;
  
  /**
   * Built lazily from the list and cached until a list is set again; a null list gives an empty
   * array.
   */
  private Advisor[] getAdvisorsAsArray()
  {
    if (mAdvisorsArray == null)
    {
      mAdvisorsArray = (mAdvisors == null) ? new Advisor[0]
        : mAdvisors.toArray(new Advisor[0]);
    }
    return mAdvisorsArray;
  }

  public void setAdvisors (List pAdvisors) 
  { 
    mAdvisors = pAdvisors;
    mAdvisorsArray = null;
    sortAdvisors (pAdvisors);
  }
  
  /**
   * A null array is ignored. Otherwise its elements are copied in order into a new list and handed
   * to the list form, which re-sorts them.
   */
  public void setAdvisors(Advisor[] pAdvisors)
  {
    if (pAdvisors == null) return;
    mAdvisorsArray = pAdvisors;
    List l = new ArrayList();
    for (int i = 0; i < pAdvisors.length; i ++)
    {
      l.add(i, pAdvisors[i]);
    }
    setAdvisors(l);
  }
  
  /**
   * Sorting in the constructor makes the buckets ready before the first call; a null list leaves
   * them empty.
   */
  public AspectInvocationHandler (Object pTarget, List pAdvisors)
  {
    mTarget = pTarget;
    mAdvisors = pAdvisors;
    sortAdvisors(pAdvisors);
  }
  
  /**
   * A null list returns before clearAll, so the current buckets stay. Entries keep their list
   * order inside each bucket. The checks run in the order Interceptor, before, after-returning,
   * throws, so an advice implementing several goes only to the first matching bucket. Any other
   * type throws RuntimeException with the buckets partly refilled.
   */
  public void sortAdvisors (List<Advisor> pAdvisors)
  {
    if (pAdvisors == null)
      return;
    
    Iterator<Advisor> iter = pAdvisors.iterator ();
    mSortedAdvisors.clearAll ();
    while (iter.hasNext())
    {
      Advisor a = iter.next ();
      if (a == null) break;
      Advice advice = a.getAdvice ();

      if (advice instanceof Interceptor)
        mSortedAdvisors.getInterceptors ().add(a);
      else if (advice instanceof MethodBeforeAdvice)
        mSortedAdvisors.getBeforeAdvisors ().add(a);
      else if (advice instanceof AfterReturningAdvice)
        mSortedAdvisors.getAfterReturningAdvisors ().add(a);
      else if (advice instanceof ThrowsAdvice)
        mSortedAdvisors.getAfterThrowingAdvisors ().add(a);
      else
        throw new RuntimeException ("Unknown Advice type " + advice + 
          " for Advisor " + a);
    }
  }

  /**
   * cglib entry point. The proxy instance is not needed, but pProxy is passed on so the target can
   * be called through the MethodProxy.
   */
  public Object intercept(Object pObject, Method pMethod, Object[] pArgs, MethodProxy pProxy)
    throws Throwable
  {
    return handleInvocation (pMethod, pArgs, pProxy);
  }
  
  AdviceInvoker mAdviceInvoker = null;
  
  /**
   * JDK proxy entry point; a null MethodProxy makes AdviceInvoker use reflection.
   */
  public Object invoke (Object proxy, Method pMethod, Object[] pArgs) 
    throws Throwable
  {
    return handleInvocation (pMethod, pArgs, null);
  }

  private Object handleInvocation(Method pMethod, 
                                  Object[] pArgs, 
                                  MethodProxy pMethodProxy) 
    throws Throwable
  {
    // Compared by declaring class, so these calls never reach the target or any advice. An
    // AOPObject method with another name falls through to the normal path.
    if (pMethod.getDeclaringClass ().equals (AOPProxyFactory.AOP_OBJECT_INTERFACE))
    {
      if (AOPProxyFactory.GET_ADVISORS_METHOD.equals (pMethod.getName ())) 
      {
        return getAdvisorsAsArray();
      }
      if (AOPProxyFactory.GET_INVOCATION_HANDLER_METHOD.equals (pMethod.getName ()))
        return this;
      if (AOPProxyFactory.SET_ADVISORS_METHOD.equals (pMethod.getName ()))
      {
        setAdvisors ((Advisor[])pArgs[0]);
        return null;
      }
    } else if (pMethod.getDeclaringClass ().equals (AOPProxyFactory.RELOADABLE_INTERFACE))
    {
      if (AOPProxyFactory.RELOAD_METHOD.equals (pMethod.getName ()))
      {
        // Later calls go to whatever ServiceReloader returns for this service name; the reload
        // itself runs no advice.
        mTarget = ServiceReloader.reloadService (mTarget, getServiceName ());
        return null;
      }
    }

    Object result = null;
    // Both objects are new per call because the chain keeps its own position, so concurrent calls
    // do not share progress.
    AdviceInvoker adviceInvoker = new AdviceInvoker 
      (pMethod, pArgs, mTarget, mSortedAdvisors, pMethodProxy);
    InterceptorChain c = new InterceptorChain (
      mSortedAdvisors.mInterceptors, adviceInvoker, pMethod);
    result = c.start ();
    
    return result;
  }
  
  //-------------------------------------
  // Property: ServiceName
  //-------------------------------------
  
  public String getServiceName ()
  {
    return mServiceName;
  }
  
  public void setServiceName (String pServiceName)
  {
    mServiceName = pServiceName;
  }
  
  //-------------------------------------
  // Property: NameContext
  //-------------------------------------

  NameContext mNameContext = null;
  
  /**
   * @return the nameContext
   */
  public NameContext getNameContext ()
  {
    return mNameContext;
  }

  /**
   * @param pNameContext the nameContext to set
   */
  public void setNameContext (NameContext pNameContext)
  {
    mNameContext = pNameContext;
  }

  public Object getTarget()
  {
    return mTarget;
  }
}
