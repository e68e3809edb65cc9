package atg.server.rmi;

import atg.nucleus.GenericService;
import atg.service.scheduler.PeriodicSchedule;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.rmi.RemoteException;

/**
 * This class shows an example of how to include RMI in an ATG component.
 * It is only useful if both the client and the server have access to a class
 * that RMI can use.  It is included as a sample only.
 */

public class ClientTest extends GenericService
  implements Schedulable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/rmi/ClientTest.java#2 $$Change: 651448 $";

 //---------------------------------------------------------
  Scheduler mScheduler;

  public void setScheduler(Scheduler pScheduler) {
    mScheduler = pScheduler;
  }

  public Scheduler getScheduler() {
    return mScheduler;
  }

  //---------------------------------------------------------
  long mPollInterval;

  public void setPollInterval(long pPollInterval) {
    mPollInterval = pPollInterval;
  }

  public long getPollInterval() {
    return mPollInterval;
  }

  //---------------------------------------------------------
  Test mTest;

  public void setTest(Test pTest) {
    mTest = pTest;
  }

  public Test getTest() {
    return mTest;
  }

  //-------------------------------------
  /**
   * Start schedule to call the Test once every mPollInterval.
   */
  public void doStartService() {
    // The poll interval is read only here, so changing it later has no effect until the service is
    // started again.
    PeriodicSchedule s = new PeriodicSchedule(0L,getPollInterval(),true);
    ScheduledJob job =
      new ScheduledJob("call test","calls the Test through RMI",
		       getAbsoluteName(),s,this,false);
    // The scheduler must be set before the service starts, or this throws a NullPointerException.
    getScheduler().addScheduledJob(job);
  }

  //-------------------------------------
  /**
   * This method is called every time the ScheduledJob is fired.
   */
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    try {
      // Each firing makes one remote call; a null Test throws a NullPointerException, which this
      // method does not catch.
      long freememory = getTest().getFreeMemory();
      System.out.println("freememory = " + freememory);
    }
    catch (RemoteException exc) {
      // The RemoteException is not rethrown; it is logged only when error logging is on.
      if (isLoggingError())
	logError(exc);
    }
  }

}
