package atg.core.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static helpers for loading resource bundles and formatting the
 * messages they hold.  A message is looked up by key in the bundle
 * given (or, if that is null, in the bundle named by the resource name)
 * and formatted with <code>MessageFormat</code> when arguments are passed.
 * A key that cannot be found gives the key itself (followed by the
 * arguments), so that a missing message never hides the error it reports.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/ResourceUtils.java $
 */
public class ResourceUtils
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/ResourceUtils.java $";

  //-------------------------------------
  /**
   * Returns the named bundle for the default locale.
   * @exception MissingResourceException if there is no such bundle
   */
  public static ResourceBundle getBundle(String pResourceName) {
    return getBundle(pResourceName, java.util.Locale.getDefault());
  }

  //-------------------------------------
  /**
   * Returns the named bundle for the given locale (the default locale if
   * null).  The bundle is searched with the context class loader first,
   * then with the loader of this class.
   * @exception MissingResourceException if there is no such bundle
   */
  public static ResourceBundle getBundle(String pResourceName, java.util.Locale pLocale) {
    if (pLocale == null) pLocale = java.util.Locale.getDefault();
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader != null) {
      try {
        return ResourceBundle.getBundle(pResourceName, pLocale, loader);
      }
      catch (MissingResourceException exc) {
        // try with our own loader
      }
    }
    return ResourceBundle.getBundle(pResourceName, pLocale, ResourceUtils.class.getClassLoader());
  }

  //-------------------------------------
  /**
   * Returns the message for the key.
   * @param pKey the key of the message
   * @param pResourceName the name of the bundle, used if pBundle is null
   * @param pBundle the bundle holding the message
   */
  public static String getMsgResource(String pKey, String pResourceName, ResourceBundle pBundle) {
    return getMsgResource(pKey, pResourceName, pBundle, (Object[]) null);
  }

  //-------------------------------------
  /**
   * Returns the message for the key, formatted with one argument.
   */
  public static String getMsgResource(String pKey, String pResourceName, ResourceBundle pBundle,
                                      Object pArg) {
    return getMsgResource(pKey, pResourceName, pBundle, new Object[] { pArg });
  }

  //-------------------------------------
  /**
   * Returns the message for the key, formatted with two arguments.
   */
  public static String getMsgResource(String pKey, String pResourceName, ResourceBundle pBundle,
                                      Object pArg1, Object pArg2) {
    return getMsgResource(pKey, pResourceName, pBundle, new Object[] { pArg1, pArg2 });
  }

  //-------------------------------------
  /**
   * Returns the message for the key, formatted with the arguments (not
   * formatted if they are null).
   */
  public static String getMsgResource(String pKey, String pResourceName, ResourceBundle pBundle,
                                      Object[] pArgs) {
    String pattern = null;
    try {
      if (pBundle == null && pResourceName != null)
        pBundle = getBundle(pResourceName);
      if (pBundle != null)
        pattern = pBundle.getString(pKey);
    }
    catch (MissingResourceException exc) {
      pattern = null;
    }
    if (pattern == null) {
      StringBuilder buf = new StringBuilder(String.valueOf(pKey));
      if (pArgs != null) {
        for (int i = 0; i < pArgs.length; i++)
          buf.append(i == 0 ? ": " : ", ").append(pArgs[i]);
      }
      return buf.toString();
    }
    if (pArgs == null)
      return pattern;
    return MessageFormat.format(pattern, pArgs);
  }

  //-------------------------------------
  /**
   * Returns a message meant for the end user.  It is looked up and
   * formatted like {@link #getMsgResource}.
   */
  public static String getUserMsgResource(String pKey, String pResourceName, ResourceBundle pBundle) {
    return getMsgResource(pKey, pResourceName, pBundle, (Object[]) null);
  }

  //-------------------------------------
  /**
   * Returns a message meant for the end user, formatted with the arguments.
   */
  public static String getUserMsgResource(String pKey, String pResourceName, ResourceBundle pBundle,
                                          Object[] pArgs) {
    return getMsgResource(pKey, pResourceName, pBundle, pArgs);
  }
}
