package atg.servlet.sessiontracking;

/**
 * An element in a doubly-linked list of SessionData objects.  Each
 * element keeps a pointer to its neighbors.
 *
 **/
public class SessionDataList {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessiontracking/SessionDataList.java#2 $$Change: 651448 $";

    /**
     * The previous list entry
     */
    SessionDataList mPrev;
    
    /**
     * The next list entry
     */
    SessionDataList mNext;

    /**
     * The session associated with this element
     */
    SessionData mSession;

    /**
     * Create a new SessionDataList with the specified prev, next and
     * session values.
     *
     **/
    public SessionDataList (SessionDataList pPrev, SessionDataList pNext,
                            SessionData pSession)
    {
        // The neighbors are stored as given. Keeping their back links consistent is up to the
        // caller.
        mPrev = pPrev;
        mNext = pNext;
        mSession = pSession;
    }

    /**
     * Create a new SessionDataList element on its own (existing as a
     * list with only a single element) with the specified session value.
     *
     **/
    public SessionDataList (SessionData pSession) {
        this (null, null, pSession);
    }

    /**
     * Create a new SessionDataList element on its own (existing as a
     * list with only a single empty element).
     *
     **/
    public SessionDataList () {
        this (null, null, null);
    }

    /**
     * Gets the previous list entry.
     *
     **/
    public SessionDataList getPrev () {
        return mPrev;
    }

    /**
     * Sets the previous list entry.
     *
     **/
    public void setPrev (SessionDataList pPrev) {
        mPrev = pPrev;
    }

    /**
     * Gets the next list entry.
     *
     **/
    public SessionDataList getNext () {
        return mNext;
    }

    /**
     * Sets the next list entry.
     *
     **/
    public void setNext (SessionDataList pNext) {
        mNext = pNext;
    }

    /**
     * Gets the SessionData object which this list element is associated
     * with.
     *
     **/
    public SessionData getSessionData () {
        return mSession;
    }

    /**
     * Removes this element from the list.  This will connect this element's
     * previous and next pointers so that this element is skipped.
     *
     **/
    public void remove () {
        // A null neighbor marks an end of the list. Afterwards this element is a detached
        // single-element list, and removing an already detached element changes nothing.
        if (mPrev != null)
            mPrev.setNext (mNext);
        if (mNext != null)
            mNext.setPrev (mPrev);
        mPrev = null;
        mNext = null;
    }

    /**
     * Inserts this element immediately before the specified element.
     *
     **/
    public void insertBefore (SessionDataList pElem) {
        // pElem must not be this element. If it already follows this one directly, nothing is
        // relinked.
        if (mNext == pElem)
            return;

        // Unlinking comes first, so the old neighbors are joined to each other before the new
        // neighbors are read from pElem.
        remove();
        mPrev = pElem.getPrev();
        mNext = pElem;
        if (mPrev != null)
            mPrev.setNext(this);
        if (mNext != null)
            mNext.setPrev(this);
    }

    /**
     * Inserts this element immediately after the specified element.
     *
     **/
    public void insertAfter (SessionDataList pElem) {
        // pElem must not be this element. If it already precedes this one directly, nothing is
        // relinked.
        if (mPrev == pElem)
            return;

        // Unlinking comes first, so the old neighbors are joined to each other before pElem's next
        // is read.
        remove();
        mPrev = pElem;
        mNext = pElem.getNext();
        if (mPrev != null)
            mPrev.setNext(this);
        if (mNext != null)
            mNext.setPrev(this);
    }
}
