package atg.core.i18n;

import java.text.ParseException;
import java.util.Date;

/**
 * I18NDateService interface.
 * List of abstract methods:
 * The formatDate, getToday, and getDatePattern methods need to be overridden
 * to provide for different formatting of dates.
 * The getMonths, getShortMonths, getWeekdays, and getShortWeekdays need to be overridden to
 * provide for different day and month values in different cultures or locales.
 */
public interface I18NDateService {

    /**
     * SimpleI18NDateService hands out one shared instance per Locale, so any implementation can be
     * called from many threads at once. LocaleUtils.getJavascriptDateFormat rewrites the
     * getDatePattern result by its y, M and d letters, so the pattern must use SimpleDateFormat
     * letters. getToday is described as formatDate applied to the current date, so the two must
     * agree on the pattern.
     */
    public static final String CLASS_VERSION =
            "$Id: //product/DAS/version/10.0.3/Java/atg/core/i18n/I18NDateService.java#2 $$Change: 651448 $";

    /**
     * Format the passed Date object according to the formatting pattern
     * for the service.  This method must be overridden by subclasses to
     * create service specific date formatters.
     * 
     * @param pDate - The date to be formatted
     * @return The formatted string
     */
    public String formatDate(Date pDate);

    /**
     * Parse the string passed in by pDate according to the formatting pattern
     * for the service, and return 
     * the date object created from it.
     * 
     * @param pDate - The date string to be parsed
     * @return The Date object created from the parsed string
     */
    public Date parseDate(String pDate) throws ParseException;
    
    /**
     * This method must also be specifically overridden by subclasses since 
     * the formatDate method has to be implemented by them.  This method
     * returns the formatted string representation of the current date.
     * 
     * @return The formatted string representation of the current date.
     */
    public String getToday();
    
    /**
     * Get the pattern that subclasses use to format dates.
     * 
     * @return The pattern used for date formating
     */
    public String getDatePattern();
    
    /**
     * Get the months of the year for the appropriate locale.
     * @return An array of strings containing the month names
     */
    public String[] getMonths();

    /**
     * Get the short form (abbreviations) of the months for the appropriate locale.
     * @return An array of short strings containing the month names
     */
    public String[] getShortMonths();

    /**
     * Get the weekday names for the appropriate locale.
     * @return An array of strings containing the weekday names
     */
	public String[] getWeekdays();
	
    /**
     * Get the short form (abbreviations) of the weekdays for the appropriate locale.
     * @return An array of short strings containing the weekday names
     */
	public String[] getShortWeekdays();
	
}
