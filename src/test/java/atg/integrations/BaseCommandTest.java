/*
 * Checks that BaseCommand.execute passes its input through a chain of two default handlers to
 * invokeRPC and returns its result, and that an InvalidInputException thrown there reaches the
 * caller of execute.
 */
package atg.integrations;

import static org.junit.Assert.*;

import org.junit.Test;

/** A command runs through its handler chain to the RPC call, and input errors reach the caller. */
public class BaseCommandTest
{
  /**
   * Echo prefixes its input with "rpc:", so "order" comes back as "rpc:order", showing that the
   * input reached the RPC call untouched. Null input throws.
   */
  static class Echo extends BaseCommand {
    public CommandResult invokeRPC(Object pInput) throws InvalidInputException {
      if (pInput == null) throw new InvalidInputException("no input");
      CommandResult r = new CommandResult();
      r.setResult("rpc:" + pInput);
      return r;
    }
  }

  @Test
  public void handlerChainEndsInTheRpcCall() throws Exception {
    Echo command = new Echo();
    BaseCommandHandler first = new BaseCommandHandler(), second = new BaseCommandHandler();
    first.setNextCommandHandler(second);
    command.setCommandHandler(first);
    assertEquals("rpc:order", command.execute("order").getResult());
    try {
      command.execute(null);
      fail("invalid input is reported to the caller");
    }
    catch (InvalidInputException expected) {}
  }
}
