package atg.eai.framework;

import atg.eai.framework.routing.EAIRoutingContext;

import java.io.IOException;

/**
 * An output channel that takes a message as a stream.
 */
public interface EAISendStreamChannel
  extends EAIChannel {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAISendStreamChannel.java#1 $";

  /** Returns the stub to write one message to */
  public OutputStub send(EAIRoutingContext pContext)
    throws IOException, EAIException;
}
