package atg.repository.query;

import atg.adapter.gsa.GSARepository;
import atg.adapter.version.VersionView;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryViewImpl;
import atg.versionmanager.DevelopmentLine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * This is a cache for the query methods in RepositoryView.
 * Each time a query is cached by QueryCacheEntry, a list
 * of dependencies, consisting of item descriptors and
 * properties, is recorded and stored in a list.  If any
 * item descriptor fires a property changes event, the
 * query cache is locked and all cached queries associated
 * with the property are removed from the cache.
 *
 * <p> This class is thread-safe, except for the constructor.
 *
 */

public class QueryCache
{
    //-------------------------------------
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/query/QueryCache.java#2 $$Change: 651448 $";


    public static final int CACHE_DEBUG_LEVEL = 2;

    /**
     * The default query reissue timeout in milliseconds.
     * A value of zero (0) means no waiting for other threads.
     */
    static final int DEFAULT_QUERY_REISSUE_TIMEOUT_MILLIS = 30000; // 30 seconds

    //-------------------------------------
    // Member variables
    //-------------------------------------

    //
    // entry keys map to query cache entries
    //
    Map mQueryCache = new HashMap ();

    /**
     * This is the lock that is held while performing
     * any significant operations on mQueryCache or any
     * QueryDependency cached in a bp for this cache.
     */
    Object mQueryCacheLock = new Object ();

    QueryCacheEntry mFirst = null;
    QueryCacheEntry mLast = null;

    //
    // Allows us to share QueryDependency objects
    //
    Map mQueryDependencies = new HashMap ();


    RepositoryViewImpl mView;
    public void setView (RepositoryViewImpl pView) { mView = pView;}
    public RepositoryViewImpl getView () { return mView; }

    public ItemDescriptorImpl getItemDescriptor () {
	return (ItemDescriptorImpl) getView ().getItemDescriptor ();
    }

    public RepositoryImpl getRepository () {
      return (RepositoryImpl) getView ().getRepository ();
    }


    /**
     * Defaults to 0 unless set through the two-argument constructor or the setter.
     */
    int mQueryCacheSize = 0;
    public void setQueryCacheSize (int pQueryCacheSize) { mQueryCacheSize = pQueryCacheSize;}

    /**
     * Returns the max size of the cache; a negative value means
     * the cache has no size limit
     */
    public int getQueryCacheSize () { return mQueryCacheSize; }

    /**
     * Controls weather the query cache will get the most up to date query results as
     * they change, or take some time in them being out of sync.
     *
     * The default value is 0, meaning the cache will always be in sync.
     * Any positive value will be the allowed number of millis to be out of sync.
     */
    long mQueryExpireTimeout = 0l;
    /**
     * 0 or less disables time-based expiry. A positive value is the maximum entry age in
     * milliseconds.
     */
    public void setQueryExpireTimeout (long pQueryExpireTimeout) { mQueryExpireTimeout = pQueryExpireTimeout;}

    /**
     * Controls weather the query cache will get the most up to date query results as
     * they change, or take some time in them being out of sync.
     *
     * The default value is 0, meaning the cache will always be in sync.
     * Any positive value will be the allowed number of millis to be out of sync.
     */
    public long getQueryExpireTimeout () { return mQueryExpireTimeout; }

    /**
     * Returns the number of entries in the query cache.
     *
     * @return number of query cache entries.
     */
    public int getEntryCount () {
        synchronized (mQueryCacheLock) {
            return mQueryCache.size ();
        }
    }

    //
    // statistics & logging information
    //
    
    int mAccessCount = 0;

    public void setAccessCount (int pAccessCount) { mAccessCount = pAccessCount; }
    public int getAccessCount () { return mAccessCount; }

    int mHitCount = 0;

    public void setHitCount (int pHitCount) { mHitCount = pHitCount; }
    public int getHitCount () { return mHitCount; }

    /**
     * These increments synchronize on this object, not on mQueryCacheLock.
     */
    synchronized void incrementHitCount () {
        mHitCount++;
    }

    int mMissCount = 0;
    int mCacheInvalidationCount;

    public void setMissCount (int pMissCount) { mMissCount = pMissCount; }
    public int getMissCount () { return mMissCount; }

    synchronized void incrementMissCount () {
        mMissCount++;
    }

