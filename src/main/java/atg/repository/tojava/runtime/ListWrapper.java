package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

/**
 *  A wrapper for a list of repository items which wraps each accessed object
 *  in a repository item with the appropriate Bean[Base]Impl object, and also wraps
 *  bean items with the appropriate repository items.  This is just
 *  like CollectionWrapper, except with support for the additional
 *  List methods.
 */

public class ListWrapper extends CollectionWrapper
   implements List
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/ListWrapper.java#2 $$Change: 651448 $";
  
  /**
   *  Wrapped repository items
   */
  List mWrappedList;


  /**
   *  Constructs a ListWrapper.
   */
  public ListWrapper(List pWrapped,
                     RepositoryItemObjectFactory pFactory,
		     Class pElementType)
  {
    // mWrapped and mWrappedList must stay the same object. Inherited Collection methods use one
    // and List methods the other. "List" is the name shown in element errors.
    super(pWrapped, pFactory, pElementType, "List");
    mWrappedList = pWrapped;
  }

  /**
   *  Inserts all the elements in the specified Collection into
   *  this list at the specified position, in the order that they
   *  are returned by the specified Collection's Iterator.
   */
  public boolean addAll(int pIndex, Collection pCollection)
  {
    return mWrappedList.addAll(pIndex, toRepositoryItemCollection(pCollection));
  }

  /**
   *  Returns the element at the specified position in this list.
   */
  public Object get(int pIndex)
  {
    return mFactory.wrap((RepositoryItem)mWrappedList.get(pIndex), false);
  }

  /**
   *  Replaces the bean at the specified position in this list
   *  with the specified bean.
   */
  public Object set(int pIndex, Object pObject)
  {
    // The new bean is converted first, so a bad bean throws before the list changes. The replaced
    // item comes back as a bean.
    return mFactory.wrap(
      (RepositoryItem)mWrappedList.set(pIndex, toRepositoryItem(pObject)), false);
  }

  /**
   *  Inserts the specified element at the specified position
   *  in this list.
   */
  public void add(int pIndex, Object pObject)
  {
    mWrappedList.add(pIndex, toRepositoryItem(pObject));
  }

  /**
   *  Removes the bean at the specified position in this list.
   */
  public Object remove(int pIndex)
  {
    // Only an int argument reaches this method. A boxed Integer goes to remove(Object), which
    // throws IllegalArgumentException unless Integer is the element type.
    return mFactory.wrap((RepositoryItem)mWrappedList.remove(pIndex), false);
  }

  /**
   *  Returns the index in this list of the first occurrence
   *  of the specified bean, or -1 if this list does not
   *  contain this bean.
   */
  public int indexOf(Object pObject)
  {
    // A wrong-type object throws IllegalArgumentException instead of giving -1. The same holds for
    // lastIndexOf.
    return mWrappedList.indexOf(toRepositoryItem(pObject));
  }

  /**
   *  Returns the index in this list of the last occurrence
   *  of the specified bean, or -1 if this list does not
   *  contain this bean.
   */
  public int lastIndexOf(Object pObject)
  {
    return mWrappedList.lastIndexOf(toRepositoryItem(pObject));
  }

  /**
   *  Returns a list-iterator of the beans in this list (in
   *  proper sequence).
   */
  public ListIterator listIterator()
  {
    return new ListIteratorWrapper(mWrappedList.listIterator(), mFactory, this);
  }

  /**
   *  Returns a list-iterator of the beans in this list (in
   *  proper sequence).
   */
  public ListIterator listIterator(int pIndex)
  {
    return new ListIteratorWrapper(mWrappedList.listIterator(pIndex), mFactory, this);
  }

  /**
   *  Returns a view of the portion of this list between the
   *  specified fromIndex, inclusive, and toIndex, exclusive.
   *  (If fromIndex and toIndex are equal, the returned list
   *  is empty.)  The returned list is backed by this list, so
   *  non-structural changes in the returned list are reflected
   *  in this list, and vice-versa.
   */
  public List subList(int pFromIndex, int pToIndex)
  {
    // The sublist wraps a view of the wrapped list, so changes made through it reach the original
    // list. It uses the same factory and element type.
    return new ListWrapper(mWrappedList.subList(pFromIndex, pToIndex), mFactory, mElementType);
  }
}
