package atg.core.util;

/**
 * This general interface provides methods for safely accessing and
 * manipulating a general String or String-like object.
 * <p>
 * Generally, the getXXX() methods are the safe equivlents to same
 * named methods on java.lang.String. For example:
 *<pre>
 *    byte  getByte(int index);
 *    char  getChar(int index);
 *    int   indexOf(String pString, int fromIndex);
 *
 *    // can be used as safe equivlents to:
 *    byte  ((String) getString()).byteAt(int index);
 *    char  ((String) getString()).charAt(int index);
 *    int   ((String) getString()).indexOf(String str, int fromIndex);
 *</pre>
 * But the setXXX() methods are more voluble.  They can manipulate the
 * underlying String-like object in place without completely recopying
 * it. Examples:
 *<pre>
 *    void setByte(int index, byte pByte);
 *    void setChar(int index, char pChar);
 *    void toLowerCase();
 *    void trim();
 *
 *    // can be used as safe equivlents to:
 *    ((String) getString()) = ((String) getString).replaceByte(int index, byte pByte);
 *    ((String) getString()) = ((String) getString).replaceChar(int index, char pChar);
 *    ((String) getString()) = ((String) getString).toLowerCase(); // changes case to lower
 *    ((String) getString()) = ((String) getString).trim(); // removes whitespace on ends of string.
 *</pre><br>
 */
public interface StringInterface {

  /**
   * Unlike String, substring, replace, toLowerCase, toUpperCase and trim return void and change
   * this object in place, so every holder of the same instance sees the result. Byte and char
   * indexes both start at zero. equals and hashCode depend on the current contents, so an instance
   * must not be changed while it is a key in a hash table. An implementation that caches a String
   * of its contents has to drop it in invalidateCachedString after changing characters, or
   * toString can return stale text. The note below explains why array-typed parameters and return
   * types stay out of this interface.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/StringInterface.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------------

  /**
   * Returns the length of this String-like object
   */
  public int length();

  /**
   * Returns the byte at the specified offset.  The first byte is at
   * offset zero.  */

  public byte byteAt(int index);

  /**
   * Returns the character at the specified offset.  The first character
   * is at offset zero.  */

  public char charAt(int index);

  /**
   * Sets the byte at the specified offset to the specified byte value.
   * The first byte is at offset zero.  */

  public void setByteAt(int index, byte pByte);

  /**
   * Sets the character at the specified offset to the specified character
   * value. The first character is at offset zero.  */

  public void setCharAt(int index, char pChar);

  //-------------------------------------------------------------------------

  // This method exists because a lot of conversion from
  // String to other data types can be performed directly on a
  // byte[] without first converting to char[].

  /** Copies characters from this string into the destination byte array.
   *  The first byte to be copied is at index <code>srcBegin</code> and the
   *  last byte to be copied is at index <code>srcEnd-1</code>.  The total
   *  number of bytes to be copied is <code>srcEnd-srcBegin</code>.  The
   *  bytes are copied into the subarray of <code>dst</code> starting at
   *  index <code>dstBegin</code> and ending at index:
   *  <p><blockquote><pre>
   *     dstBegin + (srcEnd-srcBegin) - 1
   *  </pre></blockquote>
   */

  public void getBytes(int srcBegin, int srcEnd, byte[] dst, int dstBegin);

  //-------------------------------------------------------------------------

  /**
   * Copies characters from this string into the destination character
   * array.
   * <p>
   * The first character to be copied is at index <code>srcBegin</code>
   * and the last character to be copied is at index
   * <code>srcEnd-1</code>. The total number of characters to be copied
   * is <code>srcEnd-srcBegin</code>. The characters are copied into the
   * subarray of <code>dst</code> starting at index
   * <code>dstBegin</code> and ending at index:
   * <p><blockquote><pre>
   *     dstBegin + (srcEnd-srcBegin) - 1
   * </pre></blockquote>
   */

  public void getChars(int srcBegin, int srcEnd, char dst[], int dstBegin);

  //-------------------------------------------------------------------------

  public boolean equals(Object anObject);

  //-------------------------------------------------------------------------

  public boolean equalsIgnoreCase(Object anObject);

  //-------------------------------------------------------------------------

  public int compareTo(String anotherString);

  //-------------------------------------------------------------------------

  public boolean regionMatches(int toffset, String other, int ooffset, int len);

  //-------------------------------------------------------------------------

  public boolean regionMatches(boolean ignoreCase, int toffset,
             String other, int ooffset, int len);

  //-------------------------------------------------------------------------

  public boolean startsWith(String prefix, int toffset);

  //-------------------------------------------------------------------------

  public boolean startsWith(String prefix);

  //-------------------------------------------------------------------------

  public boolean endsWith(String suffix);

  //-------------------------------------------------------------------------

  public int hashCode();

  //-------------------------------------------------------------------------

  public int indexOf(char ch);

  //-------------------------------------------------------------------------

  public int indexOf(char ch, int fromIndex);

  //-------------------------------------------------------------------------

  public int lastIndexOf(int ch);

  //-------------------------------------------------------------------------

  public int lastIndexOf(int ch, int fromIndex);

  //-------------------------------------------------------------------------

  public int indexOf(String str);

  //-------------------------------------------------------------------------

  public int indexOf(String str, int fromIndex);

  //-------------------------------------------------------------------------

  public int lastIndexOf(String str);

  //-------------------------------------------------------------------------

  public int lastIndexOf(String str, int fromIndex);

  //-------------------------------------------------------------------------

  public void substring(int beginIndex);

  //-------------------------------------------------------------------------

  public void substring(int beginIndex, int endIndex);

  //-------------------------------------------------------------------------

  public void replace(char oldChar, char newChar);

  //-------------------------------------------------------------------------

  public void toLowerCase();

  //-------------------------------------------------------------------------

  public void toUpperCase();

  //-------------------------------------------------------------------------

  public void trim();

  //-------------------------------------------------------------------------

  /**
   <p>This interface definition should <u>NOT</u> contain
   methods returning arrays of byte or char.  It should not
   contain methods taking byte[] or char[].
   </p>
   <p>The StringInterface interface is used to allow direct
   manipulation of arrays of bytes without any extra copying
   (as that required for passage of arrays).  Keeping a copy
   of an array would defeat the purpose of this class.
   </p>
   <p>
   The purpose of this interface is to be able to operate
   directly on the internal array.  If a client class wishes
   to make a copy of the contents, it will necessarily do so
   by calling getArray(), so requiring one here is wasteful.
   </p>
   <p>
   If a method requiring access to the Strings array is required,
   it should be a method of the client class, rather than a method
   of the interface, otherwise the whole purpose of this interface
   is void.
   */

  //-------------------------------------------------------------------------

  // many of the operations performed on the underlying String
  // object will trigger a conversion to a real String object.  This
  // method is called to invalidate that cache thereby allowing
  // garbage collection to throw away the cached String object.
  public void invalidateCachedString();

  //-------------------------------------------------------------------------

  public String toString();

  //-------------------------------------------------------------------------

}  // StringInterface
