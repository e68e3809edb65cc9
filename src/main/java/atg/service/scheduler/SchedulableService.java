package atg.service.scheduler;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

/**
 * SchedulableService is an abstract class that can be extended to produce
 * a service that will be scheduled by the scheduler.  This class declares
 * the Schedulable interface's performScheduledTask as abstract, so subclasses
 * are expected to implement the performScheduledTask method.
 */
public abstract class SchedulableService extends GenericService implements Schedulable
{
    //-----------------------------------
    // constants:
    //-----------------------------------

    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/scheduler/SchedulableService.java#2 $$Change: 651448 $";

    //-----------------------------------
    // Member variables:
    //-----------------------------------

    /**
     * An id for this job, set when the job is scheduled and used to
     * remove the job from the scheduler.
     */
    protected int mJobId = -1;

    /**
     * The scheduler to be used for scheduling this job.
     */
    Scheduler mScheduler;

    /**
     * Set the scheduler to be used for scheduling this job.
     * @see #getScheduler()
      * @param pScheduler scheduler to use to create scheduling jobs.
     */
    public void setScheduler( Scheduler pScheduler ) { mScheduler = pScheduler; }
    /**
     * Get the scheduler used for scheduling this job.
     * @see #setScheduler( Scheduler )
     * @return the scheduler.
     */
    public Scheduler getScheduler() { return mScheduler; }

    /**
     * The schedule used to create the scheduling job.
     */
    Schedule mSchedule;

    /**
     * Set the schedule to be used for creating scheduling jobs for this
     * service.
     * @see #getSchedule()
      * @param pSchedule schedule to use to create scheduling jobs.
     */
    public void setSchedule( Schedule pSchedule ) { mSchedule = pSchedule; }
    /**
     * Get the schedule used for creating scheduling jobs for this service.
     * @see #setSchedule( Schedule )
     * @return the schedule.
     */
    public Schedule getSchedule() { return mSchedule; }

    /**
     * The name of the scheduled job to be used in scheduling this service.
     */
    String mJobName;

    /**
     * Set the job name to be used for scheduling jobs.
     * @see #getJobName()
      * @param pJobName job name used to schedule jobs for this service.
     */
    public void setJobName( String pJobName ) { mJobName = pJobName; }
    /**
     * Get the job name used for scheduling this service.
     * @see #setJobName( String )
     * @return the job name.
     */
    public String getJobName() { return mJobName; }

    /**
     * The job description to be used in scheduling this service.
     */
    String mJobDescription;

    /**
     * Set the job description to be used for scheduling jobs.
     * @see #getJobDescription()
      * @param pJobDescription description used to schedule jobs for this service.
     */
    public void setJobDescription(String pJobDescription) { mJobDescription = pJobDescription; }
    /**
     * Get the job description used for scheduling this service.
     * @see #setJobDescription( String )
     * @return the job description.
     */
    public String getJobDescription() { return mJobDescription; }

    /**
     * the way the job will be run.
     */
    int mThreadMethod = ScheduledJob.REUSED_THREAD;

    /**
     * Set the thread method to be used for running scheduled jobs.
     * @see #getThreadMethod()
      * @param pThreadMethod thread method to be used when running jobs
     */
    public void setThreadMethod( int pThreadMethod )
    {
        // Read only in startScheduledJob, so a change reaches the scheduler only when a new job is
        // created.
        mThreadMethod = pThreadMethod;
    }
    /**
     * Get the way the scheduler will run jobs for this service.
     * @see #setThreadMethod( int )
     * @return the thread method.
     */
    public int getThreadMethod() {
        return mThreadMethod;
    }

    /**
     * whether the job will be transactional.
     */
    boolean mTransactional = false;

    /**
     * Set the value that defines if the scheduled job will be
     * part of a transaction.
     * @see #isTransactional()
      * @param pTransactional whether job will be part of a transaction
     */
    public void setTransactional( boolean pTransactional )
    {
        // Like the thread method, this is read only when the job is created.
        mTransactional = pTransactional;
    }
    /**
     * Get the value that defines if the scheduled job will be
     * part of a transaction.
     * @see #setTransactional( boolean )
     * @return true if the scheduled job will be
     * part of a transaction
     */
    public boolean isTransactional() {
        return mTransactional;
    }

    /**
     * Will be called by the nucleus service api.  calls startScheduledJob()
     * which will check to see if we can start the scheduledjob (if scheduler
     * is available)
     */
    public void doStartService() throws ServiceException {
        // If the scheduler or schedule is unset, no job is added and no error is raised. Only a
        // debug line is logged.
        startScheduledJob();
    }

   /**
    * Will be called by the nucleus service api.  calls stopScheduledJob()
    * which will check to see if we can stop the scheduledjob (if scheduler
    * is available)
    */
    public void doStopService() throws ServiceException {
        stopScheduledJob();
    }

   /**
    *  check to make sure the scheduler and schedules are setup before creating
    * a scheduled job.  uses the scheduler and schedule properties to create
    * the job using the absolute pathname of the component (which is what
    * nucleus registers itself under in the scheduler.)
    */
    protected synchronized void startScheduledJob () {
        
        // The -1 check keeps a second start from adding a duplicate job until stopScheduledJob has
        // reset the id.
        if ((getScheduler () != null) &&
            (getSchedule () != null) &&
            (mJobId == -1)) {
            if (isLoggingDebug ()) {
                logDebug ("starting scheduled job: " + getJobName ());
            }
            // Passing this as the Schedulable makes the scheduler call back performScheduledTask
            // on this component. The job is registered under the component's absolute name.
            ScheduledJob job =
                new ScheduledJob (getJobName (), getJobDescription (),
                    getAbsoluteName (), getSchedule (), this,
                    getThreadMethod (),
                    isTransactional ());
            // Kept so stopScheduledJob can remove exactly this job. Both methods are synchronized,
            // so a start and a stop cannot interleave.
            mJobId = getScheduler ().addScheduledJob (job);
        }
        else {
            if (isLoggingDebug ()) {
                logDebug ("NOT starting. scheduler: " + getScheduler () +
                    ", schedule: " + getSchedule () + ", job id: " + mJobId);
            }
        }

    } // startScheduledJob ()

    //---------------------------------------------
    // stopScheduledJob:
    /**
     * get rid of the scheduled job in the scheduler.  uses the job id we
     * stored when the job was added to remove the job.
     */
    protected synchronized void stopScheduledJob () {
        
        // Stopping when no job was added does nothing. If the scheduler property is cleared after
        // starting, this branch is skipped and mJobId keeps its value.
        if (getScheduler () != null &&
            (mJobId != -1)) {
            if (isLoggingDebug ()) {
                logDebug ("stopping scheduled job: " + getJobName ());
            }
            getScheduler ().removeScheduledJob (mJobId);
            // Resetting to -1 lets a later start add a fresh job.
            mJobId = -1;
        }
        else {
            if (isLoggingDebug ()) {
                logDebug ("NOT stopping. scheduler: " + getScheduler () +
                    ", job id: " + mJobId);
            }
        }

    } // stopScheduledJob ()

    /**
     * Redeclared abstract so each concrete service must provide the task body.
     */
    public abstract void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob);

   /**
    * returns job id
    */
    public int getJobId() { return mJobId; }

}
