package atg.service.sitewalker;

import atg.core.net.HTTPConnection;
import atg.core.util.MiniRegex;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.dynamo.LangLicense;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Base class for a service that walks (spiders or crawls) a site collecting
 * or processing various data for each visited URL.
 * <P>
 * A collection of URL processors are specified using a property called
 * <code>URLProcessors</code>.  For each URL encountered, the collection
 * of URL processors is executed.  Each URL processor is passed an instance
 * of the {@link SiteWalkURLStatus} class that allows processors to add
 * information about the current URL.
 * <P>
 * Each sub-class is responsible for implementing one or more walker methods
 * that initiate the process of walking a site.   The doWalkSite(SiteWalkStatus)
 * method may be used as a starting point for walker implementations.
 * The doWalkSite(SiteWalkStatus) method can be called in a separate thread or
 * in the calling thread depending on the value of the walkInSeparateThread
 * property.
 * <P>
 * The processURL(URL pURL, SiteWalkStatus pStatus) method provides 
 * pre-processing for a URL before it is processed by each of the URL
 * processors.
 * 
 * @see atg.service.sitewalker.SiteWalkURLProcessor
 * @see atg.service.sitewalker.SiteWalkURLStatus
 * @see atg.service.sitewalker.SiteWalkStatus
 * @see SiteWalkerResources
 * 
 */
