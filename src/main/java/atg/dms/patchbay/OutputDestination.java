/*
 * Sends messages to one JMS queue or topic on behalf of an OutputPort. The owning port attaches
 * itself through setOutputPort. initializeConnection asks the Provider to open the matching queue
 * or topic connection. sendMessage then borrows a pooled session from the Provider, sends or
 * publishes through its producer, and delists the session's XA resource afterwards. Priority and
 * delivery mode are applied per send only when configured. Otherwise the producer's own defaults
 * are used.
 */
package atg.dms.patchbay;

import atg.nucleus.ServiceException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

class OutputDestination {
  //---------------------------------------------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/OutputDestination.java#2 $$Change: 651448 $";


  ///////////////////////////////////////////////////////////////////////////
  //
  // Instance Variables
  //
  PatchBayManager mManager;
  OutputPort mOutputPort;
  Provider mProvider;
  String mDestinationName;
  Destination mDestination;
  /**
   * The codes are 1 for queue and 2 for topic. With any other value, initializeConnection and
   * sendMessage do nothing and raise no error, the session getters return null, and
   * getDestinationTypeString returns a question mark.
   */
  int mDestinationType;   // 1 = queue, 2 = topic

  /**
   * These flags separate a value that was never configured from a configured 0, because the int
   * fields alone cannot show that difference.
   */
  boolean mPrioritySet;   // was a priority set?
  int mPriority;

  boolean mDeliveryModeSet;   // was a delivery mode set?
  int mDeliveryMode;


  ///////////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //

  /**
   *
   * Constructor
   *
   **/
  public OutputDestination(PatchBayManager pManager,
                           Provider pProvider,
                           String pDestinationName,
                           Destination pDestination,
                           int pDestinationType,
                           boolean pPrioritySet,
                           int pPriority,
                           boolean pDeliveryModeSet,
                           int pDeliveryMode) {
    mManager = pManager;
    mProvider = pProvider;
    mDestinationName = pDestinationName;
    mDestination = pDestination;
    mDestinationType = pDestinationType;

    mPrioritySet = pPrioritySet;
    mPriority = pPriority;

    mDeliveryModeSet = pDeliveryModeSet;
    mDeliveryMode = pDeliveryMode;
  }

  ///////////////////////////////////////////////////////////////////////////
  //
  // Initialization
  //

  public void initializeConnection()
      throws ServiceException {
    // Only the connection kind matching this destination is initialized on the shared Provider.
    if (mDestinationType == 2) {
      mProvider.initializeTopicConnection();
    } else if (mDestinationType == 1) {
      mProvider.initializeQueueConnection();
    }
  }


  ///////////////////////////////////////////////////////////////////////////
  //
  // Set/get outputPort
  //

  public void setOutputPort(OutputPort pOutputPort) {
    mOutputPort = pOutputPort;
  }


  ///////////////////////////////////////////////////////////////////////////
  //
  // Send Message
  //

  public void sendMessage(Message pMessage)
      throws JMSException {
    // Debug logging needs an attached port whose manager has debug enabled. A failure to read the
    // JMS type is swallowed and a placeholder is logged, so logging never stops the send.
    if ((mOutputPort != null) && mOutputPort.getManager().isLoggingDebug()) {
      String jmsType = "can't get type";
      try {
        jmsType = pMessage.getJMSType();
      } catch (JMSException exc) {
      }

      mOutputPort.getManager().logDebug("Sending message type \"" +
                                        jmsType + "\" to destination \"" +
                                        mDestinationName + "\" on port \"" +
                                        mOutputPort.getPortName() +
                                        "\" for component \"" +
                                        mOutputPort.getElementManager().getMessageSourceNucleusName() + "\"");
    }

    // ps stays null if getting the session throws or if the type is neither 1 nor 2. In that case
    // the finally block has nothing to delist.
    PooledSession ps = null;
    try {
      switch (mDestinationType) {
      case 1:
        ps = mProvider.getQueueSession();

        Queue queue = (Queue) mDestination;
        QueueSender qs = ps.getQueueSender();
        // When neither option is configured, the short send form is used, so the sender keeps its
        // own delivery mode, priority and time to live.
        if (!mDeliveryModeSet && !mPrioritySet) {
          qs.send(queue, pMessage);
        } else {
          // An unset option gets a fixed default here: PERSISTENT for the delivery mode and 0 for
          // the priority. For example, if only priority 7 is set, the call becomes send(queue,
          // message, PERSISTENT, 7, DEFAULT_TIME_TO_LIVE).
          int deliveryMode = (mDeliveryModeSet) ? (mDeliveryMode) : (javax.jms.DeliveryMode.PERSISTENT);
          int priority = (mPrioritySet) ? (mPriority) : (0);
          qs.send(queue, pMessage, deliveryMode, priority, javax.jms.Message.DEFAULT_TIME_TO_LIVE);
        }
        break;

      case 2:
        ps = mProvider.getTopicSession();

        Topic topic = (Topic) mDestination;
        TopicPublisher tp = ps.getTopicPublisher();
        if (!mDeliveryModeSet && !mPrioritySet) {
          tp.publish(topic, pMessage);
        } else {
          int deliveryMode = (mDeliveryModeSet) ? (mDeliveryMode) : (javax.jms.DeliveryMode.PERSISTENT);
          int priority = (mPrioritySet) ? (mPriority) : (0);
          tp.publish(topic, pMessage, deliveryMode, priority, javax.jms.Message.DEFAULT_TIME_TO_LIVE);
        }
      }
    } finally {
      // Runs whether or not the send threw, so the pooled session is delisted after every
      // attempted send.
      if (ps != null) {
        ps.delistXAResource();
      }
    }
  }

  ///////////////////////////////////////////////////////////////////////////

  /**
   * <p/>
   * This method shouldn't be used, as one of the reasons to pool Sessions
   * is to allow for delisting (XA) when utilization is necessary
   *
   * @exception javax.jms.JMSException
   * @see: getPooledSession
   **/
  public Session getSession()
      throws JMSException {
    switch (mDestinationType) {
    case 1:
      // Returns the underlying session of a pooled session but never delists it, unlike
      // sendMessage.
      return (QueueSession) mProvider.getQueueSession().getSession();

    case 2:
      return (TopicSession) mProvider.getTopicSession().getSession();

    default:
      return null;
    }
  }

  /**
   * <p/>
   * Use this method to get the PooledSession which will give access to MessageProducer(s)
   *
   * @exception javax.jms.JMSException
   **/
  public PooledSession getPooledSession()
      throws JMSException {
    switch (mDestinationType) {
    case 1:
      return mProvider.getQueueSession();

    case 2:
      return mProvider.getTopicSession();

    default:
      return null;
    }
  }

  //---------------------------------------------------------------------------
  //
  //
  public String getDestinationName() {
    return mDestinationName;
  }


  public int getDestinationType() {
    return mDestinationType;
  }


  public String getDestinationTypeString() {
    switch (mDestinationType) {
    case 1:
      return "queue";

    case 2:
      return "topic";

    default:
      return "?";
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  //
  // Other Stuff
  //

  /**
   * <p/>
   * Override toString
   *
   **/
  public String toString() {
    StringBuffer strbuf = new StringBuffer(super.toString());
    strbuf.append("(");

    strbuf.append("destinationName=").append(mDestinationName);
    // Any type other than 1 is printed as topic here.
    strbuf.append(",destinationType=").append((mDestinationType == 1) ? ("queue") : ("topic"));

    strbuf.append(")");

    return strbuf.toString();
  }
}
