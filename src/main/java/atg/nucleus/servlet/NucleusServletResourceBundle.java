/*
 * Looks up localized strings in one resource bundle loaded at class initialization, returning a
 * marked-up key instead of throwing when the key is missing.
 */
package atg.nucleus.servlet;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class NucleusServletResourceBundle {

  // =======================================
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/servlet/NucleusServletResourceBundle.java#2 $$Change: 651448 $";

  // -----------------------------------

  private static final String BUNDLE_NAME = "atg.nucleus.servlet.NucleusServletResources";

  /**
   * If the bundle cannot be found, getBundle throws MissingResourceException, so the class itself
   * fails to initialize.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private NucleusServletResourceBundle() {
  }

  /**
   * Returns internationalized version of the given string.
   */
  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key "foo" yields "!foo!", which makes unresolved keys visible in output.
      return '!' + key + '!';
    }
  }

} // class NucleusServletResourceBundle
