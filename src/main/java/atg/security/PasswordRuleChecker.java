package atg.security;

import java.util.Map;

/**
 * This class is an interface defining the contract for applying series of password rules.
 * 
 *
 *
 */

public interface PasswordRuleChecker
{
  /**
   * checkRules in PasswordRuleCheckerImpl does not consult isEnabled, so callers decide whether to
   * run the rules.
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/security/PasswordRuleChecker.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /**
   * Determine whether rule checking is requested
   * 
   */    
  public boolean isEnabled();
  //---------------------------------------------------------------------------
  
  /**
   * Checks whether the supplied password is allowed based on all the rules enabled for the rule checker. 
   *
   * @param candidateString String representing a newly chosen password by a user.
   * @param extraInfoMap extra information used to make the decision.
   * @return true if the password is allowed, otherwise false.
   */

  public boolean checkRules(String candidateString, Map extraInfoMap);
  //------------------------------------------------------------------- 
  /** 
   * Gets a description of the last rule checked for display to the user.
   * 
   * @return A description of the last rule checked for the rule checker.
   */

  public String getLastRuleCheckedDescription();
  
}
