package atg.service.pipeline;

/**
 * The PipelineManager's entry for a chain name: the chain currently run
 * under it, whether it is enabled, and the lock held while it is changed.
 * Runs wait while the chain is locked.
 */
public class PipelineChainContext {
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/"+
    "PipelineChainContext.java#2 $$Change: 651448 $";

  String mId;
  PipelineChain mChain;
  boolean mEnabled;
  Thread mLockOwner;
  int mLockCount;
  String mPipelineChainClassname;
  String mPipelineResultClassname;

  PipelineChainContext(String pId) {
    mId = pId;
  }

  public String getId() { return mId; }

  public PipelineChain getChain() { return mChain; }
  void setChain(PipelineChain pChain) { mChain = pChain; }

  public boolean isEnabled() { return mEnabled; }

  public String getPipelineChainClassname() { return mPipelineChainClassname; }
  public void setPipelineChainClassname(String pName) { mPipelineChainClassname = pName; }

  public String getPipelineResultClassname() { return mPipelineResultClassname; }
  public void setPipelineResultClassname(String pName) { mPipelineResultClassname = pName; }

  //-------------------------------------
  // locking
  //-------------------------------------

  /** Locks the chain for the calling thread, waiting up to pTimeout ms (0: no limit) */
  synchronized boolean lock(long pTimeout) {
    long end = pTimeout > 0 ? System.currentTimeMillis() + pTimeout : 0;
    Thread me = Thread.currentThread();
    while (mLockOwner != null && mLockOwner != me) {
      long wait = 0;
      if (end != 0) {
        wait = end - System.currentTimeMillis();
        if (wait <= 0)
          return false;
      }
      try { wait(wait); } catch (InterruptedException exc) { return false; }
    }
    mLockOwner = me;
    mLockCount++;
    return true;
  }

  /** @return false if the calling thread does not hold the lock */
  synchronized boolean unlock() {
    if (mLockOwner != Thread.currentThread())
      return false;
    if (--mLockCount == 0) {
      mLockOwner = null;
      notifyAll();
    }
    return true;
  }

  /** True if locked by the calling thread */
  synchronized boolean isLockedByMe() {
    return mLockOwner == Thread.currentThread();
  }

  /** Waits until no other thread holds the lock, up to pTimeout ms (0: no limit) */
  synchronized boolean waitUnlocked(long pTimeout) {
    long end = pTimeout > 0 ? System.currentTimeMillis() + pTimeout : 0;
    while (mLockOwner != null && mLockOwner != Thread.currentThread()) {
      long wait = 0;
      if (end != 0) {
        wait = end - System.currentTimeMillis();
        if (wait <= 0)
          return false;
      }
      try { wait(wait); } catch (InterruptedException exc) { return false; }
    }
    return true;
  }

  /** A new result object of the chain's result class */
  PipelineResult createResult() throws RunProcessException {
    String name = getPipelineResultClassname();
    if (name == null)
      return new PipelineResultImpl();
    try {
      return (PipelineResult) Class.forName(name).getDeclaredConstructor().newInstance();
    }
    catch (Exception exc) {
      throw new RunProcessException("Cannot create result " + name + " of chain " + mId, exc);
    }
  }
}
