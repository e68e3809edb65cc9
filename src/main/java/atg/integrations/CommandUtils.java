/*
 * Runs a command without going through BaseCommand. The run is timed with the performance monitor
 * and sent through the command's handler chain when one is set, or straight to invokeRPC when none
 * is. The timing operation is then closed as ended or cancelled, depending on whether a command
 * exception escaped. Debug and warning output goes to the command itself when it implements
 * ApplicationLogging.
 */
package atg.integrations;

import atg.nucleus.logging.ApplicationLogging;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

/**
 * <p>
 * A set of methods that provide functionality related to the BaseCommand class.
 * 
 */
public class CommandUtils {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/integrations/CommandUtils.java#2 $$Change: 651448 $";
	private static final String EXECUTE_COMMAND_NAME = "Command:Execute";

	public static CommandResult executeCommand(Command pCommand, Object pInput)
		throws CommandInvocationException, CommandTimeoutException,
			InvalidInputException {
		// Passes a null operation parameter to the performance monitor.
		return executeCommand(pCommand, pInput, null);
	}

	public static CommandResult executeCommand(Command pCommand, 
		Object pInput, String pOpParameter)
		throws CommandInvocationException, CommandTimeoutException,
		InvalidInputException {
		boolean exception = false;
		
		
		// A command that does not implement ApplicationLogging gets no logging, so every log call
		// checks logger for null first.
		ApplicationLogging logger = null;
		if(pCommand instanceof ApplicationLogging)
		    logger = (ApplicationLogging) pCommand;
		try {
			PerformanceMonitor.startOperation(EXECUTE_COMMAND_NAME, pOpParameter);

			if (logger!=null &&logger.isLoggingDebug())
				logger.logDebug("executeCommand called");

			if (pCommand.getCommandHandler() != null) // command handling exists
			{
				if (logger!=null &&logger.isLoggingDebug())
					logger.logDebug("Calling configured CommandHandler to handle execution");
				return pCommand.getCommandHandler().executeCommand(
				pCommand, pInput);
			} else {
				// does not have a wrapper around command execution.

				if (logger!=null &&logger.isLoggingDebug())
					logger.logDebug("No CommandHandler configured, calling invokeRPC");
				return pCommand.invokeRPC(pInput);
			}
		} catch (CommandTimeoutException cte) {
			// Both subclasses are caught before CommandInvocationException, otherwise their catch
			// blocks would be unreachable and fail to compile. Each block rethrows unchanged and
			// only sets the flag, so that finally cancels the operation. A runtime exception is
			// not caught here, leaves the flag false, and ends the operation instead.
			exception = true;
			throw cte;
		} catch (InvalidInputException iie) {
			exception = true;
			throw iie;
		} catch (CommandInvocationException cie) {
			exception = true;
			throw cie;
		} finally {
			try {
				if (!exception) {
					PerformanceMonitor.endOperation(EXECUTE_COMMAND_NAME, pOpParameter);
				} else {
					PerformanceMonitor.cancelOperation(EXECUTE_COMMAND_NAME, pOpParameter);
				}
			} catch (PerfStackMismatchException e) {
				// A start/end mismatch in the monitor is only logged as a warning, so it never
				// replaces the command's result or the exception already propagating.
				if(logger!=null && logger.isLoggingWarning())
				    logger.logWarning(e);
			}
		}
	}
}