    public void setCacheInvalidationCount (int pCacheInvalidationCount) {
        mCacheInvalidationCount = pCacheInvalidationCount;
    }
    public int getCacheInvalidationCount () { return mCacheInvalidationCount; }
    int mEntryInvalidationCount = 0;

    public void setEntryInvalidationCount (int pEntryInvalidationCount) {
        mEntryInvalidationCount = pEntryInvalidationCount;
    }
    public int getEntryInvalidationCount () { return mEntryInvalidationCount; }

    synchronized void incrementEntryInvalidationCount () {
        mEntryInvalidationCount++;
    }

    /**
     * The counters are reset one by one, without a lock.
     */
    public void resetStats () {
        if (isLoggingDebug ())
            logDebug ("reset stats, item cache for " + getItemDescriptor ().getItemDescriptorName ());

        setAccessCount (0);
        setHitCount (0);
        setMissCount (0);
        setCacheInvalidationCount (0);
        setEntryInvalidationCount (0);
    }

    //-------------------------------------
    // Constructors
    //-------------------------------------

    public QueryCache (RepositoryViewImpl pView,
                       int pSize)
    {
        setView (pView);
        setQueryCacheSize (pSize);
    }

    public QueryCache (RepositoryViewImpl pView)
    {
        setView (pView);
    }

    //-------------------------------------
    // Methods
    //-------------------------------------

    /**
     * Invalidates all cached entries and drops all query
     * dependencies of this cache.
     */
    public void invalidate ()
    {
        // The maps are replaced rather than cleared. Every dependency is unhooked from its item
        // descriptor and marked not in use, so later removeQueryDependency calls on them return at
        // once.
        synchronized (mQueryCacheLock) {
            mCacheInvalidationCount++;

            // Discard the old maps.
            mQueryCache = new HashMap ();
            mFirst = null;
            mLast = null;

            for (Iterator i = mQueryDependencies.keySet ().iterator (); i.hasNext ();) {
                QueryDependency qd = (QueryDependency) i.next ();

                //
                // This is a full invalidation, so stop listening
                // for property changes on every dependency.
                //
                qd.getItemDescriptor ().removePropertiesChangedListener (qd);
                qd.setInUse (false);
            }
            mQueryDependencies = new HashMap ();
        }
    }

    /**
     * Stops listening to property changes for the given
     * dependency and removes all entries depending on it.
     */
    public void removeQueryDependency (QueryDependency pList)
    {
        synchronized (mQueryCacheLock) {
            // setInUse(false) comes before the loop. removeEntry calls back into this method when
            // a dependency's entry set empties, and the early return stops that nested call for
            // this same dependency.
            if (!pList.isInUse ())
                return;

            pList.setInUse (false);
            
            Set entriesSet = pList.getQueryCacheEntries ();
            Iterator entries = entriesSet.iterator ();
            while (entries.hasNext ()) {
                QueryCacheEntry ce = (QueryCacheEntry) entries.next ();
                
                //
                // Because we're holding the mQueryCacheLock,
                // we can be sure that the ce doesn't have
                // this pList anymore.
                //
                if (!ce.getQueryDependencyList ().remove (pList)) {
                    if (isLoggingDebug ())
                        logDebug ("Can't find QueryDependency in cache entries list entry=" + System.identityHashCode (ce));
                }
                
                // this query has a propertychange event
                // depended upon it, expire it
                incrementEntryInvalidationCount ();
                removeEntry (ce, mQueryCache);
            }

            pList.getItemDescriptor ().removePropertiesChangedListener (pList);

            // remove pList from list of QueryLists
            mQueryDependencies.remove (pList);
        }
    }

