package atg.service.scheduler;

import atg.nucleus.GenericService;

import java.util.Date;

//--------------------------------------------------------------------------------
/**
 * This is a test class for scheduling system.
 **/
public class ScheduleTest
extends GenericService
implements Schedulable
{
  /** @beaninfo
   *   description: source control id of this class
   **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/scheduler/ScheduleTest.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  Scheduler mScheduler;

  //-------------------------------------------------------------------------
  // Properties
  //-------------------------------------------------------------------------

  //-------------------------------------
  /** 
   *  @beaninfo
   *  description: set this to a scheduler component.
   *               The test job is added to it when this service starts
   **/
  public void setScheduler(Scheduler pScheduler)
  {
    // Must be set before the service starts, because doStartService adds its job through this
    // scheduler.
    mScheduler=pScheduler;
  }//setScheduler

  //-------------------------------------
  public Scheduler getScheduler()
  {
    return mScheduler;
  }//getScheduler


  //-------------------------------------
  /** 
   *  @beaninfo
   *  description: set this to a schedule object
   **/
  public void setSchedule(Schedule pSchedule)
  {
    // The schedule is handed unchanged to the job. ScheduledJob.getNextJobTime calls it, so a null
    // schedule fails when the scheduler asks for the next run time.
    mSchedule=pSchedule;
  }//setSchedule
  Schedule mSchedule;

  //-------------------------------------
  public Schedule getSchedule()
  {
    return mSchedule;
  }//getSchedule

  //-------------------------------------------------------------------------
  // methods
  //-------------------------------------------------------------------------

  //-------------------------------------
  /** 
   * @see Schedulable
   **/
  public void performScheduledTask(Scheduler pScheduler,
                                   ScheduledJob pScheduledJob)
  {
    // The job is created with the boolean false, which ScheduledJob maps to SCHEDULER_THREAD. This
    // output is therefore printed on the scheduler's own thread each time "job1" fires.
    System.out.println("job: " + pScheduledJob.getJobName() 
                       + " date = "
                       + new Date()
                       );
  }//performScheduledTask

  //-------------------------------------
  /**
   *  called upon starting this service
   *
   **/
  public void doStartService()
  {
    // create and add a job to the scheduler
    getScheduler().addScheduledJob(new ScheduledJob(
                                                   "job1",
                                                   "This first job",
                                                   getAbsoluteName(),    //use this component's id
                                                   getSchedule(),
                                                   this,
                                                   false  // not a new thread
                                                  ));
  }//doStartService

  //-------------------------------------
  /**
   *  called upon stopping this service
   *
   **/
  public void doStopService()
  {
    
  }//doStopService
}  // end of atg.service.scheduler.ScheduleTest
