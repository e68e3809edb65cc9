package atg.security;

import atg.core.util.EmptyIterator;

import java.util.Iterator;

/**
 * <p>
 * This account initializer is setup to ignore calls to create
 * users and groups.  This is ideal if the passwords within
 * the LDAP service do not need to be updated to allow for
 * authentication to be proxied to the directory.  For more
 * information on LDAP proxy authentication, please see the
 * LDAPAuthenticationProxy.
 * </p>
 *
 * @see atg.security.LDAPAuthenticationProxy
 */

public class LDAPAccountInitializer
  extends GenericAccountInitializer {

  //---------------------------------------------------------------------------
  // STATIC FINAL MEMBERS
  //---------------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/LDAPAccountInitializer.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // METHODS
  //---------------------------------------------------------------------------

  //-------------------------------------
  // utilities
  //-------------------------------------

  /**
   * This method will look directly at the directory to allow
   * for the Dynamo Account Manager to cache up all of the users
   * and groups from the configured directory.
   *
   * @param pType The type of account to list if fetching accounts
   * directly from the source AccountManager.
   * @return An iterator of the accounts found from the
   * default/source AccountManager.
   */
  public Iterator listDefaultAccounts(int pType) {
    // Without a source manager there is nothing to list, and callers get an empty iterator instead
    // of null.
    AccountManager fromManager = getFromManager();

    // If there is a fromAccountManager listed, we will proceed to
    // try to load all the items from the specified AccountManager
    if (fromManager != null) {
      // Only TooManyAccountsException is caught. It is logged and swallowed, so callers cannot
      // tell a failed listing from a directory with no accounts of this type.
      try {
        // Return all the items found for the given account type
        return fromManager.listAccounts(pType);
      } catch (TooManyAccountsException ex) {
        // If there is an error, log it and ignore
        if (isLoggingError())
          logError(ex);
      }
    }

    // If an error occurred while attempting to load the accounts, return an
    // empty iterator
    return EmptyIterator.EMPTY_ITERATOR;
  }

  /**
   * <p>
   * This is stubbed out to disable the creation of accounts.
   * Simply put, this is a no-op and need not be called.
   * </p>
   */
  @Override
  public synchronized void initializeAccounts(AccountManager toManager) {
  }

  /**
   * <p>
   * This is stubbed out to disable the creation of accounts.
   * Simply put, this is a no-op and need not be called.
   * </p>
   */
  @Override
  public void createAccounts(AccountManager toManager, int accountType) {
  }

}
