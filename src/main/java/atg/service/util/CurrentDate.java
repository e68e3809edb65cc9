package atg.service.util;

import atg.service.scheduler.SchedulableService;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

//--------------------------------------------------------------------------------
/**
 * The current date and time as a component: its properties (year, month,
 * monthName, dayOfWeekName, hour...) give the time the scheduler last
 * woke it, or the time of the call if it has no schedule.
 **/
public class CurrentDate
  extends SchedulableService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/util/CurrentDate.java#2 $$Change: 651448 $";

  /** Month names, indexed 1 (January) to 12 */
  public static final String[] MONTH_NAMES = {
    "", "January", "February", "March", "April", "May", "June", "July",
    "August", "September", "October", "November", "December" };
  public static final String[] SHORT_MONTH_NAMES = {
    "", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
  /** Day names, indexed 1 (Sunday) to 7, as java.util.Calendar numbers them */
  public static final String[] WEEKDAY_NAMES = {
    "", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
  public static final String[] SHORT_WEEKDAY_NAMES = {
    "", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

  /** The time last set by the scheduler; 0 until it first runs */
  long mTime;

  //-------------------------------------
  /** Takes the current time */
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    mTime = System.currentTimeMillis();
  }

  /** The time in ms */
  public long getTimeAsLong() {
    return (getSchedule() != null && mTime != 0) ? mTime : System.currentTimeMillis();
  }

  public Date getTimeAsDate() { return new Date(getTimeAsLong()); }

  public Timestamp getTimeAsTimestamp() { return new Timestamp(getTimeAsLong()); }

  Calendar calendar() {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(getTimeAsLong());
    return c;
  }

  public int getYear() { return calendar().get(Calendar.YEAR); }
  /** 1 (January) to 12 */
  public int getMonth() { return calendar().get(Calendar.MONTH) + 1; }
  public String getMonthName() { return MONTH_NAMES[getMonth()]; }
  public String getShortMonthName() { return SHORT_MONTH_NAMES[getMonth()]; }
  public int getDayOfMonth() { return calendar().get(Calendar.DAY_OF_MONTH); }
  /** 1 (Sunday) to 7 */
  public int getDayOfWeek() { return calendar().get(Calendar.DAY_OF_WEEK); }
  public String getDayOfWeekName() { return WEEKDAY_NAMES[getDayOfWeek()]; }
  public String getShortDayOfWeekName() { return SHORT_WEEKDAY_NAMES[getDayOfWeek()]; }
  public int getWeekOfMonth() { return calendar().get(Calendar.WEEK_OF_MONTH); }
  public int getDayOfWeekInMonth() { return calendar().get(Calendar.DAY_OF_WEEK_IN_MONTH); }
  public int getHour() { return calendar().get(Calendar.HOUR_OF_DAY); }
  public int getMinute() { return calendar().get(Calendar.MINUTE); }
  public int getSecond() { return calendar().get(Calendar.SECOND); }

  public String toString() { return getTimeAsDate().toString(); }
}
