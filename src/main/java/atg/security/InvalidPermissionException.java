package atg.security;

/**
 * This exception is thrown when an invalid permission is specified.
 *
 */
public class InvalidPermissionException extends SecurityException {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/InvalidPermissionException.java#2 $$Change: 651448 $";

  //
  // Constructors
  //

  public InvalidPermissionException() {
    // Thrown without detail; the type alone marks the permission as invalid.
    super();
  }

  /**
   * This constructor takes in a String which describes why the exception
   * was thrown.
   */
  public InvalidPermissionException(String pMessage) {
    // The message should name the permission that was refused.
    super(pMessage);
  }

}
