package atg.appassembly;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the assembler's command line, from the bundle
 * atg.appassembly.messages.
 */
public class Messages {
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/Messages.java#2 $$Change: 651448 $";

  static final String BUNDLE_NAME = "atg.appassembly.messages";

  static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {
  }

  /** The message of the key, or "!key!" if the bundle lacks it */
  public static String getString(String pKey) {
    try {
      return RESOURCE_BUNDLE.getString(pKey);
    }
    catch (MissingResourceException e) {
      return '!' + pKey + '!';
    }
  }
}
