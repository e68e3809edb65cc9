/*
 * Registered as a transaction Synchronization, it closes the XAConnection it was built with once
 * the transaction completes; the data source serves only for logging.
 */
package atg.service.jdbc;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.Synchronization;

//--------------------------------------------------------------------------------
/**
 * Closes the physical connection of an XAOnlyDataSource connection when
 * the transaction it was used in ends.
 **/
class XAOnlySynchronization
  implements Synchronization
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/XAOnlySynchronization.java#2 $$Change: 651448 $";

  XAConnection mXAConnection;
  XAOnlyDataSource mDataSource;

  XAOnlySynchronization(XAConnection pXAConnection, XAOnlyDataSource pDataSource)
  {
    mXAConnection = pXAConnection;
    mDataSource = pDataSource;
  }

  public void beforeCompletion() {}

  /**
   * pStatus is ignored, so the connection closes after commit and rollback alike.
   */
  public void afterCompletion(int pStatus)
  {
    try {
      mXAConnection.close();
    }
    catch (SQLException exc) {
      // A failed close is logged, not thrown, since afterCompletion declares no checked
      // exceptions.
      if (mDataSource.isLoggingError())
        mDataSource.logError(exc);
    }
  }
}
