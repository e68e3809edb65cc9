/*
 * Resolves addresses to hostnames asynchronously on top of the IPResolver cache. On a cache miss,
 * resolveAddress creates or reuses a single ResolverRequest per address through mPendingRequests,
 * queues it, and waits on it for up to the timeout. QueueProcessor worker threads take requests
 * from mRequestQueue, do the reverse lookup, set the host to wake the waiters, cache the result
 * and then clear the pending entry. start must come before resolveAddress, because it creates both
 * the cache and the workers. A null result means either the lookup did not finish in time or the
 * address has no hostname.
 */
package atg.core.net;

import atg.core.util.Queue;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * <code>QueuingIPResolver</code> is used to resolve IP addresses into
 * their equivalent hostnames. It works by enqueueing requests to process
 * IP addresses, and then having a pool of threads
 * take each element off the queue, and notify clients waiting for
 * corresponding <code>ResolverRequest</code> objects.  Requests are
 * also cached by <code>mPendingRequests</code>, and each outstanding
 * entry is associated with one address request in the
 * <code>mRequestQueue</code>. If a request takes
 * too long, a call to <code>resolveAddress</code> may return before
 * the IP has been mapped, and it is up to the client to explicitly
 * check to see whether the request was successful.
 *
 * <p>Other cool things about this resolver:
 * <ol>
 * <li> asynchronous
 * <li> multi-threaded
 * <li> lightweight
 * <li> ooo!  it has a queue!
 * </ol>
 */
public class QueuingIPResolver extends IPResolver {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/QueuingIPResolver.java#2 $$Change: 651448 $";

  public static void main(String[] args) { 
    // The demo uses a subclass that prints debug and warning messages, and a 3000 ms TTL so that
    // the expiry path shows up quickly.
    IPResolver r = new QueuingIPResolver() {
      public static final String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/QueuingIPResolver.java#2 $$Change: 651448 $";
      public boolean isLoggingDebug() { return true; }
      public void logDebug(String pMsg) { System.out.println(pMsg); }
      public boolean isLoggingWarning() { return true; }
      public void logWarning(String pMsg) { System.out.println(pMsg); }
    };
    r.setTtlMillis(3000);
    r.start();
    System.out.println("Initial lookup");
    System.out.println(r.resolveAddress(args[0]));
    System.out.println("Sleeping to allow initial lookup to complete.");
    sleep(1000);
    System.out.println("Second lookup -- should use cache");
    System.out.println(r.resolveAddress(args[0]));
    System.out.println("Sleeping to expire cache");
    // After TTL plus 100 ms the entry has expired: the third lookup removes it but still returns
    // its host as a hit, and the fourth lookup then misses and queues a new request.
    sleep(r.getTtlMillis() + 100);
    System.out.println("Third lookup -- should remove cache entry");
    System.out.println(r.resolveAddress(args[0]));
    System.out.println("Fourth lookup -- should not use cache");
    System.out.println(r.resolveAddress(args[0]));
  }

  ////////////////////////////////////////////////////////////////
  // properties
  ////////////////////////////////////////////////////////////////
  
  

  //-----------------------------------
  // property: ThreadCount
  //-----------------------------------

  int mThreadCount;

  /**
   * Only start reads this, so a change affects only the next start.
   */
  public void setThreadCount ( int pThreadCount ) { mThreadCount = pThreadCount; }
    
  public int getThreadCount () { return mThreadCount; }
    

  public int getQueueLength() { 
    return mRequestQueue.size();
  }

  ////////////////////////////////////////////////////////////////
  // Member variables
  ////////////////////////////////////////////////////////////////
  protected Queue mRequestQueue;

  /**
   * Maps an address to its in-flight ResolverRequest from enqueueRequest until finishRequest, so
   * repeated misses on the same address share one queued lookup.
   */
  protected Dictionary mPendingRequests;

  
  protected Thread mWorkerThreads[];


