/*
 * Looks up user-facing messages by key from one resource bundle, which is loaded once when the
 * class initializes, using the licensed default locale. The string constants are keys into that
 * bundle. Both getResource overloads pass the bundle name and the cached bundle to ResourceUtils,
 * and the second overload also passes arguments to fill in the message.
 */
package atg.repository.seo;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * Helper class for retrieving localized error messages.
 */
public class UserResourceLookup {
  //-------------------------------------
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/seo/UserResourceLookup.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constants
  //-------------------------------------

  public static final String S_RESOURCE_NAME =
    "atg.commerce.catalog.itemlink.UserResources";

  /**
   * ResourceBundle.getBundle throws MissingResourceException if the bundle cannot be found, and
   * that makes initialization of this class fail.
   */
  public static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
    S_RESOURCE_NAME, LangLicense.getLicensedDefault());

  public static final String S_ERROR_NO_ITEM_DESCRIPTOR =
    "ERROR_NO_ITEM_DESCRIPTOR";
  public static final String S_ERROR_NO_TEMPLATE_MAPPER =
    "ERROR_NO_TEMPLATE_MAPPER";
  public static final String S_ERROR_NO_TEMPLATE =
    "ERROR_NO_TEMPLATE";
  /**
   * UrlTemplate.parseTemplate uses this key when MessageFormat rejects the pattern it has built.
   */
  public static final String S_ERROR_PARSE_MESSAGE_FORMAT =
    "ERROR_PARSE_MESSAGE_FORMAT";
  public static final String S_UNEXPECTED_ERROR =
    "UNEXPECTED_ERROR";
  public static final String S_NO_TEMPLATES_DEFINED =
    "ERROR_NO_TEMPLATES_DEFINED";
  public static final String S_ERROR_NO_REPOSITORY_ITEM =
    "ERROR_NO_REPOSITORY_ITEM";

  //-------------------------------------
  // Public methods
  //-------------------------------------

  /**
   * Retrieve a resource from the specified resource bundle.
   */
  public static String getResource(String pKey) {
    return ResourceUtils.getUserMsgResource(pKey, S_RESOURCE_NAME, 
      sResourceBundle);
  }

  /**
   * Retrieve a formatted parameterized resource from the specified resource bundle.
   */
  public static String getResource(String pKey, Object[] pArgs) {
    // pArgs supplies the values for the placeholders in the retrieved message.
    return ResourceUtils.getUserMsgResource(pKey, S_RESOURCE_NAME, 
      sResourceBundle, pArgs);
  }

}  // end of UserResourceLookup class
