package atg.core.i18n;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * SimpleI18NDateService class. This class serves as a concrete
 * implementation of the I18NDateService interface, using the
 * locale's short date format.
 */
public class SimpleI18NDateService implements I18NDateService {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/i18n/SimpleI18NDateService.java#2 $$Change: 651448 $";

  /**
   * This is a plain HashMap, so every access goes through the synchronized getInstance. Entries
   * are never removed, so each distinct locale keeps its service for the life of the class.
   */
  private final static HashMap I18NMap = new HashMap(3); 

  public static synchronized I18NDateService getInstance(Locale pLocale) {
        
      I18NDateService i18nService = (I18NDateService) I18NMap.get(pLocale);
    
    if (i18nService == null) {
        i18nService = new SimpleI18NDateService(pLocale);
        I18NMap.put(pLocale, i18nService);
    }
    
    return i18nService;
  }

  private final SimpleDateFormat mDateFormatter;
  private final DateFormatSymbols mDateFormatSymbols;

  private SimpleI18NDateService(Locale pLocale) {
    // The cast requires the locale's short date format to be a SimpleDateFormat; otherwise
    // construction throws ClassCastException.
    mDateFormatter = (SimpleDateFormat) DateFormat.getDateInstance(
        DateFormat.SHORT, pLocale);
    mDateFormatSymbols = mDateFormatter.getDateFormatSymbols();
  }

  /**
   * 
   * @param pDate the date to be formatted
   * @return null if the date is null, otherwise the date in the
   * locale's DateFormat.SHORT format.
   */
  public String formatDate(Date pDate) {

    if(pDate == null)
        return null;
        
    // The cached instance shares one formatter with every caller, and SimpleDateFormat is not
    // thread-safe, so every use takes this lock.
    synchronized(mDateFormatter)
    {
      return mDateFormatter.format(pDate);
    }
  }

  /**
   * Parse an entered date, according to the date pattern for the locale
   * 
   * @param pDate - The date string to be parsed
   * @return The Date object created from the parsed string
   */
  public Date parseDate(String pDate) throws ParseException {
    synchronized(mDateFormatter)
    {
      // Parsing is lenient by default, so with pattern M/d/yy the text 2/30/21 gives March 2
      // instead of an error.
      return mDateFormatter.parse(pDate);
    }
  }

  public String getToday() {
    Date now = new Date();
    return formatDate(now);
  }

  public String getDatePattern() {
    synchronized(mDateFormatter)
    {
      return mDateFormatter.toPattern();
    }
  }

  /**
   * Get the months of the year for the appropriate locale.  Will be in Locale's order
   * of Jan- Dec.
   * @return An array of strings containing the month names
   */
  public String[] getMonths() {
      
      synchronized (mDateFormatSymbols) {
          return mDateFormatSymbols.getMonths();
      }
  }

  /**
   * Get the short form (abbreviations) of the months for the appropriate locale.
   * @return An array of short strings containing the month names
   */
  public String[] getShortMonths() {
      
      synchronized (mDateFormatSymbols) {
          return mDateFormatSymbols.getShortMonths();
      }
    
  }

  /**
   * Get the weekday names for the appropriate locale.  Will be in Locale's order
   * of Sun.- Sat.
   * @return An array of strings containing the weekday names
   */
  public String[] getWeekdays() {
      
      synchronized (mDateFormatSymbols)
      {
        // The array is indexed by Calendar.SUNDAY (1) through Calendar.SATURDAY (7), so element 0
        // holds no day name.
        return mDateFormatSymbols.getWeekdays();
      }
    
  }

  /**
   * Get the short form (abbreviations) of the weekdays for the appropriate locale.
   * @return An array of short strings containing the weekday names
   */
  public String[] getShortWeekdays() {
      
      synchronized (mDateFormatSymbols) {
          return mDateFormatSymbols.getShortWeekdays();
      }
  }

} // end class SimpleI18NDateService
