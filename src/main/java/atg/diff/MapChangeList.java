/*
 * Holds one change per map key and an index from each change's key to that change, so that two
 * such lists can be merged key by key. Each constructor passes the list to MergedChangeList and
 * then calls index. inverse and merge let the superclass build a clone holding the new changes and
 * then re-index that clone, since otherwise it would still look keys up in the original's map.
 * mergeWith walks the union of both lists' keys and merges the two sides' changes for each key
 * into a new list.
 */
package atg.diff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapChangeList extends MergedChangeList {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/diff/MapChangeList.java#2 $$Change: 651448 $";

  /**
   * Map of keys and MapChange objects.
   */
  Map mKeyChangeMap;

  public MapChangeList(List pMergedChanges) {
    this(pMergedChanges, MergeMode.BOTH);
  }

  public MapChangeList(List pMergedChanges, MergeMode pDefaultMergeMode) {
    super(pMergedChanges, pDefaultMergeMode);
    index();
  }

  public MergedChange mergeWith(Change pBeta) {
    if (pBeta instanceof MapChangeList) {
      MapChangeList betaList = (MapChangeList) pBeta;
      List merged = new ArrayList();
      Set keys = new HashSet(getKeys());
      keys.addAll(betaList.getKeys());
      Iterator i = keys.iterator();
      while (i.hasNext()) {
        Object key = i.next();
        MapChange alphaProp = getMapChange(key);
        MapChange betaProp = betaList.getMapChange(key);
        // The key comes from the union of both lists, so one side may lack it and yield an empty
        // MapEntryChange placeholder; for example, an alpha addition for "a" merged with beta's
        // placeholder for "a" becomes a MergedMapChange, because the placeholder is itself a
        // MapChange.
        merged.add(alphaProp.mergeWith(betaProp));
      }
      return new MapChangeList(merged);
    } else {
      return super.mergeWith(pBeta);
    }
  }

  public Change inverse() {
    return ((MapChangeList) super.inverse()).index();
  }

  public Change merge(MergeMode pMergeMode) throws MergeFailureException {
    return ((MapChangeList) super.merge(pMergeMode)).index();
  }

  /**
   * Builds the key index from this list's own changes. The copy that inverse or merge makes
   * shares the original's index until it is indexed here.
   */
  MapChangeList index() {
    mKeyChangeMap = new HashMap();
    // Build Map from merged changes.
    Iterator i = getChanges().iterator();
    while (i.hasNext()) {
      // Every element must be a MapChange or the cast fails; if two changes share a key, the later
      // one replaces the earlier one in the index but both stay in the list.
      MapChange c = (MapChange) i.next();
      mKeyChangeMap.put(c.getKey(), c);
    }
    return this;
  }

  public Collection getKeys() {
    return mKeyChangeMap.keySet();
  }

  public MapChange getMapChange(Object pKey) {
    if (mKeyChangeMap.containsKey(pKey)) {
      return (MapChange) mKeyChangeMap.get(pKey);
    } else {
      // The placeholder is created on each call and is not stored in the index.
      return new MapEntryChange(Changes.EMPTY_CHANGE, pKey);
    }
  }

  public String toString() {
    return "[MapChangeList: " + getChanges() + ']';
  }

}
