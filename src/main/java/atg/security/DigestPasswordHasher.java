package atg.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *   This class implements a password hasher using standard Java encryption APIs.
 *   <P>
 *   It has two configurable properties, <b>algorithm</b> and <b>encoding</b>.
 *   The default algorithm is <b>MD5</b>.  Any algorithm supported by the
 *   MessageDigest available to the JDK in use may be configured.
 *   <P>
 *   The default for the property <b>encoding</b> is base16 (hexadecimal).
 */

public class DigestPasswordHasher
  implements PasswordHasher
{
  //-----------------------------------
  /**
   *   Class version string
   */
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/DigestPasswordHasher.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /**
   *   The name of the encryption algorithm to use in MessageDigest.getInstance().
   *   The MD5 algorithm is the default.
   *   @see getAlgorithm
   *   @see setAlgorithm
   */
  
  private String mAlgorithm = "MD5";
  
  //---------------------------------------------------------------------------
  /**
   *   The encoding method used to turn the digest into text.
   *   @see getEncoding
   *   @see setEncoding
   */
  
  private String mEncoding = "base16";
  
  //---------------------------------------------------------------------------
  // MEMBERS
  //---------------------------------------------------------------------------

  //---------------------------------------------------------------------------

  /**   
   *   Gets the current algorithm implementation in use.
   *   @returns String, e.g. "MD5", "SHA", etc.
   */
   
  public String getAlgorithm ()
  {
    return mAlgorithm;
  }

  //---------------------------------------------------------------------------

  /**   
   *   Sets the algorithm implementation in use.
   *   @param pAlgorithm the name of the encryption algorithm to use.
   *   @see getAlgorithm
   */
   
  public void setAlgorithm (String pAlgorithm)
  {
    mAlgorithm = pAlgorithm;
  }

  //---------------------------------------------------------------------------
  /**   
   *   Gets the current encoding implementation in use;
   *   @returns String, e.g. "base16", "base64", etc.
   */

  public String getEncoding ()
  {
    return mEncoding;
  }

  //---------------------------------------------------------------------------
  /**   
   *   Sets the encoding implementation to use.
   *   @param pMethod the encoding method to use.
   *   @see getEncoding
   */

  public void setEncoding (String pMethod)
  {
    mEncoding = pMethod;
  }

  //---------------------------------------------------------------------------

  /**   
   *   Digests the password with the configured algorithm and encodes the
   *   result.  If MessageDigest.getInstance() fails,
   *   this method throws an IllegalStateException.
   *   <p>
   *   The method is fully thread-safe.
   */

  public String encryptPassword (String pPassword)
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance( mAlgorithm );

      // now fill buffer:
      byte source[] = new byte[pPassword.length()];
      pPassword.getBytes(0, source.length, source, 0);

      // return:
      byte digest[] = md.digest( source );

      return BinaryToTextEncoders.encode( mEncoding, digest );
    }
    catch( NoSuchAlgorithmException exc ) 
    {
      throw new IllegalStateException( "Unavailable digest algorithm: " + mAlgorithm, exc );
    }
  }

  //---------------------------------------------------------------------------
  /**
   *   @param pLoginPassword the caller-provided login password.  In this scheme
   *   that password should be the
   *   same String object as the value returned from encryptPassword().
   *   @param pEncryptedPassword the password returned from the repository.
   *   @see encryptPassword
   *   @returns boolean true if the pLoginPassword value is the same
   *   String object as the one provided from encryptPassword(), or if
   *   pLoginPassword.equals(pEncryptedPassword).
   */

  public boolean checkPassword (
    String pLoginPassword,
    String pEncryptedPassword,
    Object pHashKey)
  {
    if (pLoginPassword == pEncryptedPassword)
      return true;

    if (pLoginPassword == null || pEncryptedPassword == null)
      return false;

    return pLoginPassword.equals( pEncryptedPassword );
  } // END: public boolean checkPassword

  //---------------------------------------------------------------------------

  public String hashPasswordForLogin (String pPassword)
  {
    return encryptPassword (pPassword);
  }

  //---------------------------------------------------------------------------

  public Object getPasswordHashKey()
  {
    return null;  // no key
  }

  //---------------------------------------------------------------------------
  
  public PasswordHasher getLoginPasswordHasher()
  {
    return this;  // self-referential
  }


} /* END: public class DigestPasswordHasher implements PasswordHasher */
