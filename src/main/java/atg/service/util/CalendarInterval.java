/*
 * Computes calendar-aligned month or year windows by counting whole calendar units from January 1,
 * 2000 in the default time zone. It rounds that count down to a multiple of the chunk size, then
 * steps a GregorianCalendar forward to get the start and the end.
 */
package atg.service.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

class CalendarInterval extends AbstractTimeInterval
{
  private int mCalendarType;
  private int mCalUnitsInYear;

  public CalendarInterval(Map<String, TimeInterval> pIntervals, String pName, int pCalendarType, int pCalUnitsInYear)
  {
    super(pIntervals, pName);

    this.mCalendarType = pCalendarType;
    this.mCalUnitsInYear = pCalUnitsInYear;
  }

  public Date[] calculate(long pTime, int pChunkSize)
  {
    Calendar calStart = new GregorianCalendar(ChunkedTimeInterval.FIRST_YEAR, Calendar.JANUARY, 1);
    Calendar cal = new GregorianCalendar();
    cal.setTime(new Date(pTime));

    // units elapsed since the start of 2000
    int units = (cal.get(Calendar.YEAR) - calStart.get(Calendar.YEAR)) * getCalUnitsInYear();

    // Only the month interval adds a within-year position (Calendar.MONTH, zero-based); for years
    // the YEAR difference already is the count.
    if (getCalUnitsInYear() > 1) {
      units += cal.get(getCalendarType());
    }
    // Example: March 2005 with months and chunk 3 gives units 5*12+2=62 and startCount 60, so the
    // window runs from Jan 1, 2005 to Apr 1, 2005.
    int startCount = units / pChunkSize * pChunkSize;
    calStart.add(getCalendarType(), startCount);
    Date start = calStart.getTime();
    calStart.add(getCalendarType(), pChunkSize);
    Date end = calStart.getTime();
    return new Date[] { start, end };
  }

  protected int getCalUnitsInYear()
  {
    return this.mCalUnitsInYear;
  }

  protected int getCalendarType()
  {
    return this.mCalendarType;
  }
}
