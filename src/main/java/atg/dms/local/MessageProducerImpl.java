/*
 * Fills in delivery mode, priority and expiration on the sender's message from either the call
 * arguments or the producer's defaults. It then checks that the destination belongs to the
 * session's manager and hands the message to DestinationImpl.deliverMessage. That call delivers a
 * copy, so the caller's message keeps only the headers set here. The single-argument send
 * overloads use mDestination, which is null for a producer created without a destination.
 */
package atg.dms.local;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;

/**
 * The base of the local topic publishers and queue senders: the
 * default headers for the messages a producer sends.
 */
class MessageProducerImpl implements MessageProducer
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/MessageProducerImpl.java#1 $";

  LocalDMSManager mManager;
  ConnectionImpl mConnection;
  SessionImpl mSession;
  Destination mDestination;
  /**
   * Overrides the JMS default delivery mode for this provider's producers.
   */
  int mDeliveryMode = DeliveryMode.PERSISTENT;
  int mPriority = Message.DEFAULT_PRIORITY;
  /**
   * Zero means the message never expires; see the expiration computation in send.
   */
  long mTimeToLive = Message.DEFAULT_TIME_TO_LIVE;
  boolean mDisableMessageID;
  boolean mDisableMessageTimestamp;

  public MessageProducerImpl (LocalDMSManager pManager, ConnectionImpl pConnection, SessionImpl pSession)
  {
    mManager = pManager;
    mConnection = pConnection;
    mSession = pSession;
  }

  public void setDisableMessageID (boolean pValue) { mDisableMessageID = pValue; }
  public boolean getDisableMessageID () { return mDisableMessageID; }
  public void setDisableMessageTimestamp (boolean pValue) { mDisableMessageTimestamp = pValue; }
  public boolean getDisableMessageTimestamp () { return mDisableMessageTimestamp; }
  public void setDeliveryMode (int pDeliveryMode) { mDeliveryMode = pDeliveryMode; }
  public int getDeliveryMode () { return mDeliveryMode; }
  public void setPriority (int pPriority) { mPriority = pPriority; }
  public int getPriority () { return mPriority; }
  public void setTimeToLive (long pTimeToLive) { mTimeToLive = pTimeToLive; }
  public long getTimeToLive () { return mTimeToLive; }

  public Destination getDestination () throws JMSException {
    return mDestination;
  }

  //-------------------------------------
  public void send (Message pMessage) throws JMSException {
    send (mDestination, pMessage);
  }

  public void send (Message pMessage, int pDeliveryMode, int pPriority, long pTimeToLive)
    throws JMSException
  {
    send (mDestination, pMessage, pDeliveryMode, pPriority, pTimeToLive);
  }

  public void send (Destination pDestination, Message pMessage) throws JMSException {
    send (pDestination, pMessage, mDeliveryMode, mPriority, mTimeToLive);
  }

  public void send (Destination pDestination, Message pMessage, int pDeliveryMode, int pPriority,
                    long pTimeToLive)
    throws JMSException
  {
    // These headers are written on the caller's message before the destination check, so they stay
    // set even when the check throws.
    pMessage.setJMSDeliveryMode (pDeliveryMode);
    pMessage.setJMSPriority (pPriority);
    // Expiration is absolute. For example, a 60000 ms time to live sent at time 1000 gives 61000,
    // while 0 stays 0.
    pMessage.setJMSExpiration (pTimeToLive == 0 ? 0 : System.currentTimeMillis() + pTimeToLive);
    // Throws InvalidDestinationException for null, for a foreign provider's destination, or for
    // another manager's destination, so the cast below only sees this manager's destinations.
    mSession.checkDestination (pDestination);
    ((DestinationImpl) pDestination).deliverMessage (pMessage, mConnection);
  }

  //-------------------------------------
  public void close () throws JMSException {
    // A second close finds mDestination null and does nothing. A later send without a destination
    // argument then fails the destination check.
    if (mDestination != null) {
      ((DestinationImpl) mDestination).removeProducer (this);
      mDestination = null;
    }
  }
}
