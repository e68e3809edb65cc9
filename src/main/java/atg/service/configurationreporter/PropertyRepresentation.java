package atg.service.configurationreporter;

import java.util.Hashtable;
import java.util.Properties;

/**
 * A Representation built from the configuration files of the components
 * (their configured property values) rather than the live components.
 */
public class PropertyRepresentation extends Representation {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/PropertyRepresentation.java#2 $$Change: 651448 $";

  static final long serialVersionUID = 1L;

  public PropertyRepresentation() {
    super();
  }

  public PropertyRepresentation(Hashtable pComponentPropertyTable,
                                Properties pSystemProperties,
                                String pConfigurationPath) {
    super(pComponentPropertyTable, pSystemProperties, pConfigurationPath);
  }
}
