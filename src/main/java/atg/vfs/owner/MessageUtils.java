package atg.vfs.owner;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * accessor for the strings in Resources.properties
 */
public
class MessageUtils
{
  //----------------------------------------
  /// Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/owner/MessageUtils.java#2 $$Change: 651448 $";


  //------------------------------------
  // return the ResourceBundle that contains the messages
  static final String MY_RESOURCE_NAME = "atg.vfs.owner.Resources";

  /**
   * Loaded on first use and then reused, so the locale is fixed by the first call.
   */
  private static ResourceBundle sResourceBundle = null;

  static ResourceBundle
  getResourceBundle() {
    // The locale comes from LangLicense.getLicensedDefault() at the time of the first lookup.
    // Later changes to it do not reload the bundle.
    if (sResourceBundle == null)
      sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                                 LangLicense.getLicensedDefault());
    return sResourceBundle;
  }


  /** get one of the resources **/
  public static String
  getResourceString(String pKey) {
    // Every overload passes both the bundle name and the loaded bundle, so all messages come from
    // the same Resources bundle.
    return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, getResourceBundle());
  }

  /**
   * Formats the resource string and substitutes the one placeholder
   * argument with the specified string.
   * @param pKey name of the resource to retreive
   * @param pArg1 argument to be substituted into the resource message
   * @return formatted resource String 'message'
   */
  public static String getResourceString (String pKey, Object pArg1) {
    return ResourceUtils.getMsgResource (pKey, MY_RESOURCE_NAME, getResourceBundle(), pArg1);
  }

  /**
   * Formats the resource string and substitutes the placeholder arguments
   * with the specified string.
   * @param pKey name of the resource to retreive
   * @param pArg1 argument to be substituted into the resource message
   * @param pArg2 argument to be substituted into the resource message
   * @return formatted resource String 'message'
   */
  public static String getResourceString
    (String pKey, Object pArg1, Object pArg2) {
    return ResourceUtils.getMsgResource (pKey, MY_RESOURCE_NAME, getResourceBundle(), pArg1, pArg2);
  }

  /**
   * Formats the resource string and substitutes the placeholder arguments
   * with the specified string.
   * @param pKey name of the resource to retreive
   * @param pArg1 argument to be substituted into the resource message
   * @param pArg2 argument to be substituted into the resource message
   * @param pArg3 argument to be substituted into the resource message
   * @return formatted resource String 'message'
   */

  public static String getResourceString
    (String pKey, Object pArg1, Object pArg2, Object pArg3) {
    // With three arguments, the values are handed over as one Object array in the order pArg1,
    // pArg2, pArg3. The one- and two-argument forms pass them singly.
    Object args[] = new Object[3];
    args[0] = pArg1;
    args[1] = pArg2;
    args[2] = pArg3;
    return ResourceUtils.getMsgResource (pKey, MY_RESOURCE_NAME, getResourceBundle(), args);
  }


}
