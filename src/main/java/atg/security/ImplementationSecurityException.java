package atg.security;

/**
 * This exception is thrown when a SecurityException is caused by an implementation
 * specific exception. The caused by exception is stored and accessed via the
 * getThrowable method.
 *
 */
public class ImplementationSecurityException extends SecurityException {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/security/ImplementationSecurityException.java#2 $$Change: 651448 $";

  private Throwable mThrowable;

  //
  // Constructors
  //

  public ImplementationSecurityException(Throwable pThrowable) {
    // This form carries no message of its own; the wrapped cause is reachable only through
    // getThrowable.
    super();
    mThrowable = pThrowable;
  }

  public ImplementationSecurityException(String pMessage, Throwable pThrowable) {
    super(pMessage);
    mThrowable = pThrowable;
  }

  //
  // Instance Methods
  //

  /**
   * Get the caused by exception.
   */
  public Throwable getThrowable() {
    return mThrowable;
  }

  @Override
  public String toString() {
    // The wrapped cause's text follows the usual text after ": ", e.g. "...: java.io.IOException:
    // disk full".
    return super.toString() + ": " + mThrowable.toString();
  }

}
