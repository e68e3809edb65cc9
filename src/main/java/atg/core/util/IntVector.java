/*
 * Appends ints to an array that doubles when full and reads them back by an index checked against
 * the element count, not the capacity. trimToSize shrinks the capacity to that count. Nothing is
 * synchronized.
 */
package atg.core.util;

/**
 * A growable array of ints.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/IntVector.java $
 */
public class IntVector
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/IntVector.java $";

  int[] mElements;
  int mSize;

  //-------------------------------------
  public IntVector() {
    this(10);
  }

  //-------------------------------------
  public IntVector(int pInitialCapacity) {
    // At least one slot, so the doubling in addElement always adds room.
    mElements = new int[Math.max(pInitialCapacity, 1)];
  }

  //-------------------------------------
  public void addElement(int pValue) {
    if (mSize == mElements.length) {
      int[] grown = new int[mElements.length * 2];
      System.arraycopy(mElements, 0, grown, 0, mSize);
      mElements = grown;
    }
    mElements[mSize++] = pValue;
  }

  //-------------------------------------
  public int elementAt(int pIndex) {
    // An index between size and capacity is rejected even though the array has a slot there.
    if (pIndex < 0 || pIndex >= mSize) throw new ArrayIndexOutOfBoundsException(pIndex);
    return mElements[pIndex];
  }

  //-------------------------------------
  public int size() {
    return mSize;
  }

  //-------------------------------------
  /** Drops the unused room. */
  public void trimToSize() {
    if (mSize < mElements.length) {
      // Keeps one slot for an empty vector: size 0 trims to length 1, the next add fills it, and
      // the add after that doubles the length to 2.
      int[] trimmed = new int[Math.max(mSize, 1)];
      System.arraycopy(mElements, 0, trimmed, 0, mSize);
      mElements = trimmed;
    }
  }
}
