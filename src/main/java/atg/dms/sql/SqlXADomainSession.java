/*
 * Builds the SqlSession behind an XA session on first use and forwards every JMS Session call to
 * it. getSession creates it once, under the object's lock, through the abstract createSession that
 * each domain subclass supplies, and keeps it in the mSession field of SqlXASession. Each
 * forwarding method goes through session(), so the first call to any of them creates the
 * underlying session. Results and exceptions of the underlying session pass back unchanged.
 */
package atg.dms.sql;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

/**
 * The XA session of one domain (topic or queue): it makes its underlying
 * {@link SqlSession} on first use and hands the Session methods to it.
 */
abstract class SqlXADomainSession
  extends SqlXASession {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlXADomainSession.java#1 $";

  SqlXADomainSession(SqlXAConnection pConnection) {
    super(pConnection);
  }

  /** Makes the underlying session */
  abstract SqlSession createSession();

  /**
   * The method is synchronized so that the null check and the assignment run under one lock, and
   * two threads calling at once cannot each create and store a session.
   */
  public synchronized javax.jms.Session getSession() throws JMSException {
    if (mSession == null) mSession = createSession();
    return mSession;
  }

  /**
   * The cast relies on mSession holding a SqlSession, which is what createSession returns.
   */
  SqlSession session() throws JMSException {
    return (SqlSession) getSession();
  }

  public int getAcknowledgeMode() throws JMSException { return session().getAcknowledgeMode(); }
  public MessageProducer createProducer(Destination pDestination) throws JMSException {
    return session().createProducer(pDestination);
  }
  public MessageConsumer createConsumer(Destination pDestination) throws JMSException {
    return session().createConsumer(pDestination);
  }
  public MessageConsumer createConsumer(Destination pDestination, String pSelector) throws JMSException {
    return session().createConsumer(pDestination, pSelector);
  }
  public MessageConsumer createConsumer(Destination pDestination, String pSelector, boolean pNoLocal)
    throws JMSException {
    return session().createConsumer(pDestination, pSelector, pNoLocal);
  }
  public Queue createQueue(String pName) throws JMSException { return session().createQueue(pName); }
  public Topic createTopic(String pName) throws JMSException { return session().createTopic(pName); }
  /**
   * Durable subscriptions are handled entirely by the underlying session; this class keeps no
   * subscriber state of its own.
   */
  public TopicSubscriber createDurableSubscriber(Topic pTopic, String pName) throws JMSException {
    return session().createDurableSubscriber(pTopic, pName);
  }
  public TopicSubscriber createDurableSubscriber(Topic pTopic, String pName, String pSelector, boolean pNoLocal)
    throws JMSException {
    return session().createDurableSubscriber(pTopic, pName, pSelector, pNoLocal);
  }
  public QueueBrowser createBrowser(Queue pQueue) throws JMSException { return session().createBrowser(pQueue); }
  public QueueBrowser createBrowser(Queue pQueue, String pSelector) throws JMSException {
    return session().createBrowser(pQueue, pSelector);
  }
  public TemporaryQueue createTemporaryQueue() throws JMSException { return session().createTemporaryQueue(); }
  public TemporaryTopic createTemporaryTopic() throws JMSException { return session().createTemporaryTopic(); }
  /**
   * Even unsubscribe creates the underlying session if none exists yet, because it goes through
   * session().
   */
  public void unsubscribe(String pName) throws JMSException { session().unsubscribe(pName); }
}
