package atg.servlet.sessiontracking;

import atg.nucleus.GenericService;

import java.security.SecureRandom;

/**
 * A simple UniqueIdGenerator that generates an id using the
 * nextBytes method of SecureRandom.
 *
 */
public class SecureRandomIdGenerator extends GenericService implements UniqueIdGenerator {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SecureRandomIdGenerator.java#2 $$Change: 651448 $";

  SecureRandom mSecureRandom;

  //----------------------------------------
  // Property: SecureRandom
  //----------------------------------------
  /**
   * Sets property SecureRandom
   */
  public void setSecureRandom(SecureRandom pSecureRandom) {
    mSecureRandom = pSecureRandom;
  }

  /**
   * Returns property SecureRandom
   */
  public SecureRandom getSecureRandom() {
    return mSecureRandom;
  }  

  /**
   * @return a session id in the form of an array of 8 random bytes.
   */
  public byte[] generateId() {
    // Eight bytes give 64 random bits per id. mSecureRandom must be set before the first call; a
    // null generator makes this throw NullPointerException.
    byte[] result = new byte[8];
    mSecureRandom.nextBytes(result);
    return result;
  }

}
