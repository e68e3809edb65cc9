package atg.service.bytecache;

/** ByteCacheEntry represents a single entry in the ByteCache model.
 *
 */
public interface ByteCacheEntry {
  /**
   * getSize is the amount counted against LRUByteCache's total size.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/bytecache/ByteCacheEntry.java#2 $$Change: 651448 $";

  /** Query the size of the data. */
  public int getSize ();

  /** Retrieve the entry data. */
  public byte[] getData ();
} // end interface ByteCacheEntry
