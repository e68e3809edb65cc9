package atg.eai.framework;

import atg.eai.framework.routing.EAIRoutingContext;

/**
 * A map converts the object a route carries into another object, e.g. a
 * DOM document into a repository item. The maps of a route run in order,
 * each on the result of the one before.
 */
public interface EAIMap {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAIMap.java#1 $";

  /**
   * Converts an object.
   * @param pInput the object to convert
   * @param pContext the routing context, with the route and its process parameters
   * @return the converted object
   */
  public Object map(Object pInput, EAIRoutingContext pContext)
    throws EAIException;
}
