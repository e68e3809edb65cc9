package atg.core.util;

/**
 * This is a Serializable, mutable class which holds an int which can be
 * updated dynamically.
 *
 **/
public class MutableInteger extends Number {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/MutableInteger.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // STATIC PROPERTIES
  //---------------------------------------------------------------------

  /**
   * This is the UID used when serializing the object.
   */
  static final long serialVersionUID = 5714707366235738507L;

  //---------------------------------------------------------------------
  // INSTANCE PROPERTIES
  //---------------------------------------------------------------------

  /**
   * This is the int value held by this object.
   */
  int mValue;

  //---------------------------------------------------------------------
  // STATIC CONSTANTS (MIN_VALUE, MAX_VALUE and TYPE)
  //---------------------------------------------------------------------

  public static final int MIN_VALUE = Integer.MIN_VALUE;

  public static final int MAX_VALUE = Integer.MAX_VALUE;

  public static final Class TYPE =
      Integer.TYPE;
  
  //---------------------------------------------------------------------
  // CONSTRUCTORS
  //---------------------------------------------------------------------

  /**
   * Constructor to wrap an int primitive with an object.
   *
   * @param pValue the value of the int to create the object with.
   **/
  public MutableInteger(int pValue) {
    mValue = pValue;
  }

  /**
   * Constructor to wrap an int primitive with an object.
   *
   * @param pValue the string representation of an int to create the
   * object with.
   **/
  public MutableInteger(String pValue) throws NumberFormatException {
    // Only decimal is read. "2147483648", "0x10" and null throw NumberFormatException.
    mValue = Integer.parseInt(pValue, 10);
  }

  //---------------------------------------------------------------------
  // ACCESSOR METHODS
  //---------------------------------------------------------------------

  /**
   * Set the value of the MutableInteger object.
   *
   * @param pValue the new value for this object.
   **/
  public void setValue(int pValue) {
    // The hash code is the value, so changing an object used as a hash key leaves it unreachable
    // in that map.
    mValue = pValue;
  }

  /**
   * Set the value of the MutableInteger object.
   *
   * @param pValue the string representation of the new value for this
   * object.
   *
   * @exception NumberFormatException if the string cannot be parsed
   * to an int.
   **/
  public void setValue(String pValue) throws NumberFormatException {
    // On a parse failure the assignment never runs, so the old value is kept.
    mValue = Integer.parseInt(pValue, 10);
  }

  /**
   * Return the value of this object as a byte.
   *
   * @returns a byte representing the current value,
   **/
  public byte byteValue() {
    // Keeps the low 8 bits: 300 gives 44 and 200 gives -56.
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
    return (mValue);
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
    // Above 2^24 not every int fits in a float: 16777217 becomes 16777216.0.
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
   * Return whether or not this object is equal to another int.
   *
   * @param pObj the object to compare this object to.
   *
   * @return true if pObj is an instance of a MutableInteger and if the
   * value it holds is equal to the value of this object.
   **/
  public boolean equals(Object pObj) {
    if ((pObj == null) || (! (pObj instanceof MutableInteger))) {
      return (false);
    }

    // Only another MutableInteger can be equal; an Integer with the same value is not, though both
    // hash alike.
    return (((MutableInteger) pObj).intValue() == mValue);
  }

  /**
   * Return a hashCode for the MutableInteger object.  The hashcode is
   * simply the value of the object.
   *
   * @return an int representing the hashCode for the object.
   **/
  public int hashCode() {
    return (mValue);
  }
  
}  // end of class
