package atg.core.util;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * This class is very similar to the java.util.Vector class, except that it
 * holds booleans instead of objects.  It provides convenience methods like indexOf, and so
 * on, for handling a growable list of booleans.  The boolean vector grows its
 * buffer when necessary, monitoring a capacity increment to aid in increasing the buffer size.
 *
 */

public class BooleanVector implements Cloneable, Serializable {
  //-------------------------------------
  /** Serialization version */
  static final long serialVersionUID = 4160534196563879066L;

  /** Version string, showing class version */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/BooleanVector.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** 
   * A capacity increment of 0 results in array expansion to twice its current size.
   * Otherwise the array grows by this amount until it is large enough.
   */
  protected int mCapacityIncrement;

  /** The array buffer into which the components of the vector are stored. */
  protected boolean[] mElementData;

  /** The number of elements in the vector.  May be less than the capacity of the buffer */
  protected int mElementCount;
  
  //-------------------------------------
  /**
   * Create a BooleanVector with a given capacity and capacity increment.
   * The vector is initially empty.
   * The capacity is the maximum number of elements that it can hold
   * before it needs to grow.
   * The capacity increment indicates how much the vector should
   * grow whenever its current capacity is not sufficient.
   *
   * @param pInitialCapacity the maximum number of elements in the vector
   *		before it needs to grow
   * @param pCapacityIncrement the amount to grow the vector by.
   */
  public BooleanVector(int pInitialCapacity, int pCapacityIncrement) {
    // The buffer starts all false and the count at 0, so capacity() reports pInitialCapacity while
    // size() is 0. A negative capacity fails here with NegativeArraySizeException.
    this(pCapacityIncrement, new boolean[pInitialCapacity], 0);
  } // end BooleanVector()

  //-------------------------------------
  /**
   * Create a BooleanVector with default capacity increment
   *
   * @param pInitialCapacity the maximum number of elements in the vector
   *		before it needs to grow
   */
  public BooleanVector(int pInitialCapacity) {
    // An increment of 0 selects doubling in ensureCapacity.
    this(pInitialCapacity, 0);
  } // end BooleanVector()

  //-------------------------------------
  /**
   * Create a BooleanVector with a default capacity, and default
   * capacity increment.
   */
  public BooleanVector() {
    // Default: room for 4 elements, doubling on growth (4, 8, 16, ...).
    this(4);
  } // end BooleanVector()

 //-------------------------------------
  /**
   * Create a BooleanVector with a given capacity increment, capacity,
   * and element count.
   *
   * @param pCapacityIncrement the amount to grow the vector when its
   *		capacity has been exceeded.
   * @param pElementData the elements of the vector
   * @param pElementCount the number of elements in the vector.
   */
  BooleanVector(int pCapacityIncrement, boolean[] pElementData,
	       int pElementCount) {
    mCapacityIncrement = pCapacityIncrement;
    // The array is used as given, not copied, so the caller and this vector share it until growth
    // or trimming replaces it. pElementCount must not exceed its length, or later operations index
    // past the end.
    mElementData = pElementData;
    mElementCount = pElementCount;
  } // end BooleanVector()

  //-------------------------------------
  /**
   * Copy the components of this vector into an array.
   *
   * @param pArray the array to copy components into.
   *
   * @throws NullPointerException if passed a null array.
   * @throws IndexOutOfBoundsException if passed an array that is
   *		smaller than the number of elements in this vector.
   */
  public final synchronized void copyInto(boolean[] pArray) {
    // Copies only the first size() slots; anything in pArray past that index is left unchanged.
    System.arraycopy(mElementData, 0, pArray, 0, mElementCount);
  }

  //-------------------------------------
  /**
   * Trim the capacity of this array to be the array's current
   * size. An application can use this method to minimize storage of
   * a vector instance.
   */
  public final synchronized void trimToSize() {
    // Skipped when already exact, so repeated trims allocate nothing. Afterwards capacity equals
    // size, so the next add must reallocate.
    if (mElementData.length != mElementCount) {
      boolean[] newa = new boolean[mElementCount];
      System.arraycopy(mElementData, 0, newa, 0, mElementCount); 
      mElementData = newa;
    }
  }

