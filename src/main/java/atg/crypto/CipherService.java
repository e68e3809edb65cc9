package atg.crypto;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Provider;
import java.security.Security;

/**
 * This class implements the Cipher interface and
 * provides a Dynamo Service.
 *
 * <P><B>Properties:</B>
 * <DL>
 * <DT>transformation
 * <DD>the JCE transformation e.g. "DES" or "DES/CBC/PKCS5Padding".
 *     This deterines the algorithm to use for encrypting and decrypting.
 * <DT>provider
 * <DD>the JCE provider e.g. "SunJCE"
 *     This denotes the provider to use.
 * <DT>securityProviders
 * <DD>string array of provider names to add to security provides list.
 *     Given a security provider the name, a CipherService
 *     uses newInstance() rather than getInstance() to get the
 *     Provider instance. 
 *     For example:
 *     instance returned by: Class.forName(providerName).newInstance()
 *     not:                  Security.getProvider(providerName)
 * <DT>keyManager
 * <DD>A KeyManager implementation. KeyManager is used
 *     to get the encryption and decryption keys.
 * <DT>encryptKeyAlias
 * <DD>This identifies the key in the keyManager to use for encryption 
 * <DT>encryptKeyPassword
 * <DD>This is the password used to access the key identified in
 *     encryptKeyAlias
 * <DT>decryptKeyAlias
 * <DD>This identifies the key in the keyManager to use for decryption 
 * <DT>decryptKeyPassword
 * <DD>This is the password used to access the key identified in
 *     decryptKeyAlias
 * </DL>
 *
 */
