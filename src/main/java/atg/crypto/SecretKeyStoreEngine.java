package atg.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * SecretKeyStoreEngine.java
 *
 * JCE CertKeyStore SPI
 * KeyStore implementation for secret keys (non-generic)
 *
 * This is similar to a simple hash table of 
 * serializable SecretKeyStoreKey objects.
 * <p>
 * The SecretKeyStore itself is stored as a serialized object stream
 * 1) this contains the serialized SecretKeyStoreKey map
 * 2) the password
 *
 */
public class SecretKeyStoreEngine extends KeyStoreSpi {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/crypto/SecretKeyStoreEngine.java#2 $$Change: 651448 $";     

  /**
   * constructor
   */
  public SecretKeyStoreEngine () {
  }

  //-------------------------------------
  // property: secretKeyMap
  Map mSecretKeyMap = new HashMap();

  /**
   * set this key store's key map
   */
  void setSecretKeyMap(Map pSecretKeyMap) {
    mSecretKeyMap = pSecretKeyMap;
  }

  /**
   * get this key store's key map
   */
  Map getSecretKeyMap() {
    return mSecretKeyMap;
  }

  /**
   * Returns the creation date of the entry identified by the given 
   * alias, or null if the alias does not exist.
   *
   * @param alias the alias name
   * @return the creation date of this entry, or null if none
   */
  public Date engineGetCreationDate(String alias) {
    SecretKeyStoreKey keyStoreKey = 
      (SecretKeyStoreKey)(getSecretKeyMap().get(alias));
    if (keyStoreKey != null)
      return keyStoreKey.getCreationDate();
    else
      return null;
  }

  /**
   * Returns true if the alias exists; all entries are key entries.
   */
  public boolean engineIsKeyEntry(String alias) {
    return getSecretKeyMap().containsKey(alias);
  }

  /**
   * Returns the key associated with the given alias.
   * The password is not used.
   *
   * @param alias the alias name
   * @param password the password for recovering the key
   *
   * @return the requested key, or null if the given alias does not 
   * exist or does not identify a key-related entry.
   *
   * @exception NoSuchAlgorithmException if the algorithm for 
   * recovering the key cannot be found
   */
  public Key engineGetKey(String alias, char[] password) 
       throws NoSuchAlgorithmException 
  {
    // get the key store 
    SecretKeyStoreKey keyStoreKey = 
      (SecretKeyStoreKey)(getSecretKeyMap().get(alias));
    if (keyStoreKey != null)
      return keyStoreKey.getKey();
    else
      return null;
  }

  /**
   * Assigns the given key to the given alias.
   * The password and certificate chain are not used.
   *
   * @param alias the alias name
   * @param key the key to be associated with the alias
   * @param password the password to protect the key
   * @param chain the certificate chain for the corresponding public key 
   *              (only required if the given key is of type 
   *              java.security.PrivateKey).
   *
   * @exception KeyStoreException if this operation fails.
   */
  public void engineSetKeyEntry(String alias, Key key, 
                                char[] password,
                                Certificate[] chain) 
       throws KeyStoreException 
  {
    
    // create and set the secret key store key entry
    getSecretKeyMap().put(alias, new SecretKeyStoreKey(key));
  
  }
  
  /**
   * Assigning an already protected key is not supported;
   * this always throws a KeyStoreException.
   *
   * @param alias the alias name
   * @param key the key (in protected format) to be associated with the alias
   * @param chain the certificate chain for the corresponding public 
   *              key (only useful if the protected key is of type 
   *              java.security.PrivateKey).
   *
   * @exception KeyStoreException always
   */
  public void engineSetKeyEntry(String alias, byte[] key,
                                Certificate[] chain) 
    throws KeyStoreException 
  {
    // not implemented
    throw new KeyStoreException();
  }

  /**
   * Deletes the entry identified by the given alias from this keystore.
   *
   * @param alias the alias name
   *
   * @exception KeyStoreException if the entry cannot be removed.
   */
  public void engineDeleteEntry(String alias)
    throws KeyStoreException 
  {
    getSecretKeyMap().remove(alias);
  }

