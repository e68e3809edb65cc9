package atg.security;

/**
 * A password hasher that does nothing.
 * 
 *  Caution: The password hasher simply returns what is passed to it as the hashed password.  It completely fails to provide protection for passwords
 *  
 *  
 *
 */
public class NullPasswordHasher
  implements PasswordHasher
{
 
  /**
   * Read-Only Class Version String
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/NullPasswordHasher.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /*
   * encryptPassword
   * 
   * returns the password that has been passed into it with no changes whatsoever.
   */
  
  public String encryptPassword(String pPassword)
  {
    // Stored value equals the input, so checkPassword can compare plain strings.
    return pPassword;
  }

  //---------------------------------------------------------------------------
  /* 
   * returns the login password synonymous with the encrypted password comparator because there is no encoder.
   */
  public boolean checkPassword(String pLoginPassword,
                               String pEncryptedPassword,
                               Object pHashKey)
  {
    // Either value null gives false, even when both are null; the hash key is ignored.
    if ((pLoginPassword != null) && (pEncryptedPassword != null))
      return pLoginPassword.equals(pEncryptedPassword);
    return false;
  }

  //---------------------------------------------------------------------------
  /* 
   * returns the login password synonymous the encrypted password because there is no encoder.
   */
  public String hashPasswordForLogin(String pPassword)
  {
    return pPassword;
  }

  //---------------------------------------------------------------------------
  /*
   * getPasswordHashKey
   *
   * returns null
   */
  public Object getPasswordHashKey()
  {
    // No key exists, so callers must accept null here.
    return null;
  }

  //---------------------------------------------------------------------------
  /**
   *  Returns this object which is a null transform. Really no transform at all.
   */
  public PasswordHasher getLoginPasswordHasher()
  {
    // Login hashing is the same identity transform, so this instance serves both roles.
    return this;
  }

}
