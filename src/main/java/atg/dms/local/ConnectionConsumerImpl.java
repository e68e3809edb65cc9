/*
 * Adapts a MessageConsumerImpl to the JMS ConnectionConsumer contract by registering itself as
 * that consumer's listener. Each message that reaches onMessage is handed to the listener of a
 * session taken from the ServerSessionPool, and that ServerSession is then started. JMSExceptions
 * raised along the way go to the connection's exception listener, and close closes the wrapped
 * consumer once.
 */
package atg.dms.local;

import javax.jms.ConnectionConsumer;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ServerSession;
import javax.jms.ServerSessionPool;

//--------------------------------------------------------------------------------
// class ConnectionConsumerImpl
//--------------------------------------------------------------------------------

/**
 * ConnectionConsumer that hands each received message to a session taken
 * from its ServerSessionPool.
 **/
class ConnectionConsumerImpl
  implements ConnectionConsumer, MessageListener
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/local/ConnectionConsumerImpl.java#2 $$Change: 651448 $";

  //-------------------------------------
  LocalDMSManager mManager;
  ConnectionImpl mConnection;
  ServerSessionPool mSessionPool;
  MessageConsumerImpl mConsumer;

  //-------------------------------------
  // Constructor
  //-------------------------------------
  
  public ConnectionConsumerImpl(LocalDMSManager pManager, 
                                ConnectionImpl pConnection, 
                                ServerSessionPool pSessionPool,
                                MessageConsumerImpl pConsumer)
  {
    mManager = pManager;
    mConnection = pConnection;
    mSessionPool = pSessionPool;
    mConsumer = pConsumer;
    // From this call on, the consumer delivers to onMessage, so the pool and connection fields
    // must already be set; that is why registration is the last step.
    mConsumer.setMessageListener(this);
  }

  //-------------------------------------
  // Methods
  //-------------------------------------
  
  public LocalDMSManager getManager()
  {
    return mManager;
  }

  //-------------------------------------
  
  public ServerSessionPool getServerSessionPool()
    throws JMSException
  {
    return mSessionPool;
  }

  //-------------------------------------
  
  public synchronized void close()
    throws JMSException
  {
    // Setting the consumer to null makes a second close a no-op, and synchronized keeps two
    // concurrent closes from both reaching it.
    if (mConsumer != null) {
      mConsumer.close();
      mConsumer = null;
    }
  }

  //-------------------------------------
  // MessageListener Implementation
  //-------------------------------------

  public void onMessage(Message pMessage)
  {
    try {
      ServerSession ss = mSessionPool.getServerSession();
      // The session is cast to SessionImpl to reach its message listener. The message goes to that
      // listener on this thread before ss.start is called, and if the session has no listener the
      // message is passed to nothing.
      SessionImpl s = (SessionImpl)ss.getSession();
      MessageListener ml = s.getMessageListener();
      if (ml != null) ml.onMessage(pMessage);
      ss.start();
    }
    catch (JMSException exc) {
      // Failures in getting the session or starting it go to the connection's exception listener;
      // with none registered, the exception is dropped.
      ExceptionListener el = mConnection.getExceptionListener();
      if (el != null) el.onException(exc);
    }
  }

  //-------------------------------------

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("ConnectionConsumerImpl(");
    buf.append(")");
    return buf.toString();
  }

  //-------------------------------------
}
