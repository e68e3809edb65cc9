/*
 * Creates this manager's destinations, messages, producers and consumers, and checks that each
 * destination belongs to the same manager. A new consumer is recorded both here and on its
 * destination, and close later closes every recorded consumer. Temporary destinations, stream
 * messages and queue browsers throw JMSException. Durable subscriptions, unsubscribe, commit,
 * rollback, recover and run keep no state.
 */
package atg.dms.local;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

/**
 * A session of the local JMS provider. Messages are delivered in the
 * sending thread as they are sent, so commit and rollback have nothing
 * to do.
 */
class SessionImpl implements TopicSession, QueueSession
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/SessionImpl.java#1 $";

  LocalDMSManager mManager;
  ConnectionImpl mConnection;
  boolean mTransacted;
  int mAcknowledgeMode;
  MessageListener mMessageListener;
  /**
   * Consumers created through this session, kept so close can close them all.
   */
  List mConsumers = new ArrayList();

  public SessionImpl (LocalDMSManager pManager, ConnectionImpl pConnection,
                      boolean pTransacted, int pAcknowledgeMode)
  {
    mManager = pManager;
    mConnection = pConnection;
    mTransacted = pTransacted;
    mAcknowledgeMode = pAcknowledgeMode;
  }

  //-------------------------------------
  // destinations
  //-------------------------------------

  /** Checks that the topic belongs to this session's manager */
  void checkTopic (Topic pTopic) throws JMSException {
    // Rejects destinations that are not topics before the general manager check, so a queue passed
    // as a Topic fails here.
    if (!(pTopic instanceof TopicImpl)) invalidDestination (pTopic);
    checkDestination (pTopic);
  }

  void checkDestination (Destination pDestination) throws JMSException {
    // A null destination fails the instanceof test, so it is reported as invalid with the text
    // "null".
    if (!(pDestination instanceof DestinationImpl) ||
        ((DestinationImpl) pDestination).getManager() != mManager)
      invalidDestination (pDestination);
  }

  void invalidDestination (Destination pDestination) throws JMSException {
    throw new InvalidDestinationException
      (MessageFormat.format (Constants.INVALID_DESTINATION, "" + pDestination));
  }

  JMSException unsupported (String pOperation) {
    return new JMSException (MessageFormat.format (Constants.UNSUPPORTED_OPERATION, pOperation));
  }

  public Topic createTopic (String pName) throws JMSException {
    Destination d = mManager.getDestination (pName);
    // A name that is missing, or that names a queue, gives InvalidDestinationException; for a
    // missing name the message reads "null".
    if (!(d instanceof Topic)) invalidDestination (d);
    return (Topic) d;
  }

  public Queue createQueue (String pName) throws JMSException {
    Destination d = mManager.getDestination (pName);
    if (!(d instanceof Queue)) invalidDestination (d);
    return (Queue) d;
  }

  public TemporaryTopic createTemporaryTopic () throws JMSException {
    throw unsupported ("createTemporaryTopic");
  }

  public TemporaryQueue createTemporaryQueue () throws JMSException {
    throw unsupported ("createTemporaryQueue");
  }

  //-------------------------------------
  // messages
  //-------------------------------------

  public Message createMessage () { return new MessageImpl (mManager); }
  public TextMessage createTextMessage () { return new TextMessageImpl (mManager); }
  public TextMessage createTextMessage (String pText) throws JMSException {
    TextMessage ret = createTextMessage();
    ret.setText (pText);
    return ret;
  }
  public BytesMessage createBytesMessage () { return new BytesMessageImpl (mManager); }
  public MapMessage createMapMessage () { return new MapMessageImpl (mManager); }
  public ObjectMessage createObjectMessage () { return new ObjectMessageImpl (mManager); }
  public ObjectMessage createObjectMessage (Serializable pObject) throws JMSException {
    ObjectMessage ret = createObjectMessage();
    ret.setObject (pObject);
    return ret;
  }
  public StreamMessage createStreamMessage () throws JMSException {
    throw unsupported ("StreamMessage");
  }

  //-------------------------------------
  // consumers and producers
  //-------------------------------------

  synchronized void addConsumer (MessageConsumerImpl pConsumer, DestinationImpl pDestination) {
    // Registering on the destination is what makes the consumer eligible for delivery; the session
    // list only serves close.
    mConsumers.add (pConsumer);
    pDestination.addConsumer (pConsumer);
  }

  /**
   * Removes from the session list only; the destination registration is left to the consumer's own
   * close.
   */
  synchronized void removeConsumer (MessageConsumerImpl pConsumer) {
    mConsumers.remove (pConsumer);
  }

  public TopicSubscriber createSubscriber (Topic pTopic) throws JMSException {
    return createSubscriber (pTopic, null, false);
  }

  public TopicSubscriber createSubscriber (Topic pTopic, String pMessageSelector, boolean pNoLocal)
    throws JMSException
  {
    checkTopic (pTopic);
    TopicSubscriberImpl ret = new TopicSubscriberImpl
      (mManager, mConnection, this, pMessageSelector, (TopicImpl) pTopic, pNoLocal);
    addConsumer (ret, (TopicImpl) pTopic);
    return ret;
  }

  /** Subscriptions last as long as this VM, so a durable subscriber is an ordinary one */
  public TopicSubscriber createDurableSubscriber (Topic pTopic, String pName) throws JMSException {
    // The subscription name is ignored, so two durable subscribers with the same name are two
    // independent subscribers.
    return createSubscriber (pTopic);
  }

  public TopicSubscriber createDurableSubscriber (Topic pTopic, String pName, String pMessageSelector,
                                                  boolean pNoLocal)
    throws JMSException
  {
    return createSubscriber (pTopic, pMessageSelector, pNoLocal);
  }

  /**
   * No durable state exists, so there is nothing to remove.
   */
  public void unsubscribe (String pName) {}

  public TopicPublisher createPublisher (Topic pTopic) throws JMSException {
    // A null topic makes an unidentified publisher that must name a topic on each send.
    if (pTopic != null) checkTopic (pTopic);
    TopicPublisherImpl ret = new TopicPublisherImpl (mManager, mConnection, this, pTopic);
    // Set here rather than by the constructor, and left null for an unidentified publisher.
    ret.mDestination = pTopic;
    if (pTopic != null) ((TopicImpl) pTopic).addProducer (ret);
    return ret;
  }

  public QueueReceiver createReceiver (Queue pQueue) throws JMSException {
    return createReceiver (pQueue, null);
  }

  public QueueReceiver createReceiver (Queue pQueue, String pMessageSelector) throws JMSException {
    checkDestination (pQueue);
    QueueReceiverImpl ret = new QueueReceiverImpl
      (mManager, mConnection, this, pMessageSelector, (QueueImpl) pQueue);
    addConsumer (ret, (QueueImpl) pQueue);
    return ret;
  }

  public QueueSender createSender (Queue pQueue) throws JMSException {
    if (pQueue != null) checkDestination (pQueue);
    QueueSenderImpl ret = new QueueSenderImpl (mManager, mConnection, this, pQueue);
    if (pQueue != null) ((QueueImpl) pQueue).addProducer (ret);
    return ret;
  }

  public QueueBrowser createBrowser (Queue pQueue) throws JMSException {
    throw unsupported ("QueueBrowser");
  }

  public QueueBrowser createBrowser (Queue pQueue, String pMessageSelector) throws JMSException {
    throw unsupported ("QueueBrowser");
  }

  public MessageProducer createProducer (Destination pDestination) throws JMSException {
    if (pDestination instanceof Queue) return createSender ((Queue) pDestination);
    // Anything other than a Queue is treated as a topic, including null, which gives an
    // unidentified publisher.
    return createPublisher ((Topic) pDestination);
  }

  public MessageConsumer createConsumer (Destination pDestination) throws JMSException {
    return createConsumer (pDestination, null, false);
  }

  public MessageConsumer createConsumer (Destination pDestination, String pMessageSelector)
    throws JMSException
  {
    return createConsumer (pDestination, pMessageSelector, false);
  }

  public MessageConsumer createConsumer (Destination pDestination, String pMessageSelector,
                                         boolean pNoLocal)
    throws JMSException
  {
    if (pDestination instanceof Queue) return createReceiver ((Queue) pDestination, pMessageSelector);
    // A null destination goes to createSubscriber, where checkTopic throws
    // InvalidDestinationException.
    return createSubscriber ((Topic) pDestination, pMessageSelector, pNoLocal);
  }

  //-------------------------------------
  // session
  //-------------------------------------

  public boolean getTransacted () { return mTransacted; }
  public int getAcknowledgeMode () { return mAcknowledgeMode; }
  /**
   * Delivery already happened inside send, so there is no pending work to commit or undo.
   */
  public void commit () {}
  public void rollback () {}
  public void recover () {}
  public void run () {}

  public MessageListener getMessageListener () { return mMessageListener; }
  public void setMessageListener (MessageListener pListener) { mMessageListener = pListener; }

  public void close () throws JMSException
  {
    MessageConsumerImpl[] consumers;
    // The list is copied under the lock and closed outside it, so a consumer close that calls
    // removeConsumer cannot disturb the loop.
    synchronized (this) {
      consumers = (MessageConsumerImpl[]) mConsumers.toArray (new MessageConsumerImpl[mConsumers.size()]);
    }
    // Consumers are closed in creation order. An exception from one stops the loop, and the later
    // consumers stay open.
    for (int i = 0; i < consumers.length; i++) consumers[i].close();
  }
}
