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
import java.sql.Connection;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The services from the program's start, with the shipped config layer and
 * a test layer on top: a scheduled job runs (F1), ids come from the id
 * generator over the pooled HSQLDB data source (F2), and the performance
 * monitor times operations (F11).
 */
public class ServicesFromConfigTest
{
  /** A job counting its runs */
  public static class Ticker extends SchedulableService {
    public volatile int mRuns;
    public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) { mRuns++; }
  }

  static Nucleus sNucleus;
  static String sLicenseRead;

  @BeforeClass
  public static void start() throws Exception {
    // the test accepts the licence agreement, as a run from the command line asks
    sLicenseRead = System.setProperty("atg.license.read", "true");
    String layer = new File(ServicesFromConfigTest.class.getResource("layer/Initial.properties").toURI())
      .getParent();
    sNucleus = Nucleus.startNucleus(new String[] { "src/main/config", layer });
    assertNotNull(sNucleus);
  }

  @AfterClass
  public static void stop() throws Exception {
    sNucleus.stopService();
    if (sLicenseRead == null)
      System.clearProperty("atg.license.read");
    else
      System.setProperty("atg.license.read", sLicenseRead);
  }

  @Test
  public void scheduledJobRuns() throws Exception {
    Ticker ticker = (Ticker) sNucleus.resolveName("/atg/test/Ticker");
    long end = System.currentTimeMillis() + 5000;
    while (ticker.mRuns < 2 && System.currentTimeMillis() < end)
      Thread.sleep(50);
    assertTrue("the scheduled job ran", ticker.mRuns >= 2);
  }

  @Test
  public void idsComeFromTheDatabase() throws Exception {
    DataSource ds = (DataSource) sNucleus.resolveName("/atg/dynamo/service/jdbc/JTDataSource");
    Connection c = ds.getConnection();
    c.createStatement().execute("CREATE TABLE IF NOT EXISTS das_id_generator (id_space_name VARCHAR(60) PRIMARY KEY," +
                                " seed NUMERIC(19) NOT NULL, batch_size INTEGER NOT NULL," +
                                " prefix VARCHAR(10), suffix VARCHAR(10))");
    c.close();
    IdGenerator ids = (IdGenerator) sNucleus.resolveName("/atg/dynamo/service/IdGenerator");
    long first = ids.generateLongId("orders");
    assertTrue(ids.generateLongId("orders") > first);
  }

  @Test
  public void performanceMonitorTimesOperations() throws Exception {
    PerformanceMonitor monitor = (PerformanceMonitor) sNucleus.resolveName("/atg/dynamo/service/PerformanceMonitor");
    PerformanceMonitor.startOperation("checkout", "cart");
    PerformanceMonitor.startOperation("price");
    PerformanceMonitor.endOperation("price");
    PerformanceMonitor.endOperation("checkout", "cart");
    PerformanceHashtable checkout = (PerformanceHashtable) monitor.getPerformanceHash().get("checkout");
    assertEquals(1, checkout.getPerformanceTotals().getTotalNumberOfExecutions());
    assertNotNull(monitor.getPerformanceHash().get("price"));
  }
}