    /**
     * This function provides the normal query behavior except
     * it caches entries so it can be faster.
     */
    public RepositoryItem[]
        executeCachedQuery (Query pQuery, QueryOptions pOptions)
            throws RepositoryException
    {
	QueryCacheEntry entry = findOrCreateEntry (pQuery, pOptions, null);

        RepositoryItem[] answer;
        boolean populated = false;

        // An uncachable query counts as a miss but never as a hit.
        if (entry == null) {
            // if the query cannot be cached, just execute it
	    answer = executeUncachedQuery (pQuery, pOptions);

	    // we have intentionally not increased the query hit
	    // counter here, since no caching happens anyway
            incrementMissCount ();
	}
	else {
	    // An invalid entry is always repopulated. A valid one is checked for age only when the
	    // expire timeout is positive. For example, with a timeout of 5000 and a cache time of
	    // 1000, the entry expires at now=6001 but not at 6000.
	    if (!entry.isValid ()) {
                populateEntry (entry);
                populated = true;
            } else if (getQueryExpireTimeout () > 0) {
                long now = System.currentTimeMillis ();
                if (entry.getQueryCacheTime () > 0) {
                    //
                    // We're expiring items based on time
                    //
                    if ((now - entry.getQueryCacheTime ()) > getQueryExpireTimeout ()) {
                        if (isLoggingDebug ()) logDebug ("expiredQueryFromCache(" + getItemDescriptor ().getItemDescriptorName ()
                                                                                  + ", " + pQuery
                                                                                  + ", " + pOptions
                                                                                  + ", " + getQueryExpireTimeout () + ")");
                        // The entry is marked invalid and its time is reset first. Otherwise
                        // populateEntry would see a valid entry and return without re-running the
                        // query.
                        entry.setValid (false);
                        entry.setQueryCacheTime (0);
                        incrementEntryInvalidationCount ();
                        populateEntry (entry);
                        populated = true;
                    }
                }
            }

            String[] ids = entry.getItemIds (pOptions);
            // Both null and empty id arrays yield a null answer rather than an empty array.
            if (ids == null || ids.length == 0) {
                answer = null;
            } else {
		String descName = getItemDescriptor ().getItemDescriptorName ();
		// loadItemSet
		if (GSARepository.class.isAssignableFrom(getRepository().getClass())) {
                    answer = ((GSARepository) getRepository ()).getItems (ids, descName, true);
                } else {
                    answer = getRepository ().getItems (ids, descName);
                }
            }

            // A hit is counted only when the entry was served without repopulating. populateEntry
            // already counted a miss.
            if (!populated) {
                incrementHitCount ();
                if (isLoggingDebug ())
                logDebug ("executeCachedQuery(" + getItemDescriptor ().getItemDescriptorName ()
                          + ", " + pQuery
                          + ", " + pOptions
                          + ") -> " + printItemArray (answer));
            }
	}

	return answer;
    }
    /**
     * Returns the number of results of the query, using the cache.
     * Throws if the query cannot be cached.
     */
    public int executeCachedCountQuery (Query pQuery, QueryOptions pOptions, Object[] pParameterValues)
	throws RepositoryException
    {
        QueryCacheEntry entry = findOrCreateEntry (pQuery, pOptions, pParameterValues);
        if (entry!=null){
            int answer = 0;
            boolean populated = false;
            if (!entry.isValid ()) {
                populateEntry (entry);
                populated = true;
            } else if (getQueryExpireTimeout () > 0) {
                long now = System.currentTimeMillis ();
                if (entry.getQueryCacheTime () > 0) {
                    //
                    // We're expiring items based on time
                    //
                    if ((now - entry.getQueryCacheTime ()) > getQueryExpireTimeout ()) {
                        if (isLoggingDebug ()) logDebug ("expiredQueryFromCache(" + getItemDescriptor ().getItemDescriptorName ()
                                                                                  + ", " + pQuery
                                                                                  + ", " + pOptions
                                                                                  + ", " + getQueryExpireTimeout () + ")");
                        entry.setValid (false);
                        entry.setQueryCacheTime (0);
                        incrementEntryInvalidationCount ();
                        populateEntry (entry);
                        populated = true;
                    }
                }
            }

            // The count is the length of all ids held by the entry. It is not narrowed by
            // pOptions.
            if (entry.getItemIds () != null) {
                answer = entry.getItemIds ().length;
            }
            if (!populated) {
                incrementHitCount ();
                if (isLoggingDebug ())
                    logDebug ("executeCachedCountQuery(" + getItemDescriptor ().getItemDescriptorName ()
                              + ", " + pQuery
                              + ", " + pOptions
                              + ") ");
            }
            return answer;
        } else {
            // if the query cannot be cached, thats an error here
            String msg = "Attempt to use a cached count query on a query that can not be cached."
                         + " query : " + pQuery;
            throw new RepositoryException (msg);
        }
    }


