package atg.tbs;

import java.io.IOException;

/**
 * <p>
 * An object that contains all the information we need to keep for a block,
 * whether it is being read or written. This object, perhaps along with an
 * enclosing Collection or java Map, should provide the semantics we
 * require for reading and writing.
 * </p>
 *
 */

class BlockMaster {


    /** Class version identifier **/

    public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/BlockMaster.java#2 $$Change: 651448 $";



    // data members:

    /** The TBSManager that uses this BlockMaster **/

    TBSManager mManager;



    /** The address of the block we are concerned with **/

    long mAddress;



    /** The bytes representing our block **/

    byte[] mBytes;
    /**
     * Where this block starts within mBytes; 0 once the block has its own update array.
     */
    int mOffset;



    /** true if this block has been added to its transaction's updated blocks **/

    boolean mUpdated;



    /** true if the block has been marked to be freed **/

    boolean mFreed;



    /**
     * The block that currently owns the write lock and is
     * updating this block.
     **/

    BlockImpl mWriteLockOwner;



    /**
     * A BlockImplVector holding all the blocks that currently hold a
     * read lock on this block. If there are multiple people holding
     * the read lock, then no one is holding the write lock, so the
     * write lock owner is null.
     **/

    BlockImplVector mReadLockOwners;



    /**
     * A vector holding all the blocks that are waiting for a write lock.
     **/

    BlockImplVector mWriteLockWaiters;



    /**
     * A vector holding all the blocks that are waiting for a read lock.
     **/

    BlockImplVector mReadLockWaiters;

    /** The number of BlockImpls that view this block; it is pooled only when none is left. **/
    int mViewCount;



    // creation and destruction methods:

    public BlockMaster(TBSManager pManager){
        mManager = pManager;
    }



    public void initialize(long pAddress) {
        mAddress = pAddress;
    }



    /**
     * Prepares the object for pool reuse. mAddress and mOffset are left as they are; initialize()
     * and checkBytes() set them again. The lock vectors go back to the vector pool.
     */
    void clear() {
        mBytes = null;
        mUpdated = false;
        mFreed = false;
        mWriteLockOwner = null;

        BlockImplVectorPool bivp = mManager.getBlockImplVectorPool();
        if (mReadLockOwners != null) {
            bivp.checkIn(mReadLockOwners);
            mReadLockOwners = null;
        }
        if (mReadLockWaiters != null) {
            bivp.checkIn(mReadLockWaiters);
            mReadLockWaiters = null;
        }
        if (mWriteLockWaiters != null) {
            bivp.checkIn(mWriteLockWaiters);
            mWriteLockWaiters = null;
        }
    }



    // public data access methods:

    /**
     * <p>
     * Checks to see if we hold a byte array. If not, loads one out of the
     * DataFileCache and keeps it, so all subsequent access just deal with the
     * byte array.
     * </p>
     */
    void checkBytes() throws IOException {

        synchronized (this) {

            // Loads lazily: the first caller fetches from the data file cache, and later callers,
            // or a block that already has an update array, skip the fetch.
            if (mBytes == null) {

                // fetch the entry from the data file cache

                DataFileCacheEntry entry =
                    mManager.getDataFileCache().getEntry(getAddress(), true);

                // Put the bytes and offset in places we control.

                byte[] bytes = entry.getBytes();
                // A cache entry holds consecutive blocks starting at getStartingBlock(). With a
                // 512-byte block, address 103 and an entry starting at 100, the offset is 3 * 512
                // = 1536.
                int blockOffset =
                    (int)(getAddress() - entry.getStartingBlock());
                mOffset = getLength() * blockOffset;
                mBytes = bytes;
            }
        }
    }



    /**
     *  Returns the address of this block.
     */

    public long getAddress() {
        return mAddress;
    }



    /**
     *  Returns the byte array containing the block's data.  The block starts
     *  at offset getOffset() in this array.
     */

    public byte[] getBytes() throws IOException {
        checkBytes();
        return mBytes;
    }



    /**
     *  Returns the offset in the array returned by getBytes
     *  at which the block starts.
     */

    public int getOffset() throws IOException {
        checkBytes();
        return mOffset;
    }



    /**
     *  Returns the length, in bytes, of the block.
     */

    public int getLength() {
        // Every block has the manager's single block size.
        return mManager.getBlockSize();
    }



    /**
     * Returns true if this block has been freed, false otherwise.
     **/
    public boolean isFreed() {
        return mFreed;
    }



