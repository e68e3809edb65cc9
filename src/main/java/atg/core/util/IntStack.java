/*
 * Keeps a stack of ints in an array whose first mSize slots are live, bottom at index 0. push
 * doubles the array when it is full, and pop, peek and elementAt check mSize, not the array
 * length, before reading. Nothing is synchronized.
 */
package atg.core.util;

import java.util.EmptyStackException;

/**
 * A stack of ints.  Index 0 of <code>elementAt</code> is the bottom.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/IntStack.java $
 */
public class IntStack
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/IntStack.java $";

  /**
   * Slots at mSize and above hold stale values and are never read.
   */
  int[] mElements;
  int mSize;

  //-------------------------------------
  public IntStack() {
    this(10);
  }

  //-------------------------------------
  public IntStack(int pInitialCapacity) {
    // A capacity below 1 becomes 1 because push grows by doubling, and doubling a zero-length
    // array would leave no room.
    mElements = new int[Math.max(pInitialCapacity, 1)];
  }

  //-------------------------------------
  public void push(int pValue) {
    // Full array: with capacity 10, the eleventh push copies the 10 values into a new 20-slot
    // array.
    if (mSize == mElements.length) {
      int[] grown = new int[mElements.length * 2];
      System.arraycopy(mElements, 0, grown, 0, mSize);
      mElements = grown;
    }
    mElements[mSize++] = pValue;
  }

  //-------------------------------------
  public int pop() {
    if (mSize == 0) throw new EmptyStackException();
    // Decrement first: with size 3 this returns slot 2 and leaves size 2.
    return mElements[--mSize];
  }

  //-------------------------------------
  public int peek() {
    if (mSize == 0) throw new EmptyStackException();
    return mElements[mSize - 1];
  }

  //-------------------------------------
  public int elementAt(int pIndex) {
    if (pIndex < 0 || pIndex >= mSize) throw new ArrayIndexOutOfBoundsException(pIndex);
    return mElements[pIndex];
  }

  //-------------------------------------
  public int size() {
    return mSize;
  }

  //-------------------------------------
  /** Empties the stack. */
  public void reset() {
    // Only the count drops to zero; the array keeps its capacity.
    mSize = 0;
  }
}
