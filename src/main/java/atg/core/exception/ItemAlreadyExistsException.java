package atg.core.exception;

/**
 * A class that is an instance of this exception is thrown when 
 * trying to insert an item that already exists.
 * 
 */

public class ItemAlreadyExistsException extends java.lang.Exception {

	// ---------------------------------------
	/**
	 * Class version string.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/exception/ItemAlreadyExistsException.java#2 $$Change: 651448 $";
  /**
   * Constructor 
   */
  public ItemAlreadyExistsException () {
    // No message is set, so getMessage returns null.
    super();
  }

  /**
   * Constructor 
   */
  public ItemAlreadyExistsException (String message) {
    super(message);
  }
}
