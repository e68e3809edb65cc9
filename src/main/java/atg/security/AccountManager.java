package atg.security;

import java.util.Iterator;
import java.util.Map;

/**
 * An AccountManager maintains a set of {@link Account} objects.  The
 * management of these objects is implementation dependent.
 * <P>
 * Account objects within an AccountManager each have a name.  This name is
 * used as a key to select, list, or add an account.  Account names must be
 * unique within an AccountManager.
 * <P>
 * An account manager also defines the group structure of accounts.  Accounts
 * that are associated with a set of users define groups.  Groups can have
 * accounts or as well as other groups.
 *
 * 
 * @see Account
 * @see User
 * @see SecurityDomain
 */

public interface AccountManager extends AccountTypes 
{
  /**  CLASS_VERSION **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/AccountManager.java#2 $$Change: 651448 $";

  /**
   * List the set of accounts that are supported by the implementation.
   */
  public Iterator listAccounts (int pQueryFlags) throws TooManyAccountsException;
  
  /**
   * List the set of accounts that match the given pattern and flags.  The
   * pattern is implementation dependent.
   */
  public Iterator listMatchingAccounts (String pPattern, int pQueryFlags) throws TooManyAccountsException;

  /**
   * Get an account by name.  If the manager does not support this particular
   * account name null is returned.
   */
  public Account getAccount (String pAccountName);
  
  /**
   * Create an account by name.  This creates a new account of the given type
   * adding it to the account manager.
   * @param pAccountName name of the account (e.g. login name)
   * @param pAccountType type of resulting account
   * @param pAttributes Map of attribute names keyed to name-mapped attribute values
   */
  public Account createAccount (String pAccountName, int pAccountType, Map pAttributes)
    throws AccountExistsException, InvalidAttributeException, PermissionDeniedException;

  /**
   * Remove an account by name.  This may throw an exception if the accounts
   * cannot be removed for some reason.
   * @param pAccountName name of the account (e.g. login name)
   */
  public void removeAccount (String pAccountName) throws NoSuchAccountException, PermissionDeniedException;

  /**
   * Name of the account attribute used as the description. Null means none is defined, and
   * AccountComparator then yields a null description for every account.
   */
  public String getDescriptionAttribute();

  /**
   * Name of the attribute AccountComparator reads as first name. Null makes every first name null,
   * so first-name sorting falls through to later keys.
   */
  public String getFirstNameAttribute();

  /**
   * Name of the attribute AccountComparator reads as last name. Null behaves the same way for
   * last-name sorting.
   */
  public String getLastNameAttribute();

  /**
   * @return	<code>null</code> if not password attribute is defined
   */
  public String getPasswordAttribute();

  /**
   * @return 	<code>null</code> if hashing is not used
   */
  public PasswordHasher getPasswordHasher();
}
