package atg.rview;

/**
 * This class defines methods which determine the equality of various
 * types of values such as primitives.
 */
class EqualityTester {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/EqualityTester.java#2 $$Change: 651448 $";
  /**
   * Determine whether two objects are equal.  If both objects are arrays, it checks whether equals
   * holds for each element in the array.  Otherwise, it determines whether equals
   * holds for the two objects.
   *
   * @return true if both objects are equal
   */
  public static boolean equals(Object pVal1, Object pVal2) {
    // Identical references, including two nulls, are equal.
    if (pVal1 == pVal2)
      return true;
    if (pVal1 == null || pVal2 == null)
      return false;
    Class cl1 = pVal1.getClass();
    Class cl2 = pVal2.getClass();
    // If either value is not an array, the first value's own equals decides.
    if (!cl1.isArray() || !cl2.isArray())
      return pVal1.equals(pVal2);
    Class elemType1 = cl1.getComponentType();
    Class elemType2 = cl2.getComponentType();
    // A primitive array never equals an object array.
    if (!elemType1.isPrimitive() || !elemType2.isPrimitive()) {
      if (!elemType1.isPrimitive() && !elemType2.isPrimitive())
        return equals((Object[])pVal1, (Object[])pVal2);
      return false;
    } /* endif */
    // int[] and long[] with the same numbers are not equal. Only matching primitive component
    // types are compared.
    if (elemType1 != elemType2)
      return false;
    if (elemType1 == Boolean.TYPE)
      return equals((boolean[])pVal1, (boolean[])pVal2);
    if (elemType1 == Byte.TYPE)
      return equals((byte[])pVal1, (byte[])pVal2);
    if (elemType1 == Short.TYPE)
      return equals((short[])pVal1, (short[])pVal2);
    if (elemType1 == Character.TYPE)
      return equals((char[])pVal1, (char[])pVal2);
    if (elemType1 == Integer.TYPE)
      return equals((int[])pVal1, (int[])pVal2);
    if (elemType1 == Long.TYPE)
      return equals((long[])pVal1, (long[])pVal2);
    if (elemType1 == Float.TYPE)
      return equals((float[])pVal1, (float[])pVal2);
    if (elemType1 == Double.TYPE)
      return equals((double[])pVal1, (double[])pVal2);
    return false;
  }

  /**
   * Determines whether two boolean arrays are equal 
   *
   * @return whether two boolean arrays are equal
   */
  static boolean equals(boolean[] pVal1, boolean[] pVal2) {
    if (pVal1.length != pVal2.length)
      return false;
    for (int i = 0; i < pVal1.length; i++) {
      if (pVal1[i] != pVal2[i]) {
        return false;
      } /* endif */
    } /* endfor */
    return true;
  }

  /**
   * Determines whether two byte arrays are equal 
   *
   * @return whether two byte arrays are equal
   */
  static boolean equals(byte[] pVal1, byte[] pVal2) {
    if (pVal1.length != pVal2.length)
      return false;
    for (int i = 0; i < pVal1.length; i++) {
      if (pVal1[i] != pVal2[i]) {
        return false;
      } /* endif */
    } /* endfor */
    return true;
  }

  /**
   * Determines whether two short arrays are equal 
   *
   * @return whether two short  arrays are equal
   */
  static boolean equals(short[] pVal1, short[] pVal2) {
    if (pVal1.length != pVal2.length)
      return false;
    for (int i = 0; i < pVal1.length; i++) {
      if (pVal1[i] != pVal2[i]) {
        return false;
      } /* endif */
    } /* endfor */
    return true;
  }

  /**
   * Determines whether two char arrays are equal 
   *
   * @return whether two char arrays are equal
   */
  static boolean equals(char[] pVal1, char[] pVal2) {
    if (pVal1.length != pVal2.length)
      return false;
    for (int i = 0; i < pVal1.length; i++) {
      if (pVal1[i] != pVal2[i]) {
        return false;
      } /* endif */
    } /* endfor */
    return true;
  }

  /**
   * Determines whether two int arrays are equal 
   *
   * @return whether two int arrays are equal
   */
  static boolean equals(int[] pVal1, int[] pVal2) {
    if (pVal1.length != pVal2.length)
      return false;
    for (int i = 0; i < pVal1.length; i++) {
      if (pVal1[i] != pVal2[i]) {
        return false;
      } /* endif */
    } /* endfor */
    return true;
  }

  /**
   * Determines whether two long arrays are equal 
   *
   * @return whether two long arrays are equal
   */
  static boolean equals(long[] pVal1, long[] pVal2) {
    if (pVal1.length != pVal2.length)
      return false;
    for (int i = 0; i < pVal1.length; i++) {
      if (pVal1[i] != pVal2[i]) {
        return false;
      } /* endif */
    } /* endfor */
    return true;
  }

  /**
   * Determines whether two float arrays are equal 
   *
   * @return whether two float arrays are equal
   */
  static boolean equals(float[] pVal1, float[] pVal2) {
    if (pVal1.length != pVal2.length)
      return false;
    for (int i = 0; i < pVal1.length; i++) {
      // Uses == on the values, so 0.0f equals -0.0f. An array containing NaN never equals another
      // array, not even itself unless it is the same reference.
      if (pVal1[i] != pVal2[i]) {
        return false;
      } /* endif */
    } /* endfor */
    return true;
  }

  /**
   * Determines whether two double arrays are equal 
   *
   * @return whether two double arrays are equal
   */
  static boolean equals(double[] pVal1, double[] pVal2) {
    if (pVal1.length != pVal2.length)
      return false;
    for (int i = 0; i < pVal1.length; i++) {
      if (pVal1[i] != pVal2[i]) {
        return false;
      } /* endif */
    } /* endfor */
    return true;
  }

  /**
   * Determines whether two Object arrays are equal 
   *
   * @return whether two Object arrays are equal
   */
  static boolean equals(Object[] pVal1, Object[] pVal2) {
    if (pVal1.length != pVal2.length)
      return false;
    for (int i = 0; i < pVal1.length; i++) {
      if (!equals(pVal1[i], pVal2[i])) {
        return false;
      } /* endif */
    } /* endfor */
    return true;
  }
}
