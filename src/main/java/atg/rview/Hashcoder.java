package atg.rview;

/**
 * This class defines methods which compute a hashcode value
 * for various types of values such as primitives. 
 */
class Hashcoder {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/Hashcoder.java#2 $$Change: 651448 $";

  /**
   * Compute the hashcode for an object.  If it is an array, it combines the hashcodes of each
   * element in the array.  Otherwise, it calls the hashcode method.
   *
   * @return a hash code value for the specified object
   */
  public static int hashCode(Object pVal) {
    // A null value hashes to 0. Array values are hashed by content, consistent with
    // EqualityTester.equals.
    if (pVal == null)
      return 0;
    Class cl = pVal.getClass();
    if (!cl.isArray())
      return pVal.hashCode();
    Class elemType = cl.getComponentType();
    // Reference-typed arrays are hashed element by element, with nesting followed recursively.
    // This agrees with EqualityTester treating String[] and Object[] with equal elements as equal.
    if (!elemType.isPrimitive())
      return hashCode((Object[])pVal);
    if (elemType == Boolean.TYPE)
      return hashCode((boolean[])pVal);
    if (elemType == Byte.TYPE)
      return hashCode((byte[])pVal);
    if (elemType == Short.TYPE)
      return hashCode((short[])pVal);
    if (elemType == Character.TYPE)
      return hashCode((char[])pVal);
    if (elemType == Integer.TYPE)
      return hashCode((int[])pVal);
    if (elemType == Long.TYPE)
      return hashCode((long[])pVal);
    if (elemType == Float.TYPE)
      return hashCode((float[])pVal);
    if (elemType == Double.TYPE)
      return hashCode((double[])pVal);
    // Every primitive component type is handled above, so this return serves only to complete the
    // method.
    return 0;
  }

  /**
   * Compute the hashcode for a boolean array
   *
   * @param pVal is the value
   * @return a hashcode value for the boolean array
   */
  static int hashCode(boolean [] pVal) {
    int ret = 0;
    for (int i = 0; i < pVal.length; i++) {
      // Uses the polynomial ret*37 + element, and int overflow wraps silently. For example, {true,
      // false, true} gives 1, then 37, then 1370. An empty array hashes to 0.
      ret = ret * 37 + (pVal[i] ? 1 : 0);
    } /* endfor */
    return ret;
  }

  /**
   * Compute the hashcode for a byte array
   *
   * @param pVal is the value
   * @return a hashcode value for the byte array
   */
  static int hashCode(byte [] pVal) {
    int ret = 0;
    for (int i = 0; i < pVal.length; i++) {
      ret = ret * 37 + ((int)pVal[i]);
    } /* endfor */
    return ret;
  }

  /**
   * Compute the hashcode for a short array
   *
   * @param pVal is the value
   * @return a hashcode value for the short array
   */
  static int hashCode(short [] pVal) {
    int ret = 0;
    for (int i = 0; i < pVal.length; i++) {
      ret = ret * 37 + ((int)pVal[i]);
    } /* endfor */
    return ret;
  }

  /**
   * Compute the hashcode for a char array
   *
   * @param pVal is the value
   * @return a hashcode value for the char array
   */
  static int hashCode(char [] pVal) {
    int ret = 0;
    for (int i = 0; i < pVal.length; i++) {
      ret = ret * 37 + ((int)pVal[i]);
    } /* endfor */
    return ret;
  }

  /**
   * Compute the hashcode for an int array
   *
   * @param pVal is the value
   * @return a hashcode value for the int array
   */
  static int hashCode(int [] pVal) {
    int ret = 0;
    for (int i = 0; i < pVal.length; i++) {
      ret = ret * 37 + pVal[i];
    } /* endfor */
    return ret;
  }

  /**
   * Compute the hashcode for a long array
   *
   * @param pVal is the value
   * @return a hashcode value for the long array
   */
  static int hashCode(long [] pVal) {
    int ret = 0;
    for (int i = 0; i < pVal.length; i++) {
      // The (int) cast keeps only the low 32 bits, so 1L<<32 hashes like 0. Equal arrays still
      // hash equally.
      ret = ret * 37 + (int)pVal[i];
    } /* endfor */
    return ret;
  }

  /**
   * Compute the hashcode for a float array
   *
   * @param pVal is the value
   * @return a hashcode value for the float array
   */
  static int hashCode(float [] pVal) {
    int ret = 0;
    for (int i = 0; i < pVal.length; i++) {
      // The cast truncates toward zero, so 1.2f and 1.9f both contribute 1. This causes collisions
      // only, never different hashes for equal arrays, because 0.0f and -0.0f both become 0.
      ret = ret * 37 + (int)pVal[i];
    } /* endfor */
    return ret;
  }

  /**
   * Compute the hashcode for a double array
   *
   * @param pVal is the value
   * @return a hashcode value for the double array
   */
  static int hashCode(double [] pVal) {
    int ret = 0;
    for (int i = 0; i < pVal.length; i++) {
      ret = ret * 37 + (int)pVal[i];
    } /* endfor */
    return ret;
  }

  /**
   * Compute the hashcode for an array of objects
   *
   * @param pVal is the value
   * @return a hashcode value for an array of objects
   */
  static int hashCode(Object [] pVal) {
    int ret = 0;
    for (int i = 0; i < pVal.length; i++) {
      ret = ret * 37 + hashCode(pVal[i]);
    } /* endfor */
    return ret;
  }
}