    /**
     * <p>
     * Creates and returns an empty byte array for updating. Does not
     * make use of the byte array previously held by the block.
     * </p>
     */
    public synchronized byte[] createBytesForUpdate()
                throws InvalidTransactionStateException
    {
        // The caller must already hold the write lock; with no owner, block is null and the next
        // line throws NullPointerException.
        BlockImpl block = mWriteLockOwner;
        TBSTransactionImpl trans = (TBSTransactionImpl) block.getTransaction();

        // If the transaction is not active, just throw an exception.

        trans.checkForActiveState();


        // Get and return the bytes for our block. If we haven't
        // checked these bytes out yet, get them out of a ByteArrayPool
        // and add ourselves to the transaction's list of updated
        // blocks.

        if (! mUpdated) {
            // The pooled array is not filled from the stored block and is not cleared on reuse, so
            // it may still hold a previous user's bytes; the caller must write every byte it
            // needs.
            byte[] bytes = mManager.getByteArrayPool().checkOutByteArray();
            mBytes = null;
            mOffset = 0;
            mBytes = bytes;

            // The block is registered once per write-lock tenure; mUpdated stops a second call
            // from registering it again or replacing the array.
            trans.addUpdatedBlock(block);
            mUpdated = true;
        }

        return mBytes;
    }



    /**
     * <p>
     * Returns a byte array for updating.
     * </p>
     */
    public synchronized byte[] getBytesForUpdate()
                throws IOException, InvalidTransactionStateException
    {
        BlockImpl block = mWriteLockOwner;
        TBSTransactionImpl trans = (TBSTransactionImpl) block.getTransaction();

        // If the transaction is not active, just throw an exception.

        trans.checkForActiveState();


        // Get and return the bytes for our block. If we haven't
        // checked these bytes out yet, get them out of a ByteArrayPool
        // and add ourselves to the transaction's list of updated
        // blocks.

        if (! mUpdated) {
            byte[] bytes = mManager.getByteArrayPool().checkOutByteArray();
            // The copy must come before mBytes is switched, while getBytes() and getOffset() still
            // point into the shared cache array. After the switch the block starts at offset 0 of
            // its own array.
            System.arraycopy(getBytes(), getOffset(), bytes, 0, getLength());
            mBytes = null;
            mOffset = 0;
            mBytes = bytes;

            trans.addUpdatedBlock(block);
            mUpdated = true;
        }

        return mBytes;
    }



    /**
     * <p>
     * Makes sure the block gets freed.
     * </p>
     */
    public synchronized void freeBlock()
                throws InvalidTransactionStateException
    {
        BlockImpl block = mWriteLockOwner;
        TBSTransactionImpl trans = (TBSTransactionImpl) block.getTransaction();

        // If the transaction is not active, just throw an exception.

        trans.checkForActiveState();


        // Add the block to the transaction's list of freed blocks,
        // once and only once.

        if (! mFreed) {
            trans.addFreedBlock(block);
            mFreed = true;
        }
    }



    // read and write lock management

    /**
     * Attempts to acquire a read lock for the given blockImpl. If the
     * lock is granted, this method will return true, if queued, will
     * return false and the blockImpl will be notified later when the
     * lock is granted.
     *
     */
    synchronized boolean acquireReadLock(BlockImpl pBlock) {

        // Is there a write lock acquired by someone other than the
        // same blockImpl? Even if there are other read locks
        // oustanding, we can't acquire a read lock.

        if (mWriteLockOwner != null && mWriteLockOwner != pBlock) {
            addReadLockWaiter(pBlock);
            return false;
        }


        // Otherwise, the read lock can be granted.

        addReadLockOwner(pBlock);
        return true;
    }



    /**
     * Attempts to acquire a write lock for the given blockImpl. If
     * the lock is granted, this method will return true, if queued,
     * will return false and the blockImpl will be notified later when
     * the lock is granted.
     */
    synchronized boolean acquireWriteLock(BlockImpl pBlock) {

        // Is there a write lock already acquired? If not, can the
        // write lock be granted (no one, or only the same Impl, has
        // the read lock)..

        if (mWriteLockOwner == null && (
                getReadLockOwnerCount() == 0 ||
                (getReadLockOwnerCount() == 1 && getReadLockOwners()[0] == pBlock)) ) {
            // Reached only with no write owner and either no readers or this view as the only
            // reader; that view keeps its read-owner entry while writing.
            mWriteLockOwner = pBlock;
            return true;
        } else {
            addWriteLockWaiter(pBlock);
            return false;
        }
    }



    int getReadLockOwnerCount() {
        return ((mReadLockOwners == null) ? 0 : mReadLockOwners.getCount());
    }



