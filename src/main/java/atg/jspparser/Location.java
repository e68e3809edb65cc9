package atg.jspparser;

/**
 * A mutable position, line and column in a file; advance changes it in place.
 */
public class Location {
    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/Location.java#2 $$Change: 651448 $";

    // Used when the character position is unknown.
    public static final int UNKNOWN_CHARACTER_POSITION = -1;

    //---------------------------------------------------------------------
    // Properties
    //---------------------------------------------------------------------

    /**
     * The character position in the file.
     */
    int mPos;

    /**
     * The line number in the file.
     */
    int mLine;

    /**
     * The column number in the file.
     */
    int mColumn;

    /**
     * Is the character position approximated because the position
     * in the ID'd file is not known?
     */
    boolean mIsApproximate;

    /**
     * Get mPos.
     * @return mPos.
     */
    public int getPos() {
        return mPos;
    }

    /**
     * Get mLine.
     * @return mLine.
     */
    public int getLine() {
        return mLine;
    }

    /**
     * Get mColumn.
     * @return mColumn.
     */
    public int getColumn() {
        return mColumn;
    }

    /**
     * Get mIsApproximate.
     * @return mIsApproximate.
     */
    public boolean isApproximate() {
        return mIsApproximate;
    }

    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    /**
     * Constructor.
     * @param pPos The character position for the location.
     * @param pLine The line number for the location.
     * @param pColumn The column number for the location.
     */
    Location(int pPos, int pLine, int pColumn) {
        mPos = pPos;
        mLine = pLine;
        mColumn = pColumn;
        mIsApproximate = false;
    }

    //---------------------------------------------------------------------

    /**
     * Constructor.
     * @param pPos The character position for the location.
     * @param pLine The line number for the location.
     * @param pColumn The column number for the location.
     * @param pIsApproximate Is the character position approximated because
     * the position relative to the ID'd file is not known?
     */
    Location(int pPos, int pLine, int pColumn, boolean pIsApproximate) {
        mPos = pPos;
        mLine = pLine;
        mColumn = pColumn;
        mIsApproximate = pIsApproximate;
    }

    //---------------------------------------------------------------------

    /**
     * Create a location from another location.
     * @param pLocation The location to copy.
     */
    Location(Location pLocation) {
        // The approximate flag is not copied, so the copy is never approximate.
        setFromLocation(pLocation);
    }

    //---------------------------------------------------------------------
    // Other Instance Methods
    //---------------------------------------------------------------------

    /**
     * Set position, line and column from a location.
     * @param pLocation The location to copy.
     */
    void setFromLocation(Location pLocation) {
        // mIsApproximate is left as it was.
        mPos = pLocation.getPos();
        mLine = pLocation.getLine();
        mColumn = pLocation.getColumn();
    }

    //---------------------------------------------------------------------

    /**
     * Advance the position, line and column past the character.
     * @param pChar The character.
     */
    void advance(char pChar) {
        // The position counts every character, including '\r'.
        mPos++;

        switch (pChar) {
        // For example, line 3 column 7 followed by '\n' becomes line 4 column 1.
        case '\n': 
            mLine++; 
            mColumn = 1;
            break;
    
        // '\r' leaves the line and column alone, so "\r\n" counts as one line break and a lone
        // '\r' does not start a new line.
        case '\r': 
            break;

        default:   
            mColumn++;
            break;
        }
    }

    //---------------------------------------------------------------------

    /**
     * Are two locations equal?
     * @param pObject The object to compare.
     * @return true if the positions, lines and columns are equal.
     */
    public boolean equals(Object pObject) {
        // The approximate flag is ignored, so two locations differing only in that flag are equal;
        // hashCode agrees with this.
        if (! (pObject instanceof Location)) {
            return false;
        }

        Location obj = (Location)pObject;

        return mPos == obj.mPos && 
               mLine == obj.mLine && mColumn == obj.mColumn;
    }

    //---------------------------------------------------------------------

    public int hashCode() {
        int ret = mPos;
    
        // Integer overflow simply wraps, which is fine for a hash.
        ret = ret*48781 + mLine;
        ret = ret*48781 + mColumn;
    
        return ret;
    }

    //---------------------------------------------------------------------

    public String toString() {
        // The character position is not printed.
        return mLine + ":" + mColumn + 
            (mIsApproximate ? " approximate " : "");
    }

    //---------------------------------------------------------------------
}
