package atg.service.perfmonitor;

/**
 * An entry of a thread's stack of operations in the PerformanceMonitor: the
 * operation and its parameter, when it started and, in memory mode, the
 * free memory (in KB) at its start. The start values of the operations
 * further down the stack are moved by the cost of the ones above them, so
 * each is charged only its own cost.
 */
public class PerformanceStackData implements Resetable {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/perfmonitor/PerformanceStackData.java#2 $$Change: 651448 $";

  String mOperation;
  String mParameter;
  long mStartTime = -1;
  double mFreeMemory = -1;

  /** An empty entry, for the pool */
  public PerformanceStackData() {
  }

  public PerformanceStackData(String pOperation, String pParameter) {
    mOperation = pOperation;
    mParameter = pParameter;
  }

  public String getOperation() { return mOperation; }
  public void setOperation(String pOperation) { mOperation = pOperation; }

  public String getParameter() { return mParameter; }
  public void setParameter(String pParameter) { mParameter = pParameter; }

  /** The start time in ms, or -1 if it was not marked */
  public long getStartTime() { return mStartTime; }
  public void markStartTime() { mStartTime = System.currentTimeMillis(); }
  /** Moves the start later by the time of a nested operation */
  public void increaseStartTime(long pMillis) { mStartTime += pMillis; }

  /** The free memory in KB at the start, or -1 if it was not marked */
  public double getFreeMemory() { return mFreeMemory; }
  public void markFreeMemory() { mFreeMemory = Runtime.getRuntime().freeMemory() / 1024.0; }
  /** Lowers the start free memory by what a nested operation used */
  public void decreaseFreeMemory(double pKBytes) { mFreeMemory -= pKBytes; }

  public void reset() {
    mOperation = null;
    mParameter = null;
    mStartTime = -1;
    mFreeMemory = -1;
  }
}
