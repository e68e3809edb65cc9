package atg.aop.advisor;

import atg.aop.Pointcut;

import java.lang.reflect.Method;

/**
 *   This interface is a specific advisor that uses
 *       a pointcut to match on specific criteria to determine
 *       if it should advise a join point.
 **/

public interface PointcutAdvisor extends Advisor {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/aop/advisor/PointcutAdvisor.java#2 $$Change: 651448 $";
	
  public Pointcut getPointcut ();
  /**
   * Whether this advisor should advise a call to the given method.
   */
  public boolean applies (Method pMethod);
}
