/*
 * Wraps the set a derived property yields for an item, so that reads see that set and writes are
 * redirected. Reads (size, iteration, toString) go to mCurrent, which starts as the original set.
 * The first add, remove or clear calls change, which points mCurrent at the set held in the
 * derivation's override property on the item. The original set is never modified.
 */
package atg.repository.dp;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Set;
import java.util.Iterator;

public class DerivedSet
     extends AbstractSet
  implements Set
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/DerivedSet.java#2 $$Change: 651448 $";
  private Set      mCurrent = null;
  private Set      mOriginalList = null;
  private Set      mNewList = null;
  private transient Set entryList = null;
  Object mItem = null;

  private DerivedPropertyDescriptor mProperty = null;

  /**
   * A null set is rejected here, so mCurrent is never null for the reads below.
   */
  public DerivedSet (Object pItem, DerivedPropertyDescriptor pProperty, Set pList) {
    if (pList == null) {
      throw new IllegalArgumentException();
    }
    mItem = pItem;
    mProperty = pProperty;
    mOriginalList = pList;
    mCurrent = mOriginalList;
  }

  // Switches to the list held by the override property before the first modification
  void change ()
  {
    // A non-null mNewList means the switch has already happened, so later changes skip the lookup
    // and the copy.
    if (mNewList != null) return;

    Derivation d = mProperty.getDerivation();
    RepositoryPropertyDescriptor op = d.getOverrideProperty ();
    if (op == null)
    {
      String propName = mProperty.getName ();
      String itemDescName = mProperty.getItemDescriptor().getItemDescriptorName ();
      throw new IllegalArgumentException
	("Property: " +
	 propName +
	 " is not a writeable property for: " +
	 itemDescName);
    }
    try {
      mNewList = (Set) DynamicBeans.getPropertyValue(mItem, op.getName ());
    } catch (PropertyNotFoundException nfe) {
      throw new RuntimeException("Property " + op.getName () + " not found");
    }
    // If the item holds no set in the override property, a new HashSet is stored there first, so
    // the changes that follow land on the item.
    if (mNewList == null) {
      mNewList = new HashSet ();
      try {
	DynamicBeans.setPropertyValue(mItem, op.getName (), mNewList);
      } catch (PropertyNotFoundException nfe) {
	throw new RuntimeException("Property " + op.getName () + " not found");
      }
    }
    // This merges the original set into the override set rather than replacing it. For example,
    // original {a, b} and override {c} give {a, b, c}.
    mNewList.addAll (mOriginalList);
    mCurrent = mNewList;
  }

  public int size() {
    return mCurrent.size ();
  }

  public Iterator iterator() {
    // The iterator is bound to mCurrent when it is made, so one taken before the first change
    // keeps walking the original set.
    final Iterator it = mCurrent.iterator ();
    return new Iterator () {
      public boolean hasNext() { return it.hasNext (); }
      public Object next() { return it.next (); }
      public void remove() {
        // the first change copies into the override property, so the
        // original set is left alone
        throw new UnsupportedOperationException ();
      }
    };
  }

  //-------------------------------------
  public boolean add(Object element) {
    // Each mutator calls change first, so the change acts on the override set.
    change ();
    return mCurrent.add (element);
  }

  //-------------------------------------
  public boolean remove(Object element) {
    change ();
    return mCurrent.remove (element);
  }

  //-------------------------------------
  public void clear() {
    change ();
    mCurrent.clear ();
  }

  public String toString () {
    return mCurrent.toString ();
  }
}
