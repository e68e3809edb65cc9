package atg.security.sso;

import atg.nucleus.DynamoEnv;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.naming.ComponentName;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import atg.security.UserAuthority;
import atg.servlet.ServletUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Hashtable;

/**
 * Basic implementation of the PassportAuthority & PassportAuthenticator to 
 * use as a Nucleus Component.
 */

public class PassportAuthorityService extends GenericService
  implements PassportAuthority, PassportAuthenticator
{
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/sso/PassportAuthorityService.java#2 $$Change: 651448 $";

  //-------------------------------------
  // property: keyStoreType
  String mKeyStoreType = KeyStore.getDefaultType();
  /**  Set type of keystore for signing algorithm. */
  public void setKeyStoreType(String pKeyStoreType)
  {
    mKeyStoreType = pKeyStoreType;
  }
  /** Returns type of keystore for signing algorithm. */
  public String getKeyStoreType()
  {
    return mKeyStoreType;
  }

  //-------------------------------------
  // property: keyStoreProvider
  String mKeyStoreProvider = null;
  /**  Set provider type of keystore for signing algorithm. */
  public void setKeyStoreProvider(String pKeyStoreProvider)
  {
    mKeyStoreProvider = pKeyStoreProvider;
  }
  /** Returns provider type of keystore for signing algorithm. */
  public String getKeyStoreProvider()
  {
    return mKeyStoreProvider;
  }
  
  //-------------------------------------
  // property: keyStorePassword
  String mKeyStorePassword = null;
  /**  Set password for keystore for signing algorithm. */
  public void setKeyStorePassword(String pKeyStorePassword)
  {
    mKeyStorePassword = pKeyStorePassword;
  }
  /** Returns password for keystore for signing algorithm. */
  public String getKeyStorePassword()
  {
    return mKeyStorePassword;
  }
  
  //-------------------------------------
  // property: keyStoreFileName
  String mKeyStoreFileName = null;
  /**  Set filename for keystore for signing algorithm. */
  public void setKeyStoreFileName(String pKeyStoreFileName)
  {
    // pKeyStoreFileName must not be null. The brace test needs a closing brace after the first
    // character.
    if((pKeyStoreFileName).startsWith("{") && (pKeyStoreFileName.indexOf("}") > 0))
    {
      // a leading {name} is replaced by the value of that environment property
      String systemVar = pKeyStoreFileName.substring(1, pKeyStoreFileName.indexOf("}"));
      // For example, "{HOME}/keys/store" takes the value of the HOME environment property and
      // appends "/keys/store".
      String fileName = pKeyStoreFileName.substring(pKeyStoreFileName.indexOf("}")+1); 
      String filePath = DynamoEnv.getProperty(systemVar); 
      filePath = filePath + fileName;  
      if(isLoggingDebug())
        logDebug("Setting path to passport keystore file as " + filePath);      
      mKeyStoreFileName = filePath ;      
    }else
    {
      mKeyStoreFileName = pKeyStoreFileName;
    }
    
  }
  /** Returns filename for keystore for signing algorithm. */
  public String getKeyStoreFileName()
  {
    return mKeyStoreFileName;
  }

  //-------------------------------------
  // property: signatureAlgorithm
  String mSignatureAlgorithm;
  /**  Set algorithm to use for generating signature. */
  public void setSignatureAlgorithm(String pSignatureAlgorithm)
  {
    mSignatureAlgorithm = pSignatureAlgorithm;
  }
  /** Returns algorithm to use for generating signature. */
  public String getSignatureAlgorithm()
  {
    return mSignatureAlgorithm;
  }

  //-------------------------------------
  // property: signatureProvider
  String mSignatureProvider = null;
  /**  Set algorithm provider to use for generating signature. */
  public void setSignatureProvider(String pSignatureProvider)
  {
    mSignatureProvider = pSignatureProvider;
  }
  /** Returns algorithm provider to use for generating signature. */
  public String getSignatureProvider()
  {
    return mSignatureProvider;
  }

  //-------------------------------------
  // property: certificateAlias
  String mCertificateAlias;
  /**  Set alias to use for certificate data. */
  public void setCertificateAlias(String pCertificateAlias)
  {
    mCertificateAlias = pCertificateAlias;
  }
  /** Returns alias to use for certificate data. */
  public String getCertificateAlias()
  {
    return mCertificateAlias;
  }

  //-------------------------------------
  // property: privateKeyAlias
  String mPrivateKeyAlias;
  /**  Set alias to use for private key data. */
  public void setPrivateKeyAlias(String pPrivateKeyAlias)
  {
    mPrivateKeyAlias = pPrivateKeyAlias;
  }
  /** Returns alias to use for private key data. */
  public String getPrivateKeyAlias()
  {
    return mPrivateKeyAlias;
  }

  //-------------------------------------
  // property: privateKeyPassword
  String mPrivateKeyPassword;
  /**  Set password used for locking private key. */
  public void setPrivateKeyPassword(String pPrivateKeyPassword)
  {
    mPrivateKeyPassword = pPrivateKeyPassword;
  }
  /** Returns password used for locking private key. */
  public String getPrivateKeyPassword()
  {
    return mPrivateKeyPassword;
  }

  //-------------------------------------
  
  private KeyStore mKeyStore;
  /**
   * These fields are set only by doStartService. They stay null until the service has started
   * successfully.
   */
  private Certificate mCertificate;
  private PrivateKey mPrivateKey;
  private Signature mSignature;
  
  /**
   * Returns the certificate associated with this service instance. This
   * certificate is obtained from a keystore and the Service must be enabled
   * for the certificate to have a value.
   */
  public Certificate getCertificate()
  {
    return mCertificate;
  }
  
  /**
   * Returns the signature instance associated with this service instance. This
   * signature is obtained from the mechanism given, ie, algorithm & provider,
   * and the Service must be enabled for the signature to have a value.
   */
  public Signature getSignature()
  {
    return mSignature;
  }

  //-------------------------------------
  // property: userAuthority
  UserAuthority mUserAuthority;
  /**  Set User Authority to verify user login name at the Principal.*/
  public void setUserAuthority(UserAuthority pUserAuthority)
  {
    mUserAuthority = pUserAuthority;
  }
  /** Returns User Authority to verify user login name at the Principal.*/
  public UserAuthority getUserAuthority()
  {
    return mUserAuthority;
  }

  //-------------------------------------
  // property: Session Passport
  ComponentName mPassportComponentName = null;
  String mPassportPath;
  /**  Set Session Passport component to use for generating passport. */
  public void setPassportPath(String pPassportPath)
  {
    mPassportPath = pPassportPath;

    // The component name is resolved once here, so issuePassport need not parse the path on every
    // call.
    if(mPassportPath != null)
      mPassportComponentName = ComponentName.getComponentName(mPassportPath);
    else
      mPassportComponentName = null;
  }
  /** Returns Session Passport component to use for generating passport. */
  public String getPassportPath()
  {
    return mPassportPath;
  }

  //-------------------------------------
  /**
   * Loads the keystore and sets up the private key, certificate and signature
   * used for generation and verification of passport signatures.
   * @exception ServiceException if the keystore, key, certificate or signature
   *            cannot be initialized
   */
  public void doStartService()
       throws ServiceException
  {
    if(isLoggingInfo())
      logInfo("Starting passport authority service");

    try
    {
      String keyStoreType = getKeyStoreType();
      String keyStoreProvider = getKeyStoreProvider();
      
      if (isLoggingDebug())
        logDebug("creating keystore: type=" + keyStoreType + 
                    " provider=" + keyStoreProvider);

      // A null provider means the platform default provider for the keystore type.
      if (keyStoreProvider == null)
        mKeyStore = KeyStore.getInstance(keyStoreType);
      else
        mKeyStore = KeyStore.getInstance(keyStoreType, keyStoreProvider);

      // A null password is passed to KeyStore.load as null, not as an empty array.
      char [] keyStorePassword = getKeyStorePassword() == null ? null : 
        getKeyStorePassword().toCharArray();
      
      String fileName = getKeyStoreFileName();
      InputStream is = new FileInputStream(fileName);
      
      if (isLoggingDebug())
        logDebug("loading keystore: filename = " + fileName);

      try
      {
        mKeyStore.load (is, keyStorePassword);
      }
      finally
      {
        is.close();
      }

      String privateKeyAlias = getPrivateKeyAlias();
      char [] privateKeyPassword = getPrivateKeyPassword() == null ? null :
        getPrivateKeyPassword().toCharArray();
        
      if (isLoggingDebug())
        logDebug("initializing private key: alias=" + privateKeyAlias);


      // Cast to PrivateKey. The alias must name a private key entry, and a wrong entry type fails
      // the start with a ServiceException.
      mPrivateKey = (PrivateKey) mKeyStore.getKey(privateKeyAlias,
                                                  privateKeyPassword);

      String certificateAlias = getCertificateAlias();
      if (isLoggingDebug())
        logDebug("initializing certificate: alias=" + certificateAlias);


      // The certificate's public key is what verifyAuthenticity checks signatures against. It
      // should pair with the private key above.
      mCertificate = mKeyStore.getCertificate(certificateAlias);

      String signatureAlgorithm = getSignatureAlgorithm();
      String signatureProvider = getSignatureProvider();
      
      if (isLoggingDebug())
        logDebug("creating signature: algorithm=" + signatureAlgorithm + 
                 " provider=" + signatureProvider);

      // If the named provider is not installed, the algorithm falls back to the default provider
      // rather than failing the start.
      if (signatureProvider == null)
        mSignature = Signature.getInstance(signatureAlgorithm);
      else
      {
        try
        {
          mSignature = Signature.getInstance(signatureAlgorithm, signatureProvider);
        }
        // Unfortunately Signature.getInstance() throws a NoSuchProvider exception
        // rather than a Service Exception.  Sigh...
        catch (NoSuchProviderException nspe)
        {
          // use a default
          mSignature = Signature.getInstance(signatureAlgorithm);
        }
      }
    }
    catch(Exception e)
    {
      if(isLoggingError())
        logError(e);
      // Every setup failure is logged and rethrown as a ServiceException, so the service does not
      // start half configured.
      throw new ServiceException(e);
    }
  }

  //-------------------------------------
  /**
   * Logs that the passport authority service is stopping.
   */
  public void doStopService()
       throws ServiceException
  {
    if(isLoggingInfo())
      logInfo("Stopping passport authority service");
  }

  //-------------------------------------

  /**
   * Issues a Passport for the primary persona of the current thread user,
   * or returns null if there is no current user.
   */
  public Passport issuePassport()
  {
    // No current user means no passport. The result is null, not an exception.
    User currentUser = ThreadSecurityManager.currentUser();
    Principal principal;
    Passport passport = null;
    if(currentUser != null)
    {
      principal = currentUser.getPrimaryPersona(getUserAuthority());
      passport = issuePassport(principal);
    }
    return passport;
  }

  //-------------------------------------

  /**
   * Fills in the session Passport for the given principal, signs it and returns
   * it to the caller.  Returns null if the principal is null or signing fails.
   *
   * @param principal the Principal for user
   */
  private Passport issuePassport(Principal principal)
  {
      if(isLoggingDebug())
        logDebug("issuePassport: principal=" + principal);
      if(principal == null)
      {
        return null;
      }
      // resolve the session passport from the current request
      PassportImpl sessionPassport = 
        (PassportImpl) ServletUtil.getCurrentRequest().resolveName(mPassportComponentName);
      if(sessionPassport == null)
      {
        // this should not happen except in case of failure
        if(isLoggingError())
          logError("no session Passport found at " + mPassportPath);
        // The fallback object is signed and returned, but it is not the one held by the request
        // scope.
        sessionPassport = new PassportImpl();
      }
      sessionPassport.setPrincipal(principal);
      long passportExpirationMillis = sessionPassport.getPassportInvalidationTime();
      long currentTimeMillis = System.currentTimeMillis();
      Date creationDate = new Date(currentTimeMillis);
      // For example, a current time of 1,000,000 ms and an invalidation time of 3,600,000 ms give
      // an expiration at 4,600,000 ms.
      Date expirationDate = new Date(currentTimeMillis + passportExpirationMillis);
      sessionPassport.setCreationDate(creationDate);
      sessionPassport.setExpirationDate(expirationDate);
      // The list names itself, so the set of signed names is covered by the signature too.
      // Removing any name from it changes what verification checks.
      String [] signedPropertyNames = { 
                                          PassportConstants.PRINCIPAL_PROPERTYNAME,
                                          PassportConstants.CREATIONDATE_PROPERTYNAME,
                                          PassportConstants.EXPIRATIONDATE_PROPERTYNAME,
                                          PassportConstants.SIGNEDPROPERTYNAMES_PROPERTYNAME
                                      };
      sessionPassport.setSignedPropertyNames(signedPropertyNames);

      try
      {
        // Holding the lock on the shared Signature instance means only one passport is signed at a
        // time by this service. The service must be started first, because mSignature is null
        // until then.
        synchronized(mSignature)
        {
          if(isLoggingDebug())
            logDebug("initializing signature for signing");
          
          byte[] signedbytes = SignatureUtils.generateSignature(sessionPassport.getHashtable(), 
                                                                signedPropertyNames,
                                                                mPrivateKey,
                                                                getSignatureAlgorithm(),
                                                                getSignatureProvider());
          sessionPassport.setSignature(signedbytes);
          // Marked initialized only after the signature is stored. If signing fails, the flag
          // stays as it was and null is returned.
          sessionPassport.setInitialized(true);
        }
        
        return sessionPassport;
      }
      catch(SignatureException se)
      {
        if(isLoggingError())
          logError(se);
        return null;
      }
      catch(InvalidKeyException ike)
      {
        if(isLoggingError())
          logError(ike);
        return null;
      }
      catch(NoSuchPropertyException nspe)
      {
        if(isLoggingError())
          logError(nspe);
        return null;
      }
      catch(NoSuchProviderException nsprdre)
      {
        if(isLoggingError())
          logError(nsprdre);
        return null;
       }
      catch(NoSuchAlgorithmException nsae)
      {
        if(isLoggingError())
          logError(nsae);
        return null;
      }
  }

  //-------------------------------------

  /**
   * Verifies the authenticity of the passport data by checking the signature
   * of the passport against the signature algorithm and public key.
   */
  public boolean verifyAuthenticity(Passport passport)
  {
    // Only PassportImpl carries the hashtable that validation needs. Any other Passport gives
    // false.
    if(passport instanceof PassportImpl)
      return verifyAuthenticity((PassportImpl) passport);
    return false;
  }

  //-------------------------------------
  /**
   * Verifies the authenticity of the passport data by checking the signature
   * of the passport against the signature algorithm and public key.
   */
  public boolean verifyAuthenticity(PassportImpl passport)
  {
    Hashtable passportHashTable = passport.getHashtable();
    
    // The names to check are taken from the passport's own table. The signature is what ties them
    // to what was issued.
    String[] signedProps = CookieUtils.extractSignedPropertyNamesArrayFromHashtable(passportHashTable);

    try
    {
      // The certificate is null until the service has started.
      return SignatureUtils.validateHashtable( passportHashTable, 
                                               signedProps, 
                                               PassportConstants.SIGNATURE_PROPERTYNAME, 
                                               getCertificate().getPublicKey(), 
                                               getSignatureAlgorithm(),
                                               getSignatureProvider());
    }
    catch(InvalidKeyException e)
    {
      if(isLoggingError())
        logError(e);
    }
    catch(NoSuchAlgorithmException e)
    {
      if(isLoggingError())
        logError(e);
    }
    catch(NoSuchProviderException e)
    {
      if(isLoggingError())
        logError(e);
    }
    catch(SignatureException e)
    {
      if(isLoggingError())
        logError(e);
    }
    catch(NoSuchPropertyException e)
    {
      if(isLoggingError())
        logError(e);
    }
    // Any signing or lookup failure counts as unverified, never as an exception to the caller.
    return false;
  }
}
