package atg.service.cache.persistent;

import java.util.Iterator;
import java.util.concurrent.ConcurrentMap;

/**
 *
 * <p>This interface defines the required methods and functionality of a persistent cache, maintained
 * by an implementation of the {@link CacheService}.<p>
 *
 */

@SuppressWarnings("unchecked")
public interface Cache {
  /**
   * get and getCacheElement count a hit and refresh the last access time, while getQuiet and
   * getQuietCacheElement leave both untouched. Diagnostic reads should use the quiet forms so they
   * do not extend an element's idle lifetime or inflate statistics. put notifies listeners and
   * putQuiet does not. Writes throw IllegalStateException while the cache is disabled, and
   * AbstractCache.nonBlockingRemoveAll relies on this by disabling the cache around removeAll.
   * remove returns false when the key is absent rather than throwing. invalidate(false) returns
   * before the work is done. Time-to-live and time-to-idle are in seconds. getUserData returns a
   * ConcurrentMap, so plug-ins sharing it need no extra locking for single-key operations.
   * CacheException, named in the throws clauses, is unchecked, so callers are not forced to catch
   * it.
   */
  public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/cache/persistent/Cache.java#2 $$Change: 651448 $";


  /**
   * getCacheService returns the parent cache manager which provides the implementation behavior of this cache.
   * @return CacheService implementation
   */
  public CacheService getCacheService();

  /**
   * getState - returns the state of this cache.
   * @return the state of this cache
   */
  public CacheState getState();

  /**
   *	put - adds a new {@link CacheElement} to the cache using default cache settings
   *
   * @param pKey key of the element
   * @param pValue object data of the element
   *
   * @throws IllegalArgumentException if the element cannot be added due to validation failures
   * @throws IllegalStateException if the cache is disabled
   * @throws CacheException on general error
   */
  public void put(Object pKey,Object pValue) throws IllegalArgumentException, IllegalStateException, CacheException;

  /**
   *	put - adds a new CacheElement to the cache using default cache settings
   *
   * @param pElement CacheElement to add to the cache
   *
   * @throws IllegalArgumentException if the element cannot be added due to validation failures
   * @throws IllegalStateException if the cache is disabled
   * @throws CacheException on general error
   */
  public void put(CacheElement pElement) throws IllegalArgumentException, IllegalStateException, CacheException;

  /**
   * putQuiet - adds a new CacheElement to the cache without notifying listeners
   *
   * @param pKey key of the element
   * @param pValue object data of the element
   * @throws IllegalArgumentException if the element cannot be added due to validation failures
   * @throws IllegalStateException if the cache is disabled
   * @throws CacheException on general error
   */
  public void putQuiet(Object pKey, Object pValue) throws IllegalArgumentException, IllegalStateException, CacheException;

  /**
   * putQuiet - adds a new CacheElement to the cache without notifying listeners
   *
   * @param element element to add to the cache
   * @throws IllegalArgumentException if the element cannot be added due to validation failures
   * @throws IllegalStateException if the cache is disabled
   * @throws CacheException on general error
   */
  public void putQuiet(CacheElement element) throws IllegalArgumentException, IllegalStateException, CacheException;

  /**
   * get returns the object data associated with the specified key.
   * Implementation should increment this element's hit count and update its last access time.
   *
   * @param key identifying the desired object
   * @return object found in the cache, or null of not found
   */
  public Object get(Object key);

  /**
   * getQuiet - retrieves an object from the cache without updating
   * the access time nor hit counts for the returned element.
   *
   * @param pKey identifying the element to return
   * @return The value Object in the cache corresponding to this <code>key</code>, or null
   */
  public Object getQuiet(Object pKey);

  /**
   * getKeyIterator - returns an iterator for the keys contained in the cache.
   * @return iterator of the cached keys
   * @throws IllegalStateException
   * @throws CacheException
   */
  public Iterator getKeyIterator() throws IllegalStateException,CacheException;

  /**
   * getCacheElement - returns a CacheElement for the specified key, and updates the
   * hitCount and lastAccessTime.
   * @param key identifying the item to fetch
   * @return the cache element for the specified key
   */
  public CacheElement getCacheElement(Object key);

  /**
   * getQuietCacheElement- returns a CacheElement for the specified <code>key</code>, and will
   * <em>NOT</em> update the hitCount or lastAccessTime of the returned element
   * @param pKey identifying the item to fetch
   * @return the cache element for the specified key
   */
  public CacheElement getQuietCacheElement(Object pKey);

  /**
   * remove - removes the element with the specified <code>key</code> from the cache,
   * @param pKey identifying the item to remove
   * @return <code>true</code> if the element was removed, <code>false</code> if it wasn't found
   * @throws IllegalStateException
   */
  public boolean remove(Object pKey) throws IllegalStateException;

  /**
   * removeAll - remove all cache entries
   * @throws IllegalStateException
   * @throws CacheException
   */
  public void removeAll() throws IllegalStateException,CacheException;

  /**
   * nonBlockingRemoveAll - removes all cache entries in the background
   */
  public void nonBlockingRemoveAll();

