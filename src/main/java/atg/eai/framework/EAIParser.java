package atg.eai.framework;

import atg.eai.framework.routing.EAIRoutingContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * A parser reads the message an incoming route receives from its channel
 * and turns it into an object.
 */
public interface EAIParser {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAIParser.java#1 $";

  /**
   * Reads an object from a stream.
   */
  public Object parse(InputStream pInput, EAIRoutingContext pContext)
    throws IOException, EAIException;
}
