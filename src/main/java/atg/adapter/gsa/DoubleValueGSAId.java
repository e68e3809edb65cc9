package atg.adapter.gsa;

import atg.core.util.StringUtils;
import atg.repository.CompositeKey;
import atg.repository.CompositeKeyImpl;

import java.util.Arrays;

/**
 *
 * An implementation of GSAId class that can be used for double value composite keys.
 *
 * This implemenation converts the double value composite key into a
 * string by joining the two values with the id separator and escaping
 * any occurrence of the separator inside a value by doubling it.
 *<p>
 * For example, with ":" as separator,
 * if the values in the key are 1 and -1346327735, the
 * generated GSAID will be, "1:-1346327735".
 * If the value itself has a ":" character in it (or more accurately, if the
 * toString() of the value has a ":" in it), then if the first value
 * is "a:b" and the second value is "y", the resulting
 * value would be "a::b:y". If the value was "a::b" and "y",
 * then the result would be "a::::b:y" (four copies).
 *
 * @see DoubleValueGSAId#getIdSeparator
 * @see DoubleValueGSAId#toString
 */


public class DoubleValueGSAId
  extends CompositeKeyImpl
  implements GSAId
{
  //---------------------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/DoubleValueGSAId.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------------------
  // member variables
  //---------------------------------------------------------------------------------------


  /**
   * Id separator, used to delimit the two values in the string form
   */
  char mIdSeparator;

  /**
   * Associated GSAItemDescriptor
   */
  private GSAItemDescriptor mGSAItemDescriptor;

  /**
   * Cached String value
   */
  String mStringValCached;

  //---------------------------------------------------------------------------------------
  // constructors
  //---------------------------------------------------------------------------------------

  /**
   * Creates a GSAId object given the attribute values and id separator
   * @param pVals The array of the values of each element in the key
   * @param pIdSeparator A delimiter between the two attribute values
   */
  public DoubleValueGSAId(Object[] pVals, char pIdSeparator)
  {
    // The call to super must come first in a constructor, so the two-value check below runs only
    // after the array has been handed to the superclass.
    super(pVals);
    if(pVals == null || pVals.length != 2)
    {
      throw new IllegalArgumentException("DoubleValueGSAId can only be used to represent a two-value array");
    }
    mIdSeparator = pIdSeparator;
  }


  /**
   * Creates a GSAId object given the attribute values and id separator
   * @param pValue The composite key instance with attribute values
   * @param pIdSeparator The delimiter between the two attribute values
   */
  public DoubleValueGSAId(CompositeKey pValue, char pIdSeparator)
  {
    // A null pValue causes a NullPointerException here, before the length check runs.
    super(pValue.getValues());
    if(pValue.getValues() == null || pValue.getValues().length != 2)
    {
      throw new IllegalArgumentException("DoubleValueGSAId can only be used to represent a two-value array");
    }
    mIdSeparator = pIdSeparator;
  }

  //---------------------------------------------------------------------------------------
  // property: ValueCount
  //---------------------------------------------------------------------------------------

  /**
   * Returns 2 to signal there are values for two ID columns.
   * @return The number of ID values in the object
   * @see GSAId
   */
  @Override
  public int getValueCount()
  {
    return 2;
  }

  //---------------------------------------------------------------------------------------
  // property: IdSeparator
  //---------------------------------------------------------------------------------------

 /**
   * Returns the character used to delimit id values in the GSAId.
   * This is a character that probably won't be used in one of the keys so
   * it can form a unique string format.
   */
  public char getIdSeparator()
  {
    return mIdSeparator;
  }

  //---------------------------------------------------------------------------------------
  // property: GSAItemDescriptor
  //---------------------------------------------------------------------------------------

  /**
   * Sets the item descriptor this id belongs to.
   * @param pRealType the ItemDescriptor to which the id belongs
   * @see GSAId
   */
  void setGSAItemDescriptor(GSAItemDescriptor pRealType)
  {
    mGSAItemDescriptor = pRealType;
  }

  /**
   * Returns the item descriptor this id belongs to.
   * @return The GSAItemDescriptor associated with the object
   * @see GSAId
   */
  public GSAItemDescriptor getGSAItemDescriptor()
  {
    return mGSAItemDescriptor;
  }

  //---------------------------------------------------------------------------------------
  // Object overrides: equals, toString, hashcode
  //---------------------------------------------------------------------------------------

  /**
   * Returns a string representation of the object.
   *
   * @return The string representation of the object
   */
  @Override
  public String toString() {
    // The cached string is never cleared, so the values must not change after the first call.
    if(mStringValCached != null)
      return mStringValCached;

    StringBuffer buff = new StringBuffer(16);
    // Each separator inside a value is doubled so it cannot be mistaken for the delimiter. With
    // ':', the values "a::b" and "y" give "a::::b:y".
    String to = mIdSeparator+""+mIdSeparator;

    // A null value is written through String.valueOf as the text "null".
    buff.append(StringUtils.replace(String.valueOf(getValues()[0]), mIdSeparator, to));
    buff.append(mIdSeparator);
    buff.append(StringUtils.replace(String.valueOf(getValues()[1]),  mIdSeparator, to));
    mStringValCached = buff.toString();
    return mStringValCached;

  }

  /**
   * Returns whether the other object is a string equal to {@link #toString()},
   * or a DoubleValueGSAId whose {@link #getValues()} are equal to ours.
   */
  @Override
  public boolean equals(Object pOther)
  {
    // A String argument is compared with the escaped form, so "1:-1346327735" matches the values 1
    // and -1346327735 when ':' is the separator.
    if(pOther instanceof String)
    {
      return toString().equals(pOther);
    }

    // The separator and item descriptor are ignored, so only the two values decide equality.
    if(pOther != null && getValues() != null && pOther instanceof DoubleValueGSAId)
    {
      // The GSAItemDescriptor is not part of the comparison.
      return Arrays.equals(getValues(), ((DoubleValueGSAId)pOther).getValues());
    }

    return false;
  }

  /**
   * Returns the hash code for the object.
   *
   * @return The hash code for the object
   */
  @Override
  public int hashCode()
  {
    // Equal values yield the same string, so hashCode agrees with the values branch of equals.
    return toString().hashCode();
  }

  //---------------------------------------------------------------------------------------
  // Comparable compareTo method
  //---------------------------------------------------------------------------------------

  public int compareTo(Object pValue)
  {
    // A String argument is compared by text, which is not the same as comparing the values one by
    // one.
    if( pValue instanceof String ) {
      return( toString().compareTo((String)pValue) );
    } else if( !(pValue instanceof DoubleValueGSAId ) ) {
      // A null pValue causes a NullPointerException here.
      return( toString().compareTo( pValue.toString() ) );
    }

    // both ids always hold two values, so compare them in order

    int firstCompare = ((Comparable)getValues()[0]).compareTo((
                           ((DoubleValueGSAId)pValue).getValues()[0] ));
    // The first value decides the order, and the second value is compared only when the first
    // values tie. Both values must be Comparable and of compatible types, or a ClassCastException
    // is thrown.
    if( firstCompare != 0 ) {
      return( firstCompare );
    }

    return (((Comparable)getValues()[1]).compareTo(
             (((DoubleValueGSAId)pValue).getValues()[1]) ) );
  }


}
