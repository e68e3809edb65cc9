package atg.servlet.sessiontracking;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A SwapEntry stores information about swapped out session data.
 */
public class SwapEntry {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SwapEntry.java#2 $$Change: 651448 $";

    //---------------------------------------------------------------
    // MEMBERS
    //---------------------------------------------------------------

    /** Entry's location */
    long mEntryPosition;

    /** Session's Id */
    String mSessionId;

    /** Data position */
    long mPosition;

    /** Data size */
    long mLength;

    /** Active (unread) entry */
    boolean mActive;

    //---------------------------------------------------------------
    // CONSTRUCTORS
    //---------------------------------------------------------------

    /**
     * Construct swap entry for a particular entry position.
     */
    public SwapEntry(long pEntryPosition) {
        // The other fields stay unset until read() fills them from the entries file.
        mEntryPosition = pEntryPosition;
    }

    /**
     * Construct swap entry.
     */
    public SwapEntry(long pEntryPosition, String pSessionId, long pPosition, long pLength, boolean pActive) {
        mEntryPosition = pEntryPosition;
        mSessionId = pSessionId;
        mPosition = pPosition;
        mLength = pLength;
        mActive = pActive;
    }

    //---------------------------------------------------------------
    // METHODS
    //---------------------------------------------------------------

    /**
     * Returns the entry position.
     */
    public long getEntryPosition() {
        return mEntryPosition;
    }

    /**
     * Returns the session Id.
     */
    public String getId() {
        return mSessionId;
    }

    /**
     * Returns the data position.
     */
    public long getPosition() {
        return mPosition;
    }

    /**
     * Returns the data length.
     */
    public long getLength() {
        return mLength;
    }

    /**
     * Returns the entry's active state.
     */
    public boolean isActive() {
        return mActive;
    }

    /**
     * Sets the entry's active state.
     */
    public void setActive(boolean pActive) {
        mActive = pActive;
    }

    /**
     * Writes the entry.
     */
    public void write(DataOutput pOut) throws IOException {
        // Field order here is the on-disk record format and must match read(). The entry position
        // is not stored; it is the record's byte offset in the entries file.
        pOut.writeUTF(getId());
        pOut.writeLong(getPosition());
        pOut.writeLong(getLength());
        // Record size is 2 + UTF-8 id bytes + 8 + 8 + 1. For a 32-character ASCII id that is 51
        // bytes. Rewriting a record in place only fits because the id, and so the size, never
        // changes.
        pOut.writeBoolean(isActive());
    }

    /**
     * Reads the entry.
     */
    public void read(DataInput pIn) throws IOException {
        // The caller must already have set the entry position, through the one-argument
        // constructor, from the offset this record was read at.
        mSessionId = pIn.readUTF();
        mPosition = pIn.readLong();
        mLength = pIn.readLong();
        mActive = pIn.readBoolean();
    }

}
