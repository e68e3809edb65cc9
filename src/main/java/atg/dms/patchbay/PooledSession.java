package atg.dms.patchbay;

import javax.jms.JMSException;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

/**
 * A session of a provider with the unbound publisher or sender that
 * sends through it. A Provider keeps one for each thread.
 */
class PooledSession
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/PooledSession.java#1 $";

  Session mSession;
  TopicPublisher mTopicPublisher;
  QueueSender mQueueSender;

  PooledSession(Session pSession) {
    mSession = pSession;
  }

  public Session getSession() {
    return mSession;
  }

  public synchronized TopicPublisher getTopicPublisher() throws JMSException {
    if (mTopicPublisher == null)
      mTopicPublisher = ((TopicSession) mSession).createPublisher(null);
    return mTopicPublisher;
  }

  public synchronized QueueSender getQueueSender() throws JMSException {
    if (mQueueSender == null)
      mQueueSender = ((QueueSession) mSession).createSender(null);
    return mQueueSender;
  }

  /**
   * Ends the session's part in the current transaction. Nothing is
   * enlisted here: a local session sends at once, and a SQL JMS session
   * writes through the transaction's own database connection.
   */
  public void delistXAResource() {}
}
