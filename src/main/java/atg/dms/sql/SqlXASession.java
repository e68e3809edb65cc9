/*
 * Provides an abstract JMS XASession whose message creation, listener, recover and run calls go to
 * the non-XA Session returned by the subclass's getSession(), while transaction control is left to
 * JTA. The session always reports itself as transacted, hands out its SqlJmsXAResource as the XA
 * resource, and rejects local commit and rollback. Closing is guarded by a lock and a closed flag
 * so its work runs only once: the session is removed from its SqlXAConnection and then the held
 * SqlSession, if any, is closed.
 */
package atg.dms.sql;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.TransactionInProgressException;
import javax.jms.XASession;
import javax.transaction.xa.XAResource;

/**
 * A basic XASession implementation.
 *
 * <p>Subclasses supply the underlying non-XA Session through
 * {@link #getSession()}.
 */

public abstract class SqlXASession
  implements XASession {
  /**
   * The ATG version of this class.
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlXASession.java#2 $$Change: 651448 $";

  //-----------------------------------
  // Member Variables
  //-----------------------------------

  SqlJmsXAResource sXAResource = new SqlJmsXAResource();
  /**
   * The connection that created this session; close() removes the session from it.
   */
  SqlXAConnection mConnection;
  /**
   * Held underlying session; close() and wakeupConsumers() both skip it when it is null.
   */
  SqlSession mSession;
  /**
   * Set once by close() and never cleared; isOpen() checks it before commit and rollback.
   */
  boolean mClosed = false;

  //-----------------------------------
  // Constructor
  //-----------------------------------

  /**
   * Constructs an XASession.
   */

  SqlXASession(SqlXAConnection pConnection) {
    if (sXAResource == null)
      sXAResource = new SqlJmsXAResource();

    mConnection = pConnection;
  }

  //-----------------------------------
  // XASession Implementation (Delegate To Session)
  //-----------------------------------

  public MessageListener getMessageListener() throws JMSException {
    return getSession().getMessageListener();
  }

  public void setMessageListener(MessageListener pListener) throws JMSException {
    getSession().setMessageListener(pListener);
  }

  public XAResource getXAResource() {
    // The same resource object is returned on every call for this session.
    return sXAResource;
  }

  public boolean
  getTransacted()
    throws JMSException {
    // Reported as transacted no matter how the session was created, since commit and rollback
    // below refuse local transaction control.
    return true;
  }

  public void commit()
    throws JMSException {
    // Checked first, so on a closed session the caller gets the closed-session JMSException rather
    // than the TransactionInProgressException.
    isOpen();
    String msg = ResourceConstants.USE_JTA;
    // No local commit is ever performed; the exception carries the USE_JTA message instead.
    throw new TransactionInProgressException(msg);
  }

  public void rollback()
    throws JMSException {
    isOpen();
    String msg = ResourceConstants.USE_JTA;
    throw new TransactionInProgressException(msg);
  }

  Object mCloseLock = new Object();

  public void close()
    throws JMSException {
    // Holding the lock makes the check and set of mClosed one step, so when two threads close at
    // once only one of them removes the session and closes the underlying session.
    synchronized (mCloseLock) {
      if (mClosed)
        return;

      mClosed = true;

      // The connection forgets this session before the underlying session is closed.
      mConnection.removeSession(this);

      if (mSession != null)
        mSession.close();
    }
  }

  public BytesMessage createBytesMessage()
    throws JMSException {
    return getSession().createBytesMessage();
  }

  public MapMessage createMapMessage()
    throws JMSException {
    return getSession().createMapMessage();
  }

  public Message createMessage()
    throws JMSException {
    return getSession().createMessage();
  }

  public ObjectMessage createObjectMessage()
    throws JMSException {
    return getSession().createObjectMessage();
  }

  public ObjectMessage createObjectMessage(Serializable pObject)
    throws JMSException {
    return getSession().createObjectMessage(pObject);
  }

  public StreamMessage createStreamMessage()
    throws JMSException {
    return getSession().createStreamMessage();
  }

  public TextMessage createTextMessage()
    throws JMSException {
    return getSession().createTextMessage();
  }

  public TextMessage createTextMessage(String pText)
    throws JMSException {
    return getSession().createTextMessage(pText);
  }

  public void recover()
    throws JMSException {
    getSession().recover();
  }

  /**
   * Session.run() declares no checked exception, so a JMSException from getSession() or run() is
   * rethrown here wrapped in an unchecked exception.
   */
  public void run() {
    try {
      getSession().run();
    } catch (JMSException jmse) {
      throw new RuntimeException(jmse);
    }
  }

  void isOpen()
    throws JMSException {

    if (mClosed) {
      String msg = ResourceConstants.CLOSED_SESSION;

      throw new JMSException(msg);
    }
  }

  /**
   * Gets the underlying non-XA Session to use.
   */

  public abstract Session getSession()
    throws JMSException;

  void wakeupConsumers() {
    if (mSession != null)
      mSession.wakeupConsumers();
  }
}
