package atg.security;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.servlet.ServletUtil;

import java.text.MessageFormat;
import java.util.Map;

/**
 * This class checks if the supplied password contains at least n characters where n is defined by the minLength property.
 * 
 *
 *
 */
public class PasswordMinLengthRule
  extends GenericService
    implements PasswordRule
{
  /**
   * Read-Only Class Version String
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/PasswordMinLengthRule.java#2 $$Change: 651448 $";
  
  /**
   * Localization File.
   */
  static public String RESOURCE_BUNDLE =
    "atg.security.SecurityResources";

  //---------------------------------------------------------------------------
  /**
   * The minimum length of a password.
   */
  private int mMinLength = 8;

  //--------------------------------------------------------------------
  /**
   * Get the minimum number of characters in a valid password.
   */

  public int getMinLength()
  {
    return mMinLength;
    
  }
  //---------------------------------------------------------------------------
  /**
   * Set the minimum number of characters in a valid password.
   * The default is 8.
   */

  public void setMinLength(int pMinLength)
  {
    mMinLength = pMinLength;
    
  }

  //--------------------------------------------------------------------

  public boolean checkRule( String password, Map map)
  {
    boolean passed = false;
    if (password == null) return false;
    // Counts UTF-16 chars, so a supplementary character counts as two. With the default 8,
    // "abcdefg" fails and "abcdefgh" passes; a minimum of zero or less passes any non-null
    // password.
    if ( password.length() >= mMinLength)
    {
      passed = true;
    }
    
    return passed;
  }

  //--------------------------------------------------------------------

  public String getRuleDescription() {
    // Passed as a string so MessageFormat applies no number grouping: 1000 shows as "1000", not
    // "1,000".
    Object[] params = { ""+mMinLength};
    MessageFormat mformat =
      new MessageFormat(ResourceUtils.getBundle(RESOURCE_BUNDLE,
                                              ServletUtil.getUserLocale())
                      .getString("passwordMinLengthRule"));
  
    return mformat.format(params);    
  }
}
