package atg.service.scheduler;

import atg.core.util.Equality;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;

import java.io.PrintStream;
import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 *
 * <p>An implementation of the Schedule interface that specifies a
 * periodic job according to a schedule that is similar to the
 * schedule syntax that is used by Unix <code>cron</code>.  A
 * CalendarSchedule is specified in terms of six different
 * patterns for dates and times that are combined in
 * different ways as described in the documentation for the
 * {@link #parse(String)} method.
 *
 */

public class CalendarSchedule
  implements Schedule, Serializable
{
  static final long serialVersionUID = -4858549084515373757L;

  //-------------------------------------
  // constants
  //-------------------------------------
  static final boolean DEBUG = false;
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/scheduler/CalendarSchedule.java#2 $$Change: 651448 $";

  /** The name of the resource bundle that we use */
  static final String MY_RESOURCE_NAME="atg.service.scheduler.SchedulerPropertyEditorResources";

  /**
   * get the resource bundle for this class
   */
  public static ResourceBundle getResources(Locale pLocale) {
    return ResourceBundle.getBundle(MY_RESOURCE_NAME, pLocale);
  }

  //-------------------------------------
  // member variables
  //-------------------------------------

  /** The list of month names */
  String sMonthNames[];

  /** The list of day of the week names */
  String sDayOfTheWeekNames[];

  /** This class is used to represent ranges of integers. */
  class Range
    implements Serializable
  {
    public Range() {
    }
    /**
     * Bounds are inclusive. An end of -1 leaves that part empty, so loops from start to end run
     * zero times. The second pair is filled only for wrap-around ranges.
     */
    int start1 = 0;
    int end1 = -1;
    int start2 = 0;
    int end2 = -1;
  }

  /** The number of days in each month */
  int sDaysInMonth[] = {31,28,31,30,31,30,31,31,30,31,30,31};

  /** The value that is entered for the last occurrence of a
      particular day in a month.  For example, the last Monday
      in September. */
  public static final int LAST = 5;

  /** The string token for the last occurrence of a day in a month. */
  public static final String LAST_STRING = "last";

  /** The string that was used to create this schedule */
  String mParseString = null;

  /** The list of months in which the job runs. */
  boolean mMonths[] = new boolean[12];

  /** The list of dates in which the job runs. */
  boolean mDates[] = new boolean[32];

  /** The list of days of the week in which the job runs. */
  boolean mDaysOfTheWeek[] = new boolean[8];

  /** The list of occurrences in a month on which the job runs. */
  boolean mOccurrencesInTheMonth[] = new boolean[6];

  /** The list of hours in which the job runs. */
  boolean mHours[] = new boolean[24];
  /**
   * Lazy lookup table for getNextHour; null means it must be rebuilt.
   */
  int[] mNextHours;

  /** The list of minutes in which the job runs. */
  boolean mMinutes[] = new boolean[60];
  int[] mNextMinutes;

  /** The date format symbols to use. */
  DateFormatSymbols mDfs = null;

  /** The last computed value of the hash code */
  int mHashCode = -1;

  /** Track if mParseString needs to be regenerated. */
  boolean mRegenerateParseString = false;

  /** Sets the month names from the date format symbols. */
  public void setMonthNames() {
    sMonthNames = mDfs.getShortMonths();
  }

  /** Sets the weekday names from the date format symbols. */
  public void setWeekdayNames() {
    sDayOfTheWeekNames = mDfs.getShortWeekdays();
  }


  /** Adds a month during which the job runs.  The months are
   * specified as zero-based numbers where January is specified as 0,
   * February is 1, etc.
   */
  public CalendarSchedule addMonth(int pMonth) {
    // Months are 0 to 11, with no range check, so other values throw
    // ArrayIndexOutOfBoundsException. The string is marked stale only when the flag was not
    // already set.
    if (! mMonths[pMonth]) {
      mRegenerateParseString = true;
      mMonths[pMonth] = true;
    }
    return this;
  }

  /** Adds all months to the list of months during which the
   * schedule runs.
   */
  public CalendarSchedule addAllMonths() {
    for (int i=0; i<12; i++) {
      addMonth(i);
    }
    return this;
  }

  /** Gets the list of all months during which the schedule runs. */
  public boolean[] getAllMonths() {
    // Returns the internal array, not a copy. Writes to it skip the stale marking and lookup table
    // reset done by the add methods.
    return mMonths;
  }

  /** Adds a date during which the job runs.  Valid dates
   * range from 1 to 31.
   */
  public CalendarSchedule addDate(int pDate) {
    // mDates has 32 slots so a date indexes it directly; parsing never sets slot 0.
    if (! mDates[pDate]) {
      mRegenerateParseString = true;
      mDates[pDate] = true;
    }
    return this;
  }

  /** Adds all dates to the list of dates during which the schedule runs. */
  public CalendarSchedule addAllDates() {
    for (int i=1; i<=31; i++) {
      addDate(i);
    }
    return this;
  }

  /** Gets the list of all dates during which the schedule runs. */
  public boolean[] getAllDates() {
    return mDates;
  }

  /** Adds a day of the week during which the job runs.  The days
   * are specified as the numeric day of the week for Sunday=1,
   * Monday=2, etc.
   */
  public CalendarSchedule addDayOfTheWeek(int pDayOfTheWeek) {
    // Uses Calendar.DAY_OF_WEEK numbering, 1 to 7; slot 0 is unused.
    if (! mDaysOfTheWeek[pDayOfTheWeek]) {
      mRegenerateParseString = true;
      mDaysOfTheWeek[pDayOfTheWeek] = true;
    }
    return this;
  }

  /** Adds all days of the week to the list during which the schedule runs. */
  public CalendarSchedule addAllDaysOfTheWeek() {
    for (int i=1; i<=7; i++) {
      addDayOfTheWeek(i);
    }
    return this;
  }

  /** Gets the list of all days of the week during which the schedule runs. */
  public boolean[] getAllDaysOfTheWeek() {
    return mDaysOfTheWeek;
  }

  /** Adds an occurrence in a month.  For example, if the job runs
   *once a month on the third Friday at 11:00 in the morning, then
   *this will add a 3 to the list of monthly occurrences.  The job will
   *run if any of the dates or the days of the week with an allowed
   *occurrence match.
   */
  public CalendarSchedule addOccurrenceInTheMonth(int pOccurrence) {
    // Valid values are 1 to 4, or LAST (5) for the last occurrence; slot 0 is unused.
    if (! mOccurrencesInTheMonth[pOccurrence]) {
      mRegenerateParseString = true;
      mOccurrencesInTheMonth[pOccurrence] = true;
    }
    return this;
  }

  /** Adds all occurrences of days in the month to the list
   * of occurrences during which the job runs.
   */
  public CalendarSchedule addAllOccurrencesInTheMonth() {
    for (int i=1; i<=LAST; i++) {
      addOccurrenceInTheMonth(i);
    }
    return this;
  }

  /** Gets the list of all occurrence in a month during which the
   * schedule runs.
   */
  public boolean[] getAllOccurencesInTheMonth() {
    return mOccurrencesInTheMonth;
  }

  /** Adds an hour during which the job runs.  Hours are specified
   * as numbers from 0 to 23.
   */
  public CalendarSchedule addHour(int pHour) {
    if (! mHours[pHour]) {
      mRegenerateParseString = true;
      // Drops the next-hour lookup table so getNextHour rebuilds it.
      mNextHours = null;
      mHours[pHour] = true;
    }
    return this;
  }

  /**
   * Adds all hours of the day to the list of hours in which the
   * schedule runs.
   */
  public CalendarSchedule addAllHours() {
    for (int i=0; i<24; i++) {
      addHour(i);
    }
    return this;
  }

  /** Gets the list of all hours during which the schedule runs. */
  public boolean[] getAllHours() {
    return mHours;
  }

  /** Adds a minute in which the job runs.  Minutes are specified
   * as numbers from 0 to 59.
   */
  public CalendarSchedule addMinute(int pMinute) {
    if (! mMinutes[pMinute]) {
      mRegenerateParseString = true;
      mNextMinutes = null;
      mMinutes[pMinute] = true;
    }
    return this;
  }

  /** Adds all minutes to the list of minutes in which the
   * schedule runs.
   */
  public CalendarSchedule addAllMinutes() {
    for (int i=0; i<60; i++) {
      addMinute(i);
    }
    return this;
  }

  /** Gets the list of all minutes during which the schedule runs. */
  public boolean[] getAllMinutes() {
    return mMinutes;
  }

  /**
   * Lookup table built on first use: mNextMinutes[i] is the smallest allowed minute >= i, or -1.
   * With minutes {15,45}, entries 0-15 hold 15, 16-45 hold 45 and 46-59 hold -1. addMinute drops
   * the table. pMinute must be 0 to 59; there is no range check here.
   */
  synchronized int getNextMinute (int pMinute) {
    if (mNextMinutes == null) {
      mNextMinutes = new int[60];
      int last = -1;
      for (int i=59; i>=0; i--) {
        if (mMinutes[i]) {
          last = i;
        }
        mNextMinutes[i] = last;
      }
    }
    return mNextMinutes[pMinute];
  }

  /**
   * Same table as getNextMinute, for hours. Out-of-range input returns -1, so a caller passing
   * hour+1 after 23 gets "no later hour today".
   */
  synchronized int getNextHour (int pHour) {
    if (pHour < 0 || pHour > 23)
      return -1;
    if (mNextHours == null) {
      mNextHours = new int[24];
      int last = -1;
      for (int i=23; i>=0; i--) {
        if (mHours[i]) {
          last = i;
        }
        mNextHours[i] = last;
      }
    }
    return mNextHours[pHour];
  }

  /**
   * Returns hour*60+minute of the first allowed time at or after pCalendar's time on the same day,
   * or -1. A day is allowed when its month is allowed and either its date is, or its weekday is
   * and it falls in an allowed occurrence.
   */
  int getNextMinuteOfDay (Calendar pCalendar) {
    // first, make sure that the day itself is allowed
    if (! mMonths[pCalendar.get(Calendar.MONTH)] ||
          (! mDates[pCalendar.get(Calendar.DATE)] &&
            (! mDaysOfTheWeek[pCalendar.get(Calendar.DAY_OF_WEEK)] ||
             ! isAllowedOccurrence(pCalendar))))
    {
      return -1;
    }
    int hour = pCalendar.get(Calendar.HOUR_OF_DAY);
    int minute = pCalendar.get(Calendar.MINUTE);
    int nexth = hour;
    int nextm = minute;
    // nextm is reassigned here only when the current hour is allowed. If the hour is not allowed,
    // or no allowed minute is left in it, the next allowed hour starts at its first allowed
    // minute. Example: with hours 6 and 18 and minute 30, 6:45 gives 18*60+30 = 1110.
    if (!mHours[nexth] || (nextm = getNextMinute(minute)) < 0) {
      if ((nexth = getNextHour(hour+1)) < 0 || (nextm = getNextMinute(0)) < 0)
        return -1;
    }
    return (nexth*60 + nextm);
  }

  /**
   * Returns the earliest date on or after pStartingDate in the zero-based month pMonth that
   * matches an allowed date or an allowed weekday in an allowed occurrence. Returns -1 if none is
   * left. The caller picks the time of day.
   */
  int getNextDayOfMonth (int pMonth, int pYear, int pStartingDate) {
    // first, compute the number of days in this month
    int daysInMonth = sDaysInMonth[pMonth];
    // pMonth is zero-based, so 1 is February, which gets 29 days in a leap year. A start past the
    // month's end, such as 31 in a 30-day month, returns -1.
    if(isLeapYear(pYear) && pMonth == 1)
      daysInMonth++;
    if (pStartingDate > daysInMonth) {
      return -1;
    }
    // first, see if there is a valid date this month
    int firstByDate = -1;
    for (int date = pStartingDate; date <= daysInMonth; date++) {
      if (mDates[date]) {
        firstByDate = date;
        break;
      }
    }
    // Next see if there is a valid day of the week occurrence
    int firstByDow = -1;
    Calendar c = new GregorianCalendar(pYear, pMonth, pStartingDate);
    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
    // DAY_OF_WEEK_IN_MONTH is 1 for days 1-7, 2 for 8-14, and so on up to 5 for days 29-31. A
    // fifth week therefore indexes the LAST flag directly.
    int occurrence = c.get(Calendar.DAY_OF_WEEK_IN_MONTH);
    int dayNum = 0;
    if (mOccurrencesInTheMonth[occurrence]) {
      // if the occurrence of the week on which this day occurs
      // in the month matches one of the occurrences that we care
      // about, then first look for the rest of this occurrence in
      // this month.  If we don't find this occurrence, find first
      // matching occurrences in subsequent weeks.
      int lastDayOfOccurrence = (occurrence == LAST) ? daysInMonth :
        (occurrence * 7);
      while (pStartingDate + dayNum <= lastDayOfOccurrence) {
        // make sure that the day of week in this week is allowed
        int dow = dayOfWeek + dayNum;
        // Wraps Calendar weekday numbers past Saturday (7) back to Sunday (1).
        if (dow > 7) dow -= 7;
        if (mDaysOfTheWeek[dow]) {
          firstByDow = pStartingDate + dayNum;
          break;
        }
        dayNum++;
      }
    }
    // if we didn't find a match on this occurrence, then look for
    // matches in subsequent occurrences.  Note that on the first pass,
    // we start looking for a forward match, but if we don't find a match,
    // we also look for the last matching day of the week in the month
    if ((occurrence < LAST) && (firstByDow == -1) && (dayNum < 7)) {
      occurrence++;
      // find the first matching day and record its absolute day
      for (int i=occurrence; i<=4; i++) {
        if (mOccurrencesInTheMonth[i]) {
          int firstDayOfOccurrence = (i * 7) - 6;
          int firstDow = new GregorianCalendar(pYear, pMonth, firstDayOfOccurrence).
            get(Calendar.DAY_OF_WEEK);
          int occurrenceDayNum = 0;
          while (dayNum < 7) {
            // make sure that the day of week in this week is allowed
            int dow = firstDow + occurrenceDayNum;
            if (dow > 7) dow -= 7;
            if (mDaysOfTheWeek[dow]) {
              firstByDow = firstDayOfOccurrence + occurrenceDayNum;
              break;
            }
            dayNum++;
            occurrenceDayNum++;
          }
          break;
        }
      }
      if (firstByDow == -1 && dayNum < 7 &&
          mOccurrencesInTheMonth[LAST])
      {
        // The last occurrence of any weekday lies in the final seven days, for example 25 to 31 in
        // a 31-day month. The window never starts before pStartingDate.
        int firstDayOfOccurrence = (daysInMonth - 6);
        if (firstDayOfOccurrence < pStartingDate)
          firstDayOfOccurrence = pStartingDate;
        dayOfWeek = new GregorianCalendar(pYear, pMonth, firstDayOfOccurrence).
          get(Calendar.DAY_OF_WEEK);
        dayNum = 0;
        while (firstDayOfOccurrence + dayNum <= daysInMonth) {
          // make sure that the day of week in this week is allowed
          int dow = dayOfWeek + dayNum;
          if (dow > 7) dow -= 7;
          if (mDaysOfTheWeek[dow]) {
            firstByDow = firstDayOfOccurrence + dayNum;
            break;
          }
          dayNum++;
        }
      }
    }
    // Either source may be -1; when both are found the earlier day wins.
    if (firstByDate < 0)
      return firstByDow;
    else if (firstByDow < 0)
      return firstByDate;
    return (firstByDate < firstByDow) ? firstByDate : firstByDow;
  }

  /**
   * True when the day's week-of-month occurrence is allowed. Also true when LAST is allowed and
   * this is the fourth occurrence, with the same weekday a week later falling in another month, so
   * the fourth is also the last. A fifth occurrence passes the first test because its index equals
   * LAST.
   */
  boolean isAllowedOccurrence(Calendar pCalendar) {
    int occurrence = pCalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
    if (mOccurrencesInTheMonth[occurrence])
      return true;
    // finally, if the last day was specified, check to see
    // if this is the last occurrence of this day in the month.
    if (mOccurrencesInTheMonth[LAST] && occurrence == 4) {
      Calendar c = new GregorianCalendar();
      // 7*24*60*60*1000 = 604,800,000 ms, which fits in an int.
      Date oneWeekLater = new Date(pCalendar.getTime().getTime() +
                                   (7 * 60 * 60 * 24 * 1000));
      c.setTime(oneWeekLater);
      return (c.get(Calendar.MONTH) != pCalendar.get(Calendar.MONTH));
    }
    return false;
  }

  /**
   * Gregorian rule: 2000 is a leap year, while 1900 and 2100 are not.
   */
  boolean isLeapYear(int pYear) {
    return ((pYear % 4) == 0  && ((pYear % 100 != 0)  || (pYear % 400 == 0)));
  }

  //-------------------------------------
  // Schedule implemenetation
  //-------------------------------------

  /**
   * Returns true if the job that is being scheduled will run at
   * the specified time.  In this implementation of
   * a CalendarSchedule, we verify that the time matches all of the
   * days-of-month, hours, and minute specifications.
   *
   * @return true if the job is scheduled to be run at the specified time.
   */
  public boolean jobOccursAtTime(Date pTime) {
    // Fields are read in the default time zone. The day test is the same month plus
    // date-or-weekday-and-occurrence rule as getNextMinuteOfDay.
    Calendar c = new GregorianCalendar();
    c.clear();
    c.setTime(pTime);
    boolean ret = (mMonths[c.get(Calendar.MONTH)] &&
            (mDates[c.get(Calendar.DATE)] ||
             (mDaysOfTheWeek[c.get(Calendar.DAY_OF_WEEK)] && isAllowedOccurrence(c))) &&
            mHours[c.get(Calendar.HOUR_OF_DAY)] &&
            mMinutes[c.get(Calendar.MINUTE)]);
    return ret;
  }

  /**
   * Returns the next time that this job will run.  In the case
   * of a CalendarSchedule, the next occurrence is calculated based
   * on the interval specified in the syntax.  The parameter
   * is the previous time that this job was scheduled to run.
   *
   * <p>The occurrence times are calculated in Greenwich Mean Time (GMT)
   * and converted back to the local time zone.
   *
   */
  public long getNextJobTime(long pLastOccurrenceTime) {
    long result = -1;
    // 0 and -1 mean there was no previous run, so the search starts from the current time.
    if (pLastOccurrenceTime == -1 || pLastOccurrenceTime == 0) {
      pLastOccurrenceTime = new Date().getTime();
    }
    // calculate the next execution time relative to the supplied time
    // lastoccurrence.
    Date lastDate = new Date(pLastOccurrenceTime);
    Calendar lastCal = Calendar.getInstance();
    lastCal.setTime(lastDate);
    // convert the supplied time from the originating timezone (current local
    // timezone) to GMT
    TimeZone currTZ = lastCal.getTimeZone();
    TimeZone gmtTZ = TimeZone.getTimeZone("GMT");
    // calculate offset delta from originating time zone to GMT (equal number of
    // milliseconds, positive if moving forward and negative when moving back)
    int DST_OFFSET = lastCal.get(Calendar.DST_OFFSET);
    int ZONE_OFFSET = lastCal.get(Calendar.ZONE_OFFSET);
    // Adding the local offset gives a GMT calendar whose fields read as local wall-clock time, so
    // all matching works on local fields. Example: UTC+2 in summer is 3,600,000 zone plus
    // 3,600,000 DST, giving 7,200,000 ms.
    int currTZDeltaGMT = ZONE_OFFSET + DST_OFFSET;
    // calculate number of milliseconds offset from GMT Epoch
    long lastGMT = pLastOccurrenceTime + currTZDeltaGMT;
    // put corresponding GMT Calendar in a Calendar based in GMT
    Calendar lastCalGMT = Calendar.getInstance(gmtTZ);
    // +1 move ahead schedule process by one minute or loop will repeat with periodic
    // schedules getting occurrence at supplied time.
    lastCalGMT.setTime(new Date(lastGMT+(60*1000)));
    int year = lastCalGMT.get(Calendar.YEAR);
    int month = lastCalGMT.get(Calendar.MONTH);
    int date = lastCalGMT.get(Calendar.DATE);
    // use another Calendar instance, based in GMT, for next occurrence date
    Calendar nextCalGMT = Calendar.getInstance(gmtTZ);
    int dayMinute = getNextMinuteOfDay(lastCalGMT);
    // if no matching hours/minutes in same day look forward for now before
    // looking into the next day
    if (dayMinute < 0) {
      // No allowed time is left today, so any later day found runs at the earliest allowed hour
      // and its earliest allowed minute.
      int hh = getNextHour(0);
      int min = getNextMinute(0);
      dayMinute = hh * 60 + min;
      // no allowed hour or minute at all
      if (hh < 0 || min < 0) {
        // This is the only direct -1 return: no hour or no minute is allowed at all.
        return -1;
      }
      // see if there is a match with this current month or the next 12 months
      for (int i = 0; i <= 12; i++) {
        // Calculate the month value, wrapping at year boundary
        int mm = (month + i) % 12;
        // month+i is at most 23, so the year advances by at most one. For example, month 11 with i
        // 1 gives January of year+1. i = 12 revisits the starting month a year later.
        int yy = year + ((month + i) / 12); // overflow to this year at 0 (year+1 otherwise)
        // The starting month resumes the day after the start date; later months start at day 1. A
        // date+1 past the month's end yields -1 for that month.
        int dd = (i == 0) ? date + 1 : 1;
        if (mMonths[mm]) {
          int nextDate = getNextDayOfMonth(mm, yy, dd);
          if (nextDate >= 0) {
            nextCalGMT.set(yy, mm, nextDate, hh, min, 0);
            result = nextCalGMT.getTime().getTime();
            break;
          } // if date
        } // if month
      } // for
      // otherwise try February 29 of the next leap year
      if(result == -1) {
        // Covers schedules met only on February 29. Eight years spans the gap around a century
        // year that is not leap, such as 2096 to 2104. The loop stops at the first leap year
        // whether or not its February 29 matches.
        for(int i = 1; i <= 8; i++) {
          int yy = year+i;
          if(isLeapYear(yy)) {
            nextCalGMT.set(yy, Calendar.FEBRUARY, 29, 0, 0);
            // The calendar sits at 00:00 on that day, so the earliest allowed time of the day is
            // found.
            int leapDayMinute = getNextMinuteOfDay(nextCalGMT);
            if(leapDayMinute >= 0) {
              Calendar tempCal = Calendar.getInstance(gmtTZ);
              tempCal.set(yy, Calendar.FEBRUARY, 29, leapDayMinute/60, leapDayMinute%60, 0);
              result = tempCal.getTime().getTime();
            }
            break;
          }
        }
      }
    } else {
      nextCalGMT.set(year, month, date, dayMinute / 60, dayMinute % 60, 0);
      result = nextCalGMT.getTime().getTime();
    }
    if (result == -1) return -1;
    // convert resulting GMT Calendar occurrence time back to current local/originating
    // time zone
    result = result - (ZONE_OFFSET + DST_OFFSET);
    Calendar nextCal = Calendar.getInstance(currTZ);
    nextCal.setTime(new Date(result));
    int DST_OFFSET_NEXT = nextCal.get(Calendar.DST_OFFSET);
    // A change in DST between the start time and the result is corrected. Shifting by the
    // difference keeps the wall-clock hour; otherwise a run found from a summer start for a
    // winter date would land one hour early, and one from a winter start for a summer date late.
    // A wall-clock time that the start of DST skips keeps the uncorrected, later time.
    if (DST_OFFSET != DST_OFFSET_NEXT) {
      nextCal.setTime(new Date(result + DST_OFFSET - DST_OFFSET_NEXT));
      if (nextCal.get(Calendar.DST_OFFSET) != DST_OFFSET_NEXT)
        nextCal.setTime(new Date(result));
    }
    result = nextCal.getTime().getTime();
    return result;
  }

  /**
   * Determines whether or not this Schedule needs to know the
   * first occurrence time.  A CalendarSchedule does not need to
   * know the first occurrence time, and so it returns false.
   */
  public boolean mustKnowFirstTime() {
    return false;
  }

  /**
   * Determines whether or not this Schedule repeats.  The
   * CalendarSchedule handles repeating jobs and so it always
   * returns true.
   */
  public boolean isRepeating() {
    return true;
  }

  /**
   * Parses the schedule String, and sets up the local member variables
   * of this object.  This is the same as calling the other variant
   * of parse, and supplying <code>java.util.Locale.US</code> as
   * the Locale.
   */
  public void parse(String pSchedule) {
    parse(pSchedule, Locale.US);
  }

  /**
   * Parses the schedule String, and sets up the local member variables
   * of this object.  The schedule String is in the format of a Unix
   * cron(1) schedule.  One of two formats can be used: full and
   * abbreviated.
   *
   * <p>The full schedule format looks like this:
   * <p><code>&lt;month&gt; &lt;date&gt; &lt;day-of-the-week&gt;
   * &lt;occurrence-in-the-month&gt; &lt;hour&gt; &lt;minute&gt;</code>
   *
   * <p>The abbreviated schedule format looks like this:
   * <p><code>&lt;month&gt; &lt;date&gt; &lt;day-of-the-week&gt;
   * &lt;hour&gt; &lt;minute&gt;</code>
   *
   * <p>In the abbreviated format, the <code>&lt;occurrence-in-the-month&gt;</code>
   * is assumed to be every occurrence in a month.
   *
   * <p>For each of these fields, the scheduler recognizes 4 different
   * symbols.
   *
   * <ul>
   * <li>. (period) - matches nothing (no values)
   * <li>* (asterisk) - matches everything (all values)
   * <li>exact numbers - (see table 1 below)
   * <li>comma-separated ranges - (see table 1 below)
   * </ul>
   *
   * <p>Table 1:
   * <table border=1 cellpadding=4>
   *   <th>Name</th>
   *   <th>Values</th>
   *   <th>Notes</th>
   *
   *  <tr>
   *   <td>&lt;month&gt;</td>
   *   <td>0-11</td>
   *   <td>0 == January, 1 == February, ..., 11 == December</td>
   *  </tr>
   *
   *  <tr>
   *   <td>&lt;date&gt;</td>
   *   <td>1-31</td>
   *   <td>Valid dates range from 1 to 31 and should be valid for the
   *       specified month.  </td>
   *  </tr>
   *
   *  <tr>
   *   <td>&lt;day-of-the-week&gt;</td>
   *   <td>1-7</td>
   *   <td>1 == Sunday, 2 == Monday, ..., 7 == Saturday</td>
   *  </tr>
   *
   *  <tr>
   *   <td>&lt;occurrence-in-the-month&gt;</td>
   *   <td>1-4 and "last"</td>
   *   <td>Occurrence of day-of-the-week in a month.  For example, to
   *   record that a job should be run on the fourth Sunday of the month,
   *   you would specify the <code>&lt;day-of-the-week&gt;</code> as
   *   "1" and the <code>&lt;occurrence-in-the-month&gt;</code> as <code>4</code>.  Typically
   *   the occurrence-in-the-month is specified as the "last" occurrence of
   *   a given day of the week, for example, the last Monday in September.
   *   </td>
   *  </tr>
   *
   *  <tr>
   *   <td>&lt;hour&gt;</td>
   *   <td>0-23</td>
   *   <td>0 == midnight, 1 == 1 am, ..., 23 == 11 pm</td>
   *  </tr>
   *
   *  <tr>
   *   <td>&lt;minute&gt;</td>
   *   <td>0-59</td>
   *   <td>0 == o'clock, 59 == 59 minutes after the hour </td>
   *  </tr>
   *
   * </table>
   *
   * <b>Examples</b>
   *
   * <p><code>* * * * *</code> - all months, every date, every day of the week,
   *   every occurrence, every hour, and every minute
   * <p><code>* 4-6 * * *</code> - all months, all dates between 4 and 6, every
   *   day of the week, every occurrence, every hour, every minute
   * <p><code>* . 2 2 * *</code> - all months, no dates, the second Monday,
   *   every hour, every minute
   * <p><code>* * 2,3,4 * 6,12,18,23 30</code> - all months, every date,
   *   Monday, Tuesday, or Wednesday, every occurrence, 6am, 12pm, 6pm, and
   *   11pm, 30 minutes after the hour
   *
   */
  public void parse(String pSchedule, Locale pLocale) {
    // The first token is dropped if it equals the localized keyword "scheduleParserCalendar". A
    // string without any space is rejected.
    int ix = pSchedule.indexOf(' ');
    if (ix < 0) {
      throw new IllegalArgumentException(ResourceUtils.getMsgResource("scheduleParserInvalidScheduleFormat", MY_RESOURCE_NAME, getResources(pLocale)));
    }
    String cmd = pSchedule.substring(0, ix);
    String val = pSchedule.substring(ix+1);
    if (cmd.equalsIgnoreCase(getResources(pLocale).getString("scheduleParserCalendar"))){
      pSchedule = val;
    }
    //reset schedule string
    mParseString = pSchedule;
    // Check for abbreviated syntax  - field values separated by spaces
    // and paramateres not specified.
    // Default value set to Never occur
    // That is <month> <date> <day-of-the-wk> <hour> <minute>
    String elems[] = StringUtils.splitStringAtCharacter(pSchedule, ' ');
    // Up to five fields is the abbreviated form, and fields left out stay empty, so those parts
    // never match. Values are added to whatever is already set; parse never clears a flag.
    if (elems.length <= 5) {
      // <month> is specified
      if (elems.length >= 1) {
        parseMonths(elems[0], pLocale);
      }

      // <date> is specified
      if (elems.length >= 2) {
        parseDates(elems[1], pLocale);
      }

      // <day-of-week> is specified
      if (elems.length >= 3) {
        parseDaysOfTheWeek(elems[2], pLocale);
      }

      // All occurrences in the month are allowed in abbreviated
      // format.
      addAllOccurrencesInTheMonth();

      // <hour> is specified
      if (elems.length >= 4) {
        parseHours(elems[3], pLocale);
      }

      // <minute> is specified
      if (elems.length == 5) {
        parseMinutes(elems[4], pLocale);
      }
    } else {
      // Six or more fields use the full form; fields after the sixth are ignored.
      parseMonths(elems[0], pLocale);
      parseDates(elems[1], pLocale);
      parseDaysOfTheWeek(elems[2], pLocale);
      parseOccurrencesInTheMonth(elems[3], pLocale);
      parseHours(elems[4], pLocale);
      parseMinutes(elems[5], pLocale);
    }
  }

  /**
   * Parses the months from the schedule string.  If the
   * string contains "." then nothing is included as the
   * months during which the job should run.  If the string
   * is "*", then all months are set as allowable times to
   * run this schedule.  If the string contains a list of
   * numbers and/or ranges of numbers separated by commas
   * then each of the possible values is set as an allowable
   * time for the schedule to run.  If the value is invalid
   * in the string, an IllegalArgumentException is thrown.
   */
  void parseMonths (String pStr, Locale pLocale) {
    if(pStr.equals("."))
      return;
    if(pStr.equals("*")) {
      addAllMonths();
      return;
    }
    Range[] ranges = parseRanges(pStr, 0, 11, pLocale);
    for (int i=0; i<ranges.length; i++) {
      Range r = ranges[i];
      for (int j=r.start1; j<=r.end1; j++) {
        addMonth(j);
      }
      for (int j=r.start2; j<=r.end2; j++) {
        addMonth(j);
      }
    }
  }

  /**
   * Parses the dates from the schedule string.  If the
   * string contains "." then nothing is included as the
   * dates during which the job should run.  If the string
   * is "*", then all dates are set as allowable times to
   * run this schedule.  If the string contains a list of
   * numbers and/or ranges of numbers separated by commas
   * then each of the possible values is set as an allowable
   * time for the schedule to run.  If the value is invalid
   * in the string, an IllegalArgumentException is thrown.
   */
  void parseDates (String pStr, Locale pLocale) {
    if(pStr.equals("."))
      return;
    if(pStr.equals("*")) {
      addAllDates();
      return;
    }
    Range[] ranges = parseRanges(pStr, 1, 31, pLocale);
    for (int i=0; i<ranges.length; i++) {
      Range r = ranges[i];
      for (int j=r.start1; j<=r.end1; j++) {
        addDate(j);
      }
      for (int j=r.start2; j<=r.end2; j++) {
        addDate(j);
      }
    }

  }

  /**
   * Parses the days of the week from the schedule string.  If the
   * string contains "." then nothing is included as the
   * days of the week during which the job should run.  If the
   * string is "*", then all days of the week are set as allowable
   * times to run this schedule.  If the string contains a list
   * of numbers and/or ranges of numbers separated by commas then
   * each of the possible values is set as an allowable
   * time for the schedule to run.  If the value is invalid
   * in the string, an IllegalArgumentException is thrown.
   */
  void parseDaysOfTheWeek (String pStr, Locale pLocale) {
    if(pStr.equals("."))
      return;
    if(pStr.equals("*")) {
      addAllDaysOfTheWeek();
      return;
    }
    Range[] ranges = parseRanges(pStr, 1, 7, pLocale);
    for (int i=0; i<ranges.length; i++) {
      Range r = ranges[i];
      for (int j=r.start1; j<=r.end1; j++) {
        addDayOfTheWeek(j);
      }
      for (int j=r.start2; j<=r.end2; j++) {
        addDayOfTheWeek(j);
      }
    }

  }


  /**
   * Parses the occurrences in a month from the schedule string.
   * If the string contains "." then nothing is included as the
   * days of the week during which the job should run.  If the
   * string is "*", then all occurrences of a particular day of the
   * week are set as allowable times to run this schedule.  If the
   * string contains a list of numbers, ranges of numbers, and/or
   * the literal value "last" then each of the possible values is
   * set as an allowable time for the schedule to run.  If the
   * value is invalid in the string, an IllegalArgumentException is
   * thrown.
   */
  void parseOccurrencesInTheMonth (String pStr, Locale pLocale) {
    if(pStr.equals("."))
      return;
    if(pStr.equals("*")) {
      addAllOccurrencesInTheMonth();
      return;
    }
    // "last" becomes "5" so it can be used inside ranges; for example "3-last" reads as 3-5.
    pStr = StringUtils.replace(pStr, LAST_STRING, Integer.toString(LAST));
    Range[] ranges = parseRanges(pStr, 1, 5, pLocale);
    for (int i=0; i<ranges.length; i++) {
      Range r = ranges[i];
      for (int j=r.start1; j<=r.end1; j++) {
        addOccurrenceInTheMonth(j);
      }
      for (int j=r.start2; j<=r.end2; j++) {
        addOccurrenceInTheMonth(j);
      }
    }
  }


  /**
   * Parses the hours from the schedule string.  If the
   * string contains "." then nothing is included as the
   * hours during which the job should run.  If the string
   * is "*", then all hours are set as allowable times to
   * run this schedule.  If the string contains a list of
   * numbers and/or ranges of numbers separated by commas
   * then each of the possible values is set as an allowable
   * time for the schedule to run.  If the value is invalid
   * in the string, an IllegalArgumentException is thrown.
   */
  void parseHours (String pStr, Locale pLocale) {
    if(pStr.equals("."))
      return;
    if(pStr.equals("*")) {
      addAllHours();
      return;
    }
    Range[] ranges = parseRanges(pStr, 0, 23, pLocale);
    for (int i=0; i<ranges.length; i++) {
      Range r = ranges[i];
      for (int j=r.start1; j<=r.end1; j++) {
        addHour(j);
      }
      for (int j=r.start2; j<=r.end2; j++) {
        addHour(j);
      }
    }

  }

  /**
   * Parses the minutes from the schedule string.  If the
   * string contains "." then nothing is included as the
   * minutes during which the job should run.  If the string
   * is "*", then all minutes are set as allowable times to
   * run this schedule.  If the string contains a list of
   * numbers and/or ranges of numbers separated by commas
   * then each of the possible values is set as an allowable
   * time for the schedule to run.  If the value is invalid
   * in the string, an IllegalArgumentException is thrown.
   */
  void parseMinutes (String pStr, Locale pLocale) {
    if(pStr.equals("."))
      return;
    if(pStr.equals("*")) {
      addAllMinutes();
      return;
    }
    Range[] ranges = parseRanges(pStr, 0, 59, pLocale);
    for (int i=0; i<ranges.length; i++) {
      Range r = ranges[i];
      for (int j=r.start1; j<=r.end1; j++) {
        addMinute(j);
      }
      for (int j=r.start2; j<=r.end2; j++) {
        addMinute(j);
      }
    }
  }

  /**
   * Separates a schedule string into multiple Range objects.
   * The string is assumed to contain only integers and ranges
   * of integers, separated by commas.  For example, the string
   * <code>7,9-12,15</code> will result in three Range objects:
   * 7-7, 9-12, and 15-15.
   *
   * <p>In essence, each Range is a set of allowed values parsed
   * from the schedule.  Each value in a range corresponds to how
   * one of the six tokens is used in determining the next
   * schedule instant.
   *
   */
  Range[] parseRanges(String pStr, int pLowerLimit,
                      int pUpperLimit, Locale pLocale) {
    String ranges[] = StringUtils.splitStringAtCharacter(pStr, ',');
    Range ret[] = new Range[ranges.length];
    for (int i=0; i<ranges.length; i++) {
      ret[i] = parseRange(ranges[i], pLowerLimit, pUpperLimit, pLocale);
    }
    return ret;
  }

  /**
   * Parses a schedule string into a Range object.
   * The string is assumed to contain an integer and a
   * range for an integer, separated by a dash.  For
   * example, the string <code>9-12</code> will result in
   * a Range object with a start1 of 9 and end1 of 12.
   *
   * <p>In essence, a Range is a set of allowed values parsed
   * from the schedule.  Each value in a range corresponds to
   * how one of the six tokens is used in determining the
   * next schedule instant.
   *
   */
  Range parseRange(String pStr, int pLowerLimit, int pUpperLimit,
                     Locale pLocale)
  {
    // A descending pair wraps past the upper limit, so months "10-1" give 10-11 and 0-1. Only the
    // first two dash parts are used. Integer.valueOf throws NumberFormatException, an
    // IllegalArgumentException, on non-numeric text.
    Range ret = new Range();
    String bounds[] = StringUtils.splitStringAtCharacter(pStr, '-');
    if (bounds.length == 1) {
      ret.start1 = Integer.valueOf(bounds[0]);
      validateNumberInRange(ret.start1, pLowerLimit, pUpperLimit, pLocale);
      ret.end1 = ret.start1;
    } else if (bounds.length >= 2) {
      int val1 = Integer.valueOf(bounds[0]);
      int val2 = Integer.valueOf(bounds[1]);
      validateNumberInRange(val1, pLowerLimit, pUpperLimit, pLocale);
      validateNumberInRange(val2, pLowerLimit, pUpperLimit, pLocale);
      if (val2 >= val1) {
        ret.start1 = val1;
        ret.end1 = val2;
      } else {
        ret.start1 = val1;
        ret.end1 = pUpperLimit;
        ret.start2 = pLowerLimit;
        ret.end2 = val2;
      }
    }
    return ret;
  }

  /**
   * Verifies that the supplied integer is within
   * the range specified by pLowerLimit and pUpperLimit.
   * Values that are equal to either limit are allowed.
   *
   * If the value is not allowed, an IllegalArgumentException
   * is thrown.
   */
  void validateNumberInRange(int pInteger, int pLowerLimit, int pUpperLimit,
                              Locale pLocale) throws IllegalArgumentException {
    if(pInteger < pLowerLimit || pInteger > pUpperLimit) {
      Object[] args = {new Integer(pInteger), new Integer(pLowerLimit), new Integer(pUpperLimit)};
      throw new IllegalArgumentException(ResourceUtils.getMsgResource("calendarScheduleInvalidNumberInRange", MY_RESOURCE_NAME, getResources(pLocale), args));
    }
  }


  /**
   * Collapses each run of true flags into one Range with start1..end1, leaving end2 at -1.
   * Example: {F,T,T,F,T} gives 1-2 and 4-4. The array doubles as needed and is trimmed at the end;
   * with no flag set the result has length zero.
   */
  Range[] calculateRanges(boolean pArray[]) {
    Range ret[] = new Range[1];
    int numranges = 0;
    for (int i=0; i<pArray.length; i++) {
      if (!pArray[i])
        continue;
      // we found a start of a range
      Range r = new Range();
      r.start1 = i;
      // Advances i past the run; the outer i++ then skips the false flag that ended it.
      for (i++; i<pArray.length && pArray[i]; i++);
      r.end1 = i-1;
      if (numranges >= ret.length) {
        Range newa[] = new Range[ret.length * 2];
        System.arraycopy(ret, 0, newa, 0, ret.length);
        ret = newa;
      }
      ret[numranges++] = r;
    }
    // now we truncate the length so that ret is only as long
    // as the number of elements.
    if (numranges != ret.length) {
      Range newa[] = new Range[numranges];
      System.arraycopy(ret, 0, newa, 0, numranges);
      ret = newa;
    }
    return ret;
  }

  //
  // The next set of methods deal with translating the
  // schedule into a String that can be displayed.
  //

  /**
   * Used to generate a string representation of the schedule in US English.
   * @return a string representation of the schedule in US English.
   */
  public String scheduleString() {
    return scheduleString(Locale.US);
  }

  /**
   * Used to generate a string representation of the schedule. The
   * schedule is returned in the specified locale.
   * @return a string representation of the schedule in the specified locale.
   */
  public String scheduleString(Locale pLocale) {
    // The cached string is rebuilt only after an add call changed a flag.
    if (mRegenerateParseString) {
      mParseString = generateParseString(pLocale);
      mRegenerateParseString = false;
    }
    return getResources(pLocale).getString("calendarScheduleCalendar") + " " + mParseString;
  }

  /**
   * Used to provide a useful representation of the schedule in US English.
   * @return  A useful representation of the schedule in US English.
   */
  @Override
  public String toString() {
    return toString(Locale.US);
  }//toString()

  /**
   * Generates the string that represents this particular instance of the
   * scheduler.
   */
  String generateParseString(Locale pLocale) {
    // Always writes all six fields in the full form, with LAST written as 5, so the result parses
    // back through the six-field branch.
    StringBuffer sb = new StringBuffer();

    // Month
    sb.append(generateStringRepresentation(getAllMonths(), 0) + " ");

    // Dates
    sb.append(generateStringRepresentation(getAllDates(), 1) + " ");

    // Day of the week
    sb.append(generateStringRepresentation(getAllDaysOfTheWeek(), 1) + " ");

    // Occurrences in the month
    sb.append(generateStringRepresentation(getAllOccurencesInTheMonth(), 1) + " ");

    // Hours
    sb.append(generateStringRepresentation(getAllHours(), 0) + " ");

    // Minutes
    sb.append(generateStringRepresentation(getAllMinutes(), 0));

    return sb.toString();
  }

  /**
   * Writes the set flags from startIndex on as a comma list of numbers and ranges. Returns "*"
   * when every flag is set and "." when none is. Example: hours 6, 12, 18 and 23 give
   * "6,12,18,23"; minutes 0 through 14 give "0-14". startIndex 1 skips the unused slot 0 of dates,
   * weekdays and occurrences.
   */
  public String generateStringRepresentation(boolean[] pArray, int startIndex) {
    StringBuffer sb = new StringBuffer();
    // previous below zero means no run is open: -2 at the start, -1 after a run is written.
    int previous = -2;
    int i = startIndex;
    boolean firstValue = true;
    boolean allTrue = true;

    for (; i < pArray.length; i++) {

      if (! pArray[i]) {
        allTrue = false;
      }

      if (pArray[i] && previous < 0) {
        // Case where item is seen as set, but no existing set bits are tracked
        previous = i;
      } else if (! pArray[i] && previous >=0) {
        // Case where item isn't set, but it follows some set items
        if (! firstValue) {
          sb.append(",");
        }
        if (i - previous == 1) {
          sb.append(previous);
        } else {
          sb.append(previous + "-" + (i-1));
        }
        previous = -1;
        firstValue = false;
      }

    }

    // A run still open at the end reaches the last index.
    if (previous >= 0) {
      if (! firstValue) {
        sb.append(",");
      }
      if (i - previous == 1) {
        sb.append(i-1);
      } else {
        sb.append(previous + "-" + (i-1));
      }
    }

    String result = sb.toString();
    if (allTrue) {
      result = "*";
      return result;
    } else if (firstValue && result.length() == 0) {
      result = ".";
    }

    return result;
  }

  /**
   * Used to provide a useful representation of the schedule in the
   * specified locale.
   * @param pLocale the locale to use for displaying the schedule
   * @return  A useful representation of the schedule with number restrictions
   * in the specified locale.
   */
  public String toString(Locale pLocale) {

    // Month and weekday names come from the DateFormatSymbols chosen at construction; pLocale
    // picks only the labels. An empty field prints its label with nothing after it.
    StringBuffer buf = new StringBuffer();

    buf.append(getResources(pLocale).getString("calendarScheduleMonths"));

    Range[] ranges = calculateRanges(mMonths);
    for (int i=0; i<ranges.length; i++) {
      int start=ranges[i].start1;
      int end=ranges[i].end1;

      // getShortMonths is zero-based, like mMonths.
      buf.append(sMonthNames[start]);
      if (start!=end) {
        buf.append('-');
        buf.append(sMonthNames[end]);
      }
      if (i<ranges.length-1) {
        buf.append(',');
      }
    }

    buf.append(" " + getResources(pLocale).getString("calendarScheduleDates"));

    Range[] ranges1 = calculateRanges(mDates);
    for (int i=0; i<ranges1.length; i++) {
      int start1=ranges1[i].start1;
      int end1=ranges1[i].end1;

      buf.append(start1);
      if (start1!=end1) {
        buf.append('-');
        buf.append(end1);
      }
      if (i<ranges1.length-1) {
        buf.append(',');
      }
    }

    buf.append(" " + getResources(pLocale).getString("calendarScheduleDaysOfWeek"));

    Range[] ranges2 = calculateRanges(mDaysOfTheWeek);
    for (int i=0; i<ranges2.length; i++) {
      int start2 = ranges2[i].start1;
      int end2 = ranges2[i].end1;

      // getShortWeekdays is indexed from Calendar.SUNDAY (1) to SATURDAY (7), matching
      // mDaysOfTheWeek.
      buf.append(sDayOfTheWeekNames[start2]);
      if (start2 != end2) {
        buf.append('-');
        buf.append(sDayOfTheWeekNames[end2]);
      }
      if (i<ranges2.length-1) {
        buf.append(',');
      }
    }

    buf.append(" " + getResources(pLocale).getString("calendarScheduleOccurrencesInMonth"));

    Range[] ranges3 = calculateRanges(mOccurrencesInTheMonth);
    for (int i=0; i<ranges3.length; i++) {
      int start3 = ranges3[i].start1;
      int end3 = ranges3[i].end1;
      if (start3 == LAST) {
        buf.append(getResources(pLocale).getString("calendarScheduleLastOccurrence"));
      } else {
        buf.append(start3);
      }
      if (start3 != end3) {
        buf.append('-');
        if (end3 == LAST) {
          buf.append(getResources(pLocale).getString("calendarScheduleLastOccurrence"));
        } else {
          buf.append(end3);
        }
      }
      if (i<ranges3.length-1) {
        buf.append(',');
      }
    }

    buf.append(" " + getResources(pLocale).getString("calendarScheduleHours"));

    Range[] ranges4 = calculateRanges(mHours);
    for (int i=0; i<ranges4.length; i++) {
      int start4 = ranges4[i].start1;
      int end4 = ranges4[i].end1;
      buf.append(start4);
      if (start4 != end4) {
        buf.append('-');
        buf.append(end4);
      }
      if (i<ranges4.length-1) {
        buf.append(',');
      }
    }

    buf.append(" " + getResources(pLocale).getString("calendarScheduleMinutes"));

    Range[] ranges5 = calculateRanges(mMinutes);
    for (int i=0; i<ranges5.length; i++) {
      int start5=ranges5[i].start1;
      int end5=ranges5[i].end1;
      buf.append(start5);
      if (start5!=end5) {
        buf.append('-');
        buf.append(end5);
      }
      if (i<ranges5.length-1) {
        buf.append(',');
      }
    }

    return buf.toString();
  }//toString(Locale)

  @Override
  public boolean equals (Object pObject) {
    if (pObject == this) return true;
    if (!(pObject instanceof CalendarSchedule)) return false;
    CalendarSchedule other = (CalendarSchedule) pObject;
    // Only the six flag arrays are compared; the parse string and display names are not.
    return (Equality.isEqual(mMonths, other.mMonths) &&
      Equality.isEqual(mDates, other.mDates) &&
      Equality.isEqual(mDaysOfTheWeek, other.mDaysOfTheWeek) &&
      Equality.isEqual(mOccurrencesInTheMonth, other.mOccurrencesInTheMonth) &&
      Equality.isEqual(mHours, other.mHours) &&
      Equality.isEqual(mMinutes, other.mMinutes));
  }

  @Override
  public int hashCode() {
    // Computed from the six flag arrays that equals compares.
    int h = Arrays.hashCode(mMonths);
    h = 31 * h + Arrays.hashCode(mDates);
    h = 31 * h + Arrays.hashCode(mDaysOfTheWeek);
    h = 31 * h + Arrays.hashCode(mOccurrencesInTheMonth);
    h = 31 * h + Arrays.hashCode(mHours);
    h = 31 * h + Arrays.hashCode(mMinutes);
    mHashCode = h;
    return mHashCode;
  }

  static void testNextDay(PrintStream pOut) {
    String calendars[] = {
      // simple
      "* * * * *",
      // specified month
      "1,5,7 * * 4 15",
      "1,3,5 * * 4 15",
      "* * * 1,2,7,8 18",
      "* * * 1,2,7,8 *",
      "* * * * 2",
      "* * * * 8",
      "* * * 3 5",
      "* 12-19 . * *",
      "* 19 . * *",
      "* 12 . * *",
      "* . 4 * *",
      "* . 7 * *",
      "* . 6 * *",
      "* 20 4 * *",
      "* . 4 * *",
      "* . 7 * *",
      "* . 6 * *",
      "* 20 4 * *",
      "* 31 . 3 5",
      "1 31 . 3 5",
      "1 29 . 3 5",
      "1 29 . 3 5",
      "1 29 . 3 5",
      "1 29 . 3 5",
      "1 29 2-4 3 5",
      // test the occurrence in the month
      "* . 1 1 * *",
      "* . 1 2 * *",
      "* . 5 2 * *",
      "* . 5 last * *",
      "* . 7 last * *",
      "* . 3,7 1,last * *",
      "* . 3,6 1,last * *",
      "* . * 4 * *",
      "* . * last * *",
      "* . 4 4,last * *",
    };
    Calendar dates[] = {
      new GregorianCalendar(1999, Calendar.APRIL, 15, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 15, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 15, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 15, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 15, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 15, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 15, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 15, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 15, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 15, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 15, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 15, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 15, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 15, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 15, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 30, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 30, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 30, 3, 5),
      new GregorianCalendar(1999, Calendar.APRIL, 30, 3, 5),
      new GregorianCalendar(1999, Calendar.MARCH, 31, 3, 5),
      new GregorianCalendar(1999, Calendar.MARCH, 31, 3, 5),
      new GregorianCalendar(1999, Calendar.MARCH, 31, 3, 5),
      new GregorianCalendar(2000, Calendar.JANUARY, 10, 3, 5),
      new GregorianCalendar(2000, Calendar.APRIL, 2, 3, 5),
      new GregorianCalendar(2097, Calendar.APRIL, 2, 3, 5),
      new GregorianCalendar(2097, Calendar.APRIL, 2, 3, 5),
      new GregorianCalendar(1999, Calendar.DECEMBER, 9, 2, 40),
      new GregorianCalendar(1999, Calendar.DECEMBER, 9, 2, 40),
      new GregorianCalendar(1999, Calendar.DECEMBER, 9, 2, 40),
      new GregorianCalendar(1999, Calendar.DECEMBER, 9, 2, 40),
      new GregorianCalendar(1999, Calendar.DECEMBER, 9, 2, 40),
      new GregorianCalendar(1999, Calendar.DECEMBER, 9, 2, 40),
      new GregorianCalendar(1999, Calendar.DECEMBER, 9, 2, 40),
      new GregorianCalendar(1999, Calendar.DECEMBER, 9, 2, 40),
      new GregorianCalendar(1999, Calendar.DECEMBER, 9, 2, 40),
      new GregorianCalendar(1999, Calendar.DECEMBER, 25, 1, 3)
    };

    // Pairs each schedule with the start time at the same index and stops at the shorter array.
    for (int i=0; i<calendars.length && i<dates.length; i++) {
      CalendarSchedule s = new CalendarSchedule(calendars[i]);
      Calendar c = dates[i];
      long l = s.getNextJobTime(c.getTime().getTime());
      pOut.print(calendars[i] + ", " + dates[i].getTime() + ", ");
      if (l >= 0) {
        pOut.println("next time = " + new Date(l));
      } else {
        pOut.println("no next time");
      }
    }
  }

  //-------------------------------------
  // main method for testing
  //-------------------------------------

  /** Runs a test of the CalendarSchedule class. */
  public static void main(String pArgs[]) {
    testNextDay(System.out);
  }

  //-------------------------------------
  // constructors
  //-------------------------------------

  /** Creates a new CalendarSchedule with no scheduled times. */
  public CalendarSchedule() {

    // No flags are set, so this schedule never matches until values are added. Names come from the
    // default locale.
    mDfs = new DateFormatSymbols(Locale.getDefault());

    setMonthNames();
    setWeekdayNames();
  }

  /** Creates a new CalendarSchedule with US English locale.
   * @see #parse(String)
   */
  public CalendarSchedule(String pSchedule) {
    this(pSchedule, Locale.US);
  }

  /** Creates a new CalendarSchedule with a specified locale.
   * @see #parse(String, Locale)
   */
  public CalendarSchedule(String pSchedule, Locale pLocale) {

    // The locale serves both the display names and the parse error messages.
    mDfs = new DateFormatSymbols(pLocale);

    setMonthNames();
    setWeekdayNames();

    parse(pSchedule, pLocale);
  }

}
