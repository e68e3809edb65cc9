package atg.service.scheduler;

import static org.junit.Assert.*;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * F1: jobs whose schedules are parsed from property text run in the
 * Scheduler's thread and in separate threads, and stop when removed.
 */
public class SchedulerTest
{
  static class CountingService extends SchedulableService {
    CountDownLatch mRuns;
    CountingService(int pRuns) { mRuns = new CountDownLatch(pRuns); }
    public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
      mRuns.countDown();
    }
  }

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
      final boolean[] held = new boolean[1];
      SingletonSchedulableService job = new SingletonSchedulableService() {
          public void doScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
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

  @Test(expected = atg.nucleus.PropertyValueParseException.class)
  public void unknownScheduleWordIsRefused() throws Exception {
    parse("sometimes 5 minutes");
  }
}
