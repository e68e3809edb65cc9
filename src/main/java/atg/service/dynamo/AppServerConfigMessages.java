/*
 * Looks up localized message text by key in a resource bundle that is loaded once, when the class
 * initializes.
 */
package atg.service.dynamo;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AppServerConfigMessages
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/AppServerConfigMessages.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  private static final String BUNDLE_NAME = "atg.service.dynamo.AppServerConfigResources"; //$NON-NLS-1$

  /**
   * Loaded in the static initializer, so a missing bundle makes class initialization fail, not
   * just a single lookup.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
      .getBundle(BUNDLE_NAME);

	//-------------------------------------

  private AppServerConfigMessages()
  {
  }

	//-------------------------------------

  public static String getString(String key)
  {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key returns the key wrapped in exclamation marks, such as !AppServerConfig.8!,
      // instead of throwing.
      return '!' + key + '!';
    }
  }
}
