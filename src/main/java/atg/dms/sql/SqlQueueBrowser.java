package atg.dms.sql;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;

/**
 * An implementation of the {@link javax.jms.QueueBrowser QueueBrowser}
 * interface for the {@link atg.dms.sql.SqlJmsManager SqlJmsManager}.
 * <P>
 * This QueueBrowser <em>does not</em> lock the messages in any way;
 * it works on a snapshot of the queue's contents.
 */


public class SqlQueueBrowser 
  implements QueueBrowser {
    public static String 
      CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlQueueBrowser.java#2 $$Change: 651448 $";
  

    //---------------------------------------------------------------------
    // member variables

    //---------------------------------
    SqlQueueSession mSession;
    SqlQueue mQueue;
    SqlMessageSelector mMessageSelector;
    
    /**
     * This flag is set only by close(). Once it is set, getEnumeration() and close() both throw
     * JMSException.
     */
    boolean mClosed = false;
    
    //---------------------------------------------------------------------
    // constructor

    SqlQueueBrowser (
                     SqlQueueSession pSession,
                     SqlQueue pQueue, 
                     SqlMessageSelector pMessageSelector
                     ) 
    {
      mSession = pSession;
      mQueue = pQueue;
      mMessageSelector = pMessageSelector;
    }



    //---------------------------------------------------------------------
    // public methods

    //---------------------------------------------------------------------
    public Queue getQueue() 
      throws JMSException
    {
      return mQueue;
    }



    //-----------------------------------
    /**
     * Returns this Queue Browser's message selector expression.
     *
     * @exception JMSException Thrown if this Queue Browser's session or
     * connection fails to return its message selector expression due to an
     * internal error.
     */

    public String getMessageSelector() 
      throws JMSException
    {
      // With no selector this returns null, which is the JMS convention for "no selector".
      return (mMessageSelector == null) ? null : mMessageSelector.toString();
    }



    //-----------------------------------
    /**
     * Returns an enumeration over a snapshot of the queue's entries.
     * Entries added to the queue afterwards are not reflected.
     *
     * @exception JMSException Thrown if this Queue Browser is closed or
     * the enumeration cannot be created.
     */

    public Enumeration getEnumeration()
      throws JMSException
    {
      // Each call takes a fresh snapshot, so two enumerations from the same browser can differ.
      isOpen();
      return (mMessageSelector == null) ?
        mQueue.snapshot() : mQueue.snapshot(mMessageSelector);
    }



    //-----------------------------------
    public void close()
      throws JMSException
    {
      // Closing a browser twice throws JMSException. SqlQueueReceiver.close() returns quietly
      // instead.
      isOpen();
      // The browser leaves the session's map before it is marked closed. SqlQueueSession.close()
      // loops over a copy of the map, so this removal during that loop is allowed.
      mSession.removeBrowser(this);
      mClosed = true;
    }



    //---------------------------------------------------------------------
    // package methods

    //-----------------------------------
    void isOpen()
      throws JMSException
    {
      if (mClosed) {
        String msg = ResourceConstants.CLOSED_QUEUE_BROWSER;
        throw new JMSException(msg);
      }
    }

}
