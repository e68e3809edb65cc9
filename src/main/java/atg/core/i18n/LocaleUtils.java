package atg.core.i18n;

import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.servlet.ServletUtil;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Miscellaneous methods that manipulate locales.
 */
public class LocaleUtils {
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/i18n/LocaleUtils.java#2 $$Change: 651448 $";
  
  private static final Pattern DELIMITER_REPLACE_PATTERN = Pattern.compile("%{1}");
  private static final Pattern LONG_YEAR_REPLACE_PATTERN = Pattern.compile("y{4}");
  private static final Pattern SHORT_YEAR_REPLACE_PATTERN = Pattern.compile("y{1,2}");
  private static final Pattern LONG_MONTH_REPLACE_PATTERN = Pattern.compile("M{2}");
  private static final Pattern SHORT_MONTH_REPLACE_PATTERN = Pattern.compile("M{1}");
  private static final Pattern LONG_DAY_REPLACE_PATTERN = Pattern.compile("d{2}");
  /**
   * This matches a d with no d on either side, so the letters of dd, and the d in an inserted %d,
   * are left alone.
   */
  private static final Pattern SHORT_DAY_REPLACE_PATTERN = Pattern.compile("(?<=[^d]|^)d(?=[^d]|$)");

  //---------------------------------------------------------------------

  /**
   * A Locale pattern described by <b>pSource</b> will be compared to 
   * another Locale described by <b>pTarget</b>. 
   * @param pSource is the Source Locale to be used as the pattern
   * @param pTarget is the Target Locale to be used as the match data
   * @return returns whether the source and target Locales match each other.
   */
  public static boolean isLongestMatch(Locale pSource, Locale pTarget)
  {

    String tLanguage, tCountry, tVariant;
  	
  	// Empty fields of pSource act as wildcards, and checking stops at the first mismatch. Source
  	// en matches target en_US, but source en_US does not match target en.
  	tLanguage = pSource.getLanguage();
  	tCountry = pSource.getCountry();
  	tVariant = pSource.getVariant();
  	
    if(getLogger().isLoggingDebug())
    {
      String tlocale = tLanguage;
      if(!(tCountry.equals("")) || !(tVariant.equals("")))
      {
        tlocale+="_";
        if(!(tCountry.equals("")))
          tlocale+=tCountry;
        if(!(tVariant.equals("")))
          tlocale+="_"+tVariant;
      } 		      
        getLogger().logDebug("locale: "+tlocale);
    }    
    boolean isMatch = true;

    if(!(tLanguage.equals("")))
      isMatch = pTarget.getLanguage().equals(tLanguage);
    if(isMatch && !(tCountry.equals("")))
      isMatch = pTarget.getCountry().equals(tCountry);
    if(isMatch && !(tVariant.equals("")))
      isMatch = pTarget.getVariant().equals(tVariant);
    
    return isMatch;
  }

  //---------------------------------------------------------------------

  public static Locale constructLocale(String pLocaleString)
  {
    Locale locale = null;
    String[] codes = null;
    String delimiter = "_";

    if(pLocaleString == null)
    {
      if(getLogger().isLoggingDebug())
        getLogger().logDebug("Null pLocaleString.");
      return null;
    }
    // Any dash switches the delimiter for the whole string, so en-US_x splits into en and US_x.
    if(pLocaleString.indexOf("-") >= 0) // The dash may be used instead of the underscore.
    	delimiter = "-";
    codes = pLocaleString.split(delimiter);
    if(getLogger().isLoggingDebug())
    {
      getLogger().logDebug("pLocaleString:"+pLocaleString);
      String ldstr = "["+codes[0]+"]"; 
      for(int i=1; i < codes.length; i++)
  	  {
  	  	ldstr += "["+codes[i]+"]";
  	  }
      getLogger().logDebug("codes:"+ldstr); 	  	
    }
    // Codes after the third are dropped, so fr_CA_x_y gives fr, CA and x.
    if(codes.length > 2)
      locale = new Locale(codes[0], codes[1], codes[2]);
    else if(codes.length > 1)
      locale = new Locale(codes[0], codes[1], "");
    else
      locale = new Locale(codes[0], "", "");

    return locale;
  }

  //---------------------------------------------------------------------

  static Map<String, Locale> sCachedLocales = new ConcurrentHashMap();

  /**
   * Returns a cached locale object that corresponds to the ID (as expected by constructLocale)
   *   May return null
   */
  public static Locale getCachedLocale(String pLocaleIDString)
  {
    if(pLocaleIDString == null)
      return null;

    Locale locale = sCachedLocales.get(pLocaleIDString);

    // The check and the put are not atomic, so two threads may both build a Locale; the values are
    // equal. Entries are never removed.
    if(locale == null)
    {
      locale = constructLocale(pLocaleIDString);
      sCachedLocales.put(pLocaleIDString, locale);
    }

    return locale;
  }

  //-------------------------------------  
  protected static ApplicationLogging getLogger() 
  {
    return ClassLoggingFactory.getFactory().getLoggerForClass(LocaleUtils.class);
  }
  
  
  /*
   * This function converts the user locale's Java date pattern
   * (as used by SimpleDateFormat on the server) into a
   * %-style date format for use by JavaScript code.
   */
  public String getJavascriptDateFormat() {
    I18NDateService dateService = SimpleI18NDateService.getInstance(ServletUtil.getUserLocale());
    String datePattern = dateService.getDatePattern();
    
    // Literal % signs are escaped first; done later, this would double the % of every code already
    // inserted.
    datePattern = DELIMITER_REPLACE_PATTERN.matcher(datePattern).replaceAll("%%");
    
    // yyyy is replaced before the one-or-two pattern, which would otherwise turn it into %y%y.
    datePattern = LONG_YEAR_REPLACE_PATTERN.matcher(datePattern).replaceAll("%Y");
    datePattern = SHORT_YEAR_REPLACE_PATTERN.matcher(datePattern).replaceAll("%y");

    datePattern = LONG_MONTH_REPLACE_PATTERN.matcher(datePattern).replaceAll("%m");
    datePattern = SHORT_MONTH_REPLACE_PATTERN.matcher(datePattern).replaceAll("%m");

    // A lone d is replaced before dd. If dd went first, it would leave a lone d in %d, which would
    // then become %%e. For example, M/d/yy gives %m/%e/%y and dd.MM.yyyy gives %d.%m.%Y.
    datePattern = SHORT_DAY_REPLACE_PATTERN.matcher(datePattern).replaceAll("%e");
    datePattern = LONG_DAY_REPLACE_PATTERN.matcher(datePattern).replaceAll("%d");
    
    return datePattern;
  }
}
