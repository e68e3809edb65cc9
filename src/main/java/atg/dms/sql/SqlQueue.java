/*
 * Holds one JMS queue's pending messages in an in-memory FIFO list. Producers append to the tail,
 * and receivers take from the head or take the first message that matches a selector. Every change
 * to the list locks on the list itself, so senders, receivers, putBack and reclaimMessages can run
 * on different threads. Adding or removing a local consumer notifies the manager's queue manager.
 * checkMsgLevel records the last time a receive found the queue empty, and
 * resetProcessingTimestamp hands that time over. Browsing goes through snapshot, which copies the
 * list so later sends and receives do not change an enumeration already handed out.
 */
package atg.dms.sql;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;

/**
 * An implementation of the {@link javax.jms.Queue Queue}
 * interface for the {@link atg.dms.sql.SqlJmsManager SqlJmsManager}.
 * <P>
 * Messages waiting on this queue are held in memory.
 */

public class SqlQueue
  extends SqlDestination
  implements Queue {
    public static String 
      CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlQueue.java#2 $$Change: 651448 $";


        /**
         * Pending messages in arrival order; the list object is also the monitor that guards every
         * change to it.
         */
        transient LinkedList mMessages;


    //---------------------------------------------------------------------
    // member variables

    //-------------------------------------
    /**
     * The timestamp reflects the last time the queue checked for messages and
     * found none.
     */
    transient long mFinishedProcessingBatchTimestamp = 0l;

    //-------------------------------------
    /**
     * The name of this queue.
     */
    transient String mQueueName;

    
    //---------------------------------------------------------------------
    // constructor


    /**
     * @param pManager the {@link atg.dms.sql.SqlJmsManager
     * SqlJmsManager} that is creating this queue.
     * @param pQueueName the name of the new queue
     * @param pQueueID the unique queueID for the new queue
     */

    SqlQueue(SqlJmsManager pManager, String pQueueName, Long pQueueID) {
      super (pManager, pQueueName, pQueueID);
 
      // Every queue starts empty, and every later method locks on this object, so the list must
      // exist before any message or consumer arrives.
      mMessages = new LinkedList();

    }



    //---------------------------------------------------------------------
    // public methods
    
    //-----------------------------------
    public String getQueueName() 
      throws JMSException
    {
      return mDestinationName;
    }



    //---------------------------------------------------------------------
    // package methods

    //-----------------------------------
    static void validateQueue (Queue pQueue) 
      throws JMSException 
    {
      // Rejects any Queue from another implementation, so callers can cast to SqlQueue once this
      // returns; the error message names the foreign queue.
      if (! (pQueue instanceof SqlQueue) ) {
        String msg = ResourceConstants.NON_NATIVE_QUEUE;
        Object[] msgArgs = { pQueue.getQueueName() };
        msg = ResourceConstants.fillInArgs(msg, msgArgs);
        throw new JMSException(msg);
      }
    }



    //-----------------------------------
    String queueName ()
    {
      return mDestinationName;
    }



    //-----------------------------------
    Long queueID ()
    {
      return mDestinationID;
    }
    


    //-----------------------------------
    void addLocalConsumer(SqlMessageConsumer pConsumer) {
      super.addLocalConsumer(pConsumer);
      // Runs after the superclass has updated its consumers, so the queue manager is told of the
      // change; removeLocalConsumer does the same on removal.
      mManager.mQueueManager.dirtyActiveQueues();
    }



    //-----------------------------------
    void removeLocalConsumer(SqlMessageConsumer pConsumer) {
      super.removeLocalConsumer(pConsumer);
      mManager.mQueueManager.dirtyActiveQueues();
    }
    


    //-----------------------------------
    void addMessage(SqlMessage pMessage)
    {
      synchronized (mMessages) {
        // New messages go to the tail, so getMessage() hands them out in arrival order.
        mMessages.add(pMessage);
      }
    }



    //-----------------------------------
    /** Puts a taken message back at the head, where it was taken from */
    void putBack(SqlMessage pMessage)
    {
      synchronized (mMessages) {
        // At the head, this message is the next one returned by getMessage() without a selector,
        // ahead of anything sent since.
        mMessages.addFirst(pMessage);
      }
    }

    //-----------------------------------
    SqlMessage getMessage ()
    {
      SqlMessage message;

      synchronized (mMessages) {
        // An empty queue yields null instead of the NoSuchElementException that removeFirst would
        // throw.
        message = ((mMessages == null) || (mMessages.isEmpty())) ?
          null : (SqlMessage)mMessages.removeFirst();
      }    

      return message;
    }



    //-----------------------------------
    SqlMessage getMessage (SqlMessageSelector pSelector)
      throws JMSException
    {
      synchronized (mMessages) {
        if ((mMessages == null) || (mMessages.isEmpty()) ) {
          return null;
        }

        SqlMessage returnMsg = null;
        Iterator i = mMessages.iterator();

        // Scans in arrival order and removes only the first match; earlier non-matching messages
        // keep their places. With [A, B, C] and B as the first match, B is returned and the queue
        // becomes [A, C]. If evaluateSelector throws, nothing has been removed yet and the
        // exception propagates.
        while ((returnMsg == null) && (i.hasNext()) ) {
          SqlMessage m = (SqlMessage) i.next();
        
          if (m.evaluateSelector(pSelector) ) {
            returnMsg = m;
            i.remove();
          }
        }

        return returnMsg;
        
      }
    }



    //-----------------------------------
    /** 
     * Checks if this queue has no more messages. If it doesn't, it
     * sets the timestamp for the last empty check to now.
     */

    void checkMsgLevel ()
    {
      // Reads the list without taking its lock; a non-empty queue leaves the previous timestamp as
      // it was.
      if ((mMessages == null) || (mMessages.isEmpty()) ) {
        mFinishedProcessingBatchTimestamp = System.currentTimeMillis();
      }
    }



    //-----------------------------------
    /**
     * Returns the last "empty" processing timestamp for this queue,
     * and resets it to 0.
     */

    long resetProcessingTimestamp ()
    {
      // A result of 0 means no empty check has been recorded since the last reset.
      long timestamp = mFinishedProcessingBatchTimestamp;
      mFinishedProcessingBatchTimestamp = 0l;
      return timestamp;
    }
    
    

    //-----------------------------------
    /**
     * If this queue has no listeners and unclaimed messages, 
     * they are removed and added to the <CODE>pDefunctMessages</CODE> list.
     */

    void reclaimMessages (List pDefunctMessages)
    {
      synchronized (mMessages) {
        // Only a queue with no listeners is drained; with any listener its messages stay queued.
        if (! hasListeners()) {
          // flag these messages as undeliverable
          Message m;
          
          // getMessage takes the same lock again, which Java monitors allow because they are
          // reentrant; messages move to the list in arrival order until the queue is empty.
          while ((m = getMessage()) != null) {
            pDefunctMessages.add(m);
          }
        }
      }
    }

  
    Enumeration snapshot() {
      synchronized (mMessages) {
        if ((mMessages == null) || (mMessages.isEmpty()) ) {
          return new Enumeration() {
            public static final String 
              CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlQueue.java#2 $$Change: 651448 $";
         
            public boolean hasMoreElements() {
              return false;
            }
            
            public Object nextElement() {
              throw new NoSuchElementException();
            }
            
          };
        } else {
         
          // Copies the references while holding the lock, so the enumeration walks a fixed list:
          // later sends or receives neither add nor remove entries from it. The message objects
          // themselves are shared.
          final List copyMsgs = new ArrayList(mMessages);
          return new Enumeration() {
            public static final String 
              CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlQueue.java#2 $$Change: 651448 $";
         
            Iterator i = copyMsgs.iterator();

            public boolean hasMoreElements() {
              return i.hasNext();
            }
            
            public Object nextElement() {
              if (i.hasNext()) {
                return i.next();
              } else {
                throw new NoSuchElementException();
              }
            }
            
          };
        }
      }      
    }

    
    Enumeration snapshot(SqlMessageSelector pSelector) 
      throws JMSException
    {
      synchronized (mMessages) {
        if ((mMessages == null) || (mMessages.isEmpty()) ) {
          return new Enumeration() {
            public static final String 
              CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlQueue.java#2 $$Change: 651448 $";
         
            public boolean hasMoreElements() {
              return false;
            }
            
            public Object nextElement() {
              throw new NoSuchElementException();
            }
            
          };
        } else {
          // Each message is tested against the selector now, under the lock, in arrival order.
          // With [A, B, C] and a selector matching A and C, the enumeration yields A and then C,
          // and the queue itself is unchanged. A selector that throws aborts the whole snapshot.
          final List copyMsgs = new LinkedList();
          Iterator i = mMessages.iterator();

          while (i.hasNext()) {
            SqlMessage m = (SqlMessage) i.next();
        
            if (m.evaluateSelector(pSelector) ) {
              copyMsgs.add(m);
            }
          }
          
          return new Enumeration() {
            public static final String 
              CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlQueue.java#2 $$Change: 651448 $";
         
            Iterator i = copyMsgs.iterator();

            public boolean hasMoreElements() {
              return i.hasNext();
            }
            
            public Object nextElement() {
              if (i.hasNext()) {
                return i.next();
              } else {
                throw new NoSuchElementException();
              }
            }
            
          };
          
        }

      }

    }    
    
}
