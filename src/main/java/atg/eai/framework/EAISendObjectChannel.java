package atg.eai.framework;

import atg.eai.framework.routing.EAIRoutingContext;

import java.io.IOException;

/**
 * An output channel that takes a message as an object.
 */
public interface EAISendObjectChannel
  extends EAIChannel {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAISendObjectChannel.java#1 $";

  public void send(Object pMessage, EAIRoutingContext pContext)
    throws IOException, EAIException;
}
