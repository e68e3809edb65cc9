package atg.nucleus;

/**
 * <P>
 * This class provides statistics of the processing of some operations,
 * like the handling of requests.
 **/

public class TimedOperationService extends GenericService {

  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/TimedOperationService.java#2 $$Change: 651448 $";

  //-------------------------------------
  //-------------------------------------
  // Statistics
  //-------------------------------------
  //-------------------------------------

  /**
   * This property determines whether to keep statistics on the request
   * handling.
   **/
  boolean mKeepingStatistics = true;
  public void setKeepingStatistics(boolean pKeepingStatistics){ mKeepingStatistics=pKeepingStatistics; }
  public boolean isKeepingStatistics(){ return mKeepingStatistics;}

  int mHandledRequestCount = 0;
  long mTotalRequestHandlingTime = 0;
  
  //-------------------------------------

  /**
   * Resets the request handling statistics.
   **/
  public synchronized void resetStatistics() {
    mHandledRequestCount = 0;
    mTotalRequestHandlingTime = 0;
  }

  //-------------------------------------

  /**
   * Returns the current time if we keep statistics, 0 otherwise.  The point of this method is to
   * avoid the System.currentTimeMillis() call if we're not keeping statistics.
   * @see #notifyHandledRequest
   **/
  public long getRequestStartTime() {
    return mKeepingStatistics ? System.currentTimeMillis() : 0L;
  }
  
  /**
   * Notifies this service that a request was handled
   * @param pRequestStartTime the start time, as provided by getRequestStartTime().
   **/
  public void notifyHandledRequest(long pRequestStartTime) {
    if (mKeepingStatistics) {
      synchronized (this) {
        mHandledRequestCount ++;
        mTotalRequestHandlingTime += (System.currentTimeMillis() - pRequestStartTime);
      }
    }
  }

  //-------------------------------------

  /**
   * Returns the total number of requests handled by this service so far.
   **/
  public int getHandledRequestCount() {
    return mHandledRequestCount;
  }

  /**
   * Returns the total amount of time this service spent handling requests. 
   **/
  public long getTotalRequestHandlingTime() {
    return mTotalRequestHandlingTime;
  }

  /**
   * Returns the average amount of time this service spent handling requests.
   **/
  public synchronized long getAverageRequestHandlingTime() {
    if (getHandledRequestCount() == 0) {
      return 0L;
    } else {
      return getTotalRequestHandlingTime() / getHandledRequestCount();
    }
  }


}
