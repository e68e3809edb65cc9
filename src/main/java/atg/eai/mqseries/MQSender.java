package atg.eai.mqseries;

import atg.eai.framework.EAIParameter;
import atg.eai.framework.EAIParameters;
import atg.eai.framework.toolkit.ByteArrayOutputChannel;
import atg.service.resourcepool.ResourceObject;

import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Protocol stub for the IBM MQ Series queueing software.
 * <p>
 * This component implements an Output Channel which posts messages to an MQSeries
 * queue specified at configuration time. A reference to an MQManagerPool is
 * required.  In addition, the queue to send to must be specified.
 */

public class MQSender
    extends ByteArrayOutputChannel
    implements EAIParameters
{
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/eai/mqseries/MQSender.java#2 $$Change: 651448 $";



    /** Access to the MQ queue manager */
    MQManagerPool   mPool;
    /** Access to the MQ queue manager */
    public MQManagerPool getManagerPool() {
        return mPool;
    }
    /** Access to the MQ queue manager */
    public void setManagerPool(MQManagerPool pool) {
        mPool = pool;
    }



    /**
     * Name of the queue to which messages are sent.  The queue must be on
     * the same queue manager as the connection.
     **/
    String           mQueueName;
    /**
     * Name of the queue to which messages are sent.  The queue must be on
     * the same queue manager as the connection.
     *
     * @beaninfo description: Name of the queue to which messages are sent.  The queue must be on
     * @beaninfo description: The same queue manager as the connection.
     **/
    public String getQueueName() {
        return mQueueName;
    }

    /**
     * Name of the queue to which messages are sent.  The queue must be on
     * the same queue manager as the connection.
     *
     * @beaninfo description: Name of the queue to which messages are sent.  The queue must be on
     * @beaninfo description: The same queue manager as the connection.
     **/
    public void setQueueName(String name) {
        mQueueName = name;
    }








    //-------------------------------------
    /**
     * Send a raw message to the MQSeries queue.
     *
     * @param buffer the message to send
     * @param parameters optional message parameters, such as the expiry
     */
    public void process(byte[] buffer, Map parameters) throws IOException
    {
        ResourceObject  rsc = null;
        MQQueue out = null;
        // All errors are logged through the pool and rethrown to the caller as an IOException.
        try {
            // A connection is checked out for each send and returned in the finally block.
            rsc = mPool.checkOut(getName());
            MQQueueManager      mgr =
            (MQQueueManager)rsc.getResource();
            // MQOO_OUTPUT
            out = mgr.accessQueue(mQueueName,
                                          16);

            // Logging follows the pool's log settings, not this component's.
            if (mPool.isLoggingInfo()) {
                mPool.logInfo("MQOutputChannel attempting to send to queue " + out.name);
            }
            MQMessage msg = new MQMessage();
            // The whole buffer becomes the message body.
            msg.write(buffer);
            // -1 is the MQ unlimited expiry, used when the caller gives no expiry.
            Integer exp = new Integer(-1);
            // parameters must not be null, and a present expiry must be a non-null Integer.
            // Otherwise the exception is caught below and the message is not sent.
            if (parameters.containsKey(EXPIRY_PARAM)) {
                exp = (Integer) parameters.get(EXPIRY_PARAM);
            }
            // MQ expiry is in tenths of a second; the parameter is in seconds.
            msg.expiry = exp.intValue() == -1 ? -1 : exp.intValue() * 10;
            MQPutMessageOptions pmo = new MQPutMessageOptions();
            // Put with default options, to the queue opened above for output.
            out.put(msg, pmo);
        } catch (Exception e) {
            mPool.logError("Error while sending MQSeries message", e);
            throw new IOException("Error while sending MQSeries message", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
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


    /**
     * Expiration of message, in seconds.
     **/
    public static final String EXPIRY_PARAM = "expiry";

    // displayable descriptions of our parameters
    public List declareParameters()
    {
        List            list;
        EAIParameter    param;

        // Describes the one optional parameter that process reads from its map.
        param = new EAIParameter(EXPIRY_PARAM,
                                 Integer.class,
                                 false,
                                 "Expiration of messages, in seconds.");
        list = new Vector();
        list.add(param);
        return list;
    }
};
