package atg.dms.local;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

/**
 *  This class implements a TopicPublisher
 */
class TopicPublisherImpl extends MessageProducerImpl implements TopicPublisher {

  /**
   *  Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/TopicPublisherImpl.java#2 $$Change: 651448 $";  //$NON-NLS-1$

  //-------------------------------------
  // member variables
  //-------------------------------------

  Topic mTopic;

  //-------------------------------------
  // Constructor(s):
  //-------------------------------------

  /**
   *  Constructor.
   * 
   *  @param pTopic The topic to which this TopicPublisher will publish its messages 
   * 
   */

  public TopicPublisherImpl(LocalDMSManager pManager, ConnectionImpl pConnection, SessionImpl pSession, Topic pTopic) {
    super(pManager, pConnection, pSession);
    mTopic = pTopic;
  }

  //-------------------------------------
  // public methods
  //-------------------------------------

  //-------------------------------------
  /**
   *  Since a provider typically allocates significant resources outside of the JVM
   *  on behalf of a TopicPublisher, clients should close them when they are not
   *  needed. Relying on garbage collection to eventually reclaim these resources
   *  may not be timely enough.
   * 
   *  <P>
   *  There is no need to close the producers of a closed session.
   * 
   *  Since two producers from the same session can use a single connection, closing
   *  the connection would not release all the producer's resources
   * 
   */

  public void close() throws JMSException {
    // Remove this publisher from the producers of the topic

    if (mTopic != null) {
      ((TopicImpl) mTopic).removeProducer(this);
      // Clearing the reference makes a repeated close skip the removal. After close, getTopic
      // returns null.
      mTopic = null;
    }

    super.close();
  }

  //-------------------------------------
  /**
   *  Get the topic associated with this publisher
   * 
   *  @return This publisher's topic
   * 
   */

  public Topic getTopic() throws JMSException {
    return mTopic;
  }

  //-------------------------------------
  /**
   *  Publishes a message to the topic.
   * 
   *  @param pMessage The message to publish
   * 
   */

  public void publish(Message pMessage) throws JMSException {
    // Publishes to the topic this publisher was created with.
    publish(mTopic, pMessage);
  }

  //-------------------------------------
  /**
   *  Publishes a message to the topic using a delivery mode, priority, and time to live
   * 
   *  @param pMessage The message to publish
   * 
   *  @param pDeliveryMode the delivery mode to use
   * 
   *  @param pPriority The message priority
   * 
   *  @param pTimeToLive The message's lifetime (in milliseconds)
   * 
   */

  public void publish(Message pMessage, int pDeliveryMode, int pPriority, long pTimeToLive) throws JMSException {
    // Delegates to the topic form below, which overwrites these headers before publishing.
    publish(mTopic, pMessage, pDeliveryMode, pPriority, pTimeToLive);
  }

  //-------------------------------------
  /**
   *  Publishes a message to the topic.
   * 
   *  @param pTopic The topic to which to send this message
   * 
   *  @param pMessage The message to send
   * 
   */

  public void publish(Topic pTopic, Message pMessage) throws JMSException {
    publish(pTopic, pMessage, mDeliveryMode, mPriority, mTimeToLive);
  }

  //-------------------------------------
  /**
   *  Publishes a message to a topic using a delivery mode, priority, and time to live
   * 
   *  @param pTopic The topic to which to send this message
   * 
   *  @param pMessage The message to send
   * 
   *  @param pDeliveryMode The delivery mode to use
   * 
   *  @param pPriority The message priority
   * 
   *  @param pTimeToLive The message's lifetime (in milliseconds)
   * 
   */

  public void publish(Topic pTopic, Message pMessage, int pDeliveryMode, int pPriority, long pTimeToLive) throws JMSException {
    // These values replace any header values the caller set on the message.
    pMessage.setJMSDeliveryMode(pDeliveryMode);
    pMessage.setJMSPriority(pPriority);
    // Expiration is the current time plus the time to live. For example, publishing at 1000 ms
    // with a TTL of 5000 gives an expiration of 6000.
    // A time to live of zero means the message never expires, so the expiration stays zero.
    pMessage.setJMSExpiration(pTimeToLive == 0 ? 0 : System.currentTimeMillis() + pTimeToLive);
    // The topic is checked before the cast to TopicImpl. Passing this publisher's connection lets
    // NoLocal subscribers on the same connection skip the message.
    mSession.checkTopic(pTopic); 
    ((TopicImpl) pTopic).deliverMessage(pMessage, mConnection);
  }

  //-------------------------------------
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("TopicPublisher(");
    buf.append(")");
    return buf.toString();
  }

}	// end TopicPublisherImpl
