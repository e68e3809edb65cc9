package atg.crypto;

import java.security.GeneralSecurityException;

/**
 * The Cipher interface encrapsulates the 
 * encryption/decryption key(s) and the algorithm.
 */
public interface Cipher {
  static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/crypto/Cipher.java#2 $$Change: 651448 $";     
    
  /**
   * <p>
   * This method is used to encrypt data.
   *
   * @param pPlainText the data to encrypt
   * @return the encrypted data, can be null
   * @exception GeneralSecurityException if there was a security exception
   */  
  public byte[] encrypt(byte[] pPlainText) throws GeneralSecurityException;

  /**
   * <p>
   * This method is used to decrypt data.
   *
   * @param pCipherText the data to decrypt
   * @return the decrypted data, can be null
   * @exception GeneralSecurityException if there was a security exception
   */  
  public byte[] decrypt(byte[] pCipherText) throws GeneralSecurityException;

}
