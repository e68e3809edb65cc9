package atg.dms.sql;

import javax.jms.JMSException;
import javax.jms.TemporaryQueue;

/**
 * A temporary queue: only the connection it was made for may receive from
 * it, and it lasts until it is deleted.
 */
public class SqlTemporaryQueue
  extends SqlQueue
  implements TemporaryQueue {
  public static String
    CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlTemporaryQueue.java#1 $";

  /** The connection the queue belongs to */
  transient SqlXAConnection mConnection;

  //---------------------------------------------------------------------
  SqlTemporaryQueue(SqlJmsManager pManager, String pQueueName, Long pQueueID) {
    super(pManager, pQueueName, pQueueID);
  }

  //-----------------------------------
  void setConnection(SqlXAConnection pConnection) {
    mConnection = pConnection;
  }

  SqlXAConnection getConnection() {
    return mConnection;
  }

  //-----------------------------------
  public void delete()
    throws JMSException
  {
    mManager.deleteDestination(this);
  }
}
