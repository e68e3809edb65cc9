package atg.adapter.gsa.distributed.hybrid;

import java.io.Serializable;

/**
 * A change of a cached item sent to the cache server in distributed hybrid cache mode:
 * 1 invalidates the item, 2 removes it, 3 says it was updated, 4 says it was loaded.
 */
public class GSACacheEvent
  implements Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/distributed/hybrid/GSACacheEvent.java#2 $$Change: 651448 $";

  int mEventType;
  String mRepositoryPath;
  String mItemDescriptorName;
  String mRepositoryId;

  public GSACacheEvent(int pEventType, String pRepositoryPath, String pItemDescriptorName, String pRepositoryId) {
    mEventType = pEventType;
    mRepositoryPath = pRepositoryPath;
    mItemDescriptorName = pItemDescriptorName;
    mRepositoryId = pRepositoryId;
  }

  public int getEventType() { return mEventType; }
  public String getRepositoryPath() { return mRepositoryPath; }
  public String getItemDescriptorName() { return mItemDescriptorName; }
  /** the item id, null for all items of the type */
  public String getRepositoryId() { return mRepositoryId; }

  public String toString() {
    return "GSACacheEvent[" + mEventType + " " + mRepositoryPath + ":" + mItemDescriptorName + ":" + mRepositoryId + "]";
  }
}
