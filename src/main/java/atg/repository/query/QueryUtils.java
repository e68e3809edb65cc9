package atg.repository.query;

import atg.core.util.ArrayIterator;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

abstract class QueryUtils {
  
	public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/QueryUtils.java#2 $$Change: 651448 $";
	
  /* Multiplier used in generating the hashcode */
  static final int PRIME_NUMBER = 1500450271;
  static final boolean VERIFY_HASHES = false;
  /**
   * While this is false, equalArrays always short-cuts on identical arrays.
   */
  static final boolean IGNORE_SAME_OBJECT_CHECKS = false;

  /**
   * Array equals
   * return true if both arguments are arrays and contain same elements
   */
  public static boolean
  equalArrays (Object [] pObjects1, Object [] pObjects2) {
    if (!IGNORE_SAME_OBJECT_CHECKS) {
      if (pObjects1 == pObjects2) return true; // Same object
    }
    // Null and empty arrays count as equal, so equalArrays(null, new Object[0]) is true.
    int len1 = (pObjects1 == null) ? 0 : pObjects1.length;
    int len2 = (pObjects2 == null) ? 0 : pObjects2.length;
    if (len1 != len2) {
      return false; // Not same length
    } 
    if (len1 == 0) {
      // Same length == 0
      return true;
    }
    for (int i = 0; i < len1; i++) {
      if (! nullSafeEquals (pObjects1 [i], pObjects2 [i])) {
        return false; // One of the element is not same
      }
    }
    return true;
  }

  /**
   * Null safe equals
   * same as Object.equals, but take care of the nulls
   */

  public static boolean
  nullSafeEquals (Object pObjectOne, Object pObjectTwo) {
    // If both references equal then they are equal
    if (pObjectOne == pObjectTwo) {
      return true;
    }
    
    boolean bResult;
    if (pObjectOne != null) { 
      bResult = pObjectOne.equals (pObjectTwo);
    }
    /*******************************************************
     * We need to check this first,
     * when pObjectOne == null and pObjectTwo is not,
     * we don't want to invoke pObjectOne.equals()
     *******************************************************/
    else if (pObjectTwo != null) {
      // Only the non-null side's equals runs, and here it receives null.
      bResult = pObjectTwo.equals (pObjectOne);
    }
    else {
      // Both are null
      bResult = true;
    }
  
    return bResult;
  }

  /**
   * Return hashcode for an array
   */
  public static int getHashCodeForArray (Object [] pElements) {
    if (pElements == null || pElements.length == 0) {
      return 0;
    }
    int hashcode = 0;
    for (int i = 0; i < pElements.length; i++) {
      // Order-sensitive, and int overflow wraps. For [a, b] the hash is hash(a) * PRIME_NUMBER +
      // hash(b), and null elements add 0.
      hashcode = hashcode * PRIME_NUMBER + getHashCode (pElements [i]);
    }

    return hashcode;
  }

  /**
   * Return hashcode for an object
   */
  public static int getHashCode (Object pObject) {
    if (null == pObject) {
      return 0;
    }
    // Nested object arrays hash by content, not by identity.
    if (pObject instanceof Object [])
      return getHashCodeForArray ((Object[]) pObject);
    return pObject.hashCode ();
  }

  /**
   * Creates and returns an Iterator instance for the given Collection object.
   * If the provided Collection object is of an unsupported type, null is
   * returned.
   */
  static Iterator getCollectionIterator(Object pColl) {
    // Arrays and collections yield their elements, while maps yield their values.
    if (pColl instanceof Object[])
      return new ArrayIterator((Object[]) pColl);
    else if (pColl instanceof Collection)
      return ((Collection) pColl).iterator();
    else if (pColl instanceof Map)
      return ((Map) pColl).values().iterator();
    else
      return null;
  }
}
