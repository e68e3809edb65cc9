/*
 * Writes a Float as tag byte 4 followed by its four-byte IEEE value, and reads the value back into
 * a new Float. unflatten starts after the tag.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Flatten a float.
 **/
class FlattenFloat
  implements FlattenObject
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------

  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenFloat.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------

  public void flatten (Object pVal, DataOutput pOut) 
    throws IOException, CannotFlattenException
  {
    pOut.write (4);
    pOut.writeFloat (((Float) pVal).floatValue());
  }

  public Object unflatten (DataInput pIn) throws IOException, CannotUnflattenException {
    return new Float (pIn.readFloat());
  }

  public String toString (Object pVal) {
    // The suffix marks the type in text, e.g. 1.5 prints as 1.5f.
    return pVal.toString() + "f";
  }

  public boolean equals (Object pVal1, Object pVal2) {
    // Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f compare unequal.
    return pVal1.equals (pVal2);
  }

}
