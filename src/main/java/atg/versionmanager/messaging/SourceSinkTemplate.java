package atg.versionmanager.messaging;

import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

/**
 * This acts as a skeleton implementation of MessageSource and MessageSink for JMS.
 */
public class SourceSinkTemplate extends GenericService implements MessageSource, MessageSink {

    /**
     * Nothing here is read by the class; the text is a fixed identifier.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/messaging/SourceSinkTemplate.java#2 $$Change: 651448 $";

    /** Provides the context for JMS message sending */
    protected MessageSourceContext m_messageSourceContext;

    /** The name used to identify the source for JMS messages */
    protected String m_messageSourceName;

    /** The flag indicating whether or not we can send messages yet */
    protected boolean m_allowMessageSending = false;

    /** Time to wait before retrying a sendMessage request */
    protected int m_delayOnSendRetry = 30000;  // 30 seconds

    /** Transaction manager */
    protected TransactionManager m_transactionManager;

    // -------------------------------------------------------------------------
    // Property accessors
    // -------------------------------------------------------------------------

    /**
     * <p>Required for implementing the MessageSource interface</p>
     * @param messageSourceContext
     */
    public void setMessageSourceContext(MessageSourceContext messageSourceContext) {

        m_messageSourceContext = messageSourceContext;

    } // end of setMessageSourceContext

    /**
     * <p>Returns the context used for sending messages</p>
     * @return the message source context
     */
    public MessageSourceContext getMessageSourceContext() {

        return m_messageSourceContext;

    } // end of getMessageSourceContext

    /**
     * <p>Sets the name of the message source</p>
     * @param pMessageSourceName
     */
    public void setMessageSourceName(String pMessageSourceName) {

        m_messageSourceName = pMessageSourceName;

    } // end of setMessageSourceName

    /**
     * <p>Returns the name of the message source</p>
     * @return the <code>String</code> name of the message source
     */
    public String getMessageSourceName() {

        return m_messageSourceName;

    } // end of getMessageSourceName

    /**
     * <p>Sets the allowMessageSending property</p>
     * @param allowMessageSending
     */
    public void setAllowMessageSending(boolean allowMessageSending) {

        m_allowMessageSending = allowMessageSending;

    } // end of setAllowMessageSending

    /**
     * <p>Returns a <code>boolean</code> indicating whether or not messages can be sent to the message source</p>
     * @return the <code>boolean</code> indicating whether or not messages can be sent to the message source
     */
    public boolean allowMessageSending() {

        return m_allowMessageSending;

    } // end of allowMessageSending

    /**
     * <p>Assigns the delayOnSendRetry property
     * @param pDelayOnSendRetry
     */
    public void setDelayOnSendRetry(int pDelayOnSendRetry) {

        // Milliseconds, passed straight to Thread.sleep in sendMessage. Zero skips the wait, and a
        // negative value makes sendMessage throw IllegalArgumentException.
        m_delayOnSendRetry = pDelayOnSendRetry;

    } // end of setDelayOnSendRetry

    /**
    * Returns the retry interval for a sendMessage request.
    */
    public int getDelayOnSendRetry() {

        return m_delayOnSendRetry;

    } // end of getDelayOnSendRetry

    // -------------------------------------------------------------------------
    // Implements MessageSource
    // -------------------------------------------------------------------------

    /**
     * <p>Required for implementing the MessageSource interface.
     * Indicates that publishing into the message source is allowed</p>
     */
    public void startMessageSource() {

        if (isLoggingDebug())
            logDebug("You can now start sending messages");

        // Until this runs, and again after stopMessageSource, sendMessage waits once and then
        // drops the message, marking the transaction rollback-only.
        m_allowMessageSending = true;
        
    } // end of startMessageSource

    /**
     * <p>Required for implementing the MessageSource interface.
     * Indicates that publishing into the message source is disabled</p>
     */
    public void stopMessageSource() {
        
        m_allowMessageSending = false;
        
    } // end of stopMessageSource
	
