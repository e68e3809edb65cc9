package atg.security;

/**
 * A user authority that logs users in by login name and password.
 */
public interface LoginUserAuthority
  extends UserAuthority
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/LoginUserAuthority.java#2 $$Change: 651448 $";

  /**
   * Logs the user in: if the password (hashed for login by the hasher of
   * <code>getPasswordHasher</code>, with the hash key) is right for the
   * login, the account's personae are added to the user.
   *
   * @return true if the login succeeded
   */
  public boolean login(User pUser, String pLogin, String pPassword, Object pHashKey);

  /**
   * Returns the hasher that passwords are hashed with for login.
   */
  public PasswordHasher getPasswordHasher();
}
