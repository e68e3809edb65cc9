package atg.service.registry;

import java.io.Serializable;

/**
 *
 *
 * This interface provides a way for Registry accessors to
 * filter on visiblity.
 *
 **/
public interface RegistryFilter
  extends Serializable
{
  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/registry/RegistryFilter.java#2 $$Change: 651448 $";

  /**
   * Returning false leaves pNode out of the results of Registry calls that take a filter.
   */
  public boolean acceptNode(RegistryTreeNode pNode);
}
