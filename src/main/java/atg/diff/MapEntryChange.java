/*
 * Wraps a change to the value stored under one key. Both applyChange forms read the current entry,
 * apply the wrapped change to it and write the result back under the key. mergeWith merges the two
 * value changes when the other side is also an entry change, pairs with any other map change in a
 * MergedMapChange, and otherwise falls back to the superclass.
 */
package atg.diff;

import java.util.Map;

public class MapEntryChange extends ContainedMergedChange implements MapChange {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/diff/MapEntryChange.java#2 $$Change: 651448 $";

  /**
   * Key of entry being changed.
   */
  private Object mKey;

  public MapEntryChange(Change pValueChange, Object pKey) {
    super(pValueChange);
    mKey = pKey;
  }

  public void applyChange(Object pValue, Change pChange) {
    Map m = (Map) pValue;
    // An absent key reads as null, and put then adds the key, so the map holds the key afterwards
    // even if the result is null.
    m.put(mKey, pChange.apply(m.get(mKey)));
  }

  public void applyChange(
    Object pValue,
    MergedChange pChange,
    MergeMode pMergeMode) {

    Map m = (Map) pValue;
    m.put(mKey, pChange.apply(m.get(mKey), pMergeMode));
  }

  public MergedChange mergeWith(Change pBeta) {
    if (pBeta instanceof MapEntryChange) {
      MapEntryChange betaMec = (MapEntryChange) pBeta;
      // The key is taken from this side only, because MapChangeList pairs changes that share a
      // key.
      return new MapEntryChange(
        getValueChange().mergeWith(betaMec.getValueChange()),
        mKey);
    } else if (pBeta instanceof MapChange) {
      // Any other map change deals with this change outright
      return new MergedMapChange(this, (MapChange) pBeta);
    } else {
      return super.mergeWith(pBeta);
    }
  }

  public Object getKey() {
    return mKey;
  }

  public boolean equals(Object o) {
    if (o instanceof MapEntryChange) {
      MapEntryChange c = (MapEntryChange) o;
      return getKey().equals(c.getKey())
        && getValueChange().equals(c.getValueChange());
    } else {
      return false;
    }
  }

  public int hashCode() {
    return getKey().hashCode() ^ getValueChange().hashCode();
  }

  public String toString() {
    return "[MapEntryChange: key="
      + getKey()
      + ", change="
      + getValueChange()
      + ']';
  }

}
