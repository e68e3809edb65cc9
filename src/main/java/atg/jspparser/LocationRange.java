/*
 * Pairs a start and an end Location and gives the pair value equality, with a hash code that
 * agrees with it. Either end may be null, and equals, hashCode and toString all handle that case.
 * Equality and hashing rely on Location's own equals and hashCode, which compare position, line
 * and column but not the approximate flag.
 */
package atg.jspparser;

public class LocationRange {
    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/jspparser/LocationRange.java#2 $$Change: 651448 $";
    
    //---------------------------------------------------------------------
    // Properties
    //---------------------------------------------------------------------

    /**
     * The start location.
     */
    Location mStart;

    /**
     * The end location.
     */
    Location mEnd;

    /**
     * Get mStart.
     * @return mStart.
     */
    public Location getStart() {
        return mStart;
    }

    /**
     * Get mEnd.
     * @return mEnd.
     */
    public Location getEnd() {
        return mEnd;
    }

    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    /**
     * Constructor.
     * @param pStart The starting location.
     * @param pEnd The ending location.
     */
    LocationRange(Location pStart, Location pEnd) {
        // Both Locations are stored by reference, so a later advance or setFromLocation on them
        // moves this range too.
        mStart = pStart;
        mEnd = pEnd;
    }

    //---------------------------------------------------------------------
    // Other Instance Methods
    //---------------------------------------------------------------------

    /**
     * Are two location ranges equal?
     * @param pObject A LocationRange.
     * @return TRUE if the two locations are equal.
     */
    public boolean equals(Object pObject) {
        if (! (pObject instanceof LocationRange)) {
            return false;
        }

        LocationRange obj = (LocationRange)pObject;

        // Identical references, both null included, match; if only one side is null the ranges
        // differ, and otherwise Location.equals decides.
        if (obj.mStart != mStart && (obj.mStart==null || 
            mStart == null || ! obj.mStart.equals(mStart))) {
            return false;
        }

        if (obj.mEnd != mEnd && (obj.mEnd==null || 
            mEnd == null || ! obj.mEnd.equals(mEnd))) {
            return false;
        }

        return true;
    }

    //---------------------------------------------------------------------

    public int hashCode() {
        int ret = 0;

        // Starts from 0, so the start hash is used unchanged; a null end adds 0. Example: start
        // hash 5 and end hash 7 give 5*48781+7 = 243912, and larger values wrap around on int
        // overflow.
        ret = ret*48781 + (mStart == null ? 0 : mStart.hashCode());
        ret = ret*48781 + (mEnd == null ? 0 : mEnd.hashCode());

        return ret;
    }

    //---------------------------------------------------------------------

    public String toString() {
        // Location prints line:column, so a range reads like "(3:5-3:12)"; a null end prints as
        // "null", and an approximate Location adds the word "approximate".
        return "(" + mStart + "-" + mEnd + ")";
    }

    //---------------------------------------------------------------------
}
