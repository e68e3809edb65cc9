package atg.core.util;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * LongVector implements a growable array of long primitives.
 * The actual implementation is a copy of Vector, with objects 
 * changed to longs.
 */

public class LongVector
  implements Cloneable, Serializable
{
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/LongVector.java#2 $$Change: 651448 $";

  /**
   * A fixed serialVersionUID keeps existing serialized forms readable after compatible changes to
   * the class.
   */
  static final long serialVersionUID = -3397005944217703268L;

  //-----------------------------------
  // member variables
  //-----------------------------------

  protected int mCapacityIncrement;
  /**
   * Only indexes 0 to mElementCount - 1 hold live values; the array may be longer. A capacity
   * increment of 0 means the array doubles when it grows, and a positive increment means it grows
   * by that step.
   */
  protected long[] mElementData;
  protected int mElementCount;

  //-----------------------------------
  /**
   * Creates a new LongVector with internal space to store the 
   * given number of elements without growing the array.  If additional 
   * elements are added, the capacity is automatically increased by 
   * the given amount.  A new LongVector can also be created empty, 
   * if no space should be allocated from the system.
   *
   * @param pInitialCapacity The number of elements initially allowed.
   * @param pCapacityIncrement The space to allocate when increasing.
   */
  //-----------------------------------
  public LongVector (int pInitialCapacity,
		     int pCapacityIncrement)
  {
    // A negative initial capacity throws NegativeArraySizeException when the array is allocated.
    this (pCapacityIncrement,
	  new long[pInitialCapacity],
	  0);
  }

  //-----------------------------------
  /**
   * Creates a new LongVector with a given amount of space
   * to store elements without growing the array.
   * If additional elements are added, the capacity
   * is automatically doubled.  A new LongVector can also be
   * created empty, if no space should be allocated from the system.
   *
   * @param pInitialCapacity The number of elements initially allowed.
   */
  //-----------------------------------
  public LongVector (int pInitialCapacity)
  {
    this (pInitialCapacity, 0);
  }

  //-----------------------------------
  /**
   * Creates a new LongVector with an initial capacity of 4, the capacity of
   * this Vector is doubled each time it needs to grow.
   */
  //-----------------------------------
  public LongVector ()
  {
    // Starting at 4 with doubling gives capacities 4, 8, 16, and so on.
    this (4);
  }

  //-----------------------------------
  /**
   * LongVector constructor implementation.
   */
  //-----------------------------------
  LongVector (int pCapacityIncrement,
	      long[] pElementData,
	      int pElementCount)
  {
    // The array is used as passed and not copied. pElementCount must not be greater than its
    // length.
    this.mCapacityIncrement = pCapacityIncrement;
    this.mElementData = pElementData;
    this.mElementCount = pElementCount;
  }

  //-----------------------------------
  /**
   * Copies the components of this Vector into the specified array.
   * Items are copied from index 0 to index size() - 1.
   *
   * @param pArray The array to receive the components.
   */
  //-----------------------------------
  public final synchronized void copyInto(long[] pArray)
  {
    // pArray must be at least size() long or arraycopy throws IndexOutOfBoundsException. Slots of
    // pArray past size() are left untouched.
    System.arraycopy (this.mElementData, 0, pArray, 0, this.mElementCount);
  }

  //-----------------------------------
  /**
   * Trims the capacity of this Vector to be the Vector's current
   * size.  If the capacity is already the same as the count, this method
   * does nothing.
   */
  //-----------------------------------
  public final synchronized void trimToSize()
  {
    // After trimming, the next add has to reallocate the array.
    if (this.mElementData.length != this.mElementCount) {
      long[] newa = new long[this.mElementCount];
      System.arraycopy (this.mElementData, 0, newa, 0, this.mElementCount);
      this.mElementData = newa;
    }

  }

  //-----------------------------------
  /**
   * Ensures that the Vector will hold at least the given number
   * of elements, without growing.  If the argument is greater than
   * the Vector's current capacity, then the capacity of the Vector
   * is increased. If the current capacity is already larger,
   * this method does nothing.
   *
   * @param pMinCapacity The lower bound on the capacity of the Vector.
   */
  //-----------------------------------
  public final synchronized void ensureCapacity (int pMinCapacity)
  {
    // Growth examples: capacity 4 with increment 0 needing 9 goes 8, then 16. With increment 3 it
    // goes 7, then 10.
    if (this.mElementData.length < pMinCapacity) {
      int newCapacity = this.mElementData.length;
      if (this.mCapacityIncrement == 0) {
	// A capacity of 0 is raised to 1 first because doubling 0 never grows.
	if (newCapacity == 0) {
	  newCapacity = 1;
	}
	while (newCapacity < pMinCapacity) {
	  newCapacity *= 2;
	}
      }
      else {
	while (newCapacity < pMinCapacity) {
	  newCapacity += this.mCapacityIncrement;
	}
      }
      long[] newa = new long[newCapacity];
      // Only the live elements are copied; the rest of the new array starts at 0.
      System.arraycopy (this.mElementData, 0, newa, 0, this.mElementCount);
      this.mElementData = newa;
    }
  }

  //-----------------------------------
  /**
   * Sets the given size of the Vector.  If the new size is greater
   * than the current size, zeros are added to the end
   * of the Vector.  If the new size is less than the current size, all
   * elements between index newSize and oldSize are discarded.
   *
   * @param pNewSize The new Size.
   */
  //-----------------------------------
  public final synchronized void setSize (int pNewSize)
  {
    ensureCapacity(pNewSize);
    if (pNewSize > this.mElementCount) {
      // Slots between the old count and the new size are zeroed here because they may still hold
      // values left by removals, removeAllElements or a shrinking setSize.
      for (int i = this.mElementCount;  i < pNewSize;  i++) {
	this.mElementData[i] = 0;
      }
    }
    this.mElementCount = pNewSize;
  }

  //-----------------------------------
  /**
   * Returns the current capacity of this Vector.
   *
   * @returns Vector The current capacity.
   */
  //-----------------------------------
  public final int capacity()
  {
    return this.mElementData.length;
  }

  //-----------------------------------
  /**
   * Returns the number of elements in the Vector, as an int.
   *
   * @returns Vector The number of elements.
   */
  //-----------------------------------
  public final int size()
  {
    return this.mElementCount;
  }

  //-----------------------------------
  /**
   * Checks whether the Vector is empty or not.
   *
   * @returns boolean true if the Vector has 0 elements.
   */
  //-----------------------------------
  public final boolean isEmpty()
  {
    return (this.mElementCount == 0);
  }

  //-----------------------------------
  /**
   * Returns an Enumeration over the elements of the Vector.
   *
   * @returns Enumeration over the elements.
   * @see java.util.Enumeration
   */
  //-----------------------------------
  public final synchronized LongEnumeration elements()
  {
    // The enumeration captures the current array and count. Adds that fit in the capacity write
    // into the same array but stay past the captured count. Growth replaces the array and leaves
    // the enumeration on the old one. Removals shift values within the shared array, so the values
    // it returns can change.
    class LongEnumerationImpl implements LongEnumeration
    {
      public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/LongVector.java#2 $$Change: 651448 $";
      
      //-----------------------------------
      // member variables
      //-----------------------------------
      
      long[] mData;
      int mSize;
      int mIndex = 0;

      //----------------------------------- 
      // constructor
      //----------------------------------- 

      public LongEnumerationImpl (long[] pData, int pSize)
	{
	  this.mData = pData;
	  this.mSize = pSize;
	}

      //----------------------------------- 
      // methods
      //----------------------------------- 

      public boolean hasMoreElements()
	{
	  return this.mIndex < this.mSize;
	}

      public Object nextElement()
       {
	 // Boxes the value for the Object-based Enumeration interface; next() avoids the allocation.
	 return new Long(next());
       }

      public long next()
	{
	  // Checked against the captured size and not the array length, so slots past the live
	  // elements are never returned.
	  if (this.mIndex >= this.mSize) {
	    throw new NoSuchElementException();
	  }
	  return this.mData[this.mIndex++];
	}
    }
    return new LongEnumerationImpl (this.mElementData, this.mElementCount);
  }

  //-----------------------------------
  /**
   * Returns true if this Vector contains the long.
   *
   * @param pElem The long to find.
   * @returns true If the long is in the Vector.
   */
  //-----------------------------------
  public final boolean contains(long pElem)
  {
    return indexOf(pElem) >= 0;
  }

  //-----------------------------------
  /**
   * Returns the first occurance of the given long, starting
   * the search at index 0, and testing for equality using ==.
   * pElem The long to find
   * @returns int The position of the long in the Vector,
   *          -1 if the long is not found
   */
  //-----------------------------------
  public final int indexOf(long pElem)
  {
    return indexOf(pElem, 0);
  }

  //-----------------------------------
  /**
   * Returns the first occurance of the given long, starting
   * the search at the specified index, and testing for equality
   * using ==.
   * pElem The long to find
   * pIndex the index to start the search from
   * @returns int The position of the long in the Vector at or
   *          after index, -1 if the long is not found
   */
  //-----------------------------------
  public final synchronized int indexOf(long pElem, int pIndex) {
    // A start index at or past size returns -1 without searching. A negative start index throws
    // from the array access.
    for (int i=pIndex; i < this.mElementCount; i++) {
      if (this.mElementData[i] == pElem) {
	return i;
      }
    }
    return -1;
  }

  //-----------------------------------
  /**
   * Returns the last occurance of the given long, starting
   * the search at the end, and testing for equality using ==.
   *
   * @param pElem the long to find
   * @returns int the position of the long in the Vector,
   *          -1 if the long is not found
   */
  //-----------------------------------
  public final synchronized int lastIndexOf(long pElem)
  {
    // On an empty vector the start index is -1, so the loop never runs and -1 is returned.
    return lastIndexOf(pElem, this.mElementCount - 1);
  }

  //-----------------------------------
  /**
   * Returns the last occurance of the given long, starting
   * the search at the specified index, and testing for equality
   * using ==.
   *
   * @param pElem the long to find
   * @param pIndex the index to start searching from
   * @returns int the position of the long in the Vector at or
   *          before index, -1 if the long is not found
   */
  //-----------------------------------
  public final synchronized int lastIndexOf(long pElem, int pIndex) {
    for (int i=pIndex; i >= 0; i--) {
      if (this.mElementData[i] == pElem) {
	return i;
      }
    }
    return -1;
  }

  //-----------------------------------
  /**
   * Returns the element at the specified index.
   *
   * @param pIndex the index of the element to return, from 0 to size() - 1
   * @returns long the element at the given index
   */
  //-----------------------------------
  public final synchronized long elementAt(int pIndex)
  {
    // Bounds are checked against the element count and not the array length, because slots past
    // the count hold stale values or zeros.
    if ((pIndex >= 0) && (pIndex < this.mElementCount)) {
      return this.mElementData[pIndex];
    }

    if (pIndex < 0) {
      throw new ArrayIndexOutOfBoundsException(pIndex + " < 0");
    }
    else {
      throw new ArrayIndexOutOfBoundsException(pIndex + " >= " + this.mElementCount);
    }
  }

  //-----------------------------------
  /**
   * Returns the first element of the Vector.
   *
   * @returns long the first element of the Vector
   */
  //-----------------------------------
  public final synchronized long firstElement() {
    // An empty vector is reported as NoSuchElementException, like java.util.Vector, and not as the
    // index exception elementAt would throw.
    if (this.mElementCount == 0) {
      throw new NoSuchElementException();
    }

    return elementAt(0);
  }

  //-----------------------------------
  /**
   * Returns the last element of the Vector.
   *
   * @returns long the last element of the Vector
   */
  //-----------------------------------
  public final synchronized long lastElement()
  {
    if (this.mElementCount == 0) {
      throw new NoSuchElementException();
    }
    return elementAt(this.mElementCount - 1);
  }

  //-----------------------------------
  /**
   * Sets the component at the specified index of the this
   * Vector the specified long. The old component is discarded.
   * pIndex the index of the component to replace
   * pElem  the long to be stored at  the specified index
   */
  //-----------------------------------
  public final synchronized void setElementAt(long pElem, 
					      int pIndex)
  {
    if ((pIndex >= 0) && (pIndex < this.mElementCount)) {
      this.mElementData[pIndex] = pElem;
      return;
    }

    if (pIndex < 0) {
      throw new ArrayIndexOutOfBoundsException(pIndex + " < 0");
    }
    else {
      throw new ArrayIndexOutOfBoundsException(pIndex + " >= " + this.mElementCount);
    }
  }

  //-----------------------------------
  /**
   * Removes the element at the specified index.  Each element with
   * an index greater or equal to the specified index is shifted
   * downward to have an index one smaller than the value it had
   * previously.  The size of this Vector is decreased by 1.
   * @param pIndex the index of element to remove, from 0 to size() - 1
   */
  //-----------------------------------
  public final synchronized void removeElementAt(int pIndex)
  {
    if ((pIndex >= 0) && (pIndex < this.mElementCount)) {
      // Removing the last element needs no shift. Removing index 1 of [a, b, c, d] copies 2
      // elements down. The old last slot keeps its stale value, which now lies past the count.
      if (pIndex < this.mElementCount - 1) {
	System.arraycopy (this.mElementData, pIndex + 1,
			  this.mElementData, pIndex,
			  this.mElementCount - pIndex - 1);
      }
      this.mElementCount--;
      return;
    }

    if (pIndex < 0) {
      throw new ArrayIndexOutOfBoundsException(pIndex + " < 0");
    }
    else {
      throw new ArrayIndexOutOfBoundsException(pIndex + " >= " + this.mElementCount);
    }
  }

  //-----------------------------------
  /**
   * Inserts the given long at the specified position in this Vector.
   * Each component with an index greater or equal to the specified index
   * is shifted upward to have an index one greater than the value it 
   * had previously.  The size of this Vector is increased by 1.  The 
   * index must be a value greater than or equal to 0 and less than or 
   * equal to the current size of the vector. (Note that the index is 
   * inclusive so that one can specify adding the element at the end 
   * of the Vector.
   *
   * @param pElem the long to insert
   * @param pIndex the index to insert the long
   */
  //-----------------------------------
  public final synchronized void insertElementAt(long pElem, int pIndex)
  {
    // pIndex equal to size is allowed, and inserting there appends.
    if ((pIndex >= 0) && (pIndex <= this.mElementCount)) {
      // Capacity is ensured before the shift because the shift writes one slot past the current
      // last element.
      ensureCapacity(this.mElementCount + 1);
      if (pIndex < this.mElementCount) {
	// Moves the tail one slot to the right. arraycopy handles the overlapping ranges as if it
	// copied through a temporary array.
	System.arraycopy (this.mElementData, pIndex, 
			  this.mElementData, pIndex + 1, 
			  this.mElementCount - pIndex);
      }
      this.mElementData[pIndex] = pElem;
      this.mElementCount++;
      return;
    }

    if (pIndex < 0) {
      throw new ArrayIndexOutOfBoundsException(pIndex + " < 0");
    }
    else {
      throw new ArrayIndexOutOfBoundsException(pIndex + " >= " + this.mElementCount);
    }
  }       

  //-----------------------------------
  /**
   * Adds the given long to the end of this Vector.  The size
   * is increased by 1.
   *
   * @param pElem the long to be added
   */
  //-----------------------------------
  public final synchronized void addElement(long pElem)
  {
    // Appending always passes the bounds check, since the index equals the count.
    insertElementAt(pElem, this.mElementCount);
  }

  //-----------------------------------
  /**
   * Removes the first occurance of the given long, testing
   * for equality using ==.  If the long was
   * in the Vector, each element with an index greater than
   * the long's index is shifted downward to have an index
   * one smaller than the value it had previously.  The size
   * of this Vector is decreased by 1.
   *
   * @param pElem the long to remove from the Vector
   * @returns boolean true if the element was found, else false
   */
  //-----------------------------------
  public final synchronized boolean removeElement(long pElem)
  {
    int i = indexOf(pElem);
    if (i >= 0) {
      removeElementAt(i);
      return true;
    }
    return false;
  }

  //-----------------------------------
  /**
   * Removes all elements from this Vector and sets its size to 0.
   */
  //-----------------------------------
  public final synchronized void removeAllElements()
  {
    // Only resets the count. The array and its capacity are kept, and stale values are later
    // overwritten by adds or zeroed by setSize.
    this.mElementCount = 0;
  }

  //-----------------------------------
  /**
   * Clones the vector as per Object.clone.  The clone will have
   * a capacity equal to the Vector's current size (as if trimToSize
   * had been called).
   *
   * @returns Object A shallow clone of the vector
   * @see Cloneable
   */
  //-----------------------------------
  @Override
  public synchronized Object clone()
  {
    try { 
      LongVector v = (LongVector) super.clone();
      // The clone gets its own array sized to the count, so the two vectors never share storage.
      v.mElementData = new long[this.mElementCount];
      System.arraycopy (this.mElementData, 0, 
			v.mElementData, 0, this.mElementCount);
      v.mCapacityIncrement = this.mCapacityIncrement;
      return v;
    } 
    catch (CloneNotSupportedException e) { 
    }

    // Java requires this method to end in a return or a throw. The catch cannot run because the
    // class implements Cloneable.
    throw new InternalError();
  }

  //-----------------------------------
  /**
   * Converts the Vector to a string.  This gives <code>[element0,
   * element1, ... ]</code>
   *
   * @returns String the Vector in String form.
   */
  //-----------------------------------
  @Override
  public final synchronized String toString()
  {
    // Elements 1, 2, 3 give "[1, 2, 3]", and an empty vector gives "[]".
    StringBuffer buf = new StringBuffer("[");

    for (int i = 0;  i < this.mElementCount;  i++) {
      buf.append(this.mElementData[i]);

      if (i < this.mElementCount - 1) {
	buf.append(", ");
      }
    }
    buf.append("]");

    return buf.toString();
  }
  
  // LongVector
}
