package atg.security;

import atg.nucleus.GenericService;

import java.util.Map;

/**
 * This class enables the running of a series of password rules
 * 
 *
 *
 */
public class PasswordRuleCheckerImpl extends GenericService
  implements PasswordRuleChecker
{
  
    /**
   * Read-Only Class Version String
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/PasswordRuleCheckerImpl.java#2 $$Change: 651448 $";
  
  //---------------------------------------------------------------------------
  /**
   * Set to true to enable this rule checker.
   */

  
  private boolean mEnabled = false;


  /**
   * Returns true if this rule checker is enabled.
   */

  public boolean isEnabled()
  {
    return mEnabled;
  }
  //---------------------------------------------------------------------------
  /**
   * Set to true to enable this rule checker. Default is false.
   */
  
  public void setEnabled(boolean pEnabled)
  {
    mEnabled = pEnabled;
  }

    //-----------------------------------------------------
  
  /**
   * This is the array of password rule objects enforced by this rule checker.
   */
  
  private PasswordRule[] mRules = null;
  
  //------------------------------------------------------------------------------
    
  /**
   * Set the array of password rules to be enforced by this rule checker.
   */
    
  public void setRules(PasswordRule[] pRules)
  {
    mRules = pRules;
  }
  //------------------------------------------------------------------------------
    
  /**
   * Get the array of password rules to be enforced by this rule checker.
   */
    
  public PasswordRule[] getRules()
  {
    return mRules;
  }

  //-----------------------------------------------------

  /**
   * Saves the last rule checked.
   */
  
  private String lastRuleCheckedDescription = "";

  //-----------------------------------------------------
  
  public boolean checkRules( String password, Map map)
  {
    boolean passed = true;
    // A null rule set accepts every password, including null, and leaves the last description
    // unchanged.
    if (mRules == null)
    {
      if (isLoggingWarning())
      {
        logWarning("No rules set configured.");
      }
      
      return true;
    }
    
    // Stops at the first failing rule, so later rules are not run and cannot overwrite the
    // description.
    for (int i=0; i<mRules.length && passed; i++)  // continue checking rules and bail if one fails
    {
      if (isLoggingDebug())
      logDebug("checking password rule : "+mRules[i].getRuleDescription());
      passed = mRules[i].checkRule(password, map);
      // Holds the failing rule's text after a failure, or the final rule's text when all pass; an
      // empty array leaves it as before.
      lastRuleCheckedDescription = mRules[i].getRuleDescription();
    }
    
    return passed;
  }

  //--------------------------------------------------------------------

  public String getLastRuleCheckedDescription() {
    // Shared across calls on this component, so concurrent checks can see each other's value.
    return lastRuleCheckedDescription;
  }
}
