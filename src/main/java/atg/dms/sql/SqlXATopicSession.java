/*
 * Topic domain of SqlXADomainSession: the underlying session, made on first use, is a plain
 * SqlSession on the same connection, and getTopicSession returns it without a cast.
 */
package atg.dms.sql;

import javax.jms.JMSException;
import javax.jms.TopicSession;
import javax.jms.XATopicSession;

/**
 * The XA topic session of the SQL JMS provider.
 */
public class SqlXATopicSession
  extends SqlXADomainSession
  implements XATopicSession {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlXATopicSession.java#1 $";

  SqlXATopicSession(SqlXAConnection pConnection) {
    super(pConnection);
  }

  SqlSession createSession() {
    return new SqlSession(mConnection);
  }

  public TopicSession getTopicSession() throws JMSException {
    return session();
  }
}
