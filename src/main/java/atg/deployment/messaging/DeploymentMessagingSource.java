package atg.deployment.messaging;

import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.transaction.TransactionManager;

/**
 * This is the generic Deployment messaging source.
 * It sends message beans as JMS object messages, with a given JMS type,
 * to a given patchbay output port, inside a transaction demarcation.
 * Sending can be switched off and on through stopMessageSource and
 * startMessageSource.
 *
 * @see DeploymentMessage
 */
public class DeploymentMessagingSource extends GenericService implements MessageSource {
    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/messaging/DeploymentMessagingSource.java#2 $$Change: 651448 $";

    /**
     * Starts out true, so messages are sent before startMessageSource has ever been called.
     */
    private boolean mSendingMessages = true;

    //---------------------------------------------------------------------------
    // property: messageSourceContext
    private MessageSourceContext mMessageSourceContext = null;

    public void setMessageSourceContext(MessageSourceContext pContext) {
        mMessageSourceContext = pContext;
    }

    public MessageSourceContext getMessageSourceContext() {
        return mMessageSourceContext;
    }

    //---------------------------------------------------------------------------
    // property: TransactionManager
    private TransactionManager mTransactionManager = null;

    public TransactionManager getTransactionManager() {
        return mTransactionManager;
    }

    public void setTransactionManager(TransactionManager pTransactionManager) {
        mTransactionManager = pTransactionManager;
    }

    //---------------------------------------------------------------------------
    // method: startMessageSource
    public void startMessageSource() {
        mSendingMessages = true;
    }

    //---------------------------------------------------------------------------
    // method: stopMessageSource
    public void stopMessageSource() {
        mSendingMessages = false;
    }

    //---------------------------------------------------------------------------
    public void sendMessage(Serializable pMessageBean, String pPortName, String pJMSType)
        throws JMSException, TransactionDemarcationException {
        // This check runs before the on/off flag, so a source whose context was never set throws
        // even while stopped.
        if (getMessageSourceContext() == null) {
            throw new JMSException("DeploymentMessagingSource not initialized properly");
        }

        // A stopped source drops the message silently, and the caller cannot tell it from a
        // successful send.
        if (!mSendingMessages) {
            if (isLoggingDebug()) logDebug("not sending messages");
            return;
        }

        if (isLoggingDebug()) {
            logDebug("firing JMS message of type "
                             +pJMSType
                             +" to output port "
                             +pPortName
                             +", message = "
                             +pMessageBean);
        }

        // fire it to the message source context, on the output port that we want to
        // use
        ObjectMessage message = null;
        TransactionDemarcation td = null;
        // This is set only after sendMessage returns. Any exception above leaves it false, so end
        // is told to roll back and the JMS send is undone along with everything else in the
        // demarcation.
        boolean success = false;
        try {
            td = new TransactionDemarcation();
            td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
            // The message is created for the same port it is later sent to.
            message = mMessageSourceContext.createObjectMessage(pPortName);
            message.setJMSType(pJMSType);
            message.setObject(pMessageBean);
            mMessageSourceContext.sendMessage(pPortName, message);
            success = true;
        } finally {
            try {
                // td is still null only if the TransactionDemarcation constructor threw. A failure
                // in end after a failed send is only logged, so an exception from the try block
                // still reaches the caller; on the success path a failed end is rethrown.
                if (td != null) td.end(!success);
            } catch (TransactionDemarcationException exc) {
                if (isLoggingError()) {
                    logError(exc);
                }
                if (success) throw exc;
            }
        }
    }
}
