package atg.eai.framework;

import atg.dms.patchbay.MessageSink;
import atg.eai.framework.routing.EAIIncomingRoute;
import atg.eai.framework.routing.EAIOutgoingRoute;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

 /**
  * Adapter that also receives outgoing JMS events as a message sink. It publishes converted
  * incoming messages through the event sender.
  */
 public class EAIGlobalAdapterImpl extends EAIAdapterImpl
   implements EAIGlobalServices, MessageSink {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAIGlobalAdapterImpl.java#2 $$Change: 651448 $";
   //----------------------------------------------
   // EAI event sender
   //---------------------------------------------
   EAIEventSender mEventSender;

   public void setEventSender(EAIEventSender sender) {
     mEventSender = sender;
   }
   
   public EAIEventSender getEventSender() { 
     return mEventSender;
   } 
   
   
   //----------------------------------------------------
   // GLOBAL / LOCAL SERVER
   // Global Servers register the input channels when
   // they start; Local Servers do not.
   //----------------------------------------------------
   
   
   //----------------------------
   // GLOBAL SERVER PROPERTY: GlobalServer
   //----------------------------
   boolean mGlobalServer = true;
   /**
    * A Global Server is allowed to register channels.
    * Local Servers should set this value to 'false'
    * @beaninfo
    *  description: state
    */
   public boolean isGlobalServer() {
     return mGlobalServer;
   }

   public void setGlobalServer(boolean gsParam) {
     mGlobalServer = gsParam;
   }
 
   /**
    * Input channels are registered before validation, and only on a global server. Validation only
    * logs, so it never stops startup.
    */
   public void doStartService() {     
     if (isGlobalServer()) {
       //------------------------------------------------
       // Register the input channels of the routes
       //----------------------------------------------------
       mRoutingManager.registerInputChannels();
     }
     doValidate();
   }

   /**
    * Checks each configured route and logs missing parts without throwing. Incoming routes are
    * checked only on a global server.
    */
   public void doValidate() {
     String[] inNames = mRoutingManager.getIncomingRouteNames();
     String[] outNames = mRoutingManager.getOutgoingRouteNames();

     String routeName = null;
     EAIIncomingRoute inRoute = null;
     EAIOutgoingRoute outRoute = null;

     Object channelRef = null; 
     Object rendererRef = null;
     if (isGlobalServer()) {
       for (int inCtr = 0; inCtr < inNames.length; ++inCtr) {     
         routeName = inNames[inCtr];
         // A failure looking up one route is logged, and the loop carries on with the next name.
         try {
           inRoute = mRoutingManager.getIncomingRoute(routeName);
           if (inRoute != null) {
             if (inRoute.getChannel() == null && isLoggingError())
               logError("Missing Channel for Incoming Route " + routeName);
             
             if (inRoute.getName() == null && isLoggingError())
               logError("Missing Name for Incoming Route " + routeName);
                      
           }
         }
         catch (Exception e) {
           if (isLoggingError())
             logError("Failed to get Incoming Route " + routeName, e);
         }
       }
     }

     for (int outCtr = 0; outCtr < outNames.length; ++outCtr) {
       routeName = outNames[outCtr];     
       outRoute = null;
       try {
         outRoute = mRoutingManager.getOutgoingRoute(routeName);
       }
       catch (Exception e) {
      if (isLoggingError())
           logError("Failed to get Outgoing Route " + routeName, e);
       }
       if (outRoute != null) {
         if (outRoute.getChannel() == null && isLoggingError())
           logError("Missing Channel for Outgoing Route " + routeName);
         
         if (outRoute.getName() == null && isLoggingError())
           logError("Missing Name for Outgoing Route " + routeName);
         
         channelRef = outRoute.getChannel();
         if ((channelRef instanceof EAISendStreamChannel) ||
             (channelRef instanceof EAISendReceiveStreamChannel)) {
           rendererRef = outRoute.getRenderer(); 
           if (!(rendererRef != null && 
                 rendererRef instanceof EAIRenderer) &&
               isLoggingError())
             logError("Missing or Invalid Renderer for Outgoing Route: " +
                      routeName);
         }
       }
     }
   }
   
   Map mDelayTable=new HashMap();
   long mDelaySeedMillis = 1000;
   //-----------------------------------------------------------
   // GlobalServices methods
   //-----------------------------------------------------------
   /**
    * Incoming messages are messages arriving to the system.
    * The message is converted over the given route and sent
    * on as an incoming event.
    */
   public void handleIncomingMessage(Object obj, String route) 
   throws IOException, EAIException {

     if (isLoggingInfo()) 
       logInfo("Handling incoming message over route " + route);
    
     // The envelope is published even if the route logged errors during mapping.
     EAIEnvelope envelope = convert(obj, route);
 
     // Send an Event corresponding to this incoming message
     mEventSender.sendIncomingMessage(envelope);

   }
     
     
     
   public void handleIncomingMessage(InputStub stub, String route)
   throws IOException, EAIException {

     if (isLoggingInfo()) 
       logInfo("Handling incoming message over route " + route);
 
     EAIEnvelope envelope = convert(stub, route);
    
     // Send an Event corresponding to this incoming message
     mEventSender.sendIncomingMessage(envelope);
    
   
   }

   
   
   //-----------------------------------------------------------
   // MessageSink methods (implementation)
   //-----------------------------------------------------------
   //---------------------------------------
   // Handle an Outgoing Message Event
   //---------------------------------------
   /** Receives events. The port is the name of the port that
    * received the event, and the message is the payload of the event.
    * @param port the name of the port that received the event
    * @param event the payload of the event
    */
   public void receiveMessage(String port, Message event)
   throws JMSException
   {

     // Non-object messages are logged and dropped without throwing.
     if (!(event instanceof ObjectMessage)) {
       logError("event should be an ObjectMessage");
       return;
     }
     
     ObjectMessage objMsg = (ObjectMessage) event;
     Object msgBody = objMsg.getObject();

     try {
       // An envelope payload keeps its own route. Any other payload is routed by the outgoing
       // route registered for its JMS type.
       if (msgBody instanceof EAIEnvelope) {
         EAIEnvelope envelope = (EAIEnvelope) msgBody;
         sendMessage(envelope);
       }
       else {
         String jmsType = objMsg.getJMSType();
         EAIOutgoingRoute route = 
		mRoutingManager.getOutgoingRouteForJMSType(jmsType);
         
         if (route != null) {
           EAIEnvelope envelope = 
		new EAIEnvelope(msgBody, route.getName());
           sendMessage(envelope);
         } 
         else {
           logError("There's no route registered for JMS object of type " +
		    jmsType);
         }
       }
     }
     catch (Exception e) {
         // Exceptions from sending are logged and swallowed, so they never reach the caller. A
         // JMSException from getObject is outside this try and still propagates.
         logError(e);
     } 
   }
   
}
