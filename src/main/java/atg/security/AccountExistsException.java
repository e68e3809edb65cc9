package atg.security;

/**
 * This is an exception thrown by {@link AccountManager#createAccount} when
 * an Account already exists.
 **/
public class AccountExistsException extends SecurityException {

  /**  CLASS_VERSION **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/AccountExistsException.java#2 $$Change: 651448 $";

  /** Construct the exception **/
  public AccountExistsException (String accountName) {
    // The account name becomes the exception message.
    super (accountName);
  }
}
