/*
 * Queue form of SqlXAConnection. The only session it offers comes from createXAQueueSession, which
 * checks that the connection is open, builds a SqlXAQueueSession bound to this connection and
 * registers it, so the base class's start and close reach that session. Plain queue sessions and
 * connection consumers, durable or not, are refused with UnsupportedOperationException.
 */
package atg.dms.sql;

import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueSession;

/**
 * SqlXAQueueConnection is the implementation of the XAQueueConnection
 * interface handled by SqlQueueManager.
 */
public class SqlXAQueueConnection extends SqlXAConnection
  implements XAQueueConnection {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlXAQueueConnection.java#1 $";

  SqlXAQueueConnection(SqlJmsManager pManager) {
    super(pManager);
  }

  /** Only XA sessions are offered. */
  public QueueSession createQueueSession(boolean pTransacted, int pAcknowledgeMode)
    throws JMSException {
    throw new UnsupportedOperationException();
  }

  public ConnectionConsumer createConnectionConsumer(Queue pQueue,
                                                     String pMessageSelector,
                                                     ServerSessionPool pSessionPool,
                                                     int pMaxMessages)
    throws JMSException {
    // UnsupportedOperationException is unchecked, so callers get it directly rather than as a
    // JMSException.
    throw new UnsupportedOperationException();
  }

  public ConnectionConsumer createDurableConnectionConsumer(javax.jms.Topic pTopic,
                                                            String pSubscriptionName,
                                                            String pMessageSelector,
                                                            ServerSessionPool pSessionPool,
                                                            int pMaxMessages)
    throws JMSException {
    throw new UnsupportedOperationException();
  }

  public XAQueueSession createXAQueueSession() throws JMSException {
    // isOpen throws a JMSException once the connection is closed, so no session is built or
    // registered after close.
    isOpen();
    SqlXAQueueSession s = new SqlXAQueueSession(this);
    // Registering adds the session to mSessions, which start wakes and close closes; a session
    // left unregistered would be missed by both.
    addSession(s);
    return s;
  }
}
