package atg.core.util;

/**
 * A ByteString is an array of bytes that may be accessed as a string.
 * ByteStrings share their array with their creator.  ByteStrings have the same
 * interface as String objects, except that constructors aren't needed (ByteStrings
 * are created by calling setValue()).
 *
 */

public class ByteString
  extends StringInterfaceImpl
  implements StringInterface
{
  /** Version string, showing class version */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/ByteString.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * This is the array of bytes containing the data that this string represents.
   * This object is shared with whoever the array was obtained from.
   */
  byte[] mArray;
  
  //-------------------------------------
  /**
   * An offset into the array of bytes, pointing to the beginning of this string.
   */
  int mOffset;

  //-------------------------------------
  /**
   * The number of bytes in this string.  It should be less than or equal to the
   * difference between mArray.length and mOffset.
   */
  int mLength;

  //-------------------------------------
  /**
   * An empty constructor.  Note that setValue() must be called to make this ByteString contain
   * anything but empty strings.
   */
  public ByteString() {
  } // end ByteString()

  //-------------------------------------
  /**
   * Initialize the string with the given array and offset.
   */
  public ByteString(byte[] pArray, int pOffset, int pLength) {
    // The array is kept, not copied, so later writes to it by the creator change this string's
    // bytes.
    setValue(pArray, pOffset, pLength);    
  } // end ByteString()

  //-------------------------------------
  /**
   * Set the value that this string represents.
   */
  public void setValue(byte[] pArray, int pOffset, int pLength) {
    mArray = pArray;
    mOffset = pOffset;
    mLength = pLength;
    // Must follow each change of array, offset or length, because toString reuses mCachedString
    // whenever it is non-null.
    invalidateCachedString();
  } // end setValue()

  //-------------------------------------
  /**
   * Get the array of bytes that this string represents
   */
  public byte[] getArray() {
    return mArray;
  } // end getArray()

  //-------------------------------------
  /**
   * Get the array offset that identifies the first element of the array that belongs to
   * this string.
   */
  public int getOffset() {
    return mOffset;
  } // end getOffset()
  
  //-------------------------------------
  /**
   * Get the length of this string.
   */
  public int length() {
    return mLength;
  } // end length()

  //-------------------------------------
  /**
   * Get the byte at the given offset in the string.  An offset of 0 would return
   * mArray[mOffset], and so on, up to an offset of mLength-1.  Could possibly throw
   * ArrayIndexOutOfBounds exceptions if mOffset + offset is greater than mArray.length.
   */
  @Override
  public byte byteAt(int pOffset) {
    // Bounds are this string's length, not the array's. Example: mOffset 5 and pOffset 2 read
    // mArray[7].
    if( (pOffset >= 0) && (pOffset < mLength) )
      return mArray[mOffset + pOffset];
    else
      throw new StringIndexOutOfBoundsException( Integer.toString(pOffset) );
  } // end byteAt()

  //-------------------------------------
  /**
   * Set the byte in the string at a given offset. Similar to byteAt().
   */
  @Override
  public void setByteAt(int pOffset, byte pValue) {
    if( (pOffset >= 0) && (pOffset < mLength) ) {
      // The write lands in the shared array; other ByteStrings over the same bytes keep any text
      // they already cached.
      mArray[mOffset + pOffset] = pValue;
      invalidateCachedString();
    } else
      throw new StringIndexOutOfBoundsException( Integer.toString(pOffset) );
  } // end setByteAt()

  //-------------------------------------
  /**
   * Get the bytes from pSrcBegin to pSrcEnd in the string to
   * byte array pDest, starting at pDest[pDestBegin].  It's important to note that
   * the bytes are copied into the byte array, NOT the string representation of the bytes.
   */
  @Override
  public void getBytes(int pSrcBegin, int pSrcEnd, byte[] pDest, int pDestBegin) {
    // pSrcEnd is exclusive and not checked against the length; 2 and 5 copy three bytes starting
    // at mArray[mOffset + 2].
    System.arraycopy(mArray, mOffset + pSrcBegin, pDest, pDestBegin, pSrcEnd - pSrcBegin);
  } // end getBytes()

  //-------------------------------------
  /**
   * Calls setToSubstring( this, pBeginIndex, pEndIndex ).
   */
  public void substring(int pBeginIndex, int pEndIndex) {
    // Changes this object in place, unlike String.substring. The arguments are read before
    // setValue replaces the fields, so passing this works.
    setToSubstring(this, pBeginIndex, pEndIndex);
  } // end substring()

  //-------------------------------------
  /**
   * Calls setToSubstring( pString, pBeginIndex, length() )
   */
  public void setToSubstring(ByteString pString, int pBeginIndex) {
    // The end is this string's own length, so the substring runs to its end.
    setToSubstring(pString, pBeginIndex, mLength);
  } // end setToSubstring()

  //-------------------------------------
  /**
   * Set the value of the given ByteString to the substring of this string.
   */
  public void setToSubstring(ByteString pString, int pBeginIndex, int pEndIndex) {
    if( (pBeginIndex >= 0) && (pBeginIndex <= mLength) ) {
      if( pEndIndex < pBeginIndex )
	pEndIndex = pBeginIndex;
      // Example: length 10, begin 3, end 20 give offset mOffset + 3 and length 7; an end below
      // begin gives an empty string.
      if( pEndIndex > mLength )
	pEndIndex = mLength;
      pString.setValue(mArray, mOffset + pBeginIndex, pEndIndex - pBeginIndex);
    } else
      throw new StringIndexOutOfBoundsException( Integer.toString(pBeginIndex) );
  } // end setToSubstring()
  
  //-------------------------------------
  /**
   * Get a String representation of this ByteString.  The String is cached, so repeated
   * calls to toString() on the same unchanged ByteString will return the
   * same String object.
   */
  @Override
  public String toString() {
    if( mCachedString == null ) {
      char[] carray = new char[mLength];
      int src = mOffset;
      for( int i = 0; i < mLength; i++ )
	carray[i] = (char) (mArray[src++] & 0xFF);
      mCachedString = new String( carray );
    }
    return mCachedString;
  } // end toString()

} // end ByteString
