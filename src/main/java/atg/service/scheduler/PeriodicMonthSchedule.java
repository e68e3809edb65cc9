package atg.service.scheduler;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Repeat a job every X months.
 * A PeriodicMonthSchedule takes a Date of the month and the period to 
 * arrive on that date.
*
 **/

public class PeriodicMonthSchedule 
  implements Schedule
{
  //-------------------------------------
  /**
   *  Class version string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/scheduler/PeriodicMonthSchedule.java#2 $$Change: 651448 $";
  //-------------------------------------
  // Properties
  //-------------------------------------
  static final String MY_RESOURCE_NAME="atg.service.scheduler.SchedulerPropertyEditorResources";
  static final String IDENTIFYING_STRING = "occur";
  //-------------------------------------

  /**
   * The positive amount of months to add when scheduling a repeated job.
   **/
  int mPeriod;

  /**
   * Date on which the job occurs.
   **/
  int mDateOfRecurrance;

  public int getPeriod() { return mPeriod; }

  public int getDateOfRecurrance() { return mDateOfRecurrance; }

  public static String getResourceString(Locale pLocale, String pString)
  {
    return ResourceBundle.getBundle(MY_RESOURCE_NAME, 
                                    pLocale).getString(pString);
  }

  /**
   * Find the date and time of the next occurance of this job based on
   * the last occurance: one minute after the last occurance, moved to
   * the date of recurrance and advanced by the period in months.
   *
   * @param pLastOccuranceTime Time at which the job last ran
   * @return time in the future at which this job will execute next
   **/
  public long getNextJobTime(long pLastOccuranceTime)
  {
    // Uses the default time zone, so the day of the month and the one-minute step are reckoned in
    // local time.
    Calendar c = new GregorianCalendar();
    
    // add one minute

    c.setTime(new Date(pLastOccuranceTime + 
                       (60 * 1000L)));
    // The months are added from the 1st, and the date is then held to the last day of the
    // resulting month, so a date past the end of a month does not roll into the next one.
    c.set(Calendar.DATE, 1);
    // Worked example: a last run on Jan 15 at 10:00 with date 15 and period 1 becomes Jan 15
    // 10:01, then Feb 15 10:01. The time of day moves one minute later on every run.
    c.add(Calendar.MONTH, mPeriod);
    c.set(Calendar.DATE, Math.min(mDateOfRecurrance, c.getActualMaximum(Calendar.DATE)));
    
    return c.getTime().getTime();
  }
  
  public boolean isRepeating() { return true; }

  /**
   * Returns true if this schedule needs to be told when the first
   * execution time of a job is.
   **/
  public boolean mustKnowFirstTime() { return false; }
   
  public String scheduleString()  
  {
    String occurance;
    
    // A period of 1 or less takes the singular word.
    if(mPeriod > 1)
      occurance = mPeriod + " months ";
    else 
      occurance = mPeriod + " month ";
        
    // This text is always English whatever the locale, while the parsing constructor checks its
    // words against the bundle.
    return "occur every " + occurance + "on the " + mDateOfRecurrance;
  }

  public String toString() { return scheduleString(); }

  public String scheduleString(Locale pLocale) { return scheduleString(); }

  String genParseMessage(String pExpected, String pActual)
  {
    StringBuffer msg = new StringBuffer();
    msg.append(" was expecting ");
    msg.append(pExpected);
    msg.append(" but ");
    msg.append(pActual);
    msg.append(" was encounterd");
    return msg.toString();
  }

  /**
   * Created a new PeriodicMonthSchedule from a String.  
   *
   * @param pScheduleString is a String describing this schedule
   * @param pLocale is a locale
   * @exception IllegalArgumentException if the value is invalid;
   **/
  public PeriodicMonthSchedule(String pScheduleString, Locale pLocale) 
       throws IllegalArgumentException
  {
    // Tokens by position are: 0 occur, 1 every, 2 period, 3 month or months, 4 on, 5 the, 6 date.
    // Tokens after the seventh are ignored. A string with fewer than seven tokens is rejected.
    StringTokenizer stok = new StringTokenizer(pScheduleString);
    if (stok.countTokens() < 7) {
      throw new IllegalArgumentException
        (genParseMessage("7 tokens", String.valueOf(stok.countTokens())));
    }
    String elem = null;
    try {
    for(int i = 0; stok.hasMoreElements(); i++) {
      elem = (String)stok.nextElement();
      switch(i) {
      case 0 :
        if( !elem.equalsIgnoreCase
            (getResourceString(pLocale, "periodicMonthScheduleOccur")) ){
          throw new IllegalArgumentException
            (genParseMessage
             ("string \""+
              getResourceString(pLocale, "periodicMonthSchduleOccur")+"\"",
              elem));
        }
        break;
      case 1 :
        if( !elem.equalsIgnoreCase
            (getResourceString(pLocale, "periodicScheduleEvery")) ){
          throw new IllegalArgumentException
            (genParseMessage
             ("string \""+
              getResourceString(pLocale, "periodicScheduleEvery")+"\"",
              elem));
        }
        break;
      case 2 :
        mPeriod = Integer.parseInt(elem);
        break;
      case 3 :
        if( !elem.equalsIgnoreCase
            (getResourceString(pLocale, "periodicMonthScheduleMonth")) && 
            !elem.equalsIgnoreCase
            (getResourceString(pLocale, "periodicMonthScheduleMonths")) ){
          throw new IllegalArgumentException
            (genParseMessage
             ("string \""+
              getResourceString(pLocale, "periodicMonthScheduleMonths")+"\"",
              elem));
        }
        break;
      case 4 :
        // Compared with the literal word and with the bundle word for the locale.
        if( !elem.equalsIgnoreCase ("on") &&
            !elem.equalsIgnoreCase
            (getResourceString(pLocale, "periodicMonthScheduleOn")) ){
          throw new IllegalArgumentException
            (genParseMessage
             ("string \""+
              getResourceString(pLocale, "periodicMonthScheduleOn")+"\"",
              elem));
        }
        break;
      case 5 :
        if( !elem.equalsIgnoreCase ("the") &&
            !elem.equalsIgnoreCase
            (getResourceString(pLocale, "periodicMonthScheduleThe")) ){
          throw new IllegalArgumentException
            (genParseMessage
             ("string \""+
              getResourceString(pLocale, "periodicMonthScheduleThe")+"\"",
              elem));
        }
        break;
      case 6 :
        mDateOfRecurrance = Integer.parseInt(elem);
        break;
      }
    } 
    }
    catch(NumberFormatException e) {
      // elem is the token that Integer.parseInt rejected.
      throw new IllegalArgumentException(genParseMessage("a parsable integer",
                                                         elem));
    }
  }

  /**
   * Create a new PeriodicMonthSchedule
   *
   * @param pPeriod is the size of the period in months
   * @param pDateOfMonth is the date on which the occurances will occur
   **/
  public PeriodicMonthSchedule(int pPeriod, int pDateOfMonth) 
  {
    // No range check: the period and the date are used exactly as given.
    mPeriod = pPeriod;
    mDateOfRecurrance = pDateOfMonth;
    
  }
  
}
