/*
 * Holds the destinations one input port of a sink receives from, as registered by addDestination,
 * and connects them in two passes. initializeConnections first opens each destination's provider
 * connection for its type. initializeInputs then creates a consumer on each destination and
 * attaches one listener that forwards every message to the element manager under this port's name.
 * disconnect closes those consumers again.
 */
package atg.dms.patchbay;

import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.jms.TopicSession;

import atg.nucleus.ServiceException;

/**
 * An input port of a message sink: the destinations it receives from,
 * each through a consumer of its own that hands the messages to the
 * sink through the ElementManager.
 */
class InputPort
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/InputPort.java#1 $";

  /** One destination the port receives from */
  static class InputDestination {
    Provider mProvider;
    String mDestinationName;
    /**
     * Both initialize methods handle any value other than 2 as a queue.
     */
    int mDestinationType;   // 1 = queue, 2 = topic
    String mMessageSelector;
    /**
     * When non-null, makes a topic destination a durable subscription under this name; it is
     * ignored for queues.
     */
    String mDurableSubscriberName;
    boolean mNoLocal;
    /**
     * Null until initializeInputs creates it, and null again after disconnect.
     */
    MessageConsumer mConsumer;
  }

  PatchBayManager mManager;
  ElementManager mElementManager;
  String mPortName;
  Vector mDestinations = new Vector();

  InputPort(PatchBayManager pManager) {
    mManager = pManager;
  }

  public void setElementManager(ElementManager pElementManager) {
    mElementManager = pElementManager;
  }

  public void setPortName(String pPortName) {
    mPortName = pPortName;
  }

  public String getPortName() {
    return mPortName;
  }

  void addDestination(Provider pProvider, String pDestinationName, int pDestinationType,
                      String pMessageSelector, String pDurableSubscriberName, boolean pNoLocal)
  {
    InputDestination d = new InputDestination();
    d.mProvider = pProvider;
    d.mDestinationName = pDestinationName;
    d.mDestinationType = pDestinationType;
    d.mMessageSelector = pMessageSelector;
    d.mDurableSubscriberName = pDurableSubscriberName;
    d.mNoLocal = pNoLocal;
    mDestinations.addElement(d);
  }

  //-------------------------------------
  public void initializeConnections() throws ServiceException
  {
    for (int i = 0; i < mDestinations.size(); i++) {
      InputDestination d = (InputDestination) mDestinations.elementAt(i);
      if (d.mDestinationType == 2) d.mProvider.initializeTopicConnection();
      else d.mProvider.initializeQueueConnection();
    }
  }

  /**
   * Creates the consumers; each message they receive goes to the sink.
   */
  public void initializeInputs() throws ServiceException
  {
    // One listener serves every destination of the port, so the sink cannot tell from the port
    // name which destination a message came from.
    MessageListener listener = new MessageListener() {
      public void onMessage(Message pMessage) {
        mElementManager.deliverMessage(mPortName, pMessage);
      }
    };
    for (int i = 0; i < mDestinations.size(); i++) {
      InputDestination d = (InputDestination) mDestinations.elementAt(i);
      try {
        // Topics get a durable or plain subscriber, both with the selector and the noLocal flag,
        // while queues get a receiver with the selector only. Each destination gets a session of
        // its own.
        if (d.mDestinationType == 2) {
          TopicSession s = d.mProvider.createTopicSession(false);
          Topic topic = (Topic) d.mProvider.getDestination(d.mDestinationName);
          d.mConsumer = (d.mDurableSubscriberName != null) ?
            s.createDurableSubscriber(topic, d.mDurableSubscriberName, d.mMessageSelector, d.mNoLocal) :
            s.createSubscriber(topic, d.mMessageSelector, d.mNoLocal);
        }
        else {
          QueueSession s = d.mProvider.createQueueSession(false);
          d.mConsumer = s.createReceiver((Queue) d.mProvider.getDestination(d.mDestinationName),
                                         d.mMessageSelector);
        }
        d.mConsumer.setMessageListener(listener);
      }
      catch (JMSException exc) {
        // The first failure stops the loop, and only the exception's text survives in the
        // ServiceException. Consumers already created stay attached.
        throw new ServiceException(exc.toString());
      }
    }
  }

  /** Closes the consumers */
  public void disconnect() throws JMSException
  {
    for (int i = 0; i < mDestinations.size(); i++) {
      InputDestination d = (InputDestination) mDestinations.elementAt(i);
      // Clearing the field makes a second disconnect skip consumers that are already closed.
      if (d.mConsumer != null) d.mConsumer.close();
      d.mConsumer = null;
    }
  }

  public String toString() {
    return "InputPort(portName=" + mPortName + ")";
  }
}
