package atg.service.datacollection;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.Sortable;

import java.util.Date;

/**
 * A group of data items that have the same values of the group-by
 * properties, with the number of items and the time span they came in.
 * The first item of the group stands for the group (dataItem).
 */
public class SummaryItem implements Sortable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/SummaryItem.java#2 $$Change: 651448 $";

  Object mDataItem;
  String[] mGroupBy;
  /** The group-by values of the group, as strings */
  String[] mKey;
  int mSummaryCount;
  long mSummaryFromTimeMillis;
  long mSummaryToTimeMillis;

  /**
   * @param pDataItem the item that stands for the group
   * @param pGroupBy the names of the properties the items are grouped by
   */
  public SummaryItem(Object pDataItem, String[] pGroupBy)
  {
    mDataItem = pDataItem;
    mGroupBy = pGroupBy == null ? new String[0] : pGroupBy;
    mKey = new String[mGroupBy.length];
    for (int i = 0; i < mGroupBy.length; i++) {
      try {
        mKey[i] = String.valueOf(DynamicBeans.getSubPropertyValue(pDataItem, mGroupBy[i]));
      }
      catch (PropertyNotFoundException exc) {
        mKey[i] = "";
      }
    }
  }

  /** The item that stands for the group */
  public Object getDataItem() { return mDataItem; }

  /** Counts another item of the group */
  public void addDataItem(Object pDataItem) { mSummaryCount++; }

  /** The number of items in the group */
  public int getSummaryCount() { return mSummaryCount; }

  public long getSummaryFromTimeMillis() { return mSummaryFromTimeMillis; }
  public void setSummaryFromTimeMillis(long pMillis) { mSummaryFromTimeMillis = pMillis; }
  public Date getSummaryFromTime() { return new Date(mSummaryFromTimeMillis); }

  public long getSummaryToTimeMillis() { return mSummaryToTimeMillis; }
  public void setSummaryToTimeMillis(long pMillis) { mSummaryToTimeMillis = pMillis; }
  public Date getSummaryToTime() { return new Date(mSummaryToTimeMillis); }

  public long getCurrentTimeMillis() { return System.currentTimeMillis(); }
  public Date getCurrentTime() { return new Date(); }

  /** Orders groups by their group-by values */
  public int compareTo(Sortable pOther)
  {
    SummaryItem other = (SummaryItem) pOther;
    int n = Math.min(mKey.length, other.mKey.length);
    for (int i = 0; i < n; i++) {
      int c = mKey[i].compareTo(other.mKey[i]);
      if (c != 0)
        return c;
    }
    return mKey.length - other.mKey.length;
  }

  public String toString() {
    return "SummaryItem " + java.util.Arrays.asList(mKey) + " x" + mSummaryCount;
  }
}
