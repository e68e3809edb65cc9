/*
 * Writes a boolean[] as tag 13, its length and one byte per element. Reading fills an array that
 * starts at no more than 1024 slots and doubles as elements are read. toString lists the values
 * separated by spaces, e.g. boolean[true false], and equals compares the lengths and then each
 * position.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Flatten an array of booleans.
 **/
class FlattenbooleanArray
  implements FlattenObject
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------
  
  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenbooleanArray.java#2 $$Change: 651448 $";

  /**
   * Sets an upper bound on the first allocation, so a large length read from the stream is not
   * reserved before its elements arrive.
   */
  private static final int INITIAL_CAPACITY = 1024;
  
  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------
  
  public void flatten (Object pVal, DataOutput pOut) 
    throws IOException, CannotFlattenException
  {
    pOut.write (13);
    boolean[] val = (boolean[]) pVal;
    pOut.writeInt (val.length);
    for (int i = 0; i < val.length; i++) {
      pOut.writeBoolean (val[i]);
    }
  }
  
  public Object unflatten (DataInput pIn) throws IOException, CannotUnflattenException {
    int size = pIn.readInt();
    // A negative length is rejected. A length of 0 returns an empty array.
    if (size < 0) {
      throw new CannotUnflattenException ();
    }
    boolean[] val = new boolean[Math.min (size, INITIAL_CAPACITY)];
    for (int i = 0; i < size; i++) {
      if (i == val.length) {
        // The new length is computed in long so that doubling cannot overflow int, and it never
        // exceeds size. For size 2500 the capacity goes 1024, 2048, then 2500.
        val = Arrays.copyOf (val, (int) Math.min ((long) size, 2L * val.length));
      }
      val[i] = pIn.readBoolean();
    }
    return val;
  }
  
  public String toString (Object pVal) {
    boolean[] val = (boolean[]) pVal;
    int size = val.length;
    StringBuffer buf = new StringBuffer ("boolean[");
    for (int i = 0; i < size; i++) {
      buf.append (val[i]);
      if (i < size - 1) {
        buf.append (" ");
      }
    }
    buf.append ("]");
    return buf.toString();
  }
  
  public boolean equals (Object pVal1, Object pVal2) {
    boolean[] v1 = (boolean[]) pVal1;
    boolean[] v2 = (boolean[]) pVal2;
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
