package atg.dms.patchbay;

import atg.nucleus.GenericService;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

/******************************************************************************

    MessageImporter

 ******************************************************************************/

public class MessageImporter 
  extends    GenericService
  implements MessageSource
{
  //---------------------------------------------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/MessageImporter.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  Properties mClassTypeToJMSType;
  /**
   *
   * The name/value pairs represent the mapping of Message classTypes to JMSTypes
   *
   **/
  public Properties getClassTypeToJMSType() { return mClassTypeToJMSType; }
  public void setClassTypeToJMSType(Properties pClassTypeToJMSType)
  {
    mClassTypeToJMSType = pClassTypeToJMSType;
  }

  //---------------------------------------------------------------------------
  Properties mClassTypeToPort;
  /**
   *
   * The name/value pairs represent the mapping of Message classTypes to PortName
   *
   **/
  public Properties getClassTypeToPort() { return mClassTypeToPort; }
  public void setClassTypeToPort(Properties pClassTypeToPort)
  {
    mClassTypeToPort = pClassTypeToPort;
  }

  ///////////////////////////////////////////////////////////////////////////

  //---------------------------------------------------------------------------
  MessageSourceContext mMessageSourceContext;
  public void setMessageSourceContext(MessageSourceContext pMessageSourceContext)
  {
    mMessageSourceContext = pMessageSourceContext;
  }
  public MessageSourceContext getMessageSourceContext()
  {
    return mMessageSourceContext;
  }

  //---------------------------------------------------------------------------
  /**
   *
   * The state of this property determines whether the MessageImporter will accept
   * requests to send messages.  Thus to turn on/off sending, use this property.
   *
   **/
  boolean mAllowMessageSending = false;
  /**
   * Starts out false, so nothing is sent until this is set or startMessageSource is called.
   */
  public void setAllowMessageSending(boolean pAllowMessageSending)
  {
    mAllowMessageSending = pAllowMessageSending;
  }
  public boolean isAllowMessageSending()
  {
    return mAllowMessageSending;
  }

  
  ///////////////////////////////////////////////////////////////////////////

  /**
   *
   * MessageSource implementation
   *
   **/
  public void startMessageSource()
  {
    // This sets the same flag as allowMessageSending. Starting therefore overrides a configured
    // false, and stopping overrides a configured true.
    mAllowMessageSending = true;
  }

  /**
   *
   * MessageSource implementation
   *
   **/
  public void stopMessageSource()
  {
    mAllowMessageSending = false;
  }

  /**
   *
   * Use this method in conjunction with a MessageImporter
   * to take some incoming Object and send it down a port out of the
   * MessageImporter.  The type and port determined based on the Object's class type.
   *
   **/
  public void receiveObjectMessage(Serializable pMessage, String pType, String pPortName)
    throws JMSException
  {
    if (pMessage == null && isLoggingError())
      logError(Constants.MESSAGE_OBJECT_NOT_SUPPLIED);
    if (pMessage == null)
      return;
    
    // The lookup key is the fully qualified runtime class name, such as "java.lang.String".
    // Subclasses need their own entries.
    String className = pMessage.getClass().getName();
    
    String portName = null;
    // A classTypeToPort entry takes precedence. The pPortName argument is used only when the map
    // is null or has no entry for the class.
    if (getClassTypeToPort() == null || (portName = (String) getClassTypeToPort().get(className)) == null)
      portName = pPortName;

    if (portName == null && isLoggingError())
      logError(Constants.PORT_NAME_NOT_FOUND);

    String jmsType = null;
    // A classTypeToJMSType entry takes precedence in the same way. pType is used only when the map
    // or its entry is absent.
    if (getClassTypeToJMSType() == null || (jmsType = (String) getClassTypeToJMSType().get(className)) == null)
      jmsType = pType;
    
    if (jmsType == null && isLoggingError())      
      logError(Constants.JMS_TYPE_NOT_FOUND);
    
    // The allowMessageSending check happens inside sendObjectMessage, so the port and type are
    // resolved even when sending is off.
    sendObjectMessage(pMessage, jmsType, portName);
  }

  /**
   *
   * Use this method in conjunction with a MessageImporter
   * to take some incomming Object and send it down a port out of the
   * MessageImporter.
   *
   * @exception javax.jms.JMSException
   **/
  public void sendObjectMessage(Serializable pObjectMessage, String pType, String pPortName)
    throws JMSException
  {
    // Create the object message, set value, JMS Type
    if (isAllowMessageSending())
    {
      // Reached only while sending is allowed. Otherwise the message is dropped with at most a
      // warning and no exception. The message is created for the same port it is then sent on.
      ObjectMessage om = getMessageSourceContext().createObjectMessage(pPortName);
      om.setObject(pObjectMessage);
      om.setJMSType(pType);
  
      // send it on its way!
      getMessageSourceContext().sendMessage(pPortName, om);
  
      if (isLoggingDebug())
        logDebug("Sent message: " + om);
    }
    else if (isLoggingWarning())
    {
      logWarning("Attempting to send message with allowMessageSending set to false.");
    }
    
  }

  /**
   * Returns null when the context does not implement MessageEndpointPortInfo. Callers get null in
   * that case, the same as for "no ports".
   */
  public String[] getOutputPortNames()
  {
    if (getMessageSourceContext() instanceof MessageEndpointPortInfo)
    {
      MessageEndpointPortInfo portInfo = (MessageEndpointPortInfo) getMessageSourceContext();
      return portInfo.getOutputPortNames();
    }
    else
    {
      return null;
    }
  }
}
