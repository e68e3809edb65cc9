package atg.crypto;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

/**
 * Concrete KeyManager implentation of KeyStore
 * Initialized with a specified keyStoreType e.g. "PKCS12"
 * and a specified keyStore filename and password
 *
 */
public class KeyStoreKeyManager extends GenericService 
  implements KeyManager 
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/crypto/KeyStoreKeyManager.java#2 $$Change: 651448 $";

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

  //-------------------------------------
  // property: KeyStore
  /**
   * This is initialized by createKeyStore()
   */
  KeyStore mKeyStore = null;

  /**
   * set the key store for this engine. this should only be set
   * using createKeyStore()
   */
  void setKeyStore(KeyStore pKeyStore) {
    mKeyStore = pKeyStore;
  }

  /**
   * get the key store for this engine
   */
  KeyStore getKeyStore() {
    return mKeyStore;
  }

  //-------------------------------------
  // property: storeType
  /**
   * This is the KeyStore type e.g. "PKCS12" 
   */
  String mStoreType = null;

  /**
   * Set this to the KeyStore type
   */
  public void setStoreType (String pStoreType) {
    mStoreType = pStoreType;
  }

  /**
   * Get the KeyStore type
   */
  public String getStoreType () {
    return mStoreType;
  }

  //-------------------------------------
  // property: provider
  /**
   * This denotes the JCE provider e.g. "SunJCE"
   */
  String mProvider = null;

  /**
   * Set this to the provider for the key store
   */
  public void setProvider (String pProvider) {
    mProvider = pProvider;
  }

  /**
   * Get the provider for the key store
   */
  public String getProvider () {
    return mProvider;
  }

  //-------------------------------------
  // property: password
  /**
   * This is the password for the key store
   */
  String mPassword = null;

  /**
   * Set this to the password for the key store
   */
  public void setPassword(String pPassword) {
    mPassword = pPassword;
  }

  /**
   * Get the password for the key store
   */
  public String getPassword() {
    return mPassword;
  }

  //-------------------------------------
  // property: file
  /**
   * This is the file where the keyStore is loaded from/stored to
   */
  File mFile = null;

  /**
   * Set this to the file for the key store
   */
  public void setFile(File pFile) {
    mFile = pFile;
  }

  /**
   * Get the file for the key store
   */
  public File getFile() {
    return mFile;
  }

  /**
   * return the key identified by this alias and password
   */
  public Key getKey(String alias, char[] password) 
    throws KeyManagerException
  {
    try {
      return getKeyStore().getKey(alias, password);
    } catch (KeyStoreException kse) {
      throw new KeyManagerException(kse);
    } catch (NoSuchAlgorithmException nsae) {
      throw new KeyManagerException(nsae);
    } catch (UnrecoverableKeyException urke) {
      throw new KeyManagerException(urke);
    }
  }

  /**
   * Set the key entry for the specified alias.
   */
  public void setKey(String alias, Key key, char[] password) 
    throws KeyManagerException
  {
    try {
      getKeyStore().setKeyEntry(alias, key, password, null);
    } catch (KeyStoreException kse) {
      throw new KeyManagerException(kse);
    }
  }
  
  /**
   * Create the key store.  This initializes mKeyStore
   */
  void createKeyStore()
    throws KeyStoreException,
           NoSuchProviderException
  {
    // get the store type e.g. "PKCS12"
    String storeType = getStoreType();

    // get the provider e.g. "SunJCE"
    String provider = getProvider();

    KeyStore keyStore = null;

    if (isLoggingDebug()) {
      logDebug("Creating keyStore" + 
               " storeType=" + storeType +
               " provider=" + provider);
    }

    // if provider not specified, just use getInstance(storeType)
    if (provider != null) {
      keyStore = KeyStore.getInstance(storeType, provider);
    }
    else {
      keyStore = KeyStore.getInstance(storeType);
    }

    // now set it
    setKeyStore(keyStore);
  }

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
   * initialize the keyStore
   */
  void initializeKeyStore() 
    throws KeyStoreException,
           NoSuchProviderException,
           IOException,
           NoSuchAlgorithmException,
           CertificateException,
           InstantiationException, 
           IllegalAccessException,
           ClassNotFoundException 

  {
    // add the providers
    addSecurityProviders();

    // create the key store
    createKeyStore();

    // load it
    loadKeyStore();
  }


  //
  //  ServiceSupport methods
  //
  /**
   * GenericService method
   */
  public void doStartService() throws ServiceException {
    try {
      initializeKeyStore();
    }
    catch (Exception e) {
      // log it if needed
      if (isLoggingError()) {
        logError("Error starting KeyStoreKeyManager", e);
      }
      throw new ServiceException(e);
    }
  }
  
  /**
   * load the key store
   */
  public void loadKeyStore()
    throws IOException,
           NoSuchAlgorithmException,
           CertificateException
  { 
    // get the file and password
    File f = getFile();
    FileInputStream fis = null;
     
    char[] keyStorePassword = null;
    if (getPassword() != null) {
      keyStorePassword = getPassword().toCharArray();
    }
    
    if (isLoggingDebug()) {
      logDebug("loading"
               + " fileName=" + f.getAbsolutePath());
    }

    //Be nice and check that the file actually exists
    if(f.exists()){
        try {
          fis = new FileInputStream(f);
          // try to load it
          getKeyStore().load(fis, keyStorePassword);
        }
        finally {
          if (fis != null) {
            fis.close();
          }
        }
    }else{
        if (isLoggingError()){
            logError("file " + f.getAbsolutePath() + " does not exist. using null input stream to load keystore.");
        }
        getKeyStore().load(null, keyStorePassword);

    }
   }
  

    /**
   * store the key store
   */
  public void storeKeyStore()
    throws KeyStoreException,
           IOException,
           NoSuchAlgorithmException,
           CertificateException
  { 
    // get the file and password
    File f = getFile();
    FileOutputStream fos = null;
    
    char[] keyStorePassword = null;
    if (getPassword() != null) {
      keyStorePassword = getPassword().toCharArray();
    }
    
    if (isLoggingDebug()) {
      logDebug("storing"
               + " fileName=" + f.getAbsolutePath());
    }
    // now try to store it
    try {
      fos = new FileOutputStream(f);      
      getKeyStore().store(fos, keyStorePassword);
    }
    finally {
      if (fos != null) {
        fos.close();
      }
    }
  }


}
