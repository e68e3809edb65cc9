/*
 * Holds a MethodMatcher in a public field. The no-argument constructor leaves it null, so
 * subclasses such as RegExPointcut can assign their own.
 */
package atg.aop;

public class PointcutImpl 
  implements Pointcut
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/aop/PointcutImpl.java#2 $$Change: 651448 $";

  public MethodMatcher mMethodMatcher;
  
  public PointcutImpl(MethodMatcher pMethodMatcher)
  {
    mMethodMatcher = pMethodMatcher;
  }
  
  public PointcutImpl()
  {
    
  }

  public MethodMatcher getMethodMatcher()
  {
    return mMethodMatcher;
  }
}
