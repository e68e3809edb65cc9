package atg.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date formatting and parsing helpers for HTTP headers, cookies and
 * display.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/DateDoodads.java $
 */
public class DateDoodads
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/DateDoodads.java $";

  /** the formats stringDate accepts, most specific first */
  static final String[] PARSE_FORMATS = {
    "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
    "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm", "MM/dd/yyyy",
    "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd-MMM-yyyy HH:mm:ss zzz", "EEE MMM dd HH:mm:ss zzz yyyy"
  };

  //-------------------------------------
  static SimpleDateFormat gmtFormat(String pPattern) {
    SimpleDateFormat f = new SimpleDateFormat(pPattern, java.util.Locale.US);
    f.setTimeZone(TimeZone.getTimeZone("GMT"));
    return f;
  }

  //-------------------------------------
  /**
   * Returns the time in the HTTP date format (RFC 1123):
   * "Sun, 06 Nov 1994 08:49:37 GMT".
   */
  public static String httpDateString(long pTime) {
    return httpDateString(pTime, ' ');
  }

  //-------------------------------------
  /**
   * Returns the time in the HTTP date format with pSeparator between day,
   * month and year; '-' gives the old cookie form
   * "Sun, 06-Nov-1994 08:49:37 GMT".
   */
  public static String httpDateString(long pTime, char pSeparator) {
    String sep = pSeparator == '\'' ? "''" : String.valueOf(pSeparator);
    return gmtFormat("EEE, dd'" + sep + "'MMM'" + sep + "'yyyy HH:mm:ss 'GMT'").format(new Date(pTime));
  }

  //-------------------------------------
  /**
   * Returns the date in the Internet (cookie expiry) form
   * "Sun, 06-Nov-1994 08:49:37 GMT".
   */
  public static String internetTimeString(Date pDate) {
    return httpDateString(pDate.getTime(), '-');
  }

  //-------------------------------------
  /**
   * Returns the date and time for display, in local time:
   * "1994-11-06 08:49:37".
   */
  public static String dateTimeString(Date pDate) {
    if (pDate == null) return null;
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(pDate);
  }

  //-------------------------------------
  /**
   * Parses a date in one of the common forms ("yyyy-MM-dd[ HH:mm[:ss]]",
   * "MM/dd/yyyy[ HH:mm[:ss]]", HTTP dates).
   * @exception ParseException if no form fits
   */
  public static Date stringDate(String pDate) throws ParseException {
    String s = pDate.trim();
    for (int i = 0; i < PARSE_FORMATS.length; i++) {
      SimpleDateFormat f = new SimpleDateFormat(PARSE_FORMATS[i], java.util.Locale.US);
      f.setLenient(false);
      java.text.ParsePosition pos = new java.text.ParsePosition(0);
      Date d = f.parse(s, pos);
      if (d != null && pos.getIndex() == s.length()) return d;
    }
    throw new ParseException("Unparseable date: " + pDate, 0);
  }
}
