/*
 * Receives JMS messages as a message sink and stops the configured services when a shutdown
 * message arrives. receiveMessage checks in order that the message is an ObjectMessage, that its
 * payload is a DASMessage and that its JMS type is "atg.das.Shutdown". The first failed check
 * throws JMSException before any service is stopped. handleShutdownServices then stops each
 * service in array order.
 */
package atg.service;

import atg.dms.patchbay.MessageSink;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceListener;
import atg.nucleus.dms.DASMessage;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * Stops the configured services when a shutdown message is received.
 *
 *************************************************************/

public class ShutdownService extends GenericService implements MessageSink {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/ShutdownService.java#2 $$Change: 651448 $";

    /**
     * Set the Services property.
     * @beaninfo: description: An array of services to be shutdown
     */
    ServiceListener[] mServices;
    /**
     * The array is kept as given, so null entries are skipped at shutdown, and a null array makes
     * shutdown do nothing.
     */
    public void setServices(ServiceListener[] pServices) {
        mServices = pServices;
    }
    public ServiceListener[] getServices() {
        return mServices;
    }


    public void receiveMessage(String pPortName, Message pMessage) throws JMSException {
        if (isLoggingDebug())
            logDebug ("Received message on port " + pPortName + ": " + pMessage);

        if (! (pMessage instanceof ObjectMessage))
            throw new JMSException ("expecting ObjectMessage");

        Object messageObject = ((ObjectMessage)pMessage).getObject();
        if (! (messageObject instanceof DASMessage))
            throw new JMSException ("expecting DASMessage");
        DASMessage message = (DASMessage) messageObject;

        if (! "atg.das.Shutdown".equals(pMessage.getJMSType()))
            throw new JMSException ("expecting atg.das.Shutdown");

        handleShutdownServices();
    }


    public void handleShutdownServices() {
        if (isLoggingDebug()) {
            logDebug("handleShutdownServices");
        }

        if (mServices == null) {
            return;
        }
        for (int i = 0; i< mServices.length; i++) {
            // Catching Throwable for each index means one failing stopService does not keep the
            // later services from stopping; the logged index identifies the service that failed.
            try {
                if (mServices[i] != null) {
                    mServices[i].stopService();
                }
            } catch (Throwable t) {
                if (isLoggingError()) {
                    logError("Exception thrown when shutting down service: index = " + i);
                    logError(t);
                }
            }
        }
    }

}
