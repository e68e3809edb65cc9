package atg.adapter.secure;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

/**
 * The secured wrappers of a secured repository, found by the item they
 * wrap (its item descriptor and id). Wrappers no one else holds may be
 * collected.
 */
public class WeakItemCache
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/secure/WeakItemCache.java#2 $$Change: 651448 $";

  /** key string -> weak reference to the wrapper; the wrapper holds its key */
  final Map<String, WeakReference<GenericSecuredRepositoryItem>> mItems =
    new java.util.HashMap<String, WeakReference<GenericSecuredRepositoryItem>>();

  //-------------------------------------
  static String key(RepositoryItem pItem) {
    String type;
    try {
      type = pItem.getItemDescriptor().getItemDescriptorName();
    }
    catch (RepositoryException e) {
      type = "";
    }
    return type + ":" + pItem.getRepositoryId();
  }

  /** The wrapper of the item, or null. */
  public synchronized Object getItem(RepositoryItem pItem) {
    if (pItem instanceof GenericSecuredRepositoryItem)
      pItem = ((GenericSecuredRepositoryItem) pItem).getOriginalRepositoryItem();
    WeakReference<GenericSecuredRepositoryItem> ref = mItems.get(key(pItem));
    return ref == null ? null : ref.get();
  }

  /** Keeps the wrapper under the item it wraps. */
  public synchronized void putItem(GenericSecuredRepositoryItem pSecuredItem) {
    purge();
    mItems.put(key(pSecuredItem.getOriginalRepositoryItem()),
               new WeakReference<GenericSecuredRepositoryItem>(pSecuredItem));
  }

  /** Forgets the wrapper of the item. */
  public synchronized void removeItem(RepositoryItem pItem) {
    if (pItem instanceof GenericSecuredRepositoryItem)
      pItem = ((GenericSecuredRepositoryItem) pItem).getOriginalRepositoryItem();
    mItems.remove(key(pItem));
  }

  /** The number of wrappers still held. */
  public synchronized int getEntryCount() {
    purge();
    return mItems.size();
  }

  void purge() {
    for (Iterator<WeakReference<GenericSecuredRepositoryItem>> it = mItems.values().iterator(); it.hasNext(); )
      if (it.next().get() == null)
        it.remove();
  }
}
