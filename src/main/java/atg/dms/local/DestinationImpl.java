package atg.dms.local;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

/**
 * A topic or queue of the local JMS provider: the consumers and
 * producers attached to it. A message sent to it is copied, stamped
 * with an id and a timestamp, made read only and handed to the
 * recipients that the subclass picks.
 */
abstract class DestinationImpl implements Destination, Serializable
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/DestinationImpl.java#1 $";

  transient LocalDMSManager mManager;
  String mJNDIName;
  transient List mConsumers = new ArrayList();
  transient List mProducers = new ArrayList();

  //-------------------------------------
  public DestinationImpl (LocalDMSManager pManager, String pJNDIName)
  {
    mManager = pManager;
    mJNDIName = pJNDIName;
  }

  public String getJNDIName () {
    return mJNDIName;
  }

  public LocalDMSManager getManager () {
    return mManager;
  }

  //-------------------------------------
  synchronized void addConsumer (MessageConsumerImpl pConsumer) {
    mConsumers.add (pConsumer);
  }

  synchronized void removeConsumer (MessageConsumerImpl pConsumer) {
    mConsumers.remove (pConsumer);
  }

  synchronized void addProducer (MessageProducerImpl pProducer) {
    mProducers.add (pProducer);
  }

  synchronized void removeProducer (MessageProducerImpl pProducer) {
    mProducers.remove (pProducer);
  }

  /** A snapshot of the consumers, so delivery runs without the lock */
  synchronized MessageConsumerImpl[] getMessageConsumers () {
    return (MessageConsumerImpl[]) mConsumers.toArray (new MessageConsumerImpl[mConsumers.size()]);
  }

  //-------------------------------------
  /**
   * Delivers a copy of the message to the recipients.
   */
  public void deliverMessage (Message pMessage, ConnectionImpl pSourceConnection)
    throws JMSException
  {
    // the headers go on the copy: a message of another provider (an output port with destinations
    // of two providers) may refuse this provider's ids
    MessageImpl copy = mManager.copyMessage (pMessage);
    copy.setJMSDestination (this);
    copy.setJMSMessageID (mManager.nextMessageId());
    copy.setJMSTimestamp (System.currentTimeMillis());
    copy.prepareForDelivery();
    deliverToRecipients (copy, pSourceConnection);
  }

  protected abstract void deliverToRecipients (Message pMessage, ConnectionImpl pSourceConnection)
    throws JMSException;
}
