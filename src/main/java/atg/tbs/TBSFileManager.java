package atg.tbs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.MessageFormat;

/**
 * The files of a TBS store. The data file is an array of blocks; block 0 is the header (magic
 * number, version, block size, segment size, number of blocks, head of the free list) and free
 * blocks are chained through their first 8 bytes. The file grows a segment of blocks at a time.
 * The transaction log records each commit: its state, then the address and content of each
 * block written, so that a commit cut short can be completed.
 */
class TBSFileManager {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/TBSFileManager.java#2 $$Change: 651448 $";

    /** bytes of the data file header fields */
    static final int DATA_HEADER_LENGTH = 36;

    /** bytes of the transaction log header */
    static final int TLOG_HEADER_LENGTH = 12;

    RandomAccessFile mDataFile;
    RandomAccessFile mTransactionLog;
    int mBlockSize;
    int mSegmentSize;
    long mBlockCount;
    long mFreeListHead;

    //-------------------------------------
    /**
     * Creates the data file and transaction log of a new, empty store.
     * @param pBlockSize the bytes of a block (at least the header length)
     * @param pSegmentSize the number of blocks the data file grows by
     * @exception IOException if either file exists or cannot be written
     */
    public static void createDatabase(File pDataFile, File pTransactionLogFile,
                                      int pBlockSize, int pSegmentSize)
        throws IOException
    {
        if (pDataFile.exists())
            throw new IOException(MessageFormat.format(Constants.FILE_ALREADY_EXISTS, pDataFile));
        if (pTransactionLogFile.exists())
            throw new IOException(MessageFormat.format(Constants.FILE_ALREADY_EXISTS, pTransactionLogFile));
        if (pBlockSize < DATA_HEADER_LENGTH || pSegmentSize < 1)
            throw new IllegalArgumentException("blockSize >= " + DATA_HEADER_LENGTH + ", segmentSize >= 1");

        RandomAccessFile data = new RandomAccessFile(pDataFile, "rw");
        try {
            data.setLength((long)pBlockSize * (pSegmentSize + 1));
            // chain blocks 1..segmentSize into the free list
            for (long b = 1; b <= pSegmentSize; b++) {
                data.seek(b * pBlockSize);
                data.writeLong(b < pSegmentSize ? b + 1 : 0);
            }
            data.seek(0);
            data.writeInt(Constants.DATA_FILE_MAGIC_NUMBER);
            data.writeInt(Constants.DATA_FILE_MAJOR_VERSION_NUMBER);
            data.writeInt(Constants.DATA_FILE_MINOR_VERSION_NUMBER);
            data.writeInt(pBlockSize);
            data.writeInt(pSegmentSize);
            data.writeLong(pSegmentSize + 1);
            data.writeLong(1);
            data.getFD().sync();
        }
        finally {
            data.close();
        }

        RandomAccessFile tlog = new RandomAccessFile(pTransactionLogFile, "rw");
        try {
            tlog.writeInt(Constants.TLOG_FILE_MAGIC_NUMBER);
            tlog.writeInt(Constants.TLOG_FILE_MAJOR_VERSION_NUMBER);
            tlog.writeInt(Constants.TLOG_FILE_MINOR_VERSION_NUMBER);
            tlog.writeInt(Constants.TX_END_OF_TRANSACTIONS);
            tlog.getFD().sync();
        }
        finally {
            tlog.close();
        }
    }

    //-------------------------------------
    /**
     * Opens the files of a store, checks their headers and completes a commit the log shows was
     * cut short.
     */
    TBSFileManager(File pDataFile, File pTransactionLogFile) throws IOException {
        if (!pDataFile.isFile())
            throw new IOException(MessageFormat.format(Constants.CANNOT_OPEN_DATA_FILE, pDataFile));
        mDataFile = new RandomAccessFile(pDataFile, "rw");
        boolean opened = false;
        try {
        if (mDataFile.length() < DATA_HEADER_LENGTH)
            throw new IOException(MessageFormat.format(Constants.DATA_FILE_TOO_SMALL, pDataFile));
        mDataFile.seek(0);
        if (mDataFile.readInt() != Constants.DATA_FILE_MAGIC_NUMBER)
            throw new IOException(MessageFormat.format(Constants.DATA_FILE_BAD_MAGIC_NUMBER, pDataFile));
        if (mDataFile.readInt() != Constants.DATA_FILE_MAJOR_VERSION_NUMBER)
            throw new IOException(MessageFormat.format(Constants.DATA_FILE_BAD_VERSION_NUMBER, pDataFile));
        mDataFile.readInt();
        mBlockSize = mDataFile.readInt();
        mSegmentSize = mDataFile.readInt();
        mBlockCount = mDataFile.readLong();
        mFreeListHead = mDataFile.readLong();

        if (!pTransactionLogFile.isFile())
            throw new IOException(MessageFormat.format(Constants.CANNOT_OPEN_TLOG_FILE, pTransactionLogFile));
        mTransactionLog = new RandomAccessFile(pTransactionLogFile, "rw");
        if (mTransactionLog.length() < TLOG_HEADER_LENGTH)
            throw new IOException(MessageFormat.format(Constants.TLOG_FILE_TOO_SMALL, pTransactionLogFile));
        mTransactionLog.seek(0);
        if (mTransactionLog.readInt() != Constants.TLOG_FILE_MAGIC_NUMBER)
            throw new IOException(MessageFormat.format(Constants.TLOG_FILE_BAD_MAGIC_NUMBER, pTransactionLogFile));
        if (mTransactionLog.readInt() != Constants.TLOG_FILE_MAJOR_VERSION_NUMBER)
            throw new IOException(MessageFormat.format(Constants.TLOG_FILE_BAD_VERSION_NUMBER, pTransactionLogFile));
        recover();
        opened = true;
        }
        finally {
            if (!opened)
                closeQuietly();
        }
    }

