package atg.security;

/**
 * Turns passwords into the hashed form in which they are stored, and
 * checks a password given at login against a stored hash.
 * <p>
 * A login may hash the password on the client side first
 * (<code>hashPasswordForLogin</code> of the <code>getLoginPasswordHasher</code>
 * hasher, with the key from <code>getPasswordHashKey</code>); the server
 * then checks that value with <code>checkPassword</code>.
 */
public interface PasswordHasher
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/PasswordHasher.java#2 $$Change: 651448 $";

  /**
   * Returns the stored (hashed) form of the password.
   */
  public String encryptPassword(String pPassword);

  /**
   * Returns true if the password given at login, as hashed by
   * <code>hashPasswordForLogin</code> with the key, matches the stored form.
   */
  public boolean checkPassword(String pLoginPassword, String pEncryptedPassword, Object pHashKey);

  /**
   * Returns the form of the password that is sent at login.
   */
  public String hashPasswordForLogin(String pPassword);

  /**
   * Returns the key used in hashing passwords for login, or null.
   */
  public Object getPasswordHashKey();

  /**
   * Returns the hasher used to hash passwords at login.
   */
  public PasswordHasher getLoginPasswordHasher();
}
