package atg.servlet;

import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

//-----------------------------------------------------------------------------
/**

    This class finds a charset based on a map of Locale -> charset.
    The locale string is first used to do the lookup.
    If not found, then the locale language string is looked up.
*/

public class SimpleLocaleToCharsetMapper
  implements LocaleToCharsetMapper
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/SimpleLocaleToCharsetMapper.java#2 $$Change: 651448 $";

// -----------------------------------
// PROPERTIES
// -----------------------------------

  // -----------------------------------
  /**
      property name - localeToCharsetMap
      */
  Properties mLocaleToCharset;

  // -----------------------------------
  /**
      locale to charset map.
      <br>
      Keys are locale strings or language strings.
      An entry with only a language part maps all countries
      for that language.
      Charset values must be legal charset strings for Java.
      */
  public void setLocaleToCharsetMap(Properties pProperties)
  {
    // The given Properties object is kept by reference. Later changes to it affect lookups.
    mLocaleToCharset = pProperties;
  }

  // -----------------------------------
  /**
      locale to charset map.
      */
  public Properties getLocaleToCharsetMap()
  {  
    return mLocaleToCharset;
  }

// -----------------------------------
// INTERFACE IMPLEMENTATION 
// -----------------------------------

  public String findCharset(HttpServletRequest pRequest, Locale pLocale)
  {
    // The full locale is tried first, then the language alone. Example: fr_CA looks up "fr_CA",
    // then "fr". With no match the result is null. A null map or locale throws
    // NullPointerException.
    String result = (String)mLocaleToCharset.get(pLocale.toString());
    if (result==null) {
      result = (String)mLocaleToCharset.get(pLocale.getLanguage());
    }

    return result;
  }
  
}
