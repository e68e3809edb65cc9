package atg.tbs;

import java.io.IOException;

/**
 *  <P>
 *  This class represents the results of a readBlock call.
 *  </P>
 *  <P>
 *  Note that the getBytes method returns a byte array that may be
 *  shared with other blocks.  Do not modify the byte array.
 *  </P>
 */

class BlockImpl implements Block {


    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/BlockImpl.java#2 $$Change: 651448 $";



    /**
     * These fields are reset by clear() when the pool takes the object back, so initialize() must
     * run after every check-out before any other call.
     */
    TBSTransactionImpl mTransaction;
    BlockMaster mBlockMaster;
    /**
     * The flags record only this transaction's view of the lock; the real lock state lives in the
     * BlockMaster, which reports queued grants through the notify methods.
     */
    boolean mReadLockAcquired;
    boolean mWaitingForReadLock;
    boolean mWriteLockAcquired;
    boolean mWaitingForWriteLock;



    public BlockImpl() {
    }



    public void initialize(TBSTransactionImpl pTransaction,
                           BlockMaster pBlockMaster) {
        mTransaction = pTransaction;
        mBlockMaster = pBlockMaster;
    }



    boolean isFreed() {
        return mBlockMaster.isFreed();
    }



    BlockMaster getBlockMaster() {
        return mBlockMaster;
    }



    void clear() {
        mTransaction = null;
        mBlockMaster = null;
        mReadLockAcquired = false;
        mWaitingForReadLock = false;
        mWriteLockAcquired = false;
        mWaitingForWriteLock = false;
    }



    /**
     * Returns only once this view holds a read lock. A view holding the write lock still asks the
     * master, which grants a read lock to its own write owner.
     */
    synchronized void acquireReadLock() {

        // If we already have the read lock, don't need to do anything.

        if (mReadLockAcquired) {
            return;
        }



        // If we aren't already waiting for a read lock, see if we
        // can get one immediately.

        if (!mWaitingForReadLock) {
            if (mBlockMaster.acquireReadLock(this)) {
                mReadLockAcquired = true;
                mTransaction.addReadBlock(this);
                return;
            }
        }



        // At this point, we aren't already waiting for a read lock
        // and we can't get one immediately.  So, wait.

        mWaitingForReadLock = true;

        // The flag is rechecked after every wakeup, and an interrupt does not end the wait, so
        // only notifyReadLockAcquired releases the thread.
        while (! mReadLockAcquired) {

            try {
                // wait() releases this object's monitor, which notifyReadLockAcquired needs
                // because it is synchronized on the same object.
                wait();
            } catch (InterruptedException exc) {
                // we could do something here, like give up, but this
                // interrupt would probably cause other bad things to
                // happen anyway.
            }

        }

    }



    /**
     * Called by the master when a queued request is granted; it records the block with the
     * transaction and then wakes the waiting thread.
     */
    synchronized void notifyReadLockAcquired() {
        mReadLockAcquired = true;
        mWaitingForReadLock = false;
        mTransaction.addReadBlock(this);
        notifyAll();
    }



    /**
     * Same scheme as acquireReadLock. The master grants the write lock while this view is the sole
     * read owner, so an upgrade from read to write does not wait on itself.
     */
    synchronized void acquireWriteLock() {

        // If we already have the write lock, don't need to do anything.

        if (mWriteLockAcquired) {
            return;
        }



        // If we aren't already waiting for a write lock, see if we
        // can get one immediately.

        if (! mWaitingForWriteLock) {
            if (mBlockMaster.acquireWriteLock(this)) {
                mWriteLockAcquired = true;
                mTransaction.addWriteBlock(this);
                return;
            }
        }



        // At this point, we aren't already waiting for a write lock
        // and we can't get one immediately.  So, wait.

        mWaitingForWriteLock = true;
        while (! mWriteLockAcquired) {

            try {
                wait();
            } catch (InterruptedException exc) {
                // we could do something here, like give up, but this
                // interrupt would probably cause other bad things to
                // happen anyway.
            }

        }

    }



    synchronized void notifyWriteLockAcquired() {
        mWriteLockAcquired = true;
        mWaitingForWriteLock = false;
        mTransaction.addWriteBlock(this);
        notifyAll();
    }





    public long getAddress() {
        return mBlockMaster.getAddress();
    }



    /**
     *  Returns the byte array containing the block's data.  The block starts
     *  at offset getOffset() in this array.
     */

    public byte[] getBytes() throws IOException {
        return mBlockMaster.getBytes();
    }



    /**
     *  Returns the offset in the array returned by getBytes
     *  at which the block starts.
     */

    public int getOffset() throws IOException {
        return mBlockMaster.getOffset();
    }



    /**
     *  Returns the length, in bytes, of the block.
     */

    public int getLength() {
        return mBlockMaster.getLength();
    }



    /**
     *  Creates and returns an empty byte array that will be used to hold this
     *  block's data.
     */

    public byte[] createBytesForUpdate()
         throws InvalidTransactionStateException {
        // Each update entry point takes the write lock first, because the master's update methods
        // work on mWriteLockOwner.
        acquireWriteLock();
        return mBlockMaster.createBytesForUpdate();
    }



    /**
     *  Returns a byte array that can be updated with this block's data.
     *  This may be the same array returned by a previous
     *  call to getBytes or getBytesForUpdate.
     */

    public byte[] getBytesForUpdate()
         throws IOException,
                InvalidTransactionStateException {
        acquireWriteLock();
        return mBlockMaster.getBytesForUpdate();
    }



    /**
     *  Causes this block to be freed at the end of the transaction.
     */

    public void freeBlock()
         throws InvalidTransactionStateException {
        acquireWriteLock();
        mBlockMaster.freeBlock();
    }



    /**
     *  Returns the transaction associated with this block.
     **/
    public TBSTransaction getTransaction() {
        return mTransaction;
    }


    /**
     * Returns true if this block has been locked for write access, false
     * otherwise.
     **/
    public boolean isLockedForWriting() {
        // A write lock that is still queued reads false here.
        return mWriteLockAcquired;
    }


}
