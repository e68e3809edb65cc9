/*
 * Writes a String[] as tag 22, its length, then for each element a presence flag and, when the
 * flag is set, its writeUTF text, so null elements survive the round trip. Reading checks the
 * count, grows the array by doubling as elements arrive and restores null wherever the flag is
 * false. equals treats two nulls as equal and compares non-null strings by content.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Flatten an array of Strings.
 **/
class FlattenStringArray
  implements FlattenObject
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------
  
  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenStringArray.java#2 $$Change: 651448 $";

  private static final int INITIAL_CAPACITY = 1024;
  
  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------
  
  public void flatten (Object pVal, DataOutput pOut) 
    throws IOException, CannotFlattenException
  {
    pOut.write (22);
    String[] val = (String[]) pVal;
    pOut.writeInt (val.length);
    for (int i = 0; i < val.length; i++) {
      if (val[i] == null) {
	// The flag replaces the string body. For {"a", null} the output is length 2, true, "a", false.
	pOut.writeBoolean (false);
      }
      else {
	pOut.writeBoolean (true);
	pOut.writeUTF (val[i]);
      }
    }
  }
  
  public Object unflatten (DataInput pIn) throws IOException, CannotUnflattenException {
    int size = pIn.readInt();
    // A negative length is rejected. A length of 0 yields an empty array.
    if (size < 0) {
      throw new CannotUnflattenException ();
    }
    String[] val = new String[Math.min (size, INITIAL_CAPACITY)];
    for (int i = 0; i < size; i++) {
      if (i == val.length) {
        // The capacity grows only as elements are read. For size 1500 the array starts at 1024
        // slots and becomes 1500 at i = 1024.
        val = Arrays.copyOf (val, (int) Math.min ((long) size, 2L * val.length));
      }
      if (pIn.readBoolean()) {
	val[i] = Flatten.readUTF (pIn);
      }
      else {
	val[i] = null;
      }
    }
    return val;
  }
  
  public String toString (Object pVal) {
    String[] val = (String[]) pVal;
    int size = val.length;
    StringBuffer buf = new StringBuffer ("String[");
    for (int i = 0; i < size; i++) {
      buf.append (Flatten.toString (val[i]));
      if (i < size - 1) {
	buf.append (" ");
      }
    }
    buf.append ("]");
    return buf.toString();
  }
  
  public boolean equals (Object pVal1, Object pVal2) {
    String[] v1 = (String[]) pVal1;
    String[] v2 = (String[]) pVal2;
    if (v1.length != v2.length) {
      return false;
    }
    for (int i = 0; i < v1.length; i++) {
      // Two non-null strings are compared by content. Otherwise the pair matches only when both
      // are null, because v1[i] != v2[i] is false just in that case.
      if (v1[i] != null && v2[i] != null) {
	if (v1[i].compareTo (v2[i]) != 0) {
	  return false;
	}
      }
      else if (v1[i] != v2[i]) {
	return false;
      }
    }
    return true;
  }
  
}
