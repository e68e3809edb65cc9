/*
 * Carries out one proxied call once the interceptors have run: before advice, then the target
 * method, then after-returning advice. If the target's exception arrives wrapped in
 * InvocationTargetException, throws advice runs instead. AspectInvocationHandler creates one per
 * call with its SortedAdvisors. ComponentMethodInvocation calls invokeAdvices at the end of the
 * interceptor chain and reads the method, argument and target fields directly. Each list entry is
 * either an advice called directly or a PointcutAdvisor whose advice runs only when applies
 * accepts the method; other entries are skipped.
 */
package atg.aop;

import atg.aop.advisor.PointcutAdvisor;
import atg.aop.advisor.StaticThrowsAdvice;
import atg.nucleus.Nucleus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import net.sf.cglib.proxy.MethodProxy;

import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;

public class AdviceInvoker 
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/aop/AdviceInvoker.java#2 $$Change: 651448 $";

  Method mMethod;
  /**
   * Null for calls arriving through a JDK proxy. For cglib calls it is set and used instead of
   * reflection.
   */
  MethodProxy mMethodProxy;
  Object[] mArgs;
  Object mTarget;
  SortedAdvisors mAdvices;
  
  public AdviceInvoker (  Method pMethod, 
                          Object[] pArgs, 
                          Object pTarget,
                          SortedAdvisors pAdvices,
                          MethodProxy pMethodProxy)
  {
    mMethod = pMethod;
    mArgs = pArgs;
    mTarget = pTarget;
    mAdvices = pAdvices;
    mMethodProxy = pMethodProxy;
  }
  
  public Object invokeAdvices() 
      throws Throwable
  {
    Object result = null;
    try 
    {
      /**
       * Invoke before advice
       */
      if (!mAdvices.isEmpty())
        invokeBeforeAdvice ();
      
      // A target that is itself an AOPObject is rejected before the call. If the MethodProxy call
      // throws ClassCastException, the public method with the same name and parameter types is
      // looked up on the target's runtime class and called through reflection instead.
      if (mMethodProxy != null)
      {
        try
        {
          if (mTarget instanceof AOPObject)
          {
            throw new IllegalStateException("Target objects may not implement atg.aop.AOPObject");
          }
          result = mMethodProxy.invoke(mTarget, mArgs);
        } catch (ClassCastException c) {
          Method targetMethod = mTarget.getClass().getMethod(
            mMethod.getName(), mMethod.getParameterTypes());
          result = targetMethod.invoke(mTarget, mArgs);
        }
      } else {
        // Reflective path; an exception thrown by the target arrives wrapped in
        // InvocationTargetException and is handled below.
        result = mMethod.invoke (mTarget, mArgs);
      }

      // Identity check only. Returning the target itself lets callers bypass the proxy, so a
      // warning is logged, but the result is still returned.
      if (result == mTarget)
      {
        Nucleus.getGlobalNucleus().logWarning("Target object " + mTarget + " is being exposed via proxy.");
      }
      
      if (mAdvices.isEmpty())
        return result;

      invokeAfterReturningAdvice(result);
      return result;
    } catch (InvocationTargetException e) {
      Throwable targetException = e.getTargetException ();
      invokeThrowsAdvice (targetException);
      throw targetException;
    } catch (Throwable e) {
      throw e;
    } 
  }
  
  /**
   * Advice runs in list order. An exception from any before advice stops the call before the
   * target method runs.
   */
  public void invokeBeforeAdvice ()
    throws Throwable
  {
    if ((mAdvices == null) || (mAdvices.mBeforeAdvisors == null)) return;
    Iterator iter = mAdvices.mBeforeAdvisors.iterator ();
    while (iter.hasNext())
    {
      Object o = iter.next ();
      if (o instanceof MethodBeforeAdvice)
      {
        ((MethodBeforeAdvice)o).before (mMethod, mArgs, mTarget);
      } else if (o instanceof PointcutAdvisor)
      {
        PointcutAdvisor pa = (PointcutAdvisor)o;
        if (pa.applies (mMethod))
        {
          // The cast requires a pointcut advisor in this list to carry a MethodBeforeAdvice, as
          // sortAdvisors arranges by advice type.
          MethodBeforeAdvice advice = (MethodBeforeAdvice)pa.getAdvice ();
          advice.before (mMethod, mArgs, mTarget);
        }
      }
    }
  }
  
  public void invokeAfterReturningAdvice (Object pReturnVal)
    throws Throwable
  {
    if ((mAdvices == null) || (mAdvices.mAfterReturningAdvisors == null))
      return;
    Iterator iter = mAdvices.mAfterReturningAdvisors.iterator ();
    while (iter.hasNext())
    {
      Object o = iter.next ();
      if (o instanceof AfterReturningAdvice)
      {
        ((AfterReturningAdvice)o).afterReturning (pReturnVal, mMethod, mArgs, 
          mTarget);
      } else if (o instanceof PointcutAdvisor)
      {
        PointcutAdvisor pa = (PointcutAdvisor)o;
        if (pa.applies (mMethod))
        {
          AfterReturningAdvice advice = (AfterReturningAdvice)pa.getAdvice ();
          advice.afterReturning (pReturnVal, mMethod, mArgs, mTarget);
        }
      }
    }
  }
  
  /**
   * Entries here must be a StaticThrowsAdvice or a PointcutAdvisor whose advice is one. The
   * exception passed is the unwrapped target exception.
   */
  public void invokeThrowsAdvice (Throwable pException)
  throws Throwable
  {
    if ((mAdvices == null) || (mAdvices.mAfterThrowingAdvisors == null)) return;
    Iterator iter = mAdvices.mAfterThrowingAdvisors.iterator ();
    while (iter.hasNext())
    {
      Object o = iter.next ();
      if (o instanceof StaticThrowsAdvice)
      {
        ((StaticThrowsAdvice)o).afterThrowing (mMethod, mArgs, mTarget, 
          pException);
      } else if (o instanceof PointcutAdvisor)
      {
        PointcutAdvisor pa = (PointcutAdvisor)o;
        if (pa.applies (mMethod))
        {
          StaticThrowsAdvice advice = (StaticThrowsAdvice)pa.getAdvice ();
          advice.afterThrowing (mMethod, mArgs, mTarget, pException);
        }
      }
    }
  }

}
