/*
 * Walks the interceptor advisors for one call. start wraps the chain in a
 * ComponentMethodInvocation, each proceed takes the next applicable interceptor, and the
 * AdviceInvoker runs once none remain.
 */
package atg.aop;

import atg.aop.advisor.PointcutAdvisor;

import java.lang.reflect.Method;
import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;

public class InterceptorChain 
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/aop/InterceptorChain.java#2 $$Change: 651448 $";

  public List mInterceptors;
  private int mCurrentIndex = 0;
  
  AdviceInvoker mAdviceInvoker;
  Method mMethod = null;
  
  public InterceptorChain (List pInterceptors, AdviceInvoker pAdviceInvoker, Method pMethod)
  {
    mInterceptors = pInterceptors;
    mAdviceInvoker = pAdviceInvoker;
    mMethod = pMethod;
  }
  
  public Object start () 
    throws Throwable
  {
    ComponentMethodInvocation cmi = new ComponentMethodInvocation (this, mAdviceInvoker);
    return cmi.proceed ();
  }

  /**
   * Scans from mCurrentIndex, skipping entries whose pointcut does not apply. Example: [A no, B
   * yes, C yes] yields B with index 2, then C with index 3, then null. Entries must be
   * PointcutAdvisors with MethodInterceptor advice.
   */
  public MethodInterceptor next ()
  {
    if (mInterceptors.size () > mCurrentIndex)
    {
      MethodInterceptor mi = null;
      for (int i = mCurrentIndex; i < mInterceptors.size (); i ++)
      {
        PointcutAdvisor a = (PointcutAdvisor)mInterceptors.get (i);
        if (a.applies (mMethod))
        {
          mi = (MethodInterceptor)a.getAdvice ();
          mCurrentIndex = i+1;
          break;
        }
      }
      return mi;
    } else
      return null;
  }
  
}
