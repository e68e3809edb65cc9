package atg.reporting.datacollection;

import java.util.Date;

/**
 * Base log entry object.
 */
public class LogEntry
{
  //-------------------------------------
  /** Class Version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/reporting/datacollection/LogEntry.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  /**
   * The id of this entry.
   */
  Long mId;
  public void setId(Long pId){ mId=pId;}
  public Long getId(){ return mId;}

  //-------------------------------------
  /**
   * The timestamp of this entry, in milliseconds since January 1, 1970 UTC.
   */
  long mTimestamp;
  public void setTimestamp(long pTimestamp){ mTimestamp=pTimestamp;}
  public long getTimestamp(){ return mTimestamp;}
  /**
   * Gets the timestamp as a Date object.
   */
  Date mTimestampAsDate;
  public Date getTimestampAsDate() {
    // The Date is built on first use and then reused for later calls.
    if (mTimestampAsDate == null) {
      mTimestampAsDate = new Date(mTimestamp);
    }
    return mTimestampAsDate;
  }


  //-------------------------------------
  // Constructors
  //-------------------------------------
  /**
   * Creates an entry for this logged item.
   * @param pId The Long object that identifies this item.
   */
  public LogEntry(Long pId, long pTimestamp)
  {
    // The id may be null. RepositoryItemChangeLogEntryGenerator creates entries this way.
    mId = pId;
    mTimestamp = pTimestamp;
  }

  /**
   * Creates an item with a timestamp of the current time
   */
  public LogEntry(Long pId) {
    mId = pId;
    // The timestamp is the construction time in milliseconds since the epoch.
    mTimestamp = System.currentTimeMillis();
  }


  //-----------------------------------
  /**
   * Dumps properties.
   */
  public String toString() {
    // Gives e.g. "LogEntry[id=42; timestamp=<Date.toString()>]", or "id=null" when no id is set.
    StringBuffer sb = new StringBuffer("LogEntry");
    sb.append("[");
    sb.append("id=" + getId());
    sb.append("; timestamp=" + getTimestampAsDate());
    sb.append("]");
    return sb.toString();
  }

} // end of class
