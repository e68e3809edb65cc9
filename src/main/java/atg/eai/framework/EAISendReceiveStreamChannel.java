package atg.eai.framework;

import atg.eai.framework.routing.EAIRoutingContext;

import java.io.IOException;

/**
 * A two-way channel that takes a message as a stream and gives the reply
 * as a stream.
 */
public interface EAISendReceiveStreamChannel
  extends EAIChannel {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAISendReceiveStreamChannel.java#1 $";

  /** Returns the stub to write one message to and read its reply from */
  public SendReceiveStub send(EAIRoutingContext pContext)
    throws IOException, EAIException;
}
