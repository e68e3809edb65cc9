/*
 * Shows a wrapped Map through a different form of keys and values: each key or value passed in is
 * unwrapped before it reaches the wrapped map, and each one handed back is wrapped. Either
 * WrapperUnwrapper may be null, and then that side passes through unchanged. The views from
 * entrySet, keySet and values sit over the wrapped map's own views, so changes flow both ways.
 * Size, emptiness and clear go straight to the wrapped map.
 */
package atg.core.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** This object wraps another object which implements the Map interface. */
public class MapWrapper implements Map, Serializable {
  /*
   * CLASS VARIABLES
   */

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/MapWrapper.java#2 $$Change: 651448 $";

  /*
   * INSTANCE VARIABLES
   */

  /** The wrapped Map. */
  Map mWrapped;

  /** Class used for key wrapping/unwrapping. */
  WrapperUnwrapper mKeyWrapperUnwrapper;

  /** Class used for value wrapping/unwrapping. */
  WrapperUnwrapper mValueWrapperUnwrapper;

  /*
   * CONSTRUCTORS
   */

  /**
   * Construct a new MapWrapper with pWrapped wrapped in this object.
   *
   * @param pWrapped the object to wrap.
   */
  public MapWrapper(Map pWrapped,
                    WrapperUnwrapper pKeyWrapperUnwrapper,
                    WrapperUnwrapper pValueWrapperUnwrapper) {
    mWrapped = pWrapped;
    mKeyWrapperUnwrapper = pKeyWrapperUnwrapper;
    mValueWrapperUnwrapper = pValueWrapperUnwrapper;
  }

  /*
   * PUBLIC METHODS
   */

  /** Get the wrapped Map. */
  public Map getWrapped() {
    return mWrapped;
  }

  Object _wrapKey(Object pValue) {
    // A null key converter makes this the identity, so a MapWrapper with no converters acts like
    // the wrapped map itself.
    return (mKeyWrapperUnwrapper == null)
        ? (pValue)
        : (mKeyWrapperUnwrapper.wrap(pValue));
  }

  Object _unwrapKey(Object pValue) {
    return (mKeyWrapperUnwrapper == null)
        ? (pValue)
        : (mKeyWrapperUnwrapper.unwrap(pValue));
  }

  Object _wrapValue(Object pValue) {
    return (mValueWrapperUnwrapper == null)
        ? (pValue)
        : (mValueWrapperUnwrapper.wrap(pValue));
  }

  Object _unwrapValue(Object pValue) {
    return (mValueWrapperUnwrapper == null)
        ? (pValue)
        : (mValueWrapperUnwrapper.unwrap(pValue));
  }

  /*
   * Map METHODS
   */

  public void clear() {
    mWrapped.clear();
  }

  public boolean containsKey(Object pKey) {
    // Callers hold keys in wrapped form, so the key is unwrapped before the wrapped map compares
    // it against its own entries.
    return mWrapped.containsKey(_unwrapKey(pKey));
  }

  public boolean containsValue(Object pValue) {
    return mWrapped.containsValue(_unwrapValue(pValue));
  }

  public Set entrySet() {
    return new MapEntrySetWrapper(mWrapped.entrySet(),
                                  mKeyWrapperUnwrapper,
                                  mValueWrapperUnwrapper);
  }

  public Object get(Object pKey) {
    // The key is unwrapped for the lookup and the stored value is wrapped on the way out; a
    // missing key yields whatever _wrapValue gives for null.
    return _wrapValue(mWrapped.get(_unwrapKey(pKey)));
  }

  public boolean isEmpty() {
    return mWrapped.isEmpty();
  }

  public Set keySet() {
    // With no key converter, the wrapped map's own key set is returned as is.
    return (mKeyWrapperUnwrapper == null)
        ? (mWrapped.keySet())
        : (new SetWrapper(mWrapped.keySet(), mKeyWrapperUnwrapper));
  }

  public Object put(Object pKey, Object pValue) {
    // Both arguments are unwrapped before storing, and the previous value the wrapped map returns
    // is wrapped for the caller.
    return _wrapValue(mWrapped.put(_unwrapKey(pKey),
                                   _unwrapValue(pValue)));
  }

  public void putAll(Map pMap) {
    if (pMap != null) {
      Iterator i = pMap.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry entry = (Map.Entry) i.next();
        // Each entry goes through put, so every key and value is unwrapped one by one; a null map
        // adds nothing.
        put(entry.getKey(), entry.getValue());
      }
    }
  }

  public Object remove(Object pKey) {
    return _wrapValue(mWrapped.remove(_unwrapKey(pKey)));
  }

  public int size() {
    return mWrapped.size();
  }

  public Collection values() {
    // Unlike keySet, this is wrapped even when the value converter is null.
    return new CollectionWrapper(mWrapped.values(), mValueWrapperUnwrapper);
  }

} /* end of MapWrapper class */