  ////////////////////////////////////////////////////////////////
  // Constants
  ////////////////////////////////////////////////////////////////

  public static final int DEFAULT_THREAD_COUNT = 4;

  ////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////
  
  public QueuingIPResolver() {
    // The no-argument constructor keeps IPResolver's default TTL, timeout and cache size.
    mRequestQueue = new Queue();
    mPendingRequests = new Hashtable();
    setThreadCount(DEFAULT_THREAD_COUNT);
  }

  public QueuingIPResolver(long pTTLMillis, 
                           long pTimeout,
                           int  pCacheSize,
                           int  pNumThreads) {
    super(pTTLMillis, pTimeout, pCacheSize);
    mRequestQueue = new Queue();
    mPendingRequests = new Hashtable();
    setThreadCount(pNumThreads);
  }

  ////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////

  private boolean mRunning = false;

  public void start() {
    // mRunning stops a repeated start from creating a second set of workers.
    if (mRunning) return;

    super.start();

    mWorkerThreads = new QueueProcessor[mThreadCount];
    for (int n = 0; n < mWorkerThreads.length; n++) {
      // ThreadCounter is static, so worker names stay distinct across every resolver instance.
      QueueProcessor thread =
        new QueueProcessor("QueuingIPResolver.QueueProcessor-" + 
                            ThreadCounter++);
      mWorkerThreads[n] = thread;
      thread.start();
    }

    mRunning = true;
  }

  public void stop() {
    if (!mRunning) return;
    
    if (mWorkerThreads != null) {
      for (int n = 0; n < mWorkerThreads.length; n++) {
        // Thread.stop ends each worker at whatever point it has reached, even in the middle of a
        // lookup; super.stop then drops the cache, so resolveAddress must not be called again
        // until start has run.
        mWorkerThreads[n].stop();
      }
    }
    
    super.stop();

    mRunning = false;
  }


  /**
   * Resolves the IP into a hostname.  At the most, this method will
   * block for pTimeout milliseconds.
   */
  public String resolveAddress(String pAddress,
                               long   pTimeout) {

    String host;
    AddressCacheEntry e;
    
    // A hit returns without queuing anything, and that includes a null host cached for an address
    // that could not be resolved.
    if ( (e = getCacheEntry(pAddress)) != null) {
      if (isLoggingDebug())
        logDebug("Cache: " + pAddress + 
                 " -> " + e.getHost() + 
                 ", age = " + e.getAge() + " milliseconds");
      return e.getHost();
    }

    if (isLoggingDebug()) 
      logDebug("Enqueing request to resolve " + pAddress);

    ResolverRequest request = enqueueRequest(pAddress);

    // Waits at most pTimeout ms, and a value of 0 waits until the host is set, as Object.wait
    // does. The worker still caches a result that arrives late, so a later call can hit it.
    host = request.getHost(pTimeout);

    // isHostSet separates a timeout from a lookup that finished with no hostname.
    if ( isLoggingDebug() && !request.isHostSet()) {
      logDebug("Bailed out on " +
                request.getAddress() + 
                " after " + pTimeout + " milliseconds.");
    }

    return host;
  }

  ////////////////////////////////////////////////////////////////
  // Protected Methods
  ////////////////////////////////////////////////////////////////

  protected ResolverRequest enqueueRequest(String pAddress) {
    ResolverRequest req;
    // The unsynchronized get is a fast path for a request that already exists; repeating the get
    // under the lock ensures that two callers who miss at the same moment still create and queue
    // only one request.
    if ((req = (ResolverRequest)mPendingRequests.get(pAddress)) == null) {
      synchronized(mPendingRequests) {
        if ((req = (ResolverRequest)mPendingRequests.get(pAddress)) == null) {
          req = new ResolverRequest(pAddress);
          mPendingRequests.put(pAddress, req);
          mRequestQueue.put(req);
        }
      }
    }
    return req;
  }

