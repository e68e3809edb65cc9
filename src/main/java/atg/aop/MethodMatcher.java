/*
 * Decides whether a method is selected. RegExMethodMatcher tests the declaring class name plus the
 * method name against patterns.
 */
package atg.aop;

import java.lang.reflect.Method;

public interface MethodMatcher
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/aop/MethodMatcher.java#2 $$Change: 651448 $";

  public boolean matches (Method pMethod, Class pTargetClass);
                                       
}
