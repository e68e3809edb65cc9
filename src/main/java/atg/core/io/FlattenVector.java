/*
 * Writes a Vector as tag 12, its size and each element through Flatten.flatten. Reading checks the
 * count and appends the unflattened elements in the same order. toString joins elements with
 * spaces and equals compares position by position, both recursing through Flatten.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 * Flatten a Vector.
 **/
class FlattenVector
  implements FlattenObject
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------
  
  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenVector.java#2 $$Change: 651448 $";

  /**
   * Caps the starting capacity, so a large count read from the stream does not allocate its full
   * size before any element has arrived.
   */
  private static final int INITIAL_CAPACITY = 1024;
  
  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------
  
  public void flatten (Object pVal, DataOutput pOut) 
    throws IOException, CannotFlattenException
  {
    pOut.write (12);
    Vector val = (Vector) pVal;
    int size = val.size();
    pOut.writeInt (size);
    for (int i = 0; i < size; i++) {
      Flatten.flatten (val.elementAt (i), pOut);
    }
  }
  
  public Object unflatten (DataInput pIn) throws IOException, CannotUnflattenException {
    int size = pIn.readInt();
    // A negative count cannot be a size, so it is rejected.
    if (size < 0) {
      throw new CannotUnflattenException ();
    }
    // For a count of 5 the capacity is 5. For 5000 it starts at 1024, and addElement grows the
    // Vector as elements are actually read.
    Vector val = new Vector (Math.min (size, INITIAL_CAPACITY));
    for (int i = 0; i < size; i++) {
      val.addElement (Flatten.unflatten (pIn));
    }
    return val;
  }
  
  public String toString (Object pVal) {
    Vector val = (Vector) pVal;
    int size = val.size();
    StringBuffer buf = new StringBuffer ("Vector[");
    for (int i = 0; i < size; i++) {
      buf.append (Flatten.toString (val.elementAt (i)));
      if (i < size - 1) {
        buf.append (" ");
      }
    }
    buf.append ("]");
    return buf.toString();
  }
  
  public boolean equals (Object pVal1, Object pVal2) {
    Vector v1 = (Vector) pVal1;
    Vector v2 = (Vector) pVal2;
    if (v1.size() != v2.size()) {
      return false;
    }
    for (int i = 0; i < v1.size(); i++) {
      if (!Flatten.equals (v1.elementAt (i), v2.elementAt (i))) {
        return false;
      }
    }
    return true;
  }
  
}