  /**
   * invalidate - invalidates the cache thereby removing all stale object entries
   * @param pBlocking if set to true, waits until the process is complete, otherwise it works in the background
   */
  public boolean invalidate(boolean pBlocking) throws IllegalStateException;

  /**
   * @return true if invalidation is disabled.
   */
  public boolean isDisableInvalidation();

  /**
   * @param disable if set to true, cache will not be invalidated
   */
  public void setDisableInvalidation(boolean disable);

  /**
   * Implementation should shutdown the cache.
   *
   * @throws IllegalStateException
   */
  public void shutdown() throws IllegalStateException;

  /**
   * Flush the cache.
   * @throws IllegalStateException
   */
  public void flush() throws IllegalStateException,CacheException;

  /**
   * getName - returns the name of this Cache
   * @return name of the cache
   */
  public String getName();

  /**
   * getTimeToLiveSeconds- returns the cache TTL Time to Live, in seconds.
   * @return the cache TTL Time to Live, in seconds.
   */
  public long getTimeToLiveSeconds();

  /**
   * getTimeToIdleSeconds - returns the cache TTI Time to Idle, in seconds.
   * @return the cache TTI Time to Idle, in seconds.
   */
  public long getTimeToIdleSeconds();

  /**
   * isEternal - whether or not this cache is eternal
   * @return true if the cache is eternal, else false.
   */
  public boolean isEternal();

  /**
   * isOverflowToDisk - whether cached items are spilled to disk if memory limits are reached
   * @return true if cached items are spilled to disk, else false
   */
  public boolean isOverflowToDisk();

  /**
   * isDiskPersistent - whether or not the cache persists entries across the lifetime of the VM.
   * @return true if entries persist across VMs, else false.
   */
  public boolean isDiskPersistent();

  /**
   * getStatistics - returns the statistics object for this Cache implementation
   * @return statistics object for the Cache
   */
  public Statistics getStatistics();

  /**
   * isDisabled - returns the disabled state of this cache
   * @return true if the cache is disabled
   */
  public boolean isDisabled();

  /**
   * setDisabled - set the disabled state of this cache
   * @param disabled
   */
  public void setDisabled(boolean disabled);

  /**
   * createCacheElement - creates and returns a new CacheElement object
   * @param key
   * @param value
   * @return element
   */
  public CacheElement createCacheElement(Object key, Object value);

  /**
   * performPeriodicMaintenance - runs periodic maintenance services
   */
  public void performPeriodicMaintenance();

  /**
   * delete on next maintenance cycle - used to delete this cache
   */
  public void deleteOnMaintenanceCycle();

  /**
   * Whether or not the object returned by getStatistics() can be queried for up to date information.
   * @return true if the statistics can be queried.
   */
  public boolean isStatisticsQueryable();

  /**
   * getMemoryStoreSize - returns the number of elements in the memory store
   * @return size of the memory store
   * @throws IllegalStateException
   */
  public long getMemoryStoreSize() throws IllegalStateException;

  /**
   * getMemoryStoreEvictionPolicyDescription - returns the description of this memory store's eviction policy
   * @return description of the memory store's eviction policy
   */
  public String getMemoryStoreEvictionPolicyDescription();

  /**
   * getMaxElementsInMemory - returns the maximum number of elements in memory for this cache
   * @return maximum number of elements in memory for this cache
   */
  public long getMaxElementsInMemory();

  /**
   * getDiskStoreSize - returns the number of elements in the disk store
   * @return number of elements in the disk store
   * @throws IllegalStateException
   */
  public long getDiskStoreSize() throws IllegalStateException;

  /**
   * getMaxElementsOnDisk - returns the maximum number of elements on disk
   * @return maximum number of elements on disk
   */
  public long getMaxElementsOnDisk();

  /**
   * getDiskExpiryThreadIntervalSeconds - returns the number of seconds between runs of the disk expiry thread
   * @return number of seconds between runs of the disk expiry thread
   */
  public long getDiskExpiryThreadIntervalSeconds();

  /**
   * The number of MB of the disk spool used to cache Elements when writing to the disk store.
   * @return diskSpoolBufferSizeMB
   */
  public int getDiskSpoolBufferSizeMB();

  /**
   * getUserData - returns the cache's instance data; handy for plug-in's to store arbitrary exchange data
   * @return cache user data state
   */
  public ConcurrentMap getUserData();

  /**
   * addCacheListener - registers a listener for this cache
   * @param pListener listener to register
   * @return true if the listener was added
   */
  public boolean addCacheListener(CacheListener pListener);

  /**
   * removeCacheListener - de-registers a listener for this cache
   * @param pListener - listener to de-register
   * @return true if the listener was removed and false if it was no longer present
   */
  public boolean removeCacheListener(CacheListener pListener);

  /**
   *  setDisplayName - sets the display name of the cache
   * @param pDisplayName
   */
  public void setDisplayName(String pDisplayName);

  /**
   * getDisplayName
   * @return the display name of the cache
   */
  public String getDisplayName();

}
