package atg.dms.sql;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueReceiver;

/**
 * Implements the {@link javax.jms.QueueReceiver QueueReceiver}
 * interface for the {@link atg.dms.sql.SqlJmsManager
 * SqlJmsManager}.
 */

public class SqlQueueReceiver
  extends SqlMessageConsumer
  implements QueueReceiver {
    public static String 
      CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlQueueReceiver.java#2 $$Change: 651448 $";
  

    //---------------------------------------------------------------------
    // constructor

    SqlQueueReceiver (
                      SqlSession pSession, 
                      SqlDestination pQueue, 
                      SqlMessageSelector pMessageSelector, 
                      long pReceiverID
                      )
    {
      super(pSession, pQueue, pMessageSelector, pReceiverID);
    }



    //---------------------------------------------------------------------
    // public methods

    //-----------------------------------
    public Queue getQueue()
      throws JMSException
    {
      return queue();
    }
    


    //-----------------------------------
    /**
     * Returns the next message for this receiver if one is immediately
     * available.
     *
     * @return the next message for this receiver, or <code>null</code>
     *  if none is available or the connection is stopped; expired
     *  messages are taken and dropped
     *
     * @exception JMSException Thrown if this receiver is closed or
     * a message cannot be received.
     */

    public Message receiveNoWait()
      throws JMSException
    {
      isOpen();

      // While the connection is stopped, this returns null without touching the queue, so waiting
      // messages stay queued.
      if (session().connection().isStopped()) {
        if (mManager.isLoggingDebug()) {
          mManager.logDebug("receiver called while connection is stopped");
        }
        return null;
      }

      SqlMessage rxMsg = null;
      boolean expired = true;

      while (expired) {
        expired = false;

        if (mMessageSelector == null) {
          rxMsg = queue().getMessage();
        } else {
          rxMsg = queue().getMessage(mMessageSelector);
        }

        // The message is flagged as received before the expiry check. An expired message is
        // therefore used up and dropped, not put back on the queue.
        if (rxMsg != null) {
          // flag the message as received
          flagReceived(rxMsg);

          // Don't give expired messages to client.
          if ( (rxMsg.getJMSExpiration() > 0) && 
               (rxMsg.getJMSExpiration() < System.currentTimeMillis())) {
            if (mManager.isLoggingDebug()) {
              mManager.logDebug
                (("receiver dropping expired message " + 
                  rxMsg.getDBMessageID()));
            }
            rxMsg = null;
            expired = true;
          } else {
            if (mManager.isLoggingDebug()) {
              mManager.logDebug
                (("receiver received message " +
                  rxMsg.getDBMessageID()));
            }
          }
        }
      }
      
      // This runs on every call once the connection is running, whether or not a message was
      // taken. It records a timestamp only if the queue is now empty.
      queue().checkMsgLevel();

      return rxMsg;
    }



    //-----------------------------------
    public void close() 
      throws JMSException 
    {
      // The lock and the mClosed check make close safe to call twice. The queue manager
      // deactivates this receiver before super.close() runs.
      synchronized (mCloseLock) {
        if (mClosed) {
          return;
        }

        mManager.mQueueManager.deactivateReceiver(consumerID());
        super.close();
      }
    }
    
    
    
    //---------------------------------------------------------------------
    // package methods


    //-----------------------------------
    void putBack(SqlMessage pMessage)
    {
      queue().putBack(pMessage);
    }

    //-----------------------------------
    SqlQueueSession session()
    {
      return (SqlQueueSession)mSession;
    }


    //-----------------------------------
    SqlQueue queue()
    {
      return (SqlQueue) mDestination;
    }

}
