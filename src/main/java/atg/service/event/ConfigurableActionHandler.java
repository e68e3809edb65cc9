package atg.service.event;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * <p/>
 * A simple <code>EventChannelListener</code> implementation that can
 * perform one or more contained actions when it receives an
 * event. The event can be filtered using event object classes or
 * in the special case of <code>GenericEvent</code> objects, a specific
 * type identifier.
 *
 * If the <code>eventType</code> property is not set, the handler assumes
 * it should accept any event that matches the <code>eventClass</code>
 * property.
 *
 * <p/>
 * The configured actions are <code>ConfigurableAction</code> objects
 * whose <code>doAction(Object)</code> method accepts the event object
 * and performs the necessary operations.
 *
 * @see QueuedActionListener
 */
public class ConfigurableActionHandler extends GenericHandler {
    //-------------------------------------
    /**
     * Class version string
     */

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/service/event/ConfigurableActionHandler.java#2 $$Change: 651448 $";


    //-------------------------------------
    /** the name of the message resource */
    static final String MY_RESOURCE_NAME = "atg.service.event.EventResources";

    /**
     * The errors string resources.
     */
    static ResourceBundle sResources = ResourceBundle.getBundle
        (MY_RESOURCE_NAME, LangLicense.getLicensedDefault ());

    //--------------------------------------------------
    // property: QueueActions

    boolean mQueueActions = true;

    /**
     * <p/>
     * Tells the ActionHandler whether incoming events should be
     * performed immediately in the current thread context or if they
     * should be queued and performed asynchronously. If this property
     * is set to <code>true</code>, the handler queues events on the
     * <code>ActionQueue</code>. If this property is set to
     * <code>false</code>, the events are performed immediately in the
     * context of the calling thread.
     *
     * @param pValue
     */

    public void setQueueActions(boolean pValue) {
        mQueueActions = pValue;
    }

    /**
     * Returns the value for QueueActions.
     */
    public boolean getQueueActions() {
        return mQueueActions;
    }

    //--------------------------------------------------
    // property: ActionQueue

    QueuedActionListener mQueue;

    /**
     * If this ActionHander is configured to queue it's actions, the
     * <code>ActionQueue</code> property indicates the
     * <code>QueuedActionListener</code> that will be used to queue
     * the actions.
     *
     * @param pValue
     */

    public void setActionQueue(QueuedActionListener pValue) {
        mQueue = pValue;
    }

    /**
     * Returns the value for ActionQueue
     */

    public QueuedActionListener getActionQueue() {
        return mQueue;
    }


    //--------------------------------------------------
    // property: Actions

    ConfigurableAction[] mActions;

    /**
     * Indicates an array of actions (<code>ConfigurableAction</code>
     * objects) that should be performed on this event.
     *
     * @beaninfo description: the default action list of actions
     */
    public void setActions(ConfigurableAction[] pValue) {
        mActions = pValue;
    }

    /**
     * Returns the value for actions
     */

    public ConfigurableAction[] getActions() {
        return mActions;
    }

    //--------------------------------------------------
    // property: EventClass

    Class mClass;

    /**
     * The filtering event class. If this property is set, the handler
     * considers only objects which are instances of this class as
     * qualifying events. By default, the handler processes any events
     * broadcast over it's registered channel.
     *
     * @param pValue
     */
    public void setEventClass(Class pValue) {
        mClass = pValue;
    }

    /**
     * Returns the event class filter
     */

    public Class getEventClass() {
        return mClass;
    }

    //--------------------------------------------------
    // property: EventType

    int mEventType = -1;

    /**
     * The specific event type from the GenericEvent that will be
     * processed. If this property is set, values of this type will
     * considered qualifying events. The default is -1, in which case
     * any event that matches the <code>eventClass</code> is
     * acceptable.
     * <p/>
     * <p>If <code>eventType</code> is set to anything besides -1, the
     * <code>EventClass</code> property MUST also be set.</p>
     * <p/>
     * Note: because a value of 0 is a logical event type value, the
     * default state of this property is set to a "un-assigned"
     * value of -1.
     *
     * @param pValue
     */
    public void setEventType(int pValue) {
        mEventType = pValue;
    }

