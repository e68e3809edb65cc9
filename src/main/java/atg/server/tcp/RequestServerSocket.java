package atg.server.tcp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The listening socket of a RequestServer. acceptConnection returns
 * the next connection, or null once the socket is closed.
 */
public class RequestServerSocket
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/server/tcp/RequestServerSocket.java#1 $";

  ServerSocket mServerSocket;

  //-------------------------------------
  /**
   * Opens the socket on the given port (0 for any free port) and
   * address (null for all the addresses of this machine).
   */
  public RequestServerSocket (int pPort, int pBacklog, InetAddress pBindAddress)
    throws IOException
  {
    mServerSocket = new ServerSocket (pPort, pBacklog, pBindAddress);
  }

  /** The port the socket listens on */
  public int getLocalPort () {
    return mServerSocket.getLocalPort();
  }

  /**
   * Waits for the next connection. Returns null when the socket has
   * been closed or the accept fails.
   */
  public Socket acceptConnection ()
  {
    try {
      return mServerSocket.accept();
    }
    catch (IOException exc) {
      return null;
    }
  }

  public boolean isClosed () {
    return mServerSocket.isClosed();
  }

  public void close ()
  {
    try {
      mServerSocket.close();
    }
    catch (IOException exc) {}
  }
}
