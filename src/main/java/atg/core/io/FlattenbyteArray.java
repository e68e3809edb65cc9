/*
 * Writes a byte[] as tag 15, its length and the raw bytes in a single write. Reading fetches the
 * bytes in chunks with readFully and grows the buffer by doubling between chunks. toString prints
 * each byte as a signed number with spaces between, and equals compares the lengths and then each
 * byte.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Flatten an array of bytes.
 **/
class FlattenbyteArray
  implements FlattenObject
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------
  
  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenbyteArray.java#2 $$Change: 651448 $";

  /**
   * Sets an upper bound on the first allocation, so a large length read from the stream is only
   * reached as bytes actually arrive.
   */
  private static final int INITIAL_CAPACITY = 1024;
  
  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------
  
  public void flatten (Object pVal, DataOutput pOut) 
    throws IOException, CannotFlattenException
  {
    pOut.write (15);
    byte[] val = (byte[]) pVal;
    pOut.writeInt (val.length);
    pOut.write (val);
  }
  
  public Object unflatten (DataInput pIn) throws IOException, CannotUnflattenException {
    int size = pIn.readInt();
    // A negative length is rejected. A length of 0 skips the loop and returns an empty array.
    if (size < 0) {
      throw new CannotUnflattenException ();
    }
    byte[] val = new byte[Math.min (size, INITIAL_CAPACITY)];
    int read = 0;
    while (read < size) {
      if (read == val.length) {
        val = Arrays.copyOf (val, (int) Math.min ((long) size, 2L * val.length));
      }
      // Each pass fills the rest of the current buffer. For size 3000 it reads 1024 bytes, grows
      // to 2048 and reads 1024, then grows to 3000 and reads 952. readFully throws EOFException if
      // the stream ends first.
      int count = val.length - read;
      pIn.readFully (val, read, count);
      read += count;
    }
    return val;
  }
  
  public String toString (Object pVal) {
    byte[] val = (byte[]) pVal;
    int size = val.length;
    StringBuffer buf = new StringBuffer ("byte[");
    for (int i = 0; i < size; i++) {
      // Bytes are signed, so a byte with all bits set prints as -1.
      buf.append (val[i]);
      if (i < size - 1) {
        buf.append (" ");
      }
    }
    buf.append ("]");
    return buf.toString();
  }
  
  public boolean equals (Object pVal1, Object pVal2) {
    byte[] v1 = (byte[]) pVal1;
    byte[] v2 = (byte[]) pVal2;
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
