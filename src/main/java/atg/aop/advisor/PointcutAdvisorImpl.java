package atg.aop.advisor;

import atg.aop.Pointcut;

import java.lang.reflect.Method;

import org.aopalliance.aop.Advice;

/**
 *   This class is a specific advisor that uses
 * a pointcut to match on specific criteria to determine
 * if it should advise a join point.
 **/

public class PointcutAdvisorImpl implements PointcutAdvisor {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/aop/advisor/PointcutAdvisorImpl.java#2 $$Change: 651448 $";

  ///////////////////////////////////////////////////////////////////
  //  Member variables
  ///////////////////////////////////////////////////////////////////

  public Pointcut mPointcut = null;
  public Advice mAdvice = null;

  ///////////////////////////////////////////////////////////////////
  //  Construction
  ///////////////////////////////////////////////////////////////////

  public PointcutAdvisorImpl (Pointcut pPointcut, Advice pAdvice) {
    mPointcut = pPointcut;
    mAdvice = pAdvice;
  }

  /**
   * Both fields start null; with no pointcut the advisor applies to every method.
   */
  public PointcutAdvisorImpl () {
  }

  ///////////////////////////////////////////////////////////////////
  //  Properties
  ///////////////////////////////////////////////////////////////////

  public Pointcut getPointcut () {
    return mPointcut;
  }

  public Advice getAdvice () {
    return mAdvice;
  }

  public void setAdvice (Advice pAdvice) {
    mAdvice = pAdvice;
  }

  public void setPointcut (Pointcut pPointcut) {
    mPointcut = pPointcut;
  }

  /////////////////////////////////////////////////////////////////
  //  Functionality
  /////////////////////////////////////////////////////////////////

  /**
   *   This method returns whether or not this advisor is interested
   * in a join point of the given method.
   *
   **/

  public boolean applies (Method pMethod) {
    // The missing-pointcut test comes first, so an advisor without a pointcut applies even when
    // the method is null.
    if (mPointcut == null) {
      return true;
    } else if (pMethod == null) {
      return false;
    } else {
      // The declaring class is passed as the target. With a StaticMethodMatcher bound to a
      // subclass, a method inherited from a superclass therefore never matches.
      return mPointcut.getMethodMatcher().matches (pMethod,pMethod.getDeclaringClass());
    }
  }
}
