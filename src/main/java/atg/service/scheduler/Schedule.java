package atg.service.scheduler;

import java.util.Locale;

//--------------------------------------------------------------------------------
/**
 * A Schedule tells the Scheduler when a job should next run.
 **/
public interface Schedule
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/scheduler/Schedule.java#2 $$Change: 651448 $";

  /**
   * Returns the time at which the job should next run, given the time it
   * last started (0 if it never ran, negative on the first scheduling of
   * a schedule that must know its first time).
   **/
  public long getNextJobTime(long pLastJobTime);

  /**
   * Returns true if the schedule must be told when the job is first scheduled.
   **/
  public boolean mustKnowFirstTime();

  /**
   * Returns true if the job runs more than once.
   **/
  public boolean isRepeating();

  /** The schedule in the form it is parsed from */
  public String scheduleString();

  /** The schedule in the form it is parsed from, in the given locale */
  public String scheduleString(Locale pLocale);
}
