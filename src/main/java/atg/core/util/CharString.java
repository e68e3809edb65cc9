package atg.core.util;

/**
 * A mutable view of part of a char array, used to parse without making
 * Strings.  Like ByteString, but over chars.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/CharString.java $
 */
public class CharString
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/CharString.java $";

  char[] mArray;
  int mOffset;
  int mLength;
  String mCachedString;

  //-------------------------------------
  public CharString() {
  }

  //-------------------------------------
  /** Points this string at pLength chars of the array from pOffset. */
  public void setValue(char[] pArray, int pOffset, int pLength) {
    mArray = pArray;
    mOffset = pOffset;
    mLength = pLength;
    mCachedString = null;
  }

  //-------------------------------------
  public int length() {
    return mLength;
  }

  //-------------------------------------
  public char charAt(int pIndex) {
    if (pIndex < 0 || pIndex >= mLength) throw new StringIndexOutOfBoundsException(pIndex);
    return mArray[mOffset + pIndex];
  }

  //-------------------------------------
  /** Returns the index of the first pChar, or -1. */
  public int indexOf(char pChar) {
    for (int i = 0; i < mLength; i++)
      if (mArray[mOffset + i] == pChar) return i;
    return -1;
  }

  //-------------------------------------
  /** Removes whitespace at both ends, in place. */
  public void trim() {
    int start = 0;
    int end = mLength;
    while (start < end && mArray[mOffset + start] <= ' ') start++;
    while (end > start && mArray[mOffset + end - 1] <= ' ') end--;
    setValue(mArray, mOffset + start, end - start);
  }

  //-------------------------------------
  /** Makes this string its own substring from pBeginIndex to the end, in place. */
  public void substring(int pBeginIndex) {
    setToSubstring(this, pBeginIndex, mLength);
  }

  //-------------------------------------
  /** Sets pString to the substring of this string from pBeginIndex to the end. */
  public void setToSubstring(CharString pString, int pBeginIndex) {
    setToSubstring(pString, pBeginIndex, mLength);
  }

  //-------------------------------------
  /** Sets pString to the substring of this string from pBeginIndex to pEndIndex. */
  public void setToSubstring(CharString pString, int pBeginIndex, int pEndIndex) {
    if (pBeginIndex < 0 || pBeginIndex > mLength)
      throw new StringIndexOutOfBoundsException(Integer.toString(pBeginIndex));
    if (pEndIndex < pBeginIndex) pEndIndex = pBeginIndex;
    if (pEndIndex > mLength) pEndIndex = mLength;
    pString.setValue(mArray, mOffset + pBeginIndex, pEndIndex - pBeginIndex);
  }

  //-------------------------------------
  public String toString() {
    if (mCachedString == null)
      mCachedString = mLength == 0 ? "" : new String(mArray, mOffset, mLength);
    return mCachedString;
  }
}
