/*
 * Holds a set property value of a secured item as wrapped elements, and mirrors every change onto
 * the original set in unwrapped form. The constructor wraps each original element through the
 * repository's wrapValue. Reads (contains, isEmpty, iterator, size) check READ access on the
 * property. Changes (add, addAll, clear, remove, and remove through the iterator) check WRITE
 * access first, update mOriginalSet, then update this set. A denied check becomes a
 * RuntimeSecurityException.
 */
package atg.adapter.secure;

import atg.security.RuntimeSecurityException;
import atg.security.StandardAccessRights;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A set property value of a secured item: its items are seen as secured
 * items, reads need READ access to the property and changes need WRITE
 * access; changes go through to the original set, unwrapped.
 */
public class SecuredSet extends HashSet implements Serializable {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/SecuredSet.java#2 $" +
    "$Change: 651448 $";

  private GenericSecuredRepository mRepository = null;
  private SecuredRepositoryProperty mProperty = null;
  private Set mOriginalSet = null;

  SecuredSet(GenericSecuredRepository pRepository,
             SecuredRepositoryProperty pProperty,
             Set pSet) {
    mRepository = pRepository;
    mProperty = pProperty;
    mOriginalSet = pSet;
    Iterator itemIter = pSet.iterator();
    // Calls super.add to skip this class's add, which would check WRITE access and add each
    // element back into the original set.
    while (itemIter.hasNext())
      super.add(mRepository.wrapValue(itemIter.next(), pProperty));
  }

  Set getOriginalSet() {
    return mOriginalSet;
  }

  /**
   * The Set methods cannot throw a checked exception, so a SecurityException is rethrown
   * unwrapped-to-unchecked as RuntimeSecurityException.
   */
  void check(atg.security.AccessRight pRight) {
    try {
      mProperty.checkAccess(pRight);
    }
    catch (atg.security.SecurityException e) {
      throw new RuntimeSecurityException(e);
    }
  }

  @Override
  public boolean add(Object element) {
    check(StandardAccessRights.WRITE);
    mOriginalSet.add(mRepository.unwrapValue(element));
    // The return value says whether the wrapped form was new to this set, not whether the original
    // set changed.
    return super.add(element);
  }

  @Override
  public boolean addAll(Collection collection) {
    check(StandardAccessRights.WRITE);
    boolean changed = false;
    for (Object element : collection) {
      mOriginalSet.add(mRepository.unwrapValue(element));
      // Calling super.add skips the per-element WRITE check, so access is checked once for the
      // whole collection; the result is true if any element was new.
      changed |= super.add(element);
    }
    return changed;
  }

  @Override
  public void clear() {
    check(StandardAccessRights.WRITE);
    mOriginalSet.clear();
    super.clear();
  }

  @Override
  public boolean remove(Object element) {
    check(StandardAccessRights.WRITE);
    mOriginalSet.remove(mRepository.unwrapValue(element));
    return super.remove(element);
  }

  @Override
  public boolean contains(Object pElement) {
    check(StandardAccessRights.READ);
    return super.contains(pElement);
  }

  @Override
  public boolean isEmpty() {
    check(StandardAccessRights.READ);
    return super.isEmpty();
  }

  @Override
  public Iterator iterator() {
    check(StandardAccessRights.READ);
    final Iterator it = super.iterator();
    return new Iterator() {
      // Holds the element last returned by next, so that remove can unwrap it for the original
      // set.
      Object mLast;
      public boolean hasNext() { return it.hasNext(); }
      public Object next() { return mLast = it.next(); }
      public void remove() {
        // Removing through the iterator is a change, so it needs WRITE access even though the
        // iterator was obtained under READ.
        check(StandardAccessRights.WRITE);
        mOriginalSet.remove(mRepository.unwrapValue(mLast));
        it.remove();
      }
    };
  }

  @Override
  public int size() {
    check(StandardAccessRights.READ);
    return super.size();
  }

  // Serialize as a plain HashSet
  private Object writeReplace() {
    // new HashSet(this) reads size and iterates this set, so serializing needs READ access; the
    // copy holds the wrapped elements.
    return new HashSet(this);
  }
}
