package atg.servlet.param;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A dictionary of layers: eras (frames) hold generations (pushed parameter
 * dictionaries) and default dictionaries.  A lookup searches the layers
 * from the newest down; within an era, generations come before its
 * defaults.  A key put with the value null hides the key below it.
 */
public class GenerationalHashtable extends Dictionary implements Map
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/param/GenerationalHashtable.java#1 $$Change: 651448 $";

  static final Object NULL_OBJECT = new Object();

  /** One layer: a dictionary of an era */
  static class Layer {
    final int mEra;
    final int mGeneration;
    final boolean mDefaults;
    final Dictionary mDict;
    Layer(int pEra, int pGeneration, boolean pDefaults, Dictionary pDict) {
      mEra = pEra; mGeneration = pGeneration; mDefaults = pDefaults; mDict = pDict;
    }
  }

  /** The layers, oldest first; within an era defaults precede generations */
  List<Layer> mLayers = new ArrayList<Layer>();
  /** The eras, oldest first */
  List<Era> mEras = new ArrayList<Era>();
  /** The number of eras */
  protected int mEraCount;
  int mNextEraId;

  public GenerationalHashtable() {
    pushEra();
  }

  //-------------------------------------
  // eras and generations

  public void pushEra() {
    mEras.add(new Era(mNextEraId++));
    mEraCount = mEras.size();
    pushGeneration();
  }

  public void popEra() {
    if (mEras.size() <= 1) throw new IllegalStateException("no era to pop");
    int era = mEras.size() - 1;
    for (int i = mLayers.size() - 1; i >= 0 && mLayers.get(i).mEra >= era; i--)
      mLayers.remove(i);
    mEras.remove(era);
    mEraCount = mEras.size();
  }

  public Era peekCurrentEra() {
    return mEras.get(mEras.size() - 1);
  }

  public void pushGeneration() {
    pushDictionary(new Hashtable());
  }

  public void pushDictionary(Dictionary pDict) {
    Era era = peekCurrentEra();
    mLayers.add(new Layer(mEras.size() - 1, era.mGenerationCount++, false,
                          pDict == null ? new Hashtable() : pDict));
  }

  public void popGeneration() {
    Era era = peekCurrentEra();
    int eraIdx = mEras.size() - 1;
    for (int i = mLayers.size() - 1; i >= 0 && mLayers.get(i).mEra == eraIdx; i--) {
      if (!mLayers.get(i).mDefaults) {
        mLayers.remove(i);
        era.mGenerationCount--;
        return;
      }
    }
    throw new IllegalStateException("no generation to pop");
  }

  /** Pushes defaults of the current era: found after its generations */
  public void pushDefaultsForEra(Dictionary pDict) {
    int eraIdx = mEras.size() - 1;
    int at = mLayers.size();
    while (at > 0 && mLayers.get(at - 1).mEra == eraIdx && !mLayers.get(at - 1).mDefaults) at--;
    mLayers.add(at, new Layer(eraIdx, -1, true, pDict == null ? new Hashtable() : pDict));
    peekCurrentEra().mDefaultsCount++;
  }

  public void popDefaultsForEra() {
    int eraIdx = mEras.size() - 1;
    for (int i = mLayers.size() - 1; i >= 0 && mLayers.get(i).mEra == eraIdx; i--) {
      if (mLayers.get(i).mDefaults) {
        mLayers.remove(i);
        peekCurrentEra().mDefaultsCount--;
        return;
      }
    }
    throw new IllegalStateException("no defaults to pop");
  }

  /** Forgets everything */
  public void reset() {
    mLayers.clear();
    mEras.clear();
    mNextEraId = 0;
    pushEra();
  }

  //-------------------------------------
  // lookup

  static Object unwrap(Object pValue) {
    return pValue == NULL_OBJECT ? null : pValue;
  }

  public Object get(Object pKey) {
    return get(pKey, 0, Integer.MAX_VALUE);
  }

  /** The value from the eras pBegin..pEnd (either order), newest first */
  public Object get(Object pKey, int pBeginEra, int pEndEra) {
    return get(pKey, pBeginEra, Integer.MIN_VALUE, pEndEra, Integer.MAX_VALUE);
  }

  /** The value from the generations between (era, generation) bounds */
  public Object get(Object pKey, int pBeginEra, int pBeginGen, int pEndEra, int pEndGen) {
    int minEra = Math.min(pBeginEra, pEndEra), maxEra = Math.max(pBeginEra, pEndEra);
    for (int i = mLayers.size() - 1; i >= 0; i--) {
      Layer l = mLayers.get(i);
      if (l.mEra < minEra || l.mEra > maxEra) continue;
      if (!l.mDefaults && ((l.mEra == pBeginEra && l.mGeneration < pBeginGen && pBeginEra <= pEndEra) ||
                           (l.mEra == pEndEra && l.mGeneration > pEndGen)))
        continue;
      Object v = l.mDict.get(pKey);
      if (v != null) return unwrap(v);
    }
    return null;
  }

  public Object put(Object pKey, Object pValue) {
    Object old = get(pKey);
    Layer top = topGeneration();
    top.mDict.put(pKey, pValue == null ? NULL_OBJECT : pValue);
    return old;
  }

  public Object remove(Object pKey) {
    Object old = get(pKey);
    if (old != null) topGeneration().mDict.put(pKey, NULL_OBJECT);
    return old;
  }

  Layer topGeneration() {
    for (int i = mLayers.size() - 1; i >= 0; i--)
      if (!mLayers.get(i).mDefaults) return mLayers.get(i);
    pushGeneration();
    return mLayers.get(mLayers.size() - 1);
  }

  /** The visible entries of the eras >= pMinEra (or only of pOnlyEra) */
  Map<Object, Object> visible(int pOnlyEra) {
    Map<Object, Object> ret = new LinkedHashMap<Object, Object>();
    java.util.Set<Object> seen = new java.util.HashSet<Object>();
    for (int i = mLayers.size() - 1; i >= 0; i--) {
      Layer l = mLayers.get(i);
      if (pOnlyEra >= 0 && l.mEra != pOnlyEra) continue;
      for (Enumeration e = l.mDict.keys(); e.hasMoreElements(); ) {
        Object k = e.nextElement();
        if (seen.add(k) && l.mDict.get(k) != NULL_OBJECT)
          ret.put(k, l.mDict.get(k));
      }
    }
    return ret;
  }

  public Enumeration keys() {
    return java.util.Collections.enumeration(visible(-1).keySet());
  }

  public Enumeration elements() {
    return java.util.Collections.enumeration(visible(-1).values());
  }

  /** The keys (or values) that the era itself holds */
  public Enumeration createEraEnumerator(boolean pKeys, int pEra) {
    Map<Object, Object> m = visible(pEra);
    return java.util.Collections.enumeration(pKeys ? m.keySet() : m.values());
  }

  /** An iterator over the era's keys (0), values (1) or entries (2) */
  public Iterator createEraHashIterator(int pType, int pEra) {
    Map<Object, Object> m = visible(pEra);
    return (pType == 0 ? m.keySet() : pType == 1 ? m.values() : (Collection) m.entrySet()).iterator();
  }

  public int size() { return visible(-1).size(); }
  public boolean isEmpty() { return size() == 0; }
  public boolean containsKey(Object pKey) { return get(pKey) != null; }
  public boolean containsValue(Object pValue) { return visible(-1).containsValue(pValue); }
  public void putAll(Map pMap) {
    for (Object o : pMap.entrySet()) {
      Map.Entry e = (Map.Entry) o;
      put(e.getKey(), e.getValue());
    }
  }
  public void clear() {
    for (Object k : visible(-1).keySet()) remove(k);
  }
  public Set keySet() { return visible(-1).keySet(); }
  public Collection values() { return visible(-1).values(); }
  public Set entrySet() { return visible(-1).entrySet(); }

  /** A snapshot of the visible entries as a Hashtable */
  public Dictionary getDictionaryRepresentation() {
    return new Hashtable(visible(-1));
  }
}
