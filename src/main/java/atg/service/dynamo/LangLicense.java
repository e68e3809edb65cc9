package atg.service.dynamo;

import java.util.Locale;

/**
 * The language licence: gives the locale in which the product's message
 * resource bundles are loaded. Every bundle lookup of the platform goes
 * through {@link #getLicensedDefault}.
 */
public class LangLicense
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/LangLicense.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Returns the licensed default locale: the locale of the running VM.
   */
  public static Locale getLicensedDefault()
  {
    return Locale.getDefault();
  }
}
