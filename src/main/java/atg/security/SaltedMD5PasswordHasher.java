package atg.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SaltedMD5PasswordHasher extends PasswordHasher2Adapter {
  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SaltedMD5PasswordHasher.java#2 $$Change: 651448 $";

  public SaltedMD5PasswordHasher() {
    mInitialHashState = new Long(new SecureRandom().nextLong());
  }
  public SaltedMD5PasswordHasher(Long pInitialHashState) {
    mInitialHashState = pInitialHashState;
  }

  private static MessageDigest getMD5() {
    try {
      return MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException e) {
      throw new java.lang.SecurityException(e.toString());
    }
  }

  /** Initial state for the salted password hashing. */
  private Long mInitialHashState;

  /** Gets the initial state for the salted password hashing. */
  public Object getPasswordHashKey ()
  {
    return mInitialHashState;
  }

  /**
    * An appropriate password hasher for the profile password.  The return
    * value is not guaranteed to be the same hasher that was used to encrypt
    * the password.  (This function is provided, based on the assumption that
    * most components will use the same encryption algorithm.)
    */
  public PasswordHasher getLoginPasswordHasher ()
  {
    return new SaltedMD5PasswordHasher();
  }



  /**
   * Returns the hex-string of the MD5 hash of the login name followed by
   * the original password.
   *
   * @return the encrypted password.
   */
  public String encryptPassword (String pLogin, String pPassword) {
    MessageDigest md = getMD5();
    md.update (pLogin.getBytes());
    md.update (pPassword.getBytes());
    byte[] p_Bytes = md.digest();


    return atg.core.util.NumberTable.getHexStringForByteArray(p_Bytes);
  }


  /**
   * Rehashes the profile password using the given hash-key and checks if
   * matches with the entered (hashed) password.
   */
  public boolean checkPassword (  String pLogin, String pLoginPassword,
                                  String pEncryptedPassword, Object pHashKey)
  {
    if (pLoginPassword == null || pEncryptedPassword == null)
      return false;

    MessageDigest messageDigest = getMD5();
    messageDigest.update(pHashKey.toString().getBytes());
    messageDigest.update(pEncryptedPassword.getBytes());

    byte[] r_Bytes = messageDigest.digest(); //比較パスワードの作成

    String a_passmd5 = atg.core.util.NumberTable.getHexStringForByteArray(r_Bytes);

    return a_passmd5.equals(pLoginPassword);
  }

  public String hashPasswordForLogin(String pLogin, String pPassword) {
    String storedPassword=encryptPassword(pLogin, pPassword);

    MessageDigest messageDigest = getMD5();
    messageDigest.update(mInitialHashState.toString().getBytes());

    messageDigest.update(storedPassword.getBytes());
    byte[] r_Bytes = messageDigest.digest();

    return atg.core.util.NumberTable.getHexStringForByteArray(r_Bytes);
   }



}
