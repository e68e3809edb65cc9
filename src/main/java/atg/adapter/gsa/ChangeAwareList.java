package atg.adapter.gsa;

import atg.repository.MutableRepositoryItem;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The value of a list property of an item while it is being changed: a copy of the list
 * read (the base list) that is changed in place; each change sets the property of the item again
 * so the change is written when the item is updated.
 */
public class ChangeAwareList
  extends AbstractList
  implements Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/ChangeAwareList.java#2 $$Change: 651448 $";

  List mBaseList;
  List mList;
  transient MutableRepositoryItem mItem;
  transient String mPropertyName;

  public ChangeAwareList(List pBaseList, MutableRepositoryItem pItem, String pPropertyName) {
    mBaseList = new ArrayList(pBaseList);
    mList = new ArrayList(pBaseList);
    mItem = pItem;
    mPropertyName = pPropertyName;
  }

  /** the list as it was read */
  public List getBaseList() {
    return mBaseList;
  }

  void modified() {
    if (mItem != null && mPropertyName != null)
      mItem.setPropertyValue(mPropertyName, new ArrayList(mList));
  }

  public Object get(int pIndex) { return mList.get(pIndex); }

  public int size() { return mList.size(); }

  public Object set(int pIndex, Object pValue) {
    Object old = mList.set(pIndex, pValue);
    modified();
    return old;
  }

  public void add(int pIndex, Object pValue) {
    mList.add(pIndex, pValue);
    modified();
  }

  public Object remove(int pIndex) {
    Object old = mList.remove(pIndex);
    modified();
    return old;
  }
}
