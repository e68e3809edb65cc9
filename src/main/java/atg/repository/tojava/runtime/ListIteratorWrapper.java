/*
 * Each read (next, previous) turns the underlying list's repository item into a bean through the
 * factory. Each write (set, add) turns a bean back into an item through the owning ListWrapper.
 * Positions and removal pass straight through to the wrapped iterator.
 */
package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.ListIterator;

/**
 * A list iterator over repository items that hands out their beans and
 * takes beans back as items, through the list wrapper it belongs to.
 */
public class ListIteratorWrapper
   implements ListIterator, Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/runtime/ListIteratorWrapper.java#2 $$Change: 651448 $";

  ListIterator mWrapped;
  RepositoryItemObjectFactory mFactory;
  ListWrapper mList;

  public ListIteratorWrapper(ListIterator pWrapped, RepositoryItemObjectFactory pFactory, ListWrapper pList)
  {
    mWrapped = pWrapped;
    mFactory = pFactory;
    mList = pList;
  }

  public boolean hasNext() { return mWrapped.hasNext(); }
  /**
   * The cast requires the wrapped list to hold repository items; any other element throws
   * ClassCastException.
   */
  public Object next() { return mFactory.wrap((RepositoryItem)mWrapped.next(), false); }
  public boolean hasPrevious() { return mWrapped.hasPrevious(); }
  public Object previous() { return mFactory.wrap((RepositoryItem)mWrapped.previous(), false); }
  public int nextIndex() { return mWrapped.nextIndex(); }
  public int previousIndex() { return mWrapped.previousIndex(); }
  public void remove() { mWrapped.remove(); }
  /**
   * Writes go through the owning list's conversion, so the wrapped list receives whatever
   * toRepositoryItem returns.
   */
  public void set(Object pObject) { mWrapped.set(mList.toRepositoryItem(pObject)); }
  public void add(Object pObject) { mWrapped.add(mList.toRepositoryItem(pObject)); }
}
