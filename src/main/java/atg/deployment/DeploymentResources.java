package atg.deployment;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *
 * @beaninfo
 * <p>
 * <strong>description: This class is to provide access to the non UI strings
 * for repository deployment </strong>
 */
public class DeploymentResources {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/DeploymentResources.java#2 $$Change: 651448 $";

  private static final String BUNDLE_NAME =
    "atg.deployment.DeploymentResources";

  /**
   * The bundle is loaded once at class initialization. If it is missing, the class fails to
   * initialize, and every getString call fails with it.
   */
  private static final ResourceBundle RESOURCE_BUNDLE =
    ResourceBundle.getBundle(BUNDLE_NAME);

  private DeploymentResources() {
  }


  /**
   * Look up a string in the resource bundle
   *
   * @param key
   * @return the string, or the key wrapped in '!' if it is missing
   */
  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e) {
      // A missing key yields "!key!" instead of throwing, so error messages built from several
      // keys still assemble.
      return '!' + key + '!';
    }
  }
}
