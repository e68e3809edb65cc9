package atg.core.util;

import java.io.Serializable;
import java.util.Map;

/**
 * This object is a view over an existing Map.Entry object which creates other
 * objects from the objects in the Map.Entry so they can be used with a
 * different Map.
 **/
public class MapEntryWrapper implements Map.Entry, Serializable {
  /*
   * CLASS VARIABLES
   */

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/MapEntryWrapper.java#2 $$Change: 651448 $";

  /*
   * INSTANCE VARIABLES
   */

  /** The wrapped Map.Entry. */
  Map.Entry mWrapped;

  /** Class used for key wrapping/unwrapping. */
  WrapperUnwrapper mKeyWrapperUnwrapper;

  /** Class used for value wrapping/unwrapping. */
  WrapperUnwrapper mValueWrapperUnwrapper;

  /*
   * CONSTRUCTORS
   */

  /**
   * Construct a new MapEntryWrapper with pWrapped wrapped in this object.
   *
   * @param pWrapped the object to wrap.
   */
  public MapEntryWrapper(Map.Entry pWrapped,
                         WrapperUnwrapper pKeyWrapperUnwrapper,
                         WrapperUnwrapper pValueWrapperUnwrapper) {
    // Null wrappers are allowed; each helper below then passes objects through unchanged.
    mWrapped = pWrapped;
    mKeyWrapperUnwrapper = pKeyWrapperUnwrapper;
    mValueWrapperUnwrapper = pValueWrapperUnwrapper;
  }

  /*
   * PUBLIC METHODS
   */

  /** return the wrapped Map.Entry */
  public Map.Entry getWrapped() {
    return mWrapped;
  }

  Object _wrapKey(Object pValue) {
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
   * Object METHODS
   */

  public boolean equals(Object pObject) {
    if (pObject instanceof MapEntryWrapper) {
      // Equality and hash code both come from the wrapped entry alone, so wrappers over equal
      // entries are equal whatever their wrappers are. A plain Map.Entry never equals this one,
      // even with the same key and value.
      return mWrapped.equals(((MapEntryWrapper) pObject).mWrapped);
    }
    else {
      return false;
    }
  }

  /*
   * Map.Entry METHODS
   */

  public Object getKey() {
    return _wrapKey(mWrapped.getKey());
  }

  public Object getValue() {
    return _wrapValue(mWrapped.getValue());
  }

  public int hashCode() {
    return mWrapped.hashCode();
  }

  public Object setValue(Object pValue) {
    // The value is unwrapped before it reaches the wrapped entry, which thus holds only raw
    // objects. The previous value is wrapped again for the caller.
    return _wrapValue(mWrapped.setValue(_unwrapValue(pValue)));
  }

} /* end of MapEntryWrapper class */
