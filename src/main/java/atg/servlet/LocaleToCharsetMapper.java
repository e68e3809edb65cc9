package atg.servlet;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Returns a charset name as a String, and the request is passed with the locale for
 * implementations to consult.
 */
public interface LocaleToCharsetMapper {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/LocaleToCharsetMapper.java#2 $$Change: 651448 $";

  /**
   * Finds the Charset for the given locale.
   *
   * @param pRequest the request being processed
   *
   * @param pLocale the target locale
   */

  public String findCharset(HttpServletRequest pRequest,
                            Locale pLocale);

}
