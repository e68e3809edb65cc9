/*
 * Presents a wrapped Collection whose elements are converted at the boundary by a
 * WrapperUnwrapper: values passed in are unwrapped before they reach the wrapped collection, and
 * values handed out through toArray are wrapped. Iteration is handed to IteratorWrapper with the
 * same WrapperUnwrapper. The plain queries (size, isEmpty, clear), equals, hashCode and toString
 * go straight to the wrapped collection, so they see its stored forms. A null WrapperUnwrapper
 * makes every conversion pass values through unchanged.
 */
package atg.core.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A Collection wrapper which optionally wraps objects as they are
 * returned and unwraps objects passed in, with a WrapperUnwrapper.
 *
 * @see ListWrapper
 * @version $Id: //product/DAS/Java/atg/core/util/CollectionWrapper.java $
 */
public class CollectionWrapper implements Collection, Serializable
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/CollectionWrapper.java $";

  static final long serialVersionUID = 1L;

  Collection mWrapped;
  WrapperUnwrapper mWrapperUnwrapper;

  //-------------------------------------
  public CollectionWrapper(Collection pWrapped, WrapperUnwrapper pWrapperUnwrapper) {
    mWrapped = pWrapped;
    mWrapperUnwrapper = pWrapperUnwrapper;
  }

  //-------------------------------------
  /** Returns the Collection being wrapped. */
  public Collection getWrapped() {
    return mWrapped;
  }

  //-------------------------------------
  Object _wrap(Object pValue) {
    // With no WrapperUnwrapper the value is returned as is, so the wrapper adds no conversion.
    return mWrapperUnwrapper == null ? pValue : mWrapperUnwrapper.wrap(pValue);
  }

  //-------------------------------------
  Object _unwrap(Object pValue) {
    return mWrapperUnwrapper == null ? pValue : mWrapperUnwrapper.unwrap(pValue);
  }

  //-------------------------------------
  Collection _unwrapCollection(Collection pCollection) {
    // Bulk operations are given a fresh list of unwrapped values, so the wrapped collection
    // compares against its own stored forms; a two-element argument becomes a two-element
    // ArrayList.
    List ret = new ArrayList(pCollection.size());
    for (Iterator i = pCollection.iterator(); i.hasNext(); )
      ret.add(_unwrap(i.next()));
    return ret;
  }

  //-------------------------------------
  // java.util.Collection, delegating to the wrapped collection
  //-------------------------------------

  public boolean add(Object pObject) { return mWrapped.add(_unwrap(pObject)); }
  public boolean addAll(Collection pCollection) { return mWrapped.addAll(_unwrapCollection(pCollection)); }
  public void clear() { mWrapped.clear(); }
  public boolean contains(Object pObject) { return mWrapped.contains(_unwrap(pObject)); }
  public boolean containsAll(Collection pCollection) { return mWrapped.containsAll(_unwrapCollection(pCollection)); }
  public boolean isEmpty() { return mWrapped.isEmpty(); }
  public Iterator iterator() { return new IteratorWrapper(mWrapped.iterator(), mWrapperUnwrapper); }
  public boolean remove(Object pObject) { return mWrapped.remove(_unwrap(pObject)); }
  public boolean removeAll(Collection pCollection) { return mWrapped.removeAll(_unwrapCollection(pCollection)); }
  public boolean retainAll(Collection pCollection) { return mWrapped.retainAll(_unwrapCollection(pCollection)); }
  public int size() { return mWrapped.size(); }

  //-------------------------------------
  public Object[] toArray() {
    Object[] array = mWrapped.toArray();
    // A new Object[] is filled with wrapped values, so the caller never sees the stored forms.
    Object[] ret = new Object[array.length];
    for (int i = 0; i < array.length; ++i)
      ret[i] = _wrap(array[i]);
    return ret;
  }

  //-------------------------------------
  public Object[] toArray(Object[] pArray) {
    Object[] array = mWrapped.toArray();
    // Follows the Collection.toArray contract: the caller's array is reused when it is large
    // enough, otherwise a new array of its component type is made; with pArray of length 5 and 3
    // elements, pArray is filled at 0..2 and slot 3 is set to null to mark the end.
    Object[] ret = pArray.length >= array.length ? pArray
      : (Object[]) Array.newInstance(pArray.getClass().getComponentType(), array.length);
    for (int i = 0; i < array.length; ++i)
      ret[i] = _wrap(array[i]);
    if (ret.length > array.length)
      ret[array.length] = null;
    return ret;
  }

  //-------------------------------------
  public boolean equals(Object pObject) {
    // Two wrappers are equal when their wrapped collections are, whatever their WrapperUnwrappers
    // are.
    if (pObject instanceof CollectionWrapper)
      return mWrapped.equals(((CollectionWrapper) pObject).getWrapped());
    return mWrapped.equals(pObject);
  }

  //-------------------------------------
  public int hashCode() {
    // Uses the wrapped collection's hash so it agrees with equals.
    return mWrapped.hashCode();
  }

  //-------------------------------------
  public String toString() {
    return mWrapped.toString();
  }
}
