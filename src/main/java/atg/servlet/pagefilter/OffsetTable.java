package atg.servlet.pagefilter;

import atg.core.util.IntVector;

/**
 * Holds the input positions of rewritten attribute values, along with the time it was created.
 */
public class OffsetTable {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagefilter/OffsetTable.java#2 $$Change: 651448 $";

    //-------------------------------------
    // member variables
    //-------------------------------------
  
    /**
     * this array holds couplets: offset and length pairs.  for instance, the
     * first two entries will be offset and length at the [0] and [1] positions,
     * the next two will be [2] and [3], the next [4] and [5]...
     */
    IntVector mCouplets = new IntVector(200);

    /**
     * the time that is associated with the offset table.
     */
    long mCreationTime;

    /**
     * the initial encoding of the html, if it is overridden (not used yet).
     */
    String mEncoding;
  
    //-------------------------------------
    // public constructor and methods.
    //-------------------------------------
  
    public OffsetTable() {
        mCreationTime = System.currentTimeMillis();
    }
  
    /**
     * Stamping the table with the file's modification time lets a cached table be compared against
     * the file.
     */
    public OffsetTable(long pFileLastModified) {
        mCreationTime = pFileLastModified;
    }

    public long getCreationTime() {
        return mCreationTime;
    }

    /**
     * Two ints are stored per couplet, so the size is always even.
     */
    public int numberOfCouplets() {
        return mCouplets.size() / 2;
    }

    public void trimToSize() {
        mCouplets.trimToSize();
    }

    public void addCouplet(int offset, int length) {
        mCouplets.addElement(offset);
        mCouplets.addElement(length);
    }
    /**
     * Couplet i occupies elements 2i and 2i + 1. For [9, 5, 40, 12], couplet 1 has offset 40.
     */
    public int getCoupletOffset(int coupletIndex) {
        if (coupletIndex < 0)
            throw new ArrayIndexOutOfBoundsException(coupletIndex);
        if (coupletIndex >= numberOfCouplets())
            throw new ArrayIndexOutOfBoundsException(coupletIndex);

        return mCouplets.elementAt(coupletIndex * 2);
    }


    public int getCoupletLength(int coupletIndex) {
        if (coupletIndex < 0)
            throw new ArrayIndexOutOfBoundsException(coupletIndex);
        if (coupletIndex >= numberOfCouplets())
            throw new ArrayIndexOutOfBoundsException(coupletIndex);

        return mCouplets.elementAt(coupletIndex * 2 + 1);
    }

    public String getEncoding() {
        return mEncoding;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[ ");
        for (int i = 0; i < numberOfCouplets(); i++) {
            buf.append("(" + getCoupletOffset(i) +
                       ", " + getCoupletLength(i) + ") ");
        }
        if (mEncoding != null)
            buf.append(", encoding=").append(mEncoding);
        buf.append("]");
        return buf.toString();
    }

}
