/*
 * Records the removal of one key and keeps the removed value, so that inverse can rebuild an
 * addition with the same key and value. apply removes by key only and returns the same map.
 * Merging, equality and hashing follow the addition class.
 */
package atg.diff;

import java.util.Map;

public class MapEntryDeletion extends AbstractMergedChange implements MapChange {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/diff/MapEntryDeletion.java#2 $$Change: 651448 $";

  private Object mKey;
  private Object mValue;

  public MapEntryDeletion(Object pKey, Object pValue) {
    mKey = pKey;
    mValue = pValue;
  }

  public Object apply(Object pValue, MergeMode pMergeMode) {
    ((Map) pValue).remove(mKey);
    return pValue;
  }

  public Change inverse() {
    return new MapEntryAddition(mKey, mValue);
  }

  public boolean isEmpty() {
    return false;
  }

  public MergedChange mergeWith(Change pBeta) {
    if (pBeta instanceof MapChange) {
      return new MergedMapChange(this, (MapChange) pBeta);
    } else {
      return super.mergeWith(pBeta);
    }
  }

  public Object getKey() {
    return mKey;
  }

  public Object getValue() {
    return mValue;
  }

  public boolean equals(Object o) {
    if (o instanceof MapEntryDeletion) {
      MapEntryDeletion c = (MapEntryDeletion) o;
      return getKey().equals(c.getKey())
        && (getValue() == c.getValue()
          || (getValue() != null && getValue().equals(c.getValue())));
    } else {
      return false;
    }
  }

  public int hashCode() {
    return getKey().hashCode() ^ (getValue() == null ? 0 : getValue().hashCode());
  }

  public String toString() {
    return "[MapEntryDeletion: " + getKey() + '=' + getValue() + ']';
  }

}
