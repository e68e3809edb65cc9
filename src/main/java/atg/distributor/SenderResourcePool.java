package atg.distributor;

import atg.nucleus.ServiceException;
import atg.nucleus.logging.LogListener;
import atg.service.resourcepool.ResourceObject;
import atg.service.resourcepool.ResourcePool;
import atg.service.resourcepool.ResourcePoolException;

import java.io.File;

//--------------------------------------------------------------------------------
// class SenderResourcePool
//--------------------------------------------------------------------------------

/**
 * The ResourcePool for creating the resources that do the distribution work. An instance of this class
 * manages a pool of DistributorSender elements. The size of the pool is controlled by the minElements
 * and maxElements properties. DistributorSender elements that have been retrieved but not returned to the
 * pool (either returned to the pool or destroyed by calling destroyResource) are considered checked out of
 * the pool and considered active.
 * @beaninfo avail: installed
 *	equality: false
 *       	 default: atg.distributor.SenderResourcePool
 */
public class SenderResourcePool
  extends ResourcePool
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/distributor/SenderResourcePool.java#2 $$Change: 651448 $";
 
  //-------------------------------------
  // Property: RemoteServerCache
  //-------------------------------------
  RemoteServerCache mRemoteServerCache;

  /** 
   * The server ID cache handed to each DistributorSender.
   **/
  public void setRemoteServerCache(RemoteServerCache pRemoteServerCache)
  { mRemoteServerCache = pRemoteServerCache; }

  /** 
   * The server ID cache handed to each DistributorSender.
   **/
  public RemoteServerCache getRemoteServerCache()
  {
    return mRemoteServerCache;
  }

  //-------------------------------------
  // Property: MinReconnectInterval
  //-------------------------------------
  int mMinReconnectInterval = 120000;

  /** 
   * The minimum interval to wait to attempt to reconnect a dead server to the pool, in
   * milliseconds.
   **/
  public void setMinReconnectInterval(int pMinReconnectInterval)
  { mMinReconnectInterval = pMinReconnectInterval; }

  /** 
   * The minimum interval to wait to attempt to reconnect a dead server to the pool, in
   * milliseconds.
   **/
  public int getMinReconnectInterval()
  {
    return mMinReconnectInterval;
  }

  //-------------------------------------
  // Property: ReadTimeout
  //-------------------------------------
  int mReadTimeout = 30000;

  /** 
   * The socket read timeout, in milliseconds.
   **/
  public void setReadTimeout(int pReadTimeout)
  { mReadTimeout = pReadTimeout; }

  /** 
   * The socket read timeout, in milliseconds.
   **/
  public int getReadTimeout()
  {
    return mReadTimeout;
  }

  //-------------------------------------
  // Property: WriteTimeout
  //-------------------------------------
  int mWriteTimeout = 30000;

  /** 
   * The socket write timeout, in milliseconds.
   **/
  public void setWriteTimeout(int pWriteTimeout)
  { mWriteTimeout = pWriteTimeout; }

  /** 
   * The socket write timeout, in milliseconds.
   **/
  public int getWriteTimeout()
  {
    return mWriteTimeout;
  }

  //-------------------------------------
  // Property: ServerList
  //-------------------------------------
  String[] mServerList;

  /** 
   * The list of target servers.
   **/
  public void setServerList(String[] pServerList)
  { mServerList = pServerList; }

  /** 
   * The list of target servers.
   **/
  public String[] getServerList()
  {
    return mServerList;
  }

  //-------------------------------------
  // Property: ContentItemNameProperty
  //-------------------------------------
  String mContentItemNameProperty;

  /** 
   * The name of the content item property that contains the item name.
   **/
  public void setContentItemNameProperty(String pContentItemNameProperty)
  { mContentItemNameProperty = pContentItemNameProperty; }

  /** 
   * The name of the content item property that contains the item name.
   **/
  public String getContentItemNameProperty()
  {
    return mContentItemNameProperty;
  }

  //-------------------------------------
  // Property: DocumentRoot
  //-------------------------------------
  File mDocumentRoot;

  /** 
   * The local path of the document root.
   **/
  public void setDocumentRoot(File pDocumentRoot)
  { mDocumentRoot = pDocumentRoot; }

  /** 
   * The local path of the document root.
   **/
  public File getDocumentRoot()
  {
    return mDocumentRoot;
  }

  //-------------------------------------
  // Property: DocumentRootCachePath
  //-------------------------------------
  String mDocumentRootCachePath;

  /** 
   * The cache path of the document root.
   **/
  public void setDocumentRootCachePath(String pDocumentRootCachePath)
  { mDocumentRootCachePath = pDocumentRootCachePath; }

  /** 
   * The cache path of the document root.
   **/
  public String getDocumentRootCachePath()
  {
    return mDocumentRootCachePath;
  }

  //-------------------------------------
  // Property: DocumentRootContextPath
  //-------------------------------------
  String mDocumentRootContextPath;

  /** 
   * The context path of the document root.
   **/
  public void setDocumentRootContextPath(String pDocumentRootContextPath)
  { mDocumentRootContextPath = pDocumentRootContextPath; }

  /** 
   * The context path of the document root.
   **/
  public String getDocumentRootContextPath()
  {
    return mDocumentRootContextPath;
  }

  //-------------------------------------
  // Property: CreateCacheDirectories
  //-------------------------------------
  boolean mCreateCacheDirectories = true;

  /** 
   * If true, then the cache directories are created when needed.
   **/
  public void setCreateCacheDirectories(boolean pCreateCacheDirectories)
  { mCreateCacheDirectories = pCreateCacheDirectories; }

  /** 
   * If true, then the cache directories are created when needed.
   **/
  public boolean isCreateCacheDirectories()
  {
    return mCreateCacheDirectories;
  }

  //-------------------------------------
  // Property: CacheLocally
  //-------------------------------------
  boolean mCacheLocally = false;

  /** 
   * If true, then the distributor caches files locally. Only takes effect when a document
   * root is set.
   **/
  public void setCacheLocally(boolean pCacheLocally)
  { mCacheLocally = pCacheLocally; }

  /** 
   * If true, then the distributor caches files locally. Always false when no document
   * root is set.
   **/
  public boolean isCacheLocally()
  {
    // Local caching is reported off whenever the document root is null, even if the flag was set
    // to true.
    if (this.getDocumentRoot() == null) {
      return false;
    }
    return mCacheLocally;
  }

  //-------------------------------------
  // Property: Flatten
  //-------------------------------------
  boolean mFlatten = true;

  /** 
   * If true, then the distributor flattens the directory structure on the target cache server.
   **/
  public void setFlatten(boolean pFlatten)
  { mFlatten = pFlatten; }

  /** 
   * If true, then the distributor flattens the directory structure on the target cache server.
   **/
  public boolean isFlatten()
  {
    return mFlatten;
  }

  //-------------------------------------
  // Property: ConnectionTimeout
  //-------------------------------------
  long mConnectionTimeout = 0;

  /** 
   * The connection timeout passed on to each DistributorSender.
   **/
  public void setConnectionTimeout(long pConnectionTimeout)
  { mConnectionTimeout = pConnectionTimeout; }

  /** 
   * The connection timeout passed on to each DistributorSender.
   **/
  public long getConnectionTimeout()
  {
    return mConnectionTimeout;
  }

  //-------------------------------------
  // Property: Pre61
  //-------------------------------------
  boolean mPre61 = false;

  /** 
   * If true, then the distributor communication protocol is compatible with earlier versions of
   * the distributor.
   **/
  public void setPre61(boolean pPre61)
  { mPre61 = pPre61; }

  /** 
   * If true, then the distributor communication protocol is compatible with earlier versions of
   * the distributor.
   **/
  public boolean isPre61()
  {
    return mPre61;
  }

  //-------------------------------------
  // Property: EscapeURI
  //-------------------------------------
  boolean mEscapeURI = false;

  /** 
   * If true, then the distributor escapes special characters in the URI before sending it 
   * over the socket
   **/
  public void setEscapeURI(boolean pEscapeURI)
  { mEscapeURI = pEscapeURI; }

  /** 
   * If true, then the distributor escapes special characters in the URI before sending it 
   * over the socket
   **/
  public boolean isEscapeURI()
  {
    return mEscapeURI;
  }

  //-------------------------------------------------------------------------
  /** 
   * Creates a new element for the pool, configured from this pool's properties,
   * and opens its connections.
   * @return the newly created element of the pool
   * @exception ResourcePoolException thrown if the elements cannot be created
   **/
  public Object createResource() throws ResourcePoolException
  {
    // Each sender gets a snapshot of this pool's properties when it is created. Changing a
    // property later affects only senders created afterwards, not those already in the pool.
    DistributorSender sender = new DistributorSender();
      sender.setMinReconnectInterval(getMinReconnectInterval());
      sender.setReadTimeout(getReadTimeout());
      sender.setWriteTimeout(getWriteTimeout());
      // The pool's server list array is handed to every sender it creates.
      sender.setServerList(getServerList());
      sender.setContentItemNameProperty(getContentItemNameProperty());
      sender.setDocumentRoot(getDocumentRoot());
      sender.setDocumentRootCachePath(getDocumentRootCachePath());
      sender.setDocumentRootContextPath(getDocumentRootContextPath());
      sender.setCreateCacheDirectories(isCreateCacheDirectories());
      // The effective value is passed on, so a sender never caches locally when no document root
      // is set, whatever the cacheLocally flag says.
      sender.setCacheLocally(isCacheLocally());
      sender.setPre61(isPre61());
      sender.setEscapeURI(isEscapeURI());
      sender.setFlatten(isFlatten());
      sender.setRemoteServerCache(getRemoteServerCache());
      sender.setLoggingInfo(isLoggingInfo());
      sender.setLoggingWarning(isLoggingWarning());
      sender.setLoggingError(isLoggingError());
      sender.setLoggingDebug(isLoggingDebug());
      sender.setConnectionTimeout(getConnectionTimeout());
    // Senders get the pool's log listeners and logging levels, so their messages reach the same
    // destinations.
    LogListener[] listeners = getLogListeners();
    if (listeners != null) {
      for (int i = 0; i < listeners.length; i++) sender.addLogListener(listeners[i]);
    }
    // A failure to open connections does not fail creation. It is logged only when error logging
    // is on, and the sender is still returned, so a pooled sender may start without open
    // connections.
    try {
      sender.openConnections();
    }
    catch (ServerConnectionException exc) {
      if (isLoggingError()) {
        logError(exc);
        // The wrapper may carry several causes, and each is logged on its own. A null array means
        // no causes were attached.
        if (exc.getSourceExceptions() != null) {
          for (int c = 0; c < exc.getSourceExceptions().length; c++) {
            logError(exc.getSourceExceptions()[c]);
          }
        }
      }
    }
    return sender;
  }
  
  //-------------------------------------------------------------------------
  /**
   * Destroys an element in the pool by closing its connections.
   * @param pResource the object to destroy
   **/
  public void destroyResource(Object pResource)
  {
    // Objects that are not DistributorSenders are ignored. Close errors are logged rather than
    // thrown, so destroying a resource never fails.
    if (pResource instanceof DistributorSender) {
      DistributorSender sender = (DistributorSender)pResource;
      try {
        sender.closeConnections();
      }
      catch (ServerConnectionException exc) {
        if (isLoggingError()) {
          logError(exc);
          if (exc.getSourceExceptions() != null) {
            for (int c = 0; c < exc.getSourceExceptions().length; c++) {
              logError(exc.getSourceExceptions()[c]);
            }
          }
        }
      }
    }
  }
  
  //-------------------------------------------------------------------------
  /** 
   * Closes all connections in the pool and restarts the pool service.
   **/
  public synchronized void initializeAllConnections()
    throws ResourcePoolException
  {
    // Existing connections are closed before the service restarts. This method, openAllConnections
    // and closeAllConnections are all synchronized on the pool, so these passes never interleave.
    closeAllConnections();
    try { doStartService(); }
    catch (ServiceException exc) {
      if (isLoggingError()) logError(exc);
      // The ServiceException is rethrown as a ResourcePoolException that carries only its text.
      // The original exception object appears only in the error log, and only when error logging
      // is on.
      throw new ResourcePoolException(exc.toString());
    }
  }

  //-------------------------------------------------------------------------
  /** 
   * Opens the socket connections for all resources contained in the pool. Only
   * resources that are instances of DistributorSender are handled.
   **/
  public synchronized void openAllConnections()
    throws ResourcePoolException
  {
    // mPool may be null when the pool holds no elements. Empty slots and resources that are not
    // senders are skipped.
    if (mPool != null) {
      int numElements = mPool.length;
      for (int c = 0; c < numElements; c++) {
        ResourceObject resource = mPool[c];
        if (resource != null) {
          Object obj = resource.getResource();
          if (obj instanceof DistributorSender) {
            DistributorSender sender = (DistributorSender)obj;
            // A failure on one sender is logged and the loop goes on, so one failing sender does
            // not keep the rest from opening.
            try {
              sender.openConnections();
            }
            catch (ServerConnectionException exc) {
              if (isLoggingError()) {
                logError(exc);
                if (exc.getSourceExceptions() != null) {
                  for (int i = 0; i < exc.getSourceExceptions().length; i++) {
                    logError(exc.getSourceExceptions()[i]);
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  //-------------------------------------------------------------------------
  /** 
   * Closes the socket connection for all resources contained in the pool. Only
   * resources that are instances of DistributorSender are handled.
   **/
  public synchronized void closeAllConnections()
    throws ResourcePoolException
  {
    if (mPool != null) {
      int numElements = mPool.length;
      for (int c = 0; c < numElements; c++) {
        ResourceObject resource = mPool[c];
        if (resource != null) {
          Object obj = resource.getResource();
          if (obj instanceof DistributorSender) {
            DistributorSender sender = (DistributorSender)obj;
            // As in openAllConnections, a close failure on one sender is logged and the remaining
            // senders are still closed.
            try {
              sender.closeConnections();
            }
            catch (ServerConnectionException exc) {
              if (isLoggingError()) {
                logError(exc);
                if (exc.getSourceExceptions() != null) {
                  for (int i = 0; i < exc.getSourceExceptions().length; i++) {
                    logError(exc.getSourceExceptions()[i]);
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  //-------------------------------------------------------------------------
}
