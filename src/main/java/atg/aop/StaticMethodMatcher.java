/*
 * Matches a method and its target class against one fixed method and one fixed class, where either
 * one left null acts as a wildcard.
 */
package atg.aop;

import java.lang.reflect.Method;

/**
 *   This class is a class that matches one method.
 *
 **/

public class StaticMethodMatcher implements MethodMatcher  {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/aop/StaticMethodMatcher.java#2 $$Change: 651448 $";

  public Method mMethod = null;
  public Class mTargetClass = null;

  public StaticMethodMatcher (Method pMethod, Class pClass) {
    mMethod = pMethod;
    mTargetClass = pClass;
  }

  public StaticMethodMatcher() {
  }

  /**
   * Each stored value that is not null must equal its argument. For example, with only mMethod
   * set, any target class matches when the method is equal.
   */
  public boolean matches (Method pMethod,Class pTargetClass) {
    boolean matches = false;

    if ((mTargetClass == null) && (mMethod == null))
      return true;

    if (((mTargetClass == null) || (mTargetClass.equals(pTargetClass))) &&
        ((mMethod == null) || (mMethod.equals(pMethod)))
       ) {
      matches = true;
    }

    return matches;
  }
}
