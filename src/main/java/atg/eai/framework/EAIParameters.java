package atg.eai.framework;

import java.util.List;

/**
 * Implemented by route parts (channels, maps, filters, parsers, renderers)
 * that take process parameters: they declare them.
 */
public interface EAIParameters {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAIParameters.java#1 $";

  /**
   * Returns the list of {@link EAIParameter}s this part takes.
   */
  public List declareParameters();
}
