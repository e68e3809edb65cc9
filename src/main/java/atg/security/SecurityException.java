package atg.security;

import atg.core.exception.ContainerException;

/**
 * Superclass for security exceptions.
 */
public class SecurityException extends ContainerException {

  /**
   * Every constructor forwards its arguments unchanged to ContainerException. Message and
   * nested-cause behaviour are those of the superclass.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SecurityException.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------------
  // constructors
  //-------------------------------------------------------------------------

  /**
   * Construct a SecurityException without a message.
   */
  public SecurityException() {
  }

  /**
   * Construct a SecurityException with a message.
   */
  public SecurityException(String message) {
    super(message);
  }

  /**
   * Construct a SecurityException with a nested exception.
   */
  public SecurityException(Throwable pThrowable) {
    super(pThrowable);
  }

  /**
   * Construct a SecurityException with a message and nested exception.
   */
  public SecurityException(String pMessage, Throwable pThrowable) {
    super(pMessage, pThrowable);
  }

}
