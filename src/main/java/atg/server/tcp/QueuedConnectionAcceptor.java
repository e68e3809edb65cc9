package atg.server.tcp;

import atg.core.util.Queue;
import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;

import java.net.Socket;
import java.util.ResourceBundle;

/**
 * Implementation of ConnectionAcceptor that listens on a socket and
 * keeps a queue of accepted connections in their order of arrival. Accepting
 * is suspended when the queue reaches the high water mark and resumed once
 * the number of waiting connections falls back to the low water mark.
 */
public class QueuedConnectionAcceptor extends GenericService 
  implements ConnectionAcceptor
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/tcp/QueuedConnectionAcceptor.java#2 $$Change: 651448 $";

  /**
   * Messages are looked up once, at class initialization. A missing key makes getString throw
   * MissingResourceException, so the class fails to initialize.
   */
  private static final ResourceBundle sResources =
    ResourceBundle.getBundle("atg.server.tcp.TcpResources", LangLicense.getLicensedDefault());

  private static final String ACCEPTOR_ALREADY_RUNNING = 
    sResources.getString("acceptorAlreadyRunning");
  static final String      ACCEPTOR_STARTING = 
    sResources.getString("acceptorStarting");
  static final String      ACCEPTOR_STOPPING = 
    sResources.getString("acceptorStopping");
  private static final String ACCEPTOR_THREAD_RESTARTING = 
    sResources.getString("acceptorThreadRestarting");
  static final String      ACCEPTOR_THREAD_SUSPENDING =
    sResources.getString("acceptorThreadSuspending");
  private static final String NO_SERVER_SOCKET = 
    sResources.getString("noServerSocket");
  private static final String SERVER_SOCKET_ACTIVE = 
    sResources.getString("serverSocketActive");


  //-------------------------------------
  // member variables
  //-------------------------------------
  
  // The socket that we are listening to.
  RequestServerSocket mServerSocket;

  // The threadgroup the accept thread should run in 
  private ThreadGroup mThreadGroup;
  
  // The queue of accepted connections that are waiting to be processed.
  Queue mConnectionQueue = new Queue(100);

  // When this many connections are waiting, the acceptor thread stops
  // accepting new ones.
  int mHighWaterMark = 100;

  /**
   * With the defaults, the acceptor stops at 100 waiting connections and resumes once consumers
   * have drained the queue to 50.
   */
  private int mLowWaterMark = 50;

  // The difference between the priority of the accept thread and the
  // priority of the thread that creates it. Default is 1 lower.
  int mPriorityDelta = -1;

  // The acceptor thread
  private AcceptorThread mAcceptorThread;

  // If true, {@link #acceptConnection()} will always return <CODE>null</CODE>.
  boolean mShuttingDown;
  
  // Whether or not we are currently suspended listening for new connections
  boolean mSuspended;

  // The object that we wait on if the backlog is too great
  Object mWaitObject = new Object();
  
  //---------------------------------------------------------------------------
  /**
   * If the number of connections in the backlog reaches this number,
   * then connections will not be accepted until there is more space in the
   * backlog. 
   *  @beaninfo
   *        description: If the number of connections in the backlog reaches
   *                     this number then connections will not be
   *                     accepted until there is more space in the backlog.
   */
  public int getHighWaterMark() {
    return(mHighWaterMark);
  }  

  public void setHighWaterMark(int pHighWaterMark) {
    mHighWaterMark = pHighWaterMark;
  }

  /**
   * If the number of connections in the backlog falls to this amount and the
   * high watermark has been reached, then we restart accepting
   * connections again. 
   *  @beaninfo
   *        description: If the number of connections in the backlog falls 
   *                     to this amount and the high water mark has
   *                     been reached, then we restart accepting connections
   *                     again.
   */
  public int getLowWaterMark() {
    return mLowWaterMark;
  }

  public void setLowWaterMark(int pLowWaterMark) {
    mLowWaterMark = pLowWaterMark;
  }

  //---------------------------------------------------------------------------
 /**
  * Set the priority delta. The delta is added to the priority of the
  * {@link AcceptorThread}; a running thread's priority is adjusted
  * accordingly.
  *  @beaninfo
  *        description: The priority delta used to calculate the priority of 
  *                     the accept thread.
  */
  public void setPriorityDelta(int pDelta) {
    if (mAcceptorThread != null) {
      // The new delta replaces the old one rather than adding to it. For example, priority 4 with
      // delta -1 and a new delta of -3 gives 4 + 1 - 3 = 2.
      mAcceptorThread.setPriority(mAcceptorThread.getPriority() -
                                  mPriorityDelta + pDelta);
    }

    mPriorityDelta = pDelta;
  }
  
  //---------------------------------------------------------------------------
  /**
   * Get the priority delta.
   */
  public int getPriorityDelta() {
    return(mPriorityDelta);
  }

  //---------------------------------------------------------------------------
  /**
   * Get the socket on which new connections are being accepted.
   */
  public RequestServerSocket getServerSocket() {
    return(mServerSocket);
  }

  public ThreadGroup getThreadGroup() {
    return mThreadGroup;
  }

  //---------------------------------------------------------------------------
  // Start this service, begin listening for connections
  public void doStartService() {
    // Without a socket, or with a thread already running, startup does nothing and logs nothing.
    if ((mServerSocket != null) && (mAcceptorThread == null)) {
      startAcceptingConnections();
    }
  }


  //---------------------------------------------------------------------------
  // Stop the service. This will stop the Acceptor Thread
  public void doStopService() {
    // Stopping only sets the flag and interrupts the thread. The acceptor ends the next time its
    // loop checks the flag.
    setShuttingDown(true);
  }
  
  //---------------------------------------------------------------------------
  
  public boolean isShuttingDown() {
    return(mShuttingDown);
  }
  
  //---------------------------------------------------------------------------
  public void setServerSocket(RequestServerSocket pServerSocket) {
    // The running acceptor thread reads mServerSocket on every loop, so the socket cannot change
    // while that thread exists.
    if (mAcceptorThread != null) {
      if(isLoggingError()){
        logError(SERVER_SOCKET_ACTIVE);
      }
      return;
    }
    
    mServerSocket = pServerSocket;
  }
  
  //---------------------------------------------------------------------------
  public void setShuttingDown(boolean pShuttingDown) {
    mShuttingDown = pShuttingDown;
    if (mShuttingDown && mAcceptorThread != null) {
      mAcceptorThread.mStopped = true;
      mAcceptorThread.interrupt();
      mAcceptorThread = null;
    }
  }
  
  //---------------------------------------------------------------------------
  public void setThreadGroup(ThreadGroup pThreadGroup) {
    mThreadGroup = pThreadGroup;
  }
  
  //---------------------------------------------------------------------------
  // Start accepting new requests asynchronously. Called from doStartService()
  public void startAcceptingConnections() {
    // Don't do anything if we don't have a server socket
    if (mServerSocket == null) {
      if(isLoggingError()){
        logError(NO_SERVER_SOCKET);
      }
      return;
    }
    
    // Only start the accept thread if it is not already running.
    if (mAcceptorThread != null) {
      if (isLoggingWarning()) {
        logWarning(ACCEPTOR_ALREADY_RUNNING);
      }
      return;
    }

    // This must be cleared before the thread is created, because run() exits at once while the
    // flag is set.
    mShuttingDown = false;
    
    String threadName = getAbsoluteName();

    if (threadName == null) {
      // Used when the component has no absolute name.
      threadName = getClass().getName();
    }

    mAcceptorThread = new AcceptorThread(mThreadGroup, threadName);
  }

  //-------------------------------------
  // methods from {@link ConnectionAcceptor}
  //-------------------------------------

  //---------------------------------------------------------------------------
  // Get a socket from the top of the queue. This function does block but should
  // only do so for a very small period of time because as long as 
  // {@link #startAcceptingConnections()} was called it will be adding 
  // new pending connections to the queue.
  public Socket acceptConnection() {
    // Once shutting down, callers get null without touching the queue.
    if (mShuttingDown) {
      return(null);
    }

    Socket retVal = (Socket)mConnectionQueue.get();

    // Before we can assume that we don't have too many pending connections, we
    // must check that we have already gone over the high watermark and that
    // we have fallen back to the low watermark.
    synchronized (mWaitObject) {
      // The check and the clearing of mSuspended happen under the same lock the acceptor thread
      // holds while setting it and waiting. This means the notify cannot be lost.
      if (mSuspended && mConnectionQueue.size() <= mLowWaterMark) {
        if (isLoggingInfo()) {
          logInfo(ACCEPTOR_THREAD_RESTARTING);
        }

        mSuspended = false;
        mWaitObject.notify();
      }
    }
    
    return(retVal);
  }
  

  //---------------------------------------------------------------------------
  // Class: AcceptorThread
  //
  // Calls acceptConnection() on the server socket and puts the result into 
  // {@link #mConnectionQueue}
  class AcceptorThread extends Thread {
    // Set when this thread is stopped, so it ends even if a restart has cleared mShuttingDown
    boolean mStopped;

    AcceptorThread(ThreadGroup pThreadGroup, String pThreadName) {
      super(pThreadGroup, pThreadName);
      // A new thread inherits the creating thread's priority, so with the default delta a creator
      // at 5 yields 4. Thread.setPriority rejects values below MIN_PRIORITY.
      setPriority(getPriority() + mPriorityDelta);
      // The thread begins running as soon as it is constructed.
      start();
    }
    
    //-----------------------------------
    // Run this when the thread is started
    public void run() {
      if (isLoggingInfo()) {
        logInfo(ACCEPTOR_STARTING);
      }
      
      // Loop until the acceptor thread is shutdown. On each loop put the 
      // socket representing the connection into the queue for a thread 
      // to handle.
      while (!mShuttingDown && !mStopped) {
        Socket s;
        
        // Block until we get a request from the request socket
        s = mServerSocket.acceptConnection();

        // A null from the server socket ends accepting. A null is queued so that a thread waiting
        // on the queue receives null.
        if (s == null && !mStopped) {
          setShuttingDown(true);
          mConnectionQueue.put(null);
        }

        // Queueing and the high water mark check share the lock with acceptConnection. Wait
        // releases the lock, so a resume can only be signalled after the acceptor is waiting.
        synchronized(mWaitObject) {
          // Place the socket onto the request server Queue
          mConnectionQueue.put(s);

          // If we have reached the high water mark then we suspend
          // listening for new requests until acceptConnection() finds the
          // queue back at the low water mark, clears mSuspended and
          // notifies us.
          if ((mHighWaterMark > 0) && 
              (mConnectionQueue.size() >= mHighWaterMark)) {
            // A high water mark of zero or less disables suspension entirely.
            if (isLoggingInfo()) {
              logInfo(ACCEPTOR_THREAD_SUSPENDING);
            }
            mSuspended = true;
            
            try {
              // Either a notify from acceptConnection or an interrupt from setShuttingDown ends
              // the wait. The while condition then decides whether to keep accepting.
              mWaitObject.wait();
            } catch (InterruptedException ei) {
              // we continue on when interrupted
            }
          }
        } // end of synchronized(mWaitObject)
      }
      
      
      if (isLoggingInfo()) {
        logInfo(ACCEPTOR_STOPPING);
      }
    }
  }
}
