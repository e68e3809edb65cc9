/*
 * Tracks one transaction's work over a TBSManager's store. Blocks come through getBlock and
 * allocateBlock via the BlockManager, and are reported back through the add methods. commit hands
 * the updated, unfreed blocks to the file manager's logged commit, then frees the freed ones. A
 * rollback, or a commit that fails before the data is written, returns the newly allocated
 * addresses to the free list. Either way the ACTIVE state ends and every block is released.
 */
package atg.tbs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A transaction of a TBSManager. It records the blocks it reads, writes, changes and frees; at
 * commit the changed blocks are logged and written and the freed ones returned to the store.
 * Its blocks, and their locks, are released when it ends.
 */
class TBSTransactionImpl implements TBSTransaction {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/TBSTransactionImpl.java#2 $$Change: 651448 $";

    TBSManager mManager;
    long mTransactionNumber;
    /**
     * Starts ACTIVE; commit and rollback move it to COMMITTED or ABORTED, and no method here moves
     * it back.
     */
    int mState = Constants.TX_STATE_ACTIVE;
    List mBlocks = new ArrayList();
    /**
     * Linked hash sets ignore a block reported twice and keep first-report order, so commit writes
     * updated blocks in the order they were first changed.
     */
    Set mReadBlocks = new LinkedHashSet();
    Set mWriteBlocks = new LinkedHashSet();
    Set mUpdatedBlocks = new LinkedHashSet();
    Set mFreedBlocks = new LinkedHashSet();
    /**
     * Addresses taken from the file's free list, kept apart from the blocks so they can be given
     * back if the data commit never completes.
     */
    List mAllocatedAddresses = new ArrayList();

    TBSTransactionImpl(TBSManager pManager, long pTransactionNumber) {
        mManager = pManager;
        mTransactionNumber = pTransactionNumber;
    }

    public long getTransactionNumber() { return mTransactionNumber; }

    void checkForActiveState() throws InvalidTransactionStateException {
        if (mState != Constants.TX_STATE_ACTIVE)
            throw new InvalidTransactionStateException(Constants.TRANSACTION_NOT_ACTIVE);
    }

    synchronized void addBlock(BlockImpl pBlock) { mBlocks.add(pBlock); }
    synchronized void addReadBlock(BlockImpl pBlock) { mReadBlocks.add(pBlock); }
    synchronized void addWriteBlock(BlockImpl pBlock) { mWriteBlocks.add(pBlock); }
    synchronized void addUpdatedBlock(BlockImpl pBlock) { mUpdatedBlocks.add(pBlock); }
    synchronized void addFreedBlock(BlockImpl pBlock) { mFreedBlocks.add(pBlock); }
    private synchronized void addAllocatedAddress(long pAddress) { mAllocatedAddresses.add(Long.valueOf(pAddress)); }

    /** returns the blocks allocated by this transaction to the store */
    private void freeAllocatedBlocks() {
        // Each freeBlock failure is swallowed so the remaining addresses are still returned.
        for (Object o : mAllocatedAddresses) {
            try {
                mManager.getDataFileCache().freeBlock(((Long)o).longValue());
            }
            catch (Exception e) {
            }
        }
        mAllocatedAddresses.clear();
    }

    //-------------------------------------
    public Block getBlock(long pAddress) throws IOException, InvalidTransactionStateException {
        checkForActiveState();
        // Rejects zero, negative and past-the-end addresses before the BlockManager is asked for
        // the block.
        mManager.getDataFileCache().checkAddress(pAddress);
        return mManager.getBlockManager().getBlock(pAddress, this);
    }

    public Block allocateBlock() throws IOException, InvalidTransactionStateException {
        checkForActiveState();
        // The file manager unlinks the block and rewrites its header at once, outside the
        // transaction log, so the address is recorded straight away for return.
        long address = mManager.getDataFileCache().allocateBlock();
        addAllocatedAddress(address);
        Block block = getBlock(address);
        // Zeroing the update bytes also clears the free-list link the block held in its first 8
        // bytes, so a new block starts blank.
        byte[] bytes = block.createBytesForUpdate();
        Arrays.fill(bytes, (byte)0);
        return block;
    }

    public synchronized void commit() throws IOException, InvalidTransactionStateException {
        if (mState != Constants.TX_STATE_ACTIVE)
            throw new InvalidTransactionStateException(Constants.BAD_STATE_FOR_COMMIT);
        mState = Constants.TX_STATE_COMMITTING;
        boolean dataCommitted = false;
        try {
            List written = new ArrayList();
            for (Object o : mUpdatedBlocks) {
                BlockImpl b = (BlockImpl)o;
                // A block both changed and freed here is not written; it only goes back to the
                // free list.
                if (!b.isFreed())
                    written.add(b);
            }
            long[] addresses = new long[written.size()];
            byte[][] bytes = new byte[written.size()][];
            int[] offsets = new int[written.size()];
            for (int i = 0; i < addresses.length; i++) {
                BlockImpl b = (BlockImpl)written.get(i);
                addresses[i] = b.getAddress();
                bytes[i] = b.getBytes();
                offsets[i] = b.getOffset();
            }
            // The log is written and synced, then the data file, then the entry is marked
            // committed; freed blocks are returned only after this succeeds.
            mManager.getDataFileCache().commit(mTransactionNumber, addresses, bytes, offsets);
            dataCommitted = true;
            for (Object o : mFreedBlocks)
                mManager.getDataFileCache().freeBlock(((BlockImpl)o).getAddress());
            mState = Constants.TX_STATE_COMMITTED;
        }
        finally {
            // Any exit before the try's end, exception included, leaves the transaction ABORTED;
            // allocated blocks are returned only if the data commit did not complete.
            if (mState != Constants.TX_STATE_COMMITTED)
                mState = Constants.TX_STATE_ABORTED;
            release();
            if (!dataCommitted)
                freeAllocatedBlocks();
        }
    }

    public synchronized void rollback() throws InvalidTransactionStateException {
        if (mState != Constants.TX_STATE_ACTIVE)
            throw new InvalidTransactionStateException(Constants.BAD_STATE_FOR_ROLLBACK);
        mState = Constants.TX_STATE_ABORTED;
        release();
        freeAllocatedBlocks();
    }

    /** releases every block of the transaction */
    void release() {
        BlockManager bm = mManager.getBlockManager();
        // Blocks leave the BlockManager newest first, then the list and four sets are emptied;
        // mAllocatedAddresses is left to freeAllocatedBlocks.
        for (int i = mBlocks.size() - 1; i >= 0; i--)
            bm.removeBlock((BlockImpl)mBlocks.get(i));
        mBlocks.clear();
        mReadBlocks.clear();
        mWriteBlocks.clear();
        mUpdatedBlocks.clear();
        mFreedBlocks.clear();
    }
}
