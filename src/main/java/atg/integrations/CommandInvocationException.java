/*
 * Defines the base exception of the command framework, raised when running a command fails.
 * CommandTimeoutException and InvalidInputException extend it, so a catch block must list those
 * subclasses before this one.
 */
package atg.integrations;

import atg.core.exception.ContainerException;

/**
 * Indicates that an error occurred while attempting to execute a command.
 * 
 * 
 */
public class CommandInvocationException extends
		ContainerException {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/integrations/CommandInvocationException.java#2 $$Change: 651448 $";

	public CommandInvocationException() {
		super();
	}

	public CommandInvocationException(String pStr) {
		super(pStr);
	}

	public CommandInvocationException(Throwable pSourceException) {
		super(pSourceException);
	}

	/**
	 * Hands both the message and the underlying cause straight to the parent constructor.
	 */
	public CommandInvocationException(String pStr, Throwable pSourceException) {
		super(pStr, pSourceException);
	}
}