  /**
   * Checks if the given alias exists in this keystore
   *
   * @param alias the alias name
   *
   * @return true if the alias exists, false otherwise
   */
  public boolean engineContainsAlias(String alias) {
    return (getSecretKeyMap().containsKey(alias));
  }

  /**
   * Lists all the alias names of this keystore.
   *
   * @return enumeration of the alias names
   */
  public Enumeration engineAliases() {
    return Collections.enumeration(getSecretKeyMap().keySet());
  }

  /**
   * Retrieves the number of entries in this keystore.
   *
   * @return the number of entries in this keystore
   */
  public int engineSize() {
    return getSecretKeyMap().size();
  }

  /**
   * This method doesn't apply for SecretKeyStoreEngines.
   */
  public boolean engineIsCertificateEntry(String alias) {
    return false;
  }
   
  /**
   * This method doesn't apply for SecretKeyStoreEngines.
   */
  public void engineSetCertificateEntry(String alias, Certificate cert)
    throws KeyStoreException 
  {
  }

  /**
   * This method doesn't apply for SecretKeyStoreEngines.
   */
  public Certificate engineGetCertificate(String alias) {
    return null;
  }

  /**
   * This method doesn't apply for SecretKeyStoreEngines.
   */
  public String engineGetCertificateAlias(Certificate cert) {
    return null;
  }

  /**
   * This method doesn't apply for SecretKeyStoreEngines.
   */
  public Certificate[] engineGetCertificateChain(String alias) {
    return null;
  }

  /**
   * Integrety Check: true if both passwords are null or both are equal
   */
  boolean integretyCheck (String pPassword1, String pPassword2) {
    boolean ret = false;
    if (pPassword1 == null && pPassword2 == null)
      ret = true;        
    if (pPassword1 != null && pPassword2 != null &&
        pPassword1.equals(pPassword2))
      ret = true;
    return ret;
  }

  /**
   * Loads this KeyStore from the given input stream.
   *
   * @param stream the input stream from which the keystore is loaded, or 
   *               null if the keystore does not need to be loaded from data
   * @param password the (optional) password used to check the integrity 
   *                 of the keystore.
   *
   * @exception IOException if there is an I/O or format problem with the 
   *                        keystore data
   * @exception NoSuchAlgorithmException if the algorithm used to check 
   *                        the integrity of the keystore cannot be found
   * @exception CertificateException if any of the certificates in the 
   *                                 keystore could not be loaded
   */
  public void engineLoad(InputStream stream, char[] password) 
       throws IOException, 
              NoSuchAlgorithmException, 
              CertificateException 
  {
    String password2 = null;
    if (stream == null) 
      return;
    try {
      // get the input stream 
      ObjectInputStream p = new ObjectInputStream(stream);
      // read secret key map
      setSecretKeyMap((Map)(p.readObject()));
      // read in the password
      password2 = (String)(p.readObject());
      String given = (password == null) ? null : new String(password);
      if (!integretyCheck(given, password2))
        throw new IOException("secretKeyStore was tampered with, or password was incorrect");
    } catch (ClassNotFoundException cnfe) {
      // should never happen
      throw new IOException(cnfe.toString());
    }
  }

  /**
   * Stores this keystore to the given output stream together with
   * the given password.
   *
   * @param stream the output stream to which this keystore is written.
   * @param password the password to generate the keystore integrity check
   *
   * @exception IOException if there was an I/O problem with data
   * @exception NoSuchAlgorithmException if the appropriate data 
   *            integrity algorithm could not be found
   * @exception CertificateException if any of the certificates in the 
   *            keystore could not be stored
   */
  public void engineStore(OutputStream stream, char[] password) 
       throws IOException, 
              NoSuchAlgorithmException, 
              CertificateException 
  {
    // get the output stream 
    ObjectOutputStream p = new ObjectOutputStream(stream);
    // write secret key map
    p.writeObject(getSecretKeyMap());
    // write the password
    p.writeObject((password == null) ? null : new String(password));
  }
}
