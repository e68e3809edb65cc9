/*
 * Writes a float[] as tag 19, its length and four bytes per element. Reading fills an array that
 * starts at no more than 1024 slots and doubles as values arrive. toString lists the values
 * separated by spaces, and equals compares the lengths and then each element with the primitive !=
 * operator.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Flatten an array of floats.
 **/
class FlattenfloatArray
  implements FlattenObject
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------
  
  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenfloatArray.java#2 $$Change: 651448 $";

  /**
   * Sets an upper bound on the first allocation, so a large length read from the stream is not
   * reserved before its values are read.
   */
  private static final int INITIAL_CAPACITY = 1024;
  
  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------
  
  public void flatten (Object pVal, DataOutput pOut) 
    throws IOException, CannotFlattenException
  {
    pOut.write (19);
    float[] val = (float[]) pVal;
    pOut.writeInt (val.length);
    for (int i = 0; i < val.length; i++) {
      pOut.writeFloat (val[i]);
    }
  }
  
  public Object unflatten (DataInput pIn) throws IOException, CannotUnflattenException {
    int size = pIn.readInt();
    // A negative length is rejected. A length of 0 returns an empty array.
    if (size < 0) {
      throw new CannotUnflattenException ();
    }
    float[] val = new float[Math.min (size, INITIAL_CAPACITY)];
    for (int i = 0; i < size; i++) {
      if (i == val.length) {
        // Doubling is done in long arithmetic and capped at size. For size 2000 the capacity goes
        // from 1024 to 2000.
        val = Arrays.copyOf (val, (int) Math.min ((long) size, 2L * val.length));
      }
      val[i] = pIn.readFloat();
    }
    return val;
  }
  
  public String toString (Object pVal) {
    float[] val = (float[]) pVal;
    int size = val.length;
    StringBuffer buf = new StringBuffer ("float[");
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
    float[] v1 = (float[]) pVal1;
    float[] v2 = (float[]) pVal2;
    if (v1.length != v2.length) {
      return false;
    }
    for (int i = 0; i < v1.length; i++) {
      // The primitive comparison makes any NaN element unequal to itself and treats 0.0f and -0.0f
      // as equal, unlike Float.equals in FlattenFloat.
      if (v1[i] != v2[i]) {
        return false;
      }
    }
    return true;
  }
  
}
