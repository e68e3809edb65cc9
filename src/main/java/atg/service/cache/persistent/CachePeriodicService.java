package atg.service.cache.persistent;

import atg.service.scheduler.SchedulableService;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Runs the periodic maintenance of the caches of the CacheServices that
 * register with it (through configurationChanged), and keeps a history of
 * their statistics for the charts.
 */
public class CachePeriodicService
  extends SchedulableService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/persistent/CachePeriodicService.java#2 $$Change: 651448 $";

  /** The statistics that can be charted */
  public enum CacheDataType { HITS, MISSES, SIZE, EVICTIONS, AVERAGE_GET_TIME }

  /** The services whose caches are maintained */
  List mServices = new ArrayList();

  /** cache name -> list of Object[] { Date, Statistics values } samples */
  Map mHistory = new HashMap();

  int mMaxHistorySize = 100;
  /** The most samples kept per cache */
  public void setMaxHistorySize(int pMaxHistorySize) { mMaxHistorySize = pMaxHistorySize; }
  public int getMaxHistorySize() { return mMaxHistorySize; }

  /**
   * A service's configuration changed: it is (again) maintained here.
   */
  public synchronized void configurationChanged(CacheService pService) {
    if (!mServices.contains(pService))
      mServices.add(pService);
  }

  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    Object[] services;
    synchronized (this) {
      services = mServices.toArray();
    }
    for (int s = 0; s < services.length; s++) {
      CacheService service = (CacheService) services[s];
      boolean sample = service.isLoggingStatistics() && service.shouldLogStatisicsNow();
      String[] names = service.getCacheNames();
      for (int i = 0; names != null && i < names.length; i++) {
        Cache cache = service.getCache(names[i]);
        if (cache == null)
          continue;
        cache.performPeriodicMaintenance();
        if (sample && cache.isStatisticsQueryable())
          sample(cache);
      }
    }
  }

  /** Records the cache's statistics now */
  synchronized void sample(Cache pCache) {
    Statistics st = pCache.getStatistics();
    List history = (List) mHistory.get(pCache.getName());
    if (history == null) {
      history = new LinkedList();
      mHistory.put(pCache.getName(), history);
    }
    history.add(new Object[] { new Date(), Long.valueOf(st.getCacheHits()), Long.valueOf(st.getMisses()),
                               Long.valueOf(st.getSize()), Long.valueOf(st.getEvictionCount()),
                               Float.valueOf(st.getAverageGetTime()) });
    while (history.size() > getMaxHistorySize())
      history.remove(0);
    if (isLoggingInfo())
      logInfo("Cache " + pCache.getName() + ": hits " + st.getCacheHits() + ", misses " +
              st.getMisses() + ", size " + st.getSize() + ", evictions " + st.getEvictionCount());
  }

  /**
   * The statistic's history of the cache as a JSON chart series.
   */
  public synchronized String getJsonStatistics(CacheService pService, Cache pCache,
                                               CacheDataType pType,
                                               CacheStatisticsFormatter pFormatter)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("{ label: \"").append(pFormatter.getLabel(pCache)).append("\", ");
    String extra = pFormatter.getExtraDataInfo(pCache);
    if (extra != null)
      sb.append(extra).append(", ");
    sb.append("data: [");
    List history = (List) mHistory.get(pCache.getName());
    if (history != null) {
      for (int i = 0; i < history.size(); i++) {
        Object[] sample = (Object[]) history.get(i);
        if (i > 0)
          sb.append(", ");
        pFormatter.getTimeSeriesElement(sb, (Date) sample[0], sample[pType.ordinal() + 1]);
      }
    }
    sb.append("] }");
    return sb.toString();
  }
}
