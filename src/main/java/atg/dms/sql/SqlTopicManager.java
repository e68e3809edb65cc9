package atg.dms.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;

//--------------------------------------------------------------------------------
/**
 * Keeps the topics of an {@link SqlJmsManager}: their subscribers in the
 * database, the subscribers active here, and which of the messages
 * waiting for a subscriber have been handed to it.
 */
class SqlTopicManager
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlTopicManager.java#1 $";

  static final String INSERT_SUBSCRIBER =
    "INSERT INTO dms_topic_sub (subscriber_id, topic_id, subscriber_name, durable) VALUES (?, ?, ?, ?)";
  static final String SELECT_DURABLE =
    "SELECT subscriber_id FROM dms_topic_sub WHERE topic_id = ? AND subscriber_name = ? AND durable = 1";
  static final String SELECT_DURABLE_BY_NAME =
    "SELECT subscriber_id FROM dms_topic_sub WHERE subscriber_name = ? AND durable = 1";
  static final String SELECT_NON_DURABLE =
    "SELECT subscriber_id FROM dms_topic_sub WHERE durable = 0";
  static final String SELECT_SUBSCRIBERS =
    "SELECT subscriber_id FROM dms_topic_sub WHERE topic_id = ?";
  static final String DELETE_SUBSCRIBER =
    "DELETE FROM dms_topic_sub WHERE subscriber_id = ?";
  static final String INSERT_ENTRY =
    "INSERT INTO dms_topic_entry (subscriber_id, msg_id, delivery_date) VALUES (?, ?, ?)";
  static final String DELETE_ENTRY =
    "DELETE FROM dms_topic_entry WHERE subscriber_id = ? AND msg_id = ?";
  static final String DELETE_ENTRIES =
    "DELETE FROM dms_topic_entry WHERE subscriber_id = ?";
  static final String SELECT_ALL_ENTRIES =
    "SELECT msg_id FROM dms_topic_entry WHERE subscriber_id = ?";
  static final String SELECT_ENTRIES =
    "SELECT msg_id FROM dms_topic_entry WHERE subscriber_id = ? AND delivery_date <= ? ORDER BY msg_id";

  SqlJmsManager mManager;
  /** subscriber id -> active subscriber */
  Map mSubscribers = new HashMap();
  /** subscriber id -> ids of the messages handed to it */
  Map mDelivered = new HashMap();
  List mConnections = new ArrayList();

  //-------------------------------------
  SqlTopicManager(SqlJmsManager pManager) {
    mManager = pManager;
  }

  //-------------------------------------
  synchronized void addConnection(SqlXATopicConnection pConnection) {
    mConnections.add(pConnection);
  }

  synchronized void removeConnection(SqlXATopicConnection pConnection) {
    mConnections.remove(pConnection);
  }

  /** The topic of the given name, or null */
  SqlTopic getTopic(String pName) throws JMSException {
    SqlDestination d = mManager.getDestination(pName);
    return (d instanceof SqlTopic) ? (SqlTopic) d : null;
  }

  //-------------------------------------
  // subscribers
  //-------------------------------------

  /** The id of the durable subscription of the given name, or -1 */
  long findDurableSubscriber(Long pTopicID, String pName) throws JMSException {
    List ids = mManager.queryLongs(SELECT_DURABLE, new Object[] { pTopicID, pName });
    return ids.isEmpty() ? -1 : ((Long) ids.get(0)).longValue();
  }

  /** Records a new subscription in the database */
  void createSubscriber(Long pTopicID, long pSubscriberID, String pName, boolean pDurable)
    throws JMSException
  {
    mManager.update(INSERT_SUBSCRIBER, new Object[] {
      Long.valueOf(pSubscriberID), pTopicID, pName, Integer.valueOf(pDurable ? 1 : 0) });
  }

  /** The ids of every subscription to a topic */
  List subscriberIDs(Long pTopicID) throws JMSException {
    return mManager.queryLongs(SELECT_SUBSCRIBERS, new Object[] { pTopicID });
  }

  synchronized void activateSubscriber(SqlTopicSubscriber pSubscriber) {
    mSubscribers.put(Long.valueOf(pSubscriber.consumerID()), pSubscriber);
    mManager.requestPoll();
  }

  synchronized void deactivateSubscriber(long pSubscriberID) {
    mSubscribers.remove(Long.valueOf(pSubscriberID));
    mDelivered.remove(Long.valueOf(pSubscriberID));
  }

  /**
   * Removes a subscription, and the messages waiting for it, from the database.
   */
  void deleteSubscriber(Long pTopicID, long pSubscriberID) throws JMSException
  {
    deactivateSubscriber(pSubscriberID);
    Long id = Long.valueOf(pSubscriberID);
    List msgIDs = mManager.queryLongs(SELECT_ALL_ENTRIES, new Object[] { id });
    Connection c = mManager.getConnection();
    try {
      SqlJmsManager.update(c, DELETE_ENTRIES, new Object[] { id });
      for (int i = 0; i < msgIDs.size(); i++)
        mManager.deleteUnusedMessage(c, ((Long) msgIDs.get(i)).longValue());
      SqlJmsManager.update(c, DELETE_SUBSCRIBER, new Object[] { id });
    }
    catch (SQLException exc) { throw mManager.databaseError(exc); }
    finally { mManager.close(c); }
  }

  /** Ends the durable subscription of the given name */
  void unsubscribe(String pName) throws JMSException {
    List ids = mManager.queryLongs(SELECT_DURABLE_BY_NAME, new Object[] { pName });
    for (int i = 0; i < ids.size(); i++)
      deleteSubscriber(null, ((Long) ids.get(i)).longValue());
  }

  /** Removes the subscriptions left over from an earlier run that did not end them */
  void removeNonDurableSubscribers() throws JMSException {
    List ids = mManager.queryLongs(SELECT_NON_DURABLE, new Object[0]);
    for (int i = 0; i < ids.size(); i++)
      deleteSubscriber(null, ((Long) ids.get(i)).longValue());
  }

  //-------------------------------------
  /**
   * Hands the messages waiting in the database for each active subscriber,
   * and due for delivery, to it. A message its selector does not take is
   * taken off its list at once.
   */
  synchronized void poll() throws JMSException
  {
    Object[] subscribers = mSubscribers.values().toArray();
    for (int i = 0; i < subscribers.length; i++) {
      SqlTopicSubscriber s = (SqlTopicSubscriber) subscribers[i];
      Long sid = Long.valueOf(s.consumerID());
      List ids = mManager.queryLongs(SELECT_ENTRIES,
                                     new Object[] { sid, Long.valueOf(System.currentTimeMillis()) });
      Set delivered = (Set) mDelivered.get(sid);
      if (delivered == null) mDelivered.put(sid, delivered = new HashSet());
      delivered.retainAll(ids);
      Connection c = mManager.getConnection();
      try {
        for (int j = 0; j < ids.size(); j++) {
          Long id = (Long) ids.get(j);
          if (delivered.contains(id)) continue;
          SqlMessage m = mManager.loadMessage(c, id.longValue());
          if (m == null) continue;  // not stored yet: read again at the next poll
          delivered.add(id);
          if (s.mMessageSelector != null && !m.evaluateSelector(s.mMessageSelector))
            Postman.flagReceived(s, m);
          else
            s.addMessage(m);
        }
      }
      catch (SQLException exc) { throw mManager.databaseError(exc); }
      finally { mManager.close(c); }
      if (s.hasMessages()) s.wakeup();
    }
  }
}
