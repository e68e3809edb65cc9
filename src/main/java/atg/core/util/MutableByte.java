package atg.core.util;

/**
 * This is a Serializable, mutable class which holds a byte which can be
 * updated dynamically.
 *
 **/
public class MutableByte extends Number {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/MutableByte.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // STATIC PROPERTIES
  //---------------------------------------------------------------------

  /**
   * This is the UID used when serializing the object.
   */
  static final long serialVersionUID = -508346629877592605L;

  //---------------------------------------------------------------------
  // INSTANCE PROPERTIES
  //---------------------------------------------------------------------

  /**
   * This is the byte value held by this object.
   */
  byte mValue;

  //---------------------------------------------------------------------
  // STATIC CONSTANTS (MIN_VALUE, MAX_VALUE and TYPE)
  //---------------------------------------------------------------------

  public static final int MIN_VALUE = -128;

  /**
   * These are ints holding the byte range -128 to 127, not byte constants.
   */
  public static final int MAX_VALUE = 127;

  /**
   * This is the primitive byte class, the same object as Byte.TYPE.
   */
  public static final Class TYPE = ((new byte[1]).getClass().getComponentType());

  //---------------------------------------------------------------------
  // CONSTRUCTORS
  //---------------------------------------------------------------------

  /**
   * Constructor to wrap a byte primitive with an object.
   *
   * @param pValue the value of the byte to create the object with.
   **/
  public MutableByte(byte pValue) {
    mValue = pValue;
  }

  /**
   * Constructor to wrap a byte primitive with an object.
   *
   * @param pValue the string representation of a byte to create the
   * object with.
   **/
  public MutableByte(String pValue) throws NumberFormatException {
    // "128", "0x10" or null throw NumberFormatException, and no object is created.
    mValue = Byte.parseByte(pValue);
  }

  //---------------------------------------------------------------------
  // ACCESSOR METHODS
  //---------------------------------------------------------------------

  /**
   * Set the value of the MutableByte object.
   *
   * @param pValue the new value for this object.
   **/
  public void setValue(byte pValue) {
    // The hash code follows the value, so changing an object used as a hash key leaves it
    // unreachable in that map.
    mValue = pValue;
  }

  /**
   * Set the value of the MutableByte object.
   *
   * @param pValue the string representation of the new value for this
   * object.
   *
   * @exception NumberFormatException if the string cannot be parsed
   * to a byte.
   **/
  public void setValue(String pValue) throws NumberFormatException {
    // On a parse failure the assignment never runs, so the old value is kept.
    mValue = Byte.parseByte(pValue);
  }

  /**
   * Return the value of this object as a byte.
   *
   * @returns a byte representing the current value,
   **/
  public byte byteValue() {
    return (mValue);
  }

  /**
   * Return the value of this object as a short.
   *
   * @returns a short representing the current value,
   **/
  public short shortValue() {
    // Widening keeps the sign: -5 stays -5.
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
    return ((float) mValue);
  }

  /**
   * Return the value of this object as a double.
   *
   * @returns a double representing the current value,
   **/
  public double doubleValue() {
    return ((double) mValue);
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
   * Return whether or not this object is equal to another byte.
   *
   * @param pObj the object to compare this object to.
   *
   * @return true if pObj is an instance of a MutableByte and if the
   * value it holds is equal to the value of this object.
   **/
  public boolean equals(Object pObj) {
    if ((pObj == null) || (! (pObj instanceof MutableByte))) {
      return (false);
    }

    // Only another MutableByte can be equal; a java.lang.Byte with the same value is not.
    return (((MutableByte) pObj).byteValue() == mValue);
  }

  /**
   * Return a hashCode for the MutableByte object.  The hashcode is
   * simply the value of the object.
   *
   * @return an int representing the hashCode for the object.
   **/
  public int hashCode() {
    // The hash is the signed value, so -1 hashes to -1.
    return ((int) mValue);
  }
  
}  // end of class
