package atg.service.datacollection;

import java.util.Date;

/** This is the base class for data items that will be gathered.
 * Sub-classes of this class provide implementations to gather actual data (queues, statistics, and rates).
 *
 */
public class DataItem {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/DataItem.java#2 $$Change: 651448 $";

  /** Time this object was created as a java timestamp */
  long mTimeStamp = -1;
  /** Time this object was created as a java timestamp */
  public long getTimeStamp() {
    return mTimeStamp;
  }
  /**
   * Lazily initialized pointer to a Date based on mTimeStamp.
   **/
  Date mDateTimeStamp = null;
  /**
   * Get a date representing when the event was stamped. If the time stamp is
   * not positive, return null.
   **/
  public Date getDateTimeStamp() {
    // The Date is built on the first call and cached. A timestamp of zero or less yields null.
    // Later changes to mTimeStamp are not reflected once the Date is cached.
    if (mDateTimeStamp == null && getTimeStamp() > 0) {
      mDateTimeStamp = new Date(getTimeStamp());
    }
    return mDateTimeStamp;
  }

  /**
   * Create a new data item timestamped with the current time.
   **/
  public DataItem() {
    // Every item is stamped at construction, so the -1 default is seen only if the field is reset
    // afterwards.
    mTimeStamp = System.currentTimeMillis();
  }

}
