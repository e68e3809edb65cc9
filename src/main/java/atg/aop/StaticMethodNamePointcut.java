package atg.aop;

import java.lang.reflect.Method;

/***
 *  This class is a helper class to create a pointcut at start up time (static) for a given class and method.
 *
 **/

public class StaticMethodNamePointcut extends PointcutImpl {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/aop/StaticMethodNamePointcut.java#2 $$Change: 651448 $";

  Method mMethod = null;
  public Method getMethod () {
    return mMethod;
  }

  /**
   * Finds only a public method with no parameters, inherited ones included. The matcher is tied to
   * the class that declares the method, the class advisors match it against, so an inherited
   * method matches too.
   */
  public StaticMethodNamePointcut (String pName, Class pClass) throws NoSuchMethodException {
    mMethod = pClass.getMethod (pName);
    StaticMethodMatcher smm = new StaticMethodMatcher (mMethod,mMethod.getDeclaringClass());
    mMethodMatcher = smm;
  }
}
