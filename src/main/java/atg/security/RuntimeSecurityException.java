package atg.security;

/**
 * This wraps a SecurityException in a runtime exception
 **/

public class RuntimeSecurityException extends RuntimeException {

  /** The version of this class file **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/RuntimeSecurityException.java#2 $$Change: 651448 $";

  public RuntimeSecurityException(SecurityException e) {
    mSecurityException = e;
  }

  private SecurityException mSecurityException;

  public SecurityException getSecurityException() {
    return mSecurityException;
  }
}
