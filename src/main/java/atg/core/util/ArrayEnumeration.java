package atg.core.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An Enumeration over the elements of an array (or its first
 * <code>length</code> elements).
 *
 * @version $Id: //product/DAS/Java/atg/core/util/ArrayEnumeration.java $
 */
public class ArrayEnumeration implements Enumeration
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/ArrayEnumeration.java $";

  Object[] mData;
  int mCount;
  int mLast;

  //-------------------------------------
  /** Enumerates the whole array (none if null). */
  public ArrayEnumeration(Object[] pArray) {
    this(pArray, pArray == null ? 0 : pArray.length);
  }

  //-------------------------------------
  /** Enumerates the elements 0 .. pLength-1 of the array. */
  public ArrayEnumeration(Object[] pArray, int pLength) {
    mData = pArray;
    mLast = pLength;
  }

  //-------------------------------------
  public boolean hasMoreElements() {
    return mCount < mLast;
  }

  //-------------------------------------
  public Object nextElement() {
    if (mCount < mLast) return mData[mCount++];
    throw new NoSuchElementException("ArrayEnumeration");
  }
}
