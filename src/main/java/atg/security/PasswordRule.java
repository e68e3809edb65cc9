package atg.security;

import java.util.Map;

/**
 * This class is an interface defining the contract for a password rule.
 * 
 *
 *
 */
public interface PasswordRule
{
  /**
   * Every rule shown in this package returns false for a null candidate; none of them reads the
   * extra map.
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/security/PasswordRule.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /**
   * Checks whether the supplied password is allowed based on this rule.  
   *
   * @param candidateString String representing a newly chosen password by a user.
   * @param extraInfoMap extra information used to make the decision.
   * @return true if the password is allowed, otherwise false.
   */
  
  public boolean checkRule(String candidateString, Map extraInfoMap);

  //------------------------------------------------------------------- 
  /** 
   * Gets a description of the rule for display to the user.
   * 
   * @return A description of the rule.
   */
     
  public String getRuleDescription();
  
}
