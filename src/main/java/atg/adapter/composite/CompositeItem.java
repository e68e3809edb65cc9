/*
 * Wraps one primary item as an item of a composite item descriptor, and finds the items of the
 * other underlying views only when one of their properties is first read. getPropertyValue looks
 * up the composite property to get its view index and wrapped name, loads that view's item through
 * the composite repository, and reads the value there. The id, context memberships, equality and
 * hash come from the primary item.
 */
package atg.adapter.composite;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Collection;

/**
 * An item of a composite view: its primary item and, fetched on first use,
 * the items of the contributing views linked to it.
 */
public class CompositeItem implements RepositoryItem {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/CompositeItem.java#2 $$Change: 651448 $";

  CompositeItemDescriptor mDescriptor;
  /** The underlying items, primary first; looked up lazily */
  RepositoryItem[] mItems;
  /**
   * True at index i once view i has been looked up, so a view with no linked item (null in mItems)
   * is not searched again.
   */
  boolean[] mLoaded;

  public CompositeItem(CompositeItemDescriptor pDescriptor, RepositoryItem pPrimaryItem) {
    mDescriptor = pDescriptor;
    // One slot per underlying view. Slot 0 holds the primary item and is marked loaded, so
    // getContributingItem(0) returns it without a lookup.
    int n = pDescriptor.getViews().length;
    mItems = new RepositoryItem[n];
    mLoaded = new boolean[n];
    mItems[0] = pPrimaryItem;
    mLoaded[0] = true;
  }

  /** The primary item this composite item wraps */
  public RepositoryItem getPrimaryItem() { return mItems[0]; }

  /** The item of underlying view pIndex, or null if none is linked */
  public synchronized RepositoryItem getContributingItem(int pIndex) throws RepositoryException {
    // The method is synchronized so two readers do not look up the same view twice; the result,
    // null included, is cached for the life of this item.
    if (!mLoaded[pIndex]) {
      mItems[pIndex] = mDescriptor.getCompositeRepository()
        .findContributingItem(getPrimaryItem(), mDescriptor, pIndex);
      mLoaded[pIndex] = true;
    }
    return mItems[pIndex];
  }

  public String getRepositoryId() { return getPrimaryItem().getRepositoryId(); }

  public Object getPropertyValue(String pPropertyName) {
    RepositoryPropertyDescriptor pd = mDescriptor.getRepositoryPropertyDescriptor(pPropertyName);
    // An unknown name, or one that is not a composite property, fails with
    // IllegalArgumentException. A lookup RepositoryException is rethrown the same way, because
    // this method declares no checked exception.
    if (!(pd instanceof CompositePropertyDescriptor))
      throw new IllegalArgumentException("no property " + pPropertyName + " in " +
                                         mDescriptor.getItemDescriptorName());
    CompositePropertyDescriptor cpd = (CompositePropertyDescriptor) pd;
    try {
      RepositoryItem item = getContributingItem(cpd.getViewIndex());
      return item == null ? null : item.getPropertyValue(cpd.getWrappedPropertyName());
    }
    catch (RepositoryException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public Repository getRepository() { return mDescriptor.getRepository(); }

  public RepositoryItemDescriptor getItemDescriptor() { return mDescriptor; }

  public boolean isTransient() { return false; }

  public String getItemDisplayName() {
    String prop = mDescriptor.getItemDisplayNameProperty();
    Object v = prop == null ? null : getPropertyValue(prop);
    // Falls back to the repository id when no display property is set or its value is null.
    return v == null ? getRepositoryId() : v.toString();
  }

  public Collection<String> getContextMemberships() throws RepositoryException {
    return getPrimaryItem().getContextMemberships();
  }

  public boolean equals(Object pOther) {
    // Equal only for the same descriptor instance and the same primary id; hashCode uses the id
    // alone, which stays consistent with this.
    return pOther instanceof CompositeItem &&
      ((CompositeItem) pOther).mDescriptor == mDescriptor &&
      ((CompositeItem) pOther).getRepositoryId().equals(getRepositoryId());
  }

  public int hashCode() { return getRepositoryId().hashCode(); }

  public String toString() {
    return mDescriptor.getItemDescriptorName() + ":" + getRepositoryId();
  }
}
