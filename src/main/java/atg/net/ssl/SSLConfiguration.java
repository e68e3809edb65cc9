package atg.net.ssl;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;

import java.io.File;
import java.security.SecureRandom;
import java.util.ResourceBundle;

/**
 * Holds the JSSE protocol, key store and trust store settings. Starting only checks that the
 * required properties are present: it opens no files and checks no passwords.
 */
public class SSLConfiguration extends GenericService {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/net/ssl/SSLConfiguration.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constants
  //-------------------------------------
  // resource bundle info
  final static String MY_RESOURCE_NAME = "atg.net.ssl.SSLConfigurationResources";
  // error messages
  private static ResourceBundle sResourceBundle = null;
  
  //-------------------------------------
  // Private members
  //-------------------------------------
  // secure socket info
  private String mSecureSocketProtocol;
  /**
   * The provider properties are optional, and doStartService never checks them.
   */
  private String mSecureSocketProvider;
  
  // key manager info
  private String mKeyManagerAlgorithm;
  private String mKeyManagerProvider;
  // key store info
  private File mKeyStore;
  private String mKeyStoreType;
  private String mKeyStorePassword;
  private String mKeyStoreProvider;
  
  // trust manager info
  private String mTrustManagerAlgorithm;
  private String mTrustManagerProvider;
  // trust store info
  private File mTrustStore;
  private String mTrustStoreType;
  private String mTrustStorePassword;
  private String mTrustStoreProvider;
  
  // secure random
  SecureRandom mSecureRandom;
  
  // internal status
  private boolean mConfigError;
  
  //-------------------------------------
  // Bean Accessor methods - trivial
  //-------------------------------------
  /**
   * The string to use when requesting a SecureSocket.
   */  
  public void setSecureSocketProtocol(String pSecureSocketProtocol) {
    mSecureSocketProtocol = pSecureSocketProtocol;
  }
  public String getSecureSocketProtocol() {
    return mSecureSocketProtocol;
  }
  
  /**
   * The JSSE supplier for this SecureSocket object.
   */
  public void setSecureSocketProvider(String pSecureSocketProvider) {
    mSecureSocketProvider = pSecureSocketProvider;
  }
  public String getSecureSocketProvider() {
    return mSecureSocketProvider;
  }
  
  /**
   * The string to use when requesting a KeyManager.
   */
  public void setKeyManagerAlgorithm(String pKeyManagerAlgorithm) {
    mKeyManagerAlgorithm = pKeyManagerAlgorithm;
  }
  public String getKeyManagerAlgorithm() {
    return mKeyManagerAlgorithm;
  }
  
  /**
   * The JSSE supplier for this KeyManager object.
   */
  public void setKeyManagerProvider(String pKeyManagerProvider) {
    mKeyManagerProvider = pKeyManagerProvider;
  }
  public String getKeyManagerProvider() {
    return mKeyManagerProvider;
  }
  
  /**
   * The file that holds the server's keystore of public keys and signed certificate,
   * plus the server's private key.
   */
  public void setKeyStore(File pKeyStore) {
    mKeyStore = pKeyStore;
  }
  public File getKeyStore() {
    return mKeyStore;
  }
  
  /**
   * The type of the keystore file.
   */
  public void setKeyStoreType(String pKeyStoreType) {
    mKeyStoreType = pKeyStoreType;
  }
  public String getKeyStoreType() {
    return mKeyStoreType;
  }
  
  /**
   * The password to access the private certificate stored in the keystore.
   */
  public void setKeyStorePassword(String pKeyStorePassword) {
    mKeyStorePassword = pKeyStorePassword;
  }
  public String getKeyStorePassword() {
    return mKeyStorePassword;
  }

  /**
   * The JSSE supplier for this KeyStore object, if one is used.
   */
  public void setKeyStoreProvider(String pKeyStoreProvider){
    mKeyStoreProvider = pKeyStoreProvider;
  }
  public String getKeyStoreProvider(){
    return mKeyStoreProvider;
  }

  
  /**
   * The string to use when requesting a TrustManager.
   */  
  public void setTrustManagerAlgorithm(String pTrustManagerAlgorithm) {
    mTrustManagerAlgorithm = pTrustManagerAlgorithm;
  }
  public String getTrustManagerAlgorithm() {
    return mTrustManagerAlgorithm;
  }
  
  /**
   * The JSSE supplier for this TrustManager object.
   */
  public void setTrustManagerProvider(String pTrustManagerProvider) {
    mTrustManagerProvider = pTrustManagerProvider;
  }
  public String getTrustManagerProvider() {
    return mTrustManagerProvider;
  }
  
