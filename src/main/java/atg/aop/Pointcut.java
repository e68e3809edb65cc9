/*
 * Supplies the MethodMatcher that selects the methods a pointcut covers.
 */
package atg.aop;

public interface Pointcut
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/aop/Pointcut.java#2 $$Change: 651448 $";

  public MethodMatcher getMethodMatcher ();
}
