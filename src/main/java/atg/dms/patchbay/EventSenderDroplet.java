/*
 * Sends a Serializable object taken from the request's "eventobject" parameter as a JMS object
 * message. The message source context builds the message on the configured port, stamps it with
 * the configured event type and sends it on that same port. Sending happens only while two flags
 * are both true: mAllowMessageSending, which startMessageSource and stopMessageSource toggle, and
 * mEnableSending, which is set as a property. An ElementManager installs itself as the context
 * when it is built, and that must happen before any send.
 */
package atg.dms.patchbay;

import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.servlet.ServletException;

public class EventSenderDroplet extends DynamoServlet implements MessageSource
{
  /**
   * Version Id
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/EventSenderDroplet.java#2 $$Change: 651448 $";
  
  // public fields
  public final ParameterName EVENT_OBJECT = ParameterName.getParameterName("eventobject");
  
  // public constants
  public final String ERROR = "error";
  
  protected Serializable retrieveEventObject(DynamoHttpServletRequest pRequest,
                                             DynamoHttpServletResponse pResponse)
  {
    // Returns null when the parameter is absent; a non-Serializable value makes this cast throw
    // ClassCastException.
    return (Serializable)pRequest.getObjectParameter(EVENT_OBJECT);
  }
  
  @Override
  public void service(DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    Serializable eventToSend =  
      retrieveEventObject(pRequest,pResponse);

    // With no event object, nothing is sent and no "error" parameter is set.
    if (eventToSend != null)
    {
      try
      {
        sendObjectMessage(eventToSend, getEventType(), getPortName());
      }
      catch (JMSException jme)
      {
        if (isLoggingError())
        {
          logError(jme);
        }
        // The failure is logged and handed to the page as the "error" parameter rather than
        // rethrown.
        pRequest.setParameter(ERROR, jme);
      }
    }
  }
  
  /*****************************************************************************
   * Creates an object message of the given type and sends it on the given
   * port, if message sending is allowed and enabled.
   */
  
  public void sendObjectMessage(Serializable pObjectMessage, 
                                String pType, 
                                String pPortName)
    throws JMSException
  {

    // If sending is enabled but the source is stopped, the message is dropped and only a debug
    // line records it.
    if ( isAllowMessageSending() && isEnableSending()) {
      if (isLoggingDebug())
        logDebug("About to create a message");
      // With an ElementManager context, a null or unknown port name throws a JMSException that
      // names the port and the source.
      ObjectMessage om = getMessageSourceContext().createObjectMessage(pPortName);
      om.setObject(pObjectMessage);
      om.setJMSType(pType);
      if (isLoggingDebug())
        logDebug("About to send the message of type: " + pType + " on port " + pPortName);
      // ElementManager may hold the message instead of sending it when its ATG_JMS_DELIVERY_DATE
      // property lies in the future and delays are allowed.
      getMessageSourceContext().sendMessage(pPortName, om);
    }
    else if ((isEnableSending()) && (isLoggingDebug()))
      logDebug("Attempting to send a message when message sending is disabled");
  }
  
  /*****************************************************************************
   * Variables
   */
  
  MessageSourceContext mMessageSourceContext;

  
  /**
   * Sets the context for this message source
   *
   * @param pMessageSourceContext - The message source context for this message source
   */
  public void setMessageSourceContext(MessageSourceContext pMessageSourceContext)
  {
    mMessageSourceContext = pMessageSourceContext;
  }
  
  /**
   * Returns the the message source context for this message source
   *
   * @return MessageSourceContext
   */
  public MessageSourceContext getMessageSourceContext()
  {
    return mMessageSourceContext;
  }

  /**
   * Starts false, so nothing is sent until startMessageSource runs or the property is set.
   */
  boolean mAllowMessageSending = false;
  String mEventType;
  String mPortName;


  /**
   * Defaults to false, so sending also needs this property turned on.
   */
  boolean mEnableSending;
  
  public void setAllowMessageSending(boolean pAllowMessageSending)
  {
    mAllowMessageSending = pAllowMessageSending;
  }

  public boolean isAllowMessageSending()
  {
    return mAllowMessageSending;
  }

  public void startMessageSource()
  {
    mAllowMessageSending = true;
  }

  public void stopMessageSource()
  {
    mAllowMessageSending = false;
  }

  public void setEventType(String pEventType)
  {
    mEventType = pEventType;
  }

  public String getEventType()
  {
    return mEventType;
  }


  public void setPortName(String pPortName)
  {
    mPortName = pPortName;
  }

  public String getPortName()
  {
    return mPortName;
  }

  public void setEnableSending(boolean pEnableSending) { mEnableSending = pEnableSending; }
  public boolean isEnableSending() { return mEnableSending; }
  
  
}
