package atg.tbs;

import java.io.File;
import java.io.IOException;

/**
 * An open TBS store: its files, the pools of objects its blocks use, and the transactions over
 * it.
 */
public class TBSManager {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/TBSManager.java#2 $$Change: 651448 $";

    TBSFileManager mFileManager;
    BlockManager mBlockManager;
    BlockImplPool mBlockImplPool;
    BlockMasterPool mBlockMasterPool;
    BlockImplVectorPool mBlockImplVectorPool;
    ByteArrayPool mByteArrayPool;
    long mNextTransactionNumber = 1;

    /**
     * Opens the store in the given files (made by CreateDatabase).
     */
    public TBSManager(File pDataFile, File pTransactionLogFile) throws IOException {
        mFileManager = new TBSFileManager(pDataFile, pTransactionLogFile);
        mBlockImplPool = new BlockImplPool(32);
        mBlockMasterPool = new BlockMasterPool(32, this);
        mBlockImplVectorPool = new BlockImplVectorPool(32, 4);
        mByteArrayPool = new ByteArrayPool(8, getBlockSize());
        mBlockManager = new BlockManager(this);
    }

    /** starts a transaction */
    public synchronized TBSTransaction beginTransaction() {
        return new TBSTransactionImpl(this, mNextTransactionNumber++);
    }

    /** the bytes of a block */
    public int getBlockSize() { return mFileManager.getBlockSize(); }

    /** closes the store */
    public void close() throws IOException { mFileManager.close(); }

    //-------------------------------------
    TBSFileManager getDataFileCache() { return mFileManager; }
    BlockManager getBlockManager() { return mBlockManager; }
    BlockImplPool getBlockImplPool() { return mBlockImplPool; }
    BlockMasterPool getBlockMasterPool() { return mBlockMasterPool; }
    BlockImplVectorPool getBlockImplVectorPool() { return mBlockImplVectorPool; }
    ByteArrayPool getByteArrayPool() { return mByteArrayPool; }
}
