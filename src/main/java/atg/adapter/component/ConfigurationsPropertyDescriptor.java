/*
 * Describes the "configurations" property of component items as a multi-valued java.util.List
 * whose elements are ComponentItem objects.
 */
package atg.adapter.component;

import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

public class ConfigurationsPropertyDescriptor extends RepositoryPropertyDescriptor {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/component/ConfigurationsPropertyDescriptor.java#2 $$Change: 651448 $";

  public boolean isMultiValued() {
    return true;
  }

  public Class getPropertyType() {

    try {
      // If the lookup by name fails, the stack trace is printed and null is returned.
      return Class.forName("java.util.List");
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  public Class getComponentPropertyType() {
    try {
      return Class.forName("atg.adapter.component.ComponentItem");
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }

    return null;
  }

  public RepositoryItemDescriptor getComponentItemDescriptor() {
    // Returns a fresh, unconfigured descriptor on each call; with no class name its bean info
    // falls back to java.lang.Object.
    return new ComponentItemDescriptor();
  }

}
