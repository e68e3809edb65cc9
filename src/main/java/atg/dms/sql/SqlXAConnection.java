package atg.dms.sql;

import java.util.ArrayList;
import java.util.List;

import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.XAConnection;
import javax.jms.XASession;

/**
 * The base of the XA topic and queue connections of the SQL JMS provider.
 * A connection starts stopped: its receivers get nothing until
 * {@link #start} is called.
 */
public abstract class SqlXAConnection
  implements XAConnection {
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlXAConnection.java#1 $";

  //---------------------------------------------------------------------
  SqlJmsManager mManager;
  /** the XA sessions of this connection */
  List mSessions = new ArrayList();
  boolean mStopped = true;
  boolean mClosed = false;
  String mClientID;
  ExceptionListener mExceptionListener;
  /** number given to the listener threads */
  int mListenerCount;

  //---------------------------------------------------------------------
  SqlXAConnection(SqlJmsManager pManager) {
    mManager = pManager;
  }

  //---------------------------------------------------------------------
  // Connection
  //---------------------------------------------------------------------

  public String getClientID() throws JMSException {
    return mClientID;
  }

  public void setClientID(String pClientID) throws JMSException {
    mClientID = pClientID;
  }

  public ConnectionMetaData getMetaData() throws JMSException {
    return new SqlConnectionMetaData();
  }

  public ExceptionListener getExceptionListener() throws JMSException {
    return mExceptionListener;
  }

  public void setExceptionListener(ExceptionListener pListener) throws JMSException {
    mExceptionListener = pListener;
  }

  /** Starts delivery to the receivers of this connection */
  public void start() throws JMSException
  {
    isOpen();
    mStopped = false;
    Object[] sessions;
    synchronized (mSessions) { sessions = mSessions.toArray(); }
    for (int i = 0; i < sessions.length; i++)
      ((SqlXASession) sessions[i]).wakeupConsumers();
    mManager.requestPoll();
  }

  public void stop() throws JMSException {
    isOpen();
    mStopped = true;
  }

  /** Closes the sessions of this connection */
  public void close() throws JMSException
  {
    if (mClosed) return;
    Object[] sessions;
    synchronized (mSessions) { sessions = mSessions.toArray(); }
    for (int i = 0; i < sessions.length; i++)
      ((SqlXASession) sessions[i]).close();
    mStopped = true;
    mClosed = true;
  }

  /** Only the topic and queue XA sessions are offered */
  public XASession createXASession() throws JMSException {
    throw new UnsupportedOperationException();
  }

  public Session createSession(boolean pTransacted, int pAcknowledgeMode) throws JMSException {
    throw new UnsupportedOperationException();
  }

  public ConnectionConsumer createConnectionConsumer(Destination pDestination,
                                                     String pMessageSelector,
                                                     ServerSessionPool pSessionPool,
                                                     int pMaxMessages)
    throws JMSException {
    throw new UnsupportedOperationException();
  }

  //---------------------------------------------------------------------
  // package methods
  //---------------------------------------------------------------------

  void isOpen() throws JMSException {
    if (mClosed) throw new JMSException(ResourceConstants.CLOSED_CONNECTION);
  }

  boolean isStopped() {
    return mStopped;
  }

  void addSession(XASession pSession) {
    synchronized (mSessions) { mSessions.add(pSession); }
  }

  void removeSession(SqlXASession pSession) {
    synchronized (mSessions) { mSessions.remove(pSession); }
  }

  /**
   * Starts a thread that receives the consumer's messages, each in a
   * transaction of its own, and hands them to the listener.
   */
  SqlMessageListener createMessageListener(SqlMessageConsumer pConsumer, MessageListener pListener)
  {
    SqlMessageListener l =
      new SqlMessageListener(null, "SqlJmsListener-" + (++mListenerCount), pConsumer, pListener);
    l.setDaemon(true);
    l.start();
    return l;
  }
}
