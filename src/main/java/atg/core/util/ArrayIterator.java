/*
 * Returns array elements from index 0 upward, treating a null array as having none.
 */
package atg.core.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An Iterator over the elements of an array.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/ArrayIterator.java $
 */
public class ArrayIterator implements Iterator
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/ArrayIterator.java $";

  Object[] mArray;
  /**
   * Index of the next element to return; starts at 0 and only grows.
   */
  int mIndex;

  //-------------------------------------
  public ArrayIterator(Object[] pArray) {
    mArray = pArray;
  }

  //-------------------------------------
  public boolean hasNext() {
    return mArray != null && mIndex < mArray.length;
  }

  //-------------------------------------
  public Object next() {
    if (!hasNext()) throw new NoSuchElementException();
    return mArray[mIndex++];
  }

  //-------------------------------------
  public void remove() {
    // Removal is not supported, since an array cannot shrink.
    throw new UnsupportedOperationException();
  }
}
