package atg.dms.sql;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;

/**
 * Implementation of "javax.jms.MessageProducer".
**/
public class
SqlMessageProducer
implements MessageProducer
{
  // class attributes

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlMessageProducer.java#2 $$Change: 651448 $";

  // class relations

    SqlSession           mSession;
    SqlDestination       mDestination;

  // attributes

    boolean         mClosed;

  // constructors

  /**
   * This constructor is not part of the jms message producer
   * architecture.
  **/
    SqlMessageProducer(
    SqlSession         pSession,
    SqlDestination     pDestination
    )
    {
		mClosed = false;
		mSession = pSession;
		mDestination = pDestination;
    }

  // operations

  /**
   * UnSupported.
  **/
    boolean mDisableMessageID = false;
    public void 
    setDisableMessageID(boolean pValue) throws JMSException {
    }
    public boolean 
    getDisableMessageID() throws JMSException {
		return mDisableMessageID;
    }
  /**
   * Set Disable Message Timestamp. If set, no timestamp is set on the message
   * it gets sent.
  **/
    boolean mDisableMessageTimestamp = false;
    public void 
    setDisableMessageTimestamp(boolean pValue) throws JMSException {
		mDisableMessageTimestamp = pValue;
    }
    public boolean 
    getDisableMessageTimestamp() throws JMSException {
		return mDisableMessageTimestamp;
    }

  /**
   * Unsupported.
  **/
    int mDeliveryMode = DeliveryMode.PERSISTENT;
    public void 
    setDeliveryMode(int pValue) throws JMSException {
    }
    public int 
    getDeliveryMode() throws JMSException {
		return mDeliveryMode;
    }

  /**
   * Set message priority. Default message priority is 4.
  **/
    int mPriority = Message.DEFAULT_PRIORITY;
    public void 
    setPriority(int pValue) throws JMSException {
		mPriority = pValue;
    }
    public int 
    getPriority() throws JMSException {
		return mPriority;
    }

  /**
   * Set the time to live of the message. Time to live represents a time in 
   * milleseconds of how long a message can live before it is expired.
  **/
    long mTimeToLive = Message.DEFAULT_TIME_TO_LIVE;
    public void 
    setTimeToLive(long pValue) throws JMSException {
		mTimeToLive = pValue;
    }
    public long 
    getTimeToLive() throws JMSException {
		return mTimeToLive;
    }

    Object mCloseLock = new Object();

    public void 
    close() throws JMSException 
    {
		synchronized (mCloseLock) {
			if (mClosed) {
				return;
			}
			mClosed = true;
			mSession.removeProducer(this);
		}
    }

    void
    isOpen() throws JMSException
    {
		if (mClosed) {
			String msg = ResourceConstants.CLOSED_MSG_PRODUCER;
		    throw new JMSException(msg);
		}
    }

    /**
     * Generates a unique message id using a ATG IdGenerator object.
     */
    long
    generateMessageID() throws JMSException
    {
		SqlJmsManager manager = mSession.mConnection.mManager;
		TransactionDemarcation td = new TransactionDemarcation();  
		try {
			try {
			td.begin(manager.getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
			IdGenerator idGen = manager.getIdGenerator();
			long val;
			try {
				val = idGen.generateLongId("jms_msg_ids");
			} catch (IdGeneratorException ige) {
				if (manager.isLoggingError()) {
				    manager.logError(ige);
				}
				throw new JMSException(ResourceConstants.FAILED_MSG_ID_GEN);
			}
			return val;
			} finally {
			td.end();
			}
		} catch (TransactionDemarcationException tde) {
			if (manager.isLoggingError()) {
				manager.logError(tde);
			}
			// Do nothing but go on to next statement
			// where generic exception is thrown.
		}

		String msg = ResourceConstants.FAILED_MSG_ID_GEN;
		throw new JMSException(msg);
    }


    SqlMessage
    produceMessage(Message pMessage) throws JMSException
    {
		isOpen();
	
		if (pMessage == null) {
		    String msg = ResourceConstants.NULL_MSG;
		    throw new NullPointerException(msg);
		}
	
		long msgid = generateMessageID();
	
		if (!(pMessage instanceof SqlMessage)) {
			pMessage.setJMSMessageID("ID:" + msgid);
		}
		
		if (! mDisableMessageTimestamp) {
			pMessage.setJMSTimestamp(System.currentTimeMillis());
		}
		pMessage.setJMSDestination(mDestination);
		pMessage.setJMSPriority(mPriority);
		
		/* Override any setting specified by message.
		 * Message producer sets the message delivery mode.
		 */
		pMessage.setJMSDeliveryMode(DeliveryMode.PERSISTENT);
	
		if (mTimeToLive > 0) {
			long timeToLive = mTimeToLive + System.currentTimeMillis();
			pMessage.setJMSExpiration(timeToLive);
		} else {
			pMessage.setJMSExpiration(0);
		}
	
		SqlMessage m = mSession.insureMessageClass(pMessage);
		m.setDBMessageID(msgid);
		return m;
     }

    SqlMessage
    produceMessage(
    Message	pMessage, 
    int		pDeliveryMode,
    int		pPriority,
    long	pTimeToLive
    ) throws JMSException
    {
		isOpen();
	
		long msgid = generateMessageID();
	
		if (!(pMessage instanceof SqlMessage)) {
			pMessage.setJMSMessageID("ID:" + msgid);
		}
		
		if (! mDisableMessageTimestamp) {
			pMessage.setJMSTimestamp(System.currentTimeMillis());
		}
		pMessage.setJMSDestination(mDestination);
		pMessage.setJMSPriority(pPriority);
		
		/* Override any setting specified by message.
		 * Message producer sets the message delivery mode.
		 */
		pMessage.setJMSDeliveryMode(DeliveryMode.PERSISTENT);
	
		if (pTimeToLive > 0) {
			long timeToLive = pTimeToLive + System.currentTimeMillis();
			pMessage.setJMSExpiration(timeToLive);
		} else {
			pMessage.setJMSExpiration(0);
		}
	
		SqlMessage m = mSession.insureMessageClass(pMessage);
		m.setDBMessageID(msgid);
		return m;
     }

    SqlMessage
    produceMessage(SqlDestination pDestination, Message pMessage) throws JMSException
    {
		isOpen();
	
		long msgid = generateMessageID();
	
		if (!(pMessage instanceof SqlMessage)) {
			pMessage.setJMSMessageID("ID:" + msgid);
		}
		
		if (! mDisableMessageTimestamp) {
			pMessage.setJMSTimestamp(System.currentTimeMillis());
		}
		pMessage.setJMSDestination(pDestination);
		pMessage.setJMSPriority(mPriority);
		
		/* Override any setting specified by message.
		 * Message producer sets the message delivery mode.
		 */
		pMessage.setJMSDeliveryMode(DeliveryMode.PERSISTENT);
	
		if (mTimeToLive > 0) {
			long timeToLive = mTimeToLive + System.currentTimeMillis();
			pMessage.setJMSExpiration(timeToLive);
		} else {
			pMessage.setJMSExpiration(0);
		}
	
		SqlMessage m = mSession.insureMessageClass(pMessage);
		m.setDBMessageID(msgid);
		return m;
    }

    SqlMessage
    produceMessage(
    SqlDestination pDestination,
    Message	pMessage, 
    int		pDeliveryMode,
    int		pPriority,
    long	pTimeToLive
    ) throws JMSException
    {
		isOpen();
	
		long msgid = generateMessageID();
	
		if (!(pMessage instanceof SqlMessage)) {
			pMessage.setJMSMessageID("ID:" + msgid);
		}
		
		if (! mDisableMessageTimestamp) {
			pMessage.setJMSTimestamp(System.currentTimeMillis());
		}
		pMessage.setJMSDestination(pDestination);
		pMessage.setJMSPriority(pPriority);
		
		/* Override any setting specified by message.
		 * Message producer sets the message delivery mode.
		 */
		pMessage.setJMSDeliveryMode(DeliveryMode.PERSISTENT);
	
		if (pTimeToLive > 0) {
			long timeToLive = pTimeToLive + System.currentTimeMillis();
			pMessage.setJMSExpiration(timeToLive);
		} else {
			pMessage.setJMSExpiration(0);
		}
	
		SqlMessage m = mSession.insureMessageClass(pMessage);
		m.setDBMessageID(msgid);
		return m;
     }

  /**
   * Return the producer's destination.
  **/
    public Destination 
    getDestination() throws JMSException {
	return mDestination;
    }

  /**
   * Does nothing.
  **/
    public void 
    send(Message message) throws JMSException {
    }

  /**
   * Does nothing.
  **/
    public void 
    send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
    }

  /**
   * Does nothing.
  **/
    public void 
    send(Destination destination, Message message) throws JMSException {
    }

  /**
   * Does nothing.
  **/
    public void 
    send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
    }
} // end of SqlMessageProducer
