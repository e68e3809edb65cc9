package atg.service.asset;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the asset package, from atg.service.asset.AssetResources.
 */
class Resources
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/asset/Resources.java#2 $$Change: 651448 $";

  static final String BUNDLE_NAME = "atg.service.asset.AssetResources";

  /** The text of the key, or !key! if there is none */
  public static String getString(String pKey) {
    try {
      return ResourceBundle.getBundle(BUNDLE_NAME).getString(pKey);
    }
    catch (MissingResourceException exc) {
      return '!' + pKey + '!';
    }
  }
}
