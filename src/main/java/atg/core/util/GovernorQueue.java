package atg.core.util;

/**
 * A Queue that governs the priority of the thread reading it: when more
 * than <code>maxNormalSize</code> objects wait, the reader is raised to
 * the active priority so it catches up; once no more than
 * <code>minActiveSize</code> wait, it goes back to the normal priority.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/GovernorQueue.java $
 */
public class GovernorQueue extends Queue
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/GovernorQueue.java $";

  Thread mReader;
  int mMinActiveSize;
  int mMaxNormalSize;
  int mNormalPriority;
  int mActivePriority;
  boolean mActive;

  //-------------------------------------
  /**
   * Governs the reader between its current priority and one above it.
   */
  public GovernorQueue(Thread pReader, int pMinActiveSize, int pMaxNormalSize) {
    this(pReader, pMinActiveSize, pMaxNormalSize, pReader.getPriority(),
         Math.min(pReader.getPriority() + 1, Thread.MAX_PRIORITY));
  }

  //-------------------------------------
  public GovernorQueue(Thread pReader, int pMinActiveSize, int pMaxNormalSize,
                       int pNormalPriority, int pActivePriority) {
    mReader = pReader;
    mMinActiveSize = pMinActiveSize;
    mMaxNormalSize = pMaxNormalSize;
    mNormalPriority = pNormalPriority;
    mActivePriority = pActivePriority;
    setPriority(pNormalPriority);
  }

  //-------------------------------------
  void setPriority(int pPriority) {
    if (mReader == null) return;
    try {
      mReader.setPriority(pPriority);
    }
    catch (RuntimeException exc) {
      // a priority out of range or a security manager: leave it
    }
  }

  //-------------------------------------
  public synchronized void put(Object pObject) {
    super.put(pObject);
    if (!mActive && mMaxNormalSize >= 0 && size() > mMaxNormalSize) {
      mActive = true;
      setPriority(mActivePriority);
    }
  }

  //-------------------------------------
  public synchronized Object get() {
    Object ret = super.get();
    if (mActive && size() <= mMinActiveSize) {
      mActive = false;
      setPriority(mNormalPriority);
    }
    return ret;
  }
}
