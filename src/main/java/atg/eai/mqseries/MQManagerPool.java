package atg.eai.mqseries;

import atg.service.resourcepool.ResourceObject;
import atg.service.resourcepool.ResourcePool;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;

import java.util.Hashtable;

/**
 * Resource Pool manager for connections to an MQSeries installation.
 * <p>
 * In order to access an IBM MQ queue manager, it is necessary to go through
 * a set of steps to communicate with the MQSeries installation through its
 * TCP port or local bindings.  This pool manager abstracts all the steps
 * involved to talking to queues in a single queue manager.
 * <p>
 * Most MQSeries configurations only have a single queue manager.  This is
 * why we do not have a single pool of all possible MQManagers--which can
 * get ugly as well--but a pool which creates an MQQueueManager for a single
 * given queue manager based on its setting in the .properties file and
 * registers any number of such pools (i.e. for several queue managers).
 **/
public class MQManagerPool
    extends ResourcePool
{
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/eai/mqseries/MQManagerPool.java#2 $$Change: 651448 $";



    /**
     * Queue overflow and reply-to-queue when no better queue is specified.
     **/
    public static final String DEFAULT_QUEUE = "SYSTEM.DEFAULT.LOCAL.QUEUE";


    /** Name we look up in the configuration file and to give to the MQManager */
    String          mName;
    /**
     * Configuration-file name (i.e. node-name into .properties file) of the
     * queue manager to connect to.  Think of this name as the
     * ATGInput to the Queue Manager.
     *
     * @beaninfo description: The configuration-file name (i.e. node-name into .properties)
     * file of the queue manager to connect to. Think of this name as the
     * @beaninfo blank-is-error: yes
     **/
    public String getQueueManagerName() {
        return mName;
    }


    /**
     * Configuration-file name (i.e. node-name into .properties file) of the
     * queue manager to connect to.  Think of this name as the
     * ATGInput to the Queue Manager.
     * @param name Name of the ATG Queue Manager to attach to.
     **/
    public void setQueueManagerName(String name) {
        // Passed as the queue manager name to the MQQueueManager constructor, and used in log
        // lines.
        mName = name;
    }




    /** Hostname to connect to when not using local connection bindings */
    String          mHost;
    /**
     * Hostname to connect to when not using local connection bindings.
     *
     * @beaninfo description: Hostname to connect to when not using local connection bindings
     * @beaninfo blank-is-error: yes if bindings is false.
     **/
    public String getHost() {
        return mHost;
    }

    /**
     * Hostname to connect to when not using local connection bindings.
     * @param host Content of "hostname" property
     * @beaninfo description: Hostname to connect to when not using local connection bindings
     * @beaninfo blank-is-error: yes if bindings is false.
     **/
    public void setHost(String host) {
        mHost = host;
    }



    /** TCP port on which MQSeries listener is attached. */
    String          mPort = "1414";

    /**
     * TCP port on which MQSeries listener is attached.
     *
     * @beaninfo description: TCP port on which MQSeries listener is attached
     * @beaninfo blank-is-error: yes if bindings is false.
     **/
    public String getPort() {
        // Kept as a string. It is only parsed when a client-mode connection is created, so a bad
        // value surfaces there, not here.
        return mPort;
    }

    /**
     * TCP port on which MQSeries listener is attached.
     *
     * @beaninfo description: TCP port on which MQSeries listener is attached
     * @beaninfo blank-is-error: yes if bindings is false.
     **/
    public void setPort(String port) {
        mPort = port;
    }

    /** Communications channel attached to the MQSeries listener. */
    String          mChannel;
    /**
     * Communications channel attached to the MQSeries listener.
     *
     * @beaninfo description: Communications channel attached to the MQSeries listener
     * @beaninfo blank-is-error: yes if bindings is false.
     **/
    public String getChannel() {
        return mChannel;
    }
    /**
     * Communications channel attached to the MQSeries listener.
     *
     * @beaninfo description: Communications channel attached to the MQSeries listener
     * @beaninfo blank-is-error: yes if bindings is false.
     **/
    public void setChannel(String ch) {
        mChannel = ch;
    }





    /** Whether or not to use MQ bindings (or TCP connections) */
    boolean         mUseBindings = false;
    /**
     * Whether or not to use MQ bindings (or TCP connections).
     *
     * @beaninfo description: Whether or not to use MQ bindings (or TCP connections)
     **/
    public boolean isUsingBindings() {
        return mUseBindings;
    }

    /**
     * Whether or not to use MQ bindings (or TCP connections).
     *
     * @beaninfo description: Whether or not to use MQ bindings (or TCP connections)
     **/
    public void setUsingBindings(boolean name) {
        mUseBindings = name;
    }




    //-------------------------------------
    /**
     * Connect to the queue manager.
     **/
    public Object createResource()
    {
        // Returns null instead of throwing when configuration is incomplete or the connection
        // fails.
        if (isLoggingInfo()) {
            logInfo("Connecting to MQSeries queue manager: " + mName);
        }

        // Setup default values
        Hashtable hash = new Hashtable();
        // In bindings mode only the transport entry is set, and host, port and channel are
        // ignored.
        if (isUsingBindings()) {
            hash.put("transport",
               "MQSeries Bindings");
        } else {
            // Client mode needs all three values. Only null is rejected here, so an empty string
            // gets through to the MQ connection attempt.
            if (mHost == null ||
                mPort == null ||
                mChannel == null) {
                logError("In bindings mode, the host, port & channel properties must be set.");
                return null;
            }
            // Client connection over TCP
            hash.put("transport",
               "MQSeries");
            hash.put("hostname",
               mHost);
            // The port goes in as an Integer, so it must parse as a decimal number, for example
            // "1414" gives 1414. A NumberFormatException is not caught by the MQException handler
            // below, so it leaves this method.
            hash.put("port",
               new Integer(mPort));
            hash.put("channel",
               mChannel);
        }

        try {
            // Create a connection to the queue manager
            return new MQQueueManager(mName, hash);
        } catch (MQException e) {
            logError("MQManager failed to start up: " + e.getMessage());
            return null;
        }
    }



    //-------------------------------------
    /**
     * Verify that the queue manager connection is still good .
     **/
    public boolean verifyResourceValidity(ResourceObject pResource) {
        // Anything that is not an MQQueueManager is treated as invalid.
        Object pObj = pResource.getResource();
        if( !(pObj instanceof MQQueueManager) )
            return false;

        MQQueueManager pqm = (MQQueueManager) pObj;
        // A dropped connection is detected here without a round trip.
        if (!pqm.isConnected()) {
            return false;
        }
        // The getDescription call serves as a live check against the queue manager. Any exception
        // from it marks the resource invalid.
        try {
            // There isn't really a better 'ping' test?
            pqm.getDescription();
            return true;
        } catch (Exception e) {
            return false;
        }
    }



    //-------------------------------------
    /**
     * Disconnect from the queue manager.
     **/
    public void destroyResource(Object pResource)
    {
        try {
            // The instanceof test also skips null, which is what createResource returns on
            // failure.
            if( pResource instanceof MQQueueManager) {
                ((MQQueueManager) pResource).disconnect();
            }
        } catch (MQException e) {
            // A failed disconnect is only logged, so destroying a resource never throws.
            logError("Disconnect from MQSeries queue manager " + mName + " failed: " + e.getMessage());
        }
    }


};
