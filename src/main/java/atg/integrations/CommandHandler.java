package atg.integrations;

/**
 * <p>
 * A CommandHandler is a component in an RPC request. It handles the occasional
 * RPC-like request, and then delegates the remainder elsewhere. An example
 * given in the Javadocs for BaseCommand shows a CommandHandler that handles a
 * special type of request by invoking something different than the default
 * behavior of the Command.invokeRPC method. Example usage:
 * 
 * <pre>
 *   	public class SampleCastFilter implements CommandHandler
 *   	{
 *   	public CommandResult executeCommand(Command pCommand,
 *   									Object pContext)
 *   		throws CommandInvocationException, CommandTimeoutException
 *   		{
 *   		CommandHandler other = getNextCommandHandler();
 *   		if (pCommand instanceof CastCommand)
 *   			{
 *   			// we handle CastCommand a little differently from other calls
 *   			try 
 *   				{
 *   				pContext.set("lastCall", new Date());
 *   				Object ctx2 = pCommand.getContext();
 *   				Command pCommand2 = ((CastCommand)pCommand).getRealCommand();
 *   				Object one = DynamicBeans.getPropertyValue(pContext, "component:route_info.one");
 *   				pCommand2.setRouteInfo(one);
 *   				return other.executeCommand(pCommand2, pContext);
 *   				}
 *   			catch (PropertyNotFoundException exc) 
 *   				{
 *   				throw (CommandInvocationException) new CommandInvocationException().setSourceException(exc);
 *   				}
 *   			} 
 *   		else 
 *   			{
 *   			// any other calls against BaseCommand subclasses we
 *   			// pass on as normal
 *   			return CommandUtils.executeCommand(pCommand, pContext);
 *   			}
 *   		}
 *   	}
 * </pre>
 * 
 */
public interface CommandHandler {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/integrations/CommandHandler.java#2 $$Change: 651448 $";

  /**
   * Returns null when this handler ends the chain.
   */
  public CommandHandler getNextCommandHandler();

  /**
   * Either handles the command or passes it on. The last handler calls pCommand.invokeRPC and must
   * not call pCommand.execute, which would restart the chain. BaseCommand and CommandUtils pass
   * pInput unchanged from execute.
   */
  public CommandResult executeCommand(Command pCommand, Object pInput) throws CommandInvocationException, CommandTimeoutException,
      InvalidInputException;
}
