package atg.server.tcp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

/**
 * A service that listens on a TCP port and hands each connection to a
 * RequestServerHandler thread that the subclass creates. The
 * connections are taken through a ConnectionAcceptor (a
 * SimpleConnectionAcceptor unless one is configured).
 */
public abstract class RequestServer extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/tcp/RequestServer.java#1 $";

  int mPort;
  InetAddress mHostAddr;
  int mBacklog = 50;
  boolean mEnabled = true;
  ConnectionAcceptor mConnectionAcceptor;
  RequestServerSocket mServerSocket;
  ThreadGroup mThreadGroup;
  Thread mAcceptThread;
  List mHandlers = new ArrayList();
  int mHandlerNumber;

  //-------------------------------------
  // properties
  //-------------------------------------

  /** The port to listen on; 0 takes any free port, which getPort then reports */
  public int getPort () { return mPort; }
  public void setPort (int pPort) { mPort = pPort; }

  /** The address to listen on; null for all the addresses of this machine */
  public InetAddress getHostAddr () { return mHostAddr; }
  public void setHostAddr (InetAddress pHostAddr) { mHostAddr = pHostAddr; }

  public String getHostName ()
  {
    try {
      return mHostAddr != null ? mHostAddr.getHostName() : InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException exc) {
      return "localhost";
    }
  }

  public int getBacklog () { return mBacklog; }
  public void setBacklog (int pBacklog) { mBacklog = pBacklog; }

  /** Whether the server listens when the service starts */
  public boolean getEnabled () { return mEnabled; }
  public void setEnabled (boolean pEnabled) { mEnabled = pEnabled; }

  public ConnectionAcceptor getConnectionAcceptor () { return mConnectionAcceptor; }
  public void setConnectionAcceptor (ConnectionAcceptor pAcceptor) { mConnectionAcceptor = pAcceptor; }

  /** The handler threads that are handling connections now */
  public synchronized Thread[] getRequestHandlers () {
    return (Thread[]) mHandlers.toArray (new Thread[mHandlers.size()]);
  }

  //-------------------------------------
  /**
   * Creates the handler for a connection.
   */
  protected abstract RequestServerHandler createHandler (ThreadGroup pGroup, String pThreadName,
                                                         Socket pSocket);

  synchronized void removeHandler (RequestServerHandler pHandler) {
    mHandlers.remove (pHandler);
  }

  //-------------------------------------
  /**
   * Opens the server socket and starts the thread that hands the
   * connections to new handlers.
   */
  public void startServer ()
  {
    if (mServerSocket != null) return;
    try {
      mServerSocket = new RequestServerSocket (mPort, mBacklog, mHostAddr);
    }
    catch (IOException exc) {
      if (isLoggingError()) logError ("Unable to listen on port " + mPort, exc);
      return;
    }
    mPort = mServerSocket.getLocalPort();
    mThreadGroup = new ThreadGroup (getName() + "-handlers");
    final RequestServerSocket serverSocket = mServerSocket;
    final ConnectionAcceptor acceptor =
      mConnectionAcceptor != null ? mConnectionAcceptor : new SimpleConnectionAcceptor();
    acceptor.setServerSocket (mServerSocket);
    acceptor.setThreadGroup (mThreadGroup);
    acceptor.startAcceptingConnections();
    mAcceptThread = new Thread (mThreadGroup, getName() + "-accept") {
      public void run () {
        while (!acceptor.isShuttingDown() && !serverSocket.isClosed()) {
          Socket socket = acceptor.acceptConnection();
          if (socket == null) continue;
          RequestServerHandler handler;
          synchronized (RequestServer.this) {
            handler = createHandler (mThreadGroup, getName() + "-" + (++mHandlerNumber), socket);
            mHandlers.add (handler);
          }
          handler.start();
        }
      }
    };
    mAcceptThread.setDaemon (true);
    mAcceptThread.start();
    if (isLoggingInfo()) logInfo ("Listening on port " + mPort);
  }

  /**
   * Closes the server socket; connections being handled run to their end.
   */
  public void stopServer ()
  {
    if (mServerSocket == null) return;
    if (mConnectionAcceptor != null) mConnectionAcceptor.setShuttingDown (true);
    mServerSocket.close();
    mServerSocket = null;
  }

  public void doStartService () throws ServiceException
  {
    if (getEnabled()) startServer();
  }

  public void doStopService () throws ServiceException
  {
    stopServer();
  }
}
