package atg.adapter.gsa.event;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An event sent between the GSA repositories of a cluster: 1 invalidates a cached item, 2
 * removes it from the cache, 3 asks the subscriber table to be read again. The data of events 1
 * and 2 are the repository's invalidation name, the item descriptor name and the item id.
 */
public class GSAEvent
  implements Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/event/GSAEvent.java#2 $$Change: 651448 $";

  public static final int INVALIDATE_ITEM = 1;
  public static final int REMOVE_ITEM = 2;
  public static final int SUBSCRIBERS_CHANGED = 3;

  static final String[] TYPE_NAMES = { "unknown", "invalidate item", "remove item", "subscribers changed" };

  int mEventType;
  Object[] mData;

  public GSAEvent(int pEventType, Object[] pData) {
    mEventType = pEventType;
    mData = pData;
  }

  public int getEventType() { return mEventType; }

  public Object[] getData() { return mData; }

  /** the name of an event type */
  public static String getEventTypeName(int pEventType) {
    return (pEventType > 0 && pEventType < TYPE_NAMES.length) ? TYPE_NAMES[pEventType] : TYPE_NAMES[0] + "(" + pEventType + ")";
  }

  public String toString() {
    return "GSAEvent[" + getEventTypeName(mEventType) + " " + (mData == null ? "" : Arrays.asList(mData).toString()) + "]";
  }
}
