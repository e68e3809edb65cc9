package atg.service.bytecache;

/** A a ByteCache provides mapping of a string key to an array of bytes - the
 * ByteCache entry. The cache implementation is not required to performan object
 * translation, although some specific cache implementations may provide such
 * services. In general, the ByteCacheEntry returned contains all the data that
 * was put into the cache, and nothing else.
 *
 */
public interface ByteCache {
  /**
   * Callers must expect getEntry to find nothing, and putEntry to refuse an entry and return
   * false. Neither case is an error.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/bytecache/ByteCache.java#2 $$Change: 651448 $";

  //***************************************************************************
  // Access
  
  //---------------------------------------------------------------------------
  /** Locate the cache entry with the given key.
   * @param pKey the key to locate
   * @return if found the cache entry associated with the key.
   */
  public ByteCacheEntry getEntry (String pKey);

  //---------------------------------------------------------------------------
  /** Put a new entry into the cache associated with the given key. 
   * If the cache currently has an entry associated with the key 
   * that entry is replaced by the entry being passed in.
   * @param pKey
   * @param pEntry
   * @return true if the entry was added to the cache, false if the
   *  entry was not added for any reason.
   */
  public boolean putEntry (String pKey, ByteCacheEntry pEntry);

  //---------------------------------------------------------------------------
  /** Flush the entire cache.
   */
  public void flush ();
} // end interface ByteCache