    /** closes whichever files are open, ignoring errors */
    private void closeQuietly() {
        try { mDataFile.close(); } catch (IOException e) { }
        try { if (mTransactionLog != null) mTransactionLog.close(); } catch (IOException e) { }
    }

    public int getBlockSize() {
        return mBlockSize;
    }

    public long getBlockCount() {
        return mBlockCount;
    }

    //-------------------------------------
    // Blocks
    //-------------------------------------

    /** checks a block address */
    void checkAddress(long pAddress) {
        if (pAddress == 0)
            throw new IllegalArgumentException(Constants.ZERO_BLOCK_ADDRESS);
        if (pAddress < 0)
            throw new IllegalArgumentException(MessageFormat.format(Constants.NEGATIVE_BLOCK_ADDRESS, Long.valueOf(pAddress)));
        if (pAddress >= mBlockCount)
            throw new IllegalArgumentException(MessageFormat.format(Constants.BLOCK_ADDRESS_TOO_LARGE, Long.valueOf(pAddress)));
    }

    /**
     * The bytes of the block at an address, read from the data file.
     * @param pLoad ignored: the block is always read
     */
    public synchronized DataFileCacheEntry getEntry(long pAddress, boolean pLoad) throws IOException {
        checkAddress(pAddress);
        byte[] bytes = new byte[mBlockSize];
        mDataFile.seek(pAddress * mBlockSize);
        mDataFile.readFully(bytes);
        return new DataFileCacheEntry(pAddress, bytes);
    }

    /** writes a block's bytes to the data file */
    synchronized void writeBlock(long pAddress, byte[] pBytes, int pOffset) throws IOException {
        checkAddress(pAddress);
        mDataFile.seek(pAddress * mBlockSize);
        mDataFile.write(pBytes, pOffset, mBlockSize);
    }

    /** takes a block off the free list, growing the file by a segment if the list is empty */
    synchronized long allocateBlock() throws IOException {
        if (mFreeListHead == 0) {
            long first = mBlockCount;
            mBlockCount += mSegmentSize;
            mDataFile.setLength(mBlockCount * mBlockSize);
            for (long b = first; b < mBlockCount; b++) {
                mDataFile.seek(b * mBlockSize);
                mDataFile.writeLong(b + 1 < mBlockCount ? b + 1 : 0);
            }
            mFreeListHead = first;
        }
        long address = mFreeListHead;
        mDataFile.seek(address * mBlockSize);
        mFreeListHead = mDataFile.readLong();
        writeHeader();
        return address;
    }

    /** puts a block back on the free list */
    synchronized void freeBlock(long pAddress) throws IOException {
        checkAddress(pAddress);
        mDataFile.seek(pAddress * mBlockSize);
        mDataFile.writeLong(mFreeListHead);
        mFreeListHead = pAddress;
        writeHeader();
    }

    void writeHeader() throws IOException {
        mDataFile.seek(20);
        mDataFile.writeLong(mBlockCount);
        mDataFile.writeLong(mFreeListHead);
    }

    //-------------------------------------
    // Transaction log
    //-------------------------------------

    /**
     * Writes the blocks of a commit: first to the log (marked committing), then to the data
     * file, then marks the log entry committed.
     */
    synchronized void commit(long pTransactionNumber, long[] pAddresses, byte[][] pBytes, int[] pOffsets)
        throws IOException
    {
        mTransactionLog.seek(TLOG_HEADER_LENGTH);
        mTransactionLog.writeInt(Constants.TX_STATE_COMMITTING);
        mTransactionLog.writeLong(pTransactionNumber);
        mTransactionLog.writeInt(pAddresses.length);
        for (int i = 0; i < pAddresses.length; i++) {
            mTransactionLog.writeLong(pAddresses[i]);
            mTransactionLog.write(pBytes[i], pOffsets[i], mBlockSize);
        }
        mTransactionLog.getFD().sync();
        for (int i = 0; i < pAddresses.length; i++)
            writeBlock(pAddresses[i], pBytes[i], pOffsets[i]);
        mDataFile.getFD().sync();
        mTransactionLog.seek(TLOG_HEADER_LENGTH);
        mTransactionLog.writeInt(Constants.TX_STATE_COMMITTED);
        mTransactionLog.getFD().sync();
    }

    /** writes again the blocks of a commit the log shows was not finished */
    void recover() throws IOException {
        if (mTransactionLog.length() <= TLOG_HEADER_LENGTH + 16)
            return;
        mTransactionLog.seek(TLOG_HEADER_LENGTH);
        if (mTransactionLog.readInt() != Constants.TX_STATE_COMMITTING)
            return;
        mTransactionLog.readLong();
        int count = mTransactionLog.readInt();
        byte[] bytes = new byte[mBlockSize];
        for (int i = 0; i < count; i++) {
            long address = mTransactionLog.readLong();
            mTransactionLog.readFully(bytes);
            writeBlock(address, bytes, 0);
        }
        mDataFile.getFD().sync();
        mTransactionLog.seek(TLOG_HEADER_LENGTH);
        mTransactionLog.writeInt(Constants.TX_STATE_COMMITTED);
    }

    /** closes the files */
    synchronized void close() throws IOException {
        mDataFile.close();
        mTransactionLog.close();
    }
}