    /**
     * This function provides the normal query behavior except
     * it caches entries so it can be faster.
     */
    public RepositoryItem[]
        executeCachedQuery (Query pQuery, QueryOptions pOptions, Object[] pParameterValues)
            throws RepositoryException
    {
	QueryCacheEntry entry = findOrCreateEntry (pQuery, pOptions, pParameterValues);

        RepositoryItem[] answer;
        boolean populated = false;
	if (entry == null) {
	    // if the query cannot be cached, just execute it
	    answer = executeUncachedQuery (pQuery, pOptions, pParameterValues);

	    // we have intentionally not increased the query hit
	    // counter here, since no caching happens anyway
            incrementMissCount ();
	}
	else {
	    if (!entry.isValid ()) {
                populateEntry (entry);
                populated = true;
            } else if (getQueryExpireTimeout () > 0) {
                long now = System.currentTimeMillis ();
                if (entry.getQueryCacheTime () > 0) {
                    //
                    // We're expiring items based on time
                    //
                    if ((now - entry.getQueryCacheTime ()) > getQueryExpireTimeout ()) {
                        if (isLoggingDebug ()) logDebug ("expiredQueryFromCache(" + getItemDescriptor ().getItemDescriptorName ()
                                                                                  + ", " + pQuery
                                                                                  + ", " + pOptions
                                                                                  + ", " + getQueryExpireTimeout () + ")");
                        entry.setValid (false);
                        entry.setQueryCacheTime (0);
                        incrementEntryInvalidationCount ();
                        populateEntry (entry);
                        populated = true;
                    }
                }
            }

            String[] ids = entry.getItemIds (pOptions);
            // Unlike the two-argument variant, an empty id array is passed on to getItems here.
            // Only null yields null.
            if (ids == null) {
                answer = null;
            } else {
		String descName = getItemDescriptor ().getItemDescriptorName ();
		// loadItemSet
		if (GSARepository.class.isAssignableFrom(getRepository().getClass())) {
                    answer = ((GSARepository) getRepository ()).getItems (ids, descName, true);
                } else {
                    answer = getRepository ().getItems (ids, descName);
                }
            }
            if (!populated) {
                incrementHitCount ();
                if (isLoggingDebug ())
                    logDebug ("executeCachedQuery(" + getItemDescriptor ().getItemDescriptorName ()
                              + ", " + pQuery
                              + ", " + pOptions
                              + ") -> " + printItemArray (answer));
            }
	}
	return answer;
    }


    private final RepositoryItem[]
        executeUncachedQuery (Query pQuery, QueryOptions pOptions)
            throws RepositoryException
    {
	return getView ().executeUncachedQuery (pQuery, pOptions);
    }

    private final RepositoryItem[]
        executeUncachedQuery (Query pQuery, QueryOptions pOptions, Object[] pParameterValues)
            throws RepositoryException
    {
        return getView ().executeUncachedQuery (pQuery, pOptions, pParameterValues);
    }

    static String printItemArray (RepositoryItem[] pItems) {
        if (pItems == null)
            return "null";
        StringBuffer sb = new StringBuffer ();
        sb.append ('[');
        for (int i = 0; i < pItems.length; i++) {
            if (i != 0)
                sb.append (",");
            sb.append (pItems [i]);
        }
        sb.append (']');
        return (sb.toString ());
    }

