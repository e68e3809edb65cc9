package atg.dms.sql;

import java.util.LinkedList;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

/**
 * Implements the {@link javax.jms.TopicSubscriber TopicSubscriber}
 * interface for the {@link atg.dms.sql.SqlJmsManager SqlJmsManager}. A
 * subscriber of this class is durable: closing it keeps its subscription,
 * and the messages for it wait in the database.
 */
public class SqlTopicSubscriber
  extends SqlMessageConsumer
  implements TopicSubscriber {
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlTopicSubscriber.java#1 $";

  boolean mNoLocal;
  String mSubscriberName;
  /** Messages handed to this subscriber, oldest first */
  LinkedList mMessages = new LinkedList();

  //---------------------------------------------------------------------
  SqlTopicSubscriber(SqlSession pSession,
                     SqlDestination pDestination,
                     SqlMessageSelector pMessageSelector,
                     boolean pNoLocal,
                     String pSubscriberName,
                     long pSubscriberID)
  {
    super(pSession, pDestination, pMessageSelector, pSubscriberID);
    mNoLocal = pNoLocal;
    mSubscriberName = pSubscriberName;
  }

  //---------------------------------------------------------------------
  public Topic getTopic() throws JMSException {
    return (Topic) mDestination;
  }

  public boolean getNoLocal() throws JMSException {
    return mNoLocal;
  }

  //-----------------------------------
  /**
   * Returns the next message for this subscriber if one is at hand; an
   * expired message is taken and dropped.
   */
  public Message receiveNoWait()
    throws JMSException
  {
    isOpen();
    if (session().connection().isStopped()) return null;
    SqlMessage m = null;
    boolean expired = true;
    while (expired) {
      synchronized (mMessages) {
        m = mMessages.isEmpty() ? null : (SqlMessage) mMessages.removeFirst();
      }
      expired = false;
      if (m != null) {
        flagReceived(m);
        if (m.getJMSExpiration() > 0 && m.getJMSExpiration() < System.currentTimeMillis()) {
          m = null;
          expired = true;
        }
      }
    }
    return m;
  }

  //-----------------------------------
  public void close()
    throws JMSException
  {
    synchronized (mCloseLock) {
      if (mClosed) return;
      mManager.mTopicManager.deactivateSubscriber(consumerID());
      super.close();
    }
  }

  //---------------------------------------------------------------------
  SqlSession session() {
    return mSession;
  }

  void putBack(SqlMessage pMessage) {
    synchronized (mMessages) {
      mMessages.addFirst(pMessage);
    }
  }

  void addMessage(SqlMessage pMessage) {
    synchronized (mMessages) {
      mMessages.add(pMessage);
    }
  }

  boolean hasMessages() {
    synchronized (mMessages) {
      return !mMessages.isEmpty();
    }
  }
}
