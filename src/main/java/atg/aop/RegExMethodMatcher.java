/*
 * Accepts a method when its declaring class's qualified name, a dot and the method name together
 * fully match any configured regular expression.
 */
package atg.aop;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExMethodMatcher 
  implements MethodMatcher
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/aop/RegExMethodMatcher.java#2 $$Change: 651448 $";

  private Pattern[] mCompiledPatterns;
  
  String[] mPatterns;
  
  /**
   * Every pattern is compiled here once, so matches only runs the compiled forms. An invalid
   * pattern throws PatternSyntaxException.
   */
  public void setPatterns (String[] pPatterns) 
    
  { 
    mPatterns = pPatterns;
    mCompiledPatterns = new Pattern[pPatterns.length];
    for (int i = 0; i < pPatterns.length; i ++)
    {
      mCompiledPatterns [i] = Pattern.compile(pPatterns[i]);
    }
  }
  
 /**
  * pTargetClass is ignored. Example: for List.size the string is java.util.List.size, which the
  * pattern .*\.size matches, but the pattern size does not, since matches needs the whole string.
  */
 public boolean matches (Method pMethod, Class pTargetClass)
 {
   if (mPatterns == null) return false;
   String fullName = pMethod.getDeclaringClass ().getName () + "." + 
    pMethod.getName ();
   for (int i = 0; i < mPatterns.length; i ++)
   {
     Matcher matcher = mCompiledPatterns [i].matcher (fullName);
     if (matcher.matches ()) 
     { 
       return true;
     }
   }
   return false;
 }      
}
