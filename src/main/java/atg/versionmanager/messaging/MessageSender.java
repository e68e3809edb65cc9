package atg.versionmanager.messaging;

import atg.dms.patchbay.MessageSourceContext;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;

import javax.jms.JMSException;

/**
 * This class sends messages of one type out to one configured port.
 * This object must be registered as a message source so that it can
 * send messages.
 * <p>
 * It uses the <code>SourceSinkTemplate</code> class for the candy built in.
 * <p>
 * Make sure to set <code>allowMessageSending</code>
 */

public class MessageSender extends SourceSinkTemplate {

    //-------------------------------------
    /**
     * Class version string
     * 
     * @beaninfo
     *        attribute: $Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/messaging/MessageSender.java#2 $$Change: 651448 $
     */
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/messaging/MessageSender.java#2 $$Change: 651448 $";
    
    // For our SourceSinkTemplate capabilities
    public final static String DEFAULT_MESSAGE_SOURCE_NAME = "MessageSender";

    private String m_portName;
    private String m_messageSourceName = DEFAULT_MESSAGE_SOURCE_NAME;
    private MessageSourceContext m_messageSourceContext;
    private IdGenerator m_messageIdGenerator;
    private String m_messageIdSpaceName;
    private boolean m_allowMessageSending = false;

    // The name of the port that messages are sent to.
    public void setPortName(String portName) {
	m_portName = portName;
    }

    public String getPortName() {
	return m_portName;
    }


    //----------------------------------------------------------------------------
    // These methods are needed if we want to extend SourceSinkTemplate so we
    // can send messages back out from the class

    @Override
    public void setMessageSourceName(String messageSourceName) {
        m_messageSourceName = messageSourceName;
    }
    
    @Override
    public String getMessageSourceName() {
        return m_messageSourceName;
    }

    @Override
    public void setMessageSourceContext(MessageSourceContext pMessageSourceContext) {
        m_messageSourceContext = pMessageSourceContext;
    }

    @Override
    public MessageSourceContext getMessageSourceContext() {
        return m_messageSourceContext;
    }

    public void setMessageIdGenerator(IdGenerator pMessageIdGenerator) {
        m_messageIdGenerator = pMessageIdGenerator;
    }

    public IdGenerator getMessageIdGenerator() {
        return m_messageIdGenerator;
    }

    public void setMessageIdSpaceName(String pMessageIdSpaceName) {
        m_messageIdSpaceName = pMessageIdSpaceName;
    }

    public String getMessageIdSpaceName() {
        return m_messageIdSpaceName;
    }

    @Override
    public void setAllowMessageSending(boolean allowMessageSending) {
        m_allowMessageSending = allowMessageSending;
    }

    @Override
    public boolean allowMessageSending() {
        return m_allowMessageSending;
    }


    //----------------------------------------------------------------------------
    // Message source lifecycle

    @Override
    public void startMessageSource() {
        if (isLoggingDebug()) logDebug("You can now start sending messages");

	m_allowMessageSending = true;
    }

    @Override
    public void stopMessageSource() {
        m_allowMessageSending = false;
    }


    //---------------------------------------
    // Sending methods
    //---------------------------------------
    // This method sends the message to the configured port, keeping
    // the previous source and ID as the original ones.
    public void sendMessage(VMMessage message) throws JMSException {

        if(message instanceof AbstractVMMessage) {
            AbstractVMMessage vmMessage = (AbstractVMMessage) message;
            vmMessage.setOriginalSource(message.getSource());
            vmMessage.setOriginalID(message.getID());
        }
        message.setSource(getMessageSourceName());
	message.setID(getNextMessageId());

        this.sendMessage(message, getPortName());
    }

    public String getNextMessageId() {
	IdGenerator idGen  = getMessageIdGenerator();
	String space = getMessageIdSpaceName();
	if (idGen == null) return null;
	try {
	    return idGen.generateStringId(space);
        } catch(IdGeneratorException ie) {
            if(isLoggingError()) logError(ie);
	    return null;
	}
    }
}
