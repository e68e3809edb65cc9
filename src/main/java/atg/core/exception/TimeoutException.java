/*
 * A checked exception with no added state; its four constructors pass an optional message and
 * cause directly to Exception.
 */
package atg.core.exception;

public class TimeoutException extends Exception {

	// ---------------------------------------
	/**
	 * Class version string.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/exception/TimeoutException.java#2 $$Change: 651448 $";

  /**
   * Constructor 
   */
  public TimeoutException () {
    super();
  }

  /**
   * Constructor 
   */
  public TimeoutException (String pMessage) {
    super(pMessage);
  }


  /**
   * Constructor
   */
  public TimeoutException (String pMessage,Throwable pCause) {
    // Because the cause is stored here, StackTraceUtils.getSourceException finds it through
    // getCause() and prints it as a nested trace.
    super(pMessage, pCause);
  }

  /**
   * Constructor
   */
  public TimeoutException (Throwable pCause) {
    super(pCause);
  }
}
