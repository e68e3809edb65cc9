package atg.core.util;

/**
 * This is a Serializable, mutable class which holds a float primitive which
 * can be updated dynamically.
 *
 **/
public class MutableFloat extends Number {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/MutableFloat.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // STATIC PROPERTIES
  //---------------------------------------------------------------------

  /**
   * This is the UID used when serializing the object.
   */
  static final long serialVersionUID = 5744079816010719174L;

  //---------------------------------------------------------------------
  // INSTANCE PROPERTIES
  //---------------------------------------------------------------------

  /**
   * This is the float value held by this object.
   */
  float mValue;

  //---------------------------------------------------------------------
  // STATIC CONSTANTS (MIN_VALUE, MAX_VALUE and TYPE)
  //---------------------------------------------------------------------

  public static final float MIN_VALUE = Float.MIN_VALUE;

  /**
   * Float.MIN_VALUE is the smallest positive float, not the most negative one.
   */
  public static final float MAX_VALUE = Float.MAX_VALUE;

  public static final Class TYPE =
      Float.TYPE;

  //---------------------------------------------------------------------
  // CONSTRUCTORS
  //---------------------------------------------------------------------

  /**
   * Constructor to wrap a float primitive with an object.
   *
   * @param pValue the value of the float to create the object with.
   **/
  public MutableFloat(float pValue) {
    mValue = pValue;
  }

  /**
   * Constructor to wrap a float primitive with an object.
   *
   * @param pValue the string representation of a float to create the
   * object with.
   **/
  public MutableFloat(String pValue) throws NumberFormatException {
    // The text is rounded to the nearest float: "0.1" holds 0.100000001490116. "1e39" gives
    // Infinity instead of an exception.
    mValue = Float.valueOf(pValue).floatValue();
  }

  //---------------------------------------------------------------------
  // ACCESSOR METHODS
  //---------------------------------------------------------------------

  /**
   * Set the value of the MutableFloat object.
   *
   * @param pValue the new value for this object.
   **/
  public void setValue(float pValue) {
    // The hash code follows the value, so changing an object used as a hash key leaves it
    // unreachable in that map.
    mValue = pValue;
  }

  /**
   * Set the value of the MutableFloat object.
   *
   * @param pValue the string representation of the new value for this
   * object.
   *
   * @exception NumberFormatException if the string cannot be parsed
   * to a float.
   **/
  public void setValue(String pValue) throws NumberFormatException {
    // On a parse failure the assignment never runs, so the old value is kept.
    mValue = Float.valueOf(pValue).floatValue();
  }

  /**
   * Return whether or not the value of this object represents
   * NaN (Not-A-Number) or not.
   *
   * @returns true if the value holds NaN, otherwise false
   **/
  public boolean isNaN() {
    return (Float.isNaN(mValue));
  }

  /**
   * Return whether or not the value of this object represents
   * +/- infinity or not.
   *
   * @returns true if the value holds +/- infinity, otherwise false
   **/
  public boolean isInfinite() {
    return (Float.isInfinite(mValue));
  }

  /**
   * Return the value of this object as a byte.
   *
   * @returns a byte representing the current value,
   **/
  public byte byteValue() {
    // The cast goes through int, then keeps the low 8 bits: 300.5f gives 44. NaN gives 0.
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
    return (mValue);
  }

  /**
   * Return the value of this object as a double.
   *
   * @returns a double representing the current value,
   **/
  public double doubleValue() {
    // Widening is exact but shows the float's rounding: 0.1f becomes 0.10000000149011612.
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
   * Return whether or not this object is equal to another float.
   *
   * @param pObj the object to compare this object to.
   *
   * @return true if pObj is an instance of a MutableFloat and if the
   * value it holds is equal to the value of this object.
   **/
  public boolean equals(Object pObj) {
    if ((pObj == null) || (! (pObj instanceof MutableFloat))) {
      return (false);
    }

    MutableFloat md = (MutableFloat) pObj;
    // Bit patterns are compared, so NaN equals NaN while 0.0f and -0.0f differ, matching hashCode.
    return (Float.floatToIntBits(md.mValue) ==
            Float.floatToIntBits(mValue));
  }

  /**
   * Return a hashCode for the MutableFloat object.  The hashcode is
   * the return value of Float.floatToIntBits().
   *
   * @return an int representing the hashCode for the object.
   **/
  public int hashCode() {
    // Example: 1.0f has bits 0x3F800000, so its hash is 1065353216.
    return (Float.floatToIntBits(mValue));
  }
  
}  // end of class