  //-------------------------------------
  /**
   * Ensure that the vector can hold at least the number of elements
   * specified by the call.
   *
   * @param pMinCapacity the desired minimum capacity.
   */
  public final synchronized void ensureCapacity(int pMinCapacity) {
    // Growth only; a smaller pMinCapacity never shrinks the buffer.
    if (mElementData.length < pMinCapacity) {
      int newCapacity = mElementData.length;
      if (mCapacityIncrement == 0) {
        // Doubling from 0 would stay 0 and never reach pMinCapacity, so an empty buffer starts
        // from 1.
        if (newCapacity == 0) {
          newCapacity = 1; 
        }
        // Example: capacity 4 and pMinCapacity 9 give 4, 8, 16, so the new capacity is 16.
        while (newCapacity < pMinCapacity) {
          newCapacity *= 2;
        }
      } else {
        // Steps by the increment and may overshoot: capacity 4, increment 3 and pMinCapacity 9
        // give 4, 7, 10.
        while (newCapacity < pMinCapacity) {
          newCapacity += mCapacityIncrement;
        }
      }

      boolean[] newa = new boolean[newCapacity];
      // Only the first mElementCount slots are carried over; the rest of the new buffer starts
      // false.
      System.arraycopy(mElementData, 0, newa, 0, mElementCount);
      mElementData = newa;
    }
  }

  //-------------------------------------
  /**
   * Sets the size of this vector.  If the new size is greater than
   * the current size, new items are set to false.  If the current size is
   * greater than the new size, the size is reduced and components above
   * this new size are lost.
   */
  public final synchronized void setSize(int pNewSize) {
    // Growing first guarantees the slots up to pNewSize exist before they are written.
    ensureCapacity(pNewSize);
    // Slots past the count can still hold old values, because removals and removeAllElements only
    // lower the count. So they are cleared here instead of relying on the buffer's initial false.
    if (pNewSize > mElementCount) {
      for (int i = mElementCount; i < pNewSize; i++) {
        mElementData[i] = false;
      }
    }
    // Shrinking just lowers the count; the capacity and the values beyond it stay.
    mElementCount = pNewSize;
  }

  //-------------------------------------
  /**
   * Return the current capacity of this vector.  The
   * return value is the arrays current length.
   */
  public final int capacity() {
    return mElementData.length;
  }

  //-------------------------------------
  /**
   * Returns the number of elements in the vector.
   */
  public final int size() {
    return mElementCount;
  }

  //-------------------------------------
  /**
   * Tells if the vector has no elements.
   */
  public final boolean isEmpty() {
    return mElementCount == 0;
  }

  //-------------------------------------
  /** A simple BooleanEnumerator implementation */
  class BooleanEnumerationImpl implements BooleanEnumeration {
    /** Version string, showing class version */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/BooleanVector.java#2 $$Change: 651448 $";

    /**
     * Holds the buffer and the count as they were when elements() ran.
     */
    boolean[] mData;
    int mSize;
    int mIndex = 0;

    public BooleanEnumerationImpl(boolean[] pData, int pSize) {
      mData = pData;
      mSize = pSize;
    } // end BooleanEnumerationImpl()
    
    public boolean hasMoreElements() {
      return mIndex < mSize;
    } // end hasMoreElements()

    public Object nextElement() {
      // Returns the shared Boolean constants, so no object is allocated per element.
      return (next()) ? Boolean.TRUE : Boolean.FALSE;
    } // end nextElement()

    public boolean next() {
      // Ends at the size captured by elements(), not the vector's current size.
      if (mIndex >= mSize)
	throw new NoSuchElementException();
      return mData[mIndex++];
    } // end next()
  } // end BooleanEnumerationImpl

