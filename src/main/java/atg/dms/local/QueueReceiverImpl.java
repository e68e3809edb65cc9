/*
 * Binds a consumer to one QueueImpl. The session registers it with the queue, and close withdraws
 * it from the queue so the queue stops offering it messages.
 */
package atg.dms.local;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;

/**
 * Receives messages from a local queue.
 */
class QueueReceiverImpl extends MessageConsumerImpl implements QueueReceiver
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/QueueReceiverImpl.java#1 $";

  QueueImpl mQueue;

  public QueueReceiverImpl (LocalDMSManager pManager, ConnectionImpl pConnection, SessionImpl pSession,
                            String pMessageSelector, QueueImpl pQueue)
    throws JMSException
  {
    super (pManager, pConnection, pSession, pMessageSelector);
    mQueue = pQueue;
  }

  public Queue getQueue () {
    return mQueue;
  }

  public void close () throws JMSException {
    // The null check makes a second close skip the queue; getQueue returns null after close.
    if (mQueue != null) {
      mQueue.removeConsumer (this);
      mQueue = null;
    }
    super.close();
  }
}
