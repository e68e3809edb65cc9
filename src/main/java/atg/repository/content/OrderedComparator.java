/*
 * Less-than predicate for JGL sorting of key values. Empty strings sort first, then values of the
 * same type compare naturally, with a fallback on hash codes.
 */
package atg.repository.content;

import com.objectspace.jgl.BinaryPredicate;

import java.util.Date;

class OrderedComparator implements BinaryPredicate {

  //------------------------------------------------------------------------- 
  // Static variables 
  //------------------------------------------------------------------------- 
  static final long serialVersionUID = 1475928090831040957L; 


  /**
   * Mixed types, such as a Long against an Integer, fall through to the hashCode comparison. That
   * order reflects the hash codes, not the values.
   */
  public boolean execute(Object pFirstObject, Object pSecondObject) {

    // empty values sort first
    if (pFirstObject.equals("") && ! pSecondObject.equals(""))
      return true;
    // Two empty strings give false in both directions, so they count as equal. A null argument
    // throws on equals.
    if (pSecondObject.equals(""))
      return false;

    if (pFirstObject instanceof String && pSecondObject instanceof String) {
      // compareTo orders by UTF-16 code, so "B" sorts before "a".
      if (((String)pFirstObject).compareTo((String)pSecondObject) < 0)
        return true;
      return false;
    }

    // compare numerical keys with '<'
    if (pFirstObject instanceof Long && pSecondObject instanceof Long) {
      long val1 = ((Long)pFirstObject).longValue();
      long val2 = ((Long)pSecondObject).longValue();
      return (val1 < val2);
    }

    if (pFirstObject instanceof Date && pSecondObject instanceof Date) {
      return (((Date)pFirstObject).before((Date)pSecondObject));
    }

    // Any comparison involving NaN gives false, for both Float and Double.
    if (pFirstObject instanceof Float && pSecondObject instanceof Float) {
      float val1 = ((Float)pFirstObject).floatValue();
      float val2 = ((Float)pSecondObject).floatValue();
      return (val1 < val2);
    }

    if (pFirstObject instanceof Double && pSecondObject instanceof Double) {
      double val1 = ((Double)pFirstObject).doubleValue();
      double val2 = ((Double)pSecondObject).doubleValue();
      return (val1 < val2);
    }
    
    // no luck, compare hash codes
    return pFirstObject.hashCode() < pSecondObject.hashCode();
  }
}
