package atg.repository.loader;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <P>This class represents a simple repository loader event listener
 * (simply an example on how one can implement LoaderEventListener,
 * LoaderErrorEventListener and JobEventListener)
 * 
 */
public class GRLEventListener
  extends GenericService
  implements LoaderEventListener, LoaderErrorEventListener, JobEventListener
{

    //-------------------------------------
    // static members
    //-------------------------------------

    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/GRLEventListener.java#2 $$Change: 651448 $";

    /** resources for exceptions */
    static final String MY_RESOURCE_NAME = "atg.repository.loader.GRLEventListenerResource";

    /** The resource bundle used to format the exceptions */
    static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, Locale.getDefault());

    //-------------------------------------
    // LoaderEventListener methods
    //-------------------------------------

	/**
     * Processes and event when an item has been added
     * @param le LoaderEvent
	 */
    public void itemAdded(LoaderEvent le) {
        // The message is built and le.toString() is called only when debug logging is on;
        // otherwise every callback here does nothing.
        if (isLoggingDebug()) {
            String[] args = new String[1];
            // The event text fills the single argument of the resource message, whose key matches
            // the method name.
            args[0] = le.toString();
            String msg =
        ResourceUtils.getMsgResource("itemAdded", MY_RESOURCE_NAME, sResourceBundle, args);
            logDebug(msg);
        }
    }

	/**
     * Processes and event when an item has been updated
     * @param le LoaderEvent
	 */
    public void itemUpdated(LoaderEvent le) {
        // Same pattern as itemAdded, using the "itemUpdated" key.
        if (isLoggingDebug()) {
            String[] args = new String[1];
            args[0] = le.toString();
            String msg =
        ResourceUtils.getMsgResource("itemUpdated", MY_RESOURCE_NAME, sResourceBundle, args);
            logDebug(msg);
        }
    }

	/**
     * Processes and event when an item has been removed
     * @param le LoaderEvent
	 */
    public void itemRemoved(LoaderEvent le) {
        // Same pattern as itemAdded, using the "itemRemoved" key.
        if (isLoggingDebug()) {
            String[] args = new String[1];
            args[0] = le.toString();
            String msg =
        ResourceUtils.getMsgResource("itemRemoved", MY_RESOURCE_NAME, sResourceBundle, args);
            logDebug(msg);
        }
    }

    //-------------------------------------
    // LoaderErrorEventListener methods
    //-------------------------------------

	/**
     * Processes and event when an item has errored
     * @param le LoaderEvent
	 */
    public void itemErrored(LoaderEvent le) {
        // Errored items are logged only at debug level, the same as successful ones; nothing here
        // raises their severity.
        if (isLoggingDebug()) {
            String[] args = new String[1];
            args[0] = le.toString();
            String msg =
        ResourceUtils.getMsgResource("itemErrored", MY_RESOURCE_NAME, sResourceBundle, args);
            logDebug(msg);
        }
    }

    //-------------------------------------
    // JobEventListener methods
    //-------------------------------------

	/**
     * Processes and event when a job has been created
     * @param jobEvent
	 */
    public void jobCreated(JobEvent jobEvent) {
        // Job callbacks follow the item pattern: one argument, the event's toString, under a key
        // named after the method.
        if (isLoggingDebug()) {
            String[] args = new String[1];
            args[0] = jobEvent.toString();
            String msg =
        ResourceUtils.getMsgResource("jobCreated", MY_RESOURCE_NAME, sResourceBundle, args);
            logDebug(msg);
        }
    }

	/**
     * Processes and event when a job has been started
     * @param jobEvent
	 */
    public void jobStarted(JobEvent jobEvent) {
        // Same pattern, using the "jobStarted" key.
        if (isLoggingDebug()) {
            String[] args = new String[1];
            args[0] = jobEvent.toString();
            String msg =
        ResourceUtils.getMsgResource("jobStarted", MY_RESOURCE_NAME, sResourceBundle, args);
            logDebug(msg);
        }
    }

	/**
     * Processes and event when a job has been cancelled
     * @param jobEvent
	 */
    public void jobCancelled(JobEvent jobEvent) {
        // Same pattern, using the "jobCancelled" key.
        if (isLoggingDebug()) {
            String[] args = new String[1];
            args[0] = jobEvent.toString();
            String msg =
        ResourceUtils.getMsgResource("jobCancelled", MY_RESOURCE_NAME, sResourceBundle, args);
            logDebug(msg);
        }
    }

	/**
     * Processes and event when a job has been completed
     * @param jobEvent
	 */
    public void jobCompleted(JobEvent jobEvent) {
        // Same pattern, using the "jobCompleted" key.
        if (isLoggingDebug()) {
            String[] args = new String[1];
            args[0] = jobEvent.toString();
            String msg =
        ResourceUtils.getMsgResource("jobCompleted", MY_RESOURCE_NAME, sResourceBundle, args);
            logDebug(msg);
        }
    }

	/**
     * Processes and event when a job has been suspended
     * @param jobEvent
	 */
    public void jobSuspended(JobEvent jobEvent) {
        // Same pattern, using the "jobSuspended" key.
        if (isLoggingDebug()) {
            String[] args = new String[1];
            args[0] = jobEvent.toString();
            String msg =
        ResourceUtils.getMsgResource("jobSuspended", MY_RESOURCE_NAME, sResourceBundle, args);
            logDebug(msg);
        }
    }

}   //  Class GRLEventListener
