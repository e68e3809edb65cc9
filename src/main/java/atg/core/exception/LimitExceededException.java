package atg.core.exception;

/**
 * An LimitExceededException is thrown when an action is taken that results
 * in a predetermined limit being exceeded. The limit in question is
 * implementation specific.
 * 
 */

public class LimitExceededException extends java.lang.Exception {
	// ---------------------------------------
	/**
	 * Class version string.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/exception/LimitExceededException.java#2 $$Change: 651448 $";

  /**
   * Constructor
   */
  public LimitExceededException () {
    // No message is set, so getMessage returns null. Callers must describe the limit themselves.
    super();
  } // LimitExceededException ()

  /**
   * Constructor
   */
  public LimitExceededException (String message) {
    super(message);
  } // LimitExceededException (String message)

}
