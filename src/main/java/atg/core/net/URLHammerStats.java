package atg.core.net;

/**
 * The counts of a {@link URLHammer} run.
 *
 * @version $Id: //product/DAS/Java/atg/core/net/URLHammerStats.java $
 */
public class URLHammerStats
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/net/URLHammerStats.java $";

  /** requests answered with a 2xx or 3xx status */
  public int numSuccesses;

  /** requests answered with a 4xx or 5xx status */
  public int numErrors;

  /** requests that failed with an IOException */
  public int numIOFailures;

  /** requests that failed otherwise */
  public int numOtherFailures;

  /** total time of all requests in milliseconds */
  public long totalMillis;

  //-------------------------------------
  public synchronized void addSuccess(long pMillis) { numSuccesses++; totalMillis += pMillis; }
  public synchronized void addError(long pMillis) { numErrors++; totalMillis += pMillis; }
  public synchronized void addIOFailure() { numIOFailures++; }
  public synchronized void addOtherFailure() { numOtherFailures++; }

  //-------------------------------------
  public synchronized boolean hasErrors() { return numErrors > 0; }
  public synchronized boolean hasIOFailures() { return numIOFailures > 0; }
  public synchronized boolean hasOtherFailures() { return numOtherFailures > 0; }

  //-------------------------------------
  public synchronized int getNumRequests() {
    return numSuccesses + numErrors + numIOFailures + numOtherFailures;
  }

  //-------------------------------------
  public synchronized String toString() {
    int answered = numSuccesses + numErrors;
    return "requests=" + getNumRequests() + " successes=" + numSuccesses + " errors=" + numErrors +
      " ioFailures=" + numIOFailures + " otherFailures=" + numOtherFailures +
      " avgMillis=" + (answered == 0 ? 0 : totalMillis / answered);
  }
}
