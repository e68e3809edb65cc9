package atg.adapter.gsa;

import atg.repository.CompositeKeyImpl;

/**
 * A GSAId of one value, the id of an item stored in one column. Its string form is the value's.
 */
public class SingleValueGSAId
  extends CompositeKeyImpl
  implements GSAId
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/SingleValueGSAId.java#2 $$Change: 651448 $";

  private GSAItemDescriptor mGSAItemDescriptor;

  public SingleValueGSAId(Object pValue) {
    super(new Object[] { pValue });
    if (pValue == null)
      throw new IllegalArgumentException("null id value");
  }

  /** the value of the id */
  public Object getValue() {
    return getValues()[0];
  }

  public int getValueCount() {
    return 1;
  }

  /** a single value needs no separator */
  public char getIdSeparator() {
    return ':';
  }

  void setGSAItemDescriptor(GSAItemDescriptor pRealType) {
    mGSAItemDescriptor = pRealType;
  }

  public GSAItemDescriptor getGSAItemDescriptor() {
    return mGSAItemDescriptor;
  }

  public String toString() {
    return String.valueOf(getValue());
  }

  public boolean equals(Object pOther) {
    if (pOther instanceof String)
      return toString().equals(pOther);
    return (pOther instanceof SingleValueGSAId) && getValue().equals(((SingleValueGSAId)pOther).getValue());
  }

  public int hashCode() {
    return toString().hashCode();
  }

  public int compareTo(Object pValue) {
    if (pValue instanceof SingleValueGSAId && getValue() instanceof Comparable)
      return ((Comparable)getValue()).compareTo(((SingleValueGSAId)pValue).getValue());
    return toString().compareTo(String.valueOf(pValue));
  }
}
