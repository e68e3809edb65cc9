/*
 * Publishes JMS messages to topics for the SQL provider. Each publish overload builds the outgoing
 * message with the inherited produceMessage and passes it, together with this publisher, to
 * Postman.send. The overloads that name a Topic first pass it through SqlTopic.validateTopic and
 * then give the result to produceMessage along with the message.
 */
package atg.dms.sql;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

/**
 * An implementation of the {@link javax.jms.TopicPublisher TopicPublisher}
 * interface for the {@link atg.dms.sql.SqlJmsManager SqlJmsManager}.
 */
public class SqlTopicPublisher
  extends SqlMessageProducer
  implements TopicPublisher {
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlTopicPublisher.java#1 $";

  //---------------------------------------------------------------------
  SqlTopicPublisher(SqlSession pSession, SqlDestination pDestination) {
    super(pSession, pDestination);
  }

  //---------------------------------------------------------------------
  public Topic getTopic() throws JMSException {
    // mDestination is inherited from SqlMessageProducer, so a publisher made with a destination
    // that is not a Topic fails here with a ClassCastException.
    return (Topic) mDestination;
  }

  public void publish(Message pMessage) throws JMSException {
    Postman.send(this, produceMessage(pMessage));
  }

  /**
   * Delivery mode, priority and time to live go to produceMessage exactly as given, and this
   * overload does no checks of its own.
   */
  public void publish(Message pMessage, int pDeliveryMode, int pPriority, long pTimeToLive)
    throws JMSException {
    Postman.send(this, produceMessage(pMessage, pDeliveryMode, pPriority, pTimeToLive));
  }

  public void publish(Topic pTopic, Message pMessage) throws JMSException {
    Postman.send(this, produceMessage(SqlTopic.validateTopic(pTopic), pMessage));
  }

  public void publish(Topic pTopic, Message pMessage, int pDeliveryMode, int pPriority, long pTimeToLive)
    throws JMSException {
    Postman.send(this, produceMessage(SqlTopic.validateTopic(pTopic), pMessage,
                                      pDeliveryMode, pPriority, pTimeToLive));
  }
}
