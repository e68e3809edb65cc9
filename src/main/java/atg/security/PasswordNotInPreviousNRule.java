package atg.security;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.servlet.ServletUtil;

import java.text.MessageFormat;
import java.util.Map;

/**
 * This class checks whether the supplied password is allowed based on whether it is in the last 'n' stored passwords.
 * 
 *
 *
 */
public class PasswordNotInPreviousNRule extends GenericService
  implements PasswordRule
{
  
    /**
   * Read-Only Class Version String
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/PasswordNotInPreviousNRule.java#2 $$Change: 651448 $";
  
  /**
   * Localization File.
   */
  static public String RESOURCE_BUNDLE =
    "atg.security.SecurityResources";

    //---------------------------------------------------------------------------
  /**
   * This is the component that handles and retrieves the previous 'n' passwords.
   * 
   */
  
  PreviousNPasswordManager mPreviousNPasswordManager = null;
  
  //--------------------------------------------------------------------
  /**
   *   Gets the previousNManager.
   */

  public PreviousNPasswordManager getPreviousNPasswordManager()
  {
    return mPreviousNPasswordManager;
  }
  //---------------------------------------------------------------------------
  /**
   * Set the previousN Manager.
   */

  public void setPreviousNPasswordManager(PreviousNPasswordManager pPreviousNPasswordManager)
  {
    mPreviousNPasswordManager = pPreviousNPasswordManager;
  }

  //--------------------------------------------------------------------
  
  public boolean checkRule( String password, Map map)
  {
    boolean passed = true;
    if (password == null) return false;
    
    // The manager must be set before checkRule or getRuleDescription is called.
    if (mPreviousNPasswordManager.previousPasswordsContains(password))
    {
      passed = false;
    }
    
    return passed;
  }

  //--------------------------------------------------------------------

  public String getRuleDescription() {
    // The count shown comes from the manager, so the description follows its setting rather than a
    // value held here.
    Object[] params = { ""+mPreviousNPasswordManager.getPreviousN()};
    MessageFormat mformat =
      new MessageFormat(ResourceUtils.getBundle(RESOURCE_BUNDLE,
                                              ServletUtil.getUserLocale())
                      .getString("passwordNotInPreviousNRule"));
  
    return mformat.format(params);    
    
  }
}
