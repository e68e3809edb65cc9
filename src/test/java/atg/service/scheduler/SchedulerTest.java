/*
 * Tests the Scheduler with schedules that parse() reads from property text. Periodic and relative
 * jobs are checked to run and then leave the job list. A singleton job is checked to run while
 * holding its lock. Schedules are checked for their next run times from local start times built by
 * next(), including across a summer-time change. Each test starts its own Scheduler and stops it
 * in finally, so no job thread outlives the test.
 */
package atg.service.scheduler;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Jobs whose schedules are parsed from property text run in the
 * Scheduler's thread and in separate threads, and stop when removed.
 */
public class SchedulerTest
{
  /**
   * The latch starts at the number of runs the test waits for, and each run counts it down by one.
   */
  static class CountingService extends SchedulableService {
    CountDownLatch mRuns;
    CountingService(int pRuns) { mRuns = new CountDownLatch(pRuns); }
    public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
      mRuns.countDown();
    }
  }

  /**
   * Uses the same parser that reads a Schedule property value, in the US locale.
   */
  Schedule parse(String pText) throws Exception {
    return (Schedule) SchedulePropertyValueParser.getInstance()
      .parsePropertyValue(pText, Schedule.class, Locale.US);
  }

  @Test
  public void periodicJobRunsUntilRemoved() throws Exception {
    Scheduler scheduler = new Scheduler();
    scheduler.doStartService();
    try {
      CountingService service = new CountingService(3);
      service.setScheduler(scheduler);
      service.setSchedule(parse("every 100 msec"));
      // Starting the service puts its job on the scheduler. Stopping it takes the job off, which
      // is why the job list is then empty.
      service.doStartService();
      assertTrue("periodic job ran 3 times", service.mRuns.await(5, TimeUnit.SECONDS));
      service.doStopService();
      assertEquals(0, scheduler.getScheduledJobs().length);
    }
    finally {
      scheduler.doStopService();
    }
  }

  @Test
  public void relativeJobRunsOnceInSeparateThread() throws Exception {
    Scheduler scheduler = new Scheduler();
    scheduler.doStartService();
    try {
      final Thread[] ran = new Thread[1];
      final CountDownLatch done = new CountDownLatch(1);
      Schedulable task = new Schedulable() {
          public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
            ran[0] = Thread.currentThread();
            done.countDown();
          }
        };
      Schedule schedule = parse("in 50 msec");
      assertFalse(schedule.isRepeating());
      // The thread-name check below shows that the task ran in a scheduler job thread and not in
      // the thread that added it.
      scheduler.addScheduledJob(new ScheduledJob("once", "runs once", "test", schedule, task, true));
      assertTrue(done.await(5, TimeUnit.SECONDS));
      assertTrue(ran[0].getName().startsWith("Scheduler job"));
      assertEquals("a relative job is dropped after it ran", 0, scheduler.getScheduledJobs().length);
    }
    finally {
      scheduler.doStopService();
    }
  }

  @Test
  public void singletonJobRunsUnderItsLock() throws Exception {
    Scheduler scheduler = new Scheduler();
    scheduler.doStartService();
    try {
      final atg.service.lockmanager.ClientLockManager locks = new atg.service.lockmanager.ClientLockManager();
      final CountDownLatch ran = new CountDownLatch(1);
      // A one-element array lets the anonymous class pass the result to the test thread, which
      // reads it after await.
      final boolean[] held = new boolean[1];
      SingletonSchedulableService job = new SingletonSchedulableService() {
          public void doScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
            // The owner checked is the thread that runs the task.
            held[0] = locks.hasWriteLock("nightly", Thread.currentThread());
            ran.countDown();
          }
        };
      job.setClientLockManager(locks);
      job.setLockName("nightly");
      job.setScheduler(scheduler);
      job.setSchedule(parse("in 10 msec"));
      job.doStartService();
      assertTrue(ran.await(5, TimeUnit.SECONDS));
      assertTrue("the task ran holding the lock", held[0]);
    }
    finally {
      scheduler.doStopService();
    }
  }

  /**
   * Builds the start in the default time zone at the given hour with zero minutes, then moves it
   * to the schedule's next run time after that start.
   */
  static Calendar next(Schedule pSchedule, int pYear, int pMonth, int pDate, int pHour) {
    Calendar c = new GregorianCalendar(pYear, pMonth, pDate, pHour, 0);
    c.setTimeInMillis(pSchedule.getNextJobTime(c.getTimeInMillis()));
    return c;
  }

  @Test
  public void calendarSecondSundayFromFriday() throws Exception {
    // The start is a Friday at noon in a month whose 1st is that Friday. Its Sundays are the 3rd
    // and the 10th, so the expected run is on the 10th, the second Sunday.
    Calendar c = next(parse("calendar * . 1 2 10 0"), 2026, Calendar.MAY, 1, 12);
    assertEquals(Calendar.SUNDAY, c.get(Calendar.DAY_OF_WEEK));
    assertEquals(10, c.get(Calendar.DATE));
  }

  @Test
  public void calendarKeepsHourWhenSummerTimeBegins() throws Exception {
    TimeZone zone = TimeZone.getDefault();
    // GregorianCalendar and the schedule use the default zone. It is restored in finally so that
    // other tests keep their own zone.
    TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    try {
      // Berlin's clocks go forward in the night from the 28th to the 29th. The daily 10:00 run
      // still comes at 10:00 local time on the 29th, not an hour off.
      Calendar c = next(parse("calendar * * * * 10 0"), 2026, Calendar.MARCH, 28, 12);
      assertEquals(29, c.get(Calendar.DATE));
      assertEquals(10, c.get(Calendar.HOUR_OF_DAY));
      Schedule nightly = parse("calendar * * * * 2 30");
      long first = next(nightly, 2026, Calendar.MARCH, 28, 12).getTimeInMillis();
      // That night 2:30 local time does not exist. The run after the first must be later than it,
      // so the skipped hour does not yield the same instant twice.
      assertTrue("a time that summer time skips runs once", nightly.getNextJobTime(first) > first);
    }
    finally {
      TimeZone.setDefault(zone);
    }
  }

  @Test
  public void monthlyOn31stAfterShortMonth() throws Exception {
    // April has 30 days, so from the 30th the next month that has a 31st is May.
    Calendar c = next(parse("occur every 1 month on the 31"), 2026, Calendar.APRIL, 30, 10);
    assertEquals(Calendar.MAY, c.get(Calendar.MONTH));
    assertEquals(31, c.get(Calendar.DATE));
  }

  @Test(expected = atg.nucleus.PropertyValueParseException.class)
  public void unknownScheduleWordIsRefused() throws Exception {
    // The parser does not recognise the leading word and throws.
    parse("sometimes 5 minutes");
  }
}
