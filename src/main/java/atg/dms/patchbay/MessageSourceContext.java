package atg.dms.patchbay;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 *
 * This interface defines the method by which a MessageSource(Nucleus-style component)
 * can send messages out of itself.  The implementation of this interface is passed to
 * the MessageSource component at creation time such that the component may use it to
 * communicate with the Patchbay.  This is so the component does NOT have to implement
 * any Patchbay-specific semantics/interface(s), it shouldn't know it is part of Patchbay
 * at all!
 *
 **/
public interface MessageSourceContext {
  /**
   *
   * Use this method to send a message out on a preconfigured output port.
   *
   * @param pPortName name of the port to use
   * @param pMessage the message (as subclassed from one of the JMS Message types) to send
   * @exception javax.jms.JMSException
   **/
  public void sendMessage(String pPortName, Message pMessage) throws JMSException;

  /**
   *
   * Use this method to send a message out on the port the MessageSource has exclusive access to.
   *
   * @param pMessage the message (as subclassed from one of the JMS Message types) to send
   * @exception javax.jms.JMSException
   **/
  public void sendMessage(Message pMessage) throws JMSException;

  //---------------------------------------------------------------------------

  /**
   *
   * @exception javax.jms.JMSException
   **/
  public BytesMessage createBytesMessage(String pPortName) throws JMSException;

  /**
   *
   * @exception javax.jms.JMSException
   **/
  public BytesMessage createBytesMessage() throws JMSException;

  //---------------------------------------------------------------------------

  /**
   *
   * @exception javax.jms.JMSException
   **/
  public MapMessage createMapMessage(String pPortName) throws JMSException;

  /**
   *
   * @exception javax.jms.JMSException
   **/
  public MapMessage createMapMessage() throws JMSException;

  //---------------------------------------------------------------------------

  /**
   *
   * @exception javax.jms.JMSException
   **/
  public ObjectMessage createObjectMessage(String pPortName) throws JMSException;

  /**
   *
   * @exception javax.jms.JMSException
   **/
  public ObjectMessage createObjectMessage() throws JMSException;

  //---------------------------------------------------------------------------

  /**
   *
   * @exception javax.jms.JMSException
   **/
  public StreamMessage createStreamMessage(String pPortName) throws JMSException;

  /**
   *
   * @exception javax.jms.JMSException
   **/
  public StreamMessage createStreamMessage() throws JMSException;

  //---------------------------------------------------------------------------

  /**
   *
   * @exception javax.jms.JMSException
   **/
  public TextMessage createTextMessage(String pPortName) throws JMSException;

  /**
   *
   * @exception javax.jms.JMSException
   **/
  public TextMessage createTextMessage() throws JMSException;

  /**
   * Each create and send method has two forms. One takes a port name; the other uses the port the
   * source has exclusive access to. MessageImporter creates its ObjectMessage for a port and then
   * sends it on that same port. Like any interface field, this constant is implicitly public,
   * static and final.
   */
  static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/MessageSourceContext.java#2 $$Change: 651448 $";
}