  //-------------------------------------
  /**
   * Returns an enumeration of the components of this
   * vector.  Uses the current state of the vector to build a
   * BooleanEnumeration on only the objects contained in the vector at
   * this time frame.
   */
  public final synchronized BooleanEnumeration elements() {
    // The enumeration reads the live buffer up to the count captured now. Values set in place
    // later show through; once growth or trimming replaces the buffer, it keeps reading the old
    // one.
    return new BooleanEnumerationImpl(mElementData,
						      mElementCount);
  } // end elements()

  //-------------------------------------
  /**
   * Tests if the specified object is a component in this vector.
   *
   * @param pElem  an object.
   * @return      <code>true</code> if and only if the specified object
   *			is the same as a component in this vector.
   */
  public final boolean contains(boolean pElem) {
    // No lock of its own; the indexOf it ends in takes the lock.
    return indexOf(pElem) >= 0;
  } // end contains()

  //-------------------------------------
  /**
   * Searches for the first occurrence of the given argument.
   *
   * @param   pElem   an object.
   * @return  the index of the first occurrence of the argument in this
   *		vector; returns <code>-1</code> if the argument is not
   *		a component in the vector.
   */
  public final int indexOf(boolean pElem) {
    return indexOf(pElem, 0);
  } // end indexOf()

  //-------------------------------------
  /**
   * Searches for the first occurrence of the given argument, beginning
   * the search at <code>pIndex</code>.  Returns the index of the first
   * occurrence of the object argument in this vector at position
   * <code>pIndex</code> or later in the vector; returns <code>-1</code>
   * if the object is not found.
   *
   * @param   pElem   an object.
   * @param   pIndex  the index to start searching from.
   * @return  the index of the first occurrence of the object argument in
   *		this vector at position <code>pIndex</code> or later in the
   *		vector; returns <code>-1</code> if the object is not found.
   */
  public final synchronized int indexOf(boolean pElem, int pIndex) {
    // A start at or beyond size() returns -1 without reading the buffer.
    for (int i = pIndex ; i < mElementCount ; i++)
      if (mElementData[i] == pElem)
	return i;
    return -1;
  } // end indexOf()

  //-------------------------------------
  /**
   * Returns the index of the last occurrence of the specified object in
   * this vector.
   *
   * @param pElem the desired component.
   * @return  the index of the last occurrence of the specified object in
   *		this vector; returns <code>-1</code> if the object is not
   *		found.
   */
  public final synchronized int lastIndexOf(boolean pElem) {
    // On an empty vector this starts at -1, so the search runs no iterations and returns -1.
    return lastIndexOf(pElem, mElementCount-1);
  } // end lastIndexOf()

  //-------------------------------------
  /**
   * Searches backwards for the specified object, starting from the
   * specified index, and returns an index to it.
   *
   * @param pElem the desired component.
   * @param pIndex the index to start searching from.
   * @return  the index of the last occurrence of the specified object in
   *		this vector at position less than or equal to <code>pIndex</code> in
   *		the vector; <code>-1</code> if the object is not found.
   *		(Returns <code>-1</code> if <code>pIndex</code> is negative.)
   */
  public final synchronized int lastIndexOf(boolean pElem, int pIndex) {
    for (int i = pIndex ; i >= 0 ; i--)
      if (mElementData[i] == pElem)
	return i;
    return -1;
  } // end lastIndexOf()

  //-------------------------------------
  /**
   * Returns the component at the specified <code>pIndex</code> location.
   *
   * @param pIndex an index into this vector.
   * @return     object at the specified index
   * @exception  ArrayIndexOutOfBoundsException  if the <code>pIndex</code>
   *		is negative or not less than the current size of
   *		this <code>BooleanVector</code> object.
   */
  public final synchronized boolean elementAt(int pIndex) {
    // Checked against the count, not the capacity, so slots kept in the buffer beyond size()
    // cannot be read.
    if ((pIndex >= 0) && (pIndex < mElementCount)) {
      return mElementData[pIndex];
    } else {
      if (pIndex < 0) {
	throw new ArrayIndexOutOfBoundsException(pIndex + " < 0");
      } else {
	throw new ArrayIndexOutOfBoundsException(pIndex + " >= " + mElementCount);
      }
    }
  } // end elementAt()

