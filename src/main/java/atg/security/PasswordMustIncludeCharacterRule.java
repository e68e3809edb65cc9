package atg.security;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.servlet.ServletUtil;

import java.text.MessageFormat;
import java.util.Map;

/**
 * This class checks whether the supplied password is allowed based on whether the password must have any of the character from the requiredCharacterList property.
 * 
 *
 *
 */
public class PasswordMustIncludeCharacterRule extends GenericService
  implements PasswordRule
{
  
    /**
   * Read-Only Class Version String
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/PasswordMustIncludeCharacterRule.java#2 $$Change: 651448 $";
  
  /**
   * Localization File.
   */
  static public String RESOURCE_BUNDLE =
    "atg.security.SecurityResources";

  //---------------------------------------------------------------------------
  /**
   * The characters of which a password must contain at least one.
   */
  private String mRequiredCharacterList = "";

  //--------------------------------------------------------------------
  /**
   * Get the required characters.
   */

  public String getRequiredCharacterList()
  {
    return mRequiredCharacterList;
  }
  //---------------------------------------------------------------------------
  /**
   * Set the required character list.
   */

  public void setRequiredCharacterList(String pRequiredCharacterList)
  {
    mRequiredCharacterList = pRequiredCharacterList;
  }

  //-----------------------------------------------------
  
  public boolean checkRule( String password, Map map)
  {
    boolean passed = false;
    if (password == null) return false;
    
    // Checked before the loop so an empty list never rejects a password, including an empty one.
    if (mRequiredCharacterList.length() == 0)
    { // if it is an empty list, there are no required characters so this rule is always passed. 
      return true;
    }
    
    // One matching character is enough, e.g. list "!@#" accepts "abc!"; the loop does not stop
    // early but the result is the same.
    for (int i=0; i<password.length();i++)
    {
      char testchar = password.charAt(i);
      if (mRequiredCharacterList.lastIndexOf(testchar) != -1)
      {
        passed = true;
      }
    }
    return passed;
  }

  //--------------------------------------------------------------------

  public String getRuleDescription() {
    // The raw list is shown to the user as the single format argument.
    Object[] params = { mRequiredCharacterList };
    MessageFormat mformat =
      new MessageFormat(ResourceUtils.getBundle(RESOURCE_BUNDLE,
                                              ServletUtil.getUserLocale())
                      .getString("passwordMustIncludeCharacterRule"));
  
    return mformat.format(params);    
    
  }
}
