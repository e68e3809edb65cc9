package atg.security;

/**
 * This exception is thrown when an invalid Access Control Entry
 * attribute is used.
 *
 */
public class InvalidAttributeException extends SecurityException {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/InvalidAttributeException.java#2 $$Change: 651448 $";

  //
  // Constructors
  //

  /*
   * This constructor places the invalid ACE attribute name as the
   * message in the exception.
   */
  public InvalidAttributeException (String pAttributeName) {
    // The attribute name becomes the message, so LDAPRepositoryAccount passes the name of the
    // property that could not be read.
    super (pAttributeName);
  }

}