    /**
     * This is called as part of the query cache execution process.
     * Returns null if the query cannot be cached.
     */
    public QueryCacheEntry findOrCreateEntry (Query pQuery, QueryOptions pOptions, Object[] pParameterValues)
        throws RepositoryException
    {
        // Done before entering the cache lock.
        DevelopmentLine line=null;
        // The development line is looked up before the lock is taken. It is part of the key, so
        // the same query on different lines gets separate entries.
        if (getView() instanceof VersionView) {
            VersionView vv = (VersionView) getView();
            line = vv.getVersionRepository ().getCurrentDevelopmentLine();
        }

        QueryCacheEntryKey key = new QueryCacheEntryKey (pQuery, pOptions, pParameterValues, line);
        synchronized (mQueryCacheLock) {
            // Capture mQueryCache, so we use a consistent value.
            Map queryCache = mQueryCache;

	    mAccessCount++;

	    QueryCacheEntry entry = (QueryCacheEntry)queryCache.get (key);

	    // A cached entry is reused only when its range covers the requested one. Otherwise it is
	    // dropped and replaced by an entry for the widened range.
	    if (entry != null && entry.containsRange (pOptions)) {
		moveToLRUFront (entry);
		return entry;
	    }
	    else {
		if (entry != null) {
		    // throw away less comprehensive answer set from before
		    // and reissue a more comprehensive query below
		    QueryOptions oldOpts = entry.getOptions ();
		    removeEntry (entry, queryCache);
		    entry = null;

		    // adjust query options to reflect more comprehensive option set
		    QueryOptions newOpts = (QueryOptions)pOptions.clone ();

		    // The widened range covers both the old and the requested range. For example, old
		    // 10..20 and new 0..15 give 0..20. An ending index of -1 on either side means
		    // unbounded, so the result stays -1.
		    int start = Math.min (newOpts.getStartingIndex (),
					  oldOpts.getStartingIndex ());
		    int end = newOpts.getEndingIndex ();
		    if (end != -1 && oldOpts.getEndingIndex () != -1)
			end = Math.max (end, oldOpts.getEndingIndex ());
		    else
			end = -1;

		    newOpts.setStartingIndex (start);
		    newOpts.setEndingIndex (end);

		    if (isLoggingDebug ())
                        debug ("widening entry, old=" + oldOpts +  ", new=" + newOpts);

		    // create new key
		    key = new QueryCacheEntryKey (pQuery, newOpts, pParameterValues, line);
		}

		ItemDescriptorImpl desc = getItemDescriptor ();

		List depList = desc.getDependencies (pQuery);

		// Nothing has been registered yet when this returns null. The entry being widened was
		// already removed above, though. Callers either run the query uncached or throw.
		if (!canCacheQuery (depList)) {

                    // this query cannot be cached in this cyrcumstances,
                    // so return null
		    return null;
		}

		// create and register new entry and dependencies
		entry = new QueryCacheEntry (key);
		// The entry's dependencies are registered before it goes into the map, which may evict the
		// LRU tail. Both steps run under mQueryCacheLock, so no property change can see the
		// entry half set up.
		updateDependencyList (depList, entry);
		putEntry (entry, queryCache);

		if (isLoggingDebug ()) {
		    debug ("created new entry for: " + pQuery
			   + " depends on " + depList.size ()
			   + " item descriptors", 6);
		    for (int i = 0; i < depList.size (); i++) {
			debug ("   " + i + ": " + depList.get (i), 6);
		    }
                }
	    }

	    return (entry);
        }
    }

