package atg.dms.sql;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

public abstract class
SqlMessageConsumer
implements MessageConsumer
{
  // class attributes

    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlMessageConsumer.java#2 $$Change: 651448 $";

  // class relations

    SqlJmsManager     mManager;
    SqlSession		  mSession;
    SqlDestination	  mDestination;
    SqlMessageSelector mMessageSelector;
    long 			  mConsumerID;

  // attributes

    boolean			  mClosed = false;
    Object            mRXLock = new Object();
    String            CLOSED_MSG_CONSUMER = ResourceConstants.CLOSED_MSG_CONSUMER;

    SqlMessageListener mMessageListener;

  // constructors

    SqlMessageConsumer(
    SqlSession		  pSession, 
    SqlDestination	  pDestination,
    SqlMessageSelector pMessageSelector,
    long			  pConsumerID
    ) 
    {
		mManager = pSession.mConnection.mManager;
		mSession = pSession;
		mDestination = pDestination;
		mMessageSelector = pMessageSelector;
		mConsumerID = pConsumerID;
		mDestination.addLocalConsumer(this);
    }

  // operations

    public void 
    setMessageListener(MessageListener pValue) throws JMSException 
    {
		if (mMessageListener != null) {
		    mMessageListener.close();
		    if (pValue == null) {
				mMessageListener = null;
		    } else {
				mMessageListener = mSession.mConnection.createMessageListener(this, pValue);
		    }
		} else {
		    if (pValue != null) {
				mMessageListener = mSession.mConnection.createMessageListener(this, pValue);
		    }
		}
    }

    public MessageListener 
    getMessageListener() throws JMSException 
    {
		return (mMessageListener == null) ? null : mMessageListener.mListener;
    }

    public String 
    getMessageSelector() throws JMSException 
    {
		return (mMessageSelector == null) ? null : mMessageSelector.toString();
    }

    public Message 
    receive() throws JMSException 
    {
		return receive(0);
    }

    public Message 
    receive(long pTimeout) throws JMSException 
    {
		Message rxMsg = null;

		isOpen();
		synchronized (mRXLock) {
			// a failed receive throws, as receiveNoWait does, with the message put back
			long startTime = System.currentTimeMillis();
			while ((rxMsg = receiveNoWait()) == null) {
				// a listener thread that was closed (listener replaced or removed) stops waiting
				if (Thread.currentThread() instanceof SqlMessageListener && ((SqlMessageListener) Thread.currentThread()).mClosed) break;
				try {
					if (pTimeout > 0) {
						long blockTime = System.currentTimeMillis() - startTime;
						if (blockTime >= pTimeout) {
							rxMsg = null;
							break;
						} else {
						mRXLock.wait(pTimeout - blockTime);
						}
					} else {
						mRXLock.wait();
					}
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}

		return rxMsg;
    }

    public abstract Message 
    receiveNoWait() throws JMSException;

    /**
     * Flags a message taken for this consumer as received; if the database refuses (a transaction
     * that a concurrent send made fail), the message is put back for the next receive.
     */
    void 
    flagReceived(SqlMessage pMessage) throws JMSException
    {
		try {
			Postman.flagReceived(this, pMessage);
		} catch (JMSException jmse) {
			putBack(pMessage);
			throw jmse;
		}
    }

    /** Puts a message taken for this consumer back where it was taken from */
    abstract void 
    putBack(SqlMessage pMessage);

    Object mCloseLock = new Object();

    public void 
    close() throws JMSException 
    {
		synchronized (mCloseLock) {
			if (mClosed) {
				return;
			}

			mDestination.removeLocalConsumer(this);
			mSession.removeConsumer(this);

			if (mMessageListener != null) {
				mMessageListener.close();
			}

			mClosed = true;
			// Interrupt any thread blocked in receive()
			wakeup();
		}
    }

    long 
    consumerID()
    {
		return mConsumerID;
    }
    
    void
    isOpen() throws JMSException
    {
		if (mClosed) {
		    throw new JMSException(CLOSED_MSG_CONSUMER);
		}
    }

    void 
    wakeup()
    {
		synchronized (mRXLock) {
		    mRXLock.notifyAll();
		}
    }
}
