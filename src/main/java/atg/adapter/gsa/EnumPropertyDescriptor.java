package atg.adapter.gsa;

/**
 * A property whose values are taken from a fixed list: each value has an integer code, and the
 * code or the value is what the database column holds.
 */
public class EnumPropertyDescriptor
  extends GSAPropertyDescriptor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/EnumPropertyDescriptor.java#2 $$Change: 651448 $";

  String[] mEnumeratedValues = new String[0];
  Integer[] mEnumeratedCodes = new Integer[0];
  boolean mUseCodeForValue;

  public EnumPropertyDescriptor() {
    setPropertyType(String.class);
  }

  /** the values, in the order of their codes */
  public String[] getEnumeratedValues() { return mEnumeratedValues; }

  /** the codes of the values */
  public Integer[] getEnumeratedCodes() { return mEnumeratedCodes; }

  /** sets the values and their codes */
  public void setEnumeration(String[] pValues, Integer[] pCodes) {
    mEnumeratedValues = pValues;
    mEnumeratedCodes = pCodes;
  }

  /** true if the property's value is the code rather than the value */
  public boolean getUseCodeForValue() { return mUseCodeForValue; }
  public void setUseCodeForValue(boolean pUseCodeForValue) {
    mUseCodeForValue = pUseCodeForValue;
    setPropertyType(pUseCodeForValue ? Integer.class : String.class);
  }

  /** the value with the given code, null if none */
  public Object convertCodeToValue(Integer pCode) {
    for (int i = 0; i < mEnumeratedCodes.length; i++) {
      if (mEnumeratedCodes[i].equals(pCode))
        return mEnumeratedValues[i];
    }
    return null;
  }

  /** the code of the given value, null if none */
  public Integer convertValueToCode(Object pValue) {
    for (int i = 0; i < mEnumeratedValues.length; i++) {
      if (mEnumeratedValues[i].equals(pValue))
        return mEnumeratedCodes[i];
    }
    return null;
  }

  /** the column holds the code: the value is the enumerated value, or the code itself */
  public Object rawToReal(Object pValue) {
    if (pValue == null || mUseCodeForValue)
      return (pValue instanceof Number) ? Integer.valueOf(((Number)pValue).intValue()) : pValue;
    if (pValue instanceof Number)
      return convertCodeToValue(Integer.valueOf(((Number)pValue).intValue()));
    return pValue;
  }

  public Object realToRaw(Object pValue) {
    if (pValue == null || pValue instanceof Number)
      return pValue;
    Integer code = convertValueToCode(pValue);
    return (code != null) ? code : pValue;
  }

  public boolean isValidValue(Object pValue) {
    if (pValue == null)
      return true;
    if (mUseCodeForValue)
      return convertCodeToValue((pValue instanceof Number) ? Integer.valueOf(((Number)pValue).intValue()) : null) != null;
    return convertValueToCode(pValue) != null;
  }
}
