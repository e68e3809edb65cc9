package atg.security;

/**
 * A password hasher is a wrapper for a digest algorithm to provide a clear and simple
 * interface for repositories.
 *
 * <p>The main advantage of this class is the ability to call methods that
 * are independent from the hash algorithm.
 *
 * <p>Note: This hasher also accepts usernames.
 */
public interface PasswordHasher2
  extends PasswordHasher
{
  /**
   * Read-Only Class Version String
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/PasswordHasher2.java#2 $$Change: 651448 $";

  
  /**
   * @return an object representing the hash key used to hash the passwords
   */
  public Object getPasswordHashKey();

  //---------------------------------------------------------------------------
  /**
   * @return The PasswordHasher used to hash the password entered on the
   * login page before it's compared to the stored password.
   */
  public PasswordHasher getLoginPasswordHasher();


  //---------------------------------------------------------------------------
  /**
   * Creates an unreadable version of the given password using the hashing algorithm. The
   * given password should be stored, and used in future user authentication checks.
   * <p>NOTE: It is generally unsafe to store the password in plain-text format. Always use
   * the encryptPassword method for an extra level of security.
   *
   * @param pLogin the username
   * @param pPassword the plain-text password
   */
  public String encryptPassword(String pLogin, String pPassword);

  //---------------------------------------------------------------------------
  /**
   * Checks whether the given password matches the given user's password. The
   * loginPassword parameter is the plain-text password used in the login attempt.
   * The encryptedPassword is the user's stored password.
   *
   * @param pLogin the username
   * @param pLoginPassword the password from the login form
   * @param pEncryptedPassword the user's stored password
   *
   * @return <code>true</code> if loginPassword matches encryptedPassword
   */
  public boolean checkPassword(String pLogin,
                               String pLoginPassword,
                               String pEncryptedPassword,
                               Object pHashKey);

  //---------------------------------------------------------------------------
  /**
   * Hashes a login password using the same algorithm as for stored passwords.
   * Use this if you need to do some password manipulation before encrypting.
   *
   * @param pLogin the username
   * @param pPassword the plain-text password
   */
  public String hashPasswordForLogin(String pLogin, String pPassword);
}
