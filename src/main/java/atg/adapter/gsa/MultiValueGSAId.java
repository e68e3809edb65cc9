package atg.adapter.gsa;

import atg.core.util.StringUtils;
import atg.repository.CompositeKeyImpl;

import java.util.Arrays;

/**
 * A GSAId of any number of values. The string form joins the values with the id separator and
 * doubles any separator inside a value, as <code>DoubleValueGSAId</code> does for two values.
 *
 * @see DoubleValueGSAId
 */
public class MultiValueGSAId
  extends CompositeKeyImpl
  implements GSAId
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/MultiValueGSAId.java#2 $$Change: 651448 $";

  /** the delimiter of the values in the string form */
  char mIdSeparator;

  /** the item descriptor the id belongs to */
  private GSAItemDescriptor mGSAItemDescriptor;

  /** cached string form */
  String mStringValCached;

  /**
   * Creates a GSAId from the values of the id columns.
   */
  public MultiValueGSAId(Object[] pVals, char pIdSeparator) {
    super(pVals);
    if (pVals == null || pVals.length == 0)
      throw new IllegalArgumentException("a GSAId needs at least one value");
    mIdSeparator = pIdSeparator;
  }

  public int getValueCount() {
    return getValues().length;
  }

  public char getIdSeparator() {
    return mIdSeparator;
  }

  void setGSAItemDescriptor(GSAItemDescriptor pRealType) {
    mGSAItemDescriptor = pRealType;
  }

  public GSAItemDescriptor getGSAItemDescriptor() {
    return mGSAItemDescriptor;
  }

  public String toString() {
    if (mStringValCached != null)
      return mStringValCached;
    StringBuffer buff = new StringBuffer(16);
    String to = mIdSeparator + "" + mIdSeparator;
    Object[] vals = getValues();
    for (int i = 0; i < vals.length; i++) {
      if (i > 0)
        buff.append(mIdSeparator);
      buff.append(StringUtils.replace(String.valueOf(vals[i]), mIdSeparator, to));
    }
    mStringValCached = buff.toString();
    return mStringValCached;
  }

  public boolean equals(Object pOther) {
    if (pOther instanceof String)
      return toString().equals(pOther);
    if (pOther instanceof MultiValueGSAId)
      return Arrays.equals(getValues(), ((MultiValueGSAId)pOther).getValues());
    return false;
  }

  public int hashCode() {
    return toString().hashCode();
  }

  public int compareTo(Object pValue) {
    if (!(pValue instanceof MultiValueGSAId))
      return toString().compareTo(String.valueOf(pValue));
    Object[] mine = getValues();
    Object[] other = ((MultiValueGSAId)pValue).getValues();
    for (int i = 0; i < mine.length && i < other.length; i++) {
      int c = ((Comparable)mine[i]).compareTo(other[i]);
      if (c != 0)
        return c;
    }
    return mine.length - other.length;
  }
}
