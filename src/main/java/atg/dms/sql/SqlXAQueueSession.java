/*
 * Queue domain of SqlXADomainSession: the underlying session, made on first use, is a
 * SqlQueueSession on the same connection, and getQueueSession returns it cast to QueueSession.
 */
package atg.dms.sql;

import javax.jms.JMSException;
import javax.jms.QueueSession;
import javax.jms.XAQueueSession;

/**
 * The XA queue session of the SQL JMS provider.
 */
public class SqlXAQueueSession
  extends SqlXADomainSession
  implements XAQueueSession {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlXAQueueSession.java#1 $";

  SqlXAQueueSession(SqlXAConnection pConnection) {
    super(pConnection);
  }

  SqlSession createSession() {
    return new SqlQueueSession(mConnection);
  }

  public QueueSession getQueueSession() throws JMSException {
    return (QueueSession) session();
  }
}
