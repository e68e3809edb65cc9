package atg.service.scheduler;

/**
 * A Schedulable can be registered with the Scheduler and the
 * performScheduledTask will be called on the schedule.
 * @see Scheduler
 */
public interface Schedulable {

    /**
     * Interface fields are implicitly static and final, so implementers cannot reassign this
     * value.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/scheduler/Schedulable.java#2 $$Change: 651448 $";


/**
 * Each time the schedule fires, this method will be called.
 *
 * @param pScheduler A reference to the Scheduler will be passed in each time
 * performScheduledTask is called.
 */
  public void performScheduledTask( Scheduler pScheduler, ScheduledJob pJob );

}