  //-------------------------------------
  /**
   * Returns the first component of this vector.
   *
   * @return     the first component of this vector.
   * @exception  NoSuchElementException  if this vector has no components.
   */
  public final synchronized boolean firstElement() {
    // Checked here so an empty vector reports NoSuchElementException rather than the
    // ArrayIndexOutOfBoundsException elementAt would throw.
    if (mElementCount == 0)
      throw new NoSuchElementException();
    return elementAt(0);
  } // end firstElement()

  //-------------------------------------
  /**
   * Returns the last component of the vector.
   *
   * @return  the last component of the vector, i.e., the component at
   *		index <code>elementCount&nbsp;-&nbsp;1</code>.
   * @exception  NoSuchElementException  if this vector is empty.
   */
  public final synchronized boolean lastElement() {
    // Same empty rule as firstElement; otherwise elementAt(-1) would report an index error.
    if (mElementCount == 0) {
      throw new NoSuchElementException();
    }
    return elementAt(mElementCount - 1);
  } // end lastElement()

  //-------------------------------------
  /**
   * Sets the component at the specified <code>pIndex</code> of this
   * vector to be the specified object. The previous component at that
   * position is discarded.
   * <p>
   * The <code>pIndex</code> must be a value greater than or equal to
   * <code>0</code> and less than the current size of the vector. 
   *
   * @param   pElem  what the component is to be set to.
   * @param   pIndex  the specified index.
   * @exception  ArrayIndexOutOfBoundsException  if the <code>pIndex</code>
   *		is invalid.
   */
  public final synchronized void setElementAt(boolean pElem, int pIndex) {
    if ((pIndex >= 0) && (pIndex < mElementCount)) {
      mElementData[pIndex] = pElem;
    } else {
      if (pIndex < 0) {
	throw new ArrayIndexOutOfBoundsException(pIndex + " < 0");
      } else {
	throw new ArrayIndexOutOfBoundsException(pIndex + " >= " + mElementCount);
      }
    }
  } // end setElementAt()

  //-------------------------------------
  /**
   * Deletes the component at the specified <code>pIndex</code> of this
   * vector. Each component in this vector with
   * an index greater or equal to the <code>pIndex</code> is shifted downward
   * to have an index one smaller than the value it had previously.
   * <p>
   * The <code>pIndex</code> must be a value greater than or equal to
   * <code>0</code> and less than the current size of the vector.
   *
   * @param   pIndex  the index of the object to remove.
   * @exception  ArrayIndexOutOfBoundsException  if the <code>pIndex</code>
   *		is invalid.
   */
  public final synchronized void removeElementAt(int pIndex) {
    if ((pIndex >= 0) && (pIndex < mElementCount)) {
      // Removing the last element needs no shift. Example: size 5, pIndex 1 moves the 3 elements
      // at 2..4 down to 1..3.
      if (pIndex < mElementCount-1) {
	System.arraycopy(mElementData, pIndex+1, mElementData,
			 pIndex, mElementCount-pIndex-1);
      }
      // The old last slot keeps its value but now lies beyond the count.
      mElementCount--;
    } else {
      if (pIndex < 0) {
	throw new ArrayIndexOutOfBoundsException(pIndex + " < 0");
      } else {
	throw new ArrayIndexOutOfBoundsException(pIndex + " >= " + mElementCount);
      }
    }
  } // end removeElementAt()

