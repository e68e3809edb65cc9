package atg.service.bytecache;

//--------------------------------------------------------------------------------
/**
 * An entry of an LRUByteCache: the bytes, when they were made, and the
 * links of the cache's most-recently-used list. An entry made with no
 * bytes is one of the list's two end markers.
 **/
public class LRUByteCacheEntry
  implements ByteCacheEntry
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/bytecache/LRUByteCacheEntry.java#2 $$Change: 651448 $";

  byte[] mData;
  long mCreateTime = System.currentTimeMillis();
  LRUByteCacheEntry mPrev;
  LRUByteCacheEntry mNext;

  /** An end marker of the list */
  public LRUByteCacheEntry() {
  }

  public LRUByteCacheEntry(byte[] pData) {
    mData = pData;
  }

  public int getSize() {
    return mData == null ? 0 : mData.length;
  }

  public byte[] getData() {
    return mData;
  }

  /** Takes the entry out of the list */
  void remove() {
    if (mPrev != null) mPrev.mNext = mNext;
    if (mNext != null) mNext.mPrev = mPrev;
    mPrev = null;
    mNext = null;
  }

  /** Moves the entry to just after pEntry */
  void insertAfter(LRUByteCacheEntry pEntry) {
    remove();
    mPrev = pEntry;
    mNext = pEntry.mNext;
    if (mNext != null) mNext.mPrev = this;
    pEntry.mNext = this;
  }

  /** Moves the entry to just before pEntry */
  void insertBefore(LRUByteCacheEntry pEntry) {
    remove();
    mNext = pEntry;
    mPrev = pEntry.mPrev;
    if (mPrev != null) mPrev.mNext = this;
    pEntry.mPrev = this;
  }
}
