package atg.versionmanager.messaging;

import atg.dms.patchbay.MessageSourceContext;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;
import atg.versionmanager.exceptions.VersionException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * The MessageForwardFilter takes a versionmanager message and sends
 * it to all appropriate ports.  For example, many versionmanagers
 * may be hooked up to a single MessageForwardFilter.  When any sends it
 * a Checkin message, the MessageForwardFilter knows which other VMs
 * may want to know about that message.  Thus, it
 * forwards that message onto those ports, which channel that message
 * into the appropriate VM. 
 */

public class MessageForwardFilter extends SourceSinkTemplate {

    //-------------------------------------
    /**
     * Class version string
     * 
     * @beaninfo
     *        attribute: $Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/messaging/MessageForwardFilter.java#2 $$Change: 651448 $
     */
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/messaging/MessageForwardFilter.java#2 $$Change: 651448 $";
    
    // For our SourceSinkTemplate capabilities
    public final static String DEFAULT_MESSAGE_SOURCE_NAME = "MessageForwardFilter";

    private Properties m_messageTypes;
    private HashMap m_messageTypesToPorts;
    private String m_messageSourceName = DEFAULT_MESSAGE_SOURCE_NAME;
    private MessageSourceContext m_messageSourceContext;
    private IdGenerator m_messageIdGenerator;
    private String m_messageIdSpaceName;
    boolean m_allowMessageSending = false;

    public Properties getMessageTypes() {
        return m_messageTypes;
    }

    public HashMap getMessageTypesToPorts() {
        return m_messageTypesToPorts;
    }


    /**
     * Sets the message types.  A <code>Properties</code> value will
     * be passed to this method.  The key elements will be the JMS
     * message types and the elements will be a list of strings
     * (separated by spaces) of port names for each JMS message type.
     * <p>
     * This value will set the messageTypesToPorts.
     */
    public void setMessageTypes(Properties messageTypes) {

        m_messageTypes = messageTypes;
        m_messageTypesToPorts = new HashMap();

        Enumeration names = messageTypes.propertyNames();
        String name = null;
        while (names.hasMoreElements()) {
            name = (String)names.nextElement();

            // This is a space separated list of names
            String ports = messageTypes.getProperty(name);

            // Now we want to take these ports and make a list of them
            List portList = stringToList(ports);

            // Now we insert the port list for the given message type
            m_messageTypesToPorts.put(name, portList);
        }
        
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
    public void setMessageSourceContext(MessageSourceContext messageSourceContext) {
        m_messageSourceContext = messageSourceContext;
    }

    @Override
    public MessageSourceContext getMessageSourceContext() {
        return m_messageSourceContext;
    }

    public void setMessageIdGenerator(IdGenerator messageIdGenerator) {
        m_messageIdGenerator = messageIdGenerator;
    }

    public IdGenerator getMessageIdGenerator() {
        return m_messageIdGenerator;
    }

    public void setMessageIdSpaceName(String messageIdSpaceName) {
        m_messageIdSpaceName = messageIdSpaceName;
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

    @Override
    public void receiveMessage(String portName, Message message)
    throws JMSException{

	if (isLoggingDebug()) logDebug("Just got a message in MessageForwardFilter on: " + portName);

        try {
            ObjectMessage oMessage = (ObjectMessage)message;
            String messageType = message.getJMSType();

            if (isLoggingDebug()) {
                logDebug("Message type = " + messageType);
            }

            // We want to send to all ports that have been
            // configured for this message type.
            List ports = (List)getMessageTypesToPorts().get(messageType);
            if (ports == null) {
                if (isLoggingDebug()) {
                    logDebug("Did not find a part for message of type " + messageType);
                }
                return;
            }

            // Update the message with info from here
            VMMessage vmMessage = getUpdatedMessage(oMessage);
            
            // Send to each port specified
            Iterator portI = ports.iterator();
            while (portI.hasNext()) {
                String port = (String)portI.next();
                sendMessage(vmMessage, port);
            }
        } catch(VersionException c) {
            if(isLoggingError()) logError(c);
        }
    }

    // This provides a convenient place to over-ride in subclasses.  We can
    // guarantee its invocation before we use the message in sendMessage.
    // This method keeps the original message content, except for the 
    // message source and ID information.
    protected VMMessage getUpdatedMessage(ObjectMessage objectMessage)
    throws VersionException, JMSException {

        VMMessage message = (VMMessage)objectMessage.getObject();

	// Now we set the messages new sender information
	message.setSource(getMessageSourceName());
	message.setID(getNextMessageID() );

        return message;
    }

    public String getNextMessageID() {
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
   
    // Utility method to convert a space separated property String into
    // an ArrayList of Strings.
    private List stringToList(String str) {
        StringTokenizer st = new StringTokenizer(str);
        List l = new ArrayList();
        
        while (st.hasMoreTokens()) {
            l.add(st.nextToken());
        }
        
        return l;
    }

}
