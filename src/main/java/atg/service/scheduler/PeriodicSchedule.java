package atg.service.scheduler;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Repeat a job every X milliseconds.
 *
 **/

public class PeriodicSchedule 
  implements Schedule, Serializable
{
  /**
   * Keep this value fixed so that serialized schedules stay readable.
   */
  static final long serialVersionUID = 8596900509863218209L;
  //-------------------------------------
  /**
   *  Class version string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/scheduler/PeriodicSchedule.java#2 $$Change: 651448 $";
  //-------------------------------------
  // Properties
  //-------------------------------------
  static final String MY_RESOURCE_NAME="atg.service.scheduler.SchedulerPropertyEditorResources";
  public static ResourceBundle getResources(Locale pLocale) { 
    return ResourceBundle.getBundle
      (MY_RESOURCE_NAME, pLocale); 
  }

  //-------------------------------------

  /**
   * The delay before the first execution of this job, in milliseconds
   **/
  long mDelay;

  /**
   * The interval of time between jobs that this schedule generates, in milliseconds.
   **/
  long mPeriod;

  /**
   * If true then the execution of this job will catch up to the
   * current time; ie, if the scheduler is stopped for some amount of
   * time then restarted later, jobs will be executed for each elapsed
   * interval.  If this is false then after the start up all jobs will be
   * scheduled in the future for the next period.  
   **/
  boolean mShouldCatchUp;

  /**
   * Returns the period of time between executions of a job, in milliseconds
   **/
  public long getPeriod() { return mPeriod; }

  /**
   * Returns true if this schedule "catches up" to the current time during sheculer
   * re-start.
   **/
  public boolean isCatchUp() { return mShouldCatchUp; }

  /**
   * Returns the time at which this job will next be scheduled.  If
   * pLastOccurrenceTime is negative then this is the first time the job has
   * been scheduled and it should be scheduled in the future by mDelay.
   * If this schedule catches up during scheduler start-up then it
   * returns pLastOccurrenceTime + mPeriod; otherwise it returns the
   * next multiple of mPeriod after pLastOccurrenceTime that lies in the future.
   **/
  public long getNextJobTime(long pLastOccurrenceTime)
  {
    // A negative last time marks the first scheduling, so the job runs mDelay ms from now.
    if (pLastOccurrenceTime < 0)
      return System.currentTimeMillis() + mDelay;
    if (mShouldCatchUp) {
      // The result can lie in the past. Stepping one period at a time is what lets each missed
      // period run.
      return pLastOccurrenceTime + mPeriod;
    }
    // Worked example: last 1000, period 300, now 2000 gives interval 1000 and 1000/300 = 3, so
    // (3+1)*300 = 1200 and the result is 2200. The result is always later than now and on the same
    // grid as the last run. A period of 0 throws ArithmeticException here.
    long interval = System.currentTimeMillis() - pLastOccurrenceTime;

    // Advance to the next multiple of the period so that
    // we don't re-schedule for a time in the past
    return pLastOccurrenceTime + (interval/mPeriod + 1) * mPeriod;
  }

  public boolean mustKnowFirstTime() { return true; }

  public boolean isRepeating() { return true; }

  public String toString() 
  { 
    // Locale.US keeps hashCode(), which hashes this string, independent of the default locale.
    return toString(java.util.Locale.US);
  }

  public String toString(Locale pLocale) 
  { 
    ResourceBundle bundle = ResourceUtils.getBundle
      (MY_RESOURCE_NAME, pLocale);

    // The delay part is left out when it is zero, and one of the two catch-up phrases is always
    // added. Equal schedules give equal strings, which hashCode() relies on.
    return (bundle.getString("periodicScheduleEvery") + " " +
            msecToString(mPeriod, pLocale) + 
            (mDelay == 0 ? "" : 
             (" " + bundle.getString("periodicScheduleIn") + 
              " " + msecToString(mDelay,pLocale))) +
            (mShouldCatchUp ? 
             (" " + bundle.getString("periodicScheduleWithCatchUp")) :
             (" " + bundle.getString("periodicScheduleWithoutCatchUp"))));
  }

  public String scheduleString()  {
    return scheduleString(java.util.Locale.US);
  }
  
  public String scheduleString(Locale pLocale) { return toString(pLocale); }

  /**
   * Convert t, representing msec to the most compact string.
   * The string will be able to be translated back into a ms.
   * @param t The number of msec to convert to a string.
   * @return A string like 45 msec, 42 sec, 5 min, 3 hr, or 2 days.
   **/
  public static String msecToString(long t, Locale pLocale)  
  {
    ResourceBundle bundle = ResourceUtils.getBundle
      (MY_RESOURCE_NAME, pLocale);

    // Picks the largest unit that divides t exactly. For example, 90000 gives 90 seconds, 7200000
    // gives 2 hours, 1500 gives 1500 msec, and 0 gives 0 days.
    if ( (t%1000) != 0)
      return t + " " + bundle.getString("periodicScheduleMsec");
    t /= 1000;
    if (t%60 != 0) {
      if (t == 1)
        return bundle.getString("periodicScheduleASecond");
      else
        return t + " " + bundle.getString("periodicScheduleSeconds");
    }
    t /= 60;
    if (t%60 != 0) {
      if (t == 1)
        return bundle.getString("periodicScheduleAMinute");
      else
        return t + " " + bundle.getString("periodicScheduleMinutes");
    }
    t /= 60;
    if (t%24 != 0) {
      if (t == 1)
        return bundle.getString("periodicScheduleAnHour");
      else
        return t + " " + bundle.getString("periodicScheduleHours");
    }
    t /= 24;
    if (t == 1)
      return bundle.getString("periodicScheduleADay");
    else
      return t + " " + bundle.getString("periodicScheduleDays");
  }

  /**
   * Compare to another Object for equality.  
   * @param pObject The object to compare to.
   **/
  public boolean equals(Object pObject)
  {
    if (pObject == this) return true;
    
    if (! (pObject instanceof PeriodicSchedule)) return false;

    PeriodicSchedule other = (PeriodicSchedule)pObject;

    return ( mDelay == other.mDelay && 
             mPeriod == other.mPeriod &&
             mShouldCatchUp == other.mShouldCatchUp);
  }


  /**
   * Returns the hashcode for this object.
   **/
  public int hashCode() 
  {
    if (mHashCode == -1) {
      // Built from toString() in Locale.US, which reflects every field that equals() compares.
      mHashCode = toString().hashCode();
    }
    return mHashCode;
  }

  /**
   * By now it is common knowledge that computing the hashcode every
   * time you call it is slow.  Schedules are meant to be immutable so
   * we can cache it here.  This value is lazy loaded.
   **/
  int mHashCode = -1;

  /**
   * Created a new PeriodicSchedule from a String.  The string is in
   * the format "every period [in delay] [catch up]" where delay and period are
   * integers optionally followed by any unit of time (otherwise the time is in
   * seconds) and catch up is either the string "with catch up" or
   * the string "without catch up".  "every 1 day" would be parsed to
   * delay=0 and period=1 day and catch up is false. 
   *
   * @param pValue a String describing this schedule
   * @param pLocale the Locale to use for formatting the schedule
   * @exception IllegalArgumentException If the value is invalid;
   **/
  public PeriodicSchedule(String pValue, Locale pLocale) 
       throws IllegalArgumentException
  {
    ResourceBundle bundle = ResourceUtils.getBundle
      (MY_RESOURCE_NAME, pLocale);

    String EVERY = bundle.getString("scheduleParserEvery");
    String IN = bundle.getString("scheduleParserIn");
    String WITH_CATCH1 = bundle.getString("periodicScheduleWithCatchUp1");
    String WITH_CATCH2 = bundle.getString("periodicScheduleWithCatchUp2");
    String WITHOUT_CATCH1 = bundle.getString("periodicScheduleWithoutCatchUp1");
    String WITHOUT_CATCH2 = bundle.getString("periodicScheduleWithoutCatchUp2");

    // The expected form is the every keyword, one space, then the rest. A value with no space is
    // rejected before any other check.
    int ix = pValue.indexOf(' ');
    if (ix < 0) 
      throw new IllegalArgumentException
        (ResourceUtils.getMsgResource("scheduleParserInvalidScheduleFormat",
                                      MY_RESOURCE_NAME, bundle));

    String cmd = pValue.substring(0, ix);
    String val = pValue.substring(ix+1).trim();
    
    // The string must start with "every"
    if (!cmd.equalsIgnoreCase(EVERY))
      throw new IllegalArgumentException
        (ResourceUtils.getMsgResource("scheduleParserInvalidScheduleFormat",
                                      MY_RESOURCE_NAME, bundle));

    // Lowercase it
    val = val.toLowerCase();

    // Look for any "catch up" substrings
    int ndx_with1 = val.lastIndexOf(WITH_CATCH1);
    // val was lowercased above, but the phrases are used as the bundle spells them, so only
    // lowercase phrases in the bundle can match. lastIndexOf finds the last occurrence.
    int ndx_with2 = val.lastIndexOf(WITH_CATCH2);
    int ndx_without1 = val.lastIndexOf(WITHOUT_CATCH1);
    int ndx_without2 = val.lastIndexOf(WITHOUT_CATCH2);

    boolean catchup = false;
    // A match must start after index 0, so a catch-up phrase with no period before it is not
    // recognised. Having both a with phrase and a without phrase is rejected.
    if ( (ndx_with1 > 0 || ndx_with2 > 0)
         && (ndx_without1 > 0 || ndx_without2 > 0) ) {
      throw new IllegalArgumentException
        (ResourceUtils.getMsgResource("scheduleParserInvalidScheduleFormat",
                                      MY_RESOURCE_NAME, bundle));
    } else if ( (ndx_with1 > 0 || ndx_with2 > 0)
                && (ndx_without1 < 0 && ndx_without2 < 0) ) {
      catchup = true;
      // The first with phrase is preferred when both forms occur. The text is cut at that match,
      // which keeps only the period and the delay.
      int ndx_with = (ndx_with1 > 0 ? ndx_with1 : ndx_with2);

      if (ndx_with > 0) {
        // Strip everything from "with ..."
        val = val.substring(0, ndx_with).trim();
      }
    } else if ( (ndx_with1 < 0 && ndx_with2 < 0)
                && (ndx_without1 > 0 || ndx_without2 > 0)) {
      catchup = false;
      int ndx_without = (ndx_without1 > 0 ? ndx_without1 : ndx_without2);

      // Strip everything from "without ..."
      val = val.substring(0, ndx_without).trim();
    } else
      catchup = false;

    // The unit tables are rebuilt from this bundle on every parse, so unit words follow pLocale.
    // getUnitOfTimeIndex needs these tables before it is called.
    initUnitOfTimeValues(bundle);

    String[] fields = StringUtils.splitStringAtCharacter(val, ' ');
    int fieldptr = 0;
    // A bare number is in seconds and is turned into milliseconds here. A non-numeric field throws
    // NumberFormatException, which is itself an IllegalArgumentException. Very large values wrap
    // on overflow without an error.
    long period = Long.valueOf(fields[fieldptr++]).longValue() * 1000;

    if (fieldptr < fields.length) {
      int ndx = getUnitOfTimeIndex(fields[fieldptr]);
      if (ndx >= 0) {
        // Worked example: "every 5 min" gives 5 * 1000 = 5000, then 5000 * 60 = 300000 ms. "250
        // msec" gives 250000 / 1000 = 250 ms.
        period = mConversionIsMult[ndx] ? 
          period * mUnitConversion[ndx] : period / mUnitConversion[ndx];
        fieldptr++;
      } else { // not a unit of time
        // When no unit follows the number, only the in keyword may come next, and the delay step
        // below consumes it.
        if (!fields[fieldptr].equalsIgnoreCase(IN)) // Found an extra field
          throw new IllegalArgumentException
            (ResourceUtils.getMsgResource("scheduleParserInvalidScheduleFormat",
                                          MY_RESOURCE_NAME, bundle));
      }
    }

    long delay = 0;
    if (fieldptr < fields.length) {
      if (fields[fieldptr].equalsIgnoreCase(IN)) {
        fieldptr++;
        if (fieldptr >= fields.length)
          throw new IllegalArgumentException
            (ResourceUtils.getMsgResource("scheduleParserInvalidScheduleFormat",
                                          MY_RESOURCE_NAME, bundle));
        // The delay follows the same rules as the period: it is in seconds by default, then scaled
        // by an optional unit.
        delay = Long.valueOf(fields[fieldptr++]).longValue() * 1000;
        if (fieldptr < fields.length) {
          int ndx = getUnitOfTimeIndex(fields[fieldptr]);
          if (ndx >= 0) {
            delay = mConversionIsMult[ndx] ? 
              delay * mUnitConversion[ndx] : delay / mUnitConversion[ndx];
            fieldptr++;
          } else 
            throw new IllegalArgumentException
              (ResourceUtils.getMsgResource("scheduleParserInvalidScheduleFormat",
                                            MY_RESOURCE_NAME, bundle));
        }
      }
    }

    // Make sure that all of the fields were processed
    if (fieldptr != fields.length)
      throw new IllegalArgumentException
        (ResourceUtils.getMsgResource("scheduleParserInvalidScheduleFormat",
                                      MY_RESOURCE_NAME, bundle));

    mDelay = delay;
    mPeriod = period;
    mShouldCatchUp = catchup;
  }

  // I17N support for unit of time parsing
  private String [] mValidUnits = null;
  private boolean [] mConversionIsMult = null;
  private int [] mUnitConversion = null;
  /**
   * Must equal the number of entries filled in by initUnitOfTimeValues.
   */
  private static final int VALID_UNITS = 11;

  /**
   * Each entry pairs a unit word with a factor applied to the value, which is already in
   * milliseconds. The value is multiplied for seconds and larger units, and divided by 1000 for
   * msec.
   */
  protected void initUnitOfTimeValues(ResourceBundle pBundle)
  {
    mValidUnits = new String[VALID_UNITS];
    mConversionIsMult = new boolean[VALID_UNITS];
    mUnitConversion = new int[VALID_UNITS];

    mValidUnits[0] = pBundle.getString("scheduleParserSec");
    mConversionIsMult[0] = true;
    mUnitConversion[0] = 1;
    
    mValidUnits[1] = pBundle.getString("scheduleParserSecond");
    mConversionIsMult[1] = true;
    mUnitConversion[1] = 1;
    
    mValidUnits[2] = pBundle.getString("scheduleParserSeconds");
    mConversionIsMult[2] = true;
    mUnitConversion[2] = 1;
    
    mValidUnits[3] = pBundle.getString("scheduleParserMsec");
    mConversionIsMult[3] = false;
    // Divides to undo the seconds default, since the number was already multiplied by 1000.
    mUnitConversion[3] = 1000;
    
    mValidUnits[4] = pBundle.getString("scheduleParserMin");
    mConversionIsMult[4] = true;
    mUnitConversion[4] = 60;
    
    mValidUnits[5] = pBundle.getString("scheduleParserMinute");
    mConversionIsMult[5] = true;
    mUnitConversion[5] = 60;
    
    mValidUnits[6] = pBundle.getString("scheduleParserMinutes");
    mConversionIsMult[6] = true;
    mUnitConversion[6] = 60;
    
    mValidUnits[7] = pBundle.getString("scheduleParserHour");
    mConversionIsMult[7] = true;
    mUnitConversion[7] = 60*60;
    
    mValidUnits[8] = pBundle.getString("scheduleParserHours");
    mConversionIsMult[8] = true;
    mUnitConversion[8] = 60*60;
    
    mValidUnits[9] = pBundle.getString("scheduleParserDay");
    mConversionIsMult[9] = true;
    mUnitConversion[9] = 3600 * 24;
    
    mValidUnits[10] = pBundle.getString("scheduleParserDays");
    mConversionIsMult[10] = true;
    mUnitConversion[10] = 3600 * 24;
  }

  /**
   * Matching ignores case, and the result is -1 for a word that is not a unit. If two bundle words
   * are equal, the earlier index wins.
   */
  protected int getUnitOfTimeIndex(String pStr)
  {
    int result = -1;
    for (int ndx = 0; ndx < VALID_UNITS; ndx++) {
      if (pStr.equalsIgnoreCase(mValidUnits[ndx])) {
        result = ndx;
        break;
      }
    }
    return result;
  }
  // end of I17N support for unit of time parsing

  /**
   * Create a new PeriodicSchedule to run repeatedly
   * @param pDelay The number of milliseconds to wait before scheduling this job to run
   * @param pPeriod The number of milliseconds between repetitions
   * @param pShouldCatchUp If true then the job will be run between each pPeriod interval
   * that was missed when the scheduler was off.
   **/
  public PeriodicSchedule(long pDelay, long pPeriod, boolean pShouldCatchUp) 
  {
    // No range check. A zero period makes getNextJobTime divide by zero when catch-up is off.
    mDelay = pDelay;
    mPeriod = pPeriod;
    mShouldCatchUp = pShouldCatchUp;
  }
  
  /**
   * Create a new PeriodicSchedule to run repeatedly
   * @param pPeriod The number of milliseconds between repetitions
   **/
  public PeriodicSchedule(long pPeriod) 
  {
    // No delay and no catch-up.
    this(0, pPeriod, false);
  }

  
}
