package atg.eai.framework;

import atg.eai.framework.routing.EAIRoutingContext;

import java.io.IOException;

/**
 * The adapter applies filters last to first, so the stub returned by the first filter receives the
 * rendered output.
 */
public interface EAIFilter {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAIFilter.java#2 $$Change: 651448 $";

  /**
   * Performs the filtering on a message. 
   * The filter should return an OutputStub
   * which is either its own or the one passed
   * in via the outStub parameter.
   */
  public OutputStub filter(OutputStub outStub,  EAIRoutingContext context) 
    throws IOException, EAIException;

}
