package atg.security;

/**
 * This exception is thrown when no valid Persona can be found
 * for the user being checked against.
 *
 */
public class InvalidPersonaException extends SecurityException {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/InvalidPersonaException.java#2 $$Change: 651448 $";

  //
  // Constructors
  //

  public InvalidPersonaException() {
    // Thrown without detail when no usable Persona exists for the user.
    super();
  }

  /**
   * This constructor takes in a String which describes why the exception
   * was thrown.
   */
  public InvalidPersonaException(String pMessage) {
    // The message should say which persona lookup failed.
    super(pMessage);
  }

}
