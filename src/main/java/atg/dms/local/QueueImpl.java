package atg.dms.local;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;

/**
 * A queue of the local JMS provider: each message goes to one
 * receiver, the next one in turn whose selector accepts it.
 */
class QueueImpl extends DestinationImpl implements Queue
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/QueueImpl.java#1 $";

  String mQueueName;
  int mNextReceiver;

  public QueueImpl (LocalDMSManager pManager, String pJNDIName, String pQueueName)
  {
    super (pManager, pJNDIName);
    mQueueName = pQueueName;
  }

  public String getQueueName () {
    return mQueueName;
  }

  protected void deliverToRecipients (Message pMessage, ConnectionImpl pSourceConnection)
    throws JMSException
  {
    MessageConsumerImpl[] consumers = getMessageConsumers();
    int start;
    synchronized (this) {
      start = mNextReceiver++ & Integer.MAX_VALUE;
    }
    for (int i = 0; i < consumers.length; i++) {
      if (consumers[(int) (((long) start + i) % consumers.length)].deliverMessage (pMessage)) return;
    }
  }

  public String toString () {
    return "Queue(queueName: " + mQueueName + ")";
  }
}
