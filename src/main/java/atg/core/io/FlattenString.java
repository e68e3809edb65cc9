/*
 * Writes a String as tag byte 7 plus writeUTF's two-byte length and modified UTF-8 bytes. Reading
 * goes through Flatten.readUTF, starting after the tag.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Flatten a String.
 **/
class FlattenString
  implements FlattenObject
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------

  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenString.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------

  public void flatten (Object pVal, DataOutput pOut) 
    throws IOException, CannotFlattenException
  {
    pOut.write (7);
    // writeUTF throws UTFDataFormatException when the encoded form exceeds 65535 bytes.
    pOut.writeUTF ((String) pVal);
  }

  public Object unflatten (DataInput pIn) throws IOException, CannotUnflattenException {
    return Flatten.readUTF(pIn);
  }

  public String toString (Object pVal) {
    // Inner quotes are not escaped, so a"b prints as "a"b".
    return "\"" + pVal + "\"";
  }

  public boolean equals (Object pVal1, Object pVal2) {
    // compareTo returns 0 exactly when both strings hold the same characters in the same order.
    return ((String) pVal1).compareTo ((String) pVal2) == 0;
  }
}
