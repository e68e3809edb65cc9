package atg.service.configuration.group.validation;

import atg.nucleus.GenericService;

import java.util.Properties;

/**
 * The names of the settings the master configuration server asks its
 * clients to report, so that it can check them (for example
 * java.version).
 */
public class ValidatorRegistry extends GenericService {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/validation/ValidatorRegistry.java#2 $$Change: 651448 $";

  String[] mValidatedProperties = new String[0];
  /** The names of the settings clients report */
  public void setValidatedProperties(String[] pNames) { mValidatedProperties = pNames; }
  public String[] getValidatedProperties() { return mValidatedProperties; }

  /**
   * Adds the requested setting names to a response, as prefix0, prefix1...
   */
  public void addValidatorRequestProperties(String pPrefix, Properties pProperties) {
    for (int i = 0; mValidatedProperties != null && i < mValidatedProperties.length; i++)
      pProperties.setProperty(pPrefix + i, mValidatedProperties[i]);
  }
}
