package atg.eai.framework;

import atg.eai.framework.routing.EAIRoutingContext;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A renderer writes the object an outgoing route carries to the stream of
 * its channel: the reverse of an {@link EAIParser}.
 */
public interface EAIRenderer {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAIRenderer.java#1 $";

  /**
   * Writes an object to a stream.
   */
  public void render(Object pInput, OutputStream pOutput, EAIRoutingContext pContext)
    throws IOException, EAIException;
}
