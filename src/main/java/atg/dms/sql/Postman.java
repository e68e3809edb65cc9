package atg.dms.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.jms.JMSException;

//--------------------------------------------------------------------------------
/**
 * Carries messages into and out of the database: a sent message is stored
 * with an entry for its queue, or for each subscriber of its topic; a
 * received message loses the entry of its receiver, and is deleted once
 * no entry is left.
 */
class Postman
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/Postman.java#1 $";

  //-------------------------------------
  /**
   * Stores a message sent by the given producer for its destination. A
   * message with an ATG_JMS_DELIVERY_DATE is delivered from that time on.
   */
  static void send(SqlMessageProducer pSender, SqlMessage pMessage)
    throws JMSException
  {
    SqlJmsManager manager = pSender.mSession.mConnection.mManager;
    SqlDestination d = manager.getDestination(pMessage.getDBDestination());
    if (d == null) {
      String msg = ResourceConstants.fillInArgs(ResourceConstants.NO_SUCH_DESTINATION_ID,
                                                new Object[] { pMessage.getDBDestination() });
      throw new JMSException(msg);
    }
    Long msgID = Long.valueOf(pMessage.getDBMessageID());
    Long deliveryDate = Long.valueOf(pMessage.getDeliveryDate());
    List subscribers = (d instanceof SqlQueue) ? null :
      manager.mTopicManager.subscriberIDs(d.destinationID());

    // a topic nobody subscribes to keeps nothing
    if (subscribers == null || !subscribers.isEmpty()) {
      Connection c = manager.getConnection();
      try {
        // the entries first, then the message: a receive deletes its entry before the message, so
        // a send and a receive that overlap lock the tables in the same order
        if (subscribers == null) {
          SqlJmsManager.update(c, SqlQueueManager.INSERT_ENTRY,
                               new Object[] { d.destinationID(), msgID, deliveryDate });
        }
        else {
          for (int i = 0; i < subscribers.size(); i++)
            SqlJmsManager.update(c, SqlTopicManager.INSERT_ENTRY,
                                 new Object[] { subscribers.get(i), msgID, deliveryDate });
        }
        manager.storeMessage(c, pMessage);
      }
      catch (SQLException exc) { throw manager.databaseError(exc); }
      finally { manager.close(c); }
    }
    d.incrementSendCount();
    manager.requestPoll();
  }

  //-------------------------------------
  /**
   * Records that the given consumer has received a message.
   */
  static void flagReceived(SqlMessageConsumer pConsumer, SqlMessage pMessage)
    throws JMSException
  {
    SqlJmsManager manager = pConsumer.mManager;
    Long msgID = Long.valueOf(pMessage.getDBMessageID());
    Connection c = manager.getConnection();
    try {
      if (pConsumer.mDestination instanceof SqlQueue)
        SqlJmsManager.update(c, SqlQueueManager.DELETE_ENTRY,
                             new Object[] { pConsumer.mDestination.destinationID(), msgID });
      else
        SqlJmsManager.update(c, SqlTopicManager.DELETE_ENTRY,
                             new Object[] { Long.valueOf(pConsumer.consumerID()), msgID });
      manager.deleteUnusedMessage(c, msgID.longValue());
    }
    catch (SQLException exc) { throw manager.databaseError(exc); }
    finally { manager.close(c); }
    pConsumer.mDestination.incrementRecvCount();
  }
}
