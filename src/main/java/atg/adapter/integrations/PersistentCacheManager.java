package atg.adapter.integrations;

import atg.integrations.Command;
import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps track of when each item in the local repository (the persistent
 * cache of the remote system) was last brought in line with the remote
 * system, so that the integration repository knows when a local value has
 * timed out (the item descriptor's localValueTimeout, in milliseconds).
 */
public class PersistentCacheManager extends GenericService {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/PersistentCacheManager.java#2 $$Change: 651448 $";

  /** descriptor name + ":" + id to the time of the last remote operation */
  private Map mLastSynchronized = new ConcurrentHashMap();

  static String key(String pId, IntegrationRepositoryItemDescriptor pDesc) {
    return pDesc.getItemDescriptorName() + ":" + pId;
  }

  void synchronizedItem(RepositoryItem pItem, IntegrationRepositoryItemDescriptor pDesc) {
    if (pItem != null)
      mLastSynchronized.put(key(pItem.getRepositoryId(), pDesc),
                            Long.valueOf(System.currentTimeMillis()));
  }

  /** pItem was read from the remote system by pCommand */
  public void importedRemoteItem(RepositoryItem pItem, IntegrationRepositoryItemDescriptor pDesc,
                                 Command pCommand) {
    if (isLoggingDebug()) logDebug("imported " + pItem + " by " + pCommand);
    synchronizedItem(pItem, pDesc);
  }

  /** pItem was sent to the remote system by pCommand */
  public void updatedRemoteItem(RepositoryItem pItem, IntegrationRepositoryItemDescriptor pDesc,
                                Command pCommand) {
    synchronizedItem(pItem, pDesc);
  }

  /** pItem was added to the remote system by pCommand */
  public void addedRemoteItem(MutableRepositoryItem pItem, IntegrationRepositoryItemDescriptor pDesc,
                              Command pCommand) {
    synchronizedItem(pItem, pDesc);
  }

  /** The item pId was removed from the remote system by pCommand */
  public void removedRemoteItem(String pId, IntegrationRepositoryItemDescriptor pDesc,
                                Command pCommand) {
    mLastSynchronized.remove(key(pId, pDesc));
  }

  /**
   * True if the local value of item pId must be fetched again: it never
   * was, or more than the descriptor's localValueTimeout ago.
   */
  public boolean isExpired(String pId, IntegrationRepositoryItemDescriptor pDesc) {
    Long last = (Long) mLastSynchronized.get(key(pId, pDesc));
    if (last == null) return true;
    return System.currentTimeMillis() - last.longValue() > pDesc.getLocalValueTimeout();
  }
}
