package atg.security;

/**
 * This exception is thrown when an invalid resource is used to access the
 * security.
 *
 */
public class InvalidResourceException extends SecurityException {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/InvalidResourceException.java#2 $$Change: 651448 $";

  //
  // Constructors
  //

  public InvalidResourceException() {
    // IdentitySecurityPolicy.hasAccess throws this form for a null object or one that is not a
    // SecuredObject.
    super();
  }

  /**
   * This constructor takes in a String which describes why the exception
   * was thrown.
   */
  public InvalidResourceException(String pMessage) {
    // The message should identify the resource.
    super(pMessage);
  }
}
