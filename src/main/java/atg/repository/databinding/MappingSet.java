package atg.repository.databinding;

import atg.repository.RepositoryException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A Set holding wrapped values of an underlying local set. Changes
 * are passed on, unwrapped, to the local set.
 */

class MappingSet extends HashSet 
{

  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/databinding/MappingSet.java#2 $$Change: 651448 $";

  // ---------------------------------------
  //
  // Property: LocalSet
  //
  // ---------------------------------------

  /**
   * This is the true set to which this item maps.
   */
  private Set mLocalSet;

  /**
   * This is the true set to which this item maps.
   */
  Set getLocalSet()
  {
    return mLocalSet;
  }


  // ---------------------------------------
  //
  // Property: MappingTools
  //
  // ---------------------------------------

  /**
   * The MappingTools used to wrap and unwrap the elements.
   */
  private MappingTools mMappingTools;




  // ---------------------------------------
  /**
   * Constructor
   */
  MappingSet(MappingTools pTools, Set pSet, ItemMappingElement pItemMappingElement) throws RepositoryException
  {
    // The local set is held by reference, so add, remove and clear write straight into it.
    mLocalSet = pSet;
    mMappingTools = pTools;

    Iterator elementIter = pSet.iterator();
    while (elementIter.hasNext()) {
      Object element = elementIter.next();
      // super.add is used so that building the wrapper does not write elements back into the local
      // set. Later changes made directly to the local set are not seen here.
      super.add(mMappingTools.wrapValue(element, pItemMappingElement));
    }
  }

  // ---------------------------------------
  /**
   * Adds the specified element to this set if it is not already a
   * member.
   *
   * @param pElement element to be added to this set
   *
   * @return   <tt>true</tt> if this set did not already contain the
   *	   specified element
   */
  @Override
  public boolean add(Object pElement)
  {
    // The local set gets the unwrapped value first. The return value reflects only this set.
    mLocalSet.add(mMappingTools.unwrapValue(pElement));
    return super.add(pElement);
  }

  // ---------------------------------------
  /**
   * Removes all of the elements from this set and from the local set.
   */
  @Override
  public void clear()
  {
    mLocalSet.clear();
    super.clear();
  }


  // ---------------------------------------
  /**
   * Returns true if this set contains the specified element.
   * More explicitly, returns true if and only if this set contains an element e 
   * such that (o==null ? e==null : o.equals(e)).
   *
   * @param pElement element whose presence in this set is to be tested
   *
   * @return   true if this set contains the specified element.
   */
  @Override
  public boolean contains(Object pElement) {
    return super.contains(pElement);
  }


  // ---------------------------------------
  /**
   * Returns <tt>true</tt> if this set contains no elements.
   *
   * @return   <tt>true</tt> if this set contains no elements.
   */
  @Override
  public boolean isEmpty() {
    return super.isEmpty();
  }

  // ---------------------------------------
  /**
   * Returns an iterator over the elements in this set.  The elements
   * are returned in no particular order.
   *
   * @return   an Iterator over the elements in this set.
   *
   */
  @Override
  public Iterator iterator() {
    // Removing through this iterator also removes the unwrapped element from the local set, so
    // removeAll, retainAll and removeIf, which remove through it, keep both sets in step.
    final Iterator i = super.iterator();
    return new Iterator() {
      Object mLast;
      public boolean hasNext() { return i.hasNext(); }
      public Object next() { return mLast = i.next(); }
      public void remove() { i.remove(); mLocalSet.remove(mMappingTools.unwrapValue(mLast)); }
    };
  }

  // ---------------------------------------
  /**
   * Removes the specified element from this set if it is present
   *
   * @param pElement object to be removed from this set, if present.
   *
   * @return true if the set contained the specified element.
   */
  @Override
  public boolean remove(Object pElement) 
  {
    // The local set matches on the unwrapped item, while this set matches on the wrapper's equals.
    // MappingRepositoryItem does not override equals, so only the same wrapper instance is found
    // here.
    mLocalSet.remove(mMappingTools.unwrapValue(pElement));
    return super.remove(pElement);
  }


  // ---------------------------------------
  /**
   * Returns the number of elements in this set (its cardinality).
   *
   * @return   the number of elements in this set (its cardinality).
   */
  @Override
  public int size() {
    return super.size();
  }

  // ---------------------------------------
  /**
   * Support for serialization.
   */
  private Object writeReplace()
  {
    // The object is serialized as a plain HashSet of wrapped elements. The local set and
    // MappingTools are not written, so a deserialized copy passes no changes on.
    HashSet replacementSet = new HashSet();

    Iterator iter = iterator();

    while (iter.hasNext()) {
      replacementSet.add(iter.next());
    }

    return replacementSet;
  }
}
