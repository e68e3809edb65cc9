package atg.servlet.sessiontracking;

import atg.core.io.RandomAccessInputStream;
import atg.core.io.RandomAccessOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A SwapFile manages individual session swap files.
 */
public class SwapFile {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SwapFile.java#2 $$Change: 651448 $";

    //---------------------------------------------------------------
    // MEMBERS
    //---------------------------------------------------------------

    /** Base name */
    String mBaseName;

    /** Total number of entries */
    int mEntryCount;

    /** Number of active entries */
    int mActiveEntryCount;

    /** Session data */
    File mDataFile;

    /** Entry data */
    File mEntriesFile;

    /** Random access session data */
    RandomAccessFile mDataRAFile;

    /** Session data input stream */
    InputStream mDataInputStream;

    /** Session data output stream */
    OutputStream mDataOutputStream;

    /** Random access entry data */
    RandomAccessFile mEntriesRAFile;

    //---------------------------------------------------------------
    // CONSTRUCTORS
    //---------------------------------------------------------------

    /**
     * Construct a new swap file pair.
     */
    public SwapFile(String pBaseName, File pDataFile, File pEntriesFile) throws IOException {
        mBaseName = pBaseName;
        mDataFile = pDataFile;
        mEntriesFile = pEntriesFile;
        mDataRAFile = new RandomAccessFile(mDataFile, "rw");
        mDataInputStream = new RandomAccessInputStream(mDataRAFile);
        mDataOutputStream = new RandomAccessOutputStream(mDataRAFile);
        mEntriesRAFile = new RandomAccessFile(mEntriesFile, "rw");
    }

    //---------------------------------------------------------------
    // METHODS
    //---------------------------------------------------------------

    /**
     * Close the swap files.
     */
    public synchronized void close() {
        try {
            mDataRAFile.close();
            mEntriesRAFile.close();
        } catch (IOException exc) {
        }
    }

    /**
     * Close and delete swap files.
     */
    public synchronized void delete() throws IOException {
        close();
        mDataFile.delete();
        mEntriesFile.delete();
    }

    /**
     * Swaps out the specified session data.
     */
    public synchronized SessionSwapEntry swapSessionDataOut(SessionData pSessionData) throws IOException {
        String sessionId = pSessionData.getId();

        // Set data position
        mDataRAFile.seek(mDataRAFile.length());
        // Session data is always appended, so earlier records are never overwritten.
        long position = mDataRAFile.getFilePointer();

        // Write session data
        BufferedOutputStream bout = new BufferedOutputStream(mDataOutputStream);
        ObjectOutputStream out = new ObjectOutputStream(bout);
        pSessionData.writeExternal(out);
        // Flushing pushes the buffered bytes into the file, so the file pointer below reflects the
        // whole record, header included.
        out.flush();
        long length = mDataRAFile.getFilePointer() - position;

        // Write entry
        long entrypos = mEntriesRAFile.length();
        mEntriesRAFile.seek(entrypos);
        SwapEntry entry = new SwapEntry(entrypos, sessionId, position, length, true);
        entry.write(mEntriesRAFile);

        // Create session entry
        SessionSwapEntry ret = new SessionSwapEntry(pSessionData, this, entry);
        // Both counts rise together here. Only deactivation lowers the active count.
        mEntryCount += 1;
        mActiveEntryCount += 1;

        return ret;
    }

    /**
     * Swaps in the specified session data.
     */
    public synchronized void swapSessionDataIn(SessionSwapEntry pSessionEntry) throws IOException,
            ClassNotFoundException {
        SwapEntry entry = pSessionEntry.getSwapEntry();

        // Set data position
        mDataRAFile.seek(entry.getPosition());

        // Read session data from data file
        BufferedInputStream bin = new BufferedInputStream(mDataInputStream);
        ObjectInputStream in = new ObjectInputStream(bin);
        pSessionEntry.getSession().readExternal(in);

        // Deactive entry
        deactivateSwapEntry(entry);
    }

    /**
     * Deactives the session data for the specified entry.
     */
    public synchronized void deactivateSwapEntry(SwapEntry pEntry) throws IOException {
        // Deactive entry
        pEntry.setActive(false);

        // Write entry to disk
        mEntriesRAFile.seek(pEntry.getEntryPosition());
        // Overwrites the record at its original offset with the active flag now false. The record
        // keeps the same size, so the next record is untouched.
        pEntry.write(mEntriesRAFile);
        // This drops by one on every call, so each entry should be deactivated once.
        mActiveEntryCount -= 1;
    }

    /**
     * Creates sessions from all active swap entries currently in this swap
     * file.
     */
    public synchronized void readAllEntries(SessionManager pSessionManager, SwapManager pSwapManager) {
        // An IOException ends the scan quietly. Sessions already registered are kept.
        try {
            mEntriesRAFile.seek(0);
            long len = mEntriesRAFile.length();

            long position;
            // Record boundaries come only from parsing each record in turn. Inactive records still
            // count toward the entry count.
            while ((position = mEntriesRAFile.getFilePointer()) < len) {
                // Read entry information
                SwapEntry swapEntry = new SwapEntry(position);
                swapEntry.read(mEntriesRAFile);
                mEntryCount += 1;

                // Ignore entry if deactivated
                if (!swapEntry.isActive())
                    continue;

                // Create session
                SessionData session =
                        pSessionManager.createSwappedSessionData(swapEntry.getId());

                // Create session entry
                SessionSwapEntry sessionEntry = new SessionSwapEntry(session, this, swapEntry);
                pSwapManager.addSessionSwapEntry(sessionEntry);
                mActiveEntryCount += 1;
            }
        } catch (IOException exc) {
        }
    }

    /**
     * Returns the base name.
     */
    public String getBaseName() {
        return mBaseName;
    }

    /**
     * Returns the number of entries.
     */
    public int getEntryCount() {
        return mEntryCount;
    }

    /**
     * Returns the number of active entries.
     */
    public int getActiveEntryCount() {
        return mActiveEntryCount;
    }

}