    /**
     * Executes the real query and fills in any answers
     * from the query into the QueryCacheEntry
     */
    void populateEntry (QueryCacheEntry pEntry)
	throws RepositoryException
    {
        // Determines whether we kicked off the query
        // to populate the entry and need to notify
        // other threads to wake up.
        boolean validating=false;
        
        // increment miss count here so we
        // only get one hit per validated entry
        incrementMissCount ();

        try {
            // A thread that finds the entry invalid waits here while another thread holds
            // validateInProgress. The wait ends when the entry becomes valid, when no validation
            // is in progress any more, or when the reissue timeout has passed since the first
            // wait. A timeout of 0 skips waiting altogether. An InterruptedException is swallowed
            // and the loop re-checks its conditions.
            synchronized (pEntry) {
                // this is the time, if we decide to wait,
                // how long to wait before we time out
                long startTime = -1;
                if (getQueryReissueTimeoutMillis () != 0) {
                    while (!pEntry.isValid () &&
                           pEntry.getValidateInProgress () &&
                           // haven't waited the desired length of time?
                           (startTime == -1 || System.currentTimeMillis () - startTime < getQueryReissueTimeoutMillis ())) {
                        // another thread is already running this query, wait for it
                        if (startTime == -1)
                            startTime = System.currentTimeMillis ();

                        try {
                            // Release query cache entry lock while waiting.
                            pEntry.wait (getQueryReissueTimeoutMillis ());
                        }
                        catch (InterruptedException exc) {
                        }
                    } // check for timeout or valid again
                }

                // if the entry is still not valid, and the other 
                // thread we were waiting on hasn't changed the entry
                // to be valid.
                if (!pEntry.isValid ()) {
                    if (startTime != -1 &&
                        isLoggingWarning () &&
                        System.currentTimeMillis () - startTime >  getQueryReissueTimeoutMillis ()) {
                        logWarning ("Warning this query has been waiting to use another threads results for " + getQueryReissueTimeoutMillis () + " milliseconds.  Giving up and issuing the query myself.  The query is= " + pEntry.getQuery ()); 
                    }

                    // if we were behind another waiting thread,
                    // don't set validate in progress.  if we were in charge of
                    // validation, set it.
                    if (!pEntry.getValidateInProgress ()) {
                        pEntry.setValidateInProgress (true);
                        validating  = true;
                    }
                } else {
                    // another thread has already done the work for this
                    // entry, jump back out to the caller
                    return;
                }
            }

            Query query = pEntry.getQuery ();
            QueryOptions options = pEntry.getOptions ();
            Object[] args = pEntry.getParameterValues ();
            // this method will not recurse back into the query cache
            RepositoryItem[] items = executeUncachedQuery (query, options, args);

            int itemCount = items == null ? 0 : items.length;

            //
            // Set data in the entry even though we're no longer holding
            // the entry lock, but we're protected by 
            // ensuring we had validateInProgress set (then put it back
            // later so others can play.).
            //
            synchronized (pEntry) {
                // Non-owners that timed out also write their results here. The last writer wins.
                pEntry.setItems (items);
             
                pEntry.setValid (true);

                // The cache time is stamped only while expiry is enabled. Entries with a time of 0
                // are never expired by age, even if expiry is switched on later, until they are
                // repopulated.
                if (getQueryExpireTimeout () > 0) {
                    pEntry.setQueryCacheTime (System.currentTimeMillis ());
                }

                // Clearing validating here keeps the finally block from resetting the flag and
                // notifying a second time on the success path.
                if (validating) {
                    pEntry.setValidateInProgress (false);
                    validating = false;
                }
                
                // tell any other waiting threads we are valid
                pEntry.notifyAll ();
            }

        } finally {
            // If for any reason an exception happened after setting validating in
            // progress, we need to notify any waiting threads, and reset the
            // validating in progress flag.
            if (validating) {
                // If the query threw after this thread claimed validation, the flag is cleared and
                // waiters are woken. Without this, they would sleep until the full reissue timeout
                // elapsed.
                populateEntryHelper (pEntry);
            }
        }
    }

    /**
     * Signal to any waiting threads that the query may not have
     * succeeded.
     */
    private void populateEntryHelper (QueryCacheEntry pEntry){
        synchronized (pEntry) {
            pEntry.setValidateInProgress (false);

            // wake up any other waiting threads
            pEntry.notifyAll ();
        }
    }

    /**
     * Go through the query dependency list given in the
     * depList parameter and make sure that each QueryDependency
     * contained there is hooked up to the given QueryCacheEntry.
     * Called with the mQueryCacheLock held.
     */
    void updateDependencyList (List pList, QueryCacheEntry pEntry)
    {
        for (Iterator i = pList.iterator (); i.hasNext (); ) {
            QueryDependency list = (QueryDependency) i.next ();
            // mQueryDependencies maps a dependency to itself, so equal dependencies from different
            // queries share one object and one listener. Only a newly registered dependency gets
            // the view and a listener.
            QueryDependency equivList = (QueryDependency) mQueryDependencies.get(list);

            // has an equivalent queryList  Take that one instead of this one
            if (equivList == null) {
                //register this list as a unique list
                mQueryDependencies.put (list, list);
                list.setInUse (true);

                
                ItemDescriptorImpl itemType =
                    list.getItemDescriptor ();

                // set the view here so the dependency can go back up
                // to the right repository view
                list.setRepositoryView (getView ());
                
                itemType.addPropertiesChangedListener (list);
            } else {
                list = equivList;
            }
            if (isLoggingDebug () &&
                list.getQueryCacheEntries ().contains (pEntry)) {
                logDebug ("found existing query cache entry for query " +
                          pEntry.getQuery () +
                          "dependency depends on item-descriptor + properties" +
                          list);
            }
            // The entry set ignores duplicates. A repeated registration is only logged.
            list.getQueryCacheEntries ().add (pEntry);
            pEntry.addQueryDependency (list);
        }
    }


    /**
     * Hook to allow repositories to control weather a particular Query
     * can be cached based on a cached configuration or other current
     * states of the query, item descriptors, items etc...
     *
     */
    boolean canCacheQuery (List pDependencies){
        return getView ().canCacheQuery (pDependencies);
    }