    BlockImpl[] getReadLockOwners() {
        // May return null, so callers check getReadLockOwnerCount() first, as acquireWriteLock
        // does.
        return ((mReadLockOwners == null) ? null : mReadLockOwners.getElements());
    }



    /**
     * Vectors are taken from the pool only when first needed and go back in clear().
     */
    synchronized void addReadLockOwner(BlockImpl pBlock) {
        if (mReadLockOwners == null) {
            mReadLockOwners = mManager.getBlockImplVectorPool().checkOutBlockImplVector();
        }
        mReadLockOwners.addElement(pBlock);
    }



    int getReadLockWaiterCount() {
        return ((mReadLockWaiters == null) ? 0 : mReadLockWaiters.getCount());
    }



    BlockImpl[] getReadLockWaiters() {
        return ((mReadLockWaiters == null) ? null : mReadLockWaiters.getElements());
    }



    synchronized void addReadLockWaiter(BlockImpl pBlock) {
        if (mReadLockWaiters == null) {
            mReadLockWaiters = mManager.getBlockImplVectorPool().checkOutBlockImplVector();
        }
        mReadLockWaiters.addElement(pBlock);
    }



    int getWriteLockWaiterCount() {
        return ((mWriteLockWaiters == null) ? 0 : mWriteLockWaiters.getCount());
    }



    BlockImpl[] getWriteLockWaiters() {
        return ((mWriteLockWaiters == null) ? null : mWriteLockWaiters.getElements());
    }



    synchronized void addWriteLockWaiter(BlockImpl pBlock) {
        if (mWriteLockWaiters == null) {
            mWriteLockWaiters = mManager.getBlockImplVectorPool().checkOutBlockImplVector();
        }
        mWriteLockWaiters.addElement(pBlock);
    }



    /**
     * Removes the given blockImpl from this block, clearing the byte
     * data if it was the write lock owner, and grants locks to
     * waiting blockImpls. Returns true if the blockMaster still has
     * active blockImpls, false otherwise (in case there are none
     * left). If false is returned the caller should pitch the
     * blockMaster back into its pool.
     **/
    synchronized boolean removeBlock(BlockImpl pBlock) {

        // If this block is the writeLockOwner, set that and other
        // values to null/false...
        if (mWriteLockOwner == pBlock) {
            // Dropping mBytes discards any update array, so the next reader reloads the block from
            // the data file cache.
            mBytes = null;
            mUpdated = false;
            mFreed = false;
            mWriteLockOwner = null;
        }

        mViewCount--;

        // Just remove this block from each of the other vectors:

        if (mReadLockOwners != null) {
            mReadLockOwners.removeElement(pBlock);
        }

        if (mReadLockWaiters != null) {
            mReadLockWaiters.removeElement(pBlock);
        }

        if (mWriteLockWaiters != null) {
            mWriteLockWaiters.removeElement(pBlock);
        }

        // Grant a lock, if we need / can.
        grantLock();

        // False means no view references this master any more, and BlockManager then pools it.
        return (mViewCount > 0 || mWriteLockOwner != null ||
                getReadLockOwnerCount() > 0 ||
                getReadLockWaiterCount() > 0 ||
                getWriteLockWaiterCount() > 0);
    }



    /**
     *  Grants read/write locks to waiters if possible. Generally,
     *  this method is called by removeBlock if needed.
     */
    synchronized void grantLock () {

        // This is the easier of the two cases to handle.

        if (mWriteLockOwner == null && getWriteLockWaiterCount() > 0 &&
            (getReadLockOwnerCount() == 0 ||
             (getReadLockOwnerCount() == 1 &&
              getReadLockOwners()[0] == getWriteLockWaiters()[0]))) {
            // Write waiters are checked first; once one is granted, mWriteLockOwner is set and the
            // read grant below is skipped.
            BlockImpl grantee = getWriteLockWaiters()[0];
            mWriteLockWaiters.removeElementAt(0);
            mWriteLockOwner = grantee;
            grantee.notifyWriteLockAcquired();
        }

        // This algorithm will grant a read lock to a waiter if no one
        // holds the write lock. It will grant *only* one read lock;
        // the other waiters will be granted read locks when the first
        // person who received a read lock removes their block.

        if (mWriteLockOwner == null && getReadLockWaiterCount() > 0) {
            // A read waiter can be granted while other read owners exist, because only a write
            // owner blocks it.
            BlockImpl grantee = getReadLockWaiters()[0];
            mReadLockWaiters.removeElementAt(0);
            addReadLockOwner(grantee);
            grantee.notifyReadLockAcquired();
        }
    }



}
