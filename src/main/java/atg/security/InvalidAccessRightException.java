package atg.security;

/**
 * This exception is thrown when an invalid access privilege is specified.
 *
 */
public class InvalidAccessRightException extends SecurityException {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/InvalidAccessRightException.java#2 $$Change: 651448 $";

  //
  // Constructors
  //

  public InvalidAccessRightException() {
    // Thrown without detail; the type alone marks the right as invalid.
    super();
  }

  /**
   * This constructor takes in a String which describes why the exception
   * was thrown.
   */
  public InvalidAccessRightException(String pMessage) {
    // The message should name the right that was refused.
    super(pMessage);
  }

}
