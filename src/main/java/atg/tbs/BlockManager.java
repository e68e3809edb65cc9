package atg.tbs;

/**
 *  This is the base class for fetching, modifying and updating blocks.
 */

class BlockManager {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/BlockManager.java#2 $$Change: 651448 $";



    TBSManager mManager;
    /**
     * One BlockMaster per address, shared by every transaction.
     */
    LongMap mBlockMasters;
    /**
     * One BlockImpl per pair of transaction number and address.
     */
    TwoLongMap mBlockImpls;



    // creation and destruction methods:

    public BlockManager(TBSManager pManager) {
        mManager = pManager;
        mBlockMasters = new LongMap(4001);
        mBlockImpls = new TwoLongMap(4001);
    }



    // Public methods to deal with blocks and BlockImpls..
    // Since we may have to deal with a block in two different
    // transactions at once (two people reading the same block at the
    // same time, one modifying the block while the other has it
    // locked), we maintain a list of BlockMasters, one for each
    // block, and a list of BlockImpls, one for each block and
    // transaction.  The BlockMasters control all the actual block
    // data, and hold locks for reading/writing. Both readers and
    // writers receive BlockImpls that pointer to the master.
    // BlockImpls are how people access a Block, and a transaction can
    // have a BlockImpl *only* if it has a lock on the master -- there
    // is never an outstanding BlockImpl unless the transaction has
    // the proper kind of lock.

    public BlockImpl getBlock(long pAddress, TBSTransactionImpl pTransaction) {
        // Takes no lock on the block itself; callers acquire read or write locks through the
        // returned BlockImpl.
        BlockImpl ret = null;

        // Note that the synchronization here isn't the greatest.
        // However, we also synchronize on the BlockMaster after
        // creating it, so two threads running in the same transaction
        // should not be giving each other a hard time for locks.
        // Synchronizing here gives us security without making too big
        // a dent in our locking performance.

        synchronized (this) {

            // Do we have a blockImpl we can use already?

            ret = (BlockImpl) mBlockImpls.get(pTransaction.getTransactionNumber(), pAddress);
            // A repeated request in the same transaction returns the same view, so lock flags and
            // transaction registration are not duplicated.
            if (ret != null) {
                return ret;
            }


            // OK -- no blockImpl.  Do we have a blockMaster we can
            // share?

            BlockMaster master;
            master = (BlockMaster) mBlockMasters.get(pAddress);
            if (master == null) {

                // OK no block master.  Let's create one and add it to
                // the list of block masters.

                master = mManager.getBlockMasterPool().checkOutBlockMaster();
                master.initialize(pAddress);

                mBlockMasters.put(pAddress, master);
            }



            // OK -- now we have a blockmaster.  Create a BlockImpl
            // for our transaction...

            ret = mManager.getBlockImplPool().checkOutBlockImpl();
            ret.initialize(pTransaction, master);
            master.mViewCount++;
            mBlockImpls.put(pTransaction.getTransactionNumber(), pAddress, ret);
        }

        // Runs outside the synchronized section and only for a newly created view, because the
        // early return above skips it.
        pTransaction.addBlock(ret);

        return ret;
    }



    /**
     *  This method removes a block -- not a blockMaster, but a
     *  single, specific blockImpl -- from the manager.
     **/
    public synchronized void removeBlock(BlockImpl pBlock) {

        // The master is updated first, so waiters are granted their locks before this view goes
        // back to the pool.
        TBSTransactionImpl trans = (TBSTransactionImpl) pBlock.getTransaction();
        BlockMaster master = pBlock.getBlockMaster();

        // Ask the blockMaster to remove the block.  If it returns
        // false, then we can remove the master completely and return
        // it to the pool.

        if (! master.removeBlock(pBlock)) {
            // No view, owner or waiter is left, so the address is dropped and the master is
            // returned to its pool.
            mBlockMasters.remove(master.getAddress());
            mManager.getBlockMasterPool().checkIn(master);
        }

        // Now return the single blockImpl to the pool.

        mBlockImpls.remove(trans.getTransactionNumber(), pBlock.getAddress());
        mManager.getBlockImplPool().checkIn(pBlock);
    }



}
