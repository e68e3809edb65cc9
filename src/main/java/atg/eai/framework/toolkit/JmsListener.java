package atg.eai.framework.toolkit;

import atg.dms.patchbay.MessageSink;
import atg.eai.framework.EAIGlobalServices;
import atg.eai.framework.EAIInputChannel;
import atg.nucleus.GenericService;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * MessageSink which simply takes passed messages, grabs the payload, and passes
 * it to the EAIGlobalServices.
 *
 *
 */

public class JmsListener 
  extends GenericService
  implements MessageSink, EAIInputChannel
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/JmsListener.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  // 
  // Property registeredRouteName 
  // 
  //-------------------------------------

  String mRouteName;

  
    /**
   *  Set the registered route name.
   *
   * @param pRouteName the new name for the route.
   *
   *
   */

  public void register (String pRouteName)
  {
    mRouteName = pRouteName;
  }
  

  //-------------------------------------
  // 
  // Property framework 
  // 
  //-------------------------------------

  EAIGlobalServices mFramework;
  

  /**
   *  Return the EAIGlobalServices.
   *
   * @return the EAIGlobalServices.
   *
   *
   */

  public EAIGlobalServices getFramework ()
  {
    return mFramework;
  }





  /**
   *  Set the EAIGlobalServices.
   *
   * @param pFw the new Global Services instance.
   *
   *
   */

  public void setGlobalServices (EAIGlobalServices pFw)
  {
    mFramework = pFw;
  }





  /**
   * Simple message receiver method: receives an ObjectMessage
   * and immediately sends its payload to the framework via
   * EAIGlobalServices.handleIncomingMessage();
   *
   * If the message is not an ObjectMessage, it generates a
   * warning.
   *
   * @param pPort the port that generated the message.
   * @param pMessage the received message.
   * @exception JMSException if an error occurs
   *
   *
   */

  public void receiveMessage(String pPort, Message pMessage)
    throws JMSException 
  {
    
    if (pMessage instanceof ObjectMessage) {
      try {
        ObjectMessage msg = (ObjectMessage)pMessage;
        mFramework.handleIncomingMessage (msg.getObject (), mRouteName) ;
      }
      catch (Exception e) {
	if (isLoggingDebug ()) {
	  e.printStackTrace ();
	}
        if (isLoggingError ())     logError (e);
      }
    }
    else {
      if (isLoggingWarning ())
	logWarning ("Incoming message is not an ObjectMessage: " + pMessage);
    }
  }
}
