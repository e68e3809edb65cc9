package atg.security;

/**
 * This exception is thrown when an invalid ACE occurs. This may happen
 * if an incorrect AccessControlEntry implementation is used in conjunction
 * with an incorrect AccessControlList and AccessControlPolicy implementation.
 * Certain configurations of access control entries are not allowed in the
 * basic ACL scheme. Specifically, denial entries precede approval entries.
 * Certain policies may not support explicit denial of entries. Thus, if a
 * denial access control entry is placed in a secured object's access control
 * list, but the secured object's security policy does not support denials, an
 * access control entry exception is thrown.
 *
 */
public class InvalidAccessControlEntryException extends SecurityException {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/InvalidAccessControlEntryException.java#2 $$Change: 651448 $";

  //
  // Constructors
  //

  public InvalidAccessControlEntryException() {
    // Use this form when the exception type alone is enough to tell the caller that the entry was
    // rejected.
    super();
  }

  /**
   * This constructor takes in a String which describes why the exception
   * was thrown.
   */
  public InvalidAccessControlEntryException(String pMessage) {
    // The message should say which rule was broken, for example a denial entry placed after an
    // approval entry, or a denial given to a policy without denial support.
    super(pMessage);
  }
}
