package atg.dms.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;

//--------------------------------------------------------------------------------
/**
 * Keeps the queues of an {@link SqlJmsManager}: which receivers are
 * active on which queue, and which of the messages waiting for a queue in
 * the database have been handed to the queue in memory.
 */
class SqlQueueManager
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlQueueManager.java#1 $";

  static final String INSERT_ENTRY =
    "INSERT INTO dms_queue_entry (queue_id, msg_id, delivery_date) VALUES (?, ?, ?)";
  static final String DELETE_ENTRY =
    "DELETE FROM dms_queue_entry WHERE queue_id = ? AND msg_id = ?";
  static final String SELECT_ENTRIES =
    "SELECT msg_id FROM dms_queue_entry WHERE queue_id = ? AND delivery_date <= ? ORDER BY msg_id";

  SqlJmsManager mManager;
  /** receiver id -> queue id */
  Map mReceivers = new HashMap();
  /** queue id -> ids of the messages already in the queue in memory */
  Map mDelivered = new HashMap();
  List mActiveQueues = new ArrayList();
  volatile boolean mDirty = true;

  //-------------------------------------
  SqlQueueManager(SqlJmsManager pManager) {
    mManager = pManager;
  }

  //-------------------------------------
  /** The queue of the given name, or null */
  SqlQueue getQueue(String pName) throws JMSException {
    SqlDestination d = mManager.getDestination(pName);
    return (d instanceof SqlQueue) ? (SqlQueue) d : null;
  }

  /** The queue of the given id, or null */
  SqlQueue getQueue(Long pID) throws JMSException {
    SqlDestination d = mManager.getDestination(pID);
    return (d instanceof SqlQueue) ? (SqlQueue) d : null;
  }

  /** Creates a temporary queue in the database and returns its id */
  long createTemporaryQueueID() throws JMSException {
    SqlDestination d =
      mManager.createDestination("TemporaryQueue_" + mManager.generateID(), SqlJmsManager.TEMPORARY_QUEUE);
    return d.destinationID().longValue();
  }

  //-------------------------------------
  synchronized void activateReceiver(long pReceiverID, Long pQueueID) throws JMSException {
    mReceivers.put(Long.valueOf(pReceiverID), pQueueID);
    mDirty = true;
    mManager.requestPoll();
  }

  synchronized void deactivateReceiver(long pReceiverID) {
    mReceivers.remove(Long.valueOf(pReceiverID));
    mDirty = true;
  }

  /** The set of queues with receivers has to be worked out again */
  void dirtyActiveQueues() {
    mDirty = true;
  }

  //-------------------------------------
  /**
   * Hands the messages waiting in the database for each queue with
   * receivers, and due for delivery, to the queue, and wakes its receivers.
   */
  synchronized void poll() throws JMSException
  {
    if (mDirty) {
      mDirty = false;
      mActiveQueues.clear();
      for (Iterator i = new HashSet(mReceivers.values()).iterator(); i.hasNext(); ) {
        SqlQueue q = getQueue((Long) i.next());
        if (q != null) mActiveQueues.add(q);
      }
    }
    for (int i = 0; i < mActiveQueues.size(); i++) {
      SqlQueue q = (SqlQueue) mActiveQueues.get(i);
      List ids = mManager.queryLongs(SELECT_ENTRIES,
                                     new Object[] { q.queueID(), Long.valueOf(System.currentTimeMillis()) });
      Set delivered = (Set) mDelivered.get(q.queueID());
      if (delivered == null) mDelivered.put(q.queueID(), delivered = new HashSet());
      delivered.retainAll(ids);
      Connection c = mManager.getConnection();
      try {
        for (int j = 0; j < ids.size(); j++) {
          Long id = (Long) ids.get(j);
          if (delivered.contains(id)) continue;
          SqlMessage m = mManager.loadMessage(c, id.longValue());
          // an entry whose message is not stored yet is read again at the next poll
          if (m != null) { q.addMessage(m); delivered.add(id); }
        }
      }
      catch (SQLException exc) { throw mManager.databaseError(exc); }
      finally { mManager.close(c); }
      if (q.snapshot().hasMoreElements()) q.wakeLocalConsumers();
    }
  }
}
