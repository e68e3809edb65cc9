/*
 * Writes a Long as tag byte 6 plus eight big-endian bytes, and reads them back as a new Long.
 * unflatten starts after the tag.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Flatten a long.
 **/
class FlattenLong
  implements FlattenObject
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------

  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenLong.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------

  public void flatten (Object pVal, DataOutput pOut) 
    throws IOException, CannotFlattenException
  {
    pOut.write (6);
    pOut.writeLong (((Long) pVal).longValue());
  }

  public Object unflatten (DataInput pIn) throws IOException, CannotUnflattenException {
    return new Long (pIn.readLong());
  }

  public String toString (Object pVal) {
    // The suffix tells a long apart from an int in text, e.g. 42 prints as 42L.
    return pVal.toString() + "L";
  }

  public boolean equals (Object pVal1, Object pVal2) {
    // Long.equals matches only another Long with the same value, so a Long and an Integer of equal
    // value compare unequal.
    return pVal1.equals (pVal2);
  }

}
