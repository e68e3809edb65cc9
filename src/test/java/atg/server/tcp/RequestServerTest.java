/*
 * Starts a request server on the loopback address with a queued connection acceptor and checks
 * that a line sent by a client comes back upper-cased, both on a first start and after a stop and
 * restart. The nested server subclass supplies handlers that each read one line from the socket
 * and write it back in upper case. The ask helper opens a socket, sends one line and reads one
 * reply line.
 */
package atg.server.tcp;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;

/** A request server accepts connections through its acceptor and hands them to its handlers. */
public class RequestServerTest
{
  /** Answers each line with the line in upper case */
  static class UpperCaseServer extends RequestServer {
    protected RequestServerHandler createHandler(ThreadGroup pGroup, String pName, Socket pSocket) {
      return new RequestServerHandler(pGroup, pName, this, pSocket) {
        protected void handleRequest(Socket pSocket) {
          try {
            BufferedReader in = new BufferedReader(new InputStreamReader(pSocket.getInputStream()));
            PrintWriter out = new PrintWriter(pSocket.getOutputStream(), true);
            // Each request is a single line; readLine returns null if the client closes before
            // sending a newline, and toUpperCase would then throw.
            out.println(in.readLine().toUpperCase());
          } catch (java.io.IOException exc) { throw new RuntimeException(exc); }
        }
      };
    }
  }

  static String ask(int pPort, String pLine) throws Exception {
    try (Socket s = new Socket(InetAddress.getLoopbackAddress(), pPort)) {
      // Without a read timeout, a handler that never answers would leave readLine blocked and the
      // test hung.
      s.setSoTimeout(5000);
      new PrintWriter(s.getOutputStream(), true).println(pLine);
      return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
    }
  }

  @Test
  public void connectionsReachHandlersThroughTheQueuedAcceptor() throws Exception {
    UpperCaseServer server = new UpperCaseServer();
    server.setHostAddr(InetAddress.getLoopbackAddress());
    server.setConnectionAcceptor(new QueuedConnectionAcceptor());
    server.startServer();
    try {
      // The port is read back after startServer, so every assert talks to whatever port the server
      // actually bound.
      assertTrue(server.getPort() > 0);
      assertEquals("HELLO", ask(server.getPort(), "hello"));
      assertEquals("AGAIN", ask(server.getPort(), "again"));
    } finally {
      server.stopServer();
    }
  }

  @Test
  public void theQueuedAcceptorServesAgainAfterARestart() throws Exception {
    UpperCaseServer server = new UpperCaseServer();
    server.setHostAddr(InetAddress.getLoopbackAddress());
    server.setConnectionAcceptor(new QueuedConnectionAcceptor());
    server.startServer();
    assertEquals("HELLO", ask(server.getPort(), "hello"));
    // The same server object is stopped and started again, so the restart reuses the acceptor set
    // before the first start.
    server.stopServer();
    server.setPort(0);   // the old port may still be held while its socket closes
    server.startServer();
    try {
      assertEquals("AGAIN", ask(server.getPort(), "again"));
    } finally {
      server.stopServer();
    }
  }
}
