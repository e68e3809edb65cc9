package atg.service.jdbc;

import atg.nucleus.logging.ApplicationLogging;
import atg.service.resourcepool.ResourcePoolException;

import java.sql.SQLException;

import javax.transaction.Synchronization;

/**
 * This class implements the Synchronization interface and releases the
 * connection associated with a transaction when the transaction completes.
 *
 */

class FakeXASynchronization
  implements Synchronization
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/jdbc/FakeXASynchronization.java#2 $$Change: 651448 $";

  FakeXADataSource mXADataSource;
  MonitoredDataSource mPoolDataSource;
  PooledXAConnection mPxac;

  FakeXASynchronization (FakeXADataSource pXADataSource)
  {
    mXADataSource = pXADataSource;
  }

  public void beforeCompletion()
  {
    // the number of enlists and delists should be 0 at this point.
    // Otherwise we are missing some close (i.e. the application
    // is not calling close()).

    if (mPxac.mCurrentXAResource != null)
    {
      FakeXAResource fxar = (FakeXAResource)mPxac.mCurrentXAResource;

      if (fxar.mEnlistCount != 0)
      {
        // get a valid ApplicationLogging object

        ApplicationLogging logging =
          (ApplicationLogging)
            (mPoolDataSource == null ? mXADataSource : mPoolDataSource);

        // log missing close calls

        if (logging.isLoggingError())
        {
          String msg = ResourceConstants.MISSING_CLOSE;
          Object msgArgs[] = { new Integer (fxar.mEnlistCount) };
          msg = ResourceConstants.fillInArgs (msg, msgArgs);
          logging.logError (msg);
        }

        // if necessary, close the call on behalf of the client
        if (mXADataSource.mCloseOrphanedConnections)
        {
          // One close() per outstanding enlist: a count of 2 gives two close() calls on the
          // monitored connection.
          for (int i = fxar.mEnlistCount; i > 0; i--)
          {
            try
            {
              // log closing of orphaned connection
              if (logging.isLoggingWarning())
                logging.logWarning
                  ("Cleaning up orphaned connection at end of transaction");

              // actually close the connection
              mPxac.getMonitoredConnection().close();
            } catch (SQLException sqle) {
              if (logging.isLoggingError())
                logging.logError
                  ("exception encountered while trying to supply missing " +
                   "close() call", sqle);
            }
          }
        }
      }
    }
  }

  public void afterCompletion (int pStatus)
  {
    // Null means the connection was already released, either by FakeXAResource.uninitialize or by
    // an earlier call, so release happens at most once.
    if (mPxac == null) return;
    PooledXAConnection pxac = mPxac;
    // Cleared before releasing, so a reentrant call returns at the check above.
    mPxac = null;

    ((FakeXAConnection)pxac.mXAConnection).uninitialize();

    try {
      // Without a pool the physical connection is closed; with one, the resource object is checked
      // back in. SQLException on close is ignored.
      if (mPoolDataSource == null)
        pxac.mXAConnection.close();
      else
        mPoolDataSource.ci (pxac.getResourceObject());
    }
    catch (SQLException sqle)
    {
    }
    catch (ResourcePoolException rpe)
    {
      ApplicationLogging logging =
        (ApplicationLogging)
          (mPoolDataSource == null ? mXADataSource : mPoolDataSource);

      if (logging.isLoggingError())
      {
        // Resets the stack trace to this point before logging.
        rpe.fillInStackTrace();
        logging.logError (rpe);
      }
    }
  }

  void initialize (FakeXAResource pXAResource)
  {
    mPoolDataSource = pXAResource.mPoolDataSource;
    // Copies the state of the resource that first associated the transaction; this is the
    // connection afterCompletion will release.
    mPxac = pXAResource.mPooledXAConnection;
  }
}
