/*
 * Computes a time window of intervalCount units containing the base date, as a service. The
 * constructor registers every known unit under singular and plural names in a shared map.
 * setBaseDate clears the previous window and calls calculate, which looks up the unit by name. The
 * unit's TimeInterval returns the window's start and end dates, which the getters expose as Dates,
 * milliseconds, seconds or strings.
 */
package atg.service.util;

import atg.nucleus.GenericService;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChunkedTimeInterval extends GenericService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/util/ChunkedTimeInterval.java#2 $$Change: 651448 $";
  /**
   * Epoch for calendar-based intervals: month and year windows are counted from the start of this
   * year.
   */
  public static final int FIRST_YEAR = 2000;
  /**
   * Static map shared by all instances; each construction puts fresh interval objects under the
   * same keys, replacing the earlier ones.
   */
  private static final Map<String, TimeInterval> sNameToIntType = new HashMap<String, TimeInterval>();

  private Date mStartDate;
  private Date mEndDate;
  private Date mBaseDate;
  private int mIntervalCount;
  private String mIntervalUnitName;

  public ChunkedTimeInterval()
  {
    this(new Date());
  }

  /**
   * Defaults to one day; the window is computed at once from pBaseDate with those defaults.
   */
  public ChunkedTimeInterval(Date pBaseDate)
  {
    // each interval registers itself in the map under its singular and plural names
    new MillisecondTimeInterval(sNameToIntType, "second", Calendar.SECOND, 1000L);
    new MillisecondTimeInterval(sNameToIntType, "minute", Calendar.MINUTE, 60000L);
    new MillisecondTimeInterval(sNameToIntType, "hour", Calendar.HOUR_OF_DAY, 3600000L);
    new MillisecondTimeInterval(sNameToIntType, "day", Calendar.DAY_OF_MONTH, 86400000L);
    new MillisecondTimeInterval(sNameToIntType, "week", Calendar.WEEK_OF_YEAR, 604800000L);

    new CalendarInterval(sNameToIntType, "month", Calendar.MONTH, 12);
    new CalendarInterval(sNameToIntType, "year", Calendar.YEAR, 1);

    this.mIntervalCount = 1;
    this.mIntervalUnitName = "days";
    setBaseDate(pBaseDate);
  }

  /**
   * Changing the unit or the count does not recompute the window; it takes effect on the next
   * setBaseDate.
   */
  public void setIntervalUnitName(String pUnitName) {
    this.mIntervalUnitName = pUnitName;
  }
  public String getIntervalUnitName() {
    return this.mIntervalUnitName;
  }

  public void setIntervalCount(int pIntervalCount) {
    this.mIntervalCount = pIntervalCount;
  }
  public int getIntervalCount() {
    return this.mIntervalCount;
  }

  public Date getStartDate() {
    return this.mStartDate;
  }
  public long getStartTime() {
    return getStartDate().getTime();
  }
  public String getStartTimeAsString() {
    return Long.toString(getStartTime());
  }
  public long getStartTimeSeconds() {
    return getStartTime() / 1000L;
  }
  public String getStartTimeSecondsAsString() {
    return Long.toString(getStartTimeSeconds());
  }
  public Date getEndDate() {
    return this.mEndDate;
  }
  public long getEndTime() {
    return getEndDate().getTime();
  }
  public String getEndTimeAsString() {
    return Long.toString(getEndTime());
  }
  public long getEndTimeSeconds() {
    return getEndTime() / 1000L;
  }
  public String getEndTimeSecondsAsString() {
    return Long.toString(getEndTimeSeconds());
  }

  /**
   * Returns 0 when no window has been computed, for example after an unknown unit name.
   */
  public long getMillisecondsUntilEnd()
  {
    if (this.mEndDate != null) {
      return getMillisecondsUntil(this.mEndDate);
    }
    return 0L;
  }

  /**
   * Negative when pDate is already past.
   */
  public long getMillisecondsUntil(Date pDate)
  {
    return pDate.getTime() - System.currentTimeMillis();
  }

  public Date getBaseDate() {
    return this.mBaseDate;
  }

  public void setBaseDate(Date pDate) {
    this.mBaseDate = pDate;
    this.mStartDate = null;
    this.mEndDate = null;
    calculate();
  }

  /**
   * Decides from mEndDate alone: true when no end exists or the end has passed.
   */
  protected boolean isCalculationNecessary(Date pDate) {
    return (this.mEndDate == null) || (getMillisecondsUntil(this.mEndDate) <= 0L);
  }

  protected void calculate() {
    if (!isCalculationNecessary(this.mEndDate)) {
      return;
    }
    // Names must match a registered key exactly, such as "day" or "days"; there is no case
    // folding.
    TimeInterval ti = sNameToIntType.get(getIntervalUnitName());

    if (ti != null) {
      // Example: unit "hours", count 6 and a base time 27 hours after the epoch give the window
      // from 24 to 30 hours after it.
      Date[] dates = ti.calculate(getBaseDate().getTime(), getIntervalCount());
      this.mEndDate = dates[1];
      this.mStartDate = dates[0];
    } else {
      vlogError("Unknown interval unit type name: {0}", new Object[] { getIntervalUnitName() });
    }
  }
}
