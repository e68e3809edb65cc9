package atg.nucleus;

import atg.service.dynamo.LangLicense;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Accessor for the localized messages of the atg.nucleus package
 * (atg.nucleus.Messages.properties).
 */
class Messages
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/Messages.java#2 $$Change: 651448 $";

  private static final String BUNDLE_NAME = "atg.nucleus.Messages";

  private static final ResourceBundle RESOURCE_BUNDLE =
    ResourceBundle.getBundle(BUNDLE_NAME, LangLicense.getLicensedDefault());

  private Messages() {
  }

  //-------------------------------------
  /**
   * Returns the message for the key, or the key wrapped in '!' if the
   * bundle has no such key.
   */
  public static String getString(String pKey)
  {
    try {
      return RESOURCE_BUNDLE.getString(pKey);
    }
    catch (MissingResourceException e) {
      return '!' + pKey + '!';
    }
  }
}
