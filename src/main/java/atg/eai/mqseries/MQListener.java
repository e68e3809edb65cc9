package atg.eai.mqseries;

import atg.eai.framework.EAIGlobalServices;
import atg.eai.framework.EAIInputChannel;
import atg.eai.framework.InputStub;
import atg.nucleus.GenericService;
import atg.service.resourcepool.ResourceObject;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

/**
 * Input channel for MQSeries IBM MQ installations.
 * <p>
 * This class polls an MQSeries queue at a fixed interval for
 * messages to route and process. The polling interval is
 * set through a Schedule component.
 * <p>
 * A MQManagerPool must be configured first.  Thereafter, the
 * queueName and setSchedule properties should be set on this
 * component and its startService() method called.
 */
public class MQListener
    extends GenericService
    implements Schedulable, EAIInputChannel
{
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/eai/mqseries/MQListener.java#2 $$Change: 651448 $";

    /**
     * Passed with every incoming message to handleIncomingMessage. It stays null until register is
     * called.
     */
    String mRouteName;

    //-------------------------------------
    /**
     * Register a configuration or postcard for an input channel.
     * @param pName named of the configuration file.
     */
    public void register(String pName) {
        mRouteName = pName;
    }


    /**
     * EAI Framework which owns this input channel and receives messages
     * from it.
     **/
    EAIGlobalServices       mFramework;

    /**
     * EAI Framework which owns this input channel and receives messages
     * from it.
     * @param fw    Framework this channel belongs to
     **/
    public void setFramework(EAIGlobalServices fw) {
        mFramework = fw;
    }
    /**
     * EAI Framework which owns this input channel and receives messages
     * from it.
     **/
    public EAIGlobalServices getFramework() {
        return mFramework;
    }

    /** Access to the MQ queue manager */
    MQManagerPool           mPool;
    /**
     * Access to the MQ queue manager
     * @return pool MQ queue manager pool
     **/
    public MQManagerPool getManagerPool() {
        return mPool;
    }
    /**
     * Access to the MQ queue manager
     * @param pool MQ queue manager pool
     **/
    public void setManagerPool(MQManagerPool pool) {
        mPool = pool;
    }


    /**
     * Name of the queue to monitor for incoming messages
     **/
    String           mQueueName;
    /**
     * Name of the queue to monitor for incoming messages
     **/
    public String getQueueName() {
        return mQueueName;
    }
    /**
     * Name of the queue to monitor for incoming messages
     **/
    public void setQueueName(String name) {
        mQueueName = name;
    }



    /**
     * Schedule controlling frequency of queue polling
     **/
    Schedule        mSchedule;

    /**
     * Schedule controlling frequency of queue polling
     * @param sched Schedule controlling frequency of queue polling
     **/
    public void setSchedule(Schedule sched) {
        mSchedule = sched;
    }

    /**
     * Schedule controlling frequency of queue polling
     * @return Schedule controlling frequency of queue polling
     **/
    public Schedule getSchedule() {
        return mSchedule;
    }




    /** The scheduler responsible for periodically scheduling this listener. */
    Scheduler mScheduler;

    /**
     * The scheduler responsible for periodically scheduling this listener.
     *
     * @beaninfo description: The scheduler responsible for periodically scheduling JMS listeners.
     */
    public void setScheduler(Scheduler sched) {
        mScheduler = sched;
    }
    public Scheduler getScheduler() {
        return mScheduler;
    }


    /**
     * Job id returned by the Scheduler when we add this component.
     * This job removed when this component's service is stopped.
     **/
    int             mJobId = 0;


    //-------------------------------------
    /**
     * Start the service by adding ourselves as a scheduler job.
     **/
    public void doStartService()
    {
        // The job calls performScheduledTask on this component at the times mSchedule gives.
        // mSchedule and mScheduler must both be set before the service starts.
        ScheduledJob job = new ScheduledJob("", "", getName(), mSchedule, this, true);
        // The id is kept so doStopService can remove exactly this job.
        mJobId = mScheduler.addScheduledJob(job);
    }
    /**
     * Stop the service by removing our scheduled job.
     **/
    public void doStopService()
    {
        // Without this removal the scheduler would keep calling poll after the service has
        // stopped.
        mScheduler.removeScheduledJob(mJobId);
    }

    /**
     * Perform the scheduled task.  This boils down to polling the
     * message queue for new messages.
     **/
    public void performScheduledTask(Scheduler scheduler, ScheduledJob job) {
        poll();
    }


    /**
     * Poll the MQSeries queue for messages.  For each message found,
     * invoke the appropriate route.
     **/
    public void poll()
    {
        // Stays null unless checkout succeeds, so the finally block only returns what was actually
        // checked out.
        ResourceObject  rsc = null;
        MQQueue qu = null;

        try {
            rsc = mPool.checkOut(getName());
            MQQueueManager      mgr =
            (MQQueueManager)rsc.getResource();

            // MQOO_INPUT_AS_Q_DEF
            int openOptions = 1;
            // The queue is opened again on every poll, using the pool connection checked out for
            // this run.
            qu = mgr.accessQueue(mQueueName,openOptions);
            MQMessage mesg;
            MQGetMessageOptions gmo = new MQGetMessageOptions();
            // MQGMO_NO_WAIT
            gmo.options = 0;
            // With the no-wait option, get throws once the queue is empty. That exception is the
            // usual way out of this loop, and it is caught by the outer handler below.
            for (;;)
            {
                // A new message object for each get, so each stub wraps its own message.
                mesg = new MQMessage();
                qu.get(mesg,gmo);
                // A failure while routing one message is logged as an error (the get has already
                // taken the message off the queue), and the loop goes on to drain the rest.
                try {
                    // A zero-length message ends this poll early. Anything queued after it waits
                    // for the next scheduled run.
                    if (mesg.getMessageLength() == 0) break;
                    InputStub stub = new MQInputStub(mesg);
                    mFramework.handleIncomingMessage(stub, mRouteName);
                } catch (Exception e) {
                    if (isLoggingError()) {
                        logError(e);
                    }
                }
            }
        } catch (Exception e) {
            // Non-MQ exceptions, such as a failed checkout, are dropped without logging. MQ errors
            // other than the empty-queue code appear only with debug logging on.
            if (e instanceof MQException) {
                // 2033 = MQRC_NO_MSG_AVAILABLE, the normal end of the queue
                if (((MQException)e).reasonCode != 2033) {
                    if (isLoggingDebug()) {
                        logDebug("MQException stack trace:");
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            // The manager goes back to the pool even after an error. checkIn failures are ignored,
            // so poll never throws back into the scheduler.
            if (qu != null) {
                try {
                    qu.close();
                } catch (Exception e) {
                }
            }
            if (rsc != null) {
                try {
                    mPool.checkIn(rsc);
                } catch (Exception e) {
                }
            }
        }
    }
};