public class CipherService extends GenericService 
  implements Cipher
{
  //-------------------------------------
  // property: version
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/crypto/CipherService.java#2 $$Change: 651448 $";

  /*
   * javax.crypto.Cipher is referred to fully qualified throughout this
   * class to distinguish it from the atg.crypto.Cipher interface.
   */

  /*--------------------------------------------------
   * memeber variables
   *------------------------------------------------*/

  /**
   * string arrays of provider names to add to security provider list
   */
  String[] mSecurityProviders = null;

  /**
   * set the security providers
   *
   */
  public void setSecurityProviders(String[] pSecurityProviders) {
    mSecurityProviders = pSecurityProviders;
  }

  /**
   * get the security providers
   *
   */
  public String[] getSecurityProviders() {
    return mSecurityProviders;
  }

  
  /**
   * This is the javax.crypto.Cipher encryption cipher
   */
  javax.crypto.Cipher mEncryptCipher = null;

  // set the encrypt Cipher
  public void setEncryptCipher(javax.crypto.Cipher pEncryptCipher) {
    mEncryptCipher = pEncryptCipher;
  }

  // get the encrypt Cipher
  public javax.crypto.Cipher getEncryptCipher() {
    return mEncryptCipher;
  }
  
  /**
   * This is the javax.crypto.Cipher decryption cipher
   */
  javax.crypto.Cipher mDecryptCipher = null;

  // set the decrypt Cipher
  public void setDecryptCipher(javax.crypto.Cipher pDecryptCipher) {
    mDecryptCipher = pDecryptCipher;
  }

  // get the decrypt Cipher
  public javax.crypto.Cipher getDecryptCipher() {
    return mDecryptCipher;
  }

  //-------------------------------------
  // property: transformation
  /**
   * This is the JCE transformation e.g. "DES" or "DES/CBC/PKCS5Padding"
   */
  String mTransformation = "DES";

  /**
   * Set this to the transformation this cipher is to perform
   */
  public void setTransformation (String pTransformation) {
    mTransformation = pTransformation;
  }

  /**
   * Get the cipher transformation
   */
  public String getTransformation () {
    return mTransformation;
  }


  //-------------------------------------
  // property: provider
  /**
   * This denotes the JCE provider e.g. "SunJCE"
   */
  String mProvider = "SunJCE";

  /**
   * Set this to the provider for this cipher
   */
  public void setProvider (String pProvider) {
    mProvider = pProvider;
  }

  /**
   * Get the provider for this cipher
   */
  public String getProvider () {
    return mProvider;
  }

  //-------------------------------------
  // property: keyManager
  /**
   * keyManager is used to get the encryption and decryption keys
   */
  KeyManager mKeyManager = null;

  /**
   * set the key manager for this engine
   */
  public void setKeyManager(KeyManager pKeyManager) {
    mKeyManager = pKeyManager;
  }

  /**
   * get the key manager for this engine
   */
  public KeyManager getKeyManager() {
    return mKeyManager;
  }

  //-------------------------------------
  // property: encryptKeyAlias
  /**
   * This identifies the key in the keyManager to use for encryption
   */
  String mEncryptKeyAlias = null;

  /**
   * set the encryption key alias for this engine
   */
  public void setEncryptKeyAlias(String pEncryptKeyAlias) {
    mEncryptKeyAlias = pEncryptKeyAlias;
  }

  /**
   * get the key alias for this encryption key
   */
  public String getEncryptKeyAlias() {
    return mEncryptKeyAlias;
  }

  //-------------------------------------
  // property: encryptKeyPassword
  /**
   * This is the password used to access the encryption key
   */
  String mEncryptKeyPassword = null;

  /**
   * set the encryption key password for this engine
   */
  public void setEncryptKeyPassword(String pEncryptKeyPassword) {
    mEncryptKeyPassword = pEncryptKeyPassword;
  }

  /**
   * get the password for this encryption key
   */
  public String getEncryptKeyPassword() {
    return mEncryptKeyPassword;
  }

  /**
   * return this engine's encryption key
   */
  Key getEncryptKey() throws Exception {
    char[] password = null;
    if (getEncryptKeyPassword() != null) {
      password = getEncryptKeyPassword().toCharArray();
    }
    return getKeyManager().getKey(getEncryptKeyAlias(),
                                  password);  
  }
  
  //-------------------------------------
  // property: decryptKeyAlias
  /**
   * This identifies the key in the keyManager to use for decryption
   */
  String mDecryptKeyAlias = null;

  /**
   * set the decryption key alias for this engine
   */
  public void setDecryptKeyAlias(String pDecryptKeyAlias) {
    mDecryptKeyAlias = pDecryptKeyAlias;
  }

  /**
   * get the key alias for this decryption key
   */
  public String getDecryptKeyAlias() {
    return mDecryptKeyAlias;
  }

  //-------------------------------------
  // property: decryptKeyPassword
  /**
   * This is the password used to access the decryption key
   */
  String mDecryptKeyPassword = null;

  /**
   * set the decryption key password for this engine
   */
  public void setDecryptKeyPassword(String pDecryptKeyPassword) {
    mDecryptKeyPassword = pDecryptKeyPassword;
  }

  /**
   * get the password for this decryption key
   */
  public String getDecryptKeyPassword() {
    return mDecryptKeyPassword;
  }
  
  /**
   * return this engine's decryption key
   */
  Key getDecryptKey() throws Exception {
    char[] password = null;
    if (getDecryptKeyPassword() != null) {
      password = getDecryptKeyPassword().toCharArray();
    }
    return getKeyManager().getKey(getDecryptKeyAlias(),
                                  password);  
  }

  /*--------------------------------------------------
   * Service Methods
   *------------------------------------------------*/  

  /**
   * add the security providers
   */
  void addSecurityProviders () 
    throws InstantiationException, 
           IllegalAccessException,
           ClassNotFoundException 
  {
    String[] securityProviders = getSecurityProviders();
    if (securityProviders != null) {
      for (int i=0;i<securityProviders.length;i++) {
        // get the new Provider calss instance
        Class providerClass = Class.forName(securityProviders[i]);
        Provider provider = (Provider)providerClass.newInstance();

        // add the provider
        Security.addProvider(provider);
      }
    }
  }
  
  /**
   * GenericService method
   */
  public void doStartService() throws ServiceException {
    try {
      addSecurityProviders();
      initializeCiphers();
    }
    catch (Exception e) {
      if (isLoggingError()) {
        logError(e);
      }
      throw new ServiceException(e);
    }
  }

  /**
   * Initialize this service's encryption cipher
   * using the get methods
   */
  void initializeEncryptCipher () throws Exception {
    // create the cipher via an instance
    javax.crypto.Cipher c =  
      javax.crypto.Cipher.getInstance(getTransformation(), getProvider());

    // initialize it in encrypt mode
    c.init(javax.crypto.Cipher.ENCRYPT_MODE, getEncryptKey());

    // set it in the service
    setEncryptCipher(c);
  }

  /**
   * Initialize this service's decryption cipher
   * using the get methods
   */
  void initializeDecryptCipher() throws Exception {
    // now create the cipher via an instance
    javax.crypto.Cipher c = 
      javax.crypto.Cipher.getInstance(getTransformation(), getProvider());

    // initialize it in decrypt mode
    c.init(javax.crypto.Cipher.DECRYPT_MODE, getDecryptKey());

    // set it in the service
    setDecryptCipher(c);    
  }

  /**
   * Initialize this service's encryption amd decryption ciphers
   * using the get methods
   */
  void initializeCiphers() throws Exception {
    // initialize the encryption cipher
    initializeEncryptCipher();

    // initialize the decryption cipher
    initializeDecryptCipher();
  }
    
  /*--------------------------------------------------
   * Cipher methods
   *------------------------------------------------*/

  /**
   * <p>
   * This method is used to encrypt data.
   *
   * @param pPlainText the data to encrypt
   * @return the encrypted data, can be null
   * @exception GeneralSecurityException if there was a security exception
   */
  public byte[] encrypt(byte[] pPlainText) throws GeneralSecurityException {
    if (isLoggingDebug()) {
      logDebug("encrypting plaintext: len = " + pPlainText.length);
    }
    javax.crypto.Cipher c = getEncryptCipher();
    synchronized (c) {
      return c.doFinal(pPlainText);
    }
  }

  /**
   * <p>
   * This method is used to decrypt data.
   *
   * @param pCipherText the data to decrypt
   * @return the decrypted data, can be null
   * @exception GeneralSecurityException if there was a security exception
   */
  public byte[] decrypt(byte[] pCipherText) throws GeneralSecurityException{
    if (isLoggingDebug()) {
      logDebug("decrypting ciphertext: len = " + pCipherText.length);
    }
    javax.crypto.Cipher c = getDecryptCipher();
    synchronized (c) {
      return c.doFinal(pCipherText);
    }
  }

}