  /**
   * The file that holds the set of trusted CAs that we validate certificates
   * received as part of the authentication handshake (client auth).
   */
  public void setTrustStore(File pTrustStore) {
    mTrustStore = pTrustStore;
  }
  public File getTrustStore() {
    return mTrustStore;
  }
  
  /**
   * The type of the truststore file.
   */
  public void setTrustStoreType(String pTrustStoreType) {
    mTrustStoreType = pTrustStoreType;
  }
  public String getTrustStoreType() {
    return mTrustStoreType;
  }

  /**
   * The password to access the truststore.
   */
  public void setTrustStorePassword(String pTrustStorePassword) {
    mTrustStorePassword = pTrustStorePassword;
  }
  public String getTrustStorePassword() {
    return mTrustStorePassword;
  }
  
  /**
   * The JSSE supplier for this TrustStore object, if one is used.
   */
  public void setTrustStoreProvider(String pTrustStoreProvider){
    mTrustStoreProvider = pTrustStoreProvider;
  }
  public String getTrustStoreProvider(){
    return mTrustStoreProvider;
  }
  
  
  //-------------------------------------
  /**
   * The SecureRandom configured for this SSL setup.
   */
  public void setSecureRandom(SecureRandom pSecureRandom) {
    mSecureRandom = pSecureRandom;
  }
  public SecureRandom getSecureRandom() {
    return mSecureRandom;
  }
  
  //-------------------------------------
  /**
   * If a configuration error occurs when this component starts,
   * then this flag is set.
   */
  public void setConfigError(boolean pConfigError) {
    mConfigError = pConfigError;
  }
  public boolean isConfigError() {
    return mConfigError;
  }
  
  
  //-------------------------------------
  // Method declarations
  //-------------------------------------
  /**
   * Constructor for SSLConfiguration.
   */
  public SSLConfiguration() {
    // set internal flag to success
    setConfigError(false);    
  }
  
  
  /**
   * Test if all required properties are not null.
   * There is a minimum set of properties that must be defined in order for SSL
   * to work; if one is missing, the error is logged and configError is set.
   */
  @Override
  public void doStartService() {
    // The checks run in order, and the first missing property throws. When several properties are
    // missing, only the first is reported on each start.
    try {
      if (getSecureSocketProtocol() == null) {
        throw new SSLConfigurationException(
                  ResourceUtils.getMsgResource("noSecureSocketProtocolSet", 
                  MY_RESOURCE_NAME, getResourceBundle(), null));
      }
      if (getKeyManagerAlgorithm() == null) {
        throw new SSLConfigurationException(
                  ResourceUtils.getMsgResource("noKeyManagerAlgorithmSet", 
                  MY_RESOURCE_NAME, getResourceBundle(), null));
      }
      // The key store needs its file, type and password all set. Any one of them null gives the
      // same keyStoreConfigError, which does not say which one is missing.
      if (getKeyStore() == null || getKeyStoreType() == null || getKeyStorePassword() == null) {
        throw new SSLConfigurationException(
                  ResourceUtils.getMsgResource("keyStoreConfigError", 
                  MY_RESOURCE_NAME, getResourceBundle(), null));
      }
      if (getTrustManagerAlgorithm() == null) {
        throw new SSLConfigurationException(
                  ResourceUtils.getMsgResource("noTrustManagerAlgorithmSet", 
                  MY_RESOURCE_NAME, getResourceBundle(), null));
      }
      // The trust store follows the same all-three rule and reports one shared
      // trustStoreConfigError.
      if (getTrustStore() == null || getTrustStoreType() == null || getTrustStorePassword() == null) {
        throw new SSLConfigurationException(
                  ResourceUtils.getMsgResource("trustStoreConfigError", 
                  MY_RESOURCE_NAME, getResourceBundle(), null));
      }
        
    }
    catch (SSLConfigurationException scex) {
      // Start does not fail here. The service keeps running with the flag set, so users of this
      // configuration must check isConfigError. Only the constructor and the setter clear the
      // flag, so a later successful start leaves it as it was.
      setConfigError(true);
      // With error logging off, the flag is the only trace of the failure.
      if (isLoggingError()) {
        logError(scex.toString());
      }
    }
      
  } // doStartService()
  //-------------------------------------
  /**
   * Get the ResourceBundle object at runtime.  The bundle is looked up
   * on first use, then shared by all instances of the class.
   */
  static ResourceBundle getResourceBundle() {
    // The lookup is not synchronized. Two threads may both load the bundle for the same name and
    // locale, and the later write wins.
    if (sResourceBundle == null) {
      sResourceBundle = ResourceBundle.getBundle(
                        MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
    }
    return sResourceBundle;
  } // getResourceBundle()
  
  
  
  
} // SSLConfiguration