    /**
     * Initialize or overwrite a query cache entry in the given Map.
     */
    void putEntry (QueryCacheEntry pEntry, Map pMap){
	Object obj = pMap.put (pEntry.getKey (), pEntry);
	if (obj != null)
            if (isLoggingDebug ())
                logDebug ("putEntry replaces object: " + obj  + " for key=" + pEntry.getKey ());

	putLRU (pEntry);

	// remove old entries if the cache size limit is non-negative
	int cacheSize = getQueryCacheSize ();

	// A negative size means no limit. A size of 0, which the one-argument constructor leaves in
	// place, evicts the new entry at once, because it is both first and last in the LRU list.
	if (cacheSize > -1) {
	    int currentMapSize;

	    // Entries are evicted from the LRU tail, the least recently used, until the map is within
	    // the limit.
	    while (pMap.size () > cacheSize) {
		currentMapSize = pMap.size ();
		removeEntry (mLast, pMap);

		// If removing the tail did not shrink the map, the tail is not in the map. The whole cache
		// is invalidated, and the public putEntry re-registers the entry's dependencies and
		// re-runs the size check. The lock is re-entrant, so taking mQueryCacheLock again is
		// allowed.
		if (currentMapSize == pMap.size ()) {
		    if (isLoggingDebug ())
                        logDebug ("Last entry in LRU list not found in cache: " +
                                  mLast + ". Invalidating the cache to avoid corrupt entries");

		    // Invalidate the cache to get rid of corruption.
		    // Do whatever it takes to make sure
		    // the entry we started with goes into the cache.
		    invalidate ();
		    pEntry.setQueryDependencyList (null);
		    putEntry (pEntry);
		    return;
		}
	    }
	}
    }

    /**
     * Registers pEntry with the dependencies of its query and
     * puts it into the query cache.
     */
    public void putEntry (QueryCacheEntry pEntry)
    {
        List depList = getItemDescriptor ().getDependencies (pEntry.getQuery ());
        synchronized (mQueryCacheLock) {
            updateDependencyList (depList, pEntry);
            putEntry (pEntry, mQueryCache);
        }
    }

    /**
     * Remove pEntry from all the data structures.
     */
    void removeEntry (QueryCacheEntry pEntry, Map pMap)
    {
	// A null entry is accepted, because mLast is null when the LRU list is empty.
	if (pEntry == null)
	    return;

	// detach the entry from its query dependencies
	List list = pEntry.getQueryDependencyList ();
	if (list != null) {
	    Iterator i = list.iterator ();
	    while (i.hasNext ()) {
		QueryDependency qd = (QueryDependency) i.next ();
		if (qd != null) {
		    if (!qd.getQueryCacheEntries ().remove (pEntry))
                        if (isLoggingDebug ())
                            logDebug ("Unable to remove query cache entry " + pEntry
                                      + " from query dependency: " + qd);

                    // A dependency left with no entries is dropped, which also removes its
                    // property-change listener.
                    if (qd.getQueryCacheEntries ().size () == 0)
                      removeQueryDependency (qd);
                }
            }
	}

	// mark query as not valid anymore
	pEntry.setValid (false);

	// The entry is unlinked from the LRU list only when it was found in the map.
	if (pMap.remove (pEntry.getKey ()) != null) {
            if (isLoggingDebug ())
                logDebug ("invalidating query cache entry: " + pEntry.getQuery ());
            removeFromLRU (pEntry);
        }
	else {
            if (isLoggingDebug ())
                logDebug ("did not find query cache entry for invalidation: " + pEntry.getQuery ());
        }
    }


    //-------------------------------------
    // Methods for maintaining Least-Recently-Used entry list
    //-------------------------------------

    /**
     * Adds pEntry to the front of the LRU list.
     */
    private void putLRU (QueryCacheEntry pEntry) {
	// Invariant: mFirst is the most recently used entry and mLast the least. mPrev points toward
	// the front. Both are null only when the list is empty.
	if (mFirst != null)
	    mFirst.mPrev = pEntry;
	else
	    mLast = pEntry;

	pEntry.mNext = mFirst;
	pEntry.mPrev = null;
	mFirst = pEntry;
    }

