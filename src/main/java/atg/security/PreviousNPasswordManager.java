package atg.security;

import atg.beans.PropertyNotFoundException;
import atg.repository.MutableRepositoryItem;

/**
 * Generic interface allowing password management using 
 *   a history of previous passwords.  The <i> n </i> signifies how many
 *   previous passwords the user needs to remember.
 */

public interface PreviousNPasswordManager {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/PreviousNPasswordManager.java#2 $$Change: 651448 $";

  /**
   * See whether previous n passwords are enabled.
   *
   * @return true if previous n passwords are enabled, false otherwise.
   */
  public boolean isEnabled ();

  /**
   * Returns the number of previous passwords n that we're keeping track of.
   *
   * @return the number of previous passwords n that we're remembering
   */
  public int getPreviousN();

  /**
   * This method should check whether the given password is contained in the 
   *   list of previous passwords.
   *
   * @param clearTextPassword the clear text of the user's password
   * @return true if the password is one of the previous n passwords, 
      false otherwise.
   */
  public boolean previousPasswordsContains(String clearTextPassword);

  /**
   * After a password is changed, this method updates the password hash array
   * property of the item.
   *
   * @param item The MutableRepositoryItem object which contains information 
   * about a user's <i>LOGIN</i>, <i>PASSWORD</i>, as well as an array of
   * passwords which are the hashed previous passwords.
   *
   * @param hashedPassword The String object which contains the hashed password.
   *
   */
  public void updatePreviousPasswordsProperty(MutableRepositoryItem item, String hashedPassword) throws PropertyNotFoundException;
}
