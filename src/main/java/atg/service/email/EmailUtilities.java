package atg.service.email;

import atg.core.util.StringUtils;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Utility class for tasks common to all
 * Email objects.
 * @beaninfo description: utilities class for email tasks
*/
public class EmailUtilities
{
  public  static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/email/EmailUtilities.java#2 $$Change: 651448 $";

  //-------------------------------------
  // CLASS METHODS
  //-------------------------------------
  /**
   * Don't instantiate one of these -- just call static methods.
   */
  private EmailUtilities ()
  {
  } // EmailUtilities()

  //-------------------------------------
  /** Given an email address, this method returns the domain name 
   *  portion of the email address.  If nothing follows the @ symbol 
   *  in pAddress, then this returns null.  If pAddress does not contain an
   *  @ symbol, then this returns null.
   * @beaninfo description: returns the domain name portion of the passed in email address.
   */
  public static String getAddressDomain (String pAddress) throws AddressException
  {
    // The InternetAddress constructor throws AddressException if the string cannot be parsed as an
    // address.
    InternetAddress addr = new InternetAddress (pAddress);
    return getAddressDomain (addr);
  }

  //-------------------------------------
  /** Given an email address, this method returns the domain name 
   *  portion of the email address.  If nothing follows the @ symbol 
   *  in pAddress, then this returns null.  If pAddress does not contain an
   *  @ symbol, then this returns null.
   */
  public static String getAddressDomain (InternetAddress pAddress) throws AddressException
  {
    String address = pAddress.getAddress ();

    int i = address.indexOf ('@');      
    if (i != -1)
    {
      i++;
      if (i < address.length())
        return address.substring (i, address.length());
    }

    return null;
  }

  //-------------------------------------
  /** Checks whether the string is a valid email address.
   *  @return true if and only if the email address contains an @ sign. No 
   *                other checking on the email address is performed.
   */
  public static boolean isValidEmailAddress (String pEmailAddress)
  {
    // Only emptiness and the presence of '@' are checked, so "@" on its own counts as valid.
    if (StringUtils.isEmpty(pEmailAddress)) return false;
    
    if (pEmailAddress.indexOf("@") == -1) return false;
    
    return true;
  }
}
