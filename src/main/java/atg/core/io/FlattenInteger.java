/*
 * Writes an Integer as tag byte 5 plus a four-byte big-endian int, and reads the int back into a
 * new Integer. unflatten expects the tag to be consumed already.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Flatten an Integer.
 **/
class FlattenInteger
  implements FlattenObject
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------

  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenInteger.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------

  public void flatten (Object pVal, DataOutput pOut) 
    throws IOException, CannotFlattenException
  {
    pOut.write (5);
    pOut.writeInt (((Integer) pVal).intValue());
  }

  public Object unflatten (DataInput pIn) throws IOException, CannotUnflattenException {
    return new Integer (pIn.readInt());
  }

  public String toString (Object pVal) {
    // There is no suffix, unlike the long and float handlers, so 42 prints as 42.
    return pVal.toString();
  }

  public boolean equals (Object pVal1, Object pVal2) {
    // Compares by value through Integer.equals, so a second argument that is not an Integer
    // compares unequal.
    return pVal1.equals (pVal2);
  }

}
