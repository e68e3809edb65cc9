/*
 * Writes a Stack as tag 11, its size, then each element from index 0 (the bottom) upward through
 * Flatten.flatten. Reading pushes the elements back in that order, so the top stays on top.
 * toString and equals walk the same index order and recurse through Flatten.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Stack;

/**
 * Flatten a Stack.
 **/
class FlattenStack
  implements FlattenObject
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------
  
  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenStack.java#2 $$Change: 651448 $";
  
  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------
  
  public void flatten (Object pVal, DataOutput pOut) 
    throws IOException, CannotFlattenException
  {
    pOut.write (11);
    Stack val = (Stack) pVal;
    int size = val.size();
    pOut.writeInt (size);
    for (int i = 0; i < size; i++) {
      Flatten.flatten (val.elementAt (i), pOut);
    }
  }
  
  public Object unflatten (DataInput pIn) throws IOException, CannotUnflattenException {
    int size = pIn.readInt();
    Stack val = new Stack();
    // Pushing in read order restores index 0 first, so a stack [a, b] with b on top comes back
    // with b on top. A negative count returns an empty stack.
    for (int i = 0; i < size; i++) {
      val.push (Flatten.unflatten (pIn));
    }
    return val;
  }
  
  public String toString (Object pVal) {
    Stack val = (Stack) pVal;
    int size = val.size();
    StringBuffer buf = new StringBuffer ("Stack[");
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
    Stack v1 = (Stack) pVal1;
    Stack v2 = (Stack) pVal2;
    if (v1.size() != v2.size()) {
      return false;
    }
    // Elements are compared position by position, so stacks holding the same elements in a
    // different order are unequal.
    for (int i = 0; i < v1.size(); i++) {
      if (!Flatten.equals (v1.elementAt (i), v2.elementAt (i))) {
        return false;
      }
    }
    return true;
  }
  
}
