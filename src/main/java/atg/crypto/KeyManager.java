package atg.crypto;

import java.security.Key;

/**
 * KeyManager is a semi-generic keyed data storage service.
 * KeyManager's are used by java.security.KeyStores
 * and other components that need to store/access keyed data.
 * 
 *
 * The abstraction defines the method for getting and setting
 * generic key objects.
 *
 * This is a bare-bones start.  The idea is that we may
 * find the need to flesh out other methods over time.
 * For example a KeyManager could provide a method to
 * list all the keys that it is managing.
 *
 */
public interface KeyManager {
  static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/crypto/KeyManager.java#2 $$Change: 651448 $";     
    
  /**
   * <p>
   * Return the key for the specified alias.
   *
   * @param alias <code>String</code> identifying the desired key
   * @param password the password used to access the key
   * @return returned key <code>Key</code>
   * @exception KeyManagerException if there is a security error
   */  
  public Key getKey(String alias, char[] password) 
    throws KeyManagerException;

  /**
   * <p>
   * Set the key entry for the specified alias.
   *
   * @param alias <code>String</code> identifying the desired key
   * @param key the key to store
   * @param password the password used to protect the key
   * @exception KeyManagerException if there is a security error
   */  
  public void setKey(String alias, Key key, char[] password) 
    throws KeyManagerException;

}
