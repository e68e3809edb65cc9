package atg.dms.patchbay;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Each call carries the name of the delivering port, so one sink can serve several input ports and
 * branch on that name.
 */
public interface MessageSink
{
  /**
   *
   * This interface defines the methods a piece of code must implement in order to
   * respond to a Sinked JMS message.  Once a Message is routed to a MessageSink-derived
   * type, this method is called, indicating which port the Message was delivered on.
   *
   **/
  public void receiveMessage(String pPortName, Message pMessage)
    throws JMSException;

  static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/MessageSink.java#2 $$Change: 651448 $";
}
