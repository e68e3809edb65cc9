package atg.repository.tojava.runtime;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  Map entry sets support all the standard Set methods.  Invocations on
 *  this object are passed directly through to the set returned by
 *  the map's entrySet() method.
 */

public class MapEntrySetWrapper
  implements Set, Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/MapEntrySetWrapper.java#2 $$Change: 651448 $";
  
  /**
   *  The set returned by the map's entrySet()
   */
  Set mWrapped;

  /**
   *  Factory for creating repository item object wrappers
   */
  RepositoryItemObjectFactory mFactory;

  /**
   *  Class of bean type items in the map
   */
  Class mElementType;

  /**
   *  Constructs a wrapper around the set returned by
   *    the map's entrySet().
   */
  public MapEntrySetWrapper(Set pWrapped,
                            RepositoryItemObjectFactory pFactory,
			    Class pElementType)
  {
    mWrapped = pWrapped;
    mFactory = pFactory;
    mElementType = pElementType;
  }
  
  /**
   *  Converts a bean map entry objects into
   *    Map.Entry objects.
   */
  Map.Entry toMapEntry(Object pObject)
  {
    if (pObject == null)
      return null;
    else {
      // Only MapEntryWrapper objects are accepted, and their inner entry is used. Any other
      // object, even a Map.Entry with equal key and value, throws BAD_MAP_ENTRY_ELEMENT with its
      // class name and the wrapper class name.
      if (pObject instanceof MapEntryWrapper)
        return ((MapEntryWrapper)pObject).getWrapped();

      throw new IllegalArgumentException(MessageFormat.format(Constants.BAD_MAP_ENTRY_ELEMENT,
          new Object[] {
            "" + pObject.getClass().getName(),
            "" + MapEntryWrapper.class.getName(),
          }));
    }
  }

  /**
   *  Creates a collection of Map.Entry objects from
   *    a collection of MapEntryWrapper objects
   */
  Collection toMapEntryCollection(Collection pCollection)
  {
    // Conversion finishes before the wrapped set is touched, so one bad element throws without
    // changing the set. Null elements become null entries.
    List ret = new ArrayList(pCollection.size());
    Iterator i = pCollection.iterator();
    while (i.hasNext())
      ret.add(toMapEntry(i.next()));
    return ret;
  }

  /**
   *  Converts a map entry to a map entry wrapper
   */
  MapEntryWrapper toMapEntryWrapper(Map.Entry pEntry)
  {
    // A new wrapper is built on every call, and nothing is cached.
    return new MapEntryWrapper(pEntry, mFactory, mElementType);
  }

  /**
   *  Ensures that this collection contains the specified element
   *  (optional operation).
   */
  public boolean add(Object pObject)
  {
    // This passes straight to the wrapped set, so whether add is supported is up to that set.
    return mWrapped.add(toMapEntry(pObject));
  }

  /**
   *  Adds all of the elements in the specified collection to
   *  this collection (optional operation).
   */
  public boolean addAll(Collection pCollection)
  {
    return mWrapped.addAll(toMapEntryCollection(pCollection));
  }

  /**
   *  Removes all of the elements from this collection (optional
   *  operation).
   */
  public void clear()
  {
    mWrapped.clear();
  }

  /**
   *  Returns true if this collection contains the specified
   *  element.
   */
  public boolean contains(Object pObject)
  {
    // A non-wrapper object throws IllegalArgumentException rather than returning false. The same
    // holds for remove and the bulk methods.
    return mWrapped.contains(toMapEntry(pObject));
  }

  /**
   *  Returns true if this collection contains all of the
   *  elements in the specified collection.
   */
  public boolean containsAll(Collection pCollection)
  {
    return mWrapped.containsAll(toMapEntryCollection(pCollection));
  }

  /**
   *  Returns true if this collection contains no elements.
   */
  public boolean isEmpty()
  {
    return mWrapped.isEmpty();
  }

  /**
   *  Returns an iterator of the elements in this collection
   *  (in proper sequence).
   */
  public Iterator iterator()
  {
    // The iterator returns MapEntryWrapper objects, the same type toMapEntry accepts. Entries read
    // out can therefore be passed back to contains or remove.
    return new MapEntryIteratorWrapper(mWrapped.iterator(), mFactory, mElementType);
  }

  /**
   *  Removes a single instance of the specified element from
   *  this collection, if it is present (optional operation).
   */
  public boolean remove(Object pObject)
  {
    return mWrapped.remove(toMapEntry(pObject));
  }

  /**
   *  Removes all this collection's elements that are also
   *  contained in the specified collection (optional
   *  operation).
   */
  public boolean removeAll(Collection pCollection)
  {
    return mWrapped.removeAll(toMapEntryCollection(pCollection));
  }

  /**
   *  Retains only the elements in this collection that are
   *  contained in the specified collection (optional
   *  operation).
   */
  public boolean retainAll(Collection pCollection)
  {
    return mWrapped.retainAll(toMapEntryCollection(pCollection));
  }

  /**
   *  Returns the number of elements in this collection.
   */
  public int size()
  {
    return mWrapped.size();
  }

  /**
   *  Returns an array containing all of the elements in this
   *  collection, in the order of the underlying set's array.
   */
  public Object[] toArray()
  {
    // Element order follows the wrapped set's own array. Each entry must be a Map.Entry, or the
    // cast throws ClassCastException.
    Object[] array = mWrapped.toArray();
    Object[] ret = new Object[array.length];
    for (int i = 0; i < array.length; ++i)
      ret[i] = toMapEntryWrapper((Map.Entry)array[i]);
    return ret;
  }

  /**
   *  Returns an array containing all of the elements in this
   *  collection whose runtime type is that of the specified
   *  array.  If the collection fits in the specified array, it
   *  is returned therein.  Otherwise, a new array is allocated
   *  with the runtime type of the specified array and the
   *  size of this collection.  If this collection fits in the
   *  specified array with room to spare (i.e., the array has
   *  more elements than the collection), the element in the
   *  array immediately following the end of the collection is
   *  set to null.
   */
  public Object[] toArray(Object[] pArray)
  {
    Object[] array = mWrapped.toArray();

    // Use the runtime type as the parameter.

    if ((pArray == null) || (array.length > pArray.length)) {
      // A null array gives an Object array. A too-short array is replaced by one of the same
      // component type: four entries with an empty MapEntryWrapper array give a new
      // MapEntryWrapper array of length four. A component type that cannot hold MapEntryWrapper
      // throws ArrayStoreException.
      Class componentType =
        (pArray == null ?
	  Object.class :
	  pArray.getClass().getComponentType()
	  );
      pArray = (Object[])Array.newInstance(componentType, array.length);
    }
    for (int i = 0; i < array.length; ++i)
      pArray[i] = toMapEntryWrapper((Map.Entry)array[i]);

    // As in Set.toArray, two entries in a length-five array set index 2 to null.
    if (array.length < pArray.length)
      pArray[array.length] = null;
    return pArray;
  }
    
  /**
   *  Returns true iff the given set is a MapEntrySetWrapper
   *    equivalent to this one.
   */
  public boolean equals(Object pObject)
  {
    // Only another MapEntrySetWrapper can be equal, compared by wrapped sets, so a plain Set
    // holding the same entries gives false. hashCode uses the wrapped set to match.
    if (pObject instanceof MapEntrySetWrapper)
      return mWrapped.equals(((MapEntrySetWrapper)pObject).mWrapped);
    else
      return false;
  }

  /**
   *  Gets the hash code of this object.
   */
  public int hashCode()
  {
    return mWrapped.hashCode();
  }
}
