/*
 * Starts one Nucleus for the whole class from src/main/config plus a test layer found beside
 * layer/Initial.properties on the classpath, and resolves components from it by path. The tests
 * check that a scheduled job runs at least twice, that the id generator gives rising ids, that a
 * pipeline chain runs its processor twice without errors, and that the performance monitor records
 * operations. Three tests switch the monitor to MEMORY mode, watch other profiling threads wait
 * and be released, and restore the previous mode in finally. The licence property is saved before
 * start and restored after stop.
 */
package atg.service;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.service.idgen.IdGenerator;
import atg.service.perfmonitor.PerformanceHashtable;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.scheduler.SchedulableService;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.io.File;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The services from the program's start, with the shipped config layer and
 * a test layer on top: a scheduled job runs, ids come from the id
 * generator over the pooled HSQLDB data source, a pipeline runs
 * processors named by JNDI, and the performance monitor times
 * operations.
 */
public class ServicesFromConfigTest
{
  /** A job counting its runs */
  public static class Ticker extends SchedulableService {
    /**
     * The field is volatile because the thread running the job increments it while the test thread
     * polls it.
     */
    public volatile int mRuns;
    public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) { mRuns++; }
  }

  /** A pipeline processor counting its runs */
  public static class Step implements atg.service.pipeline.PipelineProcessor {
    public int mRuns;
    /**
     * The single code 1 is also the value runProcess always returns.
     */
    public int[] getRetCodes() { return new int[] { 1 }; }
    public int runProcess(Object pParam, atg.service.pipeline.PipelineResult pResult) { mRuns++; return 1; }
  }

  static Nucleus sNucleus;
  /**
   * This holds the previous value of atg.license.read, null when the property was unset, so stop
   * can put it back.
   */
  static String sLicenseRead;

  @BeforeClass
  public static void start() throws Exception {
    // the test accepts the licence agreement, as a run from the command line asks
    sLicenseRead = System.setProperty("atg.license.read", "true");
    // The layer directory is the parent of a resource on the test classpath, so it resolves
    // wherever the tests are built. It is listed after src/main/config so that its properties are
    // layered on top.
    String layer = new File(ServicesFromConfigTest.class.getResource("layer/Initial.properties").toURI())
      .getParent();
    sNucleus = Nucleus.startNucleus(new String[] { "src/main/config", layer });
    assertNotNull(sNucleus);
  }

  @AfterClass
  public static void stop() throws Exception {
    sNucleus.stopService();
    // setProperty returned null if the property had no previous value, so it is cleared rather
    // than set.
    if (sLicenseRead == null)
      System.clearProperty("atg.license.read");
    else
      System.setProperty("atg.license.read", sLicenseRead);
  }

  @Test
  public void scheduledJobRuns() throws Exception {
    Ticker ticker = (Ticker) sNucleus.resolveName("/atg/test/Ticker");
    // This polls every 50 ms for up to five seconds and stops as soon as the count reaches two,
    // which shows the job repeats rather than running once.
    long end = System.currentTimeMillis() + 5000;
    while (ticker.mRuns < 2 && System.currentTimeMillis() < end)
      Thread.sleep(50);
    assertTrue("the scheduled job ran", ticker.mRuns >= 2);
  }

  @Test
  public void idsComeFromTheDatabase() throws Exception {
    // the shipped data source creates das_id_generator in the fresh database
    IdGenerator ids = (IdGenerator) sNucleus.resolveName("/atg/dynamo/service/IdGenerator");
    // Two ids from the same orders space must rise; only their order is checked, not the step
    // between them.
    long first = ids.generateLongId("orders");
    assertTrue(ids.generateLongId("orders") > first);
  }

  @Test
  public void pipelineProcessorsComeFromJndi() throws Exception {
    // the chain's processor is the component its jndi= names
    atg.service.pipeline.PipelineManager pipeline =
      (atg.service.pipeline.PipelineManager) sNucleus.resolveName("/atg/test/Pipeline");
    assertFalse(pipeline.runProcess("steps", "x").hasErrors());
    // A count of 2 on the one resolved Step instance shows that the chain's processors are that
    // component; a separate object would leave this count at zero.
    assertEquals(2, ((Step) sNucleus.resolveName("/atg/test/Step")).mRuns);
  }

  @Test
  public void performanceMonitorTimesOperations() throws Exception {
    PerformanceMonitor monitor = (PerformanceMonitor) sNucleus.resolveName("/atg/dynamo/service/PerformanceMonitor");
    // Operations end in reverse order of their start, with price nested inside checkout.
    PerformanceMonitor.startOperation("checkout", "cart");
    PerformanceMonitor.startOperation("price");
    PerformanceMonitor.endOperation("price");
    PerformanceMonitor.endOperation("checkout", "cart");
    PerformanceHashtable checkout = (PerformanceHashtable) monitor.getPerformanceHash().get("checkout");
    assertEquals(1, checkout.getPerformanceTotals().getTotalNumberOfExecutions());
    assertNotNull(monitor.getPerformanceHash().get("price"));
  }

  @Test(timeout = 20000)
  public void memoryModeMismatchLetsTheNextThreadProfile() throws Exception {
    PerformanceMonitor monitor = (PerformanceMonitor) sNucleus.resolveName("/atg/dynamo/service/PerformanceMonitor");
    int mode = monitor.getMode();
    // In MEMORY mode, startOperation holds a lock that other profiling threads wait for, as the
    // tests below show.
    monitor.setMode(PerformanceMonitor.MEMORY);
    try {
      PerformanceMonitor.startOperation("checkout", "cart");
      try {
        // Ending with a different second argument from the one given at the start throws
        // PerfStackMismatchException.
        PerformanceMonitor.endOperation("checkout", "order");
        fail();
      } catch (atg.service.perfmonitor.PerfStackMismatchException e) {
      }
      Thread other = profiling("ship");
      // join with a timeout returns whether or not the thread has finished, so isAlive is what
      // decides the outcome.
      other.join(5000);
      assertFalse("the next thread waits on a lock nobody holds", other.isAlive());
    } finally {
      monitor.setMode(mode);
    }
  }

  /** A thread that starts and ends one operation */
  static Thread profiling(String pOpName) {
    Thread t = new Thread() {
      public void run() {
        PerformanceMonitor.startOperation(pOpName);
        PerformanceMonitor.endOperation(pOpName);
      }
    };
    t.start();
    return t;
  }

  /**
   * This spins until the thread is in the WAITING state; the timeout on each calling test bounds
   * the loop.
   */
  static void awaitWaiting(Thread pThread) throws InterruptedException {
    while (pThread.getState() != Thread.State.WAITING)
      Thread.sleep(10);
  }

  @Test(timeout = 20000)
  public void memoryModeWaiterProfilesOnlyOnceTheLockIsFree() throws Exception {
    PerformanceMonitor monitor = (PerformanceMonitor) sNucleus.resolveName("/atg/dynamo/service/PerformanceMonitor");
    int mode = monitor.getMode();
    monitor.setMode(PerformanceMonitor.MEMORY);
    try {
      // This thread holds the lock from here until the endOperation below.
      PerformanceMonitor.startOperation("checkout");
      Thread waiter = profiling("ship");
      awaitWaiting(waiter);
      Thread interrupted = profiling("pack");
      awaitWaiting(interrupted);
      // the interrupted thread never owned the lock, so its end leaves it with this thread
      interrupted.interrupt();
      interrupted.join(5000);
      // The waiter still being alive after 500 ms shows that the interrupted thread's exit did not
      // free the lock.
      waiter.join(500);
      assertTrue("the waiter profiles while this thread holds the lock", waiter.isAlive());
      PerformanceMonitor.endOperation("checkout");
      waiter.join(5000);
      assertFalse(waiter.isAlive());
    } finally {
      monitor.setMode(mode);
    }
  }

  @Test(timeout = 20000)
  public void stoppingInMemoryModeReleasesTheWaiters() throws Exception {
    PerformanceMonitor monitor = (PerformanceMonitor) sNucleus.resolveName("/atg/dynamo/service/PerformanceMonitor");
    int mode = monitor.getMode();
    monitor.setMode(PerformanceMonitor.MEMORY);
    try {
      PerformanceMonitor.startOperation("checkout");
      Thread waiter = profiling("ship"), second = profiling("pack");
      awaitWaiting(waiter);
      awaitWaiting(second);
      // Stopping the service while this thread still holds the lock must wake both waiting
      // threads.
      monitor.stopService();
      waiter.join(5000);
      second.join(5000);
      assertFalse("the waiters are released when the service stops", waiter.isAlive() || second.isAlive());
    } finally {
      monitor.setMode(mode);
      // The monitor is restarted with its own configuration so that later tests and the calls
      // below use a running service.
      monitor.startService(new atg.nucleus.ServiceEvent(sNucleus, monitor, sNucleus, monitor.getServiceConfiguration()));
    }
    // Profiling must work again after the restart.
    PerformanceMonitor.startOperation("ship");
    PerformanceMonitor.endOperation("ship");
    assertNotNull(monitor.getPerformanceHash());
  }
}