  //-------------------------------------
  /**
   * Inserts the specified object as a component in this BooleanVector
   * at the specified <code>pIndex</code>. Each component in this
   * vector with an index greater or equal to the specified
   * <code>pIndex</code> is shifted upward to have an index one greater
   * than the value it had previously.
   * <p>
   * The <code>pIndex</code> must be a value greater than or equal to
   * <code>0</code> and less than or equal to the current size of the vector. 
   *
   * @param   pElem   the component to insert.
   * @param   pIndex  where to insert the new component.
   * @exception  ArrayIndexOutOfBoundsException  if the <code>pIndex</code>
   *		is invalid.
   */
  public final synchronized void insertElementAt(boolean pElem, int pIndex) {
    // pIndex may equal size(), which appends.
    if ((pIndex >= 0) && (pIndex <= mElementCount)) {
      // Grown before the shift so the element moved up to index size() has a slot.
      ensureCapacity(mElementCount + 1);
      // System.arraycopy handles overlapping source and destination as if through a temporary
      // copy, so shifting up inside one buffer does not overwrite values before they move.
      if (pIndex < mElementCount) {
	System.arraycopy(mElementData, pIndex, mElementData,
			 pIndex+1, mElementCount-pIndex);
      }
      mElementData[pIndex] = pElem;
      mElementCount++;
    } else {
      if (pIndex < 0) {
	throw new ArrayIndexOutOfBoundsException(pIndex + " < 0");
      } else {
	throw new ArrayIndexOutOfBoundsException(pIndex + " >= " + mElementCount);
      }
    }
  } // end insertElementAt()

  //-------------------------------------
  /**
   * Adds the specified component to the end of this vector,
   * increasing its size by one. The capacity of this vector is
   * increased if its size becomes greater than its capacity.
   *
   * @param   pElem   the component to be added.
   */
  public final synchronized void addElement(boolean pElem) {
    // Appending goes through insertElementAt so growth happens in one place.
    insertElementAt(pElem, mElementCount);
  } // end addElement()

  //-------------------------------------
  /**
   * Removes the first (lowest-indexed) occurrence of the argument
   * from this vector. If the object is found in this vector, each
   * component in the vector with an index greater or equal to
   * the object's computed index is shifted downward to have an
   * index one smaller than the value it had previously.
   *
   * @param pElem the component to be removed.
   * @return <code>true</code> if the argument was a component of this
   *		vector; <code>false</code> otherwise.
   */
  public final synchronized boolean removeElement(boolean pElem) {
    // Only the first match is removed; later equal values stay.
    int ix = indexOf(pElem);
    if (ix >= 0) {
      removeElementAt(ix);
      return true;
    }
    return false;
  } // end removeElement()

  //-------------------------------------
  /**
   * Removes all components from this vector and sets its size to zero.
   */
  public final synchronized void removeAllElements() {
    // Capacity and old values are kept; setSize clears them if the vector grows back.
    mElementCount = 0;
  } // end removeAllElements()

  //-------------------------------------
  /**
   * Creates a clone of this vector.  The returned Object is a copy of
   * this <code>BooleanVector</code> object.  It is a different object
   * with its own copy of the data.
   */
  public synchronized Object clone() {
    try {
      // super.clone copies fields only, so until the next line the clone shares this buffer.
      BooleanVector v = (BooleanVector) super.clone();
      // The clone's capacity equals the current size, not this capacity; an empty vector clones to
      // a zero-length buffer, which doubling restarts from 1.
      v.mElementData = new boolean[mElementCount];
      System.arraycopy(mElementData, 0, v.mElementData, 0, mElementCount);
      v.mCapacityIncrement = mCapacityIncrement;
      return v;
    } catch (CloneNotSupportedException e) {
      // this shouldn't happen, since we are Cloneable
      throw new InternalError();
    }
  } // end clone()
  
  //-------------------------------------
  /**
   * Creates a String representation of this vector.  Prints out each
   * element of the vector in sequence, separating them with a comma
   * and a blank.  Surrounds the string with brackets.
   */
  public final synchronized String toString() {
    StringBuffer buf = new StringBuffer("[");
      for(int i = 0; i < mElementCount; i++) {
        buf.append(mElementData[i]);
        // No separator after the last element: an empty vector prints "[]" and two elements print
        // "[true, false]".
        if( i < (mElementCount-1) )
          buf.append(", ");
      }
    buf.append("]");
    return buf.toString();
  } // end toString()
  
} // end class BooleanVector
