package atg.beans;

import java.util.Locale;

/** This class provides some utilities used by the beans property implementations.
 *
 */
public class LocaleUtils {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/LocaleUtils.java#2 $$Change: 651448 $";

    public static Locale getLanguageCountryLocale(Locale pLocale){
        // Drops the variant: fr_CA_X becomes fr_CA.
        return(new Locale(pLocale.getLanguage(), pLocale.getCountry(), ""));
    }
    public static Locale getLanguageLocale(Locale pLocale){
        // Keeps only the language: fr_CA_X becomes fr.
        return(new Locale(pLocale.getLanguage(), "", ""));
    }

}
