/*
 * A worker thread that feeds one consumer's messages to a wrapped JMS listener. run() loops until
 * close(): each pass opens a REQUIRED transaction, blocks in the consumer's receive(), passes any
 * message to onMessage, and ends the transaction. close() sets the flag and wakes the consumer's
 * lock, and the consumer's receive() checks that flag when the current thread is this listener, so
 * the blocked call returns null and the loop exits.
 */
package atg.dms.sql;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

class
SqlMessageListener
extends Thread
implements MessageListener
{
  // class attributes

    public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlMessageListener.java#2 $$Change: 651448 $";

  // class relations

    SqlJmsManager     mManager;
    SqlMessageConsumer mConsumer;
    MessageListener   mListener;

  // attributes

    boolean           mClosed = false;
    /**
     * Added to the thread's current priority at the start of run(); for example, a priority of 5
     * with a delta of 2 gives 7.
     */
    int               mThreadPriorityDelta;

  // constructors

    public
    SqlMessageListener(
    ThreadGroup         pGroup,
    String              pName,
    SqlMessageConsumer   pConsumer,
    MessageListener     pListener
    )
    {
        super(pGroup, pName);
	mManager = pConsumer.mSession.mConnection.mManager;
        mConsumer = pConsumer;
        mListener = pListener;
    }

  // operations

    /**
     * set the priority delta of the queue listener thread; 
     * a value of zero leaves the priority of the
     * listener thread unchanged
    **/
    public void
    setThreadPriorityDelta(int pThreadPriorityDelta)
    {
        mThreadPriorityDelta = pThreadPriorityDelta;
    }

    public int
    getThreadPriorityDelta()
    {
        return mThreadPriorityDelta;
    }

    public void
    onMessage(Message pMessage)
    {
        mListener.onMessage(pMessage);
    }

    public void
    run()
    {
	Thread me = Thread.currentThread();
	// A sum outside Thread's allowed priority range makes setPriority throw
	// IllegalArgumentException, which ends run() before any message is received.
	me.setPriority(me.getPriority() + mThreadPriorityDelta);

    	while (!mClosed) {	    	    
		    TransactionDemarcation td = new TransactionDemarcation();	    	    
		    try {
				try {
				    td.begin(mManager.getTransactionManager(), TransactionDemarcation.REQUIRED);
				    Message m;
				    try {
						// receive() waits with no timeout, so this pass returns only with a
						// message or with null after close() wakes it.
						if ((m = mConsumer.receive()) != null) {
							onMessage(m);
						}
				    } catch (JMSException jmse) {
						if (mManager.isLoggingError()) {
						    mManager.logError(jmse);
						}
				    }
				} finally {
				    // Ends the transaction even when onMessage throws, so the next pass starts a
				    // fresh one.
				    td.end();
				}    	    
		    } catch (TransactionDemarcationException tde) {
				if (mManager.isLoggingError()) {
					mManager.logError(tde);
				}
		    } catch (Exception e) {
				// Runtime failures from the wrapped listener land here and are logged, and the
				// loop keeps running.
				if (mManager.isLoggingError()) {
				    mManager.logError(e);
				}
		    }
    	}    
    }

    void
    close()
    {
        // First tell ourselves that we're closed
        mClosed = true;
        // Now interrupt any thread blocked in a consumer receive call
        mConsumer.wakeup();
    }
}
