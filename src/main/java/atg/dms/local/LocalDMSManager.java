package atg.dms.local;

import java.util.Hashtable;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.TextMessage;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ApplicationLoggingImpl;

/**
 * The local JMS provider: topics and queues that live in this VM,
 * registered in the LocalDMSRegistry under "localdms:" + JNDI prefix +
 * destination name, and the connection factory for them.
 */
public class LocalDMSManager
  implements TopicConnectionFactory, QueueConnectionFactory
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/LocalDMSManager.java#1 $";

  String mMessageIdPrefix;
  String mJNDIPrefix;
  ApplicationLogging mLogger;
  Hashtable mDestinations = new Hashtable();
  long mMessageIdCounter;

  //-------------------------------------
  /**
   * @param pTopicNames the names of the topics, such as "/ProfileEvents"
   * @param pQueueNames the names of the queues
   * @param pMessageIdPrefix the prefix of the message ids
   * @param pJNDIPrefix the prefix of the destinations' JNDI names
   * @param pLogger where warnings go; null for a logger of this class's own
   */
  public LocalDMSManager (String[] pTopicNames, String[] pQueueNames,
                          String pMessageIdPrefix, String pJNDIPrefix,
                          ApplicationLogging pLogger)
  {
    mMessageIdPrefix = pMessageIdPrefix;
    mJNDIPrefix = pJNDIPrefix == null ? "" : pJNDIPrefix;
    mLogger = pLogger != null ? pLogger : new ApplicationLoggingImpl ("LocalDMSManager");
    for (int i = 0; pTopicNames != null && i < pTopicNames.length; i++)
      addDestination (pTopicNames[i], new TopicImpl (this, mJNDIPrefix + pTopicNames[i], pTopicNames[i]));
    for (int i = 0; pQueueNames != null && i < pQueueNames.length; i++)
      addDestination (pQueueNames[i], new QueueImpl (this, mJNDIPrefix + pQueueNames[i], pQueueNames[i]));
  }

  void addDestination (String pName, DestinationImpl pDestination)
  {
    mDestinations.put (pName, pDestination);
    LocalDMSRegistry.REGISTRY.addDestination (pDestination.getJNDIName(), pDestination);
  }

  /** Returns the topic or queue of the given name, or null */
  public Destination getDestination (String pName) {
    return (Destination) mDestinations.get (pName);
  }

  public ApplicationLogging getLogger () {
    return mLogger;
  }

  synchronized String nextMessageId () {
    return "ID:" + mMessageIdPrefix + (mMessageIdCounter++);
  }

  //-------------------------------------
  /**
   * Copies a message into a message of this provider, so that a
   * sender's later changes do not reach the consumers.
   */
  MessageImpl copyMessage (Message pMessage) throws JMSException
  {
    if (pMessage instanceof TextMessage) {
      TextMessageImpl ret = new TextMessageImpl (this);
      ret.initialize ((TextMessage) pMessage);
      return ret;
    }
    if (pMessage instanceof BytesMessage) {
      BytesMessage source = (BytesMessage) pMessage;
      if (source instanceof BytesMessageImpl && !((BytesMessageImpl) source).getBodyReadOnly())
        source.reset();
      BytesMessageImpl ret = new BytesMessageImpl (this);
      ret.initialize (source);
      return ret;
    }
    if (pMessage instanceof MapMessage) {
      MapMessageImpl ret = new MapMessageImpl (this);
      ret.initialize ((MapMessage) pMessage);
      return ret;
    }
    if (pMessage instanceof ObjectMessage) {
      ObjectMessageImpl ret = new ObjectMessageImpl (this);
      ret.initialize ((ObjectMessage) pMessage);
      return ret;
    }
    MessageImpl ret = new MessageImpl (this);
    ret.initialize (pMessage);
    return ret;
  }

  //-------------------------------------
  // connection factories
  //-------------------------------------

  public TopicConnection createTopicConnection () {
    return new ConnectionImpl (this, null);
  }

  public TopicConnection createTopicConnection (String pUserName, String pPassword) {
    return createTopicConnection();
  }

  public QueueConnection createQueueConnection () {
    return new ConnectionImpl (this, null);
  }

  public QueueConnection createQueueConnection (String pUserName, String pPassword) {
    return createQueueConnection();
  }

  public javax.jms.Connection createConnection () {
    return new ConnectionImpl (this, null);
  }

  public javax.jms.Connection createConnection (String pUserName, String pPassword) {
    return createConnection();
  }

  public String toString () {
    return "LocalDMSManager(JNDIPrefix: " + mJNDIPrefix + ")";
  }
}
