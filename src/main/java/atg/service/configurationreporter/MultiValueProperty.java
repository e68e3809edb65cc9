package atg.service.configurationreporter;

import java.io.Serializable;

/**
 * A property whose value is an array, held as the strings of its elements.
 */
class MultiValueProperty implements Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/MultiValueProperty.java#2 $$Change: 651448 $";

  static final long serialVersionUID = 1L;

  String mName;
  String[] mValue;
  String mType;

  public MultiValueProperty(String pName, String[] pValue, String pType) {
    mName = pName;
    mValue = pValue;
    mType = pType;
  }

  public String getName() { return mName; }
  /** The strings of the elements */
  public Object getValue() { return mValue; }
  public String getType() { return mType; }

  @Override
  public String toString() {
    return getName() + " " + java.util.Arrays.asList(mValue);
  }
}
