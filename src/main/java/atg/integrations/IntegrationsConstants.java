/*
 * Loads the integration messages from a resource bundle once, when the class is initialised, and
 * exposes them as string constants for log messages. The bundle is chosen for the licensed default
 * locale. A key missing from it makes class initialisation fail, so every constant named here must
 * exist in the bundle.
 */
package atg.integrations;

import atg.service.dynamo.LangLicense;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class IntegrationsConstants {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/integrations/IntegrationsConstants.java#2 $$Change: 651448 $";

  /**
   * Must be declared before the constants. Static fields initialise in textual order, and
   * getStringResource reads sResources, which would otherwise still be null.
   */
  static ResourceBundle sResources = ResourceBundle.getBundle("atg.integrations.IntegrationsServerResources", LangLicense.getLicensedDefault());

  public static final String COMMAND_NOT_FOUND = getStringResource("commandNotFound");

  public static final String COMMAND_CONFIGURED_TWICE_FOR_DROPLET = getStringResource("commandConfiguredTwiceForDroplet");

  public static final String COULD_NOT_GET_COMMAND_MAP_INPUT = getStringResource("couldNotGetCommandMapInput");

  public static final String COULD_NOT_GET_COMMAND_LIST_INPUT = getStringResource("couldNotGetCommandListInput");

  public static final String INPUT_PARAMS_CONFIGURED_IN_TWO_PLACES = getStringResource("inputParamsConfiguredInTwoPlaces");

  public static final String INPUT_PARAMS_CONFIGURED_TWICE = getStringResource("inputParamsConfiguredTwice");

  public static final String COMMAND_CONFIGURED_TWICE_FOR_PROCESSOR = getStringResource("commandConfiguredTwiceForProcessor");

  public static final String PROCESSOR_PARAM_CLASS_CAST_EXCEPTION = getStringResource("processorParamClassCastException");
  
  public static final String NULL_INPUT = getStringResource("nullInput");

  public static final String STRING_INPUT = getStringResource("stringInput");

  public static final String NO_PROPS = getStringResource("noProps");

  public static final String LOG_PROPERTY = getStringResource("logProperty");

  public static final String ADD_FAILED = getStringResource("addFailed");

  /**
   * Passed to MessageFormat.format with one argument, the item's string form, so its text is read
   * as a pattern rather than plain text.
   */
  public static final String NO_CONFIRMATION = getStringResource("noConfirmation");

  public static final String MULTIPLE_MATCHES_ID = getStringResource("multipleMatchesId");

  public static final String MULTIPLE_MATCHES = getStringResource("multipleMatches");

  public static final String BAD_INPUT_FOR_XML = getStringResource("badInputForXML");

  public static final String BAD_INPUT_FOR_UPDATE = getStringResource("badInputForUpdate");
  
  public static final String CANT_USE_INVOKERPC = getStringResource("cantUseInvokeRPC");
  
  /**
   * ResourceBundle.getString throws MissingResourceException for an absent key rather than
   * returning null, so the null check is a second guard. On either path the error is printed to
   * standard error and the exception propagates.
   */
  public static String getStringResource(String pResourceName) throws java.util.MissingResourceException {
    try {
      String ret = sResources.getString(pResourceName);
      if (ret == null) {
        String str = "ERROR: Unable to load resource " + pResourceName;
        System.err.println(str);
        throw new java.util.MissingResourceException(str, "atg.integrations.IntegrationsConstants", pResourceName);
      } else
        return ret;
    } catch (java.util.MissingResourceException exc) {
      System.err.println("ERROR: Unable to load resource " + pResourceName + ": " + exc);
      // Thrown while the constants initialise, this surfaces as ExceptionInInitializerError the
      // first time the class is loaded.
      throw exc;
    }

  }
}
