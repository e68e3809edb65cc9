package atg.core.util;

/**
 * This is a Serializable, mutable class which holds a double which can be
 * updated dynamically.
 *
 **/
public class MutableDouble extends Number {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/MutableDouble.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // STATIC PROPERTIES
  //---------------------------------------------------------------------

  /**
   * This is the UID used when serializing the object.
   */
  static final long serialVersionUID = -4389159745482975394L;

  //---------------------------------------------------------------------
  // INSTANCE PROPERTIES
  //---------------------------------------------------------------------

  /**
   * This is the double value held by this object.
   */
  double mValue;

  //---------------------------------------------------------------------
  // STATIC CONSTANTS (MIN_VALUE, MAX_VALUE and TYPE)
  //---------------------------------------------------------------------

  public static final double MIN_VALUE = Double.MIN_VALUE;

  /**
   * Double.MIN_VALUE is the smallest positive double, not the most negative one; use -MAX_VALUE
   * for that.
   */
  public static final double MAX_VALUE = Double.MAX_VALUE;

  public static final Class TYPE =
      Double.TYPE;

  //---------------------------------------------------------------------
  // CONSTRUCTORS
  //---------------------------------------------------------------------

  /**
   * Constructor to wrap a double primitive with an object.
   *
   * @param pValue the value of the double to create the object with.
   **/
  public MutableDouble(double pValue) {
    mValue = pValue;
  }

  /**
   * Constructor to wrap a double primitive with an object.
   *
   * @param pValue the string representation of a double to create the
   * object with.
   **/
  public MutableDouble(String pValue) throws NumberFormatException {
    // Double.valueOf accepts surrounding whitespace, "NaN" and "Infinity". A null string throws
    // NullPointerException rather than NumberFormatException.
    mValue = Double.valueOf(pValue).doubleValue();
  }

  //---------------------------------------------------------------------
  // ACCESSOR METHODS
  //---------------------------------------------------------------------

  /**
   * Set the value of the MutableDouble object.
   *
   * @param pValue the new value for this object.
   **/
  public void setValue(double pValue) {
    // The hash code follows the value, so changing an object used as a hash key leaves it
    // unreachable in that map.
    mValue = pValue;
  }

  /**
   * Set the value of the MutableDouble object.
   *
   * @param pValue the string representation of the new value for this
   * object.
   *
   * @exception NumberFormatException if the string cannot be parsed
   * to a double.
   **/
  public void setValue(String pValue) throws NumberFormatException {
    // On a parse failure the assignment never runs, so the old value is kept.
    mValue = Double.valueOf(pValue).doubleValue();
  }

  /**
   * Return whether or not the value of this object represents
   * NaN (Not-A-Number) or not.
   *
   * @returns true if the value holds NaN, otherwise false
   **/
  public boolean isNaN() {
    return (Double.isNaN(mValue));
  }

  /**
   * Return whether or not the value of this object represents
   * +/- infinity or not.
   *
   * @returns true if the value holds +/- infinity, otherwise false
   **/
  public boolean isInfinite() {
    return (Double.isInfinite(mValue));
  }

  /**
   * Return the value of this object as a byte.
   *
   * @returns a byte representing the current value,
   **/
  public byte byteValue() {
    // The cast goes through int, then keeps the low 8 bits: 300.7 gives 300, then 44. NaN gives 0.
    return ((byte) mValue);
  }

  /**
   * Return the value of this object as a short.
   *
   * @returns a short representing the current value,
   **/
  public short shortValue() {
    return ((short) mValue);
  }

  /**
   * Return the value of this object as an int.
   *
   * @returns an int representing the current value,
   **/
  public int intValue() {
    // Truncates toward zero and clamps to the int range: -2.9 gives -2, 1e20 gives
    // Integer.MAX_VALUE, NaN gives 0.
    return ((int) mValue);
  }

  /**
   * Return the value of this object as a long.
   *
   * @returns a long representing the current value,
   **/
  public long longValue() {
    return ((long) mValue);
  }

  /**
   * Return the value of this object as a float.
   *
   * @returns a float representing the current value,
   **/
  public float floatValue() {
    return ((float) mValue);
  }

  /**
   * Return the value of this object as a double.
   *
   * @returns a double representing the current value,
   **/
  public double doubleValue() {
    return (mValue);
  }

  //---------------------------------------------------------------------
  // Object METHODS
  //---------------------------------------------------------------------

  /**
   * Return a string representation of the object.
   **/
  public String toString() {
    return (String.valueOf(mValue));
  }

  /**
   * Return whether or not this object is equal to another double.
   *
   * @param pObj the object to compare this object to.
   *
   * @return true if pObj is an instance of a MutableDouble and if the
   * value it holds is equal to the value of this object.
   **/
  public boolean equals(Object pObj) {
    if ((pObj == null) || (! (pObj instanceof MutableDouble))) {
      return (false);
    }

    MutableDouble md = (MutableDouble) pObj;
    // Bit patterns are compared rather than using ==, so NaN equals NaN, while 0.0 and -0.0
    // differ. This keeps equals in step with hashCode.
    return (Double.doubleToLongBits(md.mValue) ==
            Double.doubleToLongBits(mValue));
  }

  /**
   * Return a hashCode for the MutableDouble object.  The hashcode is
   * the double value converted to bits with the least significant
   * 32-bits XOR'ed with the next 32-bits.
   *
   * @return an int representing the hashCode for the object.
   **/
  public int hashCode() {
    long hash = Double.doubleToLongBits(mValue);
    // Example: 1.0 has bits 0x3FF0000000000000; the upper half XOR the lower half is 0x3FF00000,
    // or 1072693248.
    return ((int) (hash ^ (hash >>> 32)));
  }
  
}  // end of class