    // -------------------------------------------------------------------------
    // Attribute accessors 
    // -------------------------------------------------------------------------

    /**
     * @param pTransactionManager transaction manager to use
     */
    public void setTransactionManager(TransactionManager pTransactionManager) {

        m_transactionManager = pTransactionManager;

    } // end of setTransactionManager

    /**
     * @return transaction manager to use
     */
    public TransactionManager getTransactionManager() {

        return m_transactionManager;

    } // end of getTransactionManager

    // -------------------------------------------------------------------------
    // MessageSink 
    // -------------------------------------------------------------------------
    
    /**
     * @param portName
     * @param message
     */
    public void receiveMessage (String portName, Message message) throws JMSException {

        // by default, do nothing
        
    } // end of receiveMessage
    
    /**
     * Send it off
     * 
     * @param message
     * @param portName
     */
    public void sendMessage (VMMessage message, String portName) throws JMSException {

        // The message's own type becomes the JMS type. The message must not be null, since getType
        // is called on it.
        sendMessage (message, message.getType(), portName);

    } // end of sendMessage
    
    /**
     * Send it off
     * 
     * @param objectMessage
     * @param type
     * @param portName
     */
    public void sendMessage (Serializable objectMessage, String type, String portName) throws JMSException {
        
        // Transaction demarcation for the send
        TransactionDemarcation td = new TransactionDemarcation();

        // There is only one wait. If sending is still not allowed after it, the message is dropped
        // rather than retried again.
        if (allowMessageSending() == false) {
            
            if (isLoggingDebug())
                logDebug("Wait for " + getDelayOnSendRetry() + " milliseconds to send the message.");

            try {
                
                // Wait for the retry delay
                Thread.sleep(getDelayOnSendRetry());
            
            } catch (InterruptedException ie) {
                
                // An interrupt ends the wait early; it is only logged, and the method goes on to
                // the second check.
                if (isLoggingError())
                    logError(ie);

            } // end of catching InterruptedException
            
        } // end of checking whether message sending is allowed

        try {

            // The demarcation begins before the second check so that a refusal can mark the
            // transaction rollback-only. The finally block closes it on every path, and a
            // JMSException from the send still reaches the caller.
            td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

            if (allowMessageSending()) {

                if (isLoggingDebug())
                    logDebug ("About to send an " + type + " message");

                // The same port name is used to create and to send. The object travels in an
                // ObjectMessage, so it must be serializable.
                ObjectMessage om = getMessageSourceContext().createObjectMessage(portName);
                om.setObject(objectMessage);
                om.setJMSType(type);
                getMessageSourceContext().sendMessage(portName, om);
                
            } else {

                if (isLoggingError()) {

                    if (objectMessage != null) 
                        logError ("Couldn't send " + type + " message because I wasn't told I could " +
                                  "send messages yet");        
                    else
                        logError ("Couldn't send a message because I wasn't told I could " +
                                  "send messages yet");        

                    logError ("Rollback the transaction.");

                }

                // A rollback-only transaction cannot commit. The caller gets no exception and
                // learns of the dropped message only from the log above.
                getTransactionManager().getTransaction().setRollbackOnly();

            }  // end of checking whether we're allowed to send messages or not

        } catch (SystemException s) {

            // A SystemException from getTransaction or setRollbackOnly is logged and not rethrown.
            if (isLoggingError())
                logError (s);

        } catch (TransactionDemarcationException e) {

            // If begin fails, the message is neither sent nor retried; the failure is only logged.
            if (isLoggingError())
                logError (e);

        } finally {

            try {

                // This runs even when begin failed or the send threw. A failure here is logged and
                // not rethrown.
                td.end();

            } catch (TransactionDemarcationException e) {

                if (isLoggingError())
                    logError (e);

            } // end of catch TransactionDemarcationException

        } // end of finally block

    } // end of sendMessage

} // end of class definition
