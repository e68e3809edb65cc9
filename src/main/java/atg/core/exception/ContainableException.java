package atg.core.exception;

/**
 * An exception that contains another exception that is thrown in order to be able to contain it.
 */
public interface ContainableException {

	// ---------------------------------------
	/**
	 * Class version string.
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/exception/ContainableException.java#2 $$Change: 651448 $";
  /**
   * Returns the original exception that this containable exception is containing
   */
  public Throwable getSourceException();

}
