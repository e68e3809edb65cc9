package atg.servlet.jsp;

/**
 * Counts the byte blocks of the content buffers: how many were made,
 * how many are free, and the most that may be kept.
 */
public class ByteBufferBlockPool
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/ByteBufferBlockPool.java#1 $$Change: 651448 $";

  int mMaxBlockCount = 1000;
  int mCreatedBlockCount;
  int mAvailableBlockCount;

  public synchronized int getMaxBlockCount() { return mMaxBlockCount; }
  public synchronized void setMaxBlockCount(int p) { mMaxBlockCount = p; }
  public synchronized int getCreatedBlockCount() { return mCreatedBlockCount; }
  public synchronized int getAvailableBlockCount() { return mAvailableBlockCount; }

  /** Prints how many blocks are out */
  public void dumpCheckedOutStackTraces() {
    System.out.println("ByteBufferBlockPool: " + (mCreatedBlockCount - mAvailableBlockCount) +
                       " blocks checked out");
  }
}
