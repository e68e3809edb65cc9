package atg.servlet.jsp;

/**
 * Counts the content buffers of the body contents: how many were made,
 * how many are free, and the most that may be kept.
 */
public class ContentBufferPool
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/ContentBufferPool.java#1 $$Change: 651448 $";

  int mMaxContentBufferCount = 1000;
  int mCreatedContentBufferCount;
  int mAvailableContentBufferCount;

  public synchronized int getMaxContentBufferCount() { return mMaxContentBufferCount; }
  public synchronized void setMaxContentBufferCount(int p) { mMaxContentBufferCount = p; }
  public synchronized int getCreatedContentBufferCount() { return mCreatedContentBufferCount; }
  public synchronized int getAvailableContentBufferCount() { return mAvailableContentBufferCount; }

  /** Notes a buffer taken (made new if none is free) */
  public synchronized void noteCheckOut() {
    if (mAvailableContentBufferCount > 0) mAvailableContentBufferCount--;
    else mCreatedContentBufferCount++;
  }

  /** Notes a buffer given back */
  public synchronized void noteCheckIn() {
    if (mAvailableContentBufferCount < mMaxContentBufferCount) mAvailableContentBufferCount++;
  }

  /** Prints where the buffers still out were taken (none are tracked) */
  public void dumpCheckedOutStackTraces() {
    System.out.println("ContentBufferPool: " + (mCreatedContentBufferCount - mAvailableContentBufferCount) +
                       " buffers checked out");
  }
}