    /**
     * Moves pEntry to the front of the LRU list.
     */
    private void moveToLRUFront (QueryCacheEntry pEntry) {
	// An entry whose mPrev is null is taken to be at the front already and is left alone. mFirst
	// is non-null below, because pEntry has a predecessor.
	if (pEntry.mPrev != null) {
	    pEntry.mPrev.mNext = pEntry.mNext;
	    if (pEntry.mNext != null)
		pEntry.mNext.mPrev = pEntry.mPrev;
	    else
		mLast = pEntry.mPrev;
	
	    mFirst.mPrev = pEntry;
	    pEntry.mNext = mFirst;
	
	    mFirst = pEntry;
	    pEntry.mPrev = null;
	}
    }

    /**
     * Removes pEntry from the LRU list.
     */
    private void removeFromLRU (QueryCacheEntry pEntry) {
	if (pEntry.mPrev != null)
	    pEntry.mPrev.mNext = pEntry.mNext;
	else
	    mFirst = pEntry.mNext;

	if (pEntry.mNext != null)
	    pEntry.mNext.mPrev = pEntry.mPrev;
	else
	    mLast = pEntry.mPrev;

	pEntry.mPrev = null;
	pEntry.mNext = null;
    }

    /**
     * Returns the LRU list in fetch order, with last accessed items at the end of
     * the list
     */
    public List getLRU () {
        // The list is walked from mLast through mPrev, so the least recently used entry comes
        // first. No lock is taken here.
        LinkedList answer = new LinkedList ();
        QueryCacheEntry entry = mLast;
        while (entry != null) {
            answer.add (entry);
            entry = entry.mPrev;
        }
        return answer;
    }

    int mQueryReissueTimeoutMillis = -1;

    /**
     * Returns how long a thread waits for another thread's results
     * before issuing the query itself, read once from the item
     * descriptor's queryReissueTimeoutMillis attribute.
     */
    public int getQueryReissueTimeoutMillis () {
        // -1 marks the value as not yet read. The attribute is parsed once, and a value that is
        // not an integer keeps the 30000 ms default. 0 disables waiting in populateEntry.
        if (mQueryReissueTimeoutMillis == -1) {
            mQueryReissueTimeoutMillis = DEFAULT_QUERY_REISSUE_TIMEOUT_MILLIS;
            
            Object o = getItemDescriptor ().getBeanDescriptor ().getValue ("queryReissueTimeoutMillis");

            if (o != null) {
                try {
                    mQueryReissueTimeoutMillis = Integer.parseInt (o.toString ());
                }
                catch (NumberFormatException exc) {
                    if (isLoggingError ())
                        logError ("Invalid integer for QueryReissueTimeoutMillis attribute on item descriptor: "
                                  + getItemDescriptor ().getItemDescriptorName ());
                }
            }
        }

        return mQueryReissueTimeoutMillis;
    }

    //-------------------------------------
    // Debug methods
    //-------------------------------------

    void debug (String pMessage) { logDebug(pMessage); }

    void debug (String pMessage, int pLevel) {
        String msg = "cache: " + pMessage;
        // The level is raised by 2. logDebug passes 0, so its messages go at level 2, and
        // debug(msg, 6) goes at 8. With no repository the message is dropped.
        if (getRepository () != null)
            getRepository ().debug(msg, pLevel + 2);
    }

    void logDebug(String pMessage) { debug (pMessage, 0); }

    boolean isLoggingDebug() {
        ItemDescriptorImpl impl = getItemDescriptor ();
        // Without an item descriptor, debug logging is treated as off.
        if (impl == null) {
           return false;
        }

        return impl.isLoggingDebug ();
    }

    void logWarning (String pMessage) {
	if( getRepository() == null ) {
	    return;
	}
	
	getRepository().logWarning (pMessage);
    }

    final boolean isLoggingWarning () {
	if( getRepository() == null ) {
	    return false;
	}
	
	return getRepository().isLoggingWarning ();
    }

    void logError (String pMessage) {
	if( getRepository() == null ) {
	    return;
	}
	
	getRepository ().logError (pMessage);
    }

    final boolean isLoggingError () {
	if( getRepository() == null ) {
	    return false;
	}
	
	return getRepository ().isLoggingError ();
    }

    public String dump () {
        synchronized (mQueryCacheLock) {
            StringBuffer b = new StringBuffer ();
            b.append (mQueryCache.size () + " queries");
            b.append ("\nLRU: " + getLRU ());
            b.append ("\nmQueryCache: " + mQueryCache);
            return (b.toString ());
        }
    }
}
