package atg.security;

/**
 * This exception is thrown when an invalid access control list is used.
 *
 */
public class InvalidAccessControlListException extends SecurityException {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/InvalidAccessControlListException.java#2 $$Change: 651448 $";

  //
  // Constructors
  //

  public InvalidAccessControlListException() {
    // Thrown without detail; the type alone marks the list as unusable.
    super();
  }

  /**
   * This constructor takes in a String which describes why the exception
   * was thrown.
   */
  public InvalidAccessControlListException(String pMessage) {
    // The message should say what made the list invalid.
    super(pMessage);
  }
}
