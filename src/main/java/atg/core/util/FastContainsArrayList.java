/*
 * Keeps an ArrayList and, beside it, a map from each element to the number of times it occurs, so
 * contains is a single hash lookup. Every path that adds, replaces, removes or clears elements
 * updates the map. A key is in the map exactly while its element occurs at least once. Bulk adds
 * and removals go element by element through the counting methods.
 */
package atg.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * An ArrayList whose <code>contains</code> takes constant time: it keeps
 * a count of each element in a hash table beside the list.  Elements
 * must keep their hash codes while in the list.
 *
 * @version $Id: //product/DAS/Java/atg/core/util/FastContainsArrayList.java $
 */
public class FastContainsArrayList extends ArrayList
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/core/util/FastContainsArrayList.java $";

  static final long serialVersionUID = 1L;

  /** how many times each element is in the list */
  HashMap mCounts = new HashMap();

  //-------------------------------------
  void counted(Object pObject, int pDelta) {
    // Applies pDelta to the element's count and drops the key when the count reaches zero; an
    // element added twice has count 2, and after two removals it leaves the map.
    Integer c = (Integer) mCounts.get(pObject);
    int n = (c == null ? 0 : c.intValue()) + pDelta;
    if (n <= 0) mCounts.remove(pObject);
    else mCounts.put(pObject, Integer.valueOf(n));
  }

  //-------------------------------------
  public boolean contains(Object pObject) {
    return mCounts.containsKey(pObject);
  }

  //-------------------------------------
  public boolean add(Object pObject) {
    counted(pObject, 1);
    return super.add(pObject);
  }

  //-------------------------------------
  public void add(int pIndex, Object pObject) {
    // The list is changed first, so an index out of range throws before the count is touched.
    super.add(pIndex, pObject);
    counted(pObject, 1);
  }

  //-------------------------------------
  public boolean addAll(Collection pCollection) {
    // Each element goes through add so it is counted; the result is true for any non-empty
    // argument.
    for (Iterator i = pCollection.iterator(); i.hasNext(); )
      add(i.next());
    return !pCollection.isEmpty();
  }

  //-------------------------------------
  public boolean addAll(int pIndex, Collection pCollection) {
    // Incrementing pIndex keeps the inserted elements in their collection order: [a, b] inserted
    // at 2 puts a at 2 and b at 3.
    for (Iterator i = pCollection.iterator(); i.hasNext(); )
      add(pIndex++, i.next());
    return !pCollection.isEmpty();
  }

  //-------------------------------------
  // The iterator's remove goes through remove(int), which counts.
  public boolean removeAll(Collection pCollection) {
    boolean changed = false;
    for (Iterator i = iterator(); i.hasNext(); )
      if (pCollection.contains(i.next())) { i.remove(); changed = true; }
    return changed;
  }

  //-------------------------------------
  public boolean retainAll(Collection pCollection) {
    boolean changed = false;
    for (Iterator i = iterator(); i.hasNext(); )
      if (!pCollection.contains(i.next())) { i.remove(); changed = true; }
    return changed;
  }

  //-------------------------------------
  public Object set(int pIndex, Object pObject) {
    // The replaced element loses one count and the new one gains one; setting an element over
    // itself nets zero.
    Object old = super.set(pIndex, pObject);
    counted(old, -1);
    counted(pObject, 1);
    return old;
  }

  //-------------------------------------
  public Object remove(int pIndex) {
    Object old = super.remove(pIndex);
    counted(old, -1);
    return old;
  }

  //-------------------------------------
  public boolean remove(Object pObject) {
    // The count map answers absence without scanning; otherwise the first equal occurrence is
    // removed and its count drops by one.
    if (!contains(pObject)) return false;
    super.remove(pObject);
    counted(pObject, -1);
    return true;
  }

  //-------------------------------------
  public void clear() {
    // The list and the counts are emptied together to keep them in step.
    super.clear();
    mCounts.clear();
  }
}
