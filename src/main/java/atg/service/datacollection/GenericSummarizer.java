package atg.service.datacollection;

import atg.core.util.SortedVector;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.LogListener;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.util.Vector;

/**
 * Groups incoming items into SummaryItems keyed by the GroupBy properties. The groups are sent to
 * the listeners when the batch reaches the threshold or the schedule fires, then cleared.
 */
public class GenericSummarizer extends DataCollectorService 
  implements DataCollector, Schedulable, LogListener
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/datacollection/GenericSummarizer.java#2 $$Change: 651448 $";

  //----------------------------------------
  // mJobId
  // This value is assigned once this service starts a
  // scheduled job.
  //----------------------------------------
  int mJobId = -1;

  //----------------------------------------
  // mSummaryItemList
  // This holds the summary items grouped by criteria.
  //----------------------------------------
  SortedVector mSummaryItemList = new SortedVector(50);

  //----------------------------------------
  // mDataListeners
  // Data Listeners which this service sends 
  // summary items to.
  //----------------------------------------
  Vector mDataListeners; // lazily instantiated

  //---------------------------------------------------------------------------
  // properties (counters)
  //---------------------------------------------------------------------------

  //----------------------------------------
  /**
   * Total number of items added to this logger
   */
  int mTotalItemCount;
  /**
   * Lets callers reset the running total; flushing never resets it.
   */
  public void setTotalItemCount(int pTotalItemCount)
  {
    mTotalItemCount = pTotalItemCount;
  }
  public int getTotalItemCount()
  {
    return mTotalItemCount;
  }

  //----------------------------------------
  /**
   * Number of items added since last summarization
   */
  int mBatchItemCount;
  /**
   * Goes back to 0 each time localFlush runs.
   */
  public int getBatchItemCount()
  {
    return mBatchItemCount;
  }


  //---------------------------------------------------------------------------
  // properties (general)
  //---------------------------------------------------------------------------

  //----------------------------------------
  // mGroupBy
  //----------------------------------------
  String mGroupBy[];
  public void setGroupBy(String[] pGroupBy)
  {
    mGroupBy = pGroupBy;
  }
  public String[] getGroupBy()
  {
    return mGroupBy;
  }

  //---------------------------------------------------------------------------
  // properties (Schedulable)
  //---------------------------------------------------------------------------

  //----------------------------------------
  //mScheduler
  //  The scheduler control used to schedule this service.  
  //  This property must be set to enable the schedule functionality.
  //----------------------------------------  
  Scheduler mScheduler;
  public void setScheduler(Scheduler pScheduler)
  {
    mScheduler = pScheduler;
  }
  public Scheduler getScheduler()
  {
    return mScheduler;
  }


  //----------------------------------------
  //mSchedule
  //  The schedule for this scheduled job.  This property must be 
  //  set to enable the schedule functionality.
  //----------------------------------------
  Schedule mSchedule;
  public void setSchedule(Schedule pSchedule)
  {
    mSchedule = pSchedule;
  }
  public Schedule getSchedule()
  {
    return mSchedule;
  }


  //----------------------------------------
  //mJobName
  //  The name assigned to the scheduled job.
  //----------------------------------------
  String mJobName = "GenericSummarizer";
  public void setJobName(String pJobName)
  {
    mJobName = pJobName;
  }
  public String getJobName()
  {
    return mJobName;
  }

  //----------------------------------------
  //mJobDescription
  //  The description assigned to the scheduled job.
  //----------------------------------------
  String mJobDescription = getClass().getName();

  public void setJobDescription(String pJobDescription)
  {
    mJobDescription = pJobDescription;
  }

  public String getJobDescription()
  {
    return mJobDescription;
  }
  
  //---------------------------------------------------------------------------
  // properties (DataCollector)
  //---------------------------------------------------------------------------

  //----------------------------------------
  // mDataItemThreshold
  //  The number of data items that trigger a summarization to occur.
  //----------------------------------------
  int mDataItemThreshold;
  /**
   * With the default of 0, every item meets the threshold and triggers a flush. With 100, the
   * 100th item of a batch does.
   */
  public void setDataItemThreshold(int pDataItemThreshold)
  {
    mDataItemThreshold = pDataItemThreshold;
  }
  public int getDataItemThreshold()
  {
    return mDataItemThreshold;
  }
  
  //---------------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------------

  //----------------------------------------
  /**
      Sends a data item to any registered data listeners.
  */
  public synchronized void sendDataItem (Object pDataItem) {
    // The list is null until the first listener is added, so no listeners means nothing is sent.
    if ( mDataListeners != null) {
      int len = mDataListeners.size();
      for (int i = 0; i < len; i++) {
        ((DataListener) mDataListeners.elementAt(i)).addDataItem(pDataItem);
      }                                     
    }
  }

  //----------------------------------------
  /**

      @beaninfo description: adds a data listener to this service
  */
  public synchronized void addDataListener (DataListener pListener) {
    if (mDataListeners == null)
      mDataListeners = new Vector();
    mDataListeners.addElement(pListener);
  }
  
  //----------------------------------------
  /**
      @beaninfo description: removes this data listener from this service
  */
  public synchronized void removeDataListener (DataListener pListener) {
    if (mDataListeners != null)
      mDataListeners.removeElement(pListener);
  }

  //---------------------------------------------------------------------------
  /**
      @beaninfo description: returns the list of data listeners for this service
   */
  public synchronized DataListener[] getDataListeners () {
    if (mDataListeners == null) 
      // don't need to lazily init
      return new DataListener[0];

    DataListener ret[] = new DataListener[mDataListeners.size()];
    mDataListeners.copyInto(ret);
    return ret;
  }

  //----------------------------------------
  /**
      @beaninfo description: returns the count of data listeners for this service
  */
  public synchronized int getDataListenerCount() {
    return mDataListeners == null ? 0 : mDataListeners.size();
  }

  //----------------------------------------
  void startScheduledJob()
  {
    // Same rule as the file logger: schedules only with both scheduler and schedule set and no
    // active job.
    if ( getScheduler() != null &&
         getSchedule() != null &&
         mJobId == -1 ) {

      // schedule job
      if (isLoggingDebug()) {
        logDebug("starting scheduled job: " + getJobName());
      }
      ScheduledJob job = new ScheduledJob(getJobName(),
        getJobDescription(),
        getAbsoluteName(),
        getSchedule(),
        this,
        ScheduledJob.REUSED_THREAD);
      mJobId = getScheduler().addScheduledJob(job);
    }
  }

  //---------------------------------------------------------------------------
  void stopScheduledJob()
  {
    if ( getScheduler() != null  &&
         mJobId != -1 ) {
  
      if (isLoggingDebug()) {
        logDebug("stopping scheduled job: " + getJobName());
      }
      // Resetting to -1 lets a later start schedule the job again.
      getScheduler().removeScheduledJob(mJobId);
      mJobId = -1;
    }
  }

  //----------------------------------------
  /**
      @beaninfo description: responsible for logging log items
  */
  public synchronized void logEvent (LogEvent pLogEvent) {
    addDataItem(pLogEvent);
  }

  /**
      Adds a data item to its summary group and flushes once the
      data item threshold is reached.
  */
  public synchronized void addDataItem(Object pDataItem) {

    // get timestamp on objects coming in
    long now;
    // Items are accepted even before start; starting only adds the scheduled flush.
    int index;
    boolean needFlush;
    synchronized (this) {

      // add to batch count
      mBatchItemCount++;
      mTotalItemCount++;
  
      // create summary item
      now = System.currentTimeMillis();
      SummaryItem summaryItem = new SummaryItem(pDataItem,mGroupBy);
      // Applies only when this item starts a new group. For an existing group, the earlier item's
      // from-time is kept.
      summaryItem.setSummaryFromTimeMillis(now);
  
      // search for correct summary item grouping
      index = mSummaryItemList.findOrAdd(summaryItem);
      // findOrAdd returns the index of an equal existing group, or of the new item it inserted.
      summaryItem = 
        (SummaryItem) mSummaryItemList.elementAt(index);
      // The item is added to its group, whether that group is new or existing.
      summaryItem.addDataItem(pDataItem);
  
      // flush summary items once the batch reaches the threshold
      needFlush = mBatchItemCount >= mDataItemThreshold;
    }

    if ( needFlush )
      flush();
  }

  //----------------------------------------
  /**
      @beaninfo description: responsible for flushing the summary items
   */
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    // Flushes on schedule whatever the batch count, so partial batches are still sent.
    flush ();
  }

  //---------------------------------------------------------------------------
  /**
   * Sends the summary items, grouped by the "GroupBy" property, to the
   * data listeners and then clears them.
   */
   public synchronized void localFlush() {
    // All groups in one flush get the same end time. The batch count is reset and the groups are
    // removed; the total count is kept.
    if (isLoggingDebug()) {
      logDebug("localFlush() begin");
    }

    // set endtime
    long now = System.currentTimeMillis();

    // Each group is sent before the list is cleared, so listeners receive every group of the batch
    // once.
    int num = mSummaryItemList.size();
    for ( int i=0; i<num; i++ ) {
      SummaryItem item = (SummaryItem)mSummaryItemList.elementAt(i);
      
      // update summary stats for summary item
      item.setSummaryToTimeMillis(now);

      // pass the summary item on to the data listeners
      sendDataItem(item);
    }

    // reset batch item count 
    mBatchItemCount = 0;

    // removes all summary items
    mSummaryItemList.removeAllElements();

    if (isLoggingDebug()) {
      logDebug("localFlush() end");
    }

  }

  //----------------------------------------
  /**
      @beaninfo description: starts this logger
  */
  public synchronized void doStartService ()
  
  throws ServiceException
  {
    // job
    startScheduledJob();
  }

  //---------------------------------------------------------------------------
  /**
      Stops the data collector service.

      @beaninfo description: stops this logger
  */
  public synchronized void doStopService()
  
    throws ServiceException
  {
    // logger flush
    flush();

    // job
    stopScheduledJob();
   }
}
