package atg.integrations;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

import java.util.Map;

/**
 * <p>
 * A BaseCommand provides a wrapper around a remote procedure call. It has two
 * special features: 1) BaseCommand can be given a Map as execution context
 * which might be used to hold call parameters or be passed into the RPC 2) an
 * ordered chain of CommandHandler can be set up on the Command. A Command's
 * execute() method will, if there is a CommandHandler chain set up on the
 * command, call the CommandHandler's (or first handler in the chain)
 * executeCommand() method, and the first CommandHandler can either handle the
 * call itself or pass it on down the chain until finally it ends up at the
 * BaseCommandHandler.
 * 
 * <pre>
 *  
 *  
 *  public class SampleCastFilter extends BaseCommandHandler
 *  {
 *  public CommandResult executeCommand(Command pCommand,
 *      Map pContext)
 *      throws CommandInvocationException, CommandTimeoutException
 *      {
 *      CommandHandler other = getNextCommandHandler();
 *      if (pCommand instanceof CastCommand)
 *          {
 *          // we handle CastCommand a little differently from other calls
 *          try
 *              {
 *              pContext.put("lastCall", new Date());
 *              Map ctx2 = pCommand.getContext();
 *              Map info = (Map) ctx2.get("parameters");
 *              Object one = (Object) info.get("parameter_name");
 *              // do something with parms...
 *              return other.executeCommand(pCommand2, pContext);
 *              }
 *          catch (PropertyNotFoundException exc) 
 *              {
 *              throw (CommandInvocationException) new CommandInvocationException().setSourceException(exc);
 *              }
 *          }
 *      else
 *          {
 *          // any other calls against BaseCommand subclasses we
 *          // pass on as normal
 *          return other.executeCommand(pCommand, pContext);
 *          }
 *      }
 *  }
 *  </pre>
 * 
 */
public abstract class BaseCommand extends GenericService implements Command {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/integrations/BaseCommand.java#2 $$Change: 651448 $";
	/**
	 * Same operation name as in CommandUtils, so calls through either entry point are reported
	 * under one name.
	 */
	private static final String EXECUTE_COMMAND_NAME = "Command:Execute";

	/**
	 * Cached Nucleus name of this service.
	 */
	private String NUCLEUS_NAME;
	
	CommandHandler mCommandHandler;
	Map mContext;

	public BaseCommand() {
	}

	public CommandHandler getCommandHandler() {
		return mCommandHandler;
	}

	public void setCommandHandler(CommandHandler pCommandHandler) {
		this.mCommandHandler = pCommandHandler;
	}

	public Map getContext() {
		return this.mContext;
	}

	public void setContext(Map pContext) {
		this.mContext = pContext;
	}

	@Override
	public void doStartService() throws ServiceException {
		// Set only on start; until then execute reports its monitor operation with a null
		// parameter.
		NUCLEUS_NAME = getAbsoluteName();
	}

	/**
	 * Sends the call through the handler chain when one is set, otherwise straight to invokeRPC,
	 * and times it with the performance monitor.
	 */
	public CommandResult execute(Object pInput)
			throws CommandInvocationException, CommandTimeoutException,
			InvalidInputException {
		// Set only by the catch blocks below, so the finally block cancels rather than ends the
		// monitor operation when the command fails.
		boolean exception = false;
		try {
		    PerformanceMonitor.startOperation(EXECUTE_COMMAND_NAME,
			    NUCLEUS_NAME);

			if (isLoggingDebug())
				logDebug("execute(Map) called");

			if (getCommandHandler() != null) // command handling exists
			{
				if (isLoggingDebug())
					logDebug("Calling configured CommandHandler to handle execution");
				// The chain ends in invokeRPC (see BaseCommandHandler); a handler that called
				// execute instead would re-enter this method.
				return getCommandHandler().executeCommand(this, pInput);
			} else {
				// does not have a wrapper around command execution.

				if (isLoggingDebug())
					logDebug("No CommandHandler configured, calling invokeRPC(Map)");
				return invokeRPC(pInput);
				
			}
		} catch (CommandTimeoutException cte) {
			exception = true;
			throw cte;
		} catch (InvalidInputException iie) {
			exception = true;
			throw iie;
		} catch (CommandInvocationException cie) {
			exception = true;
			throw cie;
		} finally {
		    // Runs on every exit, so each startOperation pairs with exactly one end or cancel. A
		    // stack mismatch is only logged, so it never replaces the returned result or the
		    // exception being thrown.
		    try {
			if (!exception) {
			    PerformanceMonitor.endOperation(EXECUTE_COMMAND_NAME,
				    NUCLEUS_NAME);
			} else {
			    PerformanceMonitor.cancelOperation(EXECUTE_COMMAND_NAME,
				    NUCLEUS_NAME);
			}
		    } catch (PerfStackMismatchException e) {
			if(isLoggingWarning())
			    logWarning(e);
		    }
		}
	}
	

	/**
	 * The actual remote call. It is reached directly when no handler is configured, or from the
	 * last handler of the chain.
	 */
	public abstract CommandResult invokeRPC(Object pInput)
			throws CommandInvocationException, CommandTimeoutException,
			InvalidInputException;
}
