package atg.dms.local;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

/**
 *  This class implements TopicSubscriber
 */
class TopicSubscriberImpl extends MessageConsumerImpl implements TopicSubscriber {

  /**
   *  Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/TopicSubscriberImpl.java#2 $$Change: 651448 $";  //$NON-NLS-1$


  //-------------------------------------
  // member variables
  //-------------------------------------

  TopicImpl mTopic;
  /**
   * Read by TopicImpl.deliverToRecipients. When true, messages published through this subscriber's
   * own connection are skipped.
   */
  boolean mNoLocal;

  //-------------------------------------
  // Constructor(s):
  //-------------------------------------

  /**
   *  Constructor.
   */

  public TopicSubscriberImpl(LocalDMSManager pManager, ConnectionImpl pConnection, 
			     SessionImpl pSession,
			     String pMessageSelector, TopicImpl pTopic, 
			     boolean pNoLocal) throws JMSException {
    // The superclass stores the message selector.
    super(pManager, pConnection, pSession, pMessageSelector);
    mTopic = pTopic;
    mNoLocal = pNoLocal;
  }

  //-------------------------------------
  // public methods
  //-------------------------------------


  //-------------------------------------
  public void close() throws JMSException {
    // Remove this subscriber from the topic.

    if (mTopic != null) {
      // The subscriber is removed from the topic before the superclass closes. Clearing mTopic
      // makes a repeated close skip the removal.
      mTopic.removeConsumer(this);
      mTopic = null;
    }

    super.close();
  }

  //-------------------------------------
  /**
   *  Get the topic associated with this subscriber
   * 
   *  @return This subscriber's topic
   * 
   */

  public Topic getTopic() {
    // Returns null once the subscriber has been closed.
    return mTopic;
  }

  //-------------------------------------
  /**
   *  Get the NoLocal attribute for this subscriber.
   * 
   *  @return true if locally published messages are being ignored.
   * 
   */

  public boolean getNoLocal() {
    return mNoLocal;
  }

  //-------------------------------------
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("TopicSubscriber(");
    buf.append(")");
    return buf.toString();
  }

}	// end TopicSubscriberImpl
