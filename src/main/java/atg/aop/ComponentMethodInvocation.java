package atg.aop;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Invocation handed to each interceptor. getMethod, getArguments and getThis read from the shared
 * AdviceInvoker.
 */
public class ComponentMethodInvocation 
  implements MethodInvocation
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/aop/ComponentMethodInvocation.java#2 $$Change: 651448 $";

  InterceptorChain mChain;
  AdviceInvoker mAdviceInvoker;
  
  public ComponentMethodInvocation (InterceptorChain pChain, AdviceInvoker pAdviceInvoker)
  {
    mChain = pChain;
    mAdviceInvoker = pAdviceInvoker;
  }
  
  /** Proceed to the next interceptor in the chain (if any). */
  public Object proceed () 
    throws Throwable
  {
    // Each call moves the chain forward by one interceptor.
    // The last interceptor's proceed runs the advices and the target method, once.
    MethodInterceptor next = mChain.next ();
    if (next != null)
      return next.invoke (this);
    return mAdviceInvoker.invokeAdvices ();
  }

  /**
   * Return the method being invoked.
   */
  
  public Method getMethod ()
  {
    return mAdviceInvoker.mMethod;
  }

  /**
   * Return the arguments to the method.
   */
  
  public Object[] getArguments ()
  {
        return mAdviceInvoker.mArgs;
  }

  /**
   * Return the target object of the invocation.
   */
  
  public Object getThis ()
  {
        return mAdviceInvoker.mTarget;
  }

  /**
   * Return an accessible representation of the static part of this
   * method  invocation.
   */
  
  public AccessibleObject getStaticPart ()
  {
        // There is no static part; callers always get null.
        return null;
  }

}
