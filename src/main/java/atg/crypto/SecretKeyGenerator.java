package atg.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * This class is used to generate Secrety keys.
 * This class generates a secretKey. 
 * The properties allow you to set the key size, algorithm, provider name
 * 
 *
 */
public class SecretKeyGenerator {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/crypto/SecretKeyGenerator.java#2 $$Change: 651448 $";     
  
  /**
   * Defaults for key generation
   */
  public static int DEFAULT_KEYSIZE = 56;
  public static String DEFAULT_KEYALGORITHM = "DES";
  public static String DEFAULT_PROVIDER = "SunJCE";
    
  //-------------------------------------
  // property: keyGenerator
  KeyGenerator mKeyGenerator = null;

  //-------------------------------------
  // property: KeySize
  /**
   * This is the generated key size
   */
  int mKeySize = DEFAULT_KEYSIZE;

  /**
   * Set this to the key size e.g. 56
   */
  public void setKeySize (int pKeySize) {
    mKeySize = pKeySize;
  }

  /**
   * Get the the key size
   */
  public int getKeySize () {
    return mKeySize;
  }

  //-------------------------------------
  // property: KeyAlgorithm
  /**
   * This is the key generation algorithm e.g. "DES" that is used
   */
  String mKeyAlgorithm = DEFAULT_KEYALGORITHM;

  /**
   * Set this to the key algorithm e.g. "DES"
   */
  public void setKeyAlgorithm (String pKeyAlgorithm) {
    mKeyAlgorithm = pKeyAlgorithm;
  }

  /**
   * Get the the key algorithm
   */
  public String getKeyAlgorithm () {
    return mKeyAlgorithm;
  }

  //-------------------------------------
  // property: Provider
  /**
   * This is the provider to be used
   */
  String mProvider = DEFAULT_PROVIDER;

  /**
   * Set this to the provider of choice
   */
  public void setProvider (String pProvider) {
    mProvider = pProvider;
  }

  /**
   * Get the the provider
   */
  public String getProvider () {
    return mProvider;
  }
  
  /**
   * Constructor
   */
  public SecretKeyGenerator() {
  }
  
  /**
   * Constructor
   */
  public SecretKeyGenerator(String pKeyAlgorithm) {
    // set given property values
    if (pKeyAlgorithm != null) {
      setKeyAlgorithm(pKeyAlgorithm);  
    }
  }

  /**
   * Constructor
   */
  public SecretKeyGenerator(String pKeyAlgorithm,
                            String pProvider)
  {
    // set given property values
    if (pKeyAlgorithm != null) {
      setKeyAlgorithm(pKeyAlgorithm);  
    }
    if (pProvider != null) {
      setProvider(pProvider);
    }
  }


  /**
   * Constructor
   */
  public SecretKeyGenerator(int pKeySize,
                            String pKeyAlgorithm,
                            String pProvider)
  {
    // set given property values
    if (pKeyAlgorithm != null) {
      setKeyAlgorithm(pKeyAlgorithm);  
    }
    if (pProvider != null) {
      setProvider(pProvider);
    }
    if (pKeySize > 0) {
      setKeySize(pKeySize);
    }
  }

  /**
   * create a new KeyGenerator instance using the key algorithm
   * invoked by keyAlgorithm
   */
  protected KeyGenerator getKeyGeneratorInstance()
    throws NoSuchAlgorithmException, 
           NoSuchProviderException,
           NoSuchPaddingException
  {
    // create the key generator via an instance
    return KeyGenerator.getInstance(getKeyAlgorithm(), getProvider());
  }

  /**
   * get a KeyGenerator instance using the key algorithm
   * invoked by keyAlgorithm
   */
  protected KeyGenerator getKeyGenerator()
    throws NoSuchAlgorithmException, 
           NoSuchProviderException,
           NoSuchPaddingException
  {
    if (mKeyGenerator == null) {
      mKeyGenerator = getKeyGeneratorInstance();
    }
    return mKeyGenerator;
  }
  
  /**
   * generate a secretKey
   */ 
  public SecretKey generateSecretKey() 
    throws NoSuchAlgorithmException, 
           NoSuchProviderException,
           NoSuchPaddingException
  {
    KeyGenerator keyGenerator = getKeyGenerator();
    keyGenerator.init(getKeySize());
    return keyGenerator.generateKey();
  }


  /**
   * generate a secretKey
   */ 
  public SecretKey generateSecretKey(int pKeySize) 
    throws NoSuchAlgorithmException, 
           NoSuchProviderException,
           NoSuchPaddingException
  {
    if (pKeySize > 0) {
      setKeySize(pKeySize);
    }
    return generateSecretKey();
  }
  
   
}
