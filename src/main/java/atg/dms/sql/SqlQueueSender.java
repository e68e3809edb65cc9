package atg.dms.sql;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;

/**
 * An implementation of the {@link javax.jms.QueueSender QueueSender}
 * interface for the {@link atg.dms.sql.SqlJmsManager SqlJmsManager}.
 */

public class SqlQueueSender 
  extends SqlMessageProducer 
  implements QueueSender {
    public static String 
      CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlQueueSender.java#2 $$Change: 651448 $";
  

    //---------------------------------------------------------------------
    // constructor
    
    SqlQueueSender(SqlSession pSession,
                   SqlDestination pDestination) 
    {
      super(pSession, pDestination);
    }



    //---------------------------------------------------------------------
    // public methods

    //-----------------------------------
    public Queue getQueue()
      throws JMSException
    {
      // This returns null for a sender created with a null queue. Such a sender must use the send
      // overloads that take a Queue.
      return queue();
    }



    //-----------------------------------
    public void send(Message pMessage)
      throws JMSException
    {
      // The message goes to this sender's own destination.
      SqlMessage m = produceMessage(pMessage);
      Postman.send(this, m);
    }



    //-----------------------------------
    public void send(Message pMessage, 
                     int pDeliveryMode, 
                     int pPriority, 
                     long pTimeToLive)
      throws JMSException
    {
      // pTimeToLive is in milliseconds.
      SqlMessage m = produceMessage(pMessage, 
                                    pDeliveryMode, 
                                    pPriority, 
                                    pTimeToLive);
      Postman.send(this, m);
    }



    //-----------------------------------
    /**
     * Sends a message to the given queue, specifying delivery mode,
     * priority and time to live.
     *
     * @param pQueue  The queue to send this message to.
     * @param pMessage  The message to send. 
     * @param pDeliveryMode  The delivery mode to use.
     * @param pPriority  The priority for this message.
     * @param pTimeToLive  The message's lifetime (in milliseconds).
     *
     * @exception JMSException if a JMS Provider failure occurs.
     */

    public void send(Queue pQueue, 
                     Message pMessage, 
                     int pDeliveryMode, 
                     int pPriority, 
                     long pTimeToLive)
      throws JMSException
    {
      // pQueue must be an SqlQueue or a subclass. Any other Queue implementation fails at this
      // cast, because validateQueue is not called first.
      SqlMessage m = produceMessage((SqlQueue)pQueue, 
                                    pMessage, 
                                    pDeliveryMode, 
                                    pPriority, 
                                    pTimeToLive);
      Postman.send(this, m);
    }



    //-----------------------------------
    /**
     * Sends a message to the given queue.
     *
     * @param pQueue  The queue to send this message to.
     * @param pMessage  The message to send. 
     *
     * @exception JMSException if a JMS Provider failure occurs.
     */

    public void send(Queue pQueue, Message pMessage)
      throws JMSException
    {
      // This uses the same cast as the overload above, so the same SqlQueue requirement applies.
      SqlMessage m = produceMessage((SqlQueue)pQueue, pMessage);
      Postman.send(this, m);
    }



    //---------------------------------------------------------------------
    // package methods
    

    //-----------------------------------
    SqlQueueSession session() 
    {
      return (SqlQueueSession) mSession;
    }



    //-----------------------------------
    SqlQueue queue() 
    {
      return (SqlQueue) mDestination;
    }

}
