package atg.core.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The <code>UserMessage</code> provides support for retrieving localized
 * resources from property files.  These files are expected to be accessed via
 * a <code>java.util.ResourceBundle</code>.
 *
 */

public class UserMessage
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/UserMessage.java#2 $$Change: 651448 $";

  //------------------------------------
  /**
   * Returns a resource bundle give the name of a bundle and a locale.
   *
   * @param pBundle - a bundle name. 
   * @param pLocale - the locale for the desired bundle.
   * @return a java.util.ResourceBundle
   *
   * @exception MissingResourceException - lets us know if a bundle cannot be
   * found given the bundle name and the locale.
   */
  //------------------------------------

  public static ResourceBundle
    getResourceBundle (String pBundle, java.util.Locale pLocale ) 
      throws MissingResourceException
  {
    // A MissingResourceException from the bundle lookup reaches the caller unchanged.
    return ResourceUtils.getBundle(pBundle, pLocale);
  } 

  //-------------------------------------
  /**
   * Return a User Message.
   *
   * @param pBundle - The Resource Bundle
   * @param pKey - The message to be returned
   * @param pLocale - The Locale
   * @return - the value of pKey
   *
   */
  //-------------------------------------

  public static String
    getString (String pBundle, String pKey, java.util.Locale pLocale)
  {
	// ResourceBundle.getString throws MissingResourceException when the key is absent and
	// NullPointerException for a null key.
	return
	  getResourceBundle(pBundle, pLocale). getString(pKey);
  }

  //-------------------------------------
  /**
   * Returns the format of a MessageFormat. The MessageFormat constructor will
   * accept a string and parse it properly. 
   *
   * @param pBundle
   * @param pLocale
   * @param pKey
   * @return a java.text.MessageFormat 
   */
  //-------------------------------------
  public static MessageFormat
    getFormat (String pBundle, String pKey, java.util.Locale pLocale)
  {
    // MessageFormat(String) parses the pattern with the default locale. pLocale only selects the
    // bundle. A malformed pattern throws IllegalArgumentException.
    return new MessageFormat(getString(pBundle, pKey, pLocale));
  }

  //-------------------------------------
  /**
   * Returns a user message
   * 
   * @param pBundle
   * @param pLocale
   * @param pKey
   * @return the message string
   */
  //-------------------------------------
  public static String
    format (String pBundle, String pKey, java.util.Locale pLocale)
  {
    // The raw string is returned without MessageFormat processing, so quotes and "{0}" stay as
    // written.
    return getString(pBundle, pKey, pLocale);
  }

  //-------------------------------------
  /**
   * The following will return a string value of the message given the bundle
   * name, the key, the parameter and the locale
   *
   * @param pBundle
   * @param pLocale
   * @param pKey
   * @param pParam
   * @return the formatted message string
   */
  //-------------------------------------
  public static String
    format (String pBundle, String pKey, Object pParam,
            java.util.Locale pLocale)
  {
    // A single argument fills {0}. A null pParam is written as "null".
    Object[] params = {pParam};
    return getFormat(pBundle, pKey, pLocale).format(params);
  }


  //-------------------------------------
  /**
   * Performs the formatting aspect of a MessageFormat object given a String
   * array and the locale and key
   *
   * @param pBundle
   * @param pLocale
   * @param pKey
   * @param pParams
   * @return the formatted message string
   */
  //-------------------------------------
  public static String
    format (String pBundle, String pKey, Object[] pParams,
            java.util.Locale pLocale)
  {
    // Placeholders whose index is past the end of pParams are written back as "{n}".
    return getFormat(pBundle, pKey, pLocale).format(pParams);
  }


}
