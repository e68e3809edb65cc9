/*
 * Implements a JMS topic session for the SQL provider on top of an XA connection, whose manager
 * does the actual topic and message work. Every message made or accepted here goes through
 * prepare, which ties it to that manager's transaction handling, and foreign messages are copied
 * into provider classes first. Consumers and producers made here are recorded in two maps, so
 * close and wakeupConsumers can reach them later. Queue and unified-domain calls are passed to the
 * queue session view of this object, which exists only when the instance also implements
 * QueueSession.
 */
package atg.dms.sql;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.IllegalStateException;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.jms.TransactionInProgressException;

/**
 * The session of the SQL JMS provider. It makes the messages, keeps the
 * consumers and producers made through it, and offers the topic domain;
 * {@link SqlQueueSession} adds the queue domain. Sessions are used under
 * an XA session and its JTA transaction, so they are always transacted.
 */
public class SqlSession
  implements TopicSession {
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlSession.java#1 $";

  //---------------------------------------------------------------------
  // member variables
  //---------------------------------------------------------------------

  SqlXAConnection mConnection;
  /** consumers and producers, each stored as both key and value */
  Map mConsumers = new HashMap(29);
  /**
   * Used as a set like mConsumers, with each producer as both key and value; both maps are only
   * touched inside a synchronized block on the map itself.
   */
  Map mProducers = new HashMap(29);
  MessageListener mMessageListener;
  boolean mClosed = false;

  //---------------------------------------------------------------------
  SqlSession(SqlXAConnection pConnection) {
    mConnection = pConnection;
  }

  //---------------------------------------------------------------------
  // messages
  //---------------------------------------------------------------------

  SqlMessage prepare(SqlMessage pMessage) {
    // Every factory method and insureMessageClass route new messages through here, binding them to
    // the connection's manager before any content is set; returning the argument lets callers cast
    // and return in one expression.
    pMessage.initializeForTX(mConnection.mManager);
    return pMessage;
  }

  public BytesMessage createBytesMessage() throws JMSException {
    return (BytesMessage) prepare(new SqlBytesMessage());
  }

  public MapMessage createMapMessage() throws JMSException {
    return (MapMessage) prepare(new SqlMapMessage());
  }

  public Message createMessage() throws JMSException {
    return prepare(new SqlMessage());
  }

  public ObjectMessage createObjectMessage() throws JMSException {
    return (ObjectMessage) prepare(new SqlObjectMessage());
  }

  public ObjectMessage createObjectMessage(Serializable pObject) throws JMSException {
    // Built from the no-argument factory, so the message is already prepared before the object is
    // stored in it.
    ObjectMessage m = createObjectMessage();
    m.setObject(pObject);
    return m;
  }

  /** Stream and text messages are not offered by this provider */
  public StreamMessage createStreamMessage() throws JMSException {
    throw unsupported("StreamMessage");
  }

  public TextMessage createTextMessage() throws JMSException {
    throw unsupported("TextMessage");
  }

  public TextMessage createTextMessage(String pText) throws JMSException {
    throw unsupported("TextMessage");
  }

  /**
   * Returns the message as one of this provider's messages: the message
   * itself if it is one, otherwise a copy.
   */
  SqlMessage insureMessageClass(Message pMessage) throws JMSException
  {
    // Provider messages pass through unchanged, with no copy and no second preparation.
    if (pMessage instanceof SqlMessage) return (SqlMessage) pMessage;
    SqlMessage m;
    // Checks run in this order, so a foreign message implementing several types gets the first
    // match: ObjectMessage, then BytesMessage, then MapMessage; text and stream messages fail with
    // their class name, and any other Message becomes a plain SqlMessage.
    if (pMessage instanceof ObjectMessage) m = new SqlObjectMessage();
    else if (pMessage instanceof BytesMessage) m = new SqlBytesMessage();
    else if (pMessage instanceof MapMessage) m = new SqlMapMessage();
    else if (pMessage instanceof TextMessage || pMessage instanceof StreamMessage)
      throw unsupported(pMessage.getClass().getName());
    else m = new SqlMessage();
    // The copy is prepared before its content is taken from the source; for example, a foreign
    // BytesMessage becomes a new SqlBytesMessage, is tied to the manager, and is then filled from
    // the original.
    prepare(m);
    m.initialize(pMessage);
    return m;
  }

  //---------------------------------------------------------------------
  // session
  //---------------------------------------------------------------------

  public boolean getTransacted() throws JMSException {
    // Always reports transacted, whatever the caller asked for, since work runs under the JTA
    // transaction.
    return true;
  }

  public int getAcknowledgeMode() throws JMSException {
    return Session.AUTO_ACKNOWLEDGE;
  }

  public void commit() throws JMSException {
    // Local commit and rollback are refused with TransactionInProgressException; the outcome is
    // left to the JTA transaction.
    throw new TransactionInProgressException(ResourceConstants.USE_JTA);
  }

  public void rollback() throws JMSException {
    throw new TransactionInProgressException(ResourceConstants.USE_JTA);
  }

  /** Messages are taken off the database as they are received; there is nothing to recover */
  public void recover() throws JMSException {
  }

  public MessageListener getMessageListener() throws JMSException {
    return mMessageListener;
  }

  public void setMessageListener(MessageListener pListener) throws JMSException {
    mMessageListener = pListener;
  }

  /** Listeners run on threads of their own (SqlMessageListener), so there is nothing to run */
  public void run() {
  }

  public void close() throws JMSException
  {
    // A second close returns here without touching consumers or producers again.
    if (mClosed) return;
    mClosed = true;
    // Entries are copied out under each map's lock and closed after the locks are released, so no
    // lock is held during a close and no map is iterated while it may change.
    List all = new ArrayList();
    synchronized (mConsumers) { all.addAll(mConsumers.values()); }
    synchronized (mProducers) { all.addAll(mProducers.values()); }
    for (Iterator i = all.iterator(); i.hasNext(); ) {
      Object o = i.next();
      // Consumers are closed before producers because they were added to the list first; anything
      // that is not a MessageConsumer is taken to be a MessageProducer.
      if (o instanceof MessageConsumer) ((MessageConsumer) o).close();
      else ((MessageProducer) o).close();
    }
  }

  //---------------------------------------------------------------------
  // topics
  //---------------------------------------------------------------------

  public Topic createTopic(String pTopicName) throws JMSException
  {
    // Only looks up topics the topic manager already knows and never creates one; an unknown name
    // ends in a JMSException that names it.
    SqlTopic t = mConnection.mManager.mTopicManager.getTopic(pTopicName);
    if (t == null) {
      String msg = ResourceConstants.fillInArgs(ResourceConstants.NO_SUCH_TOPIC, new Object[] { pTopicName });
      throw new JMSException(msg);
    }
    return t;
  }

  public TopicSubscriber createSubscriber(Topic pTopic) throws JMSException {
    return createSubscriber(pTopic, null, false);
  }

  public TopicSubscriber createSubscriber(Topic pTopic, String pMessageSelector, boolean pNoLocal)
    throws JMSException
  {
    SqlTopic topic = SqlTopic.validateTopic(pTopic);
    // A null selector means no filtering; otherwise the string is handed to SqlMessageSelector
    // together with this session.
    SqlMessageSelector selector =
      (pMessageSelector == null) ? null : new SqlMessageSelector(this, pMessageSelector);
    SqlJmsManager manager = mConnection.mManager;
    // A non-durable subscriber always gets a fresh id and a subscription with no name; the last
    // argument is false here and true in createDurableSubscriber.
    long id = manager.generateID();
    manager.mTopicManager.createSubscriber(topic.destinationID(), id, null, false);
    SqlTopicSubscriber s = new SqlNonDurableTopicSubscriber(this, topic, selector, pNoLocal, null, id);
    // Registered with the session before the topic manager activates it, so close and
    // wakeupConsumers can already reach it once it may receive.
    addConsumer(s);
    manager.mTopicManager.activateSubscriber(s);
    return s;
  }

  public TopicSubscriber createDurableSubscriber(Topic pTopic, String pName) throws JMSException {
    return createDurableSubscriber(pTopic, pName, null, false);
  }

  public TopicSubscriber createDurableSubscriber(Topic pTopic, String pName,
                                                 String pMessageSelector, boolean pNoLocal)
    throws JMSException
  {
    SqlTopic topic = SqlTopic.validateTopic(pTopic);
    SqlMessageSelector selector =
      (pMessageSelector == null) ? null : new SqlMessageSelector(this, pMessageSelector);
    SqlJmsManager manager = mConnection.mManager;
    // A durable subscription with this name on this topic keeps its existing id; only a negative
    // result makes a new one, stored under the name.
    long id = manager.mTopicManager.findDurableSubscriber(topic.destinationID(), pName);
    if (id < 0) {
      id = manager.generateID();
      manager.mTopicManager.createSubscriber(topic.destinationID(), id, pName, true);
    }
    SqlTopicSubscriber s = new SqlTopicSubscriber(this, topic, selector, pNoLocal, pName, id);
    addConsumer(s);
    manager.mTopicManager.activateSubscriber(s);
    return s;
  }

  public TopicPublisher createPublisher(Topic pTopic) throws JMSException
  {
    // A null topic is allowed and gives a publisher with no fixed topic; any other topic must be a
    // SqlTopic.
    SqlTopic topic = (pTopic == null) ? null : SqlTopic.validateTopic(pTopic);
    TopicPublisher p = new SqlTopicPublisher(this, topic);
    addProducer(p);
    return p;
  }

  public TemporaryTopic createTemporaryTopic() throws JMSException {
    throw unsupported("TemporaryTopic");
  }

  public void unsubscribe(String pName) throws JMSException {
    mConnection.mManager.mTopicManager.unsubscribe(pName);
  }

  //---------------------------------------------------------------------
  // the unified domain: queues are offered by SqlQueueSession
  //---------------------------------------------------------------------

  public Queue createQueue(String pQueueName) throws JMSException {
    // Always refused on this class with IllegalStateException.
    throw new IllegalStateException(ResourceConstants.fillInArgs(ResourceConstants.UNSUPPORTED_OPERATION,
                                                                 new Object[] { "createQueue" }));
  }

  public QueueBrowser createBrowser(Queue pQueue) throws JMSException {
    // This and the other queue calls below go through createQueueSession, so on a plain topic
    // session they fail with IllegalStateException.
    return createQueueSession().createBrowser(pQueue);
  }

  public QueueBrowser createBrowser(Queue pQueue, String pMessageSelector) throws JMSException {
    return createQueueSession().createBrowser(pQueue, pMessageSelector);
  }

  public TemporaryQueue createTemporaryQueue() throws JMSException {
    return createQueueSession().createTemporaryQueue();
  }

  public MessageProducer createProducer(Destination pDestination) throws JMSException {
    // Anything that is not a Queue, including null, is treated as a Topic; a null destination
    // yields a publisher with no topic.
    if (pDestination instanceof Queue) return createQueueSession().createSender((Queue) pDestination);
    return createPublisher((Topic) pDestination);
  }

  public MessageConsumer createConsumer(Destination pDestination) throws JMSException {
    return createConsumer(pDestination, null, false);
  }

  public MessageConsumer createConsumer(Destination pDestination, String pMessageSelector) throws JMSException {
    return createConsumer(pDestination, pMessageSelector, false);
  }

  public MessageConsumer createConsumer(Destination pDestination, String pMessageSelector, boolean pNoLocal)
    throws JMSException
  {
    // As in createProducer, non-queue destinations go to the topic side; a null destination
    // reaches validateTopic and fails there with a JMSException.
    if (pDestination instanceof Queue)
      return createQueueSession().createReceiver((Queue) pDestination, pMessageSelector);
    return createSubscriber((Topic) pDestination, pMessageSelector, pNoLocal);
  }

  /** This session as a queue session, if it is one */
  QueueSession createQueueSession() throws JMSException {
    // Succeeds only when the runtime class also implements QueueSession; no new session is created
    // despite the name.
    if (this instanceof QueueSession) return (QueueSession) this;
    throw new IllegalStateException(ResourceConstants.fillInArgs(ResourceConstants.UNSUPPORTED_OPERATION,
                                                                 new Object[] { "queues on a topic session" }));
  }

  //---------------------------------------------------------------------
  // package methods
  //---------------------------------------------------------------------

  SqlXAConnection connection() {
    return mConnection;
  }

  void addConsumer(MessageConsumer pConsumer) {
    // Accepts any MessageConsumer, but wakeupConsumers casts each entry to SqlMessageConsumer, so
    // only those may be added.
    synchronized (mConsumers) { mConsumers.put(pConsumer, pConsumer); }
  }

  void removeConsumer(SqlMessageConsumer pConsumer) {
    synchronized (mConsumers) { mConsumers.remove(pConsumer); }
  }

  void addProducer(MessageProducer pProducer) {
    synchronized (mProducers) { mProducers.put(pProducer, pProducer); }
  }

  void removeProducer(SqlMessageProducer pProducer) {
    synchronized (mProducers) { mProducers.remove(pProducer); }
  }

  /** Wakes the consumers blocked in receive(), e.g. when the connection starts */
  void wakeupConsumers() {
    Object[] consumers;
    // The array is taken under the lock and wakeup runs after the lock is released, so no
    // consumer's wakeup runs while the map is locked.
    synchronized (mConsumers) { consumers = mConsumers.values().toArray(); }
    for (int i = 0; i < consumers.length; i++)
      ((SqlMessageConsumer) consumers[i]).wakeup();
  }

  /**
   * Builds the exception without throwing it, so callers write throw unsupported(...) and the
   * compiler sees the method end there; the text is UNSUPPORTED_OPERATION filled with the given
   * name.
   */
  JMSException unsupported(String pWhat) {
    return new JMSException(ResourceConstants.fillInArgs(ResourceConstants.UNSUPPORTED_OPERATION,
                                                         new Object[] { pWhat }));
  }
}
