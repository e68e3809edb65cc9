package atg.security;

/**
 * <p>
 * PasswordHasher2Adapter implements PasswordHasher2 and supplies default implementations
 * of PasswordHasher methods that delegate to the PasswordHasher2 methods using a
 * dummy login.
 */
public abstract class PasswordHasher2Adapter
  implements PasswordHasher2
{
  /**
   * Read-Only Class Version String
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/PasswordHasher2Adapter.java#2 $$Change: 651448 $";

  /**
   * Every one-argument call hashes as if the login were "dummy", so a subclass that mixes the
   * login into the hash produces values that only match checks made with this same login.
   */
  static final String sDummyLogin = "dummy";

  //---------------------------------------------------------------------------
  /**
   * Creates an unreadable version of the given password using the hashing algorithm. The
   * given password should be stored, and used in future user authentication checks.
   * <p>NOTE: It is generally unsafe to store the password in plain-text format. Always use
   * the encryptPassword method for an extra level of security.
   *
   * @param pPassword the plain-text password
   */
  //implements PasswordHasher.encryptPassword(String)
  public String encryptPassword(String pPassword)
  {
    // Values stored through this method must later be checked through the one-argument
    // checkPassword or with login "dummy".
    return encryptPassword(sDummyLogin, pPassword);
  }

  //---------------------------------------------------------------------------
  /**
   * Checks whether the given password matches the given user's password. The
   * loginPassword parameter is the plain-text password used in the login attempt.
   * The encryptedPassword is the user's stored password.
   *
   * @param pLoginPassword the password from the login form
   * @param pEncryptedPassword the user's stored password
   *
   * @return <code>true</code> if loginPassword matches encryptedPassword
   */
  //implements PasswordHasher.checkPassword(String,String,Object)
  public boolean checkPassword(String pLoginPassword,
                               String pEncryptedPassword,
                               Object pHashKey)
  {
    // Passes the hash key through unchanged to the four-argument form.
    return checkPassword(sDummyLogin, pLoginPassword, pEncryptedPassword, pHashKey);
  }

  //---------------------------------------------------------------------------
  /**
   * Hashes a login password using the same algorithm as for stored passwords.
   * Use this if you need to do some password manipulation before encrypting.
   *
   * @param pPassword the plain-text password
   */
  //implements PasswordHasher.hashPasswordForLogin(String)
  public String hashPasswordForLogin(String pPassword)
  {
    // Must use the same dummy login as encryptPassword, or login hashes would not match stored
    // ones.
    return hashPasswordForLogin(sDummyLogin, pPassword);
  }
  
}
