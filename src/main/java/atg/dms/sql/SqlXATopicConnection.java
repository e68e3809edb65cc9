/*
 * Creates XA topic sessions for a connection backed by a SqlJmsManager and throws
 * UnsupportedOperationException from the non-XA session and connection-consumer methods. Each
 * createXATopicSession call checks that the connection is open and builds a new SqlXATopicSession
 * bound to it. It registers that session with the connection only when the messaging manager has
 * PatchBay session pooling turned on.
 */
package atg.dms.sql;

import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Topic;
import javax.jms.TopicSession;
import javax.jms.XATopicConnection;
import javax.jms.XATopicSession;

/**
 *
 * SqlXATopicConnection is the implementation of the XATopicConnection
 * interface handled by SqlTopicManager.
 *
 */

public class SqlXATopicConnection extends SqlXAConnection
  implements XATopicConnection {
  /** The ATG version of this class. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlXATopicConnection.java#2 $$Change: 651448 $";

  SqlXATopicConnection(SqlJmsManager pManager) {
    super(pManager);
  }

  public TopicSession createTopicSession(boolean transacted,
					 int acknowledgeMode)
    throws JMSException {
    // should not be called on an XATopicConnection
    throw new UnsupportedOperationException();
  }

  public ConnectionConsumer createConnectionConsumer(Topic topic,
						     String messageSelector,
						     ServerSessionPool sessionPool,
						     int maxMessages)
      throws JMSException {
    throw new UnsupportedOperationException();
  }

  public ConnectionConsumer
  createDurableConnectionConsumer(Topic topic,
				  String subscriptionName,
				  String messageSelector,
				  ServerSessionPool sessionPool,
				  int maxMessages)
    throws JMSException {
    throw new UnsupportedOperationException();
  }

  public XATopicSession createXATopicSession()
    throws JMSException {
    isOpen();
    XATopicSession s = new SqlXATopicSession(this);
    if (mManager.getMessagingManager().isUsePatchBaySessionPooling())
      addSession(s);
    return s;
  }

  public XATopicSession createXATopicSession(boolean transacted,
					     int acknowledgeMode)
    throws JMSException {
    // The transacted flag and acknowledge mode are ignored, so the result matches the no-argument
    // form.
    return createXATopicSession();
  }

  public void close()
    throws JMSException {
    super.close();
    // Runs after super.close(), so the topic manager still lists this connection while the
    // inherited close is in progress.
    mManager.mTopicManager.removeConnection(this);
  }

}
