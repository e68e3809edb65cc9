package atg.service.idgen;

import java.io.Serializable;

//--------------------------------------------------------------------------------
/**
 * A named sequence of ids: the next id (seed), the last id of the batch
 * reserved (lastSeed), the number of ids reserved at a time (batchSize) and
 * the prefix and suffix of its string ids.
 **/
public class IdSpace
  implements Serializable, Cloneable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/idgen/IdSpace.java#2 $$Change: 651448 $";

  static final long serialVersionUID = 1L;

  /** The batch size of spaces made without one */
  public static final int DEFAULT_BATCH_SIZE = 1000;

  String mName;
  long mSeed;
  long mLastSeed;
  int mBatchSize;
  int mIdsPerBatch;
  String mPrefix;
  String mSuffix;

  //-------------------------------------
  // constructors
  //-------------------------------------

  public IdSpace(String pName, long pSeed) {
    this(pName, pSeed, DEFAULT_BATCH_SIZE, null, null);
  }

  /** A space with no ids reserved yet (lastSeed is seed - 1) */
  public IdSpace(String pName, long pSeed, int pBatchSize, String pPrefix, String pSuffix) {
    this(pName, pSeed, pSeed - 1, pBatchSize, pPrefix, pSuffix);
  }

  public IdSpace(String pName, long pSeed, long pLastSeed, int pBatchSize,
                 String pPrefix, String pSuffix)
  {
    mName = pName;
    mSeed = pSeed;
    mLastSeed = pLastSeed;
    mBatchSize = pBatchSize;
    mPrefix = pPrefix;
    mSuffix = pSuffix;
  }

  //-------------------------------------
  // properties
  //-------------------------------------

  public String getName() { return mName; }
  public void setName(String pName) { mName = pName; }

  /** The next id to hand out */
  public long getSeed() { return mSeed; }
  public void setSeed(long pSeed) { mSeed = pSeed; }

  /** The last id of the reserved batch */
  public long getLastSeed() { return mLastSeed; }
  public void setLastSeed(long pLastSeed) { mLastSeed = pLastSeed; }

  /** The number of ids reserved at a time */
  public int getBatchSize() { return mBatchSize; }
  public void setBatchSize(int pBatchSize) { mBatchSize = pBatchSize; }

  /** The number of ids handed out per batch by generators that spread them */
  public int getIdsPerBatch() { return mIdsPerBatch; }
  public void setIdsPerBatch(int pIdsPerBatch) { mIdsPerBatch = pIdsPerBatch; }

  public String getPrefix() { return mPrefix; }
  public void setPrefix(String pPrefix) { mPrefix = pPrefix; }

  public String getSuffix() { return mSuffix; }
  public void setSuffix(String pSuffix) { mSuffix = pSuffix; }

  //-------------------------------------
  // methods
  //-------------------------------------

  /** Takes every value of the other space */
  public synchronized void copyFrom(IdSpace pOther)
  {
    mName = pOther.mName;
    mSeed = pOther.mSeed;
    mLastSeed = pOther.mLastSeed;
    mBatchSize = pOther.mBatchSize;
    mIdsPerBatch = pOther.mIdsPerBatch;
    mPrefix = pOther.mPrefix;
    mSuffix = pOther.mSuffix;
  }

  public synchronized Object clone()
  {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException exc) {
      throw new InternalError(exc.toString());
    }
  }

  public String toString()
  {
    return "IdSpace(name=" + mName + ", seed=" + mSeed + ", lastSeed=" + mLastSeed +
      ", batchSize=" + mBatchSize + ", prefix=" + mPrefix + ", suffix=" + mSuffix + ")";
  }
}
