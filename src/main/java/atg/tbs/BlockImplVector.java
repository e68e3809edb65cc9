/*
 * Keeps an ordered, growable list of BlockImpl references, compared by identity, for reuse from a
 * pool. addElement doubles the backing array when it is full and remembers the first array it
 * replaced, so clear() can go back to the starting capacity. Removal shifts later entries left,
 * keeping live entries packed in slots 0 to count minus one.
 */
package atg.tbs;

/**
 *  A Vector of blockimpls.  A vector hold a list of block impls.
 */

class BlockImplVector {

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/tbs/BlockImplVector.java#2 $$Change: 651448 $";



    // data members:

    BlockImpl[] mElements;
    int mCount;
    /**
     * The array in use before the first growth; null until then, and set back to null by clear().
     */
    BlockImpl[] mOldElements;



    // creation and destruction methods:

    public BlockImplVector(int pCapacity) {
        mElements = new BlockImpl[pCapacity];
        mCount = 0;
        mOldElements = null;
    }



    // public data access methods:

    public BlockImpl[] getElements() {
        // This is the backing array itself, so only the first getCount() slots hold entries.
        return mElements;
    }



    public int getCount() {
        return mCount;
    }



    public synchronized void addElement(BlockImpl pElement) {

        if (mCount >= mElements.length) {
            // Doubling: a full capacity-4 array becomes 8, and only the mCount live entries are
            // copied.
            BlockImpl[] tmp =
                new BlockImpl[mElements.length << 1];
            System.arraycopy(mElements, 0, tmp, 0, mCount);
            // Later growths keep the first array, so clear() always returns to the capacity the
            // vector was built with.
            if (mOldElements == null) {
                mOldElements = mElements;
            }
            mElements = tmp;
        }

        mElements[mCount++] = pElement;
    }



    public synchronized void removeElementAt(int pIndex) {
        mElements[pIndex] = null;
        if (pIndex < mCount - 1) {
            System.arraycopy(mElements, pIndex + 1, mElements, pIndex,
                             mCount - pIndex - 1);
        }
        mCount--;
    }



    public synchronized void removeElement(BlockImpl pElement) {
        int ix = findElement(pElement);
        if (ix >= 0) {
            removeElementAt(ix);
        }
    }



    /**
     * Matches by reference (==), not equals, and returns -1 when the element is absent.
     */
    public synchronized int findElement(BlockImpl pElement) {
        for (int i = 0; i < mCount; i++) {
            if (mElements[i] == pElement) {
                return i;
            }
        }
        return -1;
    }



    /**
     * Only resets the count and the array; the slots are not nulled, so they keep their references
     * until overwritten.
     */
    public void clear() {
        if (mOldElements != null) {
            mElements = mOldElements;
            mOldElements = null;
        }
        mCount = 0;
    }

}
