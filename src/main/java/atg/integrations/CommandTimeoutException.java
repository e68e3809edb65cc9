/*
 * Signals that invoking a command timed out. As a subclass of CommandInvocationException it is
 * caught by any handler for that type, which is why CommandUtils catches it before its parent.
 */
package atg.integrations;

/**
 * Indicates that a timeout occurred while attempting to invoke a command.
 * 
 * 
 */
public class CommandTimeoutException extends CommandInvocationException {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/integrations/CommandTimeoutException.java#2 $$Change: 651448 $";

	public CommandTimeoutException() {
		super();
	}

	public CommandTimeoutException(String pStr) {
		super(pStr);
	}

	public CommandTimeoutException(Throwable pSourceException) {
		super(pSourceException);
	}

	public CommandTimeoutException(String pStr, Throwable pSourceException) {
		super(pStr, pSourceException);
	}
}
