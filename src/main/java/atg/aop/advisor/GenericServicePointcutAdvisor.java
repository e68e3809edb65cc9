package atg.aop.advisor;

import atg.aop.Pointcut;
import atg.nucleus.GenericService;

import java.lang.reflect.Method;

import org.aopalliance.aop.Advice;

/**
 *   This class is an implementation of a pointcut advisor for generic services.  It
 * delegates to an internal PointcutAdvisorImpl.
 **/

public class GenericServicePointcutAdvisor extends GenericService implements PointcutAdvisor {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/aop/advisor/GenericServicePointcutAdvisor.java#2 $$Change: 651448 $";

  /**
   * Every call delegates here. It is created with no pointcut and this class offers no setter for
   * one, so applies is true for any method.
   */
  PointcutAdvisorImpl mAdvisor = new PointcutAdvisorImpl();

  public void setAdvice (Advice pAdvice) {
    mAdvisor.setAdvice(pAdvice);
  }

  public boolean applies (Method pMethod) {
    return mAdvisor.applies(pMethod);
  }

  public Advice getAdvice () {
    return mAdvisor.getAdvice();
  }

  public Pointcut getPointcut () {
    return mAdvisor.getPointcut();
  }
}
