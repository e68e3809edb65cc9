package atg.nucleus.dms;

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
 * Adaptor for firing messages to various output ports.
 *
 **/
public class DASMessageSource
  extends GenericService
  implements MessageSource
{
    //-------------------------------------
    /**
     * A class version string.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/dms/DASMessageSource.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  // property: MessageSourceContext
  MessageSourceContext mMessageSourceContext;
  /** 
   * Set the MessageSourceContext property.
   * @beaninfo
   *   description: Provides the context in which this message source operates.
   **/
  public void setMessageSourceContext(MessageSourceContext pContext) { mMessageSourceContext = pContext; }
  /** 
   * Get the MessageSourceContext property.
   **/
  public MessageSourceContext getMessageSourceContext() { return mMessageSourceContext; }

  // property: TransactionManager
  TransactionManager mTransactionManager;
  /** 
   * Set the TransactionManager property.
   * @beaninfo
   *   description: Provides a transaction manager, to be used for transaction demarcation.
   **/
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
  /** 
   * Get the TransactionManager property.
   **/
  public TransactionManager getTransactionManager() { return mTransactionManager; }

  /**
   * False until startMessageSource is called, so anything fired before start or after stop is
   * dropped without error.
   */
  boolean mSendingMessages = false;

  //-------------------------------------
  /**
   * This method is used to start this message source, if it is not already running.
   * Specifically, it begins sending messages to the output ports attached to this source.
   **/
  public void 
    startMessageSource 
      ()
  {
    mSendingMessages = true;
  }

  //-------------------------------------
  /**
   * This method is used to stop this message source, if it is running.
   * Specifically, it stops sending messages to these output ports.
   **/
  public void 
    stopMessageSource 
      ()
  {
    mSendingMessages = false;
  }

  //-------------------------------------
  /**
   * This method fires a startup message to the DAS output ports.
   **/
  public void
    fireStartupMessage 
      ()
  {
    DASMessage objmsg = new DASMessage();
    // The port and JMS type are fixed here, and the body is an empty DASMessage.
    fireObjectMessage(objmsg,"Startup","atg.das.Startup");
  }

  //-------------------------------------
  /**
   * This method fires a shutdown message to the DAS output ports.
   **/
  public void
    fireShutdownMessage 
      ()
  {
    DASMessage objmsg = new DASMessage();
    fireObjectMessage(objmsg,"Shutdown","atg.das.Shutdown");
  }

  //-------------------------------------
  /**
   * This method fires a form submission message to the DAS output ports.
   * @param pMessage A form submission message.
   * @param pPort the output port to fire the event to.
   * @param pType the JMS type of the message.
   **/
  public void
    fireFormSubmissionMessage 
      (DASMessage pMessage,
       String pPort,
       String pType)
  {
    fireObjectMessage(pMessage,pPort,pType);
  }


  //-------------------------------------
  /**
   * This method fires an object message to the given output port.
   * @param pMessage the message body.
   * @param pPort the output port to fire the event to.
   * @param pType the JMS type of the message.
   **/
  protected void
    fireObjectMessage
      (Serializable pMessage,
       String pPort,
       String pType)
  {
    // -1 means no delivery date; no delivery property is set on the message.
    fireObjectMessage(pMessage,pPort,pType,-1L);
  }

  //-------------------------------------
  /**
   * This method fires an object message to the given output port.
   * @param pMessage the message body.
   * @param pPort the output port to fire the event to.
   * @param pType the JMS type of the message.
   * @param pDeliveryDate the date after which delivery of the message is permitted, or -1 for none
   **/
  protected void
    fireObjectMessage
      (Serializable pMessage,
       String pPort,
       String pType, 
       long pDeliveryDate)
    {
      // If we don't have a message source context, just return
      if (mMessageSourceContext == null)
	{
	  // Each unmet precondition drops the message without throwing. A missing context logs at
	  // debug, a missing transaction manager at warning, and a stopped source at debug.
	  if (isLoggingDebug())
	    logDebug("source context is null");
	  return;
	}

      if (mTransactionManager == null)
      {
        if (isLoggingWarning())
          logWarning("transaction manager is null");
        return;
      }

      // If we haven't been started, just return
      if (! mSendingMessages)
	{
	  if (isLoggingDebug())
	    logDebug("not sending messages");
	  return;
	}

      // Create the object message, set the body, and deliver it.
      if (isLoggingDebug())
	logDebug("firing JMS message of type "+pType+
		 " to output port "+pPort+
		 ", message = "+pMessage+
		 ((pDeliveryDate == -1L) ? "" : (", delivery time "+pDeliveryDate)));

      TransactionDemarcation td = null;
      try 
        {
          // The message is created and sent inside a demarcated transaction, which the finally
          // block ends whether or not sending succeeded.
          td = new TransactionDemarcation();
          td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
          ObjectMessage message = mMessageSourceContext.createObjectMessage(pPort);
          message.setJMSType(pType);
          message.setObject(pMessage);
          if(pDeliveryDate != -1L) {
            // The delivery date is attached as a Long object property, and only when one was
            // given.
            message.setObjectProperty("ATG_JMS_DELIVERY_DATE", new Long(pDeliveryDate));
          }
          mMessageSourceContext.sendMessage(pPort, message);
        } 
      catch (javax.jms.JMSException jmse)
	{
	  // JMS and demarcation failures are logged, not rethrown, so callers cannot tell that the
	  // message was not sent.
	  if (isLoggingError())
	    logError(jmse);
	}
      catch (TransactionDemarcationException exc) 
        {
         if (isLoggingError())
           logError(exc);
        } 
      finally 
        {
         try 
          {
           // td is null only if its constructor threw. Failures while ending the transaction are
           // logged.
           if (td != null) td.end();
          } 
         catch (TransactionDemarcationException exc) {
           if (isLoggingError())
             logError(exc);
         }
        }
    }

}
