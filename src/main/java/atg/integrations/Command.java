package atg.integrations;

import java.util.Map;

/**
 * A Command component implements the remote procedure call interface. Any
 * component that needs to invoke a remote procedure call should have a property
 * of this type configured.
 * 
 */
public interface Command {
  public final static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/integrations/Command.java#2 $$Change: 651448 $";

  public CommandHandler getCommandHandler();

  public Map getContext();

  /**
   * Entry point for callers; goes through the handler chain when getCommandHandler is not null.
   */
  public CommandResult execute(Object pInput) throws CommandInvocationException, CommandTimeoutException, InvalidInputException;

  /**
   * The bare remote call, without the handler chain.
   */
  public CommandResult invokeRPC(Object pRequest) throws CommandInvocationException, CommandTimeoutException, InvalidInputException;
}
