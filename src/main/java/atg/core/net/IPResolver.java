/*
 * Keeps an address-to-hostname cache with a time-to-live and hit and miss counters, and leaves the
 * actual lookup to subclasses through resolveAddress(String, long). start must run before any
 * cache access, because it creates the Hashtable that getCacheEntry, putCacheEntry and
 * scavengeCache read; stop drops that table and zeroes the counters. Each entry records when it
 * was created, and expiry is judged from that age either when the entry is read or during a
 * scavenge pass. The logging hooks do nothing and report logging as off, so debug and info output
 * appears only when a subclass overrides them.
 */
package atg.core.net;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * IPResolver is used to resolve IP addresses into their
 * equivalent hostnames.  It does this by caching them internally
 * using hashtables.
 */
public abstract class IPResolver 
{
  
  //-----------------------------------
  // Constants
  //-----------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/IPResolver.java#2 $$Change: 651448 $";

  /**  30 minutes */
  public static final long DEFAULT_TTL_MILLIS = 30*60*1000;

  /**  .2 seconds */
  public static final long DEFAULT_TIMEOUT = 200;

  /** A prime less than 1024 */
  public static final int DEFAULT_CACHE_SIZE = 1019;

  //-----------------------------------
  // Member Variables
  //-----------------------------------

  protected Dictionary mAddressCache;

  //-----------------------------------
  // Properties
  //-----------------------------------

  //-----------------------------------
  // property: TtlMillis
  //-----------------------------------

  long mTTLMillis;

  /**
   * Age limit in milliseconds; an entry older than this is dropped by getCacheEntry or
   * scavengeCache, while one whose age exactly equals it is kept.
   */
  public void setTtlMillis(long pTTLMillis) { mTTLMillis = pTTLMillis; }

  public long getTtlMillis() { return mTTLMillis; }

  //-----------------------------------
  // property: Timeout
  //-----------------------------------

  long mTimeout;

  /**
   * Wait used by the single-argument resolveAddress.
   */
  public void setTimeout(long pTimeout) { mTimeout = pTimeout; }

  public long getTimeout() { return mTimeout; }

  //-----------------------------------
  // property: InitialCacheSize
  //-----------------------------------

  int mInitialCacheSize;

  /**
   * Only start reads this, so a change takes effect at the next start call.
   */
  public void setInitialCacheSize(int pInitialCacheSize) {
    mInitialCacheSize = pInitialCacheSize;
  }

  public int getInitialCacheSize() { return mInitialCacheSize; }

  /**
   * Counts entries actually held, and gives 0 before start or after stop when there is no table.
   */
  public int getCurrentCacheSize()
  {
    if (mAddressCache != null) {
      return mAddressCache.size();
    } else {
      return 0;
    }
  }


  //-----------------------------------
  // property: CacheHits
  //-----------------------------------

  long mCacheHits;

  public void setCacheHits(long pCacheHits) { mCacheHits = pCacheHits; }

  public long getCacheHits() { return mCacheHits; }

  //-----------------------------------
  // property: CacheMisses
  //-----------------------------------

  long mCacheMisses;

  public void setCacheMisses(long pCacheMisses) { mCacheMisses = pCacheMisses; }

  public long getCacheMisses() { return mCacheMisses; }

  //-----------------------------------
  // property: CacheHitRate
  //-----------------------------------

  public double getCacheHitRate() {
    // With no lookups yet, returns 0 instead of dividing zero by zero.
    if (mCacheMisses ==0 && mCacheHits == 0) return 0.0;
    // Percentage truncated to two decimals: 2 hits and 1 miss give 66.666..., times 100 is
    // 6666.66..., floored to 6666, then divided back to 66.66.
    double base = (double) mCacheHits / (mCacheHits + mCacheMisses) * 100.0;
    return Math.floor(base * 100.0) / 100.0;
  }

  //-----------------------------------
  // Constructors
  //-----------------------------------

  IPResolver () {
    // Defaults are a 30-minute TTL, a 200 ms wait and an initial capacity of 1019.
    this(DEFAULT_TTL_MILLIS, DEFAULT_TIMEOUT, DEFAULT_CACHE_SIZE);
  }

  IPResolver ( long pTTL, long pTimeout, int pCacheSize ) {
    setTtlMillis(pTTL);
    setTimeout(pTimeout);
    setInitialCacheSize(pCacheSize);
  }

  //-----------------------------------
  // Member Methods
  //-----------------------------------

