package atg.deployment.messaging;

import atg.dtm.TransactionDemarcationException;
import atg.nucleus.Nucleus;

import java.io.Serializable;
import java.util.Map;

import javax.jms.JMSException;

/**
 * The purpose of this class is to act as a wrapper class
 * to the object messages that are passed around the messaging
 * platform (patchbays) by the DeploymentMessagingSource.
 * This class contains a utility method, sendMessage, which allows
 * the DeploymentMessagingSource to be called much more elegantly
 * than just calling sendMessage on it directly. For instance,
 * clients can now start messages by having:
 *
 * <pre>
 * DeploymentMessage.sendMessage(deploymentId, deploymentStatus, message-key-value-pairs, output-port, jms-type)
 * </pre>
 *
 * <p>The output port name and the JMS type together decide where the
 * message is routed.
 *
 * <p>DeploymentMessage serves as
 * the bean that exists in the Deployment message.
 *
 * @see DeploymentMessagingSource
 */
public class DeploymentMessage implements Serializable {

    // -------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/messaging/DeploymentMessage.java#2 $$Change: 651448 $";

    //-------------------------------------------------------------------------
    // CONSTANT CONFIGURATION SETTINGS
    //-------------------------------------------------------------------------
    /**
     * This is the name of the messaging patchbay port (see patchbay/Ports) on
     * which the messaging source will send messages.
     */
    public static final String PORT_NAME = "Deployment";

    /**
     * This is the name of type attribute of the JMS messages that are sent via
     * the Deployment messaging source.
     */
    public static final String TYPE_NAME = "atg.deployment.Deployment";

    //-------------------------------------------------------------------------
    // DeploymentMessagingSource
    //-------------------------------------------------------------------------
    /**
     * Stored single reference to the DeploymentMessagingSource instance,
     * resolved lazily on the first send.
     */
    private static DeploymentMessagingSource sMessagingSource = null;

    //-------------------------------------------------------------------------
    // PROPERTIES
    //-------------------------------------------------------------------------
    //---------------------------------------------------------------------------
    // property: deploymentId
    private String mDeploymentId = null;

    public String getDeploymentId() { return mDeploymentId; }

    public void setDeploymentId(String pDeploymentId) { mDeploymentId = pDeploymentId; }

    //---------------------------------------------------------------------------
    // property: status
    private String mStatus = null;

    public String getStatus() { return mStatus; }

    public void setStatus(String pStatus) { mStatus = pStatus; }

    //---------------------------------------------------------------------------
    // property: data
    private Map mData = null;

    /**
     * This is the map the sender passed in, or null. It travels inside a JMS object message, so
     * its keys and values must be serializable or setting the message object fails.
     */
    public Map getData() { return mData; }

    public void setData(Map pData) { mData = pData; }

    //---------------------------------------------------------------------------
    // HELPER METHODS
    //---------------------------------------------------------------------------
    /**
     *
     * This method provides a simple interface to sending out a message
     * through the deployment messaging source, without exposing the messaging source
     * to the caller. This sends the DeploymentMessage without data, with the
     * default jms type and send port.
     *
     *
     * @exception JMSException if the MessageSource can't do its thing
     */
    public static void sendMessage(String pDeploymentId, String pStatus)
        throws JMSException, TransactionDemarcationException {
        // Sends with no data map, on the default port and JMS type.
        sendMessage(pDeploymentId, pStatus, null, PORT_NAME, TYPE_NAME);
    }

    //---------------------------------------------------------------------------
    /**
     *
     * This method provides a simple interface to sending out a message
     * through the deployment messaging source, without exposing the messaging source
     * to the caller. This sends the DeploymentMessage with the default jms type and
     * send port.
     *
     *
     * @exception JMSException if the MessageSource can't do its thing
     */
    public static void sendMessage(String pDeploymentId, String pStatus, Map pData)
        throws JMSException, TransactionDemarcationException {
        // Same as the five-argument form, with PORT_NAME and TYPE_NAME filled in.
        sendMessage(pDeploymentId, pStatus, pData, PORT_NAME, TYPE_NAME);
    }

    //---------------------------------------------------------------------------
    /**
     *
     * This method provides a simple interface to sending out a message
     * through the deployment messaging source, without exposing the messaging source
     * to the caller. This sends the DeploymentMessage with the given jms type and
     * send port.
     *
     *
     * @exception JMSException if the MessageSource can't do its thing
     */
    public static void sendMessage(String pDeploymentId, String pStatus, Map pData, String pPortName, String pJMSType) throws JMSException, TransactionDemarcationException {
        // The lookup is not synchronized, so threads making their first send at the same moment
        // may each resolve the component, and the later assignment replaces the earlier one. If
        // the lookup yields null, the field stays null, this send fails on the call below, and the
        // next send tries the lookup again.
        if (sMessagingSource == null) {
            sMessagingSource =
                    (DeploymentMessagingSource)Nucleus.getGlobalNucleus().resolveName("/atg/deployment/messaging/DeploymentMessagingSource");
        }
        // A new bean is built for every send. pData is stored by reference, not copied, and may be
        // null.
        DeploymentMessage mess = new DeploymentMessage(pDeploymentId, pStatus, pData);
        // Exceptions from the source reach the caller unchanged. When the source has been stopped,
        // it returns without sending and without telling the caller.
        sMessagingSource.sendMessage(mess, pPortName, pJMSType);
    }

    //---------------------------------------------------------------------------
    // CONSTRUCTOR
    //---------------------------------------------------------------------------
    public DeploymentMessage() {
    }

    /**
     * No argument is checked, so any of the three may be null.
     */
    public DeploymentMessage(String pDeploymentId, String pStatus, Map pData) {
        setDeploymentId(pDeploymentId);
        setStatus(pStatus);
        setData(pData);
    }

    /**
     * A simple toString method for DeploymentMessage.
     */
    @Override
    public String toString() {
        // The data map is left out, so the output stays short whatever the map holds.
        StringBuffer b = new StringBuffer();
        b.append(this.getClass().getName() + ": ");
        b.append("deploymentId: " + getDeploymentId());
        b.append(" status: " + getStatus());
        return b.toString();
    }
}
