package atg.servlet;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resources for WebAppLayering
 */
public class WebAppLayeringResources {

  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/WebAppLayeringResources.java#2 $$Change: 651448 $";

  private static final String BUNDLE_NAME = "atg.servlet.WebAppLayeringResources"; //$NON-NLS-1$

  /**
   * Loaded once when the class initializes. If the bundle cannot be found, getBundle throws and
   * the class fails to initialize.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
      .getBundle(BUNDLE_NAME);

  /**
   * Private constructor for utility class.
   */
  private WebAppLayeringResources() {
  }
  
  /**
   * Returns the string located for the given key. Returns the key surrounded
   * by exclamation points if not found in the properties file.
   * @param key The key of the string.
   * @return The string. 
   */
  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key such as MAPPING_DEFINED comes back as !MAPPING_DEFINED! instead of throwing,
      // so log messages still print.
      return '!' + key + '!';
    }
  }
}
