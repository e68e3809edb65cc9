package atg.service.cache.persistent;

import atg.nucleus.DynamoEnv;
import atg.nucleus.GenericService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @beaninfo description: A helper component for implementations of CacheService.
 */
public abstract class CacheServiceImpl
  extends GenericService
  implements CacheService
{
	// ------------------------------------
	// Constants
	
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/persistent/CacheServiceImpl.java#2 $$Change: 651448 $";

  /** The extension for serialized object cache files. */
  static public final String SER_FILE_EXT = ".ser";
  
  /** The name of the default <code>CacheServer</code> data directory. */
  static public final String CACHE_DIR_NAME = "pcache";
  
  /** The absolute name of the periodic service component. */
  static public final String PERIODIC_SERVICE = "/atg/dynamo/service/cache/persistent/CachePeriodicService";

  /**
   * 60000 ms, used to convert between the minute-based property and the millisecond field.
   */
  private static int sMillisecondsInAMinute = 60 * 1000;
  
	// ------------------------------------
	// Member variables

  private CachePeriodicService mCachePeriodicService;

  /**
   * As a set, the same listener is registered once, and notification order is unspecified.
   */
  private Set<CacheServiceEventListener> mServiceEventListeners = new HashSet<CacheServiceEventListener>();

  /** The default root directory to store the cache files. */  
  private File mDefaultCacheDirectoryRoot;
  
  /** Whether to log statistics. */
  private boolean mLoggingStatistics = true;
  
  /** The maximum size of the statistics history. */ 
  private int mMaxStatisticsHistorySize = 100;
  
  /** The number of milli-seconds between statistics recordings. */
  private int mStatisticsSamplingMilliseconds = 1 * 60 * 1000;

  /** The time at which the next statistics recording should occur (0 = now). */ 
  private long mNextStatisticsLogTime = 0;
  
  //-------------------------------------
  /**
   * Return the CachePeriodicService this component will use for periodic 
   * operations.
   *
   * @return the CachePeriodicService for this CacheServiceImpl.
   * @beaninfo description: The CachePeriodicService to use for periodic operations.
   **/
  public CachePeriodicService getCachePeriodicService()
  {
    if (mCachePeriodicService == null)
    {
      // Resolved once by absolute name unless a service was set explicitly through the setter.
      mCachePeriodicService = (CachePeriodicService) resolveName(PERIODIC_SERVICE);
    }
    
    return mCachePeriodicService;
  }

  //-------------------------------------
  /**
   * Sets the CachePeriodicService this component will use for periodic 
   * operations.
   *
   * @param pService the CachePeriodicService for this CacheServiceImpl.
   **/
  public void setCachePeriodicService(CachePeriodicService pService)
  {
    mCachePeriodicService = pService;    
  }
  
  //-------------------------------------
  /**
   * Sets the number of minutes between statistics collection.
   * 
   * @param pMinutes
   */
  public void setStatisticsSamplingMinutes(int pMinutes)
  {
    // Values below 1 are raised to one minute, so 0 or -5 gives 60000 ms.
    mStatisticsSamplingMilliseconds = Math.max(1, pMinutes) * sMillisecondsInAMinute;
  }

  //-------------------------------------
  /**
   * Returns the number of minutes between statistics collection times.
   */
  public int getStatisticsSamplingMinutes()
  {
    // Integer division gives whole minutes. Since the setter stores only whole minutes, a set
    // value reads back unchanged.
    return (mStatisticsSamplingMilliseconds / sMillisecondsInAMinute);
  }

  // -------------------------------------
  /**
   * Adds a CacheServiceEventListener to the listeners for this component.
   * 
   * @param pListener
   * @return whether or not the listener was added
   */
  public boolean addCacheServiceEventListener(CacheServiceEventListener pListener)
  {
    return mServiceEventListeners.add(pListener);
  }

  // -------------------------------------
  /**
   * Removes a CacheServiceEventListener from the listeners for this component.
   * 
   * @param pListener
   * @return whether or not the listener was removed
   */
  public boolean removeCacheServiceEventListener(CacheServiceEventListener pListener)
  {
    return mServiceEventListeners.remove(pListener);
  }

  // -------------------------------------
  /**
   * Setter for bean property only.
   * 
   * @param pListeners
   */
  public void setCacheServiceEventListeners(CacheServiceEventListener[] pListeners)
  {
    // A null array is ignored. Listeners are added to the existing set rather than replacing it.
    if (pListeners != null)
    {
      for (CacheServiceEventListener listener : pListeners)
      {
        addCacheServiceEventListener(listener);
      }
    }
  }

  // -------------------------------------
  /**
   * Returns the listeners set for this component.
   * 
   * @return the listeners set for this component.
   */
  public Set<CacheServiceEventListener> getCacheServiceEventListenerSet()
  {
    // This is the live set, so changes to it change this component's listeners.
    return mServiceEventListeners;
  }

  // -------------------------------------
  /**
   * Getter for listeners bean property only.
   * 
   * @return a copy of the listeners set for this component.
   */
  public CacheServiceEventListener[] getCacheServiceEventListeners()
  {
    return getCacheServiceEventListenerSet().toArray(new CacheServiceEventListener[0]);
  }
  
  // -------------------------------------
  /**
   * This method will detect hash code collisions in all the caches in this server. This returns a
   * Map that contains an entry for each cache. The value is a Map whose key
   * is the collided hash code, and whose value is the number of collisions (i.e. the number of
   * unique keys that collide with that hash code).
   * 
   * @return Map of Maps that tell the hash keys that are in collision.
   */
  public Map detectCollisions()
  {
	Map<String, HashMap<Integer, Integer>> results = new HashMap<String, HashMap<Integer, Integer>>();

    for (String cacheName : getCacheNames())
    {
      Cache cache = getCache(cacheName);
      if (cache != null)
      {
        HashMap<Integer, Integer> detector = new HashMap<Integer, Integer>();

        Iterator ii = cache.getKeyIterator();
        while (ii.hasNext())
        {
        	Object key = ii.next();
        	int hashCode = key.hashCode();
          
          Integer count = detector.get(hashCode);
          // Counts distinct keys per hash code. For example, the keys "Aa" and "BB" both hash to
          // 2112 and give an entry 2112=2.
          detector.put(hashCode, ((count == null) ? 1 : (count.intValue() + 1)));
        }

        for (Iterator ii1 = detector.entrySet().iterator(); ii1.hasNext();)
        {
          Map.Entry me = (Map.Entry) ii1.next();
          
          Integer value = (Integer) me.getValue();
          if (value.intValue() == 1)
          {
            // Only hash codes with a count > 1 are collisions
            ii1.remove();
          }
        }
        // A cache with no collisions is still listed, with an empty map. Null caches are left out.
        results.put(cacheName, detector);
      }
    }
    return results;
  }

  // -------------------------------------
  /**
   * This method will display the hash code collisions in all the caches in this server.
   * 
   * @return Display string with stats for cache hash collisions.
   * 
   * @see #detectCollisions()
   * @beaninfo description: Detect and display cache collisions
   */
  public String detectAndDisplayCollisions()
  {
    return detectCollisions().toString();
  }
  //-------------------------------------
  /**
   * Dumps the caches to text files (each cache is dumped to a separate file)
   * @return a message describing the result of the dump.
   */
  public String dumpCachesToTextFiles()
  {
    File dir = new File(getComponentSpecificCacheDirectory());
    // Missing parent directories are created. An existing regular file at this path stops the dump
    // with a message and writes nothing.
    if (!dir.exists())
    {
      if (!dir.mkdirs())
        return "Could not create directory: " + dir.getAbsolutePath();
    }
    else
    {
      if (!dir.isDirectory())
      {
        return "Tried to dump data to directory: " + dir.getAbsolutePath() + 
               " but this is a regular file.";
      }
    }

    long dumpStart = System.currentTimeMillis();

    for (String cacheName : getCacheNames())
    {
      Cache cache = getCache(cacheName);
      if (cache != null)
      {
        long start = System.currentTimeMillis();

        // One file per cache, named after the cache. FileWriter truncates it, so a later dump
        // replaces an earlier one.
        File tmpFile = new File(dir, cache.getName() + ".txt");

        BufferedWriter out = null;
        try
        {
          out = new BufferedWriter(new FileWriter(tmpFile));

          Iterator ii = cache.getKeyIterator();
          while (ii.hasNext())
          {
            Object key = ii.next();
            
            // Get the CacheElement in a "quiet" way.
            CacheElement ce = cache.getQuietCacheElement(key);
            // Keys whose element cannot be fetched are skipped and not written.
            if (ce != null)
            {
              out.write("\nhashcode: " + key.hashCode());
              out.write("\nstatistics: ");
              out.write(ce.statisticsAsString(null).toString());
              out.write("\nkey: " + key.toString());
              out.write("\nvalue: " + ce.getValue());
              out.write("\n");
            }
          }
        }
        catch (IOException ioe)
        {
          // An I/O failure ends only this cache's dump, leaving a partial file. The loop continues
          // with the next cache.
          logError("Error dumping cache: " + cacheName + " to file: " + tmpFile.getAbsolutePath(), ioe);
        }
        finally
        {
          if (out != null)
          {
            try
            {
              out.close();
            }
            catch (IOException ioe)
            {
              logError("Error dumping cache: " + cacheName + " to file: " + tmpFile.getAbsolutePath(), ioe);
            }
            
            // The timing is logged only when the writer was opened, even if writing then failed.
            vlogInfo("Dumped cache {0.name} to file {1.absolutePath} in {2} milliseconds",
                cache,
                tmpFile,
                (System.currentTimeMillis() - start));
          }
        }
      }
    }
    
    // This message is returned even when some caches failed. Those failures appear only in the
    // log.
    return "Dumped cache data to directory: " + dir.getAbsolutePath() + 
           " in " + (System.currentTimeMillis() - dumpStart) + " milliseconds";
  }
  
  // -------------------------------------
  /**
   * Returns the JSON statistics for a cache.
   * 
   * @param pCache The cache for which the data is requested.
   * @param pType The type of data being requested.
   * @param pFormatter A formatter for the return data.
   * @return the JSON statistics data.
   */
  public String getJsonStatistics(Cache pCache, CachePeriodicService.CacheDataType pType, CacheStatisticsFormatter pFormatter)
  {
    String result = "";
    CachePeriodicService cps = getCachePeriodicService();
    
    // An empty string is returned when no periodic service is available.
    if (cps != null)
      result = cps.getJsonStatistics(this, pCache, pType, pFormatter);
    return result;
  }
  
  // -------------------------------------
  /**
   * Notify all the listeners that this component has been initialized.
   */
  protected void listenersNotifyInitialized()
  {
    // This iterates an array copy of the listeners, so a listener may add or remove listeners from
    // within notifyInitialized.
    for (CacheServiceEventListener csel : getCacheServiceEventListeners())
    {
      csel.notifyInitialized(this);
    }
  }

  // -------------------------------------
  /**
   * Notify all the listeners that this component has been disposed.
   */
  protected void listenersNotifyDisposed()
  {
    // This iterates the live set, so a listener must not add or remove listeners from within
    // notifyDisposed, since HashSet iterators are fail-fast.
    for (CacheServiceEventListener csel : getCacheServiceEventListenerSet())
    {
      csel.notifyDisposed(this);
    }
  }

  // -------------------------------------
  /**
   * Notify all CacheServiceEventListeners that a cache has been added.
   * 
   * @param pCacheName
   */
  public void listenersNotifyCacheAdded(String pCacheName)
  {
    for (CacheServiceEventListener csel : getCacheServiceEventListenerSet())
    {
      csel.notifyCacheAdded(this, pCacheName);
    }
  }

  // -------------------------------------
  /**
   * Notify all CacheServiceEventListeners that a cache has been removed.
   * 
   * @param pCacheName
   */
  protected void listenersNotifyCacheRemoved(String pCacheName)
  {
    for (CacheServiceEventListener csel : getCacheServiceEventListenerSet())
    {
      csel.notifyCacheRemoved(this, pCacheName);
    }
  }

  // -------------------------------------
  /**
   * Return the default server-specific cache directory root directory. By default this is in the data directory parent
   * directory and is named "pcache"
   * 
   * @return File The directory where this CacheServiceImpl should store cache files.
   */
  public File getDefaultServerSpecificCacheDirectoryRoot()
  {
    File result = null;
    File fileServerDirectory = DynamoEnv.getDataDirServerHomeResourceFile(".");
    if (fileServerDirectory != null)
    {
      // The cache directory is a sibling named "pcache" of the server home directory. If
      // canonicalizing fails, java.io.tmpdir/pcache is used instead. If no server home is found,
      // the result is null.
      File fileResult = fileServerDirectory.getParentFile();
      try
      {
        fileResult = new File(fileResult.getCanonicalPath(), CACHE_DIR_NAME);
      }
      catch (IOException ioe)
      {
        fileResult = new File(System.getProperty("java.io.tmpdir"), CACHE_DIR_NAME);
        vlogWarning("No server specific cache directory could be found, using{0} instead.", System.getProperty("java.io.tmpdir"));
      }
      result = fileResult;
    }
    return result;
  }

  // -------------------------------------
  /**
   * Return the cache directory root directory that is currently in effect.
   * 
   * @return File The directory where this CacheServiceImpl should store cache files.
   */
  public File getDefaultCacheDirectoryRoot()
  {
    // An explicitly set root always wins. Otherwise the server-specific default is recomputed on
    // every call.
    if (mDefaultCacheDirectoryRoot != null)
      return mDefaultCacheDirectoryRoot;
    else
      return getDefaultServerSpecificCacheDirectoryRoot();
  }

  // -------------------------------------
  /**
   * Allow overriding the default cache directory.
   * 
   * @param pCacheDirectoryRoot The root cache directory.
   * @beaninfo description: The root directory of where to store all the cache files.
   */
  public void setDefaultCacheDirectoryRoot(File pCacheDirectoryRoot)
  {
    mDefaultCacheDirectoryRoot = pCacheDirectoryRoot;
  }

  // -------------------------------------
  /**
   * Returns this CacheService's directory on the file system.
   * 
   * @return This component's cache directory.
   */
  public String getComponentSpecificCacheDirectory()
  {
    String dir = null;
    if (getDefaultCacheDirectoryRoot() != null)
    {
      // Maps the component's absolute name onto subdirectories of the root, with either slash kind
      // becoming the platform separator. For example, root /data/pcache and name /atg/x/MyCache
      // give /data/pcache/atg/x/MyCache.
      File f = new File(getDefaultCacheDirectoryRoot(), 
                        getAbsoluteName().replace('/', File.separatorChar)
                                         .replace('\\', File.separatorChar));
      dir = f.getAbsolutePath();
    }
    return dir;
  }

  // -------------------------------------
  /**
   * 
   * @return whether or not to log statistics.
   */
  public boolean isLoggingStatistics()
  {
    return mLoggingStatistics;
  }

  // -------------------------------------
  /**
   * 
   * @param pLoggingStatistics
   */
  public void setLoggingStatistics(boolean pLoggingStatistics)
  {
     if (isLoggingStatistics() != pLoggingStatistics)
     {
       mLoggingStatistics = pLoggingStatistics;
       // The periodic service is notified only when the value actually changes. Setting the same
       // value again does nothing.
       getCachePeriodicService().configurationChanged(this);
     }
  }

  // -------------------------------------
  /**
   * 
   * @return the maximum statistics history size.
   */
  public int getMaxStatisticsHistorySize()
  {
    return mMaxStatisticsHistorySize;
  }

  // -------------------------------------
  /**
   * 
   * @param pMaxSize
   */
  public void setMaxStatisticsHistorySize(int pMaxSize)
  {
    // The history never holds fewer than 3 samples. For example, 0 or 1 becomes 3.
    mMaxStatisticsHistorySize = Math.max(3, pMaxSize);
  }

  // -------------------------------------
  /**
   * Returns whether or not statistics should be logged. Will always return true for the first query,
   * and will return true the first time the current time is later than the sampling time.
   * 
   * @return Whether or not statistics should be logged now.
   */
  public boolean shouldLogStatisicsNow()
  {
    long now = System.currentTimeMillis();
    // The zero check makes the very first call log. Each call that logs moves the next time to now
    // plus the sampling interval, so with the default 60000 ms, a log at 1,000,000 ms makes calls
    // return false until 1,060,000 ms. A changed sampling interval takes effect only after the
    // next logged sample.
    boolean log = (mNextStatisticsLogTime == 0L) || (now >= mNextStatisticsLogTime);
    if (log)
    {
      mNextStatisticsLogTime = now + mStatisticsSamplingMilliseconds;
    }
    return log;
  }
}
