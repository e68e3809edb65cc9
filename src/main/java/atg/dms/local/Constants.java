/*
 * Holds the provider's message patterns, each read once from the atg.dms.local.Resources bundle
 * under the licensed default locale while the class initializes, so any key missing from the
 * bundle fails class initialization rather than a later lookup.
 */
package atg.dms.local;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import atg.service.dynamo.LangLicense;

/**
 * Message patterns of the local JMS provider, loaded from the
 * atg.dms.local.Resources bundle.
 */
class Constants
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/Constants.java#1 $";

  /** the resource bundle */
  static ResourceBundle sResources =
    ResourceBundle.getBundle ("atg.dms.local.Resources", LangLicense.getLicensedDefault());

  /**
   * These initializers run in textual order after sResources, so they must stay below it; moved
   * above it, getStringResource would read a null bundle.
   */
  public static final String BYTES_MESSAGE_READ_ONLY = getStringResource ("BYTES_MESSAGE_READ_ONLY");
  public static final String BYTES_MESSAGE_WRITE_ONLY = getStringResource ("BYTES_MESSAGE_WRITE_ONLY");
  public static final String CANT_PARSE_MESSAGE_SELECTOR = getStringResource ("CANT_PARSE_MESSAGE_SELECTOR");
  public static final String INVALID_BYTES_MESSAGE_TYPE = getStringResource ("INVALID_BYTES_MESSAGE_TYPE");
  public static final String INVALID_MAPPING_TYPE_CONVERSION = getStringResource ("INVALID_MAPPING_TYPE_CONVERSION");
  public static final String INVALID_PROPERTY_TYPE = getStringResource ("INVALID_PROPERTY_TYPE");
  public static final String MAPPING_NOT_FOUND = getStringResource ("MAPPING_NOT_FOUND");
  public static final String MAP_MESSAGE_READ_ONLY = getStringResource ("MAP_MESSAGE_READ_ONLY");
  public static final String TEXT_MESSAGE_READ_ONLY = getStringResource ("TEXT_MESSAGE_READ_ONLY");
  public static final String OBJECT_MESSAGE_READ_ONLY = getStringResource ("OBJECT_MESSAGE_READ_ONLY");
  public static final String PROPERTIES_READ_ONLY = getStringResource ("PROPERTIES_READ_ONLY");
  public static final String INVALID_DESTINATION = getStringResource ("INVALID_DESTINATION");
  public static final String UNSUPPORTED_OPERATION = getStringResource ("UNSUPPORTED_OPERATION");

  public static String getStringResource (String pResourceName)
    throws MissingResourceException
  {
    // ResourceBundle.getString throws MissingResourceException when the key is absent from the
    // bundle and its parents.
    return sResources.getString (pResourceName);
  }
}
