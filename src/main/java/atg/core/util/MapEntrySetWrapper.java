/*
 * Presents a Set of map entries as a set of MapEntryWrapper objects. Entries leaving the set
 * through iterator and toArray are wrapped. Arguments passed to add, contains, remove and the bulk
 * methods are unwrapped to their underlying entry with getWrapped before the call is delegated.
 * Every wrapper this set creates shares the key and value WrapperUnwrapper objects given at
 * construction. Size, clear, isEmpty and hashCode come straight from the wrapped set.
 */
package atg.core.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wraps an entry set, by wrapping each entry.
 */
class MapEntrySetWrapper implements Set, Serializable {
public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/MapEntrySetWrapper.java#2 $$Change: 651448 $";


  Set             mWrapped;
  WrapperUnwrapper mKeyWrapperUnwrapper;
  WrapperUnwrapper mValueWrapperUnwrapper;

  public MapEntrySetWrapper(Set pWrapped,
                            WrapperUnwrapper pKeyWrapperUnwrapper,
                            WrapperUnwrapper pValueWrapperUnwrapper) {
    mWrapped                    = pWrapped;
    mKeyWrapperUnwrapper        = pKeyWrapperUnwrapper;
    mValueWrapperUnwrapper      = pValueWrapperUnwrapper;
  }


  /**
   * The underlying entry set
   * @return the wrapped set of unwrapped entries.
   */
  public Set getWrapped() {
    return mWrapped;
  }



  /**
   * A fresh wrapper is built on each call, so two calls for the same entry return distinct
   * objects; null stays null.
   */
  Object  _wrap(Object pValue) {

    return ((pValue == null) ?
            null :
            new MapEntryWrapper((Map.Entry)pValue,
                                mKeyWrapperUnwrapper,
                                mValueWrapperUnwrapper));
  }



  /**
   * Expects a MapEntryWrapper: any other non-null object fails the cast with ClassCastException,
   * so callers must pass entries obtained from this set.
   */
  Object  _unwrap(Object pValue) {

      return (pValue == null ?
              null : ((MapEntryWrapper)pValue).getWrapped());
  }



/**
 * Unwraps each element of a collection into a new list.
 *
 * @param pCollection source collection to be converted
 */
  Collection _unwrapCollection(Collection pCollection) {
  List ret = new ArrayList(pCollection.size());
  Iterator i = pCollection.iterator();

    // Elements are unwrapped in iteration order into a list sized to the collection, so bulk calls
    // on the wrapped set see underlying entries.
    while(i.hasNext()) {
      ret.add(_unwrap(i.next()));
    }

    return ret;
  }



  // implement Set interface, wrapping with MapEntryWrapper and MapEntryIteratorWrapper

  public boolean add(Object pObject) {
    return mWrapped.add(_unwrap(pObject));
  }

  public boolean addAll(Collection pCollection) {
    return mWrapped.addAll(_unwrapCollection(pCollection));
  }

  public void clear() {
    mWrapped.clear();
  }

  public boolean contains(Object pObject) {
    return mWrapped.contains(_unwrap(pObject));
  }

  public boolean containsAll(Collection pCollection) {
    return mWrapped.containsAll(_unwrapCollection(pCollection));
  }

  public boolean isEmpty() {
    return mWrapped.isEmpty();
  }


  public Iterator iterator() {
    return new MapEntryIteratorWrapper(mWrapped.iterator(),
                                       mKeyWrapperUnwrapper,
                                       mValueWrapperUnwrapper);
  }

  public boolean remove(Object pObject) {
    return mWrapped.remove(_unwrap(pObject));
  }

  public boolean removeAll(Collection pCollection) {
    return mWrapped.removeAll(_unwrapCollection(pCollection));
  }

  public boolean retainAll(Collection pCollection) {
    return mWrapped.retainAll(_unwrapCollection(pCollection));
  }

  public int size() {
    return mWrapped.size();
  }


  public Object[] toArray() {
  Object[] array = mWrapped.toArray();
  Object[] ret   = new Object[array.length];

    for(int i = 0; i < array.length; i++) {
      ret[i] = _wrap(array[i]);
    }

    return ret;
  }


  /**
   * @param pArray - array to fill if large enough, or null
   * @return pArray filled with wrapped entries, or a new array if pArray was too small
   */
  public Object[] toArray(Object[] pArray) {
  Object[] array = mWrapped.toArray();

    // A new array is made only when pArray is null or shorter than the set; its component type
    // follows pArray, or Object when pArray is null. Example: a set of 3 with a pArray of length 5
    // fills slots 0 to 2 and nulls slot 3.
    if ((pArray == null) ||
        ((array.length > pArray.length))) {

    Class componentType = (pArray == null ? Object.class :
                           pArray.getClass().getComponentType());

      pArray = (Object[]) Array.newInstance(componentType, array.length);
    }

    for(int i = 0; i < array.length; i++) {
      pArray[i] = _wrap(array[i]);
    }

    if(array.length < pArray.length) {
      pArray[array.length] = null;    // mark the end of the elements
    }

    return pArray;

  }



  @Override
  public boolean equals(Object pObject) {
    // Only another MapEntrySetWrapper can be equal, compared by their wrapped sets; a plain set
    // holding the same entries is not.
    if(pObject instanceof MapEntrySetWrapper) {
      return mWrapped.equals(((MapEntrySetWrapper)pObject).getWrapped());
    }

    return false;
  }

  @Override
  public int hashCode() {
    return mWrapped.hashCode();
  }

}