  public void start() {
    // A new, empty Hashtable replaces the current one unless it holds exactly mInitialCacheSize
    // entries, so calling start again on a cache of any other size discards its entries.
    if (mAddressCache == null || mAddressCache.size() != mInitialCacheSize) {
      mAddressCache = new Hashtable(mInitialCacheSize);
    }
  }

  public void stop() {
    // Releasing the table and resetting both counters makes the hit rate describe only the next
    // run.
    mAddressCache = null;
    mCacheMisses = 0L;
    mCacheHits = 0L;
  }

  /**
   * Resolves the IP into a hostname.  It will block for up to
   * pTimeout milliseconds.
   */
  public abstract String resolveAddress(String pAddress,
                                        long   pTimeout);

  public String resolveAddress(String pAddress) {
    return resolveAddress( pAddress, mTimeout );
  }
  
  protected AddressCacheEntry getCacheEntry(String pAddress)
  {
    AddressCacheEntry e = null;
    // A found entry counts as a hit even when it is past its TTL: it is removed from the table but
    // still returned, so the caller gets the old host once and the next lookup for that address
    // misses.
    if ( (e = (AddressCacheEntry)mAddressCache.get(pAddress)) != null) {
      if (e.getAge() > mTTLMillis) {
        if (isLoggingDebug()) 
          logDebug("Removing expired cache entry for " + pAddress);
        mAddressCache.remove(pAddress);
      }
      mCacheHits++;
      return e;
    } else {
      mCacheMisses++;
      return null;
    }
  }

  protected void putCacheEntry(String pAddress, String pHost)
  {
    // Wrapping the host in an entry lets a null hostname be cached, since the value given to
    // Hashtable.put is the entry itself.
    mAddressCache.put(pAddress, new AddressCacheEntry(pHost));
  }

  protected void scavengeCache() {
    Vector graveyard = new Vector();
    int start_size;
    long start_time;
    // Keys are enumerated under the table's lock, and expired ones are only collected here; the
    // removals happen after the loop, so the table does not change while it is being enumerated.
    synchronized ( mAddressCache ) {
      start_size = mAddressCache.size();
      start_time = System.currentTimeMillis();
      for ( Enumeration keys = mAddressCache.keys(); 
            keys.hasMoreElements(); ) {
        String pKey = (String)keys.nextElement();
        AddressCacheEntry pEntry = (AddressCacheEntry)mAddressCache.get(pKey);
        if ( pEntry != null &&
             pEntry.getAge() > mTTLMillis ) {
          // Don't remove it from the mAddressCache, put it in the graveyard.
          graveyard.addElement(pKey);
        }
      }
    }
    int removed = graveyard.size();
    for (int n=graveyard.size(); --n >= 0;) {
      mAddressCache.remove(graveyard.elementAt(n));
    }
    double duration = (System.currentTimeMillis() - start_time) / 1000.0;
    if (isLoggingInfo()) 
      logInfo("Expired " + removed + " of " + start_size +
      " cache entries in " + duration + " seconds.");
  }



  /**
   * Holds a resolved hostname, which may be null, and its creation time; age is measured from
   * creation, not from the last read.
   */
  class AddressCacheEntry 
  {
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/IPResolver.java#2 $$Change: 651448 $";

    private String mHost;

    private long   mWhen;

    AddressCacheEntry(String pHost)
    {
      mHost = pHost;
      mWhen = System.currentTimeMillis();
    }

    String getHost() { return mHost; }

    long getAge() { return System.currentTimeMillis() - mWhen; }

  } // end of class AddressCacheEntry

  ////////////////////////////////////////////////////////////////
  // Logging methods
  ////////////////////////////////////////////////////////////////

  public boolean isLoggingDebug() { return false; }
  public boolean isLoggingInfo() { return false; }
  public boolean isLoggingWarning() { return false; }
  public boolean isLoggingError() { return false; }

  public void setLoggingDebug() { }
  public void setLoggingInfo() { }
  public void setLoggingWarning() { }
  public void setLoggingError() { }


  /**
   * The message is discarded; subclasses override these methods to choose where output goes.
   */
  public void logDebug(String pMsg) { }
  public void logDebug(Throwable pThrowable) { }
  public void logDebug(String pMsg, Throwable pThrowable) { }

  public void logInfo(String pMsg) { }
  public void logInfo(Throwable pThrowable) { }
  public void logInfo(String pMsg, Throwable pThrowable) { }

  public void logWarning(String pMsg) { }
  public void logWarning(Throwable pThrowable) { }
  public void logWarning(String pMsg, Throwable pThrowable) { }

  public void logError(String pMsg) { }
  public void logError(Throwable pThrowable) { }
  public void logError(String pMsg, Throwable pThrowable) { }

} // end of class IPResolver