public abstract class SiteWalker
  extends GenericService
  implements Runnable
{
  //-----------------------------------------
  /*
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/sitewalker/SiteWalker.java#2 $$Change: 651448 $";


  //-----------------------------------------
  // result codes for URL processors
  //-----------------------------------------

  public static final int SITE_WALK_ABORT = 1;
  /**
   * Only SITE_WALK_ABORT changes control flow in processURL: it skips the remaining processors for
   * the current URL. Success and error both let the next processor run.
   */
  public static final int SITE_WALK_SUCCESS = 2;
  public static final int SITE_WALK_ERROR = 3;
  
  //-----------------------------------------
  // member variables
  //-----------------------------------------

  /*
   * running threads are maintained so that all running threads can be
   * stopped.
   */
  Vector mRunningThreads = new Vector ();

  /**
   * return number of running threads
   **/
  public int getNumRunningThreads () {
    // This counts walk threads started by walkSite whose run has not finished. In-thread walks are
    // never counted.
    return mRunningThreads.size ();
  }

  // URL processors
  SiteWalkURLProcessor[] mURLProcessors;

  /**
   * A set of URLProcessors adopt this service.
   */
  public void setURLProcessors (SiteWalkURLProcessor[] pURLProcessors) 
  {
    mURLProcessors = pURLProcessors;
  }

  /**
   * A set of URL processors.
   */
  public SiteWalkURLProcessor[] getURLProcessors ()
  {
    return mURLProcessors;
  }

  // mime types to include
  String[] mIncludeMimeTypes;

  /**
   * set mime types to include.  Only URLs with matching mime types will
   * be processed.  null (or empty) will process all.  May use glob
   * format such as "text/html*"
   * @param pIncludeMimeTypes a list of include mime types
   **/
  public void setIncludeMimeTypes (String[] pIncludeMimeTypes) 
  {
    mIncludeMimeTypes = pIncludeMimeTypes;
  }

  /**
   * return the value set by setIncludeMimeTypes
   **/
  public String[] getIncludeMimeTypes () 
  {
    return mIncludeMimeTypes;
  }

  // mime types to exclude
  String[] mExcludeMimeTypes;

  /**
   * set mime types to exclude.  May use glob format (e.g. "image/*").
   * This list is applied after the include mime types list if there
   * is a matching include mime type.
   * @param pExcludeMimeTypes a list of exclude mime types
   **/
  public void setExcludeMimeTypes (String[] pExcludeMimeTypes) 
  {
    mExcludeMimeTypes = pExcludeMimeTypes;
  }

  /* 
   * return the value set by setExcludeMimeTypes
   */
  public String[] getExcludeMimeTypes () 
  {
    return mExcludeMimeTypes;
  }

  // save content of walked URL?
  boolean mSaveContent = false;

  /**
   * should we save the URL content (for walks where this makes sense)
   **/
  public void setSaveContent (boolean pSaveContent) 
  {
    mSaveContent = pSaveContent;
  }

  /**
   * return the value set by setSaveContent
   **/
  public boolean getSaveContent () 
  {
    return mSaveContent;
  }

  // start a walk on start?
  boolean mRunOnStart = false;

  /**
   * should we start the walker as soon as the service starts?
   **/
  public void setRunOnStart (boolean pRunOnStart) 
  {
    mRunOnStart = pRunOnStart;
  }

  /**
   * return the value set by setRunOnStart
   **/
  public boolean getRunOnStart () 
  {
    return mRunOnStart;
  }

  // walk in a separate thread?
  boolean mWalkInSeparateThread = true;

  /**
   * should the walk be started in a separate thread so that the current
   * thread isn't held waiting for the walk to complete.
   **/
  public void setWalkInSeparateThread (boolean pWalkInSeparateThread) 
  {
    mWalkInSeparateThread = pWalkInSeparateThread;
  }

  /**
   * return the value set by setWalkInSeparateThread
   **/
  public boolean getWalkInSeparateThread () 
  {
    return mWalkInSeparateThread;
  }

  // delta to add/subtract from current thread
  int mWalkerThreadPriorityDelta = -1;

  /**
   * set a delta to add to the thread priority of the running 
   * thread performing the walk.
   **/
  public void setWalkerThreadPriorityDelta (int pWalkerThreadPriorityDelta) 
  {
    mWalkerThreadPriorityDelta = pWalkerThreadPriorityDelta;
  }

  /** 
   * return the priority delta to add to walker thread
   **/
  public int getWalkerThreadPriorityDelta () 
  {
    return mWalkerThreadPriorityDelta;
  }

  // status of current walker action
  SiteWalkStatus mLastStatus = null;

  /**
   * set the current walker status
   **/
  public void setLastStatus (SiteWalkStatus pLastStatus) 
  {
    mLastStatus = pLastStatus;
  }

  /**
   * return the status of the current (or most recent) walker action
   **/
  public SiteWalkStatus getLastStatus () 
  {
    return mLastStatus;
  }

  
  //---------------------------------------
  /**
   * set up default URL processor if none set and walker at startup.
   */
  public void doStartService () throws ServiceException 
  {
    // processURL iterates the processor array without a null check, so a single
    // SiteWalkURLProcessorImpl is installed when none was configured. This runs before the
    // run-on-start walk so that walk already sees it.
    if (getURLProcessors () == null) {
      SiteWalkURLProcessor[] o = new SiteWalkURLProcessor[] {
        new SiteWalkURLProcessorImpl ()
      };
      setURLProcessors (o);
    }

    if (getRunOnStart ()) {
      walkSite ();
    }
  }

  //---------------------------------------
  // methods for controlling walker
  //---------------------------------------

  /**
   * start spidering site.
   */
  public synchronized void walkSite ()
  {
    // The thread is registered before it starts. run removes it under the same lock, so that
    // removal cannot happen before walkSite returns.
    if (getWalkInSeparateThread ()) {
      Thread th = new Thread (this, "SiteWalker");
      mRunningThreads.addElement (th);
      // The new thread inherits the caller's priority. The default delta of -1 runs the walk one
      // step lower, for example 5 becomes 4. Thread.setPriority throws IllegalArgumentException
      // for results outside 1 to 10.
      th.setPriority (th.getPriority () + getWalkerThreadPriorityDelta ());
      th.start ();
      Thread.yield ();
    } else {
      // The caller blocks for the whole walk while holding this object's monitor, so stopWalking
      // and the other synchronized methods wait until it returns.
      doWalkSite ();
    }
  }

  /**
   * stop all walks that are running.
   */
  public synchronized void stopWalking ()
  {
    // kill all threads
    for (int i = 0; i < mRunningThreads.size (); i++) {
      ((Thread)mRunningThreads.elementAt (i)).stop ();
    }

    // Threads still finishing call removeElement on this new vector, where they are not present,
    // so their removal does nothing.
    mRunningThreads = new Vector ();

    SiteWalkStatus s = getLastStatus ();
    if (s != null) {
      // Only the most recent status is marked as cancelled.
      s.setStatusMessage (getResources ().getString ("statusCancelled"));
    }
  }

  /**
   * start walk using droplets
   */
  public boolean handleWalkSite (DynamoHttpServletRequest pReq, 
                                 DynamoHttpServletResponse pRes)
  {
    walkSite ();
    return true;
  }

  /**
   * stop walker using droplet
   */
  public boolean handleStopWalking (DynamoHttpServletRequest pReq, 
                                    DynamoHttpServletResponse pRes)
  {
    stopWalking ();
    return true;
  }

  /**
   * clear walker status using droplet
   */
  public boolean handleClearStatus (DynamoHttpServletRequest pReq, 
                                    DynamoHttpServletResponse pRes)
  {
    // After clearing, getLastStatus returns null until the next doWalkSite. stopWalking tolerates
    // the null.
    setLastStatus (null);
    return true;
  }

  /**
   * run in a separate thread if walkInSeparateThread is set to true.
   */
  public void run ()
  {
    try {
      doWalkSite ();
    } finally {
      synchronized (this) {
        // Removal happens in finally, so a walk that throws still drops out of the running count.
        mRunningThreads.removeElement (Thread.currentThread ());
      }
    }
  }

  //---------------------------------------
  // main walker methods that are used to start and stop
  // the walker.
  //---------------------------------------

  /**
   * creates status object and calls doWalkSite (SiteWalkStatus).
   */
  public void doWalkSite ()
  {
    // Each walk gets a fresh status, published before walking so it can be polled during the walk.
    // Concurrent walks overwrite each other's lastStatus.
    SiteWalkStatus s = new SiteWalkStatus (this);
    setLastStatus (s);
    doWalkSite (s);
  }

  /**
   * Each sub-class must implement this method
   */
  public abstract void doWalkSite (SiteWalkStatus pStatus);

  // ---------------------------------------
  /**
   * processURL will create an SiteWalkURLStatus object that will process the 
   * URL using the URL processors.  in order to do this, a connection is
   * made to the URL to get the content type.  The mime types check is
   * then performed.
   **/
  void processURL (URL pURL, SiteWalkStatus pStatus)
  {
    SiteWalkURLStatus us;
    // URL results are keyed by URL string. A URL already present is never reconnected or
    // reprocessed, even if it was filtered out or failed the first time.
    if ((us = (SiteWalkURLStatus)pStatus.getURLResults (). get (pURL.toString ()))
        == null) {

      us = new SiteWalkURLStatus (pStatus, pURL.toString ());
      // The entry is recorded before connecting, so a URL that is filtered out or raises an
      // IOException still counts as visited.
      pStatus.getURLResults (). put (us.getURL (), us);

      if (shouldProcessURL (pURL, us)) {
        // process the url
        SiteWalkURLProcessor[] processors = getURLProcessors ();
        for (int i = 0; i < processors.length; i++) {
          int stat = processors[i].processURL (pURL, us);

          // Skip the rest of the processors if need be.
          if (stat == SITE_WALK_ABORT) {
            break;
          }
        }
        if (isLoggingDebug ()) {
          logDebug ("processed URL=" + pURL + " status=" + us);
        }

        // Add any errors to the set of errors
        if (us.getNumErrors () > 0) {
          // Only URLs with at least one error go here, and they share the status object held in
          // URL results. A connection failure adds its error to us but skips this step, because
          // shouldProcessURL then returned false.
          pStatus.getURLErrors ().put (pURL.toString (), us);
        }
      }
    }
  }

  /**
   * returns true if URL and content type should be processed.  This
   * opens a connection to the URL so that we can determine the content
   * type.
   **/
  boolean shouldProcessURL (URL pURL, SiteWalkURLStatus pStatus)
  {
    // The connection is opened only to read the content type. An IOException records a cantGetURL
    // error on the status and yields false.
    HTTPConnection conn = new HTTPConnection (pURL);
    boolean stat = false;
    try {
      conn.connect ();

      String contentType = conn.getContentType ();
      // A null content type leaves stat false, so the URL is not processed.
      if (contentType != null) {
        pStatus.setContentType (contentType);
        String[] includeMimeTypes = getIncludeMimeTypes ();
        if (includeMimeTypes == null ||
            includeMimeTypes.length == 0) {
          stat = true;
        } else {
          for (int i = 0; i < includeMimeTypes.length; i++) {
            if (mimeTypesMatch (includeMimeTypes[i], contentType)) {
              stat = true;
              break;
            }
          }
        }

        // The exclude list is consulted only after an include match, and an exclude match always
        // wins.
        if (stat) {
          String[] excludeMimeTypes = getExcludeMimeTypes ();
          if (excludeMimeTypes != null) {
            for (int i = 0; i < excludeMimeTypes.length; i++) {
              if (mimeTypesMatch (excludeMimeTypes[i], contentType)) {
                stat = false;
                break;
              }
            }
          }
        }
      }

      if (isLoggingDebug ()) {
        logDebug ("shouldProcess URL=" + pURL + " contentType=" + contentType + 
                  " will process=" + stat);
      }
    } catch (IOException e) {
      if (isLoggingDebug ()) {
        logDebug ("IOException on URL=" + pURL);
      }
      pStatus.addError (getResources ().getString ("cantGetURL") + " " + pURL + " " + e);
    }
    return stat;
  }

  // cache reg exps
  Dictionary mRegs = new Hashtable ();

  boolean mimeTypesMatch (String pMimePattern, String pMimeType)
  {
    // "*" matches without building a regex. Any other pattern is compiled once and kept in mRegs
    // for the life of the service.
    if (pMimePattern.equals ("*"))
      return true;

    MiniRegex r = (MiniRegex)mRegs.get (pMimePattern);
    if (r == null) {
      mRegs.put (pMimePattern, r = new MiniRegex (pMimePattern));
    }

    return r.matches (pMimeType);
  }

  static ResourceBundle sResources = null;
  final synchronized ResourceBundle getResources () 
  { 
    if (sResources == null) {
      // The bundle is loaded on first use in the licensed default locale and then reused.
      sResources = ResourceBundle.getBundle ("atg.service.sitewalker.SiteWalkerResources",
                                             LangLicense.getLicensedDefault ());
    }
    return sResources; 
  }
}

// EOF
