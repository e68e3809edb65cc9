/*
 * Wraps a derived list value so that reads go to the list the derivation produced, and writes go
 * to the item's override property instead. Until the first set, add or remove, every call reads
 * the original list. Before that first write, change() looks up the override property's list on
 * the item through DynamicBeans. If that list is null it creates one and stores it on the item. It
 * then appends the original elements to it and points all later calls at that list.
 */
package atg.repository.dp;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class DerivedList
     extends AbstractList
  implements List
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/DerivedList.java#2 $$Change: 651448 $";
  private List      mCurrent = null;
  private List      mOriginalList = null;
  private List      mNewList = null;
  private transient List entryList = null;
  Object mItem = null;

  private DerivedPropertyDescriptor mProperty = null;

  /**
   * A null list is rejected, so mCurrent is never null. Reads see the original list until change()
   * switches it.
   */
  public DerivedList (Object pItem, DerivedPropertyDescriptor pProperty, List pList) {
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
    // Once switched, later writes skip the lookup and use the override list directly.
    if (mNewList != null) return;

    Derivation d = mProperty.getDerivation();
    RepositoryPropertyDescriptor op = d.getOverrideProperty ();
    // Without an override property the derived value has nowhere to be written, so any modifying
    // call fails here.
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
      mNewList = (List) DynamicBeans.getPropertyValue(mItem, op.getName ());
    } catch (PropertyNotFoundException nfe) {
      throw new RuntimeException("Property " + op.getName () + " not found");
    }
    // The new list is stored on the item so that the item's own override property sees the writes
    // made through this wrapper.
    if (mNewList == null) {
      mNewList = new ArrayList (15);
      try {
	DynamicBeans.setPropertyValue(mItem, op.getName (), mNewList);
      } catch (PropertyNotFoundException nfe) {
	throw new RuntimeException("Property " + op.getName () + " not found");
      }
    }
    // For example, with original [a, b] and an empty override list, the override list becomes [a,
    // b], and a following set(0, x) leaves it as [x, b].
    mNewList.addAll (mOriginalList);
    mCurrent = mNewList;
  }

  public int size() {
    return mCurrent.size ();
  }

  public Object get(int index) {
    return mCurrent.get (index);
  }

  public Object set(int index, Object element) {
    change ();
    return mCurrent.set (index, element);
  }

  public void add(int index, Object element) {
    change ();
    mCurrent.add (index, element);
  }

  public Object remove(int index) {
    change ();
    return mCurrent.remove (index);
  }

  public String toString () {
    return mCurrent.toString ();
  }
}
