package atg.security;

/**
 * This interface is used by components that want to find out any
 * salt values that should be used in the encryption of a password.
 *
 */

public interface SaltFetcher {
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SaltFetcher.java#2 $$Change: 651448 $";

  /**
   * Given a persona name, fetch the salt value to use when encrypting the password
   */
  public byte[] getSalt(String pPersonaName);

}
