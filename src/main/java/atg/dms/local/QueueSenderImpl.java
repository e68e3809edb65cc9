/*
 * Adds queue-typed access to MessageProducerImpl. Its send overloads forward to the base send,
 * which runs the session's destination check before delivery.
 */
package atg.dms.local;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;

/**
 * Sends messages to a local queue.
 */
class QueueSenderImpl extends MessageProducerImpl implements QueueSender
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/QueueSenderImpl.java#1 $";

  public QueueSenderImpl (LocalDMSManager pManager, ConnectionImpl pConnection, SessionImpl pSession,
                          Queue pQueue)
  {
    super (pManager, pConnection, pSession);
    // pQueue may be null when createSender was given no queue; every send must then name a queue,
    // or the destination check throws.
    mDestination = pQueue;
  }

  public Queue getQueue () {
    return (Queue) mDestination;
  }

  public void send (Queue pQueue, Message pMessage) throws JMSException {
    super.send (pQueue, pMessage);
  }

  public void send (Queue pQueue, Message pMessage, int pDeliveryMode, int pPriority, long pTimeToLive)
    throws JMSException
  {
    super.send (pQueue, pMessage, pDeliveryMode, pPriority, pTimeToLive);
  }
}
