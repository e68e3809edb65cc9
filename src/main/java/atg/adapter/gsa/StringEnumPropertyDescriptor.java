package atg.adapter.gsa;

/**
 * An enumerated property whose codes are strings, given by the template or by a
 * <code>StringEnumProvider</code>.
 */
public class StringEnumPropertyDescriptor
  extends EnumPropertyDescriptor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/StringEnumPropertyDescriptor.java#2 $$Change: 651448 $";

  String[] mStringCodes = new String[0];

  /** the string codes of the values */
  public String[] getStringCodes() { return mStringCodes; }

  /** sets the values and their string codes */
  public void setStringEnumeration(String[] pValues, String[] pCodes) {
    mEnumeratedValues = pValues;
    mStringCodes = pCodes;
  }

  /** takes the values and codes from a provider */
  public void setStringEnumProvider(StringEnumProvider pProvider) {
    setStringEnumeration(pProvider.getResources(), pProvider.getCodes());
  }

  public Object rawToReal(Object pValue) {
    if (pValue == null || getUseCodeForValue())
      return pValue;
    for (int i = 0; i < mStringCodes.length; i++) {
      if (mStringCodes[i].equals(pValue))
        return mEnumeratedValues[i];
    }
    return pValue;
  }

  public Object realToRaw(Object pValue) {
    for (int i = 0; i < mEnumeratedValues.length; i++) {
      if (mEnumeratedValues[i].equals(pValue))
        return mStringCodes[i];
    }
    return pValue;
  }

  public boolean isValidValue(Object pValue) {
    if (pValue == null)
      return true;
    String[] allowed = getUseCodeForValue() ? mStringCodes : mEnumeratedValues;
    for (int i = 0; i < allowed.length; i++) {
      if (allowed[i].equals(pValue))
        return true;
    }
    return false;
  }
}
