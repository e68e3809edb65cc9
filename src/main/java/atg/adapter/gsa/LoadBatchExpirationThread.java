package atg.adapter.gsa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ends the load batches that were not ended by a transaction once they expire. The thread
 * finishes when it has no batches left.
 */
public class LoadBatchExpirationThread
  extends Thread
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/LoadBatchExpirationThread.java#2 $$Change: 651448 $";

  static final long CHECK_INTERVAL = 1000;

  List mSelectors = new ArrayList();
  GSARepository mLogger;
  volatile boolean mFinished;

  public LoadBatchExpirationThread() {
    super("LoadBatchExpirationThread");
    setDaemon(true);
  }

  /** the repository errors are logged to */
  public void addLogger(GSARepository pRepository) {
    mLogger = pRepository;
  }

  public synchronized void addLoadBatchSelector(LoadBatchSelector pSelector) {
    mSelectors.add(pSelector);
  }

  /** true once the thread has stopped for lack of batches */
  public boolean isFinished() {
    return mFinished;
  }

  public void run() {
    while (true) {
      try {
        Thread.sleep(CHECK_INTERVAL);
      }
      catch (InterruptedException e) {
        break;
      }
      List expired = new ArrayList();
      synchronized (this) {
        for (Iterator i = mSelectors.iterator(); i.hasNext();) {
          LoadBatchSelector s = (LoadBatchSelector)i.next();
          if (s.isExpired()) {
            expired.add(s);
            i.remove();
          }
        }
        if (mSelectors.isEmpty() && expired.isEmpty()) {
          mFinished = true;
          return;
        }
      }
      for (int i = 0; i < expired.size(); i++) {
        try {
          ((LoadBatchSelector)expired.get(i)).transactionEnded();
        }
        catch (RuntimeException e) {
          if (mLogger != null && mLogger.isLoggingError())
            mLogger.logError(e);
        }
      }
    }
    mFinished = true;
  }
}
