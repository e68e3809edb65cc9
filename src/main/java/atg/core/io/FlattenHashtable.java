/*
 * Writes a Hashtable as tag 10, an entry count, then each key followed by its value, each through
 * Flatten.flatten. Reading rebuilds the table by unflattening the same pairs in the same order.
 * toString and equals likewise recurse through Flatten for every key and value.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Flatten a Hashtable.
 **/
class FlattenHashtable
  implements FlattenObject
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------
  
  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenHashtable.java#2 $$Change: 651448 $";
  
  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------
  
  public void flatten (Object pVal, DataOutput pOut) 
    throws IOException, CannotFlattenException
  {
    pOut.write (10);
    Hashtable val = (Hashtable) pVal;
    int size = val.size();
    pOut.writeInt (size);
    // Entries go out in the table's enumeration order, which depends on hashing, so two equal
    // tables may produce different bytes.
    Enumeration keys = val.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object element = val.get (key);
      Flatten.flatten (key, pOut);
      Flatten.flatten (element, pOut);
    }
  }
  
  public Object unflatten (DataInput pIn) throws IOException, CannotUnflattenException {
    int size = pIn.readInt();
    Hashtable val = new Hashtable();
    // A negative count leaves the loop unrun and returns an empty table.
    for (int i = 0; i < size; i++) {
      // Java evaluates arguments left to right, so the key is read before its value, matching the
      // write order.
      val.put (Flatten.unflatten (pIn), Flatten.unflatten (pIn));
    }
    return val;
  }
  
  public String toString (Object pVal) {
    Hashtable val = (Hashtable) pVal;
    StringBuffer buf = new StringBuffer ("Hashtable[");
    Enumeration keys = val.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object element = val.get (key);
      buf.append (Flatten.toString (key));
      buf.append (" : ");
      buf.append (Flatten.toString (element));
      // Every entry, the last one included, ends with a newline before the closing bracket.
      buf.append ("\n");
    }
    buf.append ("]");
    return buf.toString();
  }
  
  public boolean equals (Object pVal1, Object pVal2) {
    Hashtable v1 = (Hashtable) pVal1;
    Hashtable v2 = (Hashtable) pVal2;
    if (v1.size() != v2.size()) {
      return false;
    }
    Enumeration keys = v1.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      // Each key of the first table is looked up in the second with Hashtable.get, so keys match
      // by their own equals and hashCode. Values are compared through Flatten.equals.
      if (!Flatten.equals (v1.get (key), v2.get (key))) {
        return false;
      }
    }
    return true;
  }
  
}
