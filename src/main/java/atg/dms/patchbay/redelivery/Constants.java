/*
 * Holds the localized message patterns that the redelivery classes pass to MessageFormat.format
 * when they build JMS exceptions. Each constant is looked up once, during class initialization,
 * from a resource bundle for the licensed default locale. A missing key is logged to standard
 * error and the MissingResourceException is rethrown. When that happens during the static
 * initializer, the class fails to initialize.
 */
package atg.dms.patchbay.redelivery;

import atg.service.dynamo.LangLicense;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Constants {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/redelivery/Constants.java#2 $$Change: 651448 $";

  /**
   * Must be declared above the constants, because static initializers run in textual order; placed
   * lower, it would still be null when getStringResource runs.
   */
  static ResourceBundle sResources = ResourceBundle.getBundle("atg.dms.patchbay.redelivery.Resources", LangLicense.getLicensedDefault ());

  /**
   * These are MessageFormat patterns; for example, INVALID_BYTES_MESSAGE_TYPE receives the
   * rejected value's class name, or "null", as its one argument.
   */
  public static final String COMMIT_NOT_SUPPORTED = getStringResource ("COMMIT_NOT_SUPPORTED");
  public static final String ROLLBACK_NOT_SUPPORTED = getStringResource ("ROLLBACK_NOT_SUPPORTED");
  public static final String CREATE_TOPIC_NOT_SUPPORTED = getStringResource ("CREATE_TOPIC_NOT_SUPPORTED");
  public static final String DURABLE_SUBSCRIBER_NOT_SUPPORTED = getStringResource ("DURABLE_SUBSCRIBER_NOT_SUPPORTED");
  public static final String CREATE_QUEUE_NOT_SUPPORTED = getStringResource ("CREATE_QUEUE_NOT_SUPPORTED");
  public static final String CORRELATION_ID_AS_BYTES_NOT_SUPPORTED = getStringResource ("CORRELATION_ID_AS_BYTES_NOT_SUPPORTED");
  public static final String PROPERTY_NOT_FOUND = getStringResource ("PROPERTY_NOT_FOUND");
  public static final String INVALID_PROPERTY_TYPE_CONVERSION = getStringResource ("INVALID_PROPERTY_TYPE_CONVERSION");
  public static final String PROPERTIES_READ_ONLY = getStringResource ("PROPERTIES_READ_ONLY");
  public static final String INVALID_PROPERTY_TYPE = getStringResource ("INVALID_PROPERTY_TYPE");
  public static final String BYTES_MESSAGE_WRITE_ONLY = getStringResource ("BYTES_MESSAGE_WRITE_ONLY");
  public static final String BYTES_MESSAGE_READ_ONLY = getStringResource ("BYTES_MESSAGE_READ_ONLY");
  public static final String INVALID_BYTES_MESSAGE_TYPE = getStringResource ("INVALID_BYTES_MESSAGE_TYPE");
  public static final String MAP_MESSAGE_READ_ONLY = getStringResource ("MAP_MESSAGE_READ_ONLY");
  public static final String MAPPING_NOT_FOUND = getStringResource ("MAPPING_NOT_FOUND");
  public static final String INVALID_MAPPING_TYPE_CONVERSION = getStringResource ("INVALID_MAPPING_TYPE_CONVERSION");
  public static final String INVALID_MAPPING_TYPE = getStringResource ("INVALID_MAPPING_TYPE");
  public static final String OBJECT_MESSAGE_READ_ONLY = getStringResource ("OBJECT_MESSAGE_READ_ONLY");
  public static final String STREAM_MESSAGE_WRITE_ONLY = getStringResource ("STREAM_MESSAGE_WRITE_ONLY");
  public static final String STREAM_MESSAGE_READ_ONLY = getStringResource ("STREAM_MESSAGE_READ_ONLY");
  public static final String INVALID_STREAM_TYPE_CONVERSION = getStringResource ("INVALID_STREAM_TYPE_CONVERSION");
  public static final String STREAM_EOF = getStringResource ("STREAM_EOF");
  public static final String INVALID_STREAM_TYPE = getStringResource ("INVALID_STREAM_TYPE");
  public static final String TEXT_MESSAGE_READ_ONLY = getStringResource ("TEXT_MESSAGE_READ_ONLY");

  /**
   * Message selector and property name errors.
   */
  public static final String CANT_PARSE_MESSAGE_SELECTOR = getStringResource ("CANT_PARSE_MESSAGE_SELECTOR");
  public static final String INVALID_PROPERTY_NAME = getStringResource ("INVALID_PROPERTY_NAME");

  /**
   * Temporary destination deletion errors.
   */
  public static final String CANT_DELETE_TEMPORARY_TOPIC = getStringResource ("CANT_DELETE_TEMPORARY_TOPIC");
  public static final String CANT_DELETE_TEMPORARY_QUEUE = getStringResource ("CANT_DELETE_TEMPORARY_QUEUE");

  /**
   * Used when a destination cannot be deserialized.
   */
  public static final String DESTINATION_DESERIALIZE_FAILURE = getStringResource ("DESTINATION_DESERIALIZE_FAILURE");

  /**
   * Loads resource string
   * @param pResourceName name
   */
  public static String getStringResource(String pResourceName)
    throws MissingResourceException {
    // Failures are printed to standard error as well as thrown, so a missing resource is visible
    // even if the caller swallows the exception.
    try {
      String ret = sResources.getString(pResourceName);
      if (ret == null) {
        String str = "ERROR: Unable to load resource "+pResourceName;
        System.err.println(str);
        throw new MissingResourceException(
                                str,
                                "atg.dms.local.Constants",
                                pResourceName);
      }
      return ret;
    } catch (MissingResourceException exc) {
      System.err.println("ERROR: Unable to load resource "+pResourceName+": "+exc);
      throw exc;
    }
  }

  /**
   * Loads integer resource
   * @param pResourceName name
   */
  public static int getIntResource(String pResourceName)
    throws MissingResourceException {
    // Parsed as a decimal integer, so "30" becomes 30; a non-numeric value throws
    // NumberFormatException rather than MissingResourceException.
    String sval = getStringResource(pResourceName);
    return Integer.valueOf(sval).intValue();
  }
}
