package atg.core.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This class is a List wrapper which optionally wraps objects as they are
 * returned from any of the accessor methods and which optionally unwraps
 * any object passed into any of the setter methods.
 */

public 
class ListWrapper
  implements List, Serializable
{
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/ListWrapper.java#2 $$Change: 651448 $";

    // this wrapper's arguments:
    List            mWrapped;
    WrapperUnwrapper   mWrapperUnwrapper;

  /**
   * constructor
   */
    public ListWrapper (List pWrapped, WrapperUnwrapper pWrapperUnwrapper) {
      // The list is kept by reference and not copied, so changes made through this wrapper and
      // changes made directly on pWrapped are seen by both.
      this.mWrapped = pWrapped;
      this.mWrapperUnwrapper = pWrapperUnwrapper;
    }

    /////////////////////////////////////////////////////////////////////////
    // Utility methods
    
    /**
     * Returns the List being wrapped. This is the same as the List
     * passed to the constructor.
     */
    public List getWrapped ()
    { return mWrapped; }

    /**
     * Wraps or returns the given value if there's no wrapper.
     */
    Object _wrap (Object pValue)
    { return mWrapperUnwrapper == null ? pValue : mWrapperUnwrapper.wrap(pValue); }

    /**
     * Unwraps or returns the given value if there's no wrapper.
     */
    Object _unwrap (Object pValue)
    { return mWrapperUnwrapper == null ? pValue : mWrapperUnwrapper.unwrap(pValue); }

    /**
     * Builds a new ArrayList of unwrapped values so that bulk calls on the wrapped list compare
     * against the form it stores. The argument collection is not changed, and an empty one gives
     * an empty list.
     */
    Collection _unwrapCollection (Collection pCollection)
    { 
      List ret = new ArrayList(pCollection.size());
      Iterator i = pCollection.iterator();
      
      while ( i.hasNext() )
        ret.add (_unwrap(i.next()));

      return ret;
    }

    /////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////
  ///
  // java.util.Collection implementation
  ///

  /**************************************************************************
   * The following methods delegate to the mWrapped List,
   * wrapping or unwrapping the elements as necessary.
   */

    public boolean add (Object pObject)
    { return mWrapped.add (_unwrap (pObject)); }

    public boolean addAll (Collection pCollection)
    { return mWrapped.addAll (_unwrapCollection (pCollection)); }

    public void clear ()
    { mWrapped.clear(); }

    public boolean contains (Object pObject)
    { return mWrapped.contains (_unwrap (pObject)); }

    public boolean containsAll (Collection pCollection)
    { return mWrapped.containsAll (_unwrapCollection (pCollection)); }

    public boolean isEmpty ()
    { return mWrapped.isEmpty(); }

  /**
   * A ListWrapper's IteratorWrapper must also wrap and unwrap elements
   * as required, using the same WrapperUnwrapper as the ListWrapper.
   */
    public Iterator iterator ()
    { return new IteratorWrapper(mWrapped.iterator(), mWrapperUnwrapper); }

    public boolean remove (Object pObject)
    { return mWrapped.remove (_unwrap (pObject)); }

    public boolean removeAll (Collection pCollection)
    { return mWrapped.removeAll (_unwrapCollection (pCollection)); }

    public boolean retainAll (Collection pCollection)
    { return mWrapped.retainAll (_unwrapCollection (pCollection)); }

    public int size ()
    { return mWrapped.size(); }

    /**
     * Wrapped values go into a new array, so the array from the wrapped list's own toArray is
     * never handed to the caller.
     */
    public Object[] toArray ()
    {
      Object[] array = mWrapped.toArray();
      Object[] ret = new Object[array.length];

      for ( int i=0; i < array.length; ++i )
        ret[i] = _wrap (array[i]);

      return ret;
    }

    public Object[] toArray (Object[] pArray)
    {
      Object[] array = mWrapped.toArray();

      // A null array or one that is too small is replaced by a new array. The new array has the
      // component type of the given array, or Object when the array is null. When the given array
      // is longer than the list, the slot after the last element is set to null: 3 elements in a
      // length-5 array fill indexes 0 to 2 and set index 3 to null.
      if ( pArray == null || array.length > pArray.length ) {
        Class componentType = pArray == null ? Object.class : pArray.getClass().getComponentType();
        pArray = (Object[]) Array.newInstance (componentType, array.length);
      }

      for ( int i=0; i < array.length; ++i )
        pArray[i] = _wrap(array[i]);

      if (array.length < pArray.length)
        pArray[array.length] = null;

      return pArray;
    }

  @Override
  public boolean equals (Object pObject)
    {
      // Compares only the wrapped lists; the WrapperUnwrapper is not compared. A plain List
      // holding the same elements is not equal to a ListWrapper.
      if (pObject instanceof ListWrapper)
        return mWrapped.equals (((ListWrapper) pObject).getWrapped());

      return false;
    }

  /**
   * Uses the wrapped list's hash, so two ListWrappers that are equal under equals also hash alike.
   */
  @Override
  public int hashCode ()
    { return mWrapped.hashCode(); }

  ///
  // java.util.List implementation
  ///

  /**************************************************************************
   * The following methods delegate to the mWrapped List,
   * wrapping or unwrapping the elements as necessary.
   */

    public boolean addAll (int pIndex, Collection pCollection)
    { return mWrapped.addAll (pIndex, _unwrapCollection (pCollection)); }

    public Object get (int pIndex)
    { return _wrap (mWrapped.get (pIndex)); }

    public Object set (int pIndex, Object pValue)
    { return _wrap (mWrapped.set (pIndex, _unwrap (pValue))); }

    public void add (int pIndex, Object pValue)
    { mWrapped.add (pIndex, _unwrap (pValue)); }

    public Object remove (int pIndex)
    { return _wrap (mWrapped.remove (pIndex)); }

    public int indexOf (Object pValue)
    { return mWrapped.indexOf (_unwrap (pValue)); }

    public int lastIndexOf (Object pValue)
    { return mWrapped.lastIndexOf (_unwrap (pValue)); }

    public ListIterator listIterator ()
    { return _createListIterator (mWrapped.listIterator()); }

    public ListIterator listIterator (int pIndex)
    { return _createListIterator (mWrapped.listIterator (pIndex)); }

    /**
     * The sublist uses the same WrapperUnwrapper and is a view of the wrapped list, so changes
     * made through it reach the original list.
     */
    public List subList (int pFromIndex, int pToIndex)
    { return new ListWrapper (mWrapped.subList (pFromIndex, pToIndex), mWrapperUnwrapper); }

    /**
     * Called by listIterator() and listIterator(index). Subclasses can just
     * override this method to provide a different ListIterator. The default
     * implemtation returns a ListIteratorWrapper. Returns a ListIterator to
     * operate on subclass objects, given a ListIterator that operates on the
     * values contained in the mWrapped List.  The new iterator just
     * delegates calls to the "inner" iterator.
     */
    protected ListIterator _createListIterator (ListIterator pIterator)
    { return new ListIteratorWrapper (pIterator, mWrapperUnwrapper); }
}
