package atg.core.exception;

/**
 * A class that is an instance of this exception is thrown when 
 * a bad value is generated.
 * 
 */

public class BadValueException extends java.lang.Exception {

	// ---------------------------------------
	/**
	 * Class version string.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/exception/BadValueException.java#2 $$Change: 651448 $";
  /**
   * Constructor 
   */
  public BadValueException () {
    // No message is set, so getMessage returns null.
    super();
  }

  /**
   * Constructor 
   */
  public BadValueException (String message) {
    super(message);
  }
}
