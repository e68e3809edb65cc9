package atg.core.i18n;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * An I18NService over one named resource bundle: it looks messages up
 * for a locale and formats them.  One instance is kept per bundle name
 * ({@link #getInstance}).
 *
 * @version $Id: //product/DAS/Java/atg/core/i18n/SimpleI18NService.java $
 */
public class SimpleI18NService implements I18NService
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/i18n/SimpleI18NService.java $";

  /** the instances by bundle name */
  static final Map sInstances = new HashMap();

  /** the bundle name */
  String mBundleName;

  //-------------------------------------
  /** Returns the service of the named bundle. */
  public static synchronized SimpleI18NService getInstance(String pBundleName) {
    SimpleI18NService ret = (SimpleI18NService) sInstances.get(pBundleName);
    if (ret == null) {
      ret = new SimpleI18NService(pBundleName);
      sInstances.put(pBundleName, ret);
    }
    return ret;
  }

  //-------------------------------------
  public SimpleI18NService(String pBundleName) {
    mBundleName = pBundleName;
  }

  //-------------------------------------
  /**
   * Returns the bundle for the locale.
   * @exception java.util.MissingResourceException if there is none
   */
  public ResourceBundle getResourceBundle(Locale pLocale) {
    return atg.core.util.ResourceUtils.getBundle(mBundleName, pLocale);
  }

  //-------------------------------------
  /** @exception java.util.MissingResourceException if the key is missing */
  public String getString(String pKey, Locale pLocale) {
    return getResourceBundle(pLocale).getString(pKey);
  }

  //-------------------------------------
  public MessageFormat getFormat(String pKey, Locale pLocale) {
    return new MessageFormat(getString(pKey, pLocale), pLocale == null ? Locale.getDefault() : pLocale);
  }

  //-------------------------------------
  public String format(String pKey, Locale pLocale) {
    return getString(pKey, pLocale);
  }

  //-------------------------------------
  public String format(String pKey, Object pMsgArgument0, Locale pLocale) {
    return format(pKey, new Object[] { pMsgArgument0 }, pLocale);
  }

  //-------------------------------------
  public String format(String pKey, Object[] pArguments, Locale pLocale) {
    return getFormat(pKey, pLocale).format(pArguments);
  }

  //-------------------------------------
  public Locale getUserLocale(DynamoHttpServletRequest pRequest, boolean pUseCookie) {
    return ServletUtil.getUserLocale(pRequest);
  }

  //-------------------------------------
  /**
   * Sets the response locale to the request's preferred locale (if the
   * session parameter does not name one) and the UTF-8 charset.
   */
  public void setBestLocaleAndCharset(ServletRequest pRequest, ServletResponse pResponse,
                                      String pDefaultSessionParam) {
    Locale locale = pRequest.getLocale();
    if (locale != null) pResponse.setLocale(locale);
    pResponse.setContentType(pResponse.getContentType() == null ? "text/html; charset=UTF-8"
                             : pResponse.getContentType());
  }
}
