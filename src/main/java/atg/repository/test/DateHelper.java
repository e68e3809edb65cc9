/*
 * Parses test-data strings into java.sql.Date or Timestamp values. It tries DateDoodads.stringDate
 * first, then falls back to the JDBC escape formats.
 */
package atg.repository.test;

import atg.core.util.DateDoodads;

import java.sql.Timestamp;
import java.util.Date;

public class DateHelper
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/test/DateHelper.java#2 $$Change: 651448 $";

  public static Date newDate (String pDate)
  {
    try { return new java.sql.Date (DateDoodads.stringDate (pDate).getTime()); }
    catch (Throwable t) {}
    // Any Throwable from the first parser is swallowed. valueOf needs the yyyy-[m]m-[d]d form and
    // throws IllegalArgumentException otherwise.
    return java.sql.Date.valueOf (pDate);
  }

  public static Timestamp newTimestamp (String pTimestamp)
  {
    try { return new Timestamp (DateDoodads.stringDate(pTimestamp).getTime()); }
    catch (Throwable t) {}
    // This fallback needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form.
    return Timestamp.valueOf (pTimestamp);
  }
}
