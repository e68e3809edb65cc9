package atg.adapter.gsa;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Says which cached items of a repository become stale when its data source switches: all of
 * them (full invalidation), all of some item types (partial full invalidation), or the listed
 * ids of each item type.
 */
public class SelectiveCacheInvalidationEvent
  implements Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/SelectiveCacheInvalidationEvent.java#2 $$Change: 651448 $";

  String mRepositoryPath;
  boolean mFullInvalidation;
  Set<String> mFullInvalidationItemDescriptorsSet;
  Map<String, Set<String>> mItemDescriptorToIdsMap;

  /**
   * @param pRepositoryPath the Nucleus path of the repository
   * @param pFullInvalidation true to drop every cached item
   * @param pFullInvalidationItemDescriptors item types whose items are all dropped; may be null
   * @param pItemDescriptorToIdsMap item type to the ids dropped; may be null
   */
  public SelectiveCacheInvalidationEvent(String pRepositoryPath, boolean pFullInvalidation,
                                         Set<String> pFullInvalidationItemDescriptors,
                                         Map<String, Set<String>> pItemDescriptorToIdsMap) {
    mRepositoryPath = pRepositoryPath;
    mFullInvalidation = pFullInvalidation;
    mFullInvalidationItemDescriptorsSet = pFullInvalidationItemDescriptors;
    mItemDescriptorToIdsMap = pItemDescriptorToIdsMap;
  }

  public String getRepositoryPath() { return mRepositoryPath; }

  public boolean isFullInvalidation() { return mFullInvalidation; }

  /** true if some item types are dropped whole */
  public boolean isPartialFullInvalidation() {
    return mFullInvalidationItemDescriptorsSet != null && !mFullInvalidationItemDescriptorsSet.isEmpty();
  }

  public Set<String> getFullInvalidationItemDescriptorsSet() { return mFullInvalidationItemDescriptorsSet; }

  public Map<String, Set<String>> getItemDescriptorToIdsMap() { return mItemDescriptorToIdsMap; }

  public String toString() {
    return "SelectiveCacheInvalidationEvent[" + mRepositoryPath + (mFullInvalidation ? ", full" : "")
      + ", types=" + mFullInvalidationItemDescriptorsSet + ", ids=" + mItemDescriptorToIdsMap + "]";
  }
}
