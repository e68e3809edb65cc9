package atg.integrations;

import atg.nucleus.GenericService;

/**
 * <p>
 * A BaseCommandHandler is a filter-type component in an RPC request. It handles
 * the occasional RPC-like request, and then delegates the remainder elsewhere.
 * An example given in the Javadocs for BaseCommand shows a CommandHandler that
 * handles a special type of request by invoking something different than the
 * default behavior of the Command.invokeRPC method. Example usage:
 * 
 * <pre>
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
public class BaseCommandHandler extends GenericService implements CommandHandler {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/integrations/BaseCommandHandler.java#2 $$Change: 651448 $";

	/**
	 * Null marks this handler as the last one in the chain.
	 */
	CommandHandler mNextCommandHandler = null;

	public BaseCommandHandler() {
	}

	public CommandHandler getNextCommandHandler() {
		return mNextCommandHandler;
	}

	public void setNextCommandHandler(CommandHandler pNextCommandHandler) {
		this.mNextCommandHandler = pNextCommandHandler;
	}

	/**
	 * Default pass-through: forwards to the next handler or, at the end of the chain, performs the
	 * call. Subclasses that intercept some commands override this and still delegate whatever they
	 * do not handle.
	 */
	public CommandResult executeCommand(Command pCommand, Object pInput)
			throws CommandInvocationException, CommandTimeoutException,
			InvalidInputException {
		CommandHandler next = getNextCommandHandler();
		if (next == null) {
			// Calls invokeRPC rather than execute, because execute would send the command back to
			// the start of its handler chain and loop forever.
			return pCommand.invokeRPC(pInput);
		} else {
			return next.executeCommand(pCommand, pInput);
		}
	}
}
