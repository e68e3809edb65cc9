/*
 * Loads the Patch Bay's message texts from the atg.dms.patchbay.Resources bundle once, when the
 * class is initialised, in the locale that LangLicense.getLicensedDefault() gives. Each constant
 * holds the text of the key with the same name.
 */
package atg.dms.patchbay;

import java.util.ResourceBundle;

import atg.service.dynamo.LangLicense;

/**
 * Messages of the Patch Bay, from the atg.dms.patchbay.Resources bundle.
 */
class Constants
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/Constants.java#1 $";

  static ResourceBundle sResources =
    ResourceBundle.getBundle("atg.dms.patchbay.Resources", LangLicense.getLicensedDefault());

  /**
   * Each lookup runs at class initialisation. ResourceBundle.getString throws
   * MissingResourceException for a missing key, which makes the class fail to initialise.
   */
  public static final String NO_SUCH_OUTPUT_PORT = getStringResource("NO_SUCH_OUTPUT_PORT");
  public static final String ERROR_RECEIVING_MESSAGE = getStringResource("ERROR_RECEIVING_MESSAGE");
  public static final String UNABLE_TO_CLOSE_CONSUMER = getStringResource("UNABLE_TO_CLOSE_CONSUMER");
  public static final String PORT_NAME_NOT_FOUND = getStringResource("PORT_NAME_NOT_FOUND");
  public static final String MESSAGE_OBJECT_NOT_SUPPLIED = getStringResource("MESSAGE_OBJECT_NOT_SUPPLIED");
  public static final String JMS_TYPE_NOT_FOUND = getStringResource("JMS_TYPE_NOT_FOUND");
  public static final String NO_SUCH_PROVIDER = getStringResource("NO_SUCH_PROVIDER");
  public static final String NO_SUCH_COMPONENT = getStringResource("NO_SUCH_COMPONENT");
  public static final String NO_SUCH_DESTINATION = getStringResource("NO_SUCH_DESTINATION");
  /**
   * Used as a MessageFormat pattern with the file name as {0} and the exception text as {1}.
   */
  public static final String CANT_READ_DEFINITION_FILE = getStringResource("CANT_READ_DEFINITION_FILE");
  public static final String CANT_CONNECT_PROVIDER = getStringResource("CANT_CONNECT_PROVIDER");

  public static String getStringResource(String pResourceName) {
    return sResources.getString(pResourceName);
  }
}
