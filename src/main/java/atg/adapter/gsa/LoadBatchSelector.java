package atg.adapter.gsa;

import atg.repository.RepositoryException;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of items fetched as stubs by one query. The first time one of them needs its
 * properties, the whole batch (up to the batch size around it) is loaded with one query. The
 * batch ends with the transaction or when it expires.
 */
public class LoadBatchSelector
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/LoadBatchSelector.java#2 $$Change: 651448 $";

  LoadBatchRepository mRepository;
  GSAItemDescriptor mItemDescriptor;
  List mItems;
  long mExpirationTime;
  int mBatchSize;

  /**
   * Makes the batch and registers it with the items, the transaction and the expiration thread.
   * @param pTimeout ms after which the batch expires; 0 or less for none
   * @param pBatchSize the most items loaded at once; 0 or less for all
   */
  public LoadBatchSelector(LoadBatchRepository pRepository, GSAItemDescriptor pItemDescriptor,
                           List pItems, long pTimeout, int pBatchSize) {
    mRepository = pRepository;
    mItemDescriptor = pItemDescriptor;
    mItems = new ArrayList(pItems);
    mBatchSize = pBatchSize;
    mExpirationTime = (pTimeout > 0) ? System.currentTimeMillis() + pTimeout : Long.MAX_VALUE;
    for (int i = 0; i < mItems.size(); i++)
      ((GSAItem)mItems.get(i)).addLoadBatchSelector(this);
    if (!pRepository.registerBatchSelectorWithTransaction(this) && pTimeout > 0)
      pRepository.registerBatchSelectorForExpirationChecks(this);
  }

  /** true once the batch has expired */
  public boolean isExpired() {
    return System.currentTimeMillis() > mExpirationTime;
  }

  /**
   * Loads the batch of the item: the items around it, up to the batch size.
   * @return true if the item was loaded
   */
  public boolean loadBatchForItem(GSAItem pItem) {
    LoadBatchItem[] batch;
    synchronized (this) {
      int index = mItems.indexOf(pItem);
      if (index < 0)
        return false;
      int size = (mBatchSize > 0) ? Math.min(mBatchSize, mItems.size()) : mItems.size();
      int start = Math.max(0, Math.min(index, mItems.size() - size));
      batch = (LoadBatchItem[])mItems.subList(start, start + size).toArray(new LoadBatchItem[size]);
    }
    try {
      mRepository.loadBatch(batch, mItemDescriptor.getItemDescriptorName());
    }
    catch (RepositoryException e) {
      return false;
    }
    for (int i = 0; i < batch.length; i++)
      removeItemFromBatching((GSAItem)batch[i]);
    return true;
  }

  /** takes an item out of the batch */
  public synchronized void removeItemFromBatching(GSAItem pItem) {
    mItems.remove(pItem);
  }

  /** ends the batch */
  public void transactionEnded() {
    List items;
    synchronized (this) {
      items = new ArrayList(mItems);
      mItems.clear();
    }
    for (int i = 0; i < items.size(); i++)
      ((GSAItem)items.get(i)).removeLoadBatchSelector(this);
  }
}
