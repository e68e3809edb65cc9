package atg.adapter.gsa;

import atg.nucleus.ServiceException;
import atg.repository.RepositoryException;
import atg.repository.query.QueryCache;
import atg.service.datacollection.DataSource;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

//---------------------------------------------------------------------------
/**
 * This class is a data collection statistics source for the state of the item and query caches.
 *  The current state of the caches is logged and sent to all QueueListeners attached to this service.
 *  <p>
 *  This implementation uses two properties:
 *    ItemDescriptorNames is an array of the names of the GSA itemDescriptors that will be logged
 *    (if null, all item descriptors of the repository are used).
 *    Repository is the GSARepository object that contains the ItemDescriptors.
 *  The Scheduler and Schedule properties are optional properties that can be used to schedule
 *  when the logging will occur.  If these properties are not specified, then no scheduled event will occur.
 *  <p>
 *  This service may be extended to add more event information, such as adding listeners to GSARepository
 *  InvalidateItemCache events and logging this data.
 *
 */
public class StatService
  extends  DataSource
  implements Schedulable
{
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/StatService.java#2 $$Change: 651448 $";

    //-------------------------------------
    /**
     * This is a class that contains the data items for logging.
     */
    public class DataItem
    {
        public static final String CLASS_VERSION =
          "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/StatService.java#2 $$Change: 651448 $";

        long mTimestamp;
        String mName;
        char mType;
        int mEntryCount;
        int mCacheSize;
        int mAccessCount;
        int mHitCount;
        int mMissCount;
        int mCacheInvalidationCount;
        int mEntryInvalidationCount;

        public long getTimestamp ()
        {
          return mTimestamp;
        }

        public void setName (String pName)
        {
          mName = pName;
        }

        public String getName ()
        {
          return mName;
        }

        /** (I)tem cache, or (Q)query cache */
        public char getType ()
        {
          return mType;
        }

        public int getEntryCount ()
        {
          return mEntryCount;
        }

        public int getCacheSize ()
        {
          return mCacheSize;
        }

        public int getAccessCount ()
        {
          return mAccessCount;
        }

        public int getHitCount ()
        {
          return mHitCount;
        }

        public int getMissCount ()
        {
          return mMissCount;
        }

        public int getCacheInvalidationCount ()
        {
          return mCacheInvalidationCount;
        }

        public int getEntryInvalidationCount ()
        {
          return mEntryInvalidationCount;
        }

    }

    //-------------------------------------
    // Member Variables
    //-------------------------------------

    //---------------------------------------
    // Repository
    //---------------------------------------

    GSAItemDescriptor[] mDescriptors = null;

    /**
     * The repository must be set before the service starts. initialize looks up every descriptor
     * through it, and also takes the name list from it when ItemDescriptorNames is null.
     */
    GSARepository mRepository;

    /**
     * This property sets the repository.
     */
    public void setRepository (GSARepository pRepository)
    {
      mRepository = pRepository;
    }

    /**
     * This property gets the repository.
     */
    public GSARepository getRepository ()
    {
      return mRepository;
    }

    //---------------------------------------
    // ItemDescriptorNames

    String[] mItemDescriptorNames = null;

    /**
     * This property specifies the names of the GSAItemDescriptors to log.
     *  If null, the all of the names in the repository will be used.
     * @see #getRepository
     */
    public void setItemDescriptorNames (String[] pItemDescriptorNames)
    {
      mItemDescriptorNames = pItemDescriptorNames;
      // While running, a new name list is resolved at once, and a lookup failure is logged rather
      // than thrown. While stopped, the old descriptors are dropped and doStartService resolves
      // the names on start.
      if (isRunning ()) {
        try {
          initialize ();
        }
        catch (RepositoryException re) {
          if (isLoggingError ())
            logError (re);
        }
      }
      else
        mDescriptors = null;
    }

    /**
     * Gets the names of the GSAItemDescriptors to log.
     * @see #getRepository
     */
    public String[] getItemDescriptorNames ()
    {
      return mItemDescriptorNames;
    }

    //---------------------------------------
    // LogItemCache
    boolean mLogItemCache = true;

    /**
     * This property specifies if the Item cache will be logged.
     */
    public void setLogItemCache (boolean pLogItemCache)
    {
      mLogItemCache = pLogItemCache;
    }

    /**
     * This property gets if the Item cache will be logged.
     */
    public boolean getLogItemCache ()
    {
      return mLogItemCache;
    }
    /**
     * This property gets if the Item cache will be logged.
     */
    public boolean isLogItemCache ()
    {
      return mLogItemCache;
    }

    //---------------------------------------
    // LogQueryCache
    boolean mlogQueryCache = true;

    /**
     * This property specifies if the Query cache will be logged.
     */
    public void setlogQueryCache (boolean plogQueryCache)
    {
      mlogQueryCache = plogQueryCache;
    }

    /**
     * This property gets if the Query cache will be logged.
     */
    public boolean getlogQueryCache ()
    {
      return mlogQueryCache;
    }
    /**
     * This property gets if the Query cache will be logged.
     */
    public boolean islogQueryCache ()
    {
      return mlogQueryCache;
    }
    //---------------------------------------
    // Scheduler

    Scheduler mScheduler;

    /**
     * This property sets the scheduler.  This is a Schedulable service.
     */
    public void setScheduler (Scheduler pScheduler)
    {
      mScheduler = pScheduler;
    }

    /**
     * This property gets the Scheduler.  This is a Schedulable service.
     */
    public Scheduler getScheduler ()
    {
      return mScheduler;
    }

    //---------------------------------------
    // Schedule

    Schedule mSchedule;

    /**
     * This property sets the schedule.  This determines how often the cache
     *  will be logged.
     */
    public void setSchedule (Schedule pSchedule)
    {
      mSchedule = pSchedule;
    }

    /**
     * This property gets the schedule.  This determines how often the cache
     *  will be logged.
     */
    public Schedule getSchedule ()
    {
      return mSchedule;
    }

    //---------------------------------------
    // JobId

    int mJobId = -1;

    /**
     * This property gets the JobId of the scheduled task.
     */
    public int getJobId ()
    {
      // -1 means no job is currently scheduled.
      return mJobId;
    }

    //---------------------------------------
    // JobName

    String mJobName = "GSA Stat Service";

    /**
     * This property sets the job name of the scheduled task.
     */
    public void setJobName (String pJobName)
    {
      mJobName = pJobName;
    }

    /**
     * This property gets the job name of the scheduled task.
     */
    public String getJobName ()
    {
      return mJobName;
    }

    //---------------------------------------
    // JobDescription

    String mJobDescription = "sample GSA cache statistics and send to listeners";

    /**
     * This property sets the job description of the scheduled task.
     */
    public void setJobDescription (String pJobDescription)
    {
      mJobDescription = pJobDescription;
    }

    /**
     * This property gets the job description of the scheduled task.
     */
    public String getJobDescription ()
    {
      return mJobDescription;
    }

    //-------------------------------------
    // Public methods
    //-------------------------------------

    //---------------------------------------------------------------------------
    /**
     * Looks up the item descriptor for each entry in the ItemDescriptorNames list.
     */
    void initialize ()
      throws RepositoryException
    {
      // retrieve the list of descriptors, either ones specified in the ItemDescriptorNames
      // property or all of the gsa tables in the GSA repository.

      String[] names = getItemDescriptorNames ();
      // A null list means every item descriptor in the repository. An empty array means none, so
      // logStats then sends nothing.
      if (names == null)
        // use all of the tables in the repository..
        names = getRepository ().getItemDescriptorNames ();

      int num = names.length;
      // Each looked-up descriptor is cast to GSAItemDescriptor, so a descriptor of another type
      // throws ClassCastException.
      GSAItemDescriptor[] descriptors = new GSAItemDescriptor[num];
      for (int i = 0; i < num; i++)
        descriptors[i] = (GSAItemDescriptor) mRepository.getItemDescriptor (names[i]);
      mDescriptors = descriptors;
    }

    //---------------------------------------------------------------------------
    /**
     * Gets the cache statistics details for each entry in the ItemDescriptorNames list.
     */
    public void logStats ()
    {
      // mDescriptors stays null until the service has started, or after names are set while it is
      // stopped. In those cases no data is sent.
      if (mDescriptors == null) {
        if (isLoggingWarning ())
          logWarning ("no item descriptors to log");

        return;
      }

      int num = mDescriptors.length;
      // All item-cache records fill the first half of the array and all query-cache records fill
      // the second half. For example, with num = 3 the item records are at 0..2 and the query
      // records at 3..5, so listeners receive every item record before any query record.
      DataItem[] data = new DataItem[num*2];

      for (int i = 0; i < num; i++) {
        // One timestamp is shared by a descriptor's item record and its query record, which lets
        // the two be paired. Different descriptors get different timestamps.
        long timestamp = System.currentTimeMillis ();

        GSAItemDescriptor desc = mDescriptors[i];
        ItemCache itemCache = desc.getItemCache ();

        // The repository view must be a GSAView, or this cast throws ClassCastException.
        GSAView view = (GSAView) desc.getRepositoryView ();
        QueryCache queryCache = view.getCache ();

        DataItem itemData = new DataItem ();
        itemData.mName = desc.getItemDescriptorName ();
        itemData.mType = 'I';
        itemData.mTimestamp = timestamp;
        itemData.mEntryCount = itemCache.getEntryCount ();
        itemData.mCacheSize = itemCache.getItemCacheSize ();
        itemData.mAccessCount = itemCache.getAccessCount ();
        itemData.mHitCount = itemCache.getHitCount ();
        itemData.mMissCount = itemCache.getMissCount ();
        itemData.mCacheInvalidationCount = itemCache.getCacheInvalidationCount ();
        itemData.mEntryInvalidationCount = itemCache.getEntryInvalidationCount ();
        data[i] = mLogItemCache ? itemData : null;

        DataItem queryData = new DataItem ();
        queryData.mName = desc.getItemDescriptorName ();
        queryData.mType = 'Q';
        queryData.mTimestamp = timestamp;
        queryData.mEntryCount = queryCache.getEntryCount ();
        queryData.mCacheSize = queryCache.getQueryCacheSize ();
        queryData.mAccessCount = queryCache.getAccessCount ();
        queryData.mHitCount = queryCache.getHitCount ();
        queryData.mMissCount = queryCache.getMissCount ();
        queryData.mCacheInvalidationCount = queryCache.getCacheInvalidationCount ();
        queryData.mEntryInvalidationCount = queryCache.getEntryInvalidationCount ();
        data[i + num] = mlogQueryCache ? queryData : null;
      }

      // and now send the data items..
      for (int i = 0; i < data.length; i++)
        if (data[i] != null)
          sendDataItem (data[i]);
    }

    //---------------------------------------------------------------------------
    /**
     * starts this service's scheduled task.
     */
    void startScheduledJob ()
    {
      // A job is scheduled only when both a Scheduler and a Schedule are set. The -1 check stops a
      // repeated start from adding a second job.
      if ( (getScheduler () != null) && (getSchedule () != null) && (mJobId == -1)) {
        if (isLoggingDebug ())
          logDebug ("starting scheduled job: " + getJobName ());

        // schedule this template..
        ScheduledJob job = new ScheduledJob (getJobName (), getJobDescription (),
                                             getAbsoluteName (), getSchedule (),
                                             this, ScheduledJob.REUSED_THREAD);
        // The returned id is kept so that stopScheduledJob can remove exactly this job.
        mJobId = getScheduler ().addScheduledJob (job);
      }
    }

    //---------------------------------------------------------------------------
    /**
     * stops this service's scheduled task.
     */
    void stopScheduledJob ()
    {
      if (getScheduler () != null) {
        if (mJobId != -1) {
          if (isLoggingDebug ())
            logDebug ("stopping scheduled job: " + getJobName ());
          getScheduler ().removeScheduledJob (mJobId);
          // Resetting the id to -1 lets a later start schedule the job again.
          mJobId = -1;
        }
      }
    }

    //---------------------------------------------------------------------------
    /**
     * Get the GSA cache statistics and send to Queue System.
     */
    public void performScheduledTask (Scheduler pScheduler, ScheduledJob pJob)
    {
      // Each scheduled run sends one complete snapshot of every configured descriptor.
      logStats ();
    }

    //---------------------------------------
    // start and stop services

    //---------------------------------------------------------------------------
    /**
     * Looks up the item descriptors and starts the scheduled job.
     */
    @Override
    public void doStartService ()
      throws ServiceException
    {
      // initialize the service..
      try {
        // A descriptor lookup failure aborts the start as a ServiceException, and in that case the
        // job is never scheduled.
        initialize ();
      }
      catch (RepositoryException re) {
        throw new ServiceException (re);
      }

      // schedule the statistics job
      startScheduledJob ();
    }

    //---------------------------------------------------------------------------
    /**
     * Stops the scheduled job.
     */
    @Override
    public void doStopService ()
    {
      // stop the statistics job from running
      stopScheduledJob ();
    }

}
