/*
 * Rejects a password that contains the login name carried in the current request's HTTP Basic
 * Authorization header, and passes it whenever no such login can be read.
 */
package atg.security;

import atg.core.util.Base64;
import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.servlet.ServletUtil;

import java.util.Map;

/**
 * This class checks whether the supplied password is allowed based on whether it contains the login
 * name sent in the request's HTTP Basic Authorization header.
 * 
 *
 *
 */
public class PasswordMustNotIncludeAdminLoginRule extends GenericService
  implements PasswordRule
{
  
    /**
   * Read-Only Class Version String
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/PasswordMustNotIncludeAdminLoginRule.java#2 $$Change: 651448 $";
  
  /**
   * Localization File.
   */
  static public String RESOURCE_BUNDLE =
    "atg.security.SecurityResources";

  //---------------------------------------------------------------------------
  
  public boolean checkRule( String password, Map map)
  {
    boolean passed = true;
    if (password == null) return false;
    
    // The check needs a current servlet request; a header that is missing, has no space, uses
    // another scheme, or decodes without a colon leaves passed true.
    String auth = ServletUtil.getCurrentRequest().getHeader("Authorization");
    if (auth == null) return passed;
    int ix = auth.indexOf(' ');
    if (ix < 0) return passed;
    String authscheme = auth.substring(0, ix);
    if (authscheme.equalsIgnoreCase("Basic")) {
        String authval = auth.substring(ix+1);
        // Basic credentials decode to login:password, so the text before the first colon is the
        // login; for a decoded "admin:secret" the login is "admin", and a candidate "Xadmin9"
        // fails.
        String plain = Base64.decodeToString(authval);
        int ix2 = plain.indexOf(':');
        if (ix2 < 0) {
            return passed;
        }
        String login = plain.substring(0,ix2);
        if (password.indexOf(login)>-1)
        {
          passed = false;
        }
    }
    
    return passed;
  }

  //--------------------------------------------------------------------

  public String getRuleDescription() {
    return ResourceUtils.getBundle(RESOURCE_BUNDLE,
                                              ServletUtil.getUserLocale())
                      .getString("passwordMustNotIncludeLoginRule");
    
  }
}
