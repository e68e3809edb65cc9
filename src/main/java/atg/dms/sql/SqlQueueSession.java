/*
 * Hands out the queue endpoints for this session. It looks up existing queues in the manager's
 * queue manager, builds receivers, senders and browsers for them, and obtains temporary queues
 * tied to this session's connection. Each receiver is validated, given a manager-generated ID,
 * registered as a consumer and then activated with the queue manager. If activation fails, the
 * receiver is closed again. Browsers are tracked only in mBrowsers, and close shuts each one after
 * the superclass close.
 */
package atg.dms.sql;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TemporaryQueue;

public class SqlQueueSession
  extends SqlSession
  implements QueueSession {
    public static String 
      CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlQueueSession.java#2 $$Change: 651448 $";
  

    //---------------------------------------------------------------------
    // member variables
    //---------------------------------------------------------------------

    /**
     * Queue browsers associated with this session.
     */
    Map mBrowsers;
    
    
    //---------------------------------------------------------------------
    // constructor
    //---------------------------------------------------------------------

    //-------------------------------------
    SqlQueueSession (SqlXAConnection pConnection)
    {
      super(pConnection);
      // The field has no initializer, so a map created while the superclass constructor ran would
      // survive this point; a new map is made only when none exists.
      if (mBrowsers == null) {
        mBrowsers = new HashMap(29);
      }
    }


    
    //---------------------------------------------------------------------
    // public methods
    //---------------------------------------------------------------------

    
    //-------------------------------------
    public Queue createQueue(String pQueueName)
      throws JMSException 
    {
      // Returns only a queue the queue manager already holds; an unknown name throws with that
      // name in the message.
      SqlQueue q = 
        mConnection.mManager.mQueueManager.getQueue(pQueueName);

      if (q == null) {
        String msg = ResourceConstants.NO_SUCH_QUEUE;
        Object[] msgArgs = { pQueueName };
        msg = ResourceConstants.fillInArgs(msg, msgArgs);
        throw new JMSException(msg);
      }

      return q;
    }



    //-------------------------------------
    public QueueReceiver createReceiver(Queue pQueue)
      throws JMSException
    {
      // Validation runs first, so a foreign queue, or a temporary queue of another connection,
      // fails before any ID is generated or anything is registered.
      validateQueueForReceiver(pQueue);

      long receiverID = mConnection.mManager.generateID();

      QueueReceiver qr = 
        new SqlQueueReceiver(this, (SqlQueue)pQueue, null, receiverID);
      // The receiver is registered before activation. If activation then fails, activateReceiver
      // closes it, and that close asks the queue manager to deactivate it before running the
      // consumer close.
      addConsumer(qr);

      activateReceiver((SqlQueueReceiver) qr, (SqlQueue)pQueue);

      return qr;
    }



    //-------------------------------------
    public QueueReceiver createReceiver(Queue pQueue, 
                                        String pMessageSelector)
      throws JMSException
    {
      validateQueueForReceiver(pQueue);

      // Built before an ID is generated, so a selector that fails to construct leaves no receiver
      // behind.
      SqlMessageSelector selector = 
        new SqlMessageSelector(this, pMessageSelector);

      long receiverID = mConnection.mManager.generateID();

      QueueReceiver qr = 
        new SqlQueueReceiver(this, 
                             (SqlQueue)pQueue, 
                             selector, 
                             receiverID);
      addConsumer(qr);

      activateReceiver((SqlQueueReceiver) qr, (SqlQueue)pQueue);

      return qr;
    }



    //-------------------------------------
    public QueueSender createSender(Queue pQueue)
      throws JMSException
    {
      // A null queue is allowed and skips validation, which gives a sender with no fixed queue;
      // the send overloads that take a Queue supply one per call.
      if (pQueue != null) {
        SqlQueue.validateQueue(pQueue);
      }
      
      QueueSender qs = new SqlQueueSender(this, (SqlQueue)pQueue);
      addProducer(qs);
      return qs;
    }



    //-------------------------------------
    /**
     * Creates a <CODE>QueueBrowser</CODE> object to peek at the messages on
     * the specified queue.
     *
     * @param pQueue The queue to be browsed.
     *
     * @exception JMSException If session fails to create a browser
     *  due to some internal error or invalid destination
     */

    public QueueBrowser createBrowser(Queue pQueue)
      throws JMSException 
    {
      // Browsers follow the receiver rules, so a temporary queue of another connection cannot be
      // browsed either.
      validateQueueForReceiver(pQueue);

      QueueBrowser qb = new SqlQueueBrowser(this, (SqlQueue)pQueue, null);
      addBrowser(qb);
      return qb;
    }



    //-------------------------------------
    /**
     * Creates a <CODE>QueueBrowser</CODE> object to peek at the messages on
     * the specified queue using a message selector.
     *
     * @param pQueue The queue to be browsed.
     * @param pMessageSelector The message selector expression.
     *
     * @exception JMSException If session fails to create a browser
     *  due to some internal error, invalid destination or invalid
     *  message selector.
     */

    public QueueBrowser createBrowser(Queue pQueue, String pMessageSelector)
      throws JMSException 
    {
      validateQueueForReceiver(pQueue);

      SqlMessageSelector selector = 
        new SqlMessageSelector(this, pMessageSelector);

      QueueBrowser qb = 
        new SqlQueueBrowser(this, (SqlQueue)pQueue, selector);
      addBrowser(qb);
      return qb;
    }



    //-------------------------------------
    public TemporaryQueue createTemporaryQueue()
      throws JMSException
    {
      long queueID = getTemporaryQueueID();
      
      // The queue manager must return a SqlTemporaryQueue for a fresh temporary ID, or the cast
      // fails.
      SqlTemporaryQueue t = (SqlTemporaryQueue) 
        mConnection.mManager.mQueueManager.
        getQueue(new Long(queueID));

      // validateQueueForReceiver later compares against this connection, so only this connection
      // can receive from or browse the new queue.
      t.setConnection(connection());

      return t;
    }



    //-------------------------------------
    public void close ()
      throws JMSException
    {
      super.close();

      synchronized (mBrowsers) {
        // Iterates a copy because each browser's close calls removeBrowser, which changes
        // mBrowsers; iterating the map itself would throw ConcurrentModificationException. The
        // lock is reentrant, so removeBrowser can take it again from here.
        Map tmpMap = new HashMap(mBrowsers);
        Collection c = tmpMap.values();
        for (Iterator i=c.iterator(); i.hasNext(); ) {
          QueueBrowser qb = (QueueBrowser) i.next();
          qb.close();
        }
      }
    }


    //---------------------------------------------------------------------
    // package methods
    //---------------------------------------------------------------------

    //-------------------------------------
    SqlXAQueueConnection connection ()
    {
      return (SqlXAQueueConnection) mConnection;
    }



    //-------------------------------------
    void addBrowser(QueueBrowser pBrowser)
    {
      synchronized (mBrowsers) {
        // Each browser is its own key, so the map acts as a set; adding the same browser twice
        // keeps one entry.
        mBrowsers.put(pBrowser, pBrowser);
      }
    }



    //-------------------------------------
    void removeBrowser(QueueBrowser pBrowser)
    {
      synchronized (mBrowsers) {
        mBrowsers.remove(pBrowser);
      }
    }



    //-------------------------------------
    void validateQueueForReceiver (Queue pQueue)
      throws JMSException
    {
      SqlQueue.validateQueue(pQueue);

      // a temporary queue can only be received from on the
      // connection it belongs to
      if (pQueue instanceof SqlTemporaryQueue) {
        // Compared by reference, so the queue must carry this exact connection object, as
        // createTemporaryQueue sets it.
        if (((SqlTemporaryQueue)pQueue).getConnection() != mConnection) {
          String msg = ResourceConstants.NON_NATIVE_TEMP_QUEUE;
          Object[] msgArgs = { pQueue.getQueueName() };
          msg = ResourceConstants.fillInArgs(msg, msgArgs);
          throw new JMSException(msg);
        }
      }
    }



    //-------------------------------------
    void activateReceiver (SqlQueueReceiver pReceiver, SqlQueue pQueue)
      throws JMSException
    {
      boolean activated = false;

      // The flag lets any exception, checked or unchecked, propagate unchanged while the
      // half-created receiver is still closed.
      try {
        mConnection.mManager.mQueueManager.
          activateReceiver(pReceiver.consumerID(), pQueue.queueID());
        activated = true;
      }
      finally {
        if (! activated) {
          pReceiver.close();
        }
      }
    }
    


    //-------------------------------------
    long getTemporaryQueueID()
      throws JMSException
    {
      long queueID = 
        mConnection.mManager.mQueueManager.createTemporaryQueueID();

      // Only a negative ID counts as failure; zero and positive IDs are accepted.
      if (queueID < 0) {
        String msg = ResourceConstants.FAILED_TEMP_QUEUE_ID;
        throw new JMSException(msg);
      }

      return queueID;
    }
    
    
}
