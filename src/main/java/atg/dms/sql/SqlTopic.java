/*
 * Represents a topic of the SQL provider as a named destination with an id, both held by the
 * superclass, and checks that topics handed to the provider are its own.
 */
package atg.dms.sql;

import javax.jms.JMSException;
import javax.jms.Topic;

/**
 * An implementation of the {@link javax.jms.Topic Topic}
 * interface for the {@link atg.dms.sql.SqlJmsManager SqlJmsManager}.
 */
public class SqlTopic
  extends SqlDestination
  implements Topic {
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlTopic.java#1 $";

  //---------------------------------------------------------------------
  SqlTopic(SqlJmsManager pManager, String pTopicName, Long pTopicID) {
    super(pManager, pTopicName, pTopicID);
  }

  //-----------------------------------
  public String getTopicName()
    throws JMSException
  {
    return mDestinationName;
  }

  //-----------------------------------
  static SqlTopic validateTopic(Topic pTopic)
    throws JMSException
  {
    // Only SqlTopic instances pass; for null the error message gets a null name, otherwise the
    // foreign topic's own name, whose lookup may itself throw a JMSException.
    if (!(pTopic instanceof SqlTopic)) {
      String msg = ResourceConstants.fillInArgs(ResourceConstants.NON_NATIVE_TOPIC,
                                                new Object[] { (pTopic == null) ? null : pTopic.getTopicName() });
      throw new JMSException(msg);
    }
    return (SqlTopic) pTopic;
  }
}
