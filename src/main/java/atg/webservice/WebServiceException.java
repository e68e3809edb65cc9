/*
 * A checked exception carrying a message, a cause, or both. Each constructor hands its arguments
 * straight to Exception, so the wrapped failure stays reachable through getCause and its stack
 * trace.
 */
package atg.webservice;

/**
 * Thrown when a web service cannot be generated or compiled.
 */
public class WebServiceException extends Exception
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/webservice/WebServiceException.java#1 $";

  //-------------------------------------
  public WebServiceException (String pMessage) {
    super(pMessage);
  }

  //-------------------------------------
  public WebServiceException (String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }

  //-------------------------------------
  public WebServiceException (Throwable pSourceException) {
    // With only a cause, Exception takes its message from the cause's toString.
    super(pSourceException);
  }
}
