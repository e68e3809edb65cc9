package atg.adapter.ldap;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.security.DigestPasswordHasher;
import atg.security.PasswordHasher;
import atg.security.PasswordHasher2;

/**
 * This implementation of PasswordHasher hashes the password
 * without a salt (SHA), with a delegate hasher (SSHA), or not at all
 * (clear text).
 * <p>
 * It either does the SHA hash itself, or it uses a delegate password
 * hasher.
 *
 */

public class NDSPasswordHasher
  extends GenericService 
  implements PasswordHasher2
{
  //---------------------------------------
  /** Class version string. **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/NDSPasswordHasher.java#2 $$Change: 651448 $";

  //------------------------------------------------------------
  // Constants
  //------------------------------------------------------------

  static final String ENCRYPTION_SHA        = "sha";
  static final String ENCRYPTION_SSHA       = "ssha";
  static final String ENCRYPTION_CLEAR_TEXT = "cleartext";
  static final int    ENCRYPTION_CODE_SHA        = 1;
  static final int    ENCRYPTION_CODE_SSHA       = 3;
  static final int    ENCRYPTION_CODE_CLEAR_TEXT = 2;
  
  //------------------------------------------------------------
  // Class variables
  //------------------------------------------------------------

  /** DigestPasswordHasher set up to do base64-encoded SHA hashing. **/
  static DigestPasswordHasher sSHAPasswordHasher = new DigestPasswordHasher ();
  static {
    sSHAPasswordHasher.setAlgorithm ("SHA");
    sSHAPasswordHasher.setEncoding ("base64");
  }
  //------------------------------------------------------------
  // Properties
  //------------------------------------------------------------
  
  //---------------------------------------
  /** Encryption scheme to use. **/
  String mEncryption = ENCRYPTION_SHA;

  //---------------------------------------
  /** Encryption code to use. **/
  int mEncryptionCode = ENCRYPTION_CODE_SHA;

  //---------------------------------------
  /**
   * Delegate PasswordHasher for "SSHA" hashing.
   **/
  PasswordHasher2 mSSHAPasswordHasher;

  //-------------------------------------
  // Properties
  //-------------------------------------
  
  //---------------------------------------
  /**
   * Return the scheme of encryption.
   **/
  
  public String getEncryption () {
    return mEncryption;
  }

  //---------------------------------------
  /**
   * Set the hashing algorithm to use.
   **/
  
  public void setEncryption (String pEncryption) {
    if (pEncryption == null)
      return;

    String encryption = StringUtils.toLowerCase (pEncryption);
    if (encryption.equals (ENCRYPTION_SHA)) {
      mEncryption     = ENCRYPTION_SHA;
      mEncryptionCode = ENCRYPTION_CODE_SHA;
    }
    else if (encryption.equals (ENCRYPTION_SSHA)) {
      mEncryption     = ENCRYPTION_SSHA;
      mEncryptionCode = ENCRYPTION_CODE_SSHA;
    }
    else if (encryption.equals (ENCRYPTION_CLEAR_TEXT)) {
      mEncryption     = ENCRYPTION_CLEAR_TEXT;
      mEncryptionCode = ENCRYPTION_CODE_CLEAR_TEXT;
    }
    else {
      if (isLoggingError ()) {
        logError (Utils.formatResourceString ("invalidEncryption",
                                              pEncryption,
                                              ENCRYPTION_SHA,
                                              ENCRYPTION_SSHA,
                                              ENCRYPTION_CLEAR_TEXT));
      }
    }
    
  } // setEncryption

  //---------------------------------------
  /**
   * Return the delegate password hasher to use for "SSHA" hashing.
   **/
  
  public PasswordHasher2 getSSHAPasswordHasher () {
    return mSSHAPasswordHasher;
  }

  //---------------------------------------
  /**
   * Set the delegate password hasher to use for "SSHA" hashing.
   **/
  
  public void setSSHAPasswordHasher (PasswordHasher2 pSSHAPasswordHasher) {
    mSSHAPasswordHasher = pSSHAPasswordHasher;
  }

  //---------------------------------------
  /**
   * Encrypt the given string with the configured encryption scheme.
   * With SHA the result is "{SHA}" + the base64-encoded no-salt SHA
   * hash of the string.
   */

  public String encryptPassword (String pPassword) {
    return encryptPassword (null, pPassword);

  } // encryptPassword (String)

  //---------------------------------------
  /**
   * Encrypt the given password.
   */

  public String encryptPassword (String pLogin, String pPassword) {
    switch (mEncryptionCode) {
    case (ENCRYPTION_CODE_CLEAR_TEXT):
      return pPassword;

    case (ENCRYPTION_CODE_SSHA):
      return getSSHAPasswordHasher ().encryptPassword (pLogin, pPassword);

    case (ENCRYPTION_CODE_SHA):
    default:
      return "{SHA}" + sSHAPasswordHasher.encryptPassword (pPassword);
    }

  } // encryptPassword (String, String)

  //---------------------------------------
  /**
   * The given login password matches the given encrypted password
   * if the two strings are equal.
   *
   * @param pLoginPassword The password as supplied by the person logging in
   * @param pEncryptedPassword The encrypted password used in the repository
   * @param pHashKey Not used
   */
  
  public boolean checkPassword (
    String pLoginPassword,
    String pEncryptedPassword,
    Object pHashKey)
  {
    return checkPassword (null, pLoginPassword, pEncryptedPassword, pHashKey);

  } // checkPassword (String, String, Object)

  //---------------------------------------
  /**
   * The login password matches the encrypted password.
   *
   * @param pLogin The login being logged into
   * @param pLoginPassword The password as supplied by the person logging in
   * @param pEncryptedPassword The encrypted password used in the repository
   * @param pHashKey Not used
   */

  public boolean checkPassword (
    String pLogin,
    String pLoginPassword,
    String pEncryptedPassword,
    Object pHashKey)
  {
    //----------------------------------
    // Check for identical strings.
    //----------------------------------
    
    if (pLoginPassword == pEncryptedPassword)
      return true;

    //----------------------------------
    // Return false if either is null.
    //----------------------------------
    
    if (pLoginPassword == null || pEncryptedPassword == null)
      return false;

    //----------------------------------
    // Compare directly.
    //----------------------------------
    
    return pLoginPassword.equals (pEncryptedPassword);

  } // checkPassword

  //---------------------------------------
  /**
   * Hash the given password for the current installation instance,
   * returning a hash that may be stored in the repository.
   *
   * @param pPassword The password to hash.
   */

  public String hashPasswordForLogin (String pPassword) {
    return encryptPassword (pPassword);

  } // hashPasswordForLogin (String)

  //---------------------------------------
  /**
   * Hash the given password for the current installation instance,
   * returning a hash that may be stored in the repository.
   *
   * @param pLogin The login that will be hashed.
   * @param pPassword The password to hash.
   */

  public String hashPasswordForLogin (String pLogin, String pPassword) {
    return encryptPassword (pLogin, pPassword);
  }

  //---------------------------------------
  /**
   * Return an object that may be supplied to successive invocations
   * of checkPassword(String,String,Object).
   */

  public Object getPasswordHashKey () {
    return null;
  }

  //---------------------------------------
  /**
   * Return the PasswordHasher to use when supplied with a plaintext
   * password.
   *
   * @return a PasswordHasher that encrypts supplied plaintext passwords
   * in the same way that passwords are stored.
   */

  public PasswordHasher getLoginPasswordHasher () {
    return this;
  }

} // NDSPasswordHasher
