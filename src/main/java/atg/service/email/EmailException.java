/*
 * A checked exception for email failures that carries a message, a root cause, or both, through
 * the Exception constructors it wraps.
 */
package atg.service.email;

//--------------------------------------------------------------------------------
/**
 * Thrown when an email cannot be built, sent or examined.
 **/
public class EmailException extends Exception
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/email/EmailException.java#2 $$Change: 651448 $";

  public EmailException(String pMessage) {
    super(pMessage);
  }

  /**
   * The message becomes the cause's toString.
   */
  public EmailException(Throwable pRootCause) {
    super(pRootCause);
  }

  public EmailException(String pMessage, Throwable pRootCause) {
    super(pMessage, pRootCause);
  }
}
