package atg.userdirectory.account;

import atg.security.Account;
import atg.userdirectory.User;

import java.util.Collection;

/**
 * <p>This class implements the User interface, wrapping an {@link atg.security.Account}
 * of the user account type.
 *
 **/

public class AccountUser
  extends AccountOrganizationalEntity
  implements User
{
  //=====================================
  // STATICS
  //=====================================

  /** Class version string **/
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/account/AccountUser.java#2 $$Change: 651448 $";



  //=====================================
  // CONSTRUCTORS
  //=====================================

  AccountUser (AccountUserDirectory pDirectory, Account pAccount)
    {
      super(pDirectory, pAccount);
    }



  //=====================================
  // INSTANCE PUBLIC PROPERTIES
  //=====================================

 /**
  * Login name; the name of the underlying account.
  */

  public String getLogin() { return(mAccount.getAccountName()); }

  /**
   * Returns the account attribute that the manager names as its password attribute.
   */
  public String getPassword()
    { 
      return
       (mAccount.getAttribute(
        mAccount.getAccountManager().getPasswordAttribute()));
    }

 /**
  * First name for the UserDirectoryPrincipal.
  */

  public String getFirstName()
    { 
      // When the manager names no first-name attribute, the result is null rather than an account
      // lookup.
      String attribName =
       mAccount.getAccountManager().getFirstNameAttribute();

      if(attribName != null)
         return
          (mAccount.getAttribute(attribName));
      else
         return null;
    }

 /**
  * Last (family) name for the UserDirectoryPrincipal.
  */

  public String getLastName()
    { 
      // When the manager names no last-name attribute, the result is null rather than an account
      // lookup.
      String attribName =
       mAccount.getAccountManager().getLastNameAttribute();

      if(attribName != null)
         return
          (mAccount.getAttribute(attribName));
      else
         return null;
    }

  /**
   * Always null, so callers must handle a missing email address.
   */
  public String getEmailAddress()
    {
	// email addresses are not supported by this directory
      return null;
    }
    
 /**
  * Returns null.
  */

  public Collection getSecondaryOrganizations ()
    {
      // Users here have no secondary organizations; callers receive null, not an empty collection.
      return(null);
    }

}
