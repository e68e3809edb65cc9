package atg.tbs;

/**
 * Bytes read from the data file: one or more whole blocks, starting at a block address.
 */
class DataFileCacheEntry {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/DataFileCacheEntry.java#2 $$Change: 651448 $";

    long mStartingBlock;
    byte[] mBytes;

    DataFileCacheEntry(long pStartingBlock, byte[] pBytes) {
        mStartingBlock = pStartingBlock;
        mBytes = pBytes;
    }

    /** the address of the first block held */
    public long getStartingBlock() {
        return mStartingBlock;
    }

    /** the bytes of the blocks, block after block */
    public byte[] getBytes() {
        return mBytes;
    }
}
