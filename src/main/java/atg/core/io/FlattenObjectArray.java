/*
 * Writes an Object[] as tag 21, its length and each element through Flatten.flatten, then rebuilds
 * the array element by element when reading. The rebuilt array is always an Object[], whatever the
 * element type of the array that was written. toString and equals recurse through Flatten for each
 * element.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Flatten an array of Objects.
 **/
class FlattenObjectArray
  implements FlattenObject
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------
  
  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenObjectArray.java#2 $$Change: 651448 $";

  /**
   * Sets an upper bound on the first allocation, so a large count read from the stream does not
   * reserve its full size before any element has been read.
   */
  private static final int INITIAL_CAPACITY = 1024;
  
  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------
  
  public void flatten (Object pVal, DataOutput pOut) 
    throws IOException, CannotFlattenException
  {
    pOut.write (21);
    Object[] val = (Object[]) pVal;
    pOut.writeInt (val.length);
    for (int i = 0; i < val.length; i++) {
      Flatten.flatten (val[i], pOut);
    }
  }
  
  public Object unflatten (DataInput pIn) throws IOException, CannotUnflattenException {
    int size = pIn.readInt();
    // A negative count cannot be an array length, so it is rejected. A count of 0 returns an empty
    // array.
    if (size < 0) {
      throw new CannotUnflattenException ();
    }
    Object[] val = new Object[Math.min (size, INITIAL_CAPACITY)];
    for (int i = 0; i < size; i++) {
      if (i == val.length) {
        // Doubling in long arithmetic keeps 2 × length from overflowing int, and the result is
        // capped at size. For size 3000: 1024 slots, then 2048 at i = 1024, then 3000 at i = 2048.
        // The final array has exactly size slots.
        val = Arrays.copyOf (val, (int) Math.min ((long) size, 2L * val.length));
      }
      val[i] = Flatten.unflatten (pIn);
    }
    return val;
  }
  
  public String toString (Object pVal) {
    Object[] val = (Object[]) pVal;
    int size = val.length;
    StringBuffer buf = new StringBuffer ("Object[");
    for (int i = 0; i < size; i++) {
      buf.append (Flatten.toString (val[i]));
      // The separator goes only between elements, so two elements print as Object[x y] with no
      // trailing space.
      if (i < size - 1) {
        buf.append (" ");
      }
    }
    buf.append ("]");
    return buf.toString();
  }
  
  public boolean equals (Object pVal1, Object pVal2) {
    Object[] v1 = (Object[]) pVal1;
    Object[] v2 = (Object[]) pVal2;
    if (v1.length != v2.length) {
      return false;
    }
    for (int i = 0; i < v1.length; i++) {
      if (!Flatten.equals (v1[i], v2[i])) {
        return false;
      }
    }
    return true;
  }
  
}
