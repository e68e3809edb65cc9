package atg.security;

/**
 * This class contains security-related utility functions.
 */
public class SecurityUtils {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SecurityUtils.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------------
  // method: baseUserAuthority
  //-------------------------------------------------------------------------

  /**
   * If the passed in user authority is a proxy, then return the base user
   * authority associated with it.
   */
  public static UserAuthority baseUserAuthority(UserAuthority pAuthority) {

    UserAuthority subAuthority;

    // Unwraps nested proxies until a non-proxy authority is reached. For example, proxy A wrapping
    // proxy B wrapping base C returns C. A null authority fails the instanceof test and is
    // returned as is. A proxy that returns itself stops the loop and is treated as the base.
    while (pAuthority instanceof ProxyUserAuthority) {

      // get the next level of authority
      //
      subAuthority = ((ProxyUserAuthority)pAuthority).getUserAuthority();

      // check infinite loop
      //
      if (subAuthority == pAuthority) break;

      // continue
      //
      pAuthority = subAuthority;
    }
    return pAuthority;
  }

  //-------------------------------------------------------------------------
  // method: compareUserAuthorities
  //-------------------------------------------------------------------------

  /**
   * Compares two user authorities after removing any proxy wrappers.
   */
  public static boolean compareUserAuthorities(UserAuthority pAuthority1, UserAuthority pAuthority2) {

    // by convention equality in the base case implies equivalency
    //
    if (pAuthority1 == pAuthority2) return true;

    // the authorities are presumably not equal, so get the base authority
    // of each
    //
    pAuthority1 = SecurityUtils.baseUserAuthority(pAuthority1);
    // Compared by identity after unwrapping. Two different proxies over one base count as equal.
    // Two distinct but equal() authorities count as different.
    pAuthority2 = SecurityUtils.baseUserAuthority(pAuthority2);

    // compare
    //
    return pAuthority1 == pAuthority2;
  }

  //-------------------------------------------------------------------------
  // method: ensureEquivalentUserAuthorities(2)
  //-------------------------------------------------------------------------

  /**
   * If the userAuthority for pPersona is not equal to pAuthority then
   * this method throws an InvalidPersonaException.
   */
  public static void ensureEquivalentUserAuthorities(UserAuthority pAuthority, Persona pPersona)
    throws SecurityException {

    // if person is null, then there is nothing to ensure
    //
    if (pPersona == null) return;

    // compare the user authorities
    //
    if (!pAuthority.equals(pPersona.getUserAuthority()))
      throw new InvalidPersonaException(pPersona.getName());
  }

  //-------------------------------------------------------------------------
  // method: ensureEquivalentUserAuthorities(2)
  //-------------------------------------------------------------------------

  /**
   * If the userAuthority for any of the personas mentioned by pAcl
   * is not equal to pAuthority then this method throws
   * an InvalidPersonaException.
   */
  public static void ensureEquivalentUserAuthorities(UserAuthority pAuthority, AccessControlList pAcl)
    throws SecurityException {

    // if there is no ACL, then there is nothing to ensure
    //
    if (pAcl == null) return;

    // check each entry
    //
    AccessControlEntry[] entryList = pAcl.getAccessControlEntries();
    // Every entry's persona is checked, and an entry with a null persona passes. Unlike
    // compareUserAuthorities, the per-persona check uses equals() without unwrapping proxies.
    for (int i = 0; i < entryList.length; i++) {
      ensureEquivalentUserAuthorities(pAuthority, entryList[i].getPersona());
    }
  }

  //-------------------------------------------------------------------------
  // method: personaToString
  //-------------------------------------------------------------------------

  /**
   * Helper method to convert a persona into a printable string.
   *
   * @param pPersona The persona to be stringified.
   * @return pPersona converted into a string.
   */
  public static String personaToString(Persona pPersona) {
    return new PersonaPrinter(pPersona).toString();
  }

  //-------------------------------------------------------------------------
  // method: checkAuthenticationByPassword
  //-------------------------------------------------------------------------

  /**
   * Authenticates a user name/password.
   *
   * @param pLoginUserAuthority The login authority being tested.
   * @param pLogin The login name to be authenticated.
   * @param pPassword The user's password or null.
   * @param pHashKey The password hash key; if null and a password hasher is
   *   configured, the hasher's key is used.
   * @return true if the login-password pair is valid for pLoginUserAuthority.
   */
  public static boolean checkAuthenticationByPassword(
      LoginUserAuthority pLoginUserAuthority, String pLogin, String pPassword,
      Object pHashKey) throws SecurityException {

    Object hashKey       = pHashKey;

    // If a password hasher has been configured, it must be used on the password,
    // not simply passed as the hashing key parameter to the authentication call.
    //
    if (pPassword != null) {
      // The password is hashed by the hasher returned from getLoginPasswordHasher, not by the
      // configured hasher itself. A PasswordHasher2 also receives the login name.
      PasswordHasher hasher = pLoginUserAuthority.getPasswordHasher();
      if (hasher != null) {
        hasher = hasher.getLoginPasswordHasher();
        if (hasher instanceof PasswordHasher2)
          pPassword = ((PasswordHasher2)hasher).hashPasswordForLogin(pLogin, pPassword);
        else
          pPassword = hasher.hashPasswordForLogin(pPassword);
        // An explicit pHashKey wins. The hasher's key is used only when none was given. With a
        // null password, no hashing and no key substitution happen.
        if (hashKey == null) hashKey = hasher.getPasswordHashKey();
      }
    }

    // Perform the password authentication.
    //
    User dummyUser = new User();
    // A throwaway User receives whatever login() records. Only the boolean result leaves this
    // method.
    if (!pLoginUserAuthority.login(dummyUser, pLogin, pPassword, hashKey))
      return false;
    return true;
  }


}
