package atg.dms.local;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;

/**
 * This class implements Topic
 */
class TopicImpl extends DestinationImpl implements Topic {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/TopicImpl.java#2 $$Change: 651448 $";  //$NON-NLS-1$


  //-------------------------------------
  // member variables
  //-------------------------------------

  transient String mTopicName;

  //-------------------------------------
  // property: TopicName
  //-------------------------------------

  /**
   * Returns the name of this topic
   * <P>
   * @return the topic name
   */

  public String getTopicName() {
    return mTopicName;
  }

  //-------------------------------------
  // Constructor(s):
  //-------------------------------------

  //-------------------------------------
  /**
   * Constructor
   *
   * @param pManager The manager through which this class was instantiated
   * @param pJNDIName The name by which this topic can be looked up in the JNDI
   * context
   * @param pTopicName The topic name
   */

  public TopicImpl(LocalDMSManager pManager, String pJNDIName, String pTopicName) {
    // The JNDI name is the lookup key held by the superclass. The topic name is what getTopicName
    // and toString report.
    super(pManager, pJNDIName);
    mTopicName = pTopicName;
  }

  //-------------------------------------
  // public methods
  //-------------------------------------

  //-------------------------------------
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("Topic(");
    buf.append("topicName: " + getTopicName());
    buf.append(")");
    return buf.toString();
  }

  //-------------------------------------
  // protected methods
  //-------------------------------------


  //-------------------------------------
  // Hands the message to every consumer of this topic, skipping subscribers
  // that ignore messages published on their own connection.
  
  protected void deliverToRecipients(Message pMessage, ConnectionImpl pSourceConnection)
       throws JMSException {

    int i;
    int len;
    // A null consumer array is treated as having no consumers.
    MessageConsumerImpl[] consumers = getMessageConsumers();
    MessageConsumerImpl mci;

    // The length is read once, before the loop runs.
    for (i = 0, len = ((consumers != null) ? consumers.length : 0); i < len; i++) {
      mci = consumers[i];

      // If the consumer has set NoLocal to true and the origin connection is the same as mci's connection, then we must not deliver the message.
      if (mci instanceof TopicSubscriberImpl && ((TopicSubscriberImpl) mci).getNoLocal() && (mci.getConnection() == pSourceConnection))
        continue;
      
      // Consumers are visited in array order. A JMSException from one consumer stops delivery to
      // the rest.
      mci.deliverMessage(pMessage);
    }
  }

}	// end TopicImpl
