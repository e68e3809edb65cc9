package atg.deployment.file;

import atg.server.tcp.RequestServerHandler;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * This class handles incoming file deployment connections, passing the socket
 * streams to a FileDeploymentHandler.
 *
 */
public class FileDeploymentConnection extends RequestServerHandler {
  // Class Version

  /**
   * The class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/FileDeploymentConnection.java#2 $$Change: 651448 $";

  // Constants

  /**
   * The performance monitor operation name for a File Deployment Connection
   */
  protected static final String HANDLE_FILE_DEPLOYMENT_CONNECTION = "Handle File Deployment Connection";

  //---------------------------------------------------------------
  // Variables
  //---------------------------------------------------------------

  /**
   * The number of requests handled by this thread.
   **/
  int mHandledRequestCount = 0;
  
  /** Our Server */
  FileDeploymentServer mFileDeploymentServer;
  
  /** The FileDeploymentHandler we call on */
  FileDeploymentHandler mFileDeploymentHandler;
  
  /** The socket */
  Socket mSocket;
  
  /**
   * Buffer size for the output stream
   */
  
  int mBufferSize;

  //---------------------------------------------------------------
  // Property accessors
  //---------------------------------------------------------------

  /**
   * Gets the FileDeploymentServer associated with this connection
   */
  public FileDeploymentServer getFileDeploymentServer() {
    return mFileDeploymentServer;
  }

  //---------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------

  /**
   * Constructor.
   */
  public FileDeploymentConnection(ThreadGroup pGroup, String pThreadName, FileDeploymentServer pServer,
                                  FileDeploymentHandler pHandler, Socket pSocket, int pBufSize) {
    // The socket also goes to the superclass, but mSocket is set only when processSocket runs.
    super(pGroup, pThreadName, pServer, pSocket);

    mFileDeploymentServer = pServer;
    mFileDeploymentHandler = pHandler;
    mBufferSize = pBufSize;
  }

  //---------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------

  // RequestServerHandler methods

  /**
   * Handles a request on the given socket, tracking request state and
   * performance monitoring around the processing.
   **/
  @Override
  protected void handleRequest(Socket pSocket) {

    try {
      // Put the thread into a "handling request" state
      setHandlingRequest(true);
      // getCurrentRequestTime measures from this start time while the handling flag is set.
      setCurrentRequestStartTime(System.currentTimeMillis());

      // Initialization - currently none
      initializeConnection();

      // Start Performance monitor
      PerformanceMonitor.startOperation(HANDLE_FILE_DEPLOYMENT_CONNECTION);
      // Process the request
      processSocket(pSocket);
    }
    finally {
      // Stop performance monitor
      try { 
        // endOperation runs even if startOperation was never reached, for example when
        // initializeConnection throws. The resulting mismatch is swallowed so that the request
        // count and the state reset still happen.
        PerformanceMonitor.endOperation(HANDLE_FILE_DEPLOYMENT_CONNECTION);
      } 
      catch (PerfStackMismatchException e) {    
      }

      // Increment the request count
      incrementHandledRequestCount();

      // Set the state to not handling a request
      setHandlingRequest(false);
    }
  }

  /**
   * Gets the infrastructure set up for the actual handling of the request on
   * the socket. Currently, there's no handling needed.
   */ 
  void initializeConnection() {
  }

  /**
   * Calls mFileDeploymentHandler to handle the connection. All logic and interaction
   * with the socket is done there.
   */
  void processSocket(Socket pSocket) {

    mSocket = pSocket;

    // The timeout is set before the streams are taken, so blocking reads in the handler are
    // bounded.
    mFileDeploymentServer.setSocketReadTimeout(mSocket);

    InputStream in = null;
    OutputStream out = null;

    try {
      // Get streams
      in = mSocket.getInputStream();
      // Output is buffered. Nothing reaches the client until the buffer fills or close flushes it,
      // so the close in finally is what sends the last bytes.
      out = new BufferedOutputStream(mSocket.getOutputStream(), mBufferSize);

      // Do the work
      mFileDeploymentHandler.handleConnection(in, out);
    }
    catch (IOException exc) {
      // Only bother logging the error in this case
      if (mFileDeploymentServer.isLoggingError()) {
        mFileDeploymentServer.logError(exc);
      }
    }
    catch (Throwable thr) {
      // Let ThreadDeath propagate
      if (thr instanceof ThreadDeath) {
        // ThreadDeath is rethrown so the thread can stop. Any other throwable is only logged, and
        // the connection is still closed.
        throw (ThreadDeath) thr;
      }
      if (mFileDeploymentServer.isLoggingError())
        logErrorForException(thr, mFileDeploymentServer, false);
    }
    finally {
      // Close streams
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException exc) {
        }
      }
      // Close failures are ignored, so an error while flushing the remaining buffered output here
      // is lost silently.
      if (out != null) {
        try {
          out.close();
        }
        catch (IOException exc) {
        }
      }

      // Close socket
      try {
        if (mSocket != null)
          mSocket.close();
      } catch (IOException exc) {
      } finally {
        // mSocket is cleared even if close fails, so getRemoteIP has no socket once processSocket
        // returns.
        mSocket = null;
      }
    }
  }

  /**
  * returns the name of our FileDeploymentServer
  **/
  String getServerName () {
    return mFileDeploymentServer.getHostName ();
  }

  /**
  * returns the port number of our FileDeploymentServer.
  **/
  int getServerPort () {
    return mFileDeploymentServer.getPort ();
  }

  /**
  * returns the IP address of the client we're processing a request
  * from.
  **/
  InetAddress getRemoteIP () {
    Socket socket = mSocket;
    return (socket == null) ? null : socket.getInetAddress();
  }


  ////////////////////////////////////////////
  ///////// Stats info
  ////////////////////////////////////////////
  /** 
   * Returns the number of requests handled by this handler thread.
   *
   * @return The number of requests handled
   **/
  public int getHandledRequestCount() {
    return mHandledRequestCount;
  }

  /** 
   * Increments the number of requests handled by this handler thread.
  **/
  synchronized void incrementHandledRequestCount() {
    mHandledRequestCount++;
  }


  /** 
   * Returns the current running time of this connection's request, in
   * milliseconds.  If it is not handling a request (getHandlingRequest
   * () returns false), the value returned will always be 0.
   *
   * @return Returns the current request time of the request being 
   *  handled, or 0 if no request is being handled.
   **/
  public long getCurrentRequestTime() {
    if (!getHandlingRequest())
      return 0L;
    // For example, a start time of 1000 ms read at 1750 ms gives 750.
    return System.currentTimeMillis() - getCurrentRequestStartTime();
  }

  /** 
   * Returns an informative string about this thread: its name, whether
   * it is handling a request, and if so the remote address.
   *
   * @return The informative string
   **/
  @Override
  public String toString() {
    StringBuffer b = new StringBuffer();
    b.append("thread=").append(getName() + " ");
    b.append("active=").append(getHandlingRequest() + " ");
    if (getHandlingRequest()) {
      b.append("remote=").append(getRemoteIP ());
    }
    return b.toString();
  }

  //-------------------------------------
  /**
   * Logs a throwable that ended a connection through the server's logging.
   * @param pWithStackTrace false to log the message of the throwable only
   */
  void logErrorForException(Throwable pThrowable, FileDeploymentServer pServer, boolean pWithStackTrace) {
    if (pServer == null || !pServer.isLoggingError())
      return;
    if (pWithStackTrace)
      pServer.logError("File deployment connection failed", pThrowable);
    else
      pServer.logError("File deployment connection failed: " + pThrowable);
  }
}
