/*
 * Runs one accepted connection on its own thread: run passes the socket to the subclass's
 * handleRequest, logs any RuntimeException through the owning server, then closes the socket and
 * leaves the server's handler list. The handling flag and start time are volatile so other threads
 * see their latest values; they change only through their setters.
 */
package atg.server.tcp;

import java.io.IOException;
import java.net.Socket;

/**
 * The thread that handles one connection accepted by a RequestServer:
 * it calls handleRequest with the socket, then closes the socket.
 */
public abstract class RequestServerHandler extends Thread
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/tcp/RequestServerHandler.java#1 $";

  protected RequestServer mServer;
  Socket mHandlerSocket;
  volatile boolean mHandlingRequest;
  volatile long mCurrentRequestStartTime;

  //-------------------------------------
  public RequestServerHandler (ThreadGroup pGroup, String pThreadName,
                               RequestServer pServer, Socket pSocket)
  {
    super (pGroup, pThreadName);
    mServer = pServer;
    mHandlerSocket = pSocket;
    // A daemon thread, so an open connection does not keep the VM from exiting.
    setDaemon (true);
  }

  public RequestServer getServer () {
    return mServer;
  }

  public boolean getHandlingRequest () {
    return mHandlingRequest;
  }

  public void setHandlingRequest (boolean pHandlingRequest) {
    mHandlingRequest = pHandlingRequest;
  }

  public long getCurrentRequestStartTime () {
    return mCurrentRequestStartTime;
  }

  public void setCurrentRequestStartTime (long pTime) {
    mCurrentRequestStartTime = pTime;
  }

  //-------------------------------------
  /**
   * Handles the request on the given connection.
   */
  protected abstract void handleRequest (Socket pSocket);

  public void run ()
  {
    try {
      handleRequest (mHandlerSocket);
    }
    catch (RuntimeException exc) {
      // Only RuntimeExceptions are caught; an Error still ends the thread, after the finally block
      // runs.
      if (mServer.isLoggingError()) mServer.logError (exc);
    }
    finally {
      try {
        mHandlerSocket.close();
      }
      catch (IOException exc) {}
      // Done in finally so a finished handler never stays listed by getRequestHandlers, even when
      // handleRequest throws.
      mServer.removeHandler (this);
    }
  }
}
