package atg.crypto;

import atg.servlet.sessiontracking.SimpleUniqueIdGenerator;

import java.security.GeneralSecurityException;

/**
 * This class generates unique ids using SimpleUniqueIdGenerator
 * and encrypts them with the configured cipher.
 *
 * <P><B>Properties:</B>
 * <DL>
 * <DT>cipher
 * <DD>Cipher
 * </DL>
 *
 */
public class EncryptIdGenerator extends SimpleUniqueIdGenerator {
  //-------------------------------------
  // property: version
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/crypto/EncryptIdGenerator.java#2 $$Change: 651448 $";

  //-------------------------------------
  // property: cipher
  Cipher mCipher;
  /**
   * Set the cipher property
   **/
  public void setCipher (Cipher pCipher) {mCipher = pCipher;}
  /**
   * Return the cipher property
   **/
  public Cipher getCipher () {return mCipher;}

  /**
   * constructor
   */
  public EncryptIdGenerator () 
  { }

  /**
   * <p>
   * This method returns a byte array that is used to identify 
   * sessions.
   *
   * @return the next id unique to this generator.  Can be null.
   */
  public byte[] generateId () {
    byte[] result = super.generateId();
    try {
      result = mCipher.encrypt (result);
    } catch (GeneralSecurityException e) {
      throw new SecurityException ("EncryptIdGenerator received " + e);
    }
    return result;
  }

}
