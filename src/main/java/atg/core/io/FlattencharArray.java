/*
 * Writes a char[] as tag 14, its length and two bytes per char through writeChar. Reading fills an
 * array that starts at no more than 1024 slots and doubles as chars arrive. toString prints the
 * characters separated by spaces, e.g. char[a b], and equals compares the lengths and then each
 * char.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Flatten an array of chars.
 **/
class FlattencharArray
  implements FlattenObject
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------
  
  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattencharArray.java#2 $$Change: 651448 $";

  /**
   * Sets an upper bound on the first allocation, so a large length read from the stream is not
   * allocated before its chars are read.
   */
  private static final int INITIAL_CAPACITY = 1024;
  
  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------
  
  public void flatten (Object pVal, DataOutput pOut) 
    throws IOException, CannotFlattenException
  {
    pOut.write (14);
    char[] val = (char[]) pVal;
    pOut.writeInt (val.length);
    for (int i = 0; i < val.length; i++) {
      pOut.writeChar (val[i]);
    }
  }
  
  public Object unflatten (DataInput pIn) throws IOException, CannotUnflattenException {
    int size = pIn.readInt();
    // A negative length is rejected. A length of 0 returns an empty array.
    if (size < 0) {
      throw new CannotUnflattenException ();
    }
    char[] val = new char[Math.min (size, INITIAL_CAPACITY)];
    for (int i = 0; i < size; i++) {
      if (i == val.length) {
        // The new length is computed in long to avoid int overflow and is capped at size. For size
        // 1500 the capacity goes from 1024 to 1500.
        val = Arrays.copyOf (val, (int) Math.min ((long) size, 2L * val.length));
      }
      val[i] = pIn.readChar();
    }
    return val;
  }
  
  public String toString (Object pVal) {
    char[] val = (char[]) pVal;
    int size = val.length;
    StringBuffer buf = new StringBuffer ("char[");
    for (int i = 0; i < size; i++) {
      // The raw character is appended, not its numeric code, so a space element shows up as an
      // extra blank.
      buf.append (val[i]);
      if (i < size - 1) {
        buf.append (" ");
      }
    }
    buf.append ("]");
    return buf.toString();
  }
  
  public boolean equals (Object pVal1, Object pVal2) {
    char[] v1 = (char[]) pVal1;
    char[] v2 = (char[]) pVal2;
    if (v1.length != v2.length) {
      return false;
    }
    for (int i = 0; i < v1.length; i++) {
      if (v1[i] != v2[i]) {
        return false;
      }
    }
    return true;
  }
  
}
