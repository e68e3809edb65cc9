package atg.crypto;

import java.io.Serializable;
import java.security.Key;
import java.util.Date;

/**
 *  private class for SecretKeyStore keyStore entries
 *
 */
class SecretKeyStoreKey implements Serializable {
  private static final long serialVersionUID = 2705503301110958086L;
  
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/crypto/SecretKeyStoreEngine.java#2 $$Change: 651448 $";     

  // property: key
  Key mKey;
  public void setKey(Key pKey) { mKey = pKey; }
  public Key getKey() { return mKey; }

  // property: CreationDate
  Date mCreationDate = new Date();
  void setCreationDate(Date pCreationDate) { mCreationDate = pCreationDate; }
  public Date getCreationDate() { return mCreationDate; }
  
  /** 
   * constructor using key
   */
  public SecretKeyStoreKey(Key pKey) {
    setKey(pKey);
  }
  
  /**
   * constructor using key and creation date
   */
  public SecretKeyStoreKey(Key pKey, Date pCreationDate) {
    setKey(pKey);
    setCreationDate(pCreationDate);
  }

}
