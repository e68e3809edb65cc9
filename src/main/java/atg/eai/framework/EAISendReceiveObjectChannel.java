package atg.eai.framework;

import atg.eai.framework.routing.EAIRoutingContext;

import java.io.IOException;

/**
 * A two-way channel that takes a message as an object and returns the
 * reply object.
 */
public interface EAISendReceiveObjectChannel
  extends EAIChannel {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAISendReceiveObjectChannel.java#1 $";

  public Object sendReceive(Object pMessage, EAIRoutingContext pContext)
    throws IOException, EAIException;
}
