package atg.nucleus;

/**
 * This exception is thrown when a problem occurs with a service
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ServiceException.java#2 $
 */
public class ServiceException extends Exception {
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ServiceException.java#2 $$Change: 651448 $";

  public ServiceException() {
  }

  public ServiceException(String pStr) {
    super(pStr);
  }

  /**
   * Creates an exception with associated root cause.
   */
  public ServiceException(String pMsg, Throwable pRootCause) {
    super(pMsg, pRootCause);
  }

  public ServiceException(Throwable pRootCause) {
    super(pRootCause);
  }

  /** Returns the root cause that generated this.
   */
  public Throwable getRootCause() {
    // Returns whatever Throwable holds as the cause. This is null for the no-argument and
    // message-only constructors.
    return getCause();
  }
}
