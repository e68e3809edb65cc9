/*
 * Records putting one value under one key. apply writes the value into the given Map in place and
 * returns that same map, and inverse is a deletion carrying the same key and value. Merging with
 * any other map change gives a MergedMapChange holding both changes. Equality compares key and
 * value, with a null value allowed.
 */
package atg.diff;

import java.util.Map;

public class MapEntryAddition extends AbstractMergedChange implements MapChange {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/diff/MapEntryAddition.java#2 $$Change: 651448 $";

  private Object mKey;
  private Object mValue;

  public MapEntryAddition(Object pKey, Object pValue) {
    mKey = pKey;
    mValue = pValue;
  }

  public Object apply(Object pValue, MergeMode pMergeMode) {
    ((Map) pValue).put(mKey, mValue);
    return pValue;
  }

  public Change inverse() {
    return new MapEntryDeletion(mKey, mValue);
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
    if (o instanceof MapEntryAddition) {
      MapEntryAddition c = (MapEntryAddition) o;
      // The key must be non-null, since equals is called on it directly; two null values count as
      // equal.
      return getKey().equals(c.getKey())
        && (getValue() == c.getValue()
          || (getValue() != null && getValue().equals(c.getValue())));
    } else {
      return false;
    }
  }

  public int hashCode() {
    // The XOR of the key and value hashes matches equals, and a null value contributes 0.
    return getKey().hashCode() ^ (getValue() == null ? 0 : getValue().hashCode());
  }

  public String toString() {
    return "[MapEntryAddition: " + getKey() + '=' + getValue() + ']';
  }

}