    /**
     * Returns the event type filter
     *
     * @return -1 if unset.
     */
    public int getEventType() {
        return mEventType;
    }

    /**
     * Tests events for qualification based on the values of the
     * <code>eventClass</code> and <code>eventType</code> properties.
     *
     * @param pEvent
     */
    public boolean doesEventQualify(Object pEvent) {


        // With no event class set, every event qualifies, null included, and eventType is ignored
        // entirely.
        if (mClass == null)
            return true;

        // isInstance is false for null, so once a class is set a null event never qualifies.
        if (mClass.isInstance(pEvent)) {
            // Instances of the class that are not GenericEvent qualify whatever eventType holds,
            // since they carry no type.
            if (!(pEvent instanceof GenericEvent))
                return true;

            // -1 means "any type"; 0 is a real type value, so it cannot serve as the unset marker.
            if ((mEventType == -1) ||
                (((GenericEvent) pEvent).getType() == mEventType))
                return true;
        }

        // Reached when the event is not an instance of the class, or is a GenericEvent of a
        // different type.
        return false;
    }


    //--------------------------------------------------
    // METHODS:


    /**
     * Processes the event by performing all the asociated actions. If
     * the <code>QueueActions</code> property is set to
     * <code>true</code>, the actions are queued on the action queue.
     * If set to <code>false</code>, the actions are run the current
     * thread context.
     *
     * @param pEvent
     */
    @Override
    public void sendEvent(Object pEvent) {

        // With debug logging on, the event must be non-null, because its class name is read here.
        if (isLoggingDebug()) {
            if (pEvent instanceof GenericEvent)
                logDebug("Event instanceof " + pEvent.getClass().getName() +
                    " - " + ((GenericEvent) pEvent).getType());
            else
                logDebug("Event instanceof " + pEvent.getClass().getName());
        }


        if (!doesEventQualify(pEvent)) {
            if (isLoggingDebug()) logDebug("received non-qualifying event");
            return;
        }

        // Only qualifying events are counted, and the count rises before the actions run or are
        // queued, so it includes events later dropped for want of a queue.
        mEventCount++;

        // Queueing is the default; false runs every action in the sender's thread before sendEvent
        // returns.
        if (!mQueueActions)
            doActions(pEvent);
        else
            queueActions(pEvent);

    }

    /**
     * Performs the actions for the given event.
     *
     * @param pEvent
     */

    protected void doActions(Object pEvent) {
        // The actions array must be set, since its length is read directly; actions run in array
        // order.
        for (int i = 0; i < mActions.length; i++) {
            // Each action has its own try, so a failing action is logged and the remaining actions
            // still run; nothing reaches the sender.
            try {
                mActions[i].doAction(pEvent);
            }
            catch (EventException ee) {
                if (isLoggingError()) {
                    String msg =
                        ResourceUtils.getMsgResource
                            ("actionFailed", MY_RESOURCE_NAME, sResources);

                    logError(msg, ee);
                }
            }
            catch (Throwable t) {
                // Throwable also covers runtime exceptions and errors, so even these do not stop
                // the loop.
                if (isLoggingError()) {
                    String msg =
                        ResourceUtils.getMsgResource
                            ("actionFailed", MY_RESOURCE_NAME, sResources);

                    logError(msg, t);
                }
            }
        }
    }

    /**
     * Queues the actions for asynchronous execution.
     *
     * @param pEvent
     */

    protected void queueActions(Object pEvent) {

        // Without a queue the event is logged and dropped; nothing runs, though it was already
        // counted.
        if (mQueue == null) {
            if (isLoggingError()) {
                String msg =
                    ResourceUtils.getMsgResource
                        ("noQueueSpecified", MY_RESOURCE_NAME, sResources);

                logError(msg);
            }
            return;
        }

        // The action list and the event travel together so the queue listener can perform them
        // later on its own.
        QueuedAction queueMe = new QueuedAction();
        queueMe.setActions(mActions);
        queueMe.setEvent(pEvent);
        mQueue.sendEvent(queueMe);

    }

}
