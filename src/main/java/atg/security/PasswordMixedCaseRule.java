/*
 * Accepts a password only when it has at least one ASCII lowercase and one ASCII uppercase letter,
 * and describes that rule with a string from the shared security bundle in the current user's
 * locale.
 */
package atg.security;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.servlet.ServletUtil;

import java.util.Map;

/**
 * This class checks whether the supplied password is allowed based on whether the password must have mixed case characters or not.
 * 
 *
 *
 */
public class PasswordMixedCaseRule extends GenericService
  implements PasswordRule
{
  
    /**
   * Read-Only Class Version String
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/PasswordMixedCaseRule.java#2 $$Change: 651448 $";
  
  /**
   * Localization File.
   */
  static public String RESOURCE_BUNDLE =
    "atg.security.SecurityResources";

  //---------------------------------------------------------------------------
  
  public boolean checkRule( String password, Map map)
  {
    boolean passed = false;
    // A null password always fails before any scanning.
    if (password == null) return false;
    String lowerCaseLetters = "abcdefghijklmnopqrstuvwxyz";
    String upperCaseLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    boolean hasLowerCase = false;
    boolean hasUpperCase = false;
    
    for (int i=0; i<password.length();i++)
    {
      char testchar = password.charAt(i);
      // Each character is tested against both fixed ASCII alphabets, so accented or other
      // non-ASCII letters count as neither case; for example "abcD1" sets both flags through 'a'
      // and 'D', while "abc123" leaves hasUpperCase false.
      if (lowerCaseLetters.lastIndexOf(testchar) != -1)
      {
        hasLowerCase = true;
      }
      if (upperCaseLetters.lastIndexOf(testchar) != -1)
      {
        hasUpperCase = true;
      }
    }
    
    // An empty password leaves both flags false and so fails.
    if (hasLowerCase && hasUpperCase)
    {
      passed = true;
    }
    return passed;
  }

  //--------------------------------------------------------------------

  public String getRuleDescription() {
    
    return ResourceUtils.getBundle(RESOURCE_BUNDLE,
                                              ServletUtil.getUserLocale())
                      .getString("passwordMixedCaseRule");
                      
  }
}
