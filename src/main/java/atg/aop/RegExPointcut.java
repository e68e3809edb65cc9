/*
 * A PointcutImpl whose matcher is always a RegExMethodMatcher; patterns set here are stored and
 * also compiled into that matcher.
 */
package atg.aop;

public class RegExPointcut 
  extends PointcutImpl
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/aop/RegExPointcut.java#2 $$Change: 651448 $";

  public RegExPointcut ()
  {
    super ();
    mMethodMatcher = new RegExMethodMatcher ();
  }
  
  public RegExPointcut (String[] pPatterns)
  {
    // Must run first so the matcher exists before the patterns are handed to it.
    this();
    mPatterns = pPatterns;
    ((RegExMethodMatcher)mMethodMatcher).setPatterns (pPatterns);
  }

  String[] mPatterns;
  
  public String[] getPatterns () { return mPatterns; }
  
  public void setPatterns (String[] pPatterns) 
  { 
    mPatterns = pPatterns;
    ((RegExMethodMatcher)mMethodMatcher).setPatterns (pPatterns);
  }
}
