/*
 * Signals that a command rejected its input. It extends CommandInvocationException, so callers
 * catching the parent also receive it, and every constructor forwards its message and cause
 * unchanged.
 */
package atg.integrations;

/**
 * Indicates that the input given to a command is invalid.
 * 
 * 
 */
public class InvalidInputException extends CommandInvocationException {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/integrations/InvalidInputException.java#2 $$Change: 651448 $";

	public InvalidInputException() {
		super();
	}

	public InvalidInputException(String pStr) {
		super(pStr);
	}

	public InvalidInputException(Throwable pSourceException) {
		super(pSourceException);
	}

	public InvalidInputException(String pStr, Throwable pSourceException) {
		super(pStr, pSourceException);
	}
}
