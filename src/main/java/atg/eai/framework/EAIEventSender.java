package atg.eai.framework;

import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.eai.framework.routing.EAIRoute;
import atg.eai.framework.routing.EAIRoutingManager;
import atg.nucleus.GenericService;

import javax.jms.ObjectMessage;

/**
 * Message source that publishes envelopes as JMS object messages on the Incoming and Outgoing
 * ports.
 */
public class EAIEventSender 
  extends GenericService
  implements MessageSource
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAIEventSender.java#2 $$Change: 651448 $";

  //-----------------------------------------
  // PROPERTY: mDmsCtx
  //-----------------------------------------
  MessageSourceContext mDmsCtx;

  //----------------------------
  // PROPERTY: SendingMessages: State variable
  //----------------------------
  boolean mSendingMessages;
  /**
   * @beaninfo
   *  description: State of the service
   */
  public boolean isSendingMessages() {
    return mSendingMessages;
  }
  /**
   * Returns the message source context for sending events.
   * @beaninfo
   *  description: Context of the generator
   */
  public MessageSourceContext getMessageSourceContext() {
    return mDmsCtx;
  }

  
  //-----------------------------------------
  // ROUTING MANAGER PROPERTY: routingManager
  //-----------------------------------------
  EAIRoutingManager mRoutingMgr;
  /**
   * Gets the routingMgr property. 
   */ 
  public EAIRoutingManager getRoutingManager() {
    return mRoutingMgr;
  } 
  /**
   * Sets the routingMgr property. 
   */ 
  public void setRoutingManager(EAIRoutingManager mgr) {
    mRoutingMgr = mgr;
  } 

  
  //-----------------------------------------------------------
  // MessageSource methods
  //-----------------------------------------------------------
  /**
   * Sets the context to the message source--the component
   * with the send method.
   */
  public void setMessageSourceContext(MessageSourceContext pContext) {
    mDmsCtx = pContext;
  }
  /**
   * Indicate that we are generating messages.
   */
  public void startMessageSource() {
    // Messages go out only between start and stop, and only once a context is set. Otherwise send
    // calls return silently and the envelope is dropped.
    mSendingMessages=true;
  }

  
  //----------------------------
  // Indicate that we have stopped generating messages
  //----------------------------
  public void stopMessageSource() {
    mSendingMessages=false;
  }
  
  //-----------------------------------------------------------
  // EVENT SENDER methods
  //-----------------------------------------------------------
  //-------------------------------------
  // Incoming means "arriving from the outside world".
  // The converted envelope is sent on the Incoming port,
  // using the JMS type of its route if one is configured.
  //------------------------------------
  void sendIncomingMessage(EAIEnvelope envelope)
    throws EAIException {
    
    // Package-private, called after an incoming conversion. The default type is replaced by the
    // incoming route's JMS type when that route exists and defines one.
    String jmsType = EAIConstants.IN_MSG_TYPE;
    EAIRoute route = 
      mRoutingMgr.getIncomingRoute(envelope.getRoute());
    if (route != null) {
      if (route.getJmsType() != null) {
        jmsType = route.getJmsType();
      }
    }

    try 
    {

      // We only send if the control flag says that
      // we are operational
      if (mSendingMessages && mDmsCtx != null) {
        //----------------
        // Send event
        //----------------
        ObjectMessage objMsg = 
          mDmsCtx.createObjectMessage(EAIConstants.IN_PORT_NAME);
        objMsg.setJMSType(jmsType);
        objMsg.setObject(envelope);
        mDmsCtx.sendMessage(EAIConstants.IN_PORT_NAME, objMsg);
      }
      

    } catch (javax.jms.JMSException jmse) {
      // JMS failures are rethrown as EAIException, carrying only the original exception's text.
      throw new EAIException("JMS exception: " + jmse);
    }
    
  }
  //-------------------------------------
  // Outgoing means "leaving the world".
  // Outgoing messages are sent as events
  // on the Outgoing port.
  //----------------------------------
  public void sendOutgoingMessage(EAIEnvelope envelope) 
    throws EAIException {
    
    // Outgoing events always use OUT_MSG_TYPE. The route name has no effect on the type.
    String jmsType = EAIConstants.OUT_MSG_TYPE;
    String routeName  = envelope.getRoute();
    
    
    try 
    {

      // We only send if the control flag says that
      // we are operational
      if (mSendingMessages && mDmsCtx != null) {
        //----------------
        // Send event
        //----------------
        ObjectMessage objMsg = 
          mDmsCtx.createObjectMessage(EAIConstants.OUT_PORT_NAME);
        objMsg.setJMSType(jmsType);
        objMsg.setObject(envelope);
        mDmsCtx.sendMessage(EAIConstants.OUT_PORT_NAME, objMsg);
      }
      
    } catch (javax.jms.JMSException jmse) {
      throw new EAIException("JMS exception: " + jmse);
    }
    
  }


}
