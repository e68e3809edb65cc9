package atg.adapter.version;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;

import javax.transaction.Transaction;

/**
 * The item of a versioned item type as seen in the current development line: it stands for the
 * version item (a row of the wrapped repository) that is current in that line.
 */
public class CurrentVersionItem
  extends GSAItem
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/CurrentVersionItem.java#2 $$Change: 651448 $";

  /** the version item this item stands for */
  GSAItem mVersionItem;

  /** true once the item is removed in its line */
  boolean mRemoved;

  public CurrentVersionItem(GSAItemDescriptor pDesc, GSAId pRepositoryId, boolean pTransient, Transaction pTr) {
    super(pDesc, pRepositoryId, pTransient, pTr);
  }

  public GSAItem getVersionItem() { return mVersionItem; }
  public void setVersionItem(GSAItem pVersionItem) { mVersionItem = pVersionItem; }

  /** the version item not yet added (for an item created in a workspace), null once added */
  GSAItem mTransientItem;
  public GSAItem getTransientItem() { return mTransientItem; }
  public void setTransientItem(GSAItem pItem) { mTransientItem = pItem; }

  /** the id of the asset (the history id of its versions) */
  public GSAId getHistoryId() { return getRawRepositoryId(); }

  /** the version the item stood for before (for the property change events of a revert) */
  GSAItem mOldItem;
  public void setOldItem(GSAItem pOldItem) { mOldItem = pOldItem; }
  public GSAItem getOldItem() { return mOldItem; }

  /** true to send the item's change events in the context it was created in */
  boolean mUseCreationContext;
  public void setUseCreationContext(boolean pUse) { mUseCreationContext = pUse; }
  public boolean getUseCreationContext() { return mUseCreationContext; }

  /** true if the item is removed in its line */
  /** the version the item stands for: the new version while it is being added, else the version item */
  GSAItem target() {
    return (mTransientItem != null) ? mTransientItem : mVersionItem;
  }

  /** reads the property of the version the item stands for */
  public Object getPropertyValue(String pPropertyName) {
    GSAItem target = target();
    return (target == null) ? super.getPropertyValue(pPropertyName) : target.getPropertyValue(pPropertyName);
  }

  /** sets the property of the version the item stands for */
  public void setPropertyValue(String pPropertyName, Object pPropertyValue) {
    GSAItem target = target();
    if (target == null)
      super.setPropertyValue(pPropertyName, pPropertyValue);
    else
      target.setPropertyValue(pPropertyName, pPropertyValue);
  }

  public boolean isRemoved() { return mRemoved; }
  public void setRemoved(boolean pRemoved) { mRemoved = pRemoved; }
}