  protected ResolverRequest nextPendingRequest() {
    return (ResolverRequest)mRequestQueue.get();
  }

  /**
   * Removing the pending entry lets a later miss, such as one after expiry, queue a fresh lookup;
   * the identity check logs a warning when the entry found belonged to a different request.
   */
  protected void finishRequest(ResolverRequest pRequest) {
    ResolverRequest req = 
      (ResolverRequest)mPendingRequests.remove(pRequest.getAddress());
    if (isLoggingWarning() && req != pRequest)
      logWarning("Sanity failure: finishRequest found a different request\n"
                 + "in the pending list for " + pRequest.getAddress());
  }


  ////////////////////////////////////////////////////////////////
  // Convenience methods
  ////////////////////////////////////////////////////////////////

  protected static void sleep(long pTime) {
    // Interrupts are swallowed, so the sleep can end early.
    try {Thread.sleep(pTime);} catch (InterruptedException e) {} 
  }

  ////////////////////////////////////////////////////////////////
  // Inner classes
  ////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////
  // ResolverRequest
  ////////////////////////////////////////////////////////////////

  class ResolverRequest 
  {
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/QueuingIPResolver.java#2 $$Change: 651448 $";

    private String mAddress;
    private String mHost;
    /**
     * Separates "resolved to null" from "not resolved yet".
     */
    private boolean mHostSet = false;
    private long mDuration;

    ResolverRequest(String pAddress)
    {
      mAddress = pAddress;
    }

    String getAddress() { return mAddress; }

    long getElapsedTime() { return mDuration; }
    void setElapsedTime(long t) { mDuration = t; }

    boolean isHostSet() { return mHostSet; }

    /**
     * Loops because wait can return before setHost has run.
     */
    synchronized String getHost() {
      while (!mHostSet) {
        try { wait(); } catch (InterruptedException e) { }
      }
      return mHost;
    }

    synchronized String getHost(long pTimeout) {
      // Waits at most once, so this can return null while mHostSet is still false; callers check
      // isHostSet to tell the cases apart.
      if (!mHostSet) {
        try { wait(pTimeout); } catch (InterruptedException e) { }
      }
      return mHost;
    }


    synchronized void setHost(String pHost) 
    {
      mHost = pHost; 
      mHostSet = true;
      // Wakes every caller waiting on this shared request.
      notifyAll();
    }
  } // end of class ResolverRequest

  ////////////////////////////////////////////////////////////////
  // QueueProcessor
  ////////////////////////////////////////////////////////////////

  class QueueProcessor extends Thread
  {
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/QueuingIPResolver.java#2 $$Change: 651448 $";

    QueueProcessor(String pName) {
      super();
      setName(pName);
      // Daemon workers do not keep the JVM running.
      setDaemon(true);
    }

    public void run() {
      while(true) {
        // The loop has no exit, so a worker ends only through stop.
        ResolverRequest request = nextPendingRequest(); 

        String host = null;
        String addr = request.getAddress();
        long start_time = System.currentTimeMillis();
        try {
          // An unresolved address comes back unchanged; treat it as no host
          if ((host = InetAddress.getByName(addr).getHostName()) != null
              && host.equals(addr)) {
            host = null;
          }
        } catch (UnknownHostException uhe) { }
        request.setElapsedTime(System.currentTimeMillis() - start_time);
        if (isLoggingDebug()) 
          logDebug("Mapping " + addr +
                   " to " + host +
                   " took " + request.getElapsedTime() +
                   " msec.");

        // The order matters: waiters are woken first, and the cache is filled before the pending
        // entry is removed, so a caller arriving in between finds either the cache entry or the
        // already-set request, which returns at once.
        request.setHost(host);
        putCacheEntry(addr, host);
        finishRequest(request);
      }
    }

  } // end of class QueueProcessor
  
  /**
   * Shared counter used for worker names; only start increments it.
   */
  private static int ThreadCounter=0;
} // end of class QueuingIPResolver
