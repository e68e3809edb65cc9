package atg.eai.mqseries;

import atg.eai.framework.InputStub;

import com.ibm.mq.MQMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Adaptation of the JMS stubs to pass Message objects out of the MQQueueManagerPool.
 */

public class MQInputStub implements InputStub {
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/eai/mqseries/MQInputStub.java#2 $$Change: 651448 $";



    /**
     * The message whose body getInputStream copies out. It is set once by the constructor and
     * never replaced.
     */
    MQMessage       mMessage;

    /**
     * Create a message stub.
     *
     * @param        msg                message object wrapped by this stub
     */
    MQInputStub(MQMessage msg)
    {
        mMessage = msg;
    }

    /**
     * Return the message as an InputStream
     */
    public InputStream getInputStream()
        throws IOException
    {
        int             size;
        byte[]          buf;
        ByteArrayInputStream
                        stream;

        // The whole body is buffered in memory. The returned stream therefore holds no MQ
        // resource, which is why releaseInputStream has nothing to free.
        size = mMessage.getMessageLength();
        buf = new byte[size];
        mMessage.readFully(buf);
        stream = new ByteArrayInputStream(buf);
        return stream;
    }


    /**
     * Finished with the InputStream, release any associated resources.
     * This method has no impact on this object.
     */
    public void releaseInputStream()
    {
    }
}
