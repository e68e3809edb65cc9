package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 *  A wrapper for a set of repository items which
 *  wraps each object in a repository item with the appropriate
 *  Bean[Base]Impl object, and also wraps your beans with
 *  the appropriate repository item, either at runtime or in your
 *  environment (when appropriate).
 */

public class CollectionWrapper
   implements Collection, Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/CollectionWrapper.java#2 $$Change: 651448 $";
  
  /**
   *  Wrapped repository items
   */
  Collection mWrapped;

  /**
   *  Factory for creating wrapper objects
   */
  RepositoryItemObjectFactory mFactory;

  /**
   *  The class of the beans placed in the collection
   */
  Class mElementType;

  /**
   *  The name of this collection type, used in error messages
   */
  String mCollectionTypeName;

  /**
   *  Constructs a CollectionWrapper class
   */
  public CollectionWrapper(Collection pWrapped,
                           RepositoryItemObjectFactory pFactory,
			   Class pElementType,
			   String pCollectionTypeName)
  {
    mWrapped = pWrapped;
    mFactory = pFactory;
    mElementType = pElementType;
    mCollectionTypeName = pCollectionTypeName;
  }

  /**
   *  Constructs a CollectionWrapper class
   */
  public CollectionWrapper(Collection pWrapped,
                           RepositoryItemObjectFactory pFactory,
			   Class pElementType)
  {
    // "Collection" is the type name shown in element error messages.
    this(pWrapped, pFactory, pElementType, "Collection");
  }

  /**
   *  Converts a bean to a repository item
   */
  RepositoryItem toRepositoryItem(Object pObject)
    throws IllegalArgumentException
  {
    // Nulls pass through. They're ok.

    if (pObject == null)
      return null;
    
    // A bean converts only if it is of the element type and also a RepositoryItemWrapper. A bean
    // of the right type without a repository item gives ELEMENT_NOT_REPOSITORY, and any other type
    // gives BAD_COLLECTION_ELEMENT.
    if (mElementType.isAssignableFrom(pObject.getClass())) {
      if (pObject instanceof RepositoryItemWrapper)
        return ((RepositoryItemWrapper)pObject)._getRepositoryItem();
      else
	throw new IllegalArgumentException(
	  MessageFormat.format(
	    Constants.ELEMENT_NOT_REPOSITORY,
	     new Object[] {
	       "" + pObject.getClass().getName(),
	       "" + mCollectionTypeName
	     }
	     )
	  );
    }
    else {
      throw new IllegalArgumentException(
        MessageFormat.format(
	  Constants.BAD_COLLECTION_ELEMENT,
	   new Object[] {
	     "" + pObject.getClass().getName(),
	     "" + mCollectionTypeName,
	     "" + mElementType.getName()
	   }
	   )
	);
    }
  }

  /**
   *  Converts a collection from a collection of beans to
   *    a collection of repository items
   */
  Collection toRepositoryItemCollection(Collection pCollection)
  {
    // Conversion finishes before the wrapped collection is touched, so one bad element throws
    // without changing it. Null elements become null entries.
    List ret = new ArrayList(pCollection.size());
    Iterator i = pCollection.iterator();
    while (i.hasNext())
      ret.add(toRepositoryItem(i.next()));
    return ret;
  }
  
  /**
   *  Adds a bean to the collection
   */
  public boolean add(Object pObject)
  {
    return mWrapped.add(toRepositoryItem(pObject));
  }

  /**
   *  Adds a collection to the collection
   */
  public boolean addAll(Collection pCollection)
  {
    return mWrapped.addAll(toRepositoryItemCollection(pCollection));
  }

  /**
   *  Empties the collection
   */
  public void clear()
  {
    mWrapped.clear();
  }

  /**
   *  Returns true iff the collection contains the input
   *    object
   */
  public boolean contains(Object pObject)
  {
    // An object of the wrong type throws IllegalArgumentException here rather than returning
    // false. The same holds for remove, containsAll, removeAll and retainAll.
    return mWrapped.contains(toRepositoryItem(pObject));
  }

  /**
   *  Returns true iff the collection contains all objects
   *    in the input collection
   */
  public boolean containsAll(Collection pCollection)
  {
    return mWrapped.containsAll(toRepositoryItemCollection(pCollection));
  }

  /**
   *  Returns true iff the collection contains no objects
   */
  public boolean isEmpty()
  {
    return mWrapped.isEmpty();
  }

  /**
   *  Gets a iterator over the collection's elements
   */
  public Iterator iterator()
  {
    // Each element is wrapped as a bean only when next() is called. Removing through the iterator
    // removes the item from the wrapped collection.
    return new IteratorWrapper(mWrapped.iterator(), mFactory);
  }

  /**
   *  Removes the given bean from the collection
   */
  public boolean remove(Object pObject)
  {
    return mWrapped.remove(toRepositoryItem(pObject));
  }

  /**
   *  Removes all elements of the given collection from
   *    this collection.
   */
  public boolean removeAll(Collection pCollection)
  {
    return mWrapped.removeAll(toRepositoryItemCollection(pCollection));
  }

  /**
   *  Retains only those elements which are contained by
   *    the given collection.
   */
  public boolean retainAll(Collection pCollection)
  {
    return mWrapped.retainAll(toRepositoryItemCollection(pCollection));
  }

  /**
   *  Gets the size of this collection.
   */
  public int size()
  {
    return mWrapped.size();
  }

  /**
   *  Converts this collection to an array of bean objects.
   */
  public Object[] toArray()
  {
    // Every stored element must be a RepositoryItem, or the cast throws ClassCastException.
    Object[] array = mWrapped.toArray();
    Object[] ret = new Object[array.length];
    for (int i = 0; i < array.length; ++i)
      ret[i] = mFactory.wrap((RepositoryItem)array[i], false);
    return ret;
  }

  /**
   *  Converts this collection to an array.  See
   *    Collection.toArray for details.
   */
  public Object[] toArray(Object[] pArray)
  {
    Object[] array = mWrapped.toArray();

    // Use the runtime type as the parameter.

    if ((pArray == null) || (array.length > pArray.length)) {
      // A null array is accepted and gives an Object array. Otherwise the caller's component type
      // is kept: three items passed with an empty bean-typed array give a new array of that type
      // with length three.
      Class componentType =
        (pArray == null ?
	  Object.class :
	  pArray.getClass().getComponentType()
	  );
      pArray = (Object[])Array.newInstance(componentType, array.length);
    }
    for (int i = 0; i < array.length; ++i)
      pArray[i] = mFactory.wrap((RepositoryItem)array[i], false);
    // Following Collection.toArray, spare room is marked by one null: two items in a length-five
    // array set index 2 to null.
    if (array.length < pArray.length)
      pArray[array.length] = null;
    return pArray;
  }
    
  /**
   *  Returns true iff the given collection is a CollectionWrapper
   *    equivalent to this one.
   */
  public boolean equals(Object pObject)
  {
    // Only another CollectionWrapper can be equal, compared by wrapped contents, so a plain
    // collection holding the same beans is never equal. hashCode matches this by using the wrapped
    // collection too.
    if (pObject instanceof CollectionWrapper)
      return mWrapped.equals(((CollectionWrapper)pObject).mWrapped);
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
