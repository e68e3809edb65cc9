package atg.service.scheduler;

import atg.core.util.ResourceUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Schedule a job for a specific time.
 *
 **/

public class AbsoluteSchedule 
  implements Schedule, Serializable
{
  /**
   * Keep this value fixed so that serialized schedules stay readable. Change it only when the
   * serialized form changes on purpose.
   */
  static final long serialVersionUID = 1025405285972027048L;
  //-------------------------------------
  /**
   *  Class version string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/scheduler/AbsoluteSchedule.java#2 $$Change: 651448 $";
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
   * Instant in the future when this job will next be executed.  The
   * time is expressed in milliseconds, given as the number of
   * milliseconds that have elapsed since January 1, 1970.
   **/
  long mJobTime;

  /**
   * By now it is common knowledge that computing the hashcode every
   * time you call it is slow.  Schedules are meant to be immutable so
   * we can cache it here.  This value is lazy loaded.
   **/
  int mHashCode = -1;

  /**
   * The argument is ignored: every call returns the same fixed instant, and isRepeating() reports
   * false.
   */
  public long getNextJobTime(long pLastOccurrenceTime)
  {
    return mJobTime;
  }

  public boolean mustKnowFirstTime()
  {
    return false;
  }

  public boolean isRepeating()
  {
    return false;
  }

  public String toString()
  { 
    // Fixed to Locale.US so that hashCode(), which is built from this string, does not vary with
    // the default locale.
    return toString(java.util.Locale.US);
  }

  public String toString(Locale pLocale) 
  { 
    DateFormat f = DateFormat.getDateTimeInstance
      (DateFormat.FULL, DateFormat.FULL, pLocale);

    return (getResources(pLocale).getString("absoluteScheduleAt") + 
            " " + f.format(new Date(mJobTime)));
  }

  public String scheduleString()
  { 
    return scheduleString(java.util.Locale.US);
  }

  public String scheduleString(Locale pLocale)
  { 
    return toString(pLocale);
  }
  
  /**
   * Compare to another Object for equality.  
   * @param pObject The object to compare to.
   **/
  public boolean equals(Object pObject)
  {
    if (pObject == this) return true;
    
    if (! (pObject instanceof AbsoluteSchedule)) return false;

    return mJobTime == ((AbsoluteSchedule)pObject).mJobTime;
  }

  /**
   * Returns the hashcode for this object.
   **/
  public int hashCode() 
  {
    // Equal schedules have the same mJobTime, so they format to the same string. A string hash of
    // exactly -1 is never cached and is recomputed on each call, with the same result.
    if (mHashCode == -1) {
      mHashCode = toString().hashCode();
    }
    return mHashCode;
  }

  /**
   * Created a new AbsoluteSchedule from a String.  The format of the
   * String is "at Date".  Use the method scheduleString()
   * to get a String in this format.
   *
   * @param pValue A String describing this schedule
   * @param pLocale the Locale to use for formatting the schedule
   * @exception IllegalArgumentException If the value is invalid;
   **/
  public AbsoluteSchedule(String pValue, java.util.Locale pLocale) 
       throws IllegalArgumentException
  {
    // The expected form is the keyword, one space, then the date. Everything after the first space
    // is taken as the date text.
    int ix = pValue.indexOf(' ');
    if (ix < 0) 
      throw new IllegalArgumentException
        (ResourceUtils.getMsgResource("scheduleParserInvalidScheduleFormat",
                                      MY_RESOURCE_NAME, getResources(pLocale)));
    String cmd = pValue.substring(0, ix);
    String val = pValue.substring(ix+1);
    // The keyword from the bundle is matched without regard to case.
    if (!cmd.equalsIgnoreCase(getResources(pLocale).getString("scheduleParserAt")))
      throw new IllegalArgumentException
        (ResourceUtils.getMsgResource("scheduleParserInvalidScheduleFormat",
                                      MY_RESOURCE_NAME, getResources(pLocale)));

    try {
      DateFormat f = DateFormat.getDateTimeInstance
        (DateFormat.FULL, DateFormat.FULL, pLocale);
      // The date text must be in the FULL date and time style of pLocale, or the parse fails.
      mJobTime = f.parse(val).getTime();
    }
    catch (ParseException exc) {
        throw new IllegalArgumentException
          (ResourceUtils.getMsgResource("scheduleParserInvalidDateFormat",
                                        MY_RESOURCE_NAME, getResources(pLocale)));
    }
  }

  /**
   * Create a new AbsoluteSchedule to run at a given time.
   * @param pJobTime The number of milliseconds since January 1, 1970
   **/
  public AbsoluteSchedule(long pJobTime) 
  {
    mJobTime = pJobTime;
  }
  
}
