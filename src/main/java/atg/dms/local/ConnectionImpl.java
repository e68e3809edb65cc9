package atg.dms.local;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

/**
 * A connection to the local JMS provider. Its consumers get messages
 * only while it is started.
 */
class ConnectionImpl implements TopicConnection, QueueConnection, ConnectionMetaData
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/ConnectionImpl.java#1 $";

  LocalDMSManager mManager;
  volatile boolean mStarted;
  String mClientID;
  ExceptionListener mExceptionListener;
  List mSessions = new ArrayList();

  public ConnectionImpl (LocalDMSManager pManager, String pClientID)
  {
    mManager = pManager;
    mClientID = pClientID;
  }

  public boolean isStarted () { return mStarted; }
  public void start () { mStarted = true; }
  public void stop () { mStarted = false; }

  public String getClientID () { return mClientID; }
  public void setClientID (String pClientID) { mClientID = pClientID; }
  public ExceptionListener getExceptionListener () { return mExceptionListener; }
  public void setExceptionListener (ExceptionListener pListener) { mExceptionListener = pListener; }

  //-------------------------------------
  public synchronized SessionImpl createSessionImpl (boolean pTransacted, int pAcknowledgeMode)
  {
    SessionImpl ret = new SessionImpl (mManager, this, pTransacted, pAcknowledgeMode);
    mSessions.add (ret);
    return ret;
  }

  public Session createSession (boolean pTransacted, int pAcknowledgeMode) {
    return createSessionImpl (pTransacted, pAcknowledgeMode);
  }

  public TopicSession createTopicSession (boolean pTransacted, int pAcknowledgeMode) {
    return createSessionImpl (pTransacted, pAcknowledgeMode);
  }

  public QueueSession createQueueSession (boolean pTransacted, int pAcknowledgeMode) {
    return createSessionImpl (pTransacted, pAcknowledgeMode);
  }

  //-------------------------------------
  public ConnectionConsumer createConnectionConsumer (Destination pDestination, String pMessageSelector,
                                                      ServerSessionPool pSessionPool, int pMaxMessages)
    throws JMSException
  {
    SessionImpl session = createSessionImpl (false, Session.AUTO_ACKNOWLEDGE);
    MessageConsumerImpl consumer =
      (MessageConsumerImpl) session.createConsumer (pDestination, pMessageSelector);
    return new ConnectionConsumerImpl (mManager, this, pSessionPool, consumer);
  }

  public ConnectionConsumer createConnectionConsumer (Topic pTopic, String pMessageSelector,
                                                      ServerSessionPool pSessionPool, int pMaxMessages)
    throws JMSException
  {
    return createConnectionConsumer ((Destination) pTopic, pMessageSelector, pSessionPool, pMaxMessages);
  }

  public ConnectionConsumer createConnectionConsumer (Queue pQueue, String pMessageSelector,
                                                      ServerSessionPool pSessionPool, int pMaxMessages)
    throws JMSException
  {
    return createConnectionConsumer ((Destination) pQueue, pMessageSelector, pSessionPool, pMaxMessages);
  }

  public ConnectionConsumer createDurableConnectionConsumer (Topic pTopic, String pName,
                                                             String pMessageSelector,
                                                             ServerSessionPool pSessionPool,
                                                             int pMaxMessages)
    throws JMSException
  {
    return createConnectionConsumer ((Destination) pTopic, pMessageSelector, pSessionPool, pMaxMessages);
  }

  //-------------------------------------
  public void close () throws JMSException
  {
    mStarted = false;
    SessionImpl[] sessions;
    synchronized (this) {
      sessions = (SessionImpl[]) mSessions.toArray (new SessionImpl[mSessions.size()]);
      mSessions.clear();
    }
    for (int i = 0; i < sessions.length; i++) sessions[i].close();
  }

  //-------------------------------------
  // ConnectionMetaData
  //-------------------------------------

  public ConnectionMetaData getMetaData () { return this; }
  public String getJMSVersion () { return "1.1"; }
  public int getJMSMajorVersion () { return 1; }
  public int getJMSMinorVersion () { return 1; }
  public String getJMSProviderName () { return "Local DMS"; }
  public String getProviderVersion () { return "1.0"; }
  public int getProviderMajorVersion () { return 1; }
  public int getProviderMinorVersion () { return 0; }
  public Enumeration getJMSXPropertyNames () { return new Vector().elements(); }
}
