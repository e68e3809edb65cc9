package atg.security;

import atg.userdirectory.UserDirectoryLoginUserAuthority;

/**
 * <p>
 * Since the LDAP directory does not allow the passwords to be managed by
 * Dynamo, and the directory is sourcing the user accounts into the Dynamo
 * AccountManager, we must insert into the login activities a proxy to allow both
 * the directory to make the authentication as well as add the user's Persona
 * properly onto the User.
 * </p>
 * 
 * 
 * @see atg.security.LDAPRepositoryAccountManager
 * @see atg.security.LDAPAccountInitializer
 */
public class LDAPAuthenticationProxy extends UserDirectoryLoginUserAuthority {

  // ---------------------------------------------------------------------------
  // STATIC FINAL MEMBERS
  // ---------------------------------------------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/LDAPAuthenticationProxy.java#2 $$Change: 651448 $";

  // ---------------------------------------------------------------------------
  // MEMBERS
  // ---------------------------------------------------------------------------

  /**
   * This is the Dynamo Account Manager which performs the login against the
   * LDAP directory.
   */
  LDAPRepositoryAccountManager mAccountManager;

  // ---------------------------------------------------------------------------
  // METHODS
  // ---------------------------------------------------------------------------

  // -------------------------------------
  // accessors
  // -------------------------------------

  /**
   * The account manager to proxy the authentication internal to the LDAP
   * directory.
   * 
   * @param pAccountManager
   *          The LDAP account manager for this proxy.
   */
  public void setAccountManager(LDAPRepositoryAccountManager pAccountManager) {
    // Must be set before login is called, since login uses this manager without checking it.
    mAccountManager = pAccountManager;
  }

  /**
   * The account manager to proxy the authentication internal to the LDAP
   * directory.
   * 
   * @return The Dynamo Account Manager which will proxy the authentication to
   *         the LDAP directory.
   */
  public LDAPRepositoryAccountManager getAccountManager() {
    // Returns whatever was set, possibly null if no manager was configured.
    return mAccountManager;
  }

  // -------------------------------------
  // utilities
  // -------------------------------------

  /**
   * This method will attempt to login the user through the
   * LDAPRepositoryAccountManager and, if that succeeds, add the Persona
   * for the login name to the given user.
   * 
   * @param pUser
   *          The user to initialize the Persona within.
   * @param pLoginName
   *          The full name of the Persona to load and the login name to use for
   *          the attempted log in.
   * @param pPassword
   *          The password which is to be used for the user's log in.
   * @param pHashKey
   *          The key passed along with the password to the account manager's
   *          login.
   * @return true if and only if the user was properly logged in
   */
  @Override
  public boolean login(User pUser, String pLoginName, String pPassword,
      Object pHashKey) {
    // Only the login name is logged, never the password or hash key.
    if (isLoggingDebug())
      logDebug("Proxying login as " + pLoginName);

    // Validate the user is in fact "pass through" authorized
    // try to login to the user directory store

    User obUser = new User();

    // The login is made on a separate User object; if it fails the
    // User is not valid.
    if (!mAccountManager.login(obUser, pLoginName, pPassword, pHashKey))
      return false;

    // Simply add the Persona for this user into the User
    pUser.addPersona(getPersona(pLoginName));
    // The password check runs on a throwaway User, so personas added by the account manager's
    // login never reach pUser. On success pUser gains just the one persona this authority resolves
    // for pLoginName. On failure pUser is left unchanged.
    return true;
  }

}
